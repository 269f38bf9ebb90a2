/*
 * Measures how many packets can be pushed through a Navstack socket in a fixed time. A modal
 * parameters dialog collects packet size, duration in seconds and a destination address. The test
 * then sends one reused, zero-filled packet to a fixed port as fast as the loop allows until time
 * runs out, and reports the count in a message box and on standard output.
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
import java.net.UnknownHostException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SinkTestAction extends AbstractAction {
    private static final int SINK_PORT = 16385;
    /**
     * Packet count of the most recent run, reset at the start of each run and read by the report.
     */
    private int calls;
    
    public SinkTestAction() {
        super("Sink Test");
    }
    
    public void actionPerformed(ActionEvent e) {
        ParamsDialog pd = new ParamsDialog();
        pd.pack();
        pd.setLocationRelativeTo(pd.getParent());
        // show() on this modal dialog blocks until the OK button hides it, so the values read next
        // are the ones the user entered.
        pd.show();
        int packetSize = pd.getPacketSize();
        int duration = pd.getDuration();
        try {
            // If the address is rejected with UnknownHostException, only its stack trace is
            // printed and no test runs.
            runTest(packetSize, duration, NavstackAddress.getByAddress(pd.getAddress()));
        } catch (UnknownHostException euh) {
            euh.printStackTrace();
        }
    }
    
    private void runTest(int packetSize, int duration, NavstackAddress address) {
        NavstackSocket socket = null;
        NavstackPacket packet;
        long start;
        
        // Converted to milliseconds for comparison with currentTimeMillis: 30 seconds becomes
        // 30000, and the report divides by 1000 to show 30 again.
        duration *= 1000;
        calls = 0;
        try {
            socket = new NavstackSocket("snk_test", 0);
            
            packet = new NavstackPacket(new byte[packetSize], new NavstackSocketAddress(address, SINK_PORT));            
            start = System.currentTimeMillis();
            // Elapsed time is checked before each send, so the last send may end slightly past the
            // limit; a duration of zero or less sends nothing.
            while ((System.currentTimeMillis() - start) < duration) {
                socket.send(packet);
                ++calls;
            }
        } catch (SocketException se) {
            se.printStackTrace();
        } finally {
            // The report runs in finally, so a count is shown even after a SocketException,
            // covering any packets sent before it.
            JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), 
                    "Sent " + calls + " packets each " + packetSize + " bytes in " + (duration/1000) + " seconds!",
                    "Sink Test Results", JOptionPane.INFORMATION_MESSAGE);
            System.out.println(calls + " in "  + duration + "ms");
            // If the socket was never created, close is reached with null; the empty catch absorbs
            // that as well as any close failure.
            try { socket.close(); } catch (Exception ex) {}
        }
    }
    
    private static class ParamsDialog extends JDialog implements ActionListener {
        private JButton ok;
        private JFormattedTextField packetSize;
        private JFormattedTextField duration;
        private JTextField address;
        
        ParamsDialog() {
            super(Application.getInstance().getGui().getAppFrame(), "Enter test params", true);
            // Right-aligned labels, a gap, then fields; rows alternate content with gaps, the
            // wider gap setting off the OK bar, which spans all three columns in row 7.
            FormLayout layout = new FormLayout("right:pref, 4dlu, p", // columns
            "p, 4dlu, p, 4dlu, p, 8dlu, p"); // rows
            CellConstraints cc = new CellConstraints();            

            JPanel mainPanel = new JPanel(layout);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            
            JLabel l1 = new JLabel("Packet Size:");
            packetSize = createNumField(200);
            mainPanel.add(l1, cc.xy(1, 1));
            mainPanel.add(packetSize, cc.xy(3, 1));
            
            JLabel l2 = new JLabel("Duration (seconds):");
            duration = createNumField(30);
            mainPanel.add(l2, cc.xy(1, 3));
            mainPanel.add(duration, cc.xy(3, 3));

            JLabel l3 = new JLabel("Network Address (0 for host):");
            address = new JTextField("0");
            address.setColumns(5);
            mainPanel.add(l3, cc.xy(1, 5));
            mainPanel.add(address, cc.xy(3, 5));            

            ok = new JButton("OK");
            mainPanel.add(ButtonBarFactory.buildOKBar(ok), cc.xyw(1, 7, 3));

            getContentPane().add(mainPanel);

            ok.addActionListener(this);
            
            setResizable(false);
        }
        
        int getDuration() { return getInt(duration); }
        int getPacketSize() { return getInt(packetSize); }
        String getAddress() { return address.getText(); }
        
        private int getInt(JFormattedTextField field) {
            // Reads the committed value rather than the raw text, which is a Number because
            // createNumField seeds it with an Integer.
            return ((Number)field.getValue()).intValue();
        }

        public void actionPerformed(ActionEvent e) {
            // Hiding the modal dialog releases the blocked show() call in actionPerformed.
            hide();
        }
        
        private JFormattedTextField createNumField(int defaultInt) {
            JFormattedTextField field = new JFormattedTextField();
            field.setValue(new Integer(defaultInt));
            return field;
        }
    }

}
