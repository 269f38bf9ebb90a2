package com.ti.eps.nav.host.service.quickpoll;

import com.ti.eps.nav.host.service.InvalidMessageException;
import com.ti.eps.nav.host.service.Message;

/**
 * An abstract base class for quickpoll messages.
 *
 */
public abstract class QuickPollMessage implements Message
{
   public static enum Command
   {
      POLL_STOP(52, StopMessage.class),
      POLL_START(53, StartMessage.class),
      POLL_RESULT(54, ResultMessage.class),
      POLL_PAUSE(55, PauseMessage.class),
      POLL_RESUME(57, ResumeMessage.class),
      POLL_FINAL(58, FinalMessage.class);

      private byte cmd;
      private Class<? extends QuickPollMessage> msgClass;

      private Command(int cmd, Class<? extends QuickPollMessage> msgClass)
      {
         this.cmd = (byte) (cmd & 0xFF);
         this.msgClass = msgClass;
      }

      public byte command() { return cmd; }
      public Class<? extends QuickPollMessage> messageClass()
      { return msgClass; }

      /**
       * Returns null for an unknown command byte.
       */
      public static Command valueOf(byte b)
      {
         for (Command c : Command.values())
            if (c.cmd == b) return c;
         return null;
      }

      /**
       * Matches on the exact class; a subclass of a message class is not found.
       */
      public static Command valueOf(Class c)
      {
         for (Command x : Command.values())
            if (x.msgClass.equals(c)) return x;
         return null;
      }
   }

   protected Command command;

   public Command getCommand() { return command; }

   /**
    * Gets the byte-array representation of this message's data.
    * @return a {@code byte[]} representation of this message
    */
   public abstract byte[] toByteArray();

   /**
    * Initializes this message's data with the byte-array representation
    * of the data.
    * @param f a {@code byte[]} representation of this message's data.
    * @return itself
    */
   public abstract QuickPollMessage parse(final byte[] f);

   /**
    * Finds a sublcass with the protocol command
    * and creates the message data.
    * @param f the bytes that represent the message
    * @return an instance of the corresponding subclass
    * @throws InvalidMessageException if the data is invalid
    */
   public static QuickPollMessage parseMessage(final byte[] f)
      throws InvalidMessageException
   {
      if (f == null || f.length < 1)
         throw new InvalidMessageException(
            "quick poll message must be at least 1 byte");

      int index = 0;
      // An unknown command byte leaves cmd null. The call below then fails and is reported as
      // InvalidMessageException.
      Command cmd = Command.valueOf(f[index++]); // get the command
      try
      {
         // parse receives the whole array, command byte included, so subclasses read their data
         // from index 1.
         QuickPollMessage message = cmd.messageClass().newInstance().parse(f);
         message.command = cmd;
         return message;
      }
      catch (Exception e)
      {
         throw new InvalidMessageException("Can't create message instance", e);
      }
   }
}
