package com.ti.eps.calc.dbus;

/** Battery states a device can report. **/
public enum BatteryState
{
    BATTERY_LOW, BATTERY_OK, BATTERY_UNKNOWN
}
