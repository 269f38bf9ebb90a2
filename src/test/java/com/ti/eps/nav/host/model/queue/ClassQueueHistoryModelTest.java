/*
 * Checks the class history table model: rows for sends, collects and activities with a status per
 * student, and the rules for when an item counts as finished. It also checks saving to and loading
 * from history.xml in the period's folder under the data directory, and the participant status
 * manager colouring students from a chosen item. Each openModel call builds a new model manager
 * over the same temporary directory and loads Period 1, so a second call reads what the first one
 * saved.
 */
package com.ti.eps.nav.host.model.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListSelectionModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The class history: recipients' statuses, when an item is finished, and the history kept in the
 * data directory through the model manager.
 */
public class ClassQueueHistoryModelTest {

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    /**
     * One period shared by both openModel calls in a test; JUnit creates a new test object for
     * each test, so no test sees another's period.
     */
    private final ClassPeriod period = new ClassPeriod(new ClassPeriodName("Period 1"), 0);

    private ClassQueueHistoryModel openModel() {
        HostModelManager manager = new HostModelManager(dataDir.getRoot());
        ClassQueueHistoryModel model = new ClassQueueHistoryModel(new DefaultListSelectionModel());
        // Registers the model with a manager built over the temporary directory, then loads the
        // period's history from there.
        manager.setClassQueueHistoryModel(model);
        model.loadClassHistory(period);
        return model;
    }

    @Test
    public void itemForTwoStudentsWithOneDoneIsSavedAndLoaded() throws Exception {
        ClassQueueHistoryModel model = openModel();
        // A new period already has one row, the Unsolicited row that counts unprompted files, as
        // the reload below shows.
        assertEquals(1, model.getRowCount());

        ClassQueueHistoryElement send = new ClassQueueHistoryElement(
                ClassQueueHistoryElement.ACTION_SEND_FILE, "quiz.8xv", "/tmp/quiz.8xv",
                Arrays.asList("ann", "bob"), 0);
        send.setForced(true);
        model.addRow(send);
        // the device's session may spell the name otherwise
        model.updateDoneRecipients(send.getElementId(), "ANN");
        // Counts one unprompted file from Carl on the Unsolicited row and records its path.
        model.incrementUnsolicited("Carl", "/tmp/Collect/carl.8xn");

        assertSame(send, model.findByElementId(send.getElementId()));
        assertTrue(model.isStudentDone(send.getElementId(), "ann"));
        assertFalse(model.isStudentDone(send.getElementId(), "bob"));
        // Bob is still pending, so the item is not finished: state 0.
        assertEquals(0, send.getState());
        // Column 2 shows done over recipients for the send row (1/2) and the plain count for the
        // Unsolicited row (1).
        assertEquals("1/2", model.getValueAt(1, 2));
        assertEquals("1", model.getValueAt(0, 2));
        model.saveClassHistory();

        ClassQueueHistoryModel loaded = openModel();
        // The reload holds the Unsolicited row and the send row.
        assertEquals(2, loaded.getRowCount());
        ClassQueueHistoryElement unsolicited = loaded.getHistoryElement(0);
        assertEquals("Unsolicited", unsolicited.getObjectName());
        assertEquals("/tmp/Collect/carl.8xn", unsolicited.getPathFilename());
        assertEquals("1", unsolicited.getStatus());
        ClassQueueHistoryElement again = loaded.getHistoryElement(1);
        assertEquals("quiz.8xv", again.getDisplayName());
        assertEquals("/tmp/quiz.8xv", again.getPathFilename());
        assertEquals(Arrays.asList("ann", "bob"), again.getRecipientList());
        // Ann's done status loads back as 2, and bob's untouched status as 0.
        assertEquals(2, again.getUserStatus("ann"));
        assertEquals(0, again.getUserStatus("bob"));
        assertTrue(again.isForced());
        // The time the item was added to the queue survives the save and load.
        assertEquals(send.getAddedToQueue(), again.getAddedToQueue());
        // no queue holds bob's item any more
        assertEquals(1, again.getState());

        // a damaged file leaves only the unprompted files row
        Files.write(new File(new File(dataDir.getRoot(), "Period 1"), "history.xml").toPath(),
                "<history><element".getBytes("UTF-8"));
        // Truncated XML raises nothing out of openModel; the model still returns its single
        // default row.
        assertEquals(1, openModel().getRowCount());
    }

