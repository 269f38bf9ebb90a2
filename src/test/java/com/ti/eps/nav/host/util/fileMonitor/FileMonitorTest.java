/*
 * Exercises the static FileMonitor registry against real temporary directories. A listener
 * registered for a directory gets filesCreated and filesDeleted events, which the anonymous
 * listeners turn into strings on a blocking queue, so the test thread can wait for each event with
 * a five-second bound. The second test shows that an exception thrown from one listener does not
 * stop events for a directory registered afterwards. Each test removes its listeners in finally,
 * so they are not called during later tests.
 */
package com.ti.eps.nav.host.util.fileMonitor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FileMonitorTest
{
	/** The student portfolio follows the files appearing in and leaving its folder. */
	@Test
	public void reportsCreatedAndDeletedFiles() throws Exception
	{
		File dir = Files.createTempDirectory("monitor").toFile();
		File old = new File(dir, "old.png");
		// old.png exists before the listener is registered, so the first expected event is the
		// creation of new.caf alone.
		old.createNewFile();
		// The listener is called away from the test thread, so a thread-safe queue carries its
		// reports. poll returns null on timeout, which makes a missing event fail the assertEquals
		// instead of hanging.
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		FileMonitorListener listener = new FileMonitorListener()
		{
			public void filesCreated(FileMonitorEvent e)
			{
				events.add("created " + names(e.getFiles()));
			}

			public void filesModified(FileMonitorEvent e)
			{
			}

			public void filesDeleted(FileMonitorEvent e)
			{
				events.add("deleted " + names(e.getFiles()));
			}
		};
		FileMonitor.addFileMonitorListener(listener, dir);
		try
		{
			new File(dir, "new.caf").createNewFile();
			assertEquals("created [new.caf]", events.poll(5, TimeUnit.SECONDS));
			old.delete();
			assertEquals("deleted [old.png]", events.poll(5, TimeUnit.SECONDS));
		}
		finally
		{
			FileMonitor.removeFileMonitorListener(listener);
		}
	}

	/** A listener that throws does not stop the other directories from being watched. */
	@Test
	public void keepsWatchingAfterAListenerThrows() throws Exception
	{
		File failingDir = Files.createTempDirectory("monitor").toFile();
		File dir = Files.createTempDirectory("monitor").toFile();
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		FileMonitorListener failing = new FileMonitorListener()
		{
			public void filesCreated(FileMonitorEvent e)
			{
				events.add("thrown");
				throw new IllegalStateException("listener fails");
			}

			public void filesModified(FileMonitorEvent e)
			{
			}

			public void filesDeleted(FileMonitorEvent e)
			{
			}
		};
		FileMonitorListener listener = new FileMonitorListener()
		{
			public void filesCreated(FileMonitorEvent e)
			{
				events.add("created " + names(e.getFiles()));
			}

			public void filesModified(FileMonitorEvent e)
			{
			}

			public void filesDeleted(FileMonitorEvent e)
			{
			}
		};
		FileMonitor.addFileMonitorListener(failing, failingDir);
		try
		{
			new File(failingDir, "bad.caf").createNewFile();
			// The failing listener records "thrown" before throwing, so this poll confirms it was
			// called and has raised its exception.
			assertEquals("thrown", events.poll(5, TimeUnit.SECONDS));
			// The second listener is registered only after that exception, so its event shows the
			// monitor still delivers after a listener throws.
			FileMonitor.addFileMonitorListener(listener, dir);
			new File(dir, "new.caf").createNewFile();
			assertEquals("created [new.caf]", events.poll(5, TimeUnit.SECONDS));
		}
		finally
		{
			FileMonitor.removeFileMonitorListener(failing);
			FileMonitor.removeFileMonitorListener(listener);
		}
	}

	/**
	 * Joins the file names with commas inside brackets. sb.length() > 1 becomes true once a name
	 * follows the bracket, so two files give [a.png,b.caf] and none give [].
	 */
	private static String names(List<File> files)
	{
		StringBuilder sb = new StringBuilder("[");
		for (File f : files)
		{
			sb.append(sb.length() > 1 ? "," : "").append(f.getName());
		}
		return sb.append("]").toString();
	}
}
