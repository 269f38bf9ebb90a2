package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.dialogs.AboutDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * The about action will show the about dialog for this application.
 */
public class AboutAction extends BaseAbstractAction {

    private static final Logger logger = Logger.getLogger(AboutAction.class.getName());

    /**
     * Constructs an about action that contains a name only.
     */
    public AboutAction() {
        super("action.About");
    }

    /**
     * Performs the about action.
     * 
     * @param ae
     *            the ActionEvent.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        showDialog(ae);
    }

    /**
     * This will create and show the dialog.
     */
    private void showDialog(ActionEvent ae) {
        // The frame comes from the event source first; a menu item inside a popup menu has no
        // frame ancestor of its own, so the frame is taken from the root pane of the menu that
        // opened the popup.
        Frame parent = this.getFrameFromSource(ae);
        if (ae.getSource() instanceof Component) {
            Component component = (Component) ae.getSource();
            Component componentParent = component.getParent();

            if (componentParent instanceof JPopupMenu) {
                // This cast assumes the popup's invoker is a JMenu; any other invoker throws
                // ClassCastException here.
                JMenu aJMenu = (JMenu) ((JPopupMenu) componentParent).getInvoker();
                if (parent != aJMenu.getRootPane().getParent()) {
                    parent = (Frame) aJMenu.getRootPane().getParent();
                }
            }
        }

        // With no frame found the dialog is not shown at all and the action does nothing.
        if (parent != null) {
            new AboutDialog(parent).show();
        }
    }
}
