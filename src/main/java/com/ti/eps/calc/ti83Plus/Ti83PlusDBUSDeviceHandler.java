package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.z80.Z80DBUSDeviceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Device handler for the TI-83 Plus family. Much of the handling of how to
 * marshal and communicate with the calculator has been centralized in
 * {@link DBUSController} and this class.
 * 
 * @see DBUSController
 *
 */
public class Ti83PlusDBUSDeviceHandler extends Z80DBUSDeviceHandler {
    private Ti83PlusDBUSPacketFactory packetFactory = new Ti83PlusDBUSPacketFactory();
    /**
     * 41 is the byte value of the space token that removeLeadingSpaceTokens strips.
     */
    private final int SpaceToken = 41;

    @Override
    public DBUSDeviceCode getDeviceCode() {
        return Ti83PlusConstants.UNIT_CODE;
    }

    @Override
    public DBUSPacketFactory getPacketFactory() {
        return packetFactory;
    }

    @Override
    protected boolean lengthIsPayload(DBUSCommand command) {
        // For these commands the length field is the payload, so no data bytes follow.
        return DBUSCommand.ACK.equals(command)
                || DBUSCommand.DONE.equals(command)
                || DBUSCommand.CHK.equals(command)
                || DBUSCommand.RDY.equals(command);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DBUSController getDBUSController(DBUSPacketIOStream entity) {
        return new Ti83PlusDBUSController(entity, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TokenString newTokenString(byte[] bytes) {
        return new Ti83PlusTokenString(bytes);
    }

    @Override
    public byte[] removeLeadingSpaceTokens(byte[] bytes) {
        int len = bytes.length;
        // Arrays shorter than two bytes are returned unchanged, even when they hold a single space
        // token.
        if (len < 2) {
            return bytes;
        }
        int offset;
        for (offset = 0; offset < len; offset++) {
            if (bytes[offset] != SpaceToken)
                break;
        }
        // An array made only of space tokens, or one with no leading space, comes back as the same
        // instance; otherwise a shorter copy is returned, e.g. {41, 41, 5} gives {5}.
        if (offset == len || offset == 0) {
            return bytes;
        }
        byte[] copy = new byte[len - offset];
        for (int i = 0, max = len - offset; i < max; i++) {
            copy[i] = bytes[offset++];
        }
        return copy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TokenString newTokenString(ByteBuffer buffer) {
        return new Ti83PlusTokenString(buffer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FontString newFontString(byte[] bytes) {
        return new Ti83PlusFontString(bytes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FontString newFontString(ByteBuffer buffer) {
        return new Ti83PlusFontString(buffer);
    }

    // 83 Plus File Specific Methods

    /**
     * {@inheritDoc}
     * 
     * @return {@inheritDoc}
     * 
     * @see DeviceFileImpl
     */
    @Override
    public DeviceFile newDeviceFile(DBUSDataType type) {
        return new Ti83PlusDeviceFile(type);
    }

    /**
     * {@inheritDoc}
     * 
     * @return {@inheritDoc}
     * @throws IOException if an IO exception is thrown while parsing the file
     * 
     * @see DeviceFileImpl
     */
    @Override
    public DeviceFile parseDeviceFile(File file) throws IOException {
        return new Ti83PlusDeviceFile(file);
    }

    /**
     * {@inheritDoc}
     * 
     * @return {@inheritDoc}
     * @throws IOException if an IO exception is thrown while parsing the file
     * 
     * @see DeviceFileImpl
     */
    @Override
    public DeviceFile parseDeviceFile(InputStream file) throws IOException {
        return new Ti83PlusDeviceFile(file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidHeader(ByteBuffer byteBuffer) {
        return DeviceFileImpl.isValidHeader(byteBuffer, Ti83PlusDeviceFile.validHeader83P);
    }

    @Override
    public TokenString newTokenString(String string) {
        return new Ti83PlusTokenString(string);
    }

    @Override
    public FontString newFontString(String string) {
        return new Ti83PlusFontString(string);
    }
}
