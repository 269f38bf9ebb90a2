package com.ti.eps.calc.math.equation;

/**
 * The value an evaluation visitor passes up the tree.
 */
public class ResultData {

	/**
	 * The value computed so far.
	 */
	public Number result;

	/**
	 * Whether the equation is continuous: TRUE until an operation that can break continuity (a
	 * division, tan, a log ...) sets it to null (unknown); FALSE is kept.
	 */
	public Boolean isContinuous = Boolean.TRUE;
}
