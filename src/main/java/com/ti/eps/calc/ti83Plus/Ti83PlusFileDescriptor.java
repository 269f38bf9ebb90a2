/*
 * Reads the fields of an RTS packet's data block at fixed offsets: a size at 0, a type byte at 2,
 * an eight-byte name at 3 and a flag byte at 12. The constructor rejects packets that are not RTS
 * or whose data block is shorter than 11 bytes. Each getter then reads the block on demand.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceFileDescriptor;
import com.ti.eps.calc.dbus.DeviceMessageImpl;
import com.ti.eps.calc.dbus.DeviceString;

import java.nio.ByteBuffer;

public class Ti83PlusFileDescriptor extends DeviceMessageImpl
  implements DeviceFileDescriptor {
    // This is a RTS
    private static final int SIZE_POS=0, DATA_TYPE_POS=2, NAME_POS=3,
      NAME_LEN=8, DATA_TYPE_TWO_POS=12;

    protected Ti83PlusFileDescriptor(DBUSPacket p) {
	super(p, Ti83PlusConstants.BYTE_ORDER);
	if(!DBUSCommand.RTS.equals(packet.getCommand())) {
	    throw new IllegalArgumentException("Packet must be a RTS packet");
	}
	if (dataBlock.limit()<11) {
	    throw new IllegalArgumentException("Packet is not big enough to be a RTS packet");
	}
    }

    public long getSize() {
	// For type 0x24 only the first byte counts, in units of 16 KiB, so a value of 3 gives 49152;
	// every other type reads an unsigned 16-bit value.
	if(getType()==0x24) // group!!!
	    return (((int)dataBlock.get(SIZE_POS))
		    & 0x000000FF)*16*1024;
	return (((int)dataBlock.getShort(SIZE_POS))
		& 0x0000FFFF);
    }

    public int getType() {
	return ((int)dataBlock.get(DATA_TYPE_POS)) & 0x000000FF;
    }

    public DeviceString getName() {
	ByteBuffer nameBuffer=null;
	DeviceString ds=null;
	// A duplicate shares the bytes but keeps its own position and limit, so narrowing it to the
	// name leaves dataBlock unchanged for the other getters.
	nameBuffer=dataBlock.duplicate();
	nameBuffer.limit(NAME_POS+NAME_LEN);
	nameBuffer.position(NAME_POS);
	if(getType()==0x24) { // group!!!
	    ds=new Ti83PlusFontString(nameBuffer);
	} else {
	    ds=new Ti83PlusTokenString(nameBuffer);
	}
	return ds;
    }

    public boolean isArchived() {
	// The archive state is bit 0x40 of the flag byte.
	return ((dataBlock.get(DATA_TYPE_TWO_POS) & 0x00000040) != 0);
    }

    public String toString() {
	return "name="+getName()+" size="+getSize()+" type="+getType()+
	  " isArchived="+isArchived();
    }
}
