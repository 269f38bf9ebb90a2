package com.ti.eps.nav.host.service.quickpoll;

/**
 * {@code [57]}: the host resumes a paused poll on the calculators.
 */
public class ResumeMessage extends QuickPollMessage
{
   public ResumeMessage()
   {
      command = Command.POLL_RESUME;
   }

   public byte[] toByteArray()
   {
      return new byte[] { command.command() };
   }

   public QuickPollMessage parse(final byte[] f)
   {
      // Only the command byte is used; the rest of the message is ignored.
      return this;
   }
}
