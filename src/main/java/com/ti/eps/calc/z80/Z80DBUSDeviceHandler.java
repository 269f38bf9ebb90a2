/*
 * Supplies Z80-family implementations of the device handler's factories for numbers, the math
 * context, the math converter and equation parsing, along with name tokenizers. newTokenString
 * picks a tokenizer by the data type's name. List names go through validateListName and
 * tokenizeListName, which put TVARLST first. Application variable names go through
 * tokenizeAppVarName, which maps each character to one byte. The resulting bytes are passed to the
 * byte-array overload of newTokenString.
 */
package com.ti.eps.calc.z80;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceHandlerImpl;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.calc.z80.math.Z80MathConverter;
import com.ti.eps.calc.z80.math.Z80Number;
import com.ti.eps.calc.z80.math.equation.Equation;

import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * This represents the ability to control/communicate with a TI 8x
 * calculator
 *
 */
public abstract class Z80DBUSDeviceHandler extends DBUSDeviceHandlerImpl {

    public TokenString newTokenString(DBUSDataType dataType, String rawName){
	// Types are matched by exact name, and any data type name other than these two throws
	// RuntimeException.
	if(dataType.getName().equals("Real List"))
	    return newTokenString(tokenizeListName(rawName));
        else if(dataType.getName().equals("Application Variable"))
            return newTokenString(tokenizeAppVarName(rawName));
	else
	    throw new RuntimeException("Unimplemented datatype:" + dataType.toString());
    }

    public EquationHandler newEquationHandler(InputStream in) {
	return new Equation(in);
    }

    public MathNumber newMathNumber(double r) {
	return new Z80Number(r);
    }

    public MathNumber newMathNumber(String r) {
	return new Z80Number(r);
    }

    public MathContext getMathContext() {
	return Z80MathContext.getInstance();
    }

    public MathConverter getMathConverter() {
	return Z80MathConverter.getInstance();
    }

    private static final int MAX_LIST_NAME_LENGTH=5;

    /**
     * Rejects names longer than five characters first, then any name that does not match
     * LIST_NAME_PATTERN; both checks fail with RuntimeException.
     */
    protected static void validateListName(String name) {
	if(name.length()>MAX_LIST_NAME_LENGTH)
	    throw new RuntimeException("Maximum length of list name is "+MAX_LIST_NAME_LENGTH);
	if(LIST_NAME_PATTERN.matcher(name).matches()==false)
        throw new RuntimeException("Invalid List Name " + name );
    }

    /**
     * The first character must be a letter or '(', followed by letters, digits or '('; at least
     * one character is required, so an empty name fails.
     */
    static Pattern LIST_NAME_PATTERN=Pattern.compile("[(\\p{Alpha}]+[(\\p{Alnum}]*");

    private static final byte TVARLST=0x5D;
    private static byte[] tokenizeListName(String name) {
        byte[] retval=null;

	validateListName(name);

        if (name.equals("")) {
	    retval= new byte[1];
            retval[0]=0x00;
	} else {
            // The built-in lists L1 to L6 map to TVARLST followed by their zero-based index, so L4
            // gives {0x5D, 0x03}.
            if(name.equals("L1") || name.equals("L_1_")) {
                retval=new byte[2];
                retval[0]=TVARLST;
                retval[1]=(byte)0x00;
            } else if(name.equals("L2") || name.equals("L_2_")) {
                retval=new byte[2];
                retval[0]=TVARLST;
                retval[1]=(byte)0x01;
            } else if(name.equals("L3") || name.equals("L_3_")) {
                retval=new byte[2];
                retval[0]=TVARLST;
                retval[1]=(byte)0x02;
            } else if(name.equals("L4") || name.equals("L_4_")) {
                retval=new byte[2];
                retval[0]=TVARLST;
                retval[1]=(byte)0x03;
            } else if(name.equals("L5") || name.equals("L_5_")) {
                retval=new byte[2];
                retval[0]=TVARLST;
                retval[1]=(byte)0x04;
            } else if(name.equals("L6") || name.equals("L_6_")) {
                retval=new byte[2];
                retval[0]=TVARLST;
                retval[1]=(byte)0x05;
            } else {
                // Any other name becomes TVARLST plus one byte for each character.
                retval= new byte[name.length()+1];
                retval[0]=TVARLST;
                for(int i=0; i<name.length(); i++) {
                    // Digits keep their ASCII code, and letters are upper-cased before mapping, so
                    // "ab1" gives {0x5D, 0x41, 0x42, 0x31}; any other character throws.
                    if(Character.isDigit(name.charAt(i)))
                        retval[i+1]= (byte)((byte)name.charAt(i) - (byte)"0".charAt(0) + (byte)0x30);
                    else if(Character.isLetter(name.charAt(i)))
                        retval[i+1]=(byte)((byte)name.toUpperCase().charAt(i) - (byte)"A".charAt(0) + (byte)0x41);
                    else {
                        throw new RuntimeException("Unsupported character:" +
                                Integer.toHexString(name.charAt(i)));
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Trims the name and then emits one byte for each remaining character, so the array length
     * equals the trimmed length.
     */
    public static byte[] tokenizeAppVarName( String name )
    {
        name = name.trim();
        byte[] retval=new byte[name.length()];

        for(int i=0; i<name.length(); i++) {
            // Digits and letters keep their ASCII code, with case preserved, while space and the
            // brackets get fixed codes, so "My Var" gives {0x4D, 0x79, 0x29, 0x56, 0x61, 0x72}.
            if(Character.isDigit(name.charAt(i)))
                retval[i]= (byte)((byte)name.charAt(i) - (byte)"0".charAt(0) + (byte)0x30);
            else if (Character.isUpperCase(name.charAt(i)))
            {
                    retval[i]=(byte)((byte)name.charAt(i) - (byte)"A".charAt(0) + (byte)0x41);
            }else if (Character.isLowerCase(name.charAt(i)))
            {
                    retval[i]=(byte)((byte)name.charAt(i) - (byte)"a".charAt(0) + (byte)0x61);
            }else if( " ".equals( name.substring( i, i + 1) ) ){
                retval[i] = 0x29;
            }else if( "(".equals( name.substring( i, i + 1) ) ){
                retval[i] = 0x10;
            }else if( ")".equals( name.substring( i, i + 1) ) ){
                retval[i] = 0x11;
            }else if( "{".equals( name.substring( i, i + 1) ) ){
                retval[i] = 0x08;
            }else if( "}".equals( name.substring( i, i + 1) ) ){
                retval[i] = 0x09;
            }else if( "[".equals( name.substring( i, i + 1) ) ){
                retval[i] = 0x06;
            }else {
                    // Any other character, such as an underscore, throws a RuntimeException whose
                    // message does not name the character.
                    throw new RuntimeException("Unsupported character");
            }
        }
        return retval;
     }
}
