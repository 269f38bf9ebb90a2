/*
 * Holds one activity's student data and turns every change to it into events for
 * ActivityDataListener. The data is equations, estimates, number-line entries, custom components,
 * and tuples filed under TupleGroup keys. Tuples come in through addUserTuple(s), and each stored
 * tuple is handed to its own policy object. A tuple whose group is a container for individual
 * lists is first split into one single-coordinate tuple per coordinate, each filed in a group that
 * addUserDataSets finds or creates. Groups keep their insertion order, which drives group
 * navigation and identifier numbering, and the counters behind keys and identifiers restart in
 * clearData. Batch removal and show set isDataAdjusting so per-item events are dropped and one
 * combined event is sent at the end.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineModel;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineUserData;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.util.ArrayComparator;
import com.ti.eps.nav.host.util.ListenerList;
import com.ti.eps.scripting.navigator.activitySpace.CustomComponent;

import java.awt.Image;
import java.io.File;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * As an ActivityListener, only activityStopped does any work: it marks all held data as no longer
 * current and drops pending clear requests.
 */
public class ActivityData implements ActivityListener {

    /**
     * Guards multi-step work over the collections and the tuple counters. The synchronized
     * wrappers cover single calls only, so a find-then-insert such as the one in addUserDataSets
     * relies on this lock.
     */
    private final Object adLock = new Object();

    public static final int MAX_NUM_TUPLE_GROUPS = 20;

    private static final Logger log = Logger.getLogger(ActivityData.class.getName());

    /**
     * Listeners are invoked by method name, as in the fire calls further down
     * ("activityDataChanged", "activityTupleGroupsChanged", and others).
     */
    private final ListenerList activityDataListeners = new ListenerList(ActivityDataListener.class);

    private final List attributionListeners = new ArrayList();


    private final SelectionManager activitySelectionManager;

    public SelectionManager getActivitySelectionManager() {
        return activitySelectionManager;
    }

    /**
     * Built with a back-reference to this object; plot, list, cursor and activity-space settings
     * are all reached through it.
     */
    private final ActivityConfiguration activityConfiguration = new ActivityConfiguration(ActivityData.this);

    public ActivityConfiguration getActivityConfiguration() {
        return activityConfiguration;
    }

    public PlotConfiguration getPlotConfiguration() {
        return activityConfiguration.getPlotConfiguration();
    }

    ActivityConfigurationMarshallerStatus classChanged(final ClassPeriod currentClassPeriod) {
        return activityConfiguration.classChanged(currentClassPeriod);
    }

    /**
     * Newest first: addEstimate inserts at index 0, so getEstimateForUpdate meets the latest
     * estimate of a user before older ones.
     */
    private final List<EstimationUserData> estimationData = Collections.synchronizedList(new ArrayList<EstimationUserData>());
    private final List<UserEquation> equations = Collections.synchronizedList(new ArrayList<UserEquation>());
    /**
     * One list of tuples per group. Insertion order is kept, and getTupleGroups, getNextTupleGroup
     * and getPreviousTupleGroup all depend on it. Each value is a synchronized ValidatorList
     * created in addUserDataSets.
     */
    private final Map<TupleGroup, List> userTuples = Collections.synchronizedMap(new LinkedHashMap<TupleGroup, List>());
    /**
     * The shared NumberlineModel instance; show and removeNumberlineData reach the same object
     * through getInstance(), and clearData empties it for every holder.
     */
    private final NumberlineModel numberlineData = NumberlineModel.getInstance();

    /**
     * Persons with a pending request to clear their drop points; emptied by clearData and
     * activityStopped, and consumed one at a time through isUserRequestingClearDropPoints(person,
     * true).
     */
    private final Set userClearDropRequests = Collections.synchronizedSet(new HashSet());

    /**
     * A plain list, unlike the other collections, and clearData is the only code here that touches
     * it under adLock.
     */
    private List<CustomComponent> customComponents = new ArrayList<CustomComponent>();

    /**
     * Stays -1 until setQueueElementID is called.
     */
    private int queueID = -1;
    /**
     * Source of keys for new collect groups in getCollectTupleGroups. Starting from 0, the first
     * new group gets key "0" and the next "1"; clearData sets it back to 0.
     */
    private int collectTupleKey = 0;
    /**
     * Next identifier handed out by addUserDataSets to a key it has not seen, starting at 1 and
     * reset by clearData.
     */
    private int collectTupleIdentifier = 1;

    /**
     * Maps a group key to the identifier string it was given, so a group rebuilt with the same key
     * gets the same identifier back.
     */
    private Map collectTupleIndexToIdentifierMap = new HashMap();

    /**
     * Used by getCollectTupleGroups to match groups by their coordinate arrays rather than by key.
     */
    private Comparator arrayComparator = new ArrayComparator();

    /**
     * While true, fireActivityDataChanged drops events instead of queuing them.
     */
    private boolean isDataAdjusting = false;

    ActivityData(final SelectionManager activitySelectionManager) {
        this.activitySelectionManager = activitySelectionManager;
    }

    /**
     * Removes every cursor point (type 0) from all groups. The list is copied first because each
     * removeUserData call changes the stored lists, and each removal sends its own event because
     * isDataAdjusting is not set here.
     */
    public void startActivity() {
        synchronized (adLock) {
            final List userCursorPoints = getUserCursorPoints();
            if (userCursorPoints != null) {
                final List l = new ArrayList(userCursorPoints);
                for (final Iterator i = l.iterator(); i.hasNext(); ) {
                    removeUserData((UserData) i.next());
                }
            }
        }
    }

    public void activityStarted(final ActivityEvent evt) {
    }

    public void activityStopped(final ActivityEvent evt) {
        synchronized (adLock) {
            final List equations = getEquations();
            if (equations != null) {
                // Clearing the current flag matters later: containsCurrentUserData and
                // getEstimateForUpdate only look at current items, so after a stop,
                // addOrUpdateEstimate adds a new estimate instead of merging.
                for (final Iterator i = equations.iterator(); i.hasNext(); ) {
                    ((UserData) i.next()).setCurrent(false);
                }
            }
            final List estimates = getEstimates();
            if (estimates != null) {
                for (final Iterator i = estimates.iterator(); i.hasNext(); ) {
                    ((UserData) i.next()).setCurrent(false);
                }
            }
            final List numLineData = numberlineData.getNumLineData();
            if (numLineData != null) {
                for (final Iterator i = numLineData.iterator(); i.hasNext(); ) {
                    ((UserData) i.next()).setCurrent(false);
                }
            }
            // getUserTuples() only walks keys already in the map, so no group is created here.
            if (getUserTuples() != null) {
                for (final Iterator i = getUserTuples().iterator(); i.hasNext(); ) {
                    final List userTuples = (List) i.next();
                    if (userTuples != null) {
                        for (final Iterator j = userTuples.iterator(); j.hasNext(); ) {
                            ((UserData) j.next()).setCurrent(false);
                        }
                    }
                }
            }
            userClearDropRequests.clear();
        }
    }

