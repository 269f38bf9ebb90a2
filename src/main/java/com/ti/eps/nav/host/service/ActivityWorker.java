/*
 * Runs one client's side of the activity protocol on its own thread: run pops packets from the
 * PacketQueue, processPacket dispatches on the first byte, and handlers reply over the shared
 * activity socket. A small state machine goes from INIT to CONFIG on START, to ACTIVE once
 * CONFIG_DONE is sent, and back to INIT on stop or failure. Control packets that arrive in the
 * wrong state wait in controlBacklog and are replayed after later packets. Uploads are rebuilt in
 * vars and varToTmp, and chunked equations in equationData. Seed files and background images go to
 * the handheld through VarSender threads.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.ti83Plus.Ti83PlusDeviceFile;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ApplicationConstants;
import com.ti.eps.nav.host.DebugUtils;
import com.ti.eps.nav.host.RandomUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityConfiguration;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationFormatter;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.CursorConfiguration;
import com.ti.eps.nav.host.gui.activities.EquationConfiguration;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserPoint;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlinePacketProcessor;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.SessionUtils;
import com.ti.eps.nav.host.session.TeacherSession;
import com.ti.eps.nav.host.session.UserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * gets packets from a queue and processes them based on their type. if needed,
 * creates and sends response packets back. the naming of methods in this code
 * does <strong>NOT</strong> correspond to the names of the packet types, for
 * example:
 * <ul>
 * <li> received ACT_SUBSCRIBE -> method implementation name: processSubscribe
 * </ul>
 */
class ActivityWorker implements ClientWorker {
	
	private static final Logger log = Logger.getLogger("service.actWorker");
	
	/**
	 * name of the worker
	 */
	private static final String name = "ActivityService";
	
	/**
	 * port used for activity communications
	 */
	private static final int ACT_PORT = 16449;
	
	/**
	 * activity functions
	 */
	private static final int ACT_UNSUBSCRIBE = 0x00;
	/**
	 * Opcodes are matched against the first packet byte after masking to 0–255. ACT_START_MCA is
	 * declared as a byte, while the other int constants can still be stored into byte buffers
	 * because they are compile-time constants that fit.
	 */
	private static final int ACT_SUBSCRIBE = 0x01;
	private static final byte ACT_START_MCA = 0x11;
	private static final int ACT_RDY_FOR_CONFIG = 0x12;
	private static final int ACT_RQST_TO_SEND_VAR = 0x03;
	private static final int ACT_RDY_FOR_DATA = 0x04;
	private static final int ACT_DATA = 0x05;
	private static final int ACT_CONFIG_DONE = 0x13;
	private static final int ACT_PAUSE_MCA = 0x15;
	private static final int ACT_STOP_MCA = 0x16;
	private static final int ACT_RESUME_MCA = 0x17;
	private static final int ACT_CURSOR_POINT = 0x18;
	private static final int ACT_CURSOR_DROP = 0x19;
	private static final int ACT_CLEAR_DROPS = 0x1A;
	private static final int ACT_DROP_LISTS = 0x20;
	private static final int ACT_RQST_CLASS_DATA = 0x21;
	private static final int ACT_SUBMIT_EQUATIONS_START = 0x24;
	private static final int ACT_SUBMIT_EQUATIONS = 0x22;
	private static final int ACT_SUBMIT_EQUATIONS_DONE = 0x23;
	private static final int ACT_SUBMIT_FORM_PAGE = 0x25;
	private static final int ACT_SUBMIT_FORM_ALL = 0x26;
	private static final int ACT_NUMLINE_RESULTS = 0x27;
	private static final int ACT_ESTIMATION_RESULTS = 0x28;
	/**
	 * 0xFF does not fit a signed byte, so sendStatusPacket casts it explicitly. On receipt,
	 * processPacket's & 0xFF mask turns the resulting -1 back into 255 before the switch.
	 */
	private static final int ACT_STATUS = 0xFF;
	
	/**
	 * packet err codes
	 */
	public static final int RQST_TO_SEND_VAR_PKT_LEN = 15;
	/**
	 * Sent as the second byte of an ACT_STATUS packet by sendStatusPacket. subscribe and
	 * verifySession choose among OK, NOT_SUBSCRIBED, INVALID_SESSION and UNDEFINED.
	 */
	public static final int STAT_OK = 0;
    public static final int STAT_NOMEM = 1;
    public static final int STAT_UNDEFINED = 2;
    public static final int STAT_VERSION = 3;
    public static final int STAT_NOT_SUBSCRIBED = 4;
    public static final int STAT_INVALID_SESSION = 5;
	
	/**
	 * Shared subscription registry keyed by client address; this worker adds, removes and
	 * validates only its own client's entry there.
	 */
	private final SubscriptionManager  subMan;
	
	/**
	 * this is a reference to the activity socket
	 */
	private final NavstackSocket activitySocket;
	
	/**
	 * this is a reference to the current session
	 */
	private final ClassSession session;
	
	/**
	 * map that holds client addresses and the variables announced by them
	 */
	private final Map vars;
	
	/**
	 * map holding variables and the data received for them.
	 * the data will be held temporarily for the duration of the msg transaction
	 */
	private final Map varToTmp;
	
	/**
	 * list that is used for sending the seed data that is used based on the
	 * activity type, e.g. lists, etc.
	 */
	private final List seedDataList;
	
	/**
	 * queue that holds incoming packets
	 */
	private final PacketQueue queue;
	
	/**
	 * client address
	 */
	private final NavstackAddress clientAddress;
	
	/**
	 * queue of control packets that should not be processed too soon
	 */
	private final ActivityControlBacklog controlBacklog;
	
	/*
	 * should the worker stop - usually used when the service will be shutdown
	 */
	private boolean shouldStop = false;
	
	/**
	 * this directory is used as a base for files that will be created for
	 * certain operations
	 */
	private File dataDir;
	
	/*
	 * objects that send data to the client
	 */
	
	private VarSender varSender;
	/**
	 * Set by sendData and by the background-image branch of processReadyForConfig.
	 * processRdyForData signals the sender, joins this thread and then clears the field.
	 */
	private Thread varSenderThread;
	
	/**
	 * activity service to remove this worker from when unsubscribing
	 */
	private ActivityService activityService;
	
	/**
	 * Cached START_MCA payloads, one for a user with no submitted data and one for a user who
	 * already submitted. sendStartMCA fills them on first use, and startActivity nulls both so
	 * each new activity reads fresh configuration.
	 */
	private byte[] configDataNoSubmittedData;
	private byte[] configDataPreviouslySubmittedData;
	
	/**
	 * current state of the worker's state machine
	 */
	private State state;
	
	/**
	 *  indicates whether the activity has been paused
	 */
	private boolean paused;
	
	/**
	 * Three-value state type whose equals is identity. Identity comparison works here because only
	 * the three constants below are ever created.
	 */
	private static class State {
		
		public static final State INIT = new State("init");
		
		public static final State CONFIG = new State("config");
		
		public static final State ACTIVE = new State("active");
		
		private final String state;
		
		private State(String state) {
			this.state = state;
		}
		
		public String toString() {
			return this.state;
		}
		
		public boolean equals(Object obj) {
			return obj == this;
		}
	}
	
	/**
	 * Per-device strategy that turns received equation bytes into UserEquation entries. It is
	 * looked up in activityHandlers by the selected class period's device code.
	 */
	private interface DeviceActivityHandler {
		void processEquations(DBUSDeviceCode code, Person source, byte[] equations);
		void processEquationData(DBUSDeviceCode code, Person source,
									DeviceFile df, byte[] data);
	}
	
