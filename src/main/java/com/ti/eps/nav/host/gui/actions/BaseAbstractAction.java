package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Base of the application's actions. An action is described by a message key prefix: its name,
 * mnemonic, description and accelerator are read from the keys prefix + ".text", ".mnemonic",
 * ".desc" and ".accel". The 16 pixel icon is kept as SMALL_ICON and the 24 pixel icon under
 * "MediumIcon", the key ActionManager and the tool bars read.
 */
@SuppressWarnings("serial")
public abstract class BaseAbstractAction extends AbstractAction {

    /**
     * The text the message lookup gives for a key the bundle does not have.
     */
    private static final String MISSING_TEXT = "###";

    /**
     * Creates an action whose properties are set by the subclass.
     */
    public BaseAbstractAction() {
    }

    /**
     * Creates an action described by the given key prefix.
     *
     * @param prefix the message key prefix, e.g. "action.copy".
     */
    public BaseAbstractAction(String prefix) {
        setupProperties(this, prefix);
    }

    /**
     * Creates an action described by the given key prefix, with icons.
     *
     * @param prefix the message key prefix.
     * @param smallIcon the 16 pixel icon, or null.
     * @param mediumIcon the 24 pixel icon, or null.
     */
    public BaseAbstractAction(String prefix, Icon smallIcon, Icon mediumIcon) {
        // The text properties are set by this(prefix) before the icons are added.
        this(prefix);
        putValue(SMALL_ICON, smallIcon);
        putValue("MediumIcon", mediumIcon);
    }

    /**
     * Sets the name, command, mnemonic, description and accelerator of an action from the keys
     * under the given prefix. A description or accelerator the bundle lacks is cleared.
     *
     * @param action the action to set up.
     * @param prefix the message key prefix.
     */
    public static void setupProperties(Action action, String prefix) {
        // The name is not checked against MISSING_TEXT, so a prefix without a ".text" key shows
        // "###" as its label.
        action.putValue(Action.NAME, MessageUtils.lookupMessage(prefix + ".text"));
        // The command is the prefix itself, e.g. "action.copy", so it stays the same in every
        // language.
        action.putValue(Action.ACTION_COMMAND_KEY, prefix);
        action.putValue(Action.MNEMONIC_KEY,
            Integer.valueOf(MessageUtils.lookupMnemonic(prefix + ".mnemonic")));

        String desc = MessageUtils.lookupMessage(prefix + ".desc");
        action.putValue(Action.SHORT_DESCRIPTION, MISSING_TEXT.equals(desc) ? null : desc);
        String accel = MessageUtils.lookupMessage(prefix + ".accel");
        // KeyStroke.getKeyStroke(String) returns null for text it cannot parse, so a malformed
        // ".accel" value also leaves no accelerator.
        action.putValue(Action.ACCELERATOR_KEY,
            MISSING_TEXT.equals(accel) ? null : KeyStroke.getKeyStroke(accel));
    }

    /**
     * Updates the enabled state of this action from the application state. ActionManager calls
     * it whenever something changes; actions that are always enabled keep this empty default.
     */
    public void updateEnableState() {
    }

    /**
     * @param event the event that performed this action.
     * @return the frame holding the component the event came from, or null.
     */
    protected Frame getFrameFromSource(ActionEvent event) {
        Object source = event.getSource();
        // A Frame is not a JComponent, so it is checked first; a source that is neither gives
        // null.
        if (source instanceof Frame) {
            return (Frame) source;
        }
        return source instanceof JComponent ? GuiUtils.getFrameAncestor((JComponent) source) : null;
    }

    /**
     * @param event the event that performed this action.
     * @return the component the event came from, to parent dialogs on, or null.
     */
    protected Component getParentFromSource(ActionEvent event) {
        Object source = event.getSource();
        // Any source that is not a Component gives null.
        return source instanceof Component ? (Component) source : null;
    }
}
