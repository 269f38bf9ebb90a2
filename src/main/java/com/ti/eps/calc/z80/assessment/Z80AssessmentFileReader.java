package com.ti.eps.calc.z80.assessment;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the data block of an assessment application variable: its size, the usefile id, header
 * records [tag][length][value] up to the end-of-header tag and, in an answer file, response records
 * up to the end-of-responses tag. Ids and tags are those the player services write (Z80Device).
 */
public final class Z80AssessmentFileReader
{
	static final int USEFILE_APPVARID = 91644270;
	static final int TAG_END_HEADER = 11, TAG_ITEM_RESPONSE = 44, TAG_END_RESPONSES = 7;

	private Z80AssessmentFileReader()
	{
	}

	/**
	 * @throws IOException if the data is not an assessment file
	 */
	public static Z80AssessmentFile readFile(InputStream in) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		// The two size bytes are skipped and not checked.
		data.skipBytes(2);
		// The id is stored low byte first.
		int id = data.readUnsignedByte() | data.readUnsignedByte() << 8 | data.readUnsignedByte() << 16
				| data.readUnsignedByte() << 24;
		if (id != USEFILE_APPVARID) {
			throw new IOException("Not an assessment file");
		}
		Map<Byte, byte[]> header = new LinkedHashMap<Byte, byte[]>();
		int tag;
		// readUnsignedByte throws EOFException at end of stream, so data without the end-of-header
		// tag fails here.
		while ((tag = data.readUnsignedByte()) != TAG_END_HEADER) {
			header.put(Byte.valueOf((byte) tag), value(data));
		}
		// The end-of-header record carries its own length and value, which are read and dropped.
		value(data);
		// read() gives -1 at end of stream, which produces a plain file with no responses.
		tag = data.read();
		Z80AssessmentFile file = tag == TAG_ITEM_RESPONSE ? new Z80AssessmentFileAnswer() : new Z80AssessmentFile();
		for (Map.Entry<Byte, byte[]> e : header.entrySet()) {
			file.putHeader(e.getKey().byteValue(), e.getValue());
		}
		if (file instanceof Z80AssessmentFileAnswer) {
			while (tag != TAG_END_RESPONSES) {
				// The data ended before the end-of-responses tag.
				if (tag < 0) {
					throw new EOFException("Responses not ended");
				}
				byte[] value = value(data);
				byte[] response = new byte[value.length + 1];
				// The tag is kept in front of the value, which is the layout toByteArray expects.
				response[0] = (byte) tag;
				System.arraycopy(value, 0, response, 1, value.length);
				((Z80AssessmentFileAnswer) file).addResponse(response);
				tag = data.read();
			}
		}
		return file;
	}

	private static byte[] value(DataInputStream data) throws IOException
	{
		// The length is one byte, from 0 to 255. readFully throws EOFException if the data is
		// shorter than that.
		byte[] value = new byte[data.readUnsignedByte()];
		data.readFully(value);
		return value;
	}
}
