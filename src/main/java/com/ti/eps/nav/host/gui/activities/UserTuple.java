package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;

import java.util.List;
import java.util.Map;

/**
 * One row of a data set: a value for each coordinate of its tuple group, sent by a user.
 */
public class UserTuple extends UserData {

    /** A named value of a tuple. */
    public static class Coordinate {
        public final String name;
        public MathNumber value;

        public Coordinate(String name, MathNumber value) {
            this.name = name;
            this.value = value;
        }
    }

    /** The values of one list as received, keyed by the list's name. */
    public static class CoordinateList {
        private final String name;
        private final List coordValues;

        public CoordinateList(String name, List coordValues) {
            this.name = name;
            this.coordValues = coordValues;
        }

        public String getName() {
            return name;
        }

        public List getCoordValues() {
            return coordValues;
        }
    }

    private final TupleGroup tupleGroup;
    private final int type;
    private final Coordinate[] coords;

    public UserTuple(Person user, TupleGroup tupleGroup, Coordinate[] coords) {
        this(user, tupleGroup, 0, coords);
    }

    /**
     * The coords array is kept as given, not copied, so whoever holds it sees later setCoordValue
     * changes.
     */
    public UserTuple(Person user, TupleGroup tupleGroup, int type, Coordinate[] coords) {
        super(user);
        this.tupleGroup = tupleGroup;
        this.type = type;
        this.coords = coords;
    }

    /** A copy with the same user, group, type and values. */
    public static UserTuple createUserTuple(UserTuple tuple) {
        // Each Coordinate is new because setCoordValue changes a Coordinate in place, so a shared
        // one would let an edit of the copy show in the original. The MathNumber values themselves
        // are shared.
        final Coordinate[] c = new Coordinate[tuple.coords.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = new Coordinate(tuple.coords[i].name, tuple.coords[i].value);
        }
        return new UserTuple(tuple.getUser(), tuple.tupleGroup, tuple.type, c);
    }

    /** A tuple of the group whose values are all NaN, to be filled in. */
    public static UserTuple createUserTuple(TupleGroup tupleGroup, Person user) {
        // Index -1 and no lists make every coordinate NaN.
        return new UserTuple(user, tupleGroup, createCoordinates(-1, tupleGroup, null));
    }

    /**
     * The tuple of row index of the received lists (CoordinateList by list name). A list that is
     * shorter gives NaN, so the row is kept out of paired data but not out of the other lists.
     */
    public static UserTuple createUserTuple(int index, TupleGroup tupleGroup, Person user, Map lists) {
        return new UserTuple(user, tupleGroup, createCoordinates(index, tupleGroup, lists));
    }

    /**
     * Gives one coordinate per name of the group, in the group's order. Each value comes from the
     * list of the same name at index. A missing list, a negative index or an index past the list's
     * end gives NaN. For example, at index 4, lists of 5 and 3 values give a value and NaN.
     */
    static Coordinate[] createCoordinates(int index, TupleGroup tupleGroup, Map lists) {
        final String[] names = tupleGroup.getCoords();
        final Coordinate[] c = new Coordinate[names.length];
        for (int i = 0; i < names.length; i++) {
            // The raw map must hold CoordinateList values with MathNumber elements, or the casts
            // throw ClassCastException.
            final CoordinateList list = lists == null ? null : (CoordinateList) lists.get(names[i]);
            MathNumber value = new DoubleMathNumber(Double.NaN);
            if (list != null && index >= 0 && index < list.getCoordValues().size()) {
                value = (MathNumber) list.getCoordValues().get(index);
            }
            c[i] = new Coordinate(names[i], value);
        }
        return c;
    }

    public TupleGroup getTupleGroup() {
        return tupleGroup;
    }

    public int getType() {
        return type;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside the group's coordinates.
     */
    public MathNumber getValue(int index) {
        return coords[index].value;
    }

    /** The value of the named coordinate, or NaN when the tuple has none of that name. */
    public MathNumber getValue(String name) {
        // If two coordinates share a name, the first one wins.
        for (int i = 0; i < coords.length; i++) {
            if (coords[i].name.equals(name)) {
                return coords[i].value;
            }
        }
        return new DoubleMathNumber(Double.NaN);
    }

    public void setCoordValue(int index, MathNumber value) {
        coords[index].value = value;
    }

    public UserTuplePolicy getPolicy() {
        return getUser() instanceof Teacher ? UserTuplePolicy.getTeacherTuplePolicy()
            : UserTuplePolicy.getStudentTuplePolicy();
    }
}
