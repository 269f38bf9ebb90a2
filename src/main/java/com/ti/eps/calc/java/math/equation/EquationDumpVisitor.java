/*
 * Prints a parsed equation tree to standard output, one node per line, with each node indented one
 * space per level and parents printed before their children. The generic SimpleNode visit does all
 * the printing and recursion. Every typed overload casts its node to SimpleNode and passes the
 * data object through. The indent counter is the only state the walk changes.
 */
package com.ti.eps.calc.java.math.equation;

import java.util.Hashtable;
import java.util.Map;

/**
 * Used to print the AST node tree.
 */
class EquationDumpVisitor implements EquationParserVisitor {
  /**
   * Current depth. It is raised before the children are visited and lowered after, so siblings
   * print at the same indent. If a child visit throws, it stays raised.
   */
  private int indent = 0;
  private Map symtab = new Hashtable();

  /**
   * Looks up a name in symtab. It returns null when the name is absent and throws
   * ClassCastException when the stored value is not a Number.
   */
  private Number getValue(String ident) {
	return (Number)symtab.get(ident);
  }

  /**
   * Keeps the given map itself, so later changes the caller makes to that map show here.
   */
  public void setSymbolTable(Map symtab) {
	this.symtab = symtab;
  }

  /**
   * Builds one space per level of indent, for example three spaces at depth three.
   */
  private String indentString() {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < indent; ++i) {
	  sb.append(" ");
	}
	return sb.toString();
  }
  public Object visit(SimpleNode node, Object data) {
	System.out.println(indentString() + node);
	++indent;
	// childrenAccept visits each child with this visitor, and the data it returns becomes this
	// method's result.
	data = node.childrenAccept(this, data);
	--indent;
	return data;
  }

  /**
   * The cast makes overload resolution pick visit(SimpleNode, Object). Without it, this method
   * would call itself until the stack overflows, and the same holds for each overload below.
   */
  public Object visit(ASTStart node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAdd node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSubtract node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTMult node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTDiv node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTIdentifier node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTNumber node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSin node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTCos node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTTan node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAsin node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAcos node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAtan node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSinh node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTCosh node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTTanh node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAsinh node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAcosh node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAtanh node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSqrt node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAbs node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTInt node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTNaturalLog node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTExp node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTLog node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTPower node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTNegative node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTRand node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTPI node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTe node, Object data) {
	return visit((SimpleNode)node, data);
  }

  public Object visit(ASTParenExpression node, Object data) {
	return visit((SimpleNode)node, data);
  }

  /**
   * Fraction nodes print like every other node, with their children indented beneath them.
   */
  public Object visit(ASTFraction node, Object data) {
	return visit((SimpleNode)node, data);
  }
}
