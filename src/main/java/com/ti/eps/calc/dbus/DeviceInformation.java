package com.ti.eps.calc.dbus;

/** The answer of a device to a request for device information (RDI). **/
public interface DeviceInformation
    extends DeviceMessage
{
    /** Returns the base code (OS) revision as major * 256 + minor. **/
    public int getBaseCodeRevision();

    /** Returns the boot code revision as major * 256 + minor. **/
    public int getBootCodeRevision();

    /** Returns the hardware revision. **/
    public HardwareRevision getHardwareRevision();

    /** Returns the language code of the operating system. **/
    public int getLanguageCode();

    /**
     * Returns the language sub code that goes with getLanguageCode.
     */
    public int getLanguageSubCode();
}
