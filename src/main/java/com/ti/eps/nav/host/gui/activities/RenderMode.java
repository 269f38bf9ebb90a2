package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.fixedPoint.math.FixedPointMathContext;
import com.ti.eps.calc.fixedPoint.math.FixedPointMathEngine;
import com.ti.eps.calc.fixedPoint.math.FixedPointNumber;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.MessageUtils;

/**
 * Math number render mode. This enum supplies three modes to render a MathNumber.
 * <ul>
 *     <li>FRACTION: represents the number as a fraction with a denominator of 100.</li>
 *     <li>PERCENTAGE: represents the number in percentage</li>
 *     <li>DECIMAL: represents the number as a decimal rounded to two places.</li>
 * </ul>
 */
public enum RenderMode {
    /**
     * Represents the number as a fraction.
     */
    FRACTION("viewFraction", new MathNumberConverter() {
        /**
         * Creates a FixedPointNumber fraction to represent the number.
         * The method combines the whole number and the percentage of the remainder
         * into a fraction over 100.
         */
        public MathNumber getMathNumber(MathNumber mathNumber) {
            // A value that is already a fraction is returned unchanged. Any other value becomes a
            // whole part plus a rounded remainder over 100.
            if (!mathNumber.isFraction()) {
                int integer = (int)Math.floor((mathNumber.doubleValue()));
                int numerator = getPercentage(mathNumber.doubleValue() - integer);
                int denominator = 100;
                // For example, 2.375 gives integer 2 and numerator 38, which makes 238/100. A
                // remainder of 0.995 rounds to 99 rather than 100, so the numerator stays below
                // 100.
                return new FixedPointNumber(0, (integer * denominator) + numerator, denominator);
            } else {
                return mathNumber;
            }
        }
    }),
    /**
     * Represents the number as a percentage.
     */
    PERCENTAGE("viewPercentage", new MathNumberConverter() {
        /**
         * Creates a double number that overrides toString method to return a percentage.
         */
        public MathNumber getMathNumber(final MathNumber mathNumber) {
            return new DoubleMathNumber(mathNumber.doubleValue()) {
                public String toString() {
                    // The percentage is worked out from the original number each time toString is
                    // called. For example, 0.456 shows as "46%".
                    int percentage = RenderMode.getPercentage(mathNumber.doubleValue());
                    return percentage + "%";
                }
            };
        }
    }),
    /**
     * Represents the number as a decimal.
     */
    DECIMAL("viewDecimal", new MathNumberConverter() {
        /**
         * Creates a FixedPointNumber using the proper percentage calculations to
         * return a decimal.
         */
        public MathNumber getMathNumber(MathNumber mathNumber) {
            // For example, 0.456 gives 46, and 46 divided by 100 gives 0.46 as a fixed point
            // number.
            int percentage = getPercentage(mathNumber.doubleValue());
            FixedPointNumber percentNumber = new FixedPointNumber(percentage);
            return (MathNumber)FixedPointMathEngine.getInstance().divide(percentNumber, 100,
                    FixedPointMathContext.getInstance());
        }
    });

    /**
     * Gets the rounded percentage of a double value. Values from 0.99 up to
     * (but not including) 0.999 give 99, values from 0.999 to 1 give 100.
     * @param d Double value to calculate the percentage.
     * @return Percentage of the value.
     */
    private static int getPercentage(double d) {
        // Adding 0.5 before the floor rounds half up. For example, 0.125 gives 12.5 + 0.5 = 13.
        double v = (100.00 * d) + 0.5;
        // These bands keep values just under 1 from rounding up: 0.995 gives 99, not 100, and
        // 0.9995 gives 100.
        if (d >= 0.999 && d <= 1.000) {
            v = 100.00;
        } else if (d >= 0.99 && d < 0.999) {
            v = 99.00;
        }
        int percentage = (int)Math.floor(v);
        return percentage;
    }

    /**
     * Internal label for this render mode.
     */
    final String label;
    /**
     * Internal implementation of the converter for this render mode.
     */
    final MathNumberConverter mathNumberConverter;


    /**
     * Creates a new render mode.
     * @param key Key to identify this render mode. Uses I18N to look for an associated String label.
     * @param mathNumberConverter Converter to represent a math number by using this render mode.
     */
    RenderMode(String key, MathNumberConverter mathNumberConverter) {
        // The label is looked up once, when the enum constant is created, so toString shows that
        // lookup result from then on.
        label = MessageUtils.lookupMessage("activities.estimation.toolbar." + key + ".label");
        this.mathNumberConverter = mathNumberConverter;
    }

    /**
     * Returns the internal label.
     * @return The internal label.
     */
    public String toString() {
        return label;
    }

    /**
     * Getter method to get the MathNumberConverter for this render mode.
     * @return Math number converter for this render mode.
     */
    public MathNumberConverter getMathNumberConverter() {
        return mathNumberConverter;
    }

    /**
     * Interface to convert a MathNumber to another MathNumber by using a specific
     * render. Each render mode will define a specific implementation.
     */
    public static interface MathNumberConverter {
        /**
         * Converts a MathNumber to another MathNumber using this render mode.
         * @param mathNumber a Math number to convert.
         * @return New MathNumber to replace the original one.
         */
        public MathNumber getMathNumber(MathNumber mathNumber);
    }
}
