package com.ti.eps.calc.dbus;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;

/**
   Everything the host knows about one device family: its packets, strings,
   files and numbers. One handler per device code is kept by the
   DBUSDeviceRegistry.

   @see DBUSDeviceHandlerImpl
 **/
public interface DBUSDeviceHandler
{
    /** Returns the device family this handler serves. **/
    public DBUSDeviceCode getDeviceCode();

    /** Returns the factory for packets sent to this device, or null if the device has no link. **/
    public DBUSPacketFactory getPacketFactory();

    /** Returns a controller for the device attached to io, or null if the device has no link. **/
    public DBUSController getDBUSController(DBUSPacketIOStream io);

    /** Takes one packet from the buffer, or returns null if it holds no complete packet. **/
    public DBUSPacket parsePacket(ByteBuffer packetData);

    public TokenString newTokenString(byte[] tokens);

    public TokenString newTokenString(ByteBuffer tokens);

    /** Tokenizes text. **/
    public TokenString newTokenString(String text);

    /** Tokenizes a variable name of the given data type. **/
    public TokenString newTokenString(DBUSDataType dataType, String name);

    public FontString newFontString(byte[] bytes);

    public FontString newFontString(ByteBuffer bytes);

    public FontString newFontString(String text);

    /** Returns an empty device file of the given type. **/
    public DeviceFile newDeviceFile(DBUSDataType type);

    public DeviceFile parseDeviceFile(File file) throws IOException;

    /**
     * TiCalc calls this with the stream reset to the start of the header that isValidHeader
     * accepted.
     */
    public DeviceFile parseDeviceFile(InputStream in) throws IOException;

    /** Tells whether the buffer starts with this device's file header. **/
    public boolean isValidHeader(ByteBuffer header);

    /** Returns the tokens without their leading space tokens. **/
    public byte[] removeLeadingSpaceTokens(byte[] tokens);

    public EquationHandler newEquationHandler(InputStream in);

    /**
     * DBUSDeviceHandlerImpl returns null here by default, and TiCalc then falls back to the JAVA
     * device's handler.
     */
    public EquationHandler newEquationHandler(Reader reader);

    public MathNumber newMathNumber(double value);

    public MathNumber newMathNumber(String value);

    /**
     * DBUSDeviceHandlerImpl's default is null, and TiCalc.getMathContext passes that on.
     */
    public MathContext getMathContext();

    public MathConverter getMathConverter();

    /** Returns this device's data type of the given name, or null. **/
    public DBUSDataType findDataType(String typeName);
}
