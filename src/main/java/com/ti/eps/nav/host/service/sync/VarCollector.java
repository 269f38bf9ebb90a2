package com.ti.eps.nav.host.service.sync;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.InvalidDeviceFileExtensionException;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFile;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFileAnswer;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFileReader;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.propertyManager.PropertyManager;
import com.ti.eps.nav.host.service.SyncWorker;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives one variable sent by a calculator, a request message followed by one or more data
 * messages, and writes it to a host file. State such as tiData and buffer carries from the request
 * to the data messages, so processData assumes processRqstToSendVar ran first for the same
 * transfer.
 */
public class VarCollector {

    private static final Logger log = Logger.getLogger("service.sync.varCollector");
    private final SyncWorker worker;
    private final QueueProcessor queueProc;
    private Person person;
    private DeviceFile tiData;
    private ByteArrayOutputStream buffer;
    private File outputDir;
    private File outputFile;
    private boolean broadcast;

    public VarCollector(final SyncWorker worker, final QueueProcessor queueProc, final File outputDir, final boolean broadcast) {
        this.worker = worker;
        this.queueProc = queueProc;
        this.outputDir = outputDir;
        this.broadcast = broadcast;
    }

    /**
     * Only request, data and error messages belong to a variable transfer. Any other type means
     * the worker routed the wrong message here, so it fails fast rather than ignoring it.
     */
    public void process(final SyncMessage message) throws SocketException, InvalidDeviceFileExtensionException, IOException {
        if (!(message instanceof RqstToSendVarMessage) && !(message instanceof DataMessage) && !(message instanceof ErrorMessage)) {
            throw new IllegalStateException("got unexpected message: " + message);
        }

        if (message instanceof RqstToSendVarMessage) {
            processRqstToSendVar((RqstToSendVarMessage) message);

        } else if (message instanceof DataMessage) {
            processData((DataMessage) message);

        } else {
            processError((ErrorMessage) message);
        }
    }

    private void processError(final ErrorMessage message) {
        // Error code 2 removes the current queue item (with code 3) and goes idle. Any other code
        // sends the worker back to INIT. This path dereferences queueProc, so code 2 is only
        // expected during a queued collection.
        if (message.getCode() == 2) {
            queueProc.queue.remove(queueProc.item, 3);
            worker.setState(SyncWorker.State.IDLE);
        } else {
            worker.setState(SyncWorker.State.INIT);
        }
    }

    private void processRqstToSendVar(final RqstToSendVarMessage message) throws SocketException, InvalidDeviceFileExtensionException {
        if (!worker.verifySession()) {
            return;
        }

        // create an empty device file from the request to use its properties
        tiData = message.createDeviceFile();
        // These three data types get a fixed token name instead of the name carried in the
        // request, so the file name and popup text use the calculator's own name for the setting.
        if ("Window Range".equals(tiData.getDataType().getName())) {
            tiData.setName(TiCalc.newTokenString(tiData.getDeviceCode(), "WINDOW"));
        } else if ("User Zoom Window".equals(tiData.getDataType().getName())) {
            tiData.setName(TiCalc.newTokenString(tiData.getDeviceCode(), "USRZOOM"));
        } else if ("Table Setup".equals(tiData.getDataType().getName())) {
            tiData.setName(TiCalc.newTokenString(tiData.getDeviceCode(), "TBLSET"));
        }

        // queued collections write to the given file; otherwise generate a
        // file name for the sending person
        final UserSession session = ClassSession.getCurrent().findUserSessionByAddress(worker.getClientAddress());
        final String asciiName = tiData.getName().toAscii();
        final String extension = tiData.getDataType().getExtension();
        person = FileUtils.getPerson(session);
        // Without a queue processor the transfer is unsolicited, so a unique name is built from
        // the sender and the variable. With one, outputDir already names the target file.
        if (queueProc == null) {
            outputFile = FileUtils.generateFilename(person.getFirstName(), person.getLastName(), asciiName, extension, outputDir.getPath());
        } else {
            outputFile = outputDir;
        }
        log(Level.FINEST, "will write incoming data to: " + outputFile);

        // The buffer is sized to the declared datablock length. processData uses that same length
        // to decide when the transfer is complete.
        buffer = new ByteArrayOutputStream(tiData.getDatablockSize());
        worker.sendMessage(new RdyForDataMessage());
    }

