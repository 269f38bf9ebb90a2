/*
 * Implements decimal floating-point arithmetic and elementary functions on Operand values, each a
 * sign of 0 or 0x80, a decimal exponent and a 14-digit mantissa in which 10000000000000 stands for
 * 1.0. Public routines write their result into op1 and may leave op2 changed. Internally,
 * mantissas are multiplied by 100 into a 16-digit working form. Digit-by-digit loops built on the
 * inherited shift, add and subtract helpers and tables produce the value, and ljrnd normalizes and
 * rounds it back to 14 digits. The chkFrac wrappers turn fraction operands into decimals first
 * and, when the rule allows, turn the result back into a fraction through tofrac.
 */
package com.ti.eps.calc.z80.math;

public class MathPack extends MathUtil {
    /**
     * Message texts for the MathException instances thrown below.
     */
    static final String domainerr = "DOMAIN";
    static final String nonrealerr = "NON REAL ANSWER";
    static final String div0err = "DIVIDE BY 0";
    static final String overflowerr = "OVERFLOW";

    /**
     * Selectors passed from fpasin, fpacos and fpatan; itrigs checks for cmpasin to decide whether
     * x or sqrt(1 - x²) becomes the numerator.
     */
    static final int cmpasin = 0;
    static final int cmpacos = 1;
    static final int cmpatan = 2;

    public static void main(String[] args) {
        try {
            test();
        } catch (MathException e) {
            System.out.println(e);
        }
    }

    /**
     * Timing run: one fractional power, a tofrac, a division and a multiplication, then 500
     * tangent evaluations, with the wall clock printed before and after so the difference is the
     * elapsed milliseconds.
     */
    public static void test() throws MathException {
        Operand op2 = new Operand("1/2");
        // The three-argument form is sign, exponent, mantissa, so exponent -1 with mantissa 2.5
        // gives 0.25.
        Operand op1 = new Operand(0, -1, 25000000000000L);
        Operand op3 = new Operand(op1);
        System.out.println(System.currentTimeMillis());

        MathPack.chkFracfpytox(op2, op1);
        MathPack.tofrac(op2, op1);
        MathPack.fpdiv(op2, op1);
        MathPack.fpmult(op2, op3);

        for (int i = 1; i < 501; i++) {
            op2.set(0, 0, 15707963267949L);
            op1.set(0, 92, 25696707841139L);
            MathPack.fptan(op2);
        }

        System.out.println(System.currentTimeMillis());
    }

    /**
     * Keeps a decimal result inside the two-digit exponent range. Exponents above 99 raise
     * OVERFLOW, exponents below -99 flush to zero (exponent -100 becomes 0), and a zero mantissa
     * gets sign and exponent 0 so that zero has a single form. Fractions are returned untouched.
     */
    public static void checkvalid83num(Operand op1) throws MathException {

        if (op1.isFrac()) {
            return;
        }
        int temp = op1.exp;
        if (temp > 99) {
            throw new MathException(overflowerr);
        }

        if (temp < -99) {
            op1.set(0, 0, 0L);
        } else {
            if (op1.mant == 0) {
                op1.sign = 0;
                op1.exp = 0;
            }
        }
    }

    /**
     * Pi to 14 digits: exponent 0, mantissa 3.1415926535898.
     */
    public static Operand fpPI() {
        return new Operand(0, 00, 31415926535898L);
    }

    public static void fpabs(Operand op1) {
        op1.sign = 0;
    }

    /**
     * Decimal zero keeps sign 0, so negating it cannot give a negative zero; a fraction is flipped
     * even when mant is 0, because the check only exempts decimal zero.
     */
    public static void fpnegate(Operand op1) {
        if ((op1.mant == 0) && !op1.isFrac()) {
            return;
        }
        op1.sign ^= 0x80;
    }

    /**
     * Squares by multiplying op1 by a copy of itself, so chkFracfpmult sees two fractions when op1
     * is one.
     */
    public static void chkFracfpsquare(Operand op1) throws MathException {
        Operand op2 = new Operand(op1);
        MathPack.chkFracfpmult(op1, op2);
    }

    public static void fpsquare(Operand op1) throws MathException {
        Operand op2 = new Operand(op1);
        MathPack.fpmult(op1, op2);
    }

    /**
     * Only positive values with exponent 0 or more, that is x ≥ 1, pass; zero, negatives and
     * anything below 1 raise DOMAIN.
     */
    public static void fpacosh(Operand op1) throws MathException {
        if ((op1.mant == 0) || (op1.exp < 0) || (op1.sign != 0)) {
            throw new MathException(domainerr);
        }
        MathPack.ihyp(op1, 0, true);
    }

    /**
     * asinh is odd, so the magnitude is processed and the original sign is handed to ihyp to
     * restore.
     */
    public static void fpasinh(Operand op1) throws MathException {
        int sign = op1.sign;
        op1.sign = 00;
        MathPack.ihyp(op1, sign, false);
    }

    /**
     * Zero returns unchanged, and exponent 0 or more (|x| ≥ 1) raises DOMAIN.
     */
    public static void fpatanh(Operand op1) throws MathException {
        if (op1.mant == 0) {
            return;
        }

        if ((op1.exp >= 0)) {
            throw new MathException(domainerr);
        }

        // For |x| of 0.7 or more (exponent -1 with mantissa at least 70000000000000),
        // 0.5·ln((1+x)/(1-x)) is used; smaller values go to atanh2. Example x = 0.8: 1.8/0.2 = 9,
        // and 0.5·ln 9 ≈ 1.0986. The sign stays inside x, so negative inputs come out negative.
        if (op1.exp >= -1 && (op1.exp != -1 || op1.mant >= 70000000000000L)) {

            Operand op3 = new Operand(op1);
            // fpinvsub negates op1 before adding, so op1 becomes 1 - x, while op3 keeps x for the
            // numerator 1 + x.
            MathPack.fpinvsub(op1, new Operand(0, 00, 10000000000000L));

            Operand op4 = new Operand(op1);
            op1.set(op3);
            MathPack.fpplus1(op1);

            MathPack.fpdiv(op1, op4);
            MathPack.fpln(op1);
            MathPack.fpmult(op1, new Operand(0, -1, 50000000000000L));
        } else {
            Operand op4 = new Operand(0, 00, 10000000000000L);
            int sign = op1.sign;
            op1.sign = 00;
            MathPack.atanh2(op1, op4, sign);
        }
    }

    /**
     * Hyperbolic mode of icord on the ratio op1/op4. icord forces op4's exponent to -1, so op1's
     * exponent is lowered by one to keep the ratio, and both mantissas are raised to the 16-digit
     * form. The resulting magnitude then gets the saved sign.
     */
    private static void atanh2(Operand op1, Operand op4, int sign) throws MathException {
        op1.exp -= 1;
        op1.mant *= 100;
        op4.mant *= 100;
        MathPack.icord(op1, op4, false, true, 0);
        op1.sign = sign;
    }

    /**
     * Shared tail for acosh (hypFlag true) and asinh (false). For exponents below 16 it builds r =
     * sqrt(x² - 1) or sqrt(x² + 1); for acosh op1 holds r and op3 holds x, and for asinh the swap
     * leaves op1 = x and op3 = r. When op1 is below 1 the result is atanh(op1/op3); otherwise it
     * is ln(op1 + op3). Example acosh(2): r ≈ 1.732, which is not below 1, so the result is
     * ln(3.732) ≈ 1.317.
     */
    private static void ihyp(Operand op1, int sign, boolean hypFlag) throws MathException {
        Operand op3 = new Operand();
        if (op1.exp < 16) {
            Operand op2 = new Operand(op1);
            if (hypFlag) {
                // x² - 1 is formed as the product (x - 1)(x + 1).
                MathPack.fpminus1(op1);
                Operand op2a = new Operand(op1);
                op1.set(op2);
                MathPack.fpplus1(op1);
                MathPack.fpmult(op1, op2a);
            } else {
                MathPack.fpsquare(op1);
                MathPack.fpplus1(op1);
            }
            MathPack.fpsqroot(op1);
            op3.set(op2);
            if (!hypFlag) {
                op1.swap(op3);
            }
        } else {
            // With exponent 16 or more no root is taken; op3 copies x, so the branch below
            // computes ln(2x).
            op3.set(op1);
        }
        if (op1.exp < 0) {
            MathPack.atanh2(op1, op3, sign);
        } else {
            MathPack.fpadd(op1, op3);
            MathPack.fpln(op1);
            op1.sign = sign;
        }
    }

    public static void fpsinh(Operand op1) throws MathException {
        MathPack.hyps(op1, true, false);
    }

    public static void fptanh(Operand op1) throws MathException {
        MathPack.hyps(op1, false, false);
    }

    public static void fpcosh(Operand op1) throws MathException {
        MathPack.hyps(op1, false, true);
    }

