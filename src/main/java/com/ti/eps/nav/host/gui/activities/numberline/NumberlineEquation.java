package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.calc.z80.math.Operand;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.calc.z80.math.Z80Number;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logical representation of a N-Spire fraction calculation used to plot a start
 * and end point on the numberline.
 */
public class NumberlineEquation implements NumberlineData<NumberlineEquation> {

    /**
     * Only addition and subtraction occur; any other operator sign in the input is a parse error
     * rather than an operator.
     */
    private enum Operator {

        ADD {
            @Override
            String string() {
                return "+";
            }
        },

        SUBTRACT {
            @Override
            String string() {
                return "-";
            }
        };

        abstract String string();
        
        static Operator fromString(String s) {
            // Any string other than "-" maps to ADD; callers only pass text matched by the
            // OPERATORS pattern.
            return "-".equals(s) ? SUBTRACT : ADD;
        }
    }

    /**
     * valid and empty are set only by parse or fromNumbers, never changed afterwards, so the
     * cached results below stay consistent.
     */
    private boolean valid;
    private boolean empty;
    private String original;
    private Object[] equation;

    private final transient MathContext mathContext = new Z80MathContext();
    private transient byte[] nativeData;
    private transient String toString;

    /**
     * Consecutive pairs give start and end points: "1+2-1" gives 1,3,3,2. A single number n gives
     * n,n, and an empty equation gives an empty array.
     */
    transient Number[] endpoints;

    protected int errorIndex = -1;
    protected char errorChar = '0';
    protected Throwable error;

    /** Private no arg constructor shared by the other constructors. */
    private NumberlineEquation() {}

    /**
     * Creates a new NumberlineEquation from an equation string.
     * 
     * @param equation string
     */
    public NumberlineEquation(String equation) {
        this();
        this.original = equation;
        // A null or empty string marks the equation as empty; parse then treats it as valid with
        // no elements.
        if (equation == null || equation.length() == 0) {
            empty = true;
        }
        parse();
    }

    /**
     * Creates a NumberlineEquation from a list of numbers, one step per
     * consecutive pair.
     * 
     * @param numbers list of numbers
     * @throws NullPointerException if the numbers list is null.
     */
    NumberlineEquation(List<? extends Number> numbers) {
        this();
        fromNumbers(numbers);
    }

    /**
     * Creates new NumberlineEquation from a range of native bytes.
     * 
     * @param nativeData
     * @param offset
     * @param length
     */
    NumberlineEquation(byte[] nativeData, int offset, int length) {
        this();
        fromNative(nativeData, offset, length);
    }

    /**
     * Internal representation of the equation. Array of numbers and arithmetic
     * operators.
     */
    Object[] equation() {
        return equation;
    }

    /**
     * Returns the location in the original string of a parse error.
     * Zero-relative or -1 if no error occurred.
     */
    public int getErrorIndex() {
        return errorIndex;
    }

    /**
     * Returns the invalid character in the original string. Not valid
     * if the parser did not run.
     */
    public char getErrorChar() {
        return errorChar;
    }

    /**
     * Returns the parse error as a throwable instance.
     */
    public Throwable getError() {
        return error;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return empty;
    }


    /**
     * Evaluates the equation for the final value. The equation must be valid.
     * 
     * @return Number evaluated value.
     * @throws IllegalStateException if the equation is not valid.
     */
    public Number evaluate() throws IllegalStateException {
        if (!valid) {
            throw new IllegalStateException("only valid equations can be evaluated");
        }
        // Computed once and cached; equation never changes after construction, so the cache stays
        // correct.
        if (endpoints == null) {
            Number operand;
            Number operand0 = null;
            Operator operator = null;
            ArrayList<Number> list = new ArrayList<Number>();
            for (Object el : equation) {
                if (el instanceof Number) {
                    operand = (Number) el;
                    // Each operation records its left operand and its result, so the list holds
                    // one start and end pair per step.
                    if (operator != null) {
                        list.add(operand0);
                        operand0 = eval(operand0, operator, operand);
                        list.add(operand0);
                        operator = null;
                    }
                    else {
                        operand0 = operand;
                    }
                }
                else {
                    operator = (Operator) el;
                }
            }
            // a single number without operation is its own result
            if (list.size() == 0 && operand0 != null) {
                list.add(operand0);
            }

            // a single number is both start and end point
            if (list.size() == 1) {
                list.add(list.get(0));
            }

            endpoints = new Number[list.size()];
            endpoints = list.toArray(endpoints);
        }
        // For an empty equation endpoints is a zero-length array, so this line fails; callers must
        // check isEmpty first.
        return endpoints[endpoints.length - 1];
    }

