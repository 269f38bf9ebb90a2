package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.nav.host.gui.activities.UserEquation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders equations. Fractions are drawn with the numerator above a fraction bar and the
 * denominator below it; other values are drawn as plain text.
 */
public class EquationRenderer extends DefaultTableCellRenderer {
	// Special characters for text, also used by the equation handling code.
	private static final String UNIT_CHAR = "\u2423";
	/**
	 * Private-use character marking fractions in an equation's string form; its presence switches
	 * to the taller fraction layout.
	 */
	private static final String FRAC_CHAR = "\uf01e";

	// All the widths and separators for the drawings.
	private static final int UNIT_FRAC_SEP_WIDTH = 3;
	private static final int BORDER_THICKNESS = 1;
	private static final int FRACTION_BAR_HEIGHT = BORDER_THICKNESS;

	// Used to support the preferred size.
	private boolean isFractionHeight = false;
	private boolean hasFraction;

	// Value stored.
	private Object value;

	// Cached value to reduce memory.
	private Dimension preferredSize = new Dimension();


	public EquationRenderer() {
		// Nothing
	}

	public EquationRenderer(Font font) {
		this();
		setFont(font);
	}
	
	
	

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}

	@Override
	public void setValue(Object value) {
		// Test if there is a fraction in the value, if so change the returned
		// size.
		if (value instanceof UserEquation) {
			UserEquation tmp = (UserEquation) value;
			// Only valid equations can count as having a fraction.
			hasFraction = tmp.isValid() && tmp.getAsString().contains(FRAC_CHAR);
		} else if (value instanceof EquationHandler) {
			hasFraction = ((EquationHandler) value).isValid() && ((EquationHandler) value).getAsString().contains(FRAC_CHAR);
		} else {
			hasFraction = false;
		}

		this.value = value;
		super.setValue(value);
	}

	/**
	 * Force the fraction height to always be used.
	 */
	public void forceFractionHeight() {
		isFractionHeight = true;
	}

	/**
	 * Width is fixed by a sample string, not by the value; height doubles plus one when a fraction
	 * exists or is forced, e.g. 16-pixel lines give 33.
	 */
	@Override
	public Dimension getPreferredSize() {
		// Font size / length?
		FontMetrics fm = getFontMetrics(getFont());

		// Preferred width.
		int width = fm.stringWidth("1000 1000");

		// Preferred height depends on if there is a fraction present.
		int standardHeight = fm.getHeight();
		int fractionHeight = fm.getHeight() * 2 + 1;

		// Set the result.
		preferredSize.setSize(width, isFractionHeight || hasFraction ? fractionHeight : standardHeight);
		return preferredSize;
	}

	/** Pattern matching the unit and fraction characters. */
	private final static Pattern FRAC_PATTERN = Pattern.compile("["+UNIT_CHAR+FRAC_CHAR+"]");



	@Override
	protected void paintComponent(Graphics g) {
		FractionEquationIterator iterator = null;

		// Make sure there is a value.
		if (value instanceof UserEquation || value instanceof FractionEquationIterator
				|| value instanceof EquationHandler) {
			// Set the iterator to use depending on what was given.
			if (value instanceof UserEquation)
				iterator = ((UserEquation)value).getTargetEquation().fractionIterator();
			else if (value instanceof EquationHandler)
				iterator = ((EquationHandler)value).fractionIterator();
			else
				iterator = (FractionEquationIterator)value;

			if (isOpaque()) {
				// Fill background if opaque
				g.setColor(getBackground());
				g.fillRect(0,0,getWidth(),getHeight());
				g.setColor(getForeground());
			}

			// Draw fractions stacked, loop through the parts.
			if (hasFraction) {
				// Font size / length.
				FontMetrics fm = getFontMetrics(getFont());

				// Useful values.
				Dimension size = getSize();
				int txtHeight = fm.getMaxAscent();
				int txtFullHeight = fm.getHeight();

				// Find the line height to draw the fractions from.
				int lineHeight = BORDER_THICKNESS + txtHeight + FRACTION_BAR_HEIGHT + 1 /*spare*/ + (txtHeight / 2);

				// Printing helpers.
				int x = BORDER_THICKNESS;
				int y = BORDER_THICKNESS + txtHeight;

				String numerator = null;

				// Loop through the fraction.
				while (iterator.hasNext()) {
					String part = iterator.next();
					if (!iterator.isFractionPart()) {
						// When not inside a fraction reset the numerator (for any errors).
						numerator = null;

						if (part.length() > 0) {
							// Print and move.
							g.drawString(part, x, y - 1 + txtHeight / 2);
							x += fm.stringWidth(part) + UNIT_FRAC_SEP_WIDTH;
						}
					} else {
						// When inside a fraction check for the numerator / fraction to calculate the
						// width and then reset the numerator again.
						if (iterator.isNumerator()) {
							// Store the numerator to use later for the fraction.
							numerator = part;
						} else {
							// Find the drawing width of the numerator and fraction.
							int numeratorWidth = fm.stringWidth(numerator);
							int fractionWidth = fm.stringWidth(part);

							// Print in order.
							int width = Math.max(numeratorWidth, fractionWidth);
							g.drawLine(x, lineHeight, x + width - 1, lineHeight);
							g.drawString(numerator, x + width / 2 - numeratorWidth / 2, lineHeight - 1);
							g.drawString(part, x + width / 2 - fractionWidth / 2, lineHeight + txtHeight);

							// Move to the next spot.
							x += width;
						}
					}
				}
			} else {
				String val = String.valueOf(value);
				if(value instanceof EquationHandler)
					val = ((EquationHandler)value).getAsString();

				FontMetrics fm = g.getFontMetrics();
				
				Insets ins = getInsets();
				int height = getHeight();				
			    // Vertically centres plain text from the ascent and descent.
			    g.drawString( val, ins.left, ins.top + height/2 + fm.getMaxAscent()/2 - fm.getMaxDescent()/2);
			}
		} else {
			// Not an equation, use the default painting.
			super.paintComponent(g);
		}
	}

	/**
	 * Fills the background when opaque, then paints the value across the whole component beginning
	 * at its left inset.
	 */
	public static void paintEquation(Graphics g, JComponent comp, Object value) {
    	// Check for a background color.
    	if (comp.isOpaque()) {
    		// Fill background if opaque
    		g.setColor(comp.getBackground());
    		g.fillRect(0,0,comp.getWidth(),comp.getHeight());
    		g.setColor(comp.getForeground());
    	}   
    	
    	paintEquation(g, comp, value, new Rectangle(comp.getInsets().left, 0, comp.getWidth(), comp.getHeight()));
	}
	
	/**
	 * Measures without drawing; the iterator is reset afterwards so a later paint can reuse it.
	 * Non-equation values use single-line text size, and a null value fails in toString.
	 */
	public static  Dimension calculateSize(FontMetrics fm, Object value) {
		Dimension size = new Dimension();
		// Check to make sure there is a value.
		if (value instanceof UserEquation || value instanceof FractionEquationIterator) {
			// Import values.
			FractionEquationIterator iterator = null;
			if (value instanceof UserEquation)
				iterator = ((UserEquation)value).getTargetEquation().fractionIterator();
			else
				iterator = (FractionEquationIterator)value;
				
			int txtHeight = fm.getMaxAscent();
			int txtDecentHeight = fm.getMaxDescent();
			int txtFullHeight = fm.getHeight();

			// Find the line height to draw the fractions from.
			int lineHeight = txtFullHeight + FRACTION_BAR_HEIGHT;

			// Baseline of the denominator.
			int bottom = lineHeight + txtHeight;

			// Printing helpers.
			int x = 0;

			// Set defaults.
			String numerator = null;

			// Loop through the fraction.
			while (iterator.hasNext()) {
				String part = iterator.next();
				if (!iterator.isFractionPart()) {
					// When not inside a fraction reset the numerator (for any errors).
					numerator = null;

					if (part.length() > 0) {
						// Print and move.
						x += fm.stringWidth(part);
						if (iterator.isUnit())
							x += UNIT_FRAC_SEP_WIDTH;
					}
				} else {
					// When inside a fraction check for the numerator / fraction to calculate the
					// width and then reset the numerator again.
					if (iterator.isNumerator()) {
						// Store the numerator to use later for the fraction.
						numerator = part;
					} else {
						// Find the drawing width of the numerator and fraction.
						int numeratorWidth = fm.stringWidth(numerator);
						int fractionWidth = fm.stringWidth(part);

						// Print in order.
						int width = Math.max(numeratorWidth, fractionWidth);
						x += width + UNIT_FRAC_SEP_WIDTH;
					}
				}
			}
			
			// Store the size and reset the iterator for later calculations.
			size.width = x;
			// Height covers the numerator line, bar, denominator ascent and descent.
			size.height = bottom + txtDecentHeight;
			iterator.reset();
		} else {
			size.height = fm.getHeight();
			size.width = fm.stringWidth(value.toString());
		}
		return size;
	}
	
	
	/**
	 * Draws the value vertically centred in rect; the iterator is reset first in case an earlier
	 * pass used it up.
	 */
	public static void paintEquation(Graphics g, JComponent comp, Object value, Rectangle rect) {
		// Check to make sure there is a value.
		if (value instanceof UserEquation || value instanceof FractionEquationIterator) {
			// Import values.
			FractionEquationIterator iterator = null;
			if (value instanceof UserEquation)
				iterator = ((UserEquation)value).getTargetEquation().fractionIterator();
			else
				iterator = (FractionEquationIterator)value;
			
			iterator.reset();

			// Font size / length.
			FontMetrics fm = comp.getFontMetrics(comp.getFont());

			// Useful values.
			int txtHeight = fm.getMaxAscent();
			int txtDecentHeight = fm.getMaxDescent();
			int txtFullHeight = fm.getHeight();

			int center = rect.y + rect.height/2;
			
			// Baseline for text outside of fractions.
			int baseline = center - txtDecentHeight/2 + txtHeight/2;

			// Printing helpers.
			int y = center - FRACTION_BAR_HEIGHT;
			int y2 = y + FRACTION_BAR_HEIGHT + txtHeight;
			int x = rect.x;

			// Set defaults.
			String numerator = null;
			int iteration = 0;

			// Loop through the fraction.
			while (iterator.hasNext()) {
				iteration++;
				String part = iterator.next();
				if (!iterator.isFractionPart()) {
					// When not inside a fraction reset the numerator (for any errors).
					numerator = null;

					if (part.length() > 0) {
						// Print and move.
						g.drawString(part, x, baseline);
						x += fm.stringWidth(part);
						if (iterator.isUnit())
							x += UNIT_FRAC_SEP_WIDTH;
					}
				} else {
					// When inside a fraction check for the numerator / fraction to calculate the
					// width and then reset the numerator again.
					if (iterator.isNumerator()) {
						// Store the numerator to use later for the fraction.
						numerator = part;
					} else {
						// Find the drawing width of the numerator and fraction.
						int numeratorWidth = fm.stringWidth(numerator);
						int fractionWidth = fm.stringWidth(part);

						// Print in order.
						int width = Math.max(numeratorWidth, fractionWidth);
						// The fraction bar is drawn on the centre line.
						g.drawLine(x, center, x + width - 1, center);
						g.drawString(numerator, x + width / 2 - numeratorWidth / 2, y);
						g.drawString(part, x + width / 2 - fractionWidth / 2, y2);

						// Move to the next spot.
						x += width + UNIT_FRAC_SEP_WIDTH;

					}
				}
			}
		} else {
			// Not an equation, draw the plain text.
			FontMetrics fm = comp.getFontMetrics(comp.getFont());
			int height = rect.height;
			
			g.drawString( value.toString(), rect.x, rect.y + height/2 - fm.getMaxDescent()/2 + fm.getMaxAscent()/2);
		}
	}

	
	/**
	 * Width is measured from the given string; the fraction height is two lines plus one pixel, as
	 * in the instance method.
	 */
	public static Dimension getPreferredSize(String value, JComponent comp, boolean hasFraction) {
		// Font size / length?
		FontMetrics fm = comp.getFontMetrics(comp.getFont());

		// Preferred width.
		int width = fm.stringWidth(value);

		// Preferred height depends on if there is a fraction present.
		int standardHeight = fm.getHeight();
		int fractionHeight = fm.getHeight() * 2 + 1;
		
		Dimension preferredSize  = new Dimension();
		
		// Set the result.
		preferredSize.setSize(width, hasFraction ? fractionHeight : standardHeight);
		return preferredSize;
	}
}