    /**
     * Shared body of sinh, tanh and cosh, working on |x|. For |x| < 1 the 16-digit mantissa goes
     * to cord in hyperbolic mode, whose flags pick the function. Larger arguments use e^|x|: sinh
     * and cosh as (e^x ∓ e^-x)·0.5, and tanh as 1 - 2/(e^2x + 1). cosh never gets the input sign
     * back; sinh and tanh do.
     */
    private static void hyps(Operand op1, boolean sinhFlag, boolean coshFlag) throws MathException {
        int sign = op1.sign;
        op1.sign = 0;

        if (op1.exp < 0) {
            op1.mant *= 100;
            MathPack.cord(op1, false, sinhFlag, coshFlag, false, 0, true);
            // cosh is even, so its result stays positive.
            if (!coshFlag) {
                op1.sign = sign;
            }
            return;
        }

        Operand op3 = new Operand();
        Operand op7 = new Operand();
        Operand op2 = new Operand();
        if (sinhFlag || coshFlag) {
            MathPack.fpetox(op1);
            op2.set(op1);
            MathPack.fprecip(op1);
            op3.set(op2);
            if (sinhFlag) {
                // op1 holds e^-x and fpinvsub negates it before adding e^x, giving e^x - e^-x.
                MathPack.fpinvsub(op1, op3);
            } else {
                MathPack.fpadd(op1, op3);
            }
            op3.set(0, -1, 50000000000000L);
            MathPack.fpmult(op1, op3);
            if (sinhFlag) {
                op1.sign = sign;
            }
        } else {
            op3.set(op1);
            MathPack.fpadd(op1, op3);
            // Once 2|x| reaches 100 (exponent 2), tanh equals ±1 to 14 digits, so the exponential
            // is skipped.
            if (op1.exp >= 2) {
                op1.set(sign, 0, 10000000000000L);
            } else {
                // Example x = 0.5: 2x = 1, e + 1 ≈ 3.718, 2/3.718 ≈ 0.5379, and 1 - 0.5379 ≈
                // 0.4621, which is tanh 0.5.
                MathPack.fpetox(op1);
                MathPack.fpplus1(op1);
                op3.set(op1);
                op1.set(0, 0, 20000000000000L);
                MathPack.fpdiv(op1, op3);
                op3.set(0, 0, 10000000000000L);
                MathPack.fpinvsub(op1, op3);
                op1.sign = sign;
            }
        }
    }

    public static void fpasin(Operand op1) throws MathException {
        // asin(0) is 0 and is returned unchanged; fpacos has no such shortcut because acos(0) is
        // not 0.
        if (op1.mant == 0) {
            return;
        }

        MathPack.itrigs(op1, cmpasin);
    }

    public static void fpacos(Operand op1) throws MathException {
        MathPack.itrigs(op1, cmpacos);
    }

    public static void fpatan(Operand op1) throws MathException {
        // 1.0 in the 16-digit form, so atan(x) is taken as the angle of x over 1.
        Operand op2 = new Operand(0, 0, 1000000000000000L);
        op1.mant *= 100;
        MathPack.atan2(op1, op2, cmpatan);
    }

    /**
     * Inverse sine or cosine through atan2, with s = sqrt((1 + x)(1 - x)) computed in 16-digit
     * arithmetic: asin uses x over s and acos uses s over x. Only |x| ≤ 1 passes; an exponent
     * above 0, or exponent 0 with anything but zero or exactly 1, raises DOMAIN.
     */
    private static void itrigs(Operand op1, int cmpType) throws MathException {
        Operand op2 = new Operand(0, 00, 1000000000000000L);
        Operand op3 = new Operand();
        Operand op4 = new Operand();

        if (op1.exp > 0) {
            throw new MathException(domainerr);
        }

        if (op1.exp == 0 && (op1.mant != 0 && op1.mant != 10000000000000L)) {
            throw new MathException(domainerr);
        }

        op1.mant *= 100;
        op3.set(op1);
        MathPack.fpadd16(op1, op2);
        // op3 keeps x and op4 gets 1 + x; op1 then becomes 1 - x. fpsub16 flips the sign of op2,
        // which is only a copy of x.
        op4.set(op1);
        op1.set(0, 00, 1000000000000000L);
        op2.set(op3);
        MathPack.fpsub16(op1, op2);
        MathPack.fpmult16(op1, op4);
        MathPack.fpsqroot16(op1);

        if (cmpType == cmpasin) {
            op2.set(op1);
            op1.set(op3);
        } else {
            op2.set(op3);
        }

        MathPack.atan2(op1, op2, cmpType);
    }

    /**
     * Prepares icord for the angle of op1 over op2. The sign code is 3 when op1 is negative, and
     * its low bit is flipped when op2 is negative. That gives 0 when both are positive, 1 when
     * only op2 is negative, 2 when both are negative and 3 when only op1 is negative; icord20 uses
     * the code to place the angle. When |op1| ≥ |op2| the two are swapped so the ratio stays at
     * most 1, and sameval tells icord to complement the result.
     */
    private static void atan2(Operand op1, Operand op2, int cmpType) throws MathException {
        Operand op3 = new Operand();
        boolean sameval;
        int sign = 0;

        sameval = false;
        if (op1.sign != 0) {
            sign = 3;
        }

        if (op2.sign != 0) {
            sign ^= 00000001;
        }

        // With both zero, op1 is returned as zero. With op2 zero and op1 not, the swap leaves op1
        // zero, and icord's zero path goes straight to the complement.
        if (op2.mant == 0) {
            if (op1.mant == 0) {
                return;
            } else {
                op1.swap(op2);
                sameval = true;
            }
        } else {
            if (op1.mant != 0) {
                op3.set(op1);
                if ((op1.exp > op2.exp) || ((op1.exp == op2.exp) && (op1.mant >= op2.mant))) {
                    op1.swap(op2);
                    sameval = true;
                }
            }
        }

        // op1 takes the ratio's exponent; icord sets op2's exponent to -1, so one more is
        // subtracted here to keep the ratio.
        op1.exp -= op2.exp;
        if (op1.exp < -126) {
            op1.exp = 0;
        } else {
            op1.exp -= 1;
        }

        MathPack.icord(op1, op2, sameval, false, sign);
    }

    public static void chkFracfpsqroot(Operand op1) throws MathException {
        // The fraction flag is read before conversion; the root goes back to fraction form only if
        // the input was a fraction and tofrac finds a match, and otherwise stays decimal.
        boolean fracFlag = op1.isFrac();
        op1.fracToDec();

        MathPack.fpsqroot(op1);

        if (fracFlag) {
            MathPack.realToFrac(op1);
        }
    }

    public static void fpsqroot(Operand op1) throws MathException {
        MathPack.sqroot1(op1, false);
    }

    private static void fpsqroot16(Operand op1) throws MathException {
        MathPack.sqroot1(op1, true);
    }

    /**
     * Digit-by-digit square root. A negative input raises NON REAL ANSWER. With flag true, op1 is
     * already in 16-digit form and the result is left unrounded for further 16-digit work; with
     * flag false the mantissa is scaled in and the result is rounded through ljrnd.
     */
    private static void sqroot1(Operand op1, boolean flag) throws MathException {
        long b;
        long trial = 0;
        long result8 = 0;
        long b2 = 10000000000000L;
        long b3a = 20000000000000L;
        Operand op2 = new Operand();

        if (op1.sign != 0) {
            throw new MathException(nonrealerr);
        }

        if (!flag) {
            op1.mant *= 100;
        }
        if (op1.mant != 0) {
            // The mantissa is shifted right one digit, or two when the exponent is even, so that
            // the halved exponent below lines up with digit pairs.
            op1.mant /= 10;

            if ((op1.exp & 1) == 0) {
                op1.mant /= 10;
            }
            // Halving rounds the exponent toward minus infinity: -3 gives -3/2 - 1 = -2, -4 gives
            // -2, and 5 >> 1 gives 2.
            if (op1.exp >= 0) {
                op1.exp >>= 1;
            } else {
                op1.exp = (op1.exp / 2) - (op1.exp & 1);
            }
            // Digit-by-digit root: subtract successive odd multiples.
            for (int i = 16; i != 0; i--) {
                // Each trial is the next odd multiple (2k+1) at this digit place. Since 1 + 3 +
                // ... + (2k-1) = k², the number of successful subtractions is the next root digit,
                // added to result8 at DIGITPLACE[i]. Example: a remainder of 10 allows 10 - 1 - 3
                // - 5 = 1, so three hits give digit 3.
                trial += b2;
                b = DIGITPLACE[i];
                while (subreg_16(op1.mant, trial, op2) == 0) {
                    op1.mant = op2.mant;
                    result8 += b;
                    trial += b3a;
                }
                if (i != 1) {
                    b2 /= 10;
                    b3a /= 10;
                    shiftregleft_16(op1.mant, op1);
                    // The next trial restarts from twice the root found so far at the new scale
                    // (result8 / 50 is result8·2/100), the base of the next digit's odd sequence.
                    trial = result8 / 50L;
                }
            }
            // Sixteen root digits are produced, filling the working mantissa.
            op1.mant = result8;
        }

        if (!flag) {
            MathPack.ljrnd(op1);
        }
    }

