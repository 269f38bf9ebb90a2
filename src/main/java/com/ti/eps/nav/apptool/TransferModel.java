/*
 * Tracks how a fixed set of flash files is sent to many devices and feeds two Swing table models
 * from that state. addDevice registers each device by I/O address as a Device, which also serves
 * as that device's progress listener; markComplete records finished files and drops a device from
 * the working list once every file is done. Flag, progress and device changes only set dirty
 * booleans. A timer then notifies the dirty table models on the Swing event thread once a second.
 * Port names from NavhostUtils are rewritten into "USB n" or "Hub n Port m" form, and the USB
 * numbering is static, so all instances share it.
 */
package com.ti.eps.nav.apptool;

import com.zendazo.navstack.NavhostUtils;
import com.zendazo.navstack.NavstackAddress;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSProgressEvent;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.nav.host.MessageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

// Model for app/OS transfers
public class TransferModel {

	private static final Logger LOGGER = Logger.getLogger("TransferModel");

	/**
	 * Must match the whole port name: group 1 is the hub number and group 2 a single-digit port,
	 * so "NavHubV2 3/Port4" becomes "Hub 3 Port 4".
	 */
	static final Pattern HUB_PORT_PATTERN = Pattern.compile("NavHub(?:V2)? (\\d+)/Port(\\d)");

	private SummaryTableModel summaryTableModel = new SummaryTableModel();
	private DetailsTableModel detailsTableModel = new DetailsTableModel();

	// Used to track what devices we have processed
	private Map<String, Device> devices = new Hashtable<String, Device>();

	/**
	 * Dirty flags that many methods set and only the timer's event-thread task reads and clears,
	 * so bursts of changes collapse into at most one table refresh per timer period.
	 */
	private boolean updateSummary = false;
	private boolean updateDetails = false;

	/**
	 * Devices that still have files pending, in arrival order; these are the details table rows,
	 * and devices minus working gives the completed count.
	 */
	private Vector<Device> working = new Vector<Device>();

	// Timer used to update the progress bar and the like
	private Timer timer = new Timer();
	/**
	 * Milliseconds; the first refresh also waits one period.
	 */
	private static final int TIMER_PERIOD = 1000;

	// The flash files
	private final FlashFile[] files;

	// Set of files marked for deletion
	private Set<FlashFile> deleteFiles = new HashSet<FlashFile>();

	// Device code for this transfer
	private final DBUSDeviceCode deviceCode;

	// Device status flags
	public static final int FLAG_BATTERY = 1;
	/**
	 * Flags are distinct bits combined with OR, so one int can hold several at once.
	 */
	public static final int FLAG_SPACE = 2;
	public static final int FLAG_OS = 4;
	public static final int FLAG_ERROR = 8;
	public static final int FLAG_TYPE = 16;
	public static final int FLAG_DONE = 32;

	// Mapping of USB ports
	private static final Map<String, String> usbPorts = new HashMap<String, String>();
	/**
	 * Static, so numbering continues across every TransferModel in the process rather than
	 * restarting per transfer.
	 */
	private static int nextUsbPortNum = 1;

