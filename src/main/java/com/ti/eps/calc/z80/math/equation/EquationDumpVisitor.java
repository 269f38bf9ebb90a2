/*
 * Walks a parsed equation tree and prints one line per node to standard output, indenting each
 * node by one space per level of depth so the shape of the tree shows. Every node-specific visit
 * method casts its node to SimpleNode and hands it to the generic visit. That method prints the
 * node, raises the shared indent counter, visits the children, then lowers the counter again. The
 * symbol table can be replaced through setSymbolTable, and getValue reads entries from it as
 * Number.
 */
package com.ti.eps.calc.z80.math.equation;

import java.util.Hashtable;
import java.util.Map;

/**
 * This visitor visits the nodes and simply prints out the nodes type,
 * as well as any additional information about the node.  This demonstrates
 * that the visitor is processing the nodes.
 */
class EquationDumpVisitor
 implements EquationParserVisitor
{
 /**
  * Current depth in the tree. visit(SimpleNode) raises it before the children and lowers it after,
  * so it is back at its starting value once a subtree has printed without error.
  */
 private int indent = 0;
 /**
  * Starts as an empty Hashtable and is replaced wholesale by setSymbolTable, which stores the map
  * it is given.
  */
 private Map symtab = new Hashtable();
//---------------------------------------------------------------------------//
/**
 * Get the value of the specified identifer.
 * @param name the name of the identifer.
 * @return the value.
 */
private Number getValue( String name )
{
 // Map.get yields null for a name with no entry, so this returns null then; an entry that is not a
 // Number makes the cast throw ClassCastException.
 Number result = (Number)this.symtab.get( name );

 return result;
}
//---------------------------------------------------------------------------//
/**
 * Set the symbol table.
 * @param symtab symbol table.
 */
public void setSymbolTable( Map symtab )
{
 this.symtab = symtab;
}
//---------------------------------------------------------------------------//
private String indentString( )
{
 // One space per level: at indent 3 the prefix is three spaces.
 StringBuffer sb = new StringBuffer();

 for ( int i = 0; i < this.indent; ++i )
 {
  sb.append( " " );
 }
 return sb.toString();
}
//---------------------------------------------------------------------------//
public Object visit( SimpleNode node, Object data )
{
 // Printed before the children are visited, so a parent always appears above its subtree. The text
 // after the prefix is the node's toString.
 System.out.println( indentString() + node );
 // The increment must come before childrenAccept so each child prints one space deeper than this
 // node: the root prints at 0 spaces, its children at 1, grandchildren at 2.
 ++this.indent;
 data = node.childrenAccept( this, data );
 // Restores this node's depth so the next sibling prints at the same level. An exception thrown
 // from a child skips this step and leaves the counter raised.
 --this.indent;

 // Returns the value childrenAccept produced rather than the original data argument.
 return data;
}
//---------------------------------------------------------------------------//
public Object visit( ASTStart node, Object data )
{
 // The cast is what routes this call to visit(SimpleNode). Overloads are chosen from the static
 // type, so without it this method would call itself until the stack overflows.
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAdd node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTSubtract node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTMult node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTDiv node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTIdentifier node, Object data )
{
 // Identifiers print like any other node. The symbol table is not consulted, so no value appears
 // in the output.
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTNumber node, Object data )
{
 // Only the node's toString is printed; no numeric value is computed.
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTSin node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTCos node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTTan node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAsin node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAcos node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAtan node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTSinh node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTCosh node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTTanh node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAsinh node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAcosh node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAtanh node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTSqrt node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTAbs node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTInt node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTNaturalLog node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTExp node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTLog node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTPower node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTNegative node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTRand node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTPI node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTe node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTTenToX node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTInverse node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTSquare node, Object data )
{
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTParenExpression node, Object data )
{
 // Parentheses get their own line and push their content one level deeper, so a parenthesized sum
 // shows as the paren line, then the add line, then its two operands.
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
public Object visit( ASTFraction node, Object data )
{
 // A fraction prints as one line with its parts one level below it, in the order the parser stored
 // them as children.
 return visit( (SimpleNode)node, data );
}
//---------------------------------------------------------------------------//
}
