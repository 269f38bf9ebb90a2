package com.ti.eps.nav.host.service.quickpoll;

/**
 * {@code [55]}: the host pauses the poll on the calculators, which then take no responses
 * until it resumes.
 */
public class PauseMessage extends QuickPollMessage
{
   public PauseMessage()
   {
      command = Command.POLL_PAUSE;
   }

   public byte[] toByteArray()
   {
      return new byte[] { command.command() };
   }

   public QuickPollMessage parse(final byte[] f)
   {
      // Only the command byte matters; any bytes after it are ignored.
      return this;
   }
}
