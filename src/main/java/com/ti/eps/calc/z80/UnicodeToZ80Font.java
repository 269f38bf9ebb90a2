package com.ti.eps.calc.z80;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.FontString;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Hashtable;

public class UnicodeToZ80Font {

  // Byte written for characters that have no entry in the TI font
  private final static byte DEFAULT_CHAR = 0xa;

  private static class FontCode implements Comparable { 
    public FontCode(char uniChar, byte z80Code, String empty) { 
      this.uniChar = uniChar;
      this.z80Code = z80Code;
      this.empty = empty;
    } 
    public int compareTo(Object obj) {
      char uniChar2 = 0;
      if (obj instanceof UnicodeToZ80Font.FontCode) {
        uniChar2 = ((UnicodeToZ80Font.FontCode) obj).uniChar;
      } else {
        uniChar2 = ((Character) obj).charValue();
      }
      return this.uniChar - uniChar2;
    }
    public boolean equals(Object obj) { 
      if (!(obj instanceof UnicodeToZ80Font.FontCode)) { 
        return false;
      }
      FontCode f = (FontCode) obj;
      return this.z80Code == f.z80Code && this.uniChar == f.uniChar && (empty==null?f.empty==null:empty.equals(f.empty));
    }
    char uniChar;
    byte z80Code;
    String empty;
    private static final MessageFormat MSG = new MessageFormat("\"{0}\" 0x{1}, 0x{2}");
    public String toString() {
      return MSG.format(new String[] { empty, Integer.toHexString(z80Code), Integer.toHexString((int)uniChar)});
    }
  }

