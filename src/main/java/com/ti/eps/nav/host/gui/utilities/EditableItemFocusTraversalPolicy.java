package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;

import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

/**
 * Focus traversal policy that tabs only through the editable text fields of a window, in layout
 * order, cycling from the last back to the first.
 */
@SuppressWarnings("serial")
public class EditableItemFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    @Override
    protected boolean accept(Component c) {
        // Non-text and read-only components are skipped. super.accept still applies the usual
        // visible, enabled and focusable checks.
        return c instanceof JTextComponent && ((JTextComponent) c).isEditable() && super.accept(c);
    }
}
