package com.ti.eps.calc.z80;

import java.util.HashMap;
import java.util.Map;

/**
   The symbolic tokens shared by the Z80 calculators and the byte codes each
   device gives them. A symbolic token (its index in the Z80STokens* tables)
   stands for the same thing on every device; the Tok2STok and STok2Tok
   tables of a device translate between its bytes and these indexes.
   <p>
   Each entry is "label text 83plus 73": text in ASCII with the escapes of
   Z80FontData ("L_1_" is L with subscript 1), optionally followed by
   "|unicode" where no escape exists, "~" for a space; the codes are hex, two bytes for
   two-byte tokens, "-" where the device lacks the token. "@n" moves to
   index n; "#" entries expand over digits (0-9), and "$" over the
   letters A-Z and theta.
 **/
public final class Z80STokData
{
    /** Size of the symbolic token tables. **/
    public static final int COUNT = 1113;

    /** Device columns. **/
    public static final int TI83PLUS = 0, TI73 = 1;

    private static final String[] SPEC = {
	"TNULL ~ - -",
	"T# # 3# 3#", "T$ $ $ $", "TSPACE ~ 29 29", "TQUOTE \" 2A 2A", "TCOMMA , 2B 2B",
	"TFACT ! 2D 2D", "TLPAREN ( 10 10", "TRPAREN ) 11 11", "TLBRACE { 08 08", "TRBRACE } 09 09",
	"TLBRACK [ 06 -", "TRBRACK ] 07 -", "TDECPT . 3A 3A", "TEE _EE_ 3B 3B", "TCOLON : 3E 3E",
	"TQUEST ? AF AF", "TEQ = 6A 6A", "TLT < 6B 6B", "TGT > 6C 6C", "TLE _<=_ 6D 6D",
	"TGE _>=_ 6E 6E", "TNE _!=_ 6F 6F", "TADD + 70 70", "TSUB - 71 71", "TMUL * 82 82",
	"TDIV / 83 83", "TSTORE _->_ 04 04", "TCHS _neg_ B0 B0", "TPOWER ^ F0 CB", "TSQR _^2_ 0D 0D",
	"TPI _pi_ AC AC", "TSQRT _root_( BC BC", "TABS abs( B2 B2", "TINT int( B1 B1", "TLN ln( BE BE",
	"TEXP _e_^( BF BF", "TLOG log( C0 C0", "TALOG _10_^( C1 C1", "TSIN sin( C2 C2",
	"TASIN sin_^-1_( C3 C3", "TCOS cos( C4 C4", "TACOS cos_^-1_( C5 C5", "TTAN tan( C6 C6",
	"TATAN tan_^-1_( C7 C7", "TSINH sinh( C8 -", "TASINH sinh_^-1_( C9 -", "TCOSH cosh( CA -",
	"TACOSH cosh_^-1_( CB -", "TTANH tanh( CC -", "TATANH tanh_^-1_( CD -", "TRAND rand AB AB",
	"TE _e_ BB31 -", "TUNIT _unit_|\u2423 - EF", "TFRAC _frac_|\u2044 - F0", "TPROG prgm 5F 5F",
	"@244", "TMAT$ [$] 5C$ -",
	"@254", "TL1 L_1_ 5D00 5D01", "TL2 L_2_ 5D01 5D02", "TL3 L_3_ 5D02 5D03", "TL4 L_4_ 5D03 5D04",
	"TL5 L_5_ 5D04 5D05", "TL6 L_6_ 5D05 5D06",
	"@260", "TY1 Y_1_ 5E10 5E10", "TY2 Y_2_ 5E11 5E11", "TY3 Y_3_ 5E12 5E12", "TY4 Y_4_ 5E13 5E13",
	"TY5 Y_5_ 5E14 -", "TY6 Y_6_ 5E15 -", "TY7 Y_7_ 5E16 -", "TY8 Y_8_ 5E17 -", "TY9 Y_9_ 5E18 -",
	"TY0 Y_0_ 5E19 -",
	"@291", "TPIC# Pic# 600# 600#", "@301", "TGDB# GDB# 610# 610#", "@311", "TSTR# Str# AA0# AA0#",
	"@321", "TLIST$ _L_$ 5D$ 5D$",
	"@647", "TC1 C_1_ - 5E20", "TC2 C_2_ - 5E21", "TC3 C_3_ - 5E22", "TC4 C_4_ - 5E23",
    };

