package com.ti.eps.calc.ti73.math.equation;

/**
 * A product; implicit when the factors were written side by side (2X), which prints no operator.
 */
public class ASTMult extends SimpleNode {

	/**
	 * The evaluator ignores this flag. It defaults to false, so the product counts as written with
	 * an operator unless it is set.
	 */
	private boolean implicitMultiplication;

	public ASTMult(int id) {
		super(id);
	}

	public ASTMult(EquationParser p, int id) {
		super(p, id);
	}

	public boolean isImplicitMultiplication() {
		return implicitMultiplication;
	}

	public void setImplicitMultiplication(boolean implicitMultiplication) {
		this.implicitMultiplication = implicitMultiplication;
	}

	public Object jjtAccept(EquationParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
