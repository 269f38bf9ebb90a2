package com.ti.eps.nav.host.model.quickpoll;

import com.ti.eps.nav.host.model.roster.Person;

import java.text.DateFormat;

/**
 * This is an abstract class encapsulating the details of a particular
 * response to a quick poll that has been given by a <code>Person</code>
 */
public abstract class QuickPollResponse implements Comparable<QuickPollResponse> {

	/**
	 * Subclasses supply the response value. This base class fixes who answered, the poll it
	 * belongs to, and when it was answered.
	 */
	protected final Person person;
	protected final QuickPollData parent;
	protected final PatDate timestamp;

	// cached result of formatTimestamp()
	private transient String formattedTimestamp;

	/**
	 * DateFormat is not thread safe. This shared instance assumes formatTimestamp is not called
	 * from several threads at once.
	 */
	private static final DateFormat DATE_FORMAT =
		DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	/**
	 * Constructor
	 *
	 * @param who <code>Person</code> giving response
	 * @param parent <code>QuickPollData</code> that this is a response to
	 */
	protected QuickPollResponse(Person who, QuickPollData parent) {
		this.person = who;
		this.parent = parent;
		// The timestamp is taken when the object is constructed, not when the response was
		// actually given.
		this.timestamp = new PatDate();
	}

	/**
	 * Gets the person giving the response
	 *
	 * @return the <code>Person</code>
	 */
	public Person getPerson() {
		return person;
	}

	/**
	 * Gets the time stamp for the response
	 *
	 * @return the <code>PatDate</code>
	 */
	public PatDate getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the time stamp for the response as a string representation
	 *
	 * @return the <code>String</code> representation of the timestamp
	 */
	public String formatTimestamp() {
		// Formatted once and then cached. The field is transient, so it is rebuilt after
		// deserialization.
		if (this.formattedTimestamp == null) {
			this.formattedTimestamp = DATE_FORMAT.format(timestamp);
		}
		return this.formattedTimestamp;
	}//formatTimestamp

	/**
	 * Gets the response fom the <code>Person</code>
	 *
	 * @return the <code>Object</code> representation of the reponse.
	 *
	 */
	public abstract Object getResponse();

	/**
	 * Gets the evaluated response fom the <code>Person</code>
	 *
	 * @return the <code>Object</code> representation of the evaluated reponse.
	 */
	public abstract Object getEvaluated();

	/**
	 * Gets the unique ID of the response
	 *
	 * @return the <code>Object</code> representation of the response ID.
	 *
	 */
	public abstract Object getResponseID();

	/**
	 * Gets the <code>String</code> representation of the response
	 * that can be used to compare two responses.
	 *
	 * @return a <code>String</code> representation<br>
	 * precondition: Strings returned by this method for the same question
	 * and different response objects are in the same case and/or format.
	 */
	protected abstract String comparableString();

	/**
	 * Compares this object to another <code>QuickPollResponse</code> for the
	 * purposes of sorting.
	 *
	 * @param otherResponse - the object to compare this to.
	 * @return this.comparableString().compareTo(otherResponse.comparableString())
	 */
	public int compareTo(QuickPollResponse otherResponse) {
		// Throws NullPointerException if either comparable string is null. Ordering is case
		// sensitive, so subclasses must normalise case themselves.
		return this.comparableString().compareTo(
				otherResponse.comparableString());
	}//compareTo(QuickPollResponse)

}//QuickPollResponse
