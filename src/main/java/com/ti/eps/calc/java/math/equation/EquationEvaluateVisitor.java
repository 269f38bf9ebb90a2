package com.ti.eps.calc.java.math.equation;

import com.ti.eps.calc.java.math.JavaMathContext;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

/**
 * The JAVA equation visitor - evaluates the parsed equation tree.
 */
public class EquationEvaluateVisitor implements EquationParserVisitor {
	private Map symtab = new Hashtable();
	private MathContext mathContext = JavaMathContext.getInstance();
	
	/**
	 * These tokens separate the unit from the fraction and the numerator from the denominator in
	 * the fraction text passed to parseMathNumber.
	 */
	private static final String TOK_UNIT = "\u2423";
	private static final String TOK_FRACTION = "\uf01e";
	
	/**
	 * Returns the value of a variable. It figures out how to get the value
	 * based on how it's stored in the symtab. So it could be an Integer or
	 * Double, it could be a String representation of an equation, or it could
	 * be a ResultData object that contains the above as well as an isContinuous
	 * flag.
	 */
	private ResultData getValue(String ident) {
		ResultData rData = new ResultData();
		Object value = symtab.get(ident);
		//We got a number, just return it.
		if (value instanceof Number) {
			rData.result = (Number)value;
		}
		else if (value instanceof String) {
			//We got a string we have to parse it.
			String eqnStr = (String)value;
			// The check looks for the name as a variable of the equation, not as letters of a
			// function name or another token.
			if (containsIdentifier(eqnStr, ident)) {
				throw new IllegalArgumentException(
					"Can't define variable in terms of itself."
					);
			}
			Equation e = new Equation(new StringReader(eqnStr));
			// The nested equation is evaluated against the same symbol table, so it can refer to
			// other variables.
			Number result = e.evaluate(symtab, this.mathContext);
			rData.result = result;
			rData.isContinuous = e.isContinuous();
			//Cache the value in case we call again.
			symtab.put(ident, result);
		}
		else if (value instanceof ResultData) {
			rData = (ResultData)value;
		}
		else {
			// A missing variable ends up here too, because a null value matches none of the types
			// above.
			throw new IllegalArgumentException(
				"Variable " +
				ident +
				" is not a number or a string representation of an equation."
				);
		}
		return rData;
	}

