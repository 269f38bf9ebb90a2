/*
 * Closes one socket when the timer fires. A null socket is skipped, and close failures are logged
 * rather than thrown.
 */
package com.zendazo.navstack;

import java.net.SocketException;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketCloser extends TimerTask {
	
	private static final Logger LOGGER = Logger.getLogger("SocketCloser");
	final NavstackSocket socket;
	
	public SocketCloser(NavstackSocket ns) {
		this.socket = ns;
	}
	
	@Override
	public void run() {
		if(socket == null) {
			return;
		}
		// The check avoids building the name string when FINE logging is off.
		if(LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Closing socket name=" + socket.getName());
		}
		try {
			socket.close();
		} catch (IllegalStateException e) {
			LOGGER.info("Socket was already closed");
		} catch (SocketException e) {
			LOGGER.log(Level.INFO, "Exception while closing socket", e);
		}
	}
}
