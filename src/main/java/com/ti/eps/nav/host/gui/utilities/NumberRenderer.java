package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.calc.math.MathNumber;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for numbers. Fractions are drawn with the numerator over a bar and the
 * denominator under it, after any sign and whole part; other numbers are formatted text.
 */
@SuppressWarnings("serial")
public class NumberRenderer extends DefaultTableCellRenderer {

    /** Pixels between the whole part and the fraction. */
    private static final int UNIT_GAP = 3;

    /**
     * When set, every cell is sized for two text lines, fraction or not.
     */
    private boolean fractionHeight;

    /** The fraction being shown, or null. */
    private MathNumber fraction;

    public NumberRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public NumberRenderer(Font font) {
        this();
        setFont(font);
    }

    /**
     * Makes every cell as tall as a fraction, so rows keep one height whatever they show.
     */
    public void forceFractionHeight() {
        fractionHeight = true;
    }

    @Override
    protected void setValue(Object value) {
        // The renderer is reused for every cell, so a fraction left from an earlier cell must be
        // cleared or it would be drawn again.
        fraction = null;
        if (value instanceof MathNumber) {
            MathNumber number = (MathNumber) value;
            if (number.isFraction()) {
                fraction = number;
                // The text is still set, so the superclass width and plain rendering have the
                // fraction characters to work with.
                value = number.toUniFractionString();
            } else {
                value = number.toFormattedString();
            }
        }
        super.setValue(value);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (fractionHeight || fraction != null) {
            FontMetrics fm = getFontMetrics(getFont());
            Insets insets = getInsets();
            // This is two text lines plus one pixel for the bar, plus insets. For example, a font
            // height of 16 with top and bottom insets of 1 gives 35.
            size.height = Math.max(size.height, fm.getHeight() * 2 + 1 + insets.top + insets.bottom);
        }
        if (fraction != null) {
            // The width is at least the drawn fraction, so a wide numerator or denominator is not
            // clipped.
            size.width = Math.max(size.width, fractionWidth(getFontMetrics(getFont())) + getInsets().left
                + getInsets().right);
        }
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (fraction == null) {
            super.paintComponent(g);
            return;
        }
        // The background is filled by hand because the superclass paint, which would fill it, is
        // skipped.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(getForeground());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        String whole = fraction.getFractionSign() + fraction.getFractionUnit();
        String numerator = fraction.getFractionNumerator();
        String denominator = fraction.getFractionDenominator();
        int barWidth = Math.max(fm.stringWidth(numerator), fm.stringWidth(denominator));

        // Right aligned like other numbers; the bar lies on the middle line.
        int x = getWidth() - getInsets().right - fractionWidth(fm);
        int middle = getHeight() / 2;
        if (whole.length() > 0) {
            g.drawString(whole, x, middle + (fm.getAscent() - fm.getDescent()) / 2);
            x += fm.stringWidth(whole) + UNIT_GAP;
        }
        g.drawLine(x, middle, x + barWidth - 1, middle);
        // The numerator baseline is 1 plus descent above the bar, so its descenders stay clear of
        // it; the denominator baseline is 1 plus ascent below it.
        g.drawString(numerator, x + (barWidth - fm.stringWidth(numerator)) / 2, middle - 1 - fm.getDescent());
        g.drawString(denominator, x + (barWidth - fm.stringWidth(denominator)) / 2, middle + 1 + fm.getAscent());
    }

    /**
     * @return the width of the fraction as drawn.
     */
    private int fractionWidth(FontMetrics fm) {
        String whole = fraction.getFractionSign() + fraction.getFractionUnit();
        int width = Math.max(fm.stringWidth(fraction.getFractionNumerator()),
            fm.stringWidth(fraction.getFractionDenominator()));
        // With no sign or whole part, no gap is added. For example, a whole part of 12 px, a gap
        // of 3 and a bar of 8 give 23.
        return whole.length() > 0 ? fm.stringWidth(whole) + UNIT_GAP + width : width;
    }
}
