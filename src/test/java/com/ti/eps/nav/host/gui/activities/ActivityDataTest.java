/*
 * Feeds user points, equations, form pages and list rows into ActivityData and checks both what it
 * stores and the events its listeners get. Every test works on a fresh ActivityData with a
 * listener, registered before each test, that records events in arrival order, so assertions can
 * index into heard. The last test runs two threads at once to check that the first data of a new
 * group, added concurrently, ends in one set of groups.
 */
package com.ti.eps.nav.host.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import org.junit.Before;
import org.junit.Test;

/**
 * Data sent by the users goes into the activity data, and its listeners hear of it.
 */
public class ActivityDataTest {

    /**
     * JUnit creates a new test instance for each test, so data and heard start empty every time.
     */
    private final ActivityData data = new ActivityData(null);
    private final List<ActivityDataEvent> heard = new ArrayList<ActivityDataEvent>();
    private final Student ann = new Student(new PersonName("Ann", "Lee", null), new UserInfo("ann", "pw"));

    @Before
    public void listen() {
        data.addActivityDataListener(new ActivityDataAdapter() {
            public void activityDataChanged(ActivityDataEvent event) {
                heard.add(event);
            }
        });
    }

    /**
     * The helper builds Ann's points on this test's data.
     */
    private UserPoint point(int type, double x, double y) {
        return point(data, ann, type, x, y);
    }

    /**
     * The point goes into the cursor configuration's collect group, with its x and y under that
     * configuration's list names; type 0 is a cursor move and 1 a drop, as the first test shows.
     */
    private static UserPoint point(ActivityData data, Student user, int type, double x, double y) {
        CursorConfiguration cursor = data.getActivityConfiguration().getCursorConfiguration();
        return new UserPoint(user, cursor.getCollectListGroup(), type, new UserTuple.Coordinate[]{
            new UserTuple.Coordinate(cursor.getXListName(), new DoubleMathNumber(x)),
            new UserTuple.Coordinate(cursor.getYListName(), new DoubleMathNumber(y))});
    }

    @Test
    public void studentCursorMovesReplaceEachOtherAndDropsAreKept() {
        // The second move replaces the first, so one cursor point remains at x 2, while the drop
        // is stored apart; all three adds still raise one event each.
        data.addUserPoint(point(0, 1, 1));
        data.addUserPoint(point(0, 2, 2));
        UserPoint drop = point(1, 1.5, 2);
        data.addUserPoint(drop);

        assertEquals(1, data.getUserCursorPoints().size());
        assertEquals(2, ((UserTuple) data.getUserCursorPoints().get(0)).getValue(0).doubleValue(), 0);
        assertEquals(1, data.getUserDropPoints().size());
        assertEquals(3, heard.size());
        assertSame(ActivityDataEvent.DATA_ADDED_CHANGE, heard.get(2).getType());
        assertSame(drop, heard.get(2).getUserTuples()[0]);
        // Ann counts as having current data once her cursor point or drop is held.
        assertEquals(true, data.containsCurrentUserData(ann));
    }

    @Test
    public void resentEquationUpdatesTheOneAlreadyThere() {
        Teacher teacher = new Teacher(new UserInfo("teacher", "pw"));
        // The equations are built for the teacher, not Ann, so no point data from a student is
        // involved.
        UserEquation first = new UserEquation(teacher, "Y1", new Equation("2X"));
        data.addOrUpdateEquation(first);
        UserEquation again = new UserEquation(teacher, "Y1", new Equation("2X"));
        // A second Y1 with the same text updates the equation already held, so two equations
        // remain after Y2.
        data.addOrUpdateEquation(again);
        data.addOrUpdateEquation(new UserEquation(teacher, "Y2", new Equation("X+1")));

        assertEquals(2, data.getEquations().size());
        assertEquals(3, heard.size());
        // The update event carries the first object, so the stored equation is kept and not
        // swapped for the new one.
        assertSame(first, heard.get(1).getEquations()[0]);
        // Changing an attribute of a held equation reaches the listeners too, as a fourth event.
        first.setColor(java.awt.Color.green);
        assertSame(ActivityDataEvent.ATTRIBUTE_CHANGE, heard.get(3).getType());
    }

