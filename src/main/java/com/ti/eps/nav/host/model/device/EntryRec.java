package com.ti.eps.nav.host.model.device;

import com.ti.eps.calc.dbus.InvalidDeviceFileException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of a TI-68K family (TI-89/92) device file: a record of 16 bytes
 * <pre>[offset u32 LE][name 8][type][attribute][2 unused]</pre>
 * and, after all records, its data block followed by a checksum (u16 LE sum of the data).
 */
public class EntryRec
{
	private final byte[] offset = new byte[TI68KFamilyData.LSB_AND_MSB_4BYTE];
	private final byte[] name = new byte[TI68KFamilyData.OBJECT_NAME_LEN];
	private byte type;
	private byte attribute;
	private byte[] datablock;

	/** Reads the 16-byte record. */
	public void readRecord(BufferedInputStream in) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		data.readFully(offset);
		data.readFully(name);
		type = data.readByte();
		attribute = data.readByte();
		// 4 + 8 + 1 + 1 + 2 skipped bytes make the 16-byte record, so the next record starts right
		// after it.
		data.skipBytes(2);
	}

	/** Fills the data block set by setDatablock. */
	public void readDataBlock(BufferedInputStream in) throws IOException
	{
		// setDatablock must have set the array first; its length is the number of bytes read, and
		// readFully throws EOFException if the stream ends earlier.
		new DataInputStream(in).readFully(datablock);
	}

	/** Reads the checksum of the data block and checks it. */
	public void readChecksum(BufferedInputStream in) throws IOException
	{
		byte[] checksum = new byte[TI68KFamilyData.LSB_OR_MSB_LEN];
		new DataInputStream(in).readFully(checksum);
		int sum = 0;
		for (int i = 0; i < datablock.length; i++) {
			sum += datablock[i] & 0xff;
		}
		// The sum is kept to 16 bits: data {0xFF, 0x02} sums to 0x0101 and matches checksum bytes
		// {0x01, 0x01}.
		if ((sum & 0xffff) != TI68KFamilyData.toInt(checksum)) {
			throw new InvalidDeviceFileException("Bad checksum of entry " + getName());
		}
	}

	/** Returns the offset of the entry's data in the file (u32 LE). */
	public byte[] getOffset()
	{
		return offset;
	}

	/** Returns the name of the variable. */
	public String getName()
	{
		int len = 0;
		// The name is NUL-padded; a name with no NUL uses all 8 bytes.
		while (len < name.length && name[len] != 0) {
			len++;
		}
		return new String(name, 0, len);
	}

	public byte getType()
	{
		return type;
	}

	/** Tells whether the variable is archived. */
	public boolean isArchived()
	{
		// Compared unsigned, so a stored byte of 0x80 matches MEMORY_ARCHIVE.
		return (attribute & 0xff) == TI68KFamilyData.MEMORY_ARCHIVE;
	}

	public byte[] getDatablock()
	{
		return datablock;
	}

	public void setDatablock(byte[] datablock)
	{
		this.datablock = datablock;
	}
}
