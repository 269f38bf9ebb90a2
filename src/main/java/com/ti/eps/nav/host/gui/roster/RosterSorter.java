package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Sorter of the roster tables. Some rows at the top, such as the class average of the portfolio,
 * may be kept in place above the sorted rows; and the sorting can be read back as "column,direction"
 * texts, which is how the tables store it.
 */
public class RosterSorter extends TableSorter {

	/** Sorted columns, first column first: {column, direction}. */
	private final List<int[]> sorting = new ArrayList<int[]>();

	/**
	 * The first rows in model order, kept at the top of the view.
	 */
	private int numTopUnsortedRows;

	/** The model row of each view row, or null until needed after a change. */
	private int[] viewToModel;

	public RosterSorter(TableModel tableModel) {
		super(tableModel);
	}

	/**
	 * Drops the row order before any listener reads rows again.
	 */
	@Override
	public void fireTableChanged(TableModelEvent e) {
		viewToModel = null;
		super.fireTableChanged(e);
	}

	/**
	 * @param rows the number of rows at the top that stay in place.
	 */
	public void setNumTopUnsortedRows(int rows) {
		// Firing a change drops the cached row order, so the new count takes effect on the next
		// read.
		numTopUnsortedRows = rows;
		fireTableDataChanged();
	}

	@Override
	public void setSortingStatus(int column, int status) {
		// Any earlier entry for the column is dropped, so setting a status again moves the column
		// to the end of the order. NOT_SORTED just removes it.
		removeSorting(column);
		if (status != NOT_SORTED) {
			sorting.add(new int[] {column, status});
		}
		super.setSortingStatus(column, status);
	}

	/**
	 * @return the sorting, first column first, each as the text "column,direction".
	 */
	public List getSortingStatus() {
		List<String> status = new ArrayList<String>();
		for (int[] directive : sorting) {
			// A header click may have dropped the other columns from the sorting.
			if (getSortingStatus(directive[0]) == directive[1]) {
				// For example, column 2 with direction 1 gives "2,1".
				status.add(directive[0] + "," + directive[1]);
			}
		}
		return status;
	}

	@Override
	public int modelIndex(int viewIndex) {
		if (viewToModel == null) {
			int rows = getRowCount();
			// The top count is capped at the row count. For example, with 5 rows, 1 top row and a
			// sorted order of 3,0,4,1,2, the view order is 0,3,4,1,2.
			int top = Math.min(numTopUnsortedRows, rows);
			viewToModel = new int[rows];
			int next = 0;
			for (int i = 0; i < top; i++) {
				viewToModel[next++] = i;
			}
			for (int i = 0; i < rows; i++) {
				int row = super.modelIndex(i);
				if (row >= top) {
					viewToModel[next++] = row;
				}
			}
		}
		// An index outside 0 to rows-1 throws ArrayIndexOutOfBoundsException.
		return viewToModel[viewIndex];
	}

	private void removeSorting(int column) {
		for (Iterator<int[]> it = sorting.iterator(); it.hasNext();) {
			// Every entry for the column is removed, not only the first.
			if (it.next()[0] == column) {
				it.remove();
			}
		}
	}
}
