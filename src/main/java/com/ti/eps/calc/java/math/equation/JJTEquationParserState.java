package com.ti.eps.calc.java.math.equation;

import java.util.Stack;

/**
 * Node stack used while building the tree. marks keeps the saved mark of each open scope; mk is
 * where the current scope's nodes begin in the stack.
 */
class JJTEquationParserState {
  private Stack nodes;
  private Stack marks;

  private int sp;			// number of nodes on stack
  private int mk;			// current mark
  private boolean node_created;

  JJTEquationParserState() {
    nodes = new Stack();
    marks = new Stack();
    sp = 0;
    mk = 0;
  }

  /* Determines whether the current node was actually closed and
     pushed.  This should only be called in the final user action of a
     node scope.  */
  boolean nodeCreated() {
    return node_created;
  }

  void reset() {
    nodes.removeAllElements();
    marks.removeAllElements();
    sp = 0;
    mk = 0;
  }

  Node rootNode() {
    return (Node)nodes.elementAt(0);
  }

  /* Pushes a node on to the stack.  */
  void pushNode(Node n) {
    nodes.push(n);
    ++sp;
  }

  /* Returns the node on the top of the stack, and remove it from the
     stack.  */
  Node popNode() {
    // Popping below the mark leaves the current scope, so the enclosing scope's mark is brought
    // back.
    if (--sp < mk) {
      mk = ((Integer)marks.pop()).intValue();
    }
    return (Node)nodes.pop();
  }

  /* Returns the node currently on the top of the stack.  */
  Node peekNode() {
    return (Node)nodes.peek();
  }

  /* Returns the number of children on the stack in the current node
     scope.  */
  int nodeArity() {
    return sp - mk;
  }


  /**
   * Discards every node pushed in the current scope, then ends that scope. n itself is not used.
   */
  void clearNodeScope(Node n) {
    while (sp > mk) {
      popNode();
    }
    mk = ((Integer)marks.pop()).intValue();
  }


  void openNodeScope(Node n) {
    // Saves the outer mark so that closing this scope can restore it.
    marks.push(new Integer(mk));
    mk = sp;
    n.jjtOpen();
  }


  /* A definite node is constructed from a specified number of
     children.	 That number of nodes are popped from the stack and
     made the children of the definite node.  Then the definite node
     is pushed on to the stack.	 */
  void closeNodeScope(Node n, int num) {
    // The mark is restored before popping, so popNode does not pop marks a second time.
    mk = ((Integer)marks.pop()).intValue();
    while (num-- > 0) {
      Node c = popNode();
      c.jjtSetParent(n);
      // Children are popped in reverse, so the index counts down and the first-pushed node ends up
      // as child 0.
      n.jjtAddChild(c, num);
    }
    n.jjtClose();
    pushNode(n);
    node_created = true;
  }


  /* A conditional node is constructed if its condition is true.  All
     the nodes that have been pushed since the node was opened are
     made children of the the conditional node, which is then pushed
     on to the stack.  If the condition is false the node is not
     constructed and they are left on the stack. */
  void closeNodeScope(Node n, boolean condition) {
    if (condition) {
      // Arity must be read before the mark is restored, because afterwards sp - mk measures the
      // outer scope.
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
      // The scope's nodes stay on the stack and become part of the enclosing scope.
      mk = ((Integer)marks.pop()).intValue();
      node_created = false;
    }
  }
}
