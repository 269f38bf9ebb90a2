package com.ti.eps.nav.host.gui.utilities;

import java.awt.Font;

import javax.swing.JTextField;

/**
 * Text field for equations; its font shows the fraction and unit characters, which the insert
 * actions type into it.
 */
@SuppressWarnings("serial")
public class FractionTextField extends JTextField implements FractionEditable {

    public FractionTextField() {
        // Only the family changes; the current style and size are kept.
        setFont(new Font("TI Uni", getFont().getStyle(), getFont().getSize()));
    }
}
