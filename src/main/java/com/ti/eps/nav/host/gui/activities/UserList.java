package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.math.MathNumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One list (coordinate) of a data set, as selected in the list table.
 */
public class UserList {

    private final TupleGroup tupleGroup;
    private final String listName;

    public UserList(TupleGroup tupleGroup, String listName) {
        this.tupleGroup = tupleGroup;
        this.listName = listName;
    }

    public TupleGroup getTupleGroup() {
        return tupleGroup;
    }

    public String getListName() {
        return listName;
    }

    /** The values (MathNumber) of this list in the data set, in order. */
    public List getListData() {
        return getListData(Activities.getInstance().getActivityData());
    }

    List getListData(ActivityData activityData) {
        // A new list is built on each call, so changing it does not touch the data set.
        final List values = new ArrayList();
        final List tuples = activityData.getUserTuples(tupleGroup, false);
        if (tuples != null) {
            // Holds the list's lock while iterating, so code that changes the list under the same
            // lock cannot do so mid-loop.
            synchronized (tuples) {
                for (Iterator i = tuples.iterator(); i.hasNext(); ) {
                    values.add(((UserTuple) i.next()).getValue(listName));
                }
            }
        }
        return values;
    }

    /** A list can be saved when it has values and none of them is NaN. */
    public boolean isValidList() {
        final List values = getListData();
        for (Iterator i = values.iterator(); i.hasNext(); ) {
            if (((MathNumber) i.next()).isNaN()) {
                return false;
            }
        }
        // Checked last: an empty list skips the loop and is rejected here.
        return !values.isEmpty();
    }
}
