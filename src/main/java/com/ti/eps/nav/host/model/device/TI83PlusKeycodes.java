package com.ti.eps.nav.host.model.device;

import com.ti.eps.calc.ti83Plus.Ti83PlusKeyCode;

/** Key codes of the TI-83 Plus keys the host presses through the network. */
public final class TI83PlusKeycodes
{
	public static final int KENTER = Ti83PlusKeyCode.KEY_ENTER;
	public static final int KCLEAR = Ti83PlusKeyCode.KEY_CLEAR;
	public static final int KQUIT = Ti83PlusKeyCode.KEY_QUIT;

	/**
	 * Private, so that the class only holds constants and is never instantiated.
	 */
	private TI83PlusKeycodes()
	{
	}
}
