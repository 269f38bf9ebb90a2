package com.ti.eps.nav.host.gui.activities;

import java.util.List;
import java.util.logging.Logger;

/**
 * Implementation of the UserTupleStrategy to process drop points.
 */
class TupleStrategy implements UserTupleStrategy {
    /**
     * Class level logger.
     */
    private static final Logger log = Logger.getLogger(TupleStrategy.class.getName());

    /**
     * Adds the user tuple to the activity data to be displayed as a drop point.
     * @param activityData Current data for an activity.
     * @param userTuple Incoming drop point.
     */
    public void addUserTuple(final ActivityData activityData, final UserTuple userTuple) {
        // When the user requests to clear the drop points, the current points of that
        // user are removed first. The new point is always added at the end of the list.
        List userTuples = activityData.getUserTuples(userTuple.getTupleGroup(), true);
        // The result of this call is not used.
        activityData.getActivityConfiguration().getListConfiguration();

        // This holds the list monitor so that clearing and appending happen as one step.
        synchronized (userTuples) {
            // Removes the submissions by using the list index.
            if (activityData.isUserRequestingClearDropPoints(userTuple.getUser(), true)) {
                // The scan walks backwards so that removing by index does not skip entries. Only
                // current tuples of the same user are removed.
                for (int index = userTuples.size() - 1; index >= 0; --index) {
                    UserTuple ut = (UserTuple)userTuples.get(index);
                    if (ut.isCurrent()) {
                        if (ut.getUser().equals(userTuple.getUser())) {
                            userTuples.remove(index);
                        }
                    }
                }
            }
            // The new tuple is appended whether or not a clear was requested.
            userTuples.add(userTuples.size(), userTuple);
        }
    }
}
