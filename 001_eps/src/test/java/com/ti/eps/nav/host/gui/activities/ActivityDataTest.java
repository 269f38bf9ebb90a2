package com.ti.eps.nav.host.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Data sent by the users goes into the activity data, and its listeners hear of it.
 */
public class ActivityDataTest {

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

    private UserPoint point(int type, double x, double y) {
        CursorConfiguration cursor = data.getActivityConfiguration().getCursorConfiguration();
        return new UserPoint(ann, cursor.getCollectListGroup(), type, new UserTuple.Coordinate[]{
            new UserTuple.Coordinate(cursor.getXListName(), new DoubleMathNumber(x)),
            new UserTuple.Coordinate(cursor.getYListName(), new DoubleMathNumber(y))});
    }

    @Test
    public void studentCursorMovesReplaceEachOtherAndDropsAreKept() {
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
        assertEquals(true, data.containsCurrentUserData(ann));
    }

    @Test
    public void resentEquationUpdatesTheOneAlreadyThere() {
        Teacher teacher = new Teacher(new UserInfo("teacher", "pw"));
        UserEquation first = new UserEquation(teacher, "Y1", new Equation("2X"));
        data.addOrUpdateEquation(first);
        UserEquation again = new UserEquation(teacher, "Y1", new Equation("2X"));
        data.addOrUpdateEquation(again);
        data.addOrUpdateEquation(new UserEquation(teacher, "Y2", new Equation("X+1")));

        assertEquals(2, data.getEquations().size());
        assertEquals(3, heard.size());
        assertSame(first, heard.get(1).getEquations()[0]);
        first.setColor(java.awt.Color.green);
        assertSame(ActivityDataEvent.ATTRIBUTE_CHANGE, heard.get(3).getType());
    }
}
