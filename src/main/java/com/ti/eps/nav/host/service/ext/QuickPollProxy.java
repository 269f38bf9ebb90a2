/*
 * Turns one-byte external commands into QuickPoll actions. START builds a poll from the request
 * bytes and hands it to the QuickPollManager singleton. STOP closes the QuickPoll dialog if it is
 * showing. PAUSE and RESUME go to the manager. Any exception from a request is logged as a warning
 * and is not passed on to the caller.
 */
package com.ti.eps.nav.host.service.ext;

import com.ti.eps.nav.host.gui.quickpoll.QuickPollDialog;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Image;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An external interface proxy for QuickPoll.
 *
 */
public class QuickPollProxy extends AbstractExternalProxy
{
   private static final Logger log = Logger.getLogger("ext.QuickPollProxy");

   public static final int ID = 6;

   private enum Command
   {
      START(1),
      STOP(2),
      PAUSE(3),
      RESUME(4);

      final byte command;

      private Command(int command)
      {
         // The command is kept as a byte so it can be compared directly with the incoming command
         // byte.
         this.command = (byte) (command & 0xFF);
      }

      /**
       * Returns null for a byte that matches no constant.
       */
      static Command valueOf(byte command)
      {
         for (Command c : Command.values())
         {
            if (c.command == command) return c;
         }
         return null;
      }
   }

   public void processCommand(byte command, ByteBuffer data,
                              SocketAddress source)
   {
      QuickPollManager manager = QuickPollManager.getInstance();
      try
      {
         // For an unknown byte, valueOf gives null and the switch throws a NullPointerException.
         // The catch below logs it.
         switch (Command.valueOf(command))
         {
            case START:
               QuickPollData qpd = createPoll(data);
               manager.startPoll(qpd);
               break;
            case STOP:
               QuickPollDialog d = QuickPollDialog.getInstance();
               if (d.isShowing()) d.close();
               break;
            case PAUSE:
               manager.pausePoll();
               break;
            case RESUME:
               manager.resumePoll();
               break;

         }
      }
      catch (Exception e)
      {
         log.log(Level.WARNING, "client caused exception", e);
      }
   }

   /**
    * Buffer format: one byte of poll type, one resubmit byte (any value above zero means true),
    * then two-byte chars that make up the device prompt.
    */
   private QuickPollData createPoll(ByteBuffer p)
   {
      QuickPollType pollType = QuickPollType.valueOf(p.get());
      boolean resubmit = p.get() > 0;
      StringBuilder sb = new StringBuilder();
      // An odd byte left at the end makes getChar throw BufferUnderflowException, which
      // processCommand logs.
      while (p.hasRemaining())
         sb.append(p.getChar());

      // The poll has no image or answers, and correct answers are not shown. The device code comes
      // from the current class session's period.
      return new QuickPollData(pollType,
         sb.toString(), // default devicePrompt
         (Image) null, // pollPrompt
         (String) null, // answers
         resubmit,
         false, // showCorrect
         ClassSession.getCurrent().getPeriod().getDeviceCode());
   }
}
