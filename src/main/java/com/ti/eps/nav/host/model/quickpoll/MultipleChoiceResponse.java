package com.ti.eps.nav.host.model.quickpoll;

import com.ti.eps.nav.host.model.roster.Person;

/**
 * A response that picks one of the answers of a poll by its index. The response is the poll's
 * label of that answer (the text of the choice); its ID is the label the poll type gives the
 * index (e.g. "B"), as the saved results name the choices.
 */
public class MultipleChoiceResponse extends QuickPollResponse {

	private final int index;

	public MultipleChoiceResponse(Person who, QuickPollData parent, int index) {
		super(who, parent);
		this.index = index;
	}

	@Override
	public Object getResponse() {
		// The index must lie within the poll's current answer labels, or List.get throws
		// IndexOutOfBoundsException.
		return parent.getAnswerLabels().get(index);
	}

	/**
	 * A choice is not evaluated.
	 */
	@Override
	public Object getEvaluated() {
		return null;
	}

	@Override
	public Object getResponseID() {
		return parent.getPollType().getAnswerLabels().get(index);
	}

	/**
	 * Sorts by the position of the choice.
	 */
	@Override
	protected String comparableString() {
		// Pads to three digits so string order follows index order up to 999: 2 gives "002", which
		// sorts before 10's "010".
		return String.format("%03d", index);
	}
}
