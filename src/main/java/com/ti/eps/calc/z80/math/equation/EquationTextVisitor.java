/*
 * Walks a parsed equation tree and rebuilds it as infix text in a single StringBuffer, which every
 * visit method receives as data, appends to and returns. The ASTStart visit creates the buffer and
 * passes it to the root's first child. Most node types pick a token and one of three layouts
 * through the shared private helper. Exp, ten-to-x, inverse, square, paren and fraction nodes
 * write their own layouts. Identifiers found in the symbol table are printed as their mapped value
 * instead of their name.
 */
package com.ti.eps.calc.z80.math.equation;

import java.util.Hashtable;
import java.util.Map;

public class EquationTextVisitor implements EquationParserVisitor {
    
    /**
     * These select the layout in the private helper. PARENT appends only the token. PARENT_CHILD
     * appends the token, then renders child 0. CHILD_PARENT_CHILD renders child 0, then the token,
     * then child 1.
     */
    private static final int VISIT_TYPE_PARENT = 0;
    private static final int VISIT_TYPE_PARENT_CHILD = 1;
    private static final int VISIT_TYPE_CHILD_PARENT_CHILD = 2;
    
    /**
     * Function tokens carry their own opening paren. For these nodes the matching ")" comes only
     * from the ImplicitlyCloseableNode overload of the helper, and only when the node reports an
     * explicit close paren.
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
     * Implicit multiplication writes the operands side by side with nothing between them. For
     * example, 2 and x give "2x".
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
    /**
     * Appended by the fraction visit between child 0 and child 1 when the fraction node has three
     * children.
     */
    private static final String TOK_UNIT = "\u2423";
    /**
     * Appended by the fraction visit before its last child.
     */
    private static final String TOK_FRACTION = "\uF01E";
    
    /**
     * Maps identifier names to Number values, and getValue casts each value to Number. The default
     * table is empty, so identifiers print by name until setSymbolTable is called. setSymbolTable
     * stores the caller's map itself, not a copy.
     */
    private Map symtab = new Hashtable();
    
    private Number getValue(String var)
    {
        return (Number)symtab.get(var);
    }
    
    public void setSymbolTable(Map symtab) {
        this.symtab = symtab;
    }
    
    /**
     * Fallback for node types without their own overload. It prints a console message and leaves
     * the buffer unchanged.
     */
    public Object visit(SimpleNode node, Object data) {
        System.out.println(node + ": acceptor not implemented in subclass?");
        return data;
    }
    
    public Object visit(ASTStart node, Object data) {
        // The incoming data is ignored and a new buffer is started, so each traversal from
        // ASTStart yields its own text. A start node with no children yields an empty buffer.
        Object sb = new StringBuffer();
        if (node.jjtGetNumChildren() > 0) {
            sb = node.jjtGetChild(0).jjtAccept(this, sb);
        }
        return sb;
    }
    
    /**
     * Binary operators insert no parentheses, so grouping in the output depends on
     * ASTParenExpression nodes in the tree. For example, Add(x, Mult(2, y)) gives "x+2*y".
     */
    public Object visit(ASTAdd node, Object data) 
    {
        return visit(node, data, TOK_ADD, VISIT_TYPE_CHILD_PARENT_CHILD);
    }
    
    public Object visit(ASTSubtract node, Object data)
    {
        return visit(node, data, TOK_SUB, VISIT_TYPE_CHILD_PARENT_CHILD);
    }
    
