package com.ti.eps.calc.z80.math;

/**
 * Utility routines for Z80 decimal floating point math.
 */
 
public class MathUtil
{
	static final int SIGN = 0;
	static final int EXPON = 1;
	static final int MANT_MSD = 2;
	static final int MANT_DIG2 = 3;
	static final int MANT_DIG4 = 5;
	static final int MANT_DIG7 = 8;
	static final int MANT_DIG8 = 9;
	static final int MANT_DIG9 = 10;
	static final int MANT_DIG10 = 11;
	static final int MANT_DIG14 = 15;
	static final int MANT_DIG15 = 16;
	static final int MANT_DIG16 = 17;
	static final int MANT_DIG17 = 18;
	static final int MANT_DIG18 = 19;
	static final int EXP_0 = 0;
	static final int EXP_M1 = -1;
	public static final int const_RADDEG = 0;
	public static final int const_PI2 = 1;
	public static final int const_PI4 = 2;
	public static final int const_LOGE = 3;
	public static final int const_PI = 4;
	public static final int const_DEGRAD = 5;
	public static final int const_LN10 = 6;
	/**
	 * A mantissa is a 14-digit scaled long with the first digit in the 10^13 place, so 1 is stored
	 * as 10000000000000 with exponent 0.
	 */
	public static final Operand _0_ = new Operand(0, 0, 0L);
	public static final Operand _1_ = new Operand(0, 0, 10000000000000L);
	/**
	 * DIGITPLACE[n] equals 10^(n-1), and index 0 holds 0. Index 14 - exp therefore selects the
	 * place value of the last integer digit, plus one place.
	 */
	static final long[] DIGITPLACE = {
		0L,
		1L,
		10L,
		100L,
		1000L,
		10000L,
		100000L,
		1000000L,
		10000000L,
		100000000L,
		1000000000L,
		10000000000L,
		100000000000L,
		1000000000000L,
		10000000000000L,
		100000000000000L,
		1000000000000000L,
		10000000000000000L};
	static final long[] DIGITPLACERND = {
		0L,
		5L,
		50L,
		500L,
		5000L,
		50000L,
		500000L,
		5000000L,
		50000000L,
		500000000L,
		5000000000L,
		50000000000L,
		500000000000L,
		5000000000000L,
		50000000000000L,
		500000000000000L,
		5000000000000000L,
		50000000000000000L};
	static final long[] CONST1_MANT = {
		5729577951308232L,
		1570796326794897L,
		7853981633974483L,
		4342944819032518L,
		3141592653589800L,
		1745329251994330L,
		2302585092994046L};
	static final int[] CONST1_EXP = {1, 0, -1, -1, 0, -2, 0};
	static final long[] LOGTAB = {
		3010299956639812L,
		413926851582250L,
		43213737826426L,
		4340774793186L,
		434272768627L,
		43429231045L,
		4342942648L,
		434294460L,
		43429448L,
		4342945L,
		434294L,
		43429L,
		4343L,
		434L,
		43L,
		4L};
	static final long[] TRIGCTAB = {
		9509852944837202L,
		9994951019996980L,
		9999949495102035L,
		9999999494949510L,
		9999999994949495L,
		9999999999949495L,
		9999999999999495L,
		9999999999999995L};
	static final long[] HYPCTAB = {
		1052066951895592L,
		1000505203081330L,
		1000005050520305L,
		1000000050505052L,
		1000000000505051L,
		1000000000005051L,
		1000000000000051L,
		1000000000000001L};
	static final long[] TRIGTAB = {
		996686524911620L,
		999966668666524L,
		999999666666867L,
		999999996666667L,
		999999999966667L,
		999999999999667L,
		999999999999997L,
		1000000000000000L};
	static final long[] HYPTAB = {
		1003353477310756L,
		1000033335333476L,
		1000000333333533L,
		1000000003333333L,
		1000000000033333L,
		1000000000000333L,
		1000000000000003L,
		1000000000000000L};
	static final long TWOPI = 62831853071796L;
	static final long PI_ = 31415926535898L;
	static final long PIDIV2 = 15707963267949L;
	static final long PIDIV4 = 78539816339745L;
	/**
	 * Rounds off the four guard digits of a mantissa.
	 * @param a = number to round (input and output)
	 */
	public static void rndguard(Operand a) {
		if (a.mant == 0L) {
			return;
		}
		
		// This drops the last four digits with half-up rounding. If rounding carries into an extra
		// digit, the mantissa becomes 10^9 with exponent plus one, which restores 14 digits after
		// the final multiply.
		a.mant = (a.mant + 5000L) / 10000L;
		if (a.mant >= 10000000000L) {
			a.mant = 1000000000L;
			a.exp++;
		}
		a.mant *= 10000L;
	}
	/**
	 * Rounds a number to 13 digits
	 * If mmm.dddddddddddddd is the input, mmm.ddddddddddddd is the output
	 * @param a = number to round (input and output)
	 */
	public static void rnd13(Operand a) {
		if (a.mant == 0L) {
			return;
		}
		
		// This works the same way for one digit. For example, 99999999999995 becomes
		// 10000000000000 and the exponent is raised by one.
		a.mant = (a.mant + 5L) / 10L;
		if (a.mant >= 10000000000000L) {
			a.mant = 1000000000000L;
			a.exp++;
		}
		a.mant *= 10L;
	}
	/**
	 * Converts a long to an Operand.
	 * Note: The given operand is modified and need not be initialized.
	 */
	public static void longtoOperand(long x, Operand res) {
		long num = x;
		// Exponent starts at -1 and gains one per decimal digit of x. For example, x = 250 gives
		// exp = 2 and mant = 250 * 10^11. Only x = 0 gives exp -1, which indexes DIGITPLACE[15]. A
		// negative x is not sign-corrected.
		res.exp = -1;
		while (num != 0L) {
			num /= 10L;
			res.exp++;
		}
		res.mant = (x * DIGITPLACE[14 - res.exp]);
		res.sign = 0;
	}
	/**
	 * Returns true if the mantissa is odd.
	 */
	public static boolean chkodd(Operand a) {
		if (a.exp > 13) {
			return true;
		}
		
		// This overwrites a.mant with its integer part, so the operand passed in is changed.
		a.mant /= DIGITPLACE[14 - a.exp];
		if (a.mant == (2L * (a.mant / 2L))) {
			return false;
		}
		return true;
	}
	/**
	 * Truncate and return a mantissa.
	 */
	public static long trunc(Operand a) {
		if (a.exp >= 13) {
			return a.mant;
		}
		
		if (a.exp < 0) {
			a.set(0, 0, 0L);
			return 0L;
		}
		// The mantissa is divided down and then multiplied back, which zeroes the fractional
		// digits in place; the integer part is returned.
		a.mant /= DIGITPLACE[14 - a.exp];
		long res = a.mant;
		a.mant *= DIGITPLACE[14 - a.exp];
		return res;
	}
	/**
	 * Rounds a number to the number of given decimals
	 * @param a = number to round
	 * @param decimals = number of digits to round to
	 */
	public static void round(Operand a, int decimals) {
		int placesTo13 = 0;
		if (a.exp < 0) {
			if (a.exp < -15) {
				a.set(0, 0, 0L);
				return;
			}
			// When the first significant digit lies beyond the requested decimals, the result is
			// zero.
			if (a.exp + (1 + decimals) < 0) {
				a.set(0, 0, 0L);
				return;
			}
			placesTo13 = 14 - (a.exp + (1 + decimals));
		} else {
			placesTo13 = 13 - (a.exp + decimals);
			if (placesTo13 < 1) {
				return;
			}
		}
		a.mant /= DIGITPLACE[placesTo13];
		a.mant += 5L;
		a.mant /= 10L;
		if (a.mant == 0L) {
			a.set(0, 0, 0L);
		} else {
			a.mant *= 10L;
			a.mant *= DIGITPLACE[placesTo13];
			// Rounding up can carry into a 15th digit, for example 9.99 to 10.0, so the value is
			// shifted back and the exponent raised.
			if (a.mant >= 100000000000000L) {
				a.mant /= 10L;
				a.exp++;
			}
		}
	}
	/**
	 * Checks whether a number is an integer.
	 */
	public static boolean chkint(Operand a) {
		return chkint(a.exp, a.mant);
	}
	/**
	 * Does a strict integer check on a number.
	 */
	public static boolean strictchkint(Operand a) {
		if (a.exp >= 13) {
			return false;
		}
		
		// With exponent 12, all 13 significant digits are integer places, so this returns true
		// without checking the mantissa.
		if (a.exp >= 12) {
			return true;
		}
		
		return chkint(a);
	}
	/**
	 * Does an integer check on a number. 
	 * Note: checks only for 13-digit numbers
	 */
	public static boolean chkint(int exp, long mant) {
		if (exp < 0) {
			return false;
		}
		
		if (exp >= 13) {
			return true;
		}
		if (mant % (DIGITPLACE[14 - exp]) == 0L) {
			return true;
		}
		return false;
	}
	/**
	 * Returns true if number is odd
	 */
	public static boolean chkodd(long a) {
		if (a != a / 2L * 2L) {
			return true;
		}
		return false;
	}
	/**
	 * Subtracts 2 numbers for a 14 digit mantissa.
	 *
	 * @param a minuend.
	 * @param b subtrahend.
	 * @param res The operand that will receive the result of the calculation.
	 * @return The borrow of the calculation.
	 */
	public static int subreg_14(long a, long b, Operand res) {
		res.mant = (a - b);
		if (res.mant < 0L) {
			// A negative difference wraps modulo 10^14, and the borrow is returned to the caller.
			res.mant += 100000000000000L;
			return 1;
		}
		return 0;
	}
	/**
	 * Adds 2 numbers for a 14 digit mantissa.
	 *
	 * @param a first addend.
	 * @param b second addend.
	 * @param res The operand that will receive the result of the calculation.
	 * @return The carry of the calculation.
	 */
	public static int addreg_14(long a, long b, Operand res) {
		res.mant = (a + b);
		if (res.mant >= 100000000000000L) {
			res.mant -= 100000000000000L;
			return 1;
		}
		return 0;
	}
	/**
	 * Subtracts 2 numbers for a 16 digit mantissa.
	 *
	 * @param a minuend.
	 * @param b subtrahend.
	 * @param res The operand that will receive the result of the calculation.
	 * @return The borrow of the calculation.
	 */
	public static int subreg_16(long a, long b, Operand res) {
		res.mant = (a - b);
		if (res.mant < 0L) {
			res.mant += 10000000000000000L;
			return 1;
		}
		return 0;
	}
	/**
	 * Adds 2 numbers for a 16 digit mantissa.
	 *
	 * @param a first addend.
	 * @param b second addend.
	 * @param res The operand that will receive the result of the calculation.
	 * @return The carry of the calculation.
	 */
	public static int addreg_16(long a, long b, Operand res) {
		res.mant = (a + b);
		if (res.mant >= 10000000000000000L) {
			res.mant -= 10000000000000000L;
			return 1;
		}
		return 0;
	}
	/**
	 * Shifts a 16 digit number a one place to the left.
	 *
	 * @param a the number to shift.
	 * @param res The operand that will receive the result of the calculation.
	 * @return The digit shifted out.
	 */
	public static int shiftregleft_16(long a, Operand res) {
		long sz16 = a / 1000000000000000L;
		res.mant = ((a - sz16 * 1000000000000000L) * 10L);
		return (int)sz16;
	}
	/**
	 * Shifts a 14 digit number a one place to the left.
	 *
	 * @param a the number to shift.
	 * @param res The operand that will receive the result of the calculation.
	 * @return The digit shifted out.
	 */
	public static int shiftregleft_14(long a, Operand res) {
		long sz14 = a / 10000000000000L;
		res.mant = ((a - sz14 * 10000000000000L) * 10L);
		return (int)sz14;
	}
	/**
	 * Subtracts digits in a per-digit basis.
	 */
	public static int subreg_2(int[] mant, int[] a, int low, int low2, int count) {
		int j = 0;
		for (int i = 0; i < count; i++) {
			// Digits are handled from the low index downward, with j carrying the borrow between
			// positions.
			int s = mant[low] - a[(low2--)] - j;
			if (s < 0) {
				s += 10;
				j = 1;
			} else {
				j = 0;
			}
			mant[(low--)] = s;
		}
		return j;
	}
	/**
	 * Sets an array to zero.
	 */
	public static void zeroop(int[] mant) {
		// The array must hold at least 20 elements.
		for (int i = 0; i <= 19; i++) {
			mant[i] = 0;
		}
	}
	
	/**
	 * Returns the greatest common divisor of a and b (Euclid's algorithm).
	 */
	public static long GCD(long a, long b) {
		long x;
		// b must be non-zero, or the first % throws ArithmeticException. The sign of the result
		// follows Java's remainder rules.
		for (long r = a % b; r != 0L; r = x % b) {
			x = b;
			b = r;
		}
		return b;
	}

}
