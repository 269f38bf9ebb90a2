package com.ti.eps.nav.host.service.quickpoll;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.z80.UnicodeToZ80Font;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.model.quickpoll.MultipleChoiceResponse;
import com.ti.eps.nav.host.model.quickpoll.OpenResponse;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData.Event;
import com.ti.eps.nav.host.model.quickpoll.QuickPollHistory;
import com.ti.eps.nav.host.model.quickpoll.QuickPollNumber;
import com.ti.eps.nav.host.model.quickpoll.QuickPollResponse;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.quickpoll.QuickPollEvent;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.quickpoll.QuickPollManager.State;
import com.ti.eps.nav.host.service.QuickPollService;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The protocol handler facilitates the receipt and delivery of data
 * for quickpoll message exchanges.  It handles the interfacing with the
 * {@code QuickPollService} and the {@code QuickPollManager}.<p>
 *
 * <b>Receiving data from handheld calculators</b>
 * <ol>
 *    <li>{@code QuickPollService} receives data from an address</li>
 *    <li>The service parses the data to a {@code QuickPollMessage}</li>
 *    <li>The service calls
 *    {@link Listener#messageReceived(com.ti.eps.nav.host.session.UserSession,
 *    com.ti.eps.nav.host.service.quickpoll.QuickPollMessage,
 *    com.ti.eps.nav.host.service.QuickPollService) Listener.messageReceived(UserSession, QuickPollMessage,
 *    QuickPollService)}</li>
 *    <li>The handler continues processing by using the QuickPollManager
 *    instance or by sending messages to other handheld calculators.</li>
 * </ol>
 *
 * <b>Sending data to handheld calculators</b>
 * <ol>
 *    <li>{@code QuickPollManager} sends notice that the state has
 *    changed by calling
 *    {@link Listener#pollStateChanged(com.ti.eps.nav.host.quickpoll.QuickPollEvent)
 *    Listener.pollStateChanged(QuickPollEvent)} or if a new device
 *    has been added to the roster, then
 *    {@link Listener#participantAdded(com.ti.eps.nav.host.model.quickpoll.QuickPollData.Event)
 *    Listener.participantAdded(QuickPollData.Event)} is called.
 *    This handler gets the latest state then creates a new
 *    {@code QuickPollMessage} and sends it to the appropriate
 *    devices.</li>
 * </ol>
 *
 */
