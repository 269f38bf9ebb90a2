/*
 * Stand-in for com.ti.xml.binder.bind.PCData of the outside XML binder library, which is not
 * available. Written from its callers (NavTransfer) only.
 */
package com.ti.xml.binder.bind;

/**
 * Character data found between the elements of a mixed-content element.
 */
public class PCData {
	private final String chars;

	public PCData(String chars) {
		this.chars = chars;
	}

	public String getChars() {
		return chars;
	}
}
