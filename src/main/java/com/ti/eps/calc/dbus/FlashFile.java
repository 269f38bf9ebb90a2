package com.ti.eps.calc.dbus;

import com.ti.eps.calc.TiCalc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
   A flash application or operating system file. After a header of
   HEADER_LEN bytes
   <pre>
   0  "**TIFL**"          8  major revision   9  minor revision
   16 name length         17 name, 8 bytes (font)
   48 device code         49 data type        74 data length u32 LE
   </pre>
   the data follows as Intel HEX records: type 02 starts a page (its
   number in the record's two data bytes), type 00 adds data to it and
   type 01 ends the data.
 **/
public class FlashFile
{
    private static final byte[] SIGNATURE = "**TIFL**".getBytes();
    /**
     * HEADER_LEN is 78: the data length at 74 plus its 4 bytes.
     */
    private static final int MAJOR_POS = 8, MINOR_POS = 9, NAME_LEN_POS = 16, NAME_POS = 17,
	NAME_LEN = 8, DEVICE_POS = 48, TYPE_POS = 49, HEADER_LEN = 78;

    private final File file;
    private final byte[] header = new byte[HEADER_LEN];
    private final List<FlashFileSlot> slots = new ArrayList<FlashFileSlot>();

    /**
       Reads the flash file.
       @exception InvalidDeviceFileException if it is not a flash file.
     **/
    public FlashFile(File file)
	throws IOException
    {
	this.file = file;
	// The finally block closes the file even when the header check throws.
	InputStream in = new FileInputStream(file);
	try {
	    DataInputStream data = new DataInputStream(in);
	    // A file shorter than 78 bytes ends in EOFException here.
	    data.readFully(header);
	    for (int i = 0; i < SIGNATURE.length; i++) {
		if (header[i] != SIGNATURE[i]) {
		    throw new InvalidDeviceFileException("Not a flash file: " + file);
		}
	    }
	    // The header is checked before the data is read, so a wrong file fails early.
	    if (getDefaultDeviceCode() == null || getDefaultDataType() == null) {
		throw new InvalidDeviceFileException("Unknown device or data type in " + file);
	    }
	    readHex(new String(data.readAllBytes(), "US-ASCII"));
	} finally {
	    in.close();
	}
    }

    /** Parses the Intel HEX records into slots. **/
    private void readHex(String hex)
	throws InvalidDeviceFileException
    {
	int page = 0;
	ByteArrayOutputStream pageData = null;
	// Accepts both CRLF and LF line ends.
	for (String line : hex.split("\r?\n")) {
	    line = line.trim();
	    // The shortest record, ':' plus length, address, type and checksum, has 11 characters;
	    // shorter lines and lines without ':' are skipped.
	    if (line.length() < 11 || line.charAt(0) != ':') {
		continue;
	    }
	    byte[] record = new byte[(line.length() - 1) / 2];
	    try {
		for (int i = 0; i < record.length; i++) {
		    record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
		}
	    } catch (NumberFormatException e) {
		throw new InvalidDeviceFileException("Bad record in " + file + ": " + line);
	    }
	    int len = record[0] & 0xff;
	    // A record is the length, 2 address bytes, the type, the data and a checksum, and all its
	    // bytes sum to 0 mod 256. Example: :0200000200057F fails; :02000002 0005 F7 passes.
	    if (record.length != len + 5 || (DBUSPacket.calcChecksum(record, 0, record.length) & 0xff) != 0) {
		throw new InvalidDeviceFileException("Bad record in " + file + ": " + line);
	    }
	    int type = record[3];
	    if (type == 0x02) {
		// Saves the page built so far before starting the next one.
		addSlot(page, pageData);
		// Big endian. Example: data 00 05 gives page 5.
		page = ((record[4] & 0xff) << 8) | (record[5] & 0xff);
		pageData = new ByteArrayOutputStream();
	    } else if (type == 0x00) {
		// Data before any page record goes to page 0.
		if (pageData == null) {
		    pageData = new ByteArrayOutputStream();
		}
		// The address field is not used; data is appended in file order.
		pageData.write(record, 4, len);
	    } else if (type == 0x01) {
		// Records after the end record are ignored.
		break;
	    }
	}
	// Saves the last page, which no page record follows.
	addSlot(page, pageData);
    }

    private void addSlot(int page, ByteArrayOutputStream pageData)
    {
	// Pages with no data get no slot.
	if (pageData != null && pageData.size() > 0) {
	    // Only the low 8 bits of the page number are kept.
	    slots.add(new FlashFileSlot((byte) page, pageData.toByteArray()));
	}
    }

    /** Returns the device family named in the header, or null. **/
    public DBUSDeviceCode getDefaultDeviceCode()
    {
	return DBUSDeviceCode.find(header[DEVICE_POS]);
    }

    /** Returns the data type named in the header (flash application or base code), or null. **/
    public DBUSDataType getDefaultDataType()
    {
	return DBUSDataType.find(getDefaultDeviceCode(), header[TYPE_POS]);
    }

    /** Returns the name of the application on the device. **/
    public DeviceString getDeviceFileName()
    {
	// Capped at 8, so a larger length byte cannot read past the name field.
	int len = Math.min(header[NAME_LEN_POS] & 0xff, NAME_LEN);
	byte[] name = new byte[len];
	System.arraycopy(header, NAME_POS, name, 0, len);
	return TiCalc.newFontString(getDefaultDeviceCode(), name);
    }

    public int getMajorRevision()
    {
	return header[MAJOR_POS] & 0xff;
    }

    public int getMinorRevision()
    {
	return header[MINOR_POS] & 0xff;
    }

    public int getNumSlots()
    {
	return slots.size();
    }

    /** Returns a fresh buffer over the data of the index-th slot. **/
    public ByteBuffer getSlotData(byte index)
    {
	// The mask reads the byte as unsigned, so 0x80 to 0xff mean slots 128 to 255.
	return slots.get(index & 0xff).getData();
    }

    public Iterator<FlashFileSlot> getSlotIterator()
    {
	return slots.iterator();
    }

    /** Returns the number of sectors of sectorSize bytes needed to send every slot. **/
    public int getNumSectors(int sectorSize)
    {
	int count = 0;
	for (FlashFileSlot slot : slots) {
	    // Rounds up per slot. Example: 16384 bytes at 256 per sector is 64 sectors, and 300 bytes
	    // is 2.
	    count += (slot.getData().remaining() + sectorSize - 1) / sectorSize;
	}
	return count;
    }

    public String toString()
    {
	return file.getName();
    }
}
