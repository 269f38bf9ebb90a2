package com.ti.eps.calc.z80;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.InvalidDeviceFileException;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.z80.math.Z80Number;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class represents a Z80 device file.
 * This class offers high-level fundamentals for
 * detecting and constructing Z80 files through
 * the DeviceFileFactory.
 */
public abstract class Z80DeviceFile extends DeviceFileImpl
{
	/**
	 * This static field holds the logger for this class
	 * and all classes that extend this class.
	 */
	private static final Logger LOGGER = Logger.getLogger("Z80DeviceFile");
	/**
	 * The maximum length for the name of a device file.
	 */
	public static final int MAX_NAME_LEN = 8;
	/**
	 * The maximum length for the comment of a device file.
	 */
	public static final int FILE_COMMENT_LEN = 42;
	/**
	 * Number of bytes in a file header.
	 */
	protected static final int FILE_HEADER_LEN = 11;
	/**
	 * Number of bytes in a chunk size value.
	 */
	protected static final int SIZE_LEN = 2;
	/**
	 * The number of bytes in a checksum value.
	 */
	protected static final int CHECKSUM_LEN = 2;
	/**
	 * Number of bytes in the max message block.
	 */
	protected static final int MAX_MSG_BLOCK1_LEN = 32;
	/**
	 * The file comment.
	 */
	private byte[] fileComment = new byte[FILE_COMMENT_LEN];
	/**
	 * Constructs a new Z80DeviceFile object.
	 *
	 * @param type The data type of this z80 device file.
	 */
	public Z80DeviceFile(DBUSDataType type)
	{
		super(type);
	}
	/**
	 * Constructs a new Z80DeviceFile object.
	 *
	 * @param file The file containing the contents of this z80 device file.
	 * @throws java.io.IOException When an exception occurs while reading or parsing the file.
	 */
	public Z80DeviceFile(File file)
		throws IOException
	{
		super(file);
	}
	/**
	 * Constructs a new Z80DeviceFile object.
	 *
	 * @param in The input stream containing the contents of this z80 device file.
	 * @throws java.io.IOException When an exception occurs while reading or parsing the file.
	 */
	public Z80DeviceFile(InputStream in)
		throws IOException
	{
		super(in);
	}
	/**
	 * Sets the name of the device file.  Except for the window range, table setup
	 * and user zoom window types, the name may not exceed the maximum name length.
	 *
	 * @param name The new name of the device file.
	 */
	@Override
	public void setName(DeviceString name)
	{
		// Window Range, Table Setup and User Zoom Window files skip the length check, so their
		// names may be longer than MAX_NAME_LEN.
		String fileType = getDataType().getName();
		if (
			!"Window Range".equals(fileType)
			&& !"Table Setup".equals(fileType)
			&& !"User Zoom Window".equals(fileType)
			)
		{
			// A null name passes through to the superclass unchecked; only a non-null name longer
			// than 8 bytes is rejected.
			if((null != name) && (name.toBytes().length > MAX_NAME_LEN))
			{
				String error = "Device file name too long."
					+ "  name=" + name
					+ " len=" + name.toBytes().length
					+ " max="+ MAX_NAME_LEN;
				RuntimeException re = new IllegalArgumentException(error);
				re.printStackTrace();
				throw re;
			}
		}
		super.setName(name);
	}
	/**
	 * Returns the name of the object.  Normally it is the name of the device file also.
	 *
	 * @return The name of the object.
	 */
	public String getObjectName()
	{
		String retVal = null;
		if(getDataType().getName().equals("Real List")) {
			retVal = getName().toAscii().replaceAll("theta", "T");
			// L1 through L6 keep their "L" prefix. Any other list name loses its first "L", so a
			// name such as "LABC" is returned as "ABC".
			boolean isNamedList = retVal.equals("L1") | retVal.equals("L2") | retVal.equals("L3") | retVal.equals("L4") | retVal.equals("L5") | retVal.equals("L6");
			if(!isNamedList) {
				// replaceFirst takes a regular expression, but "L" has no special meaning, so only
				// the first literal L is removed.
				retVal = retVal.replaceFirst("L", "");
			}
		}else {
			throw new IllegalArgumentException("Unsupported data type");
		}
		return retVal;
	}
	/**
	 * Returns the contents of this device file.  The object type depends on the
	 * type of file that this device file supports.
	 *
	 * @return The contents of this device file.
	 */
	public Object getData()
	{
		Object retVal = null;
		if(getDataType().getName().equals("Real List")) {
			retVal = createListData();
		}else {
			throw new IllegalArgumentException("Unsupported data type");
		}
		return retVal;
	}
	/**
	 * Sets the contents of this device file.  The object type depends on the
	 * type of file that this device file supports.
	 *
	 * @param data The contents of this device file.
	 */
	public void setData(Object data)
	{
		if(getDataType().getName().equals("Real List")) {
			setListData(data);
		}else {
			throw new IllegalArgumentException("Unsupported data type");
		}
	}
	/**
	 * Sets the contents of a list based device file.
	 *
	 * @param listData
	 *			The list of data for this device file.
	 * @throws java.lang.IllegalArgumentException
	 *			When the device file is not a list based file.
	 */
	private void setListData(Object listData) throws IllegalArgumentException
	{
		if(!"Real List".equals(getDataType().getName()) || !(listData instanceof List)) {
			throw new IllegalArgumentException("Unsupported data type");
		}
		
		setDatablock(getRealListBytes((List)listData));
	}
	/**
	 * Encodes the list as an array of bytes, prefixed with its dimension.
	 * @param listData The list of numbers to encode.
	 * @return The encoded datablock.
	 */
	private static byte[] getRealListBytes(List listData) 
	{
		// The converter always comes from the UNIT_83PLUS handler, whatever this file's own device
		// code is. This differs from createListData, which uses getDeviceCode().
		MathConverter converter = TiCalc.getDeviceHandler(DBUSDeviceCode.UNIT_83PLUS).getMathConverter();
		// The width of one encoded number is found by encoding zero, and every element is assumed
		// to take that same width.
		int representationWidth = converter.deviceFromMathNumber(Z80Number.ZERO).length;
		// The layout is a 2-byte little-endian count followed by the numbers. For example, 3
		// numbers of 9 bytes each give 2 + 27 = 29 bytes.
		byte[] datablock = new byte[SIZE_LEN + representationWidth*listData.size()];
		int curIndex = 0;
		//Set dimension
		datablock[curIndex++] = (byte)(listData.size() & 0xff);
		// Only the low 16 bits of the size are stored, so a list with more than 65535 entries
		// would record a wrapped count.
		datablock[curIndex++] = (byte)((listData.size() >> 8) & 0xff);
		for (int curFIndex = 0; curFIndex < listData.size(); curFIndex++) {
			Object curData = listData.get(curFIndex);
			// The double cast throws ClassCastException if an element is not a Number, or is a
			// Number that is not a MathNumber.
			MathNumber mathNumber = (MathNumber)(Number)curData;
			converter.deviceFromMathNumber(mathNumber, datablock, curIndex);
			curIndex += representationWidth;
		}
		return datablock;
	}
	/**
	 * Create the data for this device file.
	 *
	 * @return
	 *			The list data for a list datatype.
	 */
	private List createListData() throws IllegalArgumentException
	{
		if(!"Real List".equals(getDataType().getName())) {
			throw new IllegalArgumentException("Unsupported data type");
		}
		//Get initial vars
		DBUSDeviceHandler handler = TiCalc.getDeviceHandler(getDeviceCode());
		MathConverter converter = handler.getMathConverter();
		MathNumber temp = handler.newMathNumber(0.0);
		int representationWidth = converter.deviceFromMathNumber(temp).length;
		List retVal = new ArrayList();
		int arrayIndex = 0;
		//Get raw array
		byte[] datablock = getDatablock();
		//Get dimensions
		int dimensions = ((datablock[arrayIndex++] & 0xff) + (256 * (datablock[arrayIndex++] & 0xff)));
		//Get data
		for(int index=0; index < dimensions; index++) {
			// No bounds check is made against the datablock length, so a count larger than the
			// stored data fails inside the converter.
			temp = converter.mathNumberFromDevice(datablock, arrayIndex);
			arrayIndex += representationWidth;
			retVal.add(temp);
		}
		return retVal;
	}
	