    public Object visit(ASTMult node, Object data)
    {
        if (node.isImplicitMultiplication()) {
            return visit(node, data, TOK_IMPLICIT_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
        }
        return visit(node, data, TOK_MUL, VISIT_TYPE_CHILD_PARENT_CHILD);
    }
    
    public Object visit(ASTDiv node, Object data)
    {
        return visit(node, data, TOK_DIV, VISIT_TYPE_CHILD_PARENT_CHILD);
    }
    
    public Object visit(ASTIdentifier node, Object data)
    {
        Object name = node.getName();
        // With the table mapping "x" to 3, the identifier prints as "3". The Number is appended
        // through StringBuffer.append(Object), which uses its string form.
        if (symtab.containsKey(name))
            name = getValue((String)name);
        
        return visit(node, data, name, VISIT_TYPE_PARENT);
    }
    
    public Object visit(ASTNumber node, Object data)
    {
        return visit(node, data, node.getValAsString(), VISIT_TYPE_PARENT);
    }
    
    public Object visit(ASTSin node, Object data)
    {
        return visit(node, data, TOK_SIN, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTCos node, Object data)
    {
        return visit(node, data, TOK_COS, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTTan node, Object data)
    {
        return visit(node, data, TOK_TAN, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAsin node, Object data)
    {
        return visit(node, data, TOK_ASIN, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAcos node, Object data)
    {
        return visit(node, data, TOK_ACOS, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAtan node, Object data)
    {
        return visit(node, data, TOK_ATAN, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTSinh node, Object data)
    {
        return visit(node, data, TOK_SINH, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTCosh node, Object data)
    {
        return visit(node, data, TOK_COSH, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTTanh node, Object data)
    {
        return visit(node, data, TOK_TANH, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAsinh node, Object data)
    {
        return visit(node, data, TOK_ASINH, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAcosh node, Object data)
    {
        return visit(node, data, TOK_ACOSH, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAtanh node, Object data)
    {
        return visit(node, data, TOK_ATANH, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTSqrt node, Object data)
    {
        return visit(node, data, TOK_SQRT, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTAbs node, Object data)
    {
        return visit(node, data, TOK_ABS, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTInt node, Object data)
    {
        return visit(node, data, TOK_INT, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTNaturalLog node, Object data)
    {
        return visit(node, data, TOK_NATURAL_LOG, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTExp node, Object data)
    {
        StringBuffer sb = (StringBuffer)data;
        
        // The exp form gets an extra outer pair of parentheses. For example, a child rendering "x"
        // gives "(e^(x))".
        sb.append(TOK_LPAREN);
        
        sb.append(TOK_EXP);
        Node child = node.jjtGetChild(0);
        child.jjtAccept(this, data);
        sb.append(TOK_RPAREN);
        
        sb.append(TOK_RPAREN);
        
        return sb;
    }
    
    public Object visit(ASTLog node, Object data)
    {
        return visit(node, data, TOK_LOG, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTPower node, Object data)
    {
        return visit(node, data, TOK_POWER, VISIT_TYPE_CHILD_PARENT_CHILD);
    }
    
    public Object visit(ASTNegative node, Object data)
    {
        // Unary minus is written as a prefix with no parentheses. A child "x" gives "-x", and a
        // child "x+1" gives "-x+1" unless that child is itself a paren expression.
        return visit(node, data, TOK_NEGATIVE, VISIT_TYPE_PARENT_CHILD);
    }
    
    public Object visit(ASTRand node, Object data)
    {
        return visit(node, data, TOK_RAND, VISIT_TYPE_PARENT);
    }
    
    public Object visit(ASTPI node, Object data)
    {
        return visit(node, data, TOK_PI, VISIT_TYPE_PARENT);
    }
    
    public Object visit(ASTe node, Object data)
    {
        return visit(node, data, TOK_E, VISIT_TYPE_PARENT);
    }
    
    public Object visit(ASTParenExpression node, Object data)
    {
        // This reproduces parentheses that the tree records explicitly around child 0.
        StringBuffer sb = (StringBuffer)data;
        
        sb.append(TOK_LPAREN);
        
        Node child = node.jjtGetChild(0);
        child.jjtAccept(this, data);
        
        sb.append(TOK_RPAREN);
        
        return sb;
    }
    
    public Object visit(ASTTenToX node, Object data)
    {
        StringBuffer sb = (StringBuffer)data;
        
        // Written like exp: a child "x" gives "(10^(x))".
        sb.append(TOK_LPAREN);
        
        sb.append(TOK_TENTOX);
        Node child = node.jjtGetChild(0);
        child.jjtAccept(this, data);
        sb.append(TOK_RPAREN);
        
        sb.append(TOK_RPAREN);
        
        return sb;
    }
    
    public Object visit(ASTInverse node, Object data)
    {
        StringBuffer sb = (StringBuffer)data;
        
        // Postfix form wrapped in parentheses: a child "x" gives "(x^-1)". The square visit below
        // does the same with "^2", giving "(x^2)".
        sb.append(TOK_LPAREN);
        
        Node child = node.jjtGetChild(0);
        child.jjtAccept(this, data);
        sb.append(TOK_INVERSE);
        
        sb.append(TOK_RPAREN);
        
        return sb;
    }
    
    public Object visit(ASTSquare node, Object data)
    {
        StringBuffer sb = (StringBuffer)data;
        
        sb.append(TOK_LPAREN);
        
        Node child = node.jjtGetChild(0);
        child.jjtAccept(this, data);
        sb.append(TOK_SQUARE);
        
        sb.append(TOK_RPAREN);
        
        return sb;
    }
    
    public Object visit(ASTFraction node, Object data)
    {
        StringBuffer sb = (StringBuffer)data;
        
        // childIndex advances past each child as it is rendered. With two children the output is
        // child 0, the fraction token, child 1. With three it is child 0, the unit token, child 1,
        // the fraction token, child 2.
        int childIndex = 0;
        
        Node child = node.jjtGetChild(childIndex++);
        child.jjtAccept(this, data);
        
        if (node.jjtGetNumChildren() == 3) {
            sb.append(TOK_UNIT);
            child = node.jjtGetChild(childIndex++);
            child.jjtAccept(this, data);
        }
        
        sb.append(TOK_FRACTION);
        
        child = node.jjtGetChild(childIndex++);
        child.jjtAccept(this, data);
        
        return sb;
    }
    
    private Object visit(SimpleNode parent, Object data, Object treeText, int visitType)
    {
        // Casts data to StringBuffer, so the traversal must have started from ASTStart or another
        // caller that supplies a StringBuffer. A visitType outside the three constants appends
        // nothing.
        StringBuffer sb = (StringBuffer)data;
        if (visitType == VISIT_TYPE_PARENT) {
            sb.append(treeText);
        } else if (visitType == VISIT_TYPE_PARENT_CHILD) {
            sb.append(treeText);
            
            Node child0 = parent.jjtGetChild(0);
            child0.jjtAccept(this, data);
        } else if (visitType == VISIT_TYPE_CHILD_PARENT_CHILD) {
            Node child0 = parent.jjtGetChild(0);
            child0.jjtAccept(this, data);
            
            sb.append(treeText);
            
            Node child1 = parent.jjtGetChild(1);
            child1.jjtAccept(this, data);
        }
        // Returns the same buffer it was given, so callers can ignore the result or chain on it.
        return data;
    }
    
    private Object visit(ImplicitlyCloseableNode parent, Object data, Object treeText, int visitType)
    {
        // The cast is required to reach the SimpleNode overload. Without it, overload resolution
        // would choose this same method and it would recurse without end.
        visit((SimpleNode)parent, data, treeText, visitType);
        
        StringBuffer sb = (StringBuffer)data;
        // This supplies the closing paren for function tokens. For example, "sin(" plus child "x"
        // gives "sin(x)" when the node has an explicit close paren, and "sin(x" when it does not.
        if (parent.isExplicitCloseParen()) {
            sb.append(TOK_RPAREN);
        }
        return data;
    }
}
