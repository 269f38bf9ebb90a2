package com.ti.eps.nav.host;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the application's texts in its one message bundle,
 * <code>com.ti.eps.nav.host.messages</code>, for the default locale.
 */
public final class MessageUtils
{
	/** Base name of the application's message bundle */
	private static final String BUNDLE = "com.ti.eps.nav.host.messages";

	/**
	 * Returned for a key the bundle does not hold. Callers compare against the literal "###", so
	 * this must stay the same interned string.
	 */
	private static final String MISSING = "###";

	private MessageUtils()
	{
	}

	/**
	 * Returns the text for the given key, or "###" when there is none.
	 * 
	 * @param key message key
	 * @return the text of the key
	 */
	public static String lookupMessage(String key)
	{
		try
		{
			// The bundle is asked for on each lookup, so a default locale changed at startup
			// (-bork, -lc) is honoured; ResourceBundle caches the loaded bundles itself.
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key gives the marker rather than an exception. A missing bundle does too,
			// since getBundle throws the same exception type.
			return MISSING;
		}
	}

	/**
	 * Returns the text for the given key with its {0}, {1}... placeholders replaced by the
	 * arguments, as {@link MessageFormat} does.
	 * 
	 * @param key message key
	 * @param args the values of the placeholders
	 * @return the formatted text
	 */
	public static String formatMessage(String key, Object... args)
	{
		// A missing key formats to "###". Single quotes in the text are MessageFormat escapes, so
		// a literal apostrophe has to be doubled in the bundle.
		return MessageFormat.format(lookupMessage(key), args);
	}

	/**
	 * Returns the mnemonic of the given key: the key code of the first character of its text
	 * (for example "F" gives KeyEvent.VK_F), or 0 when the key has no text.
	 * 
	 * @param key message key of the mnemonic
	 * @return a key code, 0 for none
	 */
	public static int lookupMnemonic(String key)
	{
		String text = lookupMessage(key);
		// A missing key and an empty text both mean no mnemonic.
		if (text == MISSING || text.length() == 0)
		{
			return 0;
		}
		// For letters and digits the upper-case character is its own virtual key code.
		return Character.toUpperCase(text.charAt(0));
	}
}
