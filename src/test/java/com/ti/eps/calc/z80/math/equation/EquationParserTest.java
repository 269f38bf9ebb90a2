/*
 * Parses z80 token bytes, prints them as text and checks that the JAVA text grammar reads that
 * text again. This lets device equations move into text form without a parse error.
 */
package com.ti.eps.calc.z80.math.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;

/**
 * Parses TI-83 Plus equation tokens and prints them as text the JAVA grammar reads again.
 */
public class EquationParserTest {

	private static String text(int... tokens) throws ParseException {
		byte[] bytes = new byte[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			bytes[i] = (byte) tokens[i];
		}
		ASTStart root = new EquationParser(new ByteArrayInputStream(bytes), "ISO-8859-1").Start();
		String text = root.jjtAccept(new EquationTextVisitor(), null).toString();
		try {
			// This is the round trip: printed text that the JAVA grammar cannot parse fails the
			// test, showing the text and the parser's message.
			new com.ti.eps.calc.java.math.equation.EquationParser(new StringReader(text)).Start();
		}
		catch (com.ti.eps.calc.java.math.equation.ParseException e) {
			fail(text + ": " + e.getMessage());
		}
		return text;
	}

	@Test
	public void tokensPrintAsText() throws Exception {
		assertEquals("2X+sin(X", text(0x32, 0x58, 0x70, 0xC2, 0x58));
		assertEquals("1.5E-3", text(0x31, 0x3A, 0x35, 0x3B, 0xB0, 0x33));
		assertEquals("(e^(X))", text(0xBF, 0x58, 0x11));
		assertEquals("3(X^-1)", text(0x33, 0x58, 0x0C));
		// square binds tighter than ^, negation looser
		assertEquals("2^(3^2)", text(0x32, 0xF0, 0x33, 0x0D));
		assertEquals("-(X^2)", text(0xB0, 0x58, 0x0D));
	}

	@Test
	public void invalidTokensAreRejected() throws Exception {
		try {
			text(0x58, 0x70);
			fail();
		}
		catch (ParseException expected) {
		}
	}
}
