package com.ti.eps.calc.dbus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
   Abstract class for editing and creating single-object device files... :-)
 **/

public abstract class DeviceFileImpl
    implements DeviceFile
{
    // Fields

    // Byte array containing the object's data.
    private byte[] datablock;
    // Handle between this data and PC.
    private File pcFile;
    // Name of object on device.
    private DeviceString objectName;
    // Indicates if data is in archive.
    private boolean isArchived;
    // Type of this data
    private DBUSDataType dataType;


    //----------------------
    // Method Declarations
    //----------------------


    /**
       @param dataType the data type of the new object.
    **/
    public DeviceFileImpl(DBUSDataType dataType)
    {
	this.setDataType(dataType);
    }

    /** Constructs a new DeviceFileImpl from the contents of the specified file. **/
    public DeviceFileImpl(File pcFile)
	throws IOException
    {
	this.pcFile = pcFile;
	InputStream inputStream = new FileInputStream(pcFile);
	parseFile(inputStream);
	// The stream stays open if parseFile throws.
	inputStream.close();
    }


    /** Constructs a new DeviceFileImpl using the contents of the specified input stream. **/
    public DeviceFileImpl(InputStream inputStream)
	throws IOException
    {
	// The caller owns the stream; it is not closed here.
	parseFile(inputStream);
    }
    
    /** Get the binary data contained in this object. **/
    public byte[] getDatablock()
    {
    	return datablock;
    }

    public void setDatablock(byte datablock[])
    {
    	if(null == datablock)
    	{
    		throw new IllegalArgumentException("The paramter datablock is null");
    	}
    	this.datablock = datablock;
    }

    /** Sets the file that this DeviceFile refers to. **/
    protected void setFile(File pcFile)
    {
	this.pcFile = pcFile;
    }

    /** Returns the file that this DeviceFile refers to. **/
    protected File getFile()
    {
	return pcFile;
    }

    /** Returns the number of bytes in the datablock. **/
    public int getDatablockSize()
    {
	// Throws NullPointerException if no datablock has been set or parsed.
	return datablock.length;
    }

    public DBUSDataType getDataType()
    {
    	return dataType;
    }

    /**
       Sets the data type; it must belong to this file's device.
    **/
    protected void setDataType(DBUSDataType dataType)
    {
	DBUSDeviceCode dataTypeDeviceCode = dataType.getDeviceCode();
	// getDeviceCode is called on this object, so a subclass must have its device code ready even
	// while the constructor runs.
	if (! getDeviceCode().equals(dataTypeDeviceCode) ) {
	    throw new IllegalArgumentException("DataType and DeviceCode are incompatible");
	}
	this.dataType = dataType;
    }

    public DeviceString getName()
    {
    	return objectName;
    }

    public void setName(DeviceString objectName)
    {
    	this.objectName = objectName;
    }

    //----------------------
    // DeviceObject Interface
    //----------------------


    public boolean isArchived()
    {
    	return isArchived;
    }

    /**
       Sets archived flag.
    **/
    public void setArchived(boolean isArchived)
    {
    	this.isArchived = isArchived;
    }

    //----------------------
    // DeviceFile Interface
    //----------------------

    /**
       Save this object to the pc file this object refers to.
     **/
    public void save()
	throws IOException
    {
	saveAs(pcFile);
    }

    /**
       Save this object to the specified file.
       This makes no data object checks.
    **/
    public void saveAs(File file)
	throws IOException
    {
	// The file is truncated, not appended to; saving to a null file (no file set) fails here.
	FileOutputStream out = new FileOutputStream(file,false);
	save(out);
	// The stream stays open if save throws.
	out.close();
    }

    /**
       Reads in a file and sets the type, name and datablock fields.
       The file format differs for each instance of DeviceFile.
    **/
    protected abstract void parseFile(InputStream inputStream)
	throws IOException;


    // Checks that the buffer starts with the first 10 bytes of the header.
    public static final boolean isValidHeader(ByteBuffer buffer,byte[] header)
    {
	// A duplicate keeps the caller's position unchanged.
	buffer = buffer.duplicate();

	// Exactly 10 bytes are compared, so header must hold at least 10 bytes; a buffer shorter than
	// 10 remaining bytes is rejected.
	for(int i=0;i<10;i++) {
		if(!buffer.hasRemaining())
			return false;
		
		if(buffer.get()!=header[i])
			return false;
	}
	return true;
    }
	    

}
