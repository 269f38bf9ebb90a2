package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;

/**
 * Exits the program, as closing the main window does: the application asks about an open class
 * session, saves and ends.
 */
public class ExitAction extends BaseAbstractAction {

    public ExitAction() {
        super("action.exit");
    }

    /**
     * Shares the window-close path, so the exit steps live only in shutdown.
     */
    public void actionPerformed(ActionEvent e) {
        Application.getInstance().shutdown();
    }
}
