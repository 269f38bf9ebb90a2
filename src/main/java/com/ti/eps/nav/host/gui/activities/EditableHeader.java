/*
 * Lets the user edit a column's header text in place. The constructor swaps each plain column of
 * the model for an EditableHeaderTableColumn wrapper; a mouse press then starts an edit on the
 * pressed column if that column allows it, laying the column's header editor component over its
 * header rectangle. The header listens to that editor: a stopped edit writes the editor's value as
 * the header value, a cancelled one drops it, and both remove the component and reset the editing
 * state.
 */
package com.ti.eps.nav.host.gui.activities;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header whose cells can be edited. It turns the columns of its model into
 * {@link EditableHeaderTableColumn}s; a press on the header of an editable column places the
 * column's header editor over it, and a stopped edit becomes the column's header value.
 */
class EditableHeader extends JTableHeader implements CellEditorListener {

    private TableCellEditor cellEditor;
    private Component editorComponent;
    /**
     * -1 while no edit runs; cellEditor and editorComponent are non-null exactly while this is not
     * -1, since editCellAt sets all three and removeEditor clears all three.
     */
    private int editingColumn = -1;

    EditableHeader(TableColumnModel columnModel) {
        super(columnModel);
        // With reordering off, view indexes stay fixed, which editingColumn and the casts by index
        // rely on.
        setReorderingAllowed(false);
        // Without a layout manager the editor component keeps the bounds given by setBounds.
        setLayout(null);
        // Columns are copied out first because removing and adding while reading the model by
        // index would shift the positions being read.
        TableColumn[] columns = new TableColumn[columnModel.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = columnModel.getColumn(i);
        }
        for (TableColumn column : columns) {
            if (!(column instanceof EditableHeaderTableColumn)) {
                columnModel.removeColumn(column);
                // Each wrapper is appended, so when every column needs wrapping the order comes
                // back as it was: A, B, C becomes B, C, A' and ends as A', B', C'.
                columnModel.addColumn(new EditableHeaderTableColumn(column));
            }
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                // columnAtPoint gives -1 for a press outside all columns, which starts no edit.
                if (column != -1) {
                    editCellAt(column);
                }
            }
        });
    }

    /** Returns the header editor of the column at view index <code>column</code>. */
    TableCellEditor getCellEditor(int column) {
        // The cast holds for columns the constructor wrapped or that were already
        // EditableHeaderTableColumns.
        return ((EditableHeaderTableColumn) getColumnModel().getColumn(column)).getHeaderEditor();
    }

    private void editCellAt(int column) {
        EditableHeaderTableColumn tableColumn = (EditableHeaderTableColumn) getColumnModel().getColumn(column);
        if (!tableColumn.isHeaderEditable()) {
            return;
        }
        // An edit running on another column is stopped first; if it stops, the editor's
        // editingStopped call writes its value and removes its component before the new editor is
        // set up.
        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }
        cellEditor = tableColumn.getHeaderEditor();
        // Registering here and unregistering in removeEditor keeps this header listening only to
        // the editor in use.
        cellEditor.addCellEditorListener(this);
        editingColumn = column;
        // The header has no row, so -1 is passed as the row.
        editorComponent = cellEditor.getTableCellEditorComponent(getTable(), tableColumn.getHeaderValue(), false, -1, column);
        editorComponent.setBounds(getHeaderRect(column));
        add(editorComponent);
        // validate lays out the newly added child, and the focus request lets typing go straight
        // into the editor.
        validate();
        editorComponent.requestFocusInWindow();
    }

    public void editingStopped(ChangeEvent e) {
        // editingColumn still names the edited column here, because removeEditor clears it only
        // afterwards.
        getColumnModel().getColumn(editingColumn).setHeaderValue(cellEditor.getCellEditorValue());
        removeEditor();
    }

    public void editingCanceled(ChangeEvent e) {
        removeEditor();
    }

    private void removeEditor() {
        // Unregistering first keeps a later event from this editor from reaching a header that is
        // no longer editing.
        cellEditor.removeCellEditorListener(this);
        remove(editorComponent);
        cellEditor = null;
        editorComponent = null;
        editingColumn = -1;
        repaint();
    }
}
