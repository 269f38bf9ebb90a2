package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * The Start/Stop Activity Gui Action. This action is used to start
 * an activity or to stop a running activity
 */
@SuppressWarnings("serial")
public class StartStopActivityAction extends BaseAbstractAction 
{

	// the start icon
	private static final ImageIcon startIcon16 = 
		GuiUtils.createImageIcon("startActivity16.gif");
	/**
	 * Both icon sizes are loaded once per class and shared; updateEnableState only swaps which
	 * pair is set, without reloading.
	 */
	private static final ImageIcon startIcon24 = 
		GuiUtils.createImageIcon("startActivity24.gif");

    // the stop icon
    private static final ImageIcon stopIcon16 = 
		GuiUtils.createImageIcon("stopActivity16.gif");
    private static final ImageIcon stopIcon24 = 
		GuiUtils.createImageIcon("stopActivity24.gif");

	/**
	 * Create a new instance of the action to use to start and stop activities.
	 * This action is usually added to the toolbar and the menu
	 */
	public StartStopActivityAction()
	{
		// Starts with the 'start activity' label and icons; updateEnableState switches to the stop
		// variant whenever the activity state is not 1.
		super("action.startActivity", startIcon16, startIcon24);
	}
	
	/** 
	 * Invoked when an action occurs.
	 * 
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e) 
	{
	    // get the activities tab
	    Activities activities = 
	        Application.getInstance().getGui().getActivities();
	    
	    // disable myself while running
	    setEnabled(false);
	    
		// The finally re-enables the action even when starting or stopping throws, so a failure
		// cannot leave the button greyed out.
		try
		{
		    // if the current state is 'stopped', start an activity
		    if (activities.getActivityState() == 1)
		        activities.startActivity();
		    // stop the current activity
		    else
		        activities.stopActivity();
		}
		finally
		{
		    // always enable myself again
	    	setEnabled(true);
		}
		
	}

	/**
	 * Update the enablement state of the action.  This method
	 * is called whenever a change occurs that may affect whether
	 * the action should be enabled.
	 */
	@Override
	public void updateEnableState()
	{
	    // get the activities tab
	    Activities activities = 
	        Application.getInstance().getGui().getActivities();

	    // if the current state is 'stopped'
	    if (activities.getActivityState() == 1)
	    {
	        // setup the properties as 'run activity'
		    BaseAbstractAction.setupProperties(
				this, "action.startActivity");
	        // Both sizes are replaced together so the small and medium icons always show the same
	        // state.
	        putValue("MediumIcon", startIcon24);
	        putValue(Action.SMALL_ICON, startIcon16);
	    }
	    else
	    {
	        // current state is 'running' so configure as 'stop activity'
	        BaseAbstractAction.setupProperties(
		        this, "action.stopActivity");
	        putValue("MediumIcon", stopIcon24);
	        putValue(Action.SMALL_ICON, stopIcon16);
	    }
	    
	    // enabled if we have an open session
		setEnabled(ClassSession.getCurrent() != null);
	}

}
