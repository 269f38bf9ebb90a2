/*
 * Runs the single Class Activities window and the life cycle of an activity. The instance is
 * created eagerly. Its constructor builds the shared ActivityData and subscribes to class-period
 * selection and class-session close. The frame, its three card-switched viewers, the toolbar and
 * the menu bar are built lazily on the first getFrame call. Start, pause, resume and stop move a
 * static state field through stopped, running and paused. Each transition calls the
 * ActivityService and then notifies the registered ActivityListeners in order. Test helpers fill
 * ActivityData with generated equations, points and estimates, and scripting extensions add their
 * commands under a Tools menu.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.z80.math.Z80Number;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.CloseAction;
import com.ti.eps.nav.host.gui.actions.InsertCharAction;
import com.ti.eps.nav.host.gui.actions.LaunchHelpAction;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationActivityViewer;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationType;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineConfiguration;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineViewer;
import com.ti.eps.nav.host.gui.activities.stackPlot.StackPlotManager;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.service.ActivityService;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.ti.eps.scripting.engines.ScriptingCommand;
import com.ti.eps.scripting.extensions.Extension;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Manages the Class Activities GUI session.
 *
 */
public class Activities implements SelectionListener {

    /**
     * Keys under which initUI registers the insert-character actions with the ActionManager.
     * createMenu looks the unit and fraction-bar keys up again, so both sides must use these
     * constants.
     */
    public static final String ACTIVITIES_INSERT_FRACTION_BAR_ACTION = "ActivitiesInsertFractionBarAction";
    public static final String ACTIVITIES_INSERT_UNIT_ACTION = "ActivitiesInsertUnitAction";
    public static final String ACTIVITIES_INSERT_NEGATE_ACTION = "ActivitiesInsertNegateAction";

    private static final Logger log = Logger.getLogger(Activities.class.getName());

    /**
     * The toString value of each constant is the CardLayout card name: initUI adds each viewer
     * under it and showViewer switches by it. Renaming a constant therefore renames its card
     * consistently.
     */
    public enum Viewer {
        ACTIVITIES, NUMBERLINE, ESTIMATION_ACTIVITY
    }

    ;

    /**
     * Activity states. startActivity accepts only STOPPED, pauseActivity only RUNNING and
     * resumeActivity only PAUSED. stopActivity accepts any state and returns at once when already
     * STOPPED.
     */
    public static final int ACTIVITY_STATE_STOPPED = 1;
    public static final int ACTIVITY_STATE_PAUSED = 2;
    public static final int ACTIVITY_STATE_RUNNING = 3;

    /**
     * Created during class initialization, so the private constructor runs then. initData and
     * initListeners therefore reach Application.getInstance() as soon as any static member of this
     * class is first used.
     */
    private static final Activities activities = new Activities();
    private static final float FONT_SCALE = 1.5f;

    /**
     * Holds ActivityListener objects and is notified in insertion order by the fire methods.
     * initData adds activityData first, so it hears each transition before FormActivityListener
     * does.
     */
    private final java.util.List activityListeners = new ArrayList();

    /**
     * Static, unlike the other fields. With a single instance, it holds that instance's state. It
     * starts as STOPPED and changes only after an ActivityService call has returned normally.
     */
    private static int activityState = ACTIVITY_STATE_STOPPED;

    private ActivityData activityData;

    /**
     * Stays null until getFrame first calls initUI. Every UI field below is set in that same call.
     */
    private JFrame frame;
    private ActivityViewer activityViewer;

    private NumberlineViewer numberlineViewer;

    private EstimationActivityViewer estimationActivityViewer;
    private JPanel viewerPanel;
    private CardLayout cards;
    private ActivitySpaceToolbar ast;
    /**
     * The ActivityData listener that createMenu registers to keep the check-box menu items in step
     * with teacher masking and X-entry visibility.
     */
    private ActivityDataListener updateMenuListener;

    private JMenu fileLoadMenu;

    /* 
     * Store references to menu items we need to modify on the fly.
     */
    private JCheckBoxMenuItem showXEntryCheckbox, maskTeacherInputCheckBox, showStudentIDPointsCheckBox;

    /**
     * Instantiated Class Activities.
     *
     * @see Activities#getInstance()
     */
    private Activities() {
        // initData must run first. The selection listener added by initListeners calls
        // classChanged, which needs activityData.
        initData();
        initListeners();
    }

    /**
     * Looks up the math context for the device code that Application reports at the time of each
     * call, so the result follows later changes to that code.
     */
    static MathContext getMathContext() {
        return TiCalc.getMathContext(Application.getDeviceCode());
    }

    static MathEngine getMathEngine() {
        return getMathContext().getMathEngine();
    }

    /**
     * Adds one teacher equation on Y1 and four student equations on a new thread, so
     * ActivityData.addEquation is called off the Swing thread. Three students use Y1 and one uses
     * Y2, giving equations for the same name from several users.
     */
    public void testAddEquation() {
        Runnable r = new Runnable() {
            public void run() {
                Teacher t = new Teacher(new UserInfo("ASDF", "ASDF"));
                UserEquation teq = new UserEquation(t, "Y1", new Equation("X^-1"));
                Student st_a = new Student(new PersonName("STU", "STU", "STU"), new UserInfo("STU", "STU"));
                UserEquation ueq_a = new UserEquation(st_a, "Y1", new Equation("1/(X+1)"));
                Student st_b = new Student(new PersonName("ABC", "ABC", "ABC"), new UserInfo("ABC", "ABC"));
                UserEquation ueq_b = new UserEquation(st_b, "Y1", new Equation("1/(X+1)"));
                Student st_c = new Student(new PersonName("EEE", "EEE", "EEE"), new UserInfo("EEE", "EEE"));
                UserEquation ueq_c = new UserEquation(st_c, "Y2", new Equation("1/(X+1)"));
                Student st_d = new Student(new PersonName("CCC", "CCC", "CCC"), new UserInfo("CCC", "CCC"));
                UserEquation ueq_d = new UserEquation(st_d, "Y1", new Equation("1/(X+1)"));
                ActivityData ad = getActivityData();
                ad.addEquation(teq);
                ad.addEquation(ueq_a);
                ad.addEquation(ueq_b);
                ad.addEquation(ueq_c);
                ad.addEquation(ueq_d);

            }
        };
        new Thread(r, "Activities:testAddEquation").start();

    }