    /**
     * Finds a fraction q/p close to op1 by continued fractions, keeping denominators below 10000.
     * It returns false, with op1 unchanged, for integers, for values with exponent above 3, and
     * when no convergent matches. A match needs the difference to lie more than 11 places below
     * op1's leading digit. On success op1 holds the numerator with op1's sign and op5 holds the
     * denominator. A convergent with denominator 1 also returns false, with op1 set to that
     * integer.
     */
    private static boolean tofrac(Operand op1, Operand op5) throws MathException {
        Operand op2 = new Operand(op1);
        Operand p2 = new Operand();
        Operand q2 = new Operand();
        Operand op3 = new Operand(op1);

        long r;
        long next;
        // Continued fraction convergents: p is the denominator, q the numerator.
        long p0 = 1;
        long p1 = 0;
        long q0 = 0;
        long q1 = 1;
        boolean run = true;

        if (op1.exp > 3 || MathUtil.chkint(op1.exp, op1.mant)) {
            return false;
        }

        while (run) {
            op1.set(op2);
            // Adding 0.5 with x's sign and truncating rounds to the nearest integer, so the
            // remainder x - r lies within ±0.5 and can be negative. Example x = 0.75: r = 1 and
            // the remainder is -0.25. Its reciprocal -4 gives r = -4, and the convergent -3/-4 has
            // its signs dropped to give 3/4.
            op5.set(op1.sign, -1, 50000000000000L);
            MathPack.fpadd(op1, op5);
            r = trunc(op1);
            if (op1.sign != 0) {
                r = -r;
            }
            op5.set(op2);
            MathPack.fpinvsub(op1, op5);
            op2.set(op1);
            // The recurrence h(n) = r·h(n-1) + h(n-2) runs for both sequences; a denominator of
            // 10000 or more ends the search before it is stored, so the last accepted convergent
            // is used.
            next = (r * p1) + p0;
            if (Math.abs(next) >= 10000) {
                run = false;
                continue;
            }

            p0 = p1;
            p1 = next;
            next = (r * q1) + q0;
            q0 = q1;
            q1 = next;
            // The search stops when the remainder is 0 or at most 1e-4 in size (exponent below -4,
            // or exactly 1.0 at exponent -4); otherwise x becomes 1/remainder for the next term.
            if (op2.mant == 0 || op2.exp < -4 || (op2.exp == -4 && op2.mant == 10000000000000L)) {
                run = false;
                continue;
            }
            op1.set(op2);
            MathPack.fprecip(op1);
            op2.set(op1);
        }

        run = true;
        // Signs are dropped and q/p is compared with |op1|; it is accepted when the difference is
        // zero or its exponent is more than 11 below op1's.
        if (p1 != 0) {
            if (q1 < 0) {
                q1 = -q1;
            }
            if (p1 < 0) {
                p1 = -p1;
            }
            longtoOperand(p1, p2);
            longtoOperand(q1, q2);
            op1.set(q2);
            op5.set(p2);
            MathPack.fpdiv(op1, op5);
            op1.sign = 0;
            op5.set(op3);
            op5.sign = 0;
            MathPack.fpinvsub(op1, op5);
            if (op1.mant == 0 || op1.exp < op3.exp - 11) {
                op1.set(q2);
                op5.set(p2);
                op1.sign = op3.sign;

                run = false;
                // A denominator of 1 means an integer, which is reported as no fraction.
                if (p1 == 1) {
                    return false;
                }
            }
        }
        if (run) {
            op1.set(op3);
            return false;
        }
        return true;
    }

    public static void chkFracfpytox(Operand op1, Operand op2) throws MathException {
        // Only the base's fraction status decides whether the power goes back to fraction form.
        boolean fracFlag = op1.isFrac();
        op1.fracToDec();
        op2.fracToDec();
        MathPack.fpytox(op1, op2);
        if (fracFlag) {
            MathPack.realToFrac(op1);
        }
    }

    /**
     * y^x with the base in op1 and the exponent in op2. A zero base gives 0 for a positive
     * exponent and DOMAIN otherwise, and a zero exponent makes the base 1. A negative base is
     * allowed only for exponents that resolve to a fraction with odd denominator, and the result
     * is negative when the numerator is odd. Integer exponents from 1 to 99 use repeated
     * multiplication; every other case takes the antilog of x·log|y| through logutil and tenxa.
     */
    public static void fpytox(Operand op1, Operand op2) throws MathException {
        Operand op3;
        Operand op4;
        int evenpow = 0;
        int sign = 0;

        if (op1.mant == 0) {
            if ((op2.mant != 0) && (op2.sign == 0)) {
                return;
            } else {
                throw new MathException(domainerr);
            }
        }

        if (op2.mant == 0) {
            op1.set(0, 00, 10000000000000L);
        }

        if (op1.sign != 0) {
            op3 = new Operand();
            op4 = new Operand();
            op3.set(op1);
            op4.set(op2);
            // For a negative base, exponents smaller than 1e-11 in size raise NON REAL ANSWER.
            if (op2.exp < -11) {
                throw new MathException(nonrealerr);
            }
            op1.set(op2);
            // For |x| < 1 the exponent is inverted and evenpow is set, so numerator and
            // denominator trade places in the checks below. Example x = 1/3 inverts to 3, an odd
            // integer with evenpow 1, so (-8)^(1/3) is real and negative. By contrast, x = 1/2
            // inverts to the even 2 and raises NON REAL ANSWER.
            if (op1.exp < 0) {
                fprecip(op1);
                evenpow = 1 - evenpow;
            }

            // tofrac leaves the numerator in op1 and the denominator in op2. With evenpow 0, op2
            // is the true denominator and must be odd. With evenpow 1, op2 is the true numerator:
            // if it is even the result stays positive, and if it is odd ytox24 tests op1, the true
            // denominator. Example x = 2/3 inverts to 3/2; op2 = 2 is even, so (-8)^(2/3) = 4 is
            // positive.
            if (tofrac(op1, op2)) {
                if (!chkodd(op2)) {
                    if (evenpow == 0) {
                        throw new MathException(nonrealerr);
                    }
                } else {
                    sign = ytox24(op1, evenpow, sign);
                }
            } else {
                // If the exponent is not a small fraction, after rnd13 it must be an integer,
                // whose parity decides the sign.
                rnd13(op1);
                if (MathUtil.chkint(op1.exp, op1.mant)) {
                    sign = ytox24(op1, evenpow, sign);
                } else {
                    throw new MathException(nonrealerr);
                }
            }

            // The saved exponent and the base's magnitude are restored; the sign chosen above is
            // applied at the very end.
            op2.set(op4);
            op1.set(op3);
            op1.sign = 0;
        }

        if (op2.exp < 2 && op2.sign == 0 && MathUtil.chkint(op2.exp, op2.mant)) {
            // For an integer exponent below 100 the leading mantissa digits give the count.
            // Exponent 1 with mantissa 25000000000000 gives 25, and exponent 0 with 30000000000000
            // gives 30/10 = 3. op2 then holds the base, and op1 is multiplied by it count - 1
            // times.
            long count = op2.mant / 1000000000000L;
            if (op2.exp == 0) {
                count /= 10;
            }
            op2.set(op1);
            count--;
            while (count-- > 0) {
                MathPack.fpmult(op1, op2);
            }
        } else {
            // The logarithm is kept in 16-digit form; a zero logarithm means base 1, whose power
            // is 1 for any exponent.
            MathPack.logutil(op1, true, false);
            if (op1.mant == 0) {
                op1.set(0, 0, 10000000000000L);
            } else {
                // The exponent is raised to 16 digits and multiplied in, and the product is
                // normalized without rounding before tenxa turns it back into a power.
                op2.mant *= 100;
                MathPack.fpmult16(op1, op2);
                MathPack.ljnornd(op1);
                MathPack.tenxa(op1);
            }
        }

        if (op1.mant == 0) {
            op1.sign = 0;
        } else {
            op1.sign = sign;
        }

    }

    /**
     * Sign helper for negative bases, where op1 is the value whose parity decides. An odd value
     * flips the result sign; an even value raises NON REAL ANSWER when evenpow is set. Returns the
     * updated sign.
     */
    private static int ytox24(Operand op1, int evenpow, int sign) throws MathException {
        if (!chkodd(op1)) {
            if (evenpow != 0) {
                throw new MathException(nonrealerr);
            }
        } else {
            sign ^= 0x80;
        }
        return sign;
    }

    /**
     * The 16-digit argument is scaled by table constant CONST1[3] and then passed to tenxa, the
     * routine fptenx also uses.
     */
    public static void fpetox(Operand op1) throws MathException {
        op1.mant *= 100;
        MathPack.fpmult16(op1, new Operand(0, CONST1_EXP[3], CONST1_MANT[3]));
        MathPack.tenxa(op1);
    }

    public static void fptenx(Operand op1) throws MathException {
        op1.mant *= 100;
        MathPack.tenxa(op1);
    }

