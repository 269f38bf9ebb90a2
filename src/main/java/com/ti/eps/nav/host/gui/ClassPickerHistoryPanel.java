/*
 * Stacks three titled sections in one column with a GridBagLayout: a ClassPicker bound to the
 * application's roster, a NavTransferPanel, and a ClassHistoryPanel that takes all extra height.
 * Ctrl+Alt+S, bound on the main frame's content pane, shows or hides the transfer panel. The
 * Application instance, its roster and its frame must already exist when this is constructed.
 */
package com.ti.eps.nav.host.gui;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.classQueueHistory.ClassHistoryPanel;
import com.ti.eps.nav.host.gui.roster.ClassPicker;
import com.ti.eps.nav.host.model.roster.Roster;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Displays a {@link ClassPicker} and a {@link ClassHistoryPanel}.
 * 
 *
 */
public class ClassPickerHistoryPanel
    extends JPanel
{
    private static final Logger LOGGER = Logger.getLogger(
            ClassPickerHistoryPanel.class.getName());
    
    private static final int MIN_WIDTH = 100;
    
    //+ Methods ----------------------------------------------------------------

    public ClassPickerHistoryPanel()
    {
        GridBagLayout layoutManager = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layoutManager);
        // Children copy this background, so all three sections share the look-and-feel text color.
        setBackground(UIManager.getColor("text"));
        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row after each component, putting every section on its own row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        // Zero weight keeps the picker and transfer panel at their preferred heights.
        constraints.weighty = 0.0; // Set in the following code.
        
        // Created first for its border, but added last so it sits at the bottom and receives the
        // changed constraints.
        history = new ClassHistoryPanel();
        history.setBackground(getBackground());
        history.setBorder(
                new TitleBarBorder(
                    MessageUtils.lookupMessage("classQueueHistory.label")));
        
        Roster roster = Application.getInstance().getHostModelManager().getRoster();
        ClassPicker picker = new ClassPicker(roster);
        picker.setBackground(getBackground());
        picker.setBorder(
                new TitleBarBorder(
                    MessageUtils.lookupMessage("classSelector.label")));
        // GridBagLayout copies the constraints here, so changing the same object later for history
        // leaves the picker's row unchanged.
        layoutManager.setConstraints(picker, constraints);
        add(picker);
                
        navTx = new NavTransferPanel();
        navTx.setBackground(getBackground());
        navTx.setBorder(new TitleBarBorder(
                    MessageUtils.lookupMessage("navTransferPanel.title")));
        layoutManager.setConstraints(navTx, constraints);
        add(navTx);
        
        JComponent contentPane = (JComponent) Application.getInstance().getGui()
                .getAppFrame().getRootPane().getContentPane();
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_S, 
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work wherever focus is in the frame, not just
        // inside this panel.
        contentPane.registerKeyboardAction(
        		new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						LOGGER.info("Ctrl+Alt+S pressed");
						// GridBagLayout skips hidden components, so hiding the transfer panel lets
						// the history section grow into its space.
						navTx.setVisible(!navTx.isVisible());
					}}, 
				ks, WHEN_IN_FOCUSED_WINDOW);
        
        // BOTH plus weighty 1.0 give the history panel all leftover height; REMAINDER height makes
        // it the last row.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        layoutManager.setConstraints(history, constraints);
        add(history);
    }

    @Override
    public Dimension getMinimumSize() 
    {
        Dimension dim = super.getMinimumSize();
        // Only the width is forced to 100 pixels, whatever the children need; the height from the
        // layout is kept.
        dim.width = MIN_WIDTH;
        return dim;
    }

    /**
     * Returns the {@link ClassHistoryPanel} displayed by this {@link Component}.
     * 
     * @return 
     */
    public ClassHistoryPanel getClassHistoryPanel()
    {
        return history;
    }
    
    public NavTransferPanel getNavTransferPanel() {
    	return navTx;
    }

    //+ Members ----------------------------------------------------------------

    // The embedded ClassHistoryPanel.
    private ClassHistoryPanel history;

	private NavTransferPanel navTx;
}
