package com.ti.eps.nav.host.session;

import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.zendazo.navstack.NavstackAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Checks logins against the class period's roster and makes the user sessions of a class session.
 * A new session replaces any session of the same user or the same device.
 */
public class LoginManager {

    /**
     * Results of validate; only VALID lets login make a session.
     */
    public static final int VALID = 1;
    public static final int UNKNOWN_USER = 2;
    public static final int WRONG_PASSWORD = 3;

    private static final Logger log = Logger.getLogger(LoginManager.class.getName());

    /**
     * The outcome of {@link LoginManager#login}; <code>session</code> is null when the login was
     * refused.
     */
    public static class LoginResult {
        public final UserSession session;

        LoginResult(UserSession session) {
            this.session = session;
        }
    }

    private final ClassSession classSession;
    /** handles start at a random value so a device can't reuse one from an earlier session */
    private int nextHandle = new Random().nextInt(0x40000000) + 1;

    public LoginManager(ClassSession classSession) {
        this.classSession = classSession;
    }

    ClassSession getClassSession() {
        return classSession;
    }

    /**
     * Returns {@link #VALID} if the roster has the user name (in any case) with this password, or
     * with no password yet (the student chooses it at the first login).
     */
    public int validate(String userName, String password) {
        Person p = findPerson(userName);
        if (p == null) {
            return UNKNOWN_USER;
        }
        // An empty stored cipher means no password has been set, so any password is accepted.
        if (p.getUserInfo().getPasswordCipherText().length() == 0) {
            return VALID;
        }
        // A UserInfo built from the given name and password supplies the cipher text to compare
        // with the roster's.
        String cipher = new UserInfo(userName, password).getPasswordCipherText();
        return cipher.equals(p.getUserInfo().getPasswordCipherText()) ? VALID : WRONG_PASSWORD;
    }

    /**
     * Synchronized so two logins neither take the same handle nor replace sessions at the same
     * time.
     */
    public synchronized LoginResult login(String userName, String password, NavstackAddress address, DeviceID deviceID) {
        if (validate(userName, password) != VALID) {
            return new LoginResult(null);
        }
        Person p = findPerson(userName);
        // The first nonempty password becomes the stored one; an empty password leaves the account
        // without one.
        if (p.getUserInfo().getPasswordCipherText().length() == 0 && password.length() > 0) {
            p.getUserInfo().setPassword(password);
        }
        // The roster's spelling of the name is used, not the one typed.
        String name = p.getUserInfo().getUserName();
        // getUserSessions returns a copy, so removing sessions inside this loop is fine.
        for (Iterator i = classSession.getUserSessions().iterator(); i.hasNext(); ) {
            UserSession us = (UserSession) i.next();
            if (us.getUserName().equalsIgnoreCase(name) || us.getAddress().equals(address)) {
                log.fine("replacing session " + us);
                classSession.removeUserSession(us);
            }
        }
        // The start lies in 1 to 0x40000000 (1,073,741,824), which leaves over a billion logins
        // before int overflow.
        int handle = nextHandle++;
        UserSession session = p instanceof Teacher
                ? new TeacherSession(name, address, deviceID, handle)
                : new UserSession(name, address, deviceID, handle);
        log.fine("login " + session + " handle " + handle);
        // The new session is not added here; finishAdding adds it once the device has its answer.
        return new LoginResult(session);
    }

    /**
     * Returns the session of that handle if it belongs to this user at this address, otherwise
     * null.
     */
    public UserSession validateSession(String userName, int handle, NavstackAddress address, DeviceID deviceID) {
        // Handle, name (in any case) and address must all match; deviceID takes no part in the
        // check.
        UserSession us = classSession.findUserSessionByHandle(handle);
        if (us != null && us.getUserName().equalsIgnoreCase(userName) && us.getAddress().equals(address)) {
            return us;
        }
        return null;
    }

    /**
     * Makes a session part of the class session once the device has its answer.
     */
    public void finishAdding(UserSession session) {
        // Checked first, so a session already added is not added twice.
        if (!classSession.getUserSessions().contains(session)) {
            classSession.addUserSession(session);
        }
    }

    private Person findPerson(String userName) {
        ClassPeriod period = classSession.getPeriod();
        // Copied so the teacher can be appended without changing the period's list; a null teacher
        // is skipped by the loop.
        List people = new ArrayList(period.getPeople());
        people.add(period.getRoster().getTeacher());
        for (Iterator i = people.iterator(); i.hasNext(); ) {
            Person p = (Person) i.next();
            if (p != null && p.getUserInfo() != null && userName.equalsIgnoreCase(p.getUserInfo().getUserName())) {
                return p;
            }
        }
        return null;
    }
}
