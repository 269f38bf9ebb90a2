/*
 * A text field for number line equations that shows plain editable text while focused and, when
 * unfocused, paints a rendered form of its contents through EquationRenderer. validateInput parses
 * the text into a NumberlineEquation and stores either its fraction iterator or the raw text in
 * objectToRender, which paintComponent draws. The focus listener calls it on each focus loss and
 * swaps between the special font and the standard font.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.utilities.EquationRenderer;
import com.ti.eps.nav.host.gui.utilities.FractionEditable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * A number line specific class for editing equations.  
 *
 */
public class NumberlineEquationEditor extends JTextField implements FractionEditable {

    private Font standardFont;
    private Font uniFont;
    protected Object objectToRender;
    
    public NumberlineEquationEditor() {
        super();
        this.initUI();
    }
    public NumberlineEquationEditor(String text, int columns) {
        super(text, columns);
        this.initUI();
    }
    
    public Object getObjectToRender(){
    	return this.objectToRender;
    }
    
    private void setObjectToRender(Object value){
    }
    
    private void initUI() {
        // Copies the current style and size, so switching fonts changes only the family.
        this.uniFont = new Font("TI Uni", this.getFont().getStyle(), this.getFont().getSize());
        this.standardFont = this.getFont();
        this.addFocusListener(new FocusListener() {
            // Remembers whether the last focus loss was temporary, so that regaining focus
            // afterwards leaves the selection alone instead of selecting all.
            private boolean wasTemporary = false;
            public void focusGained(FocusEvent e) {
                NumberlineEquationEditor.this.setFont(NumberlineEquationEditor.this.uniFont);
                if(!this.wasTemporary) {
                    NumberlineEquationEditor.this.selectAll();
                }
            }
            
            public void focusLost(FocusEvent e) {
                this.wasTemporary = e.isTemporary();
                // Refreshes the render object on every focus loss; with invalid text the special
                // font stays on, and after a temporary loss it stays on as well.
                if(!NumberlineEquationEditor.this.validateInput()) {
                    return;
                } else if(!e.isTemporary()) {
                    NumberlineEquationEditor.this.setFont(NumberlineEquationEditor.this.standardFont);
                }                
                
            }
        });
        this.validateInput();
    }

    public NumberlineEquation getEquation() {
        return new NumberlineEquation(this.getText());
    }
    
    /**
     * Validates and updates the object to be rendered.
     * @return whether the entered text is a valid equation
     */
    protected boolean validateInput() {
        NumberlineEquation equation = this.getEquation();
        if(equation.isValid()) {
        	// A valid equation is drawn as fractions, an invalid one as the typed text unchanged.
        	this.objectToRender = equation.fractionIterator();
        }else {
        	this.objectToRender = this.getText();
        }
		return equation.isValid();
    	
    }
    
    
    public Dimension getPreferredSize() {
        Dimension result = super.getPreferredSize();
        // Height comes from the rendered size of an empty equation, so it does not change with the
        // text, while the width stays the text field's own.
        result.height = EquationRenderer.getPreferredSize("", this, true).height;
        return result;
    }
    
    public void paintComponent(Graphics graphics) {
        // While focused the plain text field draws the editable text; unfocused it draws the last
        // object stored by validateInput, which initUI runs first for the initial text.
        if(this.hasFocus()) {
            super.paintComponent(graphics);
        } else {
            EquationRenderer.paintEquation(graphics, this, this.objectToRender);
        }
    }
}