	public TransferModel(FlashFile[] files, DBUSDeviceCode deviceCode) {
		this.files = files;
		this.deviceCode = deviceCode;

		// Setup the timer task
		TimerTask task = new TimerTask() {
			public void run() {
				// TimerTask runs on the timer's own thread, so the table events are posted to the
				// Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Only update the table models if necessary
						if (updateDetails) {
							updateDetails = false;
							detailsTableModel.fireTableDataChanged();
						}
						if (updateSummary) {
							updateSummary = false;
							summaryTableModel.fireTableDataChanged();
						}
					}
				});
			}
		};
		timer.schedule(task, TIMER_PERIOD, TIMER_PERIOD);
	}

	public void shutdown() {
		// After this no further table refreshes happen, even if flags are still set.
		timer.cancel();
	}

	public FlashFile[] getFlashFiles() {
		return files;
	}

	public DBUSDeviceCode getDeviceCode() {
		return deviceCode;
	}

	public void setDelete(FlashFile file) {
		deleteFiles.add(file);
	}

	public boolean isDelete(FlashFile file) {
		return (deleteFiles.contains(file));
	}

	/**
	 * Returns a port name only when it is known and differs from the one held before this call,
	 * otherwise null. A new device on "USB 1" returns "USB 1"; adding it again on the same port
	 * returns null.
	 */
	public synchronized String addDevice(String ioAddress, NavstackAddress address) {
		Device device = devices.get(ioAddress);

		String previousPort = null;

		// If we don't have a Device yet, make a new one
		if (device == null) {
			device = new Device(ioAddress, address);
			devices.put(ioAddress, device);

			working.add(device);
			updateDetails = true;
			updateSummary = true;
		}
		else {
			previousPort = device.getLastKnownPort();
			// Replacing the address also looks the port up again, which is what gives the
			// comparison below something new.
			device.setLastKnownAddress(address);
		}

		String lastKnownPort = device.getLastKnownPort();
		if (lastKnownPort == null || lastKnownPort.equals(previousPort)) {
			return null;
		}

		return lastKnownPort;
	}

	public synchronized void removeDevice(String ioAddress) {
		Device device = devices.get(ioAddress);
		// An unknown address removes nothing, but both tables are still marked for refresh.
		devices.remove(ioAddress);

		working.remove(device);
		updateDetails = true;
		updateSummary = true;
	}

	/**
	 * Sums slots for files this device has not finished; expects ioAddress to have been registered
	 * through addDevice.
	 */
	public byte getSlotsNeeded(String ioAddress) {
		Device device = devices.get(ioAddress);

		byte slots = 0;
		for (int i = 0; i < files.length; i++) {
			if (!device.isComplete(files[i].getDeviceFileName().toString())) {
				slots += files[i].getNumSlots();
			}
		}
		return slots;
	}

	public byte getSlotsNeeded() {
		byte slots = 0;
		for (int i = 0; i < files.length; i++) {
			slots += files[i].getNumSlots();
		}
		return slots;
	}

	/**
	 * Picks the first unfinished file in array order, so files go out in the order given; null
	 * once all are complete.
	 */
	public FlashFile getNextFile(String ioAddress) {
		Device device = devices.get(ioAddress);

		FlashFile file = null;
		for (int i = 0; i < files.length; i++) {
			if (!device.isComplete(files[i].getDeviceFileName().toString())) {
				file = files[i];
				break;
			}
		}
		return file;
	}

	/**
	 * True only while none of the files has been marked complete on this device.
	 */
	public boolean isFirstFile(String ioAddress) {
		Device device = devices.get(ioAddress);

		for (int i = 0; i < files.length; i++) {
			if (device.isComplete(files[i].getDeviceFileName().toString())) {
				return false;
			}
		}
		return true;
	}

	public synchronized void markComplete(String ioAddress, FlashFile file) {
		Device device = devices.get(ioAddress);
		device.markComplete(file.getDeviceFileName().toString());

		// Update the table models
		if (device.getNumComplete() == files.length) {
			working.remove(device);
			updateSummary = true;
			updateDetails = true;
		}
	}

	public DBUSProgressListener getProgressListener(String ioAddress) {
		// The Device itself listens for progress; an unregistered address yields null.
		return devices.get(ioAddress);
	}

	public int getTotalDeviceCount() {
		return devices.size();
	}

	public int getCompletedDeviceCount() {
		return devices.size() - working.size();
	}

	public int getFlags() {
		int result = 0;

		// Make a copy to avoid concurrent modification problems
		Device[] devices = working.toArray(new Device[working.size()]);

		for (int index = 0; index < devices.length; index++) {
			result |= devices[index].flags;
		}

		return result;
	}

	public void setFlag(String ioAddress, int flag) {
		Device device = devices.get(ioAddress);
		if (device != null) {
			device.setFlag(flag);
			updateDetails = true;
			updateSummary = true;
		} else {
			LOGGER.warning("Could not find device for ioAddress=" + ioAddress);
		}
	}

	public void clearFlag(String ioAddress, int flag) {
		Device device = devices.get(ioAddress);
		if (device != null) {
			device.clearFlag(flag);
			updateDetails = true;
			updateSummary = true;
		} else {
			LOGGER.warning("Could not find device for ioAddress=" + ioAddress);
		}
	}

	private void updateProgress(Device device) {
		// Any positive progress value clears the space flag for this device; only the details
		// table is dirtied because summary percentages depend on completion, not progress.
		if (device.lastEvent != null && device.lastEvent.getValue() > 0.0f) {
			clearFlag(device.ioAddress, FLAG_SPACE);
		}

		updateDetails = true;
	}

	public TableModel getSummaryTableModel() {
		return summaryTableModel;
	}

	public TableModel getDetailsTableModel() {
		return detailsTableModel;
	}

	private class SummaryTableModel extends AbstractTableModel {
		private final String fileCol = MessageUtils.lookupMessage("apptool.transfer.summary.appNameColumn.title");
		private final String progressCol = MessageUtils.lookupMessage("apptool.transfer.summary.progressColumn.title");

		private String fileName;

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return fileCol;
				case 1:
					return progressCol;
				default:
					return "";
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			return files.length;
		}

		public Object getValueAt(int row, int column) {
			// The name is kept in a field and reused below to test each device's completion.
			fileName = files[row].getDeviceFileName().toString();

			if (column == 0) {
				return fileName;
			}
			else {
				int percent = 0;
				// Counts every registered device, finished or not: with 3 devices of which 2 have
				// the file, 2 / 3 * 100 = 66.67, truncated to 66.
				Vector<Device> snapshot = new Vector<Device>(devices.values());
				float deviceCount = snapshot.size();
				if (deviceCount > 0) {
					int completeCount = 0;
					for (Iterator<Device> iterator = snapshot.iterator(); iterator.hasNext(); ) {
						Device device = iterator.next();
						if (device.isComplete(fileName)) {
							completeCount++;
						}
					}
					percent = (int) (completeCount / deviceCount * 100.0);
				}
				return new Integer(percent);
			}
		}
	}

	private class DetailsTableModel extends AbstractTableModel {
		private final String fileCol = MessageUtils.lookupMessage("apptool.transfer.details.appNameColumn.title");
		private final String portCol = MessageUtils.lookupMessage("apptool.transfer.details.portColumn.title");
		private final String progressCol = MessageUtils.lookupMessage("apptool.transfer.details.progressColumn.title");

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return fileCol;
				case 1:
					return portCol;
				case 2:
					return progressCol;
				default:
					return "";
			}
		}

		public int getColumnCount() {
			// Column 3 carries the device flags as an Integer.
			return 4;
		}

		public int getRowCount() {
			return working.size();
		}

		public Object getValueAt(int row, int column) {
			Object result = null;
			Device device = null;

			// The working list can shrink between getRowCount and this call; a stale row shows as
			// an empty string instead of failing the paint.
			try {
				device = working.get(row);
			}
			catch (ArrayIndexOutOfBoundsException ex) {
				LOGGER.info("Requested row no longer exists row=" + row);
				return "";
			}

			if (column == 0) {
				// The file name column
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getDeviceFileName().toString();
					if (!device.isComplete(name)) {
						return name;
					}
				}
				return "";
			} else if (column == 1) {
				// The port column
				String lastKnownPort = device.getLastKnownPort();

				return (lastKnownPort == null) ? "" : lastKnownPort;
			} else if (column == 2) {
				// The progress column
				return device;
			} else if (column == 3) {
				// The flags column
				return new Integer(device.getFlags());
			}

			return result;
		}

		public Class<?> getColumnClass(int column) {
			if (column == 2) {
				return Device.class;
			}
			return super.getColumnClass(column);
		}
	}

	/**
	 * Per-device transfer state keyed by I/O address: the current port, the latest progress event,
	 * the names of completed files and the status bits.
	 */
	class Device implements DBUSProgressListener {
		private final String ioAddress;
		private NavstackAddress lastKnownAddress;
		private String lastKnownPort;

		private DBUSProgressEvent lastEvent;

		private final Set<String> complete = new HashSet<String>();

		private int flags = 0;

		public Device(String ioAddress, NavstackAddress address) {
			this.ioAddress = ioAddress;
			setLastKnownAddress(address);
		}

		public String getLastKnownPort() {
			return lastKnownPort;
		}

		public int getNumComplete() { return complete.size(); }

		public DBUSProgressEvent getLastEvent() {
			return lastEvent;
		}

		public NavstackAddress getLastKnownAddress() {
			return lastKnownAddress;
		}

		public void setLastKnownAddress(NavstackAddress lastKnownAddress) {
			this.lastKnownAddress = lastKnownAddress;
			// Clearing first means a failed lookup leaves no port rather than the old one.
			lastKnownPort = null;
			fetchPort(this);
		}

		public String getIOAddress() {
			return ioAddress;
		}

		public void markComplete(String fileName) {
			complete.add(fileName);
		}

		public boolean isComplete(String fileName) {
			return complete.contains(fileName);
		}

		public void setFlag(int flag) {
			flags |= flag;
		}

		public void clearFlag(int flag) {
			flags &= ~flag;
		}

		public int getFlags() {
			return flags;
		}

		public void dbusProgressChanged(DBUSProgressEvent event) {
			lastEvent = event;
			// Storing the event before updateProgress lets it read the new value for the
			// space-flag check.
			updateProgress(this);
		}

	}

	// Looks up the port name for the device's address and stores a display form of it
	private static final void fetchPort(Device device) {
		Set set = new HashSet();
		NavstackAddress address = device.getLastKnownAddress();
		set.add(address);

		// The lookup takes a set of addresses and returns names keyed by address; only this
		// device's one is asked for.
		Map portNames = NavhostUtils.getPortNames(set);

		String portName = (String)portNames.get(address);

		if (portName != null) {
			// Names with the USB device-path prefix are opaque, so they are replaced by short
			// sequential labels.
			if (portName.startsWith("\\\\?\\usb")) {
				// USB-attached device: give each distinct port a sequential "USB n" name

				if (usbPorts.containsKey(portName)) {
					portName = usbPorts.get(portName);
				} else {
					// The first unseen USB path becomes "USB 1", the next "USB 2"; a path seen
					// before keeps its earlier label.
					String usbName = "USB " + nextUsbPortNum++;
					usbPorts.put(portName, usbName);
					portName = usbName;
				}
			}
			else {
				// Reformat hub port names as "Hub n Port m"
				Matcher matcher = HUB_PORT_PATTERN.matcher(portName);
				// Names that do not fully match the hub pattern are kept unchanged.
				if (matcher.matches()) {
					portName = "Hub " + matcher.group(1) + " Port " + matcher.group(2);
				}
			}
		}

		// Null when the lookup returned no name for the address.
		device.lastKnownPort = portName;
	}
}