  // TI-73 Translation Table, sorted by Unicode character for binary search
  private final static FontCode UNICODE_TO_TI73_FONT[] = {
    new FontCode('\u0009', (byte)0xF4, "_tab_"),
    new FontCode('\n', (byte)0xD6, "_enter_"),
    new FontCode('$', (byte)0x24, "_$_"),
    new FontCode('[', (byte)0xC1, "_[_"),
    new FontCode(']', (byte)0x5D, "_]_"),
    new FontCode('_', (byte)0x5F, "_underscore_"), // UNDERSCORE
    new FontCode('\u00A1', (byte)0xBA, "_!_"), //INVERTED_EXCLAMATION_MARK,
    new FontCode('\u00a2', (byte)0x00, "_cents_"), // CENT,
    new FontCode('\u00a3', (byte)0x00, "_pounds_"), // POUND,
    new FontCode('\u00a4', (byte)0x00, "_starburst_"), // CURRENCY,
    new FontCode('\u00a5', (byte)0x00, "_yen_"), // YEN,
    new FontCode('\u00a6', (byte)0x00, "_splitbar_"), // BROKEN_BAR,
    new FontCode('\u00a7', (byte)0x00, "_section_"), // SECTION,
    new FontCode('\u00a8', (byte)0xB8, "_dier_"), // DIAERESIS,
    new FontCode('\u00a9', (byte)0xD9, "_(C)_"), // COPYRIGHT_SIGN,
    new FontCode('\u00aa', (byte)0x00, "_^a_"), // FEMININE_ORDINAL,
    new FontCode('\u00ab', (byte)0x00, "_<<_"), // LEFT-POINTING_DOUBLE_ANGLE_QUOTATION_MARK,
    new FontCode('\u00ac', (byte)0x00, "_lnot_"), // NOT_SIGN,
    new FontCode('\u00ae', (byte)0x00, "_registered_"), // REGISTERED_SIGN,
    new FontCode('\u00af', (byte)0x1A, "_neg_"), // MACRON,
    new FontCode('\u00b0', (byte)0x14, "_degrees_"), // DEGREE_SIGN,
    new FontCode('\u00b0', (byte)0xD4, "_temp_"), // DEGREE_SIGN - temp version
    new FontCode('\u00b1', (byte)0x00, "_+-_"), // PLUS-MINUS_SIGN,
    new FontCode('\u00b2', (byte)0x12, "_^2_"), // SUPERSCRIPT_TWO,
    new FontCode('\u00b2', (byte)0xD3, "_squared_"), // SUPERSCRIPT_TWO - squared version
    new FontCode('\u00b3', (byte)0x0E, "_^3_"), // SUPERSCRIPT_THREE,
    new FontCode('\u00b3', (byte)0xD5, "_cubed_"), // SUPERSCRIPT_THREE - cubed version
    new FontCode('\u00b4', (byte)0xB6, "_accent_"), // ACUTE_ACCENT,
    new FontCode('\u00b5', (byte)0xC3, "_mu_"), // MICRO_SIGN,
    new FontCode('\u00b6', (byte)0x00, "_para_"), // PILCROW_SIGN,
    new FontCode('\u00b7', (byte)0x00, "_dot_"), // MIDDLE_DOT,
    new FontCode('\u00b9', (byte)0x00, "_^1_"), // SUPERSCRIPT_ONE,
    new FontCode('\u00ba', (byte)0x00, "_^0_"), // MASCULINE_ORDINAL,
    new FontCode('\u00bb', (byte)0x00, "_>>_"), // RIGHT-POINTING_DOUBLE_ANGLE_QUOTATION_MARK,
    new FontCode('\u00bb', (byte)0x00, "_>>_"), // RIGHT-POINTING_DOUBLE_ANGLE_QUOTATION_MARK,
    new FontCode('\u00bc', (byte)0x00, "_1/4_"), // VULGAR_FRACTION_ONE_QUARTER,
    new FontCode('\u00bd', (byte)0x00, "_1/2_"), // VULGAR_FRACTION_ONE_HALF,
    new FontCode('\u00be', (byte)0x00, "_3/4_"), // VULGAR_FRACTION_THREE_QUARTERS,
    new FontCode('\u00bf', (byte)0xB9, "_?_"), // INVERTED_QUESTION_MARK,
    new FontCode('\u00c0', (byte)0x8B, "_A`_"), // LATIN CAPITAL LETTER A WITH GRAVE,
    new FontCode('\u00c1', (byte)0x8A, "_A'_"), // LATIN CAPITAL LETTER A WITH ACUTE,
    new FontCode('\u00c2', (byte)0x8C, "_A^_"), // LATIN CAPITAL LETTER A WITH CIRCUMFLEX,
    new FontCode('\u00c3', (byte)0x00, "_A~_"), // LATIN CAPITAL LETTER A WITH TILDE,
    new FontCode('\u00c4', (byte)0x8D, "_A:_"), // LATIN CAPITAL LETTER A WITH DIAERESIS,
    new FontCode('\u00c5', (byte)0x00, "_Ao_"), // LATIN CAPITAL LETTER A WITH RING ABOVE,
    new FontCode('\u00c6', (byte)0x00, "_AE_"), // LATIN CAPITAL LETTER AE,
    new FontCode('\u00c7', (byte)0xB2, "_C'_"), // LATIN CAPITAL LETTER C WITH CEDILLA,
    new FontCode('\u00c8', (byte)0x93, "_E`_"), // LATIN CAPITAL LETTER E WITH GRAVE,
    new FontCode('\u00c9', (byte)0x92, "_E'_"), // LATIN CAPITAL LETTER E WITH ACUTE,
    new FontCode('\u00ca', (byte)0x94, "_E^_"), // LATIN CAPITAL LETTER E WITH CIRCUMFLEX,
    new FontCode('\u00cb', (byte)0x95, "_E:_"), // LATIN CAPITAL LETTER E WITH DIAERESIS,
    new FontCode('\u00cc', (byte)0x9B, "_I`_"), // LATIN CAPITAL LETTER I WITH GRAVE,
    new FontCode('\u00cd', (byte)0x9A, "_I'_"), // LATIN CAPITAL LETTER I WITH ACUTE,
    new FontCode('\u00ce', (byte)0x9C, "_I^_"), // LATIN CAPITAL LETTER I WITH CIRCUMFLEX,
    new FontCode('\u00cf', (byte)0x9D, "_I:_"), // LATIN CAPITAL LETTER I WITH DIAERESIS,
    new FontCode('\u00d0', (byte)0x00, "_Dbar_"), // LATIN CAPITAL LETTER ETH,
    new FontCode('\u00d1', (byte)0xB4, "_N~_"), // LATIN CAPITAL LETTER N WITH TILDE,
    new FontCode('\u00d2', (byte)0xA3, "_O`_"), // LATIN CAPITAL LETTER O WITH GRAVE,
    new FontCode('\u00d3', (byte)0xA2, "_O'_"), // LATIN CAPITAL LETTER O WITH ACUTE,
    new FontCode('\u00d4', (byte)0xA4, "_O^_"), // LATIN CAPITAL LETTER O WITH CIRCUMFLEX,
    new FontCode('\u00d5', (byte)0x00, "_O~_"), // LATIN CAPITAL LETTER O WITH TILDE,
    new FontCode('\u00d6', (byte)0xA5, "_O:_"), // LATIN CAPITAL LETTER O WITH DIAERESIS,
    new FontCode('\u00d7', (byte)0x09, "_sideways+_"), // MULTIPLICATION_SIGN,
    new FontCode('\u00d8', (byte)0x00, "_O/_"), // LATIN CAPITAL LETTER O WITH STROKE,
    new FontCode('\u00d9', (byte)0xAB, "_U`_"), // LATIN CAPITAL LETTER U WITH GRAVE,
    new FontCode('\u00da', (byte)0xAA, "_U'_"), // LATIN CAPITAL LETTER U WITH ACUTE,
    new FontCode('\u00db', (byte)0xAC, "_U^_"), // LATIN CAPITAL LETTER U WITH CIRCUMFLEX,
    new FontCode('\u00dc', (byte)0xAD, "_U:_"), // LATIN CAPITAL LETTER U WITH DIAERESIS,
    new FontCode('\u00dd', (byte)0x00, "_Y'_"), // LATIN CAPITAL LETTER Y WITH ACUTE,
    new FontCode('\u00de', (byte)0x00, "_P_"), // LATIN CAPITAL LETTER THORN,
    new FontCode('\u00df', (byte)0x00, "_eschett_"), // LATIN SMALL LETTER SHARP S,
    new FontCode('\u00e0', (byte)0x8F, "_a`_"), // LATIN SMALL LETTER A WITH GRAVE,
    new FontCode('\u00e1', (byte)0x8E, "_a'_"), // LATIN SMALL LETTER A WITH ACUTE,
    new FontCode('\u00e2', (byte)0x90, "_a^_"), // LATIN SMALL LETTER A WITH CIRCUMFLEX,
    new FontCode('\u00e3', (byte)0x00, "_a~_"), // LATIN SMALL LETTER A WITH TILDE,
    new FontCode('\u00e4', (byte)0x91, "_a:_"), // LATIN SMALL LETTER A WITH DIAERESIS,
    new FontCode('\u00e5', (byte)0x00, "_ao_"), // LATIN SMALL LETTER A WITH RING ABOVE,
    new FontCode('\u00e6', (byte)0x00, "_ae_"), // LATIN SMALL LETTER AE,
    new FontCode('\u00e7', (byte)0xB3, "_c'_"), // LATIN SMALL LETTER C WITH CEDILLA,
    new FontCode('\u00e8', (byte)0x97, "_e`_"), // LATIN SMALL LETTER E WITH GRAVE,
    new FontCode('\u00e9', (byte)0x96, "_e'_"), // LATIN SMALL LETTER E WITH ACUTE,
    new FontCode('\u00ea', (byte)0x98, "_e^_"), // LATIN SMALL LETTER E WITH CIRCUMFLEX,
    new FontCode('\u00eb', (byte)0x99, "_e:_"), // LATIN SMALL LETTER E WITH DIAERESIS,
    new FontCode('\u00ec', (byte)0x9F, "_i`_"), // LATIN SMALL LETTER I WITH GRAVE,
    new FontCode('\u00ed', (byte)0x9E, "_i'_"), // LATIN SMALL LETTER I WITH ACUTE,
    new FontCode('\u00ee', (byte)0xA0, "_i^_"), // LATIN SMALL LETTER I WITH CIRCUMFLEX,
    new FontCode('\u00ef', (byte)0xA1, "_i:_"), // LATIN SMALL LETTER I WITH DIAERESIS,
    new FontCode('\u00f0', (byte)0x00, "_dbar_"), // LATIN SMALL LETTER ETH,
    new FontCode('\u00f1', (byte)0xB5, "_n~_"), // LATIN SMALL LETTER N WITH TILDE,
    new FontCode('\u00f2', (byte)0xA7, "_o`_"), // LATIN SMALL LETTER O WITH GRAVE,
    new FontCode('\u00f3', (byte)0xA6, "_o'_"), // LATIN SMALL LETTER O WITH ACUTE,
    new FontCode('\u00f4', (byte)0xA8, "_o^_"), // LATIN SMALL LETTER O WITH CIRCUMFLEX,
    new FontCode('\u00f5', (byte)0x00, "_o~_"), // LATIN SMALL LETTER O WITH TILDE,
    new FontCode('\u00f6', (byte)0xA9, "_o:_"), // LATIN SMALL LETTER O WITH DIAERESIS,
    new FontCode('\u00f7', (byte)0x00, "_/_"), // DIVISION_SIGN,
    new FontCode('\u00f8', (byte)0x00, "_o/_"), // LATIN SMALL LETTER O WITH STROKE,
    new FontCode('\u00f9', (byte)0xAF, "_u`_"), // LATIN SMALL LETTER U WITH GRAVE,
    new FontCode('\u00fa', (byte)0xAE, "_u'_"), // LATIN SMALL LETTER U WITH ACUTE,
    new FontCode('\u00fb', (byte)0xB0, "_u^_"), // LATIN SMALL LETTER U WITH CIRCUMFLEX,
    new FontCode('\u00fc', (byte)0xB1, "_u:_"), // LATIN SMALL LETTER U WITH DIAERESIS,
    new FontCode('\u00fd', (byte)0x00, "_y'_"), // LATIN SMALL LETTER Y WITH ACUTE,
    new FontCode('\u00fe', (byte)0x00, "_p_"), // LATIN SMALL LETTER THORN,
    new FontCode('\u00ff', (byte)0x00, "_y:_"), // LATIN SMALL LETTER Y WITH DIAERESIS,
    new FontCode('\u0393', (byte)0x00, "_GAMMA_"), // GREEK CAPITAL LETTER GAMMA,
    new FontCode('\u0394', (byte)0xBE, "_DELTA_"), // GREEK CAPITAL LETTER DELTA,
    new FontCode('\u03a0', (byte)0x00, "_PI_"), // GREEK CAPITAL LETTER PI,
    new FontCode('\u03a3', (byte)0xC6, "_SIGMA_"), // GREEK CAPITAL LETTER SIGMA,
    new FontCode('\u03a9', (byte)0xCA, "_OMEGA_"), // GREEK CAPITAL LETTER OMEGA,
    new FontCode('\u03b1', (byte)0xBB, "_alpha_"), // GREEK SMALL LETTER ALPHA,
    new FontCode('\u03b2', (byte)0xBC, "_beta_"), // GREEK SMALL LETTER BETA,
    new FontCode('\u03b3', (byte)0xBD, "_gamma_"), // GREEK SMALL LETTER GAMMA,
    new FontCode('\u03b4', (byte)0xBF, "_delta_"), // GREEK SMALL LETTER DELTA,
    new FontCode('\u03b5', (byte)0xC0, "_epsilon_"), // GREEK SMALL LETTER EPSILON,
    new FontCode('\u03b6', (byte)0x00, "_zeta_"), // GREEK SMALL LETTER ZETA,
    new FontCode('\u03b8', (byte)0x5B, "_theta_"), // GREEK SMALL LETTER THETA,
    new FontCode('\u03bb', (byte)0xC2, "_lambda_"), // GREEK SMALL LETTER LAMBDA,
    new FontCode('\u03be', (byte)0x00, "_xi_"), // GREEK SMALL LETTER XI,
    new FontCode('\u03c0', (byte)0xC4, "_pi_"), // GREEK SMALL LETTER PI,
    new FontCode('\u03c1', (byte)0xC5, "_rho_"), // GREEK SMALL LETTER RHO,
    new FontCode('\u03c3', (byte)0xC7, "_sigma_"), // GREEK SMALL LETTER SIGMA,
    new FontCode('\u03c4', (byte)0xC8, "_tau_"), // GREEK SMALL LETTER TAU,
    new FontCode('\u03c6', (byte)0xC9, "_phi_"), // GREEK SMALL LETTER PHI,
    new FontCode('\u03c7', (byte)0x00, "_chi_"), // GREEK SMALL LETTER CHI,
    new FontCode('\u03c8', (byte)0x00, "_psi_"), // GREEK SMALL LETTER PSI,
    new FontCode('\u03c9', (byte)0x00, "_omega_"), // GREEK SMALL LETTER OMEGA,
    new FontCode('\u2022', (byte)0x0C, "_bullet_"), // BULLET
    new FontCode('\u2026', (byte)0xCE, "_ellipsis_"), // HORIZONTAL ELLIPSIS
    new FontCode('\u207A', (byte)0x0B, "_^+_"), // SUPERSCRIPT PLUS SIGN
    new FontCode('\u207B', (byte)0x00, "_^-_"), // SUPERSCRIPT MINUS
    new FontCode('\u2080', (byte)0x80, "_0_"), // SUBSCRIPT ZERO
    new FontCode('\u2081', (byte)0x81, "_1_"), // SUBSCRIPT ONE
    new FontCode('\u2082', (byte)0x82, "_2_"), // SUBSCRIPT TWO
    new FontCode('\u2083', (byte)0x83, "_3_"), // SUBSCRIPT THREE
    new FontCode('\u2084', (byte)0x84, "_4_"), // SUBSCRIPT FOUR
    new FontCode('\u2085', (byte)0x85, "_5_"), // SUBSCRIPT FIVE
    new FontCode('\u2086', (byte)0x86, "_6_"), // SUBSCRIPT SIX
    new FontCode('\u2087', (byte)0x87, "_7_"), // SUBSCRIPT SEVEN
    new FontCode('\u2088', (byte)0x88, "_8_"), // SUBSCRIPT EIGHT
    new FontCode('\u2089', (byte)0x89, "_9_"), // SUBSCRIPT NINE
    new FontCode('\u212F', (byte)0xDB, "_e_"), // SCRIPT LOWER E
    new FontCode('\u2190', (byte)0x00, "_<-_"), // LEFTWARDS ARROW
    new FontCode('\u2191', (byte)0x1E, "_up-arrow_"), // UPWARDS ARROW
    new FontCode('\u2192', (byte)0x1C, "_->_"), // RIGHTWARDS ARROW
    new FontCode('\u2193', (byte)0x1F, "_dn-arrow_"), // DOWNWARDS ARROW
    new FontCode('\u2208', (byte)0x00, "_element_"), // ELEMENT OF
    new FontCode('\u221A', (byte)0x10, "_root_"), // SQUARE ROOT
    new FontCode('\u221E', (byte)0x00, "_infinity_"), // INFINITY
    new FontCode('\u2220', (byte)0x13, "_angle_"), // ANGLE
    new FontCode('\u2229', (byte)0x00, "_intersect_"), // INTERSECTION
    new FontCode('\u222A', (byte)0x00, "_union_"), // UNION
    new FontCode('\u222b', (byte)0x08, "_integral_"), // Integration symbol
    new FontCode('\u2260', (byte)0x18, "_!=_"), // NOT EQUAL TO
    new FontCode('\u2264', (byte)0x17, "_<=_"), // LESS-THAN OR EQUAL TO
    new FontCode('\u2265', (byte)0x19, "_>=_"), // GREATER-THAN OR EQUAL TO
    new FontCode('\u2282', (byte)0x00, "_subset_"), // SUBSET OF
    new FontCode('\u230A', (byte)0xDC, "_L_"), // LEFT FLOOR
    new FontCode('\u25AB', (byte)0x0A, "_block_"), // WHITE SMALL SQUARE
    new FontCode('\u25B6', (byte)0x00, "_small>_"), // BLACK RIGHT-POINTING TRIANGLE
    // Private use area
    new FontCode('\uF000', (byte)0x1B, "_EE_"),
    new FontCode('\uF001', (byte)0x15, "_radians_"),
    new FontCode('\uF002', (byte)0x16, "_trans_"),
    new FontCode('\uF003', (byte)0xCB, "_xmean_"),
    new FontCode('\uF004', (byte)0xCC, "_ymean_"),

    new FontCode('\uF005', (byte)0x11, "_^-1_"),
    new FontCode('\uF006', (byte)0xCD, "_^x_"),

    new FontCode('\uF007', (byte)0x00, "_ord_"),
    new FontCode('\uF008', (byte)0x00, "_diff_"),
    new FontCode('\uF00A', (byte)0xD1, "_per_"),
    new FontCode('\uF00B', (byte)0xCF, "_<_"),
    new FontCode('\uF00E', (byte)0x01, "_n_"),
    new FontCode('\uF014', (byte)0x05, "_>_"),

    new FontCode('\uF015', (byte)0x00, "_up-solid_"),
    new FontCode('\uF016', (byte)0x07, "_dn-solid_"),
    new FontCode('\uF01D', (byte)0x1D, "_10_"),
    new FontCode('\uF021', (byte)0x00, "_F-stat_"),
    new FontCode('\uF022', (byte)0x00, "_rho^_"),
    new FontCode('\uF025', (byte)0x00, "_bin_"),
    new FontCode('\uF026', (byte)0x00, "_oct_"),
    new FontCode('\uF027', (byte)0x00, "_dec_"),
    new FontCode('\uF028', (byte)0x00, "_hex_"),
    new FontCode('\uF029', (byte)0x00, "_A_"),
    new FontCode('\uF02A', (byte)0x00, "_B_"),
    new FontCode('\uF02B', (byte)0x00, "_C_"),
    new FontCode('\uF02C', (byte)0x00, "_D_"),
    new FontCode('\uF02D', (byte)0x00, "_E_"),
    new FontCode('\uF02E', (byte)0x0F, "_F_"),
    new FontCode('\uF02F', (byte)0x00, "_i_"),
    new FontCode('\uF038', (byte)0x0D, "_T_"),
    new FontCode('\uF03A', (byte)0x00, "_lock_"),
  };

