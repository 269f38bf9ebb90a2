/*
 * Shows a Swing tree of calculator variable names grouped under category nodes, with a final
 * category where the user can enter names that are not in the list. DeviceFileModel builds the
 * fixed categories once, from the data types that the session's device code supports.
 * CustomTreeCellRenderer draws the category and variable rows. It is also the editor for the
 * single marker row in the custom category, which shows a name field, a type chooser and an Add
 * button. Pressing Add builds a DeviceFileSelection, appends it through the model (which reports
 * the insert to tree listeners) and selects the new row. DisplayableVariableType and its
 * subclasses turn a data type name into a localized label, and the list subclasses hold each
 * category's children.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.z80.Z80STokensAsciiSC;
import com.ti.eps.calc.z80.Z80SmallFontToUnicodeSC;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.LeafOnlyTreeSelectionModel;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This is a tree which can display a list of device file variables. However,
 * this widget is intended for use in displaying a list of possible destinations
 * for files. It is a list, but with extra options for specifying an item which
 * is not in the list.
 */
public class DeviceFileTree
    extends JTree
{ // begin DeviceFileTree
    /**
     * Set once by the constructor. When true, the model leaves out the device-settings category,
     * and the custom type chooser also offers Flash Application; the chooser reads this later,
     * when the editor panel is first built.
     */
    private boolean isDelete = false;
    /**
     * Field initializers run before the constructor body, so this device code, taken from the
     * current class session's period, is already set when the constructor builds the model that
     * reads it.
     */
    private DBUSDeviceCode deviceCode = ClassSession.getCurrent().getPeriod().getDeviceCode();

    public DeviceFileTree(boolean isDelete)
    {
        this.isDelete = isDelete;
        // The model must be installed first, because the selection model at the end is built over
        // getModel(); before this call that would still be the default model JTree starts with.
        setModel(new DeviceFileModel(isDelete));
        setRootVisible(false);
        // A non-positive row height makes JTree ask the renderer for each row's height, so the
        // taller editor-panel row fits.
        setRowHeight(-1);
        setEditable(true);
        setShowsRootHandles(false);
        // A single click expands or collapses a category instead of the default double click.
        setToggleClickCount(1);
        // One object serves as both renderer and editor, so the marker row looks the same whether
        // or not it is being edited; both paths hand back the same panel.
        CustomTreeCellRenderer ctcr = new CustomTreeCellRenderer();
        setCellRenderer(ctcr);
        setCellEditor(ctcr);
        // Built over the model set above, which is why it must come after setModel.
        setSelectionModel(new LeafOnlyTreeSelectionModel(getModel()));
    }

    /**
     * We need a tree cell renderer for these, since some cells have a button to
     * add a new item.
     */
    public class CustomTreeCellRenderer
        implements TreeCellRenderer, TreeCellEditor
    {
        /**
         * Shared by every non-marker row. Because it is reused, each call must reset its font and
         * icon, or values from the last row drawn would carry over.
         */
        private final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
        private final Icon twistyRight = GuiUtils.createImageIcon("twistyRight16.gif");
        private final Icon twistyDown = GuiUtils.createImageIcon("twistyDown16.gif");
        /**
         * Created on first need and then reused for every render and edit of the marker row, so
         * text typed into its name field survives repaints.
         */
        private JPanel editorPanel;

        /**
         * Editing never yields a value, and valueForPathChanged ignores it anyway; new entries
         * reach the model only through the Add action.
         */
        public Object getCellEditorValue()
        {
            return null;
        }

        /**
         * Only a mouse event on a JTree whose point falls on the marker row starts editing.
         * Non-mouse events, clicks on category or variable rows, and clicks below the last row
         * (null path) all return false.
         */
        public boolean isCellEditable(EventObject anEvent)
        {
            boolean isEditable = false;

            if (anEvent.getSource() instanceof JTree)
            {
                JTree tree = (JTree)anEvent.getSource();

                //
                // First, make sure it's a mouse event
                if (anEvent instanceof MouseEvent)
                {
                    MouseEvent me = (MouseEvent)anEvent;
                    TreePath tp = tree.getPathForLocation(me.getX(), me.getY());

                    if (tp != null)
                    {
                        Object o = tp.getLastPathComponent();
                        isEditable = (o instanceof CustomVariableMarker);
                    }
                }
            }
            return isEditable;
        }

        /**
         * Returning false keeps the click that starts editing from also selecting the marker row.
         */
        public boolean shouldSelectCell(EventObject anEvent)
        {
            return false;
        }

        /**
         * No listeners are kept, so stopping or cancelling an edit sends no events.
         */
        public void addCellEditorListener(CellEditorListener l)
        {
            //do nothing
        }

        public void removeCellEditorListener(CellEditorListener l)
        {
            //do nothing
        }

        public void cancelCellEditing()
        {
            //do nothing
        }

        /**
         * Editing may always end, since there is nothing to commit.
         */
        public boolean stopCellEditing()
        {
            return true;
        }

        /**
         * Delegates to the renderer with focus forced true; for the marker row both paths return
         * the same panel.
         */
        public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                    boolean isSelected, boolean expanded,
                                                    boolean leaf, int row)
        {
            return getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean isSelected, boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus)
        {
            // The marker row gets the lazily built panel. The lock on this renderer stops two
            // callers from each creating one.
            if (value instanceof CustomVariableMarker)
            {
                synchronized (this)
                {
                    if (editorPanel == null)
                    {
                        editorPanel = createPanel(tree);
                    }
                }
                return editorPanel;
            }

            // Just do default renderer stuff
            defaultRenderer.getTreeCellRendererComponent(
                tree, value, isSelected,
                expanded, leaf, row, hasFocus);
            // The default renderer call above has already set colours and, for category rows, the
            // text from value.toString(), which is the localized label from
            // DisplayableVariableType. This line only adjusts the font before the style is chosen
            // below.
            defaultRenderer.setFont(GuiUtils.deriveFont(defaultRenderer.getFont()));
            // Leaves are cast to DeviceFileSelection. The marker has already returned above, and
            // every category the model builds has at least one child, so no category reaches this
            // branch as a leaf.
            if (leaf == true)
            {
                defaultRenderer.setFont(defaultRenderer.getFont().deriveFont(Font.PLAIN));
                // Plain leaves show no icon, replacing the default leaf icon.
                defaultRenderer.setIcon(null);
                defaultRenderer.setText(((DeviceFileSelection)value).getName().toAscii());
            }
            else
            {
                // Categories are bold and show the twisty icon for their expanded state instead of
                // folder icons.
                defaultRenderer.setFont(defaultRenderer.getFont().deriveFont(Font.BOLD));
                if (expanded == true)
                {
                    defaultRenderer.setIcon(twistyDown);
                }
                else
                {
                    defaultRenderer.setIcon(twistyRight);
                }
            }
            return defaultRenderer;
        }

        // Builds the name field, type chooser and "Add" button for custom entries
        private JPanel createPanel(final JTree tree)
        {
            // Types are offered in this order, each only when TiCalc finds it for the device code.
            // Flash Application is offered only in delete mode.
            ArrayList<CustomVariableType> supportedTypes = new ArrayList<CustomVariableType>();
            addTypeIfSupported(supportedTypes, "Real List");
            addTypeIfSupported(supportedTypes, "Categorical List");
            addTypeIfSupported(supportedTypes, "Program");
            addTypeIfSupported(supportedTypes, "Application Variable");
            addTypeIfSupported(supportedTypes, "Real Number");
            if (isDelete)
            {
                addTypeIfSupported(supportedTypes, "Flash Application");
            }

            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
            panel.setOpaque(false);
            panel.setBorder(null);
            final JTextField nameField = new JTextField(8);
            final JComboBox typeField = new JComboBox(supportedTypes.toArray());
            final JButton addButton = new JButton("Add");
            // One action serves the button, Enter in the name field and Enter on the type chooser,
            // so all three add an entry the same way.
            AbstractAction action = new AbstractAction("Add")
            {
                public void actionPerformed(ActionEvent ae)
                {
                    CustomVariableType vt = (CustomVariableType)typeField.getSelectedItem();
                    // Maps the chosen type's name back to the device's data type for the new
                    // entry.
                    DBUSDataType dt = DBUSDataType.find(deviceCode, vt.getDataType());
                    String deviceFileName = nameField.getText();

                    // Rejects an empty name or one starting with a digit: the error is shown, the
                    // text is selected for retyping, and nothing is added. For example, "1ABC" is
                    // refused while "ABC1" passes.
                    if (deviceFileName.isEmpty() || Character.isDigit(deviceFileName.charAt(0)))
                    {
                        ErrorUtils.showError("error.invalidDeviceFileName.All", null);
                        nameField.selectAll();
                        return;
                    }
                    // Names for every type except Flash Application are upper-cased, and the two
                    // list types also get a fixed prefix entry from the small-font table. For
                    // example, "data" as a Program becomes "DATA", while as a Real List it becomes
                    // that prefix followed by "DATA".
                    if (!"Flash Application".equals(dt.getName()))
                    {
                        deviceFileName = deviceFileName.toUpperCase();
                        if ("Real List".equals(dt.getName()) || "Categorical List".equals(dt.getName()))
                        {
                            deviceFileName = Z80SmallFontToUnicodeSC.table[220] + deviceFileName;
                        }
                    }

                    DeviceFileSelection dfs = new DeviceFileSelection(dt, deviceFileName);

                    // The new entry is appended to the custom category and listeners are told. The
                    // returned path is added to the current selection rather than replacing it.
                    DeviceFileModel model = (DeviceFileModel)tree.getModel();
                    tree.addSelectionPath(model.addCustomDeviceFile(dfs));

                    // The field is cleared only after a successful add, so a rejected name stays
                    // for correction.
                    nameField.setText("");
                }
            };
            addButton.setAction(action);
            // JTextField fires its action when Enter is pressed.
            nameField.setAction(action);
            // Binds Enter, while the chooser has focus, to the same add action.
            typeField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
            typeField.getActionMap().put("ENTER", action);
            panel.add(nameField);
            panel.add(Box.createHorizontalStrut(5));
            panel.add(typeField);
            panel.add(Box.createHorizontalStrut(5));
            panel.add(addButton);
            return panel;
        }

        /**
         * Adds a chooser entry only if the device knows a data type by this name. The entry keeps
         * only the name, and the action looks the type up again when Add is pressed.
         */
        private void addTypeIfSupported(ArrayList<CustomVariableType> types,
                                        String name)
        {
            DBUSDataType dt = TiCalc.findDataType(deviceCode, name);
            if (dt != null)
            {
                CustomVariableType vt = new CustomVariableType(name);
                types.add(vt);
            }
        }
    }

    /**
     * It needs to be mostly read-only, so we have a "custom" toplevel category.
     * That category will be the location where users can add non-existent
     * DeviceFileSelections.
     */
    private class DeviceFileModel
        implements TreeModel
    {
        /**
         * Holds the category nodes in display order. The model methods compare against it by
         * identity, and treat any other parent as a category list.
         */
        private final List root;
        /**
         * Tree model listeners, which are notified only when a custom entry is added.
         */
        private final List listeners = new ArrayList(2);
        /**
         * The last root child; it starts with just the marker.
         */
        private final CustomVariablesList custom;

        public DeviceFileModel(boolean delete)
        {
            // Toplevel root is the types...
            root = new ArrayList(10);

            //
            // Our ordering of types will be in this order
            //      [1] Lists
            //      [2] Equations
            //      [3] Constants
            //      [4] Matrices
            //      [5] Pictures
            //      [6] GDBs
            //      [7] Strings
            //      [8] Device settings (only when not deleting)
            //      [*] Custom
            DBUSDeviceCode instance = DeviceFileTree.this.deviceCode;

            // Reused for each category. Each block builds a list only when the device has that
            // data type, so a missing type leaves no empty category.
            VariablesList vl = null;

            // Each category is labelled from the found type's name, and its entries are fixed
            // token names taken by index from the token table.
            DBUSDataType dt = TiCalc.findDataType(instance, "Real List");
            if (dt != null)
            {
                // get a Variable list and add in all the types of device files...
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[254]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[255]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[256]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[257]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[258]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[259]));

                root.add(vl);
            }

            dt = TiCalc.findDataType(instance, "Equation");
            if (dt != null)
            {
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[260]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[261]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[262]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[263]));
                // Equations, and Pictures below, gain more entries only when the session device
                // code equals Ti83PlusConstants.UNIT_CODE.
                if (Ti83PlusConstants.UNIT_CODE.equals(deviceCode))
                {
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[264]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[265]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[266]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[267]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[268]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[269]));
                }

                root.add(vl);
            }

            dt = TiCalc.findDataType(instance, "Constant");
            if (dt != null)
            {
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[647]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[648]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[649]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[650]));

                root.add(vl);
            }

            dt = TiCalc.findDataType(instance, "Real Matrix");
            if (dt != null)
            {
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[244]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[245]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[246]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[247]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[248]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[249]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[250]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[251]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[252]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[253]));

                root.add(vl);
            }

            dt = TiCalc.findDataType(instance, "Picture");
            if (dt != null)
            {
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[291]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[292]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[293]));
                if (Ti83PlusConstants.UNIT_CODE.equals(deviceCode))
                {
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[294]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[295]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[296]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[297]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[298]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[299]));
                    vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[300]));
                }

                root.add(vl);
            }

            dt = TiCalc.findDataType(instance, "Graph Database");
            if (dt != null)
            {
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[301]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[302]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[303]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[304]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[305]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[306]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[307]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[308]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[309]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[310]));

                root.add(vl);
            }

            dt = TiCalc.findDataType(instance, "String");
            if (dt != null)
            {
                vl = new VariablesList(dt.getName());
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[311]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[312]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[313]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[314]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[315]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[316]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[317]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[318]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[319]));
                vl.add(new DeviceFileSelection(dt, Z80STokensAsciiSC.stokens[320]));

                root.add(vl);
            }
            // Device settings, which use plain names, are offered only outside delete mode, and
            // only if at least one of the three types exists. An empty category would count as a
            // leaf and be cast as a variable by the renderer.
            if (!delete)
            {
                vl = new VariablesList("deviceSettings");

                dt = TiCalc.findDataType(instance, "Window Range");
                if (dt != null)
                {
                    vl.add(new DeviceFileSelection(dt, "Window"));
                }

                dt = TiCalc.findDataType(instance, "User Zoom Window");
                if (dt != null)
                {
                    vl.add(new DeviceFileSelection(dt, "RclWindow"));
                }

                dt = TiCalc.findDataType(instance, "Table Setup");
                if (dt != null)
                {
                    vl.add(new DeviceFileSelection(dt, "TblSet"));
                }

                if (vl.size() > 0)
                {
                    root.add(vl);
                }
            }

            // Add the custom items to list...
            // when we create the model, we initially have no custom items...
            custom = new CustomVariablesList();
            // Added last, so the custom category always sits at the bottom.
            root.add(custom);
        }

        /**
         * Appends through VariablesList.add, fires an insert at the last index, and returns the
         * path root, custom, entry for selecting. Because the marker is child 0, the first custom
         * entry lands at index 1.
         */
        public TreePath addCustomDeviceFile(DeviceFileSelection dfs)
        {
            custom.add(dfs);
            fireCustomAddedEvent(dfs);
            return new TreePath(new Object[]{root, custom, dfs});
        }

        /**
         * Path to the custom category node itself, not to the marker row.
         */
        public TreePath getCustomEditorPath()
        {
            return new TreePath(new Object[]{root, custom});
        }

        /**
         * Any parent other than root is cast to VariablesList. JTree asks for children only of
         * nodes with a positive child count, which here are root and the category lists.
         */
        public Object getChild(Object parent, int index)
        {
            Object obj = null;

            if (parent == root)
            {
                obj = root.get(index);
            }
            else
            {
                obj = ((VariablesList)parent).get(index);
            }
            return obj;
        }

        /**
         * Entries and the marker are not VariablesList, so they count 0 and become leaves.
         */
        public int getChildCount(Object parent)
        {
            int count = 0;

            if (parent == root)
            {
                count = root.size();
            }
            else if (parent instanceof VariablesList)
            {
                count = ((VariablesList)parent).size();
            }
            return count;
        }

        /**
         * Returns -1 when the child is absent, as List.indexOf does. The lookup uses equals, so an
         * equal entry matches.
         */
        public int getIndexOfChild(Object parent, Object child)
        {
            int index = -1;

            if (parent == root)
            {
                index = root.indexOf(child);
            }
            else
            {
                index = ((VariablesList)parent).indexOf(child);
            }
            return index;
        }

        public Object getRoot()
        {
            return root;
        }

        /**
         * Leaf status follows the child count alone.
         */
        public boolean isLeaf(Object node)
        {
            return getChildCount(node) == 0;
        }

        /**
         * Edits never change the model; custom entries are added only through addCustomDeviceFile.
         */
        public void valueForPathChanged(TreePath arg0, Object arg1)
        {
        }

        public void addTreeModelListener(TreeModelListener arg0)
        {
            listeners.add(arg0);
        }

        public void removeTreeModelListener(TreeModelListener arg0)
        {
            listeners.remove(arg0);
        }

        private void fireCustomAddedEvent(DeviceFileSelection dfs)
        {
            // root -> CUSTOM (always a list)
            Object[] path = new Object[]{root, custom};
            // Reports one insert at custom.size() - 1, which relies on add having just appended
            // dfs to the end. For example, with the marker and two entries, the new entry is index
            // 2.
            TreeModelEvent tme = new TreeModelEvent(this,
                                                    path,
                                                    new int[]{custom.size() - 1},
                                                    new Object[]{dfs});

            Iterator iter = listeners.iterator();
            TreeModelListener tml;
            while (iter.hasNext())
            {
                tml = (TreeModelListener)iter.next();
                tml.treeNodesInserted(tme);
            }
        }
    }

    /**
     * Pairs a data type name with its localized label. The label is resolved once, at
     * construction, through a key pattern chosen by the subclass.
     */
    private static class DisplayableVariableType
    {
        private final String dataType;
        private final String toString;

        public DisplayableVariableType(String dataType, MessageFormat resFormat)
        {
            this.dataType = dataType;
            this.toString = lookupMessageByDataType(this.dataType, resFormat);
        }

        private static final Pattern space = Pattern.compile("\\s");

        private static String lookupMessageByDataType(String dataType, MessageFormat mf)
        {
            // Whitespace becomes "-", then the key is formed. For example, "Real List" with the
            // custom format gives "deviceFileTree.customTypes.Real-List.text", which MessageUtils
            // resolves to the shown text.
            String key = space.matcher(dataType.toString()).replaceAll("-");
            key = mf.format(new Object[]{key});
            return MessageUtils.lookupMessage(key);
        }

        public String toString()
        {
            return this.toString;
        }

        public String getDataType()
        {
            return dataType;
        }

        /**
         * Equality uses the data type name only, not the label.
         */
        public boolean equals(Object other)
        {
            if (!(other instanceof DisplayableVariableType))
            {
                return false;
            }
            DisplayableVariableType dvt = (DisplayableVariableType)other;
            return this.dataType.equals(dvt.dataType);
        }
    }

    private static class CustomVariableType
        extends DisplayableVariableType
    {
        /**
         * Key pattern for the type chooser labels.
         */
        private static final MessageFormat resFormat = new MessageFormat("deviceFileTree.customTypes.{0}.text");

        public CustomVariableType(String dataType)
        {
            super(dataType, resFormat);
        }
    }

    private static class VariablesList
        extends DisplayableVariableType
    {
        /**
         * Key pattern for category labels.
         */
        private static final MessageFormat resFormat = new MessageFormat("deviceFileTree.types.{0}.text");

        /**
         * Entries in insertion order; protected so CustomVariablesList can compare them.
         */
        protected final List children = new ArrayList(10);

        public VariablesList(String typeStr)
        {
            super(typeStr, resFormat);
        }

        /**
         * Skips an object already present by equals, so a list never holds the same entry twice.
         */
        public void add(Object obj)
        {
            if (!children.contains(obj))
            {
                children.add(obj);
            }
        }

        public int indexOf(Object obj)
        {
            return children.indexOf(obj);
        }

        public Object get(int index)
        {
            return children.get(index);
        }

        public int size()
        {
            return children.size();
        }

        /**
         * Equal only if both the type name and the children match, in order.
         */
        public boolean equals(Object other)
        {
            if (!(other instanceof VariablesList))
            {
                return false;
            }
            VariablesList vl = (VariablesList)other;
            return super.equals(vl) && children.equals(vl.children);
        }
    }

    private static class CustomVariablesList
        extends VariablesList
    {
        /**
         * Always labelled "CUSTOM", and starts with the marker as child 0; that is the row the
         * editor panel fills.
         */
        public CustomVariablesList()
        {
            super("CUSTOM");
            add(new CustomVariableMarker());
        }

        /**
         * Compares children only, since the type name is fixed. The marker has no equals of its
         * own, so lists holding different markers never match.
         */
        public boolean equals(Object other)
        {
            if (!(other instanceof CustomVariablesList))
            {
                return false;
            }
            CustomVariablesList cvl = (CustomVariablesList)other;
            return children.equals(cvl.children);
        }
    }

    /**
     * Placeholder node that the renderer and editor recognise by type in order to show the add
     * panel.
     */
    private static class CustomVariableMarker
    {

    }

    /**
     * Standalone demo that shows the tree in non-delete mode in a window. A failure to set the
     * system look and feel is ignored, and the default stays.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Building the tree reads the device code from the current class session at construction.
        frame.getContentPane().add(new JScrollPane(new DeviceFileTree(false)));
        frame.setSize(300, 600);
        frame.setVisible(true);
    }
} // end DeviceFileTree
