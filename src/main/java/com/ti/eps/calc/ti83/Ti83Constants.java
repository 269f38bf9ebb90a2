/*
 * Holds the TI-83 device code; the private constructor prevents instantiation.
 */
package com.ti.eps.calc.ti83;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

/** Constants of the TI-83. **/
public final class Ti83Constants
{
    public static final DBUSDeviceCode UNIT_CODE = DBUSDeviceCode.UNIT_83;

    private Ti83Constants()
    {
    }
}
