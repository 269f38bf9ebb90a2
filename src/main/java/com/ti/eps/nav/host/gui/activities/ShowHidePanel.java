/*
 * Lays out centred Show and Hide buttons bound to the application's shared actions; a subclass
 * adds further buttons after these two.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ActionManager;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Show and Hide buttons for the selected activity data.
 */
public class ShowHidePanel extends JPanel {

    public ShowHidePanel() {
        super(new FlowLayout(FlowLayout.CENTER));
        // A button built from an Action takes its text from it and follows its enabled state, so
        // the action manager decides when these buttons work.
        ActionManager actions = Application.getInstance().getActionManager();
        add(new JButton(actions.getAction(ActionManager.SHOW_ACTION)));
        add(new JButton(actions.getAction(ActionManager.HIDE_ACTION)));
    }
}
