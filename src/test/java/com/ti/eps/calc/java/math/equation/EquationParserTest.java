package com.ti.eps.calc.java.math.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.calc.math.equation.UnsupportedTokenException;

import java.io.StringReader;

import org.junit.Test;

/**
 * Parses JAVA equation text and prints it back as text and as TI-73 and TI-83 Plus tokens.
 */
public class EquationParserTest {

	private static ASTStart parse(String text) throws ParseException {
		return new EquationParser(new StringReader(text)).Start();
	}

	private static String print(ASTStart root, EquationParserVisitor visitor) {
		return root.jjtAccept(visitor, null).toString();
	}

	private static String hex(String tokens) {
		StringBuilder sb = new StringBuilder();
		for (char c : tokens.toCharArray()) {
			// Token visitors emit one char per token byte, printed here as two hex digits.
			sb.append(String.format(sb.length() == 0 ? "%02X" : " %02X", (int) c));
		}
		return sb.toString();
	}

	@Test
	public void equationsPrintAsTextAndAsTokens() throws Exception {
		ASTStart sum = parse("0.5sin(X)+2X");
		assertEquals("0.5sin(X)+2X", print(sum, new EquationTextVisitor()));
		assertEquals("30 3A 35 C2 58 11 70 32 58", hex(print(sum, new EquationTI83PlusTokenizerVisitor())));

		ASTStart fraction = parse("1\u24232\uf01e3+X^-2");
		assertEquals("1\u24232\uf01e3+X^-2", print(fraction, new EquationTextVisitor()));
		// The same fraction gives different token sequences from the two device visitors, so each
		// is checked.
		assertEquals("31 EF 32 F0 33 70 58 CB B0 32", hex(print(fraction, new EquationTI73TokenizerVisitor())));
		assertEquals("10 10 31 11 70 10 32 11 83 10 33 11 11 70 58 F0 B0 32",
				hex(print(fraction, new EquationTI83PlusTokenizerVisitor())));
		// a fraction keeps its parens as the base of a power
		assertEquals("10 10 32 11 83 10 33 11 11 F0 32",
				hex(print(parse("2\uf01e3^2"), new EquationTI83PlusTokenizerVisitor())));

		ASTStart scientific = parse("1.5E-3X");
		assertEquals("31 3A 35 3B B0 33 58", hex(print(scientific, new EquationTI73TokenizerVisitor())));

		// a function's ")" may be left out, and then is not printed
		assertEquals("sin(X", print(parse("sin(X"), new EquationTextVisitor()));
	}

	@Test
	public void precedenceFollowsTheCalculators() throws Exception {
		// negation binds looser than ^, and ^ is left associative
		Node negative = parse("-X^2").jjtGetChild(0);
		// With X = 3 this tree gives -9, not 9.
		assertTrue(negative instanceof ASTNegative && negative.jjtGetChild(0) instanceof ASTPower);
		Node power = parse("2^3^2").jjtGetChild(0);
		// Left association makes this (2^3)^2 = 64, not 2^9 = 512.
		assertTrue(power.jjtGetChild(0) instanceof ASTPower);
		// implicit multiplication binds as tight as *, tighter than +
		Node sum = parse("2X+3").jjtGetChild(0);
		assertTrue(sum instanceof ASTAdd && ((ASTMult) sum.jjtGetChild(0)).isImplicitMultiplication());
		// the text of the device visitors parses again
		assertEquals("(e^(X))+(10^(X))+(X^-1)+(X^2)",
				print(parse("(e^(X))+(10^(X))+(X^-1)+(X^2)"), new EquationTextVisitor()));
	}

	@Test
	public void invalidTextAndUnsupportedTokensAreRejected() throws Exception {
		try {
			// A trailing operator is a grammar error, so this throws ParseException.
			parse("X+");
			fail();
		}
		catch (ParseException expected) {
		}
		try {
			// sinx matches no token, so the lexer fails with TokenMgrError, an Error rather than
			// an Exception.
			parse("2+sinx");
			fail();
		}
		catch (TokenMgrError expected) {
		}
		try {
			// The text parses, but the device visitor refuses sinh and names it in the exception.
			print(parse("sinh(X)"), new EquationTI73TokenizerVisitor());
			fail();
		}
		catch (UnsupportedTokenException e) {
			assertEquals("sinh", e.getUnsupportedToken());
		}
	}
}