	/**
	 * Set the contents of the datablock for this file.
	 *
	 * @param datablock
	 *			The new datablock for this file.
	 * @param addSizeBytes
	 *			True to prepend the size of the datablock to the given datablock.
	 */
	public void setDatablock(byte[] datablock, boolean addSizeBytes)
	{
		if(addSizeBytes)
		{
			// The prefix holds only 16 bits, so a datablock longer than 65535 bytes gets a
			// truncated length.
			byte[] newData = new byte[datablock.length + SIZE_LEN];
			//We need to prefix the datablock with its length.
			newData[0] = (byte)(datablock.length & 0xff);
			newData[1] = (byte)((datablock.length >> 8) & 0xff);
			System.arraycopy(datablock, 0, newData, SIZE_LEN, datablock.length);
			datablock = newData;
		}
		setDatablock(datablock);
	}
	/**
	 * Returns the file comment.
	 *
	 * @return The file comment.
	 */
	public byte[] getFileComment()
	{
		// This returns the internal array itself, so changes made by the caller alter this file's
		// comment.
		return fileComment;
	}
	/**
	 * Sets the file comment.
	 *
	 * @param fileComment The file comment.
	 * @throws IllegalArgumentException If the given file comment does not meet the requirements of this object.
	 */
	public void setFileComment(byte[] fileComment)
	{
		if(
			(null == fileComment)
			|| (fileComment.length > FILE_COMMENT_LEN))
		{
			throw new IllegalArgumentException("Invalid file comment");
		}
		// A shorter comment is zero-padded to exactly 42 bytes, so the stored comment always has
		// length FILE_COMMENT_LEN.
		if(fileComment.length < FILE_COMMENT_LEN)
		{
			byte[] temp = new byte[FILE_COMMENT_LEN];
			System.arraycopy(fileComment, 0, temp, 0, fileComment.length);
			fileComment = temp;
		}
		this.fileComment = fileComment;
	}
	protected abstract boolean verifyHeader(byte[] header);
	/**
	 * Parses the file pointed to by this object.
	 *
	 * @param in The input stream containing the contents of this device file.
	 * @throws java.io.IOException When an IO error occurs while parsing the file.
	 */
	@Override
	protected void parseFile(InputStream in) throws java.io.IOException
	{
		try
		{
			int readCount = 0;
			BufferedInputStream bufX = null;
			bufX = new BufferedInputStream(in);
			//Read the file header.
			byte[] header = new byte[FILE_HEADER_LEN];
			// A single read may return fewer bytes than asked for. -1 means the stream ended
			// before any header byte; a partial count means the header is incomplete.
			if((readCount=bufX.read(header)) < header.length)
			{
				if(readCount == -1)
				{
					throw new InvalidDeviceFileException("End of file while readying header");
				}
				else
				{
					throw new InvalidDeviceFileException("Incomplete header, read " + readCount + " bytes");
				}
			}
			if(!verifyHeader(header))
			{
				String id = "InputStream";
				if(null != getFile())
				{
					id = getFile().toString();
				}
				String headerStr = Z80Utils.byteArrayToHexString(header);
				String errMsg = "Invalid header found in the file, halting parsing of the file:"
					+ id + " header="+headerStr;
				LOGGER.info(errMsg);
				// The file reference is cleared before throwing, so later calls to getFile()
				// return null for an object that failed to parse.
				setFile(null);
				throw new InvalidDeviceFileException(errMsg);
			}
			//Read in the file comment.
			fileComment = new byte[FILE_COMMENT_LEN];
			// These reads ignore their return counts, so a truncated stream leaves the trailing
			// part of each array as zeros.
			bufX.read(fileComment);
			//Skip the two bytes following the file comment.
			byte[] checksum = new byte[CHECKSUM_LEN];
			// The two bytes after the comment are the total data-section length written by save.
			// They are read here only to keep the stream position right.
			bufX.read(checksum);
			//Read in the msgBlock1 size.
			byte[] msgSizeArr = new byte[SIZE_LEN];
			bufX.read(msgSizeArr);
			//Read in the msgBlock1 data.
			byte[] msgBlock1 = new byte[Z80Utils.toInt(msgSizeArr)];
			bufX.read(msgBlock1);
			//Now that we have the msgBlock1 send it to the parse msg block 1.
			parseMsgBlock1(ByteBuffer.wrap(msgBlock1));
			//Read in the datablock length.
			byte[] dataSizeArr =new byte[SIZE_LEN];
			bufX.read(dataSizeArr);
			//Read in the datablock.
			byte[] data = new byte[Z80Utils.toInt(dataSizeArr)];
			bufX.read(data);
			setDatablock(data);
			//Read in the checksum, but since we don't check it, we don't save it.
			bufX.read(checksum);
			bufX.close();
			// Both the caller's stream and the buffered wrapper are closed here on success; on an
			// exception neither is closed.
			in.close();
		}
		catch(IOException ioE)
		{
			String id = "InputStream";
			if((null!=getFile()))
			{
				id = getFile().getPath();
			}
			String msg = "Exception occurred while reading " + id
				+ "\n" + ioE.getMessage();
			// Every IOException, including InvalidDeviceFileException from the steps above, is
			// rewrapped with the file path or "InputStream" as its source.
			throw new InvalidDeviceFileException(msg, ioE);
		}
	}
	/**
	 * Parses the first message block of this device file.
	 *
	 * @param buf the contents of the message block.
	 * @throws java.io.IOException When an exception occurs while parsing the message block.
	 */
	protected void parseMsgBlock1(ByteBuffer buf) throws java.io.IOException
	{
		//Move past the unknown value.
		buf.getShort();
		//Get the data type value.
		byte dtVal = buf.get();
		//Get the data type.
		DBUSDataType dt = DBUSDataType.find(getDeviceCode(), dtVal);
		if(null == dt)
		{
			// A negative byte is sign-extended, so 0x80 appears as "ffffff80" in the message.
			throw new InvalidDeviceFileException("Invalid dataType=0x" + Integer.toHexString(dtVal));
		}
		setDataType(dt);
		//Get the name (of variable).
		byte[] name = new byte[MAX_NAME_LEN];
		buf.get(name);
		setName(name);
	}
	/**
	 * Sets the name of the device using a byte array.  Subclasses need to
	 * implement this method using the proper calculator specific string
	 * formatting.
	 *
	 * @param name The name of the device.
	 */
	protected abstract void setName(byte[] name);
	/**
	 * Returns whether the data of this device file is valid for saving.
	 * This method is used by the <code>save</code> method.
	 *
	 * @return True if the data of this device file can be saved.
	 */
	protected boolean isValid()
	{
		//No validation checks are run.
		return true;
	}
	