    /** The class session's end saves the history: what it left queued is finished, as after a restart. */
    @Test
    public void itemLeftQueuedIsFinishedWhenTheSessionEnds() {
        ClassQueueHistoryModel model = openModel();
        ClassQueueHistoryElement collect = new ClassQueueHistoryElement(
                ClassQueueHistoryElement.ACTION_COLLECT_FILE, "L1", "/tmp/{0}.8xl", Arrays.asList("ann"), 0);
        model.addRow(collect);
        model.saveClassHistory();
        // Ann never finished the item, yet saving alone sets its state to 1.
        assertEquals(1, collect.getState());
    }

    @Test
    public void transferIsFinishedWhenEveryRecipientIsDoneOrFailedButAnActivityOnlyWhenEnded() {
        ClassQueueHistoryModel model = openModel();
        List<String> students = Arrays.asList("ann", "bob");
        ClassQueueHistoryElement collect = new ClassQueueHistoryElement(
                ClassQueueHistoryElement.ACTION_COLLECT_FILE, "L1", "/tmp/{0}.8xl", students, 0);
        // Built with action code 3 and the name Start Activity; unlike the collect, it stays
        // unfinished until setHistory is called on it.
        ClassQueueHistoryElement activity = new ClassQueueHistoryElement(3, "Start Activity", null,
                students, 0);
        model.addRows(new ArrayList<ClassQueueHistoryElement>(Arrays.asList(collect, activity)));

        model.updateDoneRecipients(collect.getElementId(), "ann");
        assertEquals(0, collect.getState());
        // Status 3 counts as failed, so with ann done and bob failed every recipient is settled
        // and the state becomes 1, while countComplete counts only ann.
        model.updateUserStatus(collect.getElementId(), "bob", 3);
        assertEquals(1, collect.getState());
        assertEquals(1, collect.countComplete());

        model.updateDoneRecipients(activity.getElementId(), "ann");
        model.updateDoneRecipients(activity.getElementId(), "bob");
        // Both students done still leaves the activity open.
        assertEquals(0, activity.getState());
        model.setHistory(activity);
        // setHistory ends the activity, which sets its state to 1.
        assertEquals(1, activity.getState());

        model.removeRow(collect);
        assertNull(model.findByElementId(collect.getElementId()));
        // Removing the collect leaves the Unsolicited and activity rows.
        assertEquals(2, model.getRowCount());
    }

    @Test
    public void participantsAreColouredByTheirStatusOnThePickedItem() {
        ClassQueueHistoryElement delete = new ClassQueueHistoryElement(
                ClassQueueHistoryElement.ACTION_DELETE_FILE, "PRGM", "",
                Arrays.asList("ann", "bob", "carl"), 0);
        delete.updateUserStatus("ann", 2);
        // Status 2 maps to OK and 3 to ERROR below; carl, never updated, maps to WARNING.
        delete.updateUserStatus("bob", 3);
        ParticipantStatusManager manager = new ParticipantStatusManager();
        final int[] told = new int[1];
        manager.addListener(new ParticipantStatusManager.Listener() {
            public void statusUpdated(ParticipantStatusManager m) {
                told[0]++;
            }
        });

        // Before any item is chosen, no student has a status.
        assertNull(manager.getStatus(student("ann")));
        manager.setHistoryElement(delete);
        // Choosing an item notifies each listener once.
        assertEquals(1, told[0]);
        // The lookup matches "Ann" to the recipient "ann" despite the different case.
        assertEquals(ParticipantStatus.OK, manager.getStatus(student("Ann")));
        assertEquals(ParticipantStatus.ERROR, manager.getStatus(student("bob")));
        assertEquals(ParticipantStatus.WARNING, manager.getStatus(student("carl")));
        // A student who is not a recipient of the chosen item gets no status.
        assertNull(manager.getStatus(student("dan")));
    }

    /**
     * Builds a student whose first name and user name are both the given text.
     */
    private static Student student(String userName) {
        return new Student(new PersonName(userName, "X", null), new UserInfo(userName, "pw"));
    }
}
