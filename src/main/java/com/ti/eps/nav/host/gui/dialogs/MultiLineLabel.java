package com.ti.eps.nav.host.gui.dialogs;

import javax.swing.JLabel;

/**
 * Label that shows its text on several lines: each line break of the text starts a new line.
 */
public class MultiLineLabel extends JLabel {

    public MultiLineLabel(String text) {
        // "&" is escaped before "<" so the ampersands added by "&lt;" are not escaped a second
        // time.
        super("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>")
            + "</html>");
    }
}
