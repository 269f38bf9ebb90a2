package com.ti.eps.nav.host.model.device;

import com.ti.eps.calc.dbus.InvalidDeviceFileException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Class that fully represents a TI 68XX Series device files. 
 *  
 */
public class TI68KFamilyData 
{	
	private static final Logger LOG = Logger.getLogger("TI83PlusData");
	//Constants
	public static int FILE_HEADER_LEN    = 10;
	public static int FOLDER_NAME_LEN    = 8;
	public static int FILE_COMMENT_LEN   = 40;
	public static int LSB_OR_MSB_LEN     = 2;
	public static int LSB_AND_MSB_4BYTE  = 4;
	public static int OBJECT_NAME_LEN    = 8;
	// constants for memory type
	public static int MEMORY_RAM               = 0;
	public static int MEMORY_ARCHIVE           = 128;
	private static int MSG_BLK1_LEN = 13;
	public static byte FILE_TYPE_APPVAR = (byte) 0x15;
	public static byte FILE_TYPE_EQUATION = (byte) 0x03; // TODO: 89 vs 92 differences?
	
	// file headers to recognize supported devices
	public static byte[] validHeader89   = new byte [] {0x2A, 0x2A, 0x54, 0x49, 0x38, 0x39, 0x2A, 0x2A, 0x01, 0x00};
	public static byte[] validHeader92   = new byte [] {0x2A, 0x2A, 0x54, 0x49, 0x39, 0x32, 0x2A, 0x2A, 0x01, 0x00};
	public static byte[] validHeader92P  = new byte [] {0x2A, 0x2A, 0x54, 0x49, 0x39, 0x32, 0x50, 0x2A, 0x01, 0x00};
	
	//private data members
	private byte[] fileHeader      = new byte[FILE_HEADER_LEN];
	private byte[] folderName      = new byte[FOLDER_NAME_LEN];
	private byte[] fileComment     = new byte[FILE_COMMENT_LEN];

	private byte[] numOfFileEntries = new byte[LSB_OR_MSB_LEN];
	private int nFileEntries;
	private EntryRec[] entryRecArr;

	private byte[] offsetToEOF      = new byte[LSB_AND_MSB_4BYTE];
	private byte[] expectedValue    = new byte[LSB_OR_MSB_LEN];
	
	
	/**
	 * Constructor that creates this model object from the given device file
	 * @param deviceFile device file
	 * @throws InvalidDeviceFileException if file has some issues while parsing. 
	 */
	public TI68KFamilyData(File deviceFile) throws InvalidDeviceFileException
	{
		setDeviceFile(deviceFile);
	}

	private void setDeviceFile(File deviceFile)throws InvalidDeviceFileException
	{
		if (deviceFile == null)
		{
			LOG.severe("File object is:" + deviceFile);
			throw new IllegalArgumentException("File object is:" + deviceFile);
		}
		if (!deviceFile.exists())
		{
			LOG.severe("Could not find the file:" + deviceFile.getName());
			throw new IllegalArgumentException("Could not find the file:" + deviceFile.getName());
		}

		parseFile(deviceFile);
	}
	
	private void parseFile(File deviceFile)throws InvalidDeviceFileException
	{
		try
		{
			FileInputStream fis = new FileInputStream(deviceFile);
			BufferedInputStream bis = new BufferedInputStream(fis);

			bis.read(fileHeader);
			//file read should start with one of the three pre-defined headers
			boolean valid = verifyHeader(fileHeader);
			if (false == valid)
			{
				String errMsg = "Invalid header found in the file, halting parsing of the file:" + deviceFile;
				LOG.severe(errMsg);
				bis.close();
				deviceFile = null;
				throw new InvalidDeviceFileException(errMsg);
			}
			bis.read(folderName);
			bis.read(fileComment);

			bis.read(numOfFileEntries);
			// The count is 2 little-endian bytes, so 0 to 65535 entries. A count of 0 gives an
			// empty array and skips both loops.
			nFileEntries = toInt(numOfFileEntries);
			
			entryRecArr = new EntryRec[nFileEntries];
			/* read just the entry records; the raw data chunks are read as a separate loop below.
			 */
			for (int i=0; i < nFileEntries; i++)
			{
				EntryRec entryRec = new EntryRec();
				entryRec.readRecord(bis);
				entryRecArr[i] = entryRec;
			}
			
			bis.read(offsetToEOF);
			bis.read(expectedValue);
			
			for (int i = 0; i < nFileEntries; i++)
			{
				EntryRec entryRec = entryRecArr[i];
				//data block length = start of next data block - start of current data block - check_sum_fields
				int dataBlkLen;
				if(i+1 < nFileEntries)
				{
					// The block length is the gap between this entry's offset and the next one,
					// less the 2 checksum bytes. For example, offsets 0x56 and 0x70 give 0x70 -
					// 0x56 - 2 = 24 data bytes.
					dataBlkLen = TI68KFamilyData.toInt(entryRecArr[i+1].getOffset()) - toInt(entryRec.getOffset()) - 2;
				}
				else
				{
					// The last entry ends at the stored end-of-file offset instead of at a next
					// entry.
					dataBlkLen = TI68KFamilyData.toInt(offsetToEOF) - toInt(entryRec.getOffset()) - 2;
				}
				// A negative length, or one longer than the whole file, means the offsets are
				// inconsistent. The check runs before the array is allocated, so a bad offset
				// cannot cause a huge allocation.
				if (dataBlkLen < 0 || dataBlkLen > deviceFile.length())
				{
					String errMsg = "Invalid data block length " + dataBlkLen + " found in the file, halting parsing of the file:" + deviceFile;
					LOG.severe(errMsg);
					bis.close();
					throw new InvalidDeviceFileException(errMsg);
				}
				entryRec.setDatablock(new byte[dataBlkLen]);
				// at this point, the file is assumed to be pointing to the correct place:
				// just read in the data block and then find and read in the checksum; 
				// it is any filler bytes between the end of the data and the checksum that would be unexaminable otherwise.
				entryRec.readDataBlock(bis);
				entryRec.readChecksum(bis);
			}
			bis.close();
			fis.close();
		}
		catch (InvalidDeviceFileException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			// A read failure is only logged, so the constructor can return with fields partly
			// filled and entryRecArr possibly null.
			LOG.severe("Exception occurred while reading " + deviceFile.getName() + "\n" + e.getMessage());
		}
	}
	
