/*
 * Shows the activity's user equations in a sortable Swing table and keeps its row selection in
 * step with the application's activity selection manager in both directions. Row selections made
 * by the user become an EquationSelection that is pushed to the manager. A change announced by the
 * manager only raises a flag, and a repeating timer later reselects the matching rows and scrolls
 * to the last of them. View rows are mapped through the TableSorter to model indices before
 * equations are looked up. The equation column is edited through a text editor that accepts only
 * text that parses and suits Application's device code, while two renderers style hidden equations
 * and mask teacher input.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.UnsupportedTokenException;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.EquationSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;
import com.ti.eps.nav.host.gui.utilities.EquationRenderer;
import com.ti.eps.nav.host.gui.utilities.FractionTextField;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.TableSorter;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

class UserEquationTable extends JTable implements SelectionListener {

     private static final Logger LOG = java.util.logging.Logger.getLogger("UserEquationTable");

     /**
      * Period of the repeating timer that applies pending manager changes, so several changes
      * within one period cause only one reselection.
      */
     private final int WAIT_TO_GROUP_UPDATE = 500; /* milliseconds */

     private Color hilightEqnColor;
     private UserEquation eqnSelected;
     private Activities activities;

     private static final Logger logger = Logger.getLogger(UserEquationTable.class.getName());

     private TableSorter sorterModel;
     private UserEquationTableModel tableModel;

     /**
      * Set while the table copies the manager's selection into its own rows, so the list selection
      * listener does not send those changes back to the manager.
      */
     private boolean ignoreSelection = false;
     private boolean shouldUpdateSelection = false;
     private boolean shouldUpdateRowHeights = false;

     public UserEquationTable(
          TableSorter sorterModel, 
          UserEquationTableModel tableModel,
          Activities activities) {
     
          // The sorter, not the raw model, is the table's model, so every row index the table
          // reports is a view index.
          super(sorterModel);
          
          this.sorterModel = sorterModel;
          this.tableModel = tableModel;
          this.activities = activities;

          init();
             
          // Enter, while focus is inside the table, is bound to the action name selectFirstColumn,
          // which takes precedence over the table's default Enter action.
          getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
               KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
               "selectFirstColumn");   

          // apply selection changes in batches rather than on every event
          new Timer( WAIT_TO_GROUP_UPDATE, new ActionListener() {

               // javax.swing.Timer repeats by default and fires on the event dispatch thread;
               // clearing the flag before the update means a selectionChanged call made during it
               // is handled on the next tick rather than lost.
               public void actionPerformed(ActionEvent e) {
                    if (shouldUpdateSelection) {
                         shouldUpdateSelection = false;
                         updateSelectionFromSelectionManager();
                    }
               }

          }).start();

     }
     
     public void rowHeightsChanged() {

          GuiUtils.updateTableRowHeight(this);
     }

     private void init() {

          setSurrendersFocusOnKeystroke(true); // so enter can be used for editors
          setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

          Application.getInstance().getActivitySelectionManager().addSelectionListener(
               this);

          getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {

					// Adjusting events from a drag are skipped, as are the events caused by
					// updateSelectionFromSelectionManager while ignoreSelection is set.
					if (!e.getValueIsAdjusting() && !ignoreSelection) {

						// An open edit is discarded without being committed when the selection
						// changes, so a half-typed equation is dropped rather than validated.
						if (getCellEditor() != null) {
							 getCellEditor().cancelCellEditing();
						}

						ListSelectionModel lsm = (ListSelectionModel)e.getSource();

						if (lsm.isSelectionEmpty()) {
							
							 Application.getInstance().getActivitySelectionManager()
								  .setSelection(new EquationSelection());

						} else {
							 System.out.println("SELECTION ["
								  + lsm.getMinSelectionIndex() + ","
								  + lsm.getMaxSelectionIndex() + "]");

							 UserEquation[] eqns = null;
							 eqns = getSelectedTableItems(lsm);

							 Application.getInstance().getActivitySelectionManager()
								  .setSelection(new EquationSelection(eqns));
						}
					}

				}

			});

          setShowGrid(false);

          float scale = Activities.getFontScale();
          setFont(GuiUtils.scaleFont(getFont(), scale));
          tableHeader.setFont(GuiUtils.scaleFont(tableHeader.getFont(), scale));
          setIntercellSpacing(new Dimension(1, 0));
          GuiUtils.setRowHeight(this);
          setGridColor(java.awt.Color.lightGray);

          try {
               
               TableColumn col = null;

               // Column 0 holds Person values, drawn by a renderer that asks the model whether
               // that row's equation is showing, after mapping the view row through the sorter.
               col = getColumnModel().getColumn(0);
               setDefaultRenderer(Person.class, new PersonNameRenderer() {
                    protected boolean isShowing(int row) {
                         return tableModel
                              .getValueAt(sorterModel.modelIndex(row))
                              .isShowing();
                    }
               });
               
               col.sizeWidthToFit();
               // The cap is twice the fitted width plus 10, with a floor of 45 before doubling: a
               // fitted width of 60 gives 2 * max(45, 70) = 140, and a width of 20 gives 90.
               col.setMaxWidth(2 * Math.max(45, col.getWidth()+10));

               col = getColumnModel().getColumn(
                    UserEquationTableModel.COL_ATTRIBUTE);
               // Capping the attribute column at the row height keeps its button cell no wider
               // than it is tall.
               col.setMaxWidth(getRowHeight());
               col.setCellRenderer(new AttributesButtonTableCellRenderer());
               col.setCellEditor(new AttributesButtonAEditor());

               col = getColumnModel().getColumn(UserEquationTableModel.COL_EQN_NAME);
               col.setCellRenderer(new HideableEquationCellRenderer());
               col.sizeWidthToFit();
               // The equation-name column is capped at its fitted width plus 10, never below 50: a
               // width of 30 gives 50, a width of 80 gives 90.
               col.setMaxWidth(Math.max(50, col.getWidth() + 10));

               col = getColumnModel().getColumn(UserEquationTableModel.COL_EQN);
               col.setCellRenderer(new MaskEquationCellRenderer());
               col.setCellEditor(new TextFieldCellEditor());
               col.sizeWidthToFit();
               col.setPreferredWidth(col.getWidth() + 10);

          } catch (Exception e) {
               e.printStackTrace();
          }

     }

     public int getModelIdxFromSorterIdx(int sorterIdx) {
          return sorterModel.modelIndex(sorterIdx);
     }
     
     /**
      * Edits an equation cell as text in a FractionTextField and commits only text that parses and
      * is supported by the device; the committed value is the row's own UserEquation, already
      * changed in place.
      */
     class TextFieldCellEditor extends AbstractCellEditor implements TableCellEditor {

          JComponent component = new FractionTextField();
          int row = -1;
          private UserEquation value;

          public TextFieldCellEditor() {

               component.setFont(GuiUtils.scaleFont(
                    component.getFont(), 
                    Activities.getFontScale()));
          }

          // This method is called when a cell value is edited by the user.
          public Component getTableCellEditorComponent(JTable table,
          Object value,
          boolean isSelected,
          int rowIndex, int vColIndex) {
          
               row = rowIndex;

               ((JTextField)component).setText(((UserEquation)value).getAsString());

               return component;
          }


          // This method is called when editing is completed.
          // It must return the new value to be stored in the cell.
          public boolean stopCellEditing() {

               // The equation is fetched again by mapping the remembered view row through the
               // sorter; updateEquation changes it in place, so getCellEditorValue returns the
               // updated object that JTable then hands to the model's setValueAt.
               value = 
                    Activities.getInstance()
                    .getActivityData().getEquations().get(
                         sorterModel.modelIndex(row));
               // Check whether the text is a valid equation
               if (!updateEquation(value, (JTextField)component)) {
                    // Returning false keeps the editor open with the faulty text selected, so the
                    // user can correct it.
                    value = null;
                    // Do not let the cell editing stop because the text is invalid...
                    return false;
               }

               return super.stopCellEditing();
          }

          public Object getCellEditorValue() {

               return value;
          }

          /**
           * Parses the field's text with a Java-device equation handler, then checks that it
           * converts to the native form for Application's device code. It returns true only when
           * userEq has been given the new target equation; otherwise it selects the offending
           * text, shows an error dialog and returns false.
           */
          public final boolean updateEquation(UserEquation userEq, JTextComponent tf) {

				boolean equationSet = false;

				String eqn = tf.getText();
				// An empty field is refilled with the equation's current text, which is then
				// parsed like any other input, so clearing the field restores the old equation.
				if (eqn.equals("")) {
					eqn = userEq.getAsString();
					tf.setText(eqn);
					equationSet = false;
				}

				EquationHandler eq =
					TiCalc.getDeviceHandler(DBUSDeviceCode.JAVA).newEquationHandler(
						new StringReader(eqn));
						
				boolean valid = eq.isValid();
				UnsupportedTokenException ute = null;
				if (valid) {

					/*
					 * Check to make sure the equation does not contain tokens
					 * unsupported by the device.
					 */
					try {

						// The conversion serves only as a check: its result is discarded and only
						// an UnsupportedTokenException matters.
						eq.getAsNative(Application.getDeviceCode());
					} catch (UnsupportedTokenException e) {

						ute = e;
					}
				}

				/*
				 * If this is a valid native equation, then change
				 * the equation table's equation. If the equation is not valid,
				 * display an error message and select the invalid part
				 * of the text for the user.
				 */
				if (valid && ute == null) {

					equationSet = true;
					userEq.setTargetEquation(eq);
                    
                } else {
                    try {
                        if (!valid) {
                            
                            // The error index is 0-based and marks one character, while the
                            // message reports it 1-based: an error at index 3 selects characters 3
                            // to 4 and reports position 4.
                            tf.select(eq.getErrorIndex(), eq.getErrorIndex() + 1);
                            tf.requestFocusInWindow();
                            JOptionPane.showMessageDialog(
                                tf,
                                MessageUtils.formatMessage(
                                    "activities.invalidEquationEntry.text",
                                    new Integer(eq.getErrorIndex() + 1)),
                                MessageUtils.lookupMessage(
                                    "activities.invalidEquationEntry.title"),
                                JOptionPane.ERROR_MESSAGE);
                                
                        } else {
                            
                            // Request the unsupported token to be highlighted
                            int startSelection = eq.getAsString()
                                .indexOf(ute.getUnsupportedToken());
                            // The first occurrence of the token in the handler's string form is
                            // selected: a token of length 3 found at index 5 selects characters 5
                            // to 8 and reports position 6.
                            tf.select(
                                startSelection,
                                startSelection + ute.getUnsupportedToken().length());
                            tf.requestFocusInWindow();
                            JOptionPane.showMessageDialog(
                                tf,
                                MessageUtils.formatMessage(
                                    "activities.unsupportedTokenEntry.text",
                                    new Integer(startSelection + 1)),
                                MessageUtils.lookupMessage(
                                    "activities.invalidEquationEntry.title"),
                                JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (Exception e1) {

                        tf.requestFocusInWindow();
                        JOptionPane.showMessageDialog(
                            tf,
                            MessageUtils.formatMessage(
                                "activities.invalidEquationEntry.text",
                                new Integer(eq.getErrorIndex() + 1)),
                            MessageUtils.lookupMessage(
                                "activities.invalidEquationEntry.title"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }

				return equationSet;
          }

     }

     /**
      * Draws an equation cell in the font style and colour configured for shown or hidden
      * equations; deriveFont takes only the style, keeping the base font's family and size.
      */
     private class HideableEquationCellRenderer extends EquationRenderer {

          public HideableEquationCellRenderer() {
               super();
          }

          public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected, 
          boolean hasFocus, 
          int row,  int column) {

               Component c = super.getTableCellRendererComponent(                  
                    table, 
                    value, isSelected, hasFocus, row, column);

               // The renderer's row is a view row, so it is mapped through the table's sorter
               // model before the equation is read.
               UserEquation eqn = Activities.getInstance()
                    .getActivityData().getEquations().get(
                         ((TableSorter)UserEquationTable.this.getModel()).modelIndex(row));

               Font font = c.getFont();

               c.setFont(font.deriveFont((eqn.isShowing() ? 
                    ActivityCenterSettings.getShownDataFont() :
                    ActivityCenterSettings.getHiddenDataFont()).getStyle()));

               // Shown or hidden colours apply only to unselected rows; selected rows keep their
               // foreground and get the text highlight background.
               if (!isSelected) {
                    
                    c.setForeground(
                         eqn.isShowing() ? 
                              ActivityCenterSettings.getShownDataColor() : 
                              ActivityCenterSettings.getHiddenDataColor());

                    c.setBackground(UIManager.getColor("text"));
                    
               } else {
                    
                    c.setBackground(
                         UIManager.getColor("textHighlight"));
               }

               return c;
          }

     }

     private class MaskEquationCellRenderer extends HideableEquationCellRenderer {

          public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected, 
          boolean hasFocus, int row,  int column) {
          
               Component c = super.getTableCellRendererComponent(                  
                    table, 
                    value, isSelected, hasFocus, row, column);

               UserEquation eqn = 
                    Activities.getInstance().
                         getActivityData().
                         getEquations().get(((TableSorter)UserEquationTable.this.getModel()).modelIndex(row));

               // When the activity masks teacher input and this equation's user is a Teacher, the
               // value is replaced with the masked-input message after the parent has styled the
               // cell.
               if (
                    activities.
                         getActivityData().isMaskingTeacherInput() && 
                    eqn.getUser() instanceof Teacher) {
                         
                    setValue(MessageUtils.lookupMessage("activities.maskedTeacherInput.text"));
                    
               } 

               return c;
          }
     }

	 /**
	  * Only records that the manager's selection changed; the timer applies it later, so a burst
	  * of events leads to a single reselection.
	  */
	 public void selectionChanged(SelectionEvent ce) {

		 shouldUpdateSelection = true;
	 }

	 /**
	 * 
	 * Provides an array of UserEquations that exist in the indices of the
	 * ListSelectionModel that is passed in.
	 * 
	 * @param lsm   ListSelectionModel containing the selected table indices.
	 * 
	 * @return  Array of UserEquation objects found at the selected
	 *          ListSelectionModel indices.
	 * 
	 */
        private UserEquation[] getSelectedTableItems(ListSelectionModel lsm) {

          // Counting first sizes the array exactly, and both passes scan only from the lowest to
          // the highest selected index. An empty selection has both bounds at -1, which is never a
          // selected index, so the result is empty; rows 1 and 3 selected give two equations.
          int minIndex = lsm.getMinSelectionIndex();
          int maxIndex = lsm.getMaxSelectionIndex();
          int selectedSize = 0;
          for (int i = minIndex; i <= maxIndex; i++) {
               if (lsm.isSelectedIndex(i)) {
                    selectedSize++;
               }
          }

          UserEquation[] equations = new UserEquation[selectedSize];
          int selectedValsIndex = 0;
          for (int i = minIndex; i <= maxIndex; i++) {
               if (lsm.isSelectedIndex(i)) {
                    sorterModel.modelIndex(i);
                    activities.getActivityData().getEquations();
                    equations[selectedValsIndex++] =
                         activities.getActivityData().getEquations().get(
                              sorterModel.modelIndex(i));
               }
          }

          return equations;
     }

     /**
      * Returns true if the passed in list of UserEquations is equivalent to
      * the UserEquations represented by the ListSelectionModel.
      * 
      * @param userEquations
      *             List of UserEquation objects to be compared against the
      *             indices in the ListSelectionModel.
      * @return  True if the userEquations passed in is equivalent to the
      *          ListSelectionModel of this Table, otherwise false.
      */
     private boolean selectedEquationsEqual(List userEquations) {
          
          try {
               
               UserEquation[] selectedEquations =
                    getSelectedTableItems(getSelectionModel());

               // A size check plus containsAll compares the lists as sets: [a, b] against selected
               // rows holding b and a counts as equal, order ignored.
               if (userEquations.size() != selectedEquations.length) {
                    return false;
               } else {
                    return userEquations.containsAll(Arrays.asList(selectedEquations));
               }

          } catch (RuntimeException re) {
               // Any runtime failure while reading the selection counts as unequal, which makes
               // the caller rebuild the row selection.
               return false;
          }

     }

     /**
      * Copies the manager's selection into the table's rows; ignoreSelection stays set until the
      * end, so the list selection listener never republishes what is being copied.
      */
     private void updateSelectionFromSelectionManager() {
     
         ignoreSelection = true;
     
         try {
             
             Selection sel = Application.getInstance().getActivitySelectionManager()
                .getSelection();
             
             // Only an exact EquationSelection is applied; any other selection type, subclasses
             // included, clears the table selection.
             if (sel.getClass() == EquationSelection.class) {
                 
                 List userEquations = null;
                 
                 if (sel instanceof EquationSelection) {
                     userEquations = ((EquationSelection)sel).getUserDataAsList();
                 }

                 List userEqns = userEquations;
                 
                 ActivityData activityData = 
                    Activities.getInstance().getActivityData();

                 if (userEqns != null) {
                     
                     UserDataSelection userDataSel = (UserDataSelection)sel;
                     
                     int endingVertPos = -1;
                     List tupleGroups = activityData.getEquations();

                     // Rows are reselected only when they differ from the current table selection;
                     // otherwise the loop still runs, just to find the row to scroll to.
                     boolean updateList = !selectedEquationsEqual(userEqns);
                     
                     if (updateList) {
                         // Marking the change as adjusting collapses the clear and the single-row
                         // additions into one final event, which the listener ignores because
                         // ignoreSelection is still set.
                         selectionModel.setValueIsAdjusting(true);
                     }

                     try {
                         
                         if (updateList) {
                             clearSelection();
                         }
                         
                         for (int i = 0; i < sorterModel.getRowCount(); i++) {
                             
                             int modelIdx = sorterModel.modelIndex(i);
                             
                             Object value = tableModel.getValueAt(modelIdx);
                             
                             if (userDataSel.contains(value)) {

                                 if (updateList) {
                                     addRowSelectionInterval(i, i);
                                 }
                                 
                                 // Keeps the last matching view row, or -1 when none match; that
                                 // row is scrolled into view.
                                 endingVertPos = i;
                             }
                         }
                     } finally {
                         
                         if (updateList) {
                             selectionModel.setValueIsAdjusting(false);
                         }
                     }

                     scrollToVisible(endingVertPos);

                 } else {
                     
                     clearSelection();
                 }

             } else {
                 
                 clearSelection();
             }

         } finally {
             
             ignoreSelection = false;     
         }
    
    }

     // scroll to the given row
     public void scrollToVisible(int offsetRow) {
       
          if (!(getParent() instanceof JViewport)) {
              return;     
          }

          JViewport viewport = (JViewport) getParent();

          Rectangle rect = getCellRect(offsetRow, 0, true);
          Point pt = viewport.getViewPosition();

          // JViewport.scrollRectToVisible takes a rectangle relative to the current view position,
          // so the table coordinates are shifted: a row at y 400 with the view at y 300 becomes y
          // 100.
          rect.setLocation(rect.x-pt.x, rect.y-pt.y);
          viewport.scrollRectToVisible(rect);
    }

     
     /**
      * Row heights are recomputed after each model change, except while an editor is open.
      */
     public void tableChanged(javax.swing.event.TableModelEvent e) {
          super.tableChanged(e);
          if (!isEditing()) {
               rowHeightsChanged();
          }
     }

}
