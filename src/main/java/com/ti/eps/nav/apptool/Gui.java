/*
 * Builds a Swing window, either a frame or a dialog, that lists flash files held by a Model, lets
 * the user mark each for send or delete, and runs the shared Actions from menus, buttons and
 * keystrokes. The device combo's selected code filters the table: ItemTableModel counts and
 * indexes only the items whose device code matches, so table rows are filtered positions rather
 * than model indices. getSelection maps selected rows back to Items for the actions. Any model
 * event redraws the whole table. The Actions object must exist before the menu bar is built, and
 * the load action must run before the model is used.
 */
package com.ti.eps.nav.apptool;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * GUI for AppTool application
 * 
 * MessageUtils strings used:
 * 
 * apptool.deviceTypeLabel.text
 * 
 * apptool.actions.0.text
 * 
 * apptool.actions.1.text
 * 
 * apptool.window.title
 * 
 * apptool.menu.file.text
 * 
 * apptool.menu.file.mnemonic
 * 
 * apptool.menu.help.text
 * 
 * apptool.menu.help.mnemonic
 * 
 * apptool.column.0.title
 * 
 * apptool.column.1.title
 * 
 * apptool.column.2.title
 * 
 * apptool.column.3.title
 * 
 * apptool.column.4.title
 * 
 * apptool.error.missingFile.text
 * 
 * apptool.error.permissionDenied.text
 * 
 * apptool.error.invalidFile.text
 */
public class Gui {
	private static final Logger LOGGER = Logger.getLogger(Gui.class.getSimpleName());

	/**
	 * Single set of actions shared by the menu items, the buttons and the keystrokes, so enabling
	 * or disabling one action affects every control that uses it.
	 */
	private Actions guiActions;

	private Window window;

	private Model model;

	/**
	 * Holds DBUSDeviceCode values; its current selection is the row filter read by ItemTableModel
	 * and is also pushed into the model.
	 */
	private JComboBox deviceTypeCombo;

	private JTable table;

	private ListSelectionListener appSelectionListener = new AppSelectionListener();

	/**
	 * Kept so getSelection can map selected view rows back to filtered Items.
	 */
	private ItemTableModel itemTableModel;

	/**
	 * Display strings indexed by Item action code: index 0 is ACTION_SEND and index 1 is
	 * ACTION_DELETE, so this order must match those constants.
	 */
	private static final String[] ACTIONS = {
			MessageUtils.lookupMessage("apptool.actions.0.text"),
			MessageUtils.lookupMessage("apptool.actions.1.text") };

	public Gui() {
		this(new JFrame());
	}

	/**
	 * guiActions is created before getMenuBar because the menu bar reads gui.guiActions; the frame
	 * is disposed rather than hidden when closed.
	 */
	public Gui(JFrame frame) {
		frame.setTitle(MessageUtils.lookupMessage("apptool.window.title"));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.guiActions = new Actions(this);
		frame.setJMenuBar(getMenuBar(this, frame));
		init(frame);
	}

	/**
	 * Same setup as the frame version, except that no default close operation is set here; closing
	 * still goes through the window listener added in init.
	 */
	public Gui(JDialog frame) {
		frame.setTitle(MessageUtils.lookupMessage("apptool.window.title"));
		this.guiActions = new Actions(this);
		frame.setJMenuBar(getMenuBar(this, frame));
		init(frame);
	}

	private void init(Window frame) {
		// Stays null when no host Application instance is running, which makes the device combo
		// start on its first entry.
		ClassPeriod selectedClassPeriod = null;
		com.ti.eps.nav.host.Application app = com.ti.eps.nav.host.Application.getInstance();
		if (app != null) {
			selectedClassPeriod = app.getAppSelectionManager()
					.getSelectedClassPeriod();
		}
		this.window = frame;

		// Routes the window's close button through the exit action, so closing the window and
		// pressing Exit follow the same path; the event argument is null.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				LOGGER.info("WindowClosing");
				guiActions.exitAction.actionPerformed(null);
			}

