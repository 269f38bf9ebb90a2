package com.ti.eps.nav.host.session;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ServiceManager;
import com.ti.eps.nav.host.model.queue.QueueManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.service.ActivityService;
import com.ti.eps.nav.host.service.LegacyTransferService;
import com.ti.eps.nav.host.service.MessageService;
import com.ti.eps.nav.host.service.Service;
import com.ti.eps.nav.host.service.SyncService;
import com.ti.eps.nav.host.service.quickpoll.QuickPollProtocolHandler;
import com.zendazo.navstack.NavstackAddress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class session of one class period: from its creation until {@link #close()} it is the
 * current session, runs the per-session services (message with quick poll, login, sync,
 * activity, legacy transfer) in the application's {@link ServiceManager}, and holds the user
 * sessions of the devices logged in. Listeners hear of the session's opening and closing and of
 * each user session added or removed.
 */
public class ClassSession {

    /**
     * Told of the life of class sessions. <code>close</code> comes while the session and its
     * services still run, <code>closed</code> once it is no longer current.
     */
    public interface Listener {
        public void open(ClassPeriod period);

        public void close();

        public void closed();

        public void addUserSession(UserSession userSession);

        public void removeUserSession(UserSession userSession);
    }

    private static final Logger log = Logger.getLogger(ClassSession.class.getName());
    /**
     * Static, so listeners outlive a session and hear of every later one; iteration runs over a
     * snapshot, so adding or removing listeners never disturbs a notification in progress.
     */
    private static final List listeners = new CopyOnWriteArrayList();
    private static ClassSession current;

    private final ClassPeriod period;
    private final ServiceManager serviceManager;
    private final QueueManager queueManager;
    /**
     * Guarded by this; getUserSessions hands out copies so callers iterate without the lock.
     */
    private final List userSessions = new ArrayList();
    private final List services = new ArrayList();
    private LoginService loginService;
    private QuickPollProtocolHandler quickPollHandler;

    /**
     * Opens the session and starts its services. If a service can't be had (its port is taken),
     * the ones already started are stopped again and no session is open.
     */
    public ClassSession(ClassPeriod period, Application app) throws SocketException {
        this.period = period;
        this.serviceManager = app.getServiceManager();
        // Set before the services are built, because the LoginService constructor refuses to run
        // without a current session.
        current = this;
        queueManager = new QueueManager(period);
        try {
            MessageService messageService = new MessageService();
            // The message service starts first: the quick poll handler is built from it, and
            // LoginService looks it up through the service manager.
            start(messageService);
            quickPollHandler = new QuickPollProtocolHandler(messageService.getQuickPollService());
            loginService = new LoginService(new LoginManager(this));
            // Registered as a listener so that close can send every device the end message.
            addListener(loginService);
            start(loginService);
            start(new SyncService(this, app.getDataDirectory()));
            start(new ActivityService(this));
            start(new LegacyTransferService(this));
        } catch (SocketException | RuntimeException e) {
            stopServices();
            current = null;
            throw e;
        }
        log.info("class session opened: " + period.getName().getName());
        // Listeners hear open only after every service has started.
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            ((Listener) i.next()).open(period);
        }
    }

    private void start(Service service) {
        // Listed before starting, so stopServices also stops a service whose start threw.
        services.add(service);
        serviceManager.startService(service);
    }

    private void stopServices() {
        // loginService and quickPollHandler are null when the constructor failed before creating
        // them.
        if (loginService != null) {
            removeListener(loginService);
        }
        if (quickPollHandler != null) {
            quickPollHandler.cleanUp();
        }
        // Reverse start order, so the message service, which the others use, stops last.
        for (int i = services.size() - 1; i >= 0; i--) {
            serviceManager.stopService((Service) services.get(i));
        }
        // Cleared so a second call stops nothing twice.
        services.clear();
    }

    /**
     * Tells the listeners (the login service sends every device the end of the session), stops the
     * services and ends the session.
     */
    public void close() {
        // A failing listener is logged and the rest are still told; the services are still running
        // during these calls.
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            try {
                ((Listener) i.next()).close();
            } catch (RuntimeException e) {
                log.log(Level.WARNING, "error closing session listener", e);
            }
        }
        stopServices();
        // Cleared before closed is told, so listeners see no current session there.
        current = null;
        log.info("class session closed: " + period.getName().getName());
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            ((Listener) i.next()).closed();
        }
    }

    /**
     * Null between sessions; LoginService checks for this.
     */
    public static ClassSession getCurrent() {
        return current;
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public ClassPeriod getPeriod() {
        return period;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    /** A copy of the user sessions. */
    public synchronized Collection getUserSessions() {
        return new ArrayList(userSessions);
    }

    /**
     * Listeners are told outside the lock, so it isn't held while they run.
     */
    void addUserSession(UserSession session) {
        synchronized (this) {
            userSessions.add(session);
        }
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            ((Listener) i.next()).addUserSession(session);
        }
    }

    void removeUserSession(UserSession session) {
        synchronized (this) {
            // An unknown session returns quietly, so listeners hear of each removal once.
            if (!userSessions.remove(session)) {
                return;
            }
        }
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            ((Listener) i.next()).removeUserSession(session);
        }
    }

    public UserSession findUserSession(UserInfo userInfo) {
        // A null userInfo gives null.
        return userInfo == null ? null : findUserSessionByUserName(userInfo.getUserName());
    }

    public synchronized UserSession findUserSessionByUserName(String userName) {
        for (Iterator i = userSessions.iterator(); i.hasNext(); ) {
            UserSession us = (UserSession) i.next();
            // User names compare ignoring case.
            if (us.getUserName().equalsIgnoreCase(userName)) {
                return us;
            }
        }
        return null;
    }

    public synchronized UserSession findUserSessionByAddress(NavstackAddress address) {
        for (Iterator i = userSessions.iterator(); i.hasNext(); ) {
            UserSession us = (UserSession) i.next();
            if (us.getAddress().equals(address)) {
                return us;
            }
        }
        return null;
    }

    public synchronized UserSession findUserSessionByHandle(int handle) {
        for (Iterator i = userSessions.iterator(); i.hasNext(); ) {
            UserSession us = (UserSession) i.next();
            if (us.getHandle() == handle) {
                return us;
            }
        }
        return null;
    }

    public Collection<UserSession> findStudentSessions() {
        return findSessions(false);
    }

    public Collection<UserSession> findTeacherSessions() {
        return findSessions(true);
    }

    private synchronized Collection<UserSession> findSessions(boolean teachers) {
        List<UserSession> found = new ArrayList<UserSession>();
        for (Iterator i = userSessions.iterator(); i.hasNext(); ) {
            UserSession us = (UserSession) i.next();
            // A TeacherSession counts as a teacher; every other UserSession counts as a student.
            if ((us instanceof TeacherSession) == teachers) {
                found.add(us);
            }
        }
        return found;
    }
}
