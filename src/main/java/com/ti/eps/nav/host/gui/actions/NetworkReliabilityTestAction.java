/*
 * Runs a repeated send, collect, compare and delete test of a random Application Variable between
 * the host and the chosen students' devices, and logs each round to a CSV history. actionPerformed
 * gathers options and students through a two-page wizard, then starts a Task on its own thread;
 * the Task drives the class queue and reports progress through a StatusDialog. Task and
 * StatusDialog hold references to each other and share a cancel flag, so either side can stop the
 * run. Every widget update goes through swing so that Swing state is only touched on the event
 * dispatch thread.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.io.CsvPrintWriter;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;
import com.ti.eps.nav.host.gui.dialogs.ParticipantPickerPanel;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.QueueManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * An {@link AbstractAction} to test the network reliability of SEND and COLLECT
 * operations
 */
public class NetworkReliabilityTestAction extends AbstractAction {
    private static final Logger logger = Logger
            .getLogger("NetworkReliabilityTest");

    /**
     * The button or menu label is looked up from the message bundle by key.
     */
    public NetworkReliabilityTestAction() {
        super(MessageUtils.lookupMessage("action.networkReliabilityTest.text"));
    }

    /**
     * Checks for a class session, shows the wizard, turns its results into plain parameters and
     * hands them to a background Task; the method returns as soon as that thread starts.
     */
    public void actionPerformed(ActionEvent e) {
        Application app = Application.getInstance();
        JFrame f = app.getGui().getAppFrame();

        ClassSession session = ClassSession.getCurrent();
        // Without a session there is no period, no student list and no queue to send through, so
        // the action stops here.
        if (session == null) {
            JOptionPane.showMessageDialog(Application.getInstance().getGui()
                    .getAppFrame(), "No Class Session.");
            return;
        }
        ClassPeriod classPeriod = session.getPeriod();

        Student[] selectedStudents = Application.getInstance()
                .getAppSelectionManager().getSelectedStudents();

        ParticipantPickerPanel participantPickerPanel = new ParticipantPickerPanel(
                classPeriod, selectedStudents, false, false);
        participantPickerPanel
                .setTitle(MessageUtils
                        .lookupMessage("sendWizard.selectStudents.title"));

        SimpleWizardPanel[] wizPanels = {
                new TestOptionsPanel(), participantPickerPanel };
        // The wizard returns one result per completed page; fewer than two means the user left
        // before the student page finished.
        Object[] results = SimpleWizardDialog.showWizard(f, wizPanels);
        if (results.length < 2)
            return; // User cancelled

        // The Task and the queue work with user names, so the chosen Person objects are reduced to
        // their user names here.
        Person[] persons = participantPickerPanel
                .getBiasedPersonSelection(session);
        List studentUserNames = new ArrayList();
        for(int nStu = 0;nStu< persons.length;nStu++)   {
        	studentUserNames.add(persons[nStu].getUserInfo().getUserName());
        }
        
        // A number is used as typed; the word Random becomes -1; any other text falls back to 1,
        // so "abc" gives a single iteration.
        int numIterations = 0;
        Map params = (Map) results[0];
        String numItStr = (String) params.get(NUM_IT);
        try {
            numIterations = Integer.parseInt(numItStr);
        }
        catch (NumberFormatException ex) {
            if ("Random".equalsIgnoreCase(numItStr))
                numIterations = -1;
            else
                numIterations = 1;
        }

        // Same rule as the iteration count: -1 marks Random, so the Task picks a fresh size each
        // iteration, and other non-numbers become 1.
        int dataSize = 0;
        String dataSizeStr = (String) params.get(DATA_SIZE);
        try {
            dataSize = Integer.parseInt(dataSizeStr);
        }
        catch (NumberFormatException ex) {
            if ("Random".equalsIgnoreCase(dataSizeStr))
                dataSize = -1;
            else
                dataSize = 1;
        }

        // The three-way choice is held in a Boolean: TRUE for Archive, FALSE for RAM, and null for
        // Random, which the Task turns into a coin flip each iteration.
        Boolean isArchived = null;
        String memTypeStr = (String) params.get(MEM_TYPE);
        if ("Archive".equalsIgnoreCase(memTypeStr))
            isArchived = Boolean.TRUE;
        else if ("Random".equalsIgnoreCase(memTypeStr))
            isArchived = null;
        else
            isArchived = Boolean.FALSE;

        // The dialog is built before the Task because the Task constructor registers itself with
        // it.
        StatusDialog statusDialog = new StatusDialog(f);

        Task task = new Task(statusDialog, studentUserNames, numIterations,
                dataSize, isArchived, session);

        // The test sleeps and polls for a long time, so it runs off the event thread to keep the
        // GUI responsive.
        new Thread(task, "NetworkReliabilityTest").start();

    }

