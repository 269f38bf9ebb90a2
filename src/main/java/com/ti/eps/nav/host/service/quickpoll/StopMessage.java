package com.ti.eps.nav.host.service.quickpoll;

/**
 * {@code [52]}: the host ends the poll on the calculators; a teacher's calculator may end
 * the poll with it too.
 */
public class StopMessage extends QuickPollMessage
{
   public StopMessage()
   {
      command = Command.POLL_STOP;
   }

   public byte[] toByteArray()
   {
      return new byte[] { command.command() };
   }

   public QuickPollMessage parse(final byte[] f)
   {
      // Only the command byte matters; anything after it is ignored.
      return this;
   }
}