	public byte[] getFileComment() {
		return fileComment;
	}

	public void setFileComment(byte[] fileComment) {
		if (fileComment == null || fileComment.length > 42)
			throw new IllegalArgumentException("Invalid file comment");
		this.fileComment = fileComment;
	}
	
	
	public byte[] getFileHeader() {
		return fileHeader;
	}

	public void setFileHeader(byte[] fileHeader) 
	{
		if (fileHeader == null || fileHeader.length > 11 || !verifyHeader(fileHeader) )
			throw new IllegalArgumentException("Invalid fileHeader");
		this.fileHeader = fileHeader;
	}
	
	/**
	 * Add the given byte array elements as a set of unsigned bytes
	 * @param bytes array of bytes
	 * @return sum of the array as unsigned integer
	 */
	private int addBytesInArray(byte[] bytes)
	{
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) 
		{
			// Masking with 0xFF treats each byte as unsigned, so 0xFF adds 255 and not -1.
			sum += bytes[i] & 0xFF;
		}
		return sum;
	}
	
	/***************** helper methods ******************/

	/**
	 * Convert the given byte array elements as a hex string
	 * @param bytes arrays of bytes
	 * @return string representation 
	 */
	public static String byteArrayToHexString(byte[] bytes)
	{
		StringBuffer hexString = new StringBuffer(bytes.length * 2);
		String hexDigit;
		int intValue;
		for (int i = 0; i < bytes.length; i++) 
		{
			// A newline comes before every group of 8 bytes, including the first, so the result
			// starts with a newline.
			if (i % 8 == 0)
			{
				hexString = hexString.append("\n");
			}
			hexString = hexString.append(" 0x");
			intValue = bytes[i] & 0xFF;
			if (intValue < 16)
			{
				hexString.append('0');
			}
			hexDigit = Integer.toHexString(intValue);
			hexString.append(hexDigit);
		}
		return hexString.toString().toUpperCase();
	}

	
	/**
	 * Convert the given hex byte array to integer
	 * @param bytes hex bytes
	 * @return integer from the given bytes
	 */
	public static int toInt(byte[] bytes)
	{
		int result = 0;
		int intValue;
		int len = Math.min(4, bytes.length);
		// The array is little-endian, so the loop walks from the last byte down to the first.
		// Bytes {0x34, 0x12} give 0x1234. Only the first 4 bytes are used, and a 4-byte value with
		// its top bit set comes out negative.
		for (int i=len; i-->0;) 
		{
			intValue = bytes[i] & 0xFF;
			result = (result << 8) + intValue;
		}
		return result;
	}
	
	/**
	 * Convert the given integer value to byte array of given length 
	 * @param intValue integer value
	 * @param bytes byte array
	 */
	public static void toByteArray(int intValue, byte[] bytes)
	{
		if (bytes == null || bytes.length < 1) {
			throw new IllegalArgumentException("the byte array is not valid");
		}
		for (int i = 0; i < bytes.length; i++) 
		{
			// Writes least-significant byte first, matching toInt. With fewer than 4 bytes the
			// high bytes are dropped, and with more, the extra bytes are 0.
			bytes[i] = (byte)(intValue & 0xFF);
			intValue = intValue >>> 8;
		}
	}
	/**
	 * Does a quick check on the file header to make sure it is one of the known 3 headers.
	 * @param in input byte array
	 * @return true for a recognized header, false otherwise
	 */
	private boolean verifyHeader(byte[] in)
	{
		// Inputs shorter than FILE_HEADER_LEN are rejected, so compare never indexes past the end
		// of a 10-byte header.
		if (in == null || in.length < FILE_HEADER_LEN)
		{
			return false;
		}
		if (compare(validHeader92P, in)) 
		{
			return true;
		}
		if (compare(validHeader92, in)) 
		{
			return true;
		}
		if (compare(validHeader89, in)) 
		{
			return true;
		}
		return false;
	}
	
	private boolean compare(byte[] expected, byte[] in)
	{
		for (int i = 0; i < expected.length; i++)
		{
			if (expected[i] != in[i])
			{
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Test method
	 *  
	 */
	public static void main(String args[])
	{
		String fileName = "C:/java/workspace/nav2/host/lib/test/scripts/data/L1.89l";
		try
		{
			new TI68KFamilyData(new File(fileName));
		}
		catch (InvalidDeviceFileException e) 
		{
			e.printStackTrace();
		}
	}

	public EntryRec[] getEntryRecArr() {
		return entryRecArr;
	}
 	
}
