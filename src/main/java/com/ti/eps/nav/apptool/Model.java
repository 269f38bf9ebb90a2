package com.ti.eps.nav.apptool;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The app tool's document: the flash files it offers to send, the device family it sends to and
 * the window placement. It is a bean, saved and loaded with XMLEncoder/XMLDecoder.
 */
public class Model {

	/** What happened to which item. */
	public static class ModelEvent {
		private final int itemIndex;

		public ModelEvent(int itemIndex) {
			this.itemIndex = itemIndex;
		}

		/** Returns the index of the item in the model. */
		public int getItemIndex() {
			return itemIndex;
		}
	}

	/** Told when items are added, removed or changed. */
	public interface ModelListener {
		void itemAdded(ModelEvent e);

		void itemRemoved(ModelEvent e);

		void itemChanged(ModelEvent e);
	}

	private List<Item> items = new ArrayList<Item>();
	/**
	 * New models target the 83 Plus family until setDeviceCode is called.
	 */
	private DBUSDeviceCode deviceCode = Ti83PlusConstants.UNIT_CODE;
	private Rectangle windowBounds;
	private int windowState;
	private String addFilesDirectory;
	/**
	 * Listeners have no bean accessors, so they are not saved with the model, and a loaded model
	 * starts with none.
	 */
	private final transient List<ModelListener> listeners = new ArrayList<ModelListener>();

	public void addModelListener(ModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Adds a file, selected or not, for sending.
	 * 
	 * @return false if the file is already in the model
	 */
	public boolean addItem(String hostFile, boolean selected) {
		// Duplicates are found by exact path string, so two spellings of one file are both added.
		if (indexOf(hostFile) >= 0) {
			return false;
		}
		Item item = new Item();
		// The file is parsed here. A missing or invalid file is still added and reports itself
		// through its flags.
		item.setHostFile(hostFile);
		item.setSelected(selected);
		items.add(item);
		ModelEvent e = new ModelEvent(items.size() - 1);
		// Listeners are called on a copy, so one may add or remove listeners during the event.
		for (ModelListener listener : new ArrayList<ModelListener>(listeners)) {
			listener.itemAdded(e);
		}
		return true;
	}

	/** Removes the item of the file, if there is one. */
	public void removeItem(String hostFile) {
		int index = indexOf(hostFile);
		if (index >= 0) {
			items.remove(index);
			// Later items have already shifted down one place; the event carries the removed
			// item's old index.
			ModelEvent e = new ModelEvent(index);
			for (ModelListener listener : new ArrayList<ModelListener>(listeners)) {
				listener.itemRemoved(e);
			}
		}
	}

	/** Switches the item of the file between sending and deleting. */
	public void toggleDelete(String hostFile) {
		int index = indexOf(hostFile);
		if (index >= 0) {
			Item item = items.get(index);
			// Any action other than ACTION_DELETE becomes ACTION_DELETE.
			item.setAction(item.getAction() == Item.ACTION_DELETE ? Item.ACTION_SEND : Item.ACTION_DELETE);
			fireChanged(index);
		}
	}

	private int indexOf(String hostFile) {
		for (int i = 0; i < items.size(); i++) {
			// A null hostFile argument matches no item.
			if (items.get(i).getHostFile().equals(hostFile)) {
				return i;
			}
		}
		return -1;
	}

	private void fireChanged(int index) {
		ModelEvent e = new ModelEvent(index);
		for (ModelListener listener : new ArrayList<ModelListener>(listeners)) {
			listener.itemChanged(e);
		}
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int getItemCount() {
		return items.size();
	}

	public List<Item> getItems() {
		// This is the live list; changes made through it fire no events.
		return items;
	}

	public void setItems(List<Item> items) {
		// The list is taken as is, with no duplicate check and no events.
		this.items = items;
	}

	/** Returns the device family the items are sent to. */
	public DBUSDeviceCode getDeviceCode() {
		return deviceCode;
	}

	/** Sets the device family; the table shows only that family's items, so it is redrawn. */
	public void setDeviceCode(DBUSDeviceCode deviceCode) {
		this.deviceCode = deviceCode;
		fireChanged(-1);
	}

	public Rectangle getWindowBounds() {
		return windowBounds;
	}

	public void setWindowBounds(Rectangle windowBounds) {
		this.windowBounds = windowBounds;
	}

	/** Returns the frame's extended state (normal or maximized). */
	public int getWindowState() {
		return windowState;
	}

	public void setWindowState(int windowState) {
		this.windowState = windowState;
	}

	/** Returns the folder files were last added from, or null. */
	public String getAddFilesDirectory() {
		return addFilesDirectory;
	}

	public void setAddFilesDirectory(String addFilesDirectory) {
		this.addFilesDirectory = addFilesDirectory;
	}
}
