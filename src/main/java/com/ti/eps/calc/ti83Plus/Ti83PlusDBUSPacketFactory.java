package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSPacketFactory;

/** Packets for the TI-83 Plus family. **/
public class Ti83PlusDBUSPacketFactory
    extends DBUSPacketFactory
{
    public Ti83PlusDBUSPacketFactory()
    {
	// Binds every packet from this factory to the TI-83 Plus device code.
	super(Ti83PlusConstants.UNIT_CODE);
    }
}
