package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationConfigurationFormatter;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of activity. Each runs in a calculator application (its app type), is told to it by
 * a context code in the configuration and may bring a formatter of its own for that
 * configuration.
 */
public enum ActivityType {

    /**
     * Context codes are not ordinals, so CURSOR is 4 though it is listed first. Never derive a
     * code from ordinal() or from the declaration order.
     */
    CURSOR(AppType.ACTIVITY_CENTER, 4, null),
    EQUATION(AppType.ACTIVITY_CENTER, 1, null),
    LIST(AppType.ACTIVITY_CENTER, 2, null),
    FORM(AppType.ACTIVITY_CENTER, 6, null),
    NUMBERLINE(AppType.NUMBERLINE, 7, null),
    ESTIMATION(AppType.ESTIMATION, 8, new EstimationConfigurationFormatter());

    /**
     * A calculator application that runs activities: its application variable name and the
     * calculators it exists for.
     */
    public enum AppType {
        ACTIVITY_CENTER("ActCentr", DBUSDeviceCode.UNIT_73, DBUSDeviceCode.UNIT_83PLUS),
        NUMBERLINE("NumLine", DBUSDeviceCode.UNIT_73),
        ESTIMATION("Estimate", DBUSDeviceCode.UNIT_73);

        public final String name;
        private final List<DBUSDeviceCode> devices;

        AppType(String name, DBUSDeviceCode... devices) {
            this.name = name;
            // Arrays.asList wraps the varargs array in a fixed-size list, and contains() compares
            // device codes with equals.
            this.devices = Arrays.asList(devices);
        }

        public boolean supports(DBUSDeviceCode code) {
            return devices.contains(code);
        }
    }

    private final AppType appType;
    private final byte contextCode;
    private final ConfigurationFormatter configFormatter;

    ActivityType(AppType appType, int contextCode, ConfigurationFormatter configFormatter) {
        this.appType = appType;
        // The cast keeps only the low 8 bits, so a code above 127 would wrap: 200 becomes -56.
        this.contextCode = (byte) contextCode;
        this.configFormatter = configFormatter;
    }

    public AppType getAppType() {
        return appType;
    }

    /** The activity number the configuration bytes start with, after the app name. */
    public byte getContextCode() {
        return contextCode;
    }

    /** The formatter of this type's configuration, or null for the built-in ones. */
    public ConfigurationFormatter getConfigFormatter() {
        return configFormatter;
    }

    public String getLabel() {
        // The message key is built from the lower-cased constant name, for example
        // "activities.activityType.numberline.label". Renaming a constant therefore needs a new
        // message key.
        return MessageUtils.lookupMessage("activities.activityType." + name().toLowerCase() + ".label");
    }
}