    /** Label, ASCII-SC text, Unicode-SC text and device codes of each index. **/
    private static final String[] LABELS = new String[COUNT];
    /**
     * The text rows use the Z80FontData column numbers.
     */
    private static final String[][] TEXT = new String[5][COUNT];
    private static final int[][] CODES = new int[2][COUNT];

    static {
	// Indexes that SPEC never reaches keep label "", UNDEFINED text and code 0.
	for (int i = 0; i < COUNT; i++) {
	    LABELS[i] = "";
	    for (int c = 0; c < TEXT.length; c++) {
		TEXT[c][i] = Z80FontData.UNDEFINED;
	    }
	}
	int index = 0;
	for (String entry : SPEC) {
	    if (entry.startsWith("@")) {
		index = Integer.parseInt(entry.substring(1));
		continue;
	    }
	    // Fields split on single spaces, so text writes a space as "~", and every entry needs four
	    // fields.
	    String[] f = entry.split(" ");
	    if (entry.contains("#")) {
		for (int d = 0; d < 10; d++) {
		    // Digit runs list 1-9 before 0, as the calculator's menus do.
		    String n = String.valueOf(f[0].startsWith("T#") ? d : (d + 1) % 10);
		    // E.g. "TPIC#" gives TPIC1 at 291 with code 6000, and TPIC0 at 300 with code 6009.
		    add(index++, f, "#", n, String.valueOf(d));
		}
	    } else if (entry.contains("$")) {
		// The 27th letter is theta, with code 0x41 + 26 = 0x5B, the font's theta byte.
		for (int l = 0; l < 27; l++) {
		    String letter = l < 26 ? String.valueOf((char) ('A' + l)) : "_theta_";
		    add(index++, f, "$", letter, String.format("%02X", 0x41 + l));
		}
	    } else {
		add(index++, f, null, null, null);
	    }
	}
    }

    private Z80STokData()
    {
    }

    /** Adds one entry, with the pattern character replaced by text in its text and hex in its codes. **/
    private static void add(int index, String[] f, String pattern, String text, String hex)
    {
	String label = f[0], ascii = f[1].replace('~', ' '), code83p = f[2], code73 = f[3];
	if (pattern != null) {
	    // Labels spell theta as THETA, so "TLIST$" ends with TLISTTHETA.
	    label = label.replace(pattern, text.replace("_theta_", "THETA"));
	    ascii = ascii.replace(pattern, text);
	    code83p = code83p.replace(pattern, hex);
	    code73 = code73.replace(pattern, hex);
	    // Matrices exist only for A to J. The index still advances for the skipped letters, so
	    // "@254" must follow to reset it.
	    if ("$".equals(pattern) && label.startsWith("TMAT")) {
		if (text.length() > 1 || text.charAt(0) > 'J') {
		    return;
		}
		// Matrix codes run from 5C00 for [A] to 5C09 for [J], not by letter code.
		code83p = "5C0" + (text.charAt(0) - 'A');
	    }
	}
	String unicode = null;
	// Text after "|" becomes the Unicode form, e.g. TUNIT's open box; the ASCII columns keep
	// "_unit_".
	int bar = ascii.indexOf('|');
	if (bar >= 0) {
	    unicode = ascii.substring(bar + 1);
	    ascii = ascii.substring(0, bar);
	}
	LABELS[index] = label;
	// TNULL keeps its label but has empty text in every column.
	if (index == 0) {
	    ascii = unicode = "";
	}
	TEXT[Z80FontData.ASCII_SC][index] = ascii;
	// E.g. "sin_^-1_(" takes the private use character of "_^-1_" here and reads "sin^-1(" in the
	// display column.
	TEXT[Z80FontData.UNICODE_SC][index] = unicode != null ? unicode : unescape(ascii);
	TEXT[Z80FontData.UNICODE][index] = Z80FontData.display(TEXT[Z80FontData.UNICODE_SC][index], ascii);
	TEXT[Z80FontData.ASCII][index] = Z80FontData.plain(ascii);
	TEXT[Z80FontData.HTML][index] = Z80FontData.html(TEXT[Z80FontData.UNICODE][index]);
	// "-" gives 0, which tables treats as no token.
	CODES[TI83PLUS][index] = "-".equals(code83p) ? 0 : Integer.parseInt(code83p, 16);
	CODES[TI73][index] = "-".equals(code73) ? 0 : Integer.parseInt(code73, 16);
    }

