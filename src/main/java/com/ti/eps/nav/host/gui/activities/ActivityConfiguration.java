package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationConfiguration;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineConfiguration;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.util.ListenerList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of the activity center: the activity type, the settings of each type, the graph
 * window and the activity space. They are kept per class period in the file
 * <code>activity.act</code> of the period's data folder, and can be saved to and loaded from any
 * file; a settings file is a properties file with one key prefix per part.
 */
public class ActivityConfiguration {

    private static final Logger log = Logger.getLogger(ActivityConfiguration.class.getName());

    /**
     * Every period uses the same file name. Only the folder differs per class.
     */
    static final String CLASS_SETTINGS_FILE = "activity.act";

    private final ActivityData activityData;
    private final ListenerList<ActivityConfigurationListener> listeners =
        new ListenerList<ActivityConfigurationListener>(ActivityConfigurationListener.class);

    /**
     * Cursor is the starting type. It is also the fallback modifyPerDevice uses when the device
     * cannot run the chosen type.
     */
    private ActivityType activityType = ActivityType.CURSOR;
    private final WindowSettings windowSettings = new WindowSettings();
    private final CursorConfiguration cursorConfiguration = new CursorConfiguration(this);
    private final EquationConfiguration equationConfiguration = new EquationConfiguration(this);
    private final ListConfiguration listConfiguration;
    private final FormConfiguration formConfiguration = new FormConfiguration();
    private final EstimationConfiguration estimationConfiguration = new EstimationConfiguration();
    private final NumberlineConfiguration numberlineConfiguration;
    private final ActivitySpaceConfiguration activitySpaceConfiguration;
    private final PlotConfiguration plotConfiguration;
    private ClassPeriod classPeriod;

    public ActivityConfiguration(ActivityData activityData) {
        this.activityData = activityData;
        // Gives the window settings a link back to this configuration.
        windowSettings.owner = this;
        // These parts need activityData, so they are built here rather than in field initialisers.
        listConfiguration = new ListConfiguration(activityData);
        // A method reference, not an anonymous class: the name ActivityConfiguration$1 is taken
        // by the ActivityType switch map.
        numberlineConfiguration = new NumberlineConfiguration(this::fireActivityConfigurationChanged);
        activitySpaceConfiguration = new ActivitySpaceConfiguration(this, activityData);
        plotConfiguration = new PlotConfiguration(activityData);
    }

    public void addActivityConfigurationListener(ActivityConfigurationListener l) {
        listeners.add(l);
    }

    public void removeActivityConfigurationListener(ActivityConfigurationListener l) {
        listeners.remove(l);
    }

    /**
     * Every listener gets an UNSPECIFIED_CHANGE event and must re-read whatever settings it shows.
     */
    void fireActivityConfigurationChanged() {
        listeners.fire("activityConfigurationChanged",
                       new ActivityConfigurationEvent(this, ActivityConfigurationEvent.EventType.UNSPECIFIED_CHANGE));
    }

    /**
     * Uses the same event type as a general change. Only the listener method name tells the two
     * apart.
     */
    void fireBackgroundImageChanged() {
        listeners.fire("backgroundImageChanged",
                       new ActivityConfigurationEvent(this, ActivityConfigurationEvent.EventType.UNSPECIFIED_CHANGE));
    }

    /**
     * Checks the settings the calculators need before an activity starts.
     *
     * @throws ListConfiguration.LargeListWarningException when a list to seed is too long
     * @throws NumberlineConfiguration.InvalidConfigurationException when the number line does not fit
     */
    public void startActivity() throws ListConfiguration.LargeListWarningException,
        NumberlineConfiguration.InvalidConfigurationException {
        // Other activity types need no check here and start without an exception.
        if (activityType == ActivityType.LIST) {
            listConfiguration.checkSeedData();
        } else if (activityType == ActivityType.NUMBERLINE) {
            numberlineConfiguration.verify();
        }
    }

    /** Forgets the settings that refer to data: the chosen data set and its plots. */
    void clearData() {
        listConfiguration.setDataSetListGroup(null);
        for (TupleGroup group : listConfiguration.getPlotTupleGroups()) {
            listConfiguration.setPlots(group, null);
        }
    }

    /**
     * Saves the settings of the class left and takes up those of the class chosen, if it has
     * any, fitted to its calculators.
     */
    ActivityConfigurationMarshallerStatus classChanged(ClassPeriod newClassPeriod) {
        // The old period's settings must be saved before classPeriod is replaced. Done the other
        // way round, they would be written into the new period's file.
        saveSettings();
        classPeriod = newClassPeriod;
        final File file = getClassSettingsFile();
        // A period without a settings file keeps the current settings, only fitted to the device.
        if (file != null && file.exists()) {
            return loadSettingsFromFile(file);
        }
        return modifyPerDevice(new ActivityConfigurationMarshallerStatus());
    }

