/*
 * Turns a parsed equation tree into a string of calculator token characters by walking it as a
 * visitor that appends into one StringBuffer. visit(ASTStart) creates that buffer and passes it
 * down as data. Every other visit casts data to StringBuffer, appends to it and returns the same
 * buffer. Most node kinds go through the private visit helper, whose visit type constant chooses
 * leaf, prefix or infix order. Numbers, and identifiers after they are swapped for symbol table
 * values, are converted by getNumberAsTI83PlusTokens. Hyperbolic functions and e are written as
 * tokens, and fractions are spelled out as parenthesized division.
 */
package com.ti.eps.calc.java.math.equation;

import java.util.Hashtable;
import java.util.Map;

public class EquationTI83PlusTokenizerVisitor implements EquationParserVisitor {

	/**
	 * Layouts for the private visit helper. PARENT appends only the token. PARENT_CHILD appends
	 * the token, then child 0. CHILD_PARENT_CHILD appends child 0, the token, then child 1.
	 */
	private static final int VISIT_TYPE_PARENT = 0;
	private static final int VISIT_TYPE_PARENT_CHILD = 1;
	private static final int VISIT_TYPE_CHILD_PARENT_CHILD = 2;
    
    private static final String TOK_SIN = "\u00c2";
    private static final String TOK_COS = "Ä";
    private static final String TOK_TAN = "Æ";
    private static final String TOK_ASIN = "Ã";
    private static final String TOK_ACOS = "Å";
    private static final String TOK_ATAN = "Ç";
    private static final String TOK_SINH = "È";
    private static final String TOK_COSH = "Ê";
    private static final String TOK_TANH = "Ì";
    
    private static final String TOK_ASINH = "É";
    private static final String TOK_ACOSH = "Ë";
    private static final String TOK_ATANH = "Í";
    private static final String TOK_ADD = "p";
    private static final String TOK_SUB = "q";
    private static final String TOK_MUL = "\u0082";
    /**
     * Empty, so an implicit product such as 2x is written as its operands side by side.
     */
    private static final String TOK_IMPLICIT_MUL = "";
    private static final String TOK_DIV = "\u0083";
    
    private static final String TOK_SQRT = "¼";
    private static final String TOK_ABS = "²";
    private static final String TOK_INT = "±";

    private static final String TOK_NATURAL_LOG = "¾";
    private static final String TOK_EXP = "¿";
    private static final String TOK_LOG = "À";
    private static final String TOK_POWER = "ð";
    
    private static final String TOK_NEGATIVE = "°";
    private static final String TOK_RAND = "«";
    private static final String TOK_PI = "¬";
    /**
     * Longer than one character and appended exactly as given.
     */
    private static final String TOK_E = "»1";
  
    private static final String TOK_LPAREN = "\u0010";
    private static final String TOK_RPAREN = "\u0011";

    private static final String TOK_SCI_E = ";";  // for sci notation
    private static final String TOK_DECIMAL = ":";
    
	 // The symbol table for the current expression
	private Map symtab = new Hashtable();  
	
	/**
	 * Called only after containsKey has matched. The cast fails with ClassCastException if the
	 * stored value is not a Number.
	 */
	private Number getValue(String key) {
		return (Number) this.symtab.get(key);
	}

	public void setSymbolTable(Map symtab)
	{
		// Keeps the caller's map rather than a copy, so changes the caller makes later are seen by
		// later identifier visits.
		this.symtab = symtab;
	}
	
	/**
	 * Fallback for node types without their own overload: prints a notice and appends nothing.
	 */
	public Object visit(SimpleNode node, Object data) {
		System.out.println(node + ": acceptor not implemented in subclass?");
		return data; // no children, return data
	}

	public Object visit(ASTStart node, Object data) {
		// Ignores the incoming data and starts an empty buffer. Only the first child is walked,
		// and a childless tree returns an empty buffer.
		Object nodeStringBuffer = new StringBuffer();
		if (node.jjtGetNumChildren() > 0)
		{
			nodeStringBuffer = node.jjtGetChild(0).jjtAccept(this, nodeStringBuffer);
		}
		return nodeStringBuffer;    
	}

