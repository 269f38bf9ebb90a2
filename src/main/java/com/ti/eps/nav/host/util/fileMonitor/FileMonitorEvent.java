package com.ti.eps.nav.host.util.fileMonitor;

import java.io.File;
import java.util.EventObject;
import java.util.List;

/**
 * The files of a watched directory that were created, modified or deleted since the last check.
 */
public class FileMonitorEvent extends EventObject
{
	private final List<File> files;

	/**
	 * @param directory the watched directory
	 * @param files the changed files
	 */
	public FileMonitorEvent(File directory, List<File> files)
	{
		super(directory);
		// The list is stored as given, so the caller must not change it afterwards.
		this.files = files;
	}

	public List<File> getFiles()
	{
		return files;
	}
}
