package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Hides or shows the main window. HIDE and SHOW are the two shared instances.
 */
public class HideShowAction extends BaseAbstractAction {

    /**
     * The constructor is private, so callers reuse these two instances.
     */
    public static final Action HIDE = new HideShowAction("action.hide", false);
    public static final Action SHOW = new HideShowAction("action.show", true);

    /** True if this action shows the window, false if it hides it. */
    private final boolean show;

    private HideShowAction(String prefix, boolean show) {
        super(prefix);
        this.show = show;
    }

    public void actionPerformed(ActionEvent e) {
        JFrame frame = Application.getInstance().getGui().getAppFrame();
        frame.setVisible(show);
        if (show) {
            // Clears only the iconified bit, so a maximized window comes back maximized. toFront
            // then raises it.
            frame.setExtendedState(frame.getExtendedState() & ~JFrame.ICONIFIED);
            frame.toFront();
        }
    }
}