    public void activityPaused(final ActivityEvent evt) {
    }

    public void activityResumed(final ActivityEvent evt) {
    }

    void saveSettings() {
        activityConfiguration.saveSettings();
    }

    public ActivityConfigurationMarshallerStatus loadActivitySettings(final File file) {
        return getActivityConfiguration().loadSettingsFromFile(file);
    }

    /**
     * Empties every store and restarts the counters, so after a clear the next new group gets key
     * "0" and identifier "1". The three notifications are sent only after adLock is released: a
     * data change (dropped while isDataAdjusting is set), a group change with no group array, and
     * the cleared event.
     */
    public void clearData() {
        synchronized (adLock) {
            equations.clear();
            estimationData.clear();
            numberlineData.clear();
            userClearDropRequests.clear();
            userTuples.clear();
            customComponents.clear();
            getPlotConfiguration().clearData();
            activityConfiguration.clearData();

            collectTupleKey = 0;
            collectTupleIdentifier = 1;
            collectTupleIndexToIdentifierMap.clear();
        }
        dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE);
        tupleGroupsUpdated();
        fireActivityDataCleared();
    }

    public void clearData(final TupleGroup clearGroup) {
        synchronized (adLock) {
            // A container group holds no tuples of its own; its data lives in the
            // single-coordinate lists, so each coordinate's list is emptied instead.
            if (clearGroup.isContainerForIndividualLists()) {
                for (int i = 0; i < clearGroup.getCoords().length; i++) {
                    // Finds the existing list for this coordinate by matching coordinates. If no
                    // group has them, a new unregistered group is made (using up one key number),
                    // the lookup returns null and nothing is cleared. Groups stay registered
                    // either way, and no event is sent.
                    final List userTuples = getUserTuples(getCollectTupleGroup(new TupleGroup
                                                                                   (new String[]{clearGroup.getCoords()[i]}),
                                                                               true),
                                                          false);
                    if (userTuples != null) {
                        userTuples.clear();
                    }
                }
            } else {
                final List userTuples = getUserTuples(clearGroup, false);
                if (userTuples != null) {
                    userTuples.clear();
                }
            }
        }
    }

    public boolean containsCurrentUserData(final Person user) {
        synchronized (adLock) {
            List list = null;
            // The activity type decides which store is checked; a type not listed in the switch
            // leaves list null and the answer false.
            final ActivityType type = getActivityConfiguration().getActivityType();
            switch (type) {
                case EQUATION:
                    list = getEquations();
                    break;
                case ESTIMATION:
                    list = getEstimates();
                    break;
                case LIST:
                    TupleGroup group = getActivityConfiguration().getListConfiguration().getCollectListGroup();
                    // For a container group only the list of its first coordinate is checked, for
                    // example {"x","y"} checks only the "x" list.
                    if (group.isContainerForIndividualLists()) {
                        group =
                                getCollectTupleGroup(new TupleGroup(new String[]{group.getCoords()[0]}), true);
                    }
                    list = getUserTuples(group, false);
                    break;
                // Cursor activities read the cursor configuration's collect group; an unknown
                // group gives null and the answer false.
                case CURSOR:
                    final TupleGroup cursorGroup =
                        getActivityConfiguration().getCursorConfiguration().getCollectListGroup();
                    list = getUserTuples(cursorGroup, false);
                    break;
                case NUMBERLINE:
                    list = numberlineData.getNumLineData();
                    break;
            }
            // The first current item owned by this person decides the answer, and the scan ends
            // there.
            if (list != null) {
                for (final Iterator i = list.iterator(); i.hasNext(); ) {
                    final UserData ud = (UserData) i.next();
                    if (ud.isCurrent() && ud.getUser().equals(user)) {
                        // Cursor points (point type 0) never count as the person's data, so the
                        // scan goes on past them.
                        if (ud instanceof UserPoint && (((UserPoint) ud).getPointType() == 0)) {
                            continue;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts groups, not tuples, so a registered group with an empty list still counts as data;
     * custom components are not counted.
     */
    public boolean containsData() {
        return equations.size() != 0 || estimationData.size() != 0 || userTuples.size() != 0 ||
            numberlineData.size() != 0;
    }

    /**
     * Always returns true; asking twice leaves one entry, because the store is a set.
     */
    public boolean requestClearDropPoints(final Person person) {
        userClearDropRequests.add(person);
        return true;
    }

    /**
     * With clear set to true the request is consumed, so a second call reports false until the
     * person asks again.
     */
    public boolean isUserRequestingClearDropPoints(final Person person, final boolean clear) {
        boolean requesting = false;
        synchronized (adLock) {
            try {
                requesting = userClearDropRequests.contains(person);
                if (clear) {
                    userClearDropRequests.remove(person);
                }
            } catch (final Throwable t) {
                // ignored
            }
        }
        return requesting;
    }

    /**
     * Builds a new flat list in a fixed order: equations, estimates, number-line entries, then
     * each group's tuples in group order. The list is new, but its elements are the stored
     * objects.
     */
    public List<UserData> getUserData() {
        final List equations = getEquations();
        final List estimates = getEstimates();
        final List userTuples = getUserTuples();
        final List list = new ArrayList(equations);
        list.addAll(estimates);
        list.addAll(numberlineData.getNumLineData());
        if (userTuples != null) {
            for (final Iterator i = userTuples.iterator(); i.hasNext(); ) {
                list.addAll((Collection) i.next());
            }
        }
        return list;
    }

    public List<UserEquation> getEquations() {
        return equations;
    }

    public List<EstimationUserData> getEstimates() {
        return estimationData;
    }

    /**
     * Flattens every group's tuples into one validating list and returns null rather than an empty
     * list, which getPoints tests for.
     */
    List getUserPoints() {
        List points = Collections.synchronizedList(new ValidatorList(new ArrayList()));
        synchronized (adLock) {
            for (final Iterator i = userTuples.keySet().iterator(); i.hasNext(); ) {
                final TupleGroup tg = (TupleGroup) i.next();
                final List userTuples = getUserTuples(tg, true);
                points.addAll(userTuples);
            }
        }
        if (points.size() == 0) {
            points = null;
        }
        return points;
    }

    /**
     * Returns the stored per-group lists themselves, in group order, inside a new LinkedList;
     * clearing one of them clears stored data. An empty map gives an empty list, never null.
     */
    public List getUserTuples() {
        final List allUserTuples = null;
        final List sets = new LinkedList();
        synchronized (adLock) {
            for (final Iterator i = userTuples.keySet().iterator(); i.hasNext(); ) {
                final TupleGroup tg = (TupleGroup) i.next();
                final List userTuples = getUserTuples(tg, true);
                sets.add(userTuples);
            }
        }
        return sets;
    }

    public List getUserTuples(final TupleGroup tg, final boolean autoCreate) {
        // A null group gets a fresh, unregistered empty list, so changes to it are kept nowhere.
        if (tg == null) {
            return Collections.synchronizedList(new ValidatorList(new ArrayList()));
        }
        List usersets = userTuples.get(tg);
        // With autoCreate the group object passed in is registered as is: it gets an identifier,
        // listeners hear of it, and it becomes the active group. Without autoCreate an unknown
        // group gives null.
        if (usersets == null && autoCreate) {
            usersets = addUserDataSets(new TupleGroup[]{tg}, null, false)[0];
        }
        return usersets;
    }

    /**
     * @param autoCreate If true, creates the set if it doesn't exist
     * @param mode       the mode for the tuples
     * @return the matching tuples, or null if there are none
     */
    public List getUserTuples(final TupleGroup tg, final boolean autoCreate, final int mode) {
        // Collects copies of the references whose getType() equals mode into a new list, so
        // removing from the result leaves the stored list unchanged.
        final List list = Collections.synchronizedList(new ValidatorList(new ArrayList()));
        final List tuples = getUserTuples(tg, autoCreate);
        if (tuples != null) {
            for (int i = 0; i < tuples.size(); i++) {
                final UserTuple ut = (UserTuple) tuples.get(i);
                if (ut.getType() == mode) {
                    list.add(ut);
                }
            }
        }
        if (list.size() == 0) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * A new group gets an identifier from collectTupleIndexToIdentifierMap keyed by its key, so a
     * key seen before gets back the identifier it had, while an unseen key takes the next counter
     * value ("1", "2", ...). The listeners are told about the groups only if at least one was
     * created. The last group in the array always becomes the active group, even when it already
     * existed. An empty array throws on that last step. Given tupleGroups, tgs is first filled
     * with their collect groups; finding or making them and their lists is one step under adLock,
     * so two users' first tuples share one group. The listeners are told after it.
     */
    private List[] addUserDataSets(final TupleGroup[] tgs, final TupleGroup[] tupleGroups,
                                   final boolean checkForExisting) {
        boolean userDataChanged = false;
        final List[] userSets = new List[tgs.length];
        synchronized (adLock) {
            if (tupleGroups != null) {
                // Replaces the caller's empty slots with the matching collect groups, found by
                // coordinates or newly keyed, while still holding adLock.
                System.arraycopy(getCollectTupleGroups(tupleGroups, checkForExisting), 0, tgs, 0,
                                 tgs.length);
            }
            for (int i = 0; i < tgs.length; i++) {
                if (!userTuples.containsKey(tgs[i])) {
                    // Example: with the counter at 1, a first group with key "0" is given "1" and
                    // the counter moves to 2; if the same key shows up again after its list was
                    // dropped, it gets "1" again.
                    if (!collectTupleIndexToIdentifierMap.containsKey(tgs[i].getKey())) {
                        String collectTupleKeyString = (collectTupleIdentifier++) + "";
                        collectTupleIndexToIdentifierMap.put(tgs[i].getKey(), collectTupleKeyString);
                    }

                    tgs[i].setIdentifier((String) collectTupleIndexToIdentifierMap.get
                            (tgs[i].getKey()));
                    // Each new list is a synchronized ValidatorList, so it only accepts UserTuple
                    // objects with no NaN coordinate.
                    userSets[i] = Collections.synchronizedList(new ValidatorList(new ArrayList()));
                    userTuples.put(tgs[i], userSets[i]);
                    userDataChanged = true;
                } else {
                    userSets[i] = userTuples.get(tgs[i]);
                }
            }
        }
        if (userDataChanged) {
            tupleGroupsUpdated(tgs);
        }
        // Runs outside adLock, after the listeners have been told of any new groups.
        getPlotConfiguration().setActiveTupleGroup(tgs[tgs.length - 1]);
        return userSets;
    }

    /**
     * Single-group form of getCollectTupleGroups; the result is not registered until
     * addUserDataSets or a policy registers it.
     */
    TupleGroup getCollectTupleGroup(final TupleGroup tupleGroup, final boolean checkForExisting) {
        return getCollectTupleGroups(new TupleGroup[]{tupleGroup}, checkForExisting)[0];
    }

    /**
     * The caller's group key is ignored; only its coordinates are used, either to find a
     * registered group or to make a new one with the next key.
     */
    TupleGroup[] getCollectTupleGroups(final TupleGroup[] tupleGroups, final boolean checkForExisting) {
        final TupleGroup[] collectTupleGroups = new TupleGroup[tupleGroups.length];
        for (int i = 0; i < tupleGroups.length; i++) {
            final TupleGroup tg = tupleGroups[i];

            if (checkForExisting) {
                synchronized (adLock) {
                    for (final Iterator j = userTuples.keySet().iterator(); j.hasNext(); ) {
                        final TupleGroup usertg = (TupleGroup) j.next();
                        // Matching is by coordinate arrays through ArrayComparator, so groups
                        // {"x","y"} and {"x","y"} match even when their keys differ.
                        if (arrayComparator.compare(tg.getCoords(), usertg.getCoords
                                (
                                )) == 0) {
                            collectTupleGroups[i] = usertg;
                            break;
                        }
                    }
                }
            }
            if (collectTupleGroups[i] == null) {
                // Example: with checkForExisting false and the counter at 3, two requested groups
                // get keys "3" and "4", whatever keys they came with.
                collectTupleGroups[i] = new TupleGroup(collectTupleKey++ + "", tg.getCoords());
            }
        }
        return collectTupleGroups;
    }

    /**
     * This gets the group next in the iterator after the eventFromTG,
     * wrapping around to the front of the iterator when eventFromTG is the last one.
     */
    public TupleGroup getNextTupleGroupFromIterator(final TupleGroup eventFromTG, final Iterator tgsIterator) {
        // Cases: a null eventFromTG gives the first group; a match gives the one after it,
        // wrapping to the first; no match gives the first; an empty iterator gives null. With A,
        // B, C: from B gives C, and from C gives A.
        TupleGroup nextTG = null;
        TupleGroup firstTG = null;
        synchronized (adLock) {
            while (tgsIterator.hasNext()) {
                final TupleGroup tupleGroup = (TupleGroup) tgsIterator.next();
                //if current null, just grab the next one
                if (eventFromTG == null) {
                    nextTG = tupleGroup;
                    break;
                }
                //keep track of first element
                if (firstTG == null) {
                    firstTG = tupleGroup;
                }
                //if this is the current, grab the next one.
                //NOTE: the next one may not actually be the next one in this
                //iterator, but may be that one at the top of the iterator.
                if (tupleGroup.equals(eventFromTG)) {
                    if (tgsIterator.hasNext()) {
                        nextTG = (TupleGroup) tgsIterator.next();
                    } else {
                        //gotta wrap around
                        nextTG = firstTG;
                    }
                    break;
                }
            }
        }
        // Covers an eventFromTG that is not among the groups, falling back to the first one.
        if (nextTG == null && firstTG != null) {
            nextTG = firstTG;
        }
        return nextTG;
    }

    /**
     * Next group in insertion order, wrapping from last to first.
     */
    public TupleGroup getNextTupleGroup(final TupleGroup eventFromTG) {
        return getNextTupleGroupFromIterator(eventFromTG, userTuples.keySet().iterator());
    }

    public TupleGroup getPreviousTupleGroup(final TupleGroup eventFromTG) {
        // Builds a reversed copy so the shared next-group logic walks backwards. With A, B, C, the
        // previous group from A is C.
        final ArrayList reversedList = new ArrayList();
        for (final Iterator iterator = userTuples.keySet().iterator(); iterator.hasNext(); ) {
            final Object next = iterator.next();
            reversedList.add(0, next);
        }
        return getNextTupleGroupFromIterator(eventFromTG, reversedList.iterator());
    }

    /**
     * Returns a snapshot in insertion order; groups added later do not appear in it.
     */
    public TupleGroup[] getTupleGroups() {
        // One step under the map's own lock, so a group another worker adds meanwhile can't
        // overrun the array.
        return userTuples.keySet().toArray(new TupleGroup[0]);
    }

    public TupleGroup[] getDataSets() {
        return getTupleGroups(false);
    }

    public TupleGroup[] getDataLists() {
        return getTupleGroups(true);
    }

    /**
     * Counts and then fills from one snapshot, so both passes see the same groups. true selects
     * individual lists, false selects the rest.
     */
    private TupleGroup[] getTupleGroups(final boolean returnOnlyDataLists) {
        final TupleGroup[] tgs = getTupleGroups();
        int size = 0;
        // First pass only sizes the result array.
        for (int i = 0; i < tgs.length; i++) {
            if (tgs[i].isIndividualList() == returnOnlyDataLists) {
                size++;
            }
        }
        final TupleGroup[] tgs1 = new TupleGroup[size];
        size = 0;
        for (int i = 0; i < tgs.length; i++) {
            if (tgs[i].isIndividualList() == returnOnlyDataLists) {
                tgs1[size++] = tgs[i];
            }
        }
        return tgs1;
    }

    public void addCustomComponent(final CustomComponent component) {
        customComponents.add(component);
        dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, component);
    }

    public void removeCustomComponent(final CustomComponent component) {
        customComponents.remove(component);
        dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, component);
    }

    public List<CustomComponent> getCustomComponents() {
        return customComponents;
    }

    /**
     * Add a set of tuples to the data set
     *
     * @param tuples The tuples to add
     * @return true if all tuples were added
     */
    public boolean addUserTuples(final List tuples) {
        // The event carries only the tuples actually added, and an empty result sends no event,
        // because the List form of dataUpdated skips empty lists.
        final List addedTuples = doAddUserTuples(tuples);
        dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, addedTuples);
        // A null input counts as zero tuples, so adding null returns true.
        return (tuples == null ? 0 : tuples.size()) == (addedTuples == null ? 0 : addedTuples.size());
    }

    /**
     * Add a tuple to the data set
     *
     * @param tuple The tuple to add
     * @return true if added
     */
    public boolean addUserTuple(final UserTuple tuple) {
        // A container tuple is reported as the single original tuple, not as the split copies
        // stored in the individual lists.
        boolean added = doAddUserTuple(tuple);
        if (added) {
            dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, tuple);
        }
        return added;
    }

    /**
     * Add a set of tuples to the data set without firing a change event.
     *
     * @param tuples The tuples to add
     * @return the tuples that were added
     */
    private List<UserTuple> doAddUserTuples(final List tuples) {
        final List<UserTuple> addedTuples = new ArrayList<UserTuple>();
        if (tuples != null) {
            for (int i = 0; i < tuples.size(); i++) {
                final UserTuple tuple = (UserTuple) tuples.get(i);
                if (doAddUserTuple(tuple)) {
                    addedTuples.add(tuple);
                }
            }
        }
        return addedTuples;
    }

    private boolean doAddUserTuple(final UserTuple tuple) {
        // A tuple whose group is not a container is stored directly, with no split.
        if (!tuple.getTupleGroup().isContainerForIndividualLists()) {
            return addUserTuple(tuple, false);
        }

        //we need to copy this into individual lists
        //keep track of whether or not all single list tuples were a clear points list
        //if so, make sure to clear all of the others
        boolean clearDropCombo = isUserRequestingClearDropPoints(tuple.getUser(), false);
        // Starts true only if the person had a pending clear request before the split; each pass
        // ANDs in whether the request is still pending after that list was stored.
        boolean clearDropComboByAll = clearDropCombo;

        for (int i = 0; i < tuple.getTupleGroup().getCoords().length; i++) {
            // Example: a tuple with coordinates {"x","y"} takes two passes, one for the "x" list
            // and one for the "y" list, each holding that single coordinate.
            TupleGroup singleGroup = new TupleGroup(new String[]{tuple.getTupleGroup()
                    .getCoords()[i]});
            // Finds or registers this coordinate's list. Each call also makes it the active group,
            // so after the loop the last coordinate's list is active.
            addUserDataSets(new TupleGroup[]{singleGroup}, true);

            // The stored group object is looked up again because the group built just above is
            // only a template for matching.
            final TupleGroup[] singleGroups = getTupleGroups();
            TupleGroup foundGroup = null;
            for (int j = 0; j < singleGroups.length; j++) {
                if (singleGroups[j].isIndividualList() && singleGroups[j].getCoords()[0].equals
                        (tuple.getTupleGroup().getCoords()[i])) {
                    foundGroup = singleGroups[j];
                    break;
                }
            }
            if (foundGroup != null) {
                // The copy keeps the user, the type and this coordinate's value, but points at the
                // individual-list group.
                final UserTuple.Coordinate[] coordinate = new UserTuple.Coordinate[1];
                final String coord = tuple.getTupleGroup().getCoords()[i];
                coordinate[0] = new UserTuple.Coordinate(coord, tuple.getValue(coord));

                UserTuple newTuple = new UserTuple(tuple.getUser(), foundGroup, tuple
                                                       .getType(), coordinate);

                //if one of the single lists was found to be a delete command, keep making sure all are saved as delete commands
                if (clearDropCombo) {
                    // Puts the pending request back before each list is stored, so every split
                    // tuple is stored while the request is pending.
                    requestClearDropPoints(tuple.getUser());
                }
                addUserTuple(newTuple, false);
            } else {
                log.fine("Failed to find tuple group " + tuple.getTupleGroup().getCoords()[i]);
            }
            // Uses a non-short-circuit AND so the request is checked after every coordinate, even
            // once the result is already false.
            clearDropComboByAll = clearDropComboByAll & isUserRequestingClearDropPoints(tuple
                                                                                            .getUser(), false);
        }
        // If the request was still pending after every list, it is filed once more for the person.
        if (clearDropComboByAll) {
            requestClearDropPoints(tuple.getUser());
        }
        // Reports success whether or not each coordinate's group was found; a missing one is only
        // logged.
        return true;
    }

    private boolean addUserTuple(final UserTuple tuple, final boolean doNotSelect) {
        tuple.setOwner(this);
        tuple.getPolicy().addUserTuple(this, tuple);

        // The first tuple stored with no active group makes its own group the active one.
        if (getPlotConfiguration().getActiveTupleGroup() == null) {
            getPlotConfiguration().setActiveTupleGroup(tuple.getTupleGroup());
        }
        return true;
    }

    /**
     * Builds unique TupleGroup objects for the given groups and adds a data set
     * for each one that is not yet present.
     *
     * @param tupleGroups       the fully populated tupleGroups to represent
     * @param checkForExisting  if true, reuses existing groups with the same coordinates
     * @return An array of the tuple groups that should be used to represent the set
     */
    public TupleGroup[] addUserDataSets(final TupleGroup[] tupleGroups, final boolean checkForExisting) {
        // The array starts all null; the private overload fills it from tupleGroups before using
        // it.
        final TupleGroup[] tgs = new TupleGroup[tupleGroups.length];
        addUserDataSets(tgs, tupleGroups, checkForExisting);
        return tgs;
    }


    public boolean addUserDataSet(final Person creator, final String[] coords, final List[] values) {
        //find the length of the longest list
        int min = 0;
        // Despite its name, min ends up holding the longest list length. values must have at least
        // as many entries as coords.
        for (int i = 0; i < coords.length; i++) {
            min = Math.max(min, values[i].size());
        }
        // checkForExisting is false, so each call makes a data set under a fresh key even when an
        // earlier one has the same coordinates.
        final TupleGroup tg = getCollectTupleGroup(new TupleGroup(coords), false);

        //add data, padding shorter lists with zero
        for (int i = 0; i < min; i++) {
            final UserTuple.Coordinate[] cidx = new UserTuple.Coordinate[coords.length];
            for (int j = 0; j < coords.length; j++) {
                MathNumber nd;
                // Example: coords {"x","y"}, x = [1,2,3], y = [4] gives three tuples: (1,4),
                // (2,0), (3,0).
                if (values[j].size() > i) {
                    nd = (MathNumber) values[j].get(i);
                } else {
                    nd = new DoubleMathNumber(0.0);
                }
                cidx[j] = new UserTuple.Coordinate(coords[j], nd);
            }
            // Each row goes through the public addUserTuple, so each one sends its own added
            // event.
            final UserTuple tuple = new UserTuple(creator, tg, cidx);
            addUserTuple(tuple);
        }
        return true;
    }

    public boolean removeUserData(final UserData d) {
        if (d instanceof UserTuple) {
            removeUserTuple((UserTuple) d);
        } else if (d instanceof UserEquation) {
            removeUserEquation((UserEquation) d);
        } else if (d instanceof EstimationUserData) {
            removeUserEstimation((EstimationUserData) d);
        } else if (d instanceof NumberlineUserData) {
            removeNumberlineData((NumberlineUserData) d);
        } else {
            // Any other type is only logged and reported as false; number-line removal sends no
            // event here.
            log.warning("Trying to remove unsupported data type " + d.getClass());
            return false;
        }
        return true;
    }

    private void setDataIsAdjusting(final boolean isAdjusting) {
        if (isAdjusting != this.isDataAdjusting) {
            this.isDataAdjusting = isAdjusting;
        }
    }

    public void show(final List removeUDList, final boolean show) {

        if (removeUDList == null || removeUDList.size() < 1) {
            return;
        }
        // The array is typed to the first element's class, which decides the event kind later;
        // every element must be of that same class to be stored in it.
        final UserData[] ud = (UserData[]) Array.newInstance(removeUDList.get(0).getClass(), removeUDList.size());

        try {
            setDataIsAdjusting(true);
            // Selection changes are ignored while visibility is being changed, so the changes are
            // not taken as selections.
            if (getActivitySelectionManager() != null) {
                getActivitySelectionManager().setIgnoreSelection(true);
            }
            for (int i = 0; i < removeUDList.size(); i++) {
                final UserData u = (UserData) removeUDList.get(i);
                // Number-line entries change visibility through the shared model rather than
                // through setShowing.
                if (!(u instanceof NumberlineUserData)) {
                    u.setShowing(show);
                } else {
                    final NumberlineUserData nu = (NumberlineUserData) u;
                    NumberlineModel.getInstance().show(nu, show);
                }
                ud[i] = u;
            }
        } finally {
            // The flag is cleared before the event so the event is not dropped. Only tuple,
            // equation or estimate arrays produce an event; a NumberlineUserData array matches
            // none of them.
            setDataIsAdjusting(false);
            if (getActivitySelectionManager() != null) {
                getActivitySelectionManager().setIgnoreSelection(false);
            }
            dataUpdated(ActivityDataEvent.DATA_UPDATED_CHANGE, ud);
        }
    }

    /**
     * The per-item events are held back while isDataAdjusting is set, and one combined removal
     * event per data class is sent at the end.
     */
    public boolean removeUserData(final UserData[] removeList) {
        // An empty array returns at once and sends no event.
        if (removeList.length == 0) {
            return true;
        }
        final UserData[] list = new UserData[removeList.length];
        // Works on a copy, so the caller can change its array during listener callbacks without
        // affecting the loop.
        System.arraycopy(removeList, 0, list, 0, removeList.length);
        try {
            setDataIsAdjusting(true);
            for (int i = 0; i < list.length; i++) {
                removeUserData(list[i]);
            }
        } finally {
            // The flag is cleared first so the combined events below are not dropped like the
            // per-item ones.
            setDataIsAdjusting(false);
            // Groups items by class in first-seen order. Example: [tuple A, equation E, tuple B]
            // sends two events, tuples [A, B] and then [E].
            final Map<Class, List> byClass = new LinkedHashMap<Class, List>();
            for (int i = 0; i < list.length; i++) {
                List same = byClass.get(list[i].getClass());
                if (same == null) {
                    same = new ArrayList();
                    byClass.put(list[i].getClass(), same);
                }
                same.add(list[i]);
            }
            for (final List same : byClass.values()) {
                dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, same);
            }
        }
        return true;
    }

    /**
     * These overloads are chosen at compile time by the argument's declared type, while
     * removeUserData(UserData) chooses by runtime type.
     */
    boolean removeUserData(final UserTuple tuple) {
        return removeUserTuple(tuple);
    }

    boolean removeUserData(final UserEquation equation) {
        return removeUserEquation(equation);
    }

    boolean removeUserData(final EstimationUserData euserdata) {
        return removeUserEstimation(euserdata);
    }

    boolean removeUserTuple(final UserTuple tuple) {
        try {
            // An unregistered group gives a null list, and the exception is caught, so the result
            // is false and no event is sent. A tuple missing from a registered list still sends
            // the removal event.
            getUserTuples(tuple.getTupleGroup(), false).remove(tuple);
            dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, tuple);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    boolean removeUserEquation(final UserEquation equation) {
        try {
            synchronized (adLock) {
                for (final Iterator i = equations.iterator(); i.hasNext(); ) {
                    // Matches by identity, not equals, and removes only the first match; the event
                    // is sent even when nothing matched.
                    if (i.next() == equation) {
                        i.remove();
                        break;
                    }
                }
            }
            dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, equation);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    boolean removeUserEstimation(final EstimationUserData euserdata) {
        try {
            synchronized (adLock) {
                for (final Iterator i = estimationData.iterator(); i.hasNext(); ) {
                    // Same identity match as for equations: one removal at most, and the event is
                    // sent either way.
                    if (i.next() == euserdata) {
                        i.remove();
                        break;
                    }
                }
            }
            dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, euserdata);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Removal goes to the shared model; no event is sent and the result is always true.
     */
    boolean removeNumberlineData(final NumberlineUserData numberlineUserData) {
        NumberlineModel.getInstance().remove(numberlineUserData);
        return true;
    }

    /**
     * Returns null, not an empty list, when no tuple has point type 1.
     */
    public List getUserDropPoints() {
        // point type 1: drop points
        return getPoints(1);
    }

    List getUserCursorPoints() {
        // point type 0: cursor points
        return getPoints(0);
    }

    /**
     * Filters the flattened tuples by getType(). The result list is only made on the first match,
     * so the answer is null when none match, which startActivity tests for.
     */
    private List getPoints(final int ptOpt) {
        List points = null;
        final List upoints = getUserPoints();
        if (upoints != null) {
            synchronized (adLock) {
                for (int i = 0; i < upoints.size(); i++) {
                    final UserTuple ut = (UserTuple) upoints.get(i);
                    if (ut.getType() == ptOpt) {
                        if (points == null) {
                            points =
                                    Collections.synchronizedList(new ValidatorList(new ArrayList()));
                        }
                        points.add(ut);
                    }
                }
            }
        }
        return points;
    }

    /**
     * Stored only; nothing else in this class reads it.
     */
    public void setQueueElementID(final int queueElementID) {
        this.queueID = queueElementID;
    }

    public int getQueueElementID() {
        return queueID;
    }

    public void addOrUpdateEquation(final UserEquation equation) {
        // The equation's policy decides mergeability, and the first stored equation it accepts is
        // used.
        final UserEquation prevEq = getEquationForUpdate(equation);
        UserEquation newEquation = equation;
        if (prevEq == null) {
            // A new equation is owned by this object and placed in the list by its policy, which
            // picks where it goes.
            newEquation.setOwner(this);
            equation.getPolicy().addEquation(equations, equation);
        } else {
            // The update result, not the incoming equation, is what listeners receive.
            newEquation = prevEq.update(equation);
        }
        // Both paths send one unspecified change, unlike addEquation, which sends an added event.
        dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE, newEquation);
    }

    /**
     * Adds without looking for a mergeable equation, so repeated calls can hold several entries
     * from one user.
     */
    public boolean addEquation(final UserEquation equation) {
        equation.setOwner(this);
        equation.getPolicy().addEquation(equations, equation);
        dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, equation);
        return true;
    }

    public void addOrUpdateEstimate(EstimationUserData estimation) {
        // Matches on the newest current estimate from the same user.
        final EstimationUserData prevEst = getEstimateForUpdate(estimation);
        if (prevEst == null) {
            estimation.setOwner(this);
            // addEstimate sends its own added event, so a new estimate produces two events: added,
            // then unspecified.
            addEstimate(estimation);
        } else {
            // The update result replaces the argument, so the event carries the merged estimate.
            estimation = prevEst.update(estimation);
        }
        dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE, estimation);
    }

    public boolean addEstimate(final EstimationUserData estimation) {
        estimation.setOwner(this);
        estimationData.add(0, estimation);
        dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, estimation);
        return true;
    }

    /**
     * Points take the normal tuple path, including the split for container groups.
     */
    public boolean addUserPoint(final UserPoint point) {
        return addUserTuple(point);
    }

    /**
     * Never adds: with no mergeable equation it returns false and sends nothing.
     */
    boolean updateEquation(final UserEquation equation) {
        boolean updated = true;
        final UserEquation prevEq = getEquationForUpdate(equation);
        if (prevEq == null) {
            updated = false;
        } else {
            final UserEquation newEquation = prevEq.update(equation);
            dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE, newEquation);
        }
        return updated;
    }

    private UserEquation getEquationForUpdate(final UserEquation equation) {
        synchronized (adLock) {
            for (final Iterator i = equations.iterator(); i.hasNext(); ) {
                final UserEquation ueq = (UserEquation) i.next();
                // The policy of the incoming equation decides the match.
                if (equation.getPolicy().canMerge(ueq, equation)) {
                    return ueq;
                }
            }
        }
        return null;
    }

    private EstimationUserData getEstimateForUpdate(final EstimationUserData estimation) {
        synchronized (adLock) {
            for (final Iterator i = estimationData.iterator(); i.hasNext(); ) {
                final EstimationUserData estimate = (EstimationUserData) i.next();
                // Only current estimates can be merged, so after activityStopped every incoming
                // estimate is added new.
                if (estimate.isCurrent() && estimate.getUser().equals(estimation.getUser())) {
                    return estimate;
                }
            }
        }
        return null;
    }

    /**
     * These activity-space settings are read and written through ActivityConfiguration; the
     * setters send no event from this class.
     */
    public boolean isMaskingTeacherInput() {
        return getActivityConfiguration().getActivitySpaceConfiguration().isMaskingTeacherInput();
    }

    public void setMaskingTeacherInput(final boolean maskingTeacherInput) {
        getActivityConfiguration().getActivitySpaceConfiguration()
            .setMaskingTeacherInput(maskingTeacherInput);
    }

    public boolean isXEntryVisible() {
        return getActivityConfiguration().getActivitySpaceConfiguration().isXEntryVisible();
    }

    public void setXEntryVisible(final boolean xEntryVisible) {
        getActivityConfiguration().getActivitySpaceConfiguration().setXEntryVisible(xEntryVisible);
    }

    public boolean getStudentAttribution() {
        return getActivityConfiguration().getActivitySpaceConfiguration().getStudentAttribution();
    }

    public void setStudentAttribution(final boolean studentAttribution) {
        getActivityConfiguration().getActivitySpaceConfiguration()
            .setStudentAttribution(studentAttribution);
    }

    public Image getBackgroundImage() {
        return getActivityConfiguration().getActivitySpaceConfiguration().getBackgroundImage();
    }

    public void setBackgroundImage(final Image backgroundImage) {
        getActivityConfiguration().getActivitySpaceConfiguration().setBackgroundImage(backgroundImage);
    }

    /**
     * Registered listeners receive the data-changed, cleared, tuple-group, masking and x-entry
     * events fired below.
     */
    public void addActivityDataListener(final ActivityDataListener listener) {
        activityDataListeners.add(listener);
    }

    public void removeActivityDataListener(final ActivityDataListener listener) {
        activityDataListeners.remove(listener);
    }


    /**
     * Not held back by isDataAdjusting, unlike data-change events.
     */
    void fireTeacherMaskingChanged() {
        final ActivityDataEvent evt =
            new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this);
        activityDataListeners.fire("teacherMaskingChanged", evt);
    }

    void fireXEntryVisibleStatusChanged() {
        final ActivityDataEvent evt =
            new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this);
        activityDataListeners.fire("xEntryVisibleChanged", evt);
    }

    private void fireActivityDataChanged(final ActivityDataEvent evt) {
        // Events raised during a batch are dropped, not queued; the batch code sends its own
        // combined event afterwards.
        if (isDataAdjusting) {
            return;
        }
        // Only attribute changes leave selection handling on; every other change has selection
        // ignored while listeners run.
        final boolean doNotTouchSelection = evt.getType() != ActivityDataEvent.ATTRIBUTE_CHANGE;
        try {
            if (doNotTouchSelection && getActivitySelectionManager() != null) {
                getActivitySelectionManager().setIgnoreSelection(true);
            }
            activityDataListeners.fire("activityDataChanged", evt);
        } catch (final Throwable any) {
            // A failing listener is logged and the exception goes no further, so the caller's
            // change still completes.
            log.log(Level.WARNING, "Exception firing activityDataChanged", any);
        } finally {
            // Turns ignore-selection back off after the listeners have run, even if one of them
            // threw.
            if (doNotTouchSelection && getActivitySelectionManager() != null) {
                getActivitySelectionManager().setIgnoreSelection(false);
            }
        }
    }

    /**
     * Sent whatever isDataAdjusting is set to.
     */
    private void fireActivityDataCleared() {
        final ActivityDataEvent evt =
            new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this);
        activityDataListeners.fire("activityDataCleared", evt);
    }

    /**
     * A null array, as sent from clearData, carries no specific groups. Unlike data events, an
     * exception from a listener is not caught here.
     */
    private void fireActivityTupleGroupsChanged(final TupleGroup[] tupleGroups) {
        final ActivityDataEvent evt =
            new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this, tupleGroups);
        try {
            if (getActivitySelectionManager() != null) {
                getActivitySelectionManager().setIgnoreSelection(true);
            }
            activityDataListeners.fire("activityTupleGroupsChanged", evt);
        } finally {
            if (getActivitySelectionManager() != null) {
                getActivitySelectionManager().setIgnoreSelection(false);
            }
        }
    }

    private void fireActivityTupleGroupsChanged() {
        fireActivityTupleGroupsChanged(null);
    }

    void dataUpdated(final ActivityDataEvent.Type type) {
        fireActivityDataChanged(new ActivityDataEvent(type, this, this));
    }

    /**
     * Other AbstractData kinds match no branch and send nothing. A UserPoint takes the tuple
     * branch because addUserPoint treats it as a UserTuple.
     */
    void dataUpdated(final ActivityDataEvent.Type type, final AbstractData data) {
        if (data instanceof UserTuple) {
            final UserTuple ut = (UserTuple) data;
            fireActivityDataChanged(new ActivityDataEvent(type, this, this, new UserTuple[]{ut}));
        } else if (data instanceof UserEquation) {
            final UserEquation eq = (UserEquation) data;
            fireActivityDataChanged(new ActivityDataEvent(type, this, this, new UserEquation[]{eq}));
        } else if (data instanceof EstimationUserData) {
            final EstimationUserData est = (EstimationUserData) data;
            fireActivityDataChanged(new ActivityDataEvent(type, this, this, new EstimationUserData[]{est}));
        }
    }

    void dataUpdated(final ActivityDataEvent.Type type, final UserData[] data) {
        // The array's runtime type picks the branch. An array created as plain UserData[] matches
        // none, so only arrays built for a concrete class, as in show or the List form below,
        // produce events.
        if (data instanceof UserTuple[]) {
            fireActivityDataChanged(new ActivityDataEvent(type, this, this, (UserTuple[]) data));
        } else if (data instanceof UserEquation[]) {
            fireActivityDataChanged(new ActivityDataEvent(type, this, this, (UserEquation[]) data));
        } else if (data instanceof EstimationUserData[]) {
            fireActivityDataChanged(new ActivityDataEvent(type, this, this, (EstimationUserData[]) data));
        }
    }

    void dataUpdated(final ActivityDataEvent.Type type, final List dataList) {
        if (dataList != null && dataList.size() > 0) {
            // The array takes the first element's class, so a list starting with a UserPoint gives
            // a UserPoint[], which still passes the UserTuple[] test through array covariance. A
            // null or empty list sends nothing.
            final UserData[] data = (UserData[]) Array.newInstance(dataList.get(0).getClass(), dataList.size());
            dataList.toArray(data);
            dataUpdated(type, data);
        }
    }

    void dataUpdated(final ActivityDataEvent.Type type, final UserTuple[] data) {
        fireActivityDataChanged(new ActivityDataEvent(type, this, this, data));
    }

    void dataUpdated(final ActivityDataEvent.Type type, final UserEquation[] data) {
        fireActivityDataChanged(new ActivityDataEvent(type, this, this, data));
    }


    /**
     * Fires the masking event whatever the flag's value.
     */
    void dataUpdated(final boolean teacherMasking) {
        fireTeacherMaskingChanged();
    }

    private void tupleGroupsUpdated() {
        fireActivityTupleGroupsChanged();
    }

    private void tupleGroupsUpdated(final TupleGroup[] tupleGroups) {
        fireActivityTupleGroupsChanged(tupleGroups);
    }

    /**
     * Wraps a list so that only UserTuple objects with no NaN coordinate get in; reads, removals
     * and the other methods go straight to the target list. A rejected add returns false, add at
     * an index does nothing, and set returns null and leaves the old element.
     */
    private final class ValidatorList implements List {

        AbstractList targetList = null;

        private ValidatorList(final AbstractList list) {
            targetList = list;
        }

        boolean isValid(final Object o) {
            if (o instanceof UserTuple) {
                final UserTuple tuple = (UserTuple) o;
                // Checks as many values as the tuple's group has coordinates.
                for (int i = 0; i < tuple.getTupleGroup().size(); i++) {
                    // Example: a tuple whose second coordinate is NaN is rejected, while (1, 2) is
                    // accepted.
                    if (tuple.getValue(i).isNaN()) {
                        return false;
                    }
                }
                return true;
            }
            // Anything that is not a UserTuple, null included, is rejected.
            return false;
        }

        public boolean addAll(Collection c) {
            for (final Iterator i = c.iterator(); i.hasNext(); ) {
                // All or nothing: one bad element rejects the whole collection, and nothing is
                // added.
                if (!isValid(i.next())) {
                    return false;
                }
            }
            return targetList.addAll(c);
        }

        public boolean add(Object o) {
            if (!isValid(o)) {
                return false;
            }
            return targetList.add(o);
        }

        public void add(int index, Object element) {
            if (!isValid(element)) {
                return;
            }
            targetList.add(index, element);
        }

        public Object set(int index, Object element) {
            // A rejected element leaves the slot unchanged, and null comes back in place of the
            // old element.
            if (!isValid(element)) {
                return null;
            }
            return targetList.set(index, element);
        }

        /**
         * Hash code and equality follow the target list, so two wrappers over equal lists are
         * equal.
         */
        public int hashCode() {
            return targetList.hashCode();
        }

        public int size() {
            return targetList.size();
        }

        public void clear() {
            targetList.clear();
        }

        public boolean isEmpty() {
            return targetList.isEmpty();
        }

        public Object[] toArray() {
            return targetList.toArray();
        }

        public boolean contains(Object o) {
            return targetList.contains(o);
        }

        public boolean equals(Object o) {
            return targetList.equals(o);
        }

        public boolean remove(Object o) {
            return targetList.remove(o);
        }

        public boolean containsAll(Collection c) {
            return targetList.containsAll(c);
        }

        public boolean removeAll(Collection c) {
            return targetList.removeAll(c);
        }

        public boolean retainAll(Collection c) {
            return targetList.retainAll(c);
        }

        public Iterator iterator() {
            return targetList.iterator();
        }

        public Object[] toArray(Object[] a) {
            return targetList.toArray(a);
        }

        public Object get(int index) {
            return targetList.get(index);
        }

        public Object remove(int index) {
            return targetList.remove(index);
        }

        public int indexOf(Object o) {
            return targetList.indexOf(o);
        }

        public int lastIndexOf(Object o) {
            return targetList.lastIndexOf(o);
        }

        public boolean addAll(int index, Collection c) {
            return targetList.addAll(index, c);
        }

        public List subList(int fromIndex, int toIndex) {
            return targetList.subList(fromIndex, toIndex);
        }

        public ListIterator listIterator() {
            return targetList.listIterator();
        }

        public ListIterator listIterator(int index) {
            return targetList.listIterator(index);
        }
    }
}
