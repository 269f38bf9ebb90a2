/*
 * Builds and shows the application's main window when run, then lets other classes reach its parts
 * and post status messages. `run` creates the frame, toolbar and menu bar from named actions, a
 * split pane, and a status bar. The split pane has the class picker/history panel on the left and
 * a tabbed tools panel on the right. Divider position and window size are restored from the
 * application properties and written back whenever the user changes them. Listeners, drop support
 * and hidden key bindings are registered before startup runs and the frame is shown. The accessors
 * return null until `run` has built the components.
 */
package com.ti.eps.nav.host.gui;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.AutoLoginAction;
import com.ti.eps.nav.host.gui.actions.LaunchHelpAction;
import com.ti.eps.nav.host.gui.actions.ShowToolsAction;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivitiesPanel;
import com.ti.eps.nav.host.gui.classQueueHistory.ClassHistoryPanel;
import com.ti.eps.nav.host.gui.classQueueHistory.ClassQueueHistoryDropListener;
import com.ti.eps.nav.host.gui.debug.DebugToolkit;
import com.ti.eps.nav.host.gui.quickpoll.QuickPollDialog;
import com.ti.eps.nav.host.gui.roster.RosterPanel;
import com.ti.eps.nav.host.gui.roster.RosterViewMenu;
import com.ti.eps.nav.host.gui.roster.RosterViewModel;
import com.ti.eps.nav.host.gui.roster.SelectClassMenu;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.service.HubConnectionClient;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * All GUI initialization code and interface is here.
 */
public class MainGuiRunner implements Runnable {
	private static final Logger log = Logger.getLogger("gui.main");
	/**
	 * Tab positions inside the tools panel: `run` inserts the roster at 0 and the activities panel
	 * at 1, and `showTab` selects by these values.
	 */
	public static final int CLASSROOM_TAB_IDX = 0;
	public static final int TOOLS_TAB_IDX = 1;

	/**
	 * The resize hook enforces the frame minimum. MIN_LEFT_WIDTH is only the default divider
	 * position. MIN_RIGHT_WIDTH is both the tools panel's minimum width and how close the divider
	 * may get to the right edge.
	 */
	private static final int MIN_WIDTH = 500;
	private static final int MIN_HEIGHT = 400;
	private static final int MIN_LEFT_WIDTH = 345;
	private static final int MIN_RIGHT_WIDTH = 125;

	private DropTarget dropTarget;
	private final Application app = Application.getInstance();
	private JFrame appFrame;
	private JSplitPane mainNavigatorPanel;
	private StatusBar statusBar;
	private JToolBar toolBar;
	private JMenuBar menuBar;
	private ToolsPanel tools;
	private ClassPickerHistoryPanel pickerHistory;
	private RosterViewModel rosterViewModel;
	/**
	 * Replaced on every timed status message; `setStatus(String)` stops the current one before
	 * showing new text.
	 */
	Timer statusBarTimer;

