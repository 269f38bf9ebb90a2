/*
 * Keeps a variable node's name, which is set after construction through setName. jjtAccept
 * dispatches a visitor to its ASTIdentifier overload.
 */
package com.ti.eps.calc.java.math.equation;

/**
 * A variable; its name is the symbol table key.
 */
public class ASTIdentifier extends SimpleNode {

	private String name;

	public ASTIdentifier(int id) {
		super(id);
	}

	public ASTIdentifier(EquationParser p, int id) {
		super(p, id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object jjtAccept(EquationParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
