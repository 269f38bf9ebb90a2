package com.ti.eps.nav.host.gui.utilities;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document holding at most a number of characters; an insert that would go past the
 * limit is refused.
 */
@SuppressWarnings("serial")
public class LimitDocument extends PlainDocument {

    private final int limit;

    /**
     * @param limit the longest text allowed.
     */
    public LimitDocument(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        // The whole insert is refused, never truncated. For example, with limit 5 and length 3,
        // inserting "abc" makes 6 and is dropped. Null inserts are ignored.
        if (str != null && getLength() + str.length() <= limit) {
            super.insertString(offset, str, attr);
        }
    }
}
