package com.ti.eps.nav.host.gui.activities;

/**
 * How tuples of one kind are stored in the activity data.
 */
public interface UserTupleStrategy {

    /**
     * Each kind of tuple decides where in data the tuple is kept.
     */
    void addUserTuple(ActivityData data, UserTuple tuple);
}
