package com.ti.eps.nav.host.gui.activities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the person owning a row of activity data by name, in the shown or hidden data color
 * as {@link #isShowing(int)} tells for the row.
 */
class PersonNameRenderer extends DefaultTableCellRenderer {

    /** Whether the data of the view row is showing; tables override this. */
    protected boolean isShowing(int row) {
        return true;
    }

    /**
     * Always returns this renderer, with its text and selection colours set by the superclass
     * before the foreground is chosen.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Selected rows keep the selection foreground that the superclass set.
        if (!isSelected) {
            setForeground(isShowing(row) ? ActivityCenterSettings.getShownDataColor()
                    : ActivityCenterSettings.getHiddenDataColor());
        }
        return this;
    }
}
