/*
 * Lets the user build a list of new class periods, each a name plus a device type, and optionally
 * attach a student file to one of them. Typing a name enables Add; verifyAdd rejects invalid names
 * and names already in the table or the roster before a ClassPeriodElement is appended to the
 * table model. Selecting exactly one row enables Import, which parses a chosen file into a
 * ClassPeriod and keeps it in a shared Vector. The wizard reads the results through
 * getClassPeriods and getClassPeriodwithStudents, and its OK action is enabled only while the
 * table has at least one row.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.Wizard;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;
import com.ti.eps.nav.host.gui.utilities.DocumentSizeFilter;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.model.roster.StudentRecordsParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.AbstractDocument;

class AddClassPeriodPanel
    extends WizardPanel
{
    /**
     * Column indexes shared by the table model's getValueAt and the renderer setup in initUI; the
     * model reports exactly three columns, so these must stay in step with getColumnCount.
     */
    private static final int CLASS_ICON_COL = 0;
    private static final int CLASS_NAME_COL = 1;
    private static final int CLASS_DEVICE_COL = 2;

    private JTextField          classPeriodTextField;
    private DeviceTypeComboBox  classTypeCombo;
    private JButton             classPeriodAddButton;
    private JTable              classPeriodList;
    private JButton             cpImportStudentsButton;
    private ClassPeriodTableModel classPeriodTableModel;
    /**
     * Holds only ClassPeriod objects from a successful import that had at least one student; it is
     * also passed to the parser on each import.
     */
    private Vector classPeriodswithStudents;
    private JFileChooser fc;

    /**
     * One icon instance shown in every row's icon column; it also sizes that column and the row
     * height in initUI.
     */
    private Icon                classIcon                    = GuiUtils.createImageIcon("class24.gif");

    private Action              addAction;
    private Action              importAction;

    public AddClassPeriodPanel()
    {
        super(MessageUtils.lookupMessage("addClassDialog.title.label"));
        initUI();
        // Created after initUI, which is safe only because nothing in initUI touches this vector
        // and the import action cannot fire until the panel is shown.
        classPeriodswithStudents = new Vector();
    }

    @Override
    public JButton getDefaultButton()
    {
        return classPeriodAddButton;
    }

    /**
     * Trimmed, so a name made only of spaces counts as empty and keeps Add disabled.
     */
    private String getClassPeriodName()
    {
        return classPeriodTextField.getText().trim();
    }

    /**
     * Relies on the combo always having a selection; a null selection would throw here.
     */
    private String getClassPeriodDeviceType()
    {
        return classTypeCombo.getSelectedItem().toString();  
    }
    
    public Vector getClassPeriodwithStudents() {
        return classPeriodswithStudents;        
    }
    
    /**
     * Copies the table rows into a new array in display order; an empty table gives a zero-length
     * array.
     */
    public ClassPeriodElement[] getClassPeriods()
    {
        ClassPeriodElement[] cps = new ClassPeriodElement[classPeriodTableModel.getRowCount()];
        for (int i = 0; i < classPeriodTableModel.getRowCount(); i++)
        {
            cps[i] = classPeriodTableModel.getClassPeriodElement(i);
        }

        return cps;
    }
    
    private void initUI()
    {
        addAction = new AddAction();
        importAction = new ImportAction();
        fc = new JFileChooser();

        // Limits the chooser to plain text files for the student import.
        CustomFileFilter customFileFilter = new CustomFileFilter(MessageUtils.lookupMessage("ImportStudent.filechooser.filefilter.ext"), MessageUtils.lookupMessage("ImportStudent.filechooser.filefilter.desc"));
        customFileFilter.addExtension("txt");
        fc.addChoosableFileFilter(customFileFilter);
       
        
        
        JPanel centerPanel = this;
        // Seven columns: the name field sits in the growing column 2, the combo in column 4 and
        // the buttons in column 6; content rows are the odd ones 2, 4, 6, 8 and 10, with 2dlu gaps
        // between.
        centerPanel.setLayout(new FormLayout("0dlu, fill:pref:grow, 2dlu, pref, 2dlu, pref, 0dlu",
                "0dlu, d, 2dlu, d, 2dlu, d, 2dlu, d, 2dlu, d, 0dlu"));

        CellConstraints cc = new CellConstraints();
        int row = 0;

        /*************************************************************************
         * Class Name prompt
         ************************************************************************/
        JLabel cpLabel = new JLabel(MessageUtils.lookupMessage("addClassDialog.classNamePropmtLabel.text"));
        // The row counter steps through the content rows: the prompt goes on row 2 spanning
        // columns 2 to 6, the labels on row 4 and the inputs on row 6.
        row += 2;
        centerPanel.add(cpLabel, cc.xywh(2, row, 5, 1));

        /*************************************************************************
         * Class Name 
         ************************************************************************/
        final JLabel classPeriodNameLabel = new JLabel(MessageUtils
                .lookupMessage("addClassDialog.classNameLabel.text"));
        classPeriodTextField = new JTextField("", 20);
        classPeriodTextField.addActionListener(addAction);
        // Pressing Enter in the field runs the add action, and every edit re-evaluates whether Add
        // is enabled; the document filter below is built with a limit of 32.
        classPeriodTextField.getDocument().addDocumentListener(new ClassNameListener());
        ((AbstractDocument) classPeriodTextField.getDocument()).setDocumentFilter(new DocumentSizeFilter(32));
        classPeriodNameLabel.setLabelFor(classPeriodTextField);
        centerPanel.add(classPeriodNameLabel, cc.xy(2, row + 2));
        centerPanel.add(classPeriodTextField, cc.xy(2, row + 4));

        /*************************************************************************
         * Class Device TYPE Combo
         ************************************************************************/
        final JLabel classTypeLabel = new JLabel(MessageUtils
                .lookupMessage("addClassDialog.classTypeLabel.text"));
        classTypeCombo = new DeviceTypeComboBox();
        classTypeLabel.setLabelFor(classTypeCombo);
        centerPanel.add(classTypeLabel, cc.xy(4, row + 2));
        centerPanel.add(classTypeCombo, cc.xy(4, row + 4));

        /*************************************************************************
         * Class Add Button
         ************************************************************************/
        classPeriodAddButton = new JButton(addAction);
        centerPanel.add(classPeriodAddButton, cc.xy(6, row + 4));

        // Moves the counter to 6 so the next step of 2 places the table on row 8 and the import
        // button on row 10.
        row += 4;

        JPanel listPanel = new JPanel(new BorderLayout());

        classPeriodTableModel = new ClassPeriodTableModel();
        classPeriodList = new JTable(classPeriodTableModel);
        classPeriodList.getColumnModel().getColumn(CLASS_ICON_COL).setCellRenderer(new TableImageRenderer());

        // The icon column is kept only as wide as the icon plus a 4 pixel margin, so the remaining
        // width goes to the name and device columns.
        classPeriodList.getColumnModel().getColumn(CLASS_ICON_COL).setMaxWidth(classIcon.getIconWidth() + 4);

        // Raises the row height only when it is too short for the icon; for example a 16 pixel
        // default with a 24 pixel icon becomes 26.
        if (classPeriodList.getRowHeight() < classIcon.getIconHeight() + 2)
        {
            classPeriodList.setRowHeight(classIcon.getIconHeight() + 2);
        }
        classPeriodList.setShowHorizontalLines(false);
        classPeriodList.setShowVerticalLines(false);

        // With no header the columns have no titles; rows are identified only by icon, name and
        // device type.
        classPeriodList.setTableHeader(null);
        classPeriodList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        classPeriodList.setFocusable(false);
        // Several rows can be selected at once, but the listener below keeps Import enabled only
        // when exactly one is.
        classPeriodList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        classPeriodList.getSelectionModel().addListSelectionListener(new CPListSelectionListener());

        JScrollPane scroller = new JScrollPane(classPeriodList);
        scroller.getViewport().setBackground(classPeriodList.getBackground());
        scroller.setPreferredSize(new Dimension(400, 120));
        listPanel.add(scroller, BorderLayout.CENTER);

        row += 2;
        centerPanel.add(listPanel, cc.xywh(2, row, 5, 1));

        cpImportStudentsButton = new JButton(importAction);
        centerPanel.add(cpImportStudentsButton, cc.xy(6, row + 2));


        // Sets the initial enabled states: Add is off because the field starts empty, and Import
        // is off because nothing is selected.
        updateAddEnabled();
        updateImportEnabled();
    }

    /**
     * Called on every name edit and after each add, so the wizard's OK action tracks whether the
     * table has rows.
     */
    private void updateAddEnabled()
    {
        // only enable when non empty name
        addAction.setEnabled(getClassPeriodName().length() > 0);
        // at least one item in list, enable ok button
            
        Wizard wizard = getWizard();
        // The panel may not be attached to a wizard yet, as when this runs from the constructor,
        // so the OK action is only updated once one exists.
        if (wizard != null)
        {
            wizard.getOKAction().setEnabled(classPeriodTableModel.getRowCount() > 0);
        }
    }

    /**
     * Import acts on getSelectedRow, so requiring exactly one selected row ensures that index is
     * valid and unambiguous.
     */
    private void updateImportEnabled()
    {
        // only enable when exactly one class period is selected
        int[] selectedRows = classPeriodList.getSelectedRows();
        importAction.setEnabled(selectedRows.length == 1);
    }

    private class AddAction
            extends AbstractAction
    {
        public AddAction()
        {
            super(MessageUtils.lookupMessage("addClassDialog.addClassPeriodButton.text"));
        }

        /**
         * On success the element is added, the enabled states are refreshed, and the field is
         * cleared and refocused so the next name can be typed at once; on failure verifyAdd has
         * already shown a warning and the text stays for editing.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (verifyAdd())
            {
                ClassPeriodElement cpe = new ClassPeriodElement(getClassPeriodName(), getClassPeriodDeviceType());
                classPeriodTableModel.addElement(cpe);
                updateAddEnabled();

                classPeriodTextField.setText("");
                classPeriodTextField.requestFocus();
            }
        }
    }

    private class ImportAction
            extends AbstractAction
    {
        public ImportAction()
        {
            super(MessageUtils.lookupMessage("addClassDialog.importStudentsButton.text"));
        }

        /**
         * Does nothing if the chooser is cancelled; otherwise the selected row's name and device
         * type ID label the students parsed from the file.
         */
        public void actionPerformed(ActionEvent e)
        {
            int returnVal = fc.showOpenDialog(getWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                
                int selectedRow = classPeriodList.getSelectedRow();
                ClassPeriodElement cpe = classPeriodTableModel.getClassPeriodElement(selectedRow);
                
                String className = cpe.getClassName();

                int deviceType = cpe.getDeviceTypeID();
                
                StudentRecordsParser parser = new StudentRecordsParser(file);
                ClassPeriod cp = parser.createStudentRecords(className, deviceType, classPeriodswithStudents);
                // A null result or one with no students is not kept, though the parser's status is
                // still shown.
                if (cp != null) {
                    if (cp.getStudents().size() > 0) {
                        classPeriodswithStudents.add(cp);
                    }
                }
                // The cast requires this panel to sit inside a JDialog; any other ancestor window
                // would throw a ClassCastException here.
                parser.displayStatus((JDialog) getWindow());
            }
        }
    }

    private class CPListSelectionListener
            implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent lse)
        {
            updateImportEnabled();
        }
    }

    private class ClassNameListener
            implements DocumentListener
    {
        public void changedUpdate(DocumentEvent lse)
        {
            updateAddEnabled();
        }

        public void insertUpdate(DocumentEvent lse)
        {
            updateAddEnabled();
        }

        public void removeUpdate(DocumentEvent lse)
        {
            updateAddEnabled();
        }
    }

    /**
     * Returns true only if the name passes ClassPeriodName validation and clashes neither with a
     * table row nor with a roster class period, showing a warning dialog for the first failure
     * found.
     */
    private boolean verifyAdd()
    {
        String msg = null;
        String title = null;
        boolean valid = true;
        boolean inList = false;
        boolean inRoster = false;
        boolean classNameValidated = false;

        try
        {
            // Constructing ClassPeriodName may throw; the catch below turns any exception in this
            // block, including from the roster lookup, into the invalid-name warning.
            ClassPeriodName cpn = new ClassPeriodName(getClassPeriodName());
            classNameValidated = ClassPeriodName.isValidClassPeriodName(getClassPeriodName());
            if (classNameValidated)
            {
                // Table duplicates are matched ignoring case, so with "Math 1" already listed,
                // typing "math 1" sets inList and gives the already-in-list warning.
                for (int i = 0; i < classPeriodTableModel.getRowCount(); i++)
                {
                    if (classPeriodTableModel.getClassPeriodElement(i).getClassName()
                            .equalsIgnoreCase(cpn.getName()))
                    {
                        inList = true;
                        break;
                    }
                }
    
                if (!inList)
                {
                    // Check Roster if its already there, if so, it cannot be added
                    inRoster = false;
                    // The roster is searched only when the name is not already in the table;
                    // matching here uses ClassPeriodName equality rather than a case-insensitive
                    // string compare.
                    Iterator classPeriodNameIter = Application.getInstance().getHostModelManager().getRoster()
                            .getClassPeriods().iterator();
                    while (classPeriodNameIter.hasNext())
                    {
                        ClassPeriod cp = (ClassPeriod) classPeriodNameIter.next();
                        if (cp.getName().equals(cpn))
                        {
                            inRoster = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            classNameValidated = false;
        }
        
        
        // Checks are ordered: an invalid name wins over a table duplicate, which wins over a
        // roster duplicate; each shows its own text under the same title key.
        if (!classNameValidated)
        {
            msg = MessageUtils.formatMessage("error.invalidClassName.text", getClassPeriodName());
            title = MessageUtils.lookupMessage("error.invalidClassName.title");
            JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), msg, title,
                    JOptionPane.WARNING_MESSAGE);
            valid = false;
        }
        else if (inList)
        {
            msg = MessageUtils.formatMessage("error.addNameAlreadyInList.text", getClassPeriodName());
            title = MessageUtils.lookupMessage("error.invalidClassName.title");
            JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), msg, title,
                    JOptionPane.WARNING_MESSAGE);
            valid = false;
        }
        else if (inRoster)
        {
            msg = MessageUtils.formatMessage("error.addNameAlreadyInRoster.text", getClassPeriodName());
            title = MessageUtils.lookupMessage("error.invalidClassName.title");
            JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), msg, title,
                    JOptionPane.WARNING_MESSAGE);
            valid = false;
        }

        return valid;
    }

    /**
     * The ancestor is null until the panel is added to a window hierarchy, so the import chooser
     * and status display depend on the panel being shown.
     */
    private Window getWindow()
    {
        return SwingUtilities.getWindowAncestor(this);
    }

    /**
     * Renders list entries with the class icon beside the value's text, copying the colors the
     * default renderer chose for the selection state.
     */
    private class ClassNameCellRenderer
            extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Recreates the icon if the shared field has been cleared, so the cell never shows
            // without one.
            if (classIcon == null)
            {
                classIcon = GuiUtils.createImageIcon("class24.gif");;
            }
            setIcon(classIcon);
            setText(value.toString());
            setBackground(label.getBackground());
            setForeground(label.getForeground());

            return this;
        }
    }

    /**
     * Backs the table with a plain list of ClassPeriodElement rows; rows are only ever appended,
     * never removed or reordered.
     */
    private class ClassPeriodTableModel
            extends AbstractTableModel
    {
        List elements = new ArrayList();

        public ClassPeriodElement getClassPeriodElement(int row)
        {
            return (ClassPeriodElement) elements.get(row);
        }

        public int getColumnCount()
        {
            return 3;
        }

        public int getRowCount()
        {
            return elements.size();
        }

        /**
         * Fires an insert event for just the new last row, so the table repaints it without
         * rebuilding the other rows; for example, adding to a two-row model reports row 2.
         */
        public void addElement(Object obj)
        {
            int row = elements.size();
            elements.add(obj);

            fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
        }

        public Object getValueAt(int rowIndex,
                                 int columnIndex)
        {
            switch (columnIndex)
            {
                case CLASS_ICON_COL:
                    // Every row gets the same shared icon, which TableImageRenderer draws centred.
                    return classIcon;

                case CLASS_NAME_COL:
                    return ((ClassPeriodElement) elements.get(rowIndex)).getClassName();
                case CLASS_DEVICE_COL:
                    return ((ClassPeriodElement) elements.get(rowIndex)).getDeviceType();    
            }

            // Reached only for a column index outside the three defined ones.
            return null;
        }
    }

    /**
     * Used for the icon column; it shows the cell value as an icon and never as text, so the value
     * must be an Icon or null.
     */
    private class TableImageRenderer
            extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {

            JLabel returnVal = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);

            // clear text & icon first
            returnVal.setText("");
            // Clearing first stops the text form of the Icon object, set by the superclass, and
            // any earlier icon from showing when the value is null.
            returnVal.setIcon(null);

            if (value != null)
            {
                // set icon if non null
                setIcon((Icon) value);
            }
            setHorizontalAlignment(SwingConstants.CENTER);
            return this;
        }
    }
}