    /** Replaces the escapes in ASCII text by their characters. **/
    private static String unescape(String ascii)
    {
	StringBuffer sb = new StringBuffer();
	int i = 0;
	while (i < ascii.length()) {
	    int end = ascii.charAt(i) == '_' ? ascii.indexOf('_', i + 2) : -1;
	    String c = end > 0 ? Z80FontData.unescape(ascii.substring(i, end + 1)) : null;
	    if (c != null) {
		sb.append(c);
		i = end + 1;
	    } else {
		sb.append(ascii.charAt(i++));
	    }
	}
	return sb.toString();
    }

    /** Returns one text column (Z80FontData.UNICODE ... HTML) of the symbolic tokens. **/
    public static String[] text(int column)
    {
	return TEXT[column].clone();
    }

    /** Returns the labels of the symbolic tokens. **/
    public static String[] labels()
    {
	return LABELS.clone();
    }

    /** Returns, per symbolic token, the device's token (hi * 256 + lo for two bytes), 0 if none. **/
    public static int[] stok2tok(int device)
    {
	return CODES[device].clone();
    }

    /**
       Returns the device's byte table: per first byte, the symbolic token, or
       -k if the byte opens a two-byte token looked up in secondByte(device)[k].
     **/
    public static int[] tok2stok(int device)
    {
	return tables(device)[0];
    }

    /** Returns the second-byte tables of tok2stok; entry 0 is unused. **/
    public static int[][] secondByte(int device)
    {
	// Each call rebuilds the tables, but prefix numbers follow index order, so they match the -k
	// from tok2stok.
	int[][] tables = tables(device);
	int[][] second = new int[tables.length][];
	// Slot 0 stays null so that k indexes directly.
	System.arraycopy(tables, 1, second, 1, tables.length - 1);
	return second;
    }

    /** Table 0 is the first-byte table, table k the second bytes of prefix k. **/
    private static int[][] tables(int device)
    {
	int[] first = new int[256];
	Map<Integer, int[]> prefixes = new HashMap<Integer, int[]>();
	for (int s = 0; s < COUNT; s++) {
	    int code = CODES[device][s];
	    // A code above 0xFF is two bytes. Its high byte becomes prefix k, numbered from 1 by first
	    // use in index order, so -k never clashes with 0 or a token. E.g. on the 83plus, TE (BB31)
	    // sets first[0xBB] = -1.
	    if (code > 0xff && !prefixes.containsKey(code >> 8)) {
		prefixes.put(code >> 8, new int[256]);
		first[code >> 8] = -prefixes.size();
	    }
	}
	int[][] tables = new int[prefixes.size() + 1][];
	tables[0] = first;
	for (Map.Entry<Integer, int[]> e : prefixes.entrySet()) {
	    tables[-first[e.getKey()]] = e.getValue();
	}
	// Starts past TNULL. When two indexes share a code, the later one wins, and a one-byte code
	// equal to a prefix byte would replace its -k.
	for (int s = 1; s < COUNT; s++) {
	    int code = CODES[device][s];
	    if (code > 0xff) {
		// E.g. L_1_ (5D00 on the 83plus) puts 254 at entry 0x00 of prefix 0x5D's table.
		tables[-first[code >> 8]][code & 0xff] = s;
	    } else if (code > 0) {
		first[code] = s;
	    }
	}
	return tables;
    }
}
