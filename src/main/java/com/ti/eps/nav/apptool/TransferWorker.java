/*
 * Runs one background thread per network address that repeatedly connects to a calculator over a
 * raw socket, identifies it, settles a persistent IO address for it, and pushes the next pending
 * OS or application file taken from a shared TransferModel, recording problems as model flags.
 * addWorker registers a Runner in a static table keyed by address and starts its thread. stop sets
 * a shared flag, closes each runner's socket and interrupts its thread; start clears the flag so
 * workers can be added again. Each Runner pass opens a fresh socket, talks through a
 * DBUSController, and in a finally block returns the socket to cooked mode and closes it before
 * the next pass. IO addresses end in a two-hex-digit checksum that isValidIOAddress checks against
 * calcChecksum.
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
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DBUSProgressEvent;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.DeviceInformation;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.dbus.HardwareRevision;
import com.ti.eps.calc.dbus.NoCertificateException;
import com.ti.eps.calc.dbus.TIFlash;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.ti83Plus.Ti83PlusKeyCode;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.protocol.dbus.DBUSUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferWorker {

    private static final Logger LOGGER = Logger.getLogger("TransferWorker");
    private static final DecimalFormat VER_FORMAT = new DecimalFormat("00");
    /**
     * Shared by every Runner, which checks it at the top of each pass and again after its sleep.
     * stop also interrupts the thread, which ends a pending Thread.sleep with
     * InterruptedException; the outer catch logs it and the loop then sees the flag.
     */
    private static boolean stopped = false;
    /**
     * Holds at most one Runner per address. Entries are removed only by stop, so an address stays
     * blocked from a second worker until stop runs.
     */
    private static final Map<NavstackAddress,Runner> workers = new Hashtable<NavstackAddress,Runner>();

    /**
     * The request is ignored when workers are stopped or a runner already exists for the address;
     * both cases log the same duplicate warning. The thread is handed to the runner before it
     * starts, so stop can later interrupt it.
     */
    public static void addWorker(NavstackAddress addr, TransferModel model) {
        if(!stopped && !workers.containsKey(addr)) {
            Runner r = new Runner(addr, model);
            workers.put(addr, r);
            Thread t = new Thread(r, "AppTx_" + addr);
            r.setThread(t);
            t.start();
        }
        else {
            TransferWorker.LOGGER.warning("Attempted to create a duplicate worker for " + addr);
        }
    }

    public static void start() {
        TransferWorker.stopped = false;
    }
    
    public static boolean isStopped() {
        return TransferWorker.stopped;
    }
    
    public static void stop() {
        TransferWorker.stopped = true;
        // Drains the table one runner at a time: each is removed, its socket closed from this
        // thread if open, and its thread interrupted. The loop ends when next() on the empty table
        // throws NoSuchElementException and the catch finds the table empty; an exception while
        // runners remain just leads to another attempt.
        while(true) {
            try {
                Runner r = workers.values().iterator().next();
                if(r == null) {
                    break;
                }
                workers.remove(r.addr);
                NavstackSocket sock = r.sock;
                if(sock != null) {
                    new RawSocketCloser(sock, r.addr).run();
                }
                r.thread.interrupt();
            }
            catch(Exception e) {
                if(workers.isEmpty()) {
                    break;
                }
            }
        }
    }

    private static class Runner implements Runnable {

        /**
         * Size of the zero-filled buffer written by setIOAddress; a generated address longer than
         * this is cut to this many bytes.
         */
        private static final int IOADDRESS_LENGTH = 32;
        private static final String MIN_84PLUS_OS = "02.22";
        private static final String MIN_83PLUS_OS = "01.18";
        private static final String MIN_73_OS = "01.80";
        /**
         * Bounds of the random pause before each connection attempt, drawn from 250 ms up to just
         * under 3000 ms, so runners do not retry in lockstep.
         */
        private static final int MIN_SLEEP = 250;
        private static final int MAX_SLEEP = 3000;
        private static final int SOCKET_TIMEOUT = 30000;
        /**
         * Written by this runner's thread but read by stop on another thread, which closes it
         * through RawSocketCloser.
         */
        private NavstackSocket sock;
        private NavstackAddress addr;
        private Thread thread;
        private final TransferModel transferModel;

        /** Keys sent to the calc once all files have been transferred. */
        private static final int[] DONE_KEYS = new int[] { 9, 9, -99, -88, -89, -98 };

        public Runner(NavstackAddress addr, TransferModel transferModel) {
            this.addr = addr;
            this.transferModel = transferModel;
        }

        public void setThread(Thread t) {
            this.thread = t;
        }

        public void run() {
            // DBUS Variables
            DeviceInformation info = null;
            DBUSDeviceCode deviceCode = null;
            DBUSProgressListener listener = null;
            String portName = null;
            this.sock = null;
            // Survives from one pass to the next, unlike the locals reset at the top of the loop.
            // It goes back to false only after a successful information request or once a file has
            // been handled.
            boolean shadowBoot = false;
            // Stays null in shadow boot. After a base code send, a non-null value is what tells
            // the code to drop the device from the model.
            byte[] resp;
            String ioAddress = null;
            String checkingMessage = MessageUtils.lookupMessage("apptool.transfer.status.checking");
            String searchingMessage = MessageUtils.lookupMessage("apptool.transfer.status.searching");
            // MAIN LOOP

            while(!isStopped()) {
                try {
                    ioAddress = null;
                    info = null;
                    // The sleep comes first, so every retry waits, including those after continue
                    // or an exception.
                    Thread.sleep(MIN_SLEEP + (long)(Math.random() * (MAX_SLEEP - MIN_SLEEP)));
                    if(isStopped()) {
                        return;
                    }
                    // A new socket is opened on every pass and closed in finally, so nothing from
                    // a failed pass carries into the next.
                    this.sock = new NavstackSocket("AppTx_" + this.addr, 0);
                    DBUSUtils.setSocketRaw(this.sock, this.addr);
                    NavstackRawInputStream rawis = new NavstackRawInputStream(this.sock, this.addr, SOCKET_TIMEOUT);
                    NavstackRawOutputStream rawos = new NavstackRawOutputStream(this.sock, this.addr);
                    DBUSController dbus = new DBUSPacketIOStream(this.addr.toString(), rawis, rawos).connect();

                    // request device information; if this fails the device is treated as being in shadow boot
                    if(!shadowBoot) {
                        shadowBoot = true;
                        // If this throws, the reset on the next line is skipped and the flag stays
                        // true for the next pass.
                        info = dbus.requestDeviceInformation();
                        shadowBoot = false;
                    }

                    // Asked on every pass, shadow boot included, because the support check and the
                    // delete lookup below both need the code.
                    deviceCode = dbus.requestDeviceConfiguration().getDeviceCode();

                    // call requestIOAddress
                    resp = null;
                    if(!shadowBoot) {
                        if(LOGGER.isLoggable(Level.FINER)) {
                            LOGGER.finer(this.addr + ": Requesting IO Address");
                        }
                        resp = dbus.requestIOAddress();
                        ioAddress = this.parseIOAddress(resp);
                        if(LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.info(this.addr + ": Device returned ioAddress=" + ioAddress);
                        }
                        // A device with no stored address, or one whose checksum fails, gets a
                        // generated address written into a zero-filled 32-byte buffer and then
                        // read back. If the readback differs, the pass ends before the device is
                        // registered and is retried after the next sleep.
                        if(ioAddress == null || !isValidIOAddress(ioAddress)) {
                            ioAddress = generateIOAddress(this.addr);
                            byte[] ioAddrData = new byte[Runner.IOADDRESS_LENGTH];
                            byte[] ioAddrBytes = ioAddress.getBytes();
                            System.arraycopy(ioAddrBytes, 0, ioAddrData, 0, Math.min(Runner.IOADDRESS_LENGTH, ioAddrBytes.length));
                            if(LOGGER.isLoggable(Level.INFO)) {
                                LOGGER.info(this.addr + ": Setting IO Address=" + ioAddress);
                            }
                            dbus.setIOAddress(ioAddrData);

                            resp = dbus.requestIOAddress();
                            String secondIOA = this.parseIOAddress(resp);
                            if(!ioAddress.equals(secondIOA)) {
                                LOGGER.warning(this.addr + ": Set address '" + secondIOA
                                        + "' did not equal set address '" + ioAddress + "'");
                                continue;
                            }
                        }
                    }
                    else {
                        // No address can be read or stored in shadow boot, so a new one is
                        // generated each pass; the sleep of at least 250 ms keeps the millisecond
                        // part different each time.
                        ioAddress = generateIOAddress(this.addr);
                    }

                    // Registering the device returns the port name that is later typed onto the
                    // calculator; a null name skips that step.
                    portName = this.transferModel.addDevice(ioAddress, this.addr);
                    listener = this.transferModel.getProgressListener(ioAddress);
                    if(listener != null) {
                        listener.dbusProgressChanged(new DBUSProgressEvent(checkingMessage));
                    }

                    // The device is registered before this check, so the type flag is set against
                    // a known address; the pass then ends without touching any file.
                    if(!this.isSupportedDevice(deviceCode)) {
                        if(LOGGER.isLoggable(Level.FINER)) {
                            LOGGER.finer(this.addr + ": Unsupported device " + deviceCode.getName());
                        }
                        this.transferModel.setFlag(ioAddress, TransferModel.FLAG_TYPE);
                        continue;
                    }

                    // A successful connection clears the error flag, which the outer catch sets on
                    // any error.
                    this.transferModel.clearFlag(ioAddress, TransferModel.FLAG_ERROR);
                    // A null result means nothing is pending for this device, and the pass ends
                    // with the socket closed.
                    FlashFile file = this.transferModel.getNextFile(ioAddress);

                    if(file != null) {
                        if(!shadowBoot) {
                            if(LOGGER.isLoggable(Level.FINER)) {
                                LOGGER.finer(this.addr + ": Requesting Device Information");
                            }
                            // Information is requested again even if it was fetched earlier in
                            // this pass. A low battery flags the device and ends the pass before
                            // any keys or files are sent.
                            info = dbus.requestDeviceInformation();
                            if(info instanceof BatteryInformation) {
                                BatteryInformation battery = (BatteryInformation)info;
                                if(battery.getBatteryState() == BatteryState.BATTERY_LOW) {
                                    LOGGER.warning(this.addr + ": Device batteries are low!");
                                    this.transferModel.setFlag(ioAddress, TransferModel.FLAG_BATTERY);
                                    continue;
                                }
                                this.transferModel.clearFlag(ioAddress, TransferModel.FLAG_BATTERY);
                            }
                            if(portName != null) {
                                this.sendPortName(dbus, portName);
                            }
                            // The OS check only sets or clears the OS flag and does not stop the
                            // transfer that follows.
                            if(!this.isCompatibleOS(info)) {
                                LOGGER.warning(this.addr + ": Incompatible device OS "
                                        + info.getBaseCodeRevision());
                                this.transferModel.setFlag(ioAddress, TransferModel.FLAG_OS);
                            }
                            else {
                                this.transferModel.clearFlag(ioAddress, TransferModel.FLAG_OS);
                            }
                        }

                        if(LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine(this.addr + ": Sending app " + file.getDeviceFileName() + " to address " + this.addr);
                        }

                        try {
                            // Files are split by the name of their default data type: "Base Code"
                            // takes the OS path, and anything else is treated as an application to
                            // send or delete.
                            if("Base Code".equals(file.getDefaultDataType().getName())) {
                                // base code
                                if(shadowBoot || this.shouldSendOS(file, info)) {
                                    shadowBoot = false;
                                    try {
                                        dbus.sendBaseCode(file, listener);
                                        // Only a non-null resp, meaning the IO address was read in
                                        // normal mode, removes the device and clears ioAddress.
                                        // That also skips markComplete and the next-file lookup
                                        // below, so the done keys are not sent on this pass.
                                        if(resp != null) {
                                            this.transferModel.removeDevice(ioAddress);
                                            ioAddress = null;
                                        }
                                    }
                                    catch(NoCertificateException nce) {
                                        // ignored
                                    }
                                }
                                else {
                                    shadowBoot = false;
                                    LOGGER.info(this.addr + ": Skipping OS " + file.getDeviceFileName() + " rev" + file.getMajorRevision() + "." + file.getMinorRevision()
                                            + " is equal to current OS " + this.getOSVersion(info));
                                }
                            }
                            else {
                                // application
                                if(shadowBoot) {
                                    // The device is removed and ioAddress cleared before the
                                    // throw, so the outer catch sets no error flag for it.
                                    this.transferModel.removeDevice(ioAddress);
                                    ioAddress = null;
                                    shadowBoot = false;
                                    throw new IllegalStateException("Can't send/del app to a device in Shadow Boot");
                                }

                                if(this.transferModel.isDelete(file)) {
                                    // The AppObject data type is looked up for this device code,
                                    // and the variable named after the file is deleted.
                                    dbus.deleteVariable(DBUSDataType.find(deviceCode, "AppObject"), file.getDeviceFileName());
                                }
                                else {
                                    dbus.sendFlashApp(file, listener);
                                }
                            }
                        }
                        catch(TIFlash.MemoryFullException e) {
                            // A full memory flags the device and ends the pass without marking the
                            // file complete.
                            if(ioAddress != null) {
                                this.transferModel.setFlag(ioAddress, TransferModel.FLAG_SPACE);
                            }
                            continue;
                        }

                        if(ioAddress != null) {
                            this.transferModel.markComplete(ioAddress, file);
                        }
                        // The listener is told searching and then cleared, so the outer catch does
                        // not report it a second time if sendKeys fails.
                        if(listener != null) {
                            listener.dbusProgressChanged(new DBUSProgressEvent(searchingMessage));
                        }
                        listener = null;
                        // Each pass handles one file; this lookahead decides whether anything
                        // remains, and the done keys go out only when nothing does.
                        if(ioAddress != null) {
                            file = this.transferModel.getNextFile(ioAddress);
                        }

                        if(file == null) {
                            // Send the done keys once all selected files have been sent.
                            dbus.sendKeys(DONE_KEYS);
                        }
                    }
                }
                catch(Exception e) {
                    // With FINE enabled the stack trace is logged; otherwise only the message goes
                    // out at INFO.
                    if(LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, this.addr + ": Error during app transfer", e);
                    }
                    else {
                        LOGGER.info(this.addr + ": Error during app transfer: " + e.getMessage());
                    }
                    if(listener != null) {
                        listener.dbusProgressChanged(new DBUSProgressEvent(searchingMessage));
                    }
                    // ioAddress is null when the failure came before an address was settled or
                    // after the device was removed, and no flag is set in those cases.
                    if(ioAddress != null) {
                        this.transferModel.setFlag(ioAddress, TransferModel.FLAG_ERROR);
                    }
                }
                finally {
                    // Cooked mode and close are tried separately, so a failure in the first still
                    // closes the socket. sock is then nulled so stop finds nothing left to close.
                    if(this.sock != null) {
                        try {
                            DBUSUtils.setSocketCooked(this.sock, this.addr);
                        }
                        catch(Exception e) {
                            LOGGER.log(Level.FINE, this.addr + ": Error while returning socket to cooked mode", e);
                        }
                        try {
                            this.sock.close();
                        }
                        catch(Exception e) {
                            LOGGER.log(Level.FINE, this.addr + ": Error while closing socket", e);
                        }
                        this.sock = null;
                    }
                }
            }
        }

        /**
         * Two CLEAR keys come first, then one key per character of the upper-cased port name.
         * A character with no entry in the key map leaves 0 in its slot.
         */
        void sendPortName(DBUSController dbus, String portName) throws IOException {
            // For example "com1" becomes "COM1" and yields six key codes.
            int[] keys = new int[2 + portName.length()];
            keys[0] = Ti83PlusKeyCode.KEY_CLEAR;
            keys[1] = Ti83PlusKeyCode.KEY_CLEAR;
            // type out the port name
            String str = portName.toUpperCase();
            for(int x = 0; x < str.length(); x++) {
                char c = str.charAt(x);
                Byte b = Ti83PlusKeyCode.MAP.get(c + "");
                if(b != null) {
                    // The mask turns the signed byte from the map into a value from 0 to 255.
                    keys[x+2] = b.byteValue() & 0xFF;
                }
            }
            dbus.sendKeys(keys);
        }
        
        boolean isSupportedDevice(DBUSDeviceCode deviceCode) {
            // Only the one device code configured on the model counts as supported.
            if(deviceCode.equals(this.transferModel.getDeviceCode())) {
                return true;
            }
            return false;
        }

        /**
         * Worked number: raw 0x0216 gives majorVer 2 and minorVer 22, returned as "02.22". The
         * result is compared as a string against the MIN_*_OS constants and file versions, so
         * ordering is lexicographic.
         */
        private String getOSVersion(DeviceInformation info) {
            int osVer = info.getBaseCodeRevision();
            int majorVer = osVer >>> 8;
            int minorVer = osVer & 0xFF;
            // For TI-73 devices each byte is read as two decimal digits, so raw 0x0180 gives 1 and
            // 80, formatted "01.80"; other devices use the plain byte values.
            if(Ti73Constants.UNIT_CODE.equals(info.getDeviceCode())) {
                majorVer = ((majorVer & 0xF0) >> 4) * 10 + (majorVer & 0x0F);
                minorVer = ((minorVer & 0xF0) >> 4) * 10 + (minorVer & 0x0F);
            }
            // Only the major part is padded to two digits; a minor of 5 is written as "5", giving
            // "02.5".
            return VER_FORMAT.format(majorVer) + "." + minorVer;
        }

        private String getFlashFileVersion(FlashFile file) {
            int major = file.getMajorRevision();
            int minor = file.getMinorRevision();
            // Formats the file revision the same way as getOSVersion, so the two strings can be
            // compared directly.
            return VER_FORMAT.format(major) + "." + minor;
        }

        boolean shouldSendOS(FlashFile file, DeviceInformation info) {
            if(!file.getDefaultDeviceCode().equals(info.getDeviceCode())) {
                return false; // wrong platform
            }

            String fileVer = this.getFlashFileVersion(file);
            String devVer = this.getOSVersion(info);
            if(LOGGER.isLoggable(Level.FINE)) {
                LOGGER.info(this.addr + ": File=" + file.getDeviceFileName() + " fileVer=" + fileVer + " devVer=" + devVer);
            }

            // 83 Plus and 83 Plus Silver hardware revisions are never offered a file whose major
            // revision exceeds 1.
            if(Ti83PlusConstants.UNIT_CODE.equals(info.getDeviceCode()) &&
                    (info.getHardwareRevision() == Ti83PlusConstants.HW_TI83PLUS ||
                            info.getHardwareRevision() == Ti83PlusConstants.HW_TI83PLUS_SILVER) &&
                            file.getMajorRevision() > 1) {
                return false; // incompatible with 83 Plus OS
            }

            // Any difference in the strings, lower or higher, leads to a send; only an exact match
            // skips it.
            if(fileVer.compareTo(devVer) == 0) {
                return false; // versions are the same
            }

            return true;
        }

        boolean isCompatibleOS(DeviceInformation info) {
            int osVer = info.getBaseCodeRevision();
            // Compares the formatted string lexicographically: 83 Plus and Silver hardware need at
            // least "01.18", other hardware under the 83 Plus unit code needs "02.22", the TI-73
            // needs "01.80", and any other unit code is rejected.
            String ver = this.getOSVersion(info);
            HardwareRevision hw = info.getHardwareRevision();
            if(LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(this.addr + ": OS Version = " + ver + " HW Rev = " + hw + " raw=0x" + Integer.toHexString(osVer));
            }
            if(Ti83PlusConstants.UNIT_CODE.equals(info.getDeviceCode())) {
                if(Ti83PlusConstants.HW_TI83PLUS == hw || Ti83PlusConstants.HW_TI83PLUS_SILVER == hw) {
                    if(ver.compareTo(Runner.MIN_83PLUS_OS) >= 0) {
                        return true;
                    }
                    LOGGER.info(this.addr + ": TI-83 Plus OS is incompatible");
                }
                else if(ver.compareTo(Runner.MIN_84PLUS_OS) >= 0) {
                    // OS 2.22 is required for all TI-84 Plus family calculators
                    return true;
                }
                else {
                    LOGGER.info(this.addr + ": TI-84Plus (or TI-83 Plus Family) OS is incompatible");
                }
            }
            else if(Ti73Constants.UNIT_CODE.equals(info.getDeviceCode())) {
                if(ver.compareTo(Runner.MIN_73_OS) >= 0) {
                    return true;
                }
            }
            return false;
        }

        String parseIOAddress(byte[] ioAddress) {
            // get to the first null byte
            int x = 0;
            // Scans to the first zero byte or to the end of the array, so a reply with no zero
            // byte is taken whole. The bytes are decoded with the platform default charset.
            for(x = 0; x < ioAddress.length && ioAddress[x] != 0; x++) { }
            return new String(ioAddress, 0, x);
        }
    }

    // Utility methods
    static final synchronized String generateIOAddress(NavstackAddress addr) {
        // Builds the body from "NAV-", the address text, the current milliseconds and "-NAV", then
        // appends the checksum of that body. This is the same split that isValidIOAddress makes
        // with its two regex groups.
        String ioAddress = "NAV-" + addr.toString() + "-" + System.currentTimeMillis() + "-NAV";
        return ioAddress + "-" + calcChecksum(ioAddress);
    }

    static final boolean isValidIOAddress(String ioAddress) {
        // The address part must be three digits, a dot and one to three digits, so an address
        // generated from differently shaped address text fails here. The checksum must be two
        // uppercase hex digits equal to calcChecksum of the body.
        Pattern p = Pattern.compile("^(NAV-\\d{3}\\.\\d{1,3}-\\d+-NAV)-([0-9A-F]{2})$");
        Matcher m = p.matcher(ioAddress);
        if(m != null && m.matches()) {
            String ioA = m.group(1);
            String crc1 = m.group(2);
            String crc2 = TransferWorker.calcChecksum(ioA);
            if(crc1.equals(crc2)) {
                return true;
            }
        }

        LOGGER.warning("IOAddress='" + ioAddress + "' is not valid!");
        return false;
    }

    static final String calcChecksum(String str) {
        // Starting at 0xFFFFFFFF (-1), adding each code point and then inverting leaves the low
        // byte of minus the sum. Worked number: "AB" sums to 131, crc becomes 130, ~130 is -131,
        // whose low byte is 0x7D, giving "7D".
        int crc = 0xFFFFFFFF;

        for(int x = 0; x < str.length(); x++) {
            crc += str.codePointAt(x);
        }
        String crcHex = Integer.toHexString((~crc) & 0xFF);
        // toHexString drops a leading zero, so a value below 16, such as 6, is padded to "06".
        if(crcHex.length() == 1) {
            crcHex = "0" + crcHex;
        }

        return crcHex.toUpperCase();
    }
}
