package com.ti.eps.calc.dbus;

import java.util.EventListener;

/** Told of the progress of a DBUS exchange. **/
public interface DBUSProgressListener
    extends EventListener
{
    /**
     * The event may be reused after this returns, so copy any field you keep.
     */
    public void dbusProgressChanged(DBUSProgressEvent event);
}
