/*
 * A wizard page that lets the user pick people from a class period's roster, using a sorted list,
 * two toggle buttons for whole class or individuals, and option check boxes. The constructor
 * copies the period's people into personPopulation, drops the teacher unless the teacher should be
 * shown, and sorts the array. It then builds the list so that row i always shows
 * personPopulation[i]; turning selected rows back into Person objects depends on that match. Each
 * change to the list selection updates the toggle buttons and, once setWizard has been called,
 * enables or disables the wizard's Next button. When the user is done, callers read the choice
 * through getPersonSelection, getBiasedPersonSelection and the option getters.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ApplicationConstants;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel listens to its own toggle buttons as the ActionListener and to its own person list as
 * the ListSelectionListener.
 */
public class ParticipantPickerPanel extends SimpleWizardPanel implements
        ActionListener, ListSelectionListener
{
    private static final Logger logger =
        Logger.getLogger(ParticipantPickerPanel.class.getName());

    private static final int MIN_ICON_PANEL_WIDTH = 85;

    private final static String osName = System.getProperty("os.name");
    /**
     * The check is an exact match on the os.name value. It decides between HTML-centred button
     * text with a places-bar style and custom toolbar colours with a bevel border.
     */
    private final static boolean isXP = osName.equals("Windows XP");

    private final ClassPeriod classPeriod;
    /**
     * A null or empty array means every person starts selected, as handled in
     * setInitialPersonSelection.
     */
    private final Person[] initialPersonSelection;

    private String title;

    // GUI widgets
    private JToolBar iconPanel = null;

    private JToggleButton classButton;
    private JToggleButton participantButton;

    // panel for the person selection widget
    private JScrollPane PersonSelectPanel = null;
    /**
     * Row i of this list is always the display text for personPopulation[i], so a list index can
     * be used directly as an array index.
     */
    private JList PersonList = null;

    // option check boxes and the debug repeat count field
    private JCheckBox loggedInOnly;
    /**
     * This stays null unless showForce is true, so isForced tests the flag before reading it.
     */
    private JCheckBox force;
    /**
     * This stays null unless showDelete is true, so isDeleted tests the flag before reading it.
     */
    private JCheckBox deleteAfter;
    /**
     * This is created only when the debug level is above zero; otherwise getRepeatCount falls back
     * to 1.
     */
    private JTextField repeatEntry;

    /**
     * This stays null until setWizard is called, and valueChanged skips the Next-button update
     * until then.
     */
    private SimpleWizardDialog wizard;

    /**
     * Holds the sorted copy of the period's people. Teachers come first, then people ordered by
     * last name and then first name.
     */
    private final Object[] personPopulation;
    private boolean showDelete;
    private boolean showForce;

    /**
     * Construct an instance with the specified class period and set of initial
     * selections.
     *
     * @param classPeriod
     *            the class period for which to display the person list
     * @param initialPersonSelection
     *            the set of Person objects to be initially selected, or
     *            <code>null</code> for all
     */
    public ParticipantPickerPanel(ClassPeriod classPeriod,
                                  Person[] initialPersonSelection)
    {
        // By default the panel omits the delete check box and shows the force check box.
        this(classPeriod, initialPersonSelection, false, true);
    }

    /**
     * Construct an instance with the specified class period and set of initial
     * selections.
     * 
     * @param classPeriod
     *            the class period for which to display the person list
     * @param initialPersonSelection
     *            the set of Person objects to be initially selected, or
     *            <code>null</code> for all
     * @param showDelete
     *            include the "Delete After Collection" check box only if true
     * @param showForce
     *            include the "Force" check box only if true
     */
    public ParticipantPickerPanel(ClassPeriod classPeriod,
                                  Person[] initialPersonSelection,
                                  boolean showDelete, boolean showForce)
    {
        this.classPeriod = classPeriod;
        this.initialPersonSelection = initialPersonSelection;

        // remove the teacher unless the teacher is shown in the class view
        List people = classPeriod.getPeople();
        // isTeacherPresent also requires the teacher to have user info, which getPersonIndex and
        // getBiasedPersonSelection dereference for every listed person.
        if (!isTeacherPresent()) {
            people.remove(classPeriod.getRoster().getTeacher());
        }

        this.personPopulation = people.toArray();
        this.showDelete = showDelete;
        this.showForce = showForce;
        // now we sort only our array copy of the people.
        Arrays.sort(this.personPopulation, new PersonNameComparator());

        // initUI must run last, because it builds the list from personPopulation and reads
        // showForce and showDelete.
        initUI();
    }

    /**
     * Returns true only when three things hold: the property manager says the teacher appears in
     * the class view, the roster has a teacher, and that teacher has user info.
     */
    private boolean isTeacherPresent() {
        return Application.getInstance().getPropertyManager()
                          .isTeacherInClassView() &&
               (classPeriod.getRoster().getTeacher() != null) &&
               (classPeriod.getRoster().getTeacher().getUserInfo() != null);
    }

    /**
     * Resolves the selected list entries into Person objects.
     * 
     * @return return the persons selected
     */
    public Person[] getPersonSelection()
    {
        // JList returns the selected indices in ascending order, so one pass over the population
        // can merge them in. For example, selections {1, 3} over five people give [pop[1],
        // pop[3]], and the loop stops after i = 3 once selIndex reaches 2.
        int[] selections = PersonList.getSelectedIndices();
        Person[] rval = new Person[selections.length];
        int selIndex = 0;

        // resolve the indices back into Person objects
        for (int i = 0; i < personPopulation.length
                        && selIndex < selections.length; i++) {
            Person p = (Person) personPopulation[i];
            if (i == selections[selIndex]) {
                rval[selIndex++] = p;
            }
        }
        return rval;
    }

    /**
     * With the logged-in-only box checked and a session given, this keeps only the selected people
     * who have a user session. For example, if Ann and Bob are selected and only Bob has a
     * session, the result is [Bob]. Otherwise it returns the plain selection.
     */
    public Person[] getBiasedPersonSelection(ClassSession classSession)
    {
        Person[] rval = getPersonSelection();
        if (isLoggedInOnly() && classSession != null) {
            ArrayList temp = new ArrayList(rval.length);

            for (int i = 0; i < rval.length; i++) {
                if (classSession.findUserSession(rval[i].getUserInfo()) != null) {
                    temp.add(rval[i]);
                }
            }
            // When no selected person is logged in, it shows a warning and returns null instead of
            // an empty array, so callers must handle null.
            if (temp.size() != 0) {
                rval = (Person[])temp.toArray(new Person[0]);
            }
            else {
                rval = null;
                ErrorUtils.showWarningAndProceed(
                                                 "participantPickerPanel.notLoggedInMessage",
                                                 null);
            }
        }
        return rval;
    }

    /**
     * The wizard's result for this page is the selected Person array.
     */
    public Object getResult()
    {
        return getPersonSelection();
    }

    /**
     * Swing reports a zero size until the panel has been laid out.
     */
    public Dimension getIconPanelSize()
    {
        return iconPanel.getSize();
    }

    public Dimension getPersonSelectPanelSize()
    {
        return PersonSelectPanel.getSize();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String s)
    {
        title = s;
    }

    public void setWizard(SimpleWizardDialog wizard)
    {
        this.wizard = wizard;
    }

    public boolean isForced()
    {
        // The flag test short-circuits, so a force box that was never created counts as not
        // forced.
        return showForce && force.isSelected();
    }

    public boolean isDeleted()
    {
        return showDelete && deleteAfter.isSelected();
    }

    public boolean isLoggedInOnly()
    {
        return loggedInOnly.isSelected();
    }

    /**
     * Returns 1 when the debug field is absent or its text does not parse, such as "abc" or an
     * empty string. Parsed values such as 0 or negative numbers are returned unchanged.
     */
    public int getRepeatCount()
    {
        // default is one
        int rval = 1;
        if (repeatEntry != null) {
            try {
                rval = Integer.parseInt(repeatEntry.getText());
            }
            catch (Exception e) {}
        }
        return rval;
    }

    public void setForceText(String text)
    {
        // Does nothing when the force box was not created; in that case getForceText returns null.
        if (force != null) {
            force.setText(text);
        }
    }

    public String getForceText()
    {
        if (force != null)
             return force.getText();
        else
             return null;
    }

    /**
     * getSelectedIndex returns -1 when nothing is selected, so Next needs at least one selected
     * person.
     */
    public boolean canContinue()
    {
        return PersonList.getSelectedIndex() != -1;
    }

    /**
     * The toggle buttons are synced only after the user has finished adjusting the selection. The
     * Next button is refreshed on every event.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (!e.getValueIsAdjusting()) {
            int[] indices = PersonList.getSelectedIndices();
            // For example, with 5 people and all 5 selected, the class button is selected. Any
            // smaller selection switches to the participant button, and the shared ButtonGroup
            // unselects the other one.
            if (indices != null && indices.length == personPopulation.length) {
                classButton.setSelected(true);
            }
            else if (!participantButton.isSelected()) {
                participantButton.setSelected(true);
            }
        }
        if (wizard != null) {
            wizard.setNextEnabled(canContinue());
        }
    }

    /**
     * initUI
     * 
     * builds the main panel for the dialog.
     */
    private void initUI()
    {
        logger.fine(((isXP) ? "Running" : "Not running") +
                    " under Windows XP (OS = " + osName + ")");

        setName("ParticipantPickerPanel");

        // makeIconPanel must come before makePersonSelectPanel. Setting the initial selection
        // fires valueChanged, which uses classButton and participantButton.
        makeIconPanel();
        makePersonSelectPanel();

        // now layout the panel in a GridBagLayout
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints gbc = new GridBagConstraints();

        // first, the icon panel
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1.0;
        add(iconPanel, gbc);

        // add a little space here
        gbc.weighty = 0;
        // A fixed 10 by 100 spacer separates the icon panel from the list.
        add(Box.createRigidArea(new Dimension(10, 100)), gbc);

        // then the person select panel
        gbc.fill = GridBagConstraints.BOTH;
        // The list takes the rest of row 0 and absorbs all extra width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        add(PersonSelectPanel, gbc);

        // The option widgets start on row 1 and each takes the next row. A box that is not created
        // therefore leaves no empty row. Because gridwidth is still REMAINDER, each one spans the
        // full width.
        int gridy = 1;

        // then, the "logged in users only" check box
        loggedInOnly =
                new JCheckBox(
                              MessageUtils.lookupMessage("selectParticipantsDialog.loggedInOnly.text"));
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = gridy++;
        add(loggedInOnly, gbc);

        // then, the "force" check box (optional)
        if (showForce) {
            // The force box starts checked or unchecked according to the property manager's
            // default-force setting.
            force = new JCheckBox(
                                  MessageUtils.lookupMessage("selectParticipantsDialog.force.text"), Application.getInstance().getPropertyManager().isDefaultForceFromHost()); 

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = gridy++;
            add(force, gbc);
        }

        // then, the "delete after collect" check box (optional)
        if (showDelete) {
            deleteAfter =
                    new JCheckBox(
                                  MessageUtils.lookupMessage("selectParticipantsDialog.deleteOnCollect.text"));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = gridy++;
            add(deleteAfter, gbc);
        }

        // then, the repeat tries text field. we create this component
        // only in debug mode.
        if (ApplicationConstants.getDebugLevel() > 0) {
            // This widget exists only in debug mode; getRepeatCount reads it.
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            // The initial text "1" matches the default that getRepeatCount uses when the field is
            // missing.
            repeatEntry = new JTextField("1");
            Dimension d = repeatEntry.getPreferredSize();
            d.width = 60;
            repeatEntry.setPreferredSize(d);
            panel.add(repeatEntry);
            panel.add(new JLabel("Repeat Count"));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = gridy++;
            add(panel, gbc);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The class button selects every row. That selection change then calls valueChanged, which
        // keeps the class button selected and updates Next.
        String command = ae.getActionCommand();
        if (command.equals("participantPickerPanel.class.button")) {
            PersonList.setSelectionInterval(0,
                                            PersonList.getModel().getSize() - 1);
        }
        else if (command.equals("participantPickerPanel.group.button") ||
                 command.equals(
                                "participantPickerPanel.person.button")) {
        }
    }

    /**
     * makeIconPanelButton
     * 
     * builds a JToggleButton to be used within the panel.
     */
    private JToggleButton makeIconPanelButton(String keyBase,
                                              ButtonGroup buttons,
                                              String text)
    {
        // The icon comes from the message looked up under keyBase + ".icon". The label comes from
        // keyBase + ".text" unless text is given.
        ImageIcon icon =
            GuiUtils.createImageIcon(MessageUtils.lookupMessage(keyBase +
                                                                ".icon"));

        String buttonText =
            (text != null) ? text
                          : MessageUtils.lookupMessage(keyBase + ".text");

        JToggleButton button = null;
        // On XP the label is wrapped in centred HTML with a tight gap and margin. Elsewhere the
        // button takes its background and text colours from the look-and-feel.
        if (isXP) {
            button =
                    new JToggleButton("<html><center>" + buttonText +
                                      "</center></html>", icon);
            button.setIconTextGap(2);
            button.setMargin(new Insets(2, 2, 2, 2));
        }
        else {
            button = new JToggleButton(buttonText, icon);
            button.setBackground(new Color(UIManager.getColor("ToolBar.shadow")
                                                    .getRGB()));
            button.setForeground(new Color(
                                           UIManager.getColor("List.selectionForeground")
                                                    .getRGB()));
        }
        // The action command is keyBase, which is the string actionPerformed compares against.
        button.setActionCommand(keyBase);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.addActionListener(this);
        // Adds 10 pixels of padding inside the button's existing border.
        button.setBorder(BorderFactory.createCompoundBorder(
                                                            button.getBorder(),
                                                            BorderFactory.createEmptyBorder(10,
                                                                                            10,
                                                                                            10,
                                                                                            10)));
        // The ButtonGroup makes the class and participant buttons mutually exclusive.
        buttons.add(button);
        return button;
    }

    /**
     * makeIconPanel
     * 
     * creates the icon panel displayed on the left side of the panel
     */
    private void makeIconPanel()
    {
        // A vertical toolbar that cannot be dragged off holds the two mode buttons.
        iconPanel = new JToolBar(JToolBar.VERTICAL);
        iconPanel.setFloatable(false);
        iconPanel.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        iconPanel.setBackground(new Color(UIManager.getColor("ToolBar.shadow")
                                                   .getRGB()));
        if (isXP) {
            this.putClientProperty("XPStyle.subClass", "placesbar");
            this.setBorder(new EmptyBorder(1, 1, 1, 1));
        }
        else {
            this.setBorder(new BevelBorder(BevelBorder.LOWERED,
                                           UIManager.getColor("ToolBar.highlight"),
                                           UIManager.getColor("ToolBar.background"),
                                           UIManager.getColor("ToolBar.darkShadow"),
                                           UIManager.getColor("ToolBar.shadow")));
        }

        ButtonGroup buttons = new ButtonGroup();
        classButton =
                makeIconPanelButton("participantPickerPanel.class.button",
                                    buttons, null);

        participantButton =
                makeIconPanelButton("participantPickerPanel.person.button",
                                    buttons, null);

        iconPanel.add(classButton);
        iconPanel.add(participantButton);

        // The participant button starts selected. The initial selection that follows may switch to
        // the class button; by default every person is selected, so it does.
        participantButton.setSelected(true);
    }

    /**
     * makePersonSelectPanel
     * 
     * creates the person selection list.
     */
    private void makePersonSelectPanel()
    {
        // Teachers are listed under the localized "teacher" label; everyone else is shown as
        // "Last, First".
        String[] entries = new String[personPopulation.length];
        for (int i = 0; i < personPopulation.length; i++) {
            Person person = (Person) personPopulation[i];
            if (person instanceof Teacher) {
                entries[i] =
                        MessageUtils.lookupMessage("teacher");
            }
            else {
                entries[i] =
                        person.getLastName() + ", " + person.getFirstName();
            }
        }
        PersonList = new JList(entries);
        PersonList
                .addListSelectionListener(this);
        // This runs after the listener is registered, so the initial selection also syncs the
        // toggle buttons.
        setInitialPersonSelection();
        PersonList.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        PersonSelectPanel = new JScrollPane(PersonList);
    }

    /**
     * setInitialPersonSelection
     * 
     * selects the persons in the initialPersonSelection set (if any) in the
     * person selection list.
     */
    private void setInitialPersonSelection()
    {
        // A null or empty initial selection selects every row.
        if (initialPersonSelection != null &&
            initialPersonSelection.length != 0) {
            // create an array of selections
            int[] selections = new int[initialPersonSelection.length];
            for (int i = 0; i < initialPersonSelection.length; i++) {
                // A person not found in the population gives an index of -1.
                selections[i] = getPersonIndex(initialPersonSelection[i]);
            }

            // and set them all at once in the list
            PersonList.setSelectedIndices(selections);
        }
        else {
            PersonList.setSelectionInterval(0, personPopulation.length - 1);
        }
    }

    /**
     * getPersonIndex
     * 
     * gets the index of the specified person object in the list of persons that
     * are in the class period.
     */
    private int getPersonIndex(Person p)
    {
        // People are matched by user name, ignoring case, not by object identity. "JSmith" matches
        // "jsmith", and the first match wins.
        for (int i = 0; i < personPopulation.length; i++) {
            if (((Person) personPopulation[i]).getUserInfo().getUserName().equalsIgnoreCase(p.getUserInfo()
                                                                                             .getUserName())) {
                logger.finest("Person: " + p.getUserInfo().getUserName() +
                              " found at index " + i +
                              " in class period.");
                return i;
            }
        }
        logger.log(Level.WARNING, "Person: " + p.getUserInfo().getUserName() +
                    " not found in class period.");
        return -1;
    }

    /**
     * Orders teachers before everyone else and treats two teachers as equal. Others are compared
     * by last name and then first name, ignoring case. For example, "adams, Zoe" and "Adams, amy"
     * sort as Adams amy, then adams Zoe.
     */
    private class PersonNameComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Person p1 = (Person) o1;
            Person p2 = (Person) o2;

            if (p1 instanceof Teacher) {
                if (p2 instanceof Teacher) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            else if (p2 instanceof Teacher) {
                return 1;
            }

            int rval = p1.getLastName().compareToIgnoreCase(p2.getLastName());
            rval =
                    (rval == 0) ? p1.getFirstName()
                                    .compareToIgnoreCase(p2.getFirstName())
                                : rval;
            return rval;
        }
    }
}