    /**
     * 10^x for a 16-digit argument. The integer part of x becomes the result exponent charcnt, and
     * the fraction becomes the mantissa through pseudo-division against LOGTAB followed by
     * pseudo-multiplication. A negative argument is split as -(n+1) plus 1 minus the fraction, so
     * the fraction worked on is never negative. Example: -2.3 gives charcnt -3 and fraction 0.7.
     */
    private static void tenxa(Operand op1) throws MathException {
        int charcnt;
        int offset;
        long arg = op1.mant;
        int sign = op1.sign;
        int numexp = op1.exp;
        Operand op2 = new Operand();
        long result;
        long logTemp;
        int[] charTemp = new int[20];

        op1.sign = 0;
        // For |x| < 1 the whole argument is the fraction, aligned by a rounded division; when
        // offset exceeds 14 the result is exactly 1.
        if (numexp < 0) {
            offset = -numexp - 1;
            if (offset > 14) {
                op1.mant = 10000000000000L;
                op1.exp = 0;
                op1.sign = 0;
                return;
            }
            result = arg + DIGITPLACERND[offset];
            result /= DIGITPLACE[offset + 1];
            charcnt = 0;
        } else {
            // For |x| ≥ 100, a positive argument overflows and a negative one gives 0.
            if (numexp > 1) {
                if (sign == 0) {
                    throw new MathException(overflowerr);
                }
                op1.set(0, 00, 00000000000000L);
                return;
            }

            // One or two integer digits are shifted out into charcnt, leaving the fraction in
            // result. Example 23.5 at exponent 1: charcnt becomes 2, then 23, and result holds the
            // 0.5.
            charcnt = shiftregleft_16(arg, op2);
            result = op2.mant;
            if (numexp == 1) {
                charcnt = (charcnt * 10) + shiftregleft_16(result, op2);
                result = op2.mant;
            }
            offset = 0;
        }

        if (sign != 0) {
            charcnt = -charcnt - 1;
            // A whole negative number has no fraction to complement, so the extra -1 is undone: -2
            // keeps charcnt -2.
            if (result == 0) {
                charcnt += 1;
            } else {
                MathPack.subreg_16(0L, result, op2);
                result = op2.mant;
                offset = 0;
            }
        }

        // At each position LOGTAB[offset] is subtracted from the fraction while it fits, at most 9
        // times, and the count goes to charTemp. At positions where i is below 8, each hit also
        // adds DIGITPLACE[i] to the starting value logval.
        zeroop(charTemp);
        int i = 16 - offset;
        long logval = 1000000000000000L;
        int index = 2 + offset;
        for (; offset < 16; offset++) {
            while ((charTemp[index] < 9)) {
                if ((MathPack.subreg_16(result, LOGTAB[offset], op2) == 0)) {
                    result = op2.mant;
                    charTemp[index]++;
                    if (i < 8) {
                        logval += DIGITPLACE[i];
                    }
                } else {
                    break;
                }
            }
            i--;
            index++;
        }

        result = logval;
        numexp = 0;
        // Pseudo-multiplication: each recorded hit adds a rounded, right-shifted copy of result to
        // itself, with the shift growing by one per position. A carry out of 16 digits is taken as
        // exactly 1.0 one exponent higher.
        for (index = 2; index < 11; index++) {
            while (charTemp[index]-- != 0) {
                logTemp = result + DIGITPLACERND[numexp];
                logTemp /= DIGITPLACE[numexp + 1];
                if (MathPack.addreg_16(result, logTemp, op2) != 0) {
                    op1.mant = 1000000000000000L;
                    charcnt++;
                    op1.exp = charcnt;
                    MathPack.ljrnd(op1);
                    return;
                }
                result = op2.mant;
            }
            numexp++;
        }

        // charcnt becomes the decimal exponent of the result.
        op1.set(0, charcnt, result);
        MathPack.ljrnd(op1);
    }

    public static void fpsin(Operand op1) throws MathException {
        MathPack.trigs(op1, true, false);
    }

    public static void fptan(Operand op1) throws MathException {
        MathPack.trigs(op1, false, false);
    }

    public static void fpcos(Operand op1) throws MathException {
        MathPack.trigs(op1, false, true);
    }

    /**
     * sin, cos or tan of op1. An exponent above 11 raises DOMAIN. Arguments of 1 or more are
     * reduced below the 2π constant by long division, then folded into the π constant with a sign
     * change, and further against half and a quarter of it. cord computes the pair and cord40
     * picks and signs the answer.
     */
    private static void trigs(Operand op1, boolean sinFlag, boolean cosFlag) throws MathException {
        boolean shortData = true;
        long temp = op1.mant;
        int unrnd14 = op1.sign;
        int numexp = op1.exp;
        boolean smallflag = false;
        boolean pimode = false;
        int sign = 0;
        Operand op2 = new Operand();
        int radexp;

        if (numexp < 0) {
            // skip argument reduction
        } else if (numexp > 11) {
            throw new MathException(domainerr);
        } else {    // reduce the argument

            // Reduce arg into the range 0 to 2pi
            radexp = 0;
            // Long-division remainder: the 2π constant is subtracted while it fits, and on a
            // borrow the remainder is shifted left one digit and numexp lowered, until numexp
            // reaches 0. radexp holds the digit shifted out by shiftregleft_14; while it lasts, a
            // borrowing subtraction is kept and absorbed by it.
            while (shortData) {
                if (MathPack.subreg_14(temp, 62831853071796L, op2) != 0) {
                    radexp--;
                    if (radexp >= 0) {
                        temp = op2.mant;
                        continue;
                    }
                    if (numexp == 0) {
                        shortData = false;
                        continue;
                    }
                    numexp--;
                    radexp = shiftregleft_14(temp, op2);
                    temp = op2.mant;
                } else {
                    temp = op2.mant;
                }
            }

            // A remainder at or above the π constant is replaced by 2π minus it, and the
            // argument's sign is flipped.
            if (MathPack.subreg_14(temp, 31415926535898L, op2) == 0) {
                subreg_14(62831853071796L, temp, op2);
                temp = op2.mant;
                unrnd14 = unrnd14 ^ 0x80;
            }
        }

        op1.set(unrnd14, numexp, temp);
        ljnornd_14(op1);

        // This is the sign code cord40 reads: 3 for a negative folded argument, with the low bit
        // toggled below when half the π constant is taken off.
        if (unrnd14 != 0) {
            sign = 3;
        }
        op1.sign = 0;
        if (temp != 0) {
            if (numexp >= 0) {
                // A remainder at or above 15707963267949, half the π constant, is reduced by it;
                // smallflag is set and the low sign bit toggled.
                if (MathPack.subreg_14(temp, 15707963267949L, op2) == 0) {
                    op1.mant = op2.mant;
                    sign ^= 00000001;
                    smallflag = true;
                }
            }

            ljnornd_14(op1);

            if (op1.mant != 0) {
                // A remainder of a quarter of the π constant or more (exponent -1 with mantissa at
                // least 78539816339745, or exponent 0) is replaced in trg45b by the half constant
                // minus it. At exponent -1 the mantissa is first moved to exponent 0 to line up
                // with the constant.
                if (op1.exp > -2) {
                    if (op1.exp == -1) {
                        if (MathPack.subreg_14(op1.mant, 78539816339745L, op2) == 0) {
                            op1.mant = op1.mant / 10;
                            op1.exp++;
                            smallflag = trg45b(op1, smallflag);
                        }
                    } else {
                        smallflag = trg45b(op1, smallflag);
                    }
                }
            }
            ljnornd_14(op1);
        }

        // pimode is set when the 14-digit mantissa is at most 10020000000000; it tells cord how to
        // scale op1 before its final phase.
        if (op1.mant > 10020000000000L) {
            pimode = false;
        } else {
            pimode = true;
        }

        op1.mant *= 100;
        cord(op1, pimode, sinFlag, cosFlag, smallflag, sign, false);

    }

    /**
     * Replaces op1.mant by the half constant minus it and toggles smallflag, returning the new
     * flag because Java passes the boolean by value.
     */
    private static boolean trg45b(Operand op1, boolean smallflag) {
        MathPack.subreg_14(15707963267949L, op1.mant, op1);
        if (smallflag) {
            smallflag = false;
        } else {
            smallflag = true;
        }
        return smallflag;
    }

    public static void fplog(Operand op1) throws MathException {
        MathPack.logutil(op1, false, false);
    }

    public static void fpln(Operand op1) throws MathException {
        MathPack.logutil(op1, false, true);
    }