    @Test
    public void deletingASelectionOfAnEquationAndAPointRemovesBoth() {
        UserEquation equation = new UserEquation(new Teacher(new UserInfo("teacher", "pw")), "Y1", new Equation("2X"));
        data.addOrUpdateEquation(equation);
        UserPoint drop = point(1, 1.5, 2);
        data.addUserPoint(drop);
        // The events from adding are cleared, so the indexes below count only removal events.
        heard.clear();

        // One call removing an equation and a point yields two events, equation first and then
        // point, and empties the user data.
        data.removeUserData(new UserData[]{equation, drop});

        assertEquals(0, data.getUserData().size());
        assertEquals(2, heard.size());
        assertSame(equation, heard.get(0).getEquations()[0]);
        assertSame(drop, heard.get(1).getUserTuples()[0]);
    }

    @Test
    public void formPageOfTwoRowsAddsBothRows() {
        FormConfiguration form = data.getActivityConfiguration().getFormConfiguration();
        // With two fields, the four values on the page split into rows of two: (1, 2) and (3, 4).
        form.setFieldCount(2);
        TupleGroup group = form.getCollectListGroup();
        MathConverter converter = Application.getDeviceHandler().getMathConverter();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        // The three leading bytes come before the values, and receiveFormPage reads the values
        // after them.
        page.write(0);
        page.write(1);
        page.write(4);
        for (int value = 1; value <= 4; value++) {
            // Each value goes on the page in the device's own number format, as the handler's
            // converter writes it.
            byte[] real = converter.deviceFromMathNumber(new DoubleMathNumber(value));
            page.write(real, 0, real.length);
        }

        data.addUserTuples(ActivityConfigurationFormatter.receiveFormPage(group, ann, page.toByteArray()));

        List rows = data.getUserTuples(group, false);
        assertEquals(2, rows.size());
        assertEquals(1, ((UserTuple) rows.get(0)).getValue(0).doubleValue(), 0);
        // Row 1's second value is 4, the last value on the page, which shows the row order follows
        // the page.
        assertEquals(4, ((UserTuple) rows.get(1)).getValue(1).doubleValue(), 0);
    }

    /**
     * Two calculators' workers add their users' first data for a new group at the same moment:
     * the second must find the group and list the first one made.
     */
    @Test
    public void twoUsersFirstDataAtOnceEndsInOneGroupHoldingBoth() throws Exception {
        // The 1000 runs repeat the race often enough for a lost update to show up.
        final Student bob = new Student(new PersonName("Bob", "Brown", null), new UserInfo("bob", "pw"));
        for (int run = 0; run < 1000; run++) {
            final ActivityData points = new ActivityData(null);
            // Both drops belong to the cursor group, so one group must end up holding both points.
            addAtOnce(points, point(points, ann, 1, 1.5, 2.5), point(points, bob, 1, -3, 4));
            assertEquals(1, points.getTupleGroups().length);
            assertEquals(2, points.getUserTuples(points.getTupleGroups()[0], false).size());

            final ActivityData lists = new ActivityData(null);
            final TupleGroup collect = lists.getActivityConfiguration().getListConfiguration().getCollectListGroup();
            // Each row names L1 and L2, so the data ends with two groups, one per list, each
            // holding one value from each user.
            addAtOnce(lists, listRow(collect, ann, 1, 4), listRow(collect, bob, 7, 9));
            assertEquals(2, lists.getTupleGroups().length);
            for (TupleGroup list : lists.getTupleGroups()) {
                assertEquals(2, lists.getUserTuples(list, false).size());
            }
        }
    }

    private static UserTuple listRow(TupleGroup collect, Student user, double l1, double l2) {
        return new UserTuple(user, collect, new UserTuple.Coordinate[]{
            new UserTuple.Coordinate("L1", new DoubleMathNumber(l1)),
            new UserTuple.Coordinate("L2", new DoubleMathNumber(l2))});
    }

    private static void addAtOnce(final ActivityData data, UserTuple... tuples) throws Exception {
        // The barrier releases the worker threads together, so their first adds to a new group
        // overlap.
        final CyclicBarrier start = new CyclicBarrier(tuples.length);
        List<Thread> workers = new ArrayList<Thread>();
        for (final UserTuple tuple : tuples) {
            Thread worker = new Thread(() -> {
                try {
                    start.await();
                } catch (Exception e) {
                    // The lambda cannot throw a checked exception, so a failed wait ends only that
                    // worker; the data then misses its tuple and the count assertions fail.
                    throw new IllegalStateException(e);
                }
                data.addUserTuples(Collections.singletonList(tuple));
            });
            worker.start();
            workers.add(worker);
        }
        // Joining every worker before returning means the assertions see all adds.
        for (Thread worker : workers) {
            worker.join();
        }
    }
}
