/*
 * Shows the people of the selected class period as selectable, draggable icon labels on a layered
 * Swing pane, placed at positions kept in the class seating model. The constructor registers the
 * pane with the roster, the participant status manager, the class session and the property
 * manager, builds labels through setupLayout, and then applies the application's current
 * selection. Selection flows both ways: mouse and arrow-key gestures build a PersonSelection or
 * ClassPeriodSelection and hand it to the selection manager, and selectionChanged brings it back
 * so updateSelection can highlight labels, or rebuild them all when the class period differs. The
 * labelStudent map links each label to its Person and is shared by every handler, while
 * updateModel writes label positions back to the seating model after drags, arrow moves and
 * automatic placement. Roster events add, rename or remove labels, and the teacher label is shown
 * only while isTeacherPresent holds.
 */
package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.Marquee;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.selection.ClassPeriodSelection;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.queue.ParticipantStatusManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterListener;
import com.ti.eps.nav.host.model.roster.RosterModelEvent;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.seatingChart.ClassSeatingModel;
import com.ti.eps.nav.host.model.seatingChart.SeatingInfo;
import com.ti.eps.nav.host.propertyManager.PropertyManager;
import com.ti.eps.nav.host.propertyManager.PropertyManagerEvent;
import com.ti.eps.nav.host.propertyManager.PropertyManagerListener;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Container that displays the members of the selected class as selectable icons in a seating chart. <br>
 * Implements the Scrollable and its methods.
 */
public class SeatingChart extends JLayeredPane implements Scrollable, SelectionListener, RosterListener, ParticipantStatusManager.Listener, PropertyManagerListener {
    // debug / reporting
    private static final Logger log = Logger.getLogger("gui.seatingChart");

    /**
     * JLayeredPane layers: ordinary labels sit on 1, selected labels are raised to 2 so they paint
     * over overlapping unselected ones, and the drag marquee on 10 paints over every label.
     */
    private static final int DEFAULT_LAYER = 1;
    private static final int SELECTION_LAYER = 2;
    private static final int MARQUEE_LAYER = 10;

    /**
     * Pixel size passed to Person.getIcon; the constructor derives iconSpacing and gridSize from
     * it.
     */
    private final static int DEFAULT_ICON_SIZE = 32;

    // state variables
    private final Roster roster;
    /**
     * Holds one SeatingInfo per class period and person; it is read when labels are created and
     * written by updateModel.
     */
    private final ClassSeatingModel seating;
    private final SelectionManager selectionMgr;
    private final PropertyManager propertyMgr;
    private final ParticipantStatusManager studentStatus;
    /**
     * With the default 32 the constructor sets iconSpacing to 64 (side of each square label and
     * the block scroll step) and gridSize to 16 (arrow-key step, placement column width, unit
     * scroll step and snap unit).
     */
    private int iconSize = DEFAULT_ICON_SIZE;
    private int iconSpacing;
    private int gridSize;
    /**
     * Set true in the constructor; while true, icon drags round each position down to a multiple
     * of gridSize.
     */
    private boolean snapToGrid;

    // student maps
    private Map<SelectableLabel, Person> labelStudent;

    /**
     * Built lazily by maybeShowPopup and dropped on every selection update, so the next popup is
     * created for the current period and selection.
     */
    private OnScreenPopupMenu popupMenu;

    /**
     * Period whose members the labels currently show; classPeriodChanged compares against it and
     * roster events are filtered by it, while setupLayout and updateModel read the selection
     * manager's period instead.
     */
    private ClassPeriod currentPeriod;

