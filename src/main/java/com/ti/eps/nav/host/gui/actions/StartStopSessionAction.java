package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterListener;
import com.ti.eps.nav.host.model.roster.RosterModelEvent;
import com.ti.eps.nav.host.service.HubConnectionClient;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.SessionUtils;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * The Start/Stop Session GUI Action. This action is used to create
 * and start a class session, or to stop the current one.
 */
@SuppressWarnings("serial")
public class StartStopSessionAction extends BaseAbstractAction implements ClassSession.Listener, RosterListener
{

    // the class logger
    private static final Logger log = Logger.getLogger("action.startStopSession");
    
	/**
	 * Create a new instance of the action to start or stop a session.  
	 * This action is usually added to the toolbar and the menu.
	 */
	public StartStopSessionAction()
	{
		// The label starts as 'start session'. Registering as a session listener lets open and
		// closed refresh the label and enablement.
		super("action.startSession");
		ClassSession.addListener(this);
	}
	
	/** 
	 * Invoked when an action occurs.
	 * 
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// The wait cursor is set before branching and reset in finally, so it returns to default
		// even on failure. Any Throwable is logged and swallowed here.
		try
		{
			Application.getInstance().getGui().getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// No current session means this click starts one; otherwise it stops the current one.
			if (ClassSession.getCurrent() == null)
				startSession();
			else
				stopSession();

		}
		catch (Throwable t)
		{
			log.log(Level.WARNING, "error starting session", t);
		}
		finally
		{
			Application.getInstance().getGui().getAppFrame().setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * update the properties and icons for this action
	 */
	private void updateProperties()
	{
		// if there is no session then
		if (ClassSession.getCurrent() == null)
		{			
			// start session
			BaseAbstractAction.setupProperties(this,"action.startSession");
			// The activity icons are reused; only the label keys differ between start and stop
			// session.
			putValue(Action.SMALL_ICON, GuiUtils.createImageIcon("startActivity16.gif"));
			putValue("MediumIcon", GuiUtils.createImageIcon("startActivity24.gif"));
		}
		else
		{
			// stop session 
			BaseAbstractAction.setupProperties(this,"action.stopSession");
			putValue(Action.SMALL_ICON, GuiUtils.createImageIcon("stopActivity16.gif"));
			putValue("MediumIcon", GuiUtils.createImageIcon("stopActivity24.gif"));
		}
	}
	
	/**
	 * Update the enablement state of the action. This method
	 * is called automatically whenever a change occurs that may affect whether
	 * the action should be enabled. The action is enabled if and only
	 * if the roster has at least one class period.
	 */
    @Override
    public void updateEnableState() {
        // The host model manager is checked for null first. Without it the roster stays null and
        // the action is disabled.
        Roster roster = null;
        if (Application.getInstance().getHostModelManager() != null) {
            roster = Application.getInstance().getHostModelManager().getRoster();
        }

        // the action is only enabled if the roster exists and there is at least one class period
        boolean isEnabled = (roster != null) && (roster.getClassPeriods() != null) && (roster.getClassPeriods().size() > 0);

        setEnabled(isEnabled);
        // Properties are refreshed on every enablement check, so label and icon follow whether a
        // session is open.
        updateProperties();
    }

