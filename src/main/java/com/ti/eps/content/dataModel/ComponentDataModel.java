package com.ti.eps.content.dataModel;

import java.awt.Image;
import java.util.Vector;

/**
 * A component (question) of a card: its text, optional image and answers. The item type names
 * the kind of question, e.g. "StandardResponseQuestion" (choices) or "ShortAnswerQuestion".
 */
public class ComponentDataModel {
	private String id;
	private String title;
	private String questionText;
	private Image image;
	private String itemType;
	/**
	 * 0 when never set. It is written as a number even then.
	 */
	private int responseType;
	private Vector answers = new Vector();

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	/**
	 * The answers: a {@link ChoiceAnswer} with an ID for each choice of a choice question; for a
	 * short-answer question its correct answers as ChoiceAnswers without ID, or one plain
	 * {@link Answer} when it has none.
	 */
	public Vector getAnswers() {
		// Returns the held vector itself, so a caller's changes show in the component.
		return answers;
	}

	public void setAnswers(Vector answers) {
		// Keeps the vector passed in, without copying it.
		this.answers = answers;
	}
}
