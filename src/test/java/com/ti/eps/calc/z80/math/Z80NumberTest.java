/*
 * Checks Z80Number against the calculator's 9-byte number form, text, doubles and the Z80 math
 * engine. The cases include fractions packed into the same 9 bytes and calculator errors that
 * become NaN.
 */
package com.ti.eps.calc.z80.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.calc.math.MathContext;

import org.junit.Test;

/**
 * Converts Z80 numbers between the device form, text and doubles, and computes with them.
 */
public class Z80NumberTest {

	private static Z80Number device(int... bytes) {
		// One spare leading byte makes the constructor's offset of 1 matter, since reading from 0
		// would shift every field.
		byte[] raw = new byte[bytes.length + 1];
		for (int i = 0; i < bytes.length; i++) {
			raw[i + 1] = (byte) bytes[i];
		}
		return new Z80Number(raw, 1);
	}

	@Test
	public void deviceNumbersConvertToTextAndDoubles() {
		assertEquals("1.5", device(0x00, 0x80, 0x15, 0, 0, 0, 0, 0, 0).toString());
		// A first byte of 0x80 adds the minus sign. The second byte moves one power of ten per
		// unit: 0x80 gives 1.5, 0x7D (three less) gives 0.0015, and 0x8C (twelve more) gives the
		// E12 value.
		assertEquals("-0.0015", device(0x80, 0x7D, 0x15, 0, 0, 0, 0, 0, 0).toString());
		assertEquals("1.2345678901234E12", device(0x00, 0x8C, 0x12, 0x34, 0x56, 0x78, 0x90, 0x12, 0x34).toString());
		// a fraction as Z80MathConverter writes it: whole 001 0 numerator 002 0 denominator 0003 00
		Z80Number fraction = device(0x00, 0x00, 0x00, 0x10, 0x00, 0x20, 0x00, 0x03, 0x00);
		assertTrue(fraction.isFraction());
		assertEquals("1\u24232\uf01e3", fraction.toString());
		assertEquals(5.0 / 3, fraction.doubleValue(), 1e-13);
		// without a whole part: numerator 001234 00 denominator 5677 00
		assertEquals("1234\uf01e5677", device(0x00, 0x00, 0x00, 0x12, 0x34, 0x00, 0x56, 0x77, 0x00).toString());

		Operand tenth = (Operand) VarConverter83.doubleToMathPack2(0.1);
		assertEquals(-1, tenth.exp);
		// 0.1 is 1 × 10^-1 with a 14-digit mantissa, so the leading 1 is stored as 10^13.
		assertEquals(10000000000000L, tenth.mant);
		assertEquals(-1.5e-12, new Z80Number("-1.5E-12").doubleValue(), 0);
		assertEquals("2\uf01e3", new Z80Number("4/6").toString());
	}

	@Test
	public void engineComputesOnTheMathPack() {
		MathContext ctx = Z80MathContext.getInstance();
		Number third = ctx.parseMathNumber("1\uf01e3");
		assertEquals("2\uf01e3", ctx.getMathEngine().add(third, third, ctx).toString());
		// Results print rounded to 14 significant digits, so √2 = 1.41421356237309… becomes
		// 1.4142135623731.
		assertEquals("1.4142135623731", ctx.getMathEngine().sqrt(new Z80Number(2.0), ctx).toString());
		assertEquals("1024", ctx.getMathEngine().power(new Z80Number(2.0), new Z80Number(10.0), ctx).toString());
		// calculator errors give NaN
		assertTrue(((Z80Number) ctx.getMathEngine().divide(third, Z80Number.ZERO, ctx)).isNaN());
		assertTrue(((Z80Number) ctx.getMathEngine().naturalLog(new Z80Number(-1.0), ctx)).isNaN());
	}
}
