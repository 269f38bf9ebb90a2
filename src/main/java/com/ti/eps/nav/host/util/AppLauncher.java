package com.ti.eps.nav.host.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts external (add-in) programs.
 */
public final class AppLauncher
{
	private static final Logger log = Logger.getLogger(AppLauncher.class.getName());

	private AppLauncher()
	{
	}

	/**
	 * @param path path of the program
	 * @return true when the program file exists
	 */
	public static boolean isInstalled(String path)
	{
		return (path != null) && new File(path).isFile();
	}

	/**
	 * Starts the program with the given arguments in its own folder and returns at once; the
	 * program runs on by itself. A failure to start it is logged.
	 * 
	 * @param path path of the program
	 * @param args its arguments, or null for none
	 */
	public static void launch(String path, String[] args)
	{
		List<String> command = new ArrayList<String>();
		// The path goes first as the program. Each argument stays a separate element, so spaces
		// inside an argument need no quoting.
		command.add(path);
		if (args != null)
		{
			command.addAll(Arrays.asList(args));
		}
		try
		{
			// The path is made absolute before taking its parent, so a bare file name still gets a
			// working folder. inheritIO sends the program's output to this process's console.
			new ProcessBuilder(command).directory(new File(path).getAbsoluteFile().getParentFile())
					.inheritIO().start();
			log.fine("launched " + command);
		}
		catch (IOException e)
		{
			log.log(Level.WARNING, "cannot launch " + command, e);
		}
	}
}