  // TI-83 Translation Table, sorted by Unicode character for binary search
  private final static FontCode UNICODE_TO_TI83_FONT[] = {
    new FontCode('\u0009', (byte)0xF4, "_tab_"),
    new FontCode('\n', (byte)0xD6, "_enter_"),
    new FontCode('$', (byte)0xF2, "_$_"),
    new FontCode('[', (byte)0xC1, "_[_"),
    new FontCode(']', (byte)0x5D, "_]_"),
    new FontCode('_', (byte)0x5F, "_underscore_"), // UNDERSCORE
    new FontCode('\u00A1', (byte)0xBA, "_!_"), //INVERTED_EXCLAMATION_MARK,
    new FontCode('\u00a2', (byte)0x00, "_cents_"), // CENT,
    new FontCode('\u00a3', (byte)0x00, "_pounds_"), // POUND,
    new FontCode('\u00a4', (byte)0x00, "_starburst_"), // CURRENCY,
    new FontCode('\u00a5', (byte)0x00, "_yen_"), // YEN,
    new FontCode('\u00a6', (byte)0x00, "_splitbar_"), // BROKEN_BAR,
    new FontCode('\u00a7', (byte)0x00, "_section_"), // SECTION,
    new FontCode('\u00a8', (byte)0xB8, "_dier_"), // DIAERESIS,
    new FontCode('\u00a9', (byte)0x00, "_(C)_"), // COPYRIGHT_SIGN,
    new FontCode('\u00aa', (byte)0x00, "_^a_"), // FEMININE_ORDINAL,
    new FontCode('\u00ab', (byte)0x00, "_<<_"), // LEFT-POINTING_DOUBLE_ANGLE_QUOTATION_MARK,
    new FontCode('\u00ac', (byte)0x00, "_lnot_"), // NOT_SIGN,
    new FontCode('\u00ae', (byte)0x00, "_registered_"), // REGISTERED_SIGN,
    new FontCode('\u00af', (byte)0x1A, "_neg_"), // MACRON,
    new FontCode('\u00b0', (byte)0x14, "_degrees_"), // DEGREE_SIGN,
    new FontCode('\u00b0', (byte)0xD4, "_temp_"), // DEGREE_SIGN - temp version
    new FontCode('\u00b1', (byte)0x00, "_+-_"), // PLUS-MINUS_SIGN,
    new FontCode('\u00b2', (byte)0x12, "_^2_"), // SUPERSCRIPT_TWO,
    new FontCode('\u00b2', (byte)0xD3, "_squared_"), // SUPERSCRIPT_TWO - squared version
    new FontCode('\u00b3', (byte)0x0E, "_^3_"), // SUPERSCRIPT_THREE,
    new FontCode('\u00b3', (byte)0xD5, "_cubed_"), // SUPERSCRIPT_THREE - cubed version
    new FontCode('\u00b4', (byte)0xB6, "_accent_"), // ACUTE_ACCENT,
    new FontCode('\u00b5', (byte)0xC3, "_mu_"), // MICRO_SIGN,
    new FontCode('\u00b6', (byte)0x00, "_para_"), // PILCROW_SIGN,
    new FontCode('\u00b7', (byte)0x00, "_dot_"), // MIDDLE_DOT,
    new FontCode('\u00b9', (byte)0x00, "_^1_"), // SUPERSCRIPT_ONE,
    new FontCode('\u00ba', (byte)0x00, "_^0_"), // MASCULINE_ORDINAL,
    new FontCode('\u00bb', (byte)0x00, "_>>_"), // RIGHT-POINTING_DOUBLE_ANGLE_QUOTATION_MARK,
    new FontCode('\u00bb', (byte)0x00, "_>>_"), // RIGHT-POINTING_DOUBLE_ANGLE_QUOTATION_MARK,
    new FontCode('\u00bc', (byte)0x00, "_1/4_"), // VULGAR_FRACTION_ONE_QUARTER,
    new FontCode('\u00bd', (byte)0x00, "_1/2_"), // VULGAR_FRACTION_ONE_HALF,
    new FontCode('\u00be', (byte)0x00, "_3/4_"), // VULGAR_FRACTION_THREE_QUARTERS,
    new FontCode('\u00bf', (byte)0xB9, "_?_"), // INVERTED_QUESTION_MARK,
    new FontCode('\u00c0', (byte)0x8B, "_A`_"), // LATIN CAPITAL LETTER A WITH GRAVE,
    new FontCode('\u00c1', (byte)0x8A, "_A'_"), // LATIN CAPITAL LETTER A WITH ACUTE,
    new FontCode('\u00c2', (byte)0x8C, "_A^_"), // LATIN CAPITAL LETTER A WITH CIRCUMFLEX,
    new FontCode('\u00c3', (byte)0x00, "_A~_"), // LATIN CAPITAL LETTER A WITH TILDE,
    new FontCode('\u00c4', (byte)0x8D, "_A:_"), // LATIN CAPITAL LETTER A WITH DIAERESIS,
    new FontCode('\u00c5', (byte)0x00, "_Ao_"), // LATIN CAPITAL LETTER A WITH RING ABOVE,
    new FontCode('\u00c6', (byte)0x00, "_AE_"), // LATIN CAPITAL LETTER AE,
    new FontCode('\u00c7', (byte)0xB2, "_C'_"), // LATIN CAPITAL LETTER C WITH CEDILLA,
    new FontCode('\u00c8', (byte)0x93, "_E`_"), // LATIN CAPITAL LETTER E WITH GRAVE,
    new FontCode('\u00c9', (byte)0x92, "_E'_"), // LATIN CAPITAL LETTER E WITH ACUTE,
    new FontCode('\u00ca', (byte)0x94, "_E^_"), // LATIN CAPITAL LETTER E WITH CIRCUMFLEX,
    new FontCode('\u00cb', (byte)0x95, "_E:_"), // LATIN CAPITAL LETTER E WITH DIAERESIS,
    new FontCode('\u00cc', (byte)0x9B, "_I`_"), // LATIN CAPITAL LETTER I WITH GRAVE,
    new FontCode('\u00cd', (byte)0x9A, "_I'_"), // LATIN CAPITAL LETTER I WITH ACUTE,
    new FontCode('\u00ce', (byte)0x9C, "_I^_"), // LATIN CAPITAL LETTER I WITH CIRCUMFLEX,
    new FontCode('\u00cf', (byte)0x9D, "_I:_"), // LATIN CAPITAL LETTER I WITH DIAERESIS,
    new FontCode('\u00d0', (byte)0x00, "_Dbar_"), // LATIN CAPITAL LETTER ETH,
    new FontCode('\u00d1', (byte)0xB4, "_N~_"), // LATIN CAPITAL LETTER N WITH TILDE,
    new FontCode('\u00d2', (byte)0xA3, "_O`_"), // LATIN CAPITAL LETTER O WITH GRAVE,
    new FontCode('\u00d3', (byte)0xA2, "_O'_"), // LATIN CAPITAL LETTER O WITH ACUTE,
    new FontCode('\u00d4', (byte)0xA4, "_O^_"), // LATIN CAPITAL LETTER O WITH CIRCUMFLEX,
    new FontCode('\u00d5', (byte)0x00, "_O~_"), // LATIN CAPITAL LETTER O WITH TILDE,
    new FontCode('\u00d6', (byte)0xA5, "_O:_"), // LATIN CAPITAL LETTER O WITH DIAERESIS,
    new FontCode('\u00d7', (byte)0x09, "_sideways+_"), // MULTIPLICATION_SIGN,
    new FontCode('\u00d8', (byte)0x00, "_O/_"), // LATIN CAPITAL LETTER O WITH STROKE,
    new FontCode('\u00d9', (byte)0xAB, "_U`_"), // LATIN CAPITAL LETTER U WITH GRAVE,
    new FontCode('\u00da', (byte)0xAA, "_U'_"), // LATIN CAPITAL LETTER U WITH ACUTE,
    new FontCode('\u00db', (byte)0xAC, "_U^_"), // LATIN CAPITAL LETTER U WITH CIRCUMFLEX,
    new FontCode('\u00dc', (byte)0xAD, "_U:_"), // LATIN CAPITAL LETTER U WITH DIAERESIS,
    new FontCode('\u00dd', (byte)0x00, "_Y'_"), // LATIN CAPITAL LETTER Y WITH ACUTE,
    new FontCode('\u00de', (byte)0x00, "_P_"), // LATIN CAPITAL LETTER THORN,
    new FontCode('\u00df', (byte)0xF4, "_eschett_"), // LATIN SMALL LETTER SHARP S,
    new FontCode('\u00e0', (byte)0x8F, "_a`_"), // LATIN SMALL LETTER A WITH GRAVE,
    new FontCode('\u00e1', (byte)0x8E, "_a'_"), // LATIN SMALL LETTER A WITH ACUTE,
    new FontCode('\u00e2', (byte)0x90, "_a^_"), // LATIN SMALL LETTER A WITH CIRCUMFLEX,
    new FontCode('\u00e3', (byte)0x00, "_a~_"), // LATIN SMALL LETTER A WITH TILDE,
    new FontCode('\u00e4', (byte)0x91, "_a:_"), // LATIN SMALL LETTER A WITH DIAERESIS,
    new FontCode('\u00e5', (byte)0x00, "_ao_"), // LATIN SMALL LETTER A WITH RING ABOVE,
    new FontCode('\u00e6', (byte)0x00, "_ae_"), // LATIN SMALL LETTER AE,
    new FontCode('\u00e7', (byte)0xB3, "_c'_"), // LATIN SMALL LETTER C WITH CEDILLA,
    new FontCode('\u00e8', (byte)0x97, "_e`_"), // LATIN SMALL LETTER E WITH GRAVE,
    new FontCode('\u00e9', (byte)0x96, "_e'_"), // LATIN SMALL LETTER E WITH ACUTE,
    new FontCode('\u00ea', (byte)0x98, "_e^_"), // LATIN SMALL LETTER E WITH CIRCUMFLEX,
    new FontCode('\u00eb', (byte)0x99, "_e:_"), // LATIN SMALL LETTER E WITH DIAERESIS,
    new FontCode('\u00ec', (byte)0x9F, "_i`_"), // LATIN SMALL LETTER I WITH GRAVE,
    new FontCode('\u00ed', (byte)0x9E, "_i'_"), // LATIN SMALL LETTER I WITH ACUTE,
    new FontCode('\u00ee', (byte)0xA0, "_i^_"), // LATIN SMALL LETTER I WITH CIRCUMFLEX,
    new FontCode('\u00ef', (byte)0xA1, "_i:_"), // LATIN SMALL LETTER I WITH DIAERESIS,
    new FontCode('\u00f0', (byte)0x00, "_dbar_"), // LATIN SMALL LETTER ETH,
    new FontCode('\u00f1', (byte)0xB5, "_n~_"), // LATIN SMALL LETTER N WITH TILDE,
    new FontCode('\u00f2', (byte)0xA7, "_o`_"), // LATIN SMALL LETTER O WITH GRAVE,
    new FontCode('\u00f3', (byte)0xA6, "_o'_"), // LATIN SMALL LETTER O WITH ACUTE,
    new FontCode('\u00f4', (byte)0xA8, "_o^_"), // LATIN SMALL LETTER O WITH CIRCUMFLEX,
    new FontCode('\u00f5', (byte)0x00, "_o~_"), // LATIN SMALL LETTER O WITH TILDE,
    new FontCode('\u00f6', (byte)0xA9, "_o:_"), // LATIN SMALL LETTER O WITH DIAERESIS,
    new FontCode('\u00f7', (byte)0x00, "_/_"), // DIVISION_SIGN,
    new FontCode('\u00f8', (byte)0x00, "_o/_"), // LATIN SMALL LETTER O WITH STROKE,
    new FontCode('\u00f9', (byte)0xAF, "_u`_"), // LATIN SMALL LETTER U WITH GRAVE,
    new FontCode('\u00fa', (byte)0xAE, "_u'_"), // LATIN SMALL LETTER U WITH ACUTE,
    new FontCode('\u00fb', (byte)0xB0, "_u^_"), // LATIN SMALL LETTER U WITH CIRCUMFLEX,
    new FontCode('\u00fc', (byte)0xB1, "_u:_"), // LATIN SMALL LETTER U WITH DIAERESIS,
    new FontCode('\u00fd', (byte)0x00, "_y'_"), // LATIN SMALL LETTER Y WITH ACUTE,
    new FontCode('\u00fe', (byte)0x00, "_p_"), // LATIN SMALL LETTER THORN,
    new FontCode('\u00ff', (byte)0x00, "_y:_"), // LATIN SMALL LETTER Y WITH DIAERESIS,
    new FontCode('\u0393', (byte)0x00, "_GAMMA_"), // GREEK CAPITAL LETTER GAMMA,
    new FontCode('\u0394', (byte)0xBE, "_DELTA_"), // GREEK CAPITAL LETTER DELTA,
    new FontCode('\u03a0', (byte)0x00, "_PI_"), // GREEK CAPITAL LETTER PI,
    new FontCode('\u03a3', (byte)0xC6, "_SIGMA_"), // GREEK CAPITAL LETTER SIGMA,
    new FontCode('\u03a9', (byte)0xCA, "_OMEGA_"), // GREEK CAPITAL LETTER OMEGA,
    new FontCode('\u03b1', (byte)0xBB, "_alpha_"), // GREEK SMALL LETTER ALPHA,
    new FontCode('\u03b2', (byte)0xBC, "_beta_"), // GREEK SMALL LETTER BETA,
    new FontCode('\u03b3', (byte)0xBD, "_gamma_"), // GREEK SMALL LETTER GAMMA,
    new FontCode('\u03b4', (byte)0xBF, "_delta_"), // GREEK SMALL LETTER DELTA,
    new FontCode('\u03b5', (byte)0xC0, "_epsilon_"), // GREEK SMALL LETTER EPSILON,
    new FontCode('\u03b6', (byte)0x00, "_zeta_"), // GREEK SMALL LETTER ZETA,
    new FontCode('\u03b8', (byte)0x5B, "_theta_"), // GREEK SMALL LETTER THETA,
    new FontCode('\u03bb', (byte)0xC2, "_lambda_"), // GREEK SMALL LETTER LAMBDA,
    new FontCode('\u03be', (byte)0x00, "_xi_"), // GREEK SMALL LETTER XI,
    new FontCode('\u03c0', (byte)0xC4, "_pi_"), // GREEK SMALL LETTER PI,
    new FontCode('\u03c1', (byte)0xC5, "_rho_"), // GREEK SMALL LETTER RHO,
    new FontCode('\u03c3', (byte)0xC7, "_sigma_"), // GREEK SMALL LETTER SIGMA,
    new FontCode('\u03c4', (byte)0xC8, "_tau_"), // GREEK SMALL LETTER TAU,
    new FontCode('\u03c6', (byte)0xC9, "_phi_"), // GREEK SMALL LETTER PHI,
    new FontCode('\u03c7', (byte)0xD9, "_chi_"), // GREEK SMALL LETTER CHI,
    new FontCode('\u03c8', (byte)0x00, "_psi_"), // GREEK SMALL LETTER PSI,
    new FontCode('\u03c9', (byte)0x00, "_omega_"), // GREEK SMALL LETTER OMEGA,
    new FontCode('\u2022', (byte)0x0C, "_bullet_"), // BULLET
    new FontCode('\u2026', (byte)0xCE, "_ellipsis_"), // HORIZONTAL ELLIPSIS
    new FontCode('\u207A', (byte)0x0B, "_^+_"), // SUPERSCRIPT PLUS SIGN
    new FontCode('\u207B', (byte)0x00, "_^-_"), // SUPERSCRIPT MINUS
    new FontCode('\u2080', (byte)0x80, "_0_"), // SUBSCRIPT ZERO
    new FontCode('\u2081', (byte)0x81, "_1_"), // SUBSCRIPT ONE
    new FontCode('\u2082', (byte)0x82, "_2_"), // SUBSCRIPT TWO
    new FontCode('\u2083', (byte)0x83, "_3_"), // SUBSCRIPT THREE
    new FontCode('\u2084', (byte)0x84, "_4_"), // SUBSCRIPT FOUR
    new FontCode('\u2085', (byte)0x85, "_5_"), // SUBSCRIPT FIVE
    new FontCode('\u2086', (byte)0x86, "_6_"), // SUBSCRIPT SIX
    new FontCode('\u2087', (byte)0x87, "_7_"), // SUBSCRIPT SEVEN
    new FontCode('\u2088', (byte)0x88, "_8_"), // SUBSCRIPT EIGHT
    new FontCode('\u2089', (byte)0x89, "_9_"), // SUBSCRIPT NINE
    new FontCode('\u212F', (byte)0xDB, "_e_"), // SCRIPT LOWER E
    new FontCode('\u2190', (byte)0x00, "_<-_"), // LEFTWARDS ARROW
    new FontCode('\u2191', (byte)0x1E, "_up-arrow_"), // UPWARDS ARROW
    new FontCode('\u2192', (byte)0x1C, "_->_"), // RIGHTWARDS ARROW
    new FontCode('\u2193', (byte)0x1F, "_dn-arrow_"), // DOWNWARDS ARROW
    new FontCode('\u2208', (byte)0x00, "_element_"), // ELEMENT OF
    new FontCode('\u221A', (byte)0x10, "_root_"), // SQUARE ROOT
    new FontCode('\u221E', (byte)0x00, "_infinity_"), // INFINITY
    new FontCode('\u2220', (byte)0x13, "_angle_"), // ANGLE
    new FontCode('\u2229', (byte)0x00, "_intersect_"), // INTERSECTION
    new FontCode('\u222A', (byte)0x00, "_union_"), // UNION
    new FontCode('\u222b', (byte)0x08, "_integral_"), // Integration symbol
    new FontCode('\u2260', (byte)0x18, "_!=_"), // NOT EQUAL TO
    new FontCode('\u2264', (byte)0x17, "_<=_"), // LESS-THAN OR EQUAL TO
    new FontCode('\u2265', (byte)0x19, "_>=_"), // GREATER-THAN OR EQUAL TO
    new FontCode('\u2282', (byte)0x00, "_subset_"), // SUBSET OF
    new FontCode('\u230A', (byte)0xDC, "_L_"), // LEFT FLOOR
    new FontCode('\u25AB', (byte)0x0A, "_block_"), // WHITE SMALL SQUARE
    new FontCode('\u25B6', (byte)0x00, "_small>_"), // BLACK RIGHT-POINTING TRIANGLE
    // Private use area
    new FontCode('\uF000', (byte)0x1B, "_EE_"),
    new FontCode('\uF001', (byte)0x15, "_radians_"),
    new FontCode('\uF002', (byte)0x16, "_trans_"),
    new FontCode('\uF003', (byte)0xCB, "_xmean_"),
    new FontCode('\uF004', (byte)0xCC, "_ymean_"),

    new FontCode('\uF005', (byte)0x11, "_^-1_"),
    new FontCode('\uF006', (byte)0xCD, "_^x_"),

    new FontCode('\uF007', (byte)0x00, "_ord_"),
    new FontCode('\uF008', (byte)0x00, "_diff_"),
    new FontCode('\uF00A', (byte)0xD1, "_per_"),
    new FontCode('\uF00B', (byte)0xCF, "_<_"),
    new FontCode('\uF00E', (byte)0x01, "_n_"),
    new FontCode('\uF014', (byte)0x05, "_>_"),

    new FontCode('\uF015', (byte)0xF3, "_up-solid_"),
    new FontCode('\uF016', (byte)0x07, "_dn-solid_"),
    new FontCode('\uF01D', (byte)0x1D, "_10_"),
    new FontCode('\uF021', (byte)0xDA, "_F-stat_"),
    new FontCode('\uF022', (byte)0xD8, "_rho^_"),
    new FontCode('\uF025', (byte)0x00, "_bin_"),
    new FontCode('\uF026', (byte)0x00, "_oct_"),
    new FontCode('\uF027', (byte)0x00, "_dec_"),
    new FontCode('\uF028', (byte)0x00, "_hex_"),
    new FontCode('\uF029', (byte)0x00, "_A_"),
    new FontCode('\uF02A', (byte)0x00, "_B_"),
    new FontCode('\uF02B', (byte)0x00, "_C_"),
    new FontCode('\uF02C', (byte)0x00, "_D_"),
    new FontCode('\uF02D', (byte)0x00, "_E_"),
    new FontCode('\uF02E', (byte)0x0F, "_F_"),
    new FontCode('\uF02F', (byte)0xD7, "_i_"),
    new FontCode('\uF038', (byte)0x0D, "_T_"),
    new FontCode('\uF03A', (byte)0x00, "_lock_"),
  };

