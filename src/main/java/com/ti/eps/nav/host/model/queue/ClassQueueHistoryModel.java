package com.ti.eps.nav.host.model.queue;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The queue history of the class period shown: its first row counts the files students sent
 * unprompted, the others follow in the order they were added. Columns: the action's icon, the
 * name and the status. The rows are kept through the {@link HostModelManager}, which registers
 * the model: loaded when a class period is picked, saved when the session closes and at
 * shutdown. The queues and workers update rows from their own threads; the table events go out
 * on the event thread.
 */
public class ClassQueueHistoryModel extends AbstractTableModel {
	private static final Logger LOG = Logger.getLogger(ClassQueueHistoryModel.class.getName());

	/** icons by action, for actions -1 to 4 */
	private static final String[] ICON_NAMES = { "getFromClass16.gif", "sendToClass16.gif",
			"getFromClass16.gif", "deleteFromClass16.gif", "activity16.gif", "newStudent16.gif" };
	/**
	 * Created on first use inside icons(), under the class lock.
	 */
	private static ImageIcon[] icons;

	private final ListSelectionModel selectionModel;
	private final ArrayList<ClassQueueHistoryElement> queueHistory = new ArrayList<ClassQueueHistoryElement>();
	private HostModelManager hostModelManager;
	private ClassPeriod classPeriod;

	/**
	 * @param selectionModel the table's selection, which follows a new row
	 */
	public ClassQueueHistoryModel(ListSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
		// Row 0 is always the unprompted row; incrementUnsolicited relies on it.
		queueHistory.add(newUnsolicited());
	}

	/**
	 * Called by the manager that registers the model and keeps its rows.
	 */
	public void setHostModelManager(HostModelManager hostModelManager) {
		this.hostModelManager = hostModelManager;
	}

	private static ClassQueueHistoryElement newUnsolicited() {
		return new ClassQueueHistoryElement(ClassQueueHistoryElement.ACTION_UNSOLICITED,
				ClassQueueHistoryElement.UNSOLICITED, null, null, 0);
	}

