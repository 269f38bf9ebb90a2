/*
 * Renders a parsed equation tree as human-readable text by walking it depth-first and appending
 * every piece to one StringBuffer, which travels through the calls as the data argument. ASTStart
 * creates that buffer and passes it to its first child. Each other visit casts data back to a
 * StringBuffer, appends to it and returns the same buffer. Most node types delegate to the private
 * four-argument visit, which writes a leaf token, a prefix token before one child, or an infix
 * token between two children. Powers of e and of ten, inverse, square, parentheses and fractions
 * write their own delimiters, and identifiers found in the symbol table print as their mapped
 * value.
 */
package com.ti.eps.calc.ti73.math.equation;

import java.util.Hashtable;
import java.util.Map;

/**
 * Returns a text version of an expression that is readable by humans but is not intended to be
 * parsed back into an abstract syntax tree.
 * 
 * @see EquationParserVisitor
 * @see EquationParser
 * @see SimpleNode
 */
public class EquationTextVisitor implements EquationParserVisitor {
	
	/**
	 * Layout codes for the private visit: PARENT writes only the token, PARENT_CHILD writes the
	 * token and then child 0, and CHILD_PARENT_CHILD writes child 0, the token and then child 1.
	 */
	private static final int VISIT_TYPE_PARENT = 0;
	private static final int VISIT_TYPE_PARENT_CHILD = 1;
	private static final int VISIT_TYPE_CHILD_PARENT_CHILD = 2;
	
	/**
	 * Function tokens carry their opening parenthesis; the closing ")" is written only by the
	 * ImplicitlyCloseableNode overload, and only when that node reports isExplicitCloseParen().
	 */
	private static final String TOK_SIN = "sin(";
	private static final String TOK_COS = "cos(";
	private static final String TOK_TAN = "tan(";
	private static final String TOK_ASIN = "Arcsin(";
	private static final String TOK_ACOS = "Arccos(";
	private static final String TOK_ATAN = "Arctan(";
	private static final String TOK_SINH = "sinh(";
	private static final String TOK_COSH = "cosh(";
	private static final String TOK_TANH = "tanh(";
	private static final String TOK_ASINH = "Arcsinh(";
	private static final String TOK_ACOSH = "Arccosh(";
	private static final String TOK_ATANH = "Arctanh(";
	private static final String TOK_ADD = "+";
	private static final String TOK_SUB = "-";
	private static final String TOK_MUL = "*";
	/**
	 * Empty, so an implicit product places its children side by side: 2 and x render as "2x".
	 */
	private static final String TOK_IMPLICIT_MUL = "";
	private static final String TOK_DIV = "/";
	private static final String TOK_SQRT = "sqrt(";
	private static final String TOK_ABS = "abs(";
	private static final String TOK_INT = "int(";
	private static final String TOK_NATURAL_LOG = "ln(";
	private static final String TOK_EXP = "e^(";
	private static final String TOK_LOG = "log(";
	private static final String TOK_POWER = "^";
	private static final String TOK_NEGATIVE = "-";
	private static final String TOK_RAND = "rand";
	private static final String TOK_PI = "PI";
	private static final String TOK_E = "e";
	private static final String TOK_LPAREN = "(";
	private static final String TOK_RPAREN = ")";
	private static final String TOK_TENTOX = "10^(";
	private static final String TOK_INVERSE = "^-1";
	private static final String TOK_SQUARE = "^2";
	private static final String TOK_UNIT = "\u2423"; // 2423 == space symbol
	private static final String TOK_FRACTION = "\uf01e"; // AB_C = A(B/C)
	
	/**
	 * Maps identifier names to Number values; it starts as an empty Hashtable so lookups work
	 * before setSymbolTable is called.
	 */
	private Map symtab = new Hashtable();

	/**
	 * The cast means a mapped value that is not a Number throws ClassCastException here.
	 */
	private Number getValue(String iden) {
		return (Number) symtab.get(iden);
	}

	/**
	 * Keeps the given map itself rather than a copy, so later changes to it show up in output; a
	 * null map makes the next identifier visit throw NullPointerException.
	 */
	public void setSymbolTable(Map symtab) {
		this.symtab = symtab;
	}
	
