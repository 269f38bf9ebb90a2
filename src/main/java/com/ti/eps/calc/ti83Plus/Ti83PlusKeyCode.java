package com.ti.eps.calc.ti83Plus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
   Key codes of the TI-83 Plus keypad for typing text: MAP gives, per
   character (upper case), the key that types it in alpha mode.
 **/
public final class Ti83PlusKeyCode
{
    public static final byte KEY_ENTER = 0x05;
    public static final byte KEY_CLEAR = 0x09;
    public static final byte KEY_QUIT = 0x40;

    /** Keys of the digits 0-9, then of the characters in OTHER_CHARS. **/
    private static final int FIRST_DIGIT = 0x8E, FIRST_LETTER = 0x9A;
    private static final String OTHER_CHARS = " .,-=\"";
    /**
     * Runs parallel to OTHER_CHARS: key i types character i, so both need the same length and
     * order.
     */
    private static final int[] OTHER_KEYS = { 0x99, 0x8D, 0x8B, 0x8C, 0x8A, 0xCB };

    public static final Map<String, Byte> MAP;

    static {
	Map<String, Byte> map = new HashMap<String, Byte>();
	for (int i = 0; i < 10; i++) {
	    // For example, '3' maps to 0x8E + 3 = 0x91.
	    map.put(String.valueOf((char) ('0' + i)), (byte) (FIRST_DIGIT + i));
	}
	for (int i = 0; i < 26; i++) {
	    // Letters run from 0x9A for 'A' to 0x9A + 25 = 0xB3 for 'Z'.
	    map.put(String.valueOf((char) ('A' + i)), (byte) (FIRST_LETTER + i));
	}
	for (int i = 0; i < OTHER_CHARS.length(); i++) {
	    map.put(OTHER_CHARS.substring(i, i + 1), (byte) OTHER_KEYS[i]);
	}
	// Both line ends send ENTER, so "\r\n" sends it twice.
	map.put("\r", KEY_ENTER);
	map.put("\n", KEY_ENTER);
	MAP = Collections.unmodifiableMap(map);
    }

    private Ti83PlusKeyCode()
    {
    }
}
