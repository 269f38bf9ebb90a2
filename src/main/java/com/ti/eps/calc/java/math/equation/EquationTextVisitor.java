package com.ti.eps.calc.java.math.equation;

import java.util.Hashtable;
import java.util.Map;

/**
 * <p/>
 * Purpose: Implementation of EquationParserVisitor to return a plain text string for the parsed equation
 */
public class EquationTextVisitor implements EquationParserVisitor {

    // types of visits
    private final static int VISIT_TYPE_PARENT = 0;
    /**
     * Prefix-style visit: append the token, then render child 0, so functions and unary minus put
     * their operator first.
     */
    private final static int VISIT_TYPE_PARENT_CHILD = 1;
    /**
     * Infix visit: render child 0, the token, then child 1. The node must have at least two
     * children.
     */
    private final static int VISIT_TYPE_CHILD_PARENT_CHILD = 2;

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
     * Empty token, so an implicit product such as 2x renders with nothing between its operands, as
     * it was typed.
     */
    private static final String TOK_IMPLICIT_MUL = "";
    private static final String TOK_DIV = "/";

    private static final String TOK_SQRT = "sqrt(";
    private static final String TOK_ABS = "abs(";
    private static final String TOK_INT = "int(";
    private static final String TOK_NATURAL_LOG = "ln(";
    private static final String TOK_EXP = "exp(";
    private static final String TOK_LOG = "log(";
    private static final String TOK_POWER = "^";
    /**
     * Same text as TOK_SUB; which one is used depends only on whether the node has one child or
     * two.
     */
    private static final String TOK_NEGATIVE = "-";

    private static final String TOK_RAND = "rand";
    private static final String TOK_PI = "PI";
    private static final String TOK_E = "e";

    private static final String TOK_LPAREN = "(";
    private static final String TOK_RPAREN = ")";
    /**
     * Appended between the whole-number unit and the numerator of a mixed fraction.
     */
    private static final String TOK_UNIT = "\u2423";
    /**
     * Appended before the denominator of a fraction.
     */
    private static final String TOK_FRACTION = "\uF01E";

    /**
     * The symbol table.
     */
    private Map symtab = new Hashtable();

    /**
     * Get the value of an identifier from the symbol table.
     *
     * @param name ident name
     * @return Number value, if identifier exists
     */
    private Number getValue(String name) {
        // Throws ClassCastException if the stored value is not a Number.
        return (Number) symtab.get(name);
    }

    /**
     * Set the symbol table for the evaluations.
     *
     * @param symtab symbol table to use
     */
    public void setSymbolTable(Map symtab) {
        // The map is stored as given, not copied, so later changes by the caller show up in later
        // visits.
        this.symtab = symtab;
    }


