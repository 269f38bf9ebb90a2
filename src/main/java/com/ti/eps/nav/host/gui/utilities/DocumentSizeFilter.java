package com.ti.eps.nav.host.gui.utilities;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter limiting a text field to a number of characters; an edit that would make the
 * text longer is refused with a beep.
 */
public class DocumentSizeFilter extends DocumentFilter {

    private final int maxCharacters;

    /**
     * @param maxCharacters the longest text allowed.
     */
    public DocumentSizeFilter(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
        throws BadLocationException {
        // An insert is a replace of zero characters, so both paths go through the same length
        // check.
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException {
        // Null text counts as zero added characters, so a pure deletion passes whenever the text
        // was within the limit.
        int added = text == null ? 0 : text.length();
        // The new length is the old length minus the replaced characters plus the added ones. 10
        // characters with 2 replaced by 3 gives 11.
        if (fb.getDocument().getLength() - length + added <= maxCharacters) {
            super.replace(fb, offset, length, text, attrs);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
