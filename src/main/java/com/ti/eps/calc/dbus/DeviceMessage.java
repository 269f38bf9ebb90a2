package com.ti.eps.calc.dbus;

import java.nio.ByteBuffer;

/** A message from a device, carried by one DBUS packet. **/
public interface DeviceMessage
{
    /** Returns the packet this message wraps. **/
    public DBUSPacket getDBUSPacket();

    /** Returns the device code of the packet. **/
    public DBUSDeviceCode getDeviceCode();

    /** Returns a view of the packet's payload. **/
    public ByteBuffer getDataBlock();
}
