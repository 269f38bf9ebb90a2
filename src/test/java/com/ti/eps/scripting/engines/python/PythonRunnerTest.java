/*
 * Runs Python scripts in three ways against a host Application that the test builds by reflection:
 * from a file, from a string after the console action is created, and from a zip package. Each
 * script reports back by joining the students' first names into the system property test.names.
 * clearNames removes that property after each test, so one test's result cannot satisfy the next.
 * The class fixture sets private fields of Application, calls External.export() and opens a
 * ClassSession of two students. closeClass closes the session, runs and shuts down the
 * ServiceManager, clears INSTANCE and deletes the temporary directory.
 */
package com.ti.eps.scripting.engines.python;

import static org.junit.Assert.assertEquals;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.ServiceManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.scripting.External;
import com.ti.eps.scripting.engines.packages.ScriptPackageRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PythonRunnerTest {
    /** Reads the student names of the class in session through navigator. */
    private static final String SCRIPT = "from java.lang import System\n"
            + "names = [s.getFirstName() for s in navigator.getStudents()]\n"
            + "System.setProperty('test.names', ','.join(names))\n";

    private static File dir;
    private static ServiceManager services;
    private static ClassSession session;

    /**
     * Sets up the host as its init() leaves it (data and temporary directories, services) and opens
     * a session of a class of two students.
     */
    @BeforeClass
    public static void openClass() throws Exception {
        dir = Files.createTempDirectory("scripting").toFile();
        Constructor<Application> c = Application.class.getDeclaredConstructor(String[].class);
        c.setAccessible(true);
        // The constructor takes one String[]. Casting to Object makes newInstance pass the empty
        // array as that single argument; otherwise the array would be spread as zero arguments.
        Application app = c.newInstance((Object) new String[0]);
        services = new ServiceManager();
        set("INSTANCE", app);
        set("tiDataDir", dir);
        set("tiTmpDir", dir);
        set("serviceManager", services);
        External.export();

        // The two first names, in the order added, are the "Ada,Alan" every test expects. This
        // holds only if getStudents returns them in that order.
        ClassPeriod period = new ClassPeriod(new ClassPeriodName("Period 1"), 0);
        period.add(new Student(new PersonName("Ada", "Byron", "ada"), new UserInfo("ada", "")));
        period.add(new Student(new PersonName("Alan", "Turing", "al"), new UserInfo("alan", "")));
        session = new ClassSession(period, app);
    }

    @AfterClass
    public static void closeClass() throws Exception {
        session.close();
        services.run();
        services.shutdown();
        set("INSTANCE", null);
        FileUtils.deleteDirTree(dir);
    }

    @After
    public void clearNames() {
        System.clearProperty("test.names");
    }

    /**
     * For a static field, Field.set ignores the target. For an instance field, the target is
     * whatever getInstance returns at that moment, which is why INSTANCE is set before the other
     * fields.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = Application.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(Application.getInstance(), value);
    }

    @Test
    public void scriptReadsTheStudentNamesThroughNavigator() throws Throwable {
        File script = new File(dir, "names.py");
        FileWriter w = new FileWriter(script);
        w.write(SCRIPT);
        w.close();
        new PythonRunner().executeFile(script);
        // The property is set by the script through the Java System class, so its value crosses
        // from the script to the test.
        assertEquals("Ada,Alan", System.getProperty("test.names"));
    }

    /** Once the console has taken the engine's output, scripts still run and print to it. */
    @Test
    public void scriptRunsAfterTheConsoleTakesTheOutput() throws Throwable {
        // The action is only constructed and dropped. The script below starts with a Python 2
        // print statement, so it must run with output going wherever that construction sent it.
        new PythonRunner.InterpreterScriptAction();
        new PythonRunner().execute("print 'names'\n" + SCRIPT);
        assertEquals("Ada,Alan", System.getProperty("test.names"));
    }

    /** A script package's main script imports another script of the package. */
    @Test
    public void packageRunsItsMainScript() throws Throwable {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("names.py"));
        // Each line of SCRIPT is indented four spaces to form the body of run(navigator). The
        // replace also indents after the last newline, leaving a whitespace-only final line.
        zip.write(("def run(navigator):\n    " + SCRIPT.replace("\n", "\n    ")).getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry(ScriptPackageRunner.MAIN_SCRIPT));
        // The main script uses navigator without defining it and imports names from the same zip.
        // Both must therefore be supplied by the package runner.
        zip.write("import names\nnames.run(navigator)\n".getBytes("UTF-8"));
        zip.close();
        new ScriptPackageRunner().execute(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("Ada,Alan", System.getProperty("test.names"));
    }
}
