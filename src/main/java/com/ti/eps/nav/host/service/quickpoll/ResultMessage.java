package com.ti.eps.nav.host.service.quickpoll;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * {@code [54][session handle u32 BE][poll type id][answer]}: a calculator's response. The answer
 * is the index of the choice, one byte, or for an open response the tokens typed, to the end of
 * the message.
 */
public class ResultMessage extends QuickPollMessage
{
   private int sessionHandle;
   private int pollType;
   private byte[] answer;

   public ResultMessage()
   {
      command = Command.POLL_RESULT;
   }

   public int getSessionHandle() { return sessionHandle; }

   public int getPollType() { return pollType; }

   /**
    * @return the index of the choice picked.
    */
   public int getIndex() { return answer[0] & 0xFF; }

   /**
    * @return the tokens of an open response.
    */
   public byte[] getOpenResponse() { return answer.clone(); }

   public byte[] toByteArray()
   {
      // 6 is the command byte, the 4-byte handle and the type byte.
      return ByteBuffer.allocate(6 + answer.length).put(command.command())
         .putInt(sessionHandle).put((byte) pollType).put(answer).array();
   }

   public QuickPollMessage parse(final byte[] f)
   {
      // Needs at least 6 bytes: command, handle in big-endian order (ByteBuffer's default), and
      // type. Shorter input throws from getInt or get.
      ByteBuffer b = ByteBuffer.wrap(f, 1, f.length - 1);
      sessionHandle = b.getInt();
      pollType = b.get() & 0xFF;
      answer = Arrays.copyOfRange(f, 6, f.length);
      return this;
   }

   public String toString()
   {
      return String.format("ResultMessage[handle 0x%x, type %d, %d bytes]",
         sessionHandle, pollType, answer.length);
   }
}
