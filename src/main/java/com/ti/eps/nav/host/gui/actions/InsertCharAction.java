package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.utilities.FractionEditable;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;

/**
 * Inserts a char in a fraction-format-aware text field.
 * The action is only enabled while a fraction-editable text component has the focus.
 */
@SuppressWarnings("serial")
public class InsertCharAction  extends BaseAbstractAction
implements PropertyChangeListener, FocusListener{

    private static final Logger log = Logger.getLogger("action.InsertCharAction");
    
    private static final char UNIT_CHAR = '\u2423';
    private static final char FRACTION_CHAR = '\uf01e';
    private final String text;
    private JTextComponent component;
    
    
    /**
     * Sets the String text.
     * @param c The character to associate with this action
     * @param name the name of the action;  see constructor for BaseAbstractAction
     * @param icon see constructor for BaseAbstractAction
     */
    public InsertCharAction(char c, String name, Icon icon) {
        super(name, icon, null);
        this.text = new String(c + "");
        // Tracks focus changes across the whole application, so the action follows whichever
        // component owns the focus without registering on each field.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
        // Disabled until a FractionEditable component is reported as the focus owner.
        setEnabled(false);
        
    }

    /**
     * When the user does some action to cause this method to be called,
     * this method will attempt to insert the desired character into a text field.  
     * @param e The action
     */
    public void actionPerformed(ActionEvent e) {
        // Null whenever the focus is outside a fraction-editable field; the action then does
        // nothing.
        if (component!= null){
            // Replaces any selected text, or inserts at the caret when nothing is selected.
            component.replaceSelection(text);
        }
        
    }


    public void propertyChange(PropertyChangeEvent pce) { 
        
        // Prefers the permanent focus owner, so a temporary focus change such as opening a menu
        // does not disable the action.
        Object focus = ((KeyboardFocusManager)pce.getSource()).getPermanentFocusOwner();
        if (focus == null){
            focus = pce.getNewValue();
        }
        
        if (focus instanceof FractionEditable)
        {
            // Assumes every FractionEditable is also a JTextComponent; any other implementer
            // throws ClassCastException here.
            component = (JTextComponent) focus;
            setEnabled(true);
        } 
        else
        {
            this.component = null;
            setEnabled(false);
        }
    }

    
    public void focusGained(FocusEvent fe) {
        
        Component c = fe.getComponent();
        
        if (c instanceof FractionEditable)
        {
            this.component = (JTextComponent)c;
            setEnabled(true);
        }
    }

    /**
     * Clears the target only if one was set, so a focus loss elsewhere does not toggle the enabled
     * state.
     */
    public void focusLost(FocusEvent fe) {

        if (this.component!=null)
        {
            this.component = null;
            setEnabled(false);
        }
        
    }

}