  private static Hashtable<Byte, Byte> toUpper73 = new Hashtable<Byte, Byte>();
  private static boolean built73 = false;

  private static void build73() {
    if (built73) {
      return;
    }
    toUpper73.put(new Byte((byte) 0x8f), new Byte((byte) 0x8b)); // LATIN SMALL A WITH GRAVE
    toUpper73.put(new Byte((byte) 0x8e), new Byte((byte) 0x8a)); // LATIN SMALL A WITH ACUTE
    toUpper73.put(new Byte((byte) 0x90), new Byte((byte) 0x8c)); // LATIN SMALL A WITH CIRCUMFLEX
    toUpper73.put(new Byte((byte) 0x91), new Byte((byte) 0x8d)); // LATIN SMALL A WITH DIAERESIS
    toUpper73.put(new Byte((byte) 0xb3), new Byte((byte) 0xb2)); // LATIN SMALL C WITH CEDILLA
    toUpper73.put(new Byte((byte) 0x97), new Byte((byte) 0x93)); // LATIN SMALL E WITH GRAVE
    toUpper73.put(new Byte((byte) 0x96), new Byte((byte) 0x92)); // LATIN SMALL E WITH ACUTE
    toUpper73.put(new Byte((byte) 0x98), new Byte((byte) 0x94)); // LATIN SMALL E WITH CIRCUMFLEX
    toUpper73.put(new Byte((byte) 0x99), new Byte((byte) 0x95)); // LATIN SMALL E WITH DIAERESIS
    toUpper73.put(new Byte((byte) 0x9f), new Byte((byte) 0x9b)); // LATIN SMALL I WITH GRAVE
    toUpper73.put(new Byte((byte) 0x9e), new Byte((byte) 0x9a)); // LATIN SMALL I WITH ACUTE
    toUpper73.put(new Byte((byte) 0xa0), new Byte((byte) 0x9c)); // LATIN SMALL I WITH CIRCUMFLEX
    toUpper73.put(new Byte((byte) 0xa1), new Byte((byte) 0x9d)); // LATIN SMALL I WITH DIAERESIS
    toUpper73.put(new Byte((byte) 0xb5), new Byte((byte) 0xb4)); // LATIN SMALL N WITH TILDE
    toUpper73.put(new Byte((byte) 0xa7), new Byte((byte) 0xa3)); // LATIN SMALL O WITH GRAVE
    toUpper73.put(new Byte((byte) 0xa6), new Byte((byte) 0xa2)); // LATIN SMALL O WITH ACUTE
    toUpper73.put(new Byte((byte) 0xa8), new Byte((byte) 0xa4)); // LATIN SMALL O WITH CIRCUMFLEX
    toUpper73.put(new Byte((byte) 0xa9), new Byte((byte) 0xa5)); // LATIN SMALL O WITH DIAERESIS
    toUpper73.put(new Byte((byte) 0xaf), new Byte((byte) 0xab)); // LATIN SMALL U WITH GRAVE
    toUpper73.put(new Byte((byte) 0xae), new Byte((byte) 0xaa)); // LATIN SMALL U WITH ACUTE
    toUpper73.put(new Byte((byte) 0xb0), new Byte((byte) 0xac)); // LATIN SMALL U WITH CIRCUMFLEX
    toUpper73.put(new Byte((byte) 0xb1), new Byte((byte) 0xad)); // LATIN SMALL U WITH DIAERESIS
    built73 = true;
  }

