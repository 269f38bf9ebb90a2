package com.ti.eps.nav.host.model.quickpoll;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.model.roster.Person;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * One quick poll: its question, the answers it offers, the people taking part and their
 * responses, and the answer marked correct. Responses come in on the message service's threads
 * while the dialog reads them, so the state is guarded by the object's lock; listeners are told
 * outside it.
 */
public class QuickPollData {

	/**
	 * The most characters of the prompt a calculator shows.
	 */
	public static final int MAX_QP_DEVICE_CHARS = 48;

	/**
	 * Tells of a participant added to a poll, a response received or changed, and a change of the
	 * correct answer.
	 */
	public interface Listener extends EventListener {
		public void participantAdded(Event event);

		public void responseChanged(Event event);

		public void correctChanged(Event event);
	}

	/**
	 * A change of a poll, with the person it concerns (null for a change of the correct answer).
	 */
	public static class Event {
		private final QuickPollData data;
		private final Person session;

		Event(QuickPollData data, Person session) {
			this.data = data;
			this.session = session;
		}

		public QuickPollData getData() {
			return data;
		}

		public Person getSession() {
			return session;
		}
	}

	private static final Logger log = Logger.getLogger(QuickPollData.class.getName());

	private final QuickPollType pollType;
	private final String prompt;
	private final Image questionImage;
	private final boolean showCorrect;
	private final DBUSDeviceCode deviceCode;
	private List<String> answerLabels;
	private boolean resubmit;
	private boolean historical;
	private String correct;
	/**
	 * Keeps join order, and a person added twice is kept once.
	 */
	private final Set<Person> participants = new LinkedHashSet<Person>();
	private final Map<Person, QuickPollResponse> responses =
		new LinkedHashMap<Person, QuickPollResponse>();
	/**
	 * Firing iterates a snapshot without taking the poll's lock; a listener added while an event
	 * is being fired is not told that event.
	 */
	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	/**
	 * Creates a poll whose answers are those of its type.
	 *
	 * @param pollType the kind of poll.
	 * @param prompt the question; null for a poll a teacher's calculator started, which has
	 *            none.
	 * @param questionImage an image shown with the question, or null.
	 * @param htmlPage a page showing the question; the host shows none, so it is not kept.
	 * @param resubmit true if students may change their response.
	 * @param showCorrect true if the results sent to the calculators mark the correct answer.
	 * @param deviceCode the kind of calculator the class uses.
	 */
	public QuickPollData(QuickPollType pollType, String prompt, Image questionImage,
			String htmlPage, boolean resubmit, boolean showCorrect, DBUSDeviceCode deviceCode) {
		this.pollType = pollType;
		this.prompt = prompt;
		this.questionImage = questionImage;
		this.resubmit = resubmit;
		this.showCorrect = showCorrect;
		this.deviceCode = deviceCode;
		// This starts as the type's labels; setAnswerLabels may replace them.
		this.answerLabels = pollType.getAnswerLabels();
	}

	/**
	 * Copies the question, answers, settings and correct answer of a poll, without its
	 * participants, responses and listeners.
	 */
	public QuickPollData(QuickPollData other) {
		// The htmlPage is passed as null because the constructor doesn't keep it.
		this(other.pollType, other.prompt, other.questionImage, null, other.getResubmitFlag(),
			other.showCorrect, other.deviceCode);
		// Takes other's lock so the labels and the correct answer are read as one consistent pair.
		synchronized (other) {
			answerLabels = other.answerLabels;
			correct = other.correct;
		}
	}

	public QuickPollType getPollType() {
		return pollType;
	}

	public String getPrompt() {
		return prompt;
	}

	/**
	 * @return the prompt as far as a calculator shows it; empty if there is none.
	 */
	public String getDevicePrompt() {
		if (prompt == null) {
			return "";
		}
		// For example, a 60-character prompt is cut to its first 48 characters.
		return prompt.length() > MAX_QP_DEVICE_CHARS ? prompt.substring(0, MAX_QP_DEVICE_CHARS)
			: prompt;
	}

	public Image getQuestionImage() {
		return questionImage;
	}

	public DBUSDeviceCode getDeviceCode() {
		return deviceCode;
	}

	/**
	 * A poll started from a teacher's calculator has no prompt; the host's polls always have
	 * one, if only an empty one.
	 */
	public boolean isDeviceInitiated() {
		return prompt == null;
	}

	/**
	 * @return the texts of the answers offered, in the order of the choice index.
	 */
	public synchronized List<String> getAnswerLabels() {
		return answerLabels;
	}

	/**
	 * Sets the texts of the answers, for a poll made from an assessment question.
	 */
	public synchronized void setAnswerLabels(List<String> labels) {
		answerLabels = labels;
	}

	public synchronized boolean getResubmitFlag() {
		return resubmit;
	}

	public synchronized void setResubmitFlag(boolean resubmit) {
		this.resubmit = resubmit;
	}

	public synchronized boolean isHistorical() {
		return historical;
	}

	public synchronized void setHistorical(boolean historical) {
		this.historical = historical;
	}

	/**
	 * Adds the people to the poll; each is told the poll through <code>participantAdded</code>.
	 */
	public void addSessions(Collection<Person> people) {
		for (Person p : people) {
			addSession(p);
		}
	}

