package com.ti.eps.calc.z80;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.ti73.Ti73LFontString;
import com.ti.eps.calc.ti73.Ti73TokenString;
import com.ti.eps.calc.ti83Plus.Ti83PlusFontString;
import com.ti.eps.calc.ti83Plus.Ti83PlusTokenString;

import org.junit.Test;

/** Token and font strings between text and calculator bytes. */
public class Z80TokenStringTest {

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void variableNamesTokenizeAndRenderInEveryForm() {
		Ti83PlusTokenString l1 = Ti83PlusTokenString.listAsciiToTokens("L1");
		assertArrayEquals(bytes(0x5D, 0x00), l1.toBytes());
		assertEquals("L\u2081", l1.toString());
		assertEquals("L1", l1.toAscii());
		assertEquals("L_1_", l1.toAsciiSC());
		assertEquals("L&#8321;", l1.toHtml());
		assertEquals(2, l1.length());
		// The same name is a different token on the TI-73.
		assertArrayEquals(bytes(0x5D, 0x01), new Ti73TokenString("L_1_").toBytes());
		// A named list, and text read back from its Unicode form.
		Ti83PlusTokenString list = new Ti83PlusTokenString("\u230AABC");
		assertArrayEquals(bytes(0x5D, 0x41, 0x42, 0x43), list.toBytes());
		assertEquals("\u230AABC", new Ti83PlusTokenString(list.toBytes()).toStringSC());
		assertArrayEquals(bytes(0x5E, 0x19), new Ti83PlusTokenString(new Ti83PlusTokenString("Y_0_").toStringSC()).toBytes());
	}

	@Test
	public void longestMatchWinsAndMissingTokensBecomeUnknown() {
		assertArrayEquals(bytes(0xC2, 0x58, 0x11, 0x70, 0xBB, 0x31), new Ti83PlusTokenString("sin(X)+\u212F").toBytes());
		// The TI-73 has no e token and no matrices.
		assertArrayEquals(bytes(0xAF), new Ti73TokenString("\u212F").toBytes());
		assertArrayEquals(bytes(0xAF, 0x41, 0xAF), new Ti73TokenString("[A]").toBytes());
		// Bytes after the terminator are dropped; an unknown byte renders as nothing.
		assertEquals("AB", new Ti83PlusTokenString(bytes(0x41, 0x42, 0x00, 0x43)).toString());
		assertEquals("A", new Ti83PlusTokenString(bytes(0x41, 0xFE)).toString());
	}

	@Test
	public void fontStringsRoundTrip() {
		Ti83PlusFontString font = new Ti83PlusFontString("NAV\u03B8 [$]");
		assertArrayEquals(bytes(0x4E, 0x41, 0x56, 0x5B, 0x20, 0xC1, 0xF2, 0x5D), font.toBytes());
		assertEquals("NAV\u03B8 [$]", font.toString());
		assertEquals("NAVtheta [$]", font.toAscii());
		assertEquals("NAV&#952; [$]", font.toHtml());
		// TI-73 bytes pass through its own font table: 0x24 is the dollar sign there.
		assertEquals("A$", new Ti73LFontString(bytes(0x41, 0x24)).toString());
		assertEquals("\u00A9", new Ti73LFontString("\u00A9").toString());
		// A character with no font code is checked into the block character.
		assertEquals("A\u25AB", UnicodeToZ80Font.validateText("A\u4E2D", DBUSDeviceCode.UNIT_83PLUS));
	}
}
