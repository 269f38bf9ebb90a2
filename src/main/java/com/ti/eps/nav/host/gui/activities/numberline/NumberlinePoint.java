/*
 * Wraps one MathNumber; it orders by that number and draws its formatted text as an equation
 * through FractionEquationIterator.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.FractionEquationIterator;

/**
 * A point a student marked on the number line.
 */
public class NumberlinePoint implements NumberlineData<NumberlinePoint> {

    private final MathNumber value;

    public NumberlinePoint(MathNumber value) {
        this.value = value;
    }

    public MathNumber getValue() {
        return value;
    }

    public int compareTo(NumberlinePoint other) {
        return value.compareTo(other.value);
    }

    public FractionEquationIterator fractionIterator() {
        // The text is wrapped in equation tags, the input FractionEquationIterator is given here.
        return new FractionEquationIterator("<equation>" + toString() + "</equation>");
    }

    public String toString() {
        return value.toFormattedString();
    }
}
