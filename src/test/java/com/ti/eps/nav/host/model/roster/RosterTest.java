package com.ti.eps.nav.host.model.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The roster's rules and its file.
 */
public class RosterTest {

    private static Student student(String first, String last, String userName) {
        return new Student(new PersonName(first, last, null), new UserInfo(userName, "secret1"));
    }

    @Test
    public void rosterWithTwoClassesIsSavedAndLoadedBack() throws Exception {
        Roster roster = new Roster();
        roster.getTeacher().setUserInfo(new UserInfo("teacher", "pw"));
        ClassPeriod first = new ClassPeriod(new ClassPeriodName("Period 1"), 0);
        ClassPeriod second = new ClassPeriod(new ClassPeriodName("Algebra & Co"), 1);
        roster.add(first);
        roster.add(second);
        Student ann = student("Ann", "Lee", "ann");
        ann.setStudentID("42");
        first.add(ann);
        first.add(student("Bob", "Ray", "bob"));
        second.add(ann);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CastorRosterMarshaller().serialize(roster, out);
        Roster loaded = new CastorRosterMarshaller().deserialize(
                new ByteArrayInputStream(out.toByteArray()));

        assertEquals("teacher", loaded.getTeacher().getID());
        assertEquals(2, loaded.getClassPeriods().size());
        ClassPeriod loadedFirst = (ClassPeriod) loaded.getChildByID("period 1");
        ClassPeriod loadedSecond = (ClassPeriod) loaded.getChildByID("Algebra & Co");
        assertEquals(0, loadedFirst.getDeviceType());
        assertEquals(1, loadedSecond.getDeviceType());
        assertEquals(2, loadedFirst.getStudents().size());
        Student loadedAnn = loaded.getStudentById("ANN");
        assertEquals("Lee", loadedAnn.getLastName());
        assertEquals("42", loadedAnn.getStudentID());
        assertEquals(ann.getUserInfo().getPasswordCipherText(),
                loadedAnn.getUserInfo().getPasswordCipherText());
        // the student of both classes is one person again, with both classes as parents
        assertSame(loadedAnn, loadedSecond.getStudents().get(0));
        assertTrue(loadedAnn.getParents().contains(loadedFirst));
        assertTrue(loadedAnn.getParents().contains(loadedSecond));
        assertSame(loaded, loadedAnn.getRoster());
    }

    @Test
    public void duplicateUserNameIsRefused() {
        Roster roster = new Roster();
        roster.getTeacher().setUserInfo(new UserInfo("teacher", ""));
        ClassPeriod first = new ClassPeriod(new ClassPeriodName("Period 1"), 0);
        ClassPeriod second = new ClassPeriod(new ClassPeriodName("Period 2"), 0);
        roster.add(first);
        roster.add(second);
        first.add(student("Ann", "Lee", "ann"));
        Student bob = student("Bob", "Ray", "bob");
        second.add(bob);

        try {
            second.add(student("Anna", "Kim", "ANN"));
            fail("user name of a student of another class");
        }
        catch (DuplicateUserNameException e) {
            assertEquals("ANN", e.getUserName());
        }
        try {
            first.add(student("Tom", "Li", "teacher"));
            fail("user name of the teacher");
        }
        catch (DuplicateUserNameException e) {
            assertEquals(1, first.getStudents().size());
        }
        try {
            bob.getUserInfo().setUserName("Ann");
            fail("renamed to a taken user name");
        }
        catch (DuplicateUserNameException e) {
            assertEquals("bob", bob.getID());
        }
        assertTrue(roster.isUserNameUsed("ann"));
    }
}
