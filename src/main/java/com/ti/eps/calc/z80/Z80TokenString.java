package com.ti.eps.calc.z80;

import com.ti.eps.calc.dbus.TokenString;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
   Token string of a Z80 calculator. Text is tokenized through the symbolic
   tokens: at each place the longest Unicode-SC or ASCII-SC display string
   the device has a token for is taken.
 **/
public abstract class Z80TokenString
    extends TokenString
{
    /** Display strings by first character, longest first. **/
    private static Map<Character, List<STok>> displays;

    public Z80TokenString(byte[] tokens)
    {
	super(tokens);
    }

    public Z80TokenString(ByteBuffer tokens)
    {
	super(tokens);
    }

    public Z80TokenString(String text)
    {
	super(text);
    }

    /**
       Tokenizes text from the index start.
       @param stok2tok the device's token per symbolic token (two bytes as hi * 256 + lo, 0 if none).
       @param unknownToken written for text that matches no token.
     **/
    protected static byte[] stringToTokens(String text, int start, int[] stok2tok, int unknownToken)
    {
	// The display map is built on first use and then shared by every call.
	Map<Character, List<STok>> map = getDisplays();
	ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
	int i = start;
	while (i < text.length()) {
	    int token = 0;
	    int len = 1;
	    List<STok> candidates = map.get(text.charAt(i));
	    if (candidates != null) {
		for (STok candidate : candidates) {
		    // A display string this device has no token for is skipped, so a shorter candidate
		    // further down the list can still win.
		    if (text.startsWith(candidate.str, i) && stok2tok[candidate.stoken] != 0) {
			token = stok2tok[candidate.stoken];
			len = candidate.str.length();
			break;
		    }
		}
	    }
	    // Text that matches nothing uses up exactly one character and writes unknownToken.
	    if (token == 0) {
		token = unknownToken;
	    }
	    // A two-byte token is written high byte first; for example, 0x1234 writes 0x12 and then
	    // 0x34.
	    if (token > 0xff) {
		out.write(token >> 8);
	    }
	    out.write(token);
	    i += len;
	}
	return out.toByteArray();
    }

    /**
     * Synchronized so that concurrent first calls do not build the map twice.
     */
    private static synchronized Map<Character, List<STok>> getDisplays()
    {
	if (displays == null) {
	    Map<Character, List<STok>> map = new HashMap<Character, List<STok>>();
	    for (String[] table : new String[][] { Z80STokensUnicodeSC.stokens, Z80STokensAsciiSC.stokens }) {
		for (int s = 0; s < table.length; s++) {
		    String str = table[s];
		    // Empty entries and entries starting with U+FFFD have no display, so they are never
		    // matched.
		    if (str.length() == 0 || str.charAt(0) == '\uFFFD') {
			continue;
		    }
		    List<STok> list = map.get(str.charAt(0));
		    if (list == null) {
			list = new ArrayList<STok>();
			map.put(str.charAt(0), list);
		    }
		    // The same symbolic token can appear twice, once with its UnicodeSC text and once with
		    // its AsciiSC text.
		    list.add(new STok(str, s));
		}
	    }
	    for (List<STok> list : map.values()) {
		// Sorting longest first makes the first startsWith hit the longest match. The sort is
		// stable, so among strings of equal length UnicodeSC entries stay ahead of AsciiSC ones.
		Collections.sort(list, new Comparator<STok>() {
		    public int compare(STok a, STok b) {
			return b.str.length() - a.str.length();
		    }
		});
	    }
	    displays = map;
	}
	return displays;
    }
}