	/**
	 * Returns true if the equation text eqnStr uses the variable ident. Only identifier tokens
	 * count, so the X of "exp(" or the P of "PI" does not, while "XY" uses both X and Y.
	 */
	public static boolean containsIdentifier(String eqnStr, String ident) {
		EquationParserTokenManager tokens =
			new EquationParserTokenManager(new SimpleCharStream(new StringReader(eqnStr)));
		try {
			for (Token t = tokens.getNextToken(); t.kind != EquationParserConstants.EOF;
					t = tokens.getNextToken()) {
				if (t.kind == EquationParserConstants.IDENTIFIER && t.image.equals(ident)) {
					return true;
				}
			}
		}
		catch (TokenMgrError e) {
			// The rest is no token; the Equation made of the text reports it as invalid.
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSymbolTable(Map symtab) {
		this.symtab = symtab;
	}

	public void setMathContext(MathContext mathContext) {
		this.mathContext = mathContext;
	}

	public Object visit(SimpleNode node, Object data) {
		// This is reached only for node types that have no specific visit overload.
		System.out.println(node + ": acceptor not implemented in subclass?");
		return data;
	}

	/**
	 * As this is an equation - it returns explicitly a ResultData object in the
	 * data field.
	 */
	public Object visit(ASTStart node, Object data) {
		ResultData currentResultData = new ResultData();
		int chNum = node.jjtGetNumChildren();
		if (chNum > 0) {
			// Only the first child is evaluated, and its ResultData becomes the whole result.
			currentResultData = (ResultData) node.jjtGetChild(0).jjtAccept(this, currentResultData);
		}
		else {
			// An empty equation evaluates to 0.
			currentResultData.result = new Integer(0);
		}
		return currentResultData;
	}

	/**
	 * Returns the sum of its children.
	 */
	public Object visit(ASTAdd node, Object data) {
		ResultData result = (ResultData) data;
		// Both children write into the same ResultData, so each child's value must be read right
		// after its call, before the next call overwrites it.
		Number valLeft = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		Number valRight = ((ResultData)node.jjtGetChild(1).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().add(valLeft, valRight, mathContext);
		return result;
	}

	/**
	 * Returns the value of its left child minus the value of its right child.
	 */
	public Object visit(ASTSubtract node, Object data) {
		ResultData result = (ResultData) data;
		Number valLeft = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		Number valRight = ((ResultData)node.jjtGetChild(1).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().subtract(valLeft, valRight, mathContext);
		return result;
	}

	/**
	 * Returns the product of its children.
	 */

	public Object visit(ASTMult node, Object data) {
		ResultData result = (ResultData) data;
		Number valLeft = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		Number valRight = ((ResultData)node.jjtGetChild(1).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().mult(valLeft, valRight, mathContext);
		return result;
	}

	/**
	 * Returns the value of its left child divided by its right child.
	 */

	public Object visit(ASTDiv node, Object data) {
		ResultData result = (ResultData) data;
		Number valLeft = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		Number valRight = ((ResultData)node.jjtGetChild(1).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().divide(valLeft, valRight, mathContext);
		// A TRUE continuity flag is reset to null, which marks the result as possibly
		// discontinuous. FALSE stays FALSE.
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the value of the variable from the string table.
	 * 
	 * @see getValue()
	 */
	public Object visit(ASTIdentifier node, Object data) {
		// The value comes back as its own ResultData, not as the shared data object.
		return getValue(node.getName());
	}

	/**
	 * Returns the MathNumber parsed from the node array string.
	 * 
	 * @see getValAsNumber()
	 */
	public Object visit(ASTNumber node, Object data) {
		ResultData result = (ResultData) data;
		result.result = node.getValAsNumber(this.mathContext);
		return result;
	}

	/**
	 * Returns the sine of its first child.
	 */
	public Object visit(ASTSin node, Object data) {
		ResultData result = (ResultData) data;

		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().sin(value, mathContext);
		return result;
	}

	/**
	 * Returns the cosine of its first child.
	 */

	public Object visit(ASTCos node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().cos(value, mathContext);
		return result;
	}

	/**
	 * Returns the tangent of its first child.
	 */
	public Object visit(ASTTan node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().tan(value, mathContext);
		// Tan can jump, so a TRUE continuity flag is reset here, the same as for division.
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the inverse sine of its first child.
	 */
	public Object visit(ASTAsin node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().asin(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the inverse cosine of its first child.
	 */
	public Object visit(ASTAcos node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().acos(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the inverse tangent of its first child.
	 */
	public Object visit(ASTAtan node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().atan(value, mathContext);
		return result;
	}

	/**
	 * Returns the hyperbolic sine of its first child.
	 */
	public Object visit(ASTSinh node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().sinh(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the hyperbolic cosine of its first child.
	 */
	public Object visit(ASTCosh node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().cosh(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the hyperbolic tangent of its first child.
	 */
	public Object visit(ASTTanh node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().tanh(value, mathContext);
		return result;
	}

	/**
	 * Returns the inverse hyperbolic sine of its first child.
	 */
	public Object visit(ASTAsinh node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().asinh(value, mathContext);
		return result;
	}

	/**
	 * Returns the inverse hyperbolic cosine of its first child.
	 */
	public Object visit(ASTAcosh node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().acosh(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the inverse hyperbolic tangent of its first child.
	 */
	public Object visit(ASTAtanh node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().atanh(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the square root of its first child.
	 */
	public Object visit(ASTSqrt node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().sqrt(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the absolute value of its first child.
	 */
	public Object visit(ASTAbs node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().abs(value, mathContext);
		return result;
	}

	/**
	 * Returns the greatest integer less than or equal to its first child.
	 */
	public Object visit(ASTInt node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().floor(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the natural log of its first child.
	 */
	public Object visit(ASTNaturalLog node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().naturalLog(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns a value representing 'e' the exponential constant to the power of 
	 * it's first child.
	 */
	public Object visit(ASTExp node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().exp(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the log base 10 of its first child.
	 */
	public Object visit(ASTLog node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().log(value, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the value of its first child raised to the power of its second
	 * child.
	 */
	public Object visit(ASTPower node, Object data) {
		ResultData result = (ResultData) data;
		node.jjtGetChild(0).jjtAccept(this, result);
		// The left child is evaluated a second time here. Its value is read from this call.
		Number valLeft = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		Number valRight = ((ResultData)node.jjtGetChild(1).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().power(valLeft, valRight, mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the negative of its first child.
	 */
	public Object visit(ASTNegative node, Object data) {
		ResultData result = (ResultData) data;
		Number value = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		result.result = mathContext.getMathEngine().negative(value, mathContext);
		return result;
	}

	/**
	 * Returns a random generated number.
	 */
	public Object visit(ASTRand node, Object data) {
		ResultData result = (ResultData) data;
		// A random value can change from one call to the next, so continuity is cleared.
		result.result = mathContext.getMathEngine().random(mathContext);
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}

	/**
	 * Returns the constant PI.
	 */
	public Object visit(ASTPI node, Object data) {
		ResultData result = (ResultData) data;
		result.result = mathContext.getMathEngine().pi(mathContext);
		return result;
	}

	/**
	 * Returns the constant 'e', the exponential constant.
	 */

	public Object visit(ASTe node, Object data) {
		// the exponential constant e
		ResultData result = (ResultData) data;
		result.result = mathContext.getMathEngine().e(mathContext);
		return result;
	}

	/**
	 * Returns the value contained within the operator mark.
	 */
	public Object visit(ASTParenExpression node, Object data) {
		// get the expression inside the parent
		// it should have the form ( ... ), where ... could
		// be a simple number, a variable, or a complicated expression
		ResultData result = (ResultData) data;
		result.result = ((ResultData)node.jjtGetChild(0).jjtAccept(this, result)).result;
		return result;
	}

	/**
	 * Creates a fraction from the children - an optional whole unit when
	 * there are three children, then the numerator and the denominator - and
	 * parses it as a number.
	 */
	public Object visit(ASTFraction node, Object data) {
		ResultData result = (ResultData) data;
		StringBuilder tmp = new StringBuilder();
		int childNum = 0;
		
		// With three children the first one is the whole unit, as in a mixed number. Otherwise the
		// numerator comes first.
		if (node.jjtGetNumChildren() == 3) {
			//Mixed fraction
			Object unit =
				((ResultData)node.jjtGetChild(childNum++).jjtAccept(this, result)).result;
			tmp.append( unit );
			tmp.append( TOK_UNIT );
		}
		
		Object numerator =
			((ResultData)node.jjtGetChild(childNum++).jjtAccept(this, result)).result;
		Object denominator =
			((ResultData)node.jjtGetChild(childNum++).jjtAccept(this, result)).result;

		tmp.append( numerator );
		tmp.append( TOK_FRACTION );
		tmp.append( denominator );
		
		// The fraction is built as text and parsed back into a number, so the parser must
		// understand both tokens.
		result.result = (Number) mathContext.parseMathNumber(tmp.toString());
		result.isContinuous = (result.isContinuous == Boolean.TRUE) ? null : result.isContinuous;
		return result;
	}
}
