package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.AddStudentAction;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;
import com.ti.eps.nav.host.gui.utilities.DocumentSizeFilter;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.DuplicateUserNameException;
import com.ti.eps.nav.host.model.roster.InvalidInformationException;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.RosterElement;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * Wizard panel for adding and editing students.
 * 
 */
abstract class AddEditStudentPanel extends WizardPanel {

	private static final Logger logger = Logger.getLogger(AddEditStudentPanel.class.getName());

	/** Student passed in to panel */
	private Student inputStudent = null;

	/** Student that has been created or updated by the panel */
	private Student outputStudent = null;

	/** User name, nick name, and student ID fields */
	private JTextField userNameTextField, nickNameTextField, studentIDTextField;

	/** First name and last name fields */
	private JTextField firstNameTextField, lastNameTextField;

	/** Student classes field */
	private JTextArea classesField;

	/** Used to hold the UI object that should get focus when an error is reported */
	private JTextField errorField;

	/**
	 * List of period names to which the student should belong.
	 */
	private List classPeriodNames;

	/** "Reset Password" action button. */
	private JButton resetPasswordButton = null;

	/**
	 * Button that indicates that the student's password should be cleared. For an edit, it is only selectable after
	 * the "Reset" button has been pressed.
	 */
	private JRadioButton choosePasswordButton;

	/**
	 * Button that indicates that the typed password should be set on the student. For an edit, it is only selectable
	 * after the "Reset" button has been pressed.
	 */
	private JRadioButton setPasswordButton;

	/** Field containing the password to be set on the student. */
	private JTextField passwordTextField;

	/**
	 * Flag that indicates whether there is a transition in or out of the "changing password" state. This is used to
	 * effectively implement a "CHANGED" type of event for {@link JTextField}s (which is not normally supported).
	 */
	private boolean changingPassword;

	/**
	 * The new password typed for the student.
	 */
	private String passwordText = null;

	/** Button used to edit the student's class affiliations */
	private JButton editClassesButton;

	/** Add student button if we are adding a student at a time */
	private JButton addStudentButton;

	/** Whether or not we are allowing adding a student from this dialog */
	private boolean addEnabled = false;

	/**
	 * Creates a add/edit student panel for the wizard.
	 * 
	 * @param title
	 *            Name of the panel
	 * @param addEnabled
	 *            Indicates whether adding students from this panel is enabled
	 */
	public AddEditStudentPanel(String title, boolean addEnabled) {
		super(title);
		this.addEnabled = addEnabled;
		initUI();
	}

	/**
	 * Creates the User UI.
	 */
	private void initUI() {
		JComponent formPane = createUserForm();

		setLayout(new BorderLayout());
		add(formPane);
	}

	/**
	 * Creates and returns the panel with descriptive text for this wizard.
	 * 
	 * @return the label to display
	 */
	@SuppressWarnings("unused")
	private JComponent createUserLabel() {
		return new MultiLineLabel(MessageUtils.lookupMessage("editStudentDialog.description.text"));
	}

	/**
	 * Creates the form for entering user/password information.
	 * 
	 * @return the user form
	 */
	private JComponent createUserForm() {
		FormLayout layout;

		JPanel userFormPanel = new JPanel();
		// Rows alternate content and 11px gaps, so each field row is odd: 1, 3, 5, and so on; edit
		// mode uses eight content rows up to row 15, and add mode uses seven.
		layout = new FormLayout("right:pref, 5dlu, pref, 3dlu, pref, 3dlu, fill:pref:grow",
				"pref, 11px, pref, 11px, pref, 11px, pref, 11px, pref, 11px, pref, 11px, pref, 11px, pref");
		userFormPanel.setLayout(layout);

		CellConstraints cc = new CellConstraints();
		int row = 0;

		JLabel lastNameLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.firstNameLabel.text"));

		// The first and last name, nickname and student ID fields accept at most 48 characters,
		// while the user name and password fields accept 12, through DocumentSizeFilter.
		firstNameTextField = new JTextField(32);
		AbstractDocument doc = (AbstractDocument) firstNameTextField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(48));

		lastNameLabel.setLabelFor(firstNameTextField);
		// row starts at 0, so the first field goes in row 1; each later field adds 2 to skip the
		// gap row.
		row++;
		userFormPanel.add(lastNameLabel, cc.xy(1, row));
		userFormPanel.add(firstNameTextField, cc.xyw(3, row, 5));