    private void processData(final DataMessage message) throws IOException, InvalidDeviceFileExtensionException {
        buffer.write(message.getData());

        // Data may arrive over several messages. Saving waits until exactly the declared size has
        // been gathered. A total that overshoots never matches, so nothing is saved.
        if (buffer.size() != tiData.getDatablockSize()) {
            return;
        }

        checkOutputFile();
        try {
            tiData.setDatablock(buffer.toByteArray());
            tiData.saveAs(outputFile);
        } catch (IOException e) {
            ErrorUtils.showErrorAndProceed("error.collect.io", e.getMessage(), e);
            if (queueProc != null) {
                worker.stopQueue();
            }
            log(Level.WARNING, "Can't write collected file", e);
            return;
        } finally {
            // The buffer is cleared whether or not the save worked, so a later data message
            // without a new request fails instead of appending to stale bytes.
            buffer = null;
        }
        
        /* If we collected a TI-73 appvar, check if it was an assessment file.
         * If it was an answer system appvar, then we need to convert it to a
         * TI-83-Plus appvar.
         */
        if (tiData.getDataType().equals(Ti73Constants.DATA_TYPE_APPVAR)) {
            log.log(Level.FINE, "Collected a TI-73 appvar: " + outputFile.getName());
            // The file is an appvar. Let's find out if it was an assessment file
            byte[] datablock = tiData.getDatablock();
            ByteArrayInputStream bais =
                    new ByteArrayInputStream(datablock);
            boolean didRead = true;
            Z80AssessmentFile file = null;
            try {
                // A read failure only means the appvar is not an assessment file. It is not an
                // error, and the plain appvar file stays as saved.
                file = Z80AssessmentFileReader.readFile(bais);
                log.log(Level.FINE, "Successfully loaded TI-73 appvar " + outputFile.getName() + " as an assessment file.");
            } catch (IOException e) {
                didRead = false;
                log.log(Level.FINE, "Could not load TI-73 appvar " + outputFile.getName() + " as an assessment file. Skipping conversion.");
            }
            // If it was, only answer files get converted
            if (didRead && file.isAnswer()) {
                log.log(Level.FINE, "TI-73 assessment file appvar " + outputFile.getName() + " is an answer file. Converting to 83+ appvar.");
                // Replace the extension with the TI-83 Plus appvar extension
                String origName = outputFile.getName();
                String newExtension = "." + Ti83PlusConstants.DATA_TYPE_APPVAR.getExtension();
                String newName;
                int dotIdx = origName.lastIndexOf('.');
                // dotIdx > 0 keeps a leading dot as part of the name. For example, "quiz.73v"
                // becomes "quiz" plus the 83+ extension, while ".73v" gets the extension appended.
                if (dotIdx > 0) {
                    newName = origName.substring(0, dotIdx) + newExtension;
                } else {
                    newName = origName + newExtension;
                }
                // Determine the new output file name
                File newOutFile = new File(outputFile.getParent(), newName);
                // Do the conversion
                log.log(Level.FINE, "Converting answer appvar from " + outputFile.getName() + " to " + newName);
                AnswerVarConverter.convertFile73To83((Z80AssessmentFileAnswer) file, tiData.getName().toBytes(), newOutFile);
                // Change the queueProc item's host file pointer to the new converted file
                if (queueProc != null) {
                    // The queue item is pointed at the converted file, so later queue handling
                    // sees the 83+ version rather than the raw TI-73 file.
                    queueProc.getItem().setHostFile(newOutFile);
                }
            }
        }

        // A queued item is finished by removing it from the queue. An unsolicited file is either
        // rebroadcast to the class or counted and announced to the teacher.
        if (queueProc != null) {
            // notify the queue
            queueProc.queue.remove(queueProc.item);
        } else {
            if (broadcast) {
                ClassSession.getCurrent().getQueueManager().addToQueue(new File[] { outputFile }, true);
            } else {
                Application.getInstance().getHostModelManager().getClassQueueHistoryModel()
                        .incrementUnsolicited(person.getNickName(), outputFile.getAbsolutePath());
                GuiUtils.showPopup(person.getNickName() + " sent you " + tiData.getName().toHtml() + " unprompted!");
            }
        }

        // return to idle
        worker.setState(SyncWorker.State.IDLE);
    }

