/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.ti.eps.calc.java.math.equation;

class EquationParser$1 {
}
