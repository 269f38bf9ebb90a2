package com.ti.eps.calc.dbus;

import java.io.IOException;

/** A device file whose contents cannot be read. **/
public class InvalidDeviceFileException
    extends IOException
{
    private static final long serialVersionUID = 1L;

    public InvalidDeviceFileException(String message)
    {
	super(message);
    }

    /**
     * Keeps the failed read as the cause, so its own message and stack trace stay available.
     */
    public InvalidDeviceFileException(String message, IOException cause)
    {
	super(message, cause);
    }
}
