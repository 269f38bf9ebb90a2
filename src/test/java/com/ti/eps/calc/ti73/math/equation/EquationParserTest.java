/*
 * Parses TI-73 token bytes with the TI-73 grammar and prints them through its text visitor. It
 * checks a mixed fraction, a bare fraction and a power, and that the lexer refuses an unknown
 * function token.
 */
package com.ti.eps.calc.ti73.math.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Parses TI-73 equation tokens, fractions included.
 */
public class EquationParserTest {

	private static String text(int... tokens) throws ParseException {
		byte[] bytes = new byte[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			bytes[i] = (byte) tokens[i];
		}
		// ISO-8859-1 turns each byte into the one char of equal value, so the tokens reach the
		// parser unchanged.
		ASTStart root = new EquationParser(new ByteArrayInputStream(bytes), "ISO-8859-1").Start();
		return root.jjtAccept(new EquationTextVisitor(), null).toString();
	}

	@Test
	public void fractionsAndPowersPrintAsText() throws Exception {
		assertEquals("1\u24232\uf01e3+X^2", text(0x31, 0xEF, 0x32, 0xF0, 0x33, 0x28, 0x70, 0x58, 0xCB, 0x32));
		assertEquals("2\uf01e3", text(0x32, 0xF0, 0x33));
		try {
			// the TI-73 has no hyperbolic functions
			text(0xC8, 0x58);
			fail();
		}
		catch (TokenMgrError expected) {
		}
	}
}
