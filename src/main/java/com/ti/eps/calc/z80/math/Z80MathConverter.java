package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

/**
 * Creates a MathNumber object from a device number, or a device number from
 * a MathNumber object.
 */
public class Z80MathConverter
  implements MathConverter
{
/**
 * The instance is created eagerly when the class loads, so getInstance never returns null and
 * needs no locking.
 */
private static MathConverter INSTANCE = new Z80MathConverter( );
//---------------------------------------------------------------------------//
/**
 *  Creates a MathNumber object from a device number.
 *  @param rawNumber the raw device number.
 *  @param offset the offset of the number in the array.
 *  @return the MathNumber object.
 */
public MathNumber mathNumberFromDevice( byte[] rawNumber, int offset )
{
 return new Z80Number( rawNumber, offset );
}
//---------------------------------------------------------------------------//
/**
 *  Creates a device number from a MathNumber object.
 *  @param mathNumber the MathNumber object.
 *  @return the raw device number.
 */
public byte[] deviceFromMathNumber( MathNumber mathNumber )
{
 // The device model follows the class period currently selected in the activity selection manager;
 // with none selected, model 0 is used, so the output can change with the user's selection.
 ClassPeriod classPeriod = SelectionManager.getActivitySelectionManager().
                           getSelectedClassPeriod();

 if ( classPeriod == null )
 {
  return to83fp(mathNumber, 0);
 }
 return to83fp(mathNumber, classPeriod.getDeviceType());
}
/**
 * Caller-supplied model, bypassing the selection lookup.
 */
public byte[] deviceFromMathNumber( MathNumber mathNumber,
                                    int model )
{
  return to83fp(mathNumber, model);
}
public byte[] deviceFromMathNumber( MathNumber mathNumber,
                                    byte[] rawNumber,
                                    int offset )
{
  // Same selection rule as the single-argument form: no selected class period means model 0.
  ClassPeriod classPeriod = SelectionManager.getActivitySelectionManager().
                            getSelectedClassPeriod();
  
  if ( classPeriod == null )
  {
    return to83fp( mathNumber, rawNumber, offset, 0 );
  }
  return to83fp( mathNumber, rawNumber, offset, classPeriod.getDeviceType() );
}
public byte[] deviceFromMathNumber( MathNumber mathNumber,
                                    byte[] rawNumber,
                                    int offset,
                                    int model )
{
  return to83fp( mathNumber, rawNumber, offset, model );
}
/**
 *  Private constructor.
 */
private Z80MathConverter(  )
{
}
//---------------------------------------------------------------------------//
/**
 *  Gets the singleton instance of this class.
 *  @return instance to this.
 */
public static MathConverter getInstance( )
{
 return INSTANCE;
}

////////////////////////////////////////////////////////////////////////////////
// private implementation methods.
//---------------------------------------------------------------------------//
/**
 * Converts a MathNumber to a byte array that is suitable for storing to
 * 83+ RAM.
 * If the number is a fraction and the model is 1, the whole number,
 * numerator and denominator are stored in fraction form.
 * Otherwise the value is stored as a decimal.
 *
 * @param value - the number to convert
 * @param model - the device type
 *
 * @return 9-byte array representing <value> in 83+ floating point representation
 *
 */
private static byte[] to83fp( MathNumber value, int model )
{
	return mathNumberTo83fp( value, model );
}
/**
 * Byte 0 holds sign plus type, byte 1 the exponent byte or 0x00 for a fraction, and bytes 2 to 8
 * hold 14 packed decimal digits.
 */
private static byte[] mathNumberTo83fp( MathNumber mathNumber, int model )
{
  Z80Number z80Number;

  if ( mathNumber instanceof Z80Number )
  {
    z80Number = (Z80Number)mathNumber;
  }
  else
  {
    // A number from another implementation is rebuilt from its string form, so its precision is
    // only what toString prints.
    z80Number = new Z80Number(mathNumber.toString());
  }
  String mantStr = "";
  String tmpStr  = "";
  Operand operand = new Operand(z80Number.getOperand());
  byte[] numArray = new byte[9];
  numArray[0] = (byte)(operand.sign + operand.type);
  // Fraction layout is used only for model 1; every other model, 0 included, gets the decimal form
  // after fracToDec.
  if ( ( operand.isFrac() == true ) &&
       ( model == 1 ) )
  {
    numArray[1] = (byte)0x00;
    // The denominator takes four digits plus "00", so it always ends up in the last six nibbles.
    tmpStr  = fracMakeStr(operand.denominator, 4) + "00";
    if (operand.wholenum == 0)
    {
      // With no whole part the numerator gets six digits; e.g. 3/4 gives "000003" + "00" + "0004"
      // + "00".
      mantStr = fracMakeStr(operand.numerator, 6) + "00" + tmpStr;
    }
    else
    {
      // With a whole part, whole and numerator get three digits each, each followed by a "0"; e.g.
      // 1 2/3 gives "001" "0" "002" "0" "0003" "00".
      mantStr = fracMakeStr(operand.wholenum, 3) + "0" +
                fracMakeStr(operand.numerator, 3) + "0" + tmpStr;
    }
  }
  else
  {
    // Once converted to decimal, sign and type are written again so byte 0 reflects the decimal
    // form, not the fraction type.
    operand.fracToDec();
    numArray[0] = (byte)(operand.sign + operand.type);
    // The exponent is stored biased by 128, so exponent 0 becomes 0x80 and -1 becomes 0x7F.
    numArray[1] = (byte)(128 + (byte)operand.exp);
    mantStr = Long.toString(operand.mant);
  }// To lower the number of output digits we could do rounding on "mantStr"
   // here
  fillMantissa(mantStr.toCharArray(), numArray);

  return numArray;
}
/* If a number is too short it is filled in with zeros.*/
private static String fracMakeStr (int number, int length)
{
  String buffer = Integer.toString(number);
  while (buffer.length() < length)
  {
    buffer = "0"+buffer;
  }
  return buffer;
}
private static byte[] to83fp( MathNumber mathNumber,
                               byte[] array,
                               int offset,
                               int model )
{
  return mathNumberTo83fp( mathNumber, array, offset, model );
}
/**
 * Writes all nine bytes into the caller's array starting at offset and returns that same array;
 * the array needs at least offset + 9 bytes.
 */
private static byte[] mathNumberTo83fp( MathNumber mathNumber,
                                        byte[] array,
                                        int offset,
                                        int model )
{
  byte [] byteArray = mathNumberTo83fp(mathNumber, model);
  for (int i = 0 ; i < byteArray.length ; i++)
  {
    array[offset + i] = byteArray[i];
  }
  return array;
}
/**
 * Packs up to 15 digit characters, dots skipped, into bytes 2 to 8 of out; only the first 14 are
 * used, and a short string is padded on the right with zeros.
 */
private static void fillMantissa(char [] mant, byte [] out)
{
	// 15 nibbles (represents mantissa parsed just below)
	char [] mantArray = new char[15];
	int idx = 0;
	for (int i = 0 ; i < 15 ; i++)
	{
		mantArray[i] = '0';
	}

	// Now fill mantissa with incoming mantissa string IGNORE the decimals
	for (int i = 0 ; i < mant.length && idx < 15 ; i++)
	{
		if (mant[i] != '.')
		{
			mantArray[idx++] = mant[i];
		}
	}
	// Now pack nibbles of mantissa into bytes
	idx = 0;
	// Seven bytes of two nibbles each use 14 of the 15 buffered digits, so the fifteenth is always
	// dropped.
	for (int i = 2 ; i < 9 ; i++)  // start at 2nd byte from left
	{
		// Character.digit gives -1 for a non-digit such as '-', which yields a wrong nibble rather
		// than an error.
		byte upperNibble = (byte)(16 * Character.digit(mantArray[idx++], 10));
		byte lowerNibble = (byte)(Character.digit(mantArray[idx++], 10));
		out[i] = (byte)(upperNibble + lowerNibble);
	}
}

////////////////////////////////////////////////////////////////////////////////
// end private implementation methods.
//---------------------------------------------------------------------------//

}
