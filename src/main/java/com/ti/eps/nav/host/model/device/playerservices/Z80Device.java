package com.ti.eps.nav.host.model.device.playerservices;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.session.ClassSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts a QTI file into a calculator application variable file. All conversion state lives in
 * mFile, so each conversion reuses and overwrites the same appvar object.
 */
public class Z80Device implements IConvert , Cloneable
{
	
	
	public static final byte TAG_APPVAR_VERSION	= (byte)41;
	public static final byte TAG_GUID 			= (byte)1;
	public static final byte TAG_REVISION 		= (byte)46;
	public static final byte TAG_FILENAME 		= (byte)31;
	public static final byte TAG_SERIAL_NUM 	= (byte)42;
	public static final byte TAG_STUDENT_ID	 = (byte)43;
	public static final byte TAG_VERSION		 = (byte)2;
	public static final byte TAG_TYPE			 = (byte)8;
	public static final byte TAG_AUTO_DELETE	     = (byte)10;
	public static final byte TAG_END_HEADER	     = (byte)11;


	public static final byte TAG_ITEM_RESPONSE	     = (byte)44;
	public static final byte TAG_FIB_RESPONSE	     = (byte)36;
	public static final byte TAG_TEXT_RESPONSE	     = (byte)38;
	public static final byte TAG_NUMERIC_RESPONSE	 = (byte)39;
	public static final byte TAG_MULTIPLE_RESPONSE	 = (byte)35;
	public static final byte TAG_EXPLANITORY_RESPONSE= (byte)40;

	public static final byte TAG_END_RESPONSES		 = (byte)7;

	
	public static final byte APPVAR_DATATYPE_Z80     = (byte)21;

	/** Default file version for Z80 Devices */
	public static final byte APPVAR_DEFAULTFILEVERSION_Z80 = (byte)0;
	
	/** This appVar ID is used by the calculator.  Once the
	 * 	calculator sees the right appVar ID, it will process
	 * 	the file accrodingly.
	 */
	public static final int USEFILE_APPVARID_Z80 = 91644270;

	public static final Logger mLogger = Logger.getLogger("Player Services");

	Z80AppvarFile	mFile = null;
	
	/**
	 * Set once by the constructor. WriteFile uses this field when no class session is current.
	 */
	private final DBUSDeviceCode deviceCode;
	
	/**
	 * Allocates the appVar for the given device code.
	 * 
	 */
	public Z80Device (String name, DBUSDeviceCode code)
	{
		// The name argument is not used. Only the device code reaches the appvar file.
		this.mFile = new Z80AppvarFile(code);
		this.deviceCode = code;
	}
	
	public Z80Device ()
	{
	    this("TI-83P", DBUSDeviceCode.UNIT_83PLUS);
	}

	/** QTI2AppvarandSave
	 *		Converts QTI to the calculator AppVar and saves it
	 *		as an application variable file.
	 *
	 *	Preconditions:
	 *		QTIfile is an existing file
	 *		destDir is the valid existing destination
	 *			directory to save file (or a file path when
	 *			useExtension is false)
	 *		pruntimeparams is a defined structure (READ)
	 *
	 *	Postconditions
	 *		appvar file within destDir
	 *		Exceptions thrown
	 *			FileNotFoundException
	 *
	 */
	public int QTI2appvarandSave(String QTIfile, StringBuffer destDir, RuntimeParamObj pruntimeparams, boolean useExtension)
	throws FileNotFoundException, PlayerServicesException
	{
	  try
	  {
		int file_size = 0;

		File localFile = new File(QTIfile);
		if(!localFile.exists())
		{
			throw new FileNotFoundException("Edc file specified does not exist");
		}
		
		// An empty destination is rejected before any work is done. WriteFile would otherwise
		// build a path from the extension alone.
		if(destDir.toString().compareToIgnoreCase("") == 0)
		{
			throw new FileNotFoundException("Invalid destination directory");
		}
		
		File destFile = new File(destDir.toString());
		if(useExtension == true)
		{
			if(destFile.isDirectory() == false)
			{
				throw new FileNotFoundException("Invalid destination directory");
			}
		}
		else // Not using directory; strip the extension from the given path
		{
			// Only a dot after position zero counts as an extension. A leading dot, as in
			// ".hidden", is kept so the name is not stripped to nothing.
			int reverseIndex = destDir.lastIndexOf(".");
			if(reverseIndex > 0) // if its -1 then its not there
			{
				StringBuffer buffer = new StringBuffer(destDir.substring(0, reverseIndex));
				// The caller's buffer is replaced, not changed, so the caller's path keeps its
				// extension.
				destDir = buffer;
			}
		}
		
		String strQTIfile = QTIfile;
		this.mFile.setRuntimeparamObj(pruntimeparams);
		// The runtime parameters must be set before FillStackData runs, because the fill step
		// reads them through mFile.
		this.mFile.FillStackData(strQTIfile);


		WriteFile(destDir, useExtension);
		// Reports the data block length plus 14 bytes, for example 100 data bytes gives a size of
		// 114.
		file_size = this.mFile.mstackDataArray.length+14;
		return file_size;   
		}
	catch (FileNotFoundException e)
	{
	  mLogger.log(Level.SEVERE, e.getMessage(), e);
	  throw e;
	}
	catch (Exception e)
	{
	  mLogger.log(Level.SEVERE, e.getMessage(), e);
	  throw new PlayerServicesException(e);
	}
	catch (Throwable t)
	{
	  mLogger.log(Level.SEVERE, t.getMessage(), t);
	  throw new RuntimeException(t.toString());
	}
     
	}
	
