package com.ti.eps.calc.java.math.equation;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An equation in JAVA text, parsed when it is made. An equation that does not parse is invalid
 * and knows where the error is.
 */
public class Equation implements EquationHandler {

	private static final Logger logger = Logger.getLogger(Equation.class.getName());

	/**
	 * The text as given.
	 */
	private String text;
	/**
	 * The parsed tree; null if the text did not parse.
	 */
	private ASTStart root;
	private int errorIndex = -1;
	private Boolean continuous;

	public Equation(String text) {
		this(new StringReader(text));
	}

	/**
	 * Reads the whole text and parses it.
	 */
	public Equation(Reader in) {
		StringBuilder sb = new StringBuilder();
		try {
			char[] buf = new char[256];
			// read returns -1 at the end of input, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
		}
		catch (IOException e) {
			// The text read so far is still parsed.
			logger.log(Level.WARNING, "Can't read the equation", e);
		}
		text = sb.toString();
		// Parsing the stored copy lets getAsString return exactly what was parsed when the text is
		// invalid.
		EquationParser parser = new EquationParser(new StringReader(text));
		try {
			root = parser.Start();
		}
		catch (ParseException e) {
			// If the text ended early, the error is placed at the last token, else at the
			// unexpected one. Columns start at 1, so "2+" with the error at + gives index 1.
			Token bad = e.currentToken.next.kind == EquationParserConstants.EOF ? e.currentToken : e.currentToken.next;
			errorIndex = Math.max(bad.beginColumn - 1, 0);
		}
		catch (TokenMgrError e) {
			// the text after the last token is no token
			errorIndex = parser.token.endColumn;
		}
	}

	/**
	 * {@inheritDoc} Strings in the symbol table are equations in JAVA text.
	 */
	public Number evaluate(Map symtab, MathContext ctx) {
		if (root == null) {
			throw new IllegalStateException("Invalid equation: " + text);
		}
		EquationEvaluateVisitor visitor = new EquationEvaluateVisitor();
		visitor.setSymbolTable(symtab);
		visitor.setMathContext(ctx);
		ResultData result = (ResultData) root.jjtAccept(visitor, null);
		// Set only when evaluation returns; a throw leaves the previous value.
		continuous = result.isContinuous;
		return result.result;
	}

	/**
	 * Returns whether the last evaluation found the equation continuous: TRUE, FALSE, or null
	 * when it can't tell (division, tan, log ...).
	 */
	public Boolean isContinuous() {
		return continuous;
	}

	/**
	 * {@inheritDoc} The text of an invalid equation is returned as it was given.
	 */
	public String getAsString() {
		return root == null ? text : root.jjtAccept(new EquationTextVisitor(), null).toString();
	}

	/**
	 * {@inheritDoc} TI-73 tokens for UNIT_73, TI-83 Plus tokens otherwise.
	 */
	public byte[] getAsNative(DBUSDeviceCode deviceCode) {
		EquationParserVisitor tokenizer = deviceCode == DBUSDeviceCode.UNIT_73
				? new EquationTI73TokenizerVisitor() : new EquationTI83PlusTokenizerVisitor();
		// Requires a valid equation: unlike evaluate, this does not check root for null.
		// ISO-8859-1 turns each char from 0 to 255 into the byte of that value.
		return root.jjtAccept(tokenizer, null).toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * {@inheritDoc} A fraction is a number of the text written unit U+2423 numerator U+F01E
	 * denominator (the unit being optional).
	 */
	public FractionEquationIterator fractionIterator() {
		// For example 2 U+2423 3 U+F01E 4 becomes
		// <fraction>2<numerator>3<denominator>4</fraction>; with no unit, $1 is empty.
		return new FractionEquationIterator("<equation>"
				+ getAsString().replaceAll("(?:([0-9.]+)\u2423)?([0-9.]+)\uf01e([0-9.]+)",
						"<fraction>$1<numerator>$2<denominator>$3</fraction>")
				+ "</equation>");
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	public boolean isEmpty() {
		// An invalid equation is neither empty nor valid.
		return root != null && root.jjtGetNumChildren() == 0;
	}

	public boolean isValid() {
		return root != null;
	}
}
