package com.ti.eps.calc.dbus;

/**
   <b>Abstract string for a specific device.</b>
   This interface is used by other classes that need an
   object that is guaranteed to have a method to
   return thru toBytes a value that is binary.
 **/

public interface DeviceString
{
	/**
	 * Implementations return the device's binary form of the string.
	 */
	public abstract byte[] toBytes();
	public abstract String toAscii();
	public abstract String toAsciiSC();
	public abstract String toString();
	public abstract String toStringSC();
	public abstract String toHtml();

} // end DeviceString class