public class QuickPollProtocolHandler
   implements QuickPollService.Listener, QuickPollManager.Listener,
   QuickPollData.Listener
{
   private static final Logger log =
      Logger.getLogger("QuickPollProtocol");

   private final QuickPollService service;
   private final QuickPollManager manager;

   /**
    * Initializes the protocol handler with a service and
    * uses the single instance of {@code QuickPollManager}.
    * @param service the service to use to send and receive messages
    */
   public QuickPollProtocolHandler(final QuickPollService service)
   {
      this(service, QuickPollManager.getInstance());
   }

   /**
    * Initializes the protocol handler with a service and a manager
    * @param service the service to use to send and receive messages
    * @param manager the poll manager to use to control the poll
    */
   public QuickPollProtocolHandler(final QuickPollService service,
                                   final QuickPollManager manager)
   {
      this.service = service;
      this.manager = manager;
      // Registers with both sources at once; cleanUp must be called to undo both registrations.
      service.addListener(this);
      manager.addListener(this);
   }

   /**
    * Clean up the this object's resources.  Unregister this
    * object as a {@code QuickPollService.Listener} for the
    * service passed in {@link #QuickPollProtocolHandler(com.ti.eps.nav.host.service.QuickPollService, com.ti.eps.nav.host.quickpoll.QuickPollManager)}
    * and unregister this object as a
    * {@code QuickPollManager.Listener} for the manager also
    * passed in
    * {@link #QuickPollProtocolHandler(com.ti.eps.nav.host.service.QuickPollService, com.ti.eps.nav.host.quickpoll.QuickPollManager)}.
    */
   public void cleanUp()
   {
      service.removeListener(this);
      manager.removeListener(this);
   }

   /**
    * The protocol handler received a message.  Process it
    * based on message's
    * {@link QuickPollMessage#getCommand() command}.
    * {@inheritDoc}
    */
   public void messageReceived(final UserSession session,
                               final QuickPollMessage message,
                               final QuickPollService service)
   {
      log(Level.FINEST, FileUtils.getPerson(session),
         String.format("got message %s", message));
      switch (message.getCommand())
      {
         case POLL_START:
            // The cast relies on parseMessage having built a StartMessage for POLL_START.
            StartMessage start = (StartMessage) message;
            QuickPollType pType = QuickPollType.valueOf(start.getPollType());
            // Only bit 0 of the flags carries the resubmit setting, the same bit sendStart writes.
            boolean resubmit = (start.getFlags() & 1) == 1;
            // The poll uses the starting device's code, which later decides how open responses are
            // tokenised.
            DBUSDeviceCode d = session.getDeviceID().getDeviceCode();
            QuickPollData pd = new QuickPollData(
               pType,
               (String) null,
               (Image) null,
               (String) null,
               resubmit,
               true, // default for showCorrectAfter = true
               d);
            manager.startPoll(pd);
            break;
         case POLL_STOP:
            manager.stopPoll();
            break;
         case POLL_RESULT:
            ResultMessage result = (ResultMessage) message;
            QuickPollData poll = manager.getCurrentPoll();
            // processResults returns null when the session handle is unknown.
            poll.addResponse(processResults(result));
            // For a poll started from a handheld, each result is also forwarded to every teacher
            // session.
            if (poll.isDeviceInitiated())
            {
               Collection<UserSession> teachers =
                  ClassSession.getCurrent().findTeacherSessions();
               Collection<Person> users = new ArrayList<Person>();
               for (UserSession us : teachers)
                  users.add(FileUtils.getPerson(us));
               sendTo(message, users);
            }
            break;
         case POLL_FINAL:
            // Without any history there are no results to resend, so the message is ignored.
            if (!manager.hasHistoricalPolls()) break;
            // Resends the results of the most recent historical poll, the last entry in the list.
            QuickPollHistory pollHist = (QuickPollHistory) manager.getHistoricalPolls().get(
               manager.getHistoricalPolls().size() - 1);
            manager.sendResults(pollHist.data);
            break;
      }
   }

   /**
    * The protocol handler received notice that the data has changed.
    * Send the appropriate update to other calculators.
    * @param e the event to process
    */
   public void pollStateChanged(final QuickPollEvent e)
   {
      // The event carries the state before the change; the manager holds the new one.
      State old = e.getState();
      State cur = manager.getState();

      log.log(Level.FINEST,
         String.format("new state: %s; old state: %s", cur, old));

      // Listening to the new poll's data is what delivers participantAdded for devices that join
      // later.
      if (old == State.STOPPED && cur == State.STARTED)
      {
         // a poll has started, so become listener to its QuickPollData
         e.getManager().getCurrentPoll().addListener(this);
      }
      else if (cur == State.STOPPED)
      {
         // Stops listening before sending the stop, so the finished poll's data no longer reaches
         // this handler.
         if (e.getPollData() != null)
         {
            // remove listener
            e.getPollData().removeListener(this);

            sendToAll(
               e.getPollData(),
               new StopMessage());
         }
      }
      else if (cur == State.PAUSED)
      {
         // poll pauses
         sendToAll(
            manager.getCurrentPoll(),
            new PauseMessage());
      }
      else if (cur == State.STARTED && old == State.PAUSED)
      {
         // poll resumes
         sendToAll(
            manager.getCurrentPoll(),
            new ResumeMessage());
      }
   }

   private void sendToAll(final QuickPollData data,
                          final QuickPollMessage message)
   {
      log.finest(String.format("sending %s to all", message.getClass()));
      sendTo(message, data.getParticipants());
   }

   /**
    * Sends a message to all of the sessions whose {@code Person} given
    * in {@code recipients}.
    * @param message the message to send
    * @param recipients the recipients of the message
    */
   private void sendTo(final QuickPollMessage message,
                       final Collection<Person> recipients)
   {
      log.finest(String.format("sending %s to %d recipients",
            message.getClass(),
            recipients.size()));

      // A SocketException for one recipient is logged and the loop goes on to the rest.
      for (Person p : recipients)
      {
         try
         {
            log.finest(String.format("sending %s to %s",
                  message,
                  p.getUserInfo().getUserName()));
            service.sendMessage(message, FileUtils.getUserSession(p));
         }
         catch (java.net.SocketException e)
         {
            log.log(Level.WARNING, "can't send message", e);
         }
      }
   }

   /**
    * The protocol handler sends a pollSendResults to the
    * collection of participants in the poll.
    * @param e the event to process
    */
   public void pollSendResults(final QuickPollEvent e)
   {
      final QuickPollData data = e.getPollData();

      // The tabulated bytes are sent together with the poll type id so devices can read them.
      byte[] reply = data.tabulateResponses();

      sendToAll(
         data,
         new FinalMessage(data.getPollType().getId(), reply));
   }

   /**
    * A new participant has been added to the roster.
    * Send the current poll, prompt, and responses
    * to that person's handheld calculator.
    * {@inheritDoc}
    */
   public void participantAdded(final Event e)
   {
      Person participant = e.getSession();
      try
      {
         // A late joiner needs the start message first. If paused, it then gets a pause so it ends
         // in the same state as the others. Nothing is sent while stopped.
         switch (manager.getState())
         {
            case STARTED:
               sendStart(participant, e.getData());
               break;
            case PAUSED:
               sendStart(participant, e.getData());
               sendPause(participant);
               break;
         }
      }
      catch (SocketException e2)
      {
         log.log(Level.WARNING, "can't send data", e2);
      }
   }

   /** No operation */
   public void responseChanged(final Event e) { }
   /** No operation */
   public void correctChanged(final Event e) { }

   /**
    * Produces a {@code QuickPollResponse} from a
    * {@code ResultMessage}.
    * @param result the message received from the calculator
    * @return a {@code QuickPollResponse} instance
    */
   private QuickPollResponse processResults(final ResultMessage result)
   {
      // A handle with no matching session gives a null user, and the response is dropped here.
      Person user =
         FileUtils.getPerson(
         ClassSession.getCurrent().findUserSessionByHandle(
         result.getSessionHandle()));

      if (user == null)
      {
         log.log(Level.WARNING, String.format(
            "invalid session handle for response 0x%x",
            result.getSessionHandle()));
         return null;
      }

      if (manager.getCurrentPoll().getPollType()
         == QuickPollType.OPEN_RESPONSE)
      {
         DBUSDeviceCode d =
            manager.getCurrentPoll().getDeviceCode();

         // Leading space tokens are removed before both tokenising and evaluating, so they affect
         // neither the stored token nor the number.
         byte[] rawData =
            TiCalc.removeLeadingSpaceTokens(d,
               result.getOpenResponse());

         EquationHandler eqHand = TiCalc.newEquationHandler(d,
            new ByteArrayInputStream(rawData));
         MathNumber val = null;

         // make token and math number
         TokenString token = TiCalc.newTokenString(d, rawData);
         // Evaluation is skipped only when the expression is both invalid and empty.
         if (eqHand.isValid() || !eqHand.isEmpty())
         {
            try
            {
               // Evaluation runs with no variables, so a response that names a variable gets no
               // numeric value.
               val = (MathNumber) eqHand.evaluate(new HashMap<>(),
                  TiCalc.getMathContext(d));
            }
            catch (Exception ex) { }
            // Infinite and NaN results are treated as having no number.
            if (val != null && (val.isInfinite() || val.isNaN()))
               val = null;
         }

         QuickPollNumber n;
         if (val == null) n = null; else n = new QuickPollNumber(val);

         return new OpenResponse(user,
                                 manager.getCurrentPoll(),
                                 token,
                                 n);
      }

      // Any poll type other than open response is handled as multiple choice, using the chosen
      // index.
      return new MultipleChoiceResponse(user,
                                        manager.getCurrentPoll(),
                                        result.getIndex());
   }

   private void sendStart(final Person p, final QuickPollData data)
      throws SocketException
   {
      log(Level.FINEST, p, "sending start");

      UserSession us = FileUtils.getUserSession(p);

      // translate device prompt
      String prompt = UnicodeToZ80Font.validateText(
         data.getDevicePrompt(),
         us.getDeviceID().getDeviceCode());

      service.sendMessage(
         new StartMessage(data.getPollType().getId(),
         data.getResubmitFlag() ? 0x01 : 0x00,
         UnicodeToZ80Font.alphaToUpper(
         us.getDeviceID().getDeviceCode(),
         TiCalc.newFontString(us.getDeviceID().getDeviceCode(),
         prompt))),
         us);
   }

   private void sendPause(final Person p) throws SocketException
   {
      log(Level.FINEST, p, "sending pause");

      UserSession u = FileUtils.getUserSession(p);
      service.sendMessage(new PauseMessage(), u);
   }

   /**
    * Prefixes each line with the session address of the given person.
    */
   private void log(final Level l, final Person p, final String m)
   {
      UserSession u = FileUtils.getUserSession(p);
      log.log(l, String.format(
         "[%s] %s", u.getAddress(), m));
   }
}
