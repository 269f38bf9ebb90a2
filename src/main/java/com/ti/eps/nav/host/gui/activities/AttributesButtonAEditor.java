package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor with a button; pressing the button causes the cell
 * editor to go into edit mode; use an AttributeViewer
 * return the customized data.
 */

class AttributesButtonAEditor extends AbstractCellEditor 
                             implements TableCellEditor, 
                                        ActionListener {
    /**
     * Set from the viewer's color whenever a dialog result is loaded.
     */
    Color currentColor; // parameters
    /**
     * Holds the attributes of the cell being edited; getTableCellEditorComponent replaces it with
     * the cell value, and getCellEditorValue returns it.
     */
    AttributesButtonA btn = new AttributesButtonA();

    /**
     * A separate component shown in the cell during editing; clicks on it start the dialog.
     */
    AttributesButtonA button; //button object
    protected static final String EDIT = "edit";
    private int rowEdited;
    private Dimension size = new Dimension(8,8);

    private boolean dlgStatus = false; // dialog status
    private AttributeViewerA av; // attribute viewer dialog
    
    public AttributesButtonAEditor() {
        //actionSetup
        button = new AttributesButtonA();
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setColor(btn.getColor());
        button.setLineStyle(btn.getLineStyle());
        button.setLineWidth(btn.getLineWidth());
        button.setSize(size);
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setMinimumSize(size);

        av = new AttributeViewerA();
        // -1 means no row has been bound yet, so the dialog opens with btn's current values.
        rowEdited = -1;
    }        

    /**
     * by requesting the value of the model we can retrieve
     * the current color value ...
     */
    public void actionPerformed(ActionEvent event) {
        if(EDIT.equals(event.getActionCommand()))
        {
           // The equation for the edited row supplies the starting values, so the dialog opens
           // with the row's real attributes. This must be a model index, not a view index.
           if ( rowEdited != -1 )
              {
                UserEquation eq = Activities.getInstance().
                   getActivityData().getEquations().get(rowEdited);
                btn.setColor(eq.getColor());
                btn.setLineStyle(eq.getLineStyle());
                btn.setLineWidth(eq.getLineWeight());
             }
            // launch attribute viewer
            dlgStatus = av.showViewer(btn.getColor(), btn.getLineStyle(), btn.getLineWidth());

            if(dlgStatus)
            {
                currentColor = av.getColor();
                btn.setColor(av.getColor());
                btn.setLineStyle(av.getLineStyle());
                btn.setLineWidth(av.getLineWeight());

                // Stopping the edit lets the table store getCellEditorValue, which is btn with its
                // new values, and show the renderer again.
                fireEditingStopped(); // Make the renderer reappear.
            }
            else { // cancel pushed
                // Cancel leaves btn as it was, so the table keeps the old value.
                fireEditingCanceled();
            }
            
        } else {
             // load modified values
            currentColor = av.getColor();
            btn.setColor(av.getColor());
            btn.setLineStyle(av.getLineStyle());
            btn.setLineWidth(av.getLineWeight());
            }
    }       
    
    //Implement the one CellEditor method that AbstractCellEditor doesn't.
    public Object getCellEditorValue() {
        return btn;
    }
    
    //Implement the one method defined by TableCellEditor.
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        // The cell value must be an AttributesButtonA; the dialog changes that same object.
        btn = (AttributesButtonA)value;
        // Converts the view row to a model index because the table may be sorted; this needs a
        // UserEquationTable.
        rowEdited = ((UserEquationTable)table).getModelIdxFromSorterIdx(row);
        return button;
    }
}
