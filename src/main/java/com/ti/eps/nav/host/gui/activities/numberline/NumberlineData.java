package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.equation.FractionEquationIterator;

/**
 * Something placed on the number line, a point or an expression, that can be drawn with
 * fractions and ordered among its kind.
 */
public interface NumberlineData<T> extends Comparable<T> {

    /**
     * Returns the drawing pieces of this element, with the fraction parts marked.
     */
    FractionEquationIterator fractionIterator();
}
