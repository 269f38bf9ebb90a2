package com.ti.eps.nav.host.model.queue;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DeviceString;

import java.io.File;

/**
 * One thing queued for one participant: a file to send, a variable to collect into a host file,
 * or a variable to delete. Items are equal when they are for the same user, action and history
 * element, which is how a rebuilt item finds the queued one.
 */
public class ParticipantQueueItem {
	private final int action;
	private final String username;
	/**
	 * Not final and not part of equality, so replacing it keeps the item findable in its queue.
	 */
	private File hostFile;
	private final DeviceString deviceFileName;
	private final DBUSDataType dataType;
	/** where the device keeps a sent variable (0x80 archive), -1 when the file says */
	private final int memoryType;
	private final boolean forced;
	/**
	 * Stays 0 until setQueueElementId is called. Equality depends on it, so set it before the item
	 * is queued or compared.
	 */
	private int queueElementId;

	/**
	 * A file to send under the name it carries.
	 */
	public ParticipantQueueItem(int action, String username, File hostFile, boolean forced) {
		this(action, username, hostFile, null, null, -1, forced);
	}

	/**
	 * A file to send as the named variable into the given memory.
	 */
	public ParticipantQueueItem(int action, String username, File hostFile,
			DeviceString deviceFileName, int memoryType, boolean forced) {
		this(action, username, hostFile, deviceFileName, null, memoryType, forced);
	}

	/**
	 * A variable to collect into the host file (or to delete, without one).
	 */
	public ParticipantQueueItem(int action, String username, File hostFile,
			DeviceString deviceFileName, DBUSDataType dataType, boolean forced) {
		// An int memoryType cannot be null, so a null fifth argument always resolves to this
		// constructor.
		this(action, username, hostFile, deviceFileName, dataType, -1, forced);
	}

	/**
	 * A variable to delete.
	 */
	public ParticipantQueueItem(int action, String username, DeviceString deviceFileName,
			DBUSDataType dataType, boolean forced) {
		this(action, username, null, deviceFileName, dataType, -1, forced);
	}

	private ParticipantQueueItem(int action, String username, File hostFile,
			DeviceString deviceFileName, DBUSDataType dataType, int memoryType, boolean forced) {
		this.action = action;
		this.username = username;
		this.hostFile = hostFile;
		this.deviceFileName = deviceFileName;
		this.dataType = dataType;
		this.memoryType = memoryType;
		this.forced = forced;
	}

	public int getAction() {
		return action;
	}

	public String getUsername() {
		return username;
	}

	public File getHostFile() {
		return hostFile;
	}

	public void setHostFile(File hostFile) {
		this.hostFile = hostFile;
	}

	/**
	 * The variable's name on the device, null for a file sent under its own name.
	 */
	public DeviceString getDeviceFileName() {
		return deviceFileName;
	}

	public DBUSDataType getDataType() {
		return dataType;
	}

	public boolean isForced() {
		return forced;
	}

	public int getQueueElementId() {
		return queueElementId;
	}

	public void setQueueElementId(int queueElementId) {
		this.queueElementId = queueElementId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ParticipantQueueItem)) {
			return false;
		}
		ParticipantQueueItem other = (ParticipantQueueItem) o;
		// username must not be null, since equals and hashCode both dereference it. File, names,
		// type, memory and forced play no part in equality.
		return action == other.action && queueElementId == other.queueElementId
				&& username.equalsIgnoreCase(other.username);
	}

	@Override
	public int hashCode() {
		// Lowercasing keeps the hash in step with the case-blind name match. For action 1 and
		// element 5, the sum is 1 + 155 + the lowercased name's hash.
		return action + 31 * queueElementId + username.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return "ParticipantQueueItem[action=" + action + ", user=" + username + ", element="
				+ queueElementId + ", hostFile=" + hostFile + ", name=" + deviceFileName
				+ ", type=" + dataType + ", memory=" + memoryType + ", forced=" + forced + "]";
	}
}
