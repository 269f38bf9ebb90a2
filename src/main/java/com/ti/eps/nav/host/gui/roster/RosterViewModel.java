package com.ti.eps.nav.host.gui.roster;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The views of the class roster (table, seating chart, portfolio) and which of them is shown.
 * Listeners hear of each view added and of each change of the active view.
 */
public class RosterViewModel {

	/**
	 * Hears of the views added and of the active view changing.
	 */
	public interface Listener {
		void viewAdded(View view, RosterViewModel model);

		/**
		 * @param oldIndex the index of the view shown before, or -1 if none was.
		 */
		void activeViewChanged(int oldIndex, int newIndex, RosterViewModel model);
	}

	/**
	 * A view: its component and the title and icon that name it.
	 */
	public static class View {
		private final JComponent component;
		private final String title;
		private final Icon icon;

		View(JComponent component, String title, Icon icon) {
			this.component = component;
			this.title = title;
			this.icon = icon;
		}

		public JComponent getComponent() {
			return component;
		}

		public String getTitle() {
			return title;
		}

		public Icon getIcon() {
			return icon;
		}
	}

	private final List<View> views = new ArrayList<View>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	/** The index of the view shown, -1 until one is set. */
	private int activeView = -1;

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Adds a view after the others.
	 */
	public void addView(JComponent component, String title, Icon icon) {
		View view = new View(component, title, icon);
		// The view is appended before listeners are told, so getViews already includes it when
		// viewAdded runs.
		views.add(view);
		for (Listener listener : listeners) {
			listener.viewAdded(view, this);
		}
	}

	/**
	 * @return the views, in the order they were added.
	 */
	public List getViews() {
		// This is the model's own list, not a copy; views added through it reach no listener.
		return views;
	}

	/**
	 * Shows the view at the index; nothing happens if it is shown already.
	 *
	 * @throws IndexOutOfBoundsException if there is no view at the index.
	 */
	public void setActiveView(int index) {
		// Called only for its bounds check: an index without a view throws here, before activeView
		// or any listener is touched.
		views.get(index);
		if (index == activeView) {
			return;
		}
		int oldIndex = activeView;
		activeView = index;
		for (Listener listener : listeners) {
			listener.activeViewChanged(oldIndex, index, this);
		}
	}

	/**
	 * Shows the given view, one of this model's.
	 */
	public void setActiveView(View view) {
		// A view not in this model gives index -1, which the bounds check rejects.
		setActiveView(views.indexOf(view));
	}
}
