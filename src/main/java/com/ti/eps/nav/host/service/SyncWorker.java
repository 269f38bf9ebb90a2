/*
 * Runs one device's sync protocol as a state machine, fed by SyncMessages popped from its queue on
 * the worker's own thread. The device starts in INIT and moves to IDLE after a valid SUBSCRIBE.
 * From IDLE, a PROCESS_QUEUE starts a QueueProcessor and a RQST_TO_SEND_VAR starts a VarCollector.
 * The var states pass each message to a helper built by the create methods, and the helpers get
 * this worker so they can call sendMessage and setState. Any exception while handling a message,
 * including a message not allowed in the current state, resets the device to INIT. That drops the
 * helpers, removes the subscription and sends any pending force. Replies go out on the socket
 * shared with SyncService.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.calc.dbus.InvalidDeviceFileException;
import com.ti.eps.calc.dbus.InvalidDeviceFileExtensionException;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.DebugUtils;
import com.ti.eps.nav.host.service.sync.DataMessage;
import com.ti.eps.nav.host.service.sync.ErrorMessage;
import com.ti.eps.nav.host.service.sync.ForceMessage;
import com.ti.eps.nav.host.service.sync.MoreDataMessage;
import com.ti.eps.nav.host.service.sync.ProcessQueueMessage;
import com.ti.eps.nav.host.service.sync.QueueEmptyMessage;
import com.ti.eps.nav.host.service.sync.QueueProcessor;
import com.ti.eps.nav.host.service.sync.RdyForDataMessage;
import com.ti.eps.nav.host.service.sync.RqstToSendVarMessage;
import com.ti.eps.nav.host.service.sync.SubscribeMessage;
import com.ti.eps.nav.host.service.sync.SyncMessage;
import com.ti.eps.nav.host.service.sync.UnsubscribeMessage;
import com.ti.eps.nav.host.service.sync.VarCollector;
import com.ti.eps.nav.host.service.sync.VarDeletion;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.TeacherSession;
import com.ti.eps.nav.host.session.UserSession;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes the sync messages of a single wireless device and sends the
 * responses back to it.
 *
 */
public class SyncWorker extends AbstractWorker {

    private static final Logger log = Logger.getLogger("service.sync.worker");

    private final NavstackSocket socket;
    private final NavstackAddress clientAddress;
    private final NavstackSocketAddress clientSocketAddress;
    private final Queue queue;
    private final SubscriptionManager subMan;

    /**
     * Current protocol state. It is read and changed only by the methods below; run() and the
     * helpers call them.
     */
    private State state;
    private QueueProcessor queueProcessor;
    private com.ti.eps.nav.host.service.sync.VarSender varSender;
    private VarCollector varCollector;
    private VarDeletion varDeletion;
    /**
     * Set by stopQueue(). The next PROCESS_QUEUE in IDLE is answered with QueueEmptyMessage
     * instead of processing, and the flag is cleared.
     */
    private boolean queueStopped;
    /**
     * Pending-force flag. A ForceMessage sets it. A successful sendForce() or a PROCESS_QUEUE
     * received in IDLE clears it.
     */
    private boolean sendForce;


    public SyncWorker(NavstackAddress clientAddress, NavstackSocket socket, Queue queue,
        SubscriptionManager subMan) {

        this.clientAddress = clientAddress;
        this.socket = socket;
        this.queue = queue;
        this.subMan = subMan;

        // Replies are addressed to the client's address at the port the shared socket is bound to
        // locally.
        this.clientSocketAddress = new NavstackSocketAddress(this.clientAddress, socket.getLocalAddress().getPort());
        this.state = State.INIT;
    }

    public NavstackAddress getClientAddress() {
        return clientAddress;
    }

    public void run() {
        // Each loop pops one message and handles it. A socket error or any other exception resets
        // to INIT, while an interruption stops the worker.
        while (!shouldStop()) {
            try {
                this.processMessage((SyncMessage)this.queue.pop());
            }
            catch (SocketException e) {
                this.log(Level.WARNING, "error communicating... stop queue", e);
                this.setState(State.INIT);
            }
            catch (InterruptedException e) {
                log.warning("worker for: " + this.clientAddress + " has been interrupted");
                this.stop();
            }
            catch (Exception e) {
                this.log(Level.WARNING, "unexpected error... stop queue", e);
                this.setState(State.INIT);
            }
        }
    }

