package com.ti.eps.nav.host.gui.activities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of a list activity. The students' lists go either into an existing data set, paired,
 * or each into an individual list of the host; the calculators can be seeded with the host's
 * lists (seeding type 2), with blank lists (1) or keep their own (0).
 */
public class ListConfiguration implements Configuration {

    /**
     * Thrown when the host's lists to seed the calculators with are longer than a calculator
     * list can be.
     */
    public static class LargeListWarningException extends Exception {
        public LargeListWarningException(String message) {
            super(message);
        }
    }

    /**
     * All four getDefaultList*Names methods return this one array.
     */
    private static final String[] DEFAULT_LIST_NAMES = {"L1", "L2", "L3", "L4", "L5", "L6"};
    private static final int MAX_NUM_ELTS_IN_LISTS = 999;
    private static final int MIN_NUM_LISTS = 1;
    private static final int MAX_NUM_LISTS = 4;

    private final ActivityData activityData;

    private boolean addingToDataSet = false;
    private TupleGroup dataSetListGroup;
    /**
     * Always four slots, one per possible list; numListsPerStudent says how many of them, counted
     * from the start, are collected.
     */
    private final String[] listNames = {"L1", "L2", "L3", "L4"};
    private int numListsPerStudent = 2;
    private boolean resubmitLists = true;
    private boolean sequencePlotOn = false;
    private int seedingType = 0;
    private final Map<TupleGroup, PlotOption[]> plots = new HashMap<TupleGroup, PlotOption[]>();
    private TupleGroup collectGroup;

    ListConfiguration(ActivityData activityData) {
        this.activityData = activityData;
    }

    /**
     * The group the students' lists are collected into: the chosen data set when adding to it,
     * otherwise a container for the configured individual lists. The same group object is
     * returned as long as the lists stay the same.
     */
    public TupleGroup getCollectListGroup() {
        // Adding to a data set with none chosen falls through to the individual lists.
        if (addingToDataSet && dataSetListGroup != null) {
            return dataSetListGroup;
        }
        // numListsPerStudent is expected to lie within MIN_NUM_LISTS to MAX_NUM_LISTS; 2 with the
        // defaults gives {"L1", "L2"}.
        final String[] names = Arrays.copyOf(listNames, numListsPerStudent);
        // The group is rebuilt only when the names change, so plots and listeners keyed on it keep
        // working while the lists stay the same.
        if (collectGroup == null || !Arrays.equals(collectGroup.getCoords(), names)) {
            collectGroup = new TupleGroup(names);
            // This flag makes getValidSeedData read each name as its own one-list group instead of
            // as a coordinate of this group.
            collectGroup.containerForIndividualLists = true;
        }
        return collectGroup;
    }

    /**
     * The host's lists to send before the activity: null when the calculators keep their own
     * lists, empty lists for blanks, else the values of each collected list.
     */
    public List[] getValidSeedData() {
        // Null means nothing to send, and checkSeedData then checks nothing.
        if (seedingType == 0) {
            return null;
        }
        final TupleGroup group = getCollectListGroup();
        final String[] names = group.getCoords();
        final List[] data = new List[names.length];
        for (int i = 0; i < names.length; i++) {
            // Type 1 gives one empty list per name; any other nonzero type sends the host's
            // values.
            if (seedingType == 1) {
                data[i] = new ArrayList();
            } else if (group.isContainerForIndividualLists()) {
                // Each individual list is looked up as a group with just that name.
                final TupleGroup list = activityData.getCollectTupleGroup(new TupleGroup(new String[]{names[i]}), true);
                data[i] = new UserList(list, names[i]).getListData(activityData);
            } else {
                data[i] = new UserList(group, names[i]).getListData(activityData);
            }
        }
        return data;
    }