	/**
	 * Sends a file to the device. Not implemented.
	 * 
	 * @param sourceFile
	 * @param debug
	 */
	public void QTI2appvarandSend	(String sourceFile, boolean debug)
	{
		
	}
	
	/**
	 * Sends a file to the emulator. Not implemented.
	 * @param srcFile
	 * @param destination
	 * @param debug
	 */
	public void QTI2appvarandSendtoEmul (String srcFile, String destination, boolean debug)
	{
		
	}

	public void StopEmul ()
	{
	}
	
	public void usefiletoXML (String appVarFileName, StringBuffer xml, StringBuffer prev)
	{

	}
	
	
	public ErrorInfoObj getLastErrorInfo()
	{
		return this.mFile.errorInfo;
	}
	
	/**
	 * Appends the extension to destFile, and also the appvar name when useExtension is true, so
	 * the caller's buffer is changed in place.
	 */
	protected void WriteFile(StringBuffer destFile, boolean useExtension) throws Exception
	{
		File		blankFile		= null;
		int			archivedOrNot 	= 0;
		DeviceFile	myFile			= null;

		try
		{
			// Without a current class session, the device code given to the constructor is used.
			DBUSDeviceCode deviceCode = this.deviceCode;
			ClassSession classSession = ClassSession.getCurrent();
			if (classSession != null) {
			    deviceCode = classSession.getPeriod().getDeviceCode();
			}

			final DBUSDataType appvarType = TiCalc.findDataType(deviceCode, "Application Variable");
			final String extension = appvarType.getExtension();
			if(destFile.toString().compareToIgnoreCase("") != 0)
			{
				if(useExtension)
				{
					destFile.append(mFile.mAppvarName);
				}
			}
		
			// The extension is appended even when the path is empty, which gives a file named only
			// by its extension.
			destFile.append("." + extension);
		
			blankFile 	= new File(destFile.toString());
		
			if(this.mFile.getRuntimeparamObj() != null)
			{
				archivedOrNot = (int) this.mFile.getRuntimeparamObj().getMemoryType().byteValue();
				// Masks to an unsigned byte so that a memory type of 0x80 compares equal to 128
				// instead of -128.
				archivedOrNot = archivedOrNot&0x000000FF;
			}
		    
			// The name is encoded with the calculator's own character set, not the platform
			// default.
			final byte[] appVarName = mFile.mAppvarName.getBytes("TI-RAW");
			
			myFile 		= TiCalc.newDeviceFile(appvarType);
			
			myFile.setName(TiCalc.newTokenString(deviceCode, appVarName));
			// Only the exact value 0x80 marks the variable as archived. Any other memory type
			// keeps it in RAM.
			myFile.setArchived((archivedOrNot == 0x80));
			myFile.setDatablock(this.mFile.mstackDataArray, true);
			
			myFile.saveAs(blankFile);
		}
	    catch (Exception e)
	    {
	        mLogger.severe("Writefile failed trying to write datablock to destination file");
	        throw e;
	    }
		
	}
}
