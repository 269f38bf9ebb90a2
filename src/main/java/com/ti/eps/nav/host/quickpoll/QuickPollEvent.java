package com.ti.eps.nav.host.quickpoll;

import com.ti.eps.nav.host.model.quickpoll.QuickPollData;

import java.util.EventObject;

/**
 * A change of the quick poll manager's state, or results to send. The state is the one the
 * manager had before the change (the manager gives the new one); the data is the poll the event
 * is about.
 */
@SuppressWarnings("serial")
public class QuickPollEvent extends EventObject
{

   /**
    * The manager's state before the change, not the current one; the manager gives the current
    * state.
    */
   private final QuickPollManager.State state;

   private final QuickPollData pollData;

   public QuickPollEvent (QuickPollManager manager, QuickPollManager.State state,
      QuickPollData pollData)
   {
      super (manager);
      this.state = state;
      this.pollData = pollData;
   }

   public QuickPollManager getManager ()
   {
      // Only the constructor sets the source, and it takes a QuickPollManager, so this cast cannot
      // fail.
      return (QuickPollManager) getSource ();
   }

   public QuickPollManager.State getState ()
   {
      return state;
   }

   public QuickPollData getPollData ()
   {
      return pollData;
   }
}
