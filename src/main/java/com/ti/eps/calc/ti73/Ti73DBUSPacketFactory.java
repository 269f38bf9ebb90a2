/*
 * Binds the generic packet factory to the TI-73 device code.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSPacketFactory;

/** Packets for the TI-73. **/
public class Ti73DBUSPacketFactory
    extends DBUSPacketFactory
{
    public Ti73DBUSPacketFactory()
    {
	super(Ti73Constants.UNIT_CODE);
    }
}