	public int getRowCount() {
		// Locked because queue threads add rows while the table reads.
		synchronized (queueHistory) {
			return queueHistory.size();
		}
	}

	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		return MessageUtils.lookupMessage("classQueueHistory.column." + column + ".title");
	}

	public Object getValueAt(int row, int column) {
		ClassQueueHistoryElement e = getHistoryElement(row);
		switch (column) {
		case 0:
			// Shifted by one so action -1 maps to index 0; delete (2) gives index 3.
			int action = e.getAction() + 1;
			// An action outside -1 to 4 shows no icon.
			return action >= 0 && action < ICON_NAMES.length ? icons()[action] : null;
		case 1:
			return e.getDisplayName();
		default:
			return e.getStatus();
		}
	}

	private static synchronized ImageIcon[] icons() {
		if (icons == null) {
			icons = new ImageIcon[ICON_NAMES.length];
			for (int i = 0; i < icons.length; i++) {
				icons[i] = new ImageIcon(ClassQueueHistoryModel.class.getResource("/res/icons/" + ICON_NAMES[i]));
			}
		}
		return icons;
	}

	/**
	 * Returns the live list, which this class guards by locking it; iterate it under the same
	 * lock.
	 */
	public ArrayList<ClassQueueHistoryElement> getQueueHistory() {
		return queueHistory;
	}

	public ClassQueueHistoryElement getHistoryElement(int row) {
		synchronized (queueHistory) {
			// A row past the end throws IndexOutOfBoundsException.
			return queueHistory.get(row);
		}
	}

	/**
	 * Returns the element with the id, or null.
	 */
	public ClassQueueHistoryElement findByElementId(int elementId) {
		synchronized (queueHistory) {
			for (ClassQueueHistoryElement e : queueHistory) {
				if (e.getElementId() == elementId) {
					return e;
				}
			}
		}
		return null;
	}

	public void addRow(ClassQueueHistoryElement element) {
		List<ClassQueueHistoryElement> rows = new ArrayList<ClassQueueHistoryElement>(1);
		rows.add(element);
		addRows(rows);
	}

	/**
	 * Appends the elements and selects the last one.
	 */
	public void addRows(List elements) {
		// Without this an empty list would fire an inverted range, first = size and last = size -
		// 1.
		if (elements.isEmpty()) {
			return;
		}
		final int first;
		final int last;
		// The indices are taken under the same lock as the adds, so the event covers exactly these
		// rows.
		synchronized (queueHistory) {
			first = queueHistory.size();
			for (Object e : elements) {
				queueHistory.add((ClassQueueHistoryElement) e);
			}
			last = queueHistory.size() - 1;
		}
		// Table events go out on the event thread, after the rows are in the list.
		onEventThread(new Runnable() {
			public void run() {
				fireTableRowsInserted(first, last);
				selectionModel.setSelectionInterval(last, last);
			}
		});
	}

	/**
	 * Drops a row, as when its items are taken out of the queues.
	 */
	public void removeRow(ClassQueueHistoryElement element) {
		final int row;
		synchronized (queueHistory) {
			// The element does not override equals, so rows match by identity.
			row = queueHistory.indexOf(element);
			// An element that is already gone is ignored.
			if (row < 0) {
				return;
			}
			queueHistory.remove(row);
		}
		onEventThread(new Runnable() {
			public void run() {
				fireTableRowsDeleted(row, row);
			}
		});
	}

	/**
	 * Tells the table the element's status changed.
	 */
	public void refreshStatus(ClassQueueHistoryElement element) {
		final int row;
		synchronized (queueHistory) {
			row = queueHistory.indexOf(element);
		}
		if (row >= 0) {
			onEventThread(new Runnable() {
				public void run() {
					fireTableRowsUpdated(row, row);
				}
			});
		}
	}

	/**
	 * Marks the element finished.
	 */
	public void setHistory(ClassQueueHistoryElement element) {
		// Finished regardless of recipient statuses.
		element.setState(1);
		refreshStatus(element);
	}

	/**
	 * Marks the user done on the element with the id.
	 */
	public void updateDoneRecipients(int elementId, String userName) {
		updateUserStatus(elementId, userName, 2);
	}

	/**
	 * Sets the user's status on the element with the id; an unknown id is ignored.
	 */
	void updateUserStatus(int elementId, String userName, int status) {
		ClassQueueHistoryElement e = findByElementId(elementId);
		if (e != null) {
			e.updateUserStatus(userName, status);
			refreshStatus(e);
		}
	}

	public boolean isStudentDone(int elementId, String userName) {
		ClassQueueHistoryElement e = findByElementId(elementId);
		return e != null && e.getUserStatus(userName) == 2;
	}

	/**
	 * Counts a file a student sent unprompted on the first row, which then points at the file.
	 */
	public void incrementUnsolicited(String sender, String pathFilename) {
		// Row 0 is the unprompted row, which the constructor and loadClassHistory always keep
		// first.
		ClassQueueHistoryElement e = getHistoryElement(0);
		e.addUnsolicited(sender);
		// Only the latest file's path is kept.
		e.setPathFilename(pathFilename);
		refreshStatus(e);
	}

	/**
	 * Shows the class period's history after keeping the one shown. What was left queued when it
	 * was saved is no longer in any queue, so it comes back finished.
	 */
	public void loadClassHistory(ClassPeriod period) {
		// Saved first, while classPeriod still names the old period, so its rows go to the right
		// history.
		saveClassHistory();
		List<ClassQueueHistoryElement> loaded = new ArrayList<ClassQueueHistoryElement>();
		if (period != null) {
			try {
				// A failed read leaves an empty history with a new unprompted row.
				loaded = hostModelManager.loadClassHistory(period);
			} catch (Exception e) {
				LOG.log(Level.WARNING, "can't read the history of " + period.getName(), e);
			}
		}
		synchronized (queueHistory) {
			// Switched under the lock together with the rows, so a save never pairs one period
			// with another's rows.
			classPeriod = period;
			queueHistory.clear();
			// Adds an unprompted row when the file does not start with one, so row 0 stays that
			// row.
			if (loaded.isEmpty() || loaded.get(0).getAction() != ClassQueueHistoryElement.ACTION_UNSOLICITED) {
				queueHistory.add(newUnsolicited());
			}
			for (ClassQueueHistoryElement e : loaded) {
				if (e.getAction() != ClassQueueHistoryElement.ACTION_UNSOLICITED) {
					e.setState(1);
				}
				queueHistory.add(e);
			}
		}
		onEventThread(new Runnable() {
			public void run() {
				// Cleared because the old row indices no longer apply.
				selectionModel.clearSelection();
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Keeps the history of the class period shown, if any. It is called when the class session
	 * ends, and its queues with it: what was left queued is finished, as it is when loaded.
	 */
	public void saveClassHistory() {
		// Nothing is saved before a period is picked.
		if (classPeriod == null) {
			return;
		}
		try {
			// The lock is held through the save, so no row is added while the list is written.
			synchronized (queueHistory) {
				for (ClassQueueHistoryElement e : queueHistory) {
					if (e.getAction() != ClassQueueHistoryElement.ACTION_UNSOLICITED) {
						e.setState(1);
					}
				}
				hostModelManager.saveClassHistory(classPeriod, queueHistory);
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "can't save the history of " + classPeriod.getName(), e);
		}
		onEventThread(new Runnable() {
			public void run() {
				fireTableRowsUpdated(0, getRowCount() - 1);
			}
		});
	}

	private static void onEventThread(Runnable r) {
		// Runs at once on the event thread, otherwise queued, so events keep their order.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