    /**
     * SimpleNode acceptor for default. USED ONLY IF THE PARSER ENCOUNTERS AN UNSUPPORTED NODE.
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(SimpleNode node, Object data) {
        System.out.println(node + ": acceptor not implemented in subclass?");
        return data;
    }

    /**
     * ASTStart acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTStart node, Object data) {
        // Every visit appends into this one buffer and returns it, so the result is the whole
        // text. With no child the result is an empty buffer.
        Object rc = new StringBuffer();
        if (node.jjtGetNumChildren() > 0) {
            // Only child 0 is rendered; any further children of the start node are ignored.
            rc = node.jjtGetChild(0).jjtAccept(this, rc);
        }
        return rc;
    }

    /**
     * ASTAdd acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAdd node, Object data) {
        return visit(node, data, TOK_ADD, VISIT_TYPE_CHILD_PARENT_CHILD);
    }

    /**
     * ASTSubtract acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTSubtract node, Object data) {
        return visit(node, data, TOK_SUB, VISIT_TYPE_CHILD_PARENT_CHILD);
    }

    /**
     * ASTMult acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTMult node, Object data) {
        return node.isImplicitMultiplication() ?
                visit(node, data, TOK_IMPLICIT_MUL, VISIT_TYPE_CHILD_PARENT_CHILD) :
                visit(node, data, TOK_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
    }

    /**
     * ASTDiv acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTDiv node, Object data) {
        return visit(node, data, TOK_DIV, VISIT_TYPE_CHILD_PARENT_CHILD);
    }

    /**
     * ASTIdentifier acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTIdentifier node, Object data) {
        // getName() is stored as an Object so that a symbol-table value can take its place below.
        Object tok = node.getName();

        // When the name is in the table, its Number value is printed instead of the name, so x
        // with x=3 renders as "3".
        if (symtab.containsKey(tok)) {
            // tok exists in the symbol table - get the value and return that instead
            tok = getValue((String) tok);
        }

        // The token goes to append(Object), which uses its toString(), so Number values print in
        // their own format.
        return visit(node, data, tok, VISIT_TYPE_PARENT);
    }

    /**
     * ASTNumber acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTNumber node, Object data) {
        // Uses the node's own string form of the number, not a reformatted value.
        return visit(node, data, node.getValAsString(), VISIT_TYPE_PARENT);
    }

    /**
     * ASTSin acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTSin node, Object data) {
        return visit(node, data, TOK_SIN, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTCos acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTCos node, Object data) {
        return visit(node, data, TOK_COS, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTTan acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTTan node, Object data) {
        return visit(node, data, TOK_TAN, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAsin acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAsin node, Object data) {
        return visit(node, data, TOK_ASIN, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAcos acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAcos node, Object data) {
        return visit(node, data, TOK_ACOS, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAtan acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAtan node, Object data) {
        return visit(node, data, TOK_ATAN, VISIT_TYPE_PARENT_CHILD);
    }


    /**
     * ASTSinh acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTSinh node, Object data) {
        return visit(node, data, TOK_SINH, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTCosh acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTCosh node, Object data) {
        return visit(node, data, TOK_COSH, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTTanh acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTTanh node, Object data) {
        return visit(node, data, TOK_TANH, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAsinh acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAsinh node, Object data) {
        return visit(node, data, TOK_ASINH, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAcosh acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAcosh node, Object data) {
        return visit(node, data, TOK_ACOSH, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAtanh acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAtanh node, Object data) {
        return visit(node, data, TOK_ATANH, VISIT_TYPE_PARENT_CHILD);
    }


    /**
     * ASTSqrt acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTSqrt node, Object data) {
        return visit(node, data, TOK_SQRT, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTAbs acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTAbs node, Object data) {
        return visit(node, data, TOK_ABS, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTInt acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTInt node, Object data) {
        return visit(node, data, TOK_INT, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTNaturalLog acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTNaturalLog node, Object data) {
        return visit(node, data, TOK_NATURAL_LOG, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTExp acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTExp node, Object data) {
        return visit(node, data, TOK_EXP, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTLog acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTLog node, Object data) {
        return visit(node, data, TOK_LOG, VISIT_TYPE_PARENT_CHILD);
    }


    /**
     * ASTPower acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTPower node, Object data) {
        return visit(node, data, TOK_POWER, VISIT_TYPE_CHILD_PARENT_CHILD);
    }

    /**
     * ASTNegative acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTNegative node, Object data) {
        return visit(node, data, TOK_NEGATIVE, VISIT_TYPE_PARENT_CHILD);
    }

    /**
     * ASTRand acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTRand node, Object data) {
        return visit(node, data, TOK_RAND, VISIT_TYPE_PARENT);
    }

    /**
     * ASTPI acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTPI node, Object data) {
        return visit(node, data, TOK_PI, VISIT_TYPE_PARENT);
    }

    /**
     * ASTe acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTe node, Object data) {
        return visit(node, data, TOK_E, VISIT_TYPE_PARENT);
    }

    /**
     * ASTParenExpression acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTParenExpression node, Object data) {
        // Parentheses are written back because the tree keeps grouping as a node, not as tokens.
        StringBuffer result = (StringBuffer) data;
        result.append(TOK_LPAREN);
        node.jjtGetChild(0).jjtAccept(this, data);
        result.append(TOK_RPAREN);
        return result;
    }

    /**
     * ASTFraction acceptor
     *
     * @param node node to be visited
     * @param data user data
     * @return Object result of visit
     */
    public Object visit(ASTFraction node, Object data) {
        StringBuffer result = (StringBuffer) data;
        // Children are taken in order: whole part, then optional unit, then the last part after
        // the fraction mark.
        int childIndex = 0;

        node.jjtGetChild(childIndex++).jjtAccept(this, data);

        // Three children mean a mixed fraction. With two, the unit mark is left out: 1 and 2 give
        // "1" + fraction mark + "2".
        if (node.jjtGetNumChildren() == 3) {
            result.append(TOK_UNIT);
            node.jjtGetChild(childIndex++).jjtAccept(this, data);
        }

        result.append(TOK_FRACTION);
        node.jjtGetChild(childIndex++).jjtAccept(this, data);

        return result;
    }

    /**
     * Visit and acceptor driver
     *
     * @param node      node being visited
     * @param data      additional data
     * @param nodeToken token to be set into the visitation
     * @param type      type of visiation
     * @return Object result of visit
     */
    private Object visit(SimpleNode node, Object data, Object nodeToken, int type) {
        // data must be a StringBuffer; anything else throws ClassCastException.
        StringBuffer result = (StringBuffer) data;

        // Any type value other than the three constants appends nothing.
        if (type == VISIT_TYPE_PARENT) {
            result.append(nodeToken);
        } else if (type == VISIT_TYPE_PARENT_CHILD) {
            result.append(nodeToken);
            node.jjtGetChild(0).jjtAccept(this, data);
        } else if (type == VISIT_TYPE_CHILD_PARENT_CHILD) {
            node.jjtGetChild(0).jjtAccept(this, data);
            result.append(nodeToken);
            node.jjtGetChild(1).jjtAccept(this, data);
        }
        return result;
    }


    /**
     * Visit and acceptor driver that also appends the closing parenthesis when it was given explicitly
     *
     * @param node      node being visited
     * @param data      additional data
     * @param nodeToken token to be set into the visitation
     * @param type      type of visiation
     * @return Object result of visit
     */
    private Object visit(ImplicitlyCloseableNode node, Object data, Object nodeToken, int type) {
        // The text is built first; the ")" is added after it, and only if the user typed it, so an
        // implicitly closed "sin(x" stays unbalanced.
        visit((SimpleNode) node, data, nodeToken, type);
        StringBuffer result = (StringBuffer) data;
        if (node.isExplicitCloseParen()) {
            result.append(TOK_RPAREN);
        }

        return result;
    }
}
