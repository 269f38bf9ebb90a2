package com.ti.eps.nav.host.model.quickpoll;

import com.ti.eps.nav.host.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of quick poll. Each has the id the calculators know it by, and the labels of the
 * answers a calculator offers for it, in the order of the choice index it sends back. An open
 * response poll offers no choices.
 * <p>
 * The display name comes from the key <code>quickPoll.type.&lt;key&gt;.text</code>, the labels
 * from <code>quickPoll.type.&lt;key&gt;.answers</code> (separated by commas).
 */
public enum QuickPollType {
	/**
	 * Ids must stay unique and unchanged, since they travel in the calculator messages.
	 * valueOf(int) returns the first type whose id matches.
	 */
	MULTIPLE_CHOICE(1, "multipleChoice"),
	YES_NO(2, "yesNo"),
	TRUE_FALSE(3, "trueFalse"),
	OPEN_RESPONSE(4, "openResponse");

	private final int id;
	private final String key;

	private QuickPollType(int id, String key) {
		this.id = id;
		// Only the prefix is stored. getName and getAnswerLabels add ".text" and ".answers".
		this.key = "quickPoll.type." + key;
	}

	/**
	 * @return the id of the type in the messages to and from the calculators.
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name shown to the teacher.
	 */
	public String getName() {
		return MessageUtils.lookupMessage(key + ".text");
	}

	/**
	 * @return the labels of the answers, indexed by the calculators' choice index; empty for an
	 *         open response poll.
	 */
	public List<String> getAnswerLabels() {
		if (this == OPEN_RESPONSE) {
			return Collections.emptyList();
		}
		// The split does not trim, so blanks around the commas stay in the labels. The message
		// must list the labels in choice-index order.
		return Collections.unmodifiableList(Arrays.asList(
			MessageUtils.lookupMessage(key + ".answers").split(",")));
	}

	/**
	 * Finds a type by its id.
	 *
	 * @param id the id a calculator or an external client sent.
	 * @return the type, or null if no type has that id.
	 */
	public static QuickPollType valueOf(int id) {
		for (QuickPollType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
