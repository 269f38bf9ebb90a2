package com.ti.eps.calc.fixedPoint.math;

import static org.junit.Assert.assertEquals;

import com.ti.eps.calc.java.math.JavaMathContext;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;

import org.junit.Test;

/**
 * Fixed point sums have no binary rounding noise; fractions are kept in lowest terms; the JAVA
 * context reads fraction text.
 */
public class FixedPointMathEngineTest {

	@Test
	public void decimalsAndFractions() {
		MathContext ctx = FixedPointMathContext.getInstance();
		MathEngine me = ctx.getMathEngine();
		// With doubles, 3 × 0.1 is 0.30000000000000004. The fixed point result must print exactly
		// 1.3.
		assertEquals("1.3", me.add(new FixedPointNumber(1.0), me.mult(new FixedPointNumber(3), new FixedPointNumber(".1"), ctx), ctx).toString());
		assertEquals("0.46", me.divide(new FixedPointNumber(46), 100, ctx).toString());
		// -230 and 100 share the factor 10, which the printed fraction must not keep.
		assertEquals("-2\u24233\uf01e10", new FixedPointNumber(0, -230, 100).toString());
		// A delta of 0 works because -1.5 is exact in binary.
		assertEquals(-1.5, JavaMathContext.getInstance().parseMathNumber("-1\u24231\uf01e2").doubleValue(), 0);
	}
}
