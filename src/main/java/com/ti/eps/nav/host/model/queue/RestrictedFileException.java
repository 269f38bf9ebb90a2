package com.ti.eps.nav.host.model.queue;

import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;

/**
 * Thrown for a device file that must not be collected or deleted, such as the network programs.
 */
public class RestrictedFileException extends QueueException {
	/**
	 * The file this exception refers to; nothing here checks it for null.
	 */
	private final DeviceFileSelection deviceFile;

	public RestrictedFileException(DeviceFileSelection deviceFile) {
		this.deviceFile = deviceFile;
	}

	public DeviceFileSelection getDeviceFile() {
		return deviceFile;
	}
}
