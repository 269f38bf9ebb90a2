/*
 * Draws number line equation cells of a table through one shared component that is reconfigured
 * for each cell. The renderer keeps the cell value, resets the font to the table's only when a
 * different object arrives, and sets foreground and background from the UI defaults for selected
 * or plain cells. NumberlineData is painted from its fraction iterator; an Equation is painted the
 * same way when valid and as a localized unrecognized-answer message otherwise; other values paint
 * nothing.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.ti73.math.equation.Equation;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.EquationRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

class NumberlineEquationRenderer implements TableCellRenderer {
	
	private Renderer renderer;
	
	public NumberlineEquationRenderer(){
		this.renderer = new Renderer();
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// An identity check: equal but distinct objects still count as new, while the same object
		// shown again keeps the font set earlier.
		if(value != this.renderer.value) {
			this.renderer.setValue(value);
			this.renderer.setFont(table.getFont());
		}
		if(isSelected) {
			this.renderer.setForeground(UIManager.getColor("textHighlightText"));
			this.renderer.setBackground(UIManager.getColor("textHighlight"));
		} else {
			this.renderer.setForeground(UIManager.getColor("textText"));
			this.renderer.setBackground(UIManager.getColor("text"));
		}
		return this.renderer;
	}

    public Dimension getPreferredSize() {
        this.renderer.getPreferredSize();
        return this.renderer.getPreferredSize();
    }
    
	/**
	 * A single instance is returned for every cell, so the table stamps it with whatever state the
	 * last call left.
	 */
	class Renderer extends JComponent {
        
        private Object value;
        
        Renderer() {
            this.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            this.setOpaque(true);
        }
        
        void setValue(Object value) {
            if(value == this.value) return;
            this.value = value;
        }
        
        public void paintComponent(Graphics graphics) {
        	if (this.value instanceof NumberlineData){
        		NumberlineData equation = (NumberlineData)this.value;
        		EquationRenderer.paintEquation(graphics, this, equation.fractionIterator());
        	}else if (this.value instanceof Equation) {
        		Equation equation = (Equation)this.value;
        		EquationRenderer.paintEquation(graphics, this, getEquationObject(equation));
        	}
        }
        
        /**
         * Converts the value the same way paintComponent does, so measured and painted content
         * match; other values go to calculateSize unchanged, with metrics from the current font.
         */
        public Dimension getPreferredSize() {
            Object value = this.value;
            if (value instanceof NumberlineData){
        		NumberlineData equation = (NumberlineData)value;
        		value = equation.fractionIterator();
            }else if (value instanceof Equation) {
            	Equation equation = (Equation)value;
            	value = getEquationObject(equation);
            }
            return EquationRenderer.calculateSize(this.getFontMetrics(this.getFont()), value);
        }
        
    	/**
    	 * Gets the equation as a safe output object.  If it is not a valid equation, return an unrecognized answer.
    	 * @param equation the equation to get the object from.
    	 * @return object returned object the output object.
    	 */
    	private Object getEquationObject(Equation equation){
    		Object object = null;
    		if (equation.isValid()){
    			object = equation.fractionIterator();
    		}else{
    			object = MessageUtils.lookupMessage("activities.numberline.unrecognizedAnswer.text");
    		}
    		return object;
    	}   
	}
}
