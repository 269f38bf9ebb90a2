package com.ti.eps.calc.dbus;

/** A file whose extension names no device data type. **/
public class InvalidDeviceFileExtensionException
    extends InvalidDeviceFileException
{
    private static final long serialVersionUID = 1L;

    /**
     * Handlers of InvalidDeviceFileException catch this too, as it is a subclass.
     */
    public InvalidDeviceFileExtensionException(String message)
    {
	super(message);
    }
}
