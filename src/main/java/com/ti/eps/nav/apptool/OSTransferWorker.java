/*
 * Runs one background thread per device address that repeatedly reconnects to a calculator over a
 * raw-mode socket, checks its device code and battery, and pushes the next pending flash file from
 * a shared TransferModel. addWorker records a Runner in a static map and starts its thread. stop
 * sets a static flag that every Runner loop and addWorker check, then drains the map, closing
 * sockets and interrupting threads. Each Runner cycle sleeps, opens a stream if needed, connects,
 * registers the device with the model and validates it. It then types the port name as keystrokes,
 * sends one file, marks it complete and sends closing keys once nothing remains. Its finally block
 * returns the socket to cooked mode and closes it, so the next cycle reopens a fresh stream.
 */
package com.ti.eps.nav.apptool;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackRawInputStream;
import com.zendazo.navstack.NavstackRawOutputStream;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.RawSocketCloser;
import com.ti.eps.calc.dbus.BatteryInformation;
import com.ti.eps.calc.dbus.BatteryState;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DBUSProgressEvent;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.DeviceInformation;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.dbus.HardwareRevision;
import com.ti.eps.calc.dbus.TIFlash;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.calc.ti73.Ti73DeviceInformation;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.ti83Plus.Ti83PlusKeyCode;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.protocol.dbus.DBUSUtils;

import java.io.IOException;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class finds connected devices and attempts to transfer flash files
 * to them.
 */
public class OSTransferWorker
{
    private static final Logger LOGGER = Logger.getLogger("OSTransferWorker");
    
    private final static String IOADDRESS_PREFIX = "NAV";
    
    /**
     * Shared by every Runner; once true, addWorker refuses new workers and each Runner loop exits
     * at its next check.
     */
    private static boolean stopped = false;
    /**
     * At most one Runner per address, because addWorker checks this map before inserting; entries
     * are removed only by stop.
     */
    private static final Map<NavstackAddress, Runner> workers = new Hashtable<NavstackAddress, Runner>();
    
    /**
     * The warning is logged whenever no worker is created, including when the refusal comes from
     * the stopped flag rather than a duplicate address.
     */
    public static void addWorker(NavstackAddress devAddr, TransferModel transferModel)
    {
        if(!stopped && !workers.containsKey(devAddr))
        {
            Runner r = new Runner(devAddr, transferModel);
            workers.put(devAddr, r);
            Thread t = new Thread(r, "AppTx_" + devAddr);
            // The Runner keeps its own thread so stop can interrupt it; the reference is set
            // before start so it is present once the thread runs.
            r.setThread(t);
            t.start();
        }
        else
        {
            LOGGER.warning("Attempted to create a duplicate worker for " + devAddr);
        }
    }
    
    /**
     * Only clears the flag; runners drained by stop are not recreated, so addWorker must be called
     * again for each device.
     */
    public static void start()
    {
        stopped = false;
    }
    
    public static boolean isStopped()
    {
        return stopped;
    }
    
    public static void stop()
    {
        // Set first so that addWorker and every Runner loop see the stop before the map is
        // drained.
        stopped = true;
        
        try {
            Runner w;
            // Each pass takes whichever value the iterator yields first; once the map is empty,
            // next() throws NoSuchElementException, which ends the loop through the catch below.
            while((w = workers.values().iterator().next()) != null)
            {
                //hopefully this will close the connections
                workers.remove(w.addr);
                if(w.sock != null)
                {
                    // Closes the Runner's socket from the calling thread, while that Runner's own
                    // thread may still be using it.
                    new RawSocketCloser(w.sock, w.addr).run();
                }
                // Interrupting wakes a Runner blocked in Thread.sleep; its catch flags the error,
                // its finally closes any socket, and its while test then sees the stop flag.
                w.thread.interrupt();
            }
        }
        //catch the no such element exception once no workers are left
        catch(Exception e) {
            // If any entries remain after an exception, stop recurses to drain them.
            if(!workers.isEmpty()) {
                stop();
            }
        }
    }
    
    static final synchronized String generateIOAddress()
    {
        // The product is a double, so its text is often in exponent form, e.g. 1000000000000 * 0.5
        // gives "NAV5.0E11".
        return IOADDRESS_PREFIX + (System.currentTimeMillis() * Math.random());
    }
    
    /**
     * This runnable accepts newly-connected devices and sends the 
     * pending flash files to the device.
     *
     */
    protected static class Runner implements Runnable
    {
        /**
         * These are the minimum compatible OS versions.
         */
        private static final String MIN_84PLUS_OS = "02.22";
        /**
         * These minimums are compared as strings in isCompatibleOS; the two-digit zero-padded
         * parts make string order match numeric order for values below 100.
         */
        private static final String MIN_83PLUS_OS = "01.18";
        private static final String MIN_73_OS = "01.80";
        
