package com.ti.eps.calc.z80;

import java.util.HashMap;
import java.util.Map;

/**
   The small font of the Z80 calculators, from which the Z80SmallFontTo*
   tables are made. Bytes 0x20-0x7E show their ASCII character unless listed
   here; each listed byte has its Unicode character and its escape, the
   ASCII spelling used where the character cannot be typed (the same
   spellings UnicodeToZ80Font writes). Characters with no Unicode code point
   sit in the private use area from U+F000.
 **/
final class Z80FontData
{
    /** Columns of the font and token tables. **/
    static final int UNICODE = 0, UNICODE_SC = 1, ASCII = 2, ASCII_SC = 3, HTML = 4;

    /**
     * Stands in every column except ASCII for a byte or token with no glyph.
     */
    static final String UNDEFINED = "\uFFFD";

    /** byte, character, escape; "24 -" marks a byte with no glyph. **/
    private static final String[] GLYPHS = {
	"01 \uF00E _n_", "05 \uF014 _>_", "07 \uF016 _dn-solid_", "08 \u222B _integral_",
	"09 \u00D7 _sideways+_", "0A \u25AB _block_", "0B \u207A _^+_", "0C \u2022 _bullet_",
	"0D \uF038 _T_", "0E \u00B3 _^3_", "0F \uF02E _F_", "10 \u221A _root_", "11 \uF005 _^-1_",
	"12 \u00B2 _^2_", "13 \u2220 _angle_", "14 \u00B0 _degrees_", "15 \uF001 _radians_",
	"16 \uF002 _trans_", "17 \u2264 _<=_", "18 \u2260 _!=_", "19 \u2265 _>=_", "1A \u00AF _neg_",
	"1B \uF000 _EE_", "1C \u2192 _->_", "1D \uF01D _10_", "1E \u2191 _up-arrow_",
	"1F \u2193 _dn-arrow_", "24 -", "5B \u03B8 _theta_", "5D ] _]_", "5F _ _underscore_",
	"80 \u2080 _0_", "81 \u2081 _1_", "82 \u2082 _2_", "83 \u2083 _3_", "84 \u2084 _4_",
	"85 \u2085 _5_", "86 \u2086 _6_", "87 \u2087 _7_", "88 \u2088 _8_", "89 \u2089 _9_",
	"8A \u00C1 _A'_", "8B \u00C0 _A`_", "8C \u00C2 _A^_", "8D \u00C4 _A:_", "8E \u00E1 _a'_",
	"8F \u00E0 _a`_", "90 \u00E2 _a^_", "91 \u00E4 _a:_", "92 \u00C9 _E'_", "93 \u00C8 _E`_",
	"94 \u00CA _E^_", "95 \u00CB _E:_", "96 \u00E9 _e'_", "97 \u00E8 _e`_", "98 \u00EA _e^_",
	"99 \u00EB _e:_", "9A \u00CD _I'_", "9B \u00CC _I`_", "9C \u00CE _I^_", "9D \u00CF _I:_",
	"9E \u00ED _i'_", "9F \u00EC _i`_", "A0 \u00EE _i^_", "A1 \u00EF _i:_", "A2 \u00D3 _O'_",
	"A3 \u00D2 _O`_", "A4 \u00D4 _O^_", "A5 \u00D6 _O:_", "A6 \u00F3 _o'_", "A7 \u00F2 _o`_",
	"A8 \u00F4 _o^_", "A9 \u00F6 _o:_", "AA \u00DA _U'_", "AB \u00D9 _U`_", "AC \u00DB _U^_",
	"AD \u00DC _U:_", "AE \u00FA _u'_", "AF \u00F9 _u`_", "B0 \u00FB _u^_", "B1 \u00FC _u:_",
	"B2 \u00C7 _C'_", "B3 \u00E7 _c'_", "B4 \u00D1 _N~_", "B5 \u00F1 _n~_", "B6 \u00B4 _accent_",
	"B8 \u00A8 _dier_", "B9 \u00BF _?_", "BA \u00A1 _!_", "BB \u03B1 _alpha_", "BC \u03B2 _beta_",
	"BD \u03B3 _gamma_", "BE \u0394 _DELTA_", "BF \u03B4 _delta_", "C0 \u03B5 _epsilon_",
	"C1 [ _[_", "C2 \u03BB _lambda_", "C3 \u00B5 _mu_", "C4 \u03C0 _pi_", "C5 \u03C1 _rho_",
	"C6 \u03A3 _SIGMA_", "C7 \u03C3 _sigma_", "C8 \u03C4 _tau_", "C9 \u03C6 _phi_", "CA \u03A9 _OMEGA_",
	"CB \uF003 _xmean_", "CC \uF004 _ymean_", "CD \uF006 _^x_", "CE \u2026 _ellipsis_", "CF \uF00B _<_",
	"D1 \uF00A _per_", "D3 \u00B2 _squared_", "D4 \u00B0 _temp_", "D5 \u00B3 _cubed_",
	"D6 \n _enter_", "D7 \uF02F _i_", "D8 \uF022 _rho^_", "D9 \u03C7 _chi_", "DA \uF021 _F-stat_",
	"DB \u212F _e_", "DC \u230A _L_", "F2 $ _$_", "F3 \uF015 _up-solid_", "F4 \u00DF _eschett_",
	"F5 \u00A9 _(C)_",
    };

