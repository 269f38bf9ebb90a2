/*
 * Evaluates equations from JAVA text and from z80 and TI-73 token streams against a symbol table,
 * and checks the error index of invalid ones. The symbol table maps a variable letter to a number
 * or to more equation text. The MathContext passed to evaluate picks the number engine, so the
 * same text gives doubles under JavaMathContext and exact fractions under Z80MathContext.
 */
package com.ti.eps.calc.java.math.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.java.math.JavaMathContext;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.calc.z80.math.Z80Number;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Equations of the three families evaluate with the symbol table, and invalid ones tell where
 * the error is.
 */
public class EquationTest {

	/**
	 * A raw map that binds only X, the symbol table form that evaluate takes.
	 */
	private static Map x(Number value) {
		Map symtab = new HashMap();
		symtab.put("X", value);
		return symtab;
	}

	@Test
	public void javaEquationsEvaluate() {
		MathContext ctx = JavaMathContext.getInstance();
		Equation sum = new Equation("0.5sin(X)+2X");
		assertEquals(0.5 * Math.sin(2) + 4, sum.evaluate(x(2.0), ctx).doubleValue(), 1e-12);
		assertEquals(Boolean.TRUE, sum.isContinuous());
		Equation power = new Equation("1\u24232\uf01e3+X^-1");
		assertEquals(5.0 / 3 + 0.5, power.evaluate(x(2.0), ctx).doubleValue(), 1e-12);
		// The sum gave TRUE, but isContinuous gives null for this equation with X^-1, so the
		// Boolean can be neither answer.
		assertNull(power.isContinuous());
		// 1.5E-3 × 2 = 0.003, so the E belongs to the literal and X multiplies the whole number.
		assertEquals(0.003, new Equation("1.5E-3X").evaluate(x(2.0), ctx).doubleValue(), 1e-15);
		// a division by zero formats as its value
		assertEquals("Infinity", ((MathNumber) new Equation("1/X").evaluate(x(0.0), ctx)).toFormattedString());
		// a variable may hold another equation
		Map symtab = x(3.0);
		symtab.put("Y", "X+1");
		// Y expands to X+1 before the multiplication, 2 × (3 + 1) = 8, so substituted text acts as
		// if it were in parentheses.
		assertEquals(8.0, new Equation("2Y").evaluate(symtab, ctx).doubleValue(), 0);
		// its letter in a function name is no reference to itself, an implicit product is
		symtab.put("S", "sin(X)");
		assertEquals(Math.sin(3), new Equation("S").evaluate(symtab, ctx).doubleValue(), 1e-12);
		// Y now refers to itself through the implicit product X·Y, and evaluate rejects this with
		// IllegalArgumentException.
		symtab.put("Y", "XY");
		try {
			new Equation("Y").evaluate(symtab, ctx);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		// on the Z80 engine fractions stay fractions
		assertEquals("1\u24232\uf01e3", new Equation("1\u24231\uf01e3+1\uf01e3").evaluate(new HashMap(), Z80MathContext.getInstance()).toString());
		assertEquals("31 EF 32 F0 33 70 58 CB B0 31", hex(power.getAsNative(DBUSDeviceCode.UNIT_73)));
	}

	@Test
	public void invalidEquationsGiveTheirErrorIndex() {
		assertFalse(new Equation("X+").isValid());
		// The index is a zero-based character position: 1 is the trailing '+' of "X+", and 2 is
		// the second '*' of "2**3" and the 's' of "2+sinx", where lexing fails.
		assertEquals(1, new Equation("X+").getErrorIndex());
		assertEquals(2, new Equation("2**3").getErrorIndex());
		assertEquals(2, new Equation("2+sinx").getErrorIndex());
		assertTrue(new Equation("").isEmpty());
	}

	@Test
	public void deviceEquationsEvaluate() {
		MathContext ctx = Z80MathContext.getInstance();
		EquationHandler z80 = new com.ti.eps.calc.z80.math.equation.Equation(
				new ByteArrayInputStream(new byte[] {0x32, 0x58, 0x70, (byte) 0xC2, 0x58}));
		// The trailing sin( has no closing token, and the text form leaves it open.
		assertEquals("2X+sin(X", z80.getAsString());
		assertEquals(4 + Math.sin(2), z80.evaluate(x(new Z80Number(2.0)), ctx).doubleValue(), 1e-12);
		EquationHandler ti73 = new com.ti.eps.calc.ti73.math.equation.Equation(
				new ByteArrayInputStream(new byte[] {0x32, (byte) 0xF0, 0x33, 0x28}));
		assertEquals("2\uf01e3", ti73.evaluate(new HashMap(), ctx).toString());
		EquationHandler invalid = new com.ti.eps.calc.z80.math.equation.Equation(
				new ByteArrayInputStream(new byte[] {0x58, 0x70}));
		// The bytes 0x58 0x70 print as "X+" (see the stream above), so the equation ends in an
		// operator and fails at index 1.
		assertEquals(1, invalid.getErrorIndex());
	}

	private static String hex(byte[] tokens) {
		StringBuilder sb = new StringBuilder();
		for (byte b : tokens) {
			// Masking with 0xFF keeps bytes above 0x7F positive, so 0xCB prints as CB and not as a
			// sign-extended FFFFFFCB.
			sb.append(String.format(sb.length() == 0 ? "%02X" : " %02X", b & 0xFF));
		}
		return sb.toString();
	}
}
