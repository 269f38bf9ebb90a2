/*
 * Computes calculator arithmetic and functions for the shared MathEngine interface by copying each
 * argument into a MathPack Operand, running one MathPack routine on it and wrapping the result in
 * a Z80Number. Every public operation funnels into compute, which picks the routine from an
 * integer operation code. NaN inputs and any MathException come back as a NaN Z80Number, so
 * callers never see the exception. The engine's only fields are static constants and the logger,
 * so the one shared instance can serve every caller.
 */
package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Z80 math engine: computes as the calculator does, on the MathPack, giving Z80Numbers.
 * Fractions stay fractions where the MathPack keeps them. A calculator error (DOMAIN, DIVIDE BY
 * 0 ...) gives a NaN number instead of an exception.
 */
public class Z80MathEngine implements MathEngine {

	private static final Logger logger = Logger.getLogger(Z80MathEngine.class.getName());

	/**
	 * The constructor is private, so getInstance hands every caller this same object; it holds no
	 * per-call state.
	 */
	private static final Z80MathEngine instance = new Z80MathEngine();

	/**
	 * Order matters: compute turns fraction arguments into decimals for every code above INVERSE
	 * (9). FLOOR (10) and everything after it get decimals, while ADD through INVERSE receive
	 * fractions unchanged. A new code must be numbered on the correct side of INVERSE.
	 */
	private static final int ADD = 0;
	private static final int SUBTRACT = 1;
	private static final int MULT = 2;
	private static final int DIVIDE = 3;
	private static final int POWER = 4;
	private static final int ABS = 5;
	private static final int NEGATIVE = 6;
	private static final int SQRT = 7;
	private static final int SQUARE = 8;
	private static final int INVERSE = 9;
	private static final int FLOOR = 10;
	private static final int SIN = 11;
	private static final int COS = 12;
	private static final int TAN = 13;
	private static final int ASIN = 14;
	private static final int ACOS = 15;
	private static final int ATAN = 16;
	private static final int SINH = 17;
	private static final int COSH = 18;
	private static final int TANH = 19;
	private static final int ASINH = 20;
	private static final int ACOSH = 21;
	private static final int ATANH = 22;
	private static final int EXP = 23;
	private static final int TENTOX = 24;
	private static final int LN = 25;
	private static final int LOG = 26;

	private Z80MathEngine() {
	}

	/**
	 * Returns the shared engine.
	 */
	public static MathEngine getInstance() {
		return instance;
	}

	/**
	 * Returns a new operand of the number's value; the MathPack changes the operands it gets.
	 */
	private static Operand operand(Number n) {
		if (n instanceof Z80Number) {
			return new Operand(((Z80Number) n).getOperand());
		}
		// Any other Number goes through its double value and is rounded to 14 digits. A Double 0.1
		// becomes exp -1, mant 10000000000000; an infinite or NaN double becomes a NaN operand.
		return (Operand) VarConverter83.doubleToMathPack2(n.doubleValue());
	}

	/**
	 * Runs one operation; op2 is null for a function of one argument.
	 */
	private static Number compute(int operation, Number a, Number b) {
		Operand op1 = operand(a);
		// One-argument operations get a zero operand here. The switch below passes only op1 to
		// their routines, so this operand is never used.
		Operand op2 = b == null ? new Operand() : operand(b);
		// A NaN argument skips the MathPack entirely and yields NaN, so a failed earlier result
		// carries through a chain of calls.
		if (op1.NaN || op2.NaN) {
			return new Z80Number(MathNumber.NaN);
		}
		try {
			// only these keep fractions; the others need the decimal value
			if (operation > INVERSE) {
				// For example, FLOOR of the fraction 7/2 first becomes the decimal 3.5, which is
				// then floored.
				op1.fracToDec();
			}
			switch (operation) {
			case ADD:      MathPack.chkFracfpadd(op1, op2); break;
			case SUBTRACT: MathPack.chkFracfpsub(op1, op2); break;
			case MULT:     MathPack.chkFracfpmult(op1, op2); break;
			case DIVIDE:   MathPack.chkFracfpdiv(op1, op2); break;
			case POWER:    MathPack.chkFracfpytox(op1, op2); break;
			case ABS:      MathPack.fpabs(op1); break;
			case NEGATIVE: MathPack.fpnegate(op1); break;
			case SQRT:     MathPack.chkFracfpsqroot(op1); break;
			case SQUARE:   MathPack.chkFracfpsquare(op1); break;
			case INVERSE:  MathPack.chkFracfprecip(op1); break;
			case FLOOR:    MathPack.fpintgr(op1); break;
			case SIN:      MathPack.fpsin(op1); break;
			case COS:      MathPack.fpcos(op1); break;
			case TAN:      MathPack.fptan(op1); break;
			case ASIN:     MathPack.fpasin(op1); break;
			case ACOS:     MathPack.fpacos(op1); break;
			case ATAN:     MathPack.fpatan(op1); break;
			case SINH:     MathPack.fpsinh(op1); break;
			case COSH:     MathPack.fpcosh(op1); break;
			case TANH:     MathPack.fptanh(op1); break;
			case ASINH:    MathPack.fpasinh(op1); break;
			case ACOSH:    MathPack.fpacosh(op1); break;
			case ATANH:    MathPack.fpatanh(op1); break;
			case EXP:      MathPack.fpetox(op1); break;
			case TENTOX:   MathPack.fptenx(op1); break;
			case LN:       MathPack.fpln(op1); break;
			case LOG:      MathPack.fplog(op1); break;
			}
			// The validity check runs inside the try after every operation. A MathException it
			// raises therefore turns into NaN, just like one from the operation itself.
			MathPack.checkvalid83num(op1);
		}
		catch (MathException e) {
			// The calculator's error text appears only in the FINE log; the caller sees just the
			// NaN.
			logger.log(Level.FINE, "ERR:" + e.getMessage());
			return new Z80Number(MathNumber.NaN);
		}
		// The MathPack routines leave their result in op1, so op1 is the answer whatever the
		// operation.
		return new Z80Number(op1);
	}