    /**
     * Logarithm of op1: negatives raise NON REAL ANSWER and zero raises DOMAIN. For x between 0.9
     * and 2 it uses 2·atanh((x-1)/(x+1)) through icord, which gives ln directly and is converted
     * to the common log with CONST1[3]. Other values use the table method, giving the common log
     * with decexp as its integer part; lnFlag then converts with CONST1[6]. flag16 returns an
     * unrounded 16-digit value.
     */
    private static void logutil(Operand op1, boolean flag16, boolean lnFlag) throws MathException {
        int sign;
        long result;
        long b;
        int offset;
        Operand op2 = new Operand();
        Operand op3 = new Operand();
        Operand op5 = new Operand();

        if (op1.sign != 0) {
            throw new MathException(nonrealerr);
        }
        if (op1.mant == 0) {
            throw new MathException(domainerr);
        }

        if (op1.exp < 1) {
            op5.set(op1);
            MathPack.fpminus1(op1);
            offset = op1.exp;
            // Example x = 1.5: 0.5/2.5 = 0.2 and atanh(0.2) ≈ 0.2027, which doubled gives ≈ 0.4055
            // = ln 1.5.
            if (offset < -1 || ((offset == -1) && (op1.sign == 0))) {
                op3.set(op1);
                op2.set(0, 0, 20000000000000L);
                MathPack.fpadd(op1, op2);
                op2.set(op1);
                op1.set(op3);
                MathPack.fpdiv(op1, op2);
                op2.set(0, 0, 1000000000000000L);
                sign = op1.sign;
                // The exponent is lowered and the mantissa scaled as in atanh2, because icord sets
                // op2's exponent to -1.
                op1.exp--;
                op1.mant *= 100;
                MathPack.icord(op1, op2, false, true, 0);
                op2.set(op1);
                // Doubles the value by adding it to itself.
                MathPack.fpadd(op1, op2);
                op1.sign = sign;
                if (lnFlag) {
                    return;
                }
                op1.mant *= 100;
                op2.set(0, CONST1_EXP[3], CONST1_MANT[3]);
                MathPack.fpmult16(op1, op2);
                if (flag16) {
                    return;
                }
                MathPack.ljrnd(op1);
                return;
            }
            op1.set(op5);
        }

        long decmant = op1.mant;
        int decsign = op1.sign;
        int decexp = op1.exp;

        decmant *= 100;
        result = 0;
        int table;
        boolean run = true;
        // A mantissa of exactly 1.0 has a fractional logarithm of 0, so nothing is looked up.
        if (decmant != 1000000000000000L) {
            // Calculate log value table.
            table = 0;
            b = LOGTAB[table];
            byte endoffile = 0;
            // Pseudo-division: decmant grows by a rounded, shifted copy of itself while the sum
            // fits in 16 digits, each time adding LOGTAB[table] to result. A carry moves on to the
            // next table entry, up to entry 8. A carry leaving all zero digits adds one last entry
            // and ends with no residue.
            while (run) {
                if (MathPack.addreg_16(decmant, (decmant + DIGITPLACERND[table]) / DIGITPLACE[table + 1], op5) == 0) {
                    decmant = op5.mant;
                    MathPack.addreg_16(result, b, op5);
                    result = op5.mant;
                    continue;
                }

                if (op5.mant != 0) {
                    if (!(table++ == 8)) {
                        b = LOGTAB[table];
                        continue;
                    }
                } else {
                    run = false;
                    endoffile = 1;
                    decmant = 0;
                    MathPack.addreg_16(result, b, op5);
                    result = op5.mant;
                    continue;
                }
                run = false;
            }

            // Last table lookup, the other answer mantissa.
            if (endoffile == 0) {
                // The residue's digits are copied into charTemp positions 17 down to 9 and passed
                // with the zeroed alpha to subreg_2. alpha's digits from position 10 on then count
                // how many more times each remaining LOGTAB entry up to index 15 is added.
                String residueDigits = Long.toString(decmant);
                int eol = residueDigits.length() - 1;
                int[] charTemp = new int[20];
                int[] alpha = new int[20];
                for (int i = 17; i > 8; i--) {
                    if (eol > -1) {
                        charTemp[i] = residueDigits.charAt(eol--) - '0';
                    } else {
                        charTemp[i] = 0;
                    }
                }

                zeroop(alpha);
                subreg_2(alpha, charTemp, 17, 17, 8);

                offset = 10;
                while (table != 16) {
                    int count = alpha[offset++];
                    if (count != 0) {
                        b = LOGTAB[table];
                        while (count-- != 0) {
                            MathPack.addreg_16(result, b, op5);
                            result = op5.mant;
                        }
                    }
                    table++;
                }
            }
        } else {
            // For an exact power of ten below 1 the exponent is lowered here because the step
            // below raises it again.
            if (decexp < 0) {
                decexp--;
            }
        }

        // If the number was < 1, take out the exponent.
        if (decexp < 0) {
            // For x < 1 the logarithm is negative and decexp moves one toward zero. For x ≥ 1,
            // result is complemented by subtracting it from zero in the 16-digit register.
            sign = 0x80;
            decexp++;
        } else {
            sign = 0;
            MathPack.subreg_16(0, result, op5);
            result = op5.mant;
        }

        // At most two digits of |decexp| are shifted in front of the fraction. Example decexp 23:
        // 3 goes in the leading place (exponent 0), then 2 ahead of it (exponent 1), reading
        // 23.xxx. Above 99 raises OVERFLOW.
        offset = Math.abs(decexp);
        int tenres = offset % 10;

        if (offset > 99) {
            throw new MathException("OVERFLOW");
        }

        int exp = -1;
        if (offset > 0) {
            result = result / 10L + tenres * 1000000000000000L;
            exp += 1;
        }

        if (offset > 9) {
            result = (result / 10L) + (((offset - tenres) / 10) * 1000000000000000L);
            exp += 1;
        }

        // Fill in OP1 and normalize it.
        op1.set(sign, exp, result);
        // flag16 callers get the unrounded 16-digit value, without the ln conversion.
        if (flag16) {
            ljnornd(op1);
            return;
        }
        MathPack.ljrnd(op1);
        if (lnFlag) {
            op2.set(0, CONST1_EXP[6], CONST1_MANT[6]);
            op1.mant *= 100;
            MathPack.fpmult16(op1, op2);
            MathPack.ljrnd(op1);
        }
    }

    /**
     * Angle-from-ratio routine behind atan, asin, acos, atanh and ln. It takes the 16-digit ratio
     * op1/op2, forcing op2's exponent to -1, and decomposes it by pseudo-division against TRIGTAB
     * (flag2 false) or HYPTAB (flag2 true); it then divides what remains and adds the table terms.
     * Hyperbolic results are rounded and returned. Circular ones pass through icord19d, where
     * flag1 complements against CONST1[1], and icord20, where flag3 places the quadrant.
     */
    private static void icord(Operand op1, Operand op2, boolean flag1, boolean flag2, int flag3) throws MathException {
        boolean run;
        int count;
        boolean odd = false;
        int[] charTemp = new int[20];
        Operand op3 = new Operand();

        op2.exp = -1;

        // A zero ratio gives angle 0: the hyperbolic case returns it and the circular case only
        // applies complement and quadrant.
        if (op1.mant == 0) {
            if (!flag2) {
                icord19d(op1, op2, flag1, flag3);
            }
            return;
        }

        int temp1 = -op1.exp - 1;
        // With op1 at least 8 places below op2 the angle equals the ratio to working precision, so
        // a plain 14-digit division is done.
        if (temp1 >= 8) {
            op1.mant /= 100;
            op2.mant /= 100;
            MathPack.fpdiv(op1, op2);
            op1.mant *= 100;
            op1.sign = 0;
            if (!flag2) {
                icord19d(op1, op2, flag1, flag3);
            } else {
                ljrnd(op1);
            }
            return;
        }

        // Check for mant op1>=mant op2
        int expTemp = temp1;
        // With temp1 0 and op1's mantissa at least op2's, the result is constant CONST1[2].
        // Otherwise odd records that op1's mantissa is the larger and moves the start one
        // position.
        if (op1.mant >= op2.mant) {
            if (temp1 == 0) {
                op1.set(0, CONST1_EXP[2], CONST1_MANT[2]);
                icord20(op1, op2, flag3);
                return;
            }
            odd = true;
            expTemp--;
        }

        // Pseudo-division: count per step how often the shifted Y fits into X,
        // rotating X and Y on every hit.
        expTemp++;
        int expTemp2 = expTemp;
        int temp2 = expTemp + temp1;
        int temp3 = expTemp - temp1;
        int temp4 = 2;
        headLoop:
        while (expTemp < 9) {
            count = 0;
            run = true;
            do {
                // T is op2 shifted right temp3 places with rounding. If it does not fit into op1,
                // this position's count is saved and the next position starts. On a fit op1 is
                // reduced, and a shifted copy S of the old op1 is added to op2 (circular) or
                // subtracted from it (hyperbolic).
                long T = DIGITPLACERND[temp3] + op2.mant;
                T /= DIGITPLACE[1 + (temp3)];
                int ST = subreg_16(op1.mant, T, op3);
                if (ST != 0) {
                    charTemp[temp4++] = count;
                    expTemp++;
                    temp3++;
                    temp2++;
                    continue headLoop;
                }

                long S = DIGITPLACERND[temp2] + op1.mant;
                S /= DIGITPLACE[1 + temp2];

                op1.mant = op3.mant;

                if (flag2) {
                    ST = subreg_16(op2.mant, S, op2);
                } else {
                    ST = addreg_16(op2.mant, S, op2);
                }
                // A carry out of op2 shifts both registers right one digit and restores the
                // carried 1 as op2's leading digit.
                if (ST == 1) {
                    op1.mant = op1.mant / 10;
                    op2.mant = (op2.mant / 10) + 1000000000000000L;
                }
                count++;
            } while (run);
        }

        // Divide X/Y (the part stored in X) and exit.
        ljnornd(op1);
        ljnornd(op2);
        op2.sign = 0;
        fpdiv16(op1, op2);
        op1.sign = 0;
        // op2 is cleared to collect the sum of table terms.
        op2.mant = 0;
        temp4 = 2;
        // Calculate Z.
        for (expTemp = expTemp2; expTemp < 9; expTemp++) {
            // Each position's count multiplies its TRIGTAB or HYPTAB entry, shifted right expTemp
            // - temp1 places with rounding, and the products are summed into op2; odd offsets the
            // table index from the shift by one.
            if ((count = charTemp[temp4++]) == 0) {
                continue;
            }
            expTemp--;
            long S;
            if (flag2) {
                S = HYPTAB[expTemp];
            } else {
                S = TRIGTAB[expTemp];
            }
            if (odd) {
                expTemp++;
            }
            S = (S + DIGITPLACERND[expTemp - temp1]) / DIGITPLACE[1 + (expTemp - temp1)];

            while (count-- != 0) {
                op2.mant = S + op2.mant;
            }

            if (!odd) {
                expTemp++;
            }
        }

        // Exponent of the table sum: -temp1 - 1, or -temp1 when odd; a 17th digit shifts right and
        // raises it by one.
        expTemp2 = -temp1;
        if (!odd) {
            expTemp2--;
        }

        if (op2.mant > 9999999999999999L) {
            op2.mant /= 10;
            expTemp2++;
        }


        // The table sum and the divided remainder are added to give the angle.
        op1.swap(op2);
        op1.exp = expTemp2;
        ljnornd(op1);

        op1.sign = 0;
        fpadd16(op1, op2);

        if (flag2) {
            MathPack.ljrnd(op1);
            return;
        }

        if (!flag2) {
            icord19d(op1, op2, flag1, flag3);
        } else {
            icord20(op1, op2, flag3);
        }
    }


