package com.ti.eps.calc.dbus;

import java.io.IOException;

/**
   Runs the link exchanges with one device over a DBUSPacketIOStream. Each
   method that takes a listener reports its progress to it (null for none).

   @see DBUSControllerImpl
 **/
public interface DBUSController
{
    /** Returns the device family of the attached device. **/
    public DBUSDeviceCode getDeviceCode() throws IOException;

    public DBUSDeviceCode getDeviceCode(DBUSProgressListener listener) throws IOException;

    public DeviceConfiguration requestDeviceConfiguration() throws IOException;

    public DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener listener) throws IOException;

    public DeviceInformation requestDeviceInformation() throws IOException;

    public DeviceInformation requestDeviceInformation(DBUSProgressListener listener) throws IOException;

    /** Returns the variables held by the device. **/
    public DeviceDirectory getDirectory() throws IOException;

    public DeviceDirectory getDirectory(DBUSProgressListener listener) throws IOException;

    public void deleteVariable(DBUSDataType type, DeviceString name) throws IOException;

    public void deleteVariable(DBUSDataType type, DeviceString name, DBUSProgressListener listener) throws IOException;

    /** Returns the IO address stored in the device. **/
    public byte[] requestIOAddress() throws IOException;

    public byte[] requestIOAddress(DBUSProgressListener listener) throws IOException;

    public void setIOAddress(byte[] ioAddress) throws IOException;

    public void setIOAddress(byte[] ioAddress, DBUSProgressListener listener) throws IOException;

    /** Sends a flash application; TIFlash.MemoryFullException if it does not fit. **/
    public void sendFlashApp(FlashFile flashApp) throws IOException;

    public void sendFlashApp(FlashFile flashApp, DBUSProgressListener listener) throws IOException;

    /** Sends an operating system; NoCertificateException if the device refuses it. **/
    public void sendBaseCode(FlashFile baseCode) throws IOException;

    public void sendBaseCode(FlashFile baseCode, DBUSProgressListener listener) throws IOException;

    public void executeProgram(DeviceString programName) throws IOException;

    public void executeProgram(DeviceString programName, DBUSProgressListener listener) throws IOException;

    /** Presses the keys on the device, one after another. **/
    public void sendKeys(int[] keys) throws IOException;

    public void sendKeys(int[] keys, DBUSProgressListener listener) throws IOException;
}
