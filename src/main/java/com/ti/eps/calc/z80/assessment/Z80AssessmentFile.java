package com.ti.eps.calc.z80.assessment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An assessment application variable of a Z80 calculator, as written by the host's player
 * services (Z80AppvarFile): the header records, by tag.
 */
public class Z80AssessmentFile
{
	/**
	 * Read order is kept because toByteArray writes the records back in it. A repeated tag
	 * replaces the value but keeps its first position.
	 */
	private final Map<Byte, byte[]> header = new LinkedHashMap<Byte, byte[]>();

	void putHeader(byte tag, byte[] value)
	{
		header.put(Byte.valueOf(tag), value);
	}

	/** Returns the header records in the order they were read. */
	Map<Byte, byte[]> getHeader()
	{
		return header;
	}

	/** Returns the value of the header record with the tag, or null. */
	public byte[] getHeaderValue(byte tag)
	{
		return header.get(Byte.valueOf(tag));
	}

	/** Tells whether the file carries a student's answers. */
	public boolean isAnswer()
	{
		// Z80AssessmentFileAnswer overrides this to return true.
		return false;
	}
}
