/*
 * Carries one change of activity data to listeners: a kind from the Type constants below, the
 * activity data it concerns and, depending on the constructor used, at most one array of
 * equations, tuples, estimates or tuple groups. Each narrower constructor chains to the
 * three-argument one and then sets only its own array, so the other three stay null, and a
 * listener tells which items changed by which getter returns non-null.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;

import java.util.EventObject;

/**
 * Tells what changed in the activity data: the kind of change and the data it concerns, if the
 * change concerns only some equations, tuples, estimates or tuple groups.
 */
public class ActivityDataEvent extends EventObject {

    /** A kind of change. */
    public static final class Type {
        private final String name;

        /**
         * The private constructor means the only instances are the five constants built below, so
         * listeners can compare kinds with ==.
         */
        private Type(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Each name is only what toString returns; kinds are told apart by identity, not by these
     * strings.
     */
    public static final Type UNSPECIFIED_CHANGE = new Type("unspecified");
    public static final Type DATA_ADDED_CHANGE = new Type("added");
    public static final Type DATA_REMOVED_CHANGE = new Type("removed");
    public static final Type DATA_UPDATED_CHANGE = new Type("updated");
    public static final Type ATTRIBUTE_CHANGE = new Type("attribute");

    private final Type type;
    private final ActivityData activityData;
    /**
     * Each of the four arrays stays null unless its matching constructor set it, and is kept as
     * passed, not copied.
     */
    private UserEquation[] equations;
    private UserTuple[] userTuples;
    private EstimationUserData[] estimates;
    private TupleGroup[] tupleGroups;

    public ActivityDataEvent(Type type, Object source, ActivityData activityData) {
        super(source);
        this.type = type;
        this.activityData = activityData;
    }

    public ActivityDataEvent(Type type, Object source, ActivityData activityData, UserEquation[] equations) {
        this(type, source, activityData);
        this.equations = equations;
    }

    public ActivityDataEvent(Type type, Object source, ActivityData activityData, UserTuple[] userTuples) {
        this(type, source, activityData);
        this.userTuples = userTuples;
    }

    public ActivityDataEvent(Type type, Object source, ActivityData activityData, EstimationUserData[] estimates) {
        this(type, source, activityData);
        this.estimates = estimates;
    }

    public ActivityDataEvent(Type type, Object source, ActivityData activityData, TupleGroup[] tupleGroups) {
        this(type, source, activityData);
        this.tupleGroups = tupleGroups;
    }

    public Type getType() {
        return type;
    }

    public ActivityData getActivityData() {
        return activityData;
    }

    /** The equations concerned, or null when the change is not about some equations. */
    public UserEquation[] getEquations() {
        return equations;
    }

    /**
     * Null unless the event was built with the tuple constructor; the estimate and tuple group
     * getters below follow the same rule.
     */
    public UserTuple[] getUserTuples() {
        return userTuples;
    }

    public EstimationUserData[] getEstimates() {
        return estimates;
    }

    public TupleGroup[] getTupleGroups() {
        return tupleGroups;
    }
}
