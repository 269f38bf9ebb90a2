package com.ti.eps.calc.math;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 *
 * Purpose: Abstract base class for the TI math numeric library
 */
public abstract class MathNumber extends Number implements Comparable {

    public static final String NaN = "NaN";

    public abstract NumberFormatter getNumberFormatter();

    /**
     * This method returns the formatted string of the TI MathNumber.
     *
     * @return String - this method returns a formatted string of the MathNumber.
     */
    public String toFormattedString() {
        try {
            // The formatter decides the text; a ParseException gives the fixed text "Invalid"
            // instead of propagating.
            return getNumberFormatter().valueToString(this);
        }
        catch (ParseException e) {
            // TODO handle exception
            return "Invalid";
        }
    }

    public abstract int intValue();

    public abstract long longValue();

    public abstract float floatValue();

    public abstract double doubleValue();

    public abstract byte byteValue();

    public abstract short shortValue();

    public abstract boolean isNaN();

    public abstract boolean isInfinite();


    public boolean isFraction() {
        return false;
    }

    /**
     * These fraction accessors throw unless a subclass reports isFraction() as true and overrides
     * them.
     */
    public String getFractionSign() {
        throw new IllegalStateException("Not A Fraction");
    }

    public String getFractionUnit() {
        throw new IllegalStateException("Not A Fraction");
    }

    public String getFractionNumerator() {
        throw new IllegalStateException("Not A Fraction");
    }

    public String getFractionDenominator() {
        throw new IllegalStateException("Not A Fraction");
    }

    public String toUniFractionString() {
        throw new IllegalStateException("Not A Fraction");
    }

    public int compareTo(Object o) {
        // A null argument throws NullPointerException from getClass().
        if (!(o instanceof Number))
            throw new IllegalArgumentException("Cant compare MathNumber with " + o.getClass());
        // todo make more efficient
        double lhs = doubleValue();
        double rhs = ((Number) o).doubleValue();
        // Double.compareTo orders NaN above every value and treats it as equal to itself, and puts
        // -0.0 before 0.0, so sorting stays consistent.
        return new Double(lhs).compareTo(new Double(rhs));
    }
}
