/*
 * Builds and shows a non-modal "Debug Toolkit" dialog over the application frame. The dialog holds
 * a toolbar of test actions, combo boxes that write the debug level and the activity worker
 * straight into ApplicationConstants, a focus-tracking toggle and a sample text field. Each
 * showToolkit call creates a new dialog, which is disposed when it is closed.
 */
package com.ti.eps.nav.host.gui.debug;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ApplicationConstants;
import com.ti.eps.nav.host.gui.actions.AddLogMessageAction;
import com.ti.eps.nav.host.gui.actions.AutoLoginAction;
import com.ti.eps.nav.host.gui.actions.Convert73To83AnswerFileAction;
import com.ti.eps.nav.host.gui.actions.DeviceTuningAction;
import com.ti.eps.nav.host.gui.actions.EDCToQuickPollAction;
import com.ti.eps.nav.host.gui.actions.EchoTestAction;
import com.ti.eps.nav.host.gui.actions.FloodTestAction;
import com.ti.eps.nav.host.gui.actions.ForceDisconnectedAction;
import com.ti.eps.nav.host.gui.actions.ForceNavstartAction;
import com.ti.eps.nav.host.gui.actions.GarbageCollectAction;
import com.ti.eps.nav.host.gui.actions.NetworkReliabilityTestAction;
import com.ti.eps.nav.host.gui.actions.SendKeyAction;
import com.ti.eps.nav.host.gui.actions.SinkTestAction;
import com.ti.eps.nav.host.gui.actions.TeacherScreenCaptureAction;
import com.ti.eps.nav.host.gui.activities.Debug;
import com.ti.eps.scripting.engines.python.PythonRunner;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class DebugToolkit {
    /**
     * Class.toString adds a "class " prefix, so this logger's name is "class " followed by the
     * qualified class name.
     */
    private static final Logger log = Logger.getLogger(DebugToolkit.class.toString());
    public static void showToolkit() {
        
        // A new dialog is created on every call, so several toolkits can be open at once.
        JDialog toolkit = new JDialog(Application.getInstance().getGui().getAppFrame(), "Debug Toolkit");
        toolkit.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        toolkit.getContentPane().add(createToolbar());
        
        toolkit.pack();
        toolkit.setLocationRelativeTo(toolkit.getParent());
        
        toolkit.setVisible(true);
    }
    
    private static JComponent createToolbar() {
        JToolBar tb = new JToolBar(JToolBar.VERTICAL);
        tb.setFloatable(false);
        tb.setRollover(true);
        // With four rows fixed, GridLayout computes the column count from the component count. The
        // 23 components give six columns, and 21 also give six if both script actions fail.
        tb.setLayout(new GridLayout(4,1));
        
        // Each Python script action is optional: if constructing it throws, the failure is logged
        // at FINE and its button is simply left out.
        try {
            tb.add(new PythonRunner.ScriptAction());
        } catch (Exception e) {
            log.log(Level.FINE, e.getLocalizedMessage(), e);
        }
        try {
            tb.add(new PythonRunner.InterpreterScriptAction());
        } catch (Exception e) {
            log.log(Level.FINE, e.getLocalizedMessage(), e);
        }
        tb.add(new EDCToQuickPollAction());
        tb.add(new SendKeyAction());
        tb.add(new ForceNavstartAction());
        tb.add(new ForceDisconnectedAction());
        tb.add(new AddLogMessageAction());
        tb.add(new TestCursorPerformanceAction());
        tb.add(new TestEquationPerformance());
        tb.add(new DeviceTuningAction(false));
        tb.add(new DeviceTuningAction(true));
        tb.add(new SinkTestAction());
        tb.add(new NetworkReliabilityTestAction());
        tb.add(new AutoLoginAction());
        tb.add(new FloodTestAction());
        tb.add(new EchoTestAction());
        tb.add(new TeacherScreenCaptureAction());
        tb.add(new GarbageCollectAction());
        tb.add(new Convert73To83AnswerFileAction());

        /* debug level selection */
        final JLabel debugLabel = new JLabel("Debug");
        // The items equal their indices 0 to 4, so the selected index and the debug level are
        // interchangeable below.
        final JComboBox debug = new JComboBox(new Integer[]{
                new Integer(0),
                new Integer(1),
                new Integer(2),
                new Integer(3),
                new Integer(4)});
        debug.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {
            log.fine("Setting debug level to " + debug.getSelectedItem());
            ApplicationConstants.setDebugLevel((Integer)debug.getSelectedItem());
        }});
        // The listener is already attached, so this initial selection also fires it and writes the
        // current level back. A stored level outside 0 to 4 makes setSelectedIndex throw.
        debug.setSelectedIndex(ApplicationConstants.getDebugLevel());
        debugLabel.setLabelFor(debug);
        JPanel debugPanel = new JPanel();
        debugPanel.add(debugLabel);
        debugPanel.add(debug);
        tb.add(debugPanel);

        /* Activity Worker selection */
        final JLabel activityWorkerLabel = new JLabel("Activity Worker");
        final JComboBox activityWorkers = new JComboBox(new Integer[]{
                new Integer(1),
                new Integer(2)});
        activityWorkers.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {
            log.fine("Setting activity worker to " + activityWorkers.getSelectedItem());
            ApplicationConstants.setActivityWorker((Integer)activityWorkers.getSelectedItem());
        }});
        // The worker values 1 and 2 sit at indices 0 and 1, hence the minus one; worker 2 selects
        // index 1.
        activityWorkers.setSelectedIndex(ApplicationConstants.getActivityWorker()-1);
        activityWorkerLabel.setLabelFor(activityWorkers);
        JPanel activityWorkerPanel = new JPanel();
        activityWorkerPanel.add(activityWorkerLabel);
        activityWorkerPanel.add(activityWorkers);
        tb.add(activityWorkerPanel);

        //some useful stuff
        tb.add(new FocusTracking());
        JTextField foo = new JTextField(15);
        // The style value 0 is Font.PLAIN, and the font is asked for by name at size 17.
        foo.setFont(new Font("TI Uni", 0, 17));
        tb.add(foo);

        return tb;
    }
    
    private static class TestCursorPerformanceAction extends AbstractAction {
        private TestCursorPerformanceAction() {
            super("Test Cursor Activity Performance");
        }
        public void actionPerformed(ActionEvent arg0) {
            Debug.testCursorPerformance();
        }
    }
    
    
    private static class TestEquationPerformance extends AbstractAction{
        private TestEquationPerformance(){
            super("Test Equation Activity Performance");
        }
        public void actionPerformed(ActionEvent arg0) {
            Debug.testEquationPerformance();
        }
    }

    /**
     * Toggles a global focus listener that reports the current focus owner in the status bar. A
     * non-null focusListener means tracking is on.
     */
    private static class FocusTracking extends AbstractAction {

        private FocusTracking() {
            super("Enable Focus Tracking");
        }

        private PropertyChangeListener focusListener;
        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            if (focusListener == null) {
                focusListener = new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        // Only focus-owner changes are reported. The new value is null when focus
                        // leaves the application, in which case "[unknown]" is shown.
                        if ("focusOwner".equals(e.getPropertyName())) {
                            Component comp = (Component) e.getNewValue();
                            String name = "[unknown]";
                            if (comp != null) {
                                name = comp.getName();
                            }
                            // This fallback runs only for a non-null component without a name,
                            // since the null case already holds "[unknown]".
                            if (name == null) {
                                name = comp.getClass().toString();
                            }
                            Application.getInstance().getGui().setStatus("Focus: " 
                                    + name);
                        }
                    }
                };
                focusManager.addPropertyChangeListener(focusListener);
                // Changing Action.NAME relabels the toolbar button, so the same button switches
                // tracking on and off.
                putValue(Action.NAME,"Disable Focus Tracking");
            } else {
                focusManager.removePropertyChangeListener(focusListener);
                focusListener = null;
                putValue(Action.NAME,"Enable Focus Tracking");
            }
        }

    }
}
