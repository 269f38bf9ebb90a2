/*
 * Measures echo traffic. A modal dialog asks for packet size, duration and address. runTest then
 * sends zero-filled packets to ECHO_PORT back to back while a Receiver thread counts packets
 * arriving on the same socket. When time is up the socket is closed, which ends the receiver's
 * loop, and both counts are printed to standard output.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.SocketException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchoTestAction extends AbstractAction {


    public EchoTestAction() {
        super("Echo Test");
    }    
    
    /**
     * The dialog has only OK, so closing its window also runs the test with the values shown.
     */
    public void actionPerformed(ActionEvent e) {
        ParamsDialog dialog = new ParamsDialog();
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.show();
        
        int packetSize = dialog.getPacketSize();
        int duration = dialog.getDuration();

        
        try {
            // The address text is passed as typed; an exception from resolving it is printed and
            // the test does not run.
            runTest(packetSize, duration, NavstackAddress.getByAddress(dialog.getAddress()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void runTest(int packetSize, int durationSeconds, NavstackAddress addr) {
        // Seconds become milliseconds, e.g. the default 30 gives 30000.
        int duration = durationSeconds * 1000;
        sends = 0;
        NavstackSocket sock = null;
        // Created before the try so its count can still be printed in finally when setup fails.
        Receiver r = new Receiver();
        try {
            sock = new NavstackSocket("snk_test", 0);

            // One zero-filled packet is built once and resent unchanged on every pass.
            NavstackPacket packet = new NavstackPacket(new byte[packetSize], new NavstackSocketAddress(addr, ECHO_PORT)); 

            Thread t = new Thread(r, "EchoTestReceiver");
            
            r.sock = sock;
            t.start();
            
            long start = System.currentTimeMillis();
            // No pacing: sends run back to back until the elapsed time reaches duration.
            while(System.currentTimeMillis() - start < duration) {
                sock.send(packet);
                sends += 1;
            }
            
            // The receiver's loop has no exit except a SocketException, so the socket is closed
            // before join waits for it; after join, receives holds its final count.
            sock.close();
            t.join();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            System.out.println("SEND: " + sends + " in " + duration + "ms");
            System.out.println("RECV: " + r.receives + " in " + duration + "ms");
            // Closes again in case the try failed before its own close; a null sock throws here
            // and the exception is ignored.
            try {
                sock.close();
            }
            catch (Exception e) {}
        }
    }

    private static class ParamsDialog extends JDialog implements ActionListener {
        /**
         * Defaults are 200-byte packets for 30 seconds to address 0.
         */
        ParamsDialog() {
            super(Application.getInstance().getGui().getAppFrame(),
                    "Enter test params", true);

            FormLayout layout =
                    new FormLayout(
                            "right:pref, 4dlu, p",
                            "p, 4dlu, p, 4dlu, p, 8dlu, p");

            CellConstraints cc = new CellConstraints();

            JPanel panel = new JPanel(layout);
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            JLabel packetSizeLabel = new JLabel("Packet Size:");
            packetSize = createNumField(200);
            panel.add(packetSizeLabel, cc.xy(1, 1));
            panel.add(packetSize, cc.xy(3, 1));

            JLabel durationLabel = new JLabel("Duration (seconds):");
            duration = createNumField(30);
            panel.add(durationLabel, cc.xy(1, 3));
            panel.add(duration, cc.xy(3, 3));

            JLabel addressLabel = new JLabel("Network Address (0 for host):");
            address = new JTextField("0");
            address.setColumns(5);
            panel.add(addressLabel, cc.xy(1, 5));
            panel.add(address, cc.xy(3, 5));

            ok = new JButton("OK");
            panel.add(ButtonBarFactory.buildOKBar(ok), cc.xyw(1, 7, 3));

            getContentPane().add(panel);

            ok.addActionListener(this);

            setResizable(false);
        }

        int getDuration() {
            return getInt(duration);
        }

        int getPacketSize() {
            return getInt(packetSize);
        }

        String getAddress() {
            return address.getText();
        }
        
        private int getInt(JFormattedTextField field) {
            return ((Number)field.getValue()).intValue();
        }
        
        public void actionPerformed(ActionEvent e) {
            hide();
        }
        
        private JButton ok;
        private JFormattedTextField packetSize;
        private JFormattedTextField duration;
        private JTextField address;
        
        private JFormattedTextField createNumField(int val) {
            JFormattedTextField rv = new JFormattedTextField();
            rv.setValue(new Integer(val));
            return rv;
        }
    }

    
    /**
     * Counts packets received on sock, reusing one 254-byte buffer; sock must be set before the
     * thread starts.
     */
    private static class Receiver implements Runnable {
        
        public void run() {
            NavstackPacket packet = new NavstackPacket(new byte[254]);
            try {
                while(true) {
                    sock.receive(packet);
                    receives += 1;
                }
            }
            catch(SocketException ex) {
                // A SocketException while the socket still reports bound is printed; otherwise the
                // loop ends quietly.
                if(sock.isBound())
                    ex.printStackTrace();
            }
        }
        
        private NavstackSocket sock;
        private int receives;
        
    }
    
    /**
     * Reset at the start of each runTest, so counts do not carry over between runs.
     */
    private int sends;
    

    private static final int ECHO_PORT = 0x4002;
}
