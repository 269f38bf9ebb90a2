package com.ti.eps.calc.dbus;

/**
   Request to send one sector of flash data. Its payload is
   <pre>[sector size u16 LE][data type][page offset u16 LE][page number][block flag]</pre>
   The setters change the payload in place, so one packet serves every sector.
 **/
public class DBUSPacketRTS
    extends DBUSPacket
{
    /**
     * The payload is 7 bytes; FLAG_POS + 1 gives its length.
     */
    private static final int SIZE_POS = 0, TYPE_POS = 2, OFFSET_POS = 3, PAGE_POS = 5, FLAG_POS = 6;

    public DBUSPacketRTS(DBUSDeviceCode deviceCode, DBUSDataType dataType, short sectorSize,
			 byte pageNum, short pageOffset, byte blockFlag)
    {
	// The payload array is fresh and zeroed; the type byte is set once, and the setters fill the
	// rest.
	super(deviceCode, DBUSCommand.RTS, new byte[FLAG_POS + 1]);
	getPayload()[TYPE_POS] = dataType.getValue();
	setSectorSize(sectorSize);
	setPageNum(pageNum);
	setPageOffset(pageOffset);
	setBlockFlag(blockFlag);
    }

    public void setSectorSize(short sectorSize)
    {
	getPayload()[SIZE_POS] = (byte) sectorSize;
	// Little endian. Example: 0x0100 gives 00 01.
	getPayload()[SIZE_POS + 1] = (byte) (sectorSize >> 8);
    }

    public void setPageNum(byte pageNum)
    {
	getPayload()[PAGE_POS] = pageNum;
    }

    /** Sets the address in the page the sector goes to. **/
    public void setPageOffset(short pageOffset)
    {
	getPayload()[OFFSET_POS] = (byte) pageOffset;
	// Also little endian, at bytes 3 and 4.
	getPayload()[OFFSET_POS + 1] = (byte) (pageOffset >> 8);
    }

    /** Sets the block flag (0x80 for boot code pages). **/
    public void setBlockFlag(byte blockFlag)
    {
	getPayload()[FLAG_POS] = blockFlag;
    }
}
