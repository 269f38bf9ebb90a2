package com.ti.eps.content.dataModel;

/**
 * An answer with a text: a choice of a choice question (with an ID such as "A"), or an accepted
 * answer of a short-answer question (no ID).
 */
public class ChoiceAnswer extends Answer {
	private final String text;
	private boolean correct;
	private String id;

	public ChoiceAnswer(String text, boolean correct) {
		this.text = text;
		this.correct = correct;
	}

	/**
	 * Set only through the constructor.
	 */
	public String getText() {
		return text;
	}

	public boolean isCorrect() {
		return correct;
	}

	/**
	 * Short-answer answers are created with true. A choice's flag comes from whether its ID is
	 * among the item's correct values.
	 */
	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	/**
	 * Null for a short answer. Callers tell a choice from a short answer by this alone.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
