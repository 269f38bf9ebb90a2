/*
 * Checks that a list table viewer bound to one tuple group keeps that group's row count when
 * another group is added to the shared activity data. It also checks that a viewer built with no
 * group survives two threads switching the plot configuration's active group at once. Both tests
 * use the Activities singleton, so the application is set up once for the class and cleared
 * afterwards.
 */
package com.ti.eps.nav.host.gui.activities;

import static org.junit.Assert.assertEquals;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.gui.utilities.stackPlot.StackPlotBinningTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A data set's table on the Lists tab shows the rows of its own group.
 */
public class ListTableViewerTest {

    @BeforeClass
    public static void setUpApplication() throws Exception {
        // Reuses the stack plot test's reflective setup, which installs an Application instance
        // with a property manager and selection managers. Activities reads these, so this must run
        // before any test calls Activities.getInstance.
        StackPlotBinningTest.setUpApplication();
    }

    @AfterClass
    public static void clearApplication() throws Exception {
        // Clears the installed Application instance so test classes that run later do not inherit
        // this one.
        StackPlotBinningTest.clearApplication();
    }

    @Test
    public void dataSetKeepsItsRowsWhenAnotherDataSetIsAdded() {
        Activities activities = Activities.getInstance();
        ActivityData data = activities.getActivityData();
        // One group is passed in, so the first returned group is taken as the L1 list that the
        // tuple below is added to.
        TupleGroup l1 = data.addUserDataSets(new TupleGroup[]{new TupleGroup(new String[]{"L1"})}, true)[0];
        Student ann = new Student(new PersonName("Ann", "Ames", null), new UserInfo("ann", "pw"));
        // A single tuple for Ann with one L1 coordinate of value 1 gives the group exactly one
        // row.
        data.addUserTuple(new UserTuple(ann, l1, new UserTuple.Coordinate[]{
            new UserTuple.Coordinate("L1", new DoubleMathNumber(1))}));
        ListTableViewer viewer = new ListTableViewer(activities, l1);
        assertEquals(1, viewer.getRowCount());

        // as Create New Lists... does with L3, L4
        data.addUserDataSets(new TupleGroup[]{new TupleGroup(new String[]{"L3", "L4"})}, false);
        // Adding the L3 and L4 groups must not rebind or reset the viewer; it still counts only
        // the one L1 row.
        assertEquals(1, viewer.getRowCount());
    }

    /**
     * Two calculators' workers make their own list the active group at the same moment, as each
     * list they send does; the Graph-Lists table follows without an exception on either worker.
     */
    @Test
    public void plotTableFollowsTwoWorkersChangingTheActiveGroup() throws Exception {
        Activities activities = Activities.getInstance();
        final ActivityData data = activities.getActivityData();
        // The two groups the workers swap between.
        final TupleGroup[] lists = data.addUserDataSets(new TupleGroup[]{
            new TupleGroup(new String[]{"L5"}), new TupleGroup(new String[]{"L6"})}, true);
        // Built with no group and never read back; it is constructed only so that a table exists
        // to react to the active-group changes below.
        new ListTableViewer(activities, null);
        // Synchronized because both workers may add to the list at the same moment.
        final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
        List<Thread> workers = new ArrayList<Thread>();
        for (int w = 0; w < 2; w++) {
            // Worker 0 starts on L5 and worker 1 on L6, so at each step i the two set different
            // groups: (0+i)%2 against (1+i)%2.
            final int first = w;
            Thread worker = new Thread(() -> {
                try {
                    for (int i = 0; i < 2000; i++) {
                        data.getPlotConfiguration().setActiveTupleGroup(lists[(first + i) % 2]);
                    }
                } catch (RuntimeException e) {
                    // Only RuntimeExceptions are recorded; an Error would end the thread without
                    // reaching this list.
                    thrown.add(e);
                }
            });
            worker.start();
            workers.add(worker);
        }
        for (Thread worker : workers) {
            // Joining both workers first ensures the list is complete before it is checked.
            worker.join();
        }
        // Comparing the list's text with "[]" makes a failure print every exception that was
        // caught.
        assertEquals("[]", thrown.toString());
    }
}