    /**
     * Sets the state of the worker.
     */
    public void setState(State state) {
        // The log line is written before the assignment, so its state prefix shows the old state.
        this.log(Level.FINEST, "state changing from " + this.state + " to " + state);
        this.state = state;

        // Going to IDLE or INIT discards every helper, so the next transaction builds new ones.
        if (state.equals(State.IDLE) || state.equals(State.INIT)) {
            this.varSender = null;
            this.varCollector = null;
            this.varDeletion = null;
            this.queueProcessor = null;
        }

        // In INIT the client must SUBSCRIBE again, and a force left pending by an earlier
        // ForceMessage is sent now.
        if (state.equals(State.INIT)) {
            this.sendForce();
            this.subMan.remove(this.clientAddress);
        }
    }

    public boolean isInTransaction() {
        // Any non-null state other than IDLE and INIT counts as a transaction in progress.
        return this.state != null && this.state != State.IDLE && this.state != State.INIT;
    }

    /**
     * Creates the var sender.
     *
     * Assumes that the queueItem is not null;
     */
    public void createVarSender() {
        // Uses whatever queueProcessor is current, which is null outside queue processing.
        this.varSender = new com.ti.eps.nav.host.service.sync.VarSender(this, this.queueProcessor);
    }

    public void createVarDeletion() {
        this.varDeletion = new VarDeletion(this, this.queueProcessor);
    }

    /**
     * With no queueProcessor, which is always the case when called from idle(), received files go
     * to the current period's unsolicited folder, created if missing. Otherwise they go to the
     * host file of the item being processed.
     */
    public void createVarCollector() {
        File unsolicitedFileLocation = null;
        if (this.queueProcessor == null) {
            final Application app = Application.getInstance();
            unsolicitedFileLocation = app.getPropertyManager().getUnsolicitedFileLocation(ClassSession.getCurrent().getPeriod());

            if (!unsolicitedFileLocation.exists()) {
                this.log(Level.FINE, "created output folder: " + unsolicitedFileLocation);
                unsolicitedFileLocation.mkdirs();
            }
        }
        else {
            this.log(Level.FINEST, this.queueProcessor.getItem().toString());
            unsolicitedFileLocation = this.queueProcessor.getItem().getHostFile();
        }
        this.varCollector = new VarCollector(this, this.queueProcessor, unsolicitedFileLocation, this.isTeacher());
    }

    /**
     * Sends an ERROR command to the device.
     *
     * @param errCode the error code
     */
    public void sendError(int errCode) throws SocketException {
        this.sendMessage(new ErrorMessage(errCode));
    }

    /**
     * Send a message to the wireless device.
     */
    public void sendMessage(SyncMessage msg) throws SocketException {
        // Message classes without a command code (-1) are skipped without sending anything.
        int command = SyncMessage.getCommand(msg.getClass());
        if (command != -1) {
            // Byte 0 holds the command and the message writes its body from index 1. write returns
            // the body length, so a body of 3 bytes gives a packet of 4 bytes.
            byte[] b = new byte[200];
            b[0] = (byte)command;
            final int len = msg.write(b, 1) + 1;
            NavstackPacket pkt = new NavstackPacket(b, 0, len, this.clientSocketAddress);
            this.log(Level.FINEST, "sending message: " + msg);
            DebugUtils.debugPacket(log, pkt);
            this.socket.send(pkt);
        }
    }

    public void stopQueue() {
        // Sets the flag before moving to IDLE. The flag makes the next PROCESS_QUEUE get
        // QueueEmptyMessage.
        this.queueStopped = true;
        this.setState(State.IDLE);
    }

    public void pushMessage(SyncMessage msg) {
        // Queues a message on this worker's own queue, so run() handles it on this worker's thread
        // like a received one.
        this.queue.put(msg);
    }

