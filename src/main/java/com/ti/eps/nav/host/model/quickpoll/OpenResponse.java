package com.ti.eps.nav.host.model.quickpoll;

import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.nav.host.model.roster.Person;

/**
 * A response typed on the calculator: its tokens, shown as text, and the number they evaluate
 * to where they form an expression.
 */
public class OpenResponse extends QuickPollResponse {

	private final TokenString tokens;
	private final QuickPollNumber number;

	/**
	 * @param who the person who answered.
	 * @param parent the poll answered.
	 * @param tokens the tokens typed.
	 * @param number their value, or null if they don't evaluate to a number.
	 */
	public OpenResponse(Person who, QuickPollData parent, TokenString tokens,
			QuickPollNumber number) {
		super(who, parent);
		this.tokens = tokens;
		this.number = number;
	}

	/**
	 * @return the text of the tokens.
	 */
	@Override
	public Object getResponse() {
		// The constructor does not check tokens, so they must be non-null or this throws
		// NullPointerException.
		return tokens.toString();
	}

	/**
	 * @return the <code>MathNumber</code> the response evaluates to, or null.
	 */
	@Override
	public Object getEvaluated() {
		return number == null ? null : number.getValue();
	}

	@Override
	public Object getResponseID() {
		// The typed text is its own ID, so responses with the same text share one ID.
		return getResponse();
	}

	/**
	 * @return the value as the number writes itself, or an empty string if there is none.
	 */
	public String getEvaluatedString() {
		return number == null ? "" : number.toString();
	}

	/**
	 * @return the value as a decimal, or an empty string if there is none.
	 */
	public String getDecimalEvaluatedString() {
		// The decimal form is what QuickPollData.isCorrect compares with the marked answer,
		// besides the text.
		return number == null ? "" : number.toDecimalString();
	}

	/**
	 * The text, upper-cased: calculator letters have one case.
	 */
	@Override
	protected String comparableString() {
		return tokens.toString().toUpperCase();
	}
}
