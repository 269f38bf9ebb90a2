package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.utilities.FractionTextField;

import java.awt.Toolkit;
import java.io.StringReader;

/**
 * A fraction text field holding an equation, parsed for the current device.
 */
public class EquationTextField extends FractionTextField {

    public EquationTextField() {
    }

    public EquationTextField(int columns) {
        setColumns(columns);
    }

    public void setEquation(String equation) {
        setText(equation);
    }

    /** Parses the text for the current device. */
    public EquationHandler getEquation() {
        // Each call parses the current text again; no result is kept between calls.
        return TiCalc.newEquationHandler(Application.getDeviceCode(), new StringReader(getText()));
    }

    /**
     * Returns true when the text is not a valid equation; the caret is then put at the error and
     * the field beeps. An empty field has no error.
     */
    public boolean processError() {
        EquationHandler equation = getEquation();
        if (equation.isEmpty() || equation.isValid()) {
            return false;
        }
        // The parser's error index can fall outside the text, and setCaretPosition throws on an
        // out-of-range position, so it is clamped to 0..length. For example, index 12 on an
        // 8-character text puts the caret at 8, and -1 puts it at 0.
        setCaretPosition(Math.max(0, Math.min(equation.getErrorIndex(), getText().length())));
        requestFocusInWindow();
        Toolkit.getDefaultToolkit().beep();
        return true;
    }
}
