package com.ti.eps.nav.host.gui.activities;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a tuple group in a combo box by its text from {@link #getStringFromTupleGroup}.
 */
public class TupleGroupComboBoxRenderer extends DefaultListCellRenderer {

    /** Returns the group's identifier followed by its coordinate names, e.g. "L1 (X, Y)". */
    public static String getStringFromTupleGroup(TupleGroup tupleGroup) {
        // The identifier must be set before rendering; StringBuilder does not accept a null
        // string.
        StringBuilder sb = new StringBuilder(tupleGroup.getIdentifier()).append(" (");
        Object[] coords = tupleGroup.getCoords();
        for (int i = 0; i < coords.length; i++) {
            // The separator goes only between names; a group with no coordinates gives "L1 ()".
            sb.append(i > 0 ? ", " : "").append(coords[i]);
        }
        return sb.append(')').toString();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // Other values, including null, render unchanged.
        Object text = value instanceof TupleGroup ? getStringFromTupleGroup((TupleGroup) value) : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