    /**
     * Processes the message.
     */
    private void processMessage(SyncMessage msg) throws Exception {
        this.log(Level.FINEST, "got message: " + msg);

        // UNSUBSCRIBE and force are handled before the state dispatch, so they work in any state.
        if (msg instanceof UnsubscribeMessage) {
            // verifySession sends a status to the device. If that send fails, the error is only
            // logged. The nested finally reaches INIT even if sendForce throws.
            try {
                this.verifySession();
            }
            catch (SocketException e) {
                this.log(Level.WARNING, "error sending verifing session on unsubscribe", e);
            }
            finally {
                try {
                    this.sendForce();
                }
                finally {
                    this.setState(State.INIT);
                }
            }
            return;
        }
        else if (msg instanceof ForceMessage) {
            // Outside INIT the force is only remembered. It goes out on the next move to INIT,
            // unless a PROCESS_QUEUE in IDLE clears it first.
            this.sendForce = true;
            if (State.INIT.equals(this.state)) {
                this.sendForce();
            }
            return;
        }
        else if (msg instanceof SubscribeMessage && !this.state.equals(State.INIT)) {
            /*
             * A SUBSCRIBE outside of the INIT state resets the client before it is handled.
             */
            this.log(Level.FINER, "got an unexpected SUBSCRIBE message... resetting client");
            // After the reset, control falls through to the dispatch below, where init() handles
            // this same SUBSCRIBE.
            this.setState(State.INIT);
        }

        // States are compared with State.equals, which compares their names.
        if (State.INIT.equals(this.state)) {
            this.init(msg);
        }
        else if (State.IDLE.equals(this.state)) {
            this.idle(msg);
        }
        else if (State.PROCESSING_QUEUE.equals(this.state)) {
            this.processingQueue(msg);
        }
        else if (State.SENDING_VAR.equals(this.state)) {
            this.sendingVar(msg);
        }
        else if (State.COLLECTING_VAR.equals(this.state)) {
            this.collectingVar(msg);
        }
        else if (State.DELETING_VAR.equals(this.state)) {
            this.deletingVar(msg);
        }
    }

    private void collectingVar(SyncMessage msg) throws SocketException, ParseException, InvalidDeviceFileExtensionException, IOException {
        // Any other message throws IllegalStateException, which run() catches and answers by
        // resetting to INIT.
        if (!(msg instanceof RqstToSendVarMessage ||
                msg instanceof DataMessage ||
                msg instanceof ErrorMessage)) {

            throw new IllegalStateException("not allowed to receive anything but a RDY_TO_SEND or ERROR while in SENDING_VAR state");
        }
        this.varCollector.process(msg);
    }

    private void deletingVar(SyncMessage msg) throws SocketException, IOException {
        // Only an ErrorMessage is passed on. Anything else makes run() reset to INIT.
        if (!(msg instanceof ErrorMessage)) {
            throw new IllegalStateException("not allowed to receive anything but a STATUS while in DELETING_VAR state");
        }

        this.varDeletion.process(msg);
    }

    private void sendingVar(SyncMessage msg) throws SocketException, IOException, InvalidDeviceFileException {
        // RdyForData, Error and MoreData messages go to the VarSender. Anything else resets the
        // device through run().
        if (!(msg instanceof RdyForDataMessage ||
                msg instanceof ErrorMessage ||
                msg instanceof MoreDataMessage)) {

            throw new IllegalStateException("not allowed to receive anything but a RDY_TO_SEND or ERROR while in SENDING_VAR state");
        }
        this.varSender.process(msg);
    }

    private void processingQueue(SyncMessage msg) {
        // Any message arriving during queue processing throws, so run() resets the device to INIT.
        throw new IllegalStateException("not allowed to receive packets while processing queue");
    }

    private void idle(SyncMessage msg) throws SocketException, ParseException, InvalidDeviceFileExtensionException, IOException {

        if (!(msg instanceof ProcessQueueMessage || msg instanceof RqstToSendVarMessage)) {
            throw new IllegalStateException("only allowed to receive PROCESS_QUEUE or RQST_TO_SEND_VAR message while in idle state.");
        }
        if (msg instanceof RqstToSendVarMessage) {
            // The collector is created while queueProcessor is null, which IDLE guarantees, so the
            // file goes to the unsolicited folder.
            this.createVarCollector();
            this.setState(State.COLLECTING_VAR);
            this.varCollector.process(msg);
            return;
        }

        // verifySession has already sent the error and set INIT when it returns false.
        if (!this.verifySession()) {
            this.setState(State.INIT);
            return;
        }

        // A stopped queue answers exactly one PROCESS_QUEUE with QueueEmptyMessage and stays in
        // IDLE.
        if (this.queueStopped) {
            this.queueStopped = false;
            this.sendMessage(new QueueEmptyMessage());
            return;
        }

        // a PROCESS_QUEUE makes a pending force unnecessary
        if (this.sendForce) {
            this.log(Level.FINEST, "removing the need to send a force, got a PROCESS_QUEUE");
            this.sendForce = false;
        }

        this.queueProcessor = new QueueProcessor(this);

        // The state is set before process() runs, so any state that process() sets is the one left
        // afterwards.
        this.setState(State.PROCESSING_QUEUE);
        this.queueProcessor.process();
    }

