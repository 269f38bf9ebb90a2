/*
 * Device file tied to Ti83Constants.UNIT_CODE. Its constructors hand off to Z80DeviceFile to
 * create an empty file of a data type or to read one from a File or stream. This class supplies
 * the header bytes used for verification and returned as the file header, and it builds equation
 * names from numeric ids.
 */
package com.ti.eps.calc.ti83;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.ti83Plus.Ti83PlusTokenString;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti83DeviceFile extends Z80DeviceFile {
    
    public Ti83DeviceFile(DBUSDataType dataType) {
        super(dataType);
    }
    
    public Ti83DeviceFile(File f) throws IOException {
        super(f);
    }
    
    public Ti83DeviceFile(InputStream in) throws IOException {
        super(in);
    }

    /*
     * CHILD IMPLEMENTATION ----------------------------------------------------
     */
    
    protected boolean verifyHeader(byte[] header) {
        // Wraps the raw header bytes and checks them against validHeader83.
        return DeviceFileImpl.isValidHeader(ByteBuffer.wrap(header), validHeader83);
    }
    
    /**
     * Returns the shared static array itself, so a caller that changes it also changes the value
     * verifyHeader checks against.
     */
    protected byte[] getFileHeader() {
        return validHeader83;
    }
    
    public DBUSDeviceCode getDeviceCode() {
        return Ti83Constants.UNIT_CODE;
    }
    
    /**
     * Only proceeds when getDataType() equals "Equation"; any other type throws
     * IllegalArgumentException.
     */
    public void setName(int equationId) {
        if (getDataType().equals("Equation")) {
            // ids 0 - 9 map to Y1 - Y10, id 10 maps to Y0
            if ((equationId < 0) || (equationId > MAX_EQUATIONS)) {
                throw new IllegalArgumentException("Valid equation ids are 0 to " + MAX_EQUATIONS);
            }
            // Shifts the id to the displayed index: 0 becomes "Y_1_", 9 becomes "Y_10_", and 10
            // wraps to "Y_0_".
            if (equationId == MAX_EQUATIONS) {
                equationId = 0;
            }
            else {
                equationId++;
            }
            String name = "Y_" + equationId + "_";
            // The name text is converted to tokens for this device code before being stored.
            setName(TiCalc.newTokenString(getDeviceCode(), name));
        }
        else {
            throw new IllegalArgumentException("Unsupported datatype [" + getDataType() + "] for this method");
        }
    }
    
    /**
     * Raw name bytes are wrapped as a Ti83PlusTokenString and passed to the token-string setName.
     */
    protected void setName(byte[] bytes) {
        setName(new Ti83PlusTokenString(bytes));
    }
    
    /*
     * PRIVATES ----------------------------------------------------------------
     */
        
    private static final int MAX_EQUATIONS = 10;
    
    /**
     * Eleven header bytes shared by verifyHeader, getFileHeader and the handler's isValidHeader.
     */
    public static final byte[] validHeader83 = {
        (byte)0x2A, (byte)0x2A, (byte)0x54, (byte)0x49, (byte)0x38, (byte)0x33, (byte)0x2A, (byte)0x2A, (byte)0x1A, (byte)0x0A, (byte)0x00    
    };
}
