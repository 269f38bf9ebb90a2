package com.ti.eps.nav.host.model.quickpoll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.util.Arrays;

import org.junit.Test;

/**
 * Responses gathered into a poll: counted per student, replaced only where resubmission is
 * allowed, and tabulated for the calculators.
 */
public class QuickPollDataTest {

	private final Student ann = new Student(new PersonName("Ann", "A", "Ann"), new UserInfo("ann", "1"));
	private final Student bob = new Student(new PersonName("Bob", "B", "Bob"), new UserInfo("bob", "2"));

	private QuickPollData poll(boolean resubmit) {
		QuickPollData data = new QuickPollData(QuickPollType.MULTIPLE_CHOICE, "Which?", null, null,
			resubmit, true, null);
		data.setAnswerLabels(Arrays.asList("A", "B", "C"));
		data.addSessions(Arrays.asList(ann, bob));
		return data;
	}

	@Test
	public void answersOfTwoStudentsCountedAndTabulated() {
		QuickPollData data = poll(false);
		data.addResponse(new MultipleChoiceResponse(ann, data, 1));
		data.addResponse(new MultipleChoiceResponse(bob, data, 1));
		data.setCorrect("B", true);
		assertEquals(2, data.getTotalResponses());
		assertEquals(Integer.valueOf(2), data.getTotalParticipants());
		assertArrayEquals(new byte[] { 3, 0, 0, 0, 2, 0, 0, 0, 2, 1 }, data.tabulateResponses());
	}

	@Test
	public void repeatedAnswerReplacesOnlyWhereResubmissionAllowed() {
		QuickPollData data = poll(true);
		data.addResponse(new MultipleChoiceResponse(ann, data, 0));
		data.addResponse(new MultipleChoiceResponse(ann, data, 2));
		assertEquals(1, data.getTotalResponses());
		assertEquals("C", data.getResponse(ann).getResponse());

		data = poll(false);
		QuickPollResponse first = new MultipleChoiceResponse(ann, data, 0);
		data.addResponse(first);
		data.addResponse(new MultipleChoiceResponse(ann, data, 2));
		assertSame(first, data.getResponse(ann));
	}
}
