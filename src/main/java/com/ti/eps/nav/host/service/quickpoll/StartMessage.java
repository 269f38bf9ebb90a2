package com.ti.eps.nav.host.service.quickpoll;

import com.ti.eps.calc.dbus.FontString;

import java.util.Arrays;

/**
 * {@code [53][poll type id][flags][prompt]}: the host starts a poll on a calculator, with the
 * prompt in the calculator's font to the end of the message; flag bit 0 allows resubmission. A
 * teacher's calculator starts a poll with it too.
 */
public class StartMessage extends QuickPollMessage
{
   private int pollType;
   private int flags;
   private byte[] prompt;

   /**
    * Creates an empty message, filled by {@link #parse(byte[])}.
    */
   public StartMessage()
   {
      command = Command.POLL_START;
   }

   public StartMessage(int pollType, int flags, FontString prompt)
   {
      this();
      this.pollType = pollType;
      this.flags = flags;
      this.prompt = prompt.toBytes();
   }

   public int getPollType() { return pollType; }

   public int getFlags() { return flags; }

   public byte[] toByteArray()
   {
      // Three header bytes: command, poll type and flags; only the low 8 bits of type and flags
      // are kept.
      byte[] b = new byte[3 + prompt.length];
      b[0] = command.command();
      b[1] = (byte) pollType;
      b[2] = (byte) flags;
      System.arraycopy(prompt, 0, b, 3, prompt.length);
      return b;
   }

   public QuickPollMessage parse(final byte[] f)
   {
      // Needs at least 3 bytes, or the array index throws; a 3-byte message gives an empty prompt.
      pollType = f[1] & 0xFF;
      flags = f[2] & 0xFF;
      prompt = Arrays.copyOfRange(f, 3, f.length);
      return this;
   }
}
