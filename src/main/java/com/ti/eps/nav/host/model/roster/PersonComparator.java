package com.ti.eps.nav.host.model.roster;

import java.util.Comparator;

/**
 * Compare one Person to another based on their name property (except for objects that
 * are sub-classes of Teacher).
 */
public class PersonComparator implements Comparator {

    /**
     * Default constructor.
     */
    public PersonComparator() {
        super();
    }

    /**
     * Compares <code>Person</code> objects based on their name properties.
     *
     * @param p1 first <code>Person</code> object
     * @param p2 second <code>Person</code> object
     * @return a negative value, zero or a positive value if the first object
     * is less than, equal to or greater than the second
     */
    public int compare(Object p1, Object p2) {
        // Throws ClassCastException for non-Person arguments. All teachers sort before everyone
        // else.
        Person person1 = (Person) p1;
        Person person2 = (Person) p2;
        String name1;
        String name2;

        // A teacher is always less than any other kind of person and always equal
        // to another teacher
        if (person1 instanceof Teacher) {
            if (person2 instanceof Teacher) {
                return 0;
            }
            else {
                return -1;
            }
        }
        else {
            if (person2 instanceof Teacher) {
                return 1;
            }
        }

        // compare the object that are not Teachers
        name1 = person1.getName().getNickName();
        name2 = person2.getName().getNickName();
        return name1.compareToIgnoreCase(name2);
    }

    /**
     * Never reports another object as equal to this comparator.
     *
     * @param p1 object to compare with
     * @return false
     */
    @Override
    public boolean equals(Object p1) {
        // Always false, even when compared with itself, so no two comparators are ever treated as
        // the same ordering.
        return false;
    }
}
