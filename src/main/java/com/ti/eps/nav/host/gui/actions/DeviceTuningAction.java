/*
 * Lets the user edit eight tuning values and sends them over a Navstack socket, either to every
 * session address (device mode) or to address 0 (host mode). actionPerformed opens the socket
 * first and picks the starting values. These are the saved device values, fixed defaults, or the
 * host's current values fetched by getHostTune. It then shows the modal DeviceTuneDialog, whose
 * getValue returns the edited values or null. TuningParameters carries the values and converts
 * them to and from 16 bytes of eight big-endian unsigned 16-bit fields. savedDeviceParams is
 * static, so device-mode edits carry over between instances.
 */
package com.ti.eps.nav.host.gui.actions;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.session.SessionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeviceTuningAction extends AbstractAction {

    /**
     * Modal dialog with one formatted number field per tuning value; pressedOk records whether OK
     * closed it, which is how getValue tells OK from closing the window.
     */
    private static class DeviceTuneDialog extends JDialog implements ActionListener {
        DeviceTuneDialog(boolean host, TuningParameters dflt) {
            super(Application.getInstance().getGui().getAppFrame(),
                    "Set Device Tuning Params", true);
            if(host)
                this.setTitle("Set Host Tuning Parameters");

            // Seven columns give two label/field pairs per row; rows 1, 3, 5 and 7 hold fields,
            // and row 9 holds the OK bar spanning all seven columns.
            FormLayout layout =
                    new FormLayout(
                            "right:pref, 4dlu, p, 12dlu, right:pref, 4dlu, p",
                            "p, 4dlu, p, 4dlu, p, 4dlu, p, 8dlu, p");

            CellConstraints cc = new CellConstraints();

            JPanel panel = new JPanel(layout);
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            JLabel timeoutLabel = new JLabel("Timeout");
            timeout = createNumField(dflt.getTimeout());
            panel.add(timeoutLabel, cc.xy(1, 1));
            panel.add(timeout, cc.xy(3, 1));

            JLabel backoffLabel = new JLabel("Backoff");
            backoff = createNumField(dflt.backoff);
            panel.add(backoffLabel, cc.xy(5, 1));
            panel.add(backoff, cc.xy(7, 1));
            // In host mode backoff, halt and delay are shown but disabled; getValue still reads
            // them, so their starting values are sent unchanged.
            if(host) {
                backoffLabel.setEnabled(false);
                backoff.setEnabled(false);
            }

            JLabel retryLabel = new JLabel("Retry");
            retry = createNumField(dflt.getRetry());
            panel.add(retryLabel, cc.xy(1, 3));
            panel.add(retry, cc.xy(3, 3));

            JLabel packetsLabel = new JLabel("Window Packets");
            windowPackets = createNumField(dflt.getWindowPackets());
            panel.add(packetsLabel, cc.xy(5, 3));
            panel.add(windowPackets, cc.xy(7, 3));

            JLabel bytesLabel = new JLabel("Window Bytes");
            windowBytes = createNumField(dflt.getWindowBytes());
            panel.add(bytesLabel, cc.xy(1, 5));
            panel.add(windowBytes, cc.xy(3, 5));

            JLabel timeToLiveLabel = new JLabel("Time to Live");
            timeToLive = createNumField(dflt.getTimeToLive());
            panel.add(timeToLiveLabel, cc.xy(5, 5));
            panel.add(timeToLive, cc.xy(7, 5));

            JLabel haltLabel = new JLabel("Halt");
            halt = createNumField(dflt.getHalt());
            panel.add(haltLabel, cc.xy(1, 7));
            panel.add(halt, cc.xy(3, 7));
            if(host) {
                haltLabel.setEnabled(false);
                halt.setEnabled(false);                
            }

            JLabel delayLabel = new JLabel("Delay");
            delay = createNumField(dflt.getDelay());
            panel.add(delayLabel, cc.xy(5, 7));
            panel.add(delay, cc.xy(7, 7));
            if(host) {
                delayLabel.setEnabled(false);
                delay.setEnabled(false);
            }

            ok = new JButton("OK");
            panel.add(ButtonBarFactory.buildOKBar(ok), cc.xyw(1, 9, 7));

            getContentPane().add(panel);

            ok.addActionListener(this);

            setResizable(false);
        }
        
        /**
         * Returns null unless OK was pressed, so closing the dialog through the window's close
         * control cancels the send in actionPerformed.
         */
        public TuningParameters getValue() {
            TuningParameters p = null;
            if(pressedOk == true) {
                p = new TuningParameters();
                p.setTimeout(getInt(timeout));
                p.setBackoff(getInt(backoff));
                p.setRetry(getInt(retry));
                p.setWindowPackets(getInt(windowPackets));
                p.setWindowBytes(getInt(windowBytes));
                p.setTimeToLive(getInt(timeToLive));
                p.setHalt(getInt(halt));
                p.setDelay(getInt(delay));
            }
            return p;
        }
        
        private int getInt(JFormattedTextField field) {
            // Each field was seeded with an Integer, so its value is a Number; values above 65535
            // are later cut to their low 16 bits by toByteArray.
            return ((Number)field.getValue()).intValue();
        }

        public void actionPerformed(ActionEvent e) {
            // Set before hide so that when the blocked show() in actionPerformed returns, getValue
            // builds a result.
            pressedOk = true;
            hide();
        }

        private JButton ok;
        private boolean host;
        private JFormattedTextField timeout;
        private JFormattedTextField backoff;
        private JFormattedTextField retry;
        private JFormattedTextField windowPackets;
        private JFormattedTextField windowBytes;
        private JFormattedTextField timeToLive;
        private JFormattedTextField halt;
        private JFormattedTextField delay;
        private boolean pressedOk;


        private JFormattedTextField createNumField(int val) {
            // Seeding with an Integer gives the field a number formatter, so its value stays a
            // Number and the cast in getInt holds.
            JFormattedTextField rv = new JFormattedTextField();
            rv.setValue(new Integer(val));
            return rv;
        }
    }


    /**
     * The host flag picks the message key for the action text and, in actionPerformed, chooses
     * between device and host tuning.
     */
    public DeviceTuningAction(boolean host) {
        super(MessageUtils.lookupMessage(host ? "action.hostTune.text" : "action.deviceTune.text"));
        this.host = host;
    }
    
    public void actionPerformed(ActionEvent e) {
        
        TuningParameters p = null;
        Set addrs = SessionUtils.getSessionAddresses();
        NavstackSocket sock = null;
        // The socket is opened before any dialog, so if it cannot be created the action returns
        // without showing anything.
        try {
            sock =  new NavstackSocket("tune", 0);
        }
        catch(SocketException ex) {
            ex.printStackTrace();
            return;
        }
        
        if(host == false) {
            // Values last confirmed for devices are reused as starting values; the fixed defaults
            // apply only until OK is first pressed in device mode.
            if(savedDeviceParams != null) {
                p = savedDeviceParams;
            }
            else {
                p = new TuningParameters();
                p.setTimeout(3000);
                p.setBackoff(200);
                p.setRetry(3);
                p.setWindowPackets(2);
                p.setWindowBytes(286);
                p.setTimeToLive(10);
                p.setHalt(1);
                p.setDelay(1);
            }
        }
        else {
            try {
                // Fetches the host's current values over the same socket; only a SocketException
                // selects the fallback, whose backoff, halt and delay stay 0.
                p = getHostTune(sock);
            }
            catch (SocketException ex) {
                p = new TuningParameters();
                p.setTimeout(5000);
                p.setRetry(3);
                p.setWindowPackets(2);
                p.setWindowBytes(400);
                p.setTimeToLive(10);
            }
        }

        DeviceTuneDialog dialog = new DeviceTuneDialog(host, p);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
        // show() on the modal dialog blocks until the dialog's OK handler hides it or its window
        // is closed.
        dialog.show();

        p = dialog.getValue();

        // Cancelled: the socket is closed here and the sending block below is skipped.
        if(p == null) {
            try {
                sock.close();
            }
            catch(Exception ex) {}
        }

        if(p != null) {
            try {
                if(host == false) {
                    savedDeviceParams = p;
                    // One packet per session address. An empty set sends nothing but still shows
                    // the success message. A SocketException on one address stops the rest and
                    // skips the message.
                    Iterator snapIt = addrs.iterator();
                    while(snapIt.hasNext()) {
                        NavstackAddress addr = (NavstackAddress)snapIt.next();
                        sendTune(addr, p, sock);
                    }
                }
                else {
                    sendTune(NavstackAddress.getByAddress(0), p, sock);
                }
                JOptionPane.showMessageDialog(dialog, "Tuning parameters sent successfully!");
            }
            catch(SocketException ex) {
                ex.printStackTrace();
            }
            finally {
                // The socket is closed whether or not every send worked; errors from close are
                // ignored.
                try {
                    sock.close();
                }
                catch(Exception ex) {}
            }
        }        
    }
    
    /**
     * Send the tuning parameters to the given address, prefixed with
     * the set-tuning command byte.
     * 
     * @param addr
     * @param p
     * @param sock
     * @throws java.net.SocketException
     */
    private void sendTune(NavstackAddress addr, TuningParameters p, NavstackSocket sock) throws SocketException
    {
        // Example: timeout 3000 becomes bytes 0x0B, 0xB8 at offsets 0 and 1, so buf2 is 17 bytes:
        // the command byte at offset 0 and the 16 value bytes after it.
        byte[] buf = p.toByteArray();
        byte[] buf2 = new byte[1 + buf.length];
        buf2[0] = 2;

        System.arraycopy(buf, 0, buf2, 1, buf.length);
        NavstackPacket out = new NavstackPacket(buf2, new NavstackSocketAddress(addr, TUNE_PORT));
        sock.send(out);
    }
    
    /**
     * Request the host's current tuning parameters and wait for the reply.
     */
    private TuningParameters getHostTune(NavstackSocket sock) throws SocketException {
        
        // The request is the single byte 1 sent to address 0 on TUNE_PORT; the reply is decoded
        // from the received packet's own offset and length.
        byte[] buf = new byte[1];
        buf[0] = 1;
        
        NavstackPacket out = new NavstackPacket(buf, new NavstackSocketAddress(NavstackAddress.getByAddress(0), TUNE_PORT));
        sock.send(out);
        
        NavstackPacket in = new NavstackPacket(new byte[254]);
        // receive blocks until a packet arrives; the first packet received on this socket is taken
        // as the reply.
        sock.receive(in);
        
        // A reply shorter than 16 bytes makes getShort throw BufferUnderflowException, which is
        // not a SocketException and so does not select the fallback values.
        return TuningParameters.fromByteBuffer(ByteBuffer.wrap(in.getData(), in.getOffset(), in.getLength()));        
    }
    
    private boolean host;
    
    /**
     * Destination port for both the set command and the host request.
     */
    private static final int TUNE_PORT = 0x4004;
    
    private static class TuningParameters {
        
        public TuningParameters() {
        }

        public void setTimeout(int timeout) 
        {
            this.timeout = timeout;
        }

        public void setBackoff(int backoff) 
        {
            this.backoff = backoff;
        }

        public void setRetry(int retry) 
        {
            this.retry = retry;
        }

        public void setWindowPackets(int windowPackets) 
        {
            this.windowPackets = windowPackets;
        }

        public void setWindowBytes(int windowBytes) 
        {
            this.windowBytes = windowBytes;
        }

        public void setTimeToLive(int timeToLive) 
        {
            this.timeToLive = timeToLive;
        }
        
        public void setHalt(int e) 
        {
            halt = e;
        }
        
        public void setDelay(int e) 
        {
            delay = e;
        }
        
        public int getTimeout() 
        {
            return timeout;
        }

        public int getRetry() 
        {
            return retry;
        }
        
        public int getWindowPackets() 
        {
            return windowPackets;
        }
        
        public int getWindowBytes() 
        {
            return windowBytes;
        }

        public int getTimeToLive() 
        {
            return timeToLive;
        }
        
        public int getHalt() 
        {
            return halt;
        }
        
        public int getDelay() 
        {
            return delay;
        }
        
        public String toString() 
        {
            return "tmo=" + timeout + ", bko=" + backoff + ", retry="
            + retry + ", winsz=" + windowPackets + ", winbt="
            + windowBytes + ", ttl=" + timeToLive + ", halt="
            + halt + ", delay=" + delay;
        }

        /**
         * Packs the fields in declaration order as big-endian pairs, which must match the read
         * order in fromByteBuffer. Example: 70000 keeps only its low 16 bits and is sent as 4464.
         */
        public byte[] toByteArray()
        {
            byte[] buf = new byte[16];
            buf[0 ] = hibyte(timeout);
            buf[1 ] = lobyte(timeout);
            buf[2 ] = hibyte(backoff);
            buf[3 ] = lobyte(backoff);
            buf[4 ] = hibyte(retry);
            buf[5 ] = lobyte(retry);
            buf[6 ] = hibyte(windowPackets);
            buf[7 ] = lobyte(windowPackets);
            buf[8 ] = hibyte(windowBytes);
            buf[9 ] = lobyte(windowBytes);
            buf[10] = hibyte(timeToLive);
            buf[11] = lobyte(timeToLive);
            buf[12] = hibyte(halt);
            buf[13] = lobyte(halt);
            buf[14] = hibyte(delay);
            buf[15] = lobyte(delay);
            return buf;
        }

        public static TuningParameters fromByteBuffer(ByteBuffer buf)
        {
            TuningParameters out = new TuningParameters();
            // ByteBuffer reads big-endian by default, matching hibyte/lobyte; the 0xFFFF mask
            // makes each value unsigned, so bytes 0xFF 0xFF give 65535 rather than -1.
            out.timeout = (buf.getShort() & 0xFFFF);
            out.backoff = (buf.getShort() & 0xFFFF);
            out.retry = (buf.getShort() & 0xFFFF);
            out.windowPackets = (buf.getShort() & 0xFFFF);
            out.windowBytes = (buf.getShort() & 0xFFFF);
            out.timeToLive = (buf.getShort() & 0xFFFF);
            out.halt = (buf.getShort() & 0xFFFF);
            out.delay = (buf.getShort() & 0xFFFF);
            return out;
        }
        
        private int timeout;
        private int backoff;
        private int retry;
        private int windowPackets;
        private int windowBytes;
        private int timeToLive;
        private int halt;
        private int delay;

        public static final byte hibyte(int val) {
            // Example: 3000 (0x0BB8) shifts to 0x0B; the mask drops any higher bits, so every
            // input yields exactly one byte.
            return (byte)((val >> 8) & 0xFF);
        }

        public static final byte lobyte(int val) {
            return (byte)(val & 0xFF);
        }
    }    
    
    /**
     * Shared by every DeviceTuningAction instance; written only in device mode, when OK is
     * pressed.
     */
    private static TuningParameters savedDeviceParams;
}
