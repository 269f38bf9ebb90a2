package com.ti.eps.nav.host.model.protocol.dbus;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DeviceString;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackSocket;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
   Asks a calculator over its link for its device information (RDI): the
   check that it answers on the link at all, rather than running the
   network program.
 **/
public final class RequestDeviceInformation
{
    private static final Logger LOGGER = Logger.getLogger(RequestDeviceInformation.class.getName());

    private RequestDeviceInformation()
    {
    }

    /**
       Asks the calculator at the address for its information and its IO address.
       @return the IO address the calculator keeps, as its font string; null if it did not answer.
     **/
    public static DeviceString execute(NavstackAddress address)
    {
	NavstackSocket socket = null;
	try {
	    socket = new NavstackSocket("RDI_" + address, 0);
	    DBUSController controller = DBUSUtils.connect(socket, address);
	    // Its answer is not kept; an IOException here ends the exchange with null.
	    controller.requestDeviceInformation();
	    byte[] ioAddress = controller.requestIOAddress();
	    int len = 0;
	    // The IO address is zero-terminated, so only the bytes before the first zero are kept:
	    // {0x41, 0x42, 0, 0} gives two bytes.
	    while (len < ioAddress.length && ioAddress[len] != 0) {
		len++;
	    }
	    byte[] id = new byte[len];
	    System.arraycopy(ioAddress, 0, id, 0, len);
	    // Built for the device code the controller reports, not one passed in.
	    return TiCalc.newFontString(controller.getDeviceCode(), id);
	} catch (IOException e) {
	    LOGGER.log(Level.FINE, address + ": no device information", e);
	    return null;
	} finally {
	    // Released on every path, so the address returns to cooked mode even after a failure.
	    if (socket != null) {
		DBUSUtils.release(socket, address);
	    }
	}
    }
}
