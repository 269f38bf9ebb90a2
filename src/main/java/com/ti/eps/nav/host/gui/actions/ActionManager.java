package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationListener;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.ActivityDataListener;
import com.ti.eps.nav.host.gui.activities.ActivityEvent;
import com.ti.eps.nav.host.gui.activities.ActivityListener;
import com.ti.eps.nav.host.gui.quickpoll.LaunchQuickPollAction;
import com.ti.eps.nav.host.gui.quickpoll.PausePollAction;
import com.ti.eps.nav.host.gui.quickpoll.ResumePollAction;
import com.ti.eps.nav.host.gui.quickpoll.SavePollAction;
import com.ti.eps.nav.host.gui.quickpoll.StartPollAction;
import com.ti.eps.nav.host.gui.quickpoll.StopPollAction;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * The ActionManager contains all actions used by the host application. To
 * retrieve an action, the developer can simply do the following:
 * 
 * <pre>
 * Application.getInstance().getActionManager().getAction(ActionManager.LAUNCH_HELP_ACTION);
 * </pre>
 * 
 * To add an action to this list, the developer can add an instance of a
 * BaseAbstractAction to the list. This will be available in the "actions"
 * member.
 * 
 * @see BaseAbstractAction
 */
public class ActionManager {

    /**
     * Delay in milliseconds between checks of the pending-update flag, so a burst of events
     * triggers at most one enable-state refresh per 250 ms.
     */
    private static final int WAIT_TO_GROUP_UPDATES = 250;

