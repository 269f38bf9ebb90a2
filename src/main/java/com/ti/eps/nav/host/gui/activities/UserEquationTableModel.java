/*
 * Table model over the activity's list of user equations, showing each equation as one row with
 * four columns: its user, its line attributes, its name and the equation itself. Rows are read
 * from Activities.getInstance() on each call, so the model keeps no copy, while the row count is
 * read through the activities passed to the constructor. Only the attribute and equation columns
 * are editable, and setValueAt writes edits straight into the row's equation before firing a cell
 * update.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.roster.Person;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

class UserEquationTableModel extends AbstractTableModel {

     private static final Logger LOG =
          java.util.logging.Logger.getLogger("UserEquationTableModel");

     public final static int COL_DISP_NAME = 0;
     public final static int COL_ATTRIBUTE = 1;
     public final static int COL_EQN_NAME = 2;
     public final static int COL_EQN = 3;
     
     /**
      * Fixed at four, matching the four labels loaded in init and the column constants 0 to 3.
      */
     private static int COL_COUNT = 4;

     private ArrayList columnNames;
     
     private final Activities activities;
     
     /** List of UserEquation objects. */
     private ArrayList eqnList;

     private static final Logger logger = Logger.getLogger(UserEquationTableModel.class.getName());

	 /**
	 * 
	 * Creates an empty table.
	 * 
	 */
	public UserEquationTableModel(Activities acts) {

		activities = acts;
		eqnList = new ArrayList(10);
		columnNames = new ArrayList(4);
		init();
	}

     /**
     * 
     * Loads all the ArrayList values used in the model from the MessageBundle
     * resources. This method only is called from the constructor.
     * 
     */
     private void init() {

          columnNames.add(
               MessageUtils.lookupMessage("userEquationTable.column.0.label"));

          columnNames.add(
               MessageUtils.lookupMessage("userEquationTable.column.1.label"));

          columnNames.add(
               MessageUtils.lookupMessage("userEquationTable.column.2.label"));
               
          columnNames.add(
               MessageUtils.lookupMessage("userEquationTable.column.3.label"));               
     }

	 /**
     * 
     * Returns the number of columns in the model.
	 * 
     * @return int columns in the model
     * 
     */
     public int getColumnCount() {
          return COL_COUNT;
     }

    /**
     * 
     * Returns the number of rows in the model.
     * 
     * @return int rows in the model
     * 
     */
    public int getRowCount() {

          // Reports 0 rows rather than failing when the equation list is null or reading it
          // throws.
          try {

               if (activities.getActivityData().getEquations() == null) {
                    return 0;
               } else {
                    return activities.getActivityData().getEquations().size();
               }

          } catch (Exception e) {

			return 0;
          }
     }

	 public String getColumnName(int column) {   

		 return columnNames.get(column).toString();
	 }
	
	 public Class getColumnClass(int index) {

		 switch (index) {
		 case COL_DISP_NAME:

			 return Person.class;

		 case COL_ATTRIBUTE:

			 return AttributesButtonA.class;

		 case COL_EQN_NAME:

			 return String.class;

		 case COL_EQN:

			 return UserEquation.class;

		 default:

			 return String.class;
		 }
	}

     /**
      * One button object is shared by every attribute cell: each getValueAt for that column
      * refills it from the row's equation and returns the same instance, so a returned value holds
      * only until the next call.
      */
     AttributesButtonA aba = new AttributesButtonA();

	 public UserEquation getValueAt(int row) {

		 return Activities.getInstance().getActivityData().getEquations().get(row);
	 }
	
	 public Object getValueAt(int row, int column) {

		 UserEquation tg = getValueAt(row);

		 switch (column) {

			case COL_DISP_NAME:
			   return tg.getUser();

			case COL_ATTRIBUTE:

				 aba.setColor(tg.getColor());
				 aba.setLineStyle( tg.getLineStyle());
				 aba.setLineWidth(tg.getLineWeight());

				 return aba;

			case COL_EQN_NAME:
				 return tg.getEquationName();

			case COL_EQN:
				 return tg;

			default:
               
               return null;
		 }

	 }

	 public boolean isCellEditable(int row, int col) {

		 switch (col) {

			case COL_DISP_NAME:
					return false;
                    
			case COL_ATTRIBUTE:
					return true;

			case COL_EQN_NAME:
					return false;
                    
			case COL_EQN:
					return true;
                    
			default:
					return false;
		}
	}

	 public void setValueAt(Object value, int row, int col) {

		 UserEquation v = 
            Activities.getInstance().getActivityData().getEquations().get(row);

		 // A write to the equation-name column matches no case and leaves the equation unchanged.
		 switch (col) {

			case COL_DISP_NAME:

					// The display-name column cannot be changed here; a write is only logged at
					// FINE, yet a cell update is still fired below.
					logger.log(Level.FINE,"Illegal column (" + col + ")");
					break;
                    
			case COL_ATTRIBUTE:
				  // value is the shared aba, which the first change event refills from v, so the
				  // width and style are read before any change.
				  float tweight = ((AttributesButtonA)value).getLineWidth();
				  int tstyle = ((AttributesButtonA)value).getLineStyle();
				  v.setColor(((AttributesButtonA)value).getColor());
                  v.setLineStyle(tstyle);
	     			v.setLineWeight(tweight);
	     			break;
                    
			case COL_EQN:
					// The value is the editor's UserEquation, and its target equation is copied
					// onto the equation at this row.
					v.setTargetEquation(((UserEquation)value).getTargetEquation());
					break;
	     
		}
		
		 fireTableCellUpdated(row, col);
	}

	 /**
	  * Sets the showing state of every equation.
	  * @param checked
	  */
	 public void setcheckAll(boolean checked){

		// If the list changes while iterating, the iterator throws
		// ConcurrentModificationException, which ends the loop quietly and leaves the remaining
		// equations unchanged.
		List eqns = activities.getActivityData().getEquations();

		try {
           
			 Iterator iter = eqns.iterator();

			 while (iter.hasNext()){
          
				 UserEquation eq = nextEquation(iter);
          
				 if (eq.isShowing() != checked){
					 eq.setShowing(checked);
				 }
			 }
		 } catch (ConcurrentModificationException cme) {
		}
	}

    private UserEquation nextEquation(Iterator iter) {
     
        return (UserEquation)iter.next();
    }

}