    /**
     * Stress test for equation insertion: 40 students times ten equations Y1 to Y0, added from a
     * thread at maximum priority. The time taken, including the yields, is logged at FINE level.
     */
    public void testEquationPerformance() {
        Runnable r = new Runnable() {
            public void run() {
                ActivityData ad = getActivityData();
                String[] stNames = new String[]{"aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj", "kkk", "lll", "mmm", "nnn", "ooo", "ppp", "DEF", "daa", "dzz", "ttt", "uuu", "vvv", "www", "xxx", "yyy", "zzz", "aaaa", "bbbb", "cccc", "dddd", "eeee", "ffff", "gggg", "hhhh", "iiii", "jjjj", "kkkk", "llll", "mmmm", "nnnn"};
                Student[] students = new Student[stNames.length];
                for (int dd = 0; dd < students.length; dd++) {
                    students[dd] = new Student(new PersonName(stNames[dd], stNames[dd], null), new UserInfo(stNames[dd], stNames[dd]));
                }

                long startTime = System.currentTimeMillis();
                int p = 0;
                // p starts at 0 and the post-increment makes the test 0 < 1 and then 1 < 1, so the
                // body runs exactly once.
                while (p++ < 1) {
                    startTime = System.currentTimeMillis();
                    for (int sidx = 0; sidx < students.length; sidx++) {
                        // Each coefficient is a double joined to the formula text. For sidx 0 on
                        // Y1, (0 - 10) / 10.0 is -1.0, giving "-1.0sin(X)". For sidx 10 the
                        // coefficient is 0.0.
                        UserEquation eq1 = new UserEquation(students[sidx], "Y1", new Equation((sidx - 10) / 10.0 + "sin(X)"));
                        UserEquation eq2 = new UserEquation(students[sidx], "Y2", new Equation((sidx - 9) / 10.0 + "cos(X)"));
                        UserEquation eq3 = new UserEquation(students[sidx], "Y3", new Equation((sidx - 8) / 10.0 + "X"));
                        UserEquation eq4 = new UserEquation(students[sidx], "Y4", new Equation((sidx - 7) / 10.0 + "ln(X)"));
                        UserEquation eq5 = new UserEquation(students[sidx], "Y5", new Equation((sidx - 6) / 10.0 + "tan(X)"));
                        UserEquation eq6 = new UserEquation(students[sidx], "Y6", new Equation((sidx - 5) / 10.0 + "X^2"));
                        UserEquation eq7 = new UserEquation(students[sidx], "Y7", new Equation((sidx - 4) / 10.0 + "X^3"));
                        UserEquation eq8 = new UserEquation(students[sidx], "Y8", new Equation((sidx - 3) / 10.0 + "X^(-1)"));
                        UserEquation eq9 = new UserEquation(students[sidx], "Y9", new Equation((sidx - 2) / 10.0 + "X^(-2)"));
                        UserEquation eq0 = new UserEquation(students[sidx], "Y0", new Equation((sidx - 1) / 10.0 + "X^(-3)"));
                        ad.addEquation(eq1);
                        ad.addEquation(eq2);
                        ad.addEquation(eq3);
                        ad.addEquation(eq4);
                        ad.addEquation(eq5);
                        ad.addEquation(eq6);
                        ad.addEquation(eq7);
                        ad.addEquation(eq8);
                        ad.addEquation(eq9);
                        ad.addEquation(eq0);
                        // Yields after each student's ten additions so other threads, such as the
                        // Swing thread, can run between batches.
                        Thread.yield();
                    }
                    long endTime = System.currentTimeMillis();
                    log.log(Level.FINE, "ADD EQUATION (+ delay) TIME = " + (endTime - startTime));
                }

            }
        };
        Thread t = new Thread(r, "Activities:testEquationPerformance");
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }


