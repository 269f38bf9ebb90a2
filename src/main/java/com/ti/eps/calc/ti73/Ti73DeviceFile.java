/*
 * Represents a TI-73 variable file on top of Z80DeviceFile, supplying the header signature, the
 * device code and TI-73 naming rules. Names given as raw bytes become Ti73TokenStrings, and
 * equation files may switch type or be named by number.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti73DeviceFile extends Z80DeviceFile {
	private static final int MAX_EQUATIONS = 4;
	/**
	 * Signature checked by verifyHeader and by the handler's isValidHeader, and returned by
	 * getFileHeader.
	 */
	public static final byte[] validHeader73 = {
		0x2A, 0x2A, 0x54, 0x49, 0x37, 0x33, 0x2A, 0x2A, 0x1A, 0x0A, 0x00
	};

	public Ti73DeviceFile(DBUSDataType dataType) {
		super(dataType);
	}
	
	public Ti73DeviceFile(File file) throws IOException {
		super(file);
	}

	public Ti73DeviceFile(InputStream input) throws IOException {
		super(input);
	}

	protected boolean verifyHeader(byte[] actual) {
		return DeviceFileImpl.isValidHeader(ByteBuffer.wrap(actual), validHeader73);
	}
	
	protected byte[] getFileHeader() {
		return validHeader73;
	}
	
	public DBUSDeviceCode getDeviceCode() {
		return Ti73Constants.UNIT_CODE;
	}
	
	protected void setName(byte[] fName) {
		setName(new Ti73TokenString(fName));
	}

	public void setName(DeviceString name) {
		// An equation whose name starts with "C" is retyped as a constant before the name is
		// stored.
		if ("Equation".equals(getDataType().getName()) && name.toString().startsWith("C")) {
			setDataType(Ti73Constants.DATA_TYPE_CONSTANT);
		}
		super.setName(name);
	}
	
	public void setName(int equationNumber) {
		if (getDataType().getName().equals("Equation")) {
			// Accepts 0 to MAX_EQUATIONS inclusive, which is five ids. Id 2 becomes "Y_3_",
			// tokenized for this device code.
			if (equationNumber < 0 || equationNumber > MAX_EQUATIONS)
				throw new IllegalArgumentException("Valid equation ids are 0 to " + MAX_EQUATIONS);
			int eq = equationNumber + 1;
			String varName = "Y_" + eq + "_";
			setName(TiCalc.newTokenString(getDeviceCode(), varName));
		} else {
			throw new IllegalArgumentException(
				"Unsupported datatype [" + getDataType() + "] for this method"
			);
		}
	}
}