		JLabel userLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.lastNameLabel.text"));

		lastNameTextField = new JTextField(32);
		doc = (AbstractDocument) lastNameTextField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(48));

		userLabel.setLabelFor(lastNameTextField);
		row += 2;
		userFormPanel.add(userLabel, cc.xy(1, row));
		userFormPanel.add(lastNameTextField, cc.xyw(3, row, 5));

		JLabel userNameLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.userNameLabel.text"));
		userNameTextField = new JTextField(12);
		// The user name field is given the localized label text as its component name.
		userNameTextField.setName(MessageUtils.lookupMessage("editStudentDialog.userNameLabel.text"));
		doc = (AbstractDocument) userNameTextField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(12));

		userNameLabel.setLabelFor(userNameTextField);
		row += 2;
		userFormPanel.add(userNameLabel, cc.xy(1, row));
		userFormPanel.add(userNameTextField, cc.xy(3, row));

		JLabel passwordLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.passwordLabel.text"));
		row += 2;
		userFormPanel.add(passwordLabel, cc.xy(1, row));
		// when editing, the password controls are only enabled after "Reset" is pressed
		if (!addEnabled) {
			resetPasswordButton = new JButton(MessageUtils.lookupMessage("editStudentDialog.password.reset.text"));
			resetPasswordButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reset is one-way for this panel: it enables the password controls and
					// disables itself, and nothing in this class enables Reset again.
					choosePasswordButton.setEnabled(true);
					setPasswordButton.setEnabled(true);
					passwordTextField.setEnabled(true);
					resetPasswordButton.setEnabled(false);
				}
			});
			userFormPanel.add(resetPasswordButton, cc.xy(3, row));
			row += 2;
		}
		choosePasswordButton = new JRadioButton(MessageUtils.lookupMessage("editStudentDialog.choosePassword.button.text"));
		userFormPanel.add(choosePasswordButton, cc.xy(3, row));
		setPasswordButton = new JRadioButton();
		// The Set radio button is not focusable; it is selected by typing in the password field,
		// and keyboard focus moves straight to that field.
		setPasswordButton.setFocusable(false);
		userFormPanel.add(setPasswordButton, cc.xy(5, row));

		passwordTextField = new JTextField(12);
		passwordTextField.setName("passwordTextField");
		userFormPanel.add(passwordTextField, cc.xy(7, row));

		ButtonGroup passwordGroup = new ButtonGroup();
		passwordGroup.add(choosePasswordButton);
		passwordGroup.add(setPasswordButton);

		passwordTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// setText here runs before changingPassword is set, so clearing the mask does not
				// overwrite passwordText or select the Set button.
				passwordTextField.setText("");
				// Focus gain clears the visible mask and starts capture mode, so only text typed
				// during this focus period is copied into passwordText by the document listener.
				changingPassword = true;
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Capture mode ends before the mask is written, so putting the asterisks into the
				// field never replaces the real typed password.
				changingPassword = false;
				/*
				 * mask the field, showing placeholder characters only if a password has been typed.
				 */
				if ((passwordText != null) && (!passwordText.equals(""))) {
					passwordTextField.setText("************");
				} else {
					passwordTextField.setText("");
				}
			}
		});
		passwordTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent de) {
				// Any text change made while the field has focus counts as choosing a typed
				// password, so the Set radio button is selected automatically.
				if (changingPassword) {
					passwordText = passwordTextField.getText();
					setPasswordButton.setSelected(true);
				}
			}

			@Override
			public void insertUpdate(DocumentEvent de) {
				/*
				 * documents with no current state fire an insert when something is put in them.
				 */
				if (changingPassword) {
					passwordText = passwordTextField.getText();
					setPasswordButton.setSelected(true);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent de) {
				if (changingPassword) {
					passwordText = passwordTextField.getText();
					setPasswordButton.setSelected(true);
				}
			}
		});
		doc = (AbstractDocument) passwordTextField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(12));
		// Edit mode starts with the password controls disabled; setStudentData uses
		// choosePasswordButton.isEnabled() to tell whether Reset was pressed.
		if (!addEnabled) {
			// start without any reset features enabled
			choosePasswordButton.setEnabled(false);
			setPasswordButton.setEnabled(false);
			passwordTextField.setEnabled(false);
		}

		JLabel nickNameLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.nickNameLabel.text"));
		nickNameTextField = new JTextField(32);
		doc = (AbstractDocument) nickNameTextField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(48));

		nickNameLabel.setLabelFor(nickNameTextField);
		row += 2;
		userFormPanel.add(nickNameLabel, cc.xy(1, row));
		userFormPanel.add(nickNameTextField, cc.xyw(3, row, 5));

		JLabel studentIDLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.studentIDLabel.text"));
		studentIDTextField = new JTextField(32);
		doc = (AbstractDocument) studentIDTextField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(48));

		studentIDLabel.setLabelFor(studentIDTextField);
		row += 2;
		userFormPanel.add(studentIDLabel, cc.xy(1, row));
		userFormPanel.add(studentIDTextField, cc.xyw(3, row, 5));

		JLabel classesLabel = new JLabel(MessageUtils.lookupMessage("editStudentDialog.classesLabel.text"));

		// This text area only displays the class list: it cannot take focus or be edited, and it
		// is given the panel's background and font so it looks like a label.
		classesField = new JTextArea(1, 10);
		classesField.setBackground(userFormPanel.getBackground());
		classesField.setFocusable(false);
		classesField.setEditable(false);
		classesField.setLineWrap(true);
		classesField.setWrapStyleWord(true);
		classesField.setFont(userFormPanel.getFont());

		classesLabel.setLabelFor(classesField);

		JScrollPane scrollPanel = new JScrollPane(classesField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPanel.setBorder(null);

		editClassesButton = new JButton(new EditStudentClassesAction());

		row += 2;
		userFormPanel.add(classesLabel, cc.xy(1, row));
		userFormPanel.add(scrollPanel, cc.xyw(3, row, 3));
		userFormPanel.add(editClassesButton, cc.xyw(7, row, 1));

		return userFormPanel;
	}

	/**
	 * Returns the default button
	 */
	@Override
	public JButton getDefaultButton() {
		// In edit mode this returns null, because addStudentButton is created only by
		// getAdditionalWizardControls when adding is enabled.
		return addStudentButton;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel#getAdditionalWizardControls()
	 */
	@Override
	protected List getAdditionalWizardControls() {
		if (addEnabled) {
			addStudentButton = new JButton(new AddShowingStudentAction());
			List buttonList = new ArrayList();
			buttonList.add(addStudentButton);
			return buttonList;
		} else {
			return null;
		}
	}

	/**
	 * Action for adding another student from the dialog in "showing students" mode.
	 * 
	 */
	private class AddShowingStudentAction extends BaseAbstractAction {

		public AddShowingStudentAction() {
			super("action.addNextStudent");
		}

		/*
		 * (non-Javadoc)
		 * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The student is added only after verifyData has rebuilt outputStudent without error;
			// the AddStudent action is looked up by name from the application's action manager.
			if (verifyData()) {
				AddStudentAction action = (AddStudentAction) Application.getInstance().getActionManager().getAction("AddStudent");
				action.addStudent();
			}
		}

	}

	/**
	 * Retrieves the student.
	 * 
	 * @return Student with new data
	 */
	public Student getStudent() {
		// Validation errors are swallowed here, so the result can be null or data from an earlier
		// successful call; ok() and verifyData are the paths that report errors.
		try {
			setStudentData();
		} catch (Exception e) {
			// ignored
		}
		return outputStudent;
	}

	/**
	 * Retrieves the student's class period names.
	 * 
	 * @return List of period names to which student should belong
	 */
	public List getClassPeriodNames() {
		return classPeriodNames;
	}

	/**
	 * Sets the student's class period names.
	 * 
	 * @param names
	 *            List of period names to which student should belong
	 */
	public void setClassPeriodNames(List names) {
		this.classPeriodNames = names;

		updateClassPeriodNamesUI();
	}

	/**
	 * Sets the student and updates the UI. If there is no current student, sets up for adding one.
	 * 
	 * @param student
	 *            Student to be edited
	 */

	public void setStudent(Student student) {
		inputStudent = student;
		outputStudent = null;

		// Class names are rebuilt from the student's parent ClassPeriod elements; a null student
		// gives an empty list.
		setClassPeriodNames(student);

		// Every load resets the password choice to Choose and drops any typed password from an
		// earlier student.
		choosePasswordButton.setSelected(true);

		passwordTextField.setText("");
		passwordText = null;

		if (student != null) {
			UserInfo userInfo = student.getUserInfo();

			if (userInfo != null) {
				userNameTextField.setText(userInfo.getUserName());
			}

			nickNameTextField.setText(student.getName().getNickName());
			studentIDTextField.setText(student.getStudentID());
			firstNameTextField.setText(student.getName().getFirstName());
			lastNameTextField.setText(student.getName().getLastName());
			// The mask is shown only when the student has a stored password, meaning a non-empty
			// cipher text.
			if (userInfo != null && !userInfo.getPasswordCipherText().equals("")) {
				passwordTextField.setText("************");
			}
		}

		else {
			userNameTextField.setText("");
			nickNameTextField.setText("");
			studentIDTextField.setText("");
			firstNameTextField.setText("");
			lastNameTextField.setText("");
			// Only the add path clears the fields and moves focus to the first name; when editing
			// a student without UserInfo, the user name field keeps its previous text.
			firstNameTextField.requestFocus();
		}
	}

	/*
	 * Creates/updates the student object with data from the UI.
	 */
	private void setStudentData() throws Exception {
		PersonName name = new PersonName(getFirstName(), getLastName(), getNickName());

		UserInfo userInfo;

		if (inputStudent == null) {
			userInfo = new UserInfo(getUserName(), "");
		} else {
			// The stored UserInfo is cloned so that a failed validation never alters the student
			// being edited; only outputStudent receives the changes.
			userInfo = (UserInfo) inputStudent.getUserInfo().clone();
			userInfo.setUserName(getUserName());
		}
		// Password is written only when adding (no reset button exists) or after Reset has enabled
		// the radio buttons; otherwise the cloned UserInfo keeps the stored password unchanged.
		if ((resetPasswordButton == null) || choosePasswordButton.isEnabled()) {
			if (choosePasswordButton.isSelected()) {
				userInfo.setPasswordCipherText("");
			}
			if (setPasswordButton.isSelected()) {
				// While the field has focus the document listener may not have copied the latest
				// text yet, and once focus is lost the field shows the mask, so the live text is
				// read only when it is the focus owner.
				if (passwordTextField.isFocusOwner()) {
					passwordText = passwordTextField.getText();
				}
				// passwordText is the last typed value, never the twelve-asterisk mask; it can
				// still be null if Set was selected without typing.
				userInfo.setPassword(passwordText);
			}
		} else {
			/*
			 * nothing to do is ok - this means that the dialog is editing a student without a password reset, so
			 * the password is left unchanged.
			 */
		}

		// outputStudent is reused on later calls so that repeated verify attempts update one
		// object; setStudent resets it to null.
		if (outputStudent == null) {
			outputStudent = new Student(name, userInfo);
		} else {
			outputStudent.setName(name);
			outputStudent.setUserInfo(userInfo);
		}

		outputStudent.setStudentID(getStudentID());
	}

	/**
	 * Retrieves the user name from user name field.
	 * 
	 * @return User name enterd into the user name field
	 */
	private String getUserName() {
		return userNameTextField.getText();
	}

	/**
	 * Retrieves the student ID from student ID field.
	 * 
	 * @return Student ID enterd into the student ID field
	 */
	private String getStudentID() {
		return studentIDTextField.getText();
	}

	/**
	 * Retrieves the nick name from nick name field.
	 * 
	 * @return Nick name enterd into the nick name field
	 */
	private String getNickName() {
		return nickNameTextField.getText();
	}

	/**
	 * Retrieves the first name from first name field.
	 * 
	 * @return Frist name entered into the first name field
	 */
	private String getFirstName() {
		return firstNameTextField.getText();
	}

	/**
	 * Retrieves the last name from last name field.
	 * 
	 * @return Last name enterd into the last name field
	 */
	private String getLastName() {
		return lastNameTextField.getText();
	}

	/**
	 * Executes Edit Student Classes Action.
	 * 
	 */
	private class EditStudentClassesAction extends BaseAbstractAction {

		private EditStudentClassesDialog wizard;

		public EditStudentClassesAction() {
			super("action.editStudentClasses");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			editStudentClasses();
		}

		private void editStudentClasses() {
			// The parent window is cast to Dialog, so this panel must be inside a dialog window.
			Dialog parent = (Dialog) SwingUtilities.getWindowAncestor(AddEditStudentPanel.this);
			wizard = new EditStudentClassesDialog(parent);
			wizard.pack();
			wizard.setLocationRelativeTo(parent);
			// show() blocks because the dialog is modal (super(parent, true)), so the status can
			// be read right after it returns.
			wizard.show();

			// status 1 means the dialog was confirmed
			if (wizard.getStatus() == 1) {
				AddEditStudentPanel.this.setClassPeriodNames(wizard.getClassPeriodNames());
			}
		}
	}

	private class EditStudentClassesDialog extends WizardDialog {
		private EditStudentClassesPanel editStudentClassesPanel;

		public EditStudentClassesDialog(Dialog parent) {
			super(parent, true);
			initUI();
		}

		public List getClassPeriodNames() {
			return editStudentClassesPanel.getClassPeriodNames();
		}

		private void initUI() {
			editStudentClassesPanel = new EditStudentClassesPanel();
			addWizardPanel(editStudentClassesPanel);
		}

	}

	private class EditStudentClassesPanel extends WizardPanel {
		private List checkboxes;

		public EditStudentClassesPanel() {
			// The title uses the nickname as it is currently typed, not the saved one.
			super(MessageUtils.formatMessage("editStudentClassesDialog.title.label", getNickName()));
			initUI();
		}

		public List getClassPeriodNames() {
			List names = new ArrayList();

			if (checkboxes != null) {
				Iterator iter = checkboxes.iterator();
				while (iter.hasNext()) {
					JCheckBox box = (JCheckBox) iter.next();
					if (box.isSelected()) {
						names.add(box.getText());
					}
				}
			}

			return names;
		}

		private void initUI() {
			List classPeriods = Application.getInstance().getHostModelManager().getRoster().getClassPeriods();

			// The rows are a top gap, the prompt row and a 4dlu gap, followed by a 1dlu gap and a
			// row for each class period, then a closing gap.
			StringBuffer rowSpec = new StringBuffer();
			rowSpec.append("0dlu, d, 4dlu");
			for (int i = 0; i < classPeriods.size(); i++) {
				rowSpec.append(", 1dlu, d");
			}
			rowSpec.append(", 0dlu");

			JPanel editStudentClassesPanel = this;
			editStudentClassesPanel.setLayout(new BorderLayout());

			FormLayout layout;
			JPanel classAssociationPanel = new JPanel();
			layout = new FormLayout("4dlu, fill:pref:grow, 4dlu", rowSpec.toString());
			classAssociationPanel.setLayout(layout);
			CellConstraints cc = new CellConstraints();

			JLabel editClassesPromptLabel = new JLabel(MessageUtils.formatMessage(
					"editStudentClassesDialog.editClassesPropmtLabel.text", getNickName()));

			checkboxes = new ArrayList();
			for (int i = 0; i < classPeriods.size(); i++) {
				String className = ((ClassPeriod) classPeriods.get(i)).getName().getName();

				// A box starts checked when its period name is already in the panel's list; names
				// are compared as exact strings.
				JCheckBox checkBox = new JCheckBox(className,
						AddEditStudentPanel.this.getClassPeriodNames().contains(className));
				checkboxes.add(checkBox);

				// Checkbox i goes in row 5 + 2i; for example, the first three go in rows 5, 7 and
				// 9, just after their 1dlu gap rows.
				classAssociationPanel.add(checkBox, cc.xy(2, 5 + (2 * i)));
			}

			JScrollPane scrollPanel = new JScrollPane(classAssociationPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			editStudentClassesPanel.add(editClassesPromptLabel, BorderLayout.NORTH);
			editStudentClassesPanel.add(scrollPanel, BorderLayout.SOUTH);

			// getWidth() is probably still 0 at this point because the label has not been laid out
			// yet, so only the 250-pixel height takes effect.
			scrollPanel.setPreferredSize(new Dimension(editClassesPromptLabel.getWidth(), 250));
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean ok() {
			// Confirming is refused when no class is checked, so a student always keeps at least
			// one class from this dialog.
			if (getClassPeriodNames().size() == 0) {
				JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(),
						MessageUtils.lookupMessage("error.noClassesForStudent.text"),
						MessageUtils.lookupMessage("error.noClassesForStudent.title"), JOptionPane.WARNING_MESSAGE);
				return false;
			}

			return super.ok();
		}
	}

	/*
	 * Updates the UI with student's class period names.
	 */
	private void updateClassPeriodNamesUI() {
		List names = getClassPeriodNames();

		classesField.setText("");
		Iterator i = names.iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			classesField.append(name);

			if (i.hasNext()) {
				classesField.append("; ");
			}
		}

		// The caret is moved back to the start so the scroll pane shows the beginning of a long,
		// wrapped list.
		classesField.setCaretPosition(0);
	}

	private void setClassPeriodNames(Student student) {
		classPeriodNames = new ArrayList();
		if (student != null) {
			RosterElement element;
			Iterator i = student.getParents().iterator();
			while (i.hasNext()) {
				element = (RosterElement) i.next();
				if (element instanceof ClassPeriod) {
					// toString() is used here, while the edit dialog compares against
					// getName().getName(); both must give the same text for existing classes to
					// show as checked.
					classPeriodNames.add(element.toString());
				}
			}
		}

		updateClassPeriodNamesUI();
	}

	/*
	 * @see com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel#ok
	 */
	@Override
	public boolean ok() {
		if (verifyData()) {
			return super.ok();
		} else {
			return false;
		}

	}

	/**
	 * Verifies the student information.
	 * 
	 * @return true if the data pass the validation; otherwise, false.
	 */
	private boolean verifyData() {
		boolean success = false;

		// Create/update a student with data in the UI
		try {
			setStudentData();
			success = true;

		} catch (InvalidInformationException ex) {
			String title;
			String text;

			// Set the field that should get focus when the user closes the
			// error dialog.
			errorField = firstNameTextField;

			// Exception types 1 to 5 map to first name, last name, nickname, user name and
			// password; any other type shows a generic message.
			if (ex.getType() == InvalidInformationException.FIRST_NAME) {
				text = MessageUtils.formatMessage("error.invalidStudentFirstName.text", ex.getInvalidString());

			} else if (ex.getType() == InvalidInformationException.LAST_NAME) {
				text = MessageUtils.formatMessage("error.invalidStudentLastName.text", ex.getInvalidString());

				errorField = lastNameTextField;
			} else if (ex.getType() == InvalidInformationException.NICK_NAME) {
				text = MessageUtils.formatMessage("error.invalidStudentNickName.text", ex.getInvalidString());

				errorField = nickNameTextField;
			} else if (ex.getType() == InvalidInformationException.PASSWORD) {
				text = MessageUtils.formatMessage("error.invalidStudentPassword.text", ex.getInvalidString());

				errorField = passwordTextField;
			} else if (ex.getType() == InvalidInformationException.USER_NAME) {
				text = MessageUtils.formatMessage("error.invalidStudentUserName.text", ex.getInvalidString());

				errorField = userNameTextField;
			} else {
				text = MessageUtils.formatMessage("error.invalidStudentData.text", ex.getInvalidString());
				AddEditStudentPanel.logger.fine("Missing type of invalid student data");
			}

			title = MessageUtils.lookupMessage("error.invalidStudentData.title");
			JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), text, title,
					JOptionPane.WARNING_MESSAGE);

			/*
			 * This code ensures that the field gets focus only after the dialog box has been disposed of.
			 */
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					errorField.requestFocus();
				}
			});

		} catch (DuplicateUserNameException ex) {
			String text;
			String title;

			text = MessageUtils.formatMessage("error.dupUserName.text", getUserName());
			title = MessageUtils.lookupMessage("error.dupUserName.title");

			errorField = userNameTextField;

			JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), text, title,
					JOptionPane.WARNING_MESSAGE);

			/*
			 * This code ensures that the field gets focus only after the dialog box has been disposed of.
			 */
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					errorField.requestFocus();
				}
			});

		} catch (Exception ex) {
			AddEditStudentPanel.logger.log(Level.WARNING, "couldn't edit student", ex);
			// This dialog uses the panel as its parent, while the branches above use the
			// application frame.
			JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(),
					MessageUtils.lookupMessage("error.invalidStudentData.title"), JOptionPane.WARNING_MESSAGE);
		}

		return success;
	}

}