    /**
     * Point-streaming stress test on one background thread. It sets cursor steps to 0.5, makes
     * POINTS (X, Y) the active tuple group and turns plot option 0 on for X against Y. It then
     * moves all 40 students' points in a random walk, 1000 rounds about 10 ms apart.
     */
    public void testCursorPerformance2() {
        Runnable r = new Runnable() {
            public void run() {

                ActivityData ad = getActivityData();
                CursorConfiguration cc = ad.getActivityConfiguration().getCursorConfiguration();
                cc.setCursorXStepSize(0.5);
                cc.setCursorYStepSize(0.5);

                String[] stNames = new String[]{"aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj", "kkk", "lll", "mmm", "nnn", "ooo", "ppp", "qqq", "rrr", "sss", "ttt", "uuu", "vvv", "www", "xxx", "yyy", "zzz", "aaaa", "bbbb", "cccc", "dddd", "eeee", "ffff", "gggg", "hhhh", "iiii", "jjjj", "kkkk", "llll", "mmmm", "nnnn"};
                TupleGroup tgX = new TupleGroup("POINTS", new String[]{"X", "Y"});
                Student[] students = new Student[stNames.length];
                UserTuple.Coordinate[][] coords = new UserTuple.Coordinate[stNames.length][];
                ad.getPlotConfiguration().setActiveTupleGroup(tgX);
                // activityData is the same object as ad, since getActivityData returns that field.
                PlotOption po = activityData.getPlotConfiguration().setPlotOption(0, "X", "Y");
                po.setOn(true);
                activityData.getPlotConfiguration().setActivePlotOption(po);

                for (int ii = 0; ii < students.length; ii++) {
                    students[ii] = new Student(new PersonName(stNames[ii], stNames[ii], null), new UserInfo(stNames[ii], stNames[ii]));
                    // Every student starts at (0, 0). The coordinate arrays are kept so that each
                    // round continues from the previous value.
                    coords[ii] = new UserTuple.Coordinate[]{new UserTuple.Coordinate("X", new DoubleMathNumber(0.0)),
                            new UserTuple.Coordinate("Y", new DoubleMathNumber(0.0))};
                }

                long startTime = System.currentTimeMillis();
                int p = 0;
                // Runs 1000 rounds, for p from 0 to 999. An interrupted sleep is ignored and the
                // round goes on.
                while (p++ < 1000) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    startTime = System.currentTimeMillis();
                    for (int sidx = 0; sidx < students.length; sidx++) {
                        DBUSDeviceHandler dch = Application.getDeviceHandler();
                        MathContext mc = dch.getMathContext();
                        MathConverter mathConverter = dch.getMathConverter();
                        // Converts the current X to the device number format and back, so each
                        // step starts from the value as it reads after the device conversion.
                        double tmpv = mathConverter.mathNumberFromDevice(mathConverter.deviceFromMathNumber(
                                new Z80Number(coords[sidx][0].value.doubleValue())), 0).doubleValue();
                        // Math.random() - 0.5 lies in [-0.5, 0.5). The result is then clamped to
                        // [-10, 10]: 9.8 + 0.4 = 10.2 becomes 10.
                        double nv = tmpv + (Math.random() - 0.5);
                        if (nv < -10) nv = -10;
                        if (nv > 10) nv = 10;
                        coords[sidx][0].value = new DoubleMathNumber(nv);

                        tmpv = mathConverter.mathNumberFromDevice(mathConverter.deviceFromMathNumber(
                                new Z80Number(coords[sidx][1].value.doubleValue())), 0).doubleValue();
                        nv = tmpv + (Math.random() - 0.5);
                        if (nv < -10) nv = -10;
                        if (nv > 10) nv = 10;
                        coords[sidx][1].value = new DoubleMathNumber(nv);
                        // Tuple index 0 of the POINTS group, holding the student's current X and
                        // Y.
                        UserPoint up = new UserPoint(students[sidx], tgX, 0, coords[sidx]);
                        ad.addUserTuple(up);
                        Thread.yield();
                    }
                    long endTime = System.currentTimeMillis();
                    // startTime is reset at the top of every round, so each log line reports the
                    // time of one round for all 40 students.
                    log.log(Level.FINE, "ADD POINTS (+ delay) TIME = " + (endTime - startTime));
                }

            }
        };
        new Thread(r, "Activities:testCursorPerformance2").start();
    }

    /**
     * Concurrent version of the point stress test. The setup runs on the calling thread, then one
     * StudentThread per student is started, so 40 threads each call addUserTuple 1000 times at
     * about 10 ms intervals.
     */
    public void testCursorPerformance() {
        ActivityData ad = getActivityData();
        String[] stNames = new String[]{"aaa", "bbb", "ccc", "ddd", "iii", "jjj", "kkk", "lll", "eee", "fff", "ggg", "hhh", "mmm", "nnn", "ooo", "ppp", "qqq", "rrr", "sss", "ttt", "uuu", "vvv", "www", "xxx", "yyy", "zzz", "aaaa", "bbbb", "cccc", "dddd", "eeee", "ffff", "gggg", "hhhh", "iiii", "jjjj", "kkkk", "llll", "mmmm", "nnnn"};
        TupleGroup tgX = new TupleGroup("POINTS", new String[]{"X", "Y"});
        Student[] students = new Student[stNames.length];
        UserTuple.Coordinate[][] coords = new UserTuple.Coordinate[stNames.length][];
        activityData.getPlotConfiguration().setActiveTupleGroup(tgX);
        PlotOption po = activityData.getPlotConfiguration().setPlotOption(0, "X", "Y");
        po.setOn(true);
        activityData.getPlotConfiguration().setActivePlotOption(po);

        for (int ii = 0; ii < students.length; ii++) {
            students[ii] = new Student(new PersonName(stNames[ii], stNames[ii], null), new UserInfo(stNames[ii], stNames[ii]));
            coords[ii] = new UserTuple.Coordinate[]{new UserTuple.Coordinate("X", new DoubleMathNumber(0.0)),
                    new UserTuple.Coordinate("Y", new DoubleMathNumber(0.0))};
            StudentThread st = new StudentThread(ad, students[ii], tgX, coords[ii], ii);
            st.start();

        }
    }

    /**
     * Random-walk worker for one student. It moves its own coordinate pair and adds a UserPoint in
     * the given tuple group each round.
     */
    class StudentThread extends Thread {
        ActivityData ad;
        Student student;
        TupleGroup tg;
        UserTuple.Coordinate[] coord;
        int t;

        StudentThread(ActivityData ad, Student student, TupleGroup tg, UserTuple.Coordinate[] coord, int t) {
            this.ad = ad;
            this.student = student;
            this.tg = tg;
            this.coord = coord;
            this.t = 1;

        }

        /**
         * Same walk as the per-student body of testCursorPerformance2: device round trip, a step
         * in [-0.5, 0.5), and a clamp to [-10, 10]. startTime is reset each round and logged only
         * after the loop, so the logged time covers the final round only.
         */
        public void run() {
            DBUSDeviceHandler dch = Application.getDeviceHandler();
            MathContext mc = dch.getMathContext();
            MathConverter mathConverter = dch.getMathConverter();
            long startTime = System.currentTimeMillis();
            int p = 0;
            while (p++ < 1000) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                startTime = System.currentTimeMillis();
                double tmpv = mathConverter.mathNumberFromDevice(mathConverter.deviceFromMathNumber(
                        new Z80Number(coord[0].value.doubleValue())), 0).doubleValue();
                double nv = tmpv + (Math.random() - 0.5);
                if (nv < -10) nv = -10;
                if (nv > 10) nv = 10;
                coord[0].value = new DoubleMathNumber(nv);

                tmpv = mathConverter.mathNumberFromDevice(mathConverter.deviceFromMathNumber(
                        new Z80Number(coord[1].value.doubleValue())), 0).doubleValue();
                nv = tmpv + (Math.random() - 0.5);
                if (nv < -10) nv = -10;
                if (nv > 10) nv = 10;
                coord[1].value = new DoubleMathNumber(nv);
                UserPoint up = new UserPoint(student, tg, 0, coord);
                ad.addUserTuple(up);
                Thread.yield();
            }
            long endTime = System.currentTimeMillis();
            log.log(Level.FINE, "ADD POINTS (+ delay) TIME = " + (endTime - startTime));

        }

    }

    /**
     * Registers this object for application selection changes, which lead to classChanged. On
     * class-session close it stops the activity on the Swing thread. The task runs at once when
     * already on that thread and is queued with invokeLater otherwise. The other session callbacks
     * do nothing.
     */
    private void initListeners() {
        Application.getInstance().getAppSelectionManager().addSelectionListener(this);
        ClassSession.addListener(new ClassSession.Listener() {
            public void open(ClassPeriod classPeriod) {
            }

            public void close() {
                Runnable task = new Runnable() {
                    public void run() {
                        stopActivity();
                    }
                };
                if (SwingUtilities.isEventDispatchThread()) {
                    task.run();
                }
                else {
                    SwingUtilities.invokeLater(task);
                }
            }

            public void closed() {
            }

            public void addUserSession(UserSession user) {
            }

            public void removeUserSession(UserSession user) {
            }
        });
    }

    /**
     * Reads the static state, so the value is one of the three ACTIVITY_STATE constants.
     */
    public int getActivityState() {
        return activityState;
    }

    /**
     * Runs in two phases. ActivityData and its configuration are started first. A large-list
     * warning only shows a message and goes on to the service. An invalid numberline configuration
     * or any other failure shows a dialog and returns with the state still STOPPED. The
     * ActivityService is started next, and only after it returns is the state set to RUNNING and
     * listeners told. A service failure is logged and leaves the state STOPPED without notifying
     * anyone.
     */
    public void startActivity() {
        log.fine("Start activity");
        if (activityState != ACTIVITY_STATE_STOPPED) {
            // Calling this in any other state is a caller error, reported as IllegalStateException
            // rather than ignored.
            throw new IllegalStateException("State was " + activityState + ".  Can only start when in the stopped state");
        }
        try {
            getActivityData().startActivity();
            getActivityData().getActivityConfiguration().startActivity();
        } catch (ListConfiguration.LargeListWarningException e) {
            JOptionPane.showMessageDialog(getFrame(),
                    MessageUtils.lookupMessage("warning.largeListName.text"),
                    MessageUtils.lookupMessage("warning.largeListName.title"),
                    JOptionPane.WARNING_MESSAGE);
        } catch (NumberlineConfiguration.InvalidConfigurationException e) {
            // getFrame builds the UI when needed, so numberlineViewer is set by the time
            // focusConfiguration is called below.
            JOptionPane.showMessageDialog(getFrame(),
                    MessageUtils.lookupMessage("activities.invalidNumberlineConfiguration.text"),
                    MessageUtils.lookupMessage("activities.invalidNumberlineConfiguration.title"),
                    JOptionPane.ERROR_MESSAGE);
            numberlineViewer.focusConfiguration();
            return;
        } catch (Throwable e) {
            JOptionPane.showMessageDialog(getFrame(),
                    MessageUtils.lookupMessage("error.unableToStartActivity.text"),
                    MessageUtils.lookupMessage("error.unableToStartActivity.title"),
                    JOptionPane.WARNING_MESSAGE);
            log.log(Level.FINE, "Error starting activity", e);
            return;
        }

        try {
            // If no service is found, the cast yields null and the call throws a
            // NullPointerException. The catch below logs it, so the state is unchanged.
            ActivityService service = (ActivityService) Application.getInstance().getServiceManager().findService(ActivityService.class);
            service.startActivity();

            // Set only after the service start has returned, so a failed start never reports
            // RUNNING.
            activityState = ACTIVITY_STATE_RUNNING;
            fireStartActivity();
        } catch (Throwable e) {
            log.log(Level.FINE, "Error starting activity", e);
        }
    }

    /**
     * Allowed only while RUNNING. The state becomes PAUSED and listeners hear of it only if the
     * service pause returns normally. Otherwise the error is logged and nothing changes.
     */
    public void pauseActivity() {
        log.fine("Pause activity");
        if (activityState != ACTIVITY_STATE_RUNNING) {
            throw new IllegalStateException("State was " + activityState + ".  Can only pause when in the running state");
        }
        try {
            ActivityService service = (ActivityService) Application.getInstance().getServiceManager().findService(ActivityService.class);
            service.pauseActivity();

            activityState = ACTIVITY_STATE_PAUSED;
            firePauseActivity();
        } catch (Throwable e) {
            log.log(Level.FINE, "Error pausing activity", e);
        }
    }

    /**
     * Allowed only while PAUSED. The state returns to RUNNING and listeners are notified only
     * after the service resume returns normally.
     */
    public void resumeActivity() {
        log.fine("Resume activity");
        if (activityState != ACTIVITY_STATE_PAUSED) {
            throw new IllegalStateException("State was " + activityState + ".  Can only resume when in the paused state");
        }
        try {
            ActivityService service = (ActivityService) Application.getInstance().getServiceManager().findService(ActivityService.class);
            service.resumeActivity();

            activityState = ACTIVITY_STATE_RUNNING;
            fireResumeActivity();
        } catch (Throwable e) {
            log.log(Level.FINE, "Error resuming activity", e);
        }
    }

    /**
     * Returns quietly when already STOPPED, so session close, window close and the menu can each
     * call it. A missing service is skipped. If the service call throws, the state keeps its old
     * value, but fireStopActivity still runs because it follows the try block.
     */
    public void stopActivity() {
        log.fine("Stop activity");
        if (activityState == ACTIVITY_STATE_STOPPED) {
            return;
        }
        try {
            ActivityService service = (ActivityService) Application.getInstance().getServiceManager().findService(ActivityService.class);
            if (service != null) {
                service.stopActivity();
            }
            activityState = ACTIVITY_STATE_STOPPED;
        } catch (Throwable e) {
            log.log(Level.FINE, "Error stopping activity", e);
        }
        fireStopActivity();
    }

    public void saveSettings() {
        activityData.saveSettings();
    }

    /**
     * Static entry point that builds the whole UI on first use, including the actions, viewers and
     * menus. Later calls return the same frame, since close() only hides it.
     */
    public static JFrame getFrame() {
        if (getInstance().frame == null) {
            getInstance().initUI();
        }
        return getInstance().frame;
    }

    public static Activities getInstance() {
        return activities;
    }

    /**
     * Reads the activities.fontScale application property, falling back to 1.5 when it is missing
     * or does not parse as a float. For example "2" gives 2.0 and "large" gives 1.5.
     */
    public static float getFontScale() {
        float scale = FONT_SCALE;
        String scaleStr = Application.getInstance().getPropertyManager().getApplicationProps().
                getProperty("activities.fontScale", String.valueOf(FONT_SCALE));
        try {
            scale = Float.parseFloat(scaleStr);
        } catch (NumberFormatException e) {
            // Use default
        }
        return scale;
    }

    public ActivityData getActivityData() {
        return activityData;
    }

    /**
     * cards and viewerPanel are created in initUI, so this may only be called after getFrame has
     * built the UI.
     */
    public void showViewer(Viewer viewer) {
        cards.show(viewerPanel, viewer.toString());
    }

    /**
     * The shared ActivityData is built on the activity selection manager. It is added as the first
     * activity listener, ahead of FormActivityListener.
     */
    private void initData() {
        activityData = new ActivityData(Application.getInstance().getActivitySelectionManager());
        addActivityListener(activityData);
        addActivityListener(new FormActivityListener());
    }

    /**
     * Fills ActivityData with sample estimates, including sliced and shaded entries for every
     * shape type used here. Most belong to the teacher, and a few belong to three sample students.
     */
    private void addTestData() {
        Teacher teacher = new Teacher(new UserInfo("tuserA", "tuser"));
        Student studentB = new Student(new PersonName("TestB", "User", null), new UserInfo("tuserB", "tuser"));
        Student studentC = new Student(new PersonName("TestC", "User", null), new UserInfo("tuserC", "tuser"));
        Student studentD = new Student(new PersonName("ddd", "User", null), new UserInfo("ddd", "ddd"));
        // One BitSet instance is passed to the first three estimates, and bits 12 and 30 are set
        // on it after the first two have been built.
        BitSet selection = new BitSet();
        selection.set(4);
        selection.set(7);
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SLICED_RECTANGLE,
                new EstimationUserData.SlicedRowColumnSelectionInfo(10, 2, selection)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SLICED_RECTANGLE,
                new EstimationUserData.SlicedRowColumnSelectionInfo(2, 4, selection)));
        selection.set(12);
        selection.set(30);
        getActivityData().addEstimate(new EstimationUserData(studentD, EstimationType.SLICED_CIRCLE,
                new EstimationUserData.SlicedWedgesSelectionInfo(19, selection)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(260, 1)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(42, 2)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 0)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 2)));
        getActivityData().addEstimate(new EstimationUserData(studentB, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 3)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 6)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(2, 2)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(3, 2)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(4, 1)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(5, 3)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 2)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(7, 4)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_RECTANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(8, 3)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 44)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 43)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 42)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 41)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 40)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 39)));
        getActivityData().addEstimate(new EstimationUserData(studentC, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 3)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 5)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_TRIANGLE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 6)));
        getActivityData().addEstimate(new EstimationUserData(studentB, EstimationType.SHADE_HEXAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 0)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_HEXAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 1)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_HEXAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 2)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_HEXAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 4)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 44)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 43)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 42)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(44, 41)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 3)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 4)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_PENTAGON,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 6)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_SQUARE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 0)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_SQUARE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 3)));
        getActivityData().addEstimate(new EstimationUserData(studentB, EstimationType.SHADE_SQUARE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 5)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_SQUARE,
                new EstimationUserData.ShadedHeightSelectionInfo(6, 6)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_CIRCLE,
                new EstimationUserData.ShadedWedgesSelectionInfo(360, 0)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_CIRCLE,
                new EstimationUserData.ShadedWedgesSelectionInfo(360, 180)));
        getActivityData().addEstimate(new EstimationUserData(teacher, EstimationType.SHADE_CIRCLE,
                new EstimationUserData.ShadedWedgesSelectionInfo(360, 340)));
        getActivityData().addEstimate(new EstimationUserData(studentC, EstimationType.SHADE_CIRCLE,
                new EstimationUserData.ShadedWedgesSelectionInfo(360, 360)));
    }

    /**
     * Builds the window. The insert-character actions are registered first because createMenu
     * looks them up by key. The three viewers are constructed before createMenu, because the menu
     * listeners call updateMenuItems, which uses activityViewer. The viewers are added as cards
     * under their Viewer names, updateViewer picks the card for the current activity type, and the
     * toolbar goes above. addListeners runs last, once the frame and the configuration exist.
     */
    private void initUI() {
        // Add action for inserting the fraction unit character
        Application.getInstance().getActionManager().addAction(
                ACTIVITIES_INSERT_UNIT_ACTION,
                new InsertCharAction('\u2423', // Open box character
                        "action.insertUnitChar",
                        GuiUtils.createImageIcon("fractionUnit.png"))
        );

        // Add action for inserting the fraction bar character
        Application.getInstance().getActionManager().addAction(
                ACTIVITIES_INSERT_FRACTION_BAR_ACTION,
                new InsertCharAction((char) 0xF01E, // Fraction bar character
                        "action.insertFractionChar",
                        GuiUtils.createImageIcon("fractionBc.png"))
        );

        // Add action for inserting the fraction negate character
        Application.getInstance().getActionManager().addAction(
                ACTIVITIES_INSERT_NEGATE_ACTION,
                new InsertCharAction('\u2212', // Math minus sign
                        "action.insertNegateChar",
                        GuiUtils.createImageIcon("fractionNegate.png"))
        );

        frame = new JFrame();
        // ActivityWindowSizer answers a window-closing event by calling close().
        frame.addWindowListener(new ActivityWindowSizer());
        this.activityViewer = new ActivityViewer(this);
        this.numberlineViewer = new NumberlineViewer();
        this.estimationActivityViewer = new EstimationActivityViewer(this);
        frame.setTitle(MessageUtils.lookupMessage("activities.frame.title"));
        frame.setJMenuBar(createMenu());
        frame.setIconImage(GuiUtils.createImageIcon("TI-navigator32.png").getImage());
        // Closing is left to close(), which saves the size, stops the activity and hides the
        // frame. Because the frame is hidden rather than disposed, getFrame keeps returning it.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        // The CardLayout is kept in cards, because showViewer needs both the layout and its parent
        // panel.
        this.viewerPanel = new JPanel(cards = new CardLayout());
        viewerPanel.add(numberlineViewer, Viewer.NUMBERLINE.toString());
        viewerPanel.add(activityViewer, Viewer.ACTIVITIES.toString());
        viewerPanel.add(estimationActivityViewer, Viewer.ESTIMATION_ACTIVITY.toString());
        // Needs cards and viewerPanel, so it must come after the three cards are added.
        updateViewer();
        log.info(String.format("Current activity type: %s", activityData.getActivityConfiguration().getActivityType()));
        frame.getContentPane().add(viewerPanel, BorderLayout.CENTER);
        this.ast = new ActivitySpaceToolbar(this);
        frame.getContentPane().add(ast, BorderLayout.NORTH);

        addListeners();
    }

    /**
     * Builds the File, Edit, View, Extensions and Help menus. Most items come from ActionManager
     * actions by key. checkMenuItem gives icon-less items a blank icon. The check-box items are
     * wired both ways: user clicks write to ActivityData, and data or configuration events return
     * through updateMenuItems or a dedicated listener.
     */
    private JMenuBar createMenu() {
        JMenuBar menubar = new JMenuBar();
        // With verifyInputWhenFocusTarget false, taking focus for the menu bar or root pane does
        // not run the input verifier of the component being edited.
        menubar.setVerifyInputWhenFocusTarget(false);
        frame.getRootPane().setVerifyInputWhenFocusTarget(false);
        ActionManager actions = Application.getInstance().getActionManager();

        JMenu fileMenu = Activities.createMenu("menu.file");

        fileLoadMenu = Activities.createMenu("menu.file.load");
        fileLoadMenu.add(actions.getAction("LoadActivitySettings"));
        fileLoadMenu.add(actions.getAction("LoadActivityData"));
        fileLoadMenu.add(actions.getAction("LoadBackgroundImage"));

        Activities.checkMenuItem(fileMenu.add(fileLoadMenu));

        // add remove background image after file load menu
        Activities.checkMenuItem(fileMenu.add(
                actions.getAction("RemoveBackgroundImage")));

        JMenu saveMenu = Activities.createMenu("menu.file.save");

        saveMenu.add(actions.getAction("SaveActivitySettings"));
        saveMenu.add(actions.getAction("SaveSelectedData"));

        Activities.checkMenuItem(fileMenu.add(saveMenu));

        fileMenu.add(new JSeparator());
        Activities.checkMenuItem(fileMenu.add(actions.getAction("StartStopActivity")));
        Activities.checkMenuItem(fileMenu.add(actions.getAction("PauseActivity")));
        Activities.checkMenuItem(fileMenu.add(actions.getAction("ResumeActivity")));

        fileMenu.add(new JSeparator());

        // CloseAction is registered here, so its key exists in the ActionManager only after the
        // menu has been built.
        actions.addAction("CloseAction", new CloseAction());
        Activities.checkMenuItem(fileMenu.add(actions.getAction("CloseAction")));

        menubar.add(fileMenu);

        JMenu editMenu = Activities.createMenu("menu.edit");
        editMenu.setVerifyInputWhenFocusTarget(false);
        Activities.checkMenuItem(editMenu.add(actions.getAction("ClearActivityData")));
        Activities.checkMenuItem(editMenu.add(actions.getAction("Delete")));
        Activities.checkMenuItem(editMenu.add(actions.getAction("SelectAllAction")));
        editMenu.add(new JSeparator());
        JMenuItem item;
        // These items get a blank 16-pixel icon in place of their own. Verification is turned off
        // so that choosing one does not run the input verifier of the field being edited.
        item = Activities.checkMenuItem(editMenu.add(
                actions.getAction(ACTIVITIES_INSERT_UNIT_ACTION)));
        item.setIcon(GuiUtils.createImageIcon("blank.png", 16));
        item.setVerifyInputWhenFocusTarget(false);

        item = Activities.checkMenuItem(editMenu.add(
                actions.getAction(ACTIVITIES_INSERT_FRACTION_BAR_ACTION)));
        item.setIcon(GuiUtils.createImageIcon("blank.png", 16));
        item.setVerifyInputWhenFocusTarget(false);

        editMenu.add(new JSeparator());

        Activities.checkMenuItem(editMenu.add(actions.getAction("Hide")));
        Activities.checkMenuItem(editMenu.add(actions.getAction("Show")));

        editMenu.add(new JSeparator());
        Activities.checkMenuItem(editMenu.add(actions.getAction("EditGraphSettings")));

        menubar.add(editMenu);

        JMenu viewMenu = Activities.createMenu("menu.view");
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ZoomDefualtIn")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ZoomDefualtOut")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ZoomDefualt")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ZoomSquare")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ZoomStats")));

        viewMenu.add(new JSeparator());
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ScrollNorth")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ScrollSouth")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ScrollEast")));
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ScrollWest")));

        viewMenu.add(new JSeparator());
        Activities.checkMenuItem(viewMenu.add(actions.getAction("ShowStackPlot")));

        viewMenu.add(new JSeparator());
        // Each mnemonic below is optional. Any exception while reading or converting it leaves the
        // item without a mnemonic.
        maskTeacherInputCheckBox = new JCheckBoxMenuItem(MessageUtils.lookupMessage("menu.view.maskTeacherInput"));
        try {
            maskTeacherInputCheckBox.setMnemonic(new Integer(MessageUtils.lookupMnemonic("menu.view.maskTeacherInput.mnemonic")).intValue());
        } catch (Exception e) {
            // Don't set mnemonic
        }
        // The starting selection comes from ActivityData, and the listener writes each click back
        // to it.
        maskTeacherInputCheckBox.setSelected(getActivityData().isMaskingTeacherInput());
        maskTeacherInputCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                getActivityData().setMaskingTeacherInput(maskTeacherInputCheckBox.isSelected());
            }
        });
        viewMenu.add(maskTeacherInputCheckBox);

        showStudentIDPointsCheckBox = new JCheckBoxMenuItem(MessageUtils.lookupMessage("menu.view.showStudentIDPoints"));
        try {
            showStudentIDPointsCheckBox.setMnemonic(new Integer(MessageUtils.lookupMnemonic("menu.view.showStudentIDPoints.mnemonic")).intValue());
        } catch (Exception e) {
            // Don't set mnemonic
        }
        showStudentIDPointsCheckBox.setSelected(getActivityData().getPlotConfiguration().isStudentIdentifyingPoints());
        showStudentIDPointsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                getActivityData().getPlotConfiguration().setStudentIdentifyingPoints(showStudentIDPointsCheckBox.isSelected());
            }
        });

        // Final local rather than a field, since the anonymous listeners use it. updateMenuItems
        // does not touch it, so the configuration listener below refreshes it.
        final JCheckBoxMenuItem showStudentAttributionCheckBox = new JCheckBoxMenuItem(
                MessageUtils.lookupMessage("menu.view.showStudentAttribution"));
        try {
            showStudentAttributionCheckBox.setMnemonic(
                    Integer.valueOf(
                            MessageUtils.lookupMnemonic("menu.view.showStudentAttribution.mnemonic")).intValue());
        } catch (Exception e) {
            // Don't set mnemonic
        }
        showStudentAttributionCheckBox.setSelected(activityData.getStudentAttribution());
        showStudentAttributionCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                activityData.setStudentAttribution(showStudentAttributionCheckBox.isSelected());
            }
        });

        // activities is this singleton, so this is the same activityData. The check box is re-read
        // from the data after every configuration change.
        activities.activityData.getActivityConfiguration().addActivityConfigurationListener(new ActivityConfigurationAdapter() {
            public void activityConfigurationChanged(ActivityConfigurationEvent event) {
                showStudentAttributionCheckBox.setSelected(activities.activityData.getStudentAttribution());
            }
        });
        viewMenu.add(showStudentAttributionCheckBox);

        viewMenu.add(showStudentIDPointsCheckBox);

        showXEntryCheckbox = new JCheckBoxMenuItem(MessageUtils.lookupMessage("menu.view.showXEntry"));
        try {
            showXEntryCheckbox.setMnemonic(new Integer(MessageUtils.lookupMnemonic("menu.view.showXEntry.mnemonic")).intValue());
        } catch (Exception e) {
            // Don't set mnemonic
        }
        // The listener only writes clicks to ActivityData. The check box's own selection is set in
        // updateMenuItems.
        showXEntryCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                activityData.setXEntryVisible(showXEntryCheckbox.isSelected());
            }
        });
        // Writes the current X-entry visibility back through its setter. updateMenuListener is
        // registered later, so that listener is not called from here.
        activityData.setXEntryVisible(activityData.isXEntryVisible());
        viewMenu.add(showXEntryCheckbox);

        menubar.add(viewMenu);

        JMenu extensionsMenu = Activities.createMenu("menu.extensions");
        extensionsMenu.add(actions.getAction("QuickPoll"));
        menubar.add(extensionsMenu);

        // Track activity data changes in order to update dynamic menu items
        updateMenuListener = new ActivityDataAdapter() {
            public void teacherMaskingChanged(ActivityDataEvent evt) {
                updateMenuItems();
            }

            public void xEntryVisibleChanged(ActivityDataEvent evt) {
                updateMenuItems();
            }
        };
        activities.activityData.addActivityDataListener(updateMenuListener);
        // Any configuration change also updates the menu, so switching the activity type
        // re-enables or disables the type-specific check boxes.
        activityData.getActivityConfiguration().addActivityConfigurationListener(
                new ActivityConfigurationAdapter() {
                    public void activityConfigurationChanged(ActivityConfigurationEvent e) {
                        updateMenuItems();
                    }
                }
        );
        JMenu helpMenu = GuiUtils.createMenu("menu.help");
        GuiUtils.addToMenu(helpMenu, new LaunchHelpAction("action.LaunchHelp.activityCenter"));
        menubar.add(helpMenu);

        return menubar;
    }

    /**
     * Copies masking and X-entry visibility from ActivityData to the check boxes and the graph
     * equation panel. It needs initUI to have set activityViewer. The enabled flags follow the
     * activity type: a NUMBERLINE or ESTIMATION activity disables all three check boxes, and any
     * other type enables them. The student-point check box's selection is not refreshed here.
     */
    private void updateMenuItems() {
        maskTeacherInputCheckBox.setSelected(activityData.isMaskingTeacherInput());
        boolean xEntryVisible = activityData.isXEntryVisible();
        showXEntryCheckbox.setSelected(xEntryVisible);
        activityViewer.getGraphEquationViewPanel().setXEntryVisible(xEntryVisible);

        // Numberline and estimation activities don't support teacher masking, student points or the X entry
        boolean enableMasking = (activityData.getActivityConfiguration().getActivityType() != ActivityType.NUMBERLINE)
                && (activityData.getActivityConfiguration().getActivityType() != ActivityType.ESTIMATION);
        maskTeacherInputCheckBox.setEnabled(enableMasking);
        showStudentIDPointsCheckBox.setEnabled(enableMasking);
        showXEntryCheckbox.setEnabled(enableMasking);
    }

    /**
     * Builds a top-level menu from message keys. For "menu.file" the label comes from
     * "menu.file.text" and the mnemonic from "menu.file.mnemonic".
     */
    private static JMenu createMenu(String resourceName) {
        JMenu menu = new JMenu(MessageUtils.lookupMessage(resourceName + ".text"));
        menu.setMnemonic(MessageUtils.lookupMnemonic(resourceName + ".mnemonic"));
        return menu;
    }

    /**
     * Gives an icon-less item a blank 16-pixel icon so its label lines up with items that do have
     * icons. Returns the item so calls can be chained.
     */
    private static JMenuItem checkMenuItem(JMenuItem item) {
        if (item.getIcon() == null) {
            item.setIcon(GuiUtils.createImageIcon("blank.png", 16));
        }
        return item;
    }

    /**
     * Window closing calls close(). Only UNSPECIFIED_CHANGE configuration events switch the viewer
     * card. Other event types leave the current card shown.
     */
    private void addListeners() {
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        activityData.getActivityConfiguration().addActivityConfigurationListener(
                new ActivityConfigurationAdapter() {
                    // Update viewer on unspecified change
                    public void activityConfigurationChanged(ActivityConfigurationEvent e) {
                        final ActivityConfigurationEvent.EventType et = e.getEventType();
                        if (et == ActivityConfigurationEvent.EventType.UNSPECIFIED_CHANGE) {
                            updateViewer();
                        }
                    }
                }
        );
    }

    /**
     * NUMBERLINE shows the numberline card and ESTIMATION shows the estimation card. Every other
     * activity type falls back to the general activities viewer.
     */
    private void updateViewer() {
        // Get panel from activity configuration
        if (activityData.getActivityConfiguration().getActivityType() == ActivityType.NUMBERLINE) {
            showViewer(Viewer.NUMBERLINE);
        } else if (activityData.getActivityConfiguration().getActivityType() == ActivityType.ESTIMATION) {
            showViewer(Viewer.ESTIMATION_ACTIVITY);
        } else {
            showViewer(Viewer.ACTIVITIES);
        }
    }

    /**
     * Closes the stack-plot windows and saves the frame size as "width,height", for example
     * "800,600", under activities.frame.size. It stops the activity and, when the queue history
     * has an element for this activity, sets status 2 for every username known to the
     * ActivityService. RuntimeExceptions along the way are swallowed, and the frame is hidden in
     * every case.
     */
    public void close() {
        try {
            StackPlotManager.getInstance().closeWindows();

            Dimension size = getFrame().getSize();
            Application.getInstance().
                    getPropertyManager().getApplicationProps().
                    setProperty("activities.frame.size", size.width + "," + size.height);

            stopActivity();

            // Update user status for queue history
            ClassQueueHistoryModel historyModel = Application.getInstance().getHostModelManager().getClassQueueHistoryModel();
            // findByElementId can return null when the history holds no entry for this activity's
            // queue element. In that case the user statuses are not updated.
            ClassQueueHistoryElement chistoryElement = historyModel.findByElementId(activityData.getQueueElementID());
            if (chistoryElement != null) {
                ActivityService as = (ActivityService) Application.getInstance().getServiceManager().findService(ActivityService.class);
                if (as != null) {
                    for (String userID : as.getUsernames()) {
                        chistoryElement.updateUserStatus(userID, 2);
                    }
                }
                // The element is looked up again by the same ID and passed to setHistory after the
                // user statuses have been updated.
                historyModel.setHistory(historyModel.findByElementId(activityData.getQueueElementID()));
            }
        } catch (RuntimeException e) {
            // Failures while saving settings are ignored
        }
        frame.setVisible(false);
    }

    /**
     * Backed by an ArrayList, so adding the same listener twice makes it hear each event twice.
     * remove deletes one occurrence per call.
     */
    public void addActivityListener(final ActivityListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityListener(ActivityListener listener) {
        activityListeners.remove(listener);
    }

    /**
     * Every fire method shares one event object across all listeners. Each listener call is
     * wrapped on its own, so a listener that throws is logged at FINE level and the remaining
     * listeners are still called.
     */
    private void fireStartActivity() {
        ActivityEvent event = new ActivityEvent(this);
        for (Iterator i = activityListeners.iterator(); i.hasNext();) {
            ActivityListener listener = (ActivityListener) i.next();
            try {
                listener.activityStarted(event);
            } catch (Throwable e) {
                log.log(Level.FINE, "Error starting activity", e);
            }
        }
    }

    private void firePauseActivity() {
        ActivityEvent event = new ActivityEvent(this);
        for (Iterator i = activityListeners.iterator(); i.hasNext();) {
            ActivityListener listener = (ActivityListener) i.next();
            try {
                listener.activityPaused(event);
            } catch (Throwable e) {
                log.log(Level.FINE, "Error starting activity", e);
            }
        }
    }

    private void fireResumeActivity() {
        ActivityEvent event = new ActivityEvent(this);
        for (Iterator i = activityListeners.iterator(); i.hasNext();) {
            ActivityListener listener = (ActivityListener) i.next();
            try {
                listener.activityResumed(event);
            } catch (Throwable e) {
                log.log(Level.FINE, "Error starting activity", e);
            }
        }
    }

    private void fireStopActivity() {
        ActivityEvent event = new ActivityEvent(this);
        for (Iterator i = activityListeners.iterator(); i.hasNext();) {
            ActivityListener listener = (ActivityListener) i.next();
            try {
                listener.activityStopped(event);
            } catch (Throwable e) {
                log.log(Level.FINE, "Error starting activity", e);
            }
        }
    }

    /**
     * Passes on the class period currently selected in the event's selection manager.
     */
    public void selectionChanged(SelectionEvent event) {
        classChanged(event.getSelectionManager().getSelectedClassPeriod());
    }

    /**
     * ActivityData adapts its settings to the new class. A warning dialog appears only when that
     * succeeded with a warning. With unsupported and removed equations the combined message is
     * used, and with only unsupported equations the unsupported-function message. A warning
     * without unsupported equations uses the extra-equations message.
     */
    private void classChanged(ClassPeriod classPeriod) {
        final ActivityConfigurationMarshallerStatus result =
                activityData.classChanged(classPeriod);

        if (result.getSuccess() && result.hasWarning()) {
            String messageKey;
            if (result.hasUnsupportedEquations()) {
                if (result.hasRemovedEquations()) {
                    messageKey = "warning.convertedActivitySettingsUnsupportedAndExtraEquations";
                } else {
                    messageKey = "warning.convertedActivitySettingsUnsupportedFunction";
                }
            } else {
                messageKey = "warning.convertedActivitySettingsExtraEquations";
            }
            // The device name in the message is read from the application-wide selection manager's
            // selected period, not from the classPeriod argument.
            DBUSDeviceCode dc = SelectionManager.getAppSelectionManager().getSelectedClassPeriod().getDeviceCode();
            JOptionPane.showMessageDialog(getFrame(),
                    MessageUtils.formatMessage(messageKey + ".text", dc.getName()),
                    MessageUtils.lookupMessage(messageKey + ".title"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Listener added in initUI that calls close() when the window is closing.
     */
    private class ActivityWindowSizer extends WindowAdapter {

        public void windowClosing(WindowEvent evt) {
            close();
        }
    }

    /**
     * Looks for a top-level menu whose text is exactly "Tools" and appends one if none is found.
     * It then places the command using its name path, and installs the same menu bar again so the
     * frame shows the change. getFrame builds the UI first when needed.
     */
    private void installTool(ScriptingCommand command) {
        JMenu toolsMenu = null;
        JMenuBar menuBar = getFrame().getJMenuBar();
        for (int mi = 0; mi < menuBar.getMenuCount(); mi++) {
            JMenu menu = menuBar.getMenu(mi);
            if (menu.getText().equals("Tools")) {
                toolsMenu = menu;
                break;
            }
        }

        if (toolsMenu == null) {
            toolsMenu = new JMenu("Tools");
            menuBar.add(toolsMenu);
        }

        installTool(menuBar, toolsMenu, command, command.getName());
        getFrame().setJMenuBar(menuBar);
    }

    /**
     * Walks the name path one level at a time. For {"Stats", "Fit", "Line"}, it finds or creates
     * the "Stats" submenu, then "Fit" inside it, then adds a ScriptingAction labelled "Line".
     * Submenus are matched by exact text, so commands that share a prefix share submenus. A path
     * with no elements reaches path[0] and throws ArrayIndexOutOfBoundsException.
     */
    private void installTool(JMenuBar menuBar, JMenu menu, ScriptingCommand command, String[] path) {
        if (path.length != 1) {
            JMenu subMenu = null;
            for (int mi = 0; mi < menu.getMenuComponentCount(); mi++) {
                Component c = menu.getMenuComponent(mi);
                if (c instanceof JMenu) {
                    JMenu tmp = (JMenu) c;
                    if (tmp.getText().equals(path[0])) {
                        subMenu = tmp;
                        break;
                    }
                }
            }
            if (subMenu == null) {
                subMenu = new JMenu(path[0]);
                menu.add(subMenu);
            }
            // Drops the first element for the recursive call. A path of length n gives one of
            // length n - 1 until one element remains.
            String[] nextName = new String[path.length - 1];
            System.arraycopy(path, 1, nextName, 0, path.length - 1);
            installTool(menuBar, subMenu, command, nextName);
            return;
        }
        menu.add(new ScriptingAction(command));
    }

    /**
     * Installs each scripting command of the extension in turn. Leaf items are not checked for
     * duplicates, so installing the same extension twice adds each command twice.
     */
    public void installTool(Extension extension) {
        for (ScriptingCommand command : extension.getScriptingCommands()) {
            installTool(command);
        }
    }

    /**
     * Menu action that runs a scripting command when chosen. Its label is the last element of the
     * command's name path, so {"Stats", "Fit", "Line"} shows as "Line".
     */
    private class ScriptingAction extends AbstractAction {

        private ScriptingCommand command;

        private ScriptingAction(ScriptingCommand command) {
            this.command = command;
            this.putValue(AbstractAction.NAME, command.getName()[command.getName().length - 1]);
        }

        public void actionPerformed(ActionEvent event) {
            // Runs on whatever thread Swing uses to deliver the menu event, which is the event
            // dispatch thread.
            command.execute();
        }
    }
}
