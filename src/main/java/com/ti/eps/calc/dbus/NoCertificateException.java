package com.ti.eps.calc.dbus;

/** The device refused an operating system because it holds no certificate for it. **/
public class NoCertificateException
    extends TIFlash.TIFlashException
{
    private static final long serialVersionUID = 1L;

    /**
     * A TIFlashException, so it is handled with the other conditions the device reports.
     */
    public NoCertificateException()
    {
	super("The device has no certificate for this operating system");
    }
}
