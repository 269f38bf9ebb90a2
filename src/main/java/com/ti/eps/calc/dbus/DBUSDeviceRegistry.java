package com.ti.eps.calc.dbus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
   Keeps one DBUSDeviceHandler per device code. The handlers live in the
   device packages and are loaded by name, so this package does not depend
   on them.
 **/
public final class DBUSDeviceRegistry
{
    /**
     * Load failures are logged here and the handler is skipped, so one bad handler does not stop
     * the others.
     */
    private static final Logger LOGGER = Logger.getLogger(DBUSDeviceRegistry.class.getName());

    /** The handlers the host knows, by class name. **/
    private static final String[] HANDLERS = {
	"com.ti.eps.calc.ti83Plus.Ti83PlusDBUSDeviceHandler",
	"com.ti.eps.calc.ti73.Ti73DBUSDeviceHandler",
	"com.ti.eps.calc.ti83.Ti83DBUSDeviceHandler",
	"com.ti.eps.calc.java.JavaDeviceHandler",
    };

    /**
     * LinkedHashMap keeps load order for getHandlers. If two handlers report the same device code,
     * the later one replaces the earlier but keeps the first one's place.
     */
    private static final Map<DBUSDeviceCode, DBUSDeviceHandler> handlers =
	new LinkedHashMap<DBUSDeviceCode, DBUSDeviceHandler>();

    private DBUSDeviceRegistry()
    {
    }

    /** Loads the handlers; later calls do nothing. **/
    public static synchronized void init()
    {
	// An empty map means nothing is loaded yet, so if no handler loads, each later call tries
	// again.
	if (!handlers.isEmpty()) {
	    return;
	}
	for (String name : HANDLERS) {
	    try {
		DBUSDeviceHandler handler =
		    (DBUSDeviceHandler) Class.forName(name).getDeclaredConstructor().newInstance();
		handlers.put(handler.getDeviceCode(), handler);
	    } catch (Exception e) {
		LOGGER.log(Level.WARNING, "Cannot load device handler " + name, e);
	    }
	}
    }

    /** Returns the handler of the device code, or null if there is none. **/
    public static synchronized DBUSDeviceHandler getHandler(DBUSDeviceCode code)
    {
	init();
	return handlers.get(code);
    }

    /** Returns all handlers, in the order they were loaded. **/
    public static synchronized DBUSDeviceHandler[] getHandlers()
    {
	init();
	// The array is new on each call, so changing it does not change the registry.
	return handlers.values().toArray(new DBUSDeviceHandler[handlers.size()]);
    }
}
