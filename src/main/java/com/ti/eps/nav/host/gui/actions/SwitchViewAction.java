package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.roster.RosterViewModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for changing the active view in a RosterViewModel.
 */
@SuppressWarnings("serial")
public class SwitchViewAction extends AbstractAction
{
    /** The view to change to when action is performed */
    private final RosterViewModel.View view;
    
    /** The model to set the view on */
    private final RosterViewModel model;

    /**
     * Create a new action for switching a view.
     */
    public SwitchViewAction(RosterViewModel.View view, RosterViewModel model)
    {
        // The view's title becomes the action name shown on the menu item or button; view must not
        // be null.
        super(view.getTitle());
        this.view = view;
        this.model = model;
    }
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Every click sets the same fixed view, so repeating it is harmless.
        model.setActiveView(this.view);
    }

}