	public void run() {
		String title = MessageUtils.formatMessage("title", MessageUtils.lookupMessage("version"));
		appFrame = new JFrame(title);
		// The wait cursor covers the whole build and is reset just before startup runs.
		appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		appFrame.setIconImage(GuiUtils.createImageIcon("TI-navigator32.png").getImage());
		// Closing the window does nothing by itself; the window listener added in `addListeners`
		// decides what happens.
		appFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// Must exist before `createMenu`, which registers the roster view menu as a listener on
		// this model.
		rosterViewModel = new RosterViewModel();

		toolBar = createToolBar();
		menuBar = createMenu();

		// create a container to hold the navigation panel and activity panel
		mainNavigatorPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mainNavigatorPanel.setOneTouchExpandable(false);

		tools = new ToolsPanel();
		pickerHistory = new ClassPickerHistoryPanel();

		// set minimum size for activity panel
		Dimension activitiesPanelMin = new Dimension(MIN_RIGHT_WIDTH, tools.getPreferredSize().height);
		// Keeps the tools panel at least 125 px wide when the divider is dragged; the height is
		// simply its preferred height.
		tools.setMinimumSize(activitiesPanelMin);

		RosterPanel rp = new RosterPanel(app.getHostModelManager());
		tools.add(rp, CLASSROOM_TAB_IDX);
		tools.add(new ActivitiesPanel(), TOOLS_TAB_IDX);

		((ShowToolsAction) app.getActionManager().getAction("Tools")).setToolsPanel(tools);

		statusBar = new StatusBar();

		// With no constraint, JSplitPane puts the first added component on the left and the second
		// on the right.
		mainNavigatorPanel.add(pickerHistory);
		mainNavigatorPanel.add(tools);

		// Falls back to 345 when "main.divider" is absent or not an integer, e.g. "abc" raises
		// NumberFormatException and 345 stays.
		int mainDividerLoc = MIN_LEFT_WIDTH;
		String dividerLoc = Application.getInstance().getPropertyManager().getApplicationProps().getProperty("main.divider");
		if (dividerLoc != null) {
			try {
				mainDividerLoc = Integer.parseInt(dividerLoc);
			}
			catch (NumberFormatException nfex) {
				// Use default location
			}
		}
		mainNavigatorPanel.setDividerLocation(mainDividerLoc);
		mainNavigatorPanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(evt.getPropertyName())) {
					// Clamps the divider so the right side keeps 125 px. With a frame 800 wide, a
					// drag to 720 is reset to 675. The reset fires this listener again, and that
					// second call saves 675.
					if (((Integer) evt.getNewValue()).intValue() > (appFrame.getWidth() - MIN_RIGHT_WIDTH)) {
						((JSplitPane) evt.getSource()).setDividerLocation(appFrame.getWidth() - MIN_RIGHT_WIDTH);
					}
					// Saves the divider position after any clamping, so the next `run` restores
					// it.
					Application.getInstance().getPropertyManager().getApplicationProps().setProperty("main.divider", String.valueOf(mainNavigatorPanel.getDividerLocation()));
				}
			}
		});


		appFrame.getContentPane().add(toolBar, BorderLayout.NORTH);
		appFrame.getContentPane().add(mainNavigatorPanel, BorderLayout.CENTER);
		appFrame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		appFrame.setJMenuBar(menuBar);

		addResizeHook();
		addListeners();
		addKeyActions();

		log.finer("showing gui..");

		// The size is stored as "width,height" by the resize hook. "800,600" sets an 800x600
		// frame, while a malformed value such as "800" throws and the frame is packed instead.
		String sizeProp = Application.getInstance().getPropertyManager().getApplicationProps().getProperty("main.size");
		if (sizeProp != null && sizeProp.length() != 0) {
			String [] sizeValue = sizeProp.split(",");
			try {
				Dimension d = new Dimension(Integer.parseInt(sizeValue[0]), Integer.parseInt(sizeValue[1]));
				appFrame.setSize(d);
			}
			catch (Exception ex2) {
				appFrame.pack();
			}
		}
		else {
			appFrame.pack();
		}
		// Shows the started message for 5 seconds before the timer clears it.
		setStatus(MessageUtils.formatMessage("status.started", appFrame.getTitle()), 5);
		log.finest("GUI Show time = " + System.currentTimeMillis());
		appFrame.setCursor(Cursor.getDefaultCursor());

		// Startup work runs while the frame is still hidden; the frame appears only after it
		// returns.
		StartupManager.doStartup();
		appFrame.setVisible(true);
	}

	/**
	 * Hidden bindings that fire when A or D is released with ctrl, alt and shift held, anywhere in
	 * the focused window.
	 */
	private void addKeyActions() {
		KeyStroke k1 = KeyStroke.getKeyStroke("ctrl alt shift released A");
		Action a1 = new AutoLoginAction();
		KeyStroke k2 = KeyStroke.getKeyStroke("ctrl alt shift released D");
		Action a2 = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DebugToolkit.showToolkit();
			}
		};

		appFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k2, "DEBUG_TOOLKIT");
		appFrame.getRootPane().getActionMap().put("DEBUG_TOOLKIT", a2);

		appFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k1, "AUTO_LOGIN");
		appFrame.getRootPane().getActionMap().put("AUTO_LOGIN", a1);
	}

	/**
	 * On each resize, a frame smaller than 500x400 is grown back. For example, 450x700 becomes
	 * 500x700. The resulting size is then saved under "main.size" in the format `run` reads back.
	 */
	private void addResizeHook() {
		appFrame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Component c = e.getComponent();
				Dimension d = c.getSize();
				boolean resize = false;
				if (d.width < MIN_WIDTH) {
					d.width = MIN_WIDTH;
					resize = true;
				}
				if (d.height < MIN_HEIGHT) {
					d.height = MIN_HEIGHT;
					resize = true;
				}

				if (resize) {
					c.setSize(d);
				}

				Application.getInstance().getPropertyManager().getApplicationProps().setProperty("main.size", d.width+","+d.height);
			}
		});
	}


	private void addListeners() {
		appFrame.addWindowListener(new WindowAdapter() {
			// Both closing and closed trigger `app.shutdown`, so shutdown may be called twice for
			// one window.
			public void windowClosing(WindowEvent e) {
				app.shutdown();
			}
			public void windowClosed(WindowEvent e) {
				app.shutdown();
			}
		});

		// Drops anywhere on the split pane go to the class queue/history drop listener.
		dropTarget = new DropTarget(mainNavigatorPanel, new ClassQueueHistoryDropListener());

		HubConnectionClient h = (HubConnectionClient) app.getServiceManager().findService(HubConnectionClient.class);
		// The hub client may not be registered. When it is, the status bar listens to it and is
		// seeded with the current count, so it does not wait for the first event.
		if (h != null) {
			h.addListener(statusBar);
			statusBar.network(h.getCount());
		}

		ClassSession.addListener(statusBar);
		app.getAppSelectionManager().addSelectionListener(statusBar);
		app.getHostModelManager().getRoster().addRosterListener(statusBar);

		QuickPollDialog.startListener();
	}

	/**
	 * Asks for confirmation only while a class session is current. The method returns true only
	 * for the first option; cancel or closing the dialog (-1) returns false.
	 */
	public boolean shouldClose() {
		if (null != ClassSession.getCurrent()) {
			Object[] options = {MessageUtils.lookupMessage("appFrame.close.confirmationDialog.ok"), MessageUtils.lookupMessage("appFrame.close.confirmationDialog.cancel")};
			int i = JOptionPane.showOptionDialog(appFrame, 
					MessageUtils.lookupMessage("appFrame.close.confirmationDialog.message"), 
					MessageUtils.lookupMessage("appFrame.close.confirmationDialog.title"), 
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);
			if (i != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the main menubar for application.
	 */
	private JMenuBar createMenu() {
		// Every entry except the select-class, roster view and help items comes from the
		// ActionManager by name, so the same actions back the menus and the toolbar.
		JMenuBar mainMenu = new JMenuBar();
		ActionManager action = app.getActionManager();
		JMenu menu = GuiUtils.createMenu("menu.file");
		GuiUtils.addToMenu(menu, action.getAction("AddClassPeriod")); 
		menu.add(GuiUtils.checkMenuItem(new SelectClassMenu()));
		GuiUtils.addToMenu(menu, action.getAction("RemoveClass"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("StartStopSession"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("Exit"));
		mainMenu.add(menu);

		menu = GuiUtils.createMenu("menu.edit");
		GuiUtils.addToMenu(menu, action.getAction("Cut"));
		GuiUtils.addToMenu(menu, action.getAction("Copy"));
		GuiUtils.addToMenu(menu, action.getAction("Paste"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("SelectAllAction"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("RemoveFromQueue"));
		GuiUtils.addToMenu(menu, action.getAction("OpenHistoryItemLocation"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("HistoryItemProperties"));

		mainMenu.add(menu);

		menu = GuiUtils.createMenu("menu.view");
		GuiUtils.addToMenu(menu, action.getAction("Tools"));

		// rosterViewMenu
		RosterViewMenu rosterViewMenu = new RosterViewMenu();
		// Lets the roster view menu follow changes to the roster view model.
		rosterViewModel.addListener(rosterViewMenu);
		menu.add(GuiUtils.checkMenuItem(rosterViewMenu));

		mainMenu.add(menu);

		menu = GuiUtils.createMenu("menu.class");
		GuiUtils.addToMenu(menu, action.getAction("AddStudent"));
		GuiUtils.addToMenu(menu, action.getAction("EditStudent"));
		GuiUtils.addToMenu(menu, action.getAction("DeleteStudent"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("ResetPasswords"));
		GuiUtils.addToMenu(menu, action.getAction("ClassPropertiesAction"));
		mainMenu.add(menu);

		menu = GuiUtils.createMenu("menu.tools");
		GuiUtils.addToMenu(menu, action.getAction("SendFiles"));
		GuiUtils.addToMenu(menu, action.getAction("CollectFiles"));
		GuiUtils.addToMenu(menu, action.getAction("DeleteFiles"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("LaunchActivities"));
		GuiUtils.addToMenu(menu, action.getAction("QuickPoll"));
		GuiUtils.addToMenu(menu, action.getAction("ScreenCapture"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("LaunchAppTransferAction"));
		menu.add(new JSeparator());
		GuiUtils.addToMenu(menu, action.getAction("TeacherPreference"));

		mainMenu.add(menu);
		menu = GuiUtils.createMenu("menu.help");
		GuiUtils.addToMenu(menu, action.getAction("About"));
		GuiUtils.addToMenu(menu, new LaunchHelpAction());
		mainMenu.add(menu);
		return mainMenu;
	}

	/**
	 * Returns the main toolbar for application window.
	 */
	private  JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		ActionManager action = app.getActionManager();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		addToToolBar(toolBar, action.getAction("AddClassPeriod"));
		// Built directly rather than through `addToToolBar` so the icon property listener can be
		// attached to it.
		JButton startSessionButton = new JButton(action.getAction("StartStopSession"));
		GuiUtils.setupToolBarButton(startSessionButton);
		toolBar.add(startSessionButton);
		startSessionButton.addPropertyChangeListener(GuiUtils.JButtonIconPropertyListener.INSTANCE);
		toolBar.addSeparator();
		addToToolBar(toolBar, action.getAction("Cut"));
		addToToolBar(toolBar, action.getAction("Copy"));
		addToToolBar(toolBar, action.getAction("Paste"));
		toolBar.addSeparator();
		// Clicking this button does not take keyboard focus from the component that had it.
		addToToolBar(toolBar, action.getAction("HistoryItemProperties")).setRequestFocusEnabled(false);
		toolBar.addSeparator();
		addToToolBar(toolBar, action.getAction("SendFiles")); 
		addToToolBar(toolBar, action.getAction("CollectFiles")); 
		addToToolBar(toolBar, action.getAction("DeleteFiles"));
		addToToolBar(toolBar, action.getAction("ScreenCapture"));
		addToToolBar(toolBar, action.getAction("LaunchActivities")); 
		addToToolBar(toolBar, action.getAction("QuickPoll"));
		toolBar.addSeparator();
		addToToolBar(toolBar, action.getAction("TeacherPreference"));
		toolBar.addSeparator();
		return toolBar;
	}


	/**
	 * `JToolBar.add(Action)` creates a button bound to the action. The button is returned after
	 * setup so callers can adjust it further.
	 */
	private static JButton addToToolBar(JToolBar toolBar, Action action) {
		JButton b= toolBar.add(action);
		return GuiUtils.setupToolBarButton(b);
	}

	/**
	 * Return statusBar to normal (ie blank)
	 */
	ActionListener timerActionListener = new ActionListener() {
		// Clears the status text. Because `setStatus` also stops the repeating timer, it fires
		// only once per message.
		@Override
		public void actionPerformed(ActionEvent e) {
			setStatus("");
		}
	};

	private void stopStatusTimer() {
		// Before the first timed message the timer field is null, and the resulting exception is
		// swallowed here.
		try {
			statusBarTimer.stop();
		}
		catch (Throwable t) {}
	}

	/**
	 * Focus tab.  Utility method for other classes to switch tab focus
	 */
	public void showTab(int idx) {
		// Expects CLASSROOM_TAB_IDX or TOOLS_TAB_IDX; `tools` is only set once `run` has executed.
		tools.setSelectedIndex(idx);
	}

	/**
	 * Show msg for a certain sec.
	 */
	public void setStatus(String msg, int sec) {
		// Showing the text first stops any earlier timer. A new timer then clears the text after
		// 1000*sec ms, e.g. 5 gives 5000 ms.
		setStatus(msg);
		statusBarTimer = new javax.swing.Timer(1000 * sec, timerActionListener);
		statusBarTimer.start();
	}

	public void setStatus(String msg) {
		stopStatusTimer();
		// The status bar is created partway through `run`, so messages posted earlier are dropped.
		if (statusBar != null) {
			statusBar.setStatus(msg);
		}
	}

	public JFrame getAppFrame() {
		return this.appFrame;
	}

	public RosterViewModel getRosterViewModel() {
		return this.rosterViewModel;
	}

	public Activities getActivities() {
		return Activities.getInstance();
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public ToolsPanel getToolsPanel() {
		return tools;
	}

	public ClassHistoryPanel getHistoryPanel() {
		// Both history accessors delegate to the left-hand panel and fail if `run` has not built
		// it.
		return pickerHistory.getClassHistoryPanel();
	}

	public NavTransferPanel getNavTransferPanel() {
		return pickerHistory.getNavTransferPanel();
	}
}
