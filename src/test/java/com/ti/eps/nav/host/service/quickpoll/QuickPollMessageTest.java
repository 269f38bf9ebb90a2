package com.ti.eps.nav.host.service.quickpoll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.nav.host.service.InvalidMessageException;

import org.junit.Test;

/**
 * The quick poll messages as the calculators send and receive them.
 */
public class QuickPollMessageTest {

	@Test
	public void startAndResultParsedAndWrittenBack() throws InvalidMessageException {
		byte[] start = { 53, 4, 1, 'H', 'I' };
		StartMessage s = (StartMessage) QuickPollMessage.parseMessage(start);
		assertEquals(4, s.getPollType());
		assertEquals(1, s.getFlags());
		assertArrayEquals(start, s.toByteArray());

		byte[] choice = { 54, 0, 0, 1, 2, 1, 2 };
		ResultMessage r = (ResultMessage) QuickPollMessage.parseMessage(choice);
		assertEquals(0x102, r.getSessionHandle());
		assertEquals(2, r.getIndex());
		assertArrayEquals(choice, r.toByteArray());

		byte[] open = { 54, 0, 0, 0, 7, 4, 0x31, 0x70, 0x32 };
		r = (ResultMessage) QuickPollMessage.parseMessage(open);
		assertArrayEquals(new byte[] { 0x31, 0x70, 0x32 }, r.getOpenResponse());
	}

	@Test
	public void hostMessagesWritten() throws InvalidMessageException {
		assertArrayEquals(new byte[] { 52 }, new StopMessage().toByteArray());
		assertArrayEquals(new byte[] { 55 }, new PauseMessage().toByteArray());
		assertArrayEquals(new byte[] { 57 }, new ResumeMessage().toByteArray());
		assertArrayEquals(new byte[] { 58, 1, 2, 0, 3, 0, 1, 0, 4, -1 },
			new FinalMessage(1, new byte[] { 2, 0, 3, 0, 1, 0, 4, -1 }).toByteArray());
		assertTrue(QuickPollMessage.parseMessage(new byte[] { 52 }) instanceof StopMessage);
	}

	@Test(expected = InvalidMessageException.class)
	public void unknownOpcodeRefused() throws InvalidMessageException {
		QuickPollMessage.parseMessage(new byte[] { 56 });
	}
}
