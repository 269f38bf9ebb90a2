/*
 * Builds the class roster tools tab: three views (details table, seating chart inside a scroll
 * pane, student portfolio table) are registered with the shared RosterViewModel and shown by a
 * RosterViewPanel. That panel stacks each view's component in a CardLayout keyed by the view's
 * index and flips cards as the active view changes. The initially active view comes from the
 * "view" application property, defaulting to "0", which RosterViewMenu writes back whenever the
 * active view changes.
 */
package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.ToolsPanelItem;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.propertyManager.PropertyManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RosterPanel extends ToolsPanelItem {

	private static final Logger log = Logger.getLogger("gui.roster.panel");

	/**
	 * The HostModelManager passed in is handed to each view as its data source.
	 */
	public RosterPanel(HostModelManager rosterModel) {
		setName(MessageUtils.lookupMessage("classRoster.label"));
		setIcon(GuiUtils.createImageIcon("class24.gif"));
		setLayout(new BorderLayout());
		PropertyManager propertyManager = Application.getInstance().getPropertyManager();
		SelectionManager selectionMgr = Application.getInstance().getAppSelectionManager();
		String activeViewProperty = propertyManager.getApplicationProps().getProperty("view", "0");

		RosterViewModel viewModel = Application.getInstance().getGui().getRosterViewModel();
		RosterViewPanel viewPanel = new RosterViewPanel();
		// The panel must listen before any view is added, otherwise viewAdded would not create a
		// card for it.
		viewModel.addListener(viewPanel);

		// Add a table view
		RosterTable table = new RosterTable(rosterModel, propertyManager);
		ImageIcon icon = GuiUtils.createImageIcon("viewDetails24.gif");
		viewModel.addView(table, MessageUtils.lookupMessage("tableRosterView.selectionTool.label"), icon);

		viewModel.addView(new JScrollPane(new SeatingChart(selectionMgr, rosterModel, propertyManager)), MessageUtils.lookupMessage("seatingChartView.selectionTool.label"), GuiUtils.createImageIcon("viewSeatingChart24.gif"));

		viewModel.addView(new StudentPortfolioTable(rosterModel, propertyManager), MessageUtils.lookupMessage("studentPortfolioView.selectionTool.label"), GuiUtils.createImageIcon("viewStudentPortfolio24.gif"));

		// Add the view panel
		this.add(viewPanel, BorderLayout.CENTER);

		// Set initial active view
		try {
			// A non-numeric property value or an index with no matching view is silently ignored,
			// so no view switch happens here.
			viewModel.setActiveView(Integer.valueOf(activeViewProperty).intValue());
		} catch (IndexOutOfBoundsException ioobe) {

		} catch (NumberFormatException nfe) {

		}
	}

	/**
	 * Shows the view toolbar above a CardLayout panel holding one card per view.
	 */
	static class RosterViewPanel extends JPanel implements RosterViewModel.Listener {

		private final RosterViewTools rosterViewerTools = new RosterViewTools();
		private final JPanel rosterViewerPanel = new JPanel();
		private final CardLayout rosterViewerPanelLayout = new CardLayout();

		public RosterViewPanel() {
			rosterViewerPanel.setLayout(rosterViewerPanelLayout);
			this.setLayout(new BorderLayout());
			add(rosterViewerTools, BorderLayout.NORTH);
			add(rosterViewerPanel, BorderLayout.CENTER);
		}

		/**
		 * The card name is the view's index in the model's list, so the model must already contain
		 * the view when it notifies; for example, the third view added becomes card "2".
		 */
		public void viewAdded(RosterViewModel.View view, RosterViewModel rvm) {

			// Append the view's component to the internal panel
			rosterViewerPanel.add(view.getComponent(), String.valueOf(rvm.getViews().indexOf(view)));
		}

		public void activeViewChanged(int oldIndex, int newIndex, RosterViewModel rvm) {

			// Works because card names are the same index strings assigned in viewAdded.
			rosterViewerPanelLayout.show(rosterViewerPanel, String.valueOf(newIndex));
		}
	}
}
