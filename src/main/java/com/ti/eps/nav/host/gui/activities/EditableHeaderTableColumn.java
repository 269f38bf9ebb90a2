/*
 * A TableColumn copied from an existing column, keeping its model index, width, renderers, cell
 * editor, header value and identifier, that can also carry an editor of its own for the header.
 */
package com.ti.eps.nav.host.gui.activities;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * A table column whose header can be edited with its own header editor.
 */
class EditableHeaderTableColumn extends TableColumn {

    private TableCellEditor headerEditor;
    private boolean headerEditable;

    EditableHeaderTableColumn(TableColumn column) {
        super(column.getModelIndex(), column.getPreferredWidth(), column.getCellRenderer(), column.getCellEditor());
        setHeaderValue(column.getHeaderValue());
        setHeaderRenderer(column.getHeaderRenderer());
        setIdentifier(column.getIdentifier());
    }

    TableCellEditor getHeaderEditor() {
        return headerEditor;
    }

    void setHeaderEditor(TableCellEditor headerEditor) {
        this.headerEditor = headerEditor;
    }

    boolean isHeaderEditable() {
        // Setting the flag alone is not enough: while no header editor is set, the header is
        // reported as not editable.
        return headerEditable && headerEditor != null;
    }

    void setHeaderEditable(boolean headerEditable) {
        this.headerEditable = headerEditable;
    }
}
