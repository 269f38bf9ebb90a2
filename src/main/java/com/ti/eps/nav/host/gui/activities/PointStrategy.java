package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.model.roster.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implementation of the UserTupleStrategy interface to handle user points.
 * This strategy enforces the cursor configuration settings to process points.
 */
public class PointStrategy implements UserTupleStrategy {
    /**
     * Class level logger.
     */
    private static final Logger log = Logger.getLogger(PointStrategy.class.getName());

    /**
     * Adds a user tuple to the activity data.
     * The strategy uses the cursor configuration settings to process the point.
     * @param activityData Current data for an activity.
     * @param userTuple Incoming user point.
     */
    public void addUserTuple(final ActivityData activityData, final UserTuple userTuple) {
        // A type 0 tuple replaces the previous type 0 tuples of the same user and takes
        // the position of the earliest one. Any other tuple is added at the end of the list.

        List userTuples = activityData.getUserTuples(userTuple.getTupleGroup(), true);
        // The user tuple list is fetched with true, and all reads and changes below hold its
        // monitor so that the scan, the removals and the insert act as one step.
        CursorConfiguration cursorConfiguration = activityData.getActivityConfiguration().getCursorConfiguration();

        synchronized (userTuples) {
            boolean addUserTuple = true;
            // With manual submission on, only type 1 tuples are kept and every other type is
            // dropped without touching the list.
            if (cursorConfiguration.isManualSubmission() && userTuple.getType() != 1) {
                addUserTuple = false;
            } else {
                // Iterates over the list of points and removes any type 0 point from the same user
                // by using the list index
                int startIndex = 0;
                if (userTuple.getType() == 0) {
                    int numDrops = 0;
                    // The scan walks backwards so that removing an entry never shifts the entries
                    // still to be visited.
                    for (int index = userTuples.size() - 1; index >= 0; --index) {
                        UserTuple ut = (UserTuple)userTuples.get(index);
                        if (userTuple.getUser().equals(ut.getUser())) {
                            if (ut.getType() == 0) {
                                // Because the scan runs backwards, startIndex ends at the lowest
                                // index of a removed type 0 tuple, so the new one takes the place
                                // of the earliest one.
                                startIndex = index;
                                userTuples.remove(startIndex);
                            } else if (ut.isCurrent()) {
                                // Increases the counter only against current points
                                ++numDrops;
                            }
                        }
                    }
                    // The drop limit does not apply while the user is requesting to clear the drops
                    if (!activityData.isUserRequestingClearDropPoints(userTuple.getUser(), false)) {
                        // The limit applies only to cursor activities with a positive drop count.
                        // For example, with a limit of 3 and 3 current drops, the new type 0 tuple
                        // is rejected, but older type 0 tuples of that user have already been
                        // removed.
                        if (activityData.getActivityConfiguration().getActivityType() == ActivityType.CURSOR &&
                            cursorConfiguration.getNumDropsPerStudent() > 0 &&
                            numDrops >= cursorConfiguration.getNumDropsPerStudent()) {
                            // User already submitted the amount of drops.
                            addUserTuple = false;
                        }
                    }
                } else {
                    // Here the clear request is read with true, unlike the false used for type 0
                    // tuples above.
                    if (activityData.isUserRequestingClearDropPoints(userTuple.getUser(), true)) {
                        List drops = getSubmittersDrops(userTuple.getUser(), userTuples);
                        Iterator iter = drops.iterator();
                        while (iter.hasNext()) {
                            UserTuple ut = (UserTuple)iter.next();
                            if (ut.isCurrent()) {
                                // This removes by object equality rather than by index. Only
                                // current type 1 tuples of the submitter go.
                                userTuples.remove(ut);
                            }
                        }
                    }
                    // Non type 0 tuples always go at the end of the list, after any clearing.
                    startIndex = userTuples.size();
                }
                if (addUserTuple) {
                    userTuples.add(startIndex, userTuple);
                }
            }
        }
    }

    /**
     * Gets a list of user drops.
     * @param user User to get the list of drops.
     * @param userTuples List of user tuples where the drops will be retrieved.
     * @return A list of user drops.
     */
    private List getSubmittersDrops(Person user, List userTuples) {
        // This collects only type 1 tuples of the given user, in list order. It returns an empty
        // list when there are none.
        List results = new ArrayList();
        for (int index = 0; index < userTuples.size(); ++index) {
            UserTuple userTuple = (UserTuple)userTuples.get(index);
            if (userTuple.getType() == 1 && user.equals(userTuple.getUser())) {
                results.add(userTuple);
            }
        }
        return results;
    }
}