  private static Hashtable<Byte, Byte> toUpper83 = new Hashtable<Byte, Byte>();
  private static boolean built83 = false;

  private static void build83() {
    if (built83) {
      return;
    }
    toUpper83.put(new Byte((byte) 0x8f), new Byte((byte) 0x8b)); // LATIN SMALL A WITH GRAVE
    toUpper83.put(new Byte((byte) 0x8e), new Byte((byte) 0x8a)); // LATIN SMALL A WITH ACUTE
    toUpper83.put(new Byte((byte) 0x90), new Byte((byte) 0x8c)); // LATIN SMALL A WITH CIRCUMFLEX
    toUpper83.put(new Byte((byte) 0x91), new Byte((byte) 0x8d)); // LATIN SMALL A WITH DIAERESIS
    toUpper83.put(new Byte((byte) 0xb3), new Byte((byte) 0xb2)); // LATIN SMALL C WITH CEDILLA
    toUpper83.put(new Byte((byte) 0x97), new Byte((byte) 0x93)); // LATIN SMALL E WITH GRAVE
    toUpper83.put(new Byte((byte) 0x96), new Byte((byte) 0x92)); // LATIN SMALL E WITH ACUTE
    toUpper83.put(new Byte((byte) 0x98), new Byte((byte) 0x94)); // LATIN SMALL E WITH CIRCUMFLEX
    toUpper83.put(new Byte((byte) 0x99), new Byte((byte) 0x95)); // LATIN SMALL E WITH DIAERESIS
    toUpper83.put(new Byte((byte) 0x9f), new Byte((byte) 0x9b)); // LATIN SMALL I WITH GRAVE
    toUpper83.put(new Byte((byte) 0x9e), new Byte((byte) 0x9a)); // LATIN SMALL I WITH ACUTE
    toUpper83.put(new Byte((byte) 0xa0), new Byte((byte) 0x9c)); // LATIN SMALL I WITH CIRCUMFLEX
    toUpper83.put(new Byte((byte) 0xa1), new Byte((byte) 0x9d)); // LATIN SMALL I WITH DIAERESIS
    toUpper83.put(new Byte((byte) 0xb5), new Byte((byte) 0xb4)); // LATIN SMALL N WITH TILDE
    toUpper83.put(new Byte((byte) 0xa7), new Byte((byte) 0xa3)); // LATIN SMALL O WITH GRAVE
    toUpper83.put(new Byte((byte) 0xa6), new Byte((byte) 0xa2)); // LATIN SMALL O WITH ACUTE
    toUpper83.put(new Byte((byte) 0xa8), new Byte((byte) 0xa4)); // LATIN SMALL O WITH CIRCUMFLEX
    toUpper83.put(new Byte((byte) 0xa9), new Byte((byte) 0xa5)); // LATIN SMALL O WITH DIAERESIS
    toUpper83.put(new Byte((byte) 0xaf), new Byte((byte) 0xab)); // LATIN SMALL U WITH GRAVE
    toUpper83.put(new Byte((byte) 0xae), new Byte((byte) 0xaa)); // LATIN SMALL U WITH ACUTE
    toUpper83.put(new Byte((byte) 0xb0), new Byte((byte) 0xac)); // LATIN SMALL U WITH CIRCUMFLEX
    toUpper83.put(new Byte((byte) 0xb1), new Byte((byte) 0xad)); // LATIN SMALL U WITH DIAERESIS
    built83 = true;
  }