    /**
     * Compares this equation with another by their evaluated values.
     * For other discrepancies see {@link LogicalEqualityComparator}.
     * 
     * @param equation NumberlineEquation the eqation to compare
     * @return an integer representing the order of the two equations
     */
    public int compareTo(NumberlineEquation equation) {
        // Orders by the final value only, as a double; both equations must be valid, or evaluate
        // throws.
        return Double.compare(evaluate().doubleValue(), equation.evaluate().doubleValue());
    }

    /**
     * Obtains a fraction iterator representing this equation's
     * fraction symbols and markup.
     */
    public FractionEquationIterator fractionIterator() {
        return new FractionEquationIterator(toEquationMarkup());
    }

    /**
     * {@inheritDoc}
     */
    public byte[] asNative() {
        if (nativeData == null) {
            buildNative();
        }
        return nativeData;
    }

    @Override
    public String toString() {
        if (toString == null) {
            toString = generateString();
        }
        return toString;
    }

    /**
     * Returns the width of the string representation as
     * a count of characters to display the equation
     * on the NumberlinePoint.
     */
    public int getCharWidth() {
        FractionEquationIterator i = new FractionEquationIterator(toEquationMarkup());
        int n = 0;
        String numerator = null;
        while (i.hasNext()) {
            String s = i.next();
            // A fraction's width is the wider of its numerator and denominator, since they are
            // stacked. This assumes the numerator comes before its denominator.
            if (!i.isFractionPart() || i.isUnit()) {
                n += s.length();
            }
            else if (i.isDenominator()) {
                n += Math.max(s.length(), numerator.length());
            }
            else {
                numerator = s;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------------

    private Number eval(Number operand1, Operator operator, Number operand2) {
        switch (operator) {
        case ADD:
            return mathContext.getMathEngine().add(operand1, operand2, mathContext);
        case SUBTRACT:
            return mathContext.getMathEngine().subtract(operand1, operand2, mathContext);
        default:
            // The format string has no placeholder, so the operator does not appear in the
            // message.
            throw new IllegalArgumentException(String.format("invalid operator", operator));
        }
    }

    // ------------------------------------------------------------------------

    private static final Pattern OPERATORS = Pattern.compile("[\\+\\-]");

    private String equationMarkup;

    // arithmetic tokens for native
    private static final String TOK_ADD = "p";
    private static final String TOK_SUB = "q";

    // sci-notation tokens for native
    private static final String TOK_SCI_E = ";";
    private static final String TOK_NEGATIVE = "°";
    private static final String TOK_DECIMAL = ":";

    // fraction tokens for native
    private static final String TOK_UNIT = "ï";
    private static final String TOK_FRACTION = "ð";
    private static final String TOK_EOFRAC = "(";

    private void parse() {

        if (original == null || original.length() == 0) {
            empty = true;
            original = "";
            valid = true;
            equation = new Object[0];
            endpoints = new Number[0];
            return;
        }

        int start = 0;
        ArrayList<Object> tmp = new ArrayList<Object>();
        Matcher matcher = OPERATORS.matcher(original);
        while (matcher.find()) {
            // Each operand is the text between operators. A leading sign produces an empty
            // operand, which then fails to parse.
            Number number;
            if ((number = parseOperand(original.substring(start, matcher.start()), start)) == null)
                return;
            tmp.add(number);
            tmp.add(Operator.fromString(original.substring(matcher.start(), matcher.end())));
            start = matcher.end();
        }

        // start stays 0 only when no operator was found, so the whole string is one number.
        if (start == 0) { // no operators
            // equation is a single number
            Number number;
            if ((number = parseOperand(original, 0)) == null)
                return;
            tmp.add(number);
        }
        else {
            Number number;
            // last operand
            if ((number = parseOperand(original.substring(start, original.length()), start)) == null)
                return;
            tmp.add(number);
        }

        // Set only after every operand has parsed; any failure returns early with valid false and
        // the error fields set.
        this.valid = true;
        this.equation = new Object[tmp.size()];
        this.equation = tmp.toArray(this.equation);

        // compute the endpoints now
        evaluate();
    }

    private String toEquationMarkup() {
        if (equationMarkup == null) {
            StringBuilder xml = new StringBuilder();
            xml.append("<equation>");
            for (Object el : equation) {
                if (el instanceof Operator) {
                    xml.append(((Operator) el).string());
                }
                else if (el instanceof MathNumber && ((MathNumber) el).isFraction()) {
                    MathNumber frac = (MathNumber) el;
                    xml.append("<fraction>");
                    xml.append(frac.getFractionSign());
                    String unit = frac.getFractionUnit();
                    // A unit part of "0" is left out, so a proper fraction shows no leading whole
                    // number.
                    if (!"0".equals(unit)) {
                        xml.append(unit);
                    }
                    xml.append("<numerator>");
                    xml.append(frac.getFractionNumerator());
                    xml.append("<denominator>");
                    xml.append(frac.getFractionDenominator());
                    xml.append("</fraction>");
                }
                else {
                    xml.append(el.toString());
                }
            }
            xml.append("</equation>");
            equationMarkup = xml.toString();
        }
        return equationMarkup;
    }

    private Number parseOperand(String operand, int errindex) {

        MathNumber number;
        try {
            operand = operand.replace('\u2212', '-'); // minus sign to hyphen
            Operand o1 = new Operand(operand);
            number = new Z80Number(o1);
        }
        catch (Exception e) {
            this.error = e;
            // errindex can equal the string length when an operator ends the input, so that case
            // sets no errorChar.
            if (errindex < original.length()) {
                this.errorChar = original.charAt(errindex);
            }
            this.errorIndex = errindex;
            this.valid = false;
            return null;
        }

        return number;
    }

    private void buildNative() {
        // Fixed capacity of 100 bytes; longer encodings overflow with BufferOverflowException.
        ByteBuffer nativeBuffer = ByteBuffer.allocate(100);
        for (Object el : equation) {
            if (el instanceof MathNumber) {
                mathNumberToFontString(nativeBuffer, (MathNumber) el);
            }
            else if (el instanceof Operator) {
                switch ((Operator) el) {
                case ADD:
                    putString(nativeBuffer, TOK_ADD);
                    break;
                case SUBTRACT:
                    putString(nativeBuffer, TOK_SUB);
                    break;
                default:
                    break;
                }
            }
        }
        // flip limits the buffer to the bytes written, so the array is exactly the encoded length.
        nativeBuffer.flip();
        byte[] data = new byte[nativeBuffer.limit()];
        nativeBuffer.get(data);
        nativeData = data;
    }

    // fraction & arithmetic conversion tables

    private static final String[][] uniToFont = new String[][] {

    { "E-", ";" + TOK_NEGATIVE }, { "E", ";" }, // sci notation

    { "\\.", ":" }, { "-", TOK_NEGATIVE }, // decimal, negative

    { "\u2423", TOK_UNIT }, { "\uF01e", TOK_FRACTION }
    };

    /**
     * Order matters: the combined exponent-negative token must be replaced before the lone tokens,
     * or it would decode as "E" followed by a plain minus.
     */
    private static final String[][] fontToUni = new String[][] {

    { TOK_SCI_E + TOK_NEGATIVE, "E\u2212" },                                                                                 // negative
                                                                                                                             // sci
                                                                                                                             // notation
    
    { TOK_SCI_E, "E" },                                                                                                      // positive
                                                                                                                             // sci
                                                                                                                             // notation
                                                   
    { TOK_DECIMAL, "." },                                                                                                    // decimal
                                                     
    { TOK_NEGATIVE, "\u2212" },                                                                                              // negative
                                                       
    { TOK_UNIT, "\u2423" },                                                                                                  // unit
                                                       
    { TOK_FRACTION, "\uF01e" },                                                                                              // fraction

    { TOK_ADD, "+" }, { TOK_SUB, "-" },                                                                                      // arithmetic
    
    { "\\(", "" }                                                                                                            // ends-of
                                       
    };

    private void mathNumberToFontString(ByteBuffer nativeBuffer, Number n) {

        String str = n.toString();

        boolean fraction = false;
        if (n instanceof MathNumber && ((MathNumber) n).isFraction()) {
            str = ((MathNumber) n).toUniFractionString();
            fraction = true;
        }

        for (String[] rr : uniToFont) {
            // The replacements are regular expressions applied in table order; "E-" must come
            // before "E" and "-", and the dot is escaped.
            str = str.replaceAll(rr[0], rr[1]);
        }

        putString(nativeBuffer, str);

        // fractions are terminated by an end-of-fraction token
        if (fraction) {
            putString(nativeBuffer, "(");
        }
    }

    private void putString(ByteBuffer nativeBuffer, String str) {
        nativeBuffer.put(str.getBytes(Charset.forName("ISO-8859-1")));
    }

    // ------------------------------------------------------------------------
    // NSpire Compatibility
    // ------------------------------------------------------------------------

    private void fromNative(byte[] nativeBuffer, int offset, int length) {
        // Decoded as ISO-8859-1, matching getBytes in putString.
        String str = new String(nativeBuffer, offset, length, Charset.forName("ISO-8859-1"));

        for (String[] reps : fontToUni) {
            str = str.replaceAll(reps[0], reps[1]);
        }

        this.original = str;
        // Here str is never null; the check only catches empty input.
        if (str == null || str.length() == 0)
            empty = true;
        parse();
    }

    private void fromNumbers(List<? extends Number> numbers) {

        if (numbers.size() == 0) {
            empty = true;
            original = "";
            equation = new Object[0];
            valid = true;
            return;
        }

        ArrayList<Object> elem = new ArrayList<Object>();
        // n numbers give n-1 steps, each with a start and an end, so 3 numbers need 4 endpoint
        // slots.
        Number[] ep = new Number[(numbers.size() - 1) * 2];
        int eppos = 0;

        Number previous = null;
        Number delta;
        for (Number number : numbers) {
            if (previous == null) {
                elem.add(number);
            }
            else {
                ep[eppos++] = previous;
                ep[eppos++] = number;
                delta = mathContext.getMathEngine().subtract(number, previous, mathContext);
                // A negative step becomes SUBTRACT of its absolute value: 5 then 2 gives 5-3,
                // never 5+-3.
                if (delta.doubleValue() < 0) {
                    elem.add(Operator.SUBTRACT);
                    elem.add(mathContext.getMathEngine().abs(delta, mathContext));
                }
                else {
                    elem.add(Operator.ADD);
                    elem.add(delta);
                }
            }
            previous = number;
        }

        equation = new Object[elem.size()];
        equation = elem.toArray(equation);
        endpoints = ep;
        valid = true;
        // original is generated from the numbers, so toString and original match for equations
        // built this way.
        original = generateString();
    }

    private String generateString() {
        if (equation == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Object obj: equation) {
            if (obj instanceof MathNumber) {
                MathNumber number = (MathNumber)obj;
                if (number.isFraction()) {
                    sb.append(number.toUniFractionString());
                }
                else {
                    sb.append(number.toString());
                }
            }
            else {
                Operator oper = ((Operator)obj);
                sb.append(oper.string());
            }
        }
        return sb.toString();
    }

    /**
     * LogicalEqualityComparator compares {@link NumberlineData} elements.
     * <p>
     * Two equations are compared first by their number of elements, then
     * element by element. Unless the comparison is for grouping, equal
     * numbers are also compared by whether they are fractions.
     * <p>
     * A {@link NumberlinePoint} is always less than a
     * {@link NumberlineEquation}; two points are compared by their own order.
     */
    public static class LogicalEqualityComparator implements Comparator<NumberlineData> {

        private final boolean forGrouping;

        /**
         * Constructs a new LogicalEqualityComparator. If comparison is not
         * intended for grouping, equal numbers are additionally distinguished
         * by whether they are fractions.
         */
        public LogicalEqualityComparator(boolean forGrouping) {
            this.forGrouping = forGrouping;
        }

        /**
         * Returns whether this comparator is used for grouping.
         */
        public boolean isForGrouping() {
            return this.forGrouping;
        }

        /**
         * Compares two numberline elements.
         */

        @SuppressWarnings("unchecked")
        public int compare(NumberlineData n1, NumberlineData n2) {
            int comp = 0;
            if (n1 instanceof NumberlineEquation && n2 instanceof NumberlineEquation) {
                Object[] e1 = ((NumberlineEquation) n1).equation();
                Object[] e2 = ((NumberlineEquation) n2).equation();
                // Equations of different element counts are unequal whatever their values, so 1+1
                // and 2 do not match.
                if ((comp = e1.length - e2.length) != 0)
                    return comp;
                Comparable obj1;
                Comparable obj2;
                for (int i = 0; i < e1.length; i++) {
                    obj1 = (Comparable) e1[i];
                    obj2 = (Comparable) e2[i];
                    if ((comp = obj1.compareTo(obj2)) != 0)
                        return comp;
                    // Only reached when comp is 0. A fraction-flag difference set here is kept
                    // only if no later element differs; the loop continues and a later comparison
                    // overwrites it.
                    if (comp == 0 && obj1 instanceof MathNumber && !forGrouping) {
                        comp = Boolean.valueOf(((MathNumber) obj1).isFraction()).compareTo(
                                Boolean.valueOf(((MathNumber) obj2).isFraction()));
                    }
                }
            }
            else if (n1 instanceof NumberlinePoint && n2 instanceof NumberlinePoint) {
                comp = ((NumberlinePoint) n1).compareTo((NumberlinePoint) n2);
            }
            else {
                // NumberlinePoint instances are always less than an
                // Equation.
                comp = n1 instanceof NumberlineEquation ? 1 : -1;
            }
            return comp;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof LogicalEqualityComparator)) {
                return false;
            }
            return this.forGrouping == ((LogicalEqualityComparator) o).forGrouping;
        }
    }
}
