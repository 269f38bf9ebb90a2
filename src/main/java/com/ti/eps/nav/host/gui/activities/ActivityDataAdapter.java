/*
 * Implements each ActivityDataListener callback as an empty method.
 */
package com.ti.eps.nav.host.gui.activities;

/**
 * A listener can extend this class and override only the data-changed, tuple-group,
 * teacher-masking, cleared or x-entry-visibility notifications it needs.
 */
public class ActivityDataAdapter implements ActivityDataListener {
    /**
     * @see ActivityDataListener#activityDataChanged(ActivityDataEvent)
     */
    public void activityDataChanged(ActivityDataEvent event) {
    }

    /**
     * @see ActivityDataListener#activityTupleGroupsChanged(ActivityDataEvent)
     */
    public  void activityTupleGroupsChanged(ActivityDataEvent event) {
    }

    /**
     * @see ActivityDataListener#teacherMaskingChanged(ActivityDataEvent)
     */
    public void teacherMaskingChanged(ActivityDataEvent event) {
    }

    /**
     * @see ActivityDataListener#activityDataCleared(ActivityDataEvent)
     */
    public void activityDataCleared(ActivityDataEvent event) {
    }

    /**
     * @see ActivityDataListener#xEntryVisibleChanged(ActivityDataEvent)
     */
    public void xEntryVisibleChanged(ActivityDataEvent event) {
    }
}
