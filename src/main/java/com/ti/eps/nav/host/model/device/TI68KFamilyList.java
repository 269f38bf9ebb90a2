package com.ti.eps.nav.host.model.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A real list of a TI-68K family device file. Its data block holds
 * <pre>[count u16 BE][count reals of 10 bytes]</pre>
 * where a real is a sign and exponent word (bit 15 sign, exponent biased by 0x4000) and 16 BCD
 * digits d.ddd...
 */
public class TI68KFamilyList
{
	private static final int REAL_LEN = 10, EXPONENT_BIAS = 0x4000;

	private final String name;
	private final List<Double> values = new ArrayList<Double>();

	/**
	 * @throws IllegalArgumentException if the entry holds no real list
	 */
	public TI68KFamilyList(EntryRec entry)
	{
		name = entry.getName();
		byte[] data = entry.getDatablock();
		// This count is big-endian, unlike the little-endian fields of the file; a block under 2
		// bytes gives -1 and is rejected.
		int count = data.length < 2 ? -1 : ((data[0] & 0xff) << 8) | (data[1] & 0xff);
		// count is at most 65535, so count * REAL_LEN cannot overflow an int.
		if (count < 0 || data.length < 2 + count * REAL_LEN) {
			throw new IllegalArgumentException("Not a real list: " + name);
		}
		for (int i = 0; i < count; i++) {
			values.add(readReal(data, 2 + i * REAL_LEN));
		}
	}

	private static double readReal(byte[] data, int pos)
	{
		int word = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
		double mantissa = 0;
		// BCD digits are taken from the last byte back to pos + 2, high nibble before low,
		// building 0.d1d2...; bytes 0x12 0x50 with word 0x4001 give 0.125 * 10 * 10^1 = 12.5.
		for (int i = pos + REAL_LEN - 1; i >= pos + 2; i--) {
			mantissa = (mantissa + (data[i] & 0x0f)) / 10;
			mantissa = (mantissa + ((data[i] >> 4) & 0x0f)) / 10;
		}
		double value = mantissa * 10 * Math.pow(10, (word & 0x7fff) - EXPONENT_BIAS);
		// Bit 15 of the word is the sign.
		return (word & 0x8000) != 0 ? -value : value;
	}

	/** Returns the name of the list on the device. */
	public String getName()
	{
		return name;
	}

	public List<Double> getValues()
	{
		return values;
	}
}
