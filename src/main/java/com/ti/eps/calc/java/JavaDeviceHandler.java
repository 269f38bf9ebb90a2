package com.ti.eps.calc.java;

import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandlerImpl;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.java.math.JavaMathContext;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;

/**
 * DBUS Device Handler for devices of the JAVA device type.
 *  
 */

public class JavaDeviceHandler extends DBUSDeviceHandlerImpl {

	/**
	 * {@inheritDoc}
	 */
	public DBUSDeviceCode getDeviceCode() {
		// This handler reports the JAVA device code, so it is the one chosen for JAVA-type
		// devices.
		return DBUSDeviceCode.JAVA;
	}

	/**
	 * Not supported; always returns null.
	 */
	public EquationHandler newEquationHandler(InputStream openFile) {
		return null;
	}

	/**
	 * Creates a new Equation read from the given reader.
	 */
	public EquationHandler newEquationHandler(Reader reader) {
		// Unlike the InputStream overload, equations given as a Reader are parsed into an Equation
		// tree.
		return new Equation(reader);
	}

	/**
	 * Creates a new DoubleMathNumber.
	 * 
	 * @see DoubleMathNumber
	 */
	public MathNumber newMathNumber(double val) {
		return new DoubleMathNumber(val);
	}

	/**
	 * Returns a JavaMathContext.
	 * 
	 * @see JavaMathContext
	 */
	public MathContext getMathContext() {
		// Every caller gets the same shared context, and with it the same engine and a 1.0e-7
		// tolerance.
		return JavaMathContext.getInstance();
	}

	/**
	 * Not implemented; returns the data unchanged.
	 */
	public byte[] removeLeadingSpaceTokens(byte data[]) {
		// The input array itself is returned, so the caller and this method share one array.
		return data;
	}

	/**
	 * Not supported; always returns null.
	 */
	public DBUSController getDBUSController(DBUSPacketIOStream firstCommSocket) {
		// Callers must check for null, because this device type has no DBUS controller or packet
		// factory.
		return null;
	}

	/**
	 * Not supported; always returns null.
	 */
	public DBUSPacketFactory getPacketFactory() {
		return null;
	}

	/**
	 * Not supported; always returns null.
	 */
	public TokenString newTokenString(byte[] data) {
		return null;
	}
	/**
	 * Not supported; always returns null.
	 */
	public TokenString newTokenString(ByteBuffer data) {
		return null;
	}
	/**
	 * Not supported; always returns null.
	 */
	public TokenString newTokenString(String data) {
		return null;
	}
	
	/**
	 * Ignores the data type and delegates to {@link #newTokenString(String)}.
	 */
	public TokenString newTokenString(DBUSDataType dataType,
			String data) {
   		// The result is null for any data type, since the String overload returns null.
   		return this.newTokenString(data);
	}

	/**
	 * Not supported; always returns null.
	 */
	public FontString newFontString(byte[] bytes) {
		return null;
	}
	/**
	 * Not supported; always returns null.
	 */
	public FontString newFontString(ByteBuffer bytes) {
		return null;
	}
	/**
	 * Not supported; always returns null.
	 */
	public FontString newFontString(String s) {
		return null;
	}

	/**
	 * Not supported.
	 * 
	 * @param type
	 *            the type of file
	 */
	public DeviceFile newDeviceFile(DBUSDataType type) {
		return null;
	}

	/**
	 * Not supported; always returns null.
	 */
	public DeviceFile parseDeviceFile(File fileToParse) {
		return null;
	}

	/**
	 * No support.
	 */
	public DeviceFile parseDeviceFile(InputStream fileData) {
		return null;
	}

	/**
	 * Not supported; always returns false.
	 */
	public boolean isValidHeader(ByteBuffer headerData) {
		// Every header is rejected, which matches parseDeviceFile returning null for this device
		// type.
		return false;
	}


}
