/*
 * Holds a string in the calculator's small font, one byte per character, and renders it through a
 * lookup table for each output encoding. The String constructor works in the other direction,
 * using the Unicode SC table to turn text into font bytes.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.z80.Z80SmallFontToAscii;
import com.ti.eps.calc.z80.Z80SmallFontToAsciiSC;
import com.ti.eps.calc.z80.Z80SmallFontToHTML;
import com.ti.eps.calc.z80.Z80SmallFontToUnicode;
import com.ti.eps.calc.z80.Z80SmallFontToUnicodeSC;

import java.nio.ByteBuffer;

/**
 * a char on a ti is only 1 byte
 *
 */
public class Ti83PlusFontString extends FontString {
    public Ti83PlusFontString(byte[] name) {
	super(name);
    }

    public Ti83PlusFontString(ByteBuffer name) {
	super(name);
    }

    public Ti83PlusFontString(String name) {
	// Each loop pass writes exactly one byte, and the loop makes at most name.length() passes, so
	// that capacity is always enough.
	super(ByteBuffer.allocate((name).length()));
	fontBuffer.clear();
	String[] syms=Z80SmallFontToUnicodeSC.table;
	for (int i = 0; i < name.length(); i++) {
	    try {
		String sym=name.substring(i);
		char c=name.charAt(i);
		// A character whose own table slot holds exactly itself is stored as its code. Otherwise
		// the first table entry that the rest of the text starts with is stored, and its extra
		// characters are skipped, so a two-character symbol advances i by one more.
		if (syms.length>c && syms[c].equals(c+"")) {
		    fontBuffer.put((byte)(c & 0x00FF));
		} else {
		    boolean found=false;
		    for (int j=0;j<syms.length; j++) {
			if (sym.startsWith(syms[j])) {
			    fontBuffer.put((byte)(j & 0x00FF));
			    i+=syms[j].length()-1;;
			    found=true;
			    break;
			}
		    }
		    if (!found) {
			fontBuffer.put((byte)0x3f);
		    }
		}
	    } catch (Exception e) {
		// An exception from the lookup stores 0x3f, the same byte used for unmatched text.
		fontBuffer.put((byte)0x3f);
	    }
	}
	// Flipping makes reads cover only the bytes that were written.
	fontBuffer.flip();
    }


    public String toString() {
	return convert(Z80SmallFontToUnicode.table);
    }

    public String toStringSC() {
	return convert(Z80SmallFontToUnicodeSC.table);
    }

    public String toAscii() {
	return convert(Z80SmallFontToAscii.table);
    }

    public String toAsciiSC() {
	return convert(Z80SmallFontToAsciiSC.table);
    }

    public String toHtml() {
	return convert(Z80SmallFontToHTML.table);
    }
}
