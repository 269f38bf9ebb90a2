/*
 * Wraps a host roster student for scripts and reads and writes its name and student ID through the
 * wrapped object instead of keeping copies. It can wrap an existing host student or build a new
 * one from name, login and ID values.
 */
package com.ti.eps.scripting.navigator.roster;

import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.UserInfo;

public class Student implements User {
    private com.ti.eps.nav.host.model.roster.Student student;

    /**
     * Leaves the wrapped student null, so every getter fails until setNative supplies one.
     */
    Student() {

    }

    public Student(com.ti.eps.nav.host.model.roster.Student student) {
        setNative(student);
    }

    public Student(String firstName, String middleName, String lastName,
            String userName, String password, String studentID) {
        PersonName name = new PersonName(firstName, middleName, lastName);
        UserInfo userinfo = new UserInfo(userName, password);
        student = new com.ti.eps.nav.host.model.roster.Student(name, userinfo);
        setStudentID(studentID);
    }

    public String getFirstName() {
        return getNative().getName().getFirstName();
    }

    /**
     * Fetches the name object, sets the first name and stores the name back with setName, so the
     * host student gets the change even if getName returns a copy.
     */
    public void setFirstName(String firstName) {
        PersonName name = getNative().getName();
        name.setFirstName(firstName);
        getNative().setName(name);
    }

    public String getLastName() {
        return getNative().getName().getLastName();
    }

    public String getNickName() {
        return getNative().getName().getNickName();
    }

    public void setStudentID(String id) {
        ((com.ti.eps.nav.host.model.roster.Student) getNative())
                .setStudentID(id);
    }

    public String getStudentID() {
        return ((com.ti.eps.nav.host.model.roster.Student) getNative())
                .getStudentID();
    }

    protected void setNative(
            com.ti.eps.nav.host.model.roster.Student student) {
        this.student = student;
    }

    public Person getNative() {
        return student;
    }
}
