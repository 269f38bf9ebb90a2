/*
 * Splits the text inside an equation element into pieces around fraction markup, then hands them
 * out one at a time with flags telling which fraction part the last piece was. The constructor
 * builds the whole piece list up front, so next and hasNext only walk that list and reset restarts
 * the walk. toHtml makes two passes over the same list, putting numerators and plain text in the
 * first table row and denominators in the second, and caches the markup.
 */
package com.ti.eps.calc.math.equation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * simple Iterator for equations that have fraction markup.
 * <p/>
 * Note: does not handle nested fractions
 */
public class FractionEquationIterator implements Iterator<String> {
    private final String equation;
    private final ArrayList<String> list = new ArrayList<String>();
    private Iterator<String> listIter;

    // next tag state
    private boolean isUnit;
    private boolean isNumerator;
    private boolean isDenominator;

    /**
     * The greedy group runs to the last closing equation tag; if there is no match at all, the
     * group(1) call in the constructor throws IllegalStateException.
     */
    private static final Pattern equationPattern = Pattern.compile("<equation>(.*)</equation>");
    /**
     * Group 1 is the whole-number part before the numerator and may be empty; groups 2 and 3 keep
     * their own tags so next() can tell the parts apart.
     */
    private static final Pattern pattern = Pattern.compile("<fraction>([^<]*)(<numerator>[^<]+)(<denominator>[^<]+)</fraction>");

    public FractionEquationIterator(String eq) {
        // get the equation text
        final Matcher mEquation = equationPattern.matcher(eq);
        mEquation.find();
        this.equation = mEquation.group(1);

        // find the fraction tags
        final Matcher m = pattern.matcher(equation);
        int lastPos = 0;
        // Example: 1<fraction>2<numerator>3<denominator>4</fraction>+x yields the pieces 1,
        // <fraction>2, <numerator>3, <denominator>4 and +x.
        while (m.find()) {
            if (lastPos < m.start()) {

                list.add(equation.substring(lastPos, m.start()));
            }
            if (m.group(1) != null) {
                // The unit is prefixed with a fraction tag so next() flags it as the unit; an
                // empty unit still adds a piece, which next() returns as an empty string.
                list.add("<fraction>" + m.group(1));
                list.add(m.group(2));
            } else {
                list.add("<fraction>" + m.group(2));
            }
            list.add(m.group(3));

            lastPos = m.end();
        }

        if (lastPos < equation.length()) {
            list.add(equation.substring(lastPos));
        }

        listIter = list.iterator();
    }

    /**
     * gets the equation from which this iterator is iterating over
     *
     * @return the equation text
     */
    public String getEquation() {
        return equation;
    }

    /**
     * this method is not supported
     */
    public void remove() {
        throw new UnsupportedOperationException("not implemented");
    }

    private final static Pattern markup = Pattern.compile("<(\\w+)>");
    private transient String toHtml;

    /**
     * @return more equation text with its leading markup removed
     */
    public String next() {
        // The flags describe only the piece about to be returned, so they are cleared first; a
        // piece with no tag leaves all three false.
        isUnit = isNumerator = isDenominator = false;

        final String s = listIter.next();
        final Matcher m = markup.matcher(s);
        int skip = 0;
        // find() takes the first tag anywhere in the piece, and everything up to the end of that
        // tag is dropped from the result.
        if (m.find()) {
            isUnit = "fraction".equals(m.group(1));
            isNumerator = "numerator".equals(m.group(1));
            isDenominator = "denominator".equals(m.group(1));
            skip = m.end();
        }

        return s.substring(skip);
    }

    /**
     * @return <code>true</code> if iterator has more elements
     */
    public boolean hasNext() {
        return listIter.hasNext();
    }

    /**
     * @return <code>true</code> if the current element is the unit part of a fraction
     */
    public boolean isUnit() {
        return isUnit;
    }

    /**
     * @return <code>true</code> if the current element is the numerator of a fraction
     */
    public boolean isNumerator() {
        return isNumerator;
    }

    public boolean isDenominator() {
        return isDenominator;
    }

    public boolean isFractionPart() {
        return isNumerator || isDenominator;
    }

    public void reset() {
        listIter = list.iterator();
        isUnit = isNumerator = isDenominator = false;
    }

    @Override
    public String toString() {
        return String.format("FractionEquationIterator: equation: `%s', hasNext: %s", equation, this.hasNext());
    }

    public String toHtml(String equationLabel) {
        // The first result is cached and returned on every later call, whatever label is passed
        // then.
        if (toHtml == null) {
            // Shares the iteration position with next(), so a caller's own walk is restarted and
            // left at the start afterwards.
            reset();
            final StringBuilder sb = new StringBuilder();

            sb.append("<table border=0 cellspacing=0 cellpadding=0><tr>");

            if (equationLabel != null) {
                sb.append("<td rowspan=2>&nbsp;");
                sb.append(equationLabel);
                sb.append(" =&nbsp;");
            }

            while (hasNext()) {
                final String s = next();
                // Empty pieces, such as an empty unit, and denominators get no cell in the first
                // row.
                if (isFractionPart() || s.equals("")) {
                    if (isNumerator()) {
                        sb.append("<td valign=bottom align=center><u>");
                        sb.append(s);
                        sb.append("</u>");
                    }
                } else {
                    sb.append("<td rowspan=2 align=right valign=middle>");
                    sb.append(s);
                    if (isUnit()) {
                        sb.append("&nbsp;");
                    }
                }
            }

            reset();
            sb.append("<tr>");

            // The second row holds only denominators, under the numerator cells; every other cell
            // spans both rows.
            while (hasNext()) {
                final String s = next();
                if (isDenominator()) {
                    sb.append("<td valign=top align=center>");
                    sb.append(s);
                }
            }

            sb.append("<td rowspan=2>&nbsp;</table>");
            reset();

            toHtml = sb.toString();
        }

        return toHtml;
    }
}