    /**
     * Complements the angle against constant CONST1[1] when flag1 (sameval from atan2) is set,
     * then places the quadrant.
     */
    private static void icord19d(Operand op1, Operand op2, boolean flag1, int flag3) throws MathException {
        if (flag1) {
            op2.set(0, CONST1_EXP[1], CONST1_MANT[1]);
            fpinvsub16(op1, op2);
        }
        icord20(op1, op2, flag3);
    }

    /**
     * Quadrant codes from atan2: codes 1 and 2 replace the angle by CONST1[4] minus it, and codes
     * 2 and 3 negate it, so code 3 (only the first operand negative) just negates. The result is
     * rounded to 14 digits.
     */
    private static void icord20(Operand op1, Operand op2, int cmp) throws MathException {
        if ((cmp == 2) || (cmp == 1)) {
            op2.set(0, CONST1_EXP[4], CONST1_MANT[4]);
            MathPack.fpinvsub16(op1, op2);
        }

        if (cmp > 1) {
            op1.sign ^= 0x80;
        }

        MathPack.ljrnd(op1);
    }

    /**
     * Circular (hypFlag false) or hyperbolic result pair for a 16-digit argument, finished by
     * cord40. Pseudo-division first records in charTemp how many table steps fit at each position
     * from temp1 to 7. A constant from TRIGCTAB or HYPCTAB is then adjusted for those counts and
     * multiplied into the remainder. Finally, pseudo-multiplication builds the two registers from
     * the counts.
     */
    private static void cord(Operand op1, boolean pimode, boolean sinFlag, boolean cosFlag, boolean smallflag, int sign, boolean hypFlag)
            throws MathException {

        long tempresult;
        int recip = 0;
        int swap;
        int offset;

        // Zero, or arguments below 1e-8 (offset 8 or more), skip the iteration and use the pair 1
        // and x: sin and sinh give x, cos and cosh give 1, and tan and tanh give x/1.
        if (op1.mant == 0 || ((offset = -op1.exp - 1) >= 8)) {
            Operand op2 = new Operand(0, 00, 10000000000000L);

            ljrnd(op1);
            op1.swap(op2);
            cord40(op1, op2, smallflag, sinFlag, cosFlag, sign);
            return;
        }

        Operand op2 = new Operand();

        long errTemp = 0;
        long result = op1.mant;
        int numsign = op1.sign;
        int numexp = op1.exp;
        int[] charTemp = new int[20];

        int x = 2;
        int y;
        int temp1 = offset;

        while (offset < 8) {
            if (hypFlag) {
                tempresult = HYPTAB[offset];
            } else {
                tempresult = TRIGTAB[offset];
            }
            // Get decimal rounded error
            y = offset - temp1;
            errTemp = (tempresult + DIGITPLACERND[y]) / DIGITPLACE[y + 1];

            boolean breakFlag = false;
            swap = 1;
            charTemp[x] = 0;
            op2.mant = result;
            // Subtraction runs while recip is 0 and addition while it is 1; recip flips after
            // every pass and carries over to the next position. swap follows the parity of hits,
            // and when it returns to 1 the position closes with one extra count in charTemp[x].
            while (!breakFlag) {
                if (recip == 0) {
                    while (MathPack.subreg_16(op2.mant, errTemp, op2) == 0) {
                        charTemp[x]++;
                        swap ^= 1;
                    }
                } else {
                    while (MathPack.addreg_16(op2.mant, errTemp, op2) == 0) {
                        charTemp[x]++;
                        swap ^= 1;
                    }
                }
                result = op2.mant;
                swap ^= 1;
                recip ^= 1;
                if (swap == 1) {
                    charTemp[x++]++;
                    offset = offset + 1;
                    breakFlag = true;
                }
            }
        }

        // If the last direction was adding, one more step is added back to the remainder.
        if (recip == 1) {
            MathPack.addreg_16(result, errTemp, op2);
            result = op2.mant;
        }

        if (hypFlag) {
            tempresult = HYPCTAB[temp1];
        } else {
            tempresult = TRIGCTAB[temp1];
        }

        int index = temp1;
        x = 2;
        while (index++ < 8) {
            // Each position gets (11 - count)/2 corrections, each adding (circular) or subtracting
            // (hyperbolic) the constant shifted right 2·index places; a count of 3 gives 4
            // corrections. From shift 9 on, the remaining corrections reuse the same increment.
            int count = (11 - charTemp[x++]) / 2;
            if (count != 0) {
                int shift = 2 * index;
                boolean errFlag = true;
                while (errFlag) {
                    errTemp = (tempresult + DIGITPLACERND[shift]) / DIGITPLACE[shift + 1];

                    if (hypFlag) { // hyperbolic
                        tempresult = tempresult - errTemp;
                    } else { // circular
                        tempresult += errTemp;
                    }

                    if (--count == 0) {
                        errFlag = false;
                        continue;
                    }
                    // Far enough down: apply the remaining steps with the same increment.
                    if (shift >= 9) {
                        while (count-- != 0) {
                            if (hypFlag) {
                                tempresult = tempresult - errTemp;
                            } else {
                                while (errTemp >= 100000000L) {
                                    errTemp = errTemp / 10;
                                }
                                tempresult = tempresult + errTemp;
                            }
                        }
                        errFlag = false;
                    }
                }
            }
        }

        // Overlay the new mantissa from TEMP into OP1 and round up
        op1.set(numsign, numexp, result);
        // The remainder is multiplied by the adjusted constant, which op3 also keeps as the second
        // register for the phase below.
        Operand op3 = new Operand(0, 0, tempresult);
        MathPack.fpmult_b(op1, op3, true);

        // Init for next calc.
        int arg15 = 0;
        int ysub;
        if (hypFlag) {
            ysub = 0;
        } else {
            ysub = 1;
        }
        offset = temp1;

        // pimode lowers op1 one decimal place through the exponent and offset; otherwise the
        // mantissa is divided by 10.
        if (pimode) {
            op1.exp -= 1;
            temp1 += 1;
        } else {
            op1.mant /= 10;
        }

        int temp2 = offset + temp1;
        int temp3 = offset - temp1;
        y = 1;

        while (++offset < 9) {
            y++;
            temp2++;
            temp3++;
            int dh = charTemp[y];

            // Before the last position only the even part of a count is applied (dh & 14); at
            // position 8 one hit is dropped when arg15 is 0.
            if (offset == 8) {
                if ((arg15 == 0) && (dh != 0)) {
                    dh--;
                }
            } else {
                dh = dh & 14;
            }

            int resave = dh;

            // Each step adds a shifted op3 into op1 (subtracts when arg15 is 1) and moves a
            // shifted copy of the old op1 into op3, subtracted when ysub is 1 and added otherwise.
            // A carry out of op1 shifts it right, raises its exponent and adjusts both shift
            // amounts.
            while (dh-- != 0) {
                long savemant = op1.mant;
                errTemp = op3.mant;
                errTemp += DIGITPLACERND[temp3];
                errTemp /= DIGITPLACE[1 + temp3];

                if (arg15 == 0) {
                    if (MathPack.addreg_16(op1.mant, errTemp, op2) != 0) {
                        op1.mant = op2.mant / 10;
                        op1.mant += 1000000000000000L;
                        op1.exp += 1;
                        temp1 -= 1;

                        errTemp = savemant + DIGITPLACERND[temp2];
                        errTemp /= DIGITPLACE[1 + temp2];
                        temp2 -= 1;
                        temp3 += 1;
                    } else {
                        op1.mant = op2.mant;
                        errTemp = savemant + DIGITPLACERND[temp2];
                        errTemp /= DIGITPLACE[1 + temp2];
                    }
                } else {
                    op1.mant -= errTemp;
                    errTemp = savemant + DIGITPLACERND[temp2];
                    errTemp /= DIGITPLACE[1 + temp2];
                }

                if (ysub == 1) {
                    op3.mant = op3.mant - errTemp;
                } else {
                    op3.mant = op3.mant + errTemp;
                }
            }

            // An even count, left whole by dh & 14, flips the direction of both registers for the
            // next position.
            if (offset != 8 && resave == charTemp[y]) {
                arg15 ^= 1;
                ysub ^= 1;
            }
        }

        // Hyperbolic results raise op1's exponent by one and set op3's to 0; circular ones set
        // op3's to -1. Both are rounded, made positive and swapped before cord40.
        if (hypFlag) {
            op1.exp += 1;
            op3.exp = 0;
        } else {
            op3.exp = -1;
        }

        ljrnd(op1);
        op1.sign = 0;

        ljrnd(op3);

        op3.sign = 0;
        op1.swap(op3);
        cord40(op1, op3, smallflag, sinFlag, cosFlag, sign);
    }


