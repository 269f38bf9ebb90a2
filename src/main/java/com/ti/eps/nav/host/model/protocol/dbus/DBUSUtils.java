package com.ti.eps.nav.host.model.protocol.dbus;

import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.nav.host.service.DbusUtils;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackRawInputStream;
import com.zendazo.navstack.NavstackRawOutputStream;
import com.zendazo.navstack.NavstackSocket;

import java.io.IOException;
import java.net.SocketException;

/**
   Runs the DBUS link of a calculator through the network: the hub switches
   the calculator's address to raw mode, in which its link bytes travel
   through port 0.
 **/
public final class DBUSUtils
{
    /** Read timeout of the link exchanges started here, in ms. **/
    static final int TIMEOUT = 10000;

    private DBUSUtils()
    {
    }

    /** Switches the address to raw mode (link bytes) for the socket. **/
    public static void setSocketRaw(NavstackSocket socket, NavstackAddress address)
	throws SocketException
    {
	DbusUtils.setSocketRaw(socket, address);
    }

    /** Switches the address back to cooked mode (navstack packets). **/
    public static void setSocketCooked(NavstackSocket socket, NavstackAddress address)
	throws SocketException
    {
	DbusUtils.setSocketCooked(socket, address);
    }

    /** Puts the address in raw mode on the socket and connects to the calculator there. **/
    static DBUSController connect(NavstackSocket socket, NavstackAddress address)
	throws IOException
    {
	// Raw mode must be on before the streams are built, since only raw mode carries link bytes
	// through port 0.
	setSocketRaw(socket, address);
	// Reads wait at most TIMEOUT ms; connect() runs at once, so the returned controller is already
	// linked.
	return new DBUSPacketIOStream(address.toString(),
				      new NavstackRawInputStream(socket, address, TIMEOUT),
				      new NavstackRawOutputStream(socket, address)).connect();
    }

    /** Returns the address to cooked mode and closes the socket, logging nothing on failure. **/
    static void release(NavstackSocket socket, NavstackAddress address)
    {
	// Cooked mode is restored before the close, because the switch is sent through this socket.
	try {
	    setSocketCooked(socket, address);
	} catch (SocketException e) {
	    // the socket may already be closed by a read timeout
	}
	// Tried even when the switch back failed, so the socket is always closed.
	try {
	    socket.close();
	} catch (SocketException e) {
	    // a second close is harmless
	}
    }
}
