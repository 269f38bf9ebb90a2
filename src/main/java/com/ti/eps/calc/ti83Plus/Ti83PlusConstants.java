/*
 * Collects fixed TI-83 Plus family values: the device code, the byte order, the data types looked
 * up by name under that code, and the hardware revisions keyed by the code a device reports.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.HardwareRevision;

import java.nio.ByteOrder;

/** Constants of the TI-83 Plus family. **/
public final class Ti83PlusConstants
{
    public static final DBUSDeviceCode UNIT_CODE = DBUSDeviceCode.UNIT_83PLUS;

    /** Byte order of numbers in packets and files. **/
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    /**
     * These lookups read UNIT_CODE, so it must be initialised above them.
     */
    public static final DBUSDataType DATA_TYPE_APPVAR = DBUSDataType.find(UNIT_CODE, "Application Variable");
    public static final DBUSDataType DATA_TYPE_FLASHAPP = DBUSDataType.find(UNIT_CODE, "Flash Application");
    public static final DBUSDataType DATA_TYPE_BASE_CODE = DBUSDataType.find(UNIT_CODE, "Base Code");

    /** Hardware revisions, by the code the device reports. **/
    public static final HardwareRevision HW_TI83PLUS = new HardwareRevision(UNIT_CODE, 0, "TI-83 Plus");
    public static final HardwareRevision HW_TI83PLUS_SILVER = new HardwareRevision(UNIT_CODE, 1, "TI-83 Plus Silver Edition");
    public static final HardwareRevision HW_TI84PLUS = new HardwareRevision(UNIT_CODE, 2, "TI-84 Plus");
    public static final HardwareRevision HW_TI84PLUS_SILVER = new HardwareRevision(UNIT_CODE, 3, "TI-84 Plus Silver Edition");

    /**
     * This package-visible list is searched by code, so a new revision must also be added here or
     * it will not be matched. It is declared after the HW_ fields because it reads their values at
     * class load.
     */
    static final HardwareRevision[] HARDWARE_REVISIONS = {
	HW_TI83PLUS, HW_TI83PLUS_SILVER, HW_TI84PLUS, HW_TI84PLUS_SILVER
    };

    private Ti83PlusConstants()
    {
    }
}
