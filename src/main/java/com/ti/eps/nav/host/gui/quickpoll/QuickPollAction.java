package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.quickpoll.QuickPollEvent;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * The base class used by all actions that are related to running a poll
 * loop.
 * 
 */
public abstract class QuickPollAction extends BaseAbstractAction
 implements 
    QuickPollManager.Listener,
    QuickPollData.Listener {
  
  //
  // The current data
  //
  protected QuickPollData currentData;
  
  //------------------------------------------------------------------------
  /**
   * Creates a QuickPollAction
   * @param name the name of the action
   * @param smallIcon the small icon to use
   * @param largeIcon the large icon to use
   */
  QuickPollAction (final String name, final Icon smallIcon, 
      final Icon largeIcon) {
    super(name, smallIcon, largeIcon);
    
    //
    // Add ourselves as a listener for state changes
    //
    QuickPollManager.getInstance().addListener(this);
  }
  
  //------------------------------------------------------------------------
  //***  QuickPollManager.Listener
  //------------------------------------------------------------------------
  // Synopsis
  /**
   * The handler for state changes.
   */
  public void pollStateChanged(final QuickPollEvent event) {
    
    //
    // Get the state of the manager
    //
    final QuickPollManager.State state = event.getManager().getState();
    
    //
    // Handle the state
    //
    switch (state) {
      
      // A data listener is attached to each started poll. A second STARTED without a STOPPED in
      // between would replace currentData without detaching the earlier listener.
      case STARTED: // the poll was started
        
        //
        // Remember the current data
        //
        currentData = event.getManager().getCurrentPoll();
        // The manager's current poll is assumed to be non-null when the state is STARTED.
        currentData.addListener(this);
        break;
          
      case STOPPED: // the poll was stopped
        
        // The null check lets a STOPPED state with no active poll pass without error.
        if (currentData != null) {
          currentData.removeListener(this);
          currentData = null;
        }
        break;
    }
    
    //
    // Defer to update enable state
    //
    updateEnableState();
  }
  
  //------------------------------------------------------------------------
  //***  QuickPollManager.Listener
  //------------------------------------------------------------------------
  // Synopsis
  /**
   * A stub handler for when a poll is sent out
   */
  public void pollSendResults (final QuickPollEvent event) { }
  
  //------------------------------------------------------------------------
  //***  QuickPollData.Listener
  //------------------------------------------------------------------------
  // Synopsis
  /**
   * The default handler for when a new response is added. We want to make
   * sure the 'enable state' is proper when we handle this
   */
  public void participantAdded(final QuickPollData.Event event) {

    //
    // Defer to update enable state
    //
    updateEnableState();
  }
  
  //------------------------------------------------------------------------
  //***  QuickPollData.Listener
  //------------------------------------------------------------------------
  // Synopsis
  /**
   * The default handler for when a response changes
   */
  public void responseChanged(final QuickPollData.Event event) {
    
    //
    // Defer to update enable state
    //
    updateEnableState();
  }
  
  /**
   * This is a no-op by default, so subclasses provide the actual behavior.
   */
  public void actionPerformed(ActionEvent event) {
  }
  
  //------------------------------------------------------------------------
  //***  QuickPollData.Listener
  //------------------------------------------------------------------------
  // Synopsis
  /**
   * A stub handler for when a correct response changes
   */
  public void correctChanged(final QuickPollData.Event event) { }
}
