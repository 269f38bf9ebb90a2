/*
 * Supplies the device-specific pieces layered on the Z80 handler: the Ti83Constants.UNIT_CODE
 * device code, token and font string factories, device-file creation and parsing, and header
 * validation. Token and font strings are built with the Ti83Plus implementations. Device files are
 * Ti83DeviceFile objects, and buffers are checked against its validHeader83 bytes. It also strips
 * leading space tokens from tokenized byte arrays.
 */
package com.ti.eps.calc.ti83;

import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.ti83Plus.Ti83PlusFontString;
import com.ti.eps.calc.ti83Plus.Ti83PlusTokenString;
import com.ti.eps.calc.z80.Z80DBUSDeviceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti83DBUSDeviceHandler extends Z80DBUSDeviceHandler {

    public DBUSDeviceCode getDeviceCode() {
        return Ti83Constants.UNIT_CODE;
    }
    
    public DBUSController getDBUSController(DBUSPacketIOStream io) {
        return null;
    }

    /**
     * Removes the leading run of SpaceToken bytes. For [SpaceToken, SpaceToken, A, B], skipped
     * becomes 2 and a new array [A, B] is returned. Arrays shorter than two, arrays with no
     * leading space and arrays made only of spaces come back as the same instance, unchanged. A
     * null array throws NullPointerException at s.length.
     */
    public byte[] removeLeadingSpaceTokens(byte[] s) {
        int len = s.length;
        if (len < 2) {
            return s;
        }
        int skipped = 0;
        // Counts how many bytes from the start match SpaceToken and stops at the first one that
        // differs.
        for (int i = 0; i < len; ++i) {
            if (s[i] != SpaceToken) {
                break;
            }
            skipped++;
        }
        if ((skipped == len) || (skipped == 0)) {
            return s;
        }
        byte[] new_s = new byte[len - skipped];
        // Copies the remaining bytes, reusing skipped as the read index into s.
        for (int i = 0, ctr = len - skipped; i < ctr; ++i) {
            new_s[i] = s[skipped++];
        }
        return new_s;
    }
    
    public DBUSPacketFactory getPacketFactory() {
        return null;
    }

    /**
     * These factories build the Ti83Plus string types, so this handler shares their token and font
     * handling.
     */
    public TokenString newTokenString(byte[] tokens) {
        return new Ti83PlusTokenString(tokens);
    }
    public TokenString newTokenString(ByteBuffer b) {
        return new Ti83PlusTokenString(b);
    }
    public TokenString newTokenString(String tokens) {
        return new Ti83PlusTokenString(tokens);
    }
    public FontString newFontString(byte[] tokens) {
        return new Ti83PlusFontString(tokens);
    }
    public FontString newFontString(ByteBuffer b) {
        return new Ti83PlusFontString(b);
    }
    public FontString newFontString(String tokens) {
        return new Ti83PlusFontString(tokens);
    }
    
    public DeviceFile newDeviceFile(DBUSDataType dataType) {
        return new Ti83DeviceFile(dataType);
    }
    
    public DeviceFile parseDeviceFile(File f) throws IOException {
        return new Ti83DeviceFile(f);
    }
    
    public DeviceFile parseDeviceFile(InputStream in) throws IOException {
        return new Ti83DeviceFile(in);
    }
    
    /**
     * Delegates to DeviceFileImpl, comparing the buffer with the same header bytes Ti83DeviceFile
     * uses in verifyHeader.
     */
    public boolean isValidHeader(ByteBuffer b) {
        return (DeviceFileImpl.isValidHeader(b, Ti83DeviceFile.validHeader83));
    }
    
    /*
     * PRIVATES ----------------------------------------------------------------
     */
    
    private final int SpaceToken = 0x29;
}