  public static byte[] convertText(String unicodeText, DBUSDeviceCode dbusDeviceCode) {
    if (DBUSDeviceCode.UNIT_73.equals(dbusDeviceCode)) {
      return convert73Text(unicodeText);
    } else {
      return convert83Text(unicodeText);
    }
  }

  private static byte[] convert83Text(String unicodeText) {
    return convertText(unicodeText, UNICODE_TO_TI83_FONT);
  }

  private static byte[] convert73Text(String unicodeText) {
    return convertText(unicodeText, UNICODE_TO_TI73_FONT);
  }

  public static String validateText(String unicodeText, DBUSDeviceCode dbusDeviceCode) {
    if (DBUSDeviceCode.UNIT_73.equals(dbusDeviceCode)) {
      return validate73Text(unicodeText);
    } else {
      return validate83Text(unicodeText);
    }
  }

  private static String validate83Text(String unicodeText) {
    return validateText(unicodeText, UNICODE_TO_TI83_FONT);
  }

  private static String validate73Text(String unicodeText) {
    return validateText(unicodeText, UNICODE_TO_TI73_FONT);
  }

  private synchronized static String validateText(String unicodeText, FontCode[] fontcodes) {
    String retString = "";
    int textLen = unicodeText.length();

    for (int i = 0; i < textLen; i++) {
      char unicodeChar = unicodeText.charAt(i);
      FontCode fontCode = findFontCode(unicodeChar, fontcodes);
      if (fontCode != null || (unicodeChar >= 0x20 && unicodeChar <= 0xff)) {
        if (fontCode == null) {
          retString = retString + unicodeChar;
        }
        else if (fontCode.z80Code == 0) {
          retString = retString + fontCode.empty;
        }
        else {
          retString = retString + unicodeChar;
        }
      } else {
        retString = retString + '\u25AB';
      }
    }
    return retString;
  }

