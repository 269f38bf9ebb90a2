package com.ti.eps.nav.host.gui.dialogs.wizard;

/**
 * Is asked before a wizard goes to another step or closes; each method returns false to keep the
 * wizard where it is.
 */
public interface WizardListener {

    boolean first();

    boolean next();

    boolean back();

    boolean ok();

    boolean cancel();

    boolean finish();
}
