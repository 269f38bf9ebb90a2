/*
 * Drives the shared ActivityData from Activities.getInstance() with made-up teacher and student
 * equations and plotted points, and logs elapsed times. testAddEquation and
 * testEquationPerformance each add a fixed batch of UserEquations on a background thread. The two
 * cursor tests first make a "POINTS" X/Y tuple group and its plot option active. They then run
 * 1000 rounds per student that move the student's coordinates by small random steps and add them
 * as UserPoints. testCursorPerformance2 does this from one thread looping over every student;
 * testCursorPerformance starts one StudentThread per student, so the adds run concurrently.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.z80.math.Z80Number;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.UserTuple.Coordinate;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Debug
{
    /**
     * Timing messages are logged at FINE, so they only show when this logger's level lets FINE
     * through.
     */
    private static final Logger log = Logger.getLogger(Debug.class.getName());

    /**
     * Adds five equations on a new thread, so the caller returns at once. The teacher's Y1 is
     * X^-1. Students STU, ABC and CCC each send Y1 = 1/(X+1), and EEE sends the same expression
     * under Y2, so the calls mix a shared name with a differing name and differing owners.
     */
    public static void testAddEquation()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                Teacher t = new Teacher(new UserInfo("ASDF", "ASDF"));
                UserEquation ueTeacher = new UserEquation(t, "Y1",
                        new Equation("X^-1"));

                Student s1 = new Student(new PersonName("STU", "STU", "STU"),
                        new UserInfo("STU", "STU"));

                UserEquation ueSame = new UserEquation(s1, "Y1", new Equation(
                        "1/(X+1)"));

                Student s2 = new Student(new PersonName("ABC", "ABC", "ABC"),
                        new UserInfo("ABC", "ABC"));
                UserEquation ueDiffStudent = new UserEquation(s2, "Y1",
                        new Equation("1/(X+1)"));

                Student s3 = new Student(new PersonName("EEE", "EEE", "EEE"),
                        new UserInfo("EEE", "EEE"));
                UserEquation ueDiff = new UserEquation(s3, "Y2", new Equation(
                        "1/(X+1)"));

                Student s4 = new Student(new PersonName("CCC", "CCC", "CCC"),
                        new UserInfo("CCC", "CCC"));
                UserEquation ueDiffStudent2 = new UserEquation(s4, "Y1",
                        new Equation("1/(X+1)"));

                // The ActivityData is looked up inside the thread, when it runs, not when the
                // method is called.
                ActivityData data = Activities.getInstance().getActivityData();
                // The adds run in a fixed order, teacher first, then students STU, ABC, EEE and
                // CCC.
                data.addEquation(ueTeacher);

                data.addEquation(ueSame);
                data.addEquation(ueDiffStudent);
                data.addEquation(ueDiff);
                data.addEquation(ueDiffStudent2);

            }
        };
        Thread t = new Thread(r, "Activities:testAddEquation");
        t.start();

    }

    /**
     * Adds ten equations, Y1 through Y0, for each of 40 generated students on a maximum-priority
     * thread, then logs the time taken.
     */
    public static void testEquationPerformance()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                ActivityData data = Activities.getInstance().getActivityData();
                // 40 names in total: 16 in the first group, 10 in the second and 14 in the third.
                String[] userNames = new String[] { "aaa", "bbb", "ccc", "ddd",
                        "eee", "fff", "ggg", "hhh", "iii", "jjj", "kkk", "lll",
                        "mmm", "nnn", "ooo", "ppp",

                        "DEF", "daa", "dzz", "ttt", "uuu", "vvv", "www", "xxx",
                        "yyy", "zzz",

                        "aaaa", "bbbb", "cccc", "dddd", "eeee", "ffff", "gggg",
                        "hhhh", "iiii", "jjjj", "kkkk", "llll", "mmmm", "nnnn" };

                Student[] students = new Student[userNames.length];

                for (int k = 0; k < students.length; k++)
                {

                    // The cast gives the null a String type so the compiler can pick a PersonName
                    // constructor.
                    students[k] = new Student(new PersonName(userNames[k],
                            userNames[k], (String) null), new UserInfo(
                            userNames[k], userNames[k]));
                }

                long start = System.currentTimeMillis();
                int i = 0;
                // The condition tests i before incrementing it, so the body runs exactly once: 0 <
                // 1 passes, then 1 < 1 fails.
                while (i++ < 1)
                {
                    start = System.currentTimeMillis();

                    for (int k = 0; k < students.length; k++)
                    {
                        // Each student gets distinct coefficients from (k - n) / 10 in double
                        // arithmetic. For k = 0 this builds "-1.0sin(X)"; for k = 13 it builds
                        // "0.3sin(X)". Each later Yn shifts the offset by one tenth.
                        UserEquation eq1 = new UserEquation(students[k], "Y1",
                                new Equation(((double) (k - 10) / 10) + "sin(X)"));

                        UserEquation eq2 = new UserEquation(students[k], "Y2",
                                new Equation(((double) (k - 9) / 10) + "cos(X)"));

                        UserEquation eq3 = new UserEquation(students[k], "Y3",
                                new Equation(((double) (k - 8) / 10) + "X"));
                        UserEquation eq4 = new UserEquation(students[k], "Y4",
                                new Equation(((double) (k - 7) / 10) + "ln(X)"));
                        UserEquation eq5 = new UserEquation(students[k], "Y5",
                                new Equation(((double) (k - 6) / 10) + "tan(X)"));
                        UserEquation eq6 = new UserEquation(students[k], "Y6",
                                new Equation(((double) (k - 5) / 10) + "X^2"));
                        UserEquation eq7 = new UserEquation(students[k], "Y7",
                                new Equation(((double) (k - 4) / 10) + "X^3"));
                        UserEquation eq8 = new UserEquation(students[k], "Y8",
                                new Equation(((double) (k - 3) / 10) + "X^(-1)"));
                        UserEquation eq9 = new UserEquation(students[k], "Y9",
                                new Equation(((double) (k - 2) / 10) + "X^(-2)"));
                        UserEquation eq0 = new UserEquation(students[k], "Y0",
                                new Equation(((double) (k - 1) / 10) + "X^(-3)"));

                        data.addEquation(eq1);
                        data.addEquation(eq2);
                        data.addEquation(eq3);
                        data.addEquation(eq4);
                        data.addEquation(eq5);
                        data.addEquation(eq6);
                        data.addEquation(eq7);
                        data.addEquation(eq8);
                        data.addEquation(eq9);
                        data.addEquation(eq0);
                        // Yielding after each student's ten adds lets other threads run, so the
                        // logged time includes that delay.
                        Thread.yield();
                    }

                    long stop = System.currentTimeMillis();
                    log.log(Level.FINE, "ADD EQUATION (+ delay) TIME = "
                            + (stop - start));
                }
            }
        };
        Thread t = new Thread(r, "Activities:testEquationPerformance");
        // Maximum priority lets the timing compete as little as possible with other threads,
        // though the scheduler does not guarantee it.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Runs 1000 rounds on one background thread. Each round sleeps 10 ms, moves every student's
     * point once and logs that round's time.
     */
    public static void testCursorPerformance2()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                ActivityData data = Activities.getInstance().getActivityData();
                // This list also has 40 names, so the student and coordinate arrays below have 40
                // entries.
                String[] userNames = new String[] { "aaa", "bbb", "ccc", "ddd",
                        "eee", "fff", "ggg", "hhh", "iii", "jjj", "kkk", "lll",
                        "mmm", "nnn", "ooo", "ppp",

                        "qqq", "rrr", "sss", "ttt", "uuu", "vvv", "www", "xxx",
                        "yyy", "zzz",

                        "aaaa", "bbbb", "cccc", "dddd", "eeee", "ffff", "gggg",
                        "hhhh", "iiii", "jjjj", "kkkk", "llll", "mmmm", "nnnn" };

                TupleGroup tg = new TupleGroup("POINTS", new String[] { "X",
                        "Y" });

                Student[] students = new Student[userNames.length];
                Coordinate[][] coord = new Coordinate[userNames.length][];

                // The group and an "on" plot option that maps X and Y are made active before any
                // point is added for that group.
                data.getPlotConfiguration().setActiveTupleGroup(tg);
                PlotOption po = data.getPlotConfiguration().setPlotOption(0,
                        "X", "Y");

                po.setOn(true);

                data.getPlotConfiguration().setActivePlotOption(po);

                for (int k = 0; k < students.length; k++)
                {

                    students[k] = new Student(new PersonName(userNames[k],
                            userNames[k], (String) null), new UserInfo(
                            userNames[k], userNames[k]));

                    // Each student starts at (0, 0). The same two Coordinate objects are changed
                    // every round and passed to each new UserPoint for that student.
                    coord[k] = new Coordinate[] {
                            new Coordinate("X", new DoubleMathNumber(0d)),
                            new Coordinate("Y", new DoubleMathNumber(0d)) };

                }

                long start = System.currentTimeMillis();
                int i = 0;
                // An interrupted sleep is ignored and the loop goes on, so all 1000 rounds always
                // run.
                while (i++ < 1000)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                    // Resetting start after the sleep keeps the 10 ms pause out of the logged time
                    // for the round.
                    start = System.currentTimeMillis();

                    for (int k = 0; k < students.length; k++)
                    {
                        DBUSDeviceHandler dev = Application.getDeviceHandler();
                        dev.getMathContext();
                        MathConverter mc = dev.getMathConverter();

                        double rand = ((coord[k][0].value).doubleValue());

                        // The value makes a round trip: Z80Number, then device form, then back to
                        // a number. Noise from Math.random() - 0.5, in [-0.5, 0.5), is then added.
                        rand = mc.mathNumberFromDevice(
                                mc.deviceFromMathNumber(new Z80Number(rand)),
                                0).doubleValue();
                        rand += (Math.random() - (0.5));

                        // The clamp keeps the walk inside [-10, 10]. For example 9.8 plus a step
                        // of 0.4 gives 10.2, which becomes 10.
                        if (rand < -10)
                        {
                            rand = -10;
                        }
                        if (rand > 10)
                        {
                            rand = 10;
                        }

                        coord[k][0].value = (new DoubleMathNumber(rand));

                        // The Y coordinate goes through the same round trip, random step and clamp
                        // as X.
                        rand = ((coord[k][1].value).doubleValue());

                        rand = mc.mathNumberFromDevice(
                                mc.deviceFromMathNumber(new Z80Number(rand)),
                                0).doubleValue();
                        rand += (Math.random() - (0.5));

                        if (rand < -10)
                        {
                            rand = -10;
                        }
                        if (rand > 10)
                        {
                            rand = 10;
                        }
                        coord[k][1].value = (new DoubleMathNumber(rand));

                        UserPoint up = new UserPoint(students[k], tg, 0,
                                coord[k]);
                        data.addUserTuple(up);
                        Thread.yield();
                    }

                    // Covers one round across all 40 students, including the yields.
                    long stop = System.currentTimeMillis();
                    log.log(Level.FINE, "ADD POINTS (+ delay) TIME = "
                            + (stop - start));
                }
            }
        };

        Thread t = new Thread(r, "Activities:testCursorPerformance2");
        t.start();
    }

    /**
     * Sets up the same 40 students and the active point group on the calling thread. Each
     * student's walk then runs in its own StudentThread, so 40 threads add points to the same
     * ActivityData at once.
     */
    public static void testCursorPerformance()
    {
        ActivityData data = Activities.getInstance().getActivityData();
        String[] userNames = new String[] { "aaa", "bbb", "ccc", "ddd", "iii",
                "jjj", "kkk", "lll", "eee", "fff", "ggg", "hhh", "mmm", "nnn",
                "ooo", "ppp",

                "qqq", "rrr", "sss", "ttt", "uuu", "vvv", "www", "xxx", "yyy",
                "zzz",

                "aaaa", "bbbb", "cccc", "dddd", "eeee", "ffff", "gggg",
                "hhhh", "iiii", "jjjj", "kkkk", "llll", "mmmm", "nnnn" };

        TupleGroup tg = new TupleGroup("POINTS", new String[] { "X", "Y" });

        Student[] students = new Student[userNames.length];
        Coordinate[][] coord = new Coordinate[userNames.length][];

        data.getPlotConfiguration().setActiveTupleGroup(tg);
        PlotOption po = data.getPlotConfiguration().setPlotOption(0, "X", "Y");

        po.setOn(true);

        data.getPlotConfiguration().setActivePlotOption(po);

        for (int k = 0; k < students.length; k++)
        {

            students[k] = new Student(new PersonName(userNames[k],
                    userNames[k], (String) null), new UserInfo(userNames[k],
                    userNames[k]));

            coord[k] = new Coordinate[] {
                    new Coordinate("X", new DoubleMathNumber(0d)),
                    new Coordinate("Y", new DoubleMathNumber(0d)) };

            // Each thread starts as soon as its student exists, so early threads may already be
            // adding points while later students are still being built.
            new StudentThread(data, students[k], tg, coord[k], k).start();
        }
    }

    /**
     * One student's 1000-step random walk of its two coordinates. Each step is added to the shared
     * ActivityData as a UserPoint.
     */
    static class StudentThread extends Thread
    {
        ActivityData ad;
        Student student;
        TupleGroup tg;
        Coordinate[] coord;
        int t = 1;

        StudentThread(ActivityData ad, Student student, TupleGroup tg,
                Coordinate[] coord, int t)
        {
            this.ad = ad;
            this.student = student;
            this.tg = tg;
            this.coord = coord;
            this.t = 1;
        }

        @Override
        public void run()
        {
            // The device handler and converter are fetched once per thread and reused for all 1000
            // steps.
            DBUSDeviceHandler dev = Application.getDeviceHandler();
            dev.getMathContext();
            MathConverter mc = dev.getMathConverter();

            long start = System.currentTimeMillis();
            int i = 0;
            while (i++ < 1000)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException ex)
                {
                }
                // start is reset on every pass, so the time logged after the loop covers only the
                // final pass.
                start = System.currentTimeMillis();

                double rand = ((coord[0].value).doubleValue());

                // The step is the same as in testCursorPerformance2: a round trip through the
                // device number form, a random step in [-0.5, 0.5), and a clamp to [-10, 10].
                rand = mc.mathNumberFromDevice(
                        mc.deviceFromMathNumber(new Z80Number(rand)), 0).doubleValue();
                rand += (Math.random() - (0.5));
                if (rand < -10)
                {
                    rand = -10;
                }
                if (rand > 10)
                {
                    rand = 10;
                }
                // The new value is written back into the thread's own coord array and is read
                // again on the next pass.
                coord[0].value = (new DoubleMathNumber(rand));
                rand = ((coord[1].value).doubleValue());
                rand = mc.mathNumberFromDevice(
                        mc.deviceFromMathNumber(new Z80Number(rand)), 0).doubleValue();
                rand += (Math.random() - (0.5));
                if (rand < -10)
                {
                    rand = -10;
                }
                if (rand > 10)
                {
                    rand = 10;
                }
                coord[1].value = (new DoubleMathNumber(rand));

                UserPoint up = new UserPoint(student, tg, 0, coord);
                // Every StudentThread makes this call on the same ActivityData at the same time as
                // the others.
                ad.addUserTuple(up);
                Thread.yield();

            }

            long stop = System.currentTimeMillis();
            log.log(Level.FINE, "ADD POINTS (+ delay) TIME = "
                    + (stop - start));
        }
    }
}
