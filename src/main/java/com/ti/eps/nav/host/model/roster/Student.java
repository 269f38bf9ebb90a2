package com.ti.eps.nav.host.model.roster;

/**
 * A student; belongs to one or more class periods.
 */
public class Student extends Person {

    private String studentID = "";

    /**
     * For reading the roster file.
     */
    public Student() {
    }

    public Student(PersonName name, UserInfo userInfo) {
        super(name, userInfo);
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
        fireChanged();
    }
}
