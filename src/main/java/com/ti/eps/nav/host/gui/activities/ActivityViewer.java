/*
 * Assembles the main Activities panel as a tab pane of five views: list, list with graph, graph,
 * graph with equations, and equations. Each view is wrapped in an ActivityTab that places an
 * ActivityToolbar above it, with list or graph controls chosen per view. The inner panels build
 * their controls over the shared Activities object, and several register as ActivityData listeners
 * to react to data events. A custom tab UI stretches the tabs so they share the pane's width
 * equally. When the viewscreen service is enabled, an ActivityViewscreen is also created to mirror
 * the activity's graph to it.
 */
package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.ToolsPanel;
import com.ti.eps.nav.host.gui.ToolsPanelItem;
import com.ti.eps.nav.host.gui.activities.grapher.GrapherControl;
import com.ti.eps.nav.host.service.Viewscreen;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * The primary Activities module window. This view provides five tabs
 * that provide different views of the activity. Additionally, the 
 * ActivityToolbar class provides the interface for the activity toolbar.
 */
class ActivityViewer extends JPanel {
	/**
	 * These are the insertion positions used in initUI; add(component, index) inserts at that
	 * index, so the tabs must be added in ascending index order for each constant to match its
	 * tab.
	 */
	private static final int LIST_TAB = 0;
	private static final int LIST_GRAPH_TAB = 1;
	private static final int GRAPH_TAB = 2;
	private static final int GRAPH_EQUATION_TAB = 3;
	private static final int EQUATION_TAB = 4;
	
	/**
	 * Kept in a field only so other classes can reach it through getGraphEquationViewPanel.
	 */
	private GraphEquationViewPanel graphEquationViewPanel;

	private final Activities activities;
	private JTabbedPane activityTabPane;
	private ActivityViewscreen activityViewscreen;


	/**
	 * The viewscreen is created after the UI and only when the service is enabled; it registers
	 * itself as a data listener, so the field is not needed to drive it.
	 */
	ActivityViewer(Activities activities) {
		this.activities= activities;

		initUI();

		ActivityData activityData = this.activities.getActivityData();
		if (Viewscreen.isViewscreenEnabled()) {
			activityViewscreen = new ActivityViewscreen(activityData);
		}
	}

	
	private void initUI() {
		activityTabPane = new ToolsPanel();
		// Replaces the default tab UI so the tab width calculation below applies.
		activityTabPane.setUI(new WideTabTabbedPaneUI());

		// The two flags choose the toolbar content per tab: list buttons only here, both groups on
		// the list-and-graph tab, graph controls on the two graph tabs, and an empty toolbar on
		// the equation tab.
		activityTabPane.add(new ActivityTab(new ListViewPanel(), true, false), LIST_TAB);
		activityTabPane.add(new ActivityTab(new ListGraphViewPanel(), true, true), LIST_GRAPH_TAB);
		activityTabPane.add(new ActivityTab(new GraphViewPanel(), false, true), GRAPH_TAB);
		
		graphEquationViewPanel = new GraphEquationViewPanel();
		activityTabPane.add(new ActivityTab(graphEquationViewPanel, false, true), GRAPH_EQUATION_TAB);
		activityTabPane.add(new ActivityTab(new EquationViewPanel(), false, false), EQUATION_TAB);
		
		// The plain graph tab is the one shown when the panel first opens.
		activityTabPane.setSelectedIndex(GRAPH_TAB);
		
		setLayout(new BorderLayout());
		add(activityTabPane, BorderLayout.CENTER);
	}

	
	public GraphEquationViewPanel getGraphEquationViewPanel() {
		return graphEquationViewPanel;
	}
	
	
	private class ActivityTab extends ToolsPanelItem {
		/**
		 * Copies the inner panel's name and icon onto the wrapper, because the wrapper, not the
		 * inner panel, is the component added to the tab pane.
		 */
		private ActivityTab(ToolsPanelItem item, boolean forList, boolean forGraph) {
			setLayout(new BorderLayout());
			
			add(new ActivityToolbar(activities, forList, forGraph), BorderLayout.NORTH);
			add(item, BorderLayout.CENTER);

			setName(item.getName());
			setIcon(item.getIcon());
		}
	}
	

