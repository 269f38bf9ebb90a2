package com.ti.eps.nav.host.gui.utilities;

/**
 * Marks a text component that takes fraction input, so the actions inserting the fraction and
 * unit characters are enabled while it has the focus.
 */
public interface FractionEditable {
}
