package com.ti.eps.calc.z80.math.equation;

import java.util.Stack;

/**
 * The JJTEquationParserState class is used by jjtree to maintain information relating to node creation.
 */
class JJTEquationParserState {
    private Stack nodes;
    private Stack marks;
    
    /**
     * Counts only nodes pushed through this class, so it keeps pace with the nodes stack.
     */
    private int sp; // number of nodes on stack
    /**
     * Stack index where the node scope now open begins; nodes above it become that node's
     * children.
     */
    private int mk; // current mark
    private boolean node_created;
    
    JJTEquationParserState() {
        nodes = new Stack();
        marks = new Stack();
        sp = 0;
        mk = 0;
    }
    
    boolean nodeCreated() {
        return node_created;
    }
    
    void reset() {
        nodes.removeAllElements();
        marks.removeAllElements();
        sp = 0;
        mk = 0;
    }
    
    /**
     * Bottom of the stack, meaning the first node pushed; it only holds the root once parsing has
     * collapsed the stack down to one node.
     */
    Node rootNode() {
        return (Node)nodes.elementAt(0);
    }
    
    /* Pushes a node on to the stack. */
    void pushNode(Node n) {
        nodes.push(n);
        ++sp;
    }
    
    /* Returns the node on the top of the stack, and remove it from the
    stack.  */
    Node popNode() {
        // Popping below the current mark leaves the open scope, so the enclosing scope's mark
        // comes back.
        if (--sp < mk) {
            mk = ((Integer)marks.pop()).intValue();
        }
        return (Node)nodes.pop();
    }
    
    /* Returns the node currently on the top of the stack. */
    Node peekNode() {
        return (Node)nodes.peek();
    }
    
    /* Returns the number of children on the stack in the current node
    scope. */
    int nodeArity() {
        return sp - mk;
    }
    
    void clearNodeScope(Node n) {
        // Throws away every child pushed inside the failed scope, then brings back the outer mark.
        while (sp > mk) {
            popNode();
        }
        mk = ((Integer)marks.pop()).intValue();
    }
    
    void openNodeScope(Node n) {
        // Saves the outer mark so closing this scope can restore it.
        marks.push(new Integer(mk));
        mk = sp;
        n.jjtOpen();
    }
    
    /* A definite node is constructed from a specified number of
    children.  That number of nodes are popped from the stack and
    made the children of the definite node.  Then the definite node
    is pushed on to the stack.
    */
    void closeNodeScope(Node n, int num) {
        // Children are popped last first, so num counts down and each child goes into its original
        // left-to-right slot: with three children the top of the stack goes to index 2.
        mk = ((Integer)marks.pop()).intValue();
        while (num-- > 0) {
            Node c = popNode();
            c.jjtSetParent(n);
            n.jjtAddChild(c, num);
        }
        n.jjtClose();
        pushNode(n);
        node_created = true;
    }
    
    /* A conditional node is constructed if its condition is true.  All
       the nodes that have been pushed since the node was opened are
       made children of the conditional node, which is then pushed
       on to the stack.  If the condition is false the node is not
       constructed and they are left on the stack. */
    void closeNodeScope(Node n, boolean condition) {
        if (condition) {
            // Arity must be read before the mark is restored, because restoring it changes sp -
            // mk.
            int a = nodeArity();
            mk = ((Integer)marks.pop()).intValue();
            while (a-- > 0) {
                Node c = popNode();
                c.jjtSetParent(n);
                n.jjtAddChild(c, a);
            }
            n.jjtClose();
            pushNode(n);
            node_created = true;
        } else {
            // The children stay on the stack and become part of the enclosing scope.
            mk = ((Integer)marks.pop()).intValue();
            node_created = false;
        }
    }
}
