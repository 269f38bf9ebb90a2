/*
 * Converts between TI-83 Plus token bytes and text. The rendering methods pass the token buffer,
 * together with Ti83Tok2STok's single-byte and second-byte tables, to the superclass, choosing a
 * symbol table for each output form; all of them except toHtml trim the result. Parsing uses
 * Ti83PlusSTok2Tok, with UNKNOWN_TOKEN standing for text it cannot match.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.z80.Z80STokensAscii;
import com.ti.eps.calc.z80.Z80STokensAsciiSC;
import com.ti.eps.calc.z80.Z80STokensHTML;
import com.ti.eps.calc.z80.Z80STokensUnicode;
import com.ti.eps.calc.z80.Z80STokensUnicodeSC;
import com.ti.eps.calc.z80.Z80TokenString;

import java.nio.ByteBuffer;

/**
 * Token string for the TI 83 Plus
 *
 */
public class Ti83PlusTokenString extends Z80TokenString {
    /**
     * This token is emitted for any text that no table entry matches.
     */
    private static final int UNKNOWN_TOKEN=0xAF; // single char

    public Ti83PlusTokenString(byte[] tk) {
	super(tk);
    }

    public Ti83PlusTokenString(ByteBuffer tk) {
	super(tk);
    }

    public Ti83PlusTokenString(String sToken) {
	super(sToken);
    }

    public byte[] getTokens(String sToken) {
	return stringToTokens(sToken, 0x00, Ti83PlusSTok2Tok.stokens, UNKNOWN_TOKEN);
    }

    /**
     * This is not the length of the tokenBuffer. It is the number of
     * printable tokens in the tokenBuffer.
     *
     * @return the number of characters shown when toString() is called.
     */
    public int length() {
	return getNumTokens(tokenBuffer, Ti83Tok2STok.tokens);
    }

    public String toString() {
	return toString(tokenBuffer, Ti83Tok2STok.tokens,
			Ti83Tok2STok.secondByte, Z80STokensUnicode.stokens).trim();
    }

    public String toStringSC() {
	return toString(tokenBuffer, Ti83Tok2STok.tokens,
			Ti83Tok2STok.secondByte, Z80STokensUnicodeSC.stokens).trim();
    }

    public String toAscii() {
	return toString(tokenBuffer, Ti83Tok2STok.tokens,
			Ti83Tok2STok.secondByte, Z80STokensAscii.stokens).trim();
    }

    public String toAsciiSC() {
	return toString(tokenBuffer, Ti83Tok2STok.tokens,
			Ti83Tok2STok.secondByte, Z80STokensAsciiSC.stokens).trim();
    }

    /**
     * Unlike the other renderings, this one is not trimmed, so leading and trailing whitespace
     * stays in the HTML.
     */
    public String toHtml() {
	return toString(tokenBuffer, Ti83Tok2STok.tokens,
			Ti83Tok2STok.secondByte, Z80STokensHTML.stokens);
    }

    /**
     * Accepts only L1 to L6, in exact case, and rewrites each as the L_n_ spelling that the String
     * constructor tokenizes, so L3 becomes L_3_. Any other name, including l1 or L7, throws
     * IllegalArgumentException.
     */
    public static Ti83PlusTokenString listAsciiToTokens(String listName)
    {
        String tokenizedListName;
        if(listName.equals("L1"))
        {
            tokenizedListName = "L_1_";
        }else
        if(listName.equals("L2"))
        {
            tokenizedListName = "L_2_";
        }else
        if(listName.equals("L3"))
        {
            tokenizedListName = "L_3_";
        }else
        if(listName.equals("L4"))
        {
            tokenizedListName = "L_4_";
        }else
        if(listName.equals("L5"))
        {
            tokenizedListName = "L_5_";
        }else
        if(listName.equals("L6"))
        {
            tokenizedListName = "L_6_";
        } else
        {
            throw new IllegalArgumentException("argument was not a valid list name " + listName);
        }
        return new Ti83PlusTokenString(tokenizedListName);
    }

}