  public static FontString alphaToUpper(DBUSDeviceCode dbusDeviceCode, FontString z80Text) {
    if (DBUSDeviceCode.UNIT_73.equals(dbusDeviceCode)) {
      build73();
      return TiCalc.newFontString(dbusDeviceCode, alphaToUpper(z80Text, toUpper73));
    } else {
      build83();
      return TiCalc.newFontString(dbusDeviceCode, alphaToUpper(z80Text, toUpper83));
    }
  }

  public static byte[] alphaToUpper(FontString z80Text, Hashtable<Byte, Byte> upperCase) {
    byte[] ret = z80Text.toBytes();
    for (int i = 0; i < ret.length; i++) {
      byte toUp = ret[i];
      if (toUp >= 0x61 && toUp <= 0x7a) {
        ret[i] = (byte) Character.toUpperCase(toUp);
      } else if (upperCase.containsKey(new Byte(toUp))) {
        ret[i] = upperCase.get(new Byte(toUp)).byteValue();
      }
    }
    return ret;
  }

  private static ByteBuffer buf = ByteBuffer.allocate(200);

  private synchronized static byte[] convertText(String unicodeText, FontCode[] fontcodes) {
    try {
      buf.clear();
      int textLen = unicodeText.length();

      for (int i = 0; i < textLen; i++) {
        char unicodeChar = unicodeText.charAt(i);
        FontCode fontCode = findFontCode(unicodeChar, fontcodes);
        if (fontCode != null || (unicodeChar >= 0x20 && unicodeChar <= 0xff)) {
          if (fontCode == null) {
            buf.put((byte) unicodeChar);
          }
          else if (fontCode.z80Code == 0) {
            try {
              buf.put(fontCode.empty.getBytes("US-ASCII"));
            }
            catch (UnsupportedEncodingException uee) {
            }
          }
          else {
            buf.put(fontCode.z80Code);
          }
        } else {
          buf.put (DEFAULT_CHAR);
        }
      }
      buf.flip();
      byte ret[] = new byte[buf.limit()];
      buf.get(ret);
      return ret;
    }
    catch (BufferOverflowException boe) {
      // Just make the buffer bigger and try again
      buf = ByteBuffer.allocate(buf.capacity()*2);
    }
    return convertText(unicodeText, fontcodes);
  }

  private static FontCode findFontCode(char unicode, FontCode[] fontcodes) {
    int result = Arrays.binarySearch(fontcodes, new Character(unicode));
    if (result >= 0) {
      return fontcodes[result];
    }
    else {
      return null;
    }
  }

  private UnicodeToZ80Font() {
  }
}