    /**
     * Determines whether the application has permission to write to a file.
     * 
     * @param file
     *            - the file to check
     * @return true if the file can be written to, false otherwise
     */
    private boolean canWrite(File file) {
        boolean canWrite = false;
        // make sure we can write the file
        if (!file.exists()) {
            // doesn't exist, try creating it
            try {
                // To test a path that does not exist, the file is actually created, checked, then
                // deleted. So the check leaves nothing behind on success, but it does touch the
                // file system.
                file.createNewFile();
                canWrite = file.canWrite();
                file.delete();
            } catch (IOException e) {
                // didn't work, canWrite is false
            }
        } else {
            // file exists, check for write permission
            canWrite = file.canWrite();
        }
        return canWrite;
    }

    /**
     * Make sure that the output file can be written.
     * If it can't, try the original queue file's directory, then the unsolicited file location in the
     * preferences, and finally the default unsolicited file location.
     */
    private void checkOutputFile() {
        // When the target is writable, it is only made unique, so an existing file is never
        // overwritten.
        if (canWrite(outputFile)) {
            outputFile = FileUtils.generateUniqueFilename(outputFile);
        }
        else {
            ClassQueueHistoryElement ele = null;
            File oldFile = null;
            File newParent = null;

            if (queueProc != null) {
                // We collected a file from the queue, so try the directory of the original host file
                ele = Application.getInstance()
                        .getHostModelManager()
                        .getClassQueueHistoryModel()
                        .findByElementId(queueProc.item.getQueueElementId());
                // For a queued collection, the first fallback is the directory of the file
                // originally sent from the queue history.
                oldFile = new File(ele.getPathFilename());
                newParent = oldFile.getParentFile();
                outputFile = new File(newParent, outputFile.getName());
            }
            
            if (canWrite(outputFile)) {
                outputFile = FileUtils.generateUniqueFilename(outputFile);
            }
            else {
                // The parent directory cannot be written.
                // Try using the directory referenced in the current preferences
                newParent =
                        Application.getInstance().getPropertyManager().getUnsolicitedFileLocation(ClassSession.getCurrent().getPeriod());
                if (!newParent.isDirectory()) {
                    newParent.mkdirs();
                }
                outputFile = new File(newParent, outputFile.getName());
                
                if (!canWrite(outputFile)) {
                    PropertyManager pm = Application.getInstance().getPropertyManager();
                    // Clearing the preference makes the property manager return its default
                    // location. A warning is shown only if that default differs from the directory
                    // that just failed.
                    pm.setUnsolicitedFileLocation(ClassSession.getCurrent().getPeriod(), null);
                    newParent = pm.getUnsolicitedFileLocation(ClassSession.getCurrent().getPeriod());
                    if (!newParent.equals(outputFile.getParentFile())) {
                        ErrorUtils.showWarningAndProceed("warning.collect.unprompted.directory", newParent.getAbsolutePath());
                    }

                    // Update the file location of the first element in the class queue history
                    List<ClassQueueHistoryElement> list =
                            Application.getInstance().getHostModelManager().getClassQueueHistoryModel().getQueueHistory();
                    if ((list != null) && (list.size() > 0)) {
                        ClassQueueHistoryElement element = list.get(0);
                        // The first history element gets the directory path, not a file path.
                        element.setPathFilename(newParent.getAbsolutePath());
                    }

                    if (!newParent.isDirectory()) {
                        newParent.mkdirs();
                    }
                    outputFile = new File(newParent, outputFile.getName());
                }

                // If even the default location cannot be written, outputFile is left as is, and
                // the save that follows reports the I/O error.
                if (canWrite(outputFile)) {
                    outputFile = FileUtils.generateUniqueFilename(outputFile);

                    // Update the pathFilename of the element in the class queue history model
                    if ((ele != null) && (queueProc != null)) {
                        // The history entry keeps the original file's name but moves it to the
                        // directory actually used.
                        File newFile = new File(outputFile.getParentFile(), oldFile.getName());
                        ele.setPathFilename(newFile.getAbsolutePath());
                    }

                    // Show a popup so that the end user knows where the file actually went
                    GuiUtils.showPopup(MessageUtils.formatMessage("warning.collect.directory", outputFile.getParentFile().getAbsolutePath()));
                }
            }
        }
    }

    private void log(final Level level, final String msg) {
        log(level, msg, null);
    }

    private void log(final Level level, final String msg, final Throwable t) {
        if (log.isLoggable(level)) {
            log.log(level, "[" + worker.getClientAddress() + "] " + msg, t);
        }
    }
}
