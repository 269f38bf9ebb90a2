package com.ti.eps.calc.z80.math.equation;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An equation in TI-83 Plus tokens, parsed when it is made. An equation that does not parse is
 * invalid and knows the index of the token byte in error.
 */
public class Equation implements EquationHandler {

	private static final Logger logger = Logger.getLogger(Equation.class.getName());

	/**
	 * The parsed tree; null if the tokens did not parse.
	 */
	private ASTStart root;
	/**
	 * Stays -1 for a valid equation and is set only when parsing fails.
	 */
	private int errorIndex = -1;

	/**
	 * Reads all token bytes and parses them.
	 */
	public Equation(InputStream in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// A read failure is only logged. The bytes read before it are still parsed, so a
			// cut-off stream may yield a partial or invalid equation.
			in.transferTo(bytes);
		}
		catch (IOException e) {
			logger.log(Level.WARNING, "Can't read the equation", e);
		}
		// ISO-8859-1 maps each byte to one char, so parser columns count token bytes one for one.
		EquationParser parser = new EquationParser(new ByteArrayInputStream(bytes.toByteArray()), "ISO-8859-1");
		try {
			root = parser.Start();
		}
		catch (ParseException e) {
			// If the parser stopped at end of input, the last real token is blamed instead of EOF,
			// so the index names a byte that exists.
			Token bad = e.currentToken.next.kind == EquationParserConstants.EOF ? e.currentToken : e.currentToken.next;
			// Columns start at 1 and indexes at 0, so an error at column 4 gives index 3. The max
			// keeps the index from going below 0.
			errorIndex = Math.max(bad.beginColumn - 1, 0);
		}
		catch (TokenMgrError e) {
			// the byte after the last token starts no token
			errorIndex = parser.token.endColumn;
		}
	}

	/**
	 * {@inheritDoc} Strings in the symbol table are equations in JAVA text.
	 */
	public Number evaluate(Map symtab, MathContext ctx) {
		if (root == null) {
			throw new IllegalStateException("Invalid equation");
		}
		EquationEvaluateVisitor visitor = new EquationEvaluateVisitor();
		visitor.setSymbolTable(symtab);
		visitor.setMathContext(ctx);
		return ((ResultData) root.jjtAccept(visitor, null)).result;
	}

	/**
	 * {@inheritDoc} An invalid equation gives "".
	 */
	public String getAsString() {
		return root == null ? "" : root.jjtAccept(new EquationTextVisitor(), null).toString();
	}

	/**
	 * {@inheritDoc} The tokens are made from the text through the JAVA equation.
	 */
	public byte[] getAsNative(DBUSDeviceCode deviceCode) {
		return new com.ti.eps.calc.java.math.equation.Equation(getAsString()).getAsNative(deviceCode);
	}

	public FractionEquationIterator fractionIterator() {
		return new com.ti.eps.calc.java.math.equation.Equation(getAsString()).fractionIterator();
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	public boolean isEmpty() {
		// Empty requires a successful parse with no children, so an invalid equation is neither
		// empty nor valid.
		return root != null && root.jjtGetNumChildren() == 0;
	}

	public boolean isValid() {
		return root != null;
	}
}