    public static final String CUT_ACTION = "Cut";
    public static final String COPY_ACTION = "Copy";
    public static final String PASTE_ACTION = "Paste";
    public static final String DELETE_ACTION = "Delete";
    public static final String SELECT_ALL_ACTION = "SelectAllAction";
    public static final String HIDE_ACTION = "Hide";
    public static final String SHOW_ACTION = "Show";
    public static final String DELETE_STUDENT_ACTION = "DeleteStudent";
    public static final String STARTUP_WIZARD_ACTION = "StartupWizard";
    public static final String ADD_CLASS_PERIOD_ACTION = "AddClassPeriod";
    public static final String REMOVE_CLASS_ACTION = "RemoveClass";
    public static final String ADD_STUDENT_ACTION = "AddStudent";
    public static final String EDIT_STUDENT_ACTION = "EditStudent";
    public static final String ADD_TO_QUEUE_ACTION = "AddToQueue";
    public static final String START_STOP_SESSION_ACTION = "StartStopSession";
    public static final String MOVE_STUDENT_TO_ACTION = "MoveStudentTo";
    public static final String COPY_STUDENT_TO_ACTION = "CopyStudentTo";
    public static final String LAUNCH_ACTIVITIES_ACTION = "LaunchActivities";
    public static final String LAUNCH_FILE_OS = "LaunchFileOS";
    public static final String LAUNCH_HELP_ACTION = "LaunchHelp";
    public static final String ABOUT_ACTION = "About";
    public static final String SEND_FILES_ACTION = "SendFiles";
    public static final String COLLECT_FILES_ACTION = "CollectFiles";
    public static final String DELETE_FILES_ACTION = "DeleteFiles";
    public static final String CONFIGURE_ACTIVITY_ACTION = "ConfigureActivity";
    public static final String START_STOP_ACTIVITY_ACTION = "StartStopActivity";
    public static final String PAUSE_ACTIVITY_ACTION = "PauseActivity";
    public static final String RESUME_ACTIVITY_ACTION = "ResumeActivity";
    public static final String QUICKPOLL_ACTION = "QuickPoll";
    public static final String START_POLL_ACTION = "StartPoll";
    public static final String STOP_POLL_ACTION = "StopPoll";
    public static final String PAUSE_POLL_ACTION = "PausePoll";
    public static final String RESUME_POLL_ACTION = "ResumePoll";
    public static final String SEND_RESULTS_ACTION = "SendResults";
    public static final String SAVE_POLL_ACTION = "SavePoll";
    public static final String EDIT_ACTIVITY_CONFIGURATION_ACTION = "EditActivityConfiguration";
    public static final String CLEAR_ACTIVITYDATA_ACTION = "ClearActivityData";
    public static final String EDIT_GRAPH_SETTINGS = "EditGraphSettings";
    public static final String ZOOM_PLUS_2 = "ZoomPlus2";
    public static final String ZOOM_MINUS_2 = "ZoomMinus2";
    public static final String ZOOM_PLUS_5 = "ZoomPlus5";
    public static final String ZOOM_MINUS_5 = "ZoomMinus5";
    /**
     * The misspelled values are the map keys; changing them breaks lookups by any code that uses
     * the literal strings.
     */
    public static final String ZOOM_DEFAULT = "ZoomDefualt";
    public static final String ZOOM_DEFAULT_IN = "ZoomDefualtIn";
    public static final String ZOOM_DEFAULT_OUT = "ZoomDefualtOut";
    public static final String ZOOM_CUSTOM = "ZoomCustom";
    public static final String PAN_NORTH = "ScrollNorth";
    public static final String PAN_SOUTH = "ScrollSouth";
    public static final String PAN_EAST = "ScrollEast";
    public static final String PAN_WEST = "ScrollWest";
    public static final String ZOOM_STAT = "ZoomStats";
    public static final String ZOOM_SQUARE = "ZoomSquare";
    public static final String OPEN_HISTORY_ITEM_LOCATION_ACTION = "OpenHistoryItemLocation";
    public static final String HISTORY_ITEM_PROPERTIES_ACTION = "HistoryItemProperties";
    public static final String CLASS_PROPERTIES_ACTION = "ClassPropertiesAction";
    public static final String SCREEN_CAPTURE_ACTION = "ScreenCapture";
    public static final String SAVE_SCREEN_CAPTURE_ACTION = "SaveScreenCapture";
    public static final String NEXT_DATA_SET_ACTION = "NextDataSet";
    public static final String PREVIOUS_DATA_SET_ACTION = "PreviousDataSet";
    public static final String NEXT_PLOT_ACTION = "NextPlot";
    public static final String PREVIOUS_PLOT_ACTION = "PreviousPlot";
    public static final String EDIT_PLOT_OPTIONS_ACTION = "EditPlotOptions";
    public static final String EDIT_PLOT_PREVIEW_OPTIONS_ACTION = "EditPlotPreviewOptions";
    public static final String EXIT_ACTION = "Exit";
    public static final String TOOLS_ACTION = "Tools";
    public static final String SHOW_STACK_PLOT_ACTION = "ShowStackPlot";
    public static final String CREATE_NEW_LISTS_ACTION = "CreateNewLists";
    public static final String LOAD_ACTIVITY_SETTINGS_ACTION = "LoadActivitySettings";
    public static final String SAVE_ACTIVITY_SETTINGS_ACTION = "SaveActivitySettings";
    public static final String SAVE_SELECTED_DATA_ACTION = "SaveSelectedData";
    public static final String LOAD_ACTIVITY_DATA_ACTION = "LoadActivityData";
    public static final String LAUNCH_APP_TRANSFER_ACTION = "LaunchAppTransferAction";
    public static final String REMOVE_FROM_QUEUE_ACTION = "RemoveFromQueue";
    public static final String CLOSE_ACTION = "CloseAction";
    public static final String RESET_PASSWORDS_ACTION = "ResetPasswords";
    public static final String TEACHER_PREFERENCE_ACTION = "TeacherPreference";
    public static final String LOAD_BACKGROUND_IMAGE_ACTION = "LoadBackgroundImage";
    public static final String REMOVE_BACKGROUND_IMAGE_ACTION = "RemoveBackgroundImage";

    /**
     * Keyed by the name constants below; a second addAction with the same name replaces the
     * earlier action.
     */
    private Map<String, Action> actions;
    private AMActivityDataListener amActivityDataListener;
    private AMActivityConfigurationListener amActivityConfigurationListener;
    /**
     * Set by any listener event and cleared by the timer; only read and written on the Swing event
     * thread, since both listeners and the Timer fire there.
     */
    private boolean needsEnableUpdate;