    // handles the SUBSCRIBE message expected in the INIT state
    private void init(SyncMessage msg) throws SocketException {
        // In INIT only a SUBSCRIBE is handled. Anything else gets error code 4 and the state stays
        // INIT.
        if (!(msg instanceof SubscribeMessage)) {
            this.log(Level.WARNING, "got an unexpected message: " + msg);
            this.sendError(4);
            return;
        }

        final SubscribeMessage subMsg = (SubscribeMessage)msg;
        this.log(Level.FINEST, "validating session");
        // The session id is checked before the subscription is added. Each failure sends its own
        // code (5 or 2) and leaves the state at INIT.
        if (!this.subMan.isValidSession(this.clientAddress, subMsg.getSessionId())) {
            this.sendError(5);
            this.log(Level.FINER, "invalid session handle");
            return;
        }
        else if (!this.subMan.add(this.clientAddress, subMsg.getSessionId())) {
            this.sendError(2);
            this.log(Level.FINER, "failed subscription");
            return;
        }
        this.log(Level.FINER, "subscribe");
        // The state becomes IDLE before the success status 0 is sent. If that send fails, run()
        // resets to INIT, which removes the new subscription again.
        this.setState(State.IDLE);
        this.sendError(0);
    }

    /**
     * Checks the client's subscription and session and reports the result to the device.
     *
     * @return true if successful
     */
    public boolean verifySession() throws SocketException {
        // A status is always sent: 4 with no subscription, 5 for an invalid session, and 0 on
        // success. Both failures also reset to INIT.
        int sessId = this.subMan.find(this.clientAddress);
        if (sessId == -1) {
            this.sendError(4);
            this.setState(State.INIT);
        }
        else if (!this.subMan.isValidSession(this.clientAddress, sessId)) {
            this.sendError(5);
            this.setState(State.INIT);
        }
        else {
            this.sendError(0);
            return true;
        }
        return false;
    }

    private boolean isTeacher() {

        // A client address with no user session in the current class session is treated as not a
        // teacher.
        final UserSession userSession = ClassSession.getCurrent().findUserSessionByAddress(this.clientAddress);
        if (userSession == null) {
            return false;
        }
        if (userSession instanceof TeacherSession) {
            return true;
        }

        return false;
    }

    private void sendForce() {
        // Does nothing unless a force is pending.
        if (!this.sendForce) return;

        this.log(Level.FINEST, "sending force");

        final MessageService msgMan = (MessageService)Application.getInstance().getServiceManager().findService(MessageService.class);
        final Message msg = MessageFactory.createSyncMessage();

        try {
            msgMan.sendMessage(this.socket, msg, this.clientAddress);
            // The flag is cleared only after a successful send.
            this.sendForce = false;
        }
        catch (SocketException e) {
            this.log(Level.SEVERE, "error sending force", e);
            // On failure the flag stays set and a ForceMessage is queued, so the send is tried
            // again when that message is handled.
            this.queue.put(new ForceMessage());
        }
    }

    private void log(Level level, String str) {
        this.log(level, str, null);
    }
    private void log(Level level, String str, Throwable e) {
        // The prefixed text is built only when the level is loggable.
        if (log.isLoggable(level)) {
            log.log(level, "[" + this.clientAddress + "] (" + this.state + ") " + str, e);
        }
    }

    /**
     * Fixed set of worker states: the private constructor limits them to the six constants. equals
     * compares state names, so two States match when their names are equal.
     */
    public static class State {
        public static final State INIT = new State("init");
        public static final State IDLE = new State("idle");
        public static final State PROCESSING_QUEUE = new State("processing queue");
        public static final State SENDING_VAR = new State("sending var");
        public static final State COLLECTING_VAR = new State("collecting var");
        public static final State DELETING_VAR = new State("deleting var");

        private String state;

        private State(String s) {
            this.state = s;
        }

        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof State)) return false;

            return this.state.equals(((State)obj).state);
        }

        public String toString() {
            return this.state;
        }
    }
}
