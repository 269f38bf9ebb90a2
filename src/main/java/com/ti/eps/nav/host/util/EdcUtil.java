package com.ti.eps.nav.host.util;

/**
 * Names belonging to assessment (.edc) files sent to the devices.
 */
public final class EdcUtil
{
	/** Longest name of a device variable */
	private static final int MAX_NAME_LENGTH = 8;

	/** Last character of the name of an assessment's use file */
	private static final char USE_FILE_SUFFIX = 'U';

	private EdcUtil()
	{
	}

	/**
	 * Returns the name of the application variable in which a device keeps the answers (the use
	 * file) to the assessment sent as the given application variable: the assessment's name, cut
	 * to leave room, followed by "U". For example "QUIZ1" gives "QUIZ1U" and "ALGEBRA1" gives
	 * "ALGEBRAU".
	 * 
	 * @param appVarName name of the assessment's application variable
	 * @return name of its use file
	 */
	public static String getUseFileAppVarName(String appVarName)
	{
		// A name of exactly 8 characters is cut too, because adding "U" would make 9. A null name
		// throws.
		String base = appVarName.length() < MAX_NAME_LENGTH ? appVarName : appVarName.substring(0,
				MAX_NAME_LENGTH - 1);
		return base + USE_FILE_SUFFIX;
	}
}
