package com.ti.eps.nav.host.gui.dialogs.wizard;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * One step of a SimpleWizardDialog. The dialog asks the step whether Next may be pressed and, on
 * Next, for its result; a step that cannot give one throws CantContinueException and the wizard
 * stays on it.
 */
public abstract class SimpleWizardPanel extends JPanel {

    /**
     * Thrown by getResult when the step's input does not allow going on.
     */
    public static class CantContinueException extends Exception {
    }

    /**
     * Creates a step laid out with a BorderLayout.
     */
    public SimpleWizardPanel() {
        // With a BorderLayout, a component that a subclass adds without constraints goes to CENTER
        // and fills the step. A second one added that way takes CENTER over from the first.
        super(new BorderLayout());
    }

    /**
     * @return the title the wizard shows while this step is current.
     */
    public abstract String getTitle();

    /**
     * Called when the step is put into a wizard, so it can enable the wizard's Next button.
     */
    public abstract void setWizard(SimpleWizardDialog wizard);

    /**
     * @return true if the step's input allows Next to be pressed.
     */
    public abstract boolean canContinue();

    /**
     * @return the result of this step, stored at its index in the wizard's results.
     * @throws CantContinueException if the step's input does not allow going on.
     */
    public abstract Object getResult() throws CantContinueException;
}
