/*
 * Shows the class queue history table in a scroll pane and keeps the history item actions in step
 * with the picked rows. Both selection changes and every table model change run selectionChanged.
 * That method points the open-location action at the picked element and enables properties and
 * remove-from-queue. It also passes the element to the participant status manager. removeFromQueue
 * takes picked, still queued elements out of the session's queue manager and out of the model.
 */
package com.ti.eps.nav.host.gui.classQueueHistory;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.OpenHistoryItemLocationAction;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The class history: the {@link ClassQueueHistoryTable} in a scroll pane. The row picked drives
 * the history item actions and the participants' status colours; a double click shows its
 * properties.
 */
public class ClassHistoryPanel extends JPanel {
	private final ClassQueueHistoryTable table;

	public ClassHistoryPanel() {
		super(new BorderLayout());
		table = new ClassQueueHistoryTable();
		JScrollPane scroller = new JScrollPane(table);
		// The viewport takes the table's background, so the area below the last row matches the
		// rows.
		scroller.getViewport().setBackground(table.getBackground());
		add(scroller, BorderLayout.CENTER);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the in-between events of a drag selection; only the settled selection
				// updates the actions.
				if (!e.getValueIsAdjusting()) {
					selectionChanged();
				}
			}
		});
		// a row's statuses change while its items are processed
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				selectionChanged();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Action properties = getAction(ActionManager.HISTORY_ITEM_PROPERTIES_ACTION);
				// A double click opens the properties only when selectionChanged has enabled that
				// action, that is when a row is picked.
				if (e.getClickCount() == 2 && properties.isEnabled()) {
					properties.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
				}
			}
		});
		// Runs once so the actions start out matching the empty selection.
		selectionChanged();
	}

	/**
	 * Returns the history item picked (the first if several), or null.
	 */
	public ClassQueueHistoryElement getSelectedElement() {
		int row = table.getSelectedRow();
		// A negative row means nothing is picked; an index at or past the row count also gives
		// null instead of reaching the model.
		return row < 0 || row >= table.getRowCount() ? null : model().getHistoryElement(row);
	}

	/**
	 * Takes the picked items that are still queued out of the queues and the history.
	 */
	public void removeFromQueue() {
		ClassSession session = ClassSession.getCurrent();
		int[] rows = table.getSelectedRows();
		// Walks the picked rows from last to first, because removing a row shifts the rows after
		// it. getSelectedRows lists them in ascending order, so the indices still to visit stay
		// valid.
		for (int i = rows.length - 1; i >= 0; i--) {
			ClassQueueHistoryElement e = model().getHistoryElement(rows[i]);
			if (isQueued(e)) {
				// Without a current session the element still leaves the history table.
				if (session != null) {
					session.getQueueManager().removeFromQueue(e);
				}
				model().removeRow(e);
			}
		}
	}

	private void selectionChanged() {
		ClassQueueHistoryElement selected = getSelectedElement();
		((OpenHistoryItemLocationAction) getAction(ActionManager.OPEN_HISTORY_ITEM_LOCATION_ACTION))
				.setClassQueueHistoryElement(selected);
		getAction(ActionManager.HISTORY_ITEM_PROPERTIES_ACTION).setEnabled(selected != null);
		boolean queued = false;
		for (int row : table.getSelectedRows()) {
			// Remove from queue is enabled if at least one picked row within the row count is
			// queued.
			queued |= row < table.getRowCount() && isQueued(model().getHistoryElement(row));
		}
		getAction(ActionManager.REMOVE_FROM_QUEUE_ACTION).setEnabled(queued);
		Application.getInstance().getParticipantStatusManager().setHistoryElement(selected);
	}

	/** a send, collect or delete not finished yet */
	private static boolean isQueued(ClassQueueHistoryElement e) {
		// Both action bounds are inclusive, so every action constant from send through delete
		// counts.
		return e.getState() == 0 && e.getAction() >= ClassQueueHistoryElement.ACTION_SEND_FILE
				&& e.getAction() <= ClassQueueHistoryElement.ACTION_DELETE_FILE;
	}

	private ClassQueueHistoryModel model() {
		return (ClassQueueHistoryModel) table.getModel();
	}

	private static Action getAction(String name) {
		return Application.getInstance().getActionManager().getAction(name);
	}
}