    /**
     * Constructs an action manager and adds listeners so that actions can be
     * updated.
     */
    public ActionManager() {
        actions = new HashMap<String, Action>();
        // Set, so the first timer tick gives every action its state even when no event comes
        // (an empty roster selects no class).
        needsEnableUpdate = true;
        // Actions must exist before listeners are attached, because the timer iterates this map.
        createActions();
        addListeners();
    }

    /**
     * Gets a named action.
     * 
     * @param actionName
     *            name of the action.
     */
    public Action getAction(String actionName) {
        // Returns null for an unknown name.
        return actions.get(actionName);
    }

    /**
     * Gets a JButton for the named action.
     * 
     * @param actionName
     *            name of the action.
     * @return return a JButton connected to the action.
     */
    public final static JButton getJButton(String actionName) {
        return getJButton(actionName, false);
    }

    /**
     * Gets a JButton for the named action.
     * 
     * @param actionName
     *            name of the action.
     * @param smallIcon
     *            true if the small icon should be used. Otherwise, the medium
     *            icon will be used.
     * @return return a JButton connected to the action.
     */
    public final static JButton getJButton(String actionName, boolean smallIcon) {
        // Goes through the application singleton, so the ActionManager must already be built; an
        // unknown name gives a button with a null action.
        Action action = Application.getInstance().getActionManager().getAction(actionName);
        JButton button = new JButton(action);

        if (action instanceof BaseAbstractAction) {
            if (smallIcon) {
                button.setIcon((Icon) action.getValue(BaseAbstractAction.SMALL_ICON));
            } else {
                // The key "MediumIcon" must match the key BaseAbstractAction stores the larger
                // icon under; a mismatch leaves the button without an icon.
                button.setIcon((Icon) action.getValue("MediumIcon"));
            }
        }

        // Toolbar-style button: icon only, so text and mnemonic taken from the action are removed.
        button.setText(null);
        button.setMnemonic(KeyEvent.VK_UNDEFINED); // turn off the mnemonic
        return button;
    }

    /**
     * Add a named action to the manager. This will create a handle associated
     * with the name that can be retrieved to get the action list.
     * 
     * @param actionName
     *            the name of the action.
     * @param action
     *            the action associated with the name.
     */
    public void addAction(String actionName, Action action) {
        // Adding under an existing name overwrites it; the new action is refreshed by the next
        // timer pass only if it is a BaseAbstractAction.
        actions.put(actionName, action);
    }

