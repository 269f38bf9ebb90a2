package com.ti.eps.calc.dbus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
   <b>Superclass for a DBUS message.</b>

 **/

public class DeviceMessageImpl
    implements DeviceMessage
{
    /** The DBUSPacket object represented by this DBUSMessage. **/
    protected DBUSPacket packet;
    /** A paired ByteBuffer of the DBUSPacket's datablock. **/
    protected ByteBuffer dataBlock;


    /**
       Creates a new DeviceMessage object from a DBUSPacket.

       @param packet the DBUSPacket that this DBUSMessage is wrapping.

       @exception NullPointerException if packet is null.
    **/
    protected DeviceMessageImpl(DBUSPacket packet, ByteOrder order)
    {
	if (packet == null)
	    throw new NullPointerException("packet argument was null");
	this.packet = packet;

	byte[] payload = packet.getPayload();
	// An empty or null payload leaves dataBlock null, so getDataBlock and the subclass readers
	// then throw NullPointerException.
	if (payload != null && payload.length>0) {
	    dataBlock = ByteBuffer.wrap(payload);
	    dataBlock.order(order);
	}
    }

    /** Returns the DBUSPacket object represented by this DBUSMessage. **/
    public DBUSPacket getDBUSPacket()
    {
	return packet;
    }

    /** Convenience method (same as getDBUSPacket().getDeviceCode()). **/
    public DBUSDeviceCode getDeviceCode()
    {
	return packet.getDeviceCode();
    }

    
    /**
       Returns the DBUSPacket's data block.
       This is a duplicate of the data block buffer with its own
       position and limit; it shares the underlying content.
    **/
    public ByteBuffer getDataBlock()
    {
	// Callers can move the returned buffer's position freely without disturbing this message's
	// reads.
	return dataBlock.duplicate().order(dataBlock.order());
    }


}
