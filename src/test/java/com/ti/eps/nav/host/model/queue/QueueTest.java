package com.ti.eps.nav.host.model.queue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;

import java.io.File;

import org.junit.Test;

/**
 * A participant's queue, and the device files that may not be collected or deleted.
 * Waits for DeviceFileSelection (WP19), the device types (WP07) and the types QueueManager and
 * ParticipantQueue need (Application): move it to src/test/java then.
 */
public class QueueTest {

    private static final DBUSDataType PROGRAM = DBUSDataType.find(Ti83PlusConstants.UNIT_CODE, "Program");

    /**
     * Device names here are TI-83 Plus token strings.
     */
    private static DeviceString name(String text) {
        return TiCalc.newTokenString(Ti83PlusConstants.UNIT_CODE, text);
    }

    @Test
    public void itemsComeOutInOrderAndARebuiltItemRemovesTheQueuedOne() {
        ParticipantQueue queue = new ParticipantQueue("Ann");
        ParticipantQueueItem send = new ParticipantQueueItem(
                ClassQueueHistoryElement.ACTION_SEND_FILE, "Ann", new File("quiz.8xv"), false);
        send.setQueueElementId(7);
        ParticipantQueueItem delete = new ParticipantQueueItem(
                ClassQueueHistoryElement.ACTION_DELETE_FILE, "Ann", name("GAME"), PROGRAM, true);
        delete.setQueueElementId(8);
        queue.add(send);
        queue.add(delete);
        // Items come out in the order added; the queued forced delete is seen.
        assertSame(send, queue.peek());
        assertTrue(queue.hasForcedItem());

        // as QueueManager.removeFromQueue rebuilds it from the history element
        ParticipantQueueItem rebuilt = new ParticipantQueueItem(
                ClassQueueHistoryElement.ACTION_DELETE_FILE, "ann", null, name("GAME"), null, false);
        rebuilt.setQueueElementId(8);
        // The rebuilt item shares only id 8 and the file name, with the user in another case and
        // no type, yet the queued delete is removed.
        queue.removeFromQueue(rebuilt);
        assertFalse(queue.hasForcedItem());

        queue.remove(send, false);
        // With the send removed the queue is empty.
        assertNull(queue.peek());
    }

    @Test
    public void networkProgramsAreRefusedOtherFilesPass() throws Exception {
        DeviceFileSelection network = new DeviceFileSelection(PROGRAM, name("GONAVNET"));
        try {
            // GONAVNET as a program is refused; the exception carries the refused selection.
            QueueManager.checkRestricted(network);
            fail();
        } catch (RestrictedFileException e) {
            assertSame(network, e.getDeviceFile());
        }
        QueueManager.checkRestricted(new DeviceFileSelection(PROGRAM, name("GAME")));
        // the name is restricted only as a flash application
        QueueManager.checkRestricted(new DeviceFileSelection(Ti83PlusConstants.DATA_TYPE_APPVAR, name("NAVNET")));
    }
}