    /** The five font tables, by column. **/
    private static final String[][] TABLES = new String[5][256];

    /** Escape -> character, for every listed glyph. **/
    private static final Map<String, String> ESCAPES = new HashMap<String, String>();

    static {
	// Printable ASCII shows itself; every other byte stays undefined unless GLYPHS lists it.
	for (int b = 0; b < 256; b++) {
	    String c = b >= 0x20 && b < 0x7F ? String.valueOf((char) b) : null;
	    set(b, c, c);
	}
	// Listed entries run after the ASCII defaults, so a listed byte such as 0x24 or 0x5B replaces
	// its ASCII character.
	for (String glyph : GLYPHS) {
	    int b = Integer.parseInt(glyph.substring(0, 2), 16);
	    // Only a no-glyph entry such as "24 -" is four characters long.
	    if (glyph.length() == 4) {
		set(b, null, null);
	    } else {
		// Fixed positions rather than splitting, because the character itself may be '_' or a
		// newline.
		String c = glyph.substring(3, 4);
		String escape = glyph.substring(5);
		// The escape goes in before set runs, because display and plain only recognise escapes
		// already in the map; a repeated escape keeps its first character.
		if (!ESCAPES.containsKey(escape)) {
		    ESCAPES.put(escape, c);
		}
		set(b, c, escape);
	    }
	}
    }

    private Z80FontData()
    {
    }

    /**
     * Order matters: the display column is built from the two escape columns, and HTML from the
     * display column. For 0x5B the columns are theta, "_theta_", theta, "theta" and "&#952;"; an
     * undefined byte gives "?" in ASCII.
     */
    private static void set(int b, String c, String escape)
    {
	TABLES[UNICODE_SC][b] = c == null ? UNDEFINED : c;
	TABLES[ASCII_SC][b] = c == null ? UNDEFINED : escape;
	TABLES[UNICODE][b] = display(TABLES[UNICODE_SC][b], TABLES[ASCII_SC][b]);
	TABLES[ASCII][b] = c == null ? "?" : plain(escape);
	TABLES[HTML][b] = html(TABLES[UNICODE][b]);
    }

    /** Returns a copy of one column of the font table. **/
    static String[] table(int column)
    {
	// A copy, so callers cannot change the shared table.
	return TABLES[column].clone();
    }

    /** Returns the character of an escape such as "_theta_", or null. **/
    static String unescape(String escape)
    {
	// Needs the whole escape, marks included; an unlisted escape gives null.
	return ESCAPES.get(escape);
    }

    /** Unicode text for display: private use characters are spelled out. **/
    static String display(String unicodeSC, String asciiSC)
    {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < unicodeSC.length(); i++) {
	    char c = unicodeSC.charAt(i);
	    // Private use characters are spelled by their escape without marks, e.g. U+F000 gives
	    // "EE"; one with no escape adds nothing.
	    if (c >= '\uF000' && c <= '\uF8FF') {
		for (Map.Entry<String, String> e : ESCAPES.entrySet()) {
		    if (e.getValue().charAt(0) == c) {
			sb.append(plain(e.getKey()));
			break;
		    }
		}
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    /** ASCII text without escape marks: "_theta_" gives "theta". **/
    static String plain(String asciiSC)
    {
	StringBuffer sb = new StringBuffer();
	int i = 0;
	while (i < asciiSC.length()) {
	    // Searching from i + 2 requires at least one character between the marks, so "__" is never
	    // an escape.
	    int end = asciiSC.charAt(i) == '_' ? asciiSC.indexOf('_', i + 2) : -1;
	    // Only listed escapes lose their marks: "sin_^-1_(" gives "sin^-1(", while an unlisted
	    // "_unit_" is kept as it is.
	    if (end > 0 && ESCAPES.containsKey(asciiSC.substring(i, end + 1))) {
		sb.append(asciiSC, i + 1, end);
		i = end + 1;
	    } else {
		sb.append(asciiSC.charAt(i++));
	    }
	}
	return sb.toString();
    }

    /** HTML text: markup characters and non-ASCII characters become references. **/
    static String html(String unicode)
    {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < unicode.length(); i++) {
	    char c = unicode.charAt(i);
	    // Markup and anything outside printable ASCII becomes a decimal reference: theta gives
	    // "&#952;", and a newline gives "&#10;".
	    if (c == '<' || c == '>' || c == '&' || c == '"' || c > 0x7E || c < 0x20) {
		sb.append("&#").append((int) c).append(';');
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }
}
