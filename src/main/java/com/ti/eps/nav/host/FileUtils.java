package com.ti.eps.nav.host;

import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

/**
 * File helpers, and the mapping between a logged-in user session and the roster person it
 * belongs to, used to name the files that person sends.
 */
public final class FileUtils
{
	private FileUtils()
	{
	}

	/**
	 * Deletes the given directory with everything under it. A plain file is deleted as well.
	 * 
	 * @param dir directory to delete
	 * @return true when the directory no longer exists
	 */
	public static boolean deleteDirTree(File dir)
	{
		// listFiles returns null for a plain file or an unreadable directory, so only readable
		// directories are descended into.
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				// Children go first because a directory must be empty before it can be deleted. A
				// child that fails shows up as the final delete failing.
				deleteDirTree(children[i]);
			}
		}
		// A directory that is already gone also counts as success.
		return dir.delete() || !dir.exists();
	}

	/**
	 * Copies a file, replacing the destination if it exists.
	 * 
	 * @param src file to copy
	 * @param dest the copy
	 * @throws IOException if the copy fails
	 */
	public static void filecopy(File src, File dest) throws IOException
	{
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Returns the file a sender's variable is saved to: <code>Last_First-name.ext</code> in the
	 * given directory.
	 */
	public static File generateFilename(String firstName, String lastName, String name,
			String extension, String directory)
	{
		// For example, first "Ann", last "Lee", name "PRGM" and extension "8xp" give
		// Lee_Ann-PRGM.8xp.
		return new File(directory, lastName + "_" + firstName + "-" + name + "." + extension);
	}

	/**
	 * Returns the given file when it does not exist yet; otherwise the first free name with
	 * "(1)", "(2)"... put before its extension, for example "a(1).8xp".
	 * 
	 * @param file wanted file
	 * @return a file that does not exist
	 */
	public static File generateUniqueFilename(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading dot as part of the base, so ".cfg" becomes ".cfg(1)" rather than
		// "(1).cfg".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File unique = file;
		for (int n = 1; unique.exists(); n++)
		{
			// Every try is built from the original base, so the names run a(1), a(2) and never
			// a(1)(2).
			unique = new File(file.getParentFile(), base + "(" + n + ")" + ext);
		}
		return unique;
	}

	/**
	 * Returns the person of the current class period logged in with the given session, or null
	 * when the period has no person with that user name.
	 */
	public static Person getPerson(UserSession session)
	{
		for (Iterator i = ClassSession.getCurrent().getPeriod().getPeople().iterator(); i.hasNext();)
		{
			Person person = (Person) i.next();
			// People with no user info never match.
			if ((person.getUserInfo() != null)
					&& session.getUserName().equals(person.getUserInfo().getUserName()))
			{
				return person;
			}
		}
		return null;
	}

	/**
	 * Returns the session the given person is logged in with in the current class session, or
	 * null.
	 */
	public static UserSession getUserSession(Person person)
	{
		return ClassSession.getCurrent().findUserSession(person.getUserInfo());
	}
}