	/**
	 * Both methods build an EquationHandler from device bytes and hand the resulting UserEquation
	 * to the shared activity data.
	 */
	private static class Z80ActivityHandler implements DeviceActivityHandler {
		public void processEquations(DBUSDeviceCode code, Person source,
										byte[] equations) {
			// Reused for every record's 2-byte token name.
			byte[] nameBytes = new byte[2];
			
			// Names are decoded with the selected period's device code, while bodies use the code
			// argument; processEquations passes that same selected code, so the two match.
			DBUSDeviceCode devCode = SelectionManager.getAppSelectionManager().
				getSelectedClassPeriod().getDeviceCode();
			int index = 0;
			int dataLen;
			if (equations != null) {
				// Each record is a 2-byte name, a 2-byte little-endian length and that many body
				// bytes, so at least 4 bytes must remain for a header. For example, length bytes
				// 0x05 then 0x01 give 5 + 256 * 1 = 261 body bytes.
				while (index + 4 <= equations.length) {
					nameBytes[0] = equations[index++];
					nameBytes[1] = equations[index++];
					String name = TiCalc.newTokenString(devCode, 
														nameBytes).toAscii();
					// equ len is split in 2 bytes
					dataLen = 0x00FF & equations[index++];
					dataLen += 256 * (0x00FF & equations[index++]);
					// A length that runs past the buffer stops parsing. Records already added
					// stay, and the truncated record and anything after it are dropped.
					if (dataLen > equations.length - index) {
						break;
					}
					// The stream is bounded to exactly dataLen bytes, so the handler cannot read
					// into the next record's header.
					EquationHandler eqHandler = TiCalc.newEquationHandler(code,
								new ByteArrayInputStream(equations, index, dataLen));
					// The index is advanced past the body before the next header is read, whatever
					// the handler consumed.
					index += dataLen;
					UserEquation userEquation = new UserEquation(source, name,
																	eqHandler);
					Activities activities = 
						Application.getInstance().getGui().getActivities();
					activities.getActivityData().addOrUpdateEquation(userEquation);
				}
			}
		}
		
		public void processEquationData(DBUSDeviceCode code,
								Person source, DeviceFile df, byte[] data) {
			// The first two datablock bytes are skipped and the body starts at offset 2, the same
			// offset that list and form data pass to receiveListData.
			EquationHandler eqHandler = 
				TiCalc.newEquationHandler(code,
					new ByteArrayInputStream(data, 2, data.length - 2));
			UserEquation userEquation = new UserEquation(source,
										df.getName().toString(), eqHandler);
			Activities activities = 
				Application.getInstance().getGui().getActivities();
			activities.getActivityData().addOrUpdateEquation(userEquation);
		}
	}
	
	/**
	 * Adds no behaviour; each registered device code gets its own instance of the shared device
	 * logic.
	 */
	private static class Ti73ActivityHandler extends Z80ActivityHandler {
		private Ti73ActivityHandler() {
			super();
		}
	}
	
	private static class Ti83PlusActivityHandler extends Z80ActivityHandler {
		private Ti83PlusActivityHandler() {
			super();
		}
	}
	
	/**
	 * Maps a device code to its handler. Only the two codes registered below have entries, so get
	 * returns null for any other selected device code.
	 */
	private static Map activityHandlers = new HashMap();
	
	static {
		activityHandlers.put(DBUSDeviceCode.UNIT_73, new Ti73ActivityHandler());
		activityHandlers.put(DBUSDeviceCode.UNIT_83PLUS, new Ti83PlusActivityHandler());
	}
	
	/*
	 * the following members are set when the equation download starts and
	 * used when it is done
	 */
	private byte[] equationData;
	
	/**
	 * sets whether the worker is running in reentry mode
	 */
	private boolean isReentry = false;

	/**
	 * holds the currently running activity type
	 */
	private ActivityType activityType;
	
	/**
	 * the data for the background image
	 */
	private byte[] backgroundImageData;

	/**
	 * Handles ACT_ESTIMATION_RESULTS packets; each worker creates its own instance.
	 */
	private final EstimationHandler estimationHandler = new EstimationHandler();
	
	/**
     * format of the log messages: client address, state, message
     */
	private static final MessageFormat LOGFMT = new MessageFormat(
			"[{0}] ({1}) {2}");
	