    /** Saves the settings into the current class's file; failures are only logged. */
    void saveSettings() {
        final File file = getClassSettingsFile();
        if (file != null) {
            // Creates the period folder on the first save. If it cannot be made, the write below
            // fails and is only logged.
            file.getParentFile().mkdirs();
            saveSettingsToFile(file);
        }
    }

    private File getClassSettingsFile() {
        // Null stands for no per-class file, either before a period is chosen or before the
        // application instance exists. In that case saving does nothing.
        if (classPeriod == null || Application.getInstance() == null) {
            return null;
        }
        // The path is the data directory, then the period's name, then activity.act.
        return new File(new File(Application.getInstance().getDataDirectory(), classPeriod.getName().getName()),
                        CLASS_SETTINGS_FILE);
    }

    public boolean saveSettingsToFile(File file) {
        // Each part writes keys under its own prefix, and these prefixes must match the ones in
        // loadSettingsFromFile. Plot settings are not written to the file.
        final Properties p = new Properties();
        p.setProperty("activityType", activityType.name());
        windowSettings.store(p, "window.");
        cursorConfiguration.store(p, "cursor.");
        equationConfiguration.store(p, "equation.");
        listConfiguration.store(p, "list.");
        formConfiguration.store(p, "form.");
        numberlineConfiguration.store(p, "numberline.");
        estimationConfiguration.store(p, "estimation.");
        activitySpaceConfiguration.store(p, "space.");
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                // The stream is closed even when store throws. Any IOException from writing or
                // closing makes the method return false.
                p.store(out, "activity settings");
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            log.log(Level.WARNING, "cannot save activity settings to " + file, e);
            return false;
        }
    }

    /**
     * Loads settings saved by {@link #saveSettingsToFile} and fits them to the class's
     * calculators. A file that cannot be read leaves the settings as they were.
     */
    public ActivityConfigurationMarshallerStatus loadSettingsFromFile(File file) {
        final ActivityConfigurationMarshallerStatus status = new ActivityConfigurationMarshallerStatus();
        final Properties p = new Properties();
        try {
            final InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
            // A missing or unknown activity type throws here and is caught below. Such a file is
            // rejected before any part is loaded.
            activityType = ActivityType.valueOf(p.getProperty("activityType"));
        } catch (Exception e) {
            log.log(Level.WARNING, "cannot load activity settings from " + file, e);
            status.success = false;
            return status;
        }
        windowSettings.load(p, "window.");
        cursorConfiguration.load(p, "cursor.");
        equationConfiguration.load(p, "equation.");
        listConfiguration.load(p, "list.");
        formConfiguration.load(p, "form.");
        numberlineConfiguration.load(p, "numberline.");
        estimationConfiguration.load(p, "estimation.");
        activitySpaceConfiguration.load(p, "space.");
        // Fitting runs before the events, so listeners only see settings this device can run.
        modifyPerDevice(status);
        fireActivityConfigurationChanged();
        fireBackgroundImageChanged();
        return status;
    }

    /**
     * Fits the settings to the calculators of the selected class: an activity type they cannot
     * run falls back to a cursor activity and equations are fitted (see the status).
     */
    public ActivityConfigurationMarshallerStatus modifyPerDevice(ActivityConfigurationMarshallerStatus status) {
        // setActivityType fires its own change event, so a fallback sends one more notification
        // than the load does.
        if (!activityType.getAppType().supports(Application.getDeviceCode())) {
            setActivityType(ActivityType.CURSOR);
        }
        equationConfiguration.modifyPerDevice(status);
        return status;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        // Fires even when the type is unchanged.
        this.activityType = activityType;
        fireActivityConfigurationChanged();
    }

    public ActivitySpaceConfiguration getActivitySpaceConfiguration() {
        return activitySpaceConfiguration;
    }

    public WindowSettings getWindowSettings() {
        return windowSettings;
    }

    public CursorConfiguration getCursorConfiguration() {
        return cursorConfiguration;
    }

    public EquationConfiguration getEquationConfiguration() {
        return equationConfiguration;
    }

    public ListConfiguration getListConfiguration() {
        return listConfiguration;
    }

    public FormConfiguration getFormConfiguration() {
        return formConfiguration;
    }

    public NumberlineConfiguration getNumberlineConfiguration() {
        return numberlineConfiguration;
    }

    public EstimationConfiguration getEstimationConfiguration() {
        return estimationConfiguration;
    }

    public PlotConfiguration getPlotConfiguration() {
        return plotConfiguration;
    }
}
