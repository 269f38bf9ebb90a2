package com.ti.eps.calc;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSDeviceRegistry;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.InvalidDeviceFileException;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;

/**
   Static entry point to the device handlers: each call goes to the handler
   of the given device code.

   @see DBUSDeviceRegistry
 **/
public final class TiCalc
{
    /** Bytes read ahead to find the device of a file. **/
    private static final int HEADER_LEN = 16;

    private TiCalc()
    {
    }

    /**
       Returns the handler of the device code.
       @exception IllegalArgumentException if no handler serves the code.
     **/
    public static DBUSDeviceHandler getDeviceHandler(DBUSDeviceCode code)
    {
	// Every delegating method below goes through here, so an unregistered code throws
	// IllegalArgumentException rather than giving null.
	DBUSDeviceHandler handler = DBUSDeviceRegistry.getHandler(code);
	if (handler == null) {
	    throw new IllegalArgumentException("No device handler for " + code);
	}
	return handler;
    }

    /** Returns the device's data type of the given name, or null. **/
    public static DBUSDataType findDataType(DBUSDeviceCode code, String typeName)
    {
	return DBUSDataType.find(code, typeName);
    }

    public static TokenString newTokenString(DBUSDeviceCode code, String text)
    {
	return getDeviceHandler(code).newTokenString(text);
    }

    public static TokenString newTokenString(DBUSDeviceCode code, byte[] tokens)
    {
	return getDeviceHandler(code).newTokenString(tokens);
    }

    public static TokenString newTokenString(DBUSDeviceCode code, DBUSDataType dataType, String name)
    {
	return getDeviceHandler(code).newTokenString(dataType, name);
    }

    public static FontString newFontString(DBUSDeviceCode code, String text)
    {
	return getDeviceHandler(code).newFontString(text);
    }

    public static FontString newFontString(DBUSDeviceCode code, byte[] bytes)
    {
	return getDeviceHandler(code).newFontString(bytes);
    }

    public static byte[] removeLeadingSpaceTokens(DBUSDeviceCode code, byte[] tokens)
    {
	return getDeviceHandler(code).removeLeadingSpaceTokens(tokens);
    }

    public static MathContext getMathContext(DBUSDeviceCode code)
    {
	return getDeviceHandler(code).getMathContext();
    }

    public static MathNumber newMathNumber(DBUSDeviceCode code, double value)
    {
	return getDeviceHandler(code).newMathNumber(value);
    }

    /** Parses equation text; a device whose equations are token bytes takes it as a JAVA equation. **/
    public static EquationHandler newEquationHandler(DBUSDeviceCode code, Reader reader)
    {
	EquationHandler equation = getDeviceHandler(code).newEquationHandler(reader);
	// A null from the device, which is the base handler's default, falls back to the JAVA handler
	// with the same reader. That handler must then be registered.
	return equation != null ? equation : getDeviceHandler(DBUSDeviceCode.JAVA).newEquationHandler(reader);
    }

    public static EquationHandler newEquationHandler(DBUSDeviceCode code, InputStream in)
    {
	return getDeviceHandler(code).newEquationHandler(in);
    }

    /** Returns an empty device file of the data type, for the type's device. **/
    public static DeviceFile newDeviceFile(DBUSDataType dataType)
    {
	// The handler is chosen by the type's own device, so the file always comes from the family the
	// type belongs to.
	return getDeviceHandler(dataType.getDeviceCode()).newDeviceFile(dataType);
    }

    /** Reads a device file of whichever device its header names. **/
    public static DeviceFile parseDeviceFile(File file)
	throws IOException
    {
	// The stream is closed even if parsing throws.
	InputStream in = new FileInputStream(file);
	try {
	    return parseDeviceFile(in);
	} finally {
	    in.close();
	}
    }

    /**
       Reads a device file of whichever device its header names.
       @exception InvalidDeviceFileException if no device knows the header.
     **/
    public static DeviceFile parseDeviceFile(InputStream in)
	throws IOException
    {
	BufferedInputStream buffered = new BufferedInputStream(in);
	// The mark allows exactly the 16 bytes read next, so reset can return the chosen handler to
	// the first byte.
	buffered.mark(HEADER_LEN);
	byte[] header = new byte[HEADER_LEN];
	// May return fewer than 16 bytes, or -1 at end of stream, which the wrap below clamps to an
	// empty buffer.
	int len = buffered.read(header);
	buffered.reset();
	ByteBuffer headerBuffer = ByteBuffer.wrap(header, 0, Math.max(len, 0));
	// Handlers are tried in registry order, and the first to accept the header reads the file.
	// Each handler is offered the same header buffer.
	for (DBUSDeviceHandler handler : DBUSDeviceRegistry.getHandlers()) {
	    if (handler.isValidHeader(headerBuffer)) {
		return handler.parseDeviceFile(buffered);
	    }
	}
	throw new InvalidDeviceFileException("No device knows this file header");
    }
}
