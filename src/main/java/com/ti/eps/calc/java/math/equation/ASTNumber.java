package com.ti.eps.calc.java.math.equation;

import com.ti.eps.calc.math.MathContext;

/**
 * A number as written: digits, an optional decimal point and an optional E exponent (1.5E-3).
 */
public class ASTNumber extends SimpleNode {

	/**
	 * Kept as text so each math context parses it its own way; a fixed point context keeps the
	 * decimal exactly.
	 */
	private String value;

	public ASTNumber(int id) {
		super(id);
	}

	public ASTNumber(EquationParser p, int id) {
		super(p, id);
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the number as written.
	 */
	public String getValAsString() {
		return value;
	}

	/**
	 * Returns the number in the given context.
	 */
	public Number getValAsNumber(MathContext mathContext) {
		// Text the context can't parse throws from its parser.
		return mathContext.parseMathNumber(value);
	}

	public Object jjtAccept(EquationParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
