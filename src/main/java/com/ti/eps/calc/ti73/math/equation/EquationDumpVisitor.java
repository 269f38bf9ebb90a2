/*
 * Prints an expression tree to standard output as an indented outline, one node per line, with one
 * leading space per level of depth. Every typed overload casts its node to SimpleNode and hands it
 * to the generic visit, so all node kinds are printed the same way. The generic visit prints the
 * node, raises the depth, lets the node pass this visitor to its children, and then lowers the
 * depth again. The data argument goes down to the children unchanged.
 */
package com.ti.eps.calc.ti73.math.equation;

import java.util.Hashtable;
import java.util.Map;

class EquationDumpVisitor implements EquationParserVisitor {
    /**
     * Current depth in the tree, which is also the number of leading spaces on the next printed
     * line; it starts at zero, so the root prints flush left.
     */
    private int indent = 0;
    private Map symtab = new Hashtable();

    private Number getValue(String name) {
        return (Number)symtab.get(name);
    }

    public void setSymbolTable(Map symtab) {
        this.symtab = symtab;
    }

    /**
     * Builds a string of indent spaces; for example, a grandchild of the root is printed after two
     * spaces.
     */
    private String indentString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indent; ++i) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * The depth is raised only around childrenAccept, so all children of a node print one space
     * deeper than the node and siblings print at the same depth. The decrement restores the depth
     * before the next sibling is printed.
     */
    public Object visit(SimpleNode node, Object data) {
        System.out.println(indentString() + node);
        indent++;
        Object result = node.childrenAccept(this, data);
        indent--;
        return result;
    }

    public Object visit(ASTStart node, Object data) {
        // The cast makes overload resolution pick visit(SimpleNode) at compile time; without it,
        // this call would select this same method and recurse without end. Every overload below
        // uses the same cast for the same reason.
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTAdd node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTSubtract node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTMult node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTDiv node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTIdentifier node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTNumber node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTSin node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTCos node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTTan node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTAsin node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTAcos node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTAtan node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTSinh node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTCosh node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTTanh node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTAsinh node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTAcosh node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTAtanh node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTSqrt node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTAbs node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTInt node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTNaturalLog node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTExp node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTLog node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTPower node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTNegative node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTRand node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTPI node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTe node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTTenToX node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(ASTInverse node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTSquare node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    public Object visit(ASTParenExpression node, Object data) {
        return visit((SimpleNode) node, data);
    }
    
    /**
     * Fraction nodes are printed like any other node, with their operand children one level deeper
     * below them.
     */
    public Object visit(ASTFraction node, Object data) {
        return visit((SimpleNode) node, data);
    }
}
