package com.ti.eps.nav.host.gui.dialogs.wizard;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base class for wizards' paneles. Each wizard's panel corresponds to a single
 * step (or a page if you like) within a wizard. Any wizard consists of one or several 
 * pages that user can navigate forward or backward (Next, Back buttons) or finish
 * the wizard (there may be Finish, cancel buttons). Each "contained" WizardPanel may 
 * specifiy whether to allow user to perform action by firing different methods 
 * in this class (note, implementation
 * of almost all contained methods returns <code>true</code>).
 */
public class WizardPanel extends JPanel implements WizardListener {

    // wrapper
    private Wizard wizard = null;

    // panel's title - it will be part of the string that represents wizard's title
    private String title;

    public WizardPanel(String title) {
        super();
        setTitle(title);
    }

    /**
     * Null means the hosting wizard's own default button is used.
     */
    public JButton getDefaultButton() {
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardListener#first()
     */
    public boolean first() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardListener#next()
     */
    public boolean next() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardListener#back()
     */
    public boolean back() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardListener#ok()
     */
    public boolean ok() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardListener#cancel()
     */
    public boolean cancel() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardListener#finish()
     */
    public boolean finish() {
        return true;
    }

    public boolean update() {
        return true;
    }

    /**
     * Gets a list of additional components for one step wizard. It makes sense for 
     * this method to return non-null value only if this wizard has only one wizard 
     * panel. These additional controls may be any "control" component that user
     * interacts to control execution of this wizard. Usually, these are additional
     * buttons (for example, Back, "Browse" buttons). These buttons are located
     * among other control buttons (Finish, Cancel). This method returns null by
     * default - don't have to overridden it if there is no need for displaying any
     * additional components.
     * @return list of additional buttons/controls at the same panel as <i>Cancel</i>,
     * <i>Finish</i>, etc ....).
     */
    protected List getAdditionalWizardControls() {
        return null;
    }

    /**
     * Gets the container that contains this panel.
     * @return container containing this wizard or null.
     */
    protected Wizard getWizard() {
        return wizard;
    }

    /**
     * Sets container containing this WizardPanel.
     * @param container
     */
    protected void setWizard(Wizard container) {
        wizard = container;
    }
}
