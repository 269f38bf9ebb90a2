/*
 * Collects fixed TI-73 values: the device code, the byte order, the data types looked up by name
 * under that code, and the single hardware revision. Static fields initialise in textual order, so
 * UNIT_CODE must stay above the lookups that read it.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.HardwareRevision;

import java.nio.ByteOrder;

/** Constants of the TI-73. **/
public final class Ti73Constants
{
    public static final DBUSDeviceCode UNIT_CODE = DBUSDeviceCode.UNIT_73;

    /** Byte order of numbers in packets and files. **/
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static final DBUSDataType DATA_TYPE_APPVAR = DBUSDataType.find(UNIT_CODE, "Application Variable");
    public static final DBUSDataType DATA_TYPE_FLASHAPP = DBUSDataType.find(UNIT_CODE, "Flash Application");
    public static final DBUSDataType DATA_TYPE_BASE_CODE = DBUSDataType.find(UNIT_CODE, "Base Code");
    public static final DBUSDataType DATA_TYPE_CONSTANT = DBUSDataType.find(UNIT_CODE, "Constant");

    /** The one hardware revision of the TI-73. **/
    public static final HardwareRevision HW_TI73 = new HardwareRevision(UNIT_CODE, 0, "TI-73");

    /**
     * Private, so the class is never instantiated.
     */
    private Ti73Constants()
    {
    }
}
