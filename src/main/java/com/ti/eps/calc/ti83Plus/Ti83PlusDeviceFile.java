/*
 * Describes a calculator file whose block-one message carries two bytes after the fields its
 * superclass handles: a version byte and then a memory flag byte. parseMsgBlock1 reads those two
 * bytes into the version field and the archived flag. getMsgBlock1 writes them back in the same
 * order, so a parsed file serializes to the same layout. Names are stored as token strings, and
 * equation files can also be named from an equation number.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti83PlusDeviceFile extends Z80DeviceFile {

    private static final int MAX_EQUATIONS = 10;
    public static final byte MEMORY_RAM=(byte)0x00, MEMORY_ARCHIVE=(byte)0x80;
    private byte version;

    public Ti83PlusDeviceFile(DBUSDataType d) {
	super(d);
    }

    public Ti83PlusDeviceFile(File f) throws IOException {
	super(f);
    }

    public Ti83PlusDeviceFile(InputStream i) throws IOException {
	super(i);
    }

    protected byte[] getFileHeader() {
	return validHeader83P;
    }

    protected boolean verifyHeader(byte[] versionBytes) {
	return DeviceFileImpl.isValidHeader(ByteBuffer.wrap(versionBytes),
					validHeader83P);
    }

    public DBUSDeviceCode getDeviceCode() {
	return Ti83PlusConstants.UNIT_CODE;
    }

    public byte getVersion() {
	return version;
    }

    public void setVersion(byte v) {
	this.version=v;
    }

    protected void parseMsgBlock1(ByteBuffer b) throws IOException{
	super.parseMsgBlock1(b);
	// A block with fewer than two bytes left keeps the current version and archive state, and
	// nothing more is read from it.
	if (b.remaining()<2) return;
	setVersion(b.get());
	// The byte is sign-extended, so any value with the high bit set, such as 0x80 or 0xC0, masks
	// to 0xFFFFFF80 and equals MEMORY_ARCHIVE widened to int; values 0x00 to 0x7F mask to 0.
	if ((b.get() & 0xFFFFFF80) == MEMORY_ARCHIVE) {
	    setArchived(true);
	}
    }

    protected void getMsgBlock1(ByteBuffer b, int dataSize) {
	super.getMsgBlock1(b, dataSize);
	b.put(getVersion());
	if (isArchived()) b.put(MEMORY_ARCHIVE);
	else b.put(MEMORY_RAM);
    }

    public static final byte[] validHeader83P = { (byte)0x2A, (byte)0x2A,
			(byte)0x54, (byte)0x49, (byte)0x38, (byte)0x33,
			(byte)0x46, (byte)0x2A, (byte)0x1A, (byte)0x0A,
			(byte)0x00 };

    protected void setName(byte[] name) {
	this.setName(new Ti83PlusTokenString(name));
    }

    public void setName(int equationNum) {
	if (this.getDataType().getName().equals("Equation")) {

	    // The non-short-circuit | evaluates both tests, and the accepted range is 0 to
	    // MAX_EQUATIONS inclusive.
	    if (equationNum<0 | equationNum>MAX_EQUATIONS) {
		throw new IllegalArgumentException("Valid equation ids are 0 to 10");
	    }

	    // format file name
	    int num= (equationNum+1)==MAX_EQUATIONS ? 0 : equationNum+1;
	    // Ids shift up by one, except 9, which wraps to 0: an id of 0 gives Y_1_, 8 gives Y_9_ and
	    // 9 gives Y_0_.
	    String name="Y_"+num+"_";
	    this.setName(TiCalc.newTokenString(this.getDeviceCode(), name));
	} else {
	    throw new IllegalArgumentException("Unsupported datatype ["+this.getDataType()+"] for this method");
	}
    }
}