			public void windowClosed(WindowEvent e) {
				LOGGER.info("WindowClosed");
			}
		});
		frame.setSize(400, 400);
		// The model field is read on the next line, so the load action has to leave a model in
		// place through setModel before this call returns.
		guiActions.loadAction.actionPerformed(null);

		model.addModelListener(guiActions);

		JComponent contentPane = (JComponent) ((RootPaneContainer) frame)
				.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// Ctrl+Shift+Alt+O runs sendOSAction, which this class places on no menu or button.
		KeyStroke sendOSKS = KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
		contentPane.registerKeyboardAction(guiActions.sendOSAction, sendOSKS,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Layout columns are the device panel area, then two button columns separated by 4dlu;
		// rows are the device panel, the table (the only row that grows), and two rows of buttons.
		FormLayout layout = new FormLayout(
				"left:pref:grow, min, 4dlu, min",
				"pref, 4dlu, top:pref:grow, 4dlu, pref, 4dlu, pref");
		JPanel panel = new JPanel(layout);
		DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
		CellConstraints cc = new CellConstraints();
		deviceTypeCombo = new JComboBox(new Object[] {
				Ti83PlusConstants.UNIT_CODE, Ti73Constants.UNIT_CODE });
		// Built after the combo exists because the table model reads the combo's selection for
		// every row count and lookup.
		table = getTable(this.model, deviceTypeCombo);
		table.getSelectionModel().addListSelectionListener(appSelectionListener);
		deviceTypeCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Gui.this.model.setDeviceCode((DBUSDeviceCode)deviceTypeCombo.getSelectedItem());
			}
		});
		// The listener is attached first so that selecting here pushes the initial device code
		// into the model. A class period with device type 0, or none at all, gives index 0; any
		// other type gives index 1.
		deviceTypeCombo.setSelectedIndex((selectedClassPeriod == null || selectedClassPeriod.getDeviceType() == 0) ? 0 : 1);
		JLabel deviceTypeLbl = new JLabel(MessageUtils
				.lookupMessage("apptool.deviceTypeLabel.text"));
		deviceTypeLbl.setLabelFor(deviceTypeCombo);
		JPanel deviceTypePanel = new JPanel();
		deviceTypePanel.add(deviceTypeLbl);
		deviceTypePanel.add(deviceTypeCombo);
		builder.add(deviceTypePanel, cc.xyw(1, 1, 3, "left, fill"));

		// The table spans all four columns, so it takes the full width while the buttons pair up
		// in columns 2 and 4.
		builder.add(getTableScroll(table), cc.xyw(1, 3, 4, "fill, fill"));
		builder.add(new JButton(guiActions.addAppAction), cc.xy(2, 5));
		builder.add(new JButton(guiActions.removeSelectedAction), cc.xy(4, 5));
		builder.add(new JButton(guiActions.transferAction), cc.xy(2, 7));
		builder.add(new JButton(guiActions.exitAction), cc.xy(4, 7));

		contentPane.add(panel, BorderLayout.CENTER);
		// Ctrl+Minus runs toggleDeleteAction while the window has focus.
		KeyStroke toggleDeleteKS = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				InputEvent.CTRL_DOWN_MASK);
		contentPane.registerKeyboardAction(guiActions.toggleDeleteAction,
				toggleDeleteKS, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Shown only after the content is fully laid out.
		window.setVisible(true);
	}

	/**
	 * Selected rows are filtered positions. For example, with the combo on one device and model
	 * items [other, match A, match B], selected row 1 maps to match B. The list keeps the table's
	 * selection order, and an out-of-range row adds null.
	 */
	public List<Item> getSelection() {
		int[] rows = this.table.getSelectedRows();
		List<Item> ret = new ArrayList<Item>();
		for (int i = 0; i < rows.length; ++i) {
			ret.add(this.itemTableModel.getFilteredItem(rows[i]));
		}
		return ret;
	}

	public Window getWindow() {
		return this.window;
	}

	public Model getModel() {
		return this.model;
	}

	// NOT PUBLIC
	void setModel(Model model) {
		this.model = model;
	}

	/**
	 * Disposes the window; with the frame's DISPOSE_ON_CLOSE this is the same end state as closing
	 * it.
	 */
	public void shutdown() {
		this.window.dispose();
	}

	/**
	 * Static, yet it reads gui.guiActions, so the caller must set that field first. The File menu
	 * repeats the four button actions, and Help is reachable only from here.
	 */
	private static JMenuBar getMenuBar(Gui gui, Window window) {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMnu = createMenu("menu.file");
		fileMnu.add(gui.guiActions.addAppAction);
		fileMnu.add(gui.guiActions.removeSelectedAction);
		fileMnu.add(gui.guiActions.transferAction);
		fileMnu.add(gui.guiActions.exitAction);
		menuBar.add(fileMnu);

		JMenu helpMnu = createMenu("menu.help");
		helpMnu.add(gui.guiActions.helpAction);
		menuBar.add(helpMnu);
		menuBar.setBorder(null);
		return menuBar;
	}

	/**
	 * A key such as "menu.file" looks up "apptool.menu.file.text" for the label and
	 * "apptool.menu.file.mnemonic" for the mnemonic.
	 */
	private static JMenu createMenu(String key) {
		JMenu menu = new JMenu(MessageUtils.lookupMessage("apptool." + key
				+ ".text"));
		menu
				.setMnemonic(MessageUtils.lookupMnemonic("apptool." + key
						+ ".mnemonic"));
		return menu;
	}

	private JTable getTable(Model model, JComboBox deviceTypeCombo) {
		// Create the data model
		this.itemTableModel = new ItemTableModel(model, deviceTypeCombo);

		// Create the table
		JTable table = new JTable(this.itemTableModel);
		table.setDefaultRenderer(Object.class, new ItemCellRenderer());
		// Keeps the widths and editors configured below from being replaced by recreated columns
		// if the model reports a structure change.
		table.setAutoCreateColumnsFromModel(false);
		table.setShowGrid(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setFocusable(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setIntercellSpacing(new Dimension(0, 0));

		TableColumnModel tcm = table.getColumnModel();
		// The first four columns have fixed maximum widths, so with AUTO_RESIZE_LAST_COLUMN the
		// host file column absorbs any extra width.
		tcm.getColumn(0).setPreferredWidth(30);
		tcm.getColumn(0).setMaxWidth(30);
		tcm.getColumn(1).setPreferredWidth(75);
		tcm.getColumn(1).setMaxWidth(75);
		tcm.getColumn(2).setPreferredWidth(40);
		tcm.getColumn(2).setMaxWidth(40);
		tcm.getColumn(3).setPreferredWidth(100);
		tcm.getColumn(3).setMaxWidth(100);
		tcm.getColumn(4).setPreferredWidth(100);

		final JCheckBox ckCell = new JCheckBox();
		// Uses the selection colour to match the renderer's look for the row being edited.
		ckCell.setBackground(table.getSelectionBackground());
		ckCell.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellEditor(
				new DefaultCellEditor(ckCell));
		final JComboBox acCell = new JComboBox(ACTIONS);
		table.getColumnModel().getColumn(1).setCellEditor(
				new DefaultCellEditor(acCell) {
					public Component getTableCellEditorComponent(JTable t, Object value,
							boolean isSelected, int row, int column) {
						int action = ((Item) value).getAction();
						return super.getTableCellEditorComponent(t,
								ACTIONS[action < ACTIONS.length ? action : 0], isSelected, row, column);
					}
				});

		table.getTableHeader().setPreferredSize(TransferDialog.TABLE_HEADER_DIM);
		table.getTableHeader().setReorderingAllowed(false);

		return table;
	}

	private static JComponent getTableScroll(JTable table) {
		// Wrap the table with a scroll pane
		JScrollPane oTableScrollPane = new JScrollPane(table);
		oTableScrollPane.setMinimumSize(new Dimension(100, 100));
		oTableScrollPane.setPreferredSize(new Dimension(200, 200));
		// Paints the empty area below the last row in the table's colour.
		oTableScrollPane.getViewport().setBackground(table.getBackground());
		return oTableScrollPane;
	}

	/**
	 * Data model for a table describing apps to be sent
	 */
	private static class ItemTableModel extends AbstractTableModel implements
			Model.ModelListener {
		private static final long serialVersionUID = 1L;

		Model model;

		/**
		 * Read on every call, so the row filter always reflects the combo's current selection.
		 */
		JComboBox deviceTypeCombo;

		/**
		 * Registers itself with the model so that every model event refreshes the table.
		 */
		ItemTableModel(Model model, JComboBox deviceTypeCombo) {
			this.model = model;
			this.model.addModelListener(this);
			this.deviceTypeCombo = deviceTypeCombo;
		}

		public int getColumnCount() {
			return 5;
		}

		/**
		 * Walks the model and counts only the items whose device code equals the combo's
		 * selection, returning the match whose count equals row; past the last match it returns
		 * null. The combo must have a selection, since equals is called on it.
		 */
		private Item getFilteredItem(int row) {
			DBUSDeviceCode deviceCode = (DBUSDeviceCode) this.deviceTypeCombo
					.getSelectedItem();
			int r = -1;
			for (int i = 0; i < model.getItemCount(); ++i) {
				Item item = model.getItem(i);
				if (deviceCode.equals(item.getDeviceCode())) {
					if (++r == row) {
						return item;
					}
				}
			}
			return null;
		}

		/**
		 * Returns the number of apps for the selected device type
		 * 
		 * @return The number
		 */
		public int getRowCount() {
			// Uses the same filter as getFilteredItem, so row indices and the row count stay
			// consistent.
			DBUSDeviceCode deviceCode = (DBUSDeviceCode) this.deviceTypeCombo
					.getSelectedItem();
			int r = 0;
			for (int i = 0; i < model.getItemCount(); ++i) {
				Item item = model.getItem(i);
				if (deviceCode.equals(item.getDeviceCode())) {
					++r;
				}
			}
			return r++;
		}

		/**
		 * Returns value in specified cell
		 * 
		 * @param row
		 *            -
		 *            number of row
		 * @param col
		 *            -
		 *            number of column
		 * @return The Object
		 */
		public Object getValueAt(int row, int col) {
			Item item = getFilteredItem(row);
			// Column 0 yields the item's selection state, which is false for an invalid file even
			// after the user ticks it. Every other column yields the Item, and the renderer picks
			// the field to show.
			return col == 0 ? item.isSelected() : item;
		}

		/**
		 * Returns caption for columns, or a blank string for unknown columns
		 * 
		 * @param column
		 *            -
		 *            number of column
		 */
		public String getColumnName(int column) {
			String columnName = "";
			switch (column) {
			case 0: {
				columnName = MessageUtils.lookupMessage("apptool.column.0.title");
				break;
			}
			case 1: {
				columnName = MessageUtils.lookupMessage("apptool.column.1.title");
				break;
			}
			case 2: {
				columnName = MessageUtils.lookupMessage("apptool.column.2.title");
				break;
			}
			case 3: {
				columnName = MessageUtils.lookupMessage("apptool.column.3.title");
				break;
			}
			case 4: {
				columnName = MessageUtils.lookupMessage("apptool.column.4.title");
				break;
			}
			}
			return columnName;
		}

		/**
		 * The checkbox column is editable; the action column is editable
		 * unless the item is an OS
		 */
		public boolean isCellEditable(int row, int column) {
			boolean ret = false;
			if (column == 0) {
				ret = true;
			} else if (column == 1) {
				Item item = (Item) getValueAt(row, column);
				// getValueAt returns the Item for column 1, so OS items keep their action fixed.
				ret = !item.isOS();
			}
			return ret;
		}

		/**
		 * Changes value in cell
		 * 
		 * @param aValue
		 *            -
		 *            new value
		 * @param row
		 *            -
		 *            row to change
		 * @param column
		 *            -
		 *            column to change
		 */
		public void setValueAt(Object aValue, int row, int column) {
			// A non-Boolean value unchecks the item.
			if (column == 0) {
				boolean selected = false;
				if (aValue instanceof Boolean) {
					selected = ((Boolean) aValue).booleanValue();
				}
				getFilteredItem(row).setSelected(selected);

			} else if (column == 1) {
				// The string is matched against ACTIONS to recover its index; for example, the
				// second entry sets action 1. A string with no match leaves the action unchanged.
				if (aValue != null && aValue instanceof String) {
					Item item = getFilteredItem(row);
					String action = (String) aValue;
					for (int i = 0; i < ACTIONS.length; ++i) {
						if (action.equals(ACTIONS[i])) {
							item.setAction(i);
						}
					}
				}
			}
		}

		/**
		 * The event index is a model index, but table rows are filtered indices, so the whole
		 * table is refreshed.
		 */
		public void itemRemoved(Model.ModelEvent e) {
			fireTableDataChanged();
		}

		public void itemAdded(Model.ModelEvent e) {
			fireTableDataChanged();

		}

		public void itemChanged(Model.ModelEvent e) {
			fireTableDataChanged();
		}
	}

	/**
	 * A single renderer serves every column, returning either its own check box, its own combo
	 * box, or itself as a label, depending on the column.
	 */
	private static class ItemCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * Alternating rows use 95% and 90% of the table background.
		 */
		private static final double shade1Pct = 0.95;
		private static final double shade2Pct = 0.90;
		private Color shade1;
		private Color shade2;
		private JCheckBox checkBox;
		private JComboBox comboBox;

		private ItemCellRenderer() {
			checkBox = new JCheckBox();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			comboBox = new JComboBox(ACTIONS);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Computed once, from the table's background at first render. For a white background
			// (255), shade1 is 242 and shade2 is 229 in each channel.
			if (shade1 == null) {
				Color background = table.getBackground();
				shade1 = new Color(Math.max((int)(background.getRed() * shade1Pct), 0),
						Math.max((int)(background.getGreen() * shade1Pct), 0),
						Math.max((int)(background.getBlue() * shade1Pct), 0));
				shade2 = new Color(Math.max((int)(background.getRed() * shade2Pct), 0),
						Math.max((int)(background.getGreen() * shade2Pct), 0),
						Math.max((int)(background.getBlue() * shade2Pct), 0));
			}

			JComponent c = null;
			// The tooltip is cleared because this label is reused for every cell; only columns 3
			// and 4 set their own.
			super.setToolTipText(null);
			switch (column) {
			case 0: {
				Boolean b = (Boolean) value;
				checkBox.setSelected(b.booleanValue());
				c = checkBox;
				break;
			}
			case 1: {
				Item item = (Item) value;
				int action = item.getAction();
				// An out-of-range action code is shown as the first action rather than indexing
				// past ACTIONS.
				if (action >= ACTIONS.length) {
					action = 0;
				}
				// Editable rows look like a combo box, while OS rows show the action as plain
				// text.
				if (table.isCellEditable(row, column)) {
					comboBox.setSelectedIndex(action);
					c = comboBox;
				} else {
					super.setHorizontalAlignment(SwingConstants.LEADING);
					super.setText(ACTIONS[action]);
					c = this;
				}
				break;
			}
			case 2: {
				Item item = (Item) value;
				super.setHorizontalAlignment(SwingConstants.CENTER);
				// OS images show no slot count.
				if (item.isOS()) {
					super.setText("");
				} else {
					super.setText(Integer.toString(item.getAppSlots()));
				}
				c = this;
				break;
			}
			case 3: {
				Item item = (Item) value;
				super.setHorizontalAlignment(SwingConstants.LEFT);
				// Shows either the device file name or an HTML error message from Item, with the
				// revision as the tooltip.
				super.setText(item.getDeviceFileNameSC());
				super.setToolTipText(item.getRevision());
				c = this;
				break;
			}
			case 4: {
				Item item = (Item) value;
				super.setHorizontalAlignment(SwingConstants.LEFT);
				super.setText(item.getHostFileName());
				super.setToolTipText(item.getHostFile());
				c = this;
				break;
			}
			}

			// Even rows take shade1 and odd rows take shade2, applied to whichever component was
			// chosen above.
			if (isSelected) {
				c.setBackground(table.getSelectionBackground());
				c.setForeground(table.getSelectionForeground());
			} else {
				c.setBackground((row % 2 == 0) ? shade1 : shade2);
				c.setForeground(table.getForeground());
			}
			return c;
		}
	}

	private class AppSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// The remove action is enabled only while at least one row is selected.
			Gui.this.guiActions.removeSelectedAction.setEnabled(Gui.this.table.getSelectedRowCount()>0);
		}
	}
}