	/**
	 * Adds a person to the poll. A person already taking part (who logged in again) is told the
	 * poll again.
	 */
	public void addSession(Person person) {
		synchronized (this) {
			// A repeated person leaves the set unchanged, but the event below still fires.
			participants.add(person);
		}
		// Listeners are told outside the lock, so a listener that calls back into this poll, or
		// runs slowly, doesn't hold up the threads delivering responses.
		Event e = new Event(this, person);
		for (Listener l : listeners) {
			l.participantAdded(e);
		}
	}

	public synchronized Collection<Person> getParticipants() {
		return new ArrayList<Person>(participants);
	}

	public synchronized Integer getTotalParticipants() {
		return participants.size();
	}

	/**
	 * Records a response. A person's later response replaces the earlier one only if the poll
	 * allows resubmission; otherwise it is dropped.
	 *
	 * @param response the response, or null (from an unknown session), which is ignored.
	 */
	public void addResponse(QuickPollResponse response) {
		if (response == null) {
			return;
		}
		Person person = response.getPerson();
		synchronized (this) {
			// The check and the put share one lock, so two early responses from one person can't
			// both be kept when resubmission is off.
			if (!resubmit && responses.containsKey(person)) {
				log.fine("resubmission not allowed, response dropped");
				return;
			}
			// Replacing an existing key keeps its place in the LinkedHashMap, so the order stays
			// that of each person's first response.
			responses.put(person, response);
		}
		Event e = new Event(this, person);
		for (Listener l : listeners) {
			l.responseChanged(e);
		}
	}

	/**
	 * @return a copy of the responses by person, in the order they first came.
	 */
	public synchronized Map<Person, QuickPollResponse> getResponses() {
		return new LinkedHashMap<Person, QuickPollResponse>(responses);
	}

	public synchronized QuickPollResponse getResponse(Person person) {
		return responses.get(person);
	}

	public synchronized boolean hasResponded(Person person) {
		return responses.containsKey(person);
	}

	public synchronized int getTotalResponses() {
		return responses.size();
	}

	/**
	 * @return the response marked correct, or null.
	 */
	public synchronized String getCorrect() {
		return correct;
	}

	/**
	 * Marks a response correct, or clears the mark if it is the one marked.
	 */
	public void setCorrect(String response, boolean isCorrect) {
		synchronized (this) {
			if (isCorrect) {
				correct = response;
			}
			else if (response != null && response.equals(correct)) {
				correct = null;
			}
			else {
				// Nothing changed, so no event is fired.
				return;
			}
		}
		fireCorrectChanged();
	}

	public void clearCorrect() {
		synchronized (this) {
			if (correct == null) {
				return;
			}
			correct = null;
		}
		fireCorrectChanged();
	}

	public synchronized boolean isCorrect(String response) {
		return correct != null && correct.equals(response);
	}

	/**
	 * A response is correct if its text, or for an open response that evaluates to a number its
	 * decimal form, is the one marked.
	 */
	public synchronized boolean isCorrect(QuickPollResponse response) {
		if (correct == null || response == null) {
			return false;
		}
		if (correct.equals(response.getResponse().toString())) {
			return true;
		}
		// Only open responses evaluate to a value here (a choice's value is null), so the cast is
		// reached only for them.
		return response.getEvaluated() != null
			&& correct.equals(((OpenResponse) response).getDecimalEvaluatedString());
	}

	private void fireCorrectChanged() {
		Event e = new Event(this, null);
		for (Listener l : listeners) {
			l.correctChanged(e);
		}
	}

	/**
	 * Adds a listener unless it listens already.
	 */
	public void addListener(Listener l) {
		// Prevents one listener being told each event twice.
		listeners.addIfAbsent(l);
	}

	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	/**
	 * Tabulates the responses for the results sent to the calculators:
	 * <code>[n][count u16 BE]*n[responses u16 BE][correct]</code>, with n the number of
	 * answers (0 for an open response poll), a count per answer, the number of responses, and
	 * the index of the correct answer, or 0xFF if none is marked or the poll doesn't show it.
	 */
	public synchronized byte[] tabulateResponses() {
		// A response that matches no label counts only in the total. For example, three answers
		// with counts 2, 0, 1 and index 1 marked give 03 0002 0000 0001 0003 01, which is 10
		// bytes.
		int[] counts = new int[answerLabels.size()];
		for (QuickPollResponse r : responses.values()) {
			int i = answerLabels.indexOf(r.getResponse());
			if (i >= 0) {
				counts[i]++;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the low byte is written, so the answer count must stay below 256.
		out.write(counts.length);
		for (int c : counts) {
			writeUShort(out, c);
		}
		writeUShort(out, responses.size());
		// A mark that names no label gives -1, and so 0xFF is written.
		int correctIndex = answerLabels.indexOf(correct);
		// An index of 255 would read as 0xFF, meaning no correct answer.
		out.write(showCorrect && correctIndex >= 0 ? correctIndex : 0xFF);
		return out.toByteArray();
	}

	/**
	 * Writes big-endian and keeps only the low 16 bits: 300 gives 0x01 0x2C.
	 */
	private static void writeUShort(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
	}
}
