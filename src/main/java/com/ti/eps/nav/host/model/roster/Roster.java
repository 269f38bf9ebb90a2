package com.ti.eps.nav.host.model.roster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The root of the roster: the teacher and the class periods with their students. Every user name
 * is used by one person only. Changes are reported to the roster listeners.
 */
public class Roster extends RosterElement {

    private Teacher teacher;
    private List classPeriods = new ArrayList();
    private transient List listeners = new ArrayList();

    public Roster() {
        setTeacher(new Teacher());
    }

    public Teacher getTeacher() {
        return teacher;
    }

    /**
     * Used when the roster file is read.
     */
    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
        teacher.setRoster(this);
    }

    public List getClassPeriods() {
        return classPeriods;
    }

    /**
     * Adds a class period. A student of it whose user name a student of the roster has is taken
     * to be that student, who then also sits in the new class period.
     */
    public void add(ClassPeriod classPeriod) {
        List students = classPeriod.getStudents();
        for (int i = 0; i < students.size(); i++) {
            Student student = (Student) students.get(i);
            Student known = getStudentById(student.getID());
            if (known != null && known != student) {
                student.removeParent(classPeriod);
                students.set(i, known);
                known.addParent(classPeriod);
            }
        }
        classPeriods.add(classPeriod);
        classPeriod.addParent(this);
        fireRosterNodesInserted(new Object[] {classPeriod});
    }

    /**
     * Removes a class period; its students stay in their other class periods.
     */
    public void remove(ClassPeriod classPeriod) {
        if (classPeriods.remove(classPeriod)) {
            classPeriod.removeParent(this);
            for (Iterator i = classPeriod.getStudents().iterator(); i.hasNext();) {
                ((Student) i.next()).removeParent(classPeriod);
            }
            fireRosterNodesRemoved(new Object[] {classPeriod});
        }
    }

    /**
     * @return the class period with the name (case ignored), or null
     */
    public RosterElement getChildByID(String id) {
        for (Iterator i = classPeriods.iterator(); i.hasNext();) {
            ClassPeriod classPeriod = (ClassPeriod) i.next();
            if (classPeriod.getID().equalsIgnoreCase(id)) {
                return classPeriod;
            }
        }
        return null;
    }

    /**
     * @return the student with the user name (case ignored), or null
     */
    public Student getStudentById(String userName) {
        for (Iterator i = classPeriods.iterator(); i.hasNext();) {
            Student student = ((ClassPeriod) i.next()).findStudent(userName);
            if (student != null) {
                return student;
            }
        }
        return null;
    }

    /**
     * @return the teacher or student with the user name (case ignored), or null
     */
    public Person getParticipantById(String userName) {
        if (teacher.getID() != null && teacher.getID().equalsIgnoreCase(userName)) {
            return teacher;
        }
        return getStudentById(userName);
    }

    /**
     * @return whether a student has the user name (case ignored)
     */
    public boolean isUserNameUsed(String userName) {
        return getStudentById(userName) != null;
    }

    /**
     * Restores the links that the roster file does not hold: the parents of the teacher, the class
     * periods and the students. A student listed in several class periods is read as several
     * objects; they are joined into the first one read.
     */
    public void parentChildren() {
        setTeacher(teacher);
        List known = new ArrayList();
        for (Iterator i = classPeriods.iterator(); i.hasNext();) {
            ClassPeriod classPeriod = (ClassPeriod) i.next();
            classPeriod.addParent(this);
            List students = classPeriod.getStudents();
            for (int j = 0; j < students.size(); j++) {
                Student student = (Student) students.get(j);
                for (Iterator k = known.iterator(); k.hasNext();) {
                    Student first = (Student) k.next();
                    if (first.getID().equalsIgnoreCase(student.getID())) {
                        student = first;
                        students.set(j, first);
                        break;
                    }
                }
                if (!known.contains(student)) {
                    known.add(student);
                }
                student.addParent(classPeriod);
            }
        }
    }

    public void addRosterListener(RosterListener listener) {
        listeners.add(listener);
    }

    @Override
    public Roster getRoster() {
        return this;
    }

    @Override
    public String getID() {
        return "";
    }

    void fireRosterNodesChanged(Object[] children) {
        RosterModelEvent event = new RosterModelEvent(this, children);
        for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
            ((RosterListener) i.next()).rosterNodesChanged(event);
        }
    }

    void fireRosterNodesInserted(Object[] children) {
        RosterModelEvent event = new RosterModelEvent(this, children);
        for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
            ((RosterListener) i.next()).rosterNodesInserted(event);
        }
    }

    void fireRosterNodesRemoved(Object[] children) {
        RosterModelEvent event = new RosterModelEvent(this, children);
        for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
            ((RosterListener) i.next()).rosterNodesRemoved(event);
        }
    }
}
