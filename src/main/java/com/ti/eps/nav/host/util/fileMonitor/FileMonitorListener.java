package com.ti.eps.nav.host.util.fileMonitor;

/**
 * Told about changes to the files of a watched directory. The methods are called on the
 * monitor's own thread.
 */
public interface FileMonitorListener
{
	/**
	 * Called on the timer thread. A throw is logged and skips this listener's other calls for that
	 * look.
	 */
	void filesCreated(FileMonitorEvent event);

	void filesModified(FileMonitorEvent event);

	void filesDeleted(FileMonitorEvent event);
}
