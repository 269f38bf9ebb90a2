/*
 * Holds TI-73 text in the calculator's font encoding. The String constructor encodes Unicode
 * through Z80SmallFontToUnicodeSC, getFontIndex maps each stored byte through Ti73LFont2Z80Font,
 * and the to* methods decode with the matching Z80 small-font tables.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.z80.Z80SmallFontToAscii;
import com.ti.eps.calc.z80.Z80SmallFontToAsciiSC;
import com.ti.eps.calc.z80.Z80SmallFontToHTML;
import com.ti.eps.calc.z80.Z80SmallFontToUnicode;
import com.ti.eps.calc.z80.Z80SmallFontToUnicodeSC;

import java.nio.ByteBuffer;

public class Ti73LFontString extends FontString {
	public Ti73LFontString(byte[] fontBytes) {
		super(fontBytes);
	}

	public Ti73LFontString(ByteBuffer fontBytes) {
		super(fontBytes);
	}
	
	public Ti73LFontString(String s) {	// from Java Unicode
		// The loop writes at most one byte per input character, since a multi-character match
		// consumes several characters for a single byte.
		super(ByteBuffer.allocate(s.length()));
		fontBuffer.clear();
	    int i;
	    String [] src = Z80SmallFontToUnicodeSC.table;
	    for (i=0; i<s.length(); i++) {
		    try {
		    	String str = s.substring(i);
		    	// After the © case, a table entry equal to the character keeps its code. Otherwise
		    	// the first table entry, in index order, that prefixes the rest of the text is
		    	// used, and its extra characters are skipped. No match, or any exception, writes
		    	// '?'.
		    	if (s.charAt(i) == '\u00A9') // convert unicode copyright to standard copyright
		    		fontBuffer.put((byte) 0xd9);
	    		else if ((src.length > s.charAt(i)) && src[s.charAt(i)].equals(s.charAt(i)+"")) // font index equals the character code
	    			fontBuffer.put((byte)(s.charAt(i) & 0xff));
		    	else {
		    		int j;
		    		boolean fFound = false;
		    		for (j=0; j < src.length; j++) {
		    			if (str.startsWith(src[j])) {
		    				fontBuffer.put((byte)(j & 0xff));
		    				i += src[j].length() - 1;
		    				fFound = true;
		    				break;
		    			}
		    		}
		    		if (!fFound) fontBuffer.put((byte) '?');
		    	}
		    } catch (Exception e) {
		    	fontBuffer.put((byte)'?');
		    }
	    }
		fontBuffer.flip();
	}

	protected int getFontIndex(byte b) {
		return Ti73LFont2Z80Font.table[b & 0xFF];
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
