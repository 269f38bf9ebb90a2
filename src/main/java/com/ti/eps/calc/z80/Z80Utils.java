package com.ti.eps.calc.z80;

/**
 * This class provides utility methods across the classes in this package.
 */
public class Z80Utils
{
	/**
	 * Fills in a byte array from length data, least significant byte first.
	 * Note this method does not handle negative numbers correctly.
	 *
	 * @param val The value that will fill up the output buffer.
	 * @param buf The buffer that will be filled.
	 * @return the buffer filled with data from the given val.
	 */
	public static byte[] toByteArray(int val, byte[] buf)
	{
		if(buf == null || buf.length < 1)
		{
			throw new IllegalArgumentException("the byte array is not valid");
		}
		// The value is written least significant byte first, and only buf.length bytes are
		// written; higher bits are dropped. For example, 0x12345 into 2 bytes gives 0x45 0x23.
		for(int i = 0; i < buf.length; i++) {
			buf[i] = (byte) (val & 0xff);
			// An unsigned shift is used so negative values drain to zero instead of repeating
			// 0xFF.
			val >>>= 8;
		}
		return buf;
	}
	/**
	 * Converts up to the first four bytes of the given block into an integer.
	 *
	 * @param block The block of data to convert.
	 * @return An integer made up of the data in the given block.
	 */
	public static int toInt(byte[] block)
	{
		int result = 0;
		int len = Math.min(4, block.length);
		// This reads little-endian by running from the highest index down to index 0. For example,
		// bytes {0x34, 0x12} give 0x1234. A fourth byte of 0x80 or more produces a negative int.
		for(int i = len; i-- > 0; )
		{
			// shift result eight bits
			result <<= 8;
			// add in the next byte
			result += (block[i] & 0xff);
		}
		return result;
	}
	/**
	 * Hide the default constructor because this is a util class.
	 */
	private Z80Utils()
	{
	}
	/**
	 * Returns a string of the byte array's hex values.
	 *
	 * @param blk The block of data to translate to a hex string.
	 * @return A string of the hex values represented by the provided byte array.
	 */
	public static String byteArrayToHexString(byte blk[])
	{
		StringBuffer retVal = new StringBuffer(blk.length * 2);
		for(int i = 0; i < blk.length; i++)
		{
			//Break the data into eight bytes per line grouping.
			if((i % 8) == 0)
			{
				retVal.append("\n");
			}
			retVal.append(" 0x");
			int intVal = blk[i] & 0xFF;
			if(intVal < 0x10)
			{
				retVal.append('0');
			}
			retVal.append(Integer.toHexString(intVal));
		}
		// Converting to upper case also affects the "0x" prefixes, so the output reads "0X..".
		return retVal.toString().toUpperCase();
	}
}
