package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.nav.host.gui.utilities.FractionTextField;

/**
 * Text field for one number of the number line settings (range, step, tick spacing). It takes a
 * decimal or a fraction typed with the unit, fraction bar and negate characters of the fraction
 * toolbar.
 */
public class NumberlineNumberEditor extends FractionTextField {

    public NumberlineNumberEditor(int columns) {
        setColumns(columns);
    }

    /**
     * The number typed, or null if the text is not a number.
     */
    public MathNumber getNumber() {
        try {
            return Z80MathContext.getInstance().parseMathNumber(getText().replace('\u2212', '-'));
        } catch (NumberFormatException | ArithmeticException e) {
            // Callers must handle null for any text that is not a number.
            return null;
        }
    }

    /**
     * Shows the number, a fraction in the unit and fraction bar characters.
     */
    public void setNumber(MathNumber number) {
        // Only fractions get U+2212; other numbers keep toFormattedString's own form.
        setText(number.isFraction() ? number.toUniFractionString().replace('-', '\u2212') : number.toFormattedString());
    }
}
