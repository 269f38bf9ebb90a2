package com.ti.eps.nav.host.service.quickpoll;

import java.util.Arrays;

/**
 * {@code [58][poll type id][results]}: the host sends the tabulated results of a poll (see
 * {@code QuickPollData.tabulateResponses}). A teacher's calculator sends {@code [58]} alone to
 * have the results of the last poll sent again.
 */
public class FinalMessage extends QuickPollMessage
{
   private int pollType;
   private byte[] results;

   public FinalMessage()
   {
      command = Command.POLL_FINAL;
   }

   public FinalMessage(int pollType, byte[] results)
   {
      this();
      this.pollType = pollType;
      this.results = results;
   }

   public byte[] toByteArray()
   {
      // Needs results to be non-null, as set by the two-argument constructor or by parse; the
      // no-argument constructor leaves it null.
      byte[] b = new byte[2 + results.length];
      b[0] = command.command();
      // Only the low 8 bits of the poll type are kept; parse reads it back as 0 to 255.
      b[1] = (byte) pollType;
      System.arraycopy(results, 0, b, 2, results.length);
      return b;
   }

   public QuickPollMessage parse(final byte[] f)
   {
      // A bare [58] from a teacher's calculator parses to poll type 0 and empty results.
      pollType = f.length > 1 ? f[1] & 0xFF : 0;
      results = f.length > 2 ? Arrays.copyOfRange(f, 2, f.length) : new byte[0];
      return this;
   }
}
