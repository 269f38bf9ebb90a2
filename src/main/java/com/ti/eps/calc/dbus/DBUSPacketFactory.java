package com.ti.eps.calc.dbus;

/**
   Makes the packets the host sends to one device family. The host speaks
   as DBUSDeviceCode.COMPUTER; variable requests carry
   <pre>[size u16 LE][type][name, 8 bytes zero padded]</pre>
 **/
public class DBUSPacketFactory
{
    /** Type byte of a directory request. **/
    private static final byte DIRECTORY_TYPE = 0x19;

    /**
     * Names longer than this are cut; shorter ones are padded with zero bytes.
     */
    private static final int NAME_LEN = 8;

    /** The device family these packets go to. **/
    protected final DBUSDeviceCode deviceCode;

    /**
     * Every packet made here is sent as COMPUTER. deviceCode only chooses the data types for flash
     * requests.
     */
    private final DBUSDeviceCode host = DBUSDeviceCode.COMPUTER;

    protected DBUSPacketFactory(DBUSDeviceCode deviceCode)
    {
	this.deviceCode = deviceCode;
    }

    public DBUSPacket getAckPacket()
    {
	return new DBUSPacket(host, DBUSCommand.ACK, null);
    }

    public DBUSPacket getDonePacket()
    {
	return new DBUSPacket(host, DBUSCommand.DONE, null);
    }

    public DBUSPacket getReadyPacket()
    {
	return new DBUSPacket(host, DBUSCommand.RDY, null);
    }

    public DBUSPacket getRequestDeviceInformationPacket()
    {
	return new DBUSPacket(host, DBUSCommand.RDI, null);
    }

    public DBUSPacket getRequestIOAddressPacket()
    {
	return new DBUSPacket(host, DBUSCommand.RIOA, null);
    }

    public DBUSPacket getSetIOAddressPacket(byte[] ioAddress)
    {
	return new DBUSPacket(host, DBUSCommand.SIOA, ioAddress);
    }

    /** Asks for the directory: memory statistics, then one RTS per variable. **/
    public DBUSPacket getGetDirectoryPacket()
    {
	// Size 0 and an empty name, so all eleven bytes are zero except the type byte.
	return new DBUSPacket(host, DBUSCommand.GET, variableHeader(0, DIRECTORY_TYPE, new byte[0]));
    }

    public DBUSPacket getDeleteVariablePacket(DBUSDataType type, DeviceString name)
    {
	// The size field is 0; the type and name pick the variable.
	return new DBUSPacket(host, DBUSCommand.DVL, variableHeader(0, type.getValue(), name.toBytes()));
    }

    public DBUSPacket getExecuteProgramLinkPacket(DBUSDataType type, DeviceString name)
    {
	return new DBUSPacket(host, DBUSCommand.EPL, variableHeader(0, type.getValue(), name.toBytes()));
    }

    /** Presses one key; the key code travels in the length field. **/
    public DBUSPacket getSendKeyPacket(byte key)
    {
	// Sent short, so the packet is [host][KEY][key][00] with no checksum.
	return new DBUSPacket(host, DBUSCommand.KEY, new byte[] { key, 0 }, true);
    }

    public DBUSPacket getTransmitDataPacket(byte[] data)
    {
	return new DBUSPacket(host, DBUSCommand.XDP, data);
    }

    public DBUSPacketRTS getRequestToSendFlashApp(short sectorSize, byte pageNum, short pageOffset, byte blockFlag)
    {
	// The data type is looked up by its name within this factory's device family.
	return new DBUSPacketRTS(host, DBUSDataType.find(deviceCode, "Flash Application"),
				 sectorSize, pageNum, pageOffset, blockFlag);
    }

    public DBUSPacketRTS getRequestToSendBaseCode(short sectorSize, byte pageNum, short pageOffset, byte blockFlag)
    {
	return new DBUSPacketRTS(host, DBUSDataType.find(deviceCode, "Base Code"),
				 sectorSize, pageNum, pageOffset, blockFlag);
    }

    /** Returns [size u16 LE][type][name zero padded to 8 bytes]. **/
    protected static byte[] variableHeader(int size, byte type, byte[] name)
    {
	// 2 size bytes + 1 type byte + 8 name bytes = 11 bytes.
	byte[] header = new byte[3 + NAME_LEN];
	// Little endian. Example: size 300 gives 2C 01.
	header[0] = (byte) size;
	header[1] = (byte) (size >> 8);
	header[2] = type;
	System.arraycopy(name, 0, header, 3, Math.min(name.length, NAME_LEN));
	return header;
    }
}
