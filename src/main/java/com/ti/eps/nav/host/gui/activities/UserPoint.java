package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;

import java.util.Map;

/**
 * A point of a cursor activity. Its type tells the cursor position (0) from a dropped point (1).
 */
public class UserPoint extends UserTuple {

    public UserPoint(Person user, TupleGroup tupleGroup, int pointType, Coordinate[] coords) {
        super(user, tupleGroup, pointType, coords);
    }

    /** The dropped point of row index of the received x and y lists. */
    public static UserPoint createUserPoint(int index, TupleGroup tupleGroup, Person user, Map lists) {
        // Always type 1: a row read from the received lists is a dropped point, never the cursor
        // position.
        return new UserPoint(user, tupleGroup, 1, createCoordinates(index, tupleGroup, lists));
    }

    public int getPointType() {
        return getType();
    }

    /**
     * Points of a Teacher get the teacher point policy and any other person the student one, in
     * place of the tuple policies.
     */
    public UserTuplePolicy getPolicy() {
        return getUser() instanceof Teacher ? UserTuplePolicy.getTeacherPointPolicy()
            : UserTuplePolicy.getStudentPointPolicy();
    }
}