    /**
     * Create all known actions for the application.
     */
    private void createActions() {

        // edit group
        addAction(CUT_ACTION, new CutAction());
        addAction(COPY_ACTION, new CopyAction());
        addAction(PASTE_ACTION, new PasteAction());
        addAction(DELETE_ACTION, new DeleteAction());
        addAction(SELECT_ALL_ACTION, new SelectAllAction());

        // student group
        addAction(HIDE_ACTION, HideShowAction.HIDE);
        // Shared static instances, so the same objects may also be registered elsewhere.
        addAction(SHOW_ACTION, HideShowAction.SHOW);
        addAction(DELETE_STUDENT_ACTION, new DeleteStudentAction());
        addAction(STARTUP_WIZARD_ACTION, new StartupWizardAction());
        addAction(ADD_CLASS_PERIOD_ACTION, new AddClassPeriodAction());
        addAction(REMOVE_CLASS_ACTION, new RemoveClassAction());
        addAction(ADD_STUDENT_ACTION, new AddStudentAction());
        addAction(EDIT_STUDENT_ACTION, new EditStudentAction());
        addAction(START_STOP_SESSION_ACTION, new StartStopSessionAction());
        addAction(ADD_TO_QUEUE_ACTION, new AddToQueueAction());

        // move to
        addAction(MOVE_STUDENT_TO_ACTION, new MoveStudentToAction());
        addAction(COPY_STUDENT_TO_ACTION, new CopyStudentToAction());

        // launch group
        addAction(LAUNCH_ACTIVITIES_ACTION, new LaunchActivitiesAction());
        addAction(LAUNCH_FILE_OS, new LaunchFileOSAction());
        addAction(LAUNCH_HELP_ACTION, new LaunchHelpAction());
        addAction(ABOUT_ACTION, new AboutAction());

        // file transfer group
        addAction(SEND_FILES_ACTION, new SendFilesAction());
        addAction(COLLECT_FILES_ACTION, new CollectFilesAction());
        addAction(DELETE_FILES_ACTION, new DeleteFilesAction());

        // activity group
        addAction(CONFIGURE_ACTIVITY_ACTION, new ConfigureActivityAction());
        addAction(START_STOP_ACTIVITY_ACTION, new StartStopActivityAction());
        addAction(PAUSE_ACTIVITY_ACTION, new PauseActivityAction());
        addAction(RESUME_ACTIVITY_ACTION, new ResumeActivityAction());
        addAction(START_POLL_ACTION, new StartPollAction());
        addAction(STOP_POLL_ACTION, new StopPollAction());
        addAction(PAUSE_POLL_ACTION, new PausePollAction());
        addAction(RESUME_POLL_ACTION, new ResumePollAction());
        addAction(SAVE_POLL_ACTION, new SavePollAction());
        addAction(QUICKPOLL_ACTION, new LaunchQuickPollAction());
        addAction(EDIT_ACTIVITY_CONFIGURATION_ACTION, new EditActivityConfigurationAction());
        addAction(CLEAR_ACTIVITYDATA_ACTION, new ClearActivityDataAction());

        // graph settings group
        addAction(EDIT_GRAPH_SETTINGS, new EditGraphSettingsAction());
        addAction(ZOOM_PLUS_2, ZoomShiftGraphAction.ZOOM_PLUS_2);
        addAction(ZOOM_MINUS_2, ZoomShiftGraphAction.ZOOM_MINUS_2);
        addAction(ZOOM_PLUS_5, ZoomShiftGraphAction.ZOOM_PLUS_5);
        addAction(ZOOM_MINUS_5, ZoomShiftGraphAction.ZOOM_MINUS_5);
        addAction(ZOOM_DEFAULT, ZoomShiftGraphAction.ZOOM_DEFAULT);
        addAction(ZOOM_DEFAULT_IN, ZoomShiftGraphAction.ZOOM_DEFAULT_IN);
        addAction(ZOOM_DEFAULT_OUT, ZoomShiftGraphAction.ZOOM_DEFAULT_OUT);
        addAction(ZOOM_CUSTOM, ZoomShiftGraphAction.ZOOM_CUSTOM);
        addAction(PAN_NORTH, ZoomShiftGraphAction.PAN_NORTH);
        addAction(PAN_SOUTH, ZoomShiftGraphAction.PAN_SOUTH);
        addAction(PAN_EAST, ZoomShiftGraphAction.PAN_EAST);
        addAction(PAN_WEST, ZoomShiftGraphAction.PAN_WEST);
        addAction(ZOOM_STAT, ZoomShiftGraphAction.ZOOM_STATS);
        addAction(ZOOM_SQUARE, ZoomShiftGraphAction.ZOOM_DEFAULT_SQUARE);

        // history item group
        addAction(OPEN_HISTORY_ITEM_LOCATION_ACTION, new OpenHistoryItemLocationAction());
        addAction(HISTORY_ITEM_PROPERTIES_ACTION, new HistoryItemPropertiesAction());

        // class options group
        addAction(CLASS_PROPERTIES_ACTION, new ClassPropertiesAction());

        // Screen Capture
        addAction(SCREEN_CAPTURE_ACTION, new ScreenCaptureAction());

        // View group
        addAction(NEXT_DATA_SET_ACTION, new NextDataSetAction());
        addAction(PREVIOUS_DATA_SET_ACTION, new PreviousDataSetAction());
        addAction(NEXT_PLOT_ACTION, new NextPlotAction());
        addAction(PREVIOUS_PLOT_ACTION, new PreviousPlotAction());
        // The two flags choose which set of plot options the dialog edits; the main view and the
        // preview get separate instances.
        addAction(EDIT_PLOT_OPTIONS_ACTION, new EditPlotOptionsAction(true, false));
        addAction(EDIT_PLOT_PREVIEW_OPTIONS_ACTION, new EditPlotOptionsAction(false, true));

        // application group
        addAction(EXIT_ACTION, new ExitAction());

        // Tools group
        addAction(TOOLS_ACTION, new ShowToolsAction());
        addAction(SHOW_STACK_PLOT_ACTION, new ShowStackPlotAction());
        addAction(CREATE_NEW_LISTS_ACTION, new CreateNewListsAction());

        // File groupAction
        addAction(SAVE_SELECTED_DATA_ACTION, new SaveSelectedDataAction());
        addAction(LOAD_ACTIVITY_SETTINGS_ACTION, new LoadActivitySettingsAction());
        addAction(SAVE_ACTIVITY_SETTINGS_ACTION, new SaveActivitySettingsAction());
        addAction(LOAD_ACTIVITY_DATA_ACTION, new LoadActivityDataAction());
        addAction(LOAD_BACKGROUND_IMAGE_ACTION, new LoadBackgroundImageAction());
        addAction(REMOVE_BACKGROUND_IMAGE_ACTION, new RemoveBackgroundImageAction());
        addAction(LAUNCH_APP_TRANSFER_ACTION, new LaunchAppTransferAction());
        addAction(REMOVE_FROM_QUEUE_ACTION, new RemoveFromQueueAction());

        // Preference group
        addAction(RESET_PASSWORDS_ACTION, new ResetPasswordsAction());
        addAction(TEACHER_PREFERENCE_ACTION, new TeacherPreferenceAction());
    }

