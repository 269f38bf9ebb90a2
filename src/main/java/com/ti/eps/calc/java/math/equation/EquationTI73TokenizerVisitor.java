/*
 * Turns a parsed equation tree into a string of calculator token characters by walking it as a
 * visitor that appends into a single StringBuffer. Tokenizing starts at visit(ASTStart), which
 * creates the buffer and passes it down as data. Every other visit casts data to StringBuffer,
 * appends to it and returns that same buffer. Most node kinds go through the private visit helper,
 * whose visit type constant chooses leaf, prefix or infix order. Numbers and identifiers are
 * converted by getNumberAsTI83PlusTokens, and identifiers are first swapped for values from the
 * symbol table. Hyperbolic functions and the constant e throw UnsupportedTokenException, and
 * fractions use their own unit and fraction tokens.
 */
package com.ti.eps.calc.java.math.equation;

import com.ti.eps.calc.math.equation.UnsupportedTokenException;

import java.util.Hashtable;
import java.util.Map;

public class EquationTI73TokenizerVisitor implements EquationParserVisitor {

	/**
	 * Message given to UnsupportedTokenException by each visit that refuses its node kind.
	 */
	private static final String NOT_SUPPORTED = "Token not supported by this device";

	/**
	 * Layouts for the private visit helper. PARENT appends only the token and visits no child.
	 * PARENT_CHILD appends the token, then child 0. CHILD_PARENT_CHILD appends child 0, the token,
	 * then child 1.
	 */
	private static final int VISIT_TYPE_PARENT = 0;
	private static final int VISIT_TYPE_PARENT_CHILD = 1;
	private static final int VISIT_TYPE_CHILD_PARENT_CHILD = 2;
    
	// Token that will be injected for visit(...) method
    private static final String TOK_SIN = "\u00c2";
    private static final String TOK_COS = "Ä";
    private static final String TOK_TAN = "Æ";
    private static final String TOK_ASIN = "Ã";
    private static final String TOK_ACOS = "Å";
    private static final String TOK_ATAN = "Ç";
    
    // Hyperbolic tokens are not supported on this device
    private static final String TOK_SINH = "\000";
    private static final String TOK_COSH = "\000";
    private static final String TOK_TANH = "\000";
    
    private static final String TOK_ASINH = "\000";
    private static final String TOK_ACOSH = "\000";
    private static final String TOK_ATANH = "\000";
    
    private static final String TOK_ADD = "p";
    private static final String TOK_SUB = "q";
    private static final String TOK_MUL = "\u0082";
    /**
     * Empty, so an implicit product such as 2x is written as its two operands side by side.
     */
    private static final String TOK_IMPLICIT_MUL = "";
    private static final String TOK_DIV = "\u0083";
    
    private static final String TOK_SQRT = "¼";
    private static final String TOK_ABS = "²";
    private static final String TOK_INT = "±";

    private static final String TOK_NATURAL_LOG = "¾";
    private static final String TOK_EXP = "¿";
    private static final String TOK_LOG = "À";
    private static final String TOK_POWER = "Ë";
    
    private static final String TOK_NEGATIVE = "°";
    private static final String TOK_RAND = "«";
    private static final String TOK_PI = "¬";
    private static final String TOK_E = "\000";
  
    private static final String TOK_LPAREN = "\u0010";
    private static final String TOK_RPAREN = "\u0011";

    
    private static final String TOK_SCI_E = ";";  // for sci notation
    private static final String TOK_DECIMAL = ":";
    
    /**
     * Separates the whole part from the fraction in a mixed number; see visit(ASTFraction).
     */
    private static final String TOK_UNIT = "ï";
    private static final String TOK_FRACTION = "ð";
    /**
     * Appended after a fraction only when forPrompt is true.
     */
    private static final String TOK_EOFRAC = "(";

	 // The symbol table for the current expression
	private Map symtab = new Hashtable();
	
	/**
	 * Set only by the constructors; when true, each fraction is followed by TOK_EOFRAC.
	 */
	private boolean forPrompt = false;
	
	public EquationTI73TokenizerVisitor()
	{
		// The default form writes fractions without the TOK_EOFRAC terminator.
		this(false);
	}
	
    public EquationTI73TokenizerVisitor(boolean forPrompt)
	{
    	this.forPrompt = forPrompt;
	}
	
