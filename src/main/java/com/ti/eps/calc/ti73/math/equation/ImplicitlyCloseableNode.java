package com.ti.eps.calc.ti73.math.equation;

/**
 * The base of the generated nodes (grammar option NODE_CLASS): a function node whose ")" the
 * user may leave out remembers whether it was written, so the text shows it only then.
 */
public class ImplicitlyCloseableNode extends SimpleNode {

	/**
	 * False until the parser calls setExplicitCloseParen(true), so by default a node counts as
	 * closed without its ")".
	 */
	private boolean explicitCloseParen;

	public ImplicitlyCloseableNode(int id) {
		super(id);
	}

	public ImplicitlyCloseableNode(EquationParser p, int id) {
		super(p, id);
	}

	/**
	 * Returns true if the closing parenthesis was written.
	 */
	public boolean isExplicitCloseParen() {
		return explicitCloseParen;
	}

	public void setExplicitCloseParen(boolean explicitCloseParen) {
		this.explicitCloseParen = explicitCloseParen;
	}
}
