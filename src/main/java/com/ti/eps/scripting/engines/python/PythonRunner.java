/*
 * Runs Jython code for the host application with an interpreter owned by each instance. It can
 * execute scripts, strings, compiled objects or files, or call one stored function or method. Each
 * script-running overload first rebinds navigator to a new Navigator, while the no-argument
 * execute only calls the stored callable. Static helpers and nested Swing actions add a one-shot
 * runner with application bindings, a console dialog whose printed output MyPyObject collects, and
 * a file loader that sends .py files here and other files to the package runner.
 */
package com.ti.eps.scripting.engines.python;

import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.scripting.engines.ScriptRunner;
import com.ti.eps.scripting.engines.packages.ScriptPackageRunner;
import com.ti.eps.scripting.navigator.Navigator;
import com.ti.eps.scripting.navigator.activitySpace.CustomComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.python.core.PyFunction;
import org.python.core.PyMethod;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Runs python scripts. It also keeps track of a PyFunction or PyMethod
 * and calls it when executed.
 * 
 */
public class PythonRunner implements ScriptRunner {

    private static final Logger log = Logger
            .getLogger(CustomComponent.class.getName());

    /**
     * Every execute overload of this instance uses this interpreter, so names one script defines
     * stay visible to later scripts run through the same runner.
     */
    private final PythonInterpreter pi = new PythonInterpreter();
    private PyFunction pf = null;
    private PyMethod pm = null;

    private void set(String name, Object object) {
        pi.set(name, object);
    }

    /**
     * Called before each script-running overload. It replaces navigator with a new Navigator, so
     * every run starts with a fresh one even if an earlier script reassigned the name.
     */
    private void setup() {
        set("navigator", new Navigator());
    }

    /**
     * Calls the stored function if one is set, otherwise the stored method, so the function wins
     * when both were set. A Throwable from the call is logged at SEVERE and not rethrown, and a
     * call with neither set is also only logged.
     */
    public void execute() throws Throwable {
        try {
            if (pf != null) {
                pf.__call__();
            } else if (pm != null) {
                pm.__call__();
            } else {
                log.log(Level.SEVERE, //$NON-NLS-1$
                        "Called execute with no method or function to execute");
            }
        } catch (Throwable t) {
            log.log(Level.SEVERE, t.getLocalizedMessage(), t);
        }
    }

    /**
     * Changes only the stored method and leaves any function set earlier in place, so execute
     * still prefers that function.
     */
    public void setMethod(Object pyObject) {
        if (pyObject instanceof PyMethod) {
            pm = (PyMethod) pyObject;
        } else {
            throw new IllegalArgumentException(
                    "Object must be a PyMethod");
        }

    }

    public void setFunction(Object pyObject) {
        if (pyObject instanceof PyFunction) {
            pf = (PyFunction) pyObject;
        } else {
            throw new IllegalArgumentException(
                    "Object must be a PyFunction");
        }

    }

    public void execute(PyObject object) throws Throwable {
        setup();
        pi.exec(object);
    }

    public void execute(String string) throws Throwable {
        setup();
        pi.exec(string);
    }

    public void executeFile(File file) throws Throwable {
        setup();
        pi.execfile(file.getAbsolutePath());
    }

    public void execute(InputStream inputStream) throws Throwable {
        setup();
        pi.execfile(inputStream);
    }

