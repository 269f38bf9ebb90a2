/*
 * Builds the equation view: a UserEquationTable over a TableSorter that wraps a
 * UserEquationTableModel, set in a scroll pane with a button panel below it. The model must exist
 * before the sorter and the sorter before the table, since each constructor takes the previous
 * object. The panel listens to the activity data and its configuration, reloading every row when
 * equations or teacher masking change and only repainting on configuration changes.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.EquationSelection;
import com.ti.eps.nav.host.gui.utilities.TableSorter;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.PersonComparator;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Panel displaying a table of equations along with some attributes 
 * about the equations, plus a button panel.
 */
class UserEquationTablePanel extends JPanel 
    implements ActivityDataListener, ActivityConfigurationListener {

    private UserEquationTableModel tableModel;
    private TableSorter tableSorter;
    private UserEquationTable equationTable;

    private final Activities activities;
    
    public UserEquationTablePanel(Activities acts) {

        super(new BorderLayout());
        
        this.activities = acts;
        
        try {

			tableModel = new UserEquationTableModel(activities);

			tableSorter = new TableSorter(tableModel);
			equationTable = new UserEquationTable(
				tableSorter, tableModel, activities);

			// wire sorter to table header to set the column comparators
			tableSorter.setTableHeader(equationTable.getTableHeader());
			// Display-name values are Person objects, so that column sorts with PersonComparator.
			tableSorter.setColumnComparator(Person.class, new PersonComparator());

			// set name of table
			equationTable.setName("EquationTable_GraphEquation");

			// no horizontal scroll bar
			JScrollPane scrollPane = new JScrollPane(equationTable);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			// match the viewport background to the table
			scrollPane.getViewport().setBackground(
			   UIManager.getColor("text"));

			add(scrollPane, BorderLayout.CENTER);
            
			addListeners();


			// a left click on the empty area clears the selection
			scrollPane.addMouseListener(new MouseListener() {
				 
				public void mouseClicked(java.awt.event.MouseEvent me) {
              
					if (SwingUtilities.isLeftMouseButton(me)) {

				Application.getInstance().getActivitySelectionManager().setSelection(
					new EquationSelection());
					}

				}

				public void mouseEntered(java.awt.event.MouseEvent me) {}
				public void mouseExited(java.awt.event.MouseEvent me) {}
				public void mousePressed(java.awt.event.MouseEvent me) {}
				public void mouseReleased(java.awt.event.MouseEvent me) {}

			 });

			// Add the button panel
			add(new UserEquationButtonPanel(), BorderLayout.SOUTH);
			
        } catch (RuntimeException e) {

			// A runtime failure is only printed, leaving the panel with whatever parts were added
			// before it.
			e.printStackTrace();
        }

    }
    
    private void addListeners() {

        activities.getActivityData().addActivityDataListener(this);
        activities.getActivityData().getActivityConfiguration()
            .addActivityConfigurationListener(this);
    }

    private void updateTableData(ActivityDataEvent e) {

        // The event is not used; each update reloads all rows.
        tableModel.fireTableDataChanged();    
    }

    public Activities getActivities() {
     
        return activities;
    }

    //
    // ActivityDataListener implementors
    //
     
	 public void activityDataCleared(ActivityDataEvent e) {}

	 public void activityDataChanged(ActivityDataEvent e) {
     
		 // A reload happens for a null event, an event carrying equations or an unspecified
		 // change; other events are ignored.
		 if (e == null || e.getEquations() != null
			 || e.getType() == ActivityDataEvent.UNSPECIFIED_CHANGE) {

            // stop editing
            
			 if (equationTable.getCellEditor() != null) {
				 
                // Editing is cancelled first so that no open editor stays attached across a full
                // reload of the rows.
                equationTable.getCellEditor().cancelCellEditing();
			 }
             updateTableData(e);
		}
	 }

	 public void activityTupleGroupsChanged(ActivityDataEvent e) {}

    /**
     * Refresh the table after teacher masking has changed.
     *
     * @param e Event describing what changed.
     */
	 public void teacherMaskingChanged(ActivityDataEvent e) {
     
          // The full reload makes MaskEquationCellRenderer redraw teacher equations under the new
          // masking setting.
          updateTableData(e);
	 }

    //
    // ActivityConfigurationListener implementors
    //
    
	 public void backgroundImageChanged(ActivityConfigurationEvent e) {}
     
	 public void xEntryVisibleChanged(ActivityDataEvent e) {}

	 public void activityConfigurationChanged(ActivityConfigurationEvent e) {

           // Configuration changes only repaint; the rows are not reloaded.
           repaint();
	 }

}
