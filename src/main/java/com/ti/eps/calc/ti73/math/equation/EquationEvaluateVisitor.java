/*
 * Evaluates a parsed expression tree to a number through the math engine of the current
 * MathContext, and carries a three-state isContinuous flag that several operations downgrade.
 * ASTStart creates one ResultData, and every typed visit receives that same object as data. Each
 * node evaluates its children, reads their result at once, and overwrites the result field with
 * its own. Identifiers are resolved through the symbol table: a stored expression string is
 * parsed, evaluated with the same table and context, and written back as a number.
 */
package com.ti.eps.calc.ti73.math.equation;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

public class EquationEvaluateVisitor implements EquationParserVisitor {

    /**
     * Separator placed between the whole part and the numerator of a mixed fraction, in the text
     * handed to parseMathNumber.
     */
    private static final String TOK_UNIT = "\u2423";
    /**
     * Separator placed between numerator and denominator in that same text.
     */
    private static final String TOK_FRACTION = "\uF01E";

    private Map symtab = new Hashtable();
    /**
     * Defaults to the context for device code UNIT_73; setMathContext replaces it, and nested
     * evaluations in getValue use whichever context is current.
     */
    private MathContext mathContext = TiCalc.getMathContext(DBUSDeviceCode.UNIT_73);
    

    /**
     * Resolves a variable by the type of its table entry. A Number is wrapped in a fresh
     * ResultData, a String is evaluated as an expression, and a stored ResultData is returned as
     * the very same object. Example: with a mapped to "b+1" and b mapped to 2, looking up a
     * evaluates b+1 to 3, returns 3 and stores 3 under a.
     */
    private ResultData getValue(String name) {
        ResultData returnval = new ResultData();
        // A missing name yields null here, which fails every instanceof test and so ends in the
        // IllegalArgumentException below; so does a value of any other type.
        Object val = symtab.get(name);
        if (val instanceof Number) {
            returnval.result = (Number)val;
        }
        else if (val instanceof String) {
           // The self-reference check looks for the name as a variable of the expression, not as
           // letters of a function name. Indirect cycles through other variables are not caught
           // here.
           String expressionString = (String)val;
           // catch the case where a=a+1 and remove the possibilty of infinite recursion:
           if (com.ti.eps.calc.java.math.equation.EquationEvaluateVisitor.containsIdentifier(expressionString, name))
               throw new IllegalArgumentException("Can't define variable in terms of itself.");
           com.ti.eps.calc.java.math.equation.Equation equation = new com.ti.eps.calc.java.math.equation.Equation(new StringReader(expressionString));
           // The nested evaluation sees the same symbol table and math context, so the expression
           // may name other variables, which are resolved the same way.
           Number newval = equation.evaluate(symtab, mathContext);
           returnval.result = newval;
           // The nested expression's flag goes into the returned ResultData, but only the number
           // is stored back below. Later lookups of the same name therefore take the Number branch
           // and do not carry this flag.
           returnval.isContinuous = equation.isContinuous();
           // put the newly evaluated value back in the symtab:
           symtab.put(name, newval);
       } else if (val instanceof ResultData) {
           returnval = (ResultData)val;
       }
       else throw new IllegalArgumentException("Variable " + name + " is not a number or a string representation of an equation.");
       return returnval;
    }
    
    /**
     * The given map is used directly, so string entries evaluated by getValue are overwritten in
     * it.
     */
    public void setSymbolTable(Map symtab) {
        this.symtab = symtab;
    }

    public void setMathContext(MathContext mathContext) {
        this.mathContext = mathContext;
    }

    /**
     * Fallback for a node type without a typed overload; it only logs and returns data unchanged,
     * so no result is computed for such a node.
     */
    public Object visit(SimpleNode node, Object data) {
        System.out.println(node + ": acceptor not implemented in subclass?");
        return data;
    }

    /**
     * The ResultData created here is the object that the typed visits receive as data. An empty
     * tree evaluates to Integer 0. Otherwise the method returns whatever the first child returns;
     * for a lone identifier, that is the object from getValue rather than the one created here.
     */
    public Object visit(ASTStart node, Object data) {
        ResultData returnval = new ResultData();

        if (node.jjtGetNumChildren() > 0)
            returnval = (ResultData) node.jjtGetChild(0).jjtAccept(this, returnval);
        else
            returnval.result = new Integer(0);

        return returnval;
    }

    /**
     * Both children write into the same ResultData, so each child's result is read into a local
     * right after that child is visited; reading only after both visits would see the right
     * operand twice. Example: for 2+3, val1 takes 2, the shared result then becomes 3, and the sum
     * 5 is stored last.
     */
    public Object visit(ASTAdd node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val1;
       Number val2;

       val1 = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       val2 = ((ResultData) node.jjtGetChild(1).jjtAccept(this, resultData)).result;
       // Addition leaves isContinuous untouched, as do subtraction, multiplication, sin, cos,
       // atan, tanh, asinh, abs, negation, the two constants, parentheses, tenToX, inverse and
       // square.
       resultData.result = mathContext.getMathEngine().add(val1, val2, mathContext);
       return resultData;
    }

