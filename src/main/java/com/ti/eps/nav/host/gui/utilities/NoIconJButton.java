package com.ti.eps.nav.host.gui.utilities;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button for an action that shows the action's text only, never its icons.
 */
@SuppressWarnings("serial")
public class NoIconJButton extends JButton {

    public NoIconJButton(Action action) {
        // The action's icon reaches the button through setIcon, which is empty here, so no icon
        // ever appears.
        super(action);
    }

    /**
     * Ignores the icons the action sets.
     */
    @Override
    public void setIcon(Icon icon) {
    }
}
