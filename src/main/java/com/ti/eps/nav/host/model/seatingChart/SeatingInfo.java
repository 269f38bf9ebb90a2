package com.ti.eps.nav.host.model.seatingChart;

import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;

/**
 * Where a person sits in the seating chart of a class period. The class period and the person are
 * kept by name and user name, so the seating file stands apart from the roster file.
 */
public class SeatingInfo {

    private String classPeriodName;
    private String personID;
    private int studentPositionX;
    private int studentPositionY;

    /**
     * For reading the seating file.
     */
    public SeatingInfo() {
    }

    public SeatingInfo(ClassPeriod classPeriod, Person person, int x, int y) {
        this.classPeriodName = classPeriod.getID();
        this.personID = person.getID();
        this.studentPositionX = x;
        this.studentPositionY = y;
    }

    public String getClassPeriodName() {
        return classPeriodName;
    }

    public void setClassPeriodName(String classPeriodName) {
        this.classPeriodName = classPeriodName;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public int getStudentPositionX() {
        return studentPositionX;
    }

    public void setStudentPositionX(int x) {
        this.studentPositionX = x;
    }

    public int getStudentPositionY() {
        return studentPositionY;
    }

    public void setStudentPositionY(int y) {
        this.studentPositionY = y;
    }

    boolean isFor(ClassPeriod classPeriod) {
        return classPeriod.getID().equalsIgnoreCase(classPeriodName);
    }

    boolean isFor(Person person) {
        return person.getID() != null && person.getID().equalsIgnoreCase(personID);
    }
}
