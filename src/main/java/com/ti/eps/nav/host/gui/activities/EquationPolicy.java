package com.ti.eps.nav.host.gui.activities;

/**
 * An equation strategy that also gives the default look of the equations.
 */
public abstract class EquationPolicy extends EquationStrategy implements UserDataSettings {
}
