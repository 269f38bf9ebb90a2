package com.ti.eps.calc.math;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * The plain number formatter: up to ten fraction digits, no grouping. A fraction MathNumber is
 * shown in its own fraction text.
 */
public class DefaultNumberFormatter extends NumberFormatter {

	/**
	 * Creates a formatter whose values are of the given class.
	 *
	 * @param valueClass the class of the values edited
	 */
	public DefaultNumberFormatter(Class valueClass) {
		// Ten optional fraction digits and no grouping: 2.5 shows as "2.5", 1/3 as "0.3333333333",
		// 1234 as "1234".
		super(new DecimalFormat("0.##########"));
		setValueClass(valueClass);
	}

	/**
	 * {@inheritDoc}
	 */
	public String valueToString(Object value) throws ParseException {
		// A fraction keeps its own text instead of the decimal pattern. A MathNumber that is not a
		// fraction still goes through the pattern.
		if (value instanceof MathNumber && ((MathNumber) value).isFraction()) {
			return value.toString();
		}
		return super.valueToString(value);
	}
}
