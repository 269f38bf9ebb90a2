package com.ti.eps.calc.dbus;

import java.nio.ByteOrder;

/** 
    The DeviceInformationImpl class. 
    This class is the concrete class behind all device
    information, read from the payload of an XDP packet.
**/


public abstract class DeviceInformationImpl
    extends DeviceMessageImpl
	implements DeviceInformation, BatteryInformation
{
    /** The position of the Base Code Revision field in the buffer. **/
    private static final int BASECODE_REV_POS = 0;

    /** The position of the Boot Code field in the buffer. **/
    private static final int BOOTCODE_REV_POS = 2;

    /** The position of the Battery State field in the buffer. **/
    private static final int BATTERY_STATE_POS = 4;

    /** The position of the Hardware Revision field in the buffer. **/
    private static final int HW_REV_POS = BATTERY_STATE_POS + 1;

    /** The position of the Language Primary Code field in the buffer. **/
    private static final int LANG_PRI_POS = HW_REV_POS + 1;

    /** The position of the Language Sub Code field in the buffer. **/
    private static final int LANG_SUB_POS = LANG_PRI_POS + 1;



	protected DeviceInformationImpl(DBUSPacket packet, ByteOrder order)
	{
		super(packet,order);
		if (! DBUSCommand.XDP.equals(packet.getCommand()) )
			throw new IllegalArgumentException("Packet must be a XDP packet");
		// The check needs a payload through the language sub code byte, 7 bytes; dataBlock is null
		// for an empty payload, so such a packet fails here with NullPointerException.
		if ( dataBlock.limit() < (LANG_SUB_POS+1) )
			throw new IllegalArgumentException("Packet is not big enough to be a RDI response XDP packet");
	}

	/**
	   Returns the device's base code revision
	   level in the form (major * 256 + minor).
	 **/
	public int getBaseCodeRevision()
	{
		// Masked to an unsigned 16-bit value; e.g. revision 2.10 reads as 2*256+10 = 522.
		return ((int)dataBlock.getShort(BASECODE_REV_POS))&0xffff;
	}

	/**
	   Returns the device's boot code revision
	   level in the form (major * 256 + minor).
	 **/
	public int getBootCodeRevision()
	{
		return ((int)dataBlock.getShort(BOOTCODE_REV_POS))&0xffff;
	}

	/**
	   Returns BATTERY_LOW if the device's battery
	   is low, otherwise BATTERY_UNKNOWN.
	 **/
	public BatteryState getBatteryState()
	{
	    // Only bit 0 is tested; a clear bit gives UNKNOWN, not a "battery good" state.
	    return (((int)dataBlock.get(BATTERY_STATE_POS))& 0x1) == 0x1
				  ? BatteryState.BATTERY_LOW
				  : BatteryState.BATTERY_UNKNOWN;
	}

	/**
	   Returns the device's hardware revision.
	 **/
	public abstract HardwareRevision getHardwareRevision();

	protected byte getHardwareRevisionCode()
	{
		return dataBlock.get(HW_REV_POS);
	}

	/**
	   Returns the language code for the currently
	   loaded operating system.
	 **/
	public int getLanguageCode()
	{
		// The byte is sign-extended, so codes above 0x7F come back negative.
		return (int)dataBlock.get(LANG_PRI_POS);
	}

	public int getLanguageSubCode()
	{
		return (int)dataBlock.get(LANG_SUB_POS);
	}


} // end DeviceInformationImpl class

// end of file
