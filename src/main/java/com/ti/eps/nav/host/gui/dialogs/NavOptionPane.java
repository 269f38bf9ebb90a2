package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Option pane with a "remember" check box (drawn by NavOptionPaneUI). A dialog named by a key
 * reads its title, text and check box text from the keys key + ".title", key + ".text" and
 * key + ".remember". Once the user ticked the box, the answer given is kept in the application
 * properties and the dialog is not shown again.
 */
public class NavOptionPane extends JOptionPane {

    /** Prefix of the application properties that keep remembered answers. */
    private static final String REMEMBER_PROPERTY = "optionPane.remember.";

    private String rememberText;
    private boolean remember;

    public NavOptionPane(Object message, int optionType, String rememberText) {
        // The message type is always INFORMATION_MESSAGE, whatever the caller asks.
        super(message, INFORMATION_MESSAGE, optionType);
        this.rememberText = rememberText;
        // The UI builds the message, and with it the check box, only once the text is known.
        updateUI();
    }

    @Override
    public void updateUI() {
        // A new NavOptionPaneUI is set on every call, so a look-and-feel change keeps the check
        // box.
        setUI(new NavOptionPaneUI());
    }

    /**
     * @return the text of the check box, or null for a pane without one.
     */
    public String getRememberText() {
        return rememberText;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    /**
     * Shows the dialog named by the key, unless its answer was remembered.
     *
     * @param optionType the buttons, as for JOptionPane.
     * @return the option chosen, the remembered one, or CLOSED_OPTION.
     */
    public static int showOptionDialog(Component parent, String key, int optionType) {
        Properties props = Application.getInstance().getPropertyManager().getApplicationProps();
        String remembered = props.getProperty(REMEMBER_PROPERTY + key);
        if (remembered != null) {
            // The stored text is a result written below, for example "0" for YES_OPTION; text that
            // is not an integer throws NumberFormatException.
            return Integer.parseInt(remembered);
        }
        NavOptionPane pane = new NavOptionPane(MessageUtils.lookupMessage(key + ".text"), optionType,
            MessageUtils.lookupMessage(key + ".remember"));
        JDialog dialog = pane.createDialog(parent, MessageUtils.lookupMessage(key + ".title"));
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        // Closing the window leaves a value that is not an Integer, which becomes CLOSED_OPTION.
        int result = (value instanceof Integer) ? ((Integer) value).intValue() : CLOSED_OPTION;
        // A ticked box also remembers CLOSED_OPTION, so later calls return -1 without showing the
        // dialog.
        if (pane.remember) {
            props.setProperty(REMEMBER_PROPERTY + key, String.valueOf(result));
        }
        return result;
    }
}
