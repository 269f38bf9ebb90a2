package com.ti.eps.calc.dbus;

/** The answer of a device to a request for its configuration (RDC). **/
public interface DeviceConfiguration
    extends DeviceMessage, BatteryInformation
{
    /** Tells whether an operating system is installed, or null if the device does not say. **/
    public Boolean isBaseCodePresent();
}