	/**
	 * Start a new session
	 */
	private void startSession()
	{
		// Checked again at click time. An empty roster shows an error and starts nothing.
		if (Application.getInstance().getHostModelManager().getRoster().getClassPeriods().size() == 0)
		{
			log.warning("no classperiods defined");
			ErrorUtils.showError("error.noClassPeriods",null);
			return;
		}
		// pull selected class period from the application selection manager
		ClassPeriod period = Application.getInstance()
			.getAppSelectionManager().getSelectedClassPeriod();

		// if there is no selected class period then we don't have anything to do
		if (period == null)
		{
			// Unlike the other failures, a missing selection is only logged and shows no dialog.
			log.warning("start session action invoked without a currently selected class period");
			return;
		}
		
		// Availability is checked before locking, so a failure here leaves no lock taken.
		if ( !networkAvailable() )
		{
			log.warning("network is not available");
			ErrorUtils.showError("error.startSession.network.unavailable",null);
			return;
		}

		// try to lock the network, if it is not available then fail
		if (!SessionUtils.lockNetwork())
		{
			log.warning("cannot lock network");
			ErrorUtils.showError("error.startSession.network.lock", null);
			return;
		}
		
		// The new instance is not stored; stopSession reaches it through
		// ClassSession.getCurrent().
		try
		{
			// create a new session to associate to the class period
			new ClassSession(period, Application.getInstance());
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "error creating class session", e);
			SessionUtils.unlockNetwork();
			ErrorUtils.showError("error.classSession.network", e);
		}
	
	}

	/**
	 * Stop the existing session
	 */
	private void stopSession()
	{
		// Set once the queue history holds an element in state 0 whose object name is not
		// "Unsolicited". Such an element triggers a confirmation before closing.
		boolean didHeaderMsgShow = false;
				
			for ( ClassQueueHistoryElement elem : 
					Application.getInstance().getHostModelManager().
						getClassQueueHistoryModel().getQueueHistory() )
			{
				if ( elem.getState() == 0 )
				{			
					if ( elem.getObjectName().equals("Unsolicited") == false)
						didHeaderMsgShow = true;
				}				
			
				if ( didHeaderMsgShow  )
				{
					  Object[] options = 
					{ 
						MessageUtils.lookupMessage("dialog.stopSessionConfirmationDialog.remove"),
						MessageUtils.lookupMessage("dialog.stopSessionConfirmationDialog.cancel")};
					  
					// Cancel (options[1]) is the default button. Cancel or closing the dialog
					// keeps the session open; the other choice breaks out and closes it.
					final int result = JOptionPane.showOptionDialog(
							Application.getInstance().getGui().getAppFrame(),
							MessageUtils.lookupMessage("dialog.stopSessionConfirmation.text"),
							MessageUtils.lookupMessage("dialog.stopSessionConfirmation.title"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							null,
							options,
							options[1]);
					
					// closing the dialog counts as cancel
					if (result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION)
						return;
					else
						break;
				}					
			}
		
		// The session is closed before the network is unlocked, so an unlock failure is reported
		// after the session has already ended.
		ClassSession.getCurrent().close();
		
		if (!SessionUtils.unlockNetwork())
		{
			log.warning("cannot unlock network");
			ErrorUtils.showError("error.startSession.network.unlock", null );
			return;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ti.eps.nav.host.session.ClassSession.Listener#open(com.ti.eps.nav.host.model.roster.ClassPeriod)
	 */
	public void open(ClassPeriod session)
	{
		// update the enable state in the event a new session is started
		this.updateEnableState();
		// The status line shows the name of the class period whose session started.
		Application.getInstance().getGui().setStatus(
			MessageUtils.formatMessage("status.class.started",
				session.getName().getName()) );		
	}

	/* (non-Javadoc)
	 * @see com.ti.eps.nav.host.session.ClassSession.Listener#close()
	 */
	public void close()
	{
	}

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#removeUserSession(com.ti.eps.nav.host.session.UserSession)
     */
    public void removeUserSession(UserSession userSession)
    {
        // Intentionally empty:  we don't update the enable state for this
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#addUserSession(com.ti.eps.nav.host.session.UserSession)
     */
    public void addUserSession(UserSession userSession)
    {
        // Intentionally empty:  we don't update the enable state for this
    }

    public void closed() {
        // since this is the last event in the sessions life cycle
        // we update the enable state and set the status messages
        this.updateEnableState();
        Application.getInstance().getGui().setStatus(
            MessageUtils.lookupMessage("status.class.ended"), 10);
    }
    
	/**
	 * Node changes are ignored. Inserts and removals update enablement because they can change the
	 * class period count.
	 */
	public void rosterNodesChanged(RosterModelEvent event)
	{
	    // Intentionally empty
	}

	public void rosterNodesInserted(RosterModelEvent event)
	{
		this.updateEnableState();
	}

	public void rosterNodesRemoved(RosterModelEvent event)
	{
		this.updateEnableState();
	}

	
	/**
	 * Determines whether a network is available.  Returns false if the
	 * "app.networkOptional" property is not set and no hub connection
	 * client was configured.
	 * 
	 * @return a value of true if a network connection is established or if the 
	 *         "app.networkOptional" property is specified
	 */
    private boolean networkAvailable()
    {
        // check if the application requires a network
        boolean networkIsAvailable = Boolean.getBoolean("app.networkOptional");
        // Boolean.getBoolean reads a system property that must equal "true", ignoring case. When
        // it is set, the hub lookup is skipped entirely.
        if(!networkIsAvailable)
        {   
            
            // first check the application services to see if
            // a network service manager has been setup
            HubConnectionClient manager = 
                    (HubConnectionClient)Application.getInstance()
                        .getServiceManager().findService(HubConnectionClient.class);
            // With no HubConnectionClient registered, the network counts as unavailable. With one
            // registered, getCount() must be above zero.
            if(manager != null)
            {
                // if the manager is available, then make sure we have
                // a connection
                networkIsAvailable = manager.getCount() > 0;
            }
        }
        return networkIsAvailable;
    }
}
