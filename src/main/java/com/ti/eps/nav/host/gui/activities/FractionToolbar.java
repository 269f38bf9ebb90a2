package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ActionManager;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Buttons that type the fraction unit, fraction bar and negate characters into the focused
 * fraction field. The buttons take no focus, so the field keeps it.
 */
public class FractionToolbar extends JToolBar {

    public FractionToolbar() {
        this(HORIZONTAL);
    }

    public FractionToolbar(int orientation) {
        super(orientation);
        // The toolbar cannot be dragged off.
        setFloatable(false);
        setBorderPainted(false);
        ActionManager actions = Application.getInstance().getActionManager();
        addButton(actions, Activities.ACTIVITIES_INSERT_UNIT_ACTION);
        addButton(actions, Activities.ACTIVITIES_INSERT_FRACTION_BAR_ACTION);
        addButton(actions, Activities.ACTIVITIES_INSERT_NEGATE_ACTION);
    }

    private void addButton(ActionManager actions, String name) {
        JButton button = add(actions.getAction(name));
        // A focusable button would take focus when clicked, so the character would go to the
        // button instead of the fraction field.
        button.setFocusable(false);
    }
}
