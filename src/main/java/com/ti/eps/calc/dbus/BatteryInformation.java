package com.ti.eps.calc.dbus;

/** A device message that tells the battery state. **/
public interface BatteryInformation
{
    /** Returns the battery state reported by the device. **/
    public BatteryState getBatteryState();
}