	/**
	 * Fallback for nodes that have no specific overload: it prints a notice to standard output and
	 * appends nothing, so the traversal goes on.
	 */
	public Object visit(SimpleNode node, Object data) {
		System.out.println(node + ": acceptor not implemented in subclass?");
		return data;
	}

	/**
	 * Ignores the incoming data and starts a fresh buffer; a root with no children yields an empty
	 * buffer, and only child 0 is rendered.
	 */
	public Object visit(ASTStart node, Object data) {
		Object ret = new StringBuffer();
		if (node.jjtGetNumChildren() > 0) {
			ret = node.jjtGetChild(0).jjtAccept(this, ret);
		}
		return ret;
	}

	public Object visit(ASTAdd node, Object data) {
		return visit(node, data, TOK_ADD, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

	public Object visit(ASTSubtract node, Object data) {
		return visit(node, data, TOK_SUB, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

	public Object visit(ASTMult node, Object data) {
		if(node.isImplicitMultiplication()) {
			return visit(node, data, TOK_IMPLICIT_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
		} 
		else {
			return visit(node, data, TOK_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
		}
		
	}

	public Object visit(ASTDiv node, Object data) {
		return visit(node, data, TOK_DIV, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

    /**
     * With symtab {"X" -> 3}, X renders as "3" through append(Object), which uses the value's
     * toString; names not in the map print unchanged.
     */
    public Object visit(ASTIdentifier id, Object data) {
        Object obj = id.getName();
        if (symtab.containsKey(obj)) {
            obj = getValue((String)obj);
        }
        return visit(id, data, obj, VISIT_TYPE_PARENT);
    }

	/**
	 * Writes the number's own string form as a leaf.
	 */
	public Object visit(ASTNumber node, Object data) {
		return visit(node, data, node.getValAsString(), VISIT_TYPE_PARENT);
	}

	public Object visit(ASTSin node, Object data) {
		return visit(node, data, TOK_SIN, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTCos node, Object data) {
		return visit(node, data, TOK_COS, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTTan node, Object data) {
		return visit(node, data, TOK_TAN, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAsin node, Object data) {
		return visit(node, data, TOK_ASIN, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAcos node, Object data) {
		return visit(node, data, TOK_ACOS, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAtan node, Object data) {
		return visit(node, data, TOK_ATAN, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTSinh node, Object data) {
		return visit(node, data, TOK_SINH, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTCosh node, Object data) {
		return visit(node, data, TOK_COSH, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTTanh node, Object data) {
		return visit(node, data, TOK_TANH, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAsinh node, Object data) {
		return visit(node, data, TOK_ASINH, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAcosh node, Object data) {
		return visit(node, data, TOK_ACOSH, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAtanh node, Object data) {
		return visit(node, data, TOK_ATANH, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTSqrt node, Object data) {
		return visit(node, data, TOK_SQRT, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTAbs node, Object data) {
		return visit(node, data, TOK_ABS, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTInt node, Object data) {
		return visit(node, data, TOK_INT, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTNaturalLog node, Object data) {
		return visit(node, data, TOK_NATURAL_LOG, VISIT_TYPE_PARENT_CHILD);
	}

	/**
	 * Wraps the whole term in an extra pair of parentheses: child x gives "(e^(x))".
	 */
	public Object visit(ASTExp node, Object data) {
		StringBuffer buff = (StringBuffer)data;
		buff.append(TOK_LPAREN);
		buff.append(TOK_EXP);
		node.jjtGetChild(0).jjtAccept(this, data);
		buff.append(TOK_RPAREN);
		buff.append(TOK_RPAREN);
		return buff;
	}

	public Object visit(ASTLog node, Object data) {
		return visit(node, data, TOK_LOG, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTPower node, Object data) {
		return visit(node, data, TOK_POWER, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

	/**
	 * Prefix minus applied to child 0, so a negated 5 renders as "-5".
	 */
	public Object visit(ASTNegative node, Object data) {
		return visit(node, data, TOK_NEGATIVE, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTRand node, Object data) {
		return visit(node, data, TOK_RAND, VISIT_TYPE_PARENT);
	}

	public Object visit(ASTPI node, Object data) {
		return visit(node, data, TOK_PI, VISIT_TYPE_PARENT);
	}

	public Object visit(ASTe node, Object data) {
		return visit(node, data, TOK_E, VISIT_TYPE_PARENT);
	}

	/**
	 * Keeps grouping from the source by surrounding child 0 with parentheses.
	 */
	public Object visit(ASTParenExpression node, Object data) {
		StringBuffer buff = (StringBuffer)data;
		buff.append(TOK_LPAREN);
		node.jjtGetChild(0).jjtAccept(this, data);
		buff.append(TOK_RPAREN);
		return buff;
	}

	/**
	 * Same shape as the e^ case: child x gives "(10^(x))".
	 */
	public Object visit(ASTTenToX node, Object data) {
		StringBuffer buff = (StringBuffer)data;
		buff.append(TOK_LPAREN);
		buff.append(TOK_TENTOX);
		node.jjtGetChild(0).jjtAccept(this, data);
		buff.append(TOK_RPAREN);
		buff.append(TOK_RPAREN);
		return buff;
	}

	/**
	 * The operator is written after the child: x gives "(x^-1)".
	 */
	public Object visit(ASTInverse node, Object data) {
		StringBuffer buff = (StringBuffer)data;
		buff.append(TOK_LPAREN);
		node.jjtGetChild(0).jjtAccept(this, data);
		buff.append(TOK_INVERSE);
		buff.append(TOK_RPAREN);
		return buff;
	}

	/**
	 * Postfix like the inverse case: x gives "(x^2)".
	 */
	public Object visit(ASTSquare node, Object data) {
		StringBuffer buff = (StringBuffer)data;
		buff.append(TOK_LPAREN);
		node.jjtGetChild(0).jjtAccept(this, data);
		buff.append(TOK_SQUARE);
		buff.append(TOK_RPAREN);
		return buff;
	}

	/**
	 * With three children (A, B, C) it writes A, TOK_UNIT, B, TOK_FRACTION, C; with two it writes
	 * A, TOK_FRACTION, B. idx always points at the next child to render.
	 */
	public Object visit(ASTFraction node, Object data) {
		StringBuffer buff = (StringBuffer)data;
        int idx = 0;
		node.jjtGetChild(idx++).jjtAccept(this, data);
		if (node.jjtGetNumChildren() == 3) {	
			buff.append(TOK_UNIT);
			node.jjtGetChild(idx++).jjtAccept(this, data);
		}
		buff.append(TOK_FRACTION);
		node.jjtGetChild(idx++).jjtAccept(this, data);
		return buff;
	}

	/**
	 * Handles the general case of SimpleNode visiting.
	 * Most visit methods in this class delegate to this method.
	 * @param node the node to be visited
	 * @param data contains the buffer to hold what has been parsed so far
	 * @param value the String representation that this node adds to the expression
	 * @param visitType indicates whether the value is before, or between the children
	 * @return the buffer holding the text
	 */
	private Object visit(SimpleNode node, Object data, Object value, int visitType) {
		// data must be the buffer created in the ASTStart visit.
		StringBuffer buff = (StringBuffer)data;
		if (visitType == VISIT_TYPE_PARENT) {
			buff.append(value);
		}
		else if (visitType == VISIT_TYPE_PARENT_CHILD) {
			buff.append(value);
			node.jjtGetChild(0).jjtAccept(this, data);
		}
		else if (visitType == VISIT_TYPE_CHILD_PARENT_CHILD) {
			node.jjtGetChild(0).jjtAccept(this, data);
			buff.append(value);
			node.jjtGetChild(1).jjtAccept(this, data);
		}	
		// An unrecognized visitType appends nothing and returns the buffer as it is.
		return buff;
	}
	
	/**
	 * Renders through the general visit first, then closes the parenthesis when the node recorded
	 * an explicit ")". The cast requires every ImplicitlyCloseableNode passed here to also be a
	 * SimpleNode.
	 */
	private Object visit(ImplicitlyCloseableNode node, Object data, Object value, int visitType) {
		visit((SimpleNode)node, data, value, visitType);
		StringBuffer buff = (StringBuffer)data;
		if(node.isExplicitCloseParen()) {
			buff.append(TOK_RPAREN);
		}
		return buff;
	}
}
