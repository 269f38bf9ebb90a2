/*
 * Evaluates a parsed equation tree to a number depth-first, delegating every arithmetic and
 * function step to the engine of the current MathContext. ASTStart creates one ResultData and
 * passes it down as data, and most nodes write into that same object, so each operator copies a
 * child's result into a local before visiting the next child. Identifiers are resolved from the
 * symbol table, where an equation string is evaluated on demand and its number stored back.
 * Several nodes downgrade the shared isContinuous flag from TRUE to null.
 */
package com.ti.eps.calc.z80.math.equation;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

/**
 * <p>Title: EquationEvaluateVisitor</p>
 * <p>Description: Evaluates an equation starting at any node.</p>
 */
public class EquationEvaluateVisitor
 implements EquationParserVisitor
{
 /**
  * Placed between the whole part and the numerator in the text that visit(ASTFraction) builds for
  * parseMathNumber. It is only added when the fraction node has three children.
  */
 private static final String TOK_UNIT = "\u2423";

 /**
  * Placed between numerator and denominator. A fraction with whole part 2, numerator 1 and
  * denominator 3 becomes "2", TOK_UNIT, "1", this token, "3".
  */
 private static final String TOK_FRACTION = "\uF01E";

 /**
  * Entries may be a Number, an equation String or a ResultData. getValue writes evaluated String
  * entries back as Number, so the map changes during evaluation, including a map handed in through
  * setSymbolTable.
  */
 private Map symtab = new Hashtable();
 /**
  * Defaults to the context for the UNIT_83PLUS device code. Every operation below goes through
  * this context's math engine, so replacing it changes how all results are computed.
  */
 private MathContext mathContext =
  TiCalc.getMathContext( DBUSDeviceCode.UNIT_83PLUS );
//---------------------------------------------------------------------------//
/**
 * Get the value of the specified identifer.
 * @param name the name of the identifer.
 * @return the value.
 */
private ResultData getValue( final String name )
{
 // Number and String entries produce this fresh ResultData. A ResultData entry is returned as the
 // stored instance itself.
 ResultData resultData = new ResultData( );
 Object value = this.symtab.get( name );

 if ( value instanceof Number )
 {
  resultData.result = (Number)value;
 }
 else if ( value instanceof String )
 {
  String equation = (String)value;
  // Only a direct self-reference is caught: the name as a variable of the equation, not as
  // letters of a function name. A cycle through other variables is not caught.
  if ( com.ti.eps.calc.java.math.equation.EquationEvaluateVisitor.containsIdentifier( equation, name ) )
  {
   throw new IllegalArgumentException(
    "Can't define variable in terms of itself." );
  }

  // The equation text is parsed and evaluated with this visitor's own symbol table and math
  // context. Names inside it resolve against the same entries, and further String entries get
  // evaluated in turn.
  com.ti.eps.calc.java.math.equation.Equation equationObj =
   new com.ti.eps.calc.java.math.equation.Equation( new StringReader( equation ) );
  Number result = equationObj.evaluate( this.symtab, this.mathContext );
  resultData.result = result;
  // Continuity comes from the nested equation. Only this lookup sees it, because the value cached
  // below is a bare Number.
  resultData.isContinuous = equationObj.isContinuous( );

  // After caching, later lookups of this name take the Number branch and return a new ResultData
  // whose isContinuous is left at its default.
  this.symtab.put( name, result ); // Now that we know the value, put it in the
  // symbol table.
 }
 else if ( value instanceof ResultData )
 {
  resultData = (ResultData)value;
 }
 else
 {
  // Reached for unsupported value types and also for names with no entry. Map.get returns null
  // there, and null is not an instance of any type tested above.
  throw new IllegalArgumentException(
   "Variable " + name +
   " is not a number or a string representation of an equation." );
 }

 return resultData;
}
//---------------------------------------------------------------------------//
/**
 * Set the symbol table.
 * @param symtab symbol table.
 */
public void setSymbolTable( Map symtab )
{
 // The map is stored as given, so evaluated String entries are written back into the caller's map.
 this.symtab = symtab;
}
//---------------------------------------------------------------------------//
/**
 * Set the math context.
 * @param mathContext the math context.
 */
public void setMathContext( MathContext mathContext )
{
 this.mathContext = mathContext;
}
//---------------------------------------------------------------------------//
public Object visit( SimpleNode node, Object data )
{
 // Fallback for node types without a specific overload. It evaluates nothing and returns data
 // untouched, so the parent reads whatever result was already in it.
 System.out.println( node + ": acceptor not implemented in subclass?" );
 return data;
}
//---------------------------------------------------------------------------//
public Object visit( ASTStart node, Object data )
{
 // This is where the ResultData shared across the tree is created. The incoming data argument is
 // ignored, and this object is handed to the child as the accumulator.
 ResultData resultData = new ResultData( );

 if ( node.jjtGetNumChildren( ) > 0 )
 {
  // The child's return value replaces the local object. When the root is an identifier, this
  // returns the ResultData from getValue, which may be the instance stored in the symbol table.
  resultData =
   (ResultData)node.jjtGetChild( 0 ).jjtAccept(
    this, resultData );
 }
 else
 {
  // An equation with no children evaluates to Integer 0 instead of failing.
  resultData.result = new Integer( 0 );
 }
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAdd node, Object data )
{
 ResultData resultData = (ResultData)data;
 // Both children write into the same shared object, so the left value must be copied into result1
 // before the right child runs, or the right child would overwrite it.
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );
 Object result1 = resultData1.result;
 ResultData resultData2 =
  (ResultData)node.jjtGetChild( 1 ).jjtAccept(
   this, resultData );
 Object result2 = resultData2.result;

 // Only result is taken from each child. An identifier child's isContinuous is not merged into the
 // shared object.
 Number returnNumber =
  this.mathContext.getMathEngine( ).add( (Number)result1, (Number)result2,
  this.mathContext );

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTSubtract node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );
 Object result1 = resultData1.result;
 ResultData resultData2 =
  (ResultData)node.jjtGetChild( 1 ).jjtAccept(
   this, resultData );
 Object result2 = resultData2.result;

 // For 5 - 2, the left child leaves 5 in result1 and the right leaves 2 in result2. subtract(5, 2)
 // then writes 3 into the shared object.
 Number returnNumber =
  this.mathContext.getMathEngine( ).subtract(
  (Number)result1, (Number)result2, this.mathContext );

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTMult node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );
 Object result1 = resultData1.result;

 ResultData resultData2 =
  (ResultData)node.jjtGetChild( 1 ).jjtAccept(
   this, resultData );
 Object result2 = resultData2.result;

 // Multiplication combines the two captured operands and leaves isContinuous as it was.
 Number returnNumber =
  this.mathContext.getMathEngine( ).mult(
  (Number)result1, (Number)result2, this.mathContext );

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTDiv node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );
 Object result1 = resultData1.result;

 ResultData resultData2 =
  (ResultData)node.jjtGetChild( 1 ).jjtAccept(
   this, resultData );
 Object result2 = resultData2.result;

 Number returnNumber =
  this.mathContext.getMathEngine( ).divide(
  (Number)result1, (Number)result2, this.mathContext );

 resultData.result = returnNumber;
 // A TRUE flag becomes null, while FALSE and null stay as they are. The flag lives on the shared
 // object, so once it is cleared it stays null for the rest of the evaluation, even through later
 // nodes that do not touch it.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTIdentifier node, Object data )
{
 String identifierName = node.getName( );
 // The incoming data is discarded, and the ResultData from getValue is returned in its place. The
 // shared object's result is not updated by an identifier; parents read the value from the
 // returned object instead.
 data = getValue( identifierName );

 return data;
}
//---------------------------------------------------------------------------//
public Object visit( ASTNumber node, Object data )
{
 ResultData resultData = (ResultData)data;

 // The literal is converted through the current math context, so the number type it yields follows
 // that context.
 resultData.result = node.getValAsNumber( this.mathContext);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTSin node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 // Sine leaves isContinuous unchanged. So do cosine, arctangent, tanh, asinh, abs, negation,
 // ten-to-x, inverse and square below.
 Number returnNumber = this.mathContext.getMathEngine( ).sin(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTCos node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).cos(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTTan node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;

 Number returnNumber = this.mathContext.getMathEngine( ).tan(result, this.mathContext);

 resultData.result = returnNumber;
 // Tangent clears a TRUE continuity flag to null after computing its value.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAsin node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).asin(result, this.mathContext);

 resultData.result = returnNumber;
 // Arcsine and arccosine both downgrade a TRUE flag, unlike arctangent.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAcos node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).acos(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAtan node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).atan(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTSinh node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).sinh(result, this.mathContext);

 resultData.result = returnNumber;
 // Sinh and cosh downgrade a TRUE flag, while tanh and asinh do not.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTCosh node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).cosh(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTTanh node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).tanh(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAsinh node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).asinh(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAcosh node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).acosh(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAtanh node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).atanh(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTSqrt node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).sqrt(result, this.mathContext);

 resultData.result = returnNumber;
 // Square root clears a TRUE flag after computing the root.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTAbs node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).abs(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTInt node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 // int is computed with the engine's floor, and a TRUE continuity flag becomes null afterwards.
 Number returnNumber = this.mathContext.getMathEngine( ).floor(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTNaturalLog node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;

 Number returnNumber =
  this.mathContext.getMathEngine( ).naturalLog(
  result, this.mathContext);

 resultData.result = returnNumber;
 // Natural log, exp and log all clear a TRUE continuity flag after computing.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTExp node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).exp(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTLog node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;

 Number returnNumber = this.mathContext.getMathEngine( ).log(result, this.mathContext);

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTPower node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 // The base is captured before the exponent child runs, for the same reason as in addition. For
 // 2^3 the engine receives power(2, 3), and a TRUE flag then becomes null.
 Object result1 = resultData1.result;
 ResultData resultData2 =
  (ResultData)node.jjtGetChild( 1 ).jjtAccept(
   this, resultData );

 Object result2 = resultData2.result;

 Number returnNumber =
  this.mathContext.getMathEngine( ).power(
  (Number)result1, (Number)result2, this.mathContext );

 resultData.result = returnNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTNegative node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Object result = resultData1.result;
 // Negation passes the single operand to the engine and keeps the continuity flag.
 Number returnNumber =
  this.mathContext.getMathEngine( ).negative( (Number)result, this.mathContext );

 resultData.result = returnNumber;

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTRand node, Object data )
{
 ResultData resultData = (ResultData)data;

 // Rand has no children. A new value is drawn each time the tree is evaluated, and a TRUE
 // continuity flag becomes null.
 MathNumber randomNumber = this.mathContext.getMathEngine( ).random( this.mathContext );

 resultData.result = randomNumber;
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
                            resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTPI node, Object data )
{
 ResultData resultData = (ResultData)data;
 // Constants come from the engine of the current context and leave isContinuous unchanged.
 resultData.result = this.mathContext.getMathEngine( ).pi(this.mathContext);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTe node, Object data )
{
 ResultData resultData = (ResultData)data;
 resultData.result = this.mathContext.getMathEngine( ).e(this.mathContext);

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTParenExpression node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 // Copying is needed because an identifier child returns its own ResultData instead of writing
 // into the shared one.
 resultData.result = resultData1.result;

 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTTenToX node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 // Ten-to-x, like inverse and square below, only replaces result and keeps the flag.
 Number returnNumber = this.mathContext.getMathEngine( ).tenToX(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTInverse node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).inverse(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTSquare node, Object data )
{
 ResultData resultData = (ResultData)data;
 ResultData resultData1 =
  (ResultData)node.jjtGetChild( 0 ).jjtAccept(
   this, resultData );

 Number result = resultData1.result;
 Number returnNumber = this.mathContext.getMathEngine( ).square(result, this.mathContext);

 resultData.result = returnNumber;
 return resultData;
}
//---------------------------------------------------------------------------//
public Object visit( ASTFraction node, Object data )
{
 ResultData resultData = (ResultData)data;

 // Turn string into math number.
 StringBuilder fractionBuilder = new StringBuilder( );
 int childIndex = 0;
 // Three children mean a mixed number whose first child is the whole part. With any other count,
 // children 0 and 1 are taken as numerator and denominator.
 if ( node.jjtGetNumChildren( ) == 3 )
 {
  ResultData resultData1 =
   (ResultData)node.jjtGetChild( childIndex++ ).jjtAccept( this, resultData );
  // append(Object) writes the Number's string form. The next child overwrites the shared result,
  // but this part is already captured as text.
  fractionBuilder.append( resultData1.result );
  fractionBuilder.append( TOK_UNIT );
 }

 ResultData numeratorResultData =
   (ResultData)node.jjtGetChild( childIndex++ ).jjtAccept( this, resultData );
 fractionBuilder.append( numeratorResultData.result );

 fractionBuilder.append( TOK_FRACTION );

 ResultData denominatorResultData =
   (ResultData)node.jjtGetChild( childIndex++ ).jjtAccept( this, resultData );
 fractionBuilder.append( denominatorResultData.result );

 // The assembled text, such as 2, 1 and 3 joined by the two tokens, is parsed into a single
 // MathNumber by the current context.
 MathNumber mathNumber = this.mathContext.parseMathNumber(
  fractionBuilder.toString( ) );

 resultData.result = mathNumber;
 // A fraction clears a TRUE continuity flag, like division.
 resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE ? null :
   resultData.isContinuous);

 return resultData;
}
//---------------------------------------------------------------------------//
}
