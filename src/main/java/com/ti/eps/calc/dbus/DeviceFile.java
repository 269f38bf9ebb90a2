package com.ti.eps.calc.dbus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
   A single variable of a device, as kept in a file on the host.
 **/
public interface DeviceFile
{
    /** Returns the device family this file belongs to. **/
    public DBUSDeviceCode getDeviceCode();

    /**
     * Returns the data type of the variable.
     */
    public DBUSDataType getDataType();

    /** Returns the name of the variable on the device. **/
    public DeviceString getName();

    /**
     * Sets the variable's name on the device.
     */
    public void setName(DeviceString name);

    /** Names an equation variable by its number (0 is the first equation). **/
    public void setName(int equationNumber);

    /** Returns the name of the object, readable by a person. **/
    public String getObjectName();

    /** Returns the variable's bytes as the device keeps them. **/
    public byte[] getDatablock();

    /**
     * Sets the variable's bytes as the device keeps them.
     */
    public void setDatablock(byte[] datablock);

    /** Sets the variable's bytes, first adding their 2-byte size if addSizeBytes. **/
    public void setDatablock(byte[] datablock, boolean addSizeBytes);

    /**
     * Returns the size of the data block in bytes.
     */
    public int getDatablockSize();

    /** Returns the contents as host objects; the kind depends on the data type. **/
    public Object getData();

    /**
     * Sets the contents from host objects of the kind getData returns.
     */
    public void setData(Object data);

    /**
     * Tells whether the variable is kept in archive memory.
     */
    public boolean isArchived();

    public void setArchived(boolean archived);

    /** Saves to the file this object was read from. **/
    public void save() throws IOException;

    /**
     * Writes the file format to the given file.
     */
    public void saveAs(File file) throws IOException;

    /** Writes the file format to out. **/
    public void save(OutputStream out) throws IOException;
}
