package com.ti.eps.scripting.navigator;

import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.scripting.navigator.roster.Student;
import com.ti.eps.scripting.navigator.roster.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * What a script sees as "navigator": the class in session with its students, the teacher, the
 * activity center and the quick poll.
 */
public class Navigator {

    /**
     * Returns the class in session, or null when no class is in session.
     */
    public ClassPeriod getCurrentClass() {
        // Looked up on each call, so it follows sessions as they start and end.
        ClassSession session = ClassSession.getCurrent();
        return session == null ? null : session.getPeriod();
    }

    /**
     * Returns the students of the class in session, none when no class is in session.
     */
    public List<Student> getStudents() {
        // A new list on each call; adding to or removing from it does not change the roster.
        List<Student> students = new ArrayList<Student>();
        ClassPeriod period = getCurrentClass();
        if (period != null) {
            for (com.ti.eps.nav.host.model.roster.Student student : period.getStudents()) {
                // Each roster student is wrapped, so scripts get the scripting Student with its
                // getters.
                students.add(new Student(student));
            }
        }
        return students;
    }

    public Teacher getTeacher() {
        // A new wrapper on each call; it looks up the roster's teacher itself whenever used.
        return new Teacher();
    }

    public Activities getActivityCenter() {
        return Activities.getInstance();
    }

    public QuickPollManager getQuickPoll() {
        return QuickPollManager.getInstance();
    }
}
