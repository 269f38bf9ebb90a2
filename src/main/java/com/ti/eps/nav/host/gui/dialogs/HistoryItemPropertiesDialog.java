package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.OpenHistoryItemLocationAction;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.Student;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * 
 * HistoryItemPropertiesDialog is a dialog that is used to display the history of
 * each queue item.
 *
 */
public class HistoryItemPropertiesDialog extends JDialog {

	/** Contains the ClassQueueHistoryElement (properties) to use */
	private ClassQueueHistoryElement cqhe;

	/** Set up the locationAction that will open up the file if clicked */
	private final OpenHistoryItemLocationAction openLocationAction;

	/** Handle the close action. **/
	private final Action closeAction;

	/** Content panel, where all JComponents are contained */
	private JPanel content;

	/** Text field that contains text of the path location of the class queue item */
	private JTextField pathLocation;

	/**
	 * Creates the dialog, taking in a ClassQueueHistoryElement to be used for
	 * populating the File Properties panel.
	 * 
	 * @param cqhe
	 *            The ClassQueueHistoryElement to be used.
	 */
	public HistoryItemPropertiesDialog(ClassQueueHistoryElement cqhe) {
		// The dialog is modal and owned by the application frame. Its position is later set
		// relative to that owner.
		super(Application.getInstance().getGui().getAppFrame(), true);

		// Store the given Class Queue History Element
		this.cqhe = cqhe;

		// Get the OpenLocation action
		openLocationAction = (OpenHistoryItemLocationAction) Application.getInstance().getActionManager()
				.getAction("OpenHistoryItemLocation");

		// The Escape key binding, the Close button and the Open button all share this one action,
		// so each of them disposes the dialog in the same way.
		closeAction = new AbstractAction(MessageUtils.lookupMessage("history.props.close.text")) {

			@Override
			public void actionPerformed(ActionEvent ev) {
				dispose();
			}
		};

		// The content is built only after openLocationAction and closeAction have been assigned,
		// because createContent and its listeners read both of them.
		getContentPane().add(createContent());

		// Setup key stroke for closing the dialog on escape.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child component has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", closeAction);

		// Pack before positioning, so the dialog is placed using its final size.
		pack();
		setLocationRelativeTo(getOwner());

	}

