/*
 * Runs a single shared quick poll controller that tracks the running poll, its STARTED, PAUSED or
 * STOPPED state, and a history of finished polls that got responses. startPoll copies the given
 * poll data, registers each current student session with it and tells listeners. pausePoll,
 * resumePoll and stopPoll move between states; stopPoll archives the poll before firing the
 * change. Listeners get each state change as a QuickPollEvent holding the state being left. An
 * inner class-session listener adds students who join mid-poll, and when the class closes it stops
 * any poll and clears history and the dialog.
 */
package com.ti.eps.nav.host.quickpoll;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.content.dataModel.ComponentDataModel;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.quickpoll.QuickPollDialog;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollHistory;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.TeacherSession;
import com.ti.eps.nav.host.session.UserSession;
import com.ti.eps.nav.host.util.LocalizableRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuickPollManager
{

   private static final Logger log = Logger.getLogger ("QuickPollManager");

   public static enum State
   {
      STARTED, PAUSED, STOPPED
   };

   /**
    * Created lazily under the class lock in getInstance.
    */
   private static QuickPollManager INSTANCE = null;;

   /**
    * pollStateChanged receives every state transition; pollSendResults receives whatever data is
    * passed to sendResults.
    */
   public interface Listener extends EventListener
   {
      public void pollStateChanged (QuickPollEvent evt);

      public void pollSendResults (QuickPollEvent evt);
   }

   /**
    * The list is not synchronized; both fire methods iterate over a copy so a listener can add or
    * remove itself during a callback.
    */
   private final ArrayList < Listener > listeners;

   /**
    * pausePoll and resumePoll read and change this without holding the instance lock.
    */
   private State state = State.STOPPED;

   private QuickPollData currentPoll;

   /**
    * Holds only polls with at least one response, in the order they were stopped; the initial
    * capacity of 10 is not a limit.
    */
   private final ArrayList < QuickPollHistory > historicalPolls;

   private QuickPollManager ()
   {
      listeners = new ArrayList < Listener > ();
      historicalPolls = new ArrayList < QuickPollHistory > (10);
      // Each instance registers its own class listener, which is why only one instance may be
      // built.
      ClassSession.addListener (new ClassListener ());
   }

   public static QuickPollManager getInstance ()
   {
      // Checking and creating inside the class lock stops two concurrent callers from building two
      // instances.
      synchronized (QuickPollManager.class)
      {
         if (INSTANCE == null)
         {
            INSTANCE = new QuickPollManager ();
         }
      }
      return INSTANCE;
   }

   /**
    * Passes a data model into the instance, and sets the state to STARTED.
    *
    * @param data
    * @throws IllegalStateException
    *            if not in session.
    * @throws IllegalArgumentException
    */
   public synchronized void startPoll (QuickPollData data)
      throws IllegalStateException, IllegalArgumentException
   {
      ClassSession currentSession = ClassSession.getCurrent ();
      if (currentSession == null)
      {
         throw new IllegalStateException ("class not in session");
      }

      // stop last poll.
      if (getState () != State.STOPPED)
      {
         stopPoll ();
      }
      if (state != State.STOPPED)
      {
         throw new IllegalStateException ("state is: " + state
            + ", expected: STOPPED");
      }

      // make a copy: this "locks" the poll answers / choices
      currentPoll = new QuickPollData (data);
      // Listeners are notified here, before students are added, so the event's poll has no
      // sessions yet.
      setState (State.STARTED);

      // prep the poll with students
      Collection < UserSession > userSessions = currentSession
         .findStudentSessions ();

      Collection < Person > people = new ArrayList < Person > ();
      for (UserSession us : userSessions)
      {
         people.add (FileUtils.getPerson (us));
      }
      currentPoll.addSessions (people);
      // Redraws the dialog so the newly registered students appear.
      QuickPollDialog.getInstance ().repaint ();
   }

   /**
    * Starts a poll built from a QuickCheck model, using the device code of the
    * current class period.
    *
    * @param contentModel a QC model.
    * @throws IllegalStateException if the poll cannot be started.
    * @throws IllegalArgumentException other failure.
    */
   public synchronized void startPoll (ComponentDataModel contentModel)
      throws IllegalStateException, IllegalArgumentException
   {
      if (ClassSession.getCurrent () == null)
      {
         throw new LocalizableRuntimeException ("Class not in session.",
            MessageUtils.lookupMessage ("quickPoll.warning.startWhenNotInSession.text"));
      }

      DBUSDeviceCode keypad = ClassSession.getCurrent ().getPeriod ().getDeviceCode ();

      // get a data object from QC data
      QuickpollAssessmentConverter qac = new QuickpollAssessmentConverter ();
      // Besides building the data, the converter sets its forceNumericMode and forceTextMode
      // flags, which are read after the poll starts.
      QuickPollData data = qac.convertToQuickPollData (contentModel, keypad);

      // set the resubmit flag to what the dialog is currently using
      QuickPollDialog dialog = QuickPollDialog.getInstance ();
      // The resubmit flag is copied from the dialog so the new poll matches what the dialog shows.
      if (dialog != null)
      {
         data.setResubmitFlag (dialog.isResubmit ());
      }

      // start it
      startPoll (data);

      // try to setup the keypad mode.
      QuickPollDialog startedDialog = QuickPollDialog.getInstance ();
      // If both flags are set, text mode wins because its call runs last.
      if (qac.forceNumericMode)
         startedDialog.initNumAction (true);
      if (qac.forceTextMode)
         startedDialog.initNumAction (false);
   }

   /**
    * Stops the poll that is in progress. No error.
    */
   public synchronized void stopPoll () throws IllegalStateException
   {
      // Captured before archiving, because archiveCurrentPoll sets currentPoll to null.
      QuickPollData lastPoll = currentPoll;
      archiveCurrentPoll ();

      // With no current poll, the event falls back to the most recently archived poll, or stays
      // null when history is empty.
      if (lastPoll == null)
      {
         if (historicalPolls.size () > 0)
         {
            // use the last entry.
            lastPoll = historicalPolls.get (historicalPolls.size () - 1).data;
         }
      }

      // Built before the state changes, so it carries the state being left; calling stopPoll while
      // already STOPPED still fires a STOPPED-to-STOPPED event.
      QuickPollEvent qpe = new QuickPollEvent (this, state, lastPoll);
      state = State.STOPPED;
      fireStateChanged (qpe);
   }

   /**
    * Pauses the current poll.
    * @throws IllegalStateException if state is not STARTED.
    */
   public void pausePoll () throws IllegalStateException
   {
      // Only a STARTED poll can pause; PAUSED or STOPPED throws.
      if (state != State.STARTED)
      {
         throw new IllegalStateException ("state is: " + state
            + ", expected: STARTED");
      }
      setState (State.PAUSED);
   }

   public void sendResults (QuickPollData history)
      throws IllegalStateException
   {
      // Results go out only while stopped; the event carries the given data, not the current poll.
      if (state != State.STOPPED)
      {
         throw new IllegalStateException ("can only send results while stopped");
      }
      fireSendResults (new QuickPollEvent (this, state, history));
   }

   public State getState ()
   {
      return state;
   }

   public void resumePoll () throws IllegalStateException
   {
      // Only a PAUSED poll can resume.
      if (state != State.PAUSED)
      {
         throw new IllegalStateException ("state is: " + state
            + ", expected: PAUSED");
      }
      setState (State.STARTED);
   }

   public void addListener (Listener l)
   {
      listeners.add (l);
   }

   public void removeListener (Listener l)
   {
      listeners.remove (l);
   }

   public QuickPollData getCurrentPoll ()
   {
      return currentPoll;
   }

   public List < QuickPollHistory > getHistoricalPolls ()
   {
      // The read-only list is a view, so it reflects later archiving and clearing.
      return Collections.unmodifiableList (historicalPolls);
   }

   public boolean hasHistoricalPolls ()
   {
      return !historicalPolls.isEmpty ();
   }

   public void clearHistory ()
   {
      historicalPolls.clear ();
   }

   public boolean isInProgress ()
   {
      return state == State.STARTED || state == State.PAUSED;
   }

   public void savePollResults (File file) throws IOException
   {
      // Saving is delegated to QuickPollToCaf, which receives this manager and the target file.
      new QuickPollToCaf (this, file).save ();
   }

   /**
    * Takes the results from the current poll and puts them into
    * history if anyone has responded. The current poll is then set to null.
    */
   private void archiveCurrentPoll ()
   {
      if (currentPoll == null)
      {
         return;
      }

      QuickPollData poll = currentPoll;
      // currentPoll is cleared before the response check, so it ends up null whether or not the
      // poll is archived.
      currentPoll = null;
      poll.setHistorical (true);

      // A poll with zero responses is dropped instead of being kept in history.
      if (poll.getTotalResponses () > 0)
      {
         log.fine ("adding poll to history");
         // Stores whether the dialog is in numeric open-poll mode at archive time together with
         // the poll.
         historicalPolls.add (new QuickPollHistory (poll,
            QuickPollDialog.getInstance ().isNumericOpenpoll ()));
      }
      else
      {
         log.info ("current poll not archived. no responses.");
      }
   }

   private void setState (State state)
   {
      // The event is made before the field is updated, so listeners receive the previous state and
      // the current poll.
      QuickPollEvent qpe = new QuickPollEvent (this, this.state, currentPoll);
      this.state = state;
      fireStateChanged (qpe);
   }

   private void fireStateChanged (QuickPollEvent qpEvent)
   {
      // An exception from one listener is logged at FINE and the loop continues, so later
      // listeners are still notified.
      for (Listener l : new ArrayList < Listener > (listeners))
      {
         try
         {
            l.pollStateChanged (qpEvent);
         }
         catch (Exception x)
         {
            log.log (Level.FINE, "fireStateChanged exception", x);
         }
      }
   }

   private void fireSendResults (QuickPollEvent evt)
   {
      for (Listener l : new ArrayList < Listener > (listeners))
      {
         // No exception is caught here, so a failing listener stops the rest and the exception
         // reaches the caller of sendResults.
         l.pollSendResults (evt);
      }
   }

   private class ClassListener implements ClassSession.Listener
   {

      public void addUserSession (UserSession session)
      {
         Person student = FileUtils.getPerson(session);
         if ( student == null ) {
            // A null person is logged but processing continues with the null value.
            log.severe (String.format ("the given user session did not get realized as a person: Username: %s, Address: %s, handle: %x",
                     session.getUserName(), session.getAddress(), session.getHandle()));
         }
         // Teacher sessions are never added, and students are added only while a poll is started
         // or paused.
         if (isInProgress () && !(session instanceof TeacherSession))
         {
            // add only if invited to poll
            if ( currentPoll.getResubmitFlag () ||
                     !currentPoll.hasResponded (student)) {
                currentPoll.addSession (student);
                QuickPollDialog.getInstance ().repaint ();
            }
         }
      }

      public void removeUserSession (UserSession session)
      {
         // don't care
      }

      public void close ()
      {
         // Stopping first archives the poll, but the clearHistory call right after discards that
         // archive along with the rest.
         if (isInProgress ()) {
             stopPoll();
         }
         clearHistory ();
         QuickPollDialog.getInstance().resetDialog();
         currentPoll = null;
      }

      public void open (ClassPeriod period)
      {
         // don't care
      }

      public void closed ()
      {
         // don't care
      }
   }
}
