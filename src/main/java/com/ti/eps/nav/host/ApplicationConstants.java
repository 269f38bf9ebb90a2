package com.ti.eps.nav.host;

/**
 * Settings changed at run time from the debug toolkit.
 */
public final class ApplicationConstants
{
	/** 0 for none; higher values make services and dialogs report more (up to 4) */
	private static int debugLevel = 0;

	/** Which activity worker implementation handles activities: 1 or 2 */
	private static int activityWorker = 1;

	private ApplicationConstants()
	{
	}

	public static int getDebugLevel()
	{
		return debugLevel;
	}

	/**
	 * The level is stored as given, with nothing here holding it to the 0 to 4 range.
	 */
	public static void setDebugLevel(int level)
	{
		debugLevel = level;
	}

	public static int getActivityWorker()
	{
		return activityWorker;
	}

	/**
	 * The value is stored as given, with nothing here limiting it to 1 or 2.
	 */
	public static void setActivityWorker(int worker)
	{
		activityWorker = worker;
	}
}