    /**
     * The toolbar is an extension of the JToolBar class that sets the icons of
     * the buttons to their medium icons. This will standardize the look.
     */
    public static class ActionManagerToolbar extends JToolBar {

        /**
         * Only BaseAbstractAction carries a medium icon; other actions keep the icon JToolBar
         * assigns by default.
         */
        @Override
        public JButton add(Action aAction) {
            JButton button = super.add(aAction);
            if (aAction instanceof BaseAbstractAction) {
                button.setIcon((Icon) aAction.getValue("MediumIcon"));
            }
            return button;
        }
    }

    /**
     * Add the action listeners so actions can be updated when necessary.
     */
    private void addListeners() {

        // listen to selection changes to update the actions
        Application.getInstance().getAppSelectionManager().addSelectionListener(new AMSelectionListener());
        // Two separate selection managers are watched; a change in either marks the actions for
        // refresh.
        Application.getInstance().getActivitySelectionManager().addSelectionListener(new AMSelectionListener());

        // listen to class changes to update the actions
        ClassSession.addListener(new AMClassSessionListener());

        // Listen to Task changes to update the actions
        Application.getInstance().getGui().getActivities().addActivityListener(new AMActivityListener());

        // Held in fields, unlike the other listeners, so the same instances stay reachable from
        // this manager.
        amActivityDataListener = new AMActivityDataListener();
        Application.getInstance().getGui().getActivities().getActivityData().addActivityDataListener(amActivityDataListener);

        amActivityConfigurationListener = new AMActivityConfigurationListener();
        Application.getInstance().getGui().getActivities().getActivityData().getActivityConfiguration()
                .addActivityConfigurationListener(amActivityConfigurationListener);

        // Add a listener that is fired periodically to update the enable state.
        // This is done to ensure that certain actions that need to be updated
        // frequently are executed rather than executing more times than is
        // necessary.
        ActionListener listener = new ActionListener() {
            // Runs every 250 ms on the event thread for the life of the application; events in
            // between only set the flag, so many events collapse into one refresh.
            public void actionPerformed(ActionEvent e) {
                // only do the update if the needsEnableUpdate flag is true
                // this way the update can be updated later in the GUI update
                if (!needsEnableUpdate) {
                    return;
                }
                // Cleared before the loop so an event raised during an updateEnableState call sets
                // it again and gets another pass, instead of being lost.
                needsEnableUpdate = false; // clear this before enabling the
                // actions
                Iterator<Action> iter = actions.values().iterator();
                while (iter.hasNext()) {
                    Object actionObject = iter.next();
                    // Actions that are not BaseAbstractAction have no updateEnableState and are
                    // never refreshed here.
                    if (actionObject instanceof BaseAbstractAction) {
                        ((BaseAbstractAction) actionObject).updateEnableState();
                    }
                }
            }
        };

        // Create a new timer to update certain elements of the GUI this is
        // needed to keep the GUI from updating too many times
        new Timer(WAIT_TO_GROUP_UPDATES, listener).start();
    }

