package com.ti.eps.nav.host.gui.dialogs.wizard;

import javax.swing.Action;

/**
 * A wizard hosting WizardPanels, as seen by its panels: they reach the wizard's actions to hook
 * their own controls to them or to enable them.
 */
public interface Wizard {

    /**
     * @return the action that moves to the next step.
     */
    Action getNextAction();

    /**
     * @return the action that confirms a one-step wizard.
     */
    Action getOKAction();
}
