package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.session.SessionUtils;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Debug dialog that sends key codes to a device, as if its keys were pressed. Send sends the key
 * code typed to the address typed; the dialog stays open until closed.
 */
public class SendKeyDialog extends JDialog implements ActionListener {
    private static final Logger logger = Logger.getLogger(SendKeyDialog.class.getName());

    private final JTextField address;
    private final JTextField key;

    /**
     * @param address the device to send to first, or null to leave the address empty.
     */
    public SendKeyDialog(JFrame owner, NavstackAddress address) {
        // The dialog is modal, so showing it blocks input to the owner until it is closed.
        super(owner, "Send Key", true);
        JPanel panel = new JPanel(new FormLayout("right:pref, 4dlu, p", "p, 4dlu, p, 8dlu, p"));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        CellConstraints cc = new CellConstraints();

        // The field holds getAddress as text, and Send reads it back through
        // NavstackAddress.getByAddress after trimming.
        this.address = new JTextField(address == null ? "" : String.valueOf(address.getAddress()), 5);
        panel.add(new JLabel("Network Address:"), cc.xy(1, 1));
        panel.add(this.address, cc.xy(3, 1));

        key = new JTextField(5);
        panel.add(new JLabel("Key Code:"), cc.xy(1, 3));
        panel.add(key, cc.xy(3, 3));

        JButton send = new JButton("Send");
        send.addActionListener(this);
        panel.add(ButtonBarFactory.buildOKBar(send), cc.xyw(1, 5, 3));
        // Enter in either field presses Send.
        getRootPane().setDefaultButton(send);

        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Sends the key; a bad address or key code is logged and nothing is sent.
     */
    public void actionPerformed(ActionEvent e) {
        NavstackSocket socket = null;
        try {
            NavstackAddress to = NavstackAddress.getByAddress(address.getText().trim());
            // Integer.decode accepts a sign with decimal, "0x" or "#" hex, or leading-zero octal.
            // So "0x1F" and "31" send the same code, while "010" sends 8. Empty text throws and is
            // logged below.
            int code = Integer.decode(key.getText().trim()).intValue();
            // A new socket is opened for each send and closed in the finally block, whether or not
            // sending worked.
            socket = new NavstackSocket("SendKey", 0);
            SessionUtils.sendKey(socket, to, code);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "could not send key", ex);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