    public SeatingChart(SelectionManager selectionMgr, HostModelManager modelMgr, PropertyManager propertyMgr) {
        super();

        // Null layout: labels are positioned by absolute coordinates from the seating model or
        // from addUnplacedLabels, and the pane's size comes from getMinimumSize.
        setLayout(null);
        setOpaque(true);
        setBackground(UIManager.getColor("text"));
        // Autoscrolls makes Swing keep sending drag events while the mouse is held outside the
        // visible area, so marquee and icon drags can scroll the view.
        setAutoscrolls(true);

        this.roster = modelMgr.getRoster();
        this.seating = modelMgr.getClassSeatingModel();
        this.selectionMgr = selectionMgr;
        this.propertyMgr = propertyMgr;
        this.labelStudent = new HashMap<SelectableLabel, Person>();
        // 32 * 2 = 64 px per label side; 32 / 2 = 16 px grid.
        this.iconSpacing = iconSize * 2;
        this.gridSize = iconSize / 2;
        this.snapToGrid = true;
        this.studentStatus = Application.getInstance().getParticipantStatusManager();

        // Status changes, session changes, roster edits and the teacher-in-class-view preference
        // all feed back into refresh or label rebuilding.
        studentStatus.addListener(this);
        ClassSession.addListener(new ClassSessionListener(this));
        roster.addRosterListener(this);
        this.propertyMgr.addPropertyManagerListener(this);

        // Focus is needed for the key listener; both mouse listeners request focus on click or
        // release, and labels are made non-focusable so focus stays here.
        setFocusable(true);

        ChartMouseListener listener = new ChartMouseListener(this);
        addMouseListener(listener);
        addMouseMotionListener(listener);
        // Each arrow key moves every selected icon one gridSize step through moveSelectedIcons.
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_RIGHT:
                    moveSelectedIcons(e.getKeyCode());
                    break;
                default:
                    break;
                }
            }
        });

        // initialize current class if possible
        setupLayout();

        // update seating chart with current selection
        updateSelection(Application.getInstance().getAppSelectionManager().getSelection());
    }

    // /////////////////////////////////////////////////////////////////////////
    // selection listener
    // /////////////////////////////////////////////////////////////////////////

    public void selectionChanged(final SelectionEvent e) {
        // May be called from any thread; off the event thread invokeAndWait blocks the caller
        // until labels reflect the selection. An interrupt is logged as a warning and an exception
        // inside the update as severe, and neither is rethrown.
        Runnable r = new Runnable() {
            public void run() {
                updateSelection(e.getSelection());
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException ie) {
                log.log(Level.WARNING, "error updating seating selection", ie);
            } catch (InvocationTargetException se) {
                log.log(Level.SEVERE, "error updating seating selection", se);
            }
        }
    }

    // must be run in the AWT thread
    private void updateSelection(Selection selection) {
        // Discard the cached popup so it is rebuilt for the new selection.
        popupMenu = null;
        // A selection naming a different class period rebuilds every label through updateAll and
        // skips the per-label highlight pass.
        if (classPeriodChanged(selection)) {
            this.currentPeriod = ((ClassPeriodSelection) selection).getClassPeriod();
            updateAll();
            repaint();
            return;
        }

        // Otherwise each label is matched against the selection and changed only when its state
        // differs; for example with selection {A}, an unselected label for A is raised to layer 2
        // and selected, and a selected label for B drops to layer 1.
        for (Iterator iter = labelStudent.keySet().iterator(); iter.hasNext();) {
            SelectableLabel label = (SelectableLabel) iter.next();
            if (selection.contains(labelStudent.get(label))) {
                if (!label.isSelected()) {
                    setLayer(label, SELECTION_LAYER);
                    label.setSelected(true);
                }
            } else {
                if (label.isSelected()) {
                    setLayer(label, DEFAULT_LAYER);
                    label.setSelected(false);
                }
            }
        }
    }

    /**
     * True only for a ClassPeriodSelection whose period differs from currentPeriod: the identity
     * test covers both being null, equals covers equal instances, and a non-null currentPeriod
     * against a null selected period counts as changed. Any other selection type, such as a
     * PersonSelection, returns false and so never triggers a rebuild.
     */
    private boolean classPeriodChanged(Selection selection) {
        boolean result = true;
        if (selection instanceof ClassPeriodSelection) {
            ClassPeriod selectedClassPeriod = ((ClassPeriodSelection) selection).getClassPeriod();
            if (selectedClassPeriod == currentPeriod || selectedClassPeriod != null && selectedClassPeriod.equals(currentPeriod)) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    // reflect roster changes in the UI
    private void add(Person[] people) {
        // Keeps only people whose ID matches no existing label, so repeated insert events or
        // re-adding the teacher do not create duplicate labels; matching is by getID, not
        // Person.equals.
        List parents = new ArrayList(people.length);

        for (int i = 0; i < people.length; i++) {
            boolean isNew = true;
            // see if a corresponding student label can be found
            for (Iterator iter = labelStudent.keySet().iterator(); iter.hasNext();) {
                SelectableLabel student = (SelectableLabel) iter.next();
                if (labelStudent.get(student).getID().equals(people[i].getID())) {
                    isNew = false;
                }
            }
            if (isNew) {
                parents.add(people[i]);
            }
        }

        // New labels use currentPeriod; those with no stored seat are auto-placed.
        addLabels(currentPeriod, parents);

        // Updates icon, status colour and selection state on every label, including those just
        // added.
        refresh();
    }

    // reflect roster changes in the UI
    private void remove(Object[] objects) {
        // Only the first element is checked for null and type; the whole array is then cast to
        // Person.
        if (objects == null || objects.length == 0 || objects[0] == null) {
            return;
        }

        if (!(objects[0] instanceof Person)) {
            return;
        }

        log.finest("rosterNodesRemoved");
        // Iterates a copy of the key set because matching entries are removed from labelStudent
        // inside the loop; iterating the live key set would fail on the next step after a removal.
        for (Iterator iter = new HashSet(labelStudent.keySet()).iterator(); iter.hasNext();) {
            SelectableLabel label = (SelectableLabel) iter.next();
            Person p = labelStudent.get(label);
            for (int index = 0; index < objects.length; index++) {
                if (p.getID().equals(((Person) objects[index]).getID())) {
                    // A SelectableLabel is not an Object[], so this resolves to
                    // Container.remove(Component), taking the label off the pane before its map
                    // entry is dropped.
                    remove(label);
                    labelStudent.remove(label);
                }
            }
        }

        // The seating model is then asked to clean up the current period's entries, passing the
        // teacher-in-class-view flag.
        cleanupModel(currentPeriod);
        repaint();
    }

    // reflect change in teacherInClassView
    public void teacherInClassViewChanged(PropertyManagerEvent evt) {
        // The preference was toggled: the teacher is added or removed by the same rule
        // isTeacherPresent applies, and add skips the teacher if a label with that ID already
        // exists.
        Teacher teacher = roster.getTeacher();

        if (isTeacherPresent()) {
            add(new Person[] {teacher});
        } else {
            remove(new Person[] {teacher});
        }
    }

    // roster updates from the server
    public void rosterNodesChanged(RosterModelEvent e) {
        // Only the teacher and students directly in currentPeriod are considered.
        Person[] people = getPertinentStudents(e);

        if (people == null || people.length == 0) {
            // nothing to do - the change wasn't scoped to pertain to the
            // currently selected class
            return;
        }

        // all the changed roster nodes are teachers
        if (people[0] instanceof Teacher) {
            // A teacher without user info, or hidden by the teacher-in-class-view preference,
            // counts as absent and is removed, the same rule isTeacherPresent uses.
            if (people[0].getUserInfo() == null || !propertyMgr.isTeacherInClassView()) {
                remove(new Object[] {people[0]});
            } else {
                add(new Person[] {people[0]});
            }
            return;
        }

        // all the changed roster nodes are students
        for (Iterator iter = labelStudent.keySet().iterator(); iter.hasNext();) {
            SelectableLabel label = (SelectableLabel) iter.next();
            Person p = labelStudent.get(label);
            for (int index = 0; index < people.length; index++) {
                if (p.getID().equals(people[index].getID())) {
                    label.setLabel(people[index].getNickName());
                    labelStudent.put(label, people[index]);
                }
            }
        }
    }

    public void rosterNodesInserted(RosterModelEvent e) {
        // Filtered to pertinent people; an empty result means the insertion is for another class.
        Person[] children = getPertinentStudents(e);

        if (children == null || children.length == 0) {
            // nothing to do - the change wasn't scoped to pertain to the
            // currently selected class
            return;
        }

        log.finest("rosterNodesInserted");
        add(children);
    }

    public void rosterNodesRemoved(RosterModelEvent e) {
        // Removed children are not filtered by class; remove matches them by ID against existing
        // labels, so people without a label have no effect.
        Object[] children = e.getChildren();
        remove(children);
    }

    // returns the roster child nodes that are "pertinent" to the seating chart.
    // A student is "pertinent" if the student is a direct child of the
    // currently selected class. A teacher is always "pertinent".
    private Person[] getPertinentStudents(RosterModelEvent e) {
        // Students must list currentPeriod among their parents; an event with no children or
        // non-Person children yields an empty array rather than null.
        ArrayList<Person> pertinentStudents = new ArrayList<Person>();
        Object[] children = e.getChildren();

        if (children == null || children.length == 0) {
            return new Person[] {};
        }

        if (!(children[0] instanceof Person)) {
            return new Person[] {};
        }

        for (int i = 0; i < children.length; i++) {
            Person p = (Person) children[i];
            if (p instanceof Teacher || p.getParents().contains(currentPeriod)) {
                pertinentStudents.add(p);
            }
        }
        return pertinentStudents.toArray(new Person[] {});
    }

    public Dimension getMinimumSize() {
        // Minimum size is the right and bottom extent of all children (labels and the marquee), so
        // the scrollable area grows to reach the farthest icon; insets are not added.
        int maxW = 0;
        int maxH = 0;

        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            maxW = Math.max(maxW, comp.getX() + comp.getWidth());
            maxH = Math.max(maxH, comp.getY() + comp.getHeight());
        }

        return new Dimension(maxW, maxH);
    }

    /**
     * Inside a viewport the pane is at least as large as the viewport, so its background fills the
     * view and addUnplacedLabels sees a real width to wrap rows at.
     */
    public Dimension getPreferredSize() {
        Dimension result = getMinimumSize();

        if (getParent() instanceof JViewport) {
            result.width = Math.max(result.width, getParent().getWidth());
            result.height = Math.max(result.height, getParent().getHeight());
        }

        return result;
    }

    /**
     * Linear search over the pane's components, matching the mapped Person with equals; returns
     * null when nothing matches.
     */
    public SelectableLabel getLabelForStudent(Person s) {
        for (int i = 0; i < getComponentCount(); i++) {
            SelectableLabel label = (SelectableLabel) getComponent(i);
            if (labelStudent.get(label).equals(s)) {
                return label;
            }
        }
        return null;
    }

    // rebuilds all labels, called when the selected class period changes
    private void updateAll() {
        // Order matters: components and map are cleared before setupLayout repopulates them from
        // the selected period, then refresh applies icons and status.
        log.finest("in updateAll");
        removeAll();
        labelStudent.clear();
        setupLayout();
        refresh();
    }

    /**
     * Saves positions only for selected labels, the only ones that arrow keys or icon drags move.
     */
    private void updateModel() {
        SelectableLabel[] labels = getSelectionLabels();
        for (int i = 0; i < labels.length; i++) {
            updateModel(labels[i]);
        }
    }

    private void updateModel(SelectableLabel label) {
        // Uses the selection manager's period, not currentPeriod.
        ClassPeriod period = selectionMgr.getSelectedClassPeriod();
        if (period == null) {
            // no class is selected, so there is no info to update
            return;
        }
        Person student = labelStudent.get(label);
        SeatingInfo info = findSeatingInfo(period, student);
        // An existing seat is updated in place; otherwise a new SeatingInfo is added, so every
        // label passed here ends up with a stored position.
        if (info != null) {
            info.setStudentPositionX(label.getLocation().x);
            info.setStudentPositionY(label.getLocation().y);
        } else {
            info = new SeatingInfo(period, student, label.getLocation().x, label.getLocation().y);

            seating.add(info);
        }
    }

    private ClassPeriod getClassPeriod() {
        return selectionMgr.getSelectedClassPeriod();
    }

    private boolean isTeacherPresent() {
        // With no class period selected, no teacher counts as present.
        return propertyMgr.isTeacherInClassView() && getClassPeriod() != null && getClassPeriod().getRoster().getTeacher() != null && getClassPeriod().getRoster().getTeacher().getUserInfo() != null;
    }

    /**
     * Assumes a selected period exists.
     */
    private Teacher getTeacher() {
        return getClassPeriod().getRoster().getTeacher();
    }

    private List getClassMembers() {
        // getPeople includes the teacher, used only while the teacher counts as present; otherwise
        // only students get labels.
        return isTeacherPresent() ? getClassPeriod().getPeople() : getClassPeriod().getStudents();
    }

    // sets up a selectable label for each student
    private void setupLayout() {
        // With no selected period nothing is built; the seating model is cleaned before members
        // are read, and an empty or null member list leaves the pane without labels.
        ClassPeriod period = getClassPeriod();
        if (period == null) {
            return;
        }

        cleanupModel(period);

        List classMembers = getClassMembers();
        if (classMembers == null || classMembers.size() == 0) {
            return;
        }

        addLabels(period, classMembers);
    }

    private void addLabels(ClassPeriod period, List classMembers) {
        // One listener is shared by every label in this batch, so its drag state covers whichever
        // label is being pressed.
        IconMouseListener listener = new IconMouseListener(this);
        List<SelectableLabel> unplacedLabels = null;

        // add label for each member of the class
        for (int i = 0; i < classMembers.size(); i++) {
            Person student = (Person) classMembers.get(i);
            SelectableLabel label;
            // The teacher label shows the localized "teacher" text instead of a nickname.
            if (student instanceof Teacher) {
                label = new SelectableLabel(MessageUtils.lookupMessage("teacher"), new ImageIcon(student.getIcon(iconSize)));
            } else {
                label = new SelectableLabel(student.getNickName(), new ImageIcon(student.getIcon(iconSize)));
            }
            setLayer(label, DEFAULT_LAYER);
            label.addMouseListener(listener);
            label.addMouseMotionListener(listener);
            // Not focusable, so clicks keep keyboard focus on the chart for the arrow keys.
            label.setFocusable(false);

            labelStudent.put(label, student);

            // Square label of iconSpacing per side (64 px by default).
            label.setSize(iconSpacing, iconSpacing);

            SeatingInfo info = findSeatingInfo(period, student);

            // Added before positioning; an unplaced label stays at 0,0 until addUnplacedLabels
            // moves it.
            add(label);

            if (info == null) {
                // haven't figured out where the label goes - come back to it
                // later.
                if (unplacedLabels == null) {
                    unplacedLabels = new ArrayList<SelectableLabel>();
                }
                unplacedLabels.add(label);
            } else {
                label.setLocation(info.getStudentPositionX(), info.getStudentPositionY());
            }
        }

        // A null list means every label had a stored seat and nothing more is done.
        addUnplacedLabels(unplacedLabels);
    }

    /**
     * Scans grid cells row by row from the top-left, in steps of gridSize, and puts each label in
     * the first cell where a label-sized rectangle overlaps no other label. Labels still waiting
     * in the list sit at 0,0 and count as obstacles for the others.
     */
    private void addUnplacedLabels(List<SelectableLabel> unplacedLabels) {
        Insets insets = getInsets();

        int gridX = 0;
        int gridY = 0;

        if (unplacedLabels == null) {
            return;
        }

        for (SelectableLabel sLabel : unplacedLabels) {
            Rectangle labelBounds = new Rectangle(0, 0, sLabel.getWidth(), sLabel.getHeight());
            boolean labelPlaced = false;
            while (!labelPlaced) {
                int gridPositionX = insets.left + gridX * gridSize;
                int gridPositionY = insets.top + gridY * gridSize;

                // check any other label covers this area
                labelBounds.x = gridPositionX;
                labelBounds.y = gridPositionY;
                boolean covered = false;
                for (Iterator iter = labelStudent.keySet().iterator(); iter.hasNext();) {
                    SelectableLabel label = (SelectableLabel) iter.next();
                    if (label == sLabel) {
                        // the label being positioned is at 0, 0 so it shouldn't
                        // count in this computation
                        continue;
                    }
                    if (labelBounds.intersects(label.getBounds())) {
                        covered = true;
                        break;
                    }
                }

                // Row wrap: before the pane has a width, rows hold 6 * (64 / 16) = 24 cells; once
                // it has one, a row ends when the next cell's right edge passes the right inset.
                // For width 300 and zero insets, cell 14 gives x = 224 and 224 + 64 = 288 fits,
                // while cell 15 gives 240 + 64 = 304 and wraps. The gridX > 0 test makes each row
                // try at least one cell, so a narrow pane still moves down rows.
                if ((getWidth() == 0 && gridX >= 6 * (iconSpacing / gridSize)) || (getWidth() > 0 && gridX > 0 && gridPositionX + iconSpacing > getWidth() - insets.right)) {
                    // start next row of students
                    gridX = 0;
                    gridY += 1;
                } else {
                    if (!covered) {
                        sLabel.setLocation(gridPositionX, gridPositionY);
                        labelPlaced = true;
                    }
                    gridX += 1;
                }
            }
            // The chosen spot is saved immediately, so the next rebuild reuses it instead of
            // placing the label again.
            updateModel(sLabel);
        }
    }

    private void cleanupModel(ClassPeriod period) {
        // With no class period selected there are no seats to clean up.
        if (period != null) {
            seating.cleanupModel(period, propertyMgr.isTeacherInClassView());
        }
    }

    private SeatingInfo findSeatingInfo(ClassPeriod period, Person student) {
        return seating.findSeatingInfo(period, student);
    }

    // look for cases where we need to update icon text/images, etc.
    private void refresh() {
        // For each label: row attributes, icon and status colour are refreshed, and selection is
        // reapplied when the person is in the current PersonSelection. Off the event thread the
        // work is posted with invokeLater, unlike selectionChanged, which blocks.
        Runnable runner = new Runnable() {
            public void run() {
                for (int i = 0; i < getComponentCount(); i++) {
                    if (getComponent(i) instanceof SelectableLabel) {
                        SelectableLabel label = (SelectableLabel) getComponent(i);
                        Person student = labelStudent.get(label);
                        RosterGuiUtils.updateStudentRowAttributes(student, label);
                        label.setIcon(new ImageIcon(student.getIcon(iconSize)));
                        label.setStatusColor(GuiUtils.colorForStatus(studentStatus.getStatus(student)));
                        if (isLabelSelected(label)) {
                            label.setSelected(true);
                        }
                    }
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            // do this w/out blocking the calling thread
            SwingUtilities.invokeLater(runner);
        }
    }

    /**
     * Counts people only for a PersonSelection; a class period or any other selection counts as 0.
     */
    private int getSelectionCount() {
        Selection selection = selectionMgr.getSelection();
        if (selection instanceof PersonSelection) {
            return selection.getNumberOfItems();
        } else {
            return 0;
        }
    }

    private boolean isComponentSelected(Component component) {
        boolean result = false;
        if (component instanceof SelectableLabel) {
            result = isLabelSelected((SelectableLabel) component);
        }
        return result;
    }

    /**
     * Only a PersonSelection can mark a label selected.
     */
    private boolean isLabelSelected(SelectableLabel label) {
        boolean result = false;
        if (selectionMgr.getSelection() instanceof PersonSelection) {
            result = selectionMgr.getSelection().contains(labelStudent.get(label));
        }
        return result;
    }

    private SelectableLabel[] getSelectionLabels() {
        Object list[] = null;
        SelectableLabel labels[];
        if (selectionMgr.getSelection() instanceof PersonSelection) {
            // The array is sized from the selection count. Selected people without a label on this
            // chart are left out, so the array is trimmed to the labels found.
            labels = new SelectableLabel[selectionMgr.getSelection().getNumberOfItems()];
            int i = 0;
            for (Iterator iter = labelStudent.keySet().iterator(); iter.hasNext();) {
                SelectableLabel label = (SelectableLabel) iter.next();
                if (selectionMgr.getSelection().contains(labelStudent.get(label))) {
                    labels[i++] = label;
                }
            }
            if (i < labels.length) {
                SelectableLabel[] found = new SelectableLabel[i];
                System.arraycopy(labels, 0, found, 0, i);
                labels = found;
            }
        } else {
            labels = new SelectableLabel[0];
        }
        return labels;
    }

    /**
     * Scratch map from label to target point, cleared on each arrow move.
     */
    private final Map locations = new HashMap();

    private void moveSelectedIcons(int direction) {
        int dx = 0, dy = 0;
        SelectableLabel labels[] = getSelectionLabels();

        // erase the existing locations
        locations.clear();
        // One gridSize step on a single axis (16 px by default).
        switch (direction) {
        case KeyEvent.VK_UP:
            dy = -gridSize;
            break;
        case KeyEvent.VK_DOWN:
            dy = gridSize;
            break;
        case KeyEvent.VK_LEFT:
            dx = -gridSize;
            break;
        case KeyEvent.VK_RIGHT:
            dx = gridSize;
            break;
        default:
            break;
        }

        boolean xOkay = true;
        boolean yOkay = true;
        // An axis is rejected if any selected label would leave the pane on it, so the group moves
        // together; for example a label at x = 8 moved left gives -8, which blocks the horizontal
        // move for all.
        for (int i = 0; i < labels.length; i++) {
            Point location = new Point(labels[i].getX() + dx, labels[i].getY() + dy);
            locations.put(labels[i], location);
            if (location.x < 0 || location.x + labels[i].getWidth() > getWidth()) {
                xOkay = false;
            }
            if (location.y < 0 || location.y + labels[i].getHeight() > getHeight()) {
                yOkay = false;
            }
        }
        // With one axis valid only that coordinate is applied; an arrow key changes one axis, so
        // the other just keeps its value.
        if (xOkay || yOkay) {
            for (Iterator iter = locations.keySet().iterator(); iter.hasNext();) {
                Component sLabel = (Component) iter.next();

                if (xOkay && yOkay) {
                    // okay to move in both directions cleanly
                    sLabel.setLocation((Point) locations.get(sLabel));
                } else {
                    // okay to move only a single axis of the label
                    Point location = new Point(sLabel.getLocation());
                    if (xOkay) {
                        location.x = ((Point) locations.get(sLabel)).x;
                    } else {
                        location.y = ((Point) locations.get(sLabel)).y;
                    }
                    sLabel.setLocation(location);
                }
            }
        }

        // Saves the new positions of the selected labels.
        updateModel();
    }

    /**
     * Ctrl-click add: an existing PersonSelection is extended through its add result, otherwise a
     * new selection holding just this person in the selected period is made.
     */
    private void addSelectionLabel(SelectableLabel label) {
        // update the selection manager
        Selection selection = selectionMgr.getSelection();
        PersonSelection selSelection = null;
        ClassPeriod period = selectionMgr.getSelectedClassPeriod();
        if (selection instanceof PersonSelection) {
            selSelection = ((PersonSelection) selection).add(labelStudent.get(label));
        } else {
            selSelection = new PersonSelection(new Person[] {labelStudent.get(label)}, period);
        }
        selectionMgr.setSelection(selSelection);
    }

    /**
     * Ctrl-click removal; a non-person selection becomes an empty PersonSelection for the period.
     */
    private void removeSelectionLabel(SelectableLabel label) {
        // update the selection manager
        Selection selection = selectionMgr.getSelection();
        PersonSelection selSelection = null;
        ClassPeriod period = selectionMgr.getSelectedClassPeriod();
        if (selection instanceof PersonSelection) {
            selSelection = ((PersonSelection) selection).remove(labelStudent.get(label));
        } else {
            selSelection = new PersonSelection(new Person[] {}, period);
        }
        selectionMgr.setSelection(selSelection);
    }

    /**
     * Plain click: replaces the whole selection with this person.
     */
    private void setSelectionLabel(SelectableLabel label) {
        // update the selection manager
        ClassPeriod period = selectionMgr.getSelectedClassPeriod();
        selectionMgr.setSelection(new PersonSelection(new Person[] {labelStudent.get(label)}, period));
    }

    private void clearSelection() {
        // Only when people are selected; it falls back to a ClassPeriodSelection for the selected
        // period, which updateSelection treats as no period change when that period equals
        // currentPeriod, so labels are just deselected.
        if (getSelectionCount() > 0) {
            ClassPeriod period = selectionMgr.getSelectedClassPeriod();
            selectionMgr.setSelection(new ClassPeriodSelection(period));
        }
    }

    /**
     * Marquee selection: every label whose bounds intersect the rectangle is selected, replacing
     * the previous selection on each drag event; no hits clears it.
     */
    private void setSelection(Rectangle bounds) {
        // update the selection manager
        ArrayList studentList = new ArrayList();
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof SelectableLabel) {
                SelectableLabel label = (SelectableLabel) component;
                if (bounds.intersects(component.getBounds())) {
                    studentList.add(labelStudent.get(label));
                }
            }
        }

        if (studentList.size() > 0) {
            selectionMgr.setSelection(new PersonSelection(studentList, selectionMgr.getSelectedClassPeriod()));
        } else {
            clearSelection();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // - implement Scrollable interface
    // /////////////////////////////////////////////////////////////////////////

    public Dimension getPreferredScrollableViewportSize() {
        // Same as the preferred size, which already grows to fit icons and the viewport.
        return getPreferredSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block scroll moves by one label side.
        return iconSpacing;
    }

    /**
     * Neither dimension tracks the viewport, so icons beyond the view make the viewport scroll
     * rather than shrink the chart.
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A unit scroll moves by one grid step.
        return gridSize;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Listener implementations.
    // /////////////////////////////////////////////////////////////////////////

    // update screen on student status changes
    public void statusUpdated(ParticipantStatusManager manager) {
        // Status changes recolour labels through refresh.
        refresh();
    }

    // monitor changes in the class session and refresh the labels
    private static class ClassSessionListener implements ClassSession.Listener {
        /**
         * Holds the chart so session events can refresh its labels; close does nothing, while
         * closed, open and user session changes refresh.
         */
        private final SeatingChart seating;

        private ClassSessionListener(SeatingChart seating) {
            this.seating = seating;
        }

        public void open(ClassPeriod period) {
            seating.refresh();
        }

        public void close() {
        }

        public void closed() {
            seating.refresh();
        }

        public void removeUserSession(UserSession userSession) {
            seating.refresh();
        }

        public void addUserSession(UserSession userSession) {
            seating.refresh();
        }

    }

    // listens for and draws the seating chart marquee
    private static class ChartMouseListener extends MouseAdapter implements MouseMotionListener {
        /**
         * Handles mouse gestures on the chart background; marquee and startDrag exist only for the
         * duration of a background drag.
         */
        private final SeatingChart seating;

        private Marquee marquee;
        private Point startDrag;

        public ChartMouseListener(SeatingChart seating) {
            this.seating = seating;
        }

        // /////////////////////////////////////////////////////////////////////////
        // MOUSE PRESSED, RELEASED, CLICKED

        public void mouseClicked(MouseEvent e) {
            seating.requestFocusInWindow();
        }

        public void mousePressed(MouseEvent e) {
            // A press on the background itself clears the selection; a popup trigger forwarded
            // from a label keeps the label as its component, so it does not clear.
            if (e.getComponent() == seating) {
                seating.clearSelection();
            }
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            seating.requestFocusInWindow();

            // Release ends any marquee drag, removes it from the pane and repaints the area it
            // covered.
            if (marquee != null) {
                seating.remove(marquee);
                marquee = null;
                startDrag = null;
                seating.repaint();
            }
            maybeShowPopup(e);
        }

        // /////////////////////////////////////////////////////////////////////////
        // MOUSE DRAGGED -- draw the selection marquee

        public void mouseDragged(MouseEvent e) {
            // The first drag event creates the marquee on the top layer and records the anchor
            // point that all later bounds are measured from.
            if (marquee == null) {
                marquee = new Marquee();
                seating.add(marquee);
                seating.setLayer(marquee, MARQUEE_LAYER);
                // save the start drag position so the bounds can be maintained
                startDrag = e.getPoint();
            }

            // snap to the viewport - just a single pixel
            seating.scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
            Rectangle bounds = GuiUtils.rectangleFromPoints(e.getPoint(), startDrag);
            // Width and height are clamped to the pane's size minus one pixel.
            bounds.width = Math.min(seating.getWidth() - 1, bounds.width);
            bounds.height = Math.min(seating.getHeight() - 1, bounds.height);
            // The selection follows the marquee live on every drag event.
            seating.setSelection(bounds);
            marquee.setBounds(bounds);
        }

        public void mouseMoved(MouseEvent e) {
        }

        /**
         * Displays the selection popup window.
         */
        private void maybeShowPopup(MouseEvent e) {
            // Depending on the platform the popup trigger comes on press or on release, so both
            // call here; the menu is created once per selection and may be null, in which case
            // nothing is shown.
            if (e.isPopupTrigger()) {
                if (seating.popupMenu == null) {
                    seating.popupMenu = RosterPopupFactory.createPopupMenu(seating.roster, seating.selectionMgr.getSelectedClassPeriod());
                }
                if (seating.popupMenu != null) {
                    seating.popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    // handle selection and multiselection of seatingchart icons
    private static class IconMouseListener extends MouseAdapter implements MouseMotionListener {
        private final SeatingChart seating;

        /**
         * Press point in the pressed label's own coordinates; drag offsets are measured from it.
         */
        private Point dragStart;
        private boolean hasDragged; // prevents mouse click and drag behavior

        public IconMouseListener(SeatingChart seating) {
            this.seating = seating;
            this.dragStart = new Point(0, 0);
        }

        /**
         * Double-click: both actions have their enable state refreshed, EditStudent runs when
         * enabled, and TeacherPreference runs only for a teacher label and only when EditStudent
         * is disabled.
         */
        public void mouseClicked(MouseEvent e) {
            seating.requestFocusInWindow();
            // determine if it was a double click
            if (e.getClickCount() >= 2) {
                SelectableLabel label = (SelectableLabel) e.getComponent();
                Person student = seating.labelStudent.get(label);

                // If the student name was double-clicked, then perform
                // the edit roster student action
                Action editStudentAction = Application.getInstance().getActionManager().getAction("EditStudent");

                // or if the teacher's icon was double-clicked then perform
                // the teacher preference action.
                Action teachPrefAction = Application.getInstance().getActionManager().getAction("TeacherPreference");

                // ensure the enable state is updated
                ((BaseAbstractAction) editStudentAction).updateEnableState();
                ((BaseAbstractAction) teachPrefAction).updateEnableState();

                // if student, perform the edit student action
                if (editStudentAction.isEnabled()) {
                    editStudentAction.actionPerformed(new ActionEvent(student, 0, "Edit"));
                }
                // if teacher, perform the teacher preference action
                else if ((student instanceof Teacher) && teachPrefAction.isEnabled()) {
                    teachPrefAction.actionPerformed(new ActionEvent(student, 0, "Preferences"));
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            SelectableLabel label = (SelectableLabel) e.getComponent();
            // With zero or one person selected and no Ctrl, pressing selects this label so it can
            // be dragged; with several selected the group is kept so it can be dragged together.
            if (seating.getSelectionCount() <= 1 && !e.isControlDown()) {
                // if at most one item is selected, select this item
                seating.setSelectionLabel(label);
            }

            // Popup triggers are handed to the chart's own listeners so ChartMouseListener shows
            // the menu.
            if (e.isPopupTrigger()) {
                // rebroadcast the event
                seating.processMouseEvent(e);
            } else {
                dragStart.setLocation(e.getPoint());
                hasDragged = false;
            }
        }

        public void mouseReleased(MouseEvent e) {
            SelectableLabel label = (SelectableLabel) e.getComponent();

            // After a drag, the positions of all selected labels are saved.
            if (hasDragged) {
                // update the model with the new position
                seating.updateModel();
            }

            // Ctrl toggles this person in the selection; a plain release with no drag and no popup
            // selects only this label.
            if (e.isControlDown()) {
                if (label.isSelected()) {
                    seating.removeSelectionLabel(label);
                } else {
                    seating.addSelectionLabel(label);
                }
            } else if (!e.isPopupTrigger() && !hasDragged) {
                seating.setSelectionLabel(label);
            }

            if (e.isPopupTrigger()) {
                // rebroadcast the event
                seating.processMouseEvent(e);
            } else {
                dragStart.setLocation(0, 0);
            }
            hasDragged = false;
        }

        /**
         * Scratch map from label to computed target point, cleared on every drag event.
         */
        private Map locations = new HashMap();

        public void mouseDragged(MouseEvent e) {
            // Dragging a label that is not selected moves nothing.
            if (!seating.isComponentSelected(e.getComponent())) {
                return;
            }
            hasDragged = true;

            // The point is in the dragged label's coordinates, so while the label stays still the
            // offset from dragStart keeps growing: a press at (10,10) and a drag event at (14,7)
            // give a shift of (+4,-3).
            Point current = e.getPoint();

            SelectableLabel labels[] = seating.getSelectionLabels();

            locations.clear();
            final int width = seating.getWidth();
            final int height = seating.getHeight();
            boolean xOkay = true;
            boolean yOkay = true;
            for (int i = 0; i < labels.length; i++) {
                Component comp = labels[i];
                Point location = comp.getLocation();
                location.x += current.x - dragStart.x;
                location.y += current.y - dragStart.y;

                // determine if it is a valid location.
                // if it's not a valid location, keep it on that axis and abort
                // further validation
                if (location.x < 0 || location.x > width - comp.getWidth() || !xOkay) {
                    xOkay = false;
                } else {
                    location.x = Math.max(0, location.x);
                    location.x = Math.min(width - comp.getWidth(), location.x);
                }

                if (location.y < 0 || location.y > height - comp.getHeight() || !yOkay) {
                    yOkay = false;
                } else {
                    location.y = Math.max(0, location.y);
                    location.y = Math.min(height - comp.getHeight(), location.y);
                }

                // if snap to grid is activate,
                // then we have to take care of this
                if (seating.snapToGrid) {
                    if (xOkay) {
                        location.x = seating.gridSize * (location.x / seating.gridSize);
                    }
                    if (yOkay) {
                        location.y = seating.gridSize * (location.y / seating.gridSize);
                    }
                }

                locations.put(comp, location);
            }

            // move all of the components (cheaply)
            // if any axis valid, then handle some of the movement
            if (xOkay || yOkay) {
                for (Iterator iter = locations.keySet().iterator(); iter.hasNext();) {
                    Component comp = (Component) iter.next();
                    Point oldLocation = comp.getLocation();
                    Point newLocation = (Point) locations.get(comp);
                    // move only if the location did change
                    if (!comp.getLocation().equals(newLocation)) {
                        comp.setLocation((xOkay ? newLocation.x : oldLocation.x), (yOkay ? newLocation.y : oldLocation.y));
                    }
                }
            }

            // keep the dragged icon visible in the viewport
            seating.scrollRectToVisible(e.getComponent().getBounds());
        }

        public void mouseMoved(MouseEvent e) {
        }
    }
}
