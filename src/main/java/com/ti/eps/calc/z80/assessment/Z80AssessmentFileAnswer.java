package com.ti.eps.calc.z80.assessment;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An assessment file with a student's answers: one record per response, as the device wrote it. */
public class Z80AssessmentFileAnswer extends Z80AssessmentFile
{
	/** Each response: its tag, then its value. */
	private final List<byte[]> responses = new ArrayList<byte[]>();

	void addResponse(byte[] response)
	{
		responses.add(response);
	}

	public List<byte[]> getResponses()
	{
		return responses;
	}

	/**
	 * Returns the data block of this answer file for a calculator of the device code, in the layout
	 * Z80AssessmentFileReader reads; the TI-73 and the TI-83 Plus family share it.
	 */
	public byte[] toByteArray(DBUSDeviceCode deviceCode)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int id = Z80AssessmentFileReader.USEFILE_APPVARID;
		// The first two bytes are the size, filled in at the end. They are followed by the usefile
		// id, low byte first.
		out.write(new byte[] { 0, 0, (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24) }, 0, 6);
		for (Map.Entry<Byte, byte[]> e : getHeader().entrySet()) {
			record(out, e.getKey().byteValue(), e.getValue(), 0);
		}
		record(out, (byte) Z80AssessmentFileReader.TAG_END_HEADER, new byte[0], 0);
		for (byte[] response : responses) {
			// response[0] is the tag and the rest is the value, so the copy starts at index 1.
			record(out, response[0], response, 1);
		}
		out.write(Z80AssessmentFileReader.TAG_END_RESPONSES);
		byte[] data = out.toByteArray();
		// The size counts everything after the two size bytes, low byte first; for example, 40
		// bytes in total give 38 and 0.
		data[0] = (byte) (data.length - 2);
		data[1] = (byte) ((data.length - 2) >> 8);
		return data;
	}

	private static void record(ByteArrayOutputStream out, byte tag, byte[] value, int from)
	{
		out.write(tag);
		// The length is a single byte, so only its low eight bits are written.
		out.write(value.length - from);
		out.write(value, from, value.length - from);
	}

	public boolean isAnswer()
	{
		return true;
	}
}
