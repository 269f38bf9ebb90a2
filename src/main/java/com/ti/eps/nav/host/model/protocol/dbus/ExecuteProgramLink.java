package com.ti.eps.nav.host.model.protocol.dbus;

import com.ti.eps.calc.dbus.DeviceString;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackSocket;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Starts a program on a calculator over its link (EPL). **/
public final class ExecuteProgramLink
{
    private static final Logger LOGGER = Logger.getLogger(ExecuteProgramLink.class.getName());

    private ExecuteProgramLink()
    {
    }

    /**
       Runs the program on the calculator at the address.
       @return true if the calculator acknowledged it, false if it did not answer.
     **/
    public static boolean execute(NavstackAddress address, DeviceString programName)
    {
	NavstackSocket socket = null;
	try {
	    // Port 0 is the raw link port; the name tags the socket with its address.
	    socket = new NavstackSocket("EPL_" + address, 0);
	    DBUSUtils.connect(socket, address).executeProgram(programName);
	    return true;
	} catch (IOException e) {
	    // Logged only at FINE; the caller learns of the failure through false.
	    LOGGER.log(Level.FINE, address + ": cannot execute " + programName, e);
	    return false;
	} finally {
	    // Released on every path, including a failed connect, so the address returns to cooked
	    // mode.
	    if (socket != null) {
		DBUSUtils.release(socket, address);
	    }
	}
    }
}
