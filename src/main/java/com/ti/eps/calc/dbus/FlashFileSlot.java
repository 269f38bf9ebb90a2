package com.ti.eps.calc.dbus;

import java.nio.ByteBuffer;

/** One page of flash data, as read from a flash file. **/
public class FlashFileSlot
{
    private final byte slotNum;
    private final byte[] data;

    public FlashFileSlot(byte slotNum, byte[] data)
    {
	this.slotNum = slotNum;
	// The array is kept as given, not copied.
	this.data = data;
    }

    /** Returns the page number the file gives this slot. **/
    public byte getSlotNum()
    {
	return slotNum;
    }

    /** Returns a fresh buffer over the slot's bytes. **/
    public ByteBuffer getData()
    {
	// Each call wraps the same bytes with its own position 0, so one caller's reads do not move
	// another's.
	return ByteBuffer.wrap(data);
    }
}