    /**
     * Shows the script text in an information dialog, then runs it in a new interpreter with the
     * application bound as application and a user equation bound as e1, so no state carries over
     * between calls. Exceptions are printed rather than reported, so the method returns true
     * whenever it completes.
     */
    public static boolean runScript(String script) {
        Application app = Application.getInstance();
        Equation eq = new Equation("X^-1");
        UserEquation ue = new UserEquation(null, "DANA", eq);

        JOptionPane.showMessageDialog(app.getGui().getAppFrame(),
                script, "Script to run",
                JOptionPane.INFORMATION_MESSAGE);

        PythonInterpreter interpreter = new PythonInterpreter();
        try {
            interpreter.set("application", app);
            interpreter.set("e1", ue);
            interpreter.exec(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Serves as the console interpreter's output and joins the separate writes into one string.
     */
    public static class MyPyObject extends PyObject {
        String string = ""; //$NON-NLS-1$

        /**
         * The print statement's flag, which the engine sets and reads on the output after every
         * run; without it every script fails once the console has taken the engine's output.
         */
        public int softspace;

        public String toString() {
            return string;
        }

        /**
         * Drops any write that is exactly a newline and puts a newline between other writes. For
         * example, write("a"), write("\n"), write("b") leaves "a\nb" with no trailing newline.
         */
        public void write(String str) {

            if (str.equals("\n")) {
                return;
            }

            if (string.length() > 0) {
                string += "\n"; //$NON-NLS-1$
            }
            string += str;

        }

        /**
         * Called before each console run, so the text shown covers only that run.
         */
        public void clear() {
            string = ""; //$NON-NLS-1$
        }
    }

    /**
     * Opens a console dialog that runs typed Python in one interpreter kept for the action's
     * lifetime, so variables persist between Exec presses.
     */
    public static class InterpreterScriptAction extends AbstractAction {

        private JDialog jd = new JDialog();

        private JTextArea input = new JTextArea(10, 100);

        private JTextPane output = new JTextPane();

        private JButton execButton = new JButton();     

        PythonInterpreter pi = new PythonInterpreter();
        MyPyObject piOut = new MyPyObject();

        /**
         * Exception text that contains this message is not added to the console result, but output
         * printed before the failure still is.
         */
        static String HACK_STRING = "TypeError: readonly class or attribute: softspace"; //$NON-NLS-1$

        public InterpreterScriptAction() {
            super(
                    "Interpreter Script Action"); //$NON-NLS-1$

            pi.set("navigator", new Navigator()); //$NON-NLS-1$
            pi.setOut(piOut);

            jd.setTitle(
                    "Python Interpreter"); //$NON-NLS-1$

            execButton.setAction(new AbstractAction() {

                public void actionPerformed(ActionEvent e) {

                    String instruction = input.getText();
                    String result = null;
                    try {
                        piOut.clear();
                        pi.exec(instruction);
                        result = piOut.toString();
                    } catch (Throwable t) {
                        // Keeps any output printed before the failure, then adds the exception
                        // text unless it contains HACK_STRING.
                        result = piOut.toString();
                        if (t.toString().indexOf(HACK_STRING) == -1) {
                            result += t.toString();
                        }
                    }

                    input.setText(""); //$NON-NLS-1$

                    // A trailing newline is added only to a non-empty result. For instruction
                    // "x=1" with no output, the pane gets the bold instruction followed by one
                    // plain newline.
                    if (result.length() > 0) {
                        result += "\n"; //$NON-NLS-1$
                    }

                    SimpleAttributeSet boldStyle = new SimpleAttributeSet();
                    StyleConstants.setBold(boldStyle, true);

                    SimpleAttributeSet plainStyle = new SimpleAttributeSet();

                    try {

                        // Inserts at the document's current end, so the pane keeps a running log
                        // of instructions in bold, each followed by its plain result.
                        output.getDocument().insertString(
                                output.getDocument().getLength(), instruction, boldStyle);
                        output.getDocument().insertString(
                                output.getDocument().getLength(), "\n" + result, plainStyle); //$NON-NLS-1$

                    } catch (Exception e1) {
                    }

                }

            });

            execButton.setText("Exec"); //$NON-NLS-1$

            input.setMinimumSize(new Dimension(200, 200));
            output.setMinimumSize(new Dimension(200, 200));

            Container cp = jd.getContentPane();
            cp.setLayout(new BorderLayout());

            JPanel jp = new JPanel();
            jp.add(new JScrollPane(input));
            jp.add(execButton);

            cp.add(jp, BorderLayout.NORTH);

            JScrollPane jsp = new JScrollPane(output);
            jsp.setMinimumSize(new Dimension(400, 200));

            cp.add(jsp, BorderLayout.CENTER);

        }

        /**
         * Packs and shows the console dialog. Any Throwable is shown in a warning dialog over the
         * application frame and also printed.
         */
        public void actionPerformed(ActionEvent arg0) {
            try {

                jd.pack();
                jd.show();

            } catch (Throwable t) {
                JOptionPane.showMessageDialog(Application.getInstance()
                        .getGui().getAppFrame(),
                        t.toString(), "Error", //$NON-NLS-1$
                        JOptionPane.WARNING_MESSAGE);

                t.printStackTrace();
            }
        }
    }

    /**
     * Lets the user pick a script file and runs it. A name ending in .py runs through a new
     * PythonRunner, and any other file goes to ScriptPackageRunner as a stream.
     */
    public static class ScriptAction extends AbstractAction {

        private JFileChooser fc = new JFileChooser();

        public ScriptAction() {
            super(
                    "Load Script Action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent arg0) {
            try {

                fc.setSelectedFile(new File(
                        "C:\\Dev\\Projects\\bork2\\host\\src\\scripts\\samples")); //$NON-NLS-1$
                fc.showOpenDialog(Application.getInstance().getGui().getAppFrame());
                File file = fc.getSelectedFile();
                // The stream is opened for every file but read only by the package runner, and the
                // finally block closes it on both paths.
                InputStream is = new FileInputStream(file);

                try {

                    if (file.getAbsolutePath().endsWith(".py")) {
                        new PythonRunner().executeFile(file);
                    } else {
                        new ScriptPackageRunner().execute(is);
                    }

                } finally {
                    is.close();
                }

            } catch (Throwable t) {
                // Failures in choosing, opening or running the file end here and are shown in a
                // warning dialog.
                JOptionPane.showMessageDialog(Application.getInstance()
                        .getGui().getAppFrame(),
                        t.toString(), "Error", //$NON-NLS-1$
                        JOptionPane.WARNING_MESSAGE);

                t.printStackTrace();
            }
        }

    }
}