    /**
     * Refuses to start with seed lists longer than a calculator list.
     */
    void checkSeedData() throws LargeListWarningException {
        final List[] data = getValidSeedData();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                // A seed list of 999 elements passes; 1000 throws.
                if (data[i].size() > getMaxNumEltsInLists()) {
                    // Index i names the right list because getValidSeedData filled data in the
                    // order of the group's coordinates.
                    throw new LargeListWarningException(getCollectListGroup().getCoords()[i] + " has "
                        + data[i].size() + " elements");
                }
            }
        }
    }

    public int getMaxNumEltsInLists() {
        return MAX_NUM_ELTS_IN_LISTS;
    }

    public String[] getDefaultList1Names() {
        return DEFAULT_LIST_NAMES;
    }

    public String[] getDefaultList2Names() {
        return DEFAULT_LIST_NAMES;
    }

    public String[] getDefaultList3Names() {
        return DEFAULT_LIST_NAMES;
    }

    public String[] getDefaultList4Names() {
        return DEFAULT_LIST_NAMES;
    }

    public String getList1Name() {
        return listNames[0];
    }

    public void setList1Name(String name) {
        listNames[0] = name;
    }

    public String getList2Name() {
        return listNames[1];
    }

    public void setList2Name(String name) {
        listNames[1] = name;
    }

    public String getList3Name() {
        return listNames[2];
    }

    public void setList3Name(String name) {
        listNames[2] = name;
    }

    public String getList4Name() {
        return listNames[3];
    }

    public void setList4Name(String name) {
        listNames[3] = name;
    }

    public int getNumListsPerStudent() {
        return numListsPerStudent;
    }

    public void setNumListsPerStudent(int numListsPerStudent) {
        this.numListsPerStudent = numListsPerStudent;
    }

    public int getMinNumListsPerStudent() {
        return MIN_NUM_LISTS;
    }

    public int getMaxNumListsPerStudent() {
        return MAX_NUM_LISTS;
    }

    public boolean isAddingToDataSet() {
        return addingToDataSet;
    }

    public void setAddingToDataSet(boolean addingToDataSet) {
        this.addingToDataSet = addingToDataSet;
    }

    public TupleGroup getDataSetListGroup() {
        return dataSetListGroup;
    }

    public void setDataSetListGroup(TupleGroup dataSetListGroup) {
        this.dataSetListGroup = dataSetListGroup;
    }

    public PlotOption[] getPlots(TupleGroup group) {
        return plots.get(group);
    }

    public void setPlots(TupleGroup group, PlotOption[] options) {
        plots.put(group, options);
    }

    public TupleGroup[] getPlotTupleGroups() {
        return plots.keySet().toArray(new TupleGroup[plots.size()]);
    }

    /** The plot key is shown when a plot of the data set is on. */
    public boolean isPlotOn() {
        // With no data set chosen this looks up the null key, which HashMap allows, so the result
        // is false unless plots were set under null.
        final PlotOption[] options = getPlots(dataSetListGroup);
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                // Null entries in the array count as off.
                if (options[i] != null && options[i].isOn()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Students send their lists when they choose to. */
    public boolean isManualSubmission() {
        return true;
    }

    public boolean isResubmitLists() {
        return resubmitLists;
    }

    public void setResubmitLists(boolean resubmitLists) {
        this.resubmitLists = resubmitLists;
    }

    public boolean isSequencePlotOn() {
        return sequencePlotOn;
    }

    public void setSequencePlotOn(boolean sequencePlotOn) {
        this.sequencePlotOn = sequencePlotOn;
    }

    public int getSeedingType() {
        return seedingType;
    }

    public void setSeedingType(int seedingType) {
        this.seedingType = seedingType;
    }

    /** The data set itself is data, not a setting; it is stored by its lists' names. */
    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "addingToDataSet", Boolean.toString(addingToDataSet));
        // With no data set chosen the key is left out, and load then keeps the current data set.
        if (dataSetListGroup != null) {
            p.setProperty(prefix + "dataSet", Settings.joinNames(dataSetListGroup.getCoords()));
        }
        // All four names are stored, including the unused ones.
        p.setProperty(prefix + "lists", Settings.joinNames(listNames));
        p.setProperty(prefix + "numListsPerStudent", Integer.toString(numListsPerStudent));
        p.setProperty(prefix + "resubmitLists", Boolean.toString(resubmitLists));
        p.setProperty(prefix + "sequencePlotOn", Boolean.toString(sequencePlotOn));
        p.setProperty(prefix + "seedingType", Integer.toString(seedingType));
    }

    /** A stored data set is found again among the data sets with the same lists. */
    public void load(Properties p, String prefix) {
        addingToDataSet = Settings.getBoolean(p, prefix + "addingToDataSet", addingToDataSet);
        // Null as the default tells a missing key apart, so the current data set is kept when none
        // was stored.
        final String[] dataSet = Settings.getNames(p, prefix + "dataSet", null);
        if (dataSet != null) {
            final TupleGroup[] sets = activityData.getDataSets();
            // There is no break, so the last data set with matching names wins; with no match the
            // current one stays.
            for (int i = 0; i < sets.length; i++) {
                if (Arrays.equals(sets[i].getCoords(), dataSet)) {
                    dataSetListGroup = sets[i];
                }
            }
        }
        final String[] names = Settings.getNames(p, prefix + "lists", listNames);
        // At most four names are copied into the fixed array; a shorter stored list leaves the
        // later slots as they were, and extra names are dropped.
        System.arraycopy(names, 0, listNames, 0, Math.min(names.length, listNames.length));
        numListsPerStudent = Settings.getInt(p, prefix + "numListsPerStudent", numListsPerStudent);
        resubmitLists = Settings.getBoolean(p, prefix + "resubmitLists", resubmitLists);
        sequencePlotOn = Settings.getBoolean(p, prefix + "sequencePlotOn", sequencePlotOn);
        seedingType = Settings.getInt(p, prefix + "seedingType", seedingType);
    }
}
