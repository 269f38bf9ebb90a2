package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.calc.math.MathNumber;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for numbers, fractions included. The editor's value is the text typed; the
 * table model parses it.
 */
@SuppressWarnings("serial")
public class NumberEditor extends AbstractCellEditor implements TableCellEditor {

    private final FractionTextField field = new FractionTextField();

    public NumberEditor() {
        // Enter in the field commits the edit.
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    /**
     * Sets the size and style of the editor's font; the face stays the one showing fractions.
     */
    public void setFont(Font font) {
        // Only the style and size are taken from the given font; the face stays the field's own,
        // which draws fraction characters.
        field.setFont(field.getFont().deriveFont(font.getStyle(), font.getSize2D()));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {
        field.setText(toText(value));
        return field;
    }

    public Object getCellEditorValue() {
        // Raw text, not a number, so text that does not parse reaches the table model unchanged.
        return field.getText();
    }

    /**
     * A mouse starts editing with a double click, as in the other tables.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        // Keyboard and other non-mouse events start editing at once; a single click only selects.
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
    }

    /**
     * @return the text to edit for a value: fractions in their fraction characters, an empty
     *         text for no number.
     */
    private static String toText(Object value) {
        if (value instanceof MathNumber) {
            MathNumber number = (MathNumber) value;
            // A NaN value starts as an empty field, so the user does not have to delete text
            // first.
            if (number.isNaN()) {
                return "";
            }
            return number.isFraction() ? number.toUniFractionString() : number.toFormattedString();
        }
        // Null gives an empty text; any other object uses its toString.
        return value == null ? "" : value.toString();
    }
}
