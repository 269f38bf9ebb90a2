package com.ti.eps.nav.host;

import java.util.Random;

/**
 * Random values for names of temporary files and folders.
 */
public final class RandomUtils
{
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * One generator is shared by all callers. java.util.Random can be called from several threads
	 * at once.
	 */
	private static final Random random = new Random();

	private RandomUtils()
	{
	}

	/**
	 * Returns a string of lower-case letters and digits, usable in a file name.
	 * 
	 * @param length number of characters
	 * @return the random string
	 */
	public static String generateRandomString(int length)
	{
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			// Each of the 36 characters is equally likely. A length of 0 gives an empty string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