	/**
	 * constructor
	 * 
	 * @param activityService
	 * @param session
	 * @param activitySocket
	 * @param queue
	 * @param clientAddress - required to stop the worker
	 * @param subMan
	 */
	ActivityWorker(ActivityService activityService, ClassSession session,
				NavstackSocket activitySocket, PacketQueue queue,
		NavstackAddress clientAddress, SubscriptionManager subMan) {
		super();
		state = State.INIT;
		this.session = session;
		this.queue = queue;
		this.clientAddress = clientAddress;
		this.activitySocket = activitySocket;
		this.subMan = subMan;
		vars = new HashMap(10);
		varToTmp = new HashMap(10);
		seedDataList = new ArrayList();
		// The backlog must exist before the activity-state check below, because the constructor
		// may seed it.
		controlBacklog = new ActivityControlBacklog();
		
		this.activityService = activityService;
		
		equationData = null;
		
		/* if an activity is already running (or paused) when the worker is
		 * created, backlog the start (and pause) so the client catches up
		 */
		int activityState = Application.getInstance().getGui().getActivities()
																.getActivityState();
		
		// State 2 enqueues START and then PAUSE, while state 3 enqueues only START. In INIT,
		// canWorkBacklog releases a START at the head first, and the PAUSE then waits until the
		// worker reaches ACTIVE.
		if (activityState == 3 
			|| activityState == 2) {
			controlBacklog.add(ActivityControlBacklog.START);
			
			if (activityState == 2) {
				controlBacklog.add(ActivityControlBacklog.PAUSE);
			}
		}
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * changes the state of the state machine and clears the paused flag
	 * 
	 * @param state - the new state
	 */
	private void setState(State state) {
		// Every transition clears paused. pauseActivity and resumeActivity set the flag without
		// changing state, so a pause never survives a stop or a new start.
		log("changing state to " + state);
		this.state = state;
		this.paused = false;
	}
	
	/**
	 * creates a temp directory which should be used for the duration of the
	 * worker thread and will be marked for deletion on exit
	 */
	private void createDataDir() {
		// The temp directory is created under a tmp folder inside the application data directory.
		this.dataDir = Application.getInstance().getDataDirectory();
		File tmpFolder = new File(this.dataDir, "tmp");
		
		if (!tmpFolder.exists()) {
			tmpFolder.mkdir();
		}
		
		File tmpDir = tmpFolder;
		do {
			tmpDir = new File(tmpDir, RandomUtils.generateRandomString(8));
		} while (tmpDir.exists());
		
		tmpDir.mkdir();
		this.dataDir = tmpDir;
		
		if (log.isLoggable(Level.FINER)) {
			log(Level.FINER, "created tmp folder `" + this.dataDir 
										+ "\' to write tmp Activity files");
		}
		
		// deleteOnExit removes the directory at JVM exit only if it is empty by then.
		tmpDir.deleteOnExit();
	}
	
	/**
	 * sets the 'shouldStop' flag which will stop the thread after the current
	 * packet has been processed
	 */
	public synchronized void stop() {
		// Synchronized together with shouldStop() so the worker thread sees the flag. The loop
		// checks it only between packets, so a worker waiting in queue.pop continues until pop
		// returns or throws.
		shouldStop = true;
	}
	
	/**
	 * processes packets in the queue and based on their type, performs
	 * routines accordingly
	 */
	public void run() {
		// Any exception leaving process ends the loop. After stop() such an exception is expected
		// and is not logged as a warning; the exit message is logged in every case.
		try {
			while (!shouldStop()) {
				process();	
			}
		} catch (Exception e) {
			if (!shouldStop()) {
				log(Level.WARNING, "can't receive activity packet", e);
			}
		} finally {
			log(Level.WARNING, "exiting activity worker thread");
		}
	}
	
	/**
	 * Checked exceptions from pop propagate to run and end the worker. A RuntimeException from a
	 * single packet is logged with a packet dump, and the loop moves on to the next packet.
	 */
	private void process() throws SocketException, InterruptedException {
		NavstackPacket p = null;
		try {
			p = queue.pop();
			
			processPacket(p);
		} catch (RuntimeException e) {
			/* runtime exceptions while processing a packet are only logged so
			 * the worker keeps running
			 */
			log(Level.FINE, "Caught exception processing pkt:", e);
			DebugUtils.debugPacket(log, p);
		}
	}
	
	/**
	 * processes the packet based on the type of message specified in the packet
	 * data
	 * 
	 * @param p
	 */
	private void processPacket(NavstackPacket p) {
		// An empty packet is rejected before the type byte is read. Returning here also skips
		// backlog replay and the state resend.
		if (p.getLength() == 0) {
			log("RX: Error pkt length is 0");
			return;
		}
		byte[] data = p.getData(); 
		int index = p.getOffset();
		// The mask maps the signed byte to 0–255, so a 0xFF byte matches ACT_STATUS instead of -1.
		int type = data[index++] & 0xFF;
		
		if (log.isLoggable(Level.FINEST)) {
			log("processing Packet, type: " + Integer.toHexString(type));
		}

		switch (type) {
		case ACT_UNSUBSCRIBE:
			processUnsubscribe(p.getSocketAddress());
			break;
		case ACT_START_MCA:
			// In INIT, START begins the activity at once. In CONFIG or ACTIVE it is queued, and
			// canWorkBacklog releases it only once the worker is back in INIT.
			if (State.INIT.equals(state)) {
				startActivity(getUser());
			} else {
				controlBacklog.add(ActivityControlBacklog.START);
			}
			break;
		case ACT_RQST_TO_SEND_VAR:
			try {
				rqstToSendVar(p.getSocketAddress(), data);
			} catch (SocketException e) {
				log(Level.FINE, "error sending RQST_TO_SEND_VAR", e);
			}
			break;
		case ACT_RDY_FOR_CONFIG:
			processReadyForConfig(p);
			break;
		case ACT_PAUSE_MCA:
			/* only pause an active activity, otherwise backlog the pause */
			if (State.ACTIVE.equals(state)) {
				pauseActivity();
			} else {
				controlBacklog.add(ActivityControlBacklog.PAUSE);
			}
			break;
		case ACT_RESUME_MCA:
			// Handled like pause: applied only while ACTIVE, otherwise queued until canWorkBacklog
			// lets it through.
			if (State.ACTIVE.equals(state)) {
				resumeActivity();
			} else {
				controlBacklog.add(ActivityControlBacklog.RESUME);
			}
			break;
		case ACT_STOP_MCA:
			/*
			 * only stop an active activity, otherwise backlog the stop
			 */
			if (State.ACTIVE.equals(state)) {
				try {
					stopActivity();
				} catch (SocketException e) {
					log(Level.SEVERE, "couldn't stop the activity", e);
					/* retry the stop later */
					controlBacklog.add(ActivityControlBacklog.STOP);
				}
			} else {
				controlBacklog.add(ActivityControlBacklog.STOP);
			}
			break;
		case ACT_SUBSCRIBE:
			processSubscribe(p);
			break;
		case ACT_DATA:
			try {
				processData(p.getSocketAddress().getAddress(), p);
			} catch (IOException e) {
				log(Level.FINE, "can't process data", e);
			}
			break;
		case ACT_STATUS:
			// The status code is read from byte 1 of the raw array.
			log(Level.WARNING, "received error: 0x" + 
								Integer.toHexString(p.getData()[1]));
			break;
		case ACT_RDY_FOR_DATA:
			try {
				processRdyForData(p.getSocketAddress());
			} catch (SocketException e) {
				log(Level.FINE, "can't process RDY_FOR_DATA", e);
			}
			break;
		case ACT_CURSOR_POINT:
			// This and the submission handlers below are skipped when the debug level is above 1.
			// The packet still counts as recognised, so the backlog and resend steps after the
			// switch still run.
			if (ApplicationConstants.getDebugLevel() <= 1) {
				processCursorPoint(p.getSocketAddress().getAddress(), p, false);
			} else {
				log(Level.FINE, "Got cursor drop.  Not processing because debug is on");
			}
			break;
		case ACT_CURSOR_DROP:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				processCursorPoint(p.getSocketAddress().getAddress(), p, true);
			} else {
				log(Level.FINE, "Got cursor drop.  Not processing because debug is on");
			}
			break;
		case ACT_CLEAR_DROPS:
			processClearDrops(p.getSocketAddress().getAddress(), p);
			break;
		case ACT_DROP_LISTS:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				// ACT_DROP_LISTS and ACT_SUBMIT_FORM_ALL make the same call for this user, and
				// neither reads anything from the packet.
				ActivityConfigurationFormatter.initializeListReceive(getUser());
			} else {
				log(Level.FINE, "Got list submission.  Not processing because debug is on");
			}
			break;
		case ACT_RQST_CLASS_DATA:
			try {
				sendClassData(p.getSocketAddress().getAddress(), p);
			} catch (SocketException e) {
				log(Level.FINE, "can't send class data", e);
			}
			break;
		// Equation uploads arrive as SUBMIT_EQUATIONS_START, which clears the buffer, then any
		// number of SUBMIT_EQUATIONS chunks that are appended, then SUBMIT_EQUATIONS_DONE, which
		// parses the buffer.
		case ACT_SUBMIT_EQUATIONS:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				submitEquations(p.getSocketAddress().getAddress(), p);
			} else {
				log(Level.FINE, "Got equation submission.  Not processing because debug is on");
			}
			break;
		case ACT_SUBMIT_EQUATIONS_DONE:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				processEquations(p.getSocketAddress().getAddress(), p);
			} else {
				log(Level.FINE, "Got equation submission done.  Not processing because debug is on");
			}
			break;
		case ACT_SUBMIT_EQUATIONS_START:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				initializeEquations();
			} else {
				log(Level.FINE, "Got equation submission started.  Not processing because debug is on");
			}
			break;
		case ACT_SUBMIT_FORM_PAGE:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				processFormPage(p);
			} else {
				log(Level.FINE, "Got form all submission.  Not processing because debug is on");
			}
			break;
		case ACT_SUBMIT_FORM_ALL:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				ActivityConfigurationFormatter.initializeListReceive(getUser());
			} else {
				log(Level.FINE, "Got form all submission.  Not processing because debug is on");
			}
			break;
		case ACT_NUMLINE_RESULTS:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				processNumlineResults(p);
			} else {
				log(Level.FINE, "Got numline results.  Not processing because debug is on");
			}
			break;
		case ACT_ESTIMATION_RESULTS:
			if (ApplicationConstants.getDebugLevel() <= 1) {
				estimationHandler.processEstimation(getUser(), p.getSocketAddress().getAddress(), p, true);
			} else {
				log(Level.FINE, "Got estimation.  Not processing because debug is on");
			}
			break;
		/* this should be the last case */
		default:
			// Unknown types return before the backlog and resend steps, so they never trigger a
			// replay.
			log(Level.WARNING,
							"received unknown command 0x" + Integer.toHexString(type));
			return;
		}
		
		// Each call takes at most one backlog entry, but the recursive processPacket repeats this
		// check. Consecutive allowed entries are therefore drained in one go, and checkStateResend
		// runs once per nesting level.
		if (canWorkBacklog()) {
			Integer ctrlType = controlBacklog.next();
			/* rebuild the backlogged control packet and process it as if it
			 * had just been received
			 */
			NavstackPacket pkt = pktFromBacklog(ctrlType);
			
			processPacket(pkt);
		}
		
		// Runs after every recognised packet. While ACTIVE and paused, the pause is sent again;
		// while in INIT, a STOP is sent, including right after a successful subscribe.
		checkStateResend();
	}
	
	/**
	 * checks whether the next backlogged control packet can be processed in
	 * the current state
	 * 
	 * @return
	 */
	private boolean canWorkBacklog() {
		// Decides from the head entry only; entries behind a blocked head wait with it.
		if (controlBacklog.isEmpty()) {
			return false;
		}
		
		Integer nextCtl = controlBacklog.peek();
		// In INIT, anything but START at the head discards the whole backlog. For example, a
		// backlog of PAUSE then START is cleared entirely rather than skipping ahead to START.
		if (State.INIT.equals(state)) {
			/* ensure correct order of execution */
			if (nextCtl != ActivityControlBacklog.START) {
				controlBacklog.clear();
				return false;
			} else {
				return true;
			}
		} else if (State.CONFIG.equals(state)) {
			// CONFIG holds every entry until sendConfigDone moves the worker to ACTIVE. In ACTIVE,
			// a START at the head stays put and blocks the entries after it.
			return false;
		} else {
			/*
			 * at this point the only controls allowed are stop, pause, resume
			 */
			return (nextCtl == ActivityControlBacklog.STOP) 
						|| (nextCtl == ActivityControlBacklog.PAUSE)
							|| (nextCtl == ActivityControlBacklog.RESUME);
		}
	}
	
	/**
	 * builds a NavstackPacket that corresponds to the nextCtl type
	 * 
	 * @param nextCtl
	 * @return
	 */
	private static NavstackPacket pktFromBacklog(Integer nextCtl) {
		// Any value other than START, STOP or PAUSE maps to RESUME. Only the opcode matters,
		// because the handlers for these four types address the worker's own clientAddress rather
		// than the packet's.
		if (nextCtl == ActivityControlBacklog.START) {
			return ActivityService.getActivityPkt(ActivityService.START_DATA);	
		} else if (nextCtl == ActivityControlBacklog.STOP){
			return ActivityService.getActivityPkt(ActivityService.STOP_DATA);
		} else if (nextCtl == ActivityControlBacklog.PAUSE){
			return ActivityService.getActivityPkt(ActivityService.PAUSE_DATA);
		} else {
			return ActivityService.getActivityPkt(ActivityService.RESUME_DATA);
		}
	}
	
	/**
	 * processes the subscribe incoming request and its state
	 */
	private void processSubscribe(NavstackPacket packet) {
		// A valid subscribe is exactly 5 bytes: the type byte plus a session handle read from
		// offset 1 of the raw array. Any other length, longer included, gets INVALID_SESSION.
		log(Level.FINER, "RX: subscribe");
		
		if (packet.getLength() == 5) {
			int sessionId = SessionUtils.handleFromBytes(packet.getData(), 1); /// offset of 1
			
			try {
				subscribe(packet.getSocketAddress(), sessionId);
				// The state is reset to INIT even when subscribe returns false after sending a
				// failure status; only a SocketException leads to unsubscribe.
				setState(State.INIT);
			}
			catch (SocketException e) {
				log(Level.FINE, "couldn't subscribe", e);
				unsubscribe();
			}
		} else {
			
			try {
				log("TX: Pkt len less than 5, sending INVALID SESSION");
				sendStatusPacket(packet.getSocketAddress(), STAT_INVALID_SESSION);
			}
			catch (SocketException e) {
				log(Level.FINE, "couldn't send status packet", e);
				unsubscribe();
			}
			
		}
	}

	
	/**
	 * Validates the handle and tries to add it. If the add fails, any existing entry for the
	 * address is removed and the add is tried once more. Each path sends exactly one status
	 * packet, OK through addSubscription or INVALID_SESSION and UNDEFINED here, and the boolean
	 * reports success.
	 */
	private boolean subscribe(NavstackSocketAddress clientAddr, int sessionID) throws SocketException {
		if (log.isLoggable(Level.FINER)) {
			log(Level.FINER, "processing subscription: session=" + sessionID);
		}
		if (!subMan.isValidSession(clientAddr.getAddress(), sessionID)) {
			sendStatusPacket(clientAddr, STAT_INVALID_SESSION);
			return false;
		}
		else {
			if (subMan.add(clientAddr.getAddress(), sessionID)) {
				addSubscription(clientAddr);
				return true;
			}
			else {
				/* remove previous instances of the client and try to re-add
				 * it. If it cannot be re-added, report an undefined status
				 */
				if (subMan.remove(clientAddr.getAddress())) {
					if (subMan.add(clientAddr.getAddress(), sessionID)) {
						addSubscription(clientAddr);
						return true;
					}
				}
				sendStatusPacket(clientAddr, STAT_UNDEFINED);
				log(Level.FINER, "failed to add subscription");
				return false;
			}
		}
	}
	
	/**
	 * Records this client's status on the current activity's queue history entry. Nothing happens
	 * if either the entry or the client's user session is missing.
	 */
	private void updateQueueHistory(boolean status) {
		ClassQueueHistoryElement qe = Application.getInstance().getHostModelManager().getClassQueueHistoryModel().findByElementId(Activities.getInstance().getActivityData().getQueueElementID());
		
		if (qe != null) {
			UserSession userSession = session.findUserSessionByAddress(clientAddress);
			
			if (userSession != null) {
				// 2 = subscribed, 1 = unsubscribed
				qe.updateUserStatus(userSession.getUserName(), (status ? 2 : 1));
				Application.getInstance().getHostModelManager().getClassQueueHistoryModel().refreshStatus(qe);
			}
		}
	}
	
	private void addSubscription(NavstackSocketAddress clientAddr) throws SocketException {
		// OK is sent before the history update. If the send throws, the history is left unchanged
		// and processSubscribe unsubscribes the client.
		sendStatusPacket(clientAddr, STAT_OK);
		log(Level.FINER, "subscribe");
		updateQueueHistory(true);
	}
	

	/**
	 * processes the unsubscribe incoming request; the client is unsubscribed
	 * whether or not its session could be verified
	 */
	private void processUnsubscribe(NavstackSocketAddress clientAddr) {
		log(Level.FINER, "received unsubscribe");
		
				
		// verifySession sends a status reply, but its result is ignored; the finally block
		// unsubscribes in every case.
		try {
			verifySession(clientAddr);
		}
		catch (SocketException e){
			log(Level.FINER, "could not unsubscribe", e);
		}
		finally {
			unsubscribe();
		}
	}
	
	private void unsubscribe() {
		log(Level.FINER, "unsubscribe");
		// The history is updated first, while the user session for clientAddress is still looked
		// up. The entries are then removed from the subscription manager and the service.
		updateQueueHistory(false);
		// remove subscription from subscription manager
		subMan.remove(clientAddress);
		// remove from worker list in activity service
		activityService.removeWorker(clientAddress);
	}

	/**
	 * whenever received, this packet is the indication to the session to start
	 * sending data from here on
	 * 
	 * @param clientAddr
	 * @throws SocketException
	 */
	private void processRdyForData(NavstackSocketAddress clientAddr)
			throws SocketException {
		log(Level.FINER, "got RDY_FOR_DATA");
		
		// After a successful check, the running sender is signalled. This worker then blocks until
		// the sender thread ends, so no other packet is handled meanwhile. The sender must have
		// been started earlier by sendData or processReadyForConfig.
		if (!verifySession(clientAddr)) {
			return;
		}
		this.varSender.gotReadyForData();
		try {
			this.varSenderThread.join();
			this.varSenderThread = null;
		} catch (InterruptedException e) {
			log(Level.WARNING, "couldn't wait for sender to die", e);
		}
	}
	
	/**
	 * @param deviceFiles
	 */
	synchronized void sendData(DeviceFile[] deviceFiles) {
		// Always targets ACT_PORT on the client address, not the source port of any request. Each
		// call replaces varSender and varSenderThread, and processRdyForData signals and joins
		// only the latest one.
		this.varSender = new VarSender(new NavstackSocketAddress(clientAddress, 
						ACT_PORT), activitySocket, deviceFiles);
		varSenderThread = new Thread(this.varSender, "VarSender:" + this.clientAddress);
		varSenderThread.start();
	}
	
	/**
	 * sends a packet with the activity configuration that notifies the
	 * handheld to start the config process
	 * 
	 * @param useNoSubmitted
	 */
	private void sendStartMCA(boolean useNoSubmitted) {
		log(Level.FINER, "sending START_MCA");
		try {
			// Only the requested variant is built. Both caches stay null until their first use
			// after startActivity cleared them.
			if (useNoSubmitted && configDataNoSubmittedData == null) {
				this.configDataNoSubmittedData = getConfigData(true);
			}
			if (!useNoSubmitted && configDataPreviouslySubmittedData == null) {
				this.configDataPreviouslySubmittedData = getConfigData(false);
			}
			byte[] configData;
			if (useNoSubmitted) {
				configData = configDataNoSubmittedData;
			} else {
				configData = configDataPreviouslySubmittedData;
			}
		
			// Layout is the opcode followed by the config bytes; for example, 40 config bytes give
			// a 41-byte packet.
			byte[] data = new byte[configData.length + 1];
			data[0] = ACT_START_MCA;
			
			System.arraycopy(configData, 0, data, 1, configData.length);
			
			send(new NavstackPacket(data, 
				new NavstackSocketAddress(this.clientAddress, ACT_PORT)));
			
			// Marks this client's user as a done recipient of the current queue element. A missing
			// user session throws here and is caught by the generic handler below.
			Application.getInstance().getHostModelManager().getClassQueueHistoryModel().updateDoneRecipients(Application.getInstance().getGui().getActivities().getActivityData().getQueueElementID(), session.findUserSessionByAddress(clientAddress).getUserName());

			// Seed data is rebuilt after sending. isReentry is still false at this point when
			// called from startActivity, so the same seed files are produced again.
			populateSeedData();
			
		} catch (FileNotFoundException e) {
			log(Level.FINEST, "could not find config file", e);
			// Every failure returns the worker to INIT. When called from startActivity, the CONFIG
			// state set there afterwards replaces this INIT.
			setState(State.INIT);
		} catch (SocketException e) {
			log(Level.FINEST, "could not send config data", e);
			setState(State.INIT);
		} catch (Exception exc) {
			log(Level.WARNING, "unexpected exception", exc);
			setState(State.INIT);
		}
	}

	private byte[] getConfigData(boolean useNoSubmitted) throws FileNotFoundException {
		String classPeriodName = 
			ClassSession.getCurrent().getPeriod().getName().getName();
		File dataDir = Application.getInstance().getDataDirectory();
		
		dataDir = new File(dataDir, classPeriodName);
		
		// If a per-period ACTCFG.DAT exists under the data directory, its bytes are sent as they
		// are and useNoSubmitted has no effect. Otherwise the formatter builds the bytes from the
		// current activity configuration.
		File configFile = new File(dataDir, "ACTCFG.DAT");
		
		if (configFile.exists()) {
			if (log.isLoggable(Level.FINEST)) {
				log("reading config file: " + configFile.getAbsolutePath());
			}
			
			byte configData[] = new byte[(int)configFile.length()];
			FileInputStream fis = new FileInputStream(configFile);
	
			try {
				// A single read call fills the array sized from the file length.
				fis.read(configData);
			} catch (IOException e) {
				log(Level.WARNING, e.getMessage(), e);
			}
	
			return configData;
			
		} else {
			log("getting config data from activity...");
			return ActivityConfigurationFormatter.getConfigData(
				Application.getInstance().getGui().getActivities().getActivityData().
					getActivityConfiguration(), useNoSubmitted);
		}
	}
	
	/**
	 * processes the READY_FOR_CONFIG incoming packet
	 * 
	 * @param packet
	 */
	private void processReadyForConfig(NavstackPacket packet) {
		// Each RDY_FOR_CONFIG advances the transfer by one step: the next seed file if any,
		// otherwise the background image once, otherwise CONFIG_DONE. For example, three seed
		// files plus an image take five RDY_FOR_CONFIG packets, the fifth getting CONFIG_DONE.
		log("received RDY_FOR_CONFIG");
		
		try {
			if (!verifySession(packet.getSocketAddress())) {
				return;
			}
		} catch (SocketException e) {
			// A send failure during verification is only logged, and config processing continues.
			log(Level.FINE, "send status", e);
		}
		ActivityType type = Application.getInstance().getGui().getActivities().getActivityData().
		getActivityConfiguration().getActivityType();
		// EQUATION falls through into LIST, whose check is identical. An EQUATION with no seed
		// left therefore reaches the second switch, and types other than EQUATION and LIST skip
		// this step.
		switch(type) {
			case EQUATION:
				if (seedDataList.size() > 0) {
					DeviceFile[] df = new DeviceFile[1];
					df[0] = (DeviceFile)this.seedDataList.get(0);
					sendData(df);
					this.seedDataList.remove(0);
					return;
				}
			case LIST:
				if (seedDataList.size() > 0) {
					DeviceFile[] df = new DeviceFile[1];
					df[0] = (DeviceFile)this.seedDataList.get(0);
					sendData(df);
					this.seedDataList.remove(0);
					return;
				}
		}
		// Only EQUATION and CURSOR send the image. backgroundImageData is nulled so it goes once
		// per start.
		switch(type) {
			case EQUATION:
			case CURSOR:
				if (backgroundImageData != null) {
					varSender = new BackgroundImageSender(
						new NavstackSocketAddress(this.clientAddress, ACT_PORT),
						activitySocket, backgroundImageData);
					varSenderThread = new Thread(varSender, "VarSender:" + this.clientAddress);
					varSenderThread.start();
					backgroundImageData = null;
					return;
				}
		}

		// Sent to the request's source address, not to ACT_PORT.
		sendConfigDone(packet.getSocketAddress());
	}
	
	/**
	 * sends the CONFIG_DONE packet notifying the handheld that the host has
	 * completed its config data transfer
	 * 
	 * @param clientAddr
	 */
	private void sendConfigDone(NavstackSocketAddress clientAddr) {
		// The state follows the send: success means ACTIVE and failure means INIT. Backlogged
		// controls held during CONFIG are therefore released only after the handheld was sent
		// CONFIG_DONE.
		log(Level.FINER, "TX: CONFIG_DONE");
		
		byte[] data = new byte[1];
		data[0] = ACT_CONFIG_DONE;
		NavstackPacket packet = new NavstackPacket(data, clientAddr);
		
		try {
			send(packet);
			setState(State.ACTIVE);
		} catch (SocketException e) {
			log(Level.WARNING, "could not send CONFIG_DONE", e);
			setState(State.INIT);
		}
	}
	
	/**
	 * sends a notification to the handheld that the activity is paused
	 */
	private void sendPauseMCA() {
		// Failures are only logged. pauseActivity still sets paused, so checkStateResend retries
		// the pause after the next packet.
		log(Level.FINER, "TX: PAUSE_MCA");
		byte[] data = new byte[1];
		
		data[0] = ACT_PAUSE_MCA;
		
		NavstackPacket pkt = new NavstackPacket(data, new NavstackSocketAddress(
			clientAddress, ACT_PORT));
		
		try {
			send(pkt);
		} catch (SocketException e) {
			log(Level.WARNING, "couldn't send pause", e);
		}
	}
	
	/**
	 * sends a notification to the handheld that the activity is resumed
	 */
	private void sendResumeMCA() {
		log(Level.FINER, "TX: RESUME_MCA");
		byte[] data = new byte[1];
		
		data[0] = ACT_RESUME_MCA;
		NavstackPacket pkt = new NavstackPacket(data, new NavstackSocketAddress(
			clientAddress, ACT_PORT));
		
		try {
			send(pkt);
		} catch (SocketException e) {
			log(Level.WARNING, "couldn't send resume", e);
		}
	}
	
	/**
	 * builds and sends a packet that notifies the handheld to stop the
	 * currently running activity
	 * 
	 * @throws SocketException
	 */
	private void sendStopMCA() throws SocketException {
		// Unlike pause and resume, failures propagate, so the caller can backlog a retry.
		log(Level.FINER, "TX: STOP_MCA");
		
		byte[] data = new byte[1];
		data[0] = ACT_STOP_MCA;
		
		send(new NavstackPacket(data, new NavstackSocketAddress(
			clientAddress, ACT_PORT)));
		
	}
	
	/**
	 * checks if a given user is the teacher
	 */
	private boolean isTeacher(NavstackAddress client) {
		// A client without a user session is not a teacher.
		UserSession user = session.findUserSessionByAddress(client);
		if (user == null) {
			return false;
		}
		return user instanceof TeacherSession;
	}
	
	/**
	 * gets the user associated with the client
	 */
	private final Person getUser() {
		// Compares the session's user name case-insensitively with the roster teacher and
		// otherwise looks up a student by the same name. A user session for clientAddress must
		// exist; several callers check the result for null.
		Person user;
		
		UserSession session = this.session.findUserSessionByAddress(clientAddress);
		Teacher teacher = Application.getInstance().getHostModelManager().getRoster().getTeacher();
				
		// The teacher's user info is checked before its name is read, so a teacher without user
		// info routes every client to the student lookup.
		if (teacher.getUserInfo() != null && session.getUserName().equalsIgnoreCase(teacher.getUserInfo().getUserName())) {
			user = Application.getInstance().getHostModelManager().getRoster().getTeacher();
		} else {
			user = Application.getInstance().getHostModelManager().getRoster().getStudentById(session.getUserName());
		}
		return user;
	}
	
	/**
	 * Builds cursor device files from the tuples of the cursor configuration's collect group and
	 * starts a VarSender for them. processRdyForData later signals and joins that sender.
	 */
	private void sendClassData(NavstackAddress clientAddress, NavstackPacket packet) throws SocketException {
		Person user = getUser();
		ActivityData activityData = Application.getInstance().getGui().getActivities().getActivityData();
		
		DeviceFile[] dfs = ActivityConfigurationFormatter.getCursorData(user, 
				activityData.getUserTuples(activityData.getActivityConfiguration().getCursorConfiguration().getCollectListGroup(),false, 1));

		CursorPointsUpdater cdu = new CursorPointsUpdater(dfs, packet.getSocketAddress());
		cdu.update();
	}
	
	private void processClearDrops(NavstackAddress clientAddress, NavstackPacket packet) {
		packet.getData();
		Person user = getUser();
		// A null user is only logged; the clear request below is still made with it.
		if (user == null) {
			log(Level.FINER, "error in source of processClearDrops : source is null");
		}
		
		Application.getInstance().getGui().getActivities().getActivityData().requestClearDropPoints(user);
		
	}
	
	private void processCursorPoint(NavstackAddress clientAddress, NavstackPacket packet, boolean dropPoint) {
		MathConverter converter = TiCalc.getDeviceHandler(
				SelectionManager.getAppSelectionManager().getSelectedClassPeriod().getDeviceCode()).getMathConverter();
		
		log(Level.FINEST, "started processing cursor point");
		Activities curActivity = Application.getInstance().getGui().getActivities();
		byte[] raw = packet.getData();
		Person user = getUser();
		if (user == null) {
			log(Level.FINER, "error in source of processCursorPoint : source is null");
		}
		
		// Coordinates are device-format numbers read at offsets 1 and 10 of the raw array, so the
		// Y value starts 9 bytes after the X value.
		MathNumber x = converter.mathNumberFromDevice(raw, 1);
		MathNumber y = converter.mathNumberFromDevice(raw, 10);
		// The flag is 1 for ACT_CURSOR_DROP and 0 for ACT_CURSOR_POINT. Coordinate names come from
		// the cursor configuration's X and Y list names.
		UserPoint point = new UserPoint(user, curActivity.getActivityData().getActivityConfiguration().getCursorConfiguration().getCollectListGroup(), 
				(dropPoint ? 1:0), new UserTuple.Coordinate [] {new UserTuple.Coordinate(curActivity.getActivityData().getActivityConfiguration().getCursorConfiguration().getXListName(), x), 
											new UserTuple.Coordinate(curActivity.getActivityData().getActivityConfiguration().getCursorConfiguration().getYListName(), y)});
		curActivity.getActivityData().addUserPoint(point);
		log(Level.FINEST, "done processing cursor point");
	}
	
	private void initializeEquations() {
		log(Level.FINEST, "initialize processing submit equations");
		// Discards any chunks left from an unfinished upload.
		this.equationData = null;
	}
	
	private void submitEquations(NavstackAddress clientAddress, NavstackPacket packet) {
		log(Level.FINEST, "started processing submit equations");
		byte[] data = packet.getData();
		int dataLength = packet.getLength();
		int oldDataLength = 0;
		if (this.equationData != null) {
			oldDataLength = this.equationData.length;
		}
		// Each chunk drops its leading type byte and is appended. For example, an 11-byte packet
		// after 20 stored bytes grows the buffer to 20 + 10 = 30. Zero-length packets never reach
		// here because processPacket rejects them.
		byte[] newData = new byte[oldDataLength + (dataLength - 1)];
		if (equationData != null) {
			System.arraycopy(equationData, 0, newData, 0, equationData.length);
		}
		System.arraycopy(data, 1, newData,oldDataLength, dataLength - 1);
		equationData = newData;
		log(Level.FINEST, "ended processing submit equations");
	}
	
	/**
	 * Parses the accumulated buffer with the handler for the selected device code and then clears
	 * it. If no chunk arrived since the last reset, equationData is null and the handler adds
	 * nothing.
	 */
	private void processEquations(NavstackAddress clientAddress, NavstackPacket packet) {
		log(Level.FINEST, "started processing equations");
		
		DBUSDeviceCode code = 
			SelectionManager.getAppSelectionManager().
				getSelectedClassPeriod().getDeviceCode();
		
		DeviceActivityHandler handler = 
			(DeviceActivityHandler)activityHandlers.get(code);
		
		handler.processEquations(code, getUser(), equationData);
		equationData = null;
		log(Level.FINEST, "ended processing equations");
	}
	
	private void processFormPage(NavstackPacket packet) {
		Person u = getUser();
		
		// The whole raw packet array is handed to the formatter together with the form's collect
		// group and the user.
		List tuples = ActivityConfigurationFormatter.receiveFormPage(
			Application.getInstance().getGui().getActivities().getActivityData().
				getActivityConfiguration().getFormConfiguration().getCollectListGroup(),
					u, packet.getData());
		
		Application.getInstance().getGui().getActivities().getActivityData().addUserTuples(tuples);
	}
	
	private void processNumlineResults(NavstackPacket packet) {
		log(Level.FINER, "Got numberline results");
		
		// Uses a single shared processor instance, not one per worker.
		NumberlinePacketProcessor.getInstance().process(packet);
	}
	
	/**
	 * collects the DATA packets of an announced variable and hands the
	 * variable on once all of its data has been received
	 * 
	 * @param clientAddr
	 * @param p
	 * @throws IOException
	 */
	private void processData(NavstackAddress clientAddr, NavstackPacket p) throws IOException {
		log(Level.FINER, "RX: DATA");
		byte[] data = p.getData();
		
		/* as we remove the variables at the end, if it is not here
		 * then it was not expected
		 */
		if (!vars.containsKey(clientAddr)) {
			log(Level.WARNING, "got data when no var announced");
			return;
		}
		// The announced DeviceFile also keys varToTmp, so each buffer belongs to one announcement.
		// A new RQST_TO_SEND_VAR replaces the vars entry and starts with a fresh buffer.
		DeviceFile tmpVar = (DeviceFile) vars.get(clientAddr);
		ByteArrayOutputStream varBuf = (ByteArrayOutputStream) 
																varToTmp.get(tmpVar);
		
		if (varBuf == null) {
			varBuf = new ByteArrayOutputStream();
			log(Level.FINER, "created temp buffer to hold incoming data");
		}
		
		// dataLen excludes the type byte. Data beyond the announced size drops both the
		// announcement and the partial buffer, so the client must announce the variable again.
		int dataLen = p.getLength() - 1;
		if (dataLen < 0 
				|| varBuf.size() + dataLen > tmpVar.getDatablockSize()) {
			log(Level.WARNING, "got more data than announced for var");
			vars.remove(clientAddr);
			varToTmp.remove(tmpVar);
			return;
		}
		
		// The buffer is registered on the first packet, so later packets append to it.
		varToTmp.put(tmpVar, varBuf);
		varBuf.write(data, p.getOffset() + 1, dataLen);
		
		if (log.isLoggable(Level.FINER)) {
			log(Level.FINER,
					"expecting to receive " + tmpVar.getDatablockSize()
							+ " bytes of data, got " + varBuf.size() + " bytes");
		}

		// For example, with 100 announced bytes, packets of 61 and 41 bytes add 60 and 40, and the
		// second completes the variable. Both map entries are removed before the update runs, so
		// an exception in update leaves nothing stale behind.
		if (varBuf.size() == tmpVar.getDatablockSize()) {
			vars.remove(clientAddr);
			varToTmp.remove(tmpVar);
			
			ActivityDataUpdater updater = new ActivityDataUpdater(session, 
									clientAddr, tmpVar, varBuf.toByteArray());
			updater.update();
		}
	}
	
	/**
	 * processes an incoming RQST_TO_SEND_VAR packet
	 * 
	 * @param clientAddr
	 * @param byteBuf
	 * @throws SocketException
	 */
	private void rqstToSendVar(NavstackSocketAddress clientAddr,
						byte[] byteBuf) throws SocketException {
		log(Level.FINER, "RX: RQST_TO_SEND_VAR");
		
		if (!verifySession(clientAddr)) {
			return;
		}
		
		// The check uses the whole array length rather than the packet length, and failure throws
		// an exception that process logs.
		if (byteBuf.length < RQST_TO_SEND_VAR_PKT_LEN) {
			log(Level.WARNING,
				"byte buffer not a valid RQST_TO_SEND_VAR buffer len:"
							+ byteBuf.length);
			throw new IllegalArgumentException(
				"byte buffer not a valid RQST_TO_SEND_VAR buffer");
		}
		
		DBUSDeviceCode className = ClassSession.getCurrent().getPeriod().getDeviceCode();
		// byteBuff[0] is packet type
		int offset = 1;
		// Byte 1 is the data type, resolved against the current period's device code to create an
		// empty device file.
		DeviceFile tmpVar = TiCalc.newDeviceFile(DBUSDataType.find(className, byteBuf[offset++])); // next byte
		

		// read varName from byte 2 to byte 9
		int size = 8;
		byte[] vNameChar = new byte[size];

		System.arraycopy(byteBuf, offset, vNameChar, 0, size);

		// Bytes 1 to 8 after the type byte form the 8-byte token name.
		tmpVar.setName(TiCalc.newTokenString(className, vNameChar));

		/* data length, little endian in bytes 11 and 12 */
		int buffLen = byteBuf[11] & 0xFF | (byteBuf[12] & 0xFF) << 8;
		
		// Length comes little-endian from bytes 11 and 12; for example, 0x34 and 0x12 give 0x1234
		// = 4660. A zero-filled block of that length is attached, and processData compares the
		// received byte count with this file's datablock size.
		tmpVar.setDatablock(new byte[buffLen]);
		
		if (tmpVar instanceof Ti83PlusDeviceFile) {
			/* archived flag in byte 14, version in byte 15 */
			tmpVar.setArchived(byteBuf[14] == 1 ? true : false);
			((Ti83PlusDeviceFile)tmpVar).setVersion(byteBuf[15]);
		}
		
		// Keyed by address only, so a second announcement from the same client replaces the first
		// even if its data is not yet complete.
		vars.put(clientAddr.getAddress(), tmpVar);
		
		// The reply goes to the request's source address.
		sendReadyForData(clientAddr);
	}
	
	/**
	 * send the RDY_FOR_DATA pkt when ready to process client data
	 * 
	 * @param clientAddress
	 */
	private void sendReadyForData(NavstackSocketAddress clientAddress) throws SocketException {
		
		byte[] byteBuf = new byte[1];
		byteBuf[0] = ACT_RDY_FOR_DATA;
		
		log(Level.FINER, "TX: RDY_FOR_DATA");
		send(new NavstackPacket(byteBuf, clientAddress));
	}
	
	private synchronized boolean shouldStop() {
		return shouldStop;
	}

	/**
	 * 
	 * @param clientAddr
	 * @param statusCode
	 * @throws SocketException
	 */
	private void sendStatusPacket(NavstackSocketAddress clientAddr,
			int statusCode) throws SocketException {
		
		if (log.isLoggable(Level.FINER)) {
			log(Level.FINER, "TX: ActService status: " + statusCode);
		}
		
		byte[] byteBuf = {(byte) ACT_STATUS, (byte) statusCode};
		send(new NavstackPacket(byteBuf, clientAddr));
	}
	
	/**
	 * if the client has a subscription and its session is valid then
	 * it returns true
	 * 
	 * @param clientAddress
	 * @return
	 * @throws SocketException
	 */
	private boolean verifySession(NavstackSocketAddress clientAddress) throws SocketException {
		// Every call sends exactly one status packet, so callers also reply to the handheld on
		// success.
		if (subMan.find(clientAddress.getAddress()) == -1) {
			sendStatusPacket(clientAddress, STAT_NOT_SUBSCRIBED);
			log("TX:STAT_NOT_SUBSCRIBED");
			return false;
		} else {
			if (!subMan.isValidSubscriptionSession(clientAddress.getAddress())) {
				sendStatusPacket(clientAddress,	STAT_INVALID_SESSION);
				log("TX:STAT_INVALID_SESSION");
				return false;
			}
			
			sendStatusPacket(clientAddress, STAT_OK);
		}
		
		return true;
	}
	/**
	 * Clears and reloads seed files and the background image for the current activityType, so
	 * startActivity must set that type first. On reentry, seed files are skipped but the image is
	 * still reloaded. FORM and other types load nothing.
	 */
	private void populateSeedData() {
		ActivityConfiguration configuration = 
			Application.getInstance().getGui().getActivities()
				.getActivityData().getActivityConfiguration();
		seedDataList.clear();
		backgroundImageData = null;
		EquationConfiguration equationConfiguration = null;
		CursorConfiguration cursorConfiguration = null;
		DeviceFile[] equationSeedData = null;
		DeviceFile[] listSeedData = null;
	
		switch(activityType) {
		case EQUATION:
			equationConfiguration = configuration.getEquationConfiguration();
			if (!isReentry) {
				equationSeedData = ActivityConfigurationFormatter.
						getEquationSeedData(equationConfiguration);
				if (equationSeedData.length > 0) {
					seedDataList.addAll(Arrays.asList(equationSeedData));
				}
			}
			if (equationConfiguration.isSendBackgroundImage()) {
				backgroundImageData = equationConfiguration.getBackgroundImage();
			} else {
				log(Level.INFO, "Background image disabled");
			}
			break;
		case LIST:
			if (!isReentry) {
				listSeedData = 
					ActivityConfigurationFormatter.getListSeedData(
						configuration.getListConfiguration());
				if (listSeedData.length > 0) {
					seedDataList.addAll(Arrays.asList(listSeedData));
				}
			}
			break;
		case CURSOR:
			cursorConfiguration = 
				configuration.getCursorConfiguration();
			if (cursorConfiguration.isSendBackgroundImage()) {
				backgroundImageData = cursorConfiguration.getBackgroundImage();
			} else {
				log(Level.INFO, "Background Image disabled");
			}
			break;
		}
	}

	/**
	 * sends the specified packet
	 * 
	 * @param data
	 * @throws SocketException 
	 */
	private void send(NavstackPacket data) throws SocketException {
		if (log.isLoggable(Level.FINEST)) {
			log("sending packet");
			DebugUtils.debugPacket(log, data);
		}
		// All replies and notifications go through this single shared socket.
		activitySocket.send(data);
	} 
	
	/**
	 * Steps run in a fixed order: reset caches and buffers, read the activity type, choose the
	 * START_MCA variant from whether this user already has data, and send. isReentry is then set
	 * to true, so later populateSeedData calls skip seed files, and the worker enters CONFIG.
	 */
	private synchronized void startActivity(Person user) {
		
		isReentry = false;
		log(Level.FINE, "Setting Reentry to = " + isReentry);
		this.configDataNoSubmittedData = null;
		this.configDataPreviouslySubmittedData = null;
		
		this.seedDataList.clear();
		equationData = null;
		ActivityData activityData = Application.getInstance().getGui().getActivities().getActivityData();
		this.activityType = activityData.getActivityConfiguration().getActivityType();
		
		boolean alreadySubmitted = activityData.containsCurrentUserData(user);
		boolean buildNoSubmitted = !alreadySubmitted;
		
		populateSeedData();
		
		sendStartMCA(buildNoSubmitted);
		isReentry = true;
		log(Level.FINE, "Setting Reentry to = " + isReentry);
		setState(State.CONFIG);
		
	}
	
	/**
	 * The finally block guarantees INIT and isReentry false even when the STOP send throws. In
	 * INIT, checkStateResend then resends STOP after each packet.
	 */
	private synchronized void stopActivity() throws SocketException {
		this.seedDataList.clear();
		try {
			sendStopMCA();
			
		} finally {
			isReentry = false;
			log(Level.FINE, "Setting Reentry to = " + isReentry);
			setState(State.INIT);
		}
	}
	
	private synchronized void pauseActivity() {
		sendPauseMCA();
		// Set after the send regardless of its outcome, so checkStateResend keeps resending.
		paused = true;
	}
	
	private synchronized void resumeActivity() {
		sendResumeMCA();
		paused = false;
	}
	
	/**
	 * resends the pause when the activity is active and paused, or the stop
	 * when the worker is in the init state
	 */
	private void checkStateResend() {
		// Only the ACTIVE-and-paused and INIT cases send anything; CONFIG sends nothing.
		if (State.ACTIVE.equals(state) && paused) {
			sendPauseMCA();
		} else if (State.INIT.equals(state)){
			try {
				sendStopMCA();
			} catch (SocketException exc) {
				log(Level.SEVERE, "couldn't send stop", exc);
			}
		}
	}
	
	private void log(String msg) {
		log(Level.FINEST, msg, null);
	}
	
	private void log(Level level, String msg) {
		log(level, msg, null);
	}
	
	private void log(Level level, String msg, Throwable t) {
		// The message is formatted only when the level is enabled, filling in the client address
		// and the current state name.
		if (log.isLoggable(level)) {
			log.log(level,
					LOGFMT.format(new String[] { clientAddress.toString(),
							state.toString(), msg }), t);
		}
	}
	
	/**
	 * Created by processData for one completed variable. update routes it by the current activity
	 * type: LIST, CURSOR and FORM go through receiveListData at offset 2, EQUATION goes to the
	 * device handler, and any other type is ignored.
	 */
	private class ActivityDataUpdater {
		ClassSession session;
		NavstackAddress addr;
		DeviceFile tiData;
		byte[] dataBlock;
		
		private ActivityDataUpdater(ClassSession session, 
				NavstackAddress addr, DeviceFile tiData, byte[] dataBlock) {
			this.session = session;
			this.addr = addr;
			this.tiData = tiData;
			this.dataBlock = dataBlock;
		}
		
		public void update() {
			Person user = getUser();
			ActivityConfiguration config = 
				Application.getInstance().getGui().getActivities().getActivityData().getActivityConfiguration();
			ActivityType type = config.getActivityType();
			
			switch(type) {
			case LIST:
				processListData(false, user);
				break;
			case CURSOR:
				this.processListData(true, user);
				break;
			case FORM:
				processFormData(user);
				break;
			case EQUATION:
				processEquationData(user);
				break;
			}	
		}	
		
		private void processEquationData(Person who) {
			DBUSDeviceCode codeFrom = 
			SelectionManager.getAppSelectionManager().
				getSelectedClassPeriod().getDeviceCode();

			DeviceActivityHandler handler = 
				(DeviceActivityHandler)activityHandlers.get(codeFrom);
			
			// The user passed on comes from getUser, the same source update used for who.
			handler.processEquationData(codeFrom, getUser(), tiData, dataBlock);
		}
		
		private void processListData(boolean cursor, Person who) {
			TupleGroup tupleGroup;
			ActivityConfiguration config = 
				Application.getInstance().getGui().getActivities().getActivityData().getActivityConfiguration();
			
			// CURSOR data goes to the cursor group unchanged, while LIST data first clears the
			// user's drop points.
			if (cursor) {
				tupleGroup = 
					config.getCursorConfiguration().getCollectListGroup();
			} else {
				/* clear the drop points before the list data is added */
				Application.getInstance().getGui().getActivities().getActivityData().requestClearDropPoints(who);
				
				tupleGroup = 
					config.getListConfiguration().getCollectListGroup();
			}
		
		
		
		List tuples = ActivityConfigurationFormatter.receiveListData(cursor,
				tupleGroup, who, tiData.getObjectName(), dataBlock, 2);
		
			Application.getInstance().getGui().getActivities().getActivityData().addUserTuples(tuples);
		}
		
		private void processFormData(Person who) {
			log.finer(String.format("[%s] processing complete form data.", who));
			
			List tuples = ActivityConfigurationFormatter.receiveListData(false, 
				Application.getInstance().getGui().getActivities().getActivityData().
				getActivityConfiguration().getFormConfiguration().getCollectListGroup(),
																	who, 
				tiData.getObjectName(), dataBlock, 2);
			
			// A null result from receiveListData counts as incomplete form data, and nothing is
			// added.
			if (tuples != null) {
				Application.getInstance().getGui().getActivities().getActivityData().addUserTuples(tuples);
			} else {
				log(Level.FINE, "received partial form data");
			}
		}
	}
	
	/**
	 * Sends a prepared set of device files through sendData. It always targets the client address
	 * on ACT_PORT; the stored addr does not change that.
	 */
	private class CursorPointsUpdater {
		private DeviceFile [] tiData;
		private NavstackSocketAddress addr;
		
		private CursorPointsUpdater(DeviceFile [] tiData, NavstackSocketAddress addr) {
			this.tiData = tiData;
			this.addr = addr;
		}
		
		public void update() {
			// Catches Throwable, so a failed sender start is only logged and the worker keeps
			// running.
			try {
				sendData(tiData);
			} catch (Throwable t) {
				log(Level.FINE, "can't send cursor points", t);
			}
		}
	}
		
	
}