    /**
     * Map keys shared by TestOptionsPanel.getResult and actionPerformed; both sides must use the
     * same constants.
     */
    private static final String NUM_IT = "NUM_IT";
    private static final String DATA_SIZE = "DATA_SIZE";
    private static final String MEM_TYPE = "MEM_TYPE";

    /**
     * First wizard page: a 3x2 grid of labels and inputs for iteration count, data size and target
     * memory.
     */
    private class TestOptionsPanel extends SimpleWizardPanel {
        private JTextField _numIt;
        private JComboBox _dataSize;
        private JComboBox _memType;

        public TestOptionsPanel() {
            JPanel p = new JPanel(new GridLayout(3, 2, 10, 10));
            p.add(new JLabel("Number of Iterations:", SwingConstants.RIGHT));
            // The iteration count is free text and defaults to 5; non-numeric input is handled in
            // actionPerformed.
            _numIt = new JTextField("5");
            p.add(_numIt);
            p.add(new JLabel("AppVar data size:", SwingConstants.RIGHT));
            // All items are Strings, so the String casts in actionPerformed hold; "Random" is the
            // only non-numeric entry.
            _dataSize = new JComboBox(new Object[] { "128", "512", "1024",
                    "2048", "3072", "4096", "5120", "6144", "7168", "8192",
                    "9216", "10240", "11264", "12288", "13312", "14336",
                    "15360", "16384", "17408", "18432", "19456", "20480",
                    "21504", "22528", "23552", "24576", "Random" });
            p.add(_dataSize);
            p.add(new JLabel("Target Memory", SwingConstants.RIGHT));
            _memType = new JComboBox(new Object[] { "RAM", "Archive", "Random" });
            p.add(_memType);
            add(p, BorderLayout.CENTER);
        }

        /**
         * Returns the raw text and selections keyed by NUM_IT, DATA_SIZE and MEM_TYPE; no checking
         * happens here, so parsing falls to actionPerformed.
         */
        public Object getResult() throws CantContinueException {
            Map params = new HashMap();
            params.put(NUM_IT, _numIt.getText());
            params.put(DATA_SIZE, _dataSize.getSelectedItem());
            params.put(MEM_TYPE, _memType.getSelectedItem());
            return params;
        }

        public String getTitle() {
            return "Test Options";
        }