	/**
	 * Called only after symtab.containsKey has matched the key. The cast fails with
	 * ClassCastException if the map holds a value that is not a Number.
	 */
	private Number getValue(String key) {
		return (Number) this.symtab.get(key);
	}

	public void setSymbolTable(Map symtab)
	{
		// Stores the given map itself rather than a copy, so later changes to it are seen by the
		// next identifier lookup.
		this.symtab = symtab;
	}
	
	/**
	 * Fallback for node types without their own overload: prints a notice to standard output and
	 * appends nothing.
	 */
	public Object visit(SimpleNode node, Object data) {
		System.out.println(node + ": acceptor not implemented in subclass?");
		return data; // no children, return data
	}

	public Object visit(ASTStart node, Object data) {
		// Ignores the incoming data and starts a fresh buffer, so each run begins empty. Only the
		// first child is walked, and a tree with no children yields an empty buffer.
		Object nodeStringBuffer = new StringBuffer();
		if (node.jjtGetNumChildren() > 0)
		{
			nodeStringBuffer = node.jjtGetChild(0).jjtAccept(this, nodeStringBuffer);
		}
		return nodeStringBuffer;    
	}

	public Object visit(ASTAdd node, Object data) {
		// Binary operators add no parens of their own; grouping in the output comes from
		// ASTParenExpression nodes, fractions and identifier substitution.
		return visit(node, data, TOK_ADD, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

	public Object visit(ASTSubtract node, Object data) {
		return visit(node, data, TOK_SUB, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

	public Object visit(ASTMult node, Object data) {
		if (node.isImplicitMultiplication())
		{
			return visit(node, data, TOK_IMPLICIT_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
		}
		else
		{
			return visit(node, data, TOK_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
		}	
	}

	public Object visit(ASTDiv node, Object data) {
		return visit(node, data, TOK_DIV, VISIT_TYPE_CHILD_PARENT_CHILD);
	}
  
	public Object visit(ASTIdentifier node, Object data) {
		Object val = node.getName();
		if (symtab.containsKey(val)){
			// Example: x mapped to -2.5 gives TOK_LPAREN, TOK_NEGATIVE, 2.5, TOK_RPAREN. Because
			// of the ^ anchor, only a leading minus becomes the negative token; the minus in an
			// exponent such as E-5 is handled by the number conversion below.
			val = TOK_LPAREN + getValue((String)val).toString().replaceFirst("^-", TOK_NEGATIVE) + TOK_RPAREN;
		}
		// A name found in the symbol table is replaced by its Number value in parens; a name that
		// is missing is written under its own name. Either way it goes through the number
		// conversion, so an 'E' or '.' inside the name is rewritten too.
		return visit(node, data, getNumberAsTI83PlusTokens(val.toString()), VISIT_TYPE_PARENT);
	}
	
	public String getNumberAsTI83PlusTokens(String val)
	{
		// E- must be rewritten before E, or the minus would survive as a plain character. Traced,
		// 1.5E-3 becomes 1.5;°3 and then 1:5;°3. The dot is written [.] because replaceAll takes a
		// regex in which a bare dot matches any character. Every capital E is rewritten, including
		// one inside an identifier name.
		return val.replaceAll("E-", TOK_SCI_E + "°").replaceAll("E", TOK_SCI_E).replaceAll("[.]", TOK_DECIMAL);
	}
		

	public Object visit(ASTNumber node, Object data) {
		// The number's own text form is converted unchanged, so its exponent marker and decimal
		// point become token characters.
		String val = node.getValAsString();
		return visit(node, data, getNumberAsTI83PlusTokens(val), VISIT_TYPE_PARENT);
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
		// Throws instead of appending, so the whole tokenization stops and the partly filled
		// buffer never reaches the caller.
		throw new UnsupportedTokenException(NOT_SUPPORTED, "sinh");
	}

	public Object visit(ASTCosh node, Object data) {
		throw new UnsupportedTokenException(NOT_SUPPORTED, "cosh");
	}

	public Object visit(ASTTanh node, Object data) {
		throw new UnsupportedTokenException(NOT_SUPPORTED, "tanh");
	}

	public Object visit(ASTAsinh node, Object data) {
		throw new UnsupportedTokenException(NOT_SUPPORTED, "asinh");
	}

	public Object visit(ASTAcosh node, Object data) {
		throw new UnsupportedTokenException(NOT_SUPPORTED, "acosh");
	}

	public Object visit(ASTAtanh node, Object data) {
		throw new UnsupportedTokenException(NOT_SUPPORTED, "atanh");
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

	public Object visit(ASTExp node, Object data) {
		return visit(node, data, TOK_EXP, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTLog node, Object data) {
		return visit(node, data, TOK_LOG, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTPower node, Object data) {
		return visit(node, data, TOK_POWER, VISIT_TYPE_CHILD_PARENT_CHILD);
	}

	public Object visit(ASTNegative node, Object data) {
		// Prefix negation of child 0; the same token replaces a leading minus in substituted
		// values and the minus after E in numbers.
		return visit(node, data, TOK_NEGATIVE, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTRand node, Object data) {
		// Leaf token; no child of this node is visited.
		return visit(node, data, TOK_RAND, VISIT_TYPE_PARENT);
	}

	public Object visit(ASTPI node, Object data) {
		return visit(node, data, TOK_PI, VISIT_TYPE_PARENT);
	}

	public Object visit(ASTe node, Object data) {
		throw new UnsupportedTokenException(NOT_SUPPORTED, "e");
	}
	
	public Object visit(ASTParenExpression node, Object data) {
		// Wraps child 0 in explicit paren tokens. The child's return value is not needed because
		// it appends to this same buffer.
		StringBuffer nodeStringBuffer = (StringBuffer)data;
		nodeStringBuffer.append(TOK_LPAREN);  // lparen
		node.jjtGetChild(0).jjtAccept(this, data);
		nodeStringBuffer.append(TOK_RPAREN);  // rparen
		return nodeStringBuffer;
	}
	
	public Object visit(ASTFraction node, Object data) {
		StringBuffer nodeStringBuffer = (StringBuffer)data;
		
		int childNum = 0;

		// Three children are the whole part, numerator and denominator; two are the numerator and
		// denominator. For 1 2/3 this writes 1, TOK_UNIT, 2, TOK_FRACTION, 3, then TOK_EOFRAC when
		// forPrompt is set.
		if (node.jjtGetNumChildren() == 3) // mixed number 
		{
			node.jjtGetChild(childNum++).jjtAccept(this, data);
			nodeStringBuffer.append(TOK_UNIT);
		}
	
		node.jjtGetChild(childNum++).jjtAccept(this, data);
		nodeStringBuffer.append(TOK_FRACTION);
		node.jjtGetChild(childNum++).jjtAccept(this, data);
	
		if (forPrompt) {
			nodeStringBuffer.append(TOK_EOFRAC);
		}
	
		return nodeStringBuffer;
	}
	

	//
	 // CAUTION: Only use with NON ImplicitlyCloseableNodes
	 //
	private Object visit(SimpleNode node, Object data, Object token,
	int visitType) {
		// A visitType other than the three constants appends nothing and still returns the buffer.
		StringBuffer nodeStringBuffer = (StringBuffer)data;
		if (visitType == VISIT_TYPE_PARENT) {
			nodeStringBuffer.append(token);
		} else if (visitType == VISIT_TYPE_PARENT_CHILD) {
			// token first, then the operand
			nodeStringBuffer.append(token);						
			node.jjtGetChild(0).jjtAccept(this, data);
		} else if (visitType == VISIT_TYPE_CHILD_PARENT_CHILD)
		{ 	// left operand, token, right operand
			node.jjtGetChild(0).jjtAccept(this, data);
			nodeStringBuffer.append(token);			
			node.jjtGetChild(1).jjtAccept(this, data);
		}
		return nodeStringBuffer;
	}

	 // Appends a closing paren when the node was closed explicitly
	private Object visit(ImplicitlyCloseableNode node, Object data, Object token,
		int visitType)
	{
		// Runs the normal layout first so that the closing paren lands after the operand.
		visit((SimpleNode) node, data, token, visitType);
		StringBuffer nodeStringBuffer = (StringBuffer)data;
		if (node.isExplicitCloseParen())
			nodeStringBuffer.append(TOK_RPAREN);						
		return nodeStringBuffer;
	}
}
