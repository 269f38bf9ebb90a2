/*
 * Lays out the estimation activity view as a horizontal split pane. The control sits on the left,
 * and the table sits on the right with a show/hide panel beneath it. The divider is positioned
 * once, when the split pane first becomes showing. A shared mouse listener clears the activity
 * selection when the user presses on the surrounding containers.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ShowHidePanel;
import com.ti.eps.nav.host.gui.selection.EmptySelection;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class EstimationActivityViewer extends JPanel {

	private Activities activities;
	private JSplitPane splitPane;
	private EstimationControl control;
	private EstimationTable table;
	
	public EstimationActivityViewer(Activities activities) {
		this.activities = activities;
		initUI();
	}

	private void initUI() {
		setLayout(new BorderLayout());
		control = new EstimationControl(activities);
		table = new EstimationTable(activities);
		
		JPanel showHidePanel = new ShowHidePanel();
		JPanel tablePane = new JPanel(new BorderLayout());
		tablePane.add(table, BorderLayout.CENTER);
		tablePane.add(showHidePanel, BorderLayout.SOUTH);
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, control, tablePane);

		add(splitPane, BorderLayout.CENTER);

		// Sets how extra space is split when the pane is resized: the left control gets 80% of it
		// and the table side gets 20%.
		splitPane.setResizeWeight(0.8);
		splitPane.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent he) {
				// The divider is placed only after the pane is showing, because before that
				// getWidth() is not yet final. For example, a width of 1000 gives a divider
				// location of 800.
				if ((he.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && splitPane.isVisible()) {
					splitPane.removeHierarchyListener(this); // need to do this
																// first so we
																// don't
					// get any events from
					// setDividerLocation
					int loc = (int) (splitPane.getWidth() * 0.8);
					System.out.println("setting divider loc: " + loc);
					splitPane.setDividerLocation(loc);
				}
			}

		});

		// Pressing on this panel, the show/hide panel, the table pane or the split pane replaces
		// the activity selection with an EmptySelection.
		MouseAdapter selectionClearer = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				activities.getActivityData().getActivitySelectionManager().setSelection(new EmptySelection());
			}
		};
		addMouseListener(selectionClearer);
		showHidePanel.addMouseListener(selectionClearer);
		tablePane.addMouseListener(selectionClearer);
		splitPane.addMouseListener(selectionClearer);	
	}
	
}
