package com.ti.eps.calc.dbus;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
   Base class for any concrete implementation of
   the DBUSController interface.

   @see  DBUSController
 **/


public abstract class DBUSControllerImpl
    implements DBUSController
{
    /** Logger for this class. **/
    private static final Logger LOGGER = Logger.getLogger("DBUSCommander");

    //------------
    // Constants
    //------------

    /**
       Controls throttle of the throttle() call.
       0 turns off throttling.
       ,@see #throttle
     **/
    protected static final int THROTTLE_FACTOR = 0;

    /**
       Lowest value of allowed throttle.
       ,@see #throttle
     **/
    protected static final int MIN_THROTTLE_VALUE = 4;

    /**
       Lowest value of allowable number of milliseconds
       throttle sleeps between operations.
       ,@see #throttle
     **/
    protected static final int MIN_THROTTLE_TIME = 25;

    //------------
    // Fields
    //------------

    /** DBUS Packet Factory obtained from the device handler. **/
    protected DBUSPacketFactory packetFactory;

    /** DBUSPacketIOStream object used for communication with the device. **/
    protected DBUSPacketIOStream io;

    /** Device this controller is bound to. **/
    protected final DBUSDeviceCode unitCode;

    /**
       Quality index for calculating throttle.
    **/
    protected static int qualityIndex = 0;

    /**
       Number of times recent calls have failed.
    **/
    protected static int numFailures = 0;

    /**
       Number of concurrent operations running.
     **/
    protected static int numConcurrentCalls = 0;

    /**@see #getLastSleepTime**/
    protected static int lastSleepTime = 0;

    //------------
    // Methods
    //------------

    /**
       Constructor. Creates a new DBUSController that
       operates on a specific target device given the appropriate
       DBUSPacketIOStream and DBUSDeviceHandler.
     **/
    public DBUSControllerImpl(DBUSPacketIOStream io,
                              DBUSDeviceHandler handler)
    {
		this.io = io;
		packetFactory = handler.getPacketFactory();
		// unitCode is final and taken from the handler once, so getDeviceCode always returns this
		// value whatever the device reports.
		this.unitCode = handler.getDeviceCode();
	}

    /**
       Resets throttle counters. This is the global reset and so is defined by
       the abstract superclass rather than each inheriting class. 
       ,@see #throttle
     **/
    public static void resetThrottle()
    {
        // The counters are static, so this reset clears throttle state for every controller at
        // once, not just one.
        numConcurrentCalls = 0;
        numFailures = 0;
        qualityIndex = 0;
        lastSleepTime = 0;
    }

    // Retrieves the configuration of the device including revisions and such.
    public DeviceConfiguration requestDeviceConfiguration()
	throws IOException
    {
	return requestDeviceConfiguration(null);
    }

    /**
       Sends a request to the device to request its configuration.
       The listener is notified of the progress.
    **/
    public abstract DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener listener)
	throws IOException;

    /** Convenience method that calls requestDeviceConfiguration and returns the device's unit code. **/
    public DBUSDeviceCode getDeviceCode()
	throws IOException
    {
	return getDeviceCode(null);
    }

    /** Convenience method that calls requestDeviceConfiguration and returns the device's unit code. The listener is notified of the progress. **/
    public DBUSDeviceCode getDeviceCode(DBUSProgressListener listener)
	throws IOException
    {
	// The configuration request runs only for its side effects and progress events; its result is
	// dropped and the stored unitCode is returned.
	requestDeviceConfiguration(listener);
	return unitCode;
    }

    /**
       Convenience method that fires progress events.
       DOESN'T fire DONE events, though!!!

       @return a DBUSProgressEvent object, created from the
       specified arguments, or the overrideEvent object
       if it is not null.
    **/
    protected static final DBUSProgressEvent fireEvent(DBUSProgressListener listener,
						       String description, float value,
						       DBUSProgressEvent overrideEvent)
    {
	if (LOGGER.isLoggable(Level.FINE)) {
	    LOGGER.fine(description);
	}
	if (listener != null) {
	    DBUSProgressEvent event;
	    // Without an override event a new one is made each call; with one, it is reused and
	    // overwritten, so a caller can pass back the returned event to avoid allocation.
	    if (overrideEvent == null) {
		event = new DBUSProgressEvent(description,0,1,value);
	    }
	    else {
		event = overrideEvent;
		event.setDescription(description);
		event.setMin(0);
		event.setMax(1);
		event.setValue(value);
	    }
	    // Progress is always reported on a 0..1 scale, so value should be a fraction, for example
	    // 0.5 for halfway.
	    listener.dbusProgressChanged(event);
	    return event;
	}
	else {
	    // With no listener nothing is fired, and the override event is returned unchanged,
	    // possibly null.
	    return overrideEvent;
	}
    }

    /**
       Throttles with no extra urgency.
       ,@see #throttle(int)
       ,@see #resetThrottle
     **/
    protected static final void throttle()
    {
        throttle(0);
    }

    /**
       Throttling is disabled; this only resets the last sleep time.
       ,@param urgencyCode ignored.
       ,@see #throttle
       ,@see #resetThrottle
     **/
    protected static final void throttle(int urgencyCode)
    {
        // throttle is disabled.
        lastSleepTime = 0;         
    }

    /**
       This value is the sleep time for the previous throttle call.
       ,@see #throttle
    **/
    public static final int getLastSleepTime()
    {
        return lastSleepTime;
    }

    /**
       Returns total users making calls.
       Note that this value is shared by all controllers.
       ,@see #throttle
    **/
    public static final int getNumConcurrentCalls()
    {
        return numConcurrentCalls;
    }

    /**
       Returns total failures from all recent calls since last call to resetThrottle().
       Note that this value is shared by all controllers.
       ,@see #throttle
    **/
    public static final int getNumFailures()
    {
        return numFailures;
    }

    /**
       Returns current quality index.
    **/
    public static int getQualityIndex()
    {
        return qualityIndex;
    }
}