    /**
     * Picks the answer from the pair and applies signs; smallflag false swaps the pair first. Sign
     * codes 1 and 2 make a nonzero op2 negative, and codes 2 and 3 make a nonzero op1 negative.
     * cos returns op2, sin returns op1, and tan returns op1/op2, raising DOMAIN for a zero
     * denominator.
     */
    private static void cord40(Operand op1, Operand op2, boolean smallflag, boolean sinFlag, boolean cosFlag, int sign) throws MathException {
        if (smallflag == false) {
            op1.swap(op2);
        }
        op1.sign = 0;

        if ((sign == 1) || (sign == 2)) {
            if (op2.mant != 0) {
                op2.sign = 0x80;
            }
        }

        if (sign > 1) {
            if (op1.mant != 0) {
                op1.sign = 0x80;
            }
        }

        if (cosFlag == true) {
            op1.set(op2);
        } else {
            if (sinFlag == false) {
                if (op2.mant == 0) {
                    throw new MathException(domainerr);
                }
                fpdiv(op1, op2);
            }
        }
    }

    public static void fpminus1(Operand op1) throws MathException {
        MathPack.fpsub(op1, new Operand(0, 00, 10000000000000L));
    }

    public static void fpplus1(Operand op1) throws MathException {
        MathPack.fpadd(op1, new Operand(0, 00, 10000000000000L));
    }


    /**
     * op1 becomes op2 - op1: op1's sign is flipped and op2 is added.
     */
    private static void fpinvsub(Operand op1, Operand op2) throws MathException {
        op1.sign ^= 0x80;
        MathPack.fpadd(op1, op2);
    }

    private static void fpinvsub16(Operand op1, Operand op2) throws MathException {
        op1.sign ^= 0x80;
        MathPack.fpadd_1(op1, op2, true);
    }


    public static void chkFracfpsub(Operand op1, Operand op2) throws MathException {
        boolean fracFlag = MathPack.doFracMath(op1, op2);
        MathPack.fpsub(op1, op2);
        if (fracFlag) {
            MathPack.realToFrac(op1);
        }
    }

    /**
     * op2's sign is flipped and left that way, so the caller's op2 comes back changed.
     */
    public static void fpsub(Operand op1, Operand op2) throws MathException {
        op2.sign ^= 0x80;
        MathPack.fpadd_1(op1, op2, false);
    }

    private static void fpsub16(Operand op1, Operand op2) throws MathException {
        op2.sign ^= 0x80;
        MathPack.fpadd_1(op1, op2, true);
    }

    public static void chkFracfpadd(Operand op1, Operand op2) throws MathException {
        boolean fracFlag = MathPack.doFracMath(op1, op2);
        MathPack.fpadd(op1, op2);
        if (fracFlag) {
            MathPack.realToFrac(op1);
        }
    }

    public static void fpadd(Operand op1, Operand op2) throws MathException {
        MathPack.fpadd_1(op1, op2, false);
    }

    private static void fpadd16(Operand op1, Operand op2) throws MathException {
        MathPack.fpadd_1(op1, op2, true);
    }


    /**
     * Adds op2 into op1. Without flag16 both mantissas are scaled by 100 and the sum is rounded
     * back by ljrnd; op2 is left scaled, shifted or swapped. With flag16 the 16-digit values are
     * added and normalized without rounding.
     */
    private static void fpadd_1(Operand op1, Operand op2, boolean flag16) throws MathException {
        int exp;
        Operand op3 = new Operand();

        if (!flag16) {
            op1.mant *= 100;
            op2.mant *= 100;
        }
        if (op2.mant != 0) {
            if (op1.mant != 0) {
                exp = op1.exp - op2.exp;
                // The larger exponent is moved into op1; a gap of 16 or more leaves op1 as the
                // result.
                if (exp < 0) {
                    exp = -exp;
                    op1.swap(op2);
                }

                if (exp >= 16) {
                    if (flag16) {
                        MathPack.ljnornd(op1);
                    } else {
                        MathPack.ljrnd(op1);
                    }
                    return;
                }
                int temp = exp;
                // op2 is shifted right to op1's exponent, and digits below the 16th place are
                // lost.
                while (temp-- > 0) {
                    op2.mant /= 10;
                }

                // With opposite signs the mantissas are subtracted; on a borrow the subtraction is
                // reversed and op1's sign flipped. Example 2 + (-5): 2 - 5 borrows, so 5 - 2 = 3
                // is taken with op1's sign flipped, giving -3.
                if (((byte) ((op1.sign ^ op2.sign) & 0x80)) != 0) {
                    if ((MathPack.subreg_16(op1.mant, op2.mant, op3)) != 0) {
                        MathPack.subreg_16(op2.mant, op1.mant, op3);
                        op1.sign ^= 0x80;
                    }
                    op1.mant = op3.mant;

                    // A difference below 1000 in the 16-digit mantissa, under 1e-12 of the larger
                    // operand's leading place, is treated as full cancellation and becomes exact
                    // zero.
                    if (op1.mant < 1000) {
                        op1.set(0, 00, 00000000000000L);
                        return;
                    }
                } else {
                    op1.mant += op2.mant;
                    // A same-sign carry into a 17th digit shifts right and raises the exponent: 9
                    // + 2 gives mantissa 1.1 at exponent 1, that is 11.
                    if (op1.mant >= 10000000000000000L) {
                        op1.mant = op1.mant / 10;
                        op1.exp += 1;
                    }
                }
            } else {
                op1.set(op2);
            }
        }

        if (flag16) {
            MathPack.ljnornd(op1);
        } else {
            MathPack.ljrnd(op1);
        }
    }

    public static void chkFracfprecip(Operand op1) throws MathException {
        Operand op2 = new Operand(0, 00, 10000000000000L);
        op1.swap(op2);
        MathPack.chkFracfpdiv(op1, op2);
    }

    /**
     * Reciprocal as 1.0 / op1: the swap puts 1.0 in op1 and the original value in op2.
     */
    public static void fprecip(Operand op1) throws MathException {
        Operand op2 = new Operand(0, 00, 10000000000000L);
        op1.swap(op2);
        MathPack.fpdiv(op1, op2);
    }

    public static void chkFracfpdiv(Operand op1, Operand op2) throws MathException {
        boolean fracFlag = MathPack.doFracMath(op1, op2);
        MathPack.fpdiv(op1, op2);
        if (fracFlag) {
            MathPack.realToFrac(op1);
        }
    }

    public static void fpdiv(Operand op1, Operand op2) throws MathException {
        MathPack.fpdiv_1(op1, op2, false);
    }

    private static void fpdiv16(Operand op1, Operand op2) throws MathException {
        MathPack.fpdiv_1(op1, op2, true);
    }

    /**
     * Long division of mantissas by repeated subtraction. A zero divisor raises DIVIDE BY 0 and a
     * zero dividend returns 0. Exponents are subtracted through mltdiv and the signs combined by
     * xor. charTemp digits (15, or 16 with flag16) are placed from DIGITPLACE[16] downward.
     */
    private static void fpdiv_1(Operand op1, Operand op2, boolean flag16) throws MathException {
        int charTemp;
        int bcTemp;
        long logTemp;
        int count;
        int digit;
        Operand op3 = new Operand();

        if (op2.mant == 0) {
            throw new MathException(div0err);
        }

        if (op1.mant == 0) {
            return;
        }

        if (!flag16) {
            op1.mant *= 100;
            op2.mant *= 100;
        }

        MathPack.mltdiv(op1, -op2.exp);
        op1.sign ^= op2.sign;

        if (flag16) {
            charTemp = 16;
        } else {
            charTemp = 15;
        }

        bcTemp = 16;
        logTemp = 0;
        // If op1's mantissa is smaller, the first quotient digit is 0, so op1 is shifted left and
        // the exponent lowered; otherwise the first subtraction happens here and the digit starts
        // at 1.
        if ((MathPack.subreg_16(op1.mant, op2.mant, op3)) != 0) {
            op1.exp -= 1;
            count = shiftregleft_16(op1.mant, op1);
            digit = 0;
        } else {
            count = 0;
            digit = 1;
            op1.mant = op3.mant;
        }

        while (charTemp != 0) {
            if (MathPack.subreg_16(op1.mant, op2.mant, op3) == 0) {
                digit++;
                op1.mant = op3.mant;
                continue;
            }
            // count holds the digit shifted out of the 16-digit register; while it lasts, a
            // borrowing subtraction is kept because that high digit covers it.
            if (count != 0) {
                count--;
                digit++;
                op1.mant = op3.mant;
                continue;
            }
            // The finished digit is placed, and the remainder is shifted left for the next one.
            logTemp = logTemp + (digit * DIGITPLACE[bcTemp--]);
            digit = 0;
            count = shiftregleft_16(op1.mant, op1);
            charTemp--;
        }

        op1.mant = logTemp;
        if (flag16) {
            MathPack.ljnornd(op1);
        } else {
            MathPack.ljrnd(op1);
        }
    }