        /**
         * Re-enables the wizard's Next button each time the iteration field gains focus.
         */
        public void setWizard(final SimpleWizardDialog wizard) {
            _numIt.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    System.out.println("focus");
                    wizard.setNextEnabled(true);
                }
            });
        }

        /**
         * The page never blocks moving on, whatever is in the fields.
         */
        public boolean canContinue() {
            return true;
        }

    }

    /**
     * Non-modal window with a running log, a bar for the current iteration and a bar for the whole
     * run. Its cancel flag records a cancel that arrives before a Task is attached.
     */
    private class StatusDialog {

        private JDialog statusDialog;
        private JTextField iterationStatusField;
        private JProgressBar iterationProgressBar;
        private JEditorPane totalStatusField;
        private JProgressBar totalProgressBar;
        private JButton cancelButton;
        private Task task;
        private boolean cancel = false;

        /**
         * swing builds the widgets at once only on the event dispatch thread; otherwise the fields
         * stay null until the queued builder runs, and later updates are queued behind it in
         * order.
         */
        public StatusDialog(final JFrame frame) {
            swing(new Runnable() {
                public void run() {
                    statusDialog = new JDialog(frame, getClass().getName()
                            + " Status");
                    totalStatusField = new JEditorPane("text/plain", "");
                    totalStatusField.setEditable(false);
                    totalStatusField.setPreferredSize(new Dimension(600, 200));
                    statusDialog.getContentPane().add(
                            new JScrollPane(totalStatusField),
                            BorderLayout.NORTH);
                    Box statusPanel = new Box(BoxLayout.Y_AXIS);
                    iterationStatusField = new JTextField();
                    statusPanel.add(iterationStatusField);
                    iterationProgressBar = new JProgressBar(0, 100);
                    statusPanel.add(iterationProgressBar);
                    // Maximum 1 is only a start; addTotalStatus resets the range to the iteration
                    // count on every call.
                    totalProgressBar = new JProgressBar(0, 1);
                    statusPanel.add(totalProgressBar);
                    statusDialog.getContentPane().add(statusPanel,
                            BorderLayout.CENTER);

                    cancelButton = new JButton(new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            cancel();
                        }
                    });
                    cancelButton.setText("Cancel");
                    JPanel panel = new JPanel(
                            new FlowLayout(FlowLayout.RIGHT));
                    panel.add(cancelButton);
                    statusDialog.getContentPane().add(panel,
                            BorderLayout.SOUTH);
                    // pack runs after setSize and resizes the window to its components' preferred
                    // sizes, such as the 600x200 log pane.
                    statusDialog.setSize(600, 400);
                    statusDialog.pack();
                    statusDialog.setLocationRelativeTo(frame);
                    statusDialog.show();
                }
            });

        }

        /**
         * If cancel was pressed before the Task existed, the request is passed on now so the Task
         * starts already shut down.
         */
        public void setTask(Task task) {
            this.task = task;
            if (cancel)
                cancel();
        }

        /**
         * Stops the Task, then works as a two-step button: the first call turns Cancel into Close,
         * a later call hides and disposes the dialog. Task.run also calls this when it ends, so a
         * run cancelled by the user reaches the second step and closes the dialog.
         */
        public void cancel() {
            cancel = true;
            if (task != null)
                task.cancel();

            swing(new Runnable() {
                public void run() {
                    if (cancelButton.getText().equals("Cancel"))
                        cancelButton.setText("Close");
                    else {
                        statusDialog.hide();
                        statusDialog.dispose();
                    }
                }
            });
        }

        /**
         * Percent runs 0 to 100 to match the iteration bar's range.
         */
        public void setIterationStatus(final String text,
                final int percentComplete) {
            swing(new Runnable() {
                public void run() {
                    iterationStatusField.setText(text);
                    iterationProgressBar.setValue(percentComplete);
                }
            });
        }

        /**
         * Adds a line to the log and moves the overall bar. Iteration 0 is written without a
         * leading newline, so the first line has no blank line above it; e.g. (text, 3, 5) sets
         * the bar to 3 of 5.
         */
        public void addTotalStatus(final String text, final int iteration,
                final int maxValue) {
            swing(new Runnable() {
                public void run() {
                    int len = totalStatusField.getDocument().getLength();
                    try {
                        totalStatusField.getDocument().insertString(len,
                                (iteration == 0 ? "" : "\n") + text, null);
                    }
                    catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                    totalProgressBar.setMinimum(0);
                    totalProgressBar.setMaximum(maxValue);
                    totalProgressBar.setValue(iteration);
                }
            });


        }
    }

    /**
     * Runs the specified runnable inside of the Swing event dispatcher thread.
     * The code is executed immediately if we are in the event dispatcher
     * thread, otherwise, it is invoked later.
     * 
     * @param r
     *            the code to run inside of the Swing event dispatcher thread
     */
    public static final void swing(Runnable r) {
        // Running inline on the event thread keeps updates in call order there; from other threads
        // invokeLater queues them in order.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Worker that runs every test iteration on its own thread. shutdown is set by cancel and
     * checked between stages and while waiting on the queue, so a cancel takes effect at the next
     * check, not at once.
     */
    private class Task implements Runnable {
        private boolean shutdown = false;
        private StatusDialog statusDialog;
        private List studentNames;
        private int numIterations;
        private ClassSession classSession;
        private int dataSize;
        private Boolean isArchived;

        public Task(StatusDialog statusDialog, final List studentNames,
                int numIterations, int dataSize, Boolean isArchived,
                ClassSession classSession) {
            this.statusDialog = statusDialog;
            this.studentNames = studentNames;
            this.numIterations = numIterations;
            this.dataSize = dataSize;
            this.isArchived = isArchived;
            this.classSession = classSession;
            // Lets the dialog's Cancel button reach this Task, and applies any cancel already
            // requested.
            statusDialog.setTask(this);
        }

        public int getNumIterations() {
            return numIterations;
        }

        public void cancel() {
            shutdown = true;
        }

        /**
         * For each iteration: build a random AppVar file, send it, collect it back, compare it
         * byte by byte for each student, delete it on the devices, collect again to confirm
         * deletion, then log the results. A shutdown between stages breaks out of the loop, and
         * that iteration writes no CSV row.
         */
        public void run() {
            try {
                // The device code is read from the current session's period, not from the
                // classSession field.
                DBUSDeviceCode deviceCode = ClassSession.getCurrent()
                        .getPeriod().getDeviceCode();
                // The data type supplies both the file extension and the selection used to collect
                // and delete the AppVar.
                DBUSDataType dataType = DBUSDataType.find(deviceCode,
                        "Application Variable");
                String tiExt = dataType.getExtension();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmm");
                SimpleDateFormat dateDf = new SimpleDateFormat(
                        "MM/dd/yyyy hh:mm:ss a");
                Date testDate = new Date();
                QueueManager queueManager = classSession.getQueueManager();
                DecimalFormat df4d = new DecimalFormat("0000");

                // Create output directory
                File tmpDir = Application.getInstance().getDataDirectory();
                // One folder per run, named from the start time to the minute, holds the sent
                // files and the collected copies.
                File testResultsDir = new File(tmpDir,
                        "NetworkReliabilityTest_" + df.format(testDate));
                testResultsDir.mkdir();

                // Create CSV file
                tmpDir = Application.getInstance().getDataDirectory();
                // A single history CSV in the data directory is shared by all runs and opened in
                // append mode.
                File testResultsHistoryFile = new File(tmpDir,
                        "NetworkReliabilityTest_results.csv");
                // Checked before the stream is opened, because opening in append mode creates the
                // file; the header is written only once, when the file is new.
                boolean textHistoryNeedsHeader = !testResultsHistoryFile
                        .exists();
                FileOutputStream histFileOut = new FileOutputStream(
                        testResultsHistoryFile, true);
                CsvPrintWriter histPW = new CsvPrintWriter(histFileOut, true);

                // Print header row for test history file
                if (textHistoryNeedsHeader) {
                    histPW.printCell("TEST_START_TIME"); // The date/time this
                                                            // test started
                    histPW.printCell("ITERATION"); // The iteration of the test
                    histPW.printCell("NUM_STUDENTS"); // The number of students
                    histPW.printCell("DATA_SIZE"); // The size of the data
                    histPW.printCell("TARGET_MEMORY"); // The device memory
                                                        // used (RAM/Archive)
                    histPW.printCell("HW_TYPE"); // The hardware type that this
                                                    // test was run on
                    histPW.printCell("OS_NAME"); // The OS of the host
                    histPW.printCell("OS_ARCH"); // The host platform
                                                    // architecture type
                    histPW.printCell("OS_VERSION"); // The host platform version
                    histPW.printCell("NUM_ITERATIONS"); // The total number of
                                                            // iterations in
                                                            // this test run
                    histPW.printCell("DURATION"); // The number of
                                                    // milliseconds required to
                                                    // complete this iteration
                    histPW.printCell("NUM_CORRUPT"); // The number of students
                                                        // with corrupt data
                    histPW.printCell("NUM_MISSSING"); // The number of students
                                                        // missing data
                    histPW.printCell("THINK_NOT_DELETED"); // The number of
                                                            // students where
                                                            // the old file is
                                                            // thought to still
                                                            // exist
                    histPW.printCell("ACUTUAL_NOT_DELETED"); // The number of
                                                                // students
                                                                // where the
                                                                // old file
                                                                // still exists
                    histPW.printRow();

                }

                // Host platform details are repeated on each CSV row so rows from different
                // machines can be told apart.
                String osName = System.getProperty("os.name");
                String osArch = System.getProperty("os.arch");
                String osVersion = System.getProperty("os.version");

                int totalCorrupt = 0;
                int totalMissing = 0;
                int totalStillExist = 0;
                long avgIterationTime = 0;
                // Starting at the extreme values makes the first duration become both fastest and
                // slowest.
                long fastestIterationTime = Long.MAX_VALUE;
                long slowestIterationTime = Long.MIN_VALUE;

                // Iteration 0 writes the log heading without a leading newline and sets the bar to
                // 0 of numIterations.
                statusDialog.addTotalStatus("Iteration Results:", 0,
                        numIterations);
                for (int i = 0; i < numIterations; i++) {

                    // In Random mode the size is Math.random()*1000 clamped below by 2 and above
                    // by 9216, so it lands in 2..999; e.g. 0.0005 gives 0.5, raised to 2.
                    final int iterationDataSize = dataSize >= 0 ? dataSize
                            : (int) Math.min(9216, Math.max(2, Math.random()
                                    * 1000));

                    final boolean iterationIsArchived = (isArchived == null) ? (Math
                            .random() > 0.5) : isArchived.booleanValue();

                    int numCorrupt = 0;
                    int numMissing = 0;
                    boolean needToInvestigate = false;

                    statusDialog.setIterationStatus("Iteration: " + (i + 1)
                            + " - Initializing", 0);
                    long start = System.currentTimeMillis();

                    // build random AppVar

                    statusDialog.setIterationStatus("Iteration: " + (i + 1)
                            + " - Creating Random AppVar", 5);
                    // The variable name is TEST plus a four-digit zero-padded index, so iteration
                    // 7 is TEST0007, which keeps names distinct within a run.
                    TokenString tokenString = TiCalc.newTokenString(deviceCode,
                            "TEST" + df4d.format(i));
                    File tmpFile = new File(testResultsDir, tokenString.toAsciiSC() + "."
                            + tiExt);
                    // The file is written into the run folder first so the same bytes can be
                    // compared with what comes back.
                    createRandomAppVar(tmpFile, deviceCode, tokenString,
                            iterationDataSize, iterationIsArchived);

                    // Each stage is followed by a shutdown check so a cancel stops the run before
                    // the next queue job.
                    if (shutdown)
                        break;

                    // The send is queued for all chosen students, and the Task blocks until the
                    // first returned queue element reaches state 1.
                    statusDialog.setIterationStatus("Iteration: "
                            + (i + 1)
                            + " - Sending AppVar '" + tokenString + "' to Students", 25);
                    // Send file to students
                    waitForQueueElementCompletion(queueManager
                            .addToQueue(new File[] { tmpFile }, studentNames,
                                    true)[0]
                            .getQueueElementId());

                    if (shutdown)
                        break;

                    statusDialog
                            .setIterationStatus("Iteration: " + (i + 1)
                                    + " - Collecting AppVar '" + tokenString + "' from Students", 45);
                    // Request files from students
                    DeviceFileSelection dfs = new DeviceFileSelection(dataType,
                            tokenString);
                    // The loop below looks for collected files named token-username.extension in
                    // the run folder, so this backup pattern has to resolve to that name.
                    String backupRoot = testResultsDir.getAbsolutePath()
                            + File.separator + "{2}-{0}.{4}";
                    int collectResultsID = queueManager.addToQueue(dfs,
                            studentNames, backupRoot, true)[0]
                            .getQueueElementId();
                    waitForQueueElementCompletion(collectResultsID);

                    if (shutdown)
                        break;

                    // compare files from students
                    byte[] origBytes = getFileContents(tmpFile);
                    // Matching copies are deleted; differing copies are kept and counted as
                    // corrupt; a missing copy gets an empty placeholder file and counts as
                    // missing. Either failure keeps the sent file for later study.
                    for (int j = 0; j < studentNames.size(); j++) {
                        String studentName = (String) studentNames.get(j);
                        String studentFileName = tokenString +  "-" + studentName + "."
                                + tiExt;
                        // The integer division moves the bar in steps of 25 students: students 0
                        // to 24 show 55 and 25 to 49 show 80; values above 100 are clamped to the
                        // bar's maximum.
                        statusDialog
                                .setIterationStatus("Iteration: "
                                        + (i + 1)
                                        + " - Comparing Sent AppVar '"
                                        + tokenString + "' to Collected AppVar '"
                                        + studentFileName + "'", 55 + j / 25 * 25);
                        File studentTmpFile = new File(testResultsDir, studentFileName);
                        if (studentTmpFile.exists()) {
                            byte[] studentBytes = getFileContents(studentTmpFile);
                            // Both arrays come from getFileContents, so they differ whenever the
                            // collected file has different length or content.
                            if (!Arrays.equals(origBytes, studentBytes)) {
                                needToInvestigate = true;
                                numCorrupt++;
                            }
                            else
                                studentTmpFile.delete();
                        }
                        else {
                            // error file not received
                            studentTmpFile.createNewFile();
                            needToInvestigate = true;
                            numMissing++;
                        }

                        if (shutdown)
                            break;
                    }

                    // The same selection is queued without a backup path; the status text labels
                    // this stage as deleting the AppVar from the devices.
                    statusDialog
                            .setIterationStatus("Iteration: " + (i + 1)
                                    + " - Deleting AppVar '"
                                    + tokenString
                                    + "' on student devices", 80);
                    // Delete files from students
                    waitForQueueElementCompletion(queueManager.addToQueue(dfs,
                            studentNames, true)[0]
                            .getQueueElementId());

                    if (shutdown)
                        break;

                    statusDialog
                            .setIterationStatus(
                                    "Iteration: "
                                            + (i + 1)
                                            + " - Collecting AppVar '"
                                            + tokenString
                                            + "' from Students again to be sure they are deleted", 90);
                    // Request files from students again to be sure that they
                    // are deleted
                    String backupForConfirm = testResultsDir.getAbsolutePath()
                            + File.separator + "NotDeleted_{2}-{0}.{4}";
                    // A second collect uses a NotDeleted_ prefix, so any file that comes back here
                    // shows the delete did not remove it.
                    collectResultsID = queueManager.addToQueue(dfs,
                            studentNames, backupForConfirm, true)[0]
                            .getQueueElementId();
                    waitForQueueElementCompletion(collectResultsID);

                    if (shutdown)
                        break;

                    statusDialog
                            .setIterationStatus(
                                    "Iteration: " + (i + 1) + " - Ensuring that AppVar was Deleted", 99);
                    // Be sure that all results are back
                    int numComplete = ensureAllState(collectResultsID,
                            studentNames, 3);

                    // compare to be sure that they did not reappear
                    int numStillExist = studentNames.size();
                    for (int j = 0; j < studentNames.size(); j++) {
                        String studentName = (String) studentNames.get(j);
                        String studentFileName = "NotDeleted_" + tokenString
                                + "-" + studentName + "." + tiExt;
                        File studentTmpFile = new File(testResultsDir, studentFileName);
                        if (!studentTmpFile.exists()) {
                            // Success!
                            numStillExist--;
                        }
                    }

                    if (shutdown)
                        break;

                    // The sent file is removed only when every student returned an identical copy,
                    // so folders that still hold files point to problem iterations.
                    if (!needToInvestigate)
                        tmpFile.delete();

                    // Duration covers every stage of the iteration, from file creation to the
                    // delete check.
                    long duration = System.currentTimeMillis() - start;

                    // Running integer average: after 1000ms and 1500ms, i=1 gives (1000*1+1500)/2
                    // = 1250.
                    avgIterationTime = (avgIterationTime * i + duration)
                            / (i + 1);
                    fastestIterationTime = Math.min(fastestIterationTime,
                            duration);
                    slowestIterationTime = Math.max(slowestIterationTime,
                            duration);

                    // Passing i+1 as the value moves the overall bar one step per finished
                    // iteration.
                    statusDialog.addTotalStatus(
                            "Iteration " + (i + 1) + ": dataSize="
                                    + iterationDataSize + " isArchived="
                                    + iterationIsArchived + " corrupt="
                                    + numCorrupt + "  missing=" + numMissing
                                    + "  thinkNotDeleted=" + numComplete
                                    + "  actualNotDeleted=" + numStillExist
                                    + "  Duration=" + duration + "ms", i + 1,
                            numIterations);

                    // Print row in test history file
                    histPW.printCell(dateDf.format(testDate));
                    // The CSV stores the zero-based iteration index, while the log shows i+1.
                    histPW.printCell(i);
                    histPW.printCell(studentNames.size());
                    histPW.printCell(iterationDataSize);
                    histPW.printCell(iterationIsArchived ? "ARCHIVE" : "RAM");
                    // Cells are written in the header's column order; the HW_TYPE column gets the
                    // fixed text "1".
                    histPW.printCell("1");
                    histPW.printCell(osName);
                    histPW.printCell(osArch);
                    histPW.printCell(osVersion);
                    histPW.printCell(numIterations);
                    histPW.printCell(duration);
                    histPW.printCell(numCorrupt);
                    histPW.printCell(numMissing);
                    histPW.printCell(numComplete);
                    histPW.printCell(numStillExist);
                    histPW.printRow();

                    // Totals build up across iterations, though the summary line prints only
                    // timings.
                    totalCorrupt += numCorrupt;
                    totalMissing += numMissing;
                    totalStillExist += numStillExist;

                    statusDialog
                            .setIterationStatus("Iteration: " + (i + 1) + " - Done", 100);

                }

                // Passing numIterations as both value and maximum fills the overall bar.
                statusDialog.addTotalStatus("Quickest=" + fastestIterationTime
                        + "ms  Slowest=" + slowestIterationTime + "ms  Average="
                        + avgIterationTime + "ms", numIterations, numIterations);

                // Remove the test directory (only succeeds if it is empty)
                testResultsDir.delete();
                
                histPW.close();

            }
            catch (Exception e) {
                // Any error ends the run; the trace is printed and control falls through to the
                // final cancel.
                e.printStackTrace();
            }

            // Always reached, so the button becomes Close after a normal finish or an error.
            statusDialog.cancel();
        }

        /**
         * Looks up the history element once and polls that same object every 100ms until its state
         * is 1. There is always at least one sleep, and a shutdown ends the wait early.
         */
        private void waitForQueueElementCompletion(int elementId)
                throws Exception {
            ClassQueueHistoryElement queueHistEl = Application.getInstance()
                    .getHostModelManager().getClassQueueHistoryModel().findByElementId(elementId);
            
            do {
                Thread.sleep(100);
                if (shutdown)
                    return;
            } while (queueHistEl.getState() != 1);
        }

        /**
         * Counts the given students whose status on the queue element is not the given state; an
         * empty list returns 0.
         */
        private int ensureAllState(int elementId, List studentNames, int state)
                throws Exception {
            int numNotInState = 0;
            ClassQueueHistoryElement queueEl = null;
            queueEl = Application.getInstance().getHostModelManager().getClassQueueHistoryModel().findByElementId(elementId);
            for (int k = 0; k < studentNames.size(); k++) {
                if (queueEl.getUserStatus((String) studentNames.get(k)) != state)
                    numNotInState++;
            }
            return numNotInState;
        }

    }

    /**
     * Builds a datablock of dataSize bytes. Bytes 0 and 1 hold dataSize-2 in little-endian order,
     * bytes 2 to 5 stay zero, and the rest get random bytes. E.g. 1024 gives 1022 = 0x03FE, so
     * data[0]=0xFE and data[1]=0x03.
     */
    public static final void createRandomAppVar(File appVarFile,
            DBUSDeviceCode deviceCode, DeviceString appVarName, int dataSize,
            boolean archive) throws IOException {

        // Application Var files have a 6 byte header in front of the data
        byte[] data = new byte[dataSize];

        // Set bytes 0 and 1 to the data size not counting these first two
        // header related bytes
        data[0] = (byte) ((data.length - 2) & 0xFF);
        // Random doubles in -250..750 are narrowed to byte, which wraps modulo 256, so every byte
        // value can occur.
        data[1] = (byte) (((data.length - 2) >> 8) & 0xFF);

        for (int i = 6; i < data.length; i++) {
            data[i] = (byte) (Math.random() * 1000 - 250);
        }

        // The DeviceFile takes the name, archive flag and data, then writes the calculator file
        // format to disk.
        DeviceFile deviceFile = TiCalc.newDeviceFile(TiCalc.findDataType(
                deviceCode, "Application Variable"));

        deviceFile.setDatablock(data);
        deviceFile.setArchived(archive);
        deviceFile.setName(appVarName);
        deviceFile.saveAs(appVarFile);
    }

    /**
     * Reads the whole file into a buffer one byte longer than the file, so the returned array has
     * a trailing zero byte. The spare byte means the final read asks for at least one byte and
     * gets -1 at end of stream; with an exact-size buffer the last read would request zero bytes,
     * get 0, and the loop would not end.
     */
    private static final byte[] getFileContents(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] buf = new byte[(int) file.length() + 1];
        int offset = 0;
        while (true) {
            int len = fis.read(buf, offset, buf.length - offset);
            if (len < 0)
                break;
            offset += len;
        }
        fis.close();
        return buf;
    }
}
