package com.ti.eps.calc.math;

import java.util.Comparator;

/**
 *
 * Purpose: comparator to compare two Mathnumbers
 */
public class MathNumberComparator implements Comparator {

    /**
     * Never considers another object equal to this comparator.
     *
     * @param o object to compare with
     * @return always <code>false</code>
     */
    public boolean equals(Object o) {
        // This only compares comparators with each other, never numbers; returning false means no
        // two comparators are ever treated as the same ordering.
        return false;
    }
    /**
     * Compares two values on the stack for <code>TreeMap</code>.
     *
     * @param o1 first value
     * @param o2 second value
     * @return negative if a<b; positive if a>b; 0 if a=b
     */
    public int compare(Object o1, Object o2) {

        // Both arguments must be MathNumber, otherwise ClassCastException. The order follows
        // doubleValue().
        return ((MathNumber) o1).compareTo((MathNumber) o2);
    }

}
