/*
 * Exercises the roster sorter on a four-row model whose first row is an Average row, covering the
 * fixed top row, multi-column sorting, the stored sort status and header clicks. It also covers
 * the roster view model's listener events and the seating chart's layout at a narrow width. The
 * seating-chart test builds an Application through its private constructor and writes its private
 * fields by reflection, because the chart reads the application singleton. It resets the selection
 * and the singleton in a finally block so that later tests do not inherit them.
 */
package com.ti.eps.nav.host.gui.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.ClassPeriodSelection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.TableSorter;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.queue.ParticipantStatusManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.propertyManager.PropertyManager;

import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The roster sorter's order and stored sorting, and the switching of roster views.
 */
public class RosterViewsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns a fresh sorter for each test over rows Average, b, c and a; column 1 holds group
	 * labels, and c and a share y.
	 */
	private static RosterSorter sorter() {
		return new RosterSorter(new DefaultTableModel(new Object[][] {
			{"Average", "-"}, {"b", "x"}, {"c", "y"}, {"a", "y"}}, new Object[] {"name", "group"}));
	}

	@Test
	public void topRowsStayInPlaceAboveTheSortedRows() {
		RosterSorter sorter = sorter();
		// Keeps view row 0 (Average) out of the sort, so only rows 1 to 3 are ordered.
		sorter.setNumTopUnsortedRows(1);
		sorter.setSortingStatus(0, TableSorter.DESCENDING);
		assertEquals("Average", sorter.getValueAt(0, 0));
		// Sorting b, c, a by descending name gives c, b, a in view rows 1 to 3, so view row 3
		// shows a, which is also model row 3.
		assertEquals("c", sorter.getValueAt(1, 0));
		assertEquals("a", sorter.getValueAt(3, 0));
		assertEquals(3, sorter.modelIndex(3));
	}

	@Test
	public void sortingReadsBackAsColumnAndDirectionInPrecedence() {
		RosterSorter sorter = sorter();
		// Column 1 is set first, so it is the primary key and column 0 breaks ties. Each status
		// string reads column,direction, with 1 for ascending and -1 for descending.
		sorter.setSortingStatus(1, TableSorter.ASCENDING);
		sorter.setSortingStatus(0, TableSorter.DESCENDING);
		assertEquals(Arrays.asList("1,1", "0,-1"), sorter.getSortingStatus());
		// Ascending by group puts - before x before y, so Average stays first and b, the only x,
		// is row 1; c and a tie on y and fall back to descending name.
		assertEquals("b", sorter.getValueAt(1, 0));

		// A plain click on a column header sorts on that column alone, the next direction round.
		JTableHeader header = new JTable(sorter).getTableHeader();
		sorter.setTableHeader(header);
		// A single click with no modifiers at x 80 falls in the second column, since each column
		// has the default width of 75 pixels.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 80, 5, 1, false));
		// Column 1 was ascending, so the click turns it descending and drops column 0 from the
		// sort.
		assertEquals(Arrays.asList("1,-1"), sorter.getSortingStatus());
	}

	@Test
	public void activeViewChangesReachListenersOnce() {
		RosterViewModel model = new RosterViewModel();
		final List<String> events = new ArrayList<String>();
		// Records each notification as text so the whole sequence can be compared at once.
		model.addListener(new RosterViewModel.Listener() {
			public void viewAdded(RosterViewModel.View view, RosterViewModel rvm) {
				events.add("added " + view.getTitle());
			}

			public void activeViewChanged(int oldIndex, int newIndex, RosterViewModel rvm) {
				events.add(oldIndex + ">" + newIndex);
			}
		});
		model.addView(new JLabel(), "table", null);
		model.addView(new JLabel(), "seating", null);
		// Before any view is made active the old index is -1, so this call gives the event "-1>1".
		model.setActiveView(1);
		// Setting the view that is already active sends no event.
		model.setActiveView(1);
		// Selecting a view by its object, here view 0, notifies the listener just as selecting it
		// by index does.
		model.setActiveView((RosterViewModel.View) model.getViews().get(0));
		assertEquals(Arrays.asList("added table", "added seating", "-1>1", "1>0"), events);
		try {
			// Only indexes 0 and 1 exist; the exception comes before any notification, so the
			// event count stays at four.
			model.setActiveView(2);
			fail("no view 2");
		} catch (IndexOutOfBoundsException e) {
			assertEquals(4, events.size());
		}
	}

	@Test(timeout = 20000)
	public void seatingChartTakesNoClassAndANarrowWidth() throws Exception {
		Constructor<Application> c = Application.class.getDeclaredConstructor(String[].class);
		c.setAccessible(true);
		// The cast to Object passes the empty array as the single String[] argument rather than
		// spreading it as varargs.
		Application app = c.newInstance((Object) new String[0]);
		SelectionManager selection = SelectionManager.getAppSelectionManager();
		PropertyManager properties = new PropertyManager(folder.getRoot());
		HostModelManager models = new HostModelManager(folder.getRoot());
		set(null, "INSTANCE", app);
		set(app, "appSelectionManager", selection);
		set(app, "tiDataDir", folder.getRoot());
		set(app, "studentStatusManager", new ParticipantStatusManager());
		try {
			// Built only after the reflective field writes, so the chart finds the installed
			// application, selection manager and data directory.
			SeatingChart chart = new SeatingChart(selection, models, properties);
			// no class period is selected yet
			properties.setTeacherInClassView(true);

			// narrower than one label: the label still gets a place, in a single column
			ClassPeriod period = new ClassPeriod(new ClassPeriodName("Algebra"), 0);
			models.getRoster().add(period);
			period.add(new Student(new PersonName("Amy", "Lee", null), new UserInfo("alee", "")));
			chart.setSize(40, 300);
			ClassPeriodSelection algebra = new ClassPeriodSelection(period);
			selection.setSelection(algebra);
			// Hands the selection event to the chart directly, so the chart lays out the Algebra
			// period within this call.
			chart.selectionChanged(new SelectionEvent(selection, algebra));
			// The period's one student gives one component, placed at x 0 because only one column
			// fits.
			assertEquals(1, chart.getComponentCount());
			assertEquals(0, chart.getComponent(0).getX());
		} finally {
			// Clears the class period and the selection before removing the singleton, so later
			// tests begin with nothing selected.
			selection.setSelectedClassPeriod(null);
			selection.setSelection(null);
			set(null, "INSTANCE", null);
		}
	}

	/**
	 * Writes a private Application field by reflection; passing null as app targets a static field
	 * such as INSTANCE.
	 */
	private static void set(Application app, String name, Object value) throws Exception {
		Field f = Application.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(app, value);
	}
}