    private static void fpmult16(Operand op1, Operand op2) throws MathException {
        MathPack.fpmult_1(op1, op2, true);
    }

    public static void fpmult(Operand op1, Operand op2) throws MathException {
        MathPack.fpmult_1(op1, op2, false);
    }

    public static void chkFracfpmult(Operand op1, Operand op2) throws MathException {
        boolean fracFlag = MathPack.doFracMath(op1, op2);
        MathPack.fpmult(op1, op2);
        if (fracFlag) {
            MathPack.realToFrac(op1);
        }
    }

    /**
     * Multiplies op1 by op2; a zero op1 returns at once. Without flag16 both mantissas are scaled
     * by 100 and op2 is scaled back afterwards. A zero op2 gives zero. Exponents are added through
     * mltdiv and the signs combined by xor.
     */
    private static void fpmult_1(Operand op1, Operand op2, boolean flag16) throws MathException {

        if (op1.mant == 0) {
            return;
        }

        if (!flag16) {
            op1.mant *= 100;
            op2.mant *= 100;
        }

        if (op2.mant == 0) {
            op1.set(op2);
            if (!flag16) {
                MathPack.ljrnd(op1);
            }
            op2.mant /= 100;
            return;
        }

        MathPack.mltdiv(op1, op2.exp);
        op1.sign ^= op2.sign;
        MathPack.fpmult_b(op1, op2, flag16);
    }

    /**
     * Mantissa product: op2 is split into 16 digits, the most significant in bcList[2], and
     * trailing zeros are skipped. op2 must be nonzero, as fpmult_1 checks, for that scan to stop.
     * From the lowest digit up, result is divided by 10 and op1's mantissa added digit times.
     * Example op2 = 2.5: digit 5 gives 5m, then digit 2 gives 0.5m + 2m = 2.5m.
     */
    private static void fpmult_b(Operand op1, Operand op2, boolean flag16) throws MathException {
        int offset;
        Operand op3 = new Operand();
        int[] bcList = new int[20];
        long result = 0;

        int bc = 17;
        op3.mant = op2.mant;
        for (int i = 2; i <= 17; i++) {
            bcList[i] = shiftregleft_16(op3.mant, op3);
        }

        while (bcList[bc] == 0) {
            bc = bc - 1;
        }

        while (bc != 1) {
            result = result / 10;
            offset = bcList[bc];
            while (offset-- != 0) {
                result += op1.mant;
            }
            bc = bc - 1;
        }

        // A 17-digit product is shifted right and the exponent raised.
        if (result >= 10000000000000000L) {
            result = result / 10;
            op1.exp += 1;
        }

        op1.mant = result;

        if (!flag16) {
            MathPack.ljrnd(op1);
            op2.mant = op2.mant / 100;
        }
    }

    /**
     * Normalizes to 16 digits without rounding. A mantissa still short after 16 shifts (that is,
     * zero) or an exponent below -127 becomes exact zero, and an exponent above 127 raises
     * OVERFLOW.
     */
    private static void ljnornd(Operand op1) throws MathException {
        int temp2 = 16;
        while (temp2 != 0) {
            if (op1.mant < 1000000000000000L) {
                op1.mant *= 10;
                op1.exp -= 1;
                temp2--;
            } else {
                break;
            }
        }

        if ((op1.exp < -127) || (temp2 == 0)) {
            op1.set(0, 0, 0L);
        }

        if (op1.exp > 127) {
            throw new MathException(MathPack.overflowerr);
        }
    }

    /**
     * Same normalization at 14 digits, used by trig argument reduction.
     */
    private static void ljnornd_14(Operand op1) throws MathException {
        int temp2 = 14;
        while (temp2 != 0) {
            if (op1.mant < 10000000000000L) {
                // mant*10D
                op1.mant *= 10;
                op1.exp -= 1;
                temp2--;
            } else {
                break;
            }
        }
        if ((op1.exp < -127) || (temp2 == 0)) {
            op1.set(0, 0, 0L);
        }

        if (op1.exp > 127) {
            throw new MathException(MathPack.overflowerr);
        }
    }

    /**
     * Normalizes a 16-digit mantissa, then rounds to 14 digits half up by adding 50 and dividing
     * by 100. Zero or an exponent below -127 gives exact zero, and an exponent above 127 raises
     * OVERFLOW before rounding.
     */
    private static void ljrnd(Operand op1) throws MathException {
        int temp2 = 16;
        boolean r = true;
        if (op1.mant == 0) {
            op1.set(0, 0, 0L);
            return;
        }

        while (r && temp2 != 0) {
            if (op1.mant < 1000000000000000L) {
                // mant*10
                op1.mant *= 10;
                op1.exp -= 1;
                temp2--;
            } else {
                r = false;
            }
        }

        if ((op1.exp < -127) || (temp2 == 0)) {
            op1.set(0, 0, 0L);
        } else {
            if (op1.exp > 127) {
                throw new MathException(MathPack.overflowerr);
            }
            op1.mant = (op1.mant + 50) / 100;

            // Rounding can carry into a 15th digit: 9999999999999950 becomes 100000000000000,
            // stored as 1.0 one exponent higher.
            if (op1.mant >= 100000000000000L) {
                // Round up
                op1.mant = 10000000000000L;
                op1.exp += 1;
            }
        }
    }

    /**
     * Adds arg1 to the exponent; below -127 the value becomes zero and above 127 OVERFLOW is
     * raised.
     */
    private static void mltdiv(Operand op1, int arg1) throws MathException {
        op1.exp += arg1;

        if (op1.exp < -127) {
            op1.mant = 0;
            op1.exp = 0;
        } else {
            if (op1.exp > 127) {
                throw new MathException(MathPack.overflowerr);
            }
        }
    }

    /**
     * Truncates, then applies checkvalid83num's exponent limits.
     */
    public static void fptrunc(Operand op1) throws MathException {
        MathPack.trunc(op1);
        checkvalid83num(op1);
    }

    /**
     * Floor: integers return unchanged; otherwise the value is truncated and negatives get 1
     * subtracted, so -2.5 goes to -2 and then -3.
     */
    public static void fpintgr(Operand op1) throws MathException {
        int temp;
        if (MathPack.chkint(op1)) {
            return;
        }

        temp = op1.sign;
        MathPack.fptrunc(op1);

        if (temp != 0) {
            fpminus1(op1);
        }
    }

    /**
     * Ceiling as -floor(-x): 2.5 becomes -2.5, then -3, then 3.
     */
    public static void fpceiling(Operand op1) throws MathException {
        MathPack.fpnegate(op1);
        MathPack.fpintgr(op1);
        MathPack.fpnegate(op1);
    }

    /**
     * Decides whether a two-operand result should become a fraction: both operands are fractions,
     * or one is a fraction and the other passes strictchkint. Both operands are converted to
     * decimals in every case.
     */
    public static boolean doFracMath(Operand op1, Operand op2) {
        boolean fracFlag = (op1.isFrac() && op2.isFrac());
        if (!fracFlag) {
            if (op1.isFrac() || op2.isFrac()) {
                if (op1.isFrac()) {
                    fracFlag = MathUtil.strictchkint(op2);
                } else {
                    fracFlag = MathUtil.strictchkint(op1);
                }
            }
        }
        op1.fracToDec();
        op2.fracToDec();
        return fracFlag;
    }

    /**
     * Turns op1 into a fraction when tofrac finds one; tofrac leaves the numerator in op1 and the
     * denominator in op2. A proper fraction is stored with whole part 0. Otherwise the quotient
     * becomes the whole part with the remainder over q, so 7/2 becomes 3 and 1/2.
     */
    public static void realToFrac(Operand op1) {
        Operand op2 = new Operand();
        try {
            if (MathPack.tofrac(op1, op2)) {
                int p = (int) Math.abs(VarConverter83.doubleFromMathPack2(op1));
                int q = (int) Math.abs(VarConverter83.doubleFromMathPack2(op2));
                if (q > p) {
                    op1.set(op1.sign, 0, p, q);
                } else {
                    op1.set(op1.sign, p / q, p % q, q);
                }
            }
        } catch (Exception e) {
        }
    }

}
