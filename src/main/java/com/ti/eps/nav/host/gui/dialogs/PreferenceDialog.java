/*
 * Builds and runs a modal dialog that edits the roster teacher's login name and password, plus two
 * application options kept by the PropertyManager. showModalDialog constructs it: the fields are
 * laid out and loaded with current values, listeners are attached, and then the dialog is shown
 * and blocks until closed. While passwordText is null, the password field shows a fixed mask,
 * which means the stored cipher text is kept. Focusing the field switches to fresh entry, tracked
 * by changingPassword and passwordText. OK runs commit, which checks permission, rejects names
 * already used by students, builds a new UserInfo and stores both options.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.model.roster.DuplicateUserNameException;
import com.ti.eps.nav.host.model.roster.InvalidInformationException;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.propertyManager.PropertyManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * PreferenceDialog is for setting application preferences.
 *
 */
@SuppressWarnings("serial")
public class PreferenceDialog extends JDialog implements ActionListener,
        FocusListener {

    /**
     * Used only by focusLost, to trace each focus-lost event at FINEST level.
     */
    private static final Logger log = Logger.getLogger("gui.pref");

    /**
     * Supplies the teacher whose UserInfo is read when the dialog opens and replaced or cleared by
     * commit.
     */
    private final Roster roster;

    /**
     * Document listener on both text fields; actionPerformed clears its ignore flag after an Apply
     * command.
     */
    private FieldsModifiedListener fieldListener;

    /**
     * Name as loaded at open time; commit compares against it to detect a rename by someone who
     * may not modify the teacher.
     */
    private String initialUsername;

    private JTextField username;

    /**
     * Typed as JTextField but holds a JPasswordField; the code reads it through getText.
     */
    private JTextField password;

    /**
     * Null means no new password was typed, so commit copies the stored cipher text. Empty means
     * the field was focused but left blank. Anything else is the newly typed password.
     */
    private String passwordText = null;

    /**
     * True only while the password field has focus, so text set by code, such as the mask, is
     * never recorded as a typed password.
     */
    private boolean changingPassword = false;

    /**
     * Initialised from and saved back to the PropertyManager's default force-from-host setting.
     */
    private JCheckBox forceFromHost;

    /**
     * Enabled only while a user name is present; its state is saved by commit either way.
     */
    private JCheckBox teacherInClassView;

    private JButton reset;

    private JButton ok;

    /**
     * focusLost skips validation when focus moves to this button, so the user can cancel without
     * first seeing an error.
     */
    private JButton cancel;

    /**
     * Private; callers go through showModalDialog. Content must exist before addListeners, which
     * attaches to the fields created there.
     */
    private PreferenceDialog(JFrame frame, Roster roster) {
        super(frame, MessageUtils.lookupMessage("pref.title"));
        this.roster = roster;
        setContentPane(createContent());
        addListeners();
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Bound with WHEN_IN_FOCUSED_WINDOW on the root pane, so Escape works whichever child has
        // focus.
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        AbstractAction dispatchAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The key event's command is neither the OK nor the Apply key, so it reaches the
                // dispose branch of actionPerformed.
                PreferenceDialog.this.actionPerformed(e);
            }

        };
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                escKey, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", dispatchAction);
    }

    private JPanel createContent() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        CellConstraints cc = new CellConstraints();

        // One column and two content rows (account group, options group), separated by a zero gap
        // and followed by a 4dlu bottom gap.
        FormLayout mainLayout = new FormLayout("p", "p, 0dlu, p, 4dlu");
        JPanel main = new JPanel(mainLayout);

        // Columns are label, field and button. The username spans columns 3 to 5, while the
        // password shares its row with the reset button.
        FormLayout groupAccountInfoLayout = new FormLayout(
                "right:pref, 4dlu, left:p, 4dlu, p", "p, 4dlu, p, 4dlu, p, 8dlu");
        JPanel groupAccountInfo = new JPanel(groupAccountInfoLayout);
        groupAccountInfo.setBorder(BorderFactory
                .createTitledBorder(MessageUtils
                        .lookupMessage("pref.groups.accountInfo")));

        FormLayout groupOptionsLayout = new FormLayout(
                "right:pref, 4dlu, left:pref:grow", "p");
        JPanel groupOptions = new JPanel(groupOptionsLayout);
        groupOptions.setBorder(BorderFactory.createTitledBorder(MessageUtils
                .lookupMessage("pref.groups.options")));

        username = new JTextField();
        username.setColumns(15);
        password = new JPasswordField();
        password.setColumns(12);
        // Starts in the untouched state, so an OK without editing the password keeps the stored
        // cipher text.
        passwordText = null;
        JLabel usernameLabel = new JLabel(MessageUtils
                .lookupMessage("pref.fields.username"), SwingConstants.TRAILING);
        usernameLabel.setLabelFor(username);
        JLabel passwordLabel = new JLabel(MessageUtils
                .lookupMessage("pref.fields.password"), SwingConstants.TRAILING);
        passwordLabel.setLabelFor(password);
        reset = new JButton(MessageUtils.lookupMessage("pref.buttons.reset"));
        ok = createButton("pref.buttons.ok", this);
        cancel = createButton("pref.buttons.cancel", this);
        getRootPane().setDefaultButton(ok);

        // The real password is never loaded. A non-empty stored cipher text is shown only as the
        // mask; otherwise the field starts empty.
        Teacher teacher = roster.getTeacher();
        if (teacher != null && teacher.getUserInfo() != null) {
            username.setText(teacher.getUserInfo().getUserName());
            if (teacher.getUserInfo().getPasswordCipherText() != null
                    && teacher.getUserInfo().getPasswordCipherText().length() > 0) {
                password.setText("************");
            } else {
                password.requestFocus();
                password.setText("");
            }
        } else {
            password.requestFocus();
        }

        // listen for changes to the text fields
        fieldListener = new FieldsModifiedListener(this);
        username.getDocument().addDocumentListener(fieldListener);
        password.getDocument().addDocumentListener(fieldListener);

        forceFromHost = new JCheckBox();
        forceFromHost.setSelected(Application.getInstance()
                .getPropertyManager().isDefaultForceFromHost());
        JLabel forceFromHostLabel = new JLabel(MessageUtils
                .lookupMessage("pref.fields.forceFromHost"), SwingConstants.TRAILING);
        forceFromHostLabel.setLabelFor(forceFromHost);

        teacherInClassView = new JCheckBox();
        teacherInClassView.setSelected(Application.getInstance()
                .getPropertyManager().isTeacherInClassView());
        JLabel teacherInClassLabel = new JLabel(MessageUtils
                .lookupMessage("pref.fields.teacherInClass"),
                SwingConstants.LEADING);
        teacherInClassLabel.setLabelFor(teacherInClassView);

        groupAccountInfo.add(usernameLabel, cc.xy(1, 1));
        groupAccountInfo.add(username, cc.xyw(3, 1, 3));
        groupAccountInfo.add(passwordLabel, cc.xy(1, 3));
        groupAccountInfo.add(password, cc.xy(3, 3));
        groupAccountInfo.add(reset, cc.xy(5, 3));
        groupAccountInfo.add(teacherInClassView, cc.xy(1, 5));
        groupAccountInfo.add(teacherInClassLabel, cc.xyw(3, 5, 3));

        groupOptions.add(forceFromHost, cc.xy(1, 1));
        groupOptions.add(forceFromHostLabel, cc.xy(3, 1));

        main.add(groupAccountInfo, cc.xy(1, 1));
        main.add(groupOptions, cc.xy(1, 3));

        content.add(main, BorderLayout.CENTER);
        content.add(ButtonBarFactory.buildOKCancelBar(ok, cancel),
                BorderLayout.SOUTH);

        // Captured after loading but before any user edits, so it reflects the stored name, or
        // empty if the teacher has none.
        initialUsername = username.getText();
        // Sets the initial enabled state of the teacher-in-class checkbox from the loaded name.
        updateForTeacher();

        return content;
    }

    private void addListeners() {
        // Re-evaluates the checkbox on every edit of the name, so clearing the name disables it at
        // once.
        username.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                updateForTeacher();
            }

            public void insertUpdate(DocumentEvent e) {
                updateForTeacher();
            }

            public void removeUpdate(DocumentEvent e) {
                updateForTeacher();
            }

        });

        // Focusing the password always clears it and starts a fresh entry. Leaving it with
        // nothing typed goes back to the untouched state, so commit keeps the old cipher text.
        password.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                password.setText("");
                passwordText = "";
                changingPassword = true;
            }

            // The mask is restored if something was typed, or if nothing was and a password is
            // stored. With nothing typed and none stored the field stays blank.
            public void focusLost(FocusEvent e) {
                changingPassword = false;
                if ((passwordText != null) && !passwordText.equals("")) {
                    password.setText("************");
                } else if (roster.getTeacher().getUserInfo() != null
                        && roster.getTeacher().getUserInfo().getPasswordCipherText() != null
                        && roster.getTeacher().getUserInfo().getPasswordCipherText().length() > 0) {
                    passwordText = null;
                    password.setText("************");
                }
            }

        });

        // Mirrors every typed change into passwordText, but only during fresh entry; the mask and
        // clearing set by the focus handlers are not recorded.
        password.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                if (changingPassword)
                    passwordText = password.getText();
            }

            public void insertUpdate(DocumentEvent e) {
                if (changingPassword)
                    passwordText = password.getText();
            }

            public void removeUpdate(DocumentEvent e) {
                if (changingPassword)
                    passwordText = password.getText();
            }
        });
    }

    /**
     * For example, the name "smith" enables the checkbox, while an empty name disables it.
     */
    private void updateForTeacher() {
        teacherInClassView.setEnabled(username.getText().length() > 0);
    }

    /**
     * The action command is the message key rather than the localised label, so actionPerformed
     * can match it in any language.
     */
    private static JButton createButton(String command, ActionListener l) {
        JButton b = new JButton(MessageUtils.lookupMessage(command));
        b.setActionCommand(command);
        b.addActionListener(l);
        return b;
    }

    /**
     * If commit throws, the dialog stays open after a warning so the user can correct the fields.
     * Only a successful OK disposes it.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("pref.buttons.ok") || cmd.equals("pref.buttons.apply")) {
            try {
                commit();

                if (e.getActionCommand().equals("pref.buttons.apply")) {
                    fieldListener.setIgnore(false);
                } else if (e.getActionCommand().equals("pref.buttons.ok")) {
                    dispose();
                }

            } catch (IllegalUsernameModificationException ex) {
                // user without permission attempted to edit teacher user name
                JOptionPane
                        .showMessageDialog(Application.getInstance().getGui()
                                .getAppFrame(), MessageUtils
                                .lookupMessage("warning.teacherLoggedIn.edit.text"),
                                MessageUtils
                                        .lookupMessage("warning.teacherLoggedIn.edit.title"),
                                JOptionPane.WARNING_MESSAGE);
            } catch (InvalidInformationException ex) {
                handleValidationError(ex);
            } catch (DuplicateUserNameException dupUserException) {
                String msg = MessageUtils.formatMessage("error.dupUserName.text",
                        dupUserException.getUserName());
                JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), msg,
                        MessageUtils.lookupMessage("error.dupUserName.title"), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // Any other command, such as Cancel or the Escape binding, closes the dialog without
            // saving.
            dispose();
        }
    }

    /**
     * Selects the whole text so typing replaces it.
     */
    public void focusGained(FocusEvent e) {
        Component comp = e.getComponent();
        if (comp == username || comp == password) {
            ((JTextComponent) comp).selectAll();
        }
    }

    /**
     * Temporary focus loss, such as switching windows, is ignored. Validation errors are shown
     * right away rather than waiting for OK.
     */
    public void focusLost(FocusEvent e) {
        log.finest(e.toString());
        if (!e.isTemporary() && e.getOppositeComponent() != cancel) {
            try {
                validateField(e.getComponent());
            } catch (InvalidInformationException ex) {
                handleValidationError(ex);
            }
        }
    }

    /**
     * Maps the exception's type to a message key; the user-name message also includes the rejected
     * string.
     */
    private void handleValidationError(InvalidInformationException ex) {
        switch (ex.getType()) {
        case InvalidInformationException.PASSWORD:
            ErrorUtils.showError("error.invalidTeacherPassword", null);
            break;

        case InvalidInformationException.USER_NAME:
            ErrorUtils.showError("error.invalidTeacherUserName", ex
                    .getInvalidString(), null);
            break;

        default:
            ErrorUtils.showError("error.unexpected", ex);
            break;
        }
    }

    /**
     * Relies on the UserInfo checks throwing on bad input. An untouched password (null
     * passwordText) is not checked, since it stays the stored one.
     */
    private void validateField(Component src) throws InvalidInformationException {
        if (src == username) {
            UserInfo.isValidUserName(username.getText());
        } else if (src == password) {
            if (passwordText != null) {
                UserInfo.isValidPassword(passwordText);
            }
        }
    }

    /**
     * Permission comes from PersonSelection for the current teacher.
     */
    private boolean canModifyTeacher() {
        return PersonSelection.canModify(roster.getTeacher());
    }

    /**
     * Raised by commit and caught only by actionPerformed, which shows the teacher-logged-in
     * warning.
     */
    @SuppressWarnings("serial")
    private class IllegalUsernameModificationException extends Exception {
    }

    /**
     * Steps run in order: permission, then clearing or building the user info, then the options.
     * Any exception before the PropertyManager calls leaves both options unsaved.
     */
    private void commit() throws InvalidInformationException,
            DuplicateUserNameException, IllegalUsernameModificationException {
        if (!canModifyTeacher() && !username.getText().equals(initialUsername)) {
            throw new IllegalUsernameModificationException();
        }

        // An empty name removes the teacher's login entirely instead of validating.
        if ("".equals(username.getText())) {
            roster.getTeacher().setUserInfo(null);
        } else { // validate

            // Created with an empty password, which is then replaced by the typed password or by
            // the copied cipher text.
            UserInfo teachInfo = new UserInfo(username.getText(), "");

            // Runs before the password is touched, so a duplicate name aborts without changing the
            // teacher.
            validateUserInfo(teachInfo);

            // no exception, so seems good
            try {
                if (passwordText != null) {
                    teachInfo.setPassword(passwordText);
                } else {
                    UserInfo prevInfo = roster.getTeacher().getUserInfo();
                    // Reached only when no new password was typed. prevInfo is null if the
                    // teacher had no user info before, and that case falls into the catch block
                    // below.
                    teachInfo.setPasswordCipherText(prevInfo.getPasswordCipherText());
                }
            } catch (Exception ex) {
                // Any failure here, including a null prevInfo, is reported as an
                // InvalidInformationException and handled by its type.
                throw new InvalidInformationException(
                        "",
                        "",
                        5);
            }

            // Replaces the teacher's info only after both validation and the password step
            // succeeded.
            roster.getTeacher().setUserInfo(teachInfo);
        }

        PropertyManager mgr = Application.getInstance().getPropertyManager();
        mgr.setDefaultForceFromHost(forceFromHost.isSelected());
        mgr.setTeacherInClassView(teacherInClassView.isSelected());
    }

    /**
     * True when a name is present and there is either a typed non-empty password or an untouched,
     * non-empty stored one. Example: name "smith" with passwordText null and a stored cipher text
     * of "" gives false.
     */
    private boolean showOK() {
        return username.getText().length() > 0
                && ((passwordText == null
                            && roster.getTeacher().getUserInfo() != null
                            && roster.getTeacher().getUserInfo().getPasswordCipherText().length() > 0)
                        || (passwordText != null && passwordText.length() > 0));
    }

    public static void showModalDialog(JFrame parent, Roster roster) {
        JDialog d = new PreferenceDialog(parent, roster);
        // Packing first fixes the size, so centring over the parent uses the real dimensions.
        // setVisible blocks because the dialog is modal.
        d.pack();
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
    }

    private void validateUserInfo(UserInfo userInfo)
            throws DuplicateUserNameException {

        // When the host model has no roster, the duplicate check is skipped.
        Roster studentRoster = Application.getInstance().getHostModelManager().getRoster();
        // If this user name is already used for a student, throw a
        // DuplicateUserNameException
        if (null != studentRoster && studentRoster.isUserNameUsed(userInfo.getUserName().toLowerCase())) {
            throw new DuplicateUserNameException("This username "
                    + userInfo.getUserName()
                    + " is already being used by a student.",
                    userInfo.getUserName());
        }
    }

    /**
     * FieldsModifiedListener listens to changes from the fields in the
     * PreferenceDialog.
     */
    static class FieldsModifiedListener implements DocumentListener, Runnable {

        /**
         * The dialog this listener was created for.
         */
        private final PreferenceDialog diag;

        /**
         * When true, document events are dropped before any thread check.
         */
        private boolean ignore;

        public FieldsModifiedListener(PreferenceDialog diag) {
            this.diag = diag;
        }

        public void setIgnore(boolean ignore) {
            this.ignore = ignore;
        }

        public void insertUpdate(DocumentEvent e) {
            update();
        }

        public void removeUpdate(DocumentEvent e) {
            update();
        }

        public void changedUpdate(DocumentEvent e) {
            // ignoring this one
        }

        // we update in event thread
        private void update() {
            if (ignore) {
                return;
            }

            // hack to make sure we're always on the event dispatch thread
            if (SwingUtilities.isEventDispatchThread()) {
                // Already on the event dispatch thread, so run is called synchronously; otherwise
                // it is queued with invokeLater.
                run();
            } else {
                SwingUtilities.invokeLater(this);
            }
        }

        public void run() {
        }
    }

}