        /**
         * This socket is only active while we're sending data to a connected
         * unit.
         * Afterwards it is returned to cooked mode and closed.
         */
        private NavstackSocket sock;
        private NavstackAddress addr;
        private Thread thread;
        /**
         * Built lazily by getIOStream and reset to null whenever the socket is closed. A stream
         * passed to the three-argument constructor leaves sock null, so it is never reset and is
         * reused on every cycle.
         */
        private DBUSPacketIOStream io;
        private final TransferModel transferModel;
        
        private static final int MIN_SLEEP = 5000;
        /**
         * Each cycle waits a random time between these bounds in milliseconds.
         */
        private static final int MAX_SLEEP = 15000;
        
        /**
         * Read timeout in milliseconds handed to the raw input stream.
         */
        private static final int SOCKET_TIMEOUT = 30000;
        
        public Runner(NavstackAddress addr, TransferModel transferModel) {
            this(addr, transferModel, null);
        }
        
        public Runner(NavstackAddress addr, TransferModel transferModel, DBUSPacketIOStream io)
        {
            this.addr = addr;
            this.transferModel = transferModel;
            this.io = io;
        }
        
        public void setThread(Thread t)
        {
            this.thread = t;
        }
        
        public void run()
        {
            DBUSProgressListener pl = null;
            sock = null;
            // Cleared on both normal paths of the device-information block; if
            // requestDeviceInformation throws, it stays true and later cycles skip that request
            // and the battery check.
            boolean requestingDevInfo = false;
            String addrString = null;
            String checkingMessage = MessageUtils.lookupMessage("apptool.transfer.status.checking");
            String searchingMessage = MessageUtils.lookupMessage("apptool.transfer.status.searching");
            
            while(!isStopped())
            {
                try
                {
                    // Cleared each cycle so the catch block flags an error only for a device that
                    // got as far as addDevice.
                    addrString = null;
                    
                    // Wait a random interval between MIN_SLEEP and MAX_SLEEP
                    Thread.sleep((long)(MIN_SLEEP + ((MAX_SLEEP - MIN_SLEEP) * Math.random())));
                    
                    //quit waiting
                    if (isStopped()) {
                        return;
                    }
                    
                    if(io == null) {
                        // Opening the stream also puts the socket into raw mode and stores it in
                        // sock, which the finally block later restores and closes.
                        io = getIOStream();
                    }
                    
                    DBUSController dbus = io.connect();
                    
                    DBUSDeviceCode devCode = dbus.getDeviceCode();
                    
                    addrString = addr.toString();
                    // A non-null port name returned here is typed into the device before each file
                    // is sent.
                    String ioPort = transferModel.addDevice(addrString, addr);
                    
                    //notify the gui that the device is being checked
                    pl = transferModel.getProgressListener(addrString);
                    if(pl != null) {
                        pl.dbusProgressChanged(new DBUSProgressEvent(checkingMessage));
                    }
                    
                    // make sure the device is compatible with our apps
                    if(!isSupportedDevice(devCode))
                    {
                        // Incompatible device.
                        LOGGER.finer("Unsupported device " + devCode.getName());
                        // continue still runs the finally block, so the socket is closed and the
                        // device is polled again after the next sleep.
                        transferModel.setFlag(addrString, TransferModel.FLAG_TYPE);
                        continue;
                    }
                    else
                    {
                        // Clears an error flag left by an earlier failed cycle once the device
                        // passes the type check.
                        transferModel.clearFlag(addrString, TransferModel.FLAG_ERROR);
                    }
                    
                    // Null means nothing is pending, so the cycle ends and the socket is closed
                    // without sending anything.
                    FlashFile nextFlashApp = transferModel.getNextFile(addrString);
                    if(nextFlashApp != null)
                    {                        
                        // The device information request is guarded by this flag; it is reset
                        // once the battery check completes.
                        if(!requestingDevInfo) {
                            requestingDevInfo = true;
                            LOGGER.finer("Requesting Device Information");
                            DeviceInformation devInfo = dbus.requestDeviceInformation();

                            // Only a BatteryInformation result is checked for low batteries; other
                            // DeviceInformation types skip straight to the transfer.
                            if(devInfo instanceof BatteryInformation) {
                                BatteryInformation bInfo = (BatteryInformation)devInfo;
                                if(bInfo.getBatteryState() == BatteryState.BATTERY_LOW)
                                {
                                    LOGGER.warning("Device batteries are low!");
                                	transferModel.setFlag(addrString, TransferModel.FLAG_BATTERY);
                                	requestingDevInfo = false;
                                	continue;
                                }
                                else
                                {
                                    transferModel.clearFlag(addrString, TransferModel.FLAG_BATTERY);
                                }
                            }
                            
                            requestingDevInfo = false;
                        }
                        
                        if(ioPort != null) {
                            sendPortName(dbus, ioPort);
                        }

                        if(LOGGER.isLoggable(Level.FINE))
                        {
                            LOGGER.fine(addr + ": Sending app " + nextFlashApp.getDeviceFileName() 
                                + " to address " + addr);
                        }
                        
                        try
                        {
                            // A device file name of exactly "basecode" goes through sendBaseCode;
                            // every other file goes through sendFlashApp.
                            if("basecode".equals(nextFlashApp.getDeviceFileName().toString()))
                            {
                                dbus.sendBaseCode(nextFlashApp, pl);
                            }
                            else
                            {
                                dbus.sendFlashApp(nextFlashApp, pl);
                            }
                        }
                        
                        catch(TIFlash.MemoryFullException mfe) {
                            // Sets the space flag and skips markComplete for this file, then moves
                            // on to the next cycle.
                            transferModel.setFlag(addrString, TransferModel.FLAG_SPACE);
                            continue;
                        }
                        
                        transferModel.markComplete(addrString, nextFlashApp);
                        
                        //and return the gui back to the status
                        if(pl != null) {
                            pl.dbusProgressChanged(new DBUSProgressEvent(searchingMessage));
                            // Cleared so that, if getNextFile or sendKeys below throws, the catch
                            // block does not post the searching status a second time.
                            pl = null;
                        }
                        
                        // The done keystrokes are sent only after the last pending file has been
                        // marked complete.
                        if(transferModel.getNextFile(addrString) == null)
                        {
                            dbus.sendKeys(DONE_KEYS);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                
                    if(pl != null) {
                        pl.dbusProgressChanged(new DBUSProgressEvent(searchingMessage));
                    }
                    
                    // Before addrString is set, for example when connect or getDeviceCode fails,
                    // no flag is set because the device was never registered.
                    if(addrString != null)
                        transferModel.setFlag(addrString, TransferModel.FLAG_ERROR);
                    
                    LOGGER.info(addr + "Error during app transfer: "
                        + e.getMessage());
                    
                    if(LOGGER.isLoggable(Level.FINE))
                    {
                        LOGGER.log(Level.FINE, addr + "Error during app transfer", e);
                    }
                }
                finally
                {
                    //if we set the socket into raw mode, we must ensure it gets set
                    //back to cooked mode before returning to the big while loop.
                    if(sock != null)
                    {
                        try
                        {
                            // Cooked mode is restored before closing, and each step has its own
                            // try, so a failure in one still lets the other run.
                            DBUSUtils.setSocketCooked(sock, addr);
                        } catch (Exception e) {
                            LOGGER.log(Level.FINE, addr + ": Error while returning socket to cooked mode", e);
                        }
                        
                        try {
                            sock.close();                           
                        } catch(Exception e) {
                            //drop this
                            LOGGER.log(Level.FINE, addr + ": Error while closing socket", e);
                        }
                        
                        // Both are cleared together so that the next cycle builds a new socket and
                        // stream.
                        sock = null;
                        //the stream used the closed socket, open a new one next time
                        io = null;
                    }
                }
            }
        }
        
        private DBUSPacketIOStream getIOStream() throws SocketException
        {
            // Socket named after the worker thread's prefix and address, created with 0 as its
            // second argument.
            sock = new NavstackSocket("AppTx_" + addr, 0);

            //set this guy into raw mode.
            DBUSUtils.setSocketRaw(sock, addr);
            
            // Reads on this stream use SOCKET_TIMEOUT, so a silent device ends the cycle with an
            // exception instead of blocking forever.
            NavstackRawInputStream rawIn = new NavstackRawInputStream(sock, addr, SOCKET_TIMEOUT);
            NavstackRawOutputStream rawOut = new NavstackRawOutputStream(sock, addr);

            return new DBUSPacketIOStream(addr.toString(), rawIn, rawOut);
        }
        
        //keystrokes to send when we're done sending applications
        private static final int[] DONE_KEYS = new int[] {
            9, 9,
            -99, -88,
            -89, -98
        };
        
        /**
         * Example: "ab" becomes "AB", then {KEY_CLEAR, KEY_CLEAR, code of A, code of B}, all sent
         * in one sendKeys call.
         */
        void sendPortName(DBUSController dbus, String portName) throws IOException {      
            // Two leading CLEAR keys are followed by one slot per character, e.g. "ab" gives 4
            // entries. A character with no key code leaves its slot at 0.
            int[] keys = new int[portName.length() + 2];
            keys[0] = Ti83PlusKeyCode.KEY_CLEAR;
            keys[1] = Ti83PlusKeyCode.KEY_CLEAR;

            //convert to uppercase, we can only use caps.
            String upperName = portName.toUpperCase();

            //convert portName into keystrokes
            for(int i = 0;i < upperName.length();i++) {
                char c = upperName.charAt(i);
                Byte code = Ti83PlusKeyCode.MAP.get(String.valueOf(c));
                if(code != null) {
                    // Masking turns the signed byte into 0 to 255, so codes above 127 are not sent
                    // as negative ints.
                    keys[i + 2] = 0xff & code.byteValue();
                }
                
                //drop this if it is unknown.
            }
            
            //send it off...
            dbus.sendKeys(keys);
        }
        
        boolean isSupportedDevice(DBUSDeviceCode devCode)
        {
            // Only an exact match with the model's device code counts as supported.
            if(devCode.equals(transferModel.getDeviceCode()))
            {
                return true;
            }
            
            return false;
        }
        
        /**
         * The high byte of the revision is the major part and the low byte the minor. For example,
         * 0x0216 gives 2 and 22, so "02.22". For the Ti73 type each byte is read as two decimal
         * nibbles, so 0x0180 gives 1 and 8*10+0 = 80, so "01.80".
         */
        boolean isCompatibleOS(DeviceInformation devInfo)
        {
            DecimalFormat format = new DecimalFormat("00");
            
            final int baseCodeRev = devInfo.getBaseCodeRevision();
            //ugly algorithm to format the OS string
            int msb = baseCodeRev >>> 8;
            int lsb = baseCodeRev & 0xff;
            
            if(devInfo instanceof Ti73DeviceInformation) {
                //the 73's algorithm differs
                msb = (10 * (msb >> 4)) + (msb & 0x0f);
                lsb = (10 * (lsb >> 4)) + (lsb & 0x0f);
            }

            String osVersion = format.format(msb) + "." + format.format(lsb);
            HardwareRevision hwRev = devInfo.getHardwareRevision();

            if(LOGGER.isLoggable(Level.FINE))
            {
	            LOGGER.fine("OS Version = " + osVersion + 
	            		" HW Rev = " + hwRev + " raw=0x" + Integer.toHexString(baseCodeRev));
	            
            }

            // Under this unit code, hardware revisions HW_TI83PLUS and HW_TI83PLUS_SILVER are held
            // to MIN_83PLUS_OS, and any other revision to MIN_84PLUS_OS.
            if(Ti83PlusConstants.UNIT_CODE.equals(devInfo.getDeviceCode())) {
                // The 84 Plus and base 83 Plus have different min version requirements
            
                if((Ti83PlusConstants.HW_TI83PLUS == hwRev)
                || (Ti83PlusConstants.HW_TI83PLUS_SILVER == hwRev))
                {
		            if(osVersion.compareTo(MIN_83PLUS_OS) >= 0) {
		                //this dude is OK.
		                return true;
		            }
		            
		            LOGGER.info("TI-83 Plus OS is incompatible");
            	}
            	else
            	{
		            if(osVersion.compareTo(MIN_84PLUS_OS) >= 0) {
		                //this dude is OK.
		                return true;
		            }
		            
		            LOGGER.info("TI-84Plus (or TI-83 Plus Family) OS is incompatible");
                }
            }
            else if(Ti73Constants.UNIT_CODE.equals(devInfo.getDeviceCode())) {
                //another set of rules for the 73
                if(osVersion.compareTo(MIN_73_OS) >= 0) {
                    //this dude is OK.
                    return true;
                }              
            }
            
            // Reached for any other device code, or when a version falls below its minimum.
            return false;
        }
        
        /**
         * Keeps the bytes before the first zero, e.g. {'N','A','V',0,'x'} gives "NAV"; with no
         * zero byte the whole array is used, and an empty array gives "".
         */
        String parseIOAddress(byte[] data)
        {
            //drop everything after the null terminator
            int len = 0;
            final int dataLen = data.length;
            
            for(len = 0;len < dataLen;len++)
            {
                if(data[len] == 0) {
                    break;
                }
            }
            
            // This String constructor decodes with the platform default charset.
            return new String(data, 0, len);
        }
    }

}
