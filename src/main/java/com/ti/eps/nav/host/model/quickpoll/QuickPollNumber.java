package com.ti.eps.nav.host.model.quickpoll;

import com.ti.eps.calc.math.MathNumber;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The value an open response evaluated to, with its two written forms: as the number formats
 * itself (fractions stay fractions) and as a decimal.
 */
public class QuickPollNumber {

	/**
	 * Decimals are cut to the digits a calculator shows.
	 */
	private static final MathContext DIGITS = new MathContext(10);

	private final MathNumber value;

	public QuickPollNumber(MathNumber value) {
		this.value = value;
	}

	MathNumber getValue() {
		return value;
	}

	/**
	 * @return the decimal form without trailing zeros, e.g. "0.5" for 1/2 and "2" for 2.0.
	 */
	String toDecimalString() {
		// Goes through double, so 1/3 becomes 0.3333333333 (10 significant digits). toPlainString
		// avoids exponent form, so 1000 prints as "1000" and not "1E+3".
		return new BigDecimal(value.doubleValue()).round(DIGITS).stripTrailingZeros()
			.toPlainString();
	}

	@Override
	public String toString() {
		return value.toFormattedString();
	}
}
