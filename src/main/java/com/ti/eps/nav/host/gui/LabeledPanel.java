package com.ti.eps.nav.host.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel of the roster views; the view it is given fills it.
 */
@SuppressWarnings("serial")
public class LabeledPanel extends JPanel {

    public LabeledPanel() {
        // A view added without a constraint goes to CENTER and fills the panel.
        super(new BorderLayout());
    }
}
