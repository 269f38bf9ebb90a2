package com.ti.eps.nav.host.model.seatingChart;

import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The seats of all class periods' seating charts.
 */
public class ClassSeatingModel {

    private List seats = new ArrayList();

    public List getSeats() {
        return seats;
    }

    public void add(SeatingInfo info) {
        seats.add(info);
    }

    /**
     * @return the seat of the person in the class period, or null if it has none
     */
    public SeatingInfo findSeatingInfo(ClassPeriod classPeriod, Person person) {
        for (Iterator i = seats.iterator(); i.hasNext();) {
            SeatingInfo info = (SeatingInfo) i.next();
            if (info.isFor(classPeriod) && info.isFor(person)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Drops the seats of the class period that belong to no one shown in its chart: people who
     * left the class, and the teacher unless the teacher is shown in the class view.
     */
    public void cleanupModel(ClassPeriod classPeriod, boolean teacherInClassView) {
        List members = teacherInClassView ? classPeriod.getPeople() : classPeriod.getStudents();
        for (Iterator i = seats.iterator(); i.hasNext();) {
            SeatingInfo info = (SeatingInfo) i.next();
            if (info.isFor(classPeriod) && !isSeatOfAny(info, members)) {
                i.remove();
            }
        }
    }

    private static boolean isSeatOfAny(SeatingInfo info, List members) {
        for (Iterator i = members.iterator(); i.hasNext();) {
            if (info.isFor((Person) i.next())) {
                return true;
            }
        }
        return false;
    }
}