	public Object visit(ASTAdd node, Object data) {
		// Infix operators add no parens; grouping in the output comes only from ASTParenExpression
		// nodes, fractions and identifier substitution.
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
		// A name found in the symbol table is replaced by its Number value in parens; otherwise
		// the name itself is tokenized. Either way an 'E' or '.' inside it is rewritten.
		if (symtab.containsKey(val)){
			// Example: y mapped to -4 gives TOK_LPAREN, TOK_NEGATIVE, 4, TOK_RPAREN. Only a
			// leading minus is swapped because of the ^ anchor; an exponent's minus is left to the
			// conversion below.
			val = TOK_LPAREN + getValue((String)val).toString().replaceFirst("^-", TOK_NEGATIVE) + TOK_RPAREN;
		}
		return visit(node, data, getNumberAsTI83PlusTokens(val.toString()), VISIT_TYPE_PARENT);
	}
	
	public String getNumberAsTI83PlusTokens(String val)
	{
		// E- is replaced before E, so the exponent's sign becomes the same character as
		// TOK_NEGATIVE. Traced, 2.5E-4 becomes 2.5;°4 and then 2:5;°4. The dot is bracketed
		// because replaceAll treats its pattern as a regex, where a bare dot matches any
		// character.
		return val.replaceAll("E-", TOK_SCI_E + "°").replaceAll("E", TOK_SCI_E).replaceAll("[.]", TOK_DECIMAL);
	}
		

	public Object visit(ASTNumber node, Object data) {
		// The number's text form is converted as is, turning its decimal point and exponent into
		// token characters.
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
		// Like the other functions, each hyperbolic function and inverse is written as a prefix
		// token followed by child 0.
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
		// Prefix negation of child 0, written with the same token used for negative substituted
		// values.
		return visit(node, data, TOK_NEGATIVE, VISIT_TYPE_PARENT_CHILD);
	}

	public Object visit(ASTRand node, Object data) {
		// Leaf token; no child is visited.
		return visit(node, data, TOK_RAND, VISIT_TYPE_PARENT);
	}

	public Object visit(ASTPI node, Object data) {
		return visit(node, data, TOK_PI, VISIT_TYPE_PARENT);
	}

	public Object visit(ASTe node, Object data) {
		// Appended as a leaf with the multi-character TOK_E string.
		return visit(node, data, TOK_E, VISIT_TYPE_PARENT);
	}
	
	public Object visit(ASTParenExpression node, Object data) {
		// Wraps child 0 in explicit paren tokens. Its return value can be ignored because it
		// appends to this same buffer.
		StringBuffer nodeStringBuffer = (StringBuffer)data;
		nodeStringBuffer.append(TOK_LPAREN);  // lparen
		node.jjtGetChild(0).jjtAccept(this, data);
		nodeStringBuffer.append(TOK_RPAREN);  // rparen
		return nodeStringBuffer;
	}	
	
	public Object visit(ASTFraction node, Object data) {
	   StringBuffer nodeStringBuffer = (StringBuffer)data;

	   int childNum = 0;

	   // The fraction is wrapped in parens, and a mixed number is emitted as an explicit sum
	   // inside them. For example, 2/3 becomes ((2)/(3)) and 1 2/3 becomes ((1)+(2)/(3)), which
	   // keeps the expression's precedence without needing a fraction token.
	   nodeStringBuffer.append(TOK_LPAREN);   // opens the whole fraction
	   // With three children, child 0 is the whole part and children 1 and 2 are the numerator and
	   // denominator. With two children, childNum starts the numerator at 0.
	   if (node.jjtGetNumChildren() == 3) // mixed number 
	   {
		   nodeStringBuffer.append(TOK_LPAREN);   // Left Paren whole part
		   node.jjtGetChild(childNum++).jjtAccept(this, data);
		   nodeStringBuffer.append(TOK_RPAREN);   // Right Paren whole part
		   nodeStringBuffer.append(TOK_ADD);      // whole part plus fraction
	   }
   
	   nodeStringBuffer.append(TOK_LPAREN);    // Left Paren numerator
	   node.jjtGetChild(childNum++).jjtAccept(this, data);
	   nodeStringBuffer.append(TOK_RPAREN);   // Right Paren numerator
	   nodeStringBuffer.append(TOK_DIV);      // divider
	   nodeStringBuffer.append(TOK_LPAREN);    // Left Paren denominator
	   node.jjtGetChild(childNum++).jjtAccept(this, data);
	   nodeStringBuffer.append(TOK_RPAREN);   // Right Paren denominator
   
	   nodeStringBuffer.append(TOK_RPAREN);   // close off the fraction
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
		// Writes the normal layout first, so the optional closing paren follows the operand.
		visit((SimpleNode) node, data, token, visitType);
		StringBuffer nodeStringBuffer = (StringBuffer)data;
		if (node.isExplicitCloseParen())
			nodeStringBuffer.append(TOK_RPAREN);						
		return nodeStringBuffer;
	}
}
