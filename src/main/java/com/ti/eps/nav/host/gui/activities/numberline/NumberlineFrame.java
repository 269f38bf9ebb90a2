/*
 * A window that disposes on close and splits its area between a NumberlineControl on the left and
 * a NumberlineTable on the right. ConfigureAction opens a modal wizard over the current activity
 * data and, when the wizard reports status 1, marks the activity type as number line.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class NumberlineFrame extends JFrame {

    private static final Logger log = Logger.getLogger(NumberlineFrame.class.getSimpleName());
         
    public NumberlineFrame() {
        super();
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.initUI();
        this.pack();         
    }

    private void initUI() {
        this.setLayout(new BorderLayout());
        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new NumberlineControl(), new NumberlineTable());
        // Gives the left pane 80% of any extra space when the frame is resized.
        split.setResizeWeight(0.8);
        split.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                // Runs once: the listener removes itself so later show events don't move a divider
                // the user has dragged; a pane 1000 pixels wide puts it at 800.
                split.removeComponentListener(this);
                split.setDividerLocation((int) (split.getWidth() * 0.8));
            }
        });
        this.add(split, BorderLayout.CENTER);
    }
    
    private class ConfigureAction extends BaseAbstractAction{
        
        public ConfigureAction(){
            super("action.configureActivity");
        }
        public void actionPerformed (ActionEvent event) {
            // Modal, so setVisible below blocks until the dialog closes and its status can be
            // read.
            WizardDialog dialog = new WizardDialog(NumberlineFrame.this, true);
            dialog.addWizardPanel(new NumberlineActivityConfigurationPanel(Activities.getInstance().getActivityData()));
            dialog.pack();
            dialog.setLocationRelativeTo(NumberlineFrame.this);
            dialog.setVisible(true);
            if (dialog.getStatus() == 1) {
                Activities.getInstance().getActivityData().getActivityConfiguration().setActivityType(ActivityType.NUMBERLINE);
            }
        }
        
    }

}