	/**
	 * Saves the contents of this device file to the provided output stream.
	 *
	 * @param out The output stream that will contain the data from the device file.
	 * @throws java.io.IOException If there is an IO exception while writing to the output.
	 */
	public void save(OutputStream out) throws java.io.IOException
	{
		//Make sure we have valid data before saving.
		if(!isValid())
		{
			throw new IllegalStateException("Device file data is not valid. Cannot save");
		}
		int checksum = 0;
		//store header
		out.write(getFileHeader());
		//Store the file comment.
		byte[] comment = getFileComment();
		if(null == comment)
		{
			comment = new byte[FILE_COMMENT_LEN];
		}
		out.write(comment);
		//Build msgBlock1.
		byte[] msgBlock1 = new byte[MAX_MSG_BLOCK1_LEN];
		ByteBuffer msgBlock1Buf = ByteBuffer.wrap(msgBlock1);
		msgBlock1Buf.order(ByteOrder.LITTLE_ENDIAN);
		// getMsgBlock1 must write no more than 32 bytes, or ByteBuffer throws
		// BufferOverflowException.
		getMsgBlock1(msgBlock1Buf, getDatablock().length);
		// After flip, remaining() is the number of bytes actually written, which is 11 for the
		// base layout.
		msgBlock1Buf.flip();
		int msgBlock1Len = msgBlock1Buf.remaining();
		int dataLen = getDatablock().length;
		//The new file len needs to include the sizes for
		//the msgBlock1, dataBlock, and their respective length fields.
		int newFileLen = SIZE_LEN //The msgBlock1Len field.
			+ msgBlock1Len //The msgBlock1 data.
			+ SIZE_LEN //The dataBlock length field.
			+ dataLen; //The dataBlock data(the checksum will be written below).
		//Write the length of the data section.
		byte[] arr =new byte[SIZE_LEN];
		// This total length field is written but left out of the checksum.
		Z80Utils.toByteArray(newFileLen, arr);
		out.write(arr);
		//Write the length of the msgBlock1 data.
		arr = new byte[SIZE_LEN];
		Z80Utils.toByteArray(msgBlock1Len, arr);
		checksum += calcChecksum(arr);
		out.write(arr);
		//Write out the msgBlock1.
		checksum += calcChecksum(msgBlock1, 0, msgBlock1Len);
		out.write(msgBlock1, 0, msgBlock1Len);
		//Write out the dataBlock length.
		arr = new byte[SIZE_LEN];
		Z80Utils.toByteArray(dataLen, arr);
		checksum += calcChecksum(arr);
		out.write(arr);
		//Write out the dataBlock.
		byte[] datablock = getDatablock();
		checksum += calcChecksum(datablock);
		out.write(datablock);
		//Write the checksum.
		arr = new byte[CHECKSUM_LEN];
		// The checksum sum can exceed 16 bits; toByteArray keeps only the low two bytes, so the
		// checksum is the sum modulo 65536.
		Z80Utils.toByteArray(checksum, arr);
		out.write(arr);
	}
	/**
	 * Returns the first message block for this device file.
	 *
	 * @param buf the ByteBuffer that the msg block data will be written to.
	 * @param datablockLen The length of the datablock for this file.
	 */
	protected void getMsgBlock1(ByteBuffer buf, int datablockLen)
	{
		// The first field repeats the datablock length as 16 bits; parseMsgBlock1 skips it when
		// reading.
		buf.putShort((short)(datablockLen & 0xffff));
		buf.put(getDataType().getValue());
		byte[] nameBytes = getName().toBytes();
		// Names are zero-padded or cut to exactly 8 bytes, so the block always has a fixed width.
		if(nameBytes.length != MAX_NAME_LEN)
		{
			byte[] temp = new byte[MAX_NAME_LEN];
			System.arraycopy(nameBytes, 0, temp, 0, Math.min(nameBytes.length, MAX_NAME_LEN));
			nameBytes = temp;
		}
		buf.put(nameBytes);
	}
	/**
	 * Returns the file header for this device file.
	 *
	 * @return The file header for this device file.
	 */
	protected abstract byte[] getFileHeader();
	/**
	 * Calculates the checksum total from the given array of bytes.
	 *
	 * @param block The block of data that will have its checksum value calculated.
	 * @return the checksum total from the given array of bytes.
	 */
	private int calcChecksum(byte[] block)
	{
		return calcChecksum(block, 0, block.length);
	}
	/**
	 * Calculates the checksum total from the given array of bytes.
	 *
	 * @param block The block of data that will have its checksum value calculated.
	 * @param off The offset where the data to calculate starts.
	 * @param len The number of bytes of data to calculate.
	 * @return the checksum total from the given array of bytes.
	 */
	private int calcChecksum(byte[] block, int off, int len)
	{
		int result = 0;
		for(int i = off; i < (off + len); i++)
		{
			// Masking with 0xFF treats each byte as unsigned, from 0 to 255.
			result += (block[i] & 0x00FF);
		}
		return result;
	}
	/**
	 * Provides a string representation of this object.
	 *
	 * @return A string representation of this object.
	 */
	@Override
	public String toString()
	{
		StringBuffer retVal = new StringBuffer();
		retVal.append("File Contents\n");
		retVal.append(Z80Utils.byteArrayToHexString(getFileHeader()));
		retVal.append(Z80Utils.byteArrayToHexString(getFileComment()));
		retVal.append(getDataType());
		retVal.append("\n");
		retVal.append(Z80Utils.byteArrayToHexString(getDatablock()));
		return retVal.toString();
	}
}
