package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Text field that shows plain text while focused and a rendered equation otherwise; the hidden
 * renderer child only supplies a fixed preferred height.
 */
public class FractionEditor extends JTextField implements FractionEditable {

	private final EquationRenderer renderer = new EquationRenderer();

	private Font standardFont;
	private Font uniFont;

	private Object objectToRender;

	public FractionEditor() {
		super();
		initUI();
	}


	public FractionEditor(String text, int columns) {
		super(text, columns);
		initUI();
	}


	public Object getObjectToRender() {
		return objectToRender;
	}


	@Override
	public void setText(String t) {
		super.setText(t);
		// Once a render object is cached, refresh it so the unfocused view follows the new text.
		if (!hasFocus() && objectToRender != null) {
			validateInput();
		}
	}

	/**
	 * Initializes UI helper objects.
	 */
	private void initUI() {
		renderer.forceFractionHeight();
		renderer.setVisible(false);
		add(renderer);

		// The unicode font copies the current style and size, so it must be built before any later
		// font change; standardFont keeps the font to restore on focus loss.
		uniFont = new Font("TI Uni", getFont().getStyle(), getFont().getSize());
		standardFont = getFont();

		// add a listener to change the font when gaining and losing focus
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				setFont(uniFont);
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Temporary focus loss, such as opening a popup, keeps the editing font and leaves
				// objectToRender untouched.
				if (e.isTemporary()) {
					return;
				}

				// Invalid input keeps the editing font, though objectToRender is still updated to
				// the raw text.
				if (validateInput()) {
					setFont(standardFont);
				}
			}
		});
	}


	/**
	 * Makes, and returns, an Equation from this editor's text.
	 * @return A local equation.
	 */
	public EquationHandler getEquation() {
		return new Equation(getText());
	}
	
	
	/**
	 * @return Returns whether the equation is valid.
	 */
	private boolean validateInput() {
		// A valid equation is rendered through its fraction iterator; otherwise the raw text
		// string is painted instead.
		Equation eq = new Equation(getText());
		if (eq.isValid()) {
			objectToRender = eq.fractionIterator();
		} else {
			objectToRender = getText();
		}
		return eq.isValid();
	}


	@Override
	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		// Height always follows the renderer so that fractions fit; the width still comes from the
		// text field.
		preferredSize.height = renderer.getPreferredSize().height;
		return preferredSize;
	}


	@Override
	public void paintComponent(Graphics g) {
		if (hasFocus()) {
			super.paintComponent(g);
		}
		else {
			// Before the first focus loss nothing has been validated, so the raw text is painted.
			if (objectToRender == null) {
				objectToRender = getText();
			}
			EquationRenderer.paintEquation(g, this, objectToRender);
		}
	}

}
