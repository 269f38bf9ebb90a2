/*
 * Adds a right-click menu to a ResponseView for marking the response under the pointer as correct
 * on the view's QuickPollData, or clearing that mark. The popup check runs on both press and
 * release because Swing platforms report the popup trigger on different events; a press also moves
 * keyboard focus to the clicked component.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class ResponseAssister extends MouseAdapter {

    private final ResponseView view;

    ResponseAssister(ResponseView inView ) {
        view = inView;
    }
    @Override
    public void mousePressed(MouseEvent event) {
        ((JComponent) event.getSource()).requestFocusInWindow();
        if (event.isPopupTrigger()) {
            popupTriggered(event, view.getResponse(event.getPoint()));
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            popupTriggered(event, view.getResponse(event.getPoint()));
        }
    }
    
    private void popupTriggered(MouseEvent event, final String response) {
        // No menu appears when the point is not over a response, that is when getResponse returned
        // null.
        if (response != null) {
            JPopupMenu popupMenu = new OnScreenPopupMenu("QuickPoll");
            boolean already1 = view.getQuickPollData().isCorrect(response);
            Action action1 = new BaseAbstractAction("action.markPollResponseCorrect") {
                public void actionPerformed(ActionEvent e) {
                    view.getQuickPollData().setCorrect(response, true);
                }
            };
            // Only one item is enabled: mark when the response is not yet correct, clear when it
            // already is.
            action1.setEnabled(!already1);
            addMenuItemFromAction(popupMenu, action1);
            Action action2 = new BaseAbstractAction("action.clearPollResponseCorrect") {
                public void actionPerformed(ActionEvent e) {
                    view.getQuickPollData().setCorrect(response, false);
                }
            };
            action2.setEnabled(already1);
            addMenuItemFromAction(popupMenu, action2);
            popupMenu.show(event.getComponent(), event.getX(), event.getY());
        }
    }

    private JMenuItem addMenuItemFromAction(JPopupMenu menu, Action action) {
       
    	JMenuItem item = menu.add(action);
        
    	// Removes any tooltip and mnemonic the item took over from the action.
    	item.setToolTipText(null);
        item.setMnemonic(0);
        return item;
    }

}
