package com.ti.eps.nav.host.model.roster;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class period of the roster: a name, the device type its students use and the students.
 * The device type is 0 for the TI-83/84 family and 1 for the TI-73.
 */
public class ClassPeriod extends RosterElement {

    private ClassPeriodName name;
    private int deviceType;
    /**
     * getStudents hands out this list itself. Changes made through it skip the duplicate check,
     * the parent links and the events of add and remove.
     */
    private List<Student> students = new ArrayList<Student>();

    /**
     * For reading the roster file.
     */
    public ClassPeriod() {
    }

    public ClassPeriod(ClassPeriodName name, int deviceType) {
        this.name = name;
        this.deviceType = deviceType;
    }

    public ClassPeriodName getName() {
        return name;
    }

    /**
     * Used when the roster file is read.
     */
    public void setName(ClassPeriodName name) {
        // Fires no change event, unlike setDeviceType.
        this.name = name;
    }

    @Override
    public String getID() {
        // The name must be set first, because after the no-argument constructor it is null.
        return name.getName();
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * The calculator family of the class: device type 1 is the TI-73, any other the TI-83 Plus
     * family.
     */
    public DBUSDeviceCode getDeviceCode() {
        return (deviceType == 1) ? DBUSDeviceCode.UNIT_73 : DBUSDeviceCode.UNIT_83PLUS;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        fireChanged();
    }

    /**
     * @return the roster's teacher, if it has user info, followed by the students
     */
    public List<Person> getPeople() {
        List<Person> people = new ArrayList<Person>();
        Roster roster = getRoster();
        if (roster != null && roster.getTeacher() != null
                && roster.getTeacher().getUserInfo() != null) {
            people.add(roster.getTeacher());
        }
        people.addAll(students);
        return people;
    }

    public List<Student> getStudents() {
        return students;
    }

    /**
     * Adds a student to this class period; nothing happens if it is already in it.
     *
     * @throws DuplicateUserNameException if another person of the roster or of this class period
     * has the student's user name
     */
    public void add(Student student) {
        // Checked first, so adding the same student again neither throws nor fires an event.
        if (students.contains(student)) {
            return;
        }
        String userName = student.getID();
        // The roster-wide lookup comes first. The class's own students are searched only when the
        // period has no roster or the roster found nobody.
        Person other = (getRoster() == null) ? null : getRoster().getParticipantById(userName);
        if (other == null) {
            other = findStudent(userName);
        }
        // Finding the student itself is allowed, e.g. one already in another class period of the
        // same roster.
        if (other != null && other != student) {
            throw new DuplicateUserNameException("User name already used: " + userName, userName);
        }
        // List, parent link, then event: listeners see the student already in place.
        students.add(student);
        student.addParent(this);
        if (getRoster() != null) {
            getRoster().fireRosterNodesInserted(new Object[] {student});
        }
    }

    /**
     * Takes a student out of this class period.
     */
    public void remove(Student student) {
        // The parent link and the event change only if the student was actually in the list.
        if (students.remove(student)) {
            student.removeParent(this);
            if (getRoster() != null) {
                getRoster().fireRosterNodesRemoved(new Object[] {student});
            }
        }
    }

    /**
     * @return how many students of this class period have the nick name (case ignored)
     */
    public int countNickNameUses(String nickName) {
        int count = 0;
        for (Iterator i = students.iterator(); i.hasNext();) {
            // Case is ignored, so "Sam" and "sam" count as one nick name.
            if (((Person) i.next()).getNickName().equalsIgnoreCase(nickName)) {
                count++;
            }
        }
        return count;
    }

    Student findStudent(String userName) {
        for (Iterator i = students.iterator(); i.hasNext();) {
            Student student = (Student) i.next();
            // Case is ignored, as in the duplicate check. Students without log-in data have a null
            // ID and never match.
            if (student.getID() != null && student.getID().equalsIgnoreCase(userName)) {
                return student;
            }
        }
        return null;
    }

    @Override
    public Roster getRoster() {
        // The first parent must be a Roster, or the cast throws.
        return getParents().isEmpty() ? null : (Roster) getParents().get(0);
    }

    @Override
    public String toString() {
        return name.getName();
    }
}