	/**
	 * None of this engine's methods reads ctx. Precision is always the MathPack's 14 digits.
	 */
	public Number add(Number a, Number b, MathContext ctx) {
		return compute(ADD, a, b);
	}

	public Number subtract(Number a, Number b, MathContext ctx) {
		return compute(SUBTRACT, a, b);
	}

	public Number mult(Number a, Number b, MathContext ctx) {
		return compute(MULT, a, b);
	}

	public Number divide(Number a, Number b, MathContext ctx) {
		return compute(DIVIDE, a, b);
	}

	public Number power(Number base, Number exponent, MathContext ctx) {
		return compute(POWER, base, exponent);
	}

	public Number abs(Number x, MathContext ctx) {
		return compute(ABS, x, null);
	}

	public Number negative(Number x, MathContext ctx) {
		return compute(NEGATIVE, x, null);
	}

	public Number floor(Number x, MathContext ctx) {
		return compute(FLOOR, x, null);
	}

	public Number sqrt(Number x, MathContext ctx) {
		return compute(SQRT, x, null);
	}

	public Number square(Number x, MathContext ctx) {
		return compute(SQUARE, x, null);
	}

	public Number inverse(Number x, MathContext ctx) {
		return compute(INVERSE, x, null);
	}

	public Number sin(Number x, MathContext ctx) {
		return compute(SIN, x, null);
	}

	public Number cos(Number x, MathContext ctx) {
		return compute(COS, x, null);
	}

	public Number tan(Number x, MathContext ctx) {
		return compute(TAN, x, null);
	}

	public Number asin(Number x, MathContext ctx) {
		return compute(ASIN, x, null);
	}

	public Number acos(Number x, MathContext ctx) {
		return compute(ACOS, x, null);
	}

	public Number atan(Number x, MathContext ctx) {
		return compute(ATAN, x, null);
	}

	public Number sinh(Number x, MathContext ctx) {
		return compute(SINH, x, null);
	}

	public Number cosh(Number x, MathContext ctx) {
		return compute(COSH, x, null);
	}

	public Number tanh(Number x, MathContext ctx) {
		return compute(TANH, x, null);
	}

	public Number asinh(Number x, MathContext ctx) {
		return compute(ASINH, x, null);
	}

	public Number acosh(Number x, MathContext ctx) {
		return compute(ACOSH, x, null);
	}

	public Number atanh(Number x, MathContext ctx) {
		return compute(ATANH, x, null);
	}

	public Number exp(Number x, MathContext ctx) {
		return compute(EXP, x, null);
	}

	public Number tenToX(Number x, MathContext ctx) {
		return compute(TENTOX, x, null);
	}

	public Number naturalLog(Number x, MathContext ctx) {
		return compute(LN, x, null);
	}

	public Number log(Number x, MathContext ctx) {
		return compute(LOG, x, null);
	}

	public Number pi(MathContext ctx) {
		return new Z80Number(MathPack.fpPI());
	}

	public Number e(MathContext ctx) {
		// e is computed as exp(1) through compute, so it is rounded and validated the same way as
		// any EXP result.
		return exp(new Z80Number(1.0), ctx);
	}

	public MathNumber random(MathContext ctx) {
		// Math.random gives a double in [0, 1), which becomes the Z80Number's value.
		return new Z80Number(Math.random());
	}

	public MathNumber getNumberFromString(String text) {
		return new Z80Number(text);
	}
}
