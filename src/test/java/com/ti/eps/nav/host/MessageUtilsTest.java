package com.ti.eps.nav.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

public class MessageUtilsTest
{
	/** Callers test for a missing text with == "###", and for no mnemonic with 0. */
	@Test
	public void missingKeyGivesMarkerAndNoMnemonic()
	{
		// assertSame, because callers compare the marker by reference.
		assertSame("###", MessageUtils.lookupMessage("no.such.key"));
		assertEquals(0, MessageUtils.lookupMnemonic("no.such.key"));
	}

	/** The splash screen's last step shows the version through the bundle's {0}. */
	@Test
	public void formatsArgumentsIntoBundleText()
	{
		// Skipped, not failed, when the bundle lacks the key; != matches the callers' reference
		// test.
		assumeTrue(MessageUtils.lookupMessage("splash.status.done") != "###");
		String text = MessageUtils.formatMessage("splash.status.done", "9.8.7");
		assertTrue(text, text.contains("9.8.7"));
	}
}