	/**
	 * A TabbedPane UI which lays out each of its tabs to expand to fill the
	 * component
	 */
	private class WideTabTabbedPaneUI extends WindowsTabbedPaneUI {
		
		protected int calculateTabWidth(int tabPlacement, int tabIndex,
				FontMetrics metrics) {
			// Every tab gets the same share of the usable width. For example, a 600-pixel pane
			// with no insets and tab-area insets of 2 and 2 gives (600 - 0 - 4) / 5 = 119 pixels
			// per tab, with the remainder dropped by integer division.
			return (tabPane.getSize().width
					- (tabPane.getInsets().right +
							tabPane.getInsets().left)
							- (tabAreaInsets.left + tabAreaInsets.right)) 
							/ tabPane.getTabCount();
		}
	}

	
	private class ListViewPanel extends ToolsPanelItem implements ActivityDataListener {
		private ListControl listControl;
		private JScrollPane jsp;

		ListViewPanel() {
			initUI();
		}

		private void initUI() {
			setName(MessageUtils.lookupMessage("activities.listTab.title"));

			// Only cell column 2 is used, at rows 2 and 4; an empty JPanel sits at row 2 above the
			// scroll pane at row 4, and row 4 grows and fills the spare height.
			setLayout(new FormLayout(
					"0dlu, d, 2dlu, 0dlu:grow, 0dlu",
					"0dlu, d, 2dlu, fill:d:grow, 0dlu"));
			CellConstraints cc = new CellConstraints();

			listControl = new ListControl(activities);
			// Vertical scrolling is turned off, so the list relies on the layout for height and
			// scrolls only sideways.
			jsp = new JScrollPane(listControl,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jsp.setBorder(null);

			add(new JPanel(), cc.xy(2, 2));
			add(jsp, cc.xy(2, 4));

			activities.getActivityData().addActivityDataListener(this);
		}

		public void activityDataChanged(ActivityDataEvent event) {}

		/**
		 * Relayout is skipped while the list is hidden; when it does run, invokeLater moves the
		 * invalidate and revalidate onto the Swing event thread, whichever thread delivered the
		 * event.
		 */
		public void activityTupleGroupsChanged(ActivityDataEvent event) {
			if (listControl.isVisible()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						listControl.invalidate();
						revalidate();
					}
				});
			}
		}

		public void teacherMaskingChanged(ActivityDataEvent event) {}
		public void activityDataCleared(ActivityDataEvent event) {}
		public void xEntryVisibleChanged(ActivityDataEvent ev) {}
	}

	
	/**
	 *  This panel implements the Tables+Grapher view of an Activity. 
	 */
	private class ListGraphViewPanel extends ToolsPanelItem implements ActivityDataListener {
		private JScrollPane jsp;

		ListGraphViewPanel() {
			initUI();
		}

		private void initUI() {
			setName(MessageUtils.lookupMessage("activities.listGraphTab.title"));

			setLayout(new BorderLayout());
			CellConstraints cc = new CellConstraints();

			// Create the left component (the table) of the split panel
			PlotTableViewerControl plotTableControl = new PlotTableViewerControl(activities);

			// Create a split pane for the grapher and plot/table
			final int DIVIDER_HEIGHT = 6;
			JSplitPane splitPane = new JSplitPane(); 

			// Create the right component (the grapher) of the split panel
			GrapherControl grapherControl = new GrapherControl(activities);

			splitPane.setLeftComponent(plotTableControl);
			splitPane.setRightComponent(grapherControl);

			add(splitPane, BorderLayout.CENTER);

			// A resize weight of 0 gives all extra width to the grapher on the right, so the table
			// keeps its 160-pixel share.
			splitPane.setResizeWeight(0);
			splitPane.setDividerSize(DIVIDER_HEIGHT);

			splitPane.setDividerLocation(160);

			activities.getActivityData().addActivityDataListener(this);
		}

		public void activityDataChanged(ActivityDataEvent event) {}

		public void activityTupleGroupsChanged(ActivityDataEvent event) {}

		public void teacherMaskingChanged(ActivityDataEvent event) {}

		public void activityDataCleared(ActivityDataEvent event) {}

		public void xEntryVisibleChanged(ActivityDataEvent ev) {}
	}

	
	
	
	
	/**
	 * This panel displays only a graph
	 */
	private class GraphViewPanel extends ToolsPanelItem implements ActivityDataListener {
		private JScrollPane jsp;

		GraphViewPanel() {
			initUI();
		}

		private void initUI() {
			setName(MessageUtils.lookupMessage("activities.graphTab.title"));

			setLayout(new BorderLayout());

			// Each graph view creates its own GrapherControl over the same Activities object.
			GrapherControl grapherControl = new GrapherControl(activities);

			add(grapherControl, BorderLayout.CENTER);
		}

		public void activityDataChanged(ActivityDataEvent event) {}

		public void activityTupleGroupsChanged(ActivityDataEvent event) {}

		public void teacherMaskingChanged(ActivityDataEvent event) {}

		public void activityDataCleared(ActivityDataEvent event) {}

		public void xEntryVisibleChanged(ActivityDataEvent ev) {}
	}

	
	
	
	/**
	 * This panel contains a graph, the equation entry lines,
	 * and the user equation table.
	 */
	class GraphEquationViewPanel extends ToolsPanelItem implements ActivityDataListener, ComponentListener, MouseListener  {
		private EquationEntry yEntry;
		private EquationEntry xEntry;

		private JScrollPane jsp;

		// split pane
		private JSplitPane splitPane; 
		/**
		 * userEntered becomes true once the mouse first enters the split pane; from then on
		 * componentResized stops forcing the divider position.
		 */
		private boolean userChangedLocation;
		private boolean userEntered;
		

		GraphEquationViewPanel() {
			initUI();
		}

		/**
		 * Initialize the UI elements. 
		 */
		private void initUI() {
			setName(MessageUtils.lookupMessage("activities.graphEquationTab.title"));

			setLayout(new BorderLayout());

			// Set up the table of previous user equations
			UserEquationTablePanel userEqTable = new UserEquationTablePanel(activities);

			JPanel rightPanel = new JPanel(new BorderLayout(0, 10));
			JPanel equation_Panel = new JPanel(new BorderLayout());

			xEntry = new EquationEntry("X");
			xEntry.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
			// The X entry starts hidden and is shown only through setXEntryVisible.
			xEntry.setVisible(false);

			equation_Panel.add(xEntry, BorderLayout.NORTH);

			yEntry = new EquationEntry("Y");
			yEntry.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
			equation_Panel.add(yEntry, BorderLayout.CENTER);
			
			rightPanel.add(equation_Panel, BorderLayout.NORTH);
			
			rightPanel.add(userEqTable,  BorderLayout.CENTER);

			// Create a split pane for the grapher and the equations/user equation table
			splitPane = new JSplitPane(); 

			// Create the left component (the grapher) of the split panel
			GrapherControl grapherControl = new GrapherControl(activities);

			splitPane.setLeftComponent(grapherControl);
			splitPane.setRightComponent(rightPanel);

			add(splitPane, BorderLayout.CENTER);

			// A resize weight of 1 sends all extra width to the grapher on the left, so the
			// equation column does not grow.
			splitPane.setResizeWeight(1);
			splitPane.setDividerSize(6);
			// The resize listener re-applies the 80% divider position until the mouse-enter
			// listener reports user contact with the split pane.
			addComponentListener(this);
			
			splitPane.addMouseListener(this);
			
			activities.getActivityData().addActivityDataListener(this);
		}


		public boolean isXEntryVisible() {
			return(xEntry.isVisible());
		}

		/**
		 * Swing components must be changed on the event thread, so the change runs directly when
		 * already there and is queued with invokeLater otherwise.
		 */
		public void setXEntryVisible(final boolean isXEntryVisible) {

			Runnable runnable = new Runnable() {
				public void run() {
					xEntry.setVisible(isXEntryVisible);
				}
			};

			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			}
			else {
				SwingUtilities.invokeLater(runnable);
			}
		}

		/**
		 * Before user contact, every resize puts the divider at 80% of the width, for example 800
		 * of 1000 pixels; after contact, the next resize unregisters this listener so the user's
		 * divider position is kept.
		 */
		public void componentResized(ComponentEvent e) {
			if (userEntered) {
				removeComponentListener(this);
			} else {
				splitPane.setDividerLocation(0.80);
			}
		}

		public void mouseClicked(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}

		/**
		 * Marks user contact so later resizes no longer move the divider.
		 */
		public void mouseEntered(MouseEvent e) {
			userEntered = true;
			removeMouseListener(this);
		}
		
		public void mouseExited(MouseEvent e) {}
		
		public void componentShown(ComponentEvent e) {}
		public void componentHidden(ComponentEvent e) {}
		public void componentMoved(ComponentEvent e) {}
		
		
		
		
		public void activityDataChanged(ActivityDataEvent event) {}
		public void activityTupleGroupsChanged(ActivityDataEvent event) {}

		/**
		 * Only clears the entry; when masking is turned off, the entry is not restored.
		 */
		public void teacherMaskingChanged(ActivityDataEvent event) {
			// Clear the Y equation entry while teacher input is masked
			if (activities.getActivityData().isMaskingTeacherInput()) {
				yEntry.setText("");
			}
		}

		public void activityDataCleared(ActivityDataEvent event) {}
		public void xEntryVisibleChanged(ActivityDataEvent event) {}
	}


	/**
	 * This panel defines a single selectable view which includes both
	 * the equation entry and equation list/table widgets
	 */
	private class EquationViewPanel extends ToolsPanelItem implements ActivityDataListener {

		private EquationEntry entry;
		private EquationTable eqTable;

		EquationViewPanel() {
			initUI();
		}

		/**
		 * Initialize the UI elements of the equation panel.
		 */
		private void initUI() {

			setName(MessageUtils.lookupMessage("activities.EquationTab.title"));

			setLayout(new BorderLayout());

			JPanel leftPanel = new JPanel(new BorderLayout(0,10));
			entry = new EquationEntry("Y");
			entry.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
			leftPanel.add(entry, BorderLayout.NORTH);

			// Set up the table of previous user equations
			UserEquationTablePanel userEqTable = new UserEquationTablePanel(activities);
			leftPanel.add(userEqTable, BorderLayout.CENTER);
			
			eqTable = new EquationTable(activities);
			
			// Registered so teacherMaskingChanged can clear the entry when teacher input becomes
			// masked.
			activities.getActivityData().addActivityDataListener(this);
			
			JPanel rightPanel = new JPanel(new BorderLayout(0,10));
			rightPanel.add(eqTable, BorderLayout.CENTER);

			JSplitPane splitPane = new JSplitPane();
			splitPane.setDividerSize(6);
			// The divider starts at the user-equation table's preferred width, capped at 300
			// pixels: a preferred width of 420 gives 300, while 250 gives 250.
			splitPane.setDividerLocation(Math.min(userEqTable.getPreferredSize().width, 300));
			
			splitPane.setLeftComponent(leftPanel);
			splitPane.setRightComponent(rightPanel);
			
			add(splitPane);
		}

		public void activityDataChanged(ActivityDataEvent event) {}

		public void activityTupleGroupsChanged(ActivityDataEvent event) {}

		public void teacherMaskingChanged(ActivityDataEvent event) {
			// Clear the Y equation entry while teacher input is masked
			if (activities.getActivityData().isMaskingTeacherInput()) {
				entry.setText("");
			}
		}

		public void activityDataCleared(ActivityDataEvent event) {}

		public void xEntryVisibleChanged(ActivityDataEvent ev) {}
	}
	
} // end class ActivityViewer