	/**
	 * Creates the main panel for the dialog.
	 * 
	 * @return JPanel that is all components.
	 */
	private JPanel createContent() {
		// Main content panel.
		content = new JPanel(new BorderLayout());
		// Insets of 12 pixels on the top and left and 11 on the bottom and right.
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));

		// Create the form layout to be used
		FormLayout layout = new FormLayout("right:pref, 4dlu, 100dlu, 2dlu, p", "p, " + // title
																							// label
				"8dlu" // bottom padding
		);
		CellConstraints constraints = new CellConstraints();

		// Set up "OpenLocationPanel" elements
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("history.props.border.openLocation")));

		// Create the "PathLocation:" label
		JLabel opLocLabel = getLabel(MessageUtils.lookupMessage("history.props.pathLocation.text"));

		// Create the "pathLocation" text field
		pathLocation = new JTextField();
		pathLocation.setEditable(false);
		opLocLabel.setLabelFor(pathLocation);

		// Create the "Open" button to be used in this dialog
		JButton openButton = new JButton(openLocationAction);
		// Besides running the open action, a click on the Open button also closes the dialog.
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				closeAction.actionPerformed(ae);
			}
		});

		// Add the components to the panel
		panel.add(opLocLabel, constraints.xy(1, 1));
		// Column 3 is the fixed 100dlu cell and column 5 is the preferred-width cell. Columns 2
		// and 4 are gaps.
		panel.add(pathLocation, constraints.xy(3, 1));
		panel.add(openButton, constraints.xy(5, 1));

		// Set the location and title Strings
		setLocation();

		JButton okButton = new JButton(closeAction);

		// Add all components to the main panel
		content.add(panel, BorderLayout.NORTH);

		// Add "fileProperties", "Status", and "Class History" elements
		content.add(addDetails(), BorderLayout.CENTER);

		content.add(ButtonBarFactory.buildCloseBar(okButton), BorderLayout.SOUTH);
		// Enter triggers Close, the same as the Escape key.
		getRootPane().setDefaultButton(okButton);

		return content;
	}

	/**
	 * Method to set the location of the pathLocation JTextField.
	 */
	private void setLocation() {
		// Set up the open location action to easily get the path to the file
		// (if it exists)
		openLocationAction.setClassQueueHistoryElement(cqhe);

		// The path comes from the action after it has been given cqhe, so
		// setClassQueueHistoryElement must be called first.
		File file = openLocationAction.pathToLocation();
		File tempDir = new File(System.getProperty("java.io.tmpdir"));

		// A location equal to the system temp directory is shown as an empty field rather than as
		// a path.
		if (file != null && file.getAbsolutePath().equals(tempDir.getAbsolutePath())) {
			file = null;
		}

		pathLocation.setText((file != null) ? file.toString() : "");

		// When cqhe is null, the title is built with an empty name.
		String fileName = (cqhe != null) ? cqhe.getDisplayName().toString() : "";

		setTitle(MessageUtils.formatMessage("history.props.title", fileName));
	}

	/**
	 * Adds the file and status details for the ClassQueueHistoryElement.
	 * 
	 * @return JPanel to be used for the file properties, status, and class
	 *         history.
	 */
	private JPanel addDetails() {
		boolean isLearningCheck = false;
		// Fields specific to learning check files
		String learningCheckCreator = null;
		String learningCheckType = null;
		String fileSize;
		// Get the objectName.
		String fileName = cqhe.getObjectName().toString();
		fileSize = "";

		// Check to see if the path filename is null.
		if (null != cqhe.getPathFilename()) {
			long size = new File(cqhe.getPathFilename()).length();
			NumberFormat formatter = new DecimalFormat("#.###");
			// The size is shown in Kb only when it is above 1000 bytes. For example, 2500 bytes
			// shows as "2.5 Kb", while 800 bytes and exactly 1000 bytes show as "800 b" and "1000
			// b".
			double ret = (double) size / 1000;
			formatter.format(ret);
			// Show the size in Kb or in bytes
			if (ret > 1) {
				fileSize = ret + " Kb";
			} else {
				fileSize = size + " b";
			}
		}

		// Check to see if fileName ends with EDC suffix
		if (fileName.toLowerCase().endsWith(".edc")) {
			File f = null;
			isLearningCheck = true;
			// The creator name is the text after the last backslash. When there is no backslash,
			// lastIndexOf returns -1 and the whole path is kept.
			learningCheckCreator = cqhe.getPathFilename().substring(cqhe.getPathFilename().lastIndexOf('\\') + 1,
					cqhe.getPathFilename().length());
			learningCheckType = MessageUtils.lookupMessage("history.props.learningCheckCreator.type");
		}

		// String used to show the date sent/collected/deleted
		String interactionDate = "";
		String status;		
		Date date = cqhe.getAddedToQueue();
		
		// Get the list of students for this item
		List<String> unitIdList = cqhe.getRecipientList();
		
		// Get the number of students
		int studentCount = 0;
		// A null recipient list counts as zero students, which gives an empty status table.
		if (unitIdList != null) {
			studentCount = unitIdList.size();
		}
		
		// Get the count from the class history item
		int numParticipated = cqhe.countComplete();
		String count = null;
		String[] columnNames;
		
		// Set the status text in the GUI
		status = numParticipated + " of " + studentCount;
		
		// Set up the column labels; the second label depends on the action
		columnNames = new String[] { MessageUtils.lookupMessage("history.props.statusTable.targeted"), null };
		// Action 3: slide displayed
		if (cqhe.getAction() == 3) {
			columnNames = new String[] { MessageUtils.lookupMessage("history.props.statusTable.targeted"),
					MessageUtils.lookupMessage("history.props.statusTable.participated") };

			// A displayed slide has no file behind it, so the name and size are shown as "N/A".
			interactionDate = MessageUtils.lookupMessage("history.props.details.dateSent");
			fileName = "N/A";
			fileSize = "N/A";

		}
		// Action 0: sent
		else if (cqhe.getAction() == 0) {
			columnNames = new String[] { MessageUtils.lookupMessage("history.props.statusTable.targeted"),
					MessageUtils.lookupMessage("history.props.statusTable.received") };
			interactionDate = MessageUtils.lookupMessage("history.props.details.dateSent");
		}
		// Action 1: collected
		else if (cqhe.getAction() == 1) {
			columnNames = new String[] { MessageUtils.lookupMessage("history.props.statusTable.targeted"),
					MessageUtils.lookupMessage("history.props.statusTable.collected") };

			interactionDate = MessageUtils.lookupMessage("history.props.details.dateCollected");
		}
		// Action 2: deleted
		else if (cqhe.getAction() == 2) {
			columnNames = new String[] { MessageUtils.lookupMessage("history.props.statusTable.targeted"),
					MessageUtils.lookupMessage("history.props.statusTable.deleted") };
			interactionDate = MessageUtils.lookupMessage("history.props.details.dateDeleted");

		}

		// Add the students to the table

		// Create the table data for the Status field
		Object[][] studentStatuses = new Object[studentCount][2];

		int i = 0;
		// Each row holds a name (or a raw id) and a yes/no value, in the same order as the
		// recipient list.
		for (i = 0; i < studentCount; i++) {
			Student student = Application.getInstance().getHostModelManager().getRoster()
					.getStudentById(unitIdList.get(i));
			String learnerName[] = new String[2];

			String isReceived = null;

			// User status 2 means the student's response was received
			isReceived = (cqhe.getUserStatus(unitIdList.get(i)) == 2)
					? MessageUtils.lookupMessage("history.props.statusTable.yes")
					: MessageUtils.lookupMessage("history.props.statusTable.no");

			if (student != null) {
				// Set the name of the Student. (FirstName + LastName initial)..
				learnerName[0] = student.getFirstName();
				// A student is shown as the first name plus the last-name initial, for example
				// "Ana" and "Smith" become "Ana S".
				learnerName[0] = learnerName[0] + " " + student.getLastName().charAt(0);

				studentStatuses[i] = new Object[] { (Object) learnerName[0], isReceived };
			}
			else {
				// Unknown student: show the raw id instead
				studentStatuses[i] = new Object[] { unitIdList.get(i), isReceived };
			}
		}

		StatusTable table = new StatusTable(studentStatuses, columnNames);
		JScrollPane scroller = new JScrollPane(table);

		// Create the form layout to be used
		String rowSpecs = "p, " + // title label
				"4dlu, p, " + // title label
				"4dlu, p, " + // title label
				"4dlu, p, " + // title label
				"4dlu, " + "pref:grow, " + // table component
				"6dlu"; // bottom padding

		// Check to see if the file is a learning check request.
		if (isLearningCheck == true) {
			// A learning check adds two label rows, for the creator and the type, before the table
			// row.
			rowSpecs = "p, " + // title label
					"4dlu, p, " + // title label
					"4dlu, p, " + // title label
					"4dlu, p, " + // title label
					"4dlu, p, " + // title label
					"4dlu, p, " + // title label
					"4dlu, " + "pref:grow, " + // table component
					"6dlu"; // bottom padding

		}
		// The content sits in column 2, between two 20dlu margins.
		FormLayout layout = new FormLayout("20dlu, left:pref, 20dlu", rowSpecs);
		layout.setRowGroups(new int[][] { { 1, 3, 5, 7 } });

		JPanel properties = new JPanel(layout);
		properties
				.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("history.props.border.fileProperties")));

		CellConstraints constraints = new CellConstraints();

		// Labels for the Name
		int row = 1;
		// Labels go on the odd rows 1, 3, 5, 7 (and 9, 11 for a learning check), because the even
		// rows are 4dlu gaps. Each added row must therefore advance row by 2.
		properties.add(getLabel(MessageUtils.lookupMessage("history.props.details.name") + fileName), constraints.xy(2, row));

		// Labels for the Size
		row += 2;
		properties.add(getLabel(MessageUtils.lookupMessage("history.props.details.size") + fileSize), constraints.xy(2, row));

		// Labels for the Date Sent
		row += 2;
		properties.add(getLabel(interactionDate + date.toString()), constraints.xy(2, row));

		// Labels for the status
		row += 2;

		properties.add(getLabel(MessageUtils.lookupMessage("history.props.details.status") + cqhe.getStatus()),
				constraints.xy(2, row));
		if (isLearningCheck) {
			row += 2;
			properties.add(getLabel(MessageUtils.lookupMessage("history.props.details.appVarName") + learningCheckCreator),
					constraints.xy(2, row));
			row += 2;
			properties.add(getLabel(MessageUtils.lookupMessage("history.props.details.appVarType") + learningCheckType),
					constraints.xy(2, row));
		}
		// Add the "Status" table
		row += 2;
		// The table lands on the pref:grow row: row 9 normally, or row 13 for a learning check.
		properties.add(scroller, constraints.xy(2, row));

		return properties;
	}

	/**
	 * Get the JLabel with the given "labelText".
	 * 
	 * @param labelText
	 *            The text to be applied to the label.
	 * @return JLabel with the given text
	 */
	private JLabel getLabel(final String labelText) {
		return new JLabel(labelText);
	}

	/**
	 * 
	 * StatusTable is a sub-class that sets up the Student and Status table.
	 *   
	 */
	private class StatusTable extends JTable {

		/**
		 * Sets up the table given the specified object information and column
		 * names.
		 * 
		 * @param objects
		 *            List of Student information to be stored in the table.
		 * @param columnNames
		 *            Column names (Student and RespondedTo).
		 */
		StatusTable(Object[][] objects, Object[] columnNames) {
			super(objects, columnNames);
			// The table is display only, so it takes no focus and allows no cell selection.
			setFocusable(false);
			setCellSelectionEnabled(false);

			// Determine the width of the ScrollViewPort
			final int totalWidth = 300;
			final int totalHeight = 200;

			// The viewport asks for 300x200 pixels, and the scroll pane scrolls any rows beyond
			// that.
			this.setPreferredScrollableViewportSize(new Dimension(totalWidth, totalHeight));
		}
	}
}
