/*
 * Lets a component react to five kinds of activity data change, each passed as an
 * ActivityDataEvent; implementers supply all five.
 */
package com.ti.eps.nav.host.gui.activities;

import java.util.EventListener;

/**
 * Hears changes of the activity data.
 */
public interface ActivityDataListener extends EventListener {

    void activityDataChanged(ActivityDataEvent event);

    void activityTupleGroupsChanged(ActivityDataEvent event);

    void teacherMaskingChanged(ActivityDataEvent event);

    void activityDataCleared(ActivityDataEvent event);

    void xEntryVisibleChanged(ActivityDataEvent event);
}