    public Object visit(ASTSubtract node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val1;
       Number val2;
 
       val1 = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       val2 = ((ResultData) node.jjtGetChild(1).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().subtract(val1, val2, mathContext);
       return resultData;
    }

    public Object visit(ASTMult node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val1;
       Number val2;

       val1 = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       val2 = ((ResultData) node.jjtGetChild(1).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().mult(val1, val2, mathContext);
       return resultData;
    }

    public Object visit(ASTDiv node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val1;
        Number val2;

        val1 = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        val2 = ((ResultData) node.jjtGetChild(1).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().divide(val1, val2, mathContext);
        // a division may be discontinuous, so a definite "continuous" becomes unknown:
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    /**
     * Returns the ResultData from getValue instead of the shared one passed in; operator nodes
     * take only its result field, so its flag is not merged into the shared object.
     */
    public Object visit(ASTIdentifier node, Object data) {
        return getValue(node.getName());
    }

    /**
     * The literal is converted through the current math context rather than into a fixed Java
     * number type.
     */
    public Object visit(ASTNumber node, Object data) {
        ResultData resultData = (ResultData) data;
        resultData.result = node.getValAsNumber(mathContext);
        return resultData;
    }

    public Object visit(ASTSin node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().sin(val, mathContext);
       return resultData;
    }

    public Object visit(ASTCos node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().cos(val, mathContext);
       return resultData;
    }

    public Object visit(ASTTan node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().tan(val, mathContext);
       // tan may be discontinuous, so a definite "continuous" becomes unknown:
       resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
       return resultData;
    }

    public Object visit(ASTAsin node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().asin(val, mathContext);
        // Same downgrade as in division: TRUE becomes null (unknown), while FALSE and null pass
        // through unchanged, so these steps never raise the flag to TRUE. Example: a flag of TRUE
        // reads null after asin, and a flag of FALSE stays FALSE.
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTAcos node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().acos(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTAtan node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().atan(val, mathContext);
        return resultData;
    }

    public Object visit(ASTSinh node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().sinh(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTCosh node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().cosh(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTTanh node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().tanh(val, mathContext);
       return resultData;
    }

    public Object visit(ASTAsinh node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().asinh(val, mathContext);
        return resultData;
    }

    public Object visit(ASTAcosh node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().acosh(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTAtanh node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().atanh(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTSqrt node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().sqrt(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTAbs node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().abs(val, mathContext);
       return resultData;
    }

    public Object visit(ASTInt node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().floor(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTNaturalLog node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().naturalLog(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTExp node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().exp(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTLog node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().log(val, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTPower node, Object data) {
        ResultData resultData = (ResultData) data;
        Number basedata;
        Number exponent;
 
        basedata = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        exponent = ((ResultData) node.jjtGetChild(1).jjtAccept(this, resultData)).result;
        // Child 0 is the base and child 1 the exponent, and each is read right after its own visit
        // for the same reason as in addition.
        resultData.result = mathContext.getMathEngine().power(basedata, exponent, mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTNegative node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().negative(val, mathContext);
       return resultData;
    }

    /**
     * Has no children; the value comes from the engine's random call, and the flag is downgraded
     * as in division.
     */
    public Object visit(ASTRand node, Object data) {
        ResultData resultData = (ResultData) data;
        resultData.result = mathContext.getMathEngine().random(mathContext);
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }

    public Object visit(ASTPI node, Object data) {
       ResultData resultData = (ResultData) data;
       resultData.result = mathContext.getMathEngine().pi(mathContext);
       return resultData;
    }
    
    public Object visit(ASTe node, Object data) {
        ResultData resultData = (ResultData) data;
        resultData.result = mathContext.getMathEngine().e(mathContext);
        return resultData;
    }

    public Object visit(ASTParenExpression node, Object data) {
        ResultData resultData = (ResultData) data;
 
        // Copying only the result field keeps the shared object in place even when the inner child
        // returns a different ResultData, as an identifier does.
        resultData.result = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        return resultData;
    }

    public Object visit(ASTTenToX node, Object data) {
        ResultData resultData = (ResultData) data;
        Number val;
 
        val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
        resultData.result = mathContext.getMathEngine().tenToX(val, mathContext);
        return resultData;
    }

    public Object visit(ASTInverse node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().inverse(val, mathContext);
       return resultData;
    }

    public Object visit(ASTSquare node, Object data) {
       ResultData resultData = (ResultData) data;
       Number val;
 
       val = ((ResultData) node.jjtGetChild(0).jjtAccept(this, resultData)).result;
       resultData.result = mathContext.getMathEngine().square(val, mathContext);
       return resultData;
    }

    /**
     * Builds the text of a fraction from the evaluated children and parses it back with
     * parseMathNumber. With three children, the first is the whole part and is followed by
     * TOK_UNIT; the next two are numerator and denominator, joined by TOK_FRACTION. Example:
     * children 1, 2, 3 give 1, TOK_UNIT, 2, TOK_FRACTION, 3 in that order, while children 2 and 3
     * give 2, TOK_FRACTION, 3. Each result is appended in its toString form.
     */
    public Object visit(ASTFraction node, Object data) {
        ResultData resultData = (ResultData) data;
        int i = 0;
        StringBuilder numberBuf = new StringBuilder();

        // Any child count other than three is treated as a plain two-part fraction from the first
        // two children, and any further children are not read.
        if (node.jjtGetNumChildren() == 3) {
            numberBuf.append(((ResultData) node.jjtGetChild(i++).jjtAccept(this, resultData)).result);
            numberBuf.append(TOK_UNIT);
        }
        numberBuf.append(((ResultData) node.jjtGetChild(i++).jjtAccept(this, resultData)).result);
        numberBuf.append(TOK_FRACTION);
        numberBuf.append(((ResultData) node.jjtGetChild(i++).jjtAccept(this, resultData)).result);
        resultData.result = mathContext.parseMathNumber(numberBuf.toString());
        // After parsing, the flag is downgraded as in division.
        resultData.isContinuous = (resultData.isContinuous==Boolean.TRUE) ? null : resultData.isContinuous;
        return resultData;
    }
}
