package com.ti.eps.nav.host.gui.dialogs;

/**
 * A class period entered in the add class wizard: its name and the calculator type chosen for it.
 */
public class ClassPeriodElement {

    private final String className;

    /** The device type name as DeviceTypeComboBox shows it. */
    private final String deviceType;

    public ClassPeriodElement(String className, String deviceType) {
        this.className = className;
        this.deviceType = deviceType;
    }

    public String getClassName() {
        return className;
    }

    /**
     * @return the device type name, as shown.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @return the device type number a ClassPeriod takes.
     */
    public int getDeviceTypeID() {
        // The number is looked up from the shown name on every call, so deviceType must be a name
        // DeviceTypeComboBox maps.
        return DeviceTypeComboBox.toDeviceType(deviceType);
    }
}
