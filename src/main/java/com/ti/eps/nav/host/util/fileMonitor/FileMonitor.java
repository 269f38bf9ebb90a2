package com.ti.eps.nav.host.util.fileMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches directories for files being created, modified or deleted, by looking at them once a
 * second on a background thread, and tells each directory's listener. The files present when a
 * listener is added are taken as the starting state and are not reported.
 */
public final class FileMonitor
{
	private static final Logger log = Logger.getLogger(FileMonitor.class.getName());

	/** Time between two looks at the watched directories, in milliseconds */
	private static final long PERIOD = 1000;

	/** Watched directory of each listener */
	private static final Map<FileMonitorListener, Watch> watches = new HashMap<FileMonitorListener, Watch>();

	/**
	 * Created with the first listener and never cancelled. It is a daemon thread, so it does not
	 * keep the JVM running.
	 */
	private static Timer timer;

	private FileMonitor()
	{
	}

	/**
	 * Starts telling the listener about changes to the files in the directory. A listener watches
	 * one directory; adding it again replaces the directory it watched.
	 */
	public static synchronized void addFileMonitorListener(FileMonitorListener listener, File directory)
	{
		// The starting snapshot is taken here on the caller's thread, so files already present are
		// never reported as created.
		watches.put(listener, new Watch(directory));
		if (timer == null)
		{
			timer = new Timer("FileMonitor", true);
			// schedule with a period runs with a fixed delay: each look starts one PERIOD after
			// the previous one began, and late runs are not caught up in bursts.
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					checkAll();
				}
			}, PERIOD, PERIOD);
		}
	}

	/**
	 * Stops telling the listener about changes. Unknown listeners are ignored.
	 */
	public static synchronized void removeFileMonitorListener(FileMonitorListener listener)
	{
		watches.remove(listener);
	}

	private static void checkAll()
	{
		Map<FileMonitorListener, Watch> current;
		synchronized (FileMonitor.class)
		{
			// Copied under the lock so listeners run without holding it and may add or remove
			// listeners. A listener removed meanwhile can still get one last check from this copy.
			current = new HashMap<FileMonitorListener, Watch>(watches);
		}
		for (Map.Entry<FileMonitorListener, Watch> e : current.entrySet())
		{
			try
			{
				e.getValue().check(e.getKey());
			}
			catch (RuntimeException ex)
			{
				// one failing listener must not stop the others from being told
				log.log(Level.WARNING, "file monitor listener failed", ex);
			}
		}
	}

	/** One watched directory and the modification times of its files at the last look */
	private static final class Watch
	{
		private final File directory;

		private Map<File, Long> files;

		Watch(File directory)
		{
			this.directory = directory;
			this.files = list();
		}

		private Map<File, Long> list()
		{
			Map<File, Long> result = new HashMap<File, Long>();
			// listFiles returns null for a missing or unreadable directory. That counts as empty,
			// so every known file is then reported deleted.
			File[] children = directory.listFiles();
			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					result.put(children[i], Long.valueOf(children[i].lastModified()));
				}
			}
			return result;
		}

		void check(FileMonitorListener listener)
		{
			Map<File, Long> now = list();
			List<File> created = new ArrayList<File>();
			List<File> modified = new ArrayList<File>();
			for (Map.Entry<File, Long> e : now.entrySet())
			{
				Long before = files.get(e.getKey());
				// A file counts as changed only when its modification time differs from the last
				// look.
				if (before == null)
				{
					created.add(e.getKey());
				}
				else if (!before.equals(e.getValue()))
				{
					modified.add(e.getKey());
				}
			}
			List<File> deleted = new ArrayList<File>();
			for (Iterator<File> i = files.keySet().iterator(); i.hasNext();)
			{
				File f = i.next();
				if (!now.containsKey(f))
				{
					deleted.add(f);
				}
			}
			// The new state is stored before the listeners are told, so a listener that throws
			// does not get the same changes again.
			files = now;
			// The order is created, then modified, then deleted. Kinds with no files are not
			// reported.
			if (!created.isEmpty())
			{
				listener.filesCreated(new FileMonitorEvent(directory, created));
			}
			if (!modified.isEmpty())
			{
				listener.filesModified(new FileMonitorEvent(directory, modified));
			}
			if (!deleted.isEmpty())
			{
				listener.filesDeleted(new FileMonitorEvent(directory, deleted));
			}
		}
	}
}
