/*
 * Holds TI-73 token bytes, converting text to tokens through Ti73STok2Tok and tokens back to text
 * through Ti73Tok2STok plus shared Z80 text tables, one table set per output form. UNKNOWN_TOKEN
 * is passed as the fallback when text is tokenized, and every text form is trimmed of surrounding
 * whitespace.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.z80.Z80STokensAscii;
import com.ti.eps.calc.z80.Z80STokensAsciiSC;
import com.ti.eps.calc.z80.Z80STokensHTML;
import com.ti.eps.calc.z80.Z80STokensUnicode;
import com.ti.eps.calc.z80.Z80STokensUnicodeSC;
import com.ti.eps.calc.z80.Z80TokenString;

import java.nio.ByteBuffer;

public class Ti73TokenString extends Z80TokenString {
	private static final int UNKNOWN_TOKEN = 0xaf;

	public Ti73TokenString(byte[] tokens) {
		super(tokens);
	}

	public Ti73TokenString(ByteBuffer tokens) {
		super(tokens);
	}
	
	public Ti73TokenString(String ascii) {
		super(ascii);
	}

	protected byte[] getTokens(String ascii) {
	    return stringToTokens(ascii, 0, Ti73STok2Tok.stokens, UNKNOWN_TOKEN);
	}

	/**
	 * Counts tokens through the token table rather than returning the buffer's byte count.
	 */
	public int length() {
		return getNumTokens(tokenBuffer, Ti73Tok2STok.tokens);
	}

	public String toString() {
		return toString(tokenBuffer, Ti73Tok2STok.tokens, Ti73Tok2STok.secondByte, Z80STokensUnicode.stokens).trim();
	}

	public String toStringSC() {
		return toString(tokenBuffer, Ti73Tok2STok.tokens, Ti73Tok2STok.secondByte, Z80STokensUnicodeSC.stokens).trim();
	}
	
	public String toAscii() {
		return toString(tokenBuffer, Ti73Tok2STok.tokens, Ti73Tok2STok.secondByte, Z80STokensAscii.stokens).trim();
	}
	
	public String toAsciiSC() {
		return toString(tokenBuffer, Ti73Tok2STok.tokens, Ti73Tok2STok.secondByte, Z80STokensAsciiSC.stokens).trim();
	}
	
	public String toHtml() {
		return toString(tokenBuffer, Ti73Tok2STok.tokens, Ti73Tok2STok.secondByte, Z80STokensHTML.stokens).trim();
	}
}
