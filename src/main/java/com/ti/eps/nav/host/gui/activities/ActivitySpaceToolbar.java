/*
 * Builds the activity-space toolbar from named actions, plus a role chooser bound to the
 * configuration's ActivityType and a student-attribution check box bound to ActivityData.
 * Listeners on the configuration and on Activities keep these controls in step. A configuration
 * change refreshes the role list and the check box, and starting or stopping disables or enables
 * the chooser. Every start, stop, pause and resume re-decides whether Pause or Resume is shown.
 * The constructor runs initUI before addListeners because the listeners touch components that
 * initUI creates.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

class ActivitySpaceToolbar extends JToolBar {

    private Activities                        activities;
    private ActivityData                      aData;
    private JComboBox                         roleChooser;
    private JButton                           resumeButton;
    private JButton                           pauseButton;
    private JCheckBox                         studentAttributionCB;
    /**
     * True only while a role is being removed from the combo model. It makes the combo's action
     * listener ignore that change instead of writing a type to the configuration.
     */
    private boolean                           roleModelChanging;
    /**
     * Kept in a field; in this class it is only registered, in addListeners.
     */
    private ActivityConfigurationListener     attListener;

    ActivitySpaceToolbar(Activities activities) {
        this.activities = activities;
        // Read once here. Every listener in this toolbar reads and writes this same ActivityData
        // instance.
        aData = this.activities.getActivityData();
        initUI();
        addListeners();
    }

    private void initUI() {
        setFloatable(false);
        setRollover(true);

        //add role chooser
        addRoleChooserCombo(this, true);

        //configure
        JButton button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ConfigureActivity"),
            true);


        addSeparator();

        //start / stop
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("StartStopActivity"),
            true);
        // Clicks within 500 ms of the previous one are ignored, so a fast double click does not
        // start and then immediately stop the activity.
        button.addPropertyChangeListener(GuiUtils.JButtonIconPropertyListener.INSTANCE);
        button.setFocusable(false);
        button.setMultiClickThreshhold(500L);

        // pause & resume
        pauseButton = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("PauseActivity"),
            true);
        pauseButton.setFocusable(false);

        // Pause and Resume share one toolbar slot visually: setupPauseResume shows exactly one of
        // them.
        resumeButton = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ResumeActivity"),
            true);
        resumeButton.setFocusable(false);

        addSeparator();
        
        //Graph Settings
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("EditGraphSettings"),
            false);

        addSeparator();
       
      //quick poll
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("QuickPoll"),
            false);

        addSeparator();

        //zoom defualt in 
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ZoomDefualtIn"),            
            false);

        //zoom defualt out
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ZoomDefualtOut"),            
            false);
        
        //zoom defualt
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ZoomDefualt"),
            false);
        
        //zoom square
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ZoomSquare"),
            false);

        //stats
        button = addToolbarItemFromAction(
            this,
            Application.getInstance().getActionManager().getAction("ZoomStats"),
            false);
        addSeparator();

        //attribution checkbox
        addAttributionCheckBox(this);

        setupPauseResume();
    }

    /**
     * Text is shown beside the icon only when addText is true, but the name is always the tooltip.
     * The mnemonic is set to '\0' and focus is turned off so clicking a button does not take
     * keyboard focus.
     */
    private static JButton addToolbarItemFromAction(JToolBar bar, Action action, boolean addText) {
        JButton bt = bar.add(action);
        if(addText) {
            bt.setText((String) action.getValue(AbstractAction.NAME));
            bt.setHorizontalTextPosition(SwingConstants.TRAILING);
        }
        bt.setToolTipText((String) action.getValue(AbstractAction.NAME));
        bt.setIcon((Icon) action.getValue("MediumIcon"));
        //TODO: Add correct mnemonic to action
        bt.setMnemonic('\0');
        bt.setFocusable(false);
        return bt;
    }

    //TODO do we need to set as enable=false if corresponding device is disconnected?
    private void initRoleChooserCombo() {
        //find out current activity role
        ActivityType activityType = aData.getActivityConfiguration().getActivityType();

        // get roles that the currently selected class period of appropriate device type
        DefaultComboBoxModel model = (DefaultComboBoxModel) roleChooser.getModel();
        // With no class period selected, the roles already in the model are left as they are.
        ClassPeriod classPeriod = SelectionManager.getAppSelectionManager().getSelectedClassPeriod();
        // Each role the selected class period's device supports is appended if absent; each
        // unsupported one is removed if present. For example, the initial four plus a device
        // supporting NUMBERLINE but not FORM gives CURSOR, EQUATION, LIST, NUMBERLINE. With no
        // class period the loop runs over an empty array, so getDeviceCode is never called on
        // null.
        for (ActivityType role : classPeriod == null ? new ActivityType[0] : ActivityType.values()) {
            if(role.getAppType().supports(classPeriod.getDeviceCode())){ //supported - add to combo box
                if(model.getIndexOf(role) == -1){ //check if not exist
                    model.addElement(role);
                }
            }else{
                if(model.getIndexOf(role) >= 0){
                    // Set around the removal so the combo's action listener does not push a new
                    // type into the configuration.
                    roleModelChanging = true;
                    try{
                        model.removeElement(role);
                    }finally{
                        roleModelChanging = false;
                    }
                }
            }
        }
        //set activity role as selected item
        roleChooser.setSelectedItem(activityType);
    }

    /**
     * The model starts with four roles. initRoleChooserCombo then adjusts them for the current
     * class period and selects the configured type.
     */
    private void addRoleChooserCombo(JToolBar bar, boolean addText) {
        DefaultComboBoxModel model = new DefaultComboBoxModel(new Object[]{
            ActivityType.CURSOR, ActivityType.EQUATION, ActivityType.LIST, ActivityType.FORM
        });
        roleChooser = new JComboBox(model);
        // Runs before the action listener below is attached, so this first selection is not
        // written back to the configuration.
        initRoleChooserCombo();

        roleChooser.setRenderer(new ActivityTypeRenderer());

        // The prototype is the longest localized role label plus three spaces, so the width fits
        // any label. Capping the maximum size at the minimum size stops the toolbar from
        // stretching the combo.
        roleChooser.setPrototypeDisplayValue(findLargestItem().concat("   ")); // pad with spaces
        roleChooser.setMaximumSize(roleChooser.getMinimumSize());
        roleChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A user's selection becomes the configuration's activity type unless a role
                // removal is in progress.
                if (!roleModelChanging) {
                    final JComboBox combo = (JComboBox) ae.getSource();
                    aData.getActivityConfiguration().setActivityType((ActivityType)combo.getSelectedItem());
                }
            }
        });

        //update roles on configuration change
        aData.getActivityConfiguration().addActivityConfigurationListener(new ActivityConfigurationAdapter() {
            @Override
            public void activityConfigurationChanged(ActivityConfigurationEvent event) {
                // Any configuration change re-checks which roles the device supports and reselects
                // the configured type.
                initRoleChooserCombo();
            }
        });

        // The chooser is disabled from start until stop. Pause and resume leave it alone, so it
        // stays disabled while paused.
        activities.addActivityListener(new ActivityListener() {
            public void activityStarted(ActivityEvent event) {
                roleChooser.setEnabled(false);
            }
            public void activityStopped(ActivityEvent event) {
                roleChooser.setEnabled(true);
            }
            public void activityPaused(ActivityEvent event) {}
            public void activityResumed(ActivityEvent event) {}
        });

        if(addText) {
            JLabel label = new JLabel(MessageUtils.lookupMessage("toolbar.activities.Contribute.label"));
            bar.add(label);
        }
        bar.add(roleChooser);
    }

    /**
     * The check box follows the configuration's attribution setting. Every activity state change
     * re-runs setupPauseResume.
     */
    private void addListeners() {
        /**
         * determine whether student attribution of results is visible
         */
        attListener = new ActivityConfigurationAdapter() {
            public void activityConfigurationChanged(ActivityConfigurationEvent event) {
                studentAttributionCB.setSelected(aData.getStudentAttribution());
            }
        };
        aData.getActivityConfiguration().addActivityConfigurationListener(attListener);

        activities.addActivityListener(new ActivityListener() {
            public void activityStarted(ActivityEvent event) {
                setupPauseResume();
            }

            public void activityStopped(ActivityEvent event) {
                setupPauseResume();
            }

            public void activityPaused(ActivityEvent event) {
                setupPauseResume();
            }

            public void activityResumed(ActivityEvent event) {
                setupPauseResume();
            }
        });
    }

    private void addAttributionCheckBox(JToolBar bar) {
        studentAttributionCB = new JCheckBox(MessageUtils.lookupMessage("toolbar.activities.studentAttributionOn"));
        // Starts from the current attribution. A user toggle writes through setStudentAttribution,
        // and a configuration change resets the box from aData.
        studentAttributionCB.setSelected(aData.getStudentAttribution());
        studentAttributionCB.setFocusable(false);
        studentAttributionCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                aData.setStudentAttribution(studentAttributionCB.isSelected());
            }
        });
        bar.add(studentAttributionCB);

    }

    /**
     * Exactly one of Pause and Resume is visible: state 2 shows Resume, and any other state shows
     * Pause.
     */
    private void setupPauseResume() {
        // state 2 is the paused state
        pauseButton.setVisible(activities.getActivityState() != 2);
        resumeButton.setVisible(activities.getActivityState() == 2);
    }

    /**
     * Returns the longest of six localized labels by character count, keeping the first one on
     * ties. It includes Numberline and Estimation, which are not in the initial model, so roles
     * added later still fit.
     */
    private String findLargestItem() {
        final String[] strings = {
            MessageUtils.lookupMessage("toolbar.activities.roleChooser.Points"),
            MessageUtils.lookupMessage("toolbar.activities.roleChooser.yEquals"),
            MessageUtils.lookupMessage("toolbar.activities.roleChooser.Lists"),
            MessageUtils.lookupMessage("toolbar.activities.roleChooser.Form"),
            MessageUtils.lookupMessage("toolbar.activities.roleChooser.Numberline"),
            MessageUtils.lookupMessage("toolbar.activities.roleChooser.Estimation")
        };
        int maxLen = 0;
        String maxString = null;
        for (String s : strings) {
            if (s.length() > maxLen) {
                maxLen = s.length();
                maxString = s;
            }
        }
        return maxString;
    }

    /**
     * Shows an ActivityType by its getLabel() text instead of toString(); any other value is shown
     * via String.valueOf, so null becomes "null".
     */
    public static class ActivityTypeRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, valueString(value), index, isSelected, cellHasFocus);
        }

        protected String valueString(Object value) {
            return value instanceof ActivityType ? ((ActivityType)value).getLabel() : String.valueOf(value);
        }
    }
}
