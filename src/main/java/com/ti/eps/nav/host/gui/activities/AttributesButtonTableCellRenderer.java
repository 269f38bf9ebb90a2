package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer - a button showing the line attributes of a cell;
 * selected or focused cells are drawn in a highlight color.
 */
class AttributesButtonTableCellRenderer extends AttributesButtonA 
                             implements TableCellRenderer {

    private Dimension size = new Dimension(8,8);

    public AttributesButtonTableCellRenderer() {
    }
        
    public Component getTableCellRendererComponent(JTable table, 
                           Object value, boolean isSelected, 
                           boolean hasFocus, int row, int column) {
        // The highlight color replaces the line color, so a selected row shows its style and width
        // but not its real color.
        if (isSelected || hasFocus) {
            setColor(new Color(153, 153, 255));
        } else {
            setColor(((AttributesButtonA)value).getColor());
        }
        setLineStyle(((AttributesButtonA)value).getLineStyle());
        setLineWidth (((AttributesButtonA)value).getLineWidth()); 
        setSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
        setMinimumSize(size);
        return this;
    }
    //  These are null methods. They're here so table painting
    //  methods don't send events as a result of painting the table.
    public void validate() {}
    public void revalidate() {}
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

}