    /**
     * Indicates that the actions need to be updated.
     */
    void updateEnabledState() {
        // Only marks the need; the actual refresh happens on the next timer tick, up to 250 ms
        // later.
        needsEnableUpdate = true;
    }

    /**
     * The AMSelectionListener will update the actions based on the changes in
     * the selection of any of the selection manager.
     */
    private class AMSelectionListener implements SelectionListener {

        /**
         * A selection event occurred. This update flag will be set to true to
         * perform an update on the actions.
         * 
         * @param aSelectionEvent
         *            the selection event.
         */
        @Override
        public void selectionChanged(SelectionEvent aSelectionEvent) {
            updateEnabledState();
        }
    }

    /**
     * The AMActivityListener will update the actions based on the current
     * activity, since the current activity state can affect the list of actions
     * available.
     */
    private class AMActivityListener implements ActivityListener {

        /**
         * An activity was started. This will update the flag to perform an
         * update to the state of the actions.
         * 
         * @param aActivityEvent
         *            the activity event.
         */
        @Override
        public void activityStarted(ActivityEvent aActivityEvent) {
            updateEnabledState();
        }

        /**
         * An activity was stopped. This will update the flag to perform an
         * update to the state of the actions.
         * 
         * @param aActivityEvent
         *            the activity event.
         */
        @Override
        public void activityStopped(ActivityEvent aActivityEvent) {
            updateEnabledState();
        }

        /**
         * An activity was paused. This will update the flag to perform an update
         * to the state of the actions.
         * 
         * @param aActivityEvent
         *            the activity event.
         */
        @Override
        public void activityPaused(ActivityEvent aActivityEvent) {
            updateEnabledState();
        }

        /**
         * An activity was resumed. This will update the flag to perform an
         * update to the state of the actions.
         * 
         * @param aActivityEvent
         *            the activity event.
         */
        @Override
        public void activityResumed(ActivityEvent aActivityEvent) {
            updateEnabledState();
        }
    }

    /**
     * The AMClassSessionListener will update the actions that listens to the
     * changes in the class session. This listener is important in the way that
     * certain actions should not be enabled unless a session is actually open
     * or closed.
     */
    private class AMClassSessionListener implements ClassSession.Listener {

        /**
         * A class is open for the current class session. Since this session is
         * now open, force an update for the actions.
         * 
         * @param aClassPeriod
         *            the class period being opened.
         */
        @Override
        public void open(ClassPeriod aClassPeriod) {
            updateEnabledState();
        }

        /**
         * A class is being closed. Force an update for the actions.
         */
        @Override
        public void close() {
            updateEnabledState();
        }

        /**
         * The class session is now closed. Force an update for the actions.
         */
        @Override
        public void closed() {
            updateEnabledState();
        }

        /**
         * User sessions joining or leaving do not change the enable state of any action here.
         */
        @Override
        public void addUserSession(UserSession aUserSession) {
        }

        @Override
        public void removeUserSession(UserSession aUserSession) {
        }
    }

    /**
     * The class AMActivityDataListener listens for activity data events so the
     * actions can be updated when the activity data changes.
     */
    private class AMActivityDataListener implements ActivityDataListener {

        public void activityDataChanged(ActivityDataEvent e) {
            updateEnabledState();
        }

        public void activityTupleGroupsChanged(ActivityDataEvent e) {
            updateEnabledState();
        }

        /**
         * Masking and x-entry visibility changes are ignored for action state.
         */
        public void teacherMaskingChanged(ActivityDataEvent e) {
        }

        public void activityDataCleared(ActivityDataEvent e) {
            updateEnabledState();

        }

        @Override
        public void xEntryVisibleChanged(ActivityDataEvent event) {
        }

    }

    /**
     * The class AMActivityConfigurationListener listens for activity
     * configuration events so the actions can be updated when the activity
     * configuration changes.
     */
    private class AMActivityConfigurationListener implements ActivityConfigurationListener {

        @Override
        public void activityConfigurationChanged(ActivityConfigurationEvent e) {
            updateEnabledState();
        }

		@Override
		public void backgroundImageChanged(ActivityConfigurationEvent e) {
			updateEnabledState();
		}
    }
}
