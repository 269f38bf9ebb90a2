/*
 * Keeps one outgoing queue per class participant and turns teacher actions (send, collect, delete)
 * into ParticipantQueueItems that the queues hold until devices sync. Each file in a batch becomes
 * one ClassQueueHistoryElement in the class queue history model, and every item made for it
 * carries that element's id. A send of an .edc file first copies it into a dated sent-history
 * folder, rewrites its runtime parameters, converts it to an appvar and queues the appvar. When
 * force is set, the recipients' live sessions are pinged on background threads, and PingCheck then
 * sends a key, a sync message or a dbus force. LoginCheck, registered on ClassSession, repeats the
 * sync on login for users whose queue still holds a forced item.
 */
package com.ti.eps.nav.host.model.queue;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.InvalidDeviceFileException;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.content.dataModel.DataModelFactory;
import com.ti.eps.content.dataModel.DocumentDataModel;
import com.ti.eps.content.dataModel.EDCCompatabilityException;
import com.ti.eps.content.dataModel.qti.QTIParsingException;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;
import com.ti.eps.nav.host.model.device.TI83PlusKeycodes;
import com.ti.eps.nav.host.model.device.playerservices.IConvert;
import com.ti.eps.nav.host.model.device.playerservices.PSModule;
import com.ti.eps.nav.host.model.device.playerservices.PlayerServicesException;
import com.ti.eps.nav.host.model.device.playerservices.RuntimeParamObj;
import com.ti.eps.nav.host.model.device.playerservices.TIDeviceNotSupportedException;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.service.MessageFactory;
import com.ti.eps.nav.host.service.MessageService;
import com.ti.eps.nav.host.service.NetworkUtils;
import com.ti.eps.nav.host.service.PingDevice;
import com.ti.eps.nav.host.service.SyncService;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.SessionUtils;
import com.ti.eps.nav.host.session.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueManager {
	private static final Logger LOG = Logger.getLogger("QueueManager");

	/**
	 * Maps each lowercased username to its ParticipantQueue, so lookups ignore case. createQueue
	 * and getQueue lock this map itself while they read or change it.
	 */
	private final Map participantQueueMap;
	private final ClassPeriod classPeriod;
	private final LoginCheck loginCheck;
	
	/**
	 * Converter for the period's device code. It stays null when PSModule rejects that code, and
	 * the .edc-to-appvar step in getAppVarFromEDC depends on it.
	 */
	private IConvert playerServices;

	/**
	 * Value passed as argument 3 of destination filename formats. It starts at 1 and goes up once
	 * for each history-element name and once for each queued recipient. Example: one collect for
	 * two users, starting at 1, uses 1 for the history name and 2 and 3 for the users, and leaves
	 * 4 for the next call. Users whose queue is missing are skipped before the increment, so they
	 * use no number.
	 */
	private int autoNum = 1;

	/**
	 * The LoginCheck constructor adds itself as a ClassSession listener, so logins reach this
	 * manager from the moment it is built. If the device is not supported, the error is logged and
	 * construction still finishes with playerServices left null.
	 */
	public QueueManager(ClassPeriod c) {
		participantQueueMap = new HashMap();
		this.classPeriod = c;
		this.loginCheck = new LoginCheck(this);
		
		PSModule psModule = new PSModule();
		try {
			playerServices = psModule.getDeviceObject(classPeriod.getDeviceCode());
		} catch (TIDeviceNotSupportedException e) {
			LOG.severe("TIDeviceNotSupportedException: Will not be able to convert and send edc files");
		}
		
		createQueues(classPeriod);
	}

	/**
	 * Works on a copy of the period's people list, so changes made to that list during the loop
	 * cannot disturb the iteration. People without user info get no queue. Two usernames that
	 * differ only in case map to one key, and the later queue replaces the earlier one.
	 */
	private void createQueues(ClassPeriod classPeriod) {
		Person teacher = null;
		UserSession actingTeacher = null;
		List participants;

		participants = classPeriod.getPeople();

		List participantsCopy = new ArrayList(participants);

		synchronized (participantQueueMap) {
			for (int i = 0; i < participantsCopy.size(); i++) {
				Person p = (Person) participantsCopy.get(i);

				if (p.getUserInfo() != null) {
					createQueue(p.getUserInfo().getUserName());
				}
			}
		}
	}

	/**
	 * put replaces any queue already stored under the same lowercase name, and its items go with
	 * it. getQueue only calls this after it has found no queue under that name.
	 */
	private void createQueue(String userName) {
		synchronized (participantQueueMap) {
			ParticipantQueue queue = new ParticipantQueue(userName);
			participantQueueMap.put(userName.toLowerCase(), queue);
		}

		LOG.finest("Created queue for:" + userName);
	}

	/**
	 * Finding and creating happen under one lock on the map, so two threads cannot each create a
	 * queue for the same name. A name that has no queue and is not in the current class session
	 * returns null, and every caller in this class skips that user.
	 */
	public ParticipantQueue getQueue(String userName) {
		ParticipantQueue queue;
		synchronized (participantQueueMap) {
			queue = (ParticipantQueue) participantQueueMap.get(userName
					.toLowerCase());
			if (queue == null && isUsernameInCurrentClass(userName)) {
				// create the queue on demand for class members that have none yet
				createQueue(userName);
				queue = (ParticipantQueue) participantQueueMap.get(userName
						.toLowerCase());
			}
		}
		return queue;
	}

	/**
	 * Counts participant queues, not the items inside them.
	 */
	public int getSize() {
		return participantQueueMap.size();
	}

	/**
	 * Sends to all usernames of the current class session, with no runtime parameters.
	 */
	public ParticipantQueueItem[] addToQueue(File[] files, boolean force) {
		return addToQueue(files, getUsernamesInCurrentClass(), force);
	}
	
	public ParticipantQueueItem[] addSendActionToQueue(File[] files, RuntimeParamObj [] paramObj, boolean force) {
		return addToQueue(files, paramObj, getUsernamesInCurrentClass(), force);
	}	

	public ParticipantQueueItem[] addToQueue(File[] files, List usernames, boolean force) {
		return addToQueue(files, null, usernames, force);
	}
	
	/**
	 * paramObj runs in parallel with files, so when it is given, paramObj[i] describes files[i].
	 * Each file becomes one history element listing all usernames, plus one item for each username
	 * that has a queue. The returned array holds the items in file order, then username order.
	 */
	public ParticipantQueueItem[] addToQueue(File[] files, RuntimeParamObj[] paramObj, List usernames, boolean force) {
		ParticipantQueueItem item;
		// for each username,
		// create a ParticipantQueueItem
		List items;
		File file = null;
		ParticipantQueue queue;

		items = new ArrayList();

		List queueElements = new ArrayList(files.length);
		String internalName = null;
		boolean hasParams = false;
		
		// A null array and an empty array both mean no parameters, so each file's internal name is
		// then read from the device file itself.
		if (paramObj != null && paramObj.length > 0) {
			hasParams = true;
		}
		
		ClassQueueHistoryModel model = Application.getInstance()
				.getHostModelManager().getClassQueueHistoryModel();

		LOG.finest("Number of files selected to add to Q:" + files.length);

		for (int i = 0; i < files.length; i++) {
			String filename;

			file = files[i];

			filename = file.getName();

			// The extension test ignores case, so a name such as "Quiz.EDC" takes the conversion
			// branch.
			if (!filename.toLowerCase().endsWith(".edc")) {
				// If the file has no parameters and fails to parse, the internal name stays "" but
				// the file is still recorded and queued.
				internalName = "";
				if (hasParams) {
					internalName = paramObj[i].getInternalName();
				}
				else {
					// Convert to token string
					try {
						internalName = TiCalc.parseDeviceFile(file).getName().toStringSC();
					} catch (IOException e) {
						LOG.log(Level.SEVERE, "Device file is invalid:"+file.getAbsolutePath(), e);
					}
				}
				
				// Recent-file entries are stored as "internalName|fileName".
				Application.getInstance().getPropertyManager().addRecentHostFile(ClassSession.getCurrent().getPeriod(), ClassQueueHistoryElement.ACTION_SEND_FILE, internalName + "|" + file.getName());
			}
			else {
				File appVarFile = null;
				// Do edc to appvar conversion here and update values accordingly
				
				internalName = null;
				try {
					// Later steps work on the copy in the sent-history folder, so
					// updateRuntimeParams rewrites the copy and the file the user picked is left
					// unchanged.
					file = saveFileToSentHistory(file);
					
					if (hasParams) {
						// Update the memory location and the runtime params
						paramObj[i].setMemoryType((byte)0x80);
						updateRuntimeParams(file, paramObj[i]);
						appVarFile = getAppVarFromEDC(file, paramObj[i]);	
						internalName = paramObj[i].getInternalName();
					}
					else {
						RuntimeParamObj tmpParamObj = new RuntimeParamObj();
						tmpParamObj.setMemoryType((byte)0x80);
						appVarFile = getAppVarFromEDC(file, tmpParamObj);
						// With no parameters, the internal name is read from the header of the
						// appvar that was just written.
						try {
							internalName = TiCalc.parseDeviceFile(appVarFile).getName().toString();	
						} catch (InvalidDeviceFileException e) {
							LOG.severe("Invalid appvar file for edc:"+appVarFile.getAbsolutePath());
						}
					}
					
					// The copy can carry a unique name when the sent-history folder already held
					// one with the same name, so the display name is taken from the copy.
					filename = file.getName();
				} catch (Exception e) {
					ErrorUtils.showError("addToQueue.error", files[i]
							.getAbsolutePath(), e);
					LOG.log(Level.SEVERE, "Add2Queue:" + files[i].getAbsolutePath(), e);
					continue;
				} 
				
				Application.getInstance().getPropertyManager().addRecentHostFile(ClassSession.getCurrent().getPeriod(), ClassQueueHistoryElement.ACTION_SEND_FILE, internalName + "|" + file.getName());
				
				// From here on, the queued items and the history path point at the converted
				// appvar, while filename still holds the copy's .edc name for display.
				file = appVarFile;
			}

			ClassQueueHistoryElement historyElement = new ClassQueueHistoryElement(
					ClassQueueHistoryElement.ACTION_SEND_FILE, filename,
					file.getAbsolutePath(), usernames, 0);
			historyElement.setForced(force);

			for (Iterator j = usernames.iterator(); j.hasNext();) {
				// get the username
				String userName = (String) j.next();

				// get the queue for the username
				queue = getQueue(userName);
				if (queue == null) {
					LOG.info("Add2Queue: Queue not found for:" + userName);
					continue;
				}

				// With parameters, the item also carries a token string built from the internal
				// name for the period's device code, plus the memory type, so both reach the
				// device.
				if (hasParams) {
					int memoryType = paramObj[i].getMemoryType().intValue();
					
					// Convert to token string
					TokenString ts = TiCalc.newTokenString(ClassSession.getCurrent().getPeriod().getDeviceCode(), paramObj[i].getInternalName());

					item = new ParticipantQueueItem(
							ClassQueueHistoryElement.ACTION_SEND_FILE,
							userName, file, ts, memoryType, force);
				} 
				else {
					item = new ParticipantQueueItem(
							ClassQueueHistoryElement.ACTION_SEND_FILE,
							userName, file, force);
				}

				// All items made from one file share this history element's id.
				item.setQueueElementId(historyElement.getElementId());

				queue.add(item);

				LOG.info("Queued file:" + files[i].getName() + " to:"
						+ queue.getUserName());

				items.add(item);
			}// end of for usernames

			queueElements.add(historyElement);
		}// end of for files

		// Rows are added once, after the loop, so only files that got through conversion appear in
		// the history.
		model.addRows(queueElements);

		// Forcing happens after every item is queued, because the ping thread only acts on queues
		// whose hasForcedItem is already true.
		if (force) {
			forceToSync(usernames);
		}

		ParticipantQueueItem retval[] = new ParticipantQueueItem[items.size()];

		retval = (ParticipantQueueItem[]) items.toArray(retval);

		return retval;
	}

	/**
	 * Rebuilds, for each recipient of a history element, an item with the same action, target,
	 * forced flag and element id, and asks that user's queue to remove it. Delete and collect
	 * items are rebuilt only when the object name is a DeviceString. Other cases produce no item,
	 * and that recipient is skipped.
	 */
	public void removeFromQueue(ClassQueueHistoryElement classQueueElem) {
		List usernames = classQueueElem.getRecipientList();

		// If usernames is null or empty, no need to do anything.
		if ((null == usernames) || (0 >= usernames.size())) {
			return;
		}

		File file = null;
		ParticipantQueue queue;

		for (Iterator j = usernames.iterator(); j.hasNext();) {

			ParticipantQueueItem item = null;
			int action = classQueueElem.getAction();
			String userName = (String) j.next();
			boolean isForce = classQueueElem.isForced();

			if (action == ClassQueueHistoryElement.ACTION_SEND_FILE) {
				file = new File(classQueueElem.getPathFilename());
				item = new ParticipantQueueItem(action, userName, file, isForce);
			} else if (action == ClassQueueHistoryElement.ACTION_DELETE_FILE) {
				if (classQueueElem.getObjectName() instanceof DeviceString) {
					item = new ParticipantQueueItem(action, userName, null,
							(DeviceString) classQueueElem.getObjectName(),
							null, isForce);
				}
			} else if (action == ClassQueueHistoryElement.ACTION_COLLECT_FILE) {
				if (classQueueElem.getObjectName() instanceof DeviceString) {
					// A rebuilt collect item has no destination file and no data type, unlike the
					// items that addCollectActionToQueue creates.
					item = new ParticipantQueueItem(action, userName, null,
							(DeviceString) classQueueElem.getObjectName(),
							null, isForce);
				}
			}

			if (null == userName || null == item)
				continue;

			item.setQueueElementId((classQueueElem.getElementId()));

			// get the queue for the username
			queue = getQueue(userName);
			if (queue == null) {
				continue;
			}

			queue.removeFromQueue(item);
		}
	}

	/**
	 * The default format places the collected file in the period's unsolicited-file folder as
	 * username-variable.extension, using arguments 0, 2 and 4. With user "amy" and variable "A",
	 * that gives "...\amy-A." followed by the data type's extension.
	 */
	public ParticipantQueueItem[] addToQueue(DeviceFileSelection file, boolean force) throws QueueException
	  {
		  File unsolicitedLocationFile = 
		  Application.getInstance().getPropertyManager().getUnsolicitedFileLocation
		  (ClassSession .getCurrent().getPeriod()); 
		  String destFilenameFormat =
		  unsolicitedLocationFile.getAbsolutePath() + "\\{0}-{2}.{4}";
		  return addToQueue(file, destFilenameFormat, force); 
		}

	/**
	 * Collects from every person in the current period's roster.
	 */
	public ParticipantQueueItem[] addToQueue(DeviceFileSelection file, String destFilenameFormat, boolean force) throws QueueException {

		return addToQueue(file, participantsToUsernames(ClassSession
				.getCurrent().getPeriod().getPeople()), destFilenameFormat, force);
	}
	
	/**
	 * destinationFilenameFormat runs in parallel with files, one format per file. Null or empty
	 * files or participants throw IllegalArgumentException before anything is queued.
	 * checkRestricted runs per file inside the loop, so a restricted file at a later index throws
	 * after earlier files' items are already in queues but before any history row is added.
	 */
	public ParticipantQueueItem[] addCollectActionToQueue(
			DeviceFileSelection[] files, List participants,
			String[] destinationFilenameFormat, boolean force)
			throws QueueException {
		if (files == null || files.length == 0 || participants == null
				|| participants.size() == 0) {
			throw new IllegalArgumentException(
					"Invalid arguments either files or participants");
		}

		List items = new ArrayList();

		// Group items into one history element
		List queueElements = new ArrayList(files.length);

		List participantUserNames = participantsToUsernames(participants);

		ClassQueueHistoryModel model = Application.getInstance()
				.getHostModelManager().getClassQueueHistoryModel();

		for (int i = 0; i < files.length; i++) {

			checkRestricted(files[i]);

			DeviceString tokenString = files[i].getName();
			DBUSDataType dataType = files[i].getDataType();
			String extension = dataType.getExtension();

			// The history row stands for all recipients, so the name, last-name and first-name
			// arguments are filled with the literal placeholders "USERNAME", "LAST" and "FIRST".
			String formattedString = java.text.MessageFormat.format(
					destinationFilenameFormat[i], new Object[] { "USERNAME",
							"TI-83P", tokenString.toAscii(),
							new Integer(autoNum),
							extension, "LAST", "FIRST" });

			// Increment the autonumbering.
			autoNum++;

			Application.getInstance().getPropertyManager().addRecentFile(
					ClassSession.getCurrent().getPeriod(),
					ClassQueueHistoryElement.ACTION_COLLECT_FILE, files[i]);

			ClassQueueHistoryElement historyElement = new ClassQueueHistoryElement(
					ClassQueueHistoryElement.ACTION_COLLECT_FILE, tokenString,
					formattedString, participantUserNames, 0);
			historyElement.setForced(force);

			for (int j = 0; j < participants.size(); j++) {
				Person p = (Person) participants.get(j);
				// As in the delete path, skip people without user info.
				if (p.getUserInfo() == null) {
					continue;
				}
				String userName = p.getUserInfo().getUserName();

				// get the queue for the username
				ParticipantQueue queue = getQueue(userName);
				if (queue == null) {
					LOG.info("Add2Queue: Queue not found for:" + userName);
					continue;
				}

				// A teacher gets the localized word for "teacher" as last name and an empty first
				// name, so a format using {6} gives nothing for teachers.
				String firstName = "";
				String lastName = "";

				// Populate firstname and lastname based on whether the
				// person is a
				// teacher or not.
				if (p instanceof Teacher) {
					lastName = MessageUtils
							.lookupMessage("teacher");
				} else {
					firstName = p.getFirstName();
					lastName = p.getLastName();
				}

				// Each recipient's own destination path uses the real username, names and the next
				// autoNum, so two users never receive the same path from one format that includes
				// {0} or {3}.
				String destFilename = java.text.MessageFormat.format(
						destinationFilenameFormat[i], new Object[] { userName,
								"TI-83P", tokenString.toAscii(),
								new Integer(autoNum), extension, lastName,
								firstName });

				// Increment the autonumbering.
				autoNum++;

				File destFile = new File(destFilename);
				// make directory if one does not exist
				File dir = new File(destFile.getParent());
				// Creates any missing folders along the destination path so the collected file has
				// somewhere to go.
				dir.mkdirs();

				ParticipantQueueItem item = new ParticipantQueueItem(
						ClassQueueHistoryElement.ACTION_COLLECT_FILE, userName,
						destFile, tokenString, dataType, force);

				item.setQueueElementId(historyElement.getElementId());

				queue.add(item);

				LOG.info("Queued file:" + tokenString.toAsciiSC() + " to:"
						+ userName);

				items.add(item);
			}

			// One history element per file, even when no participant had a queue.
			queueElements.add(historyElement);
		}

		model.addRows(queueElements);

		// Only participants who have a live user session are pinged. The rest are handled by
		// LoginCheck when they log in.
		if (force) {
			forceToSync(participantUserNames);

		}

		ParticipantQueueItem retval[] = new ParticipantQueueItem[items.size()];

		retval = (ParticipantQueueItem[]) items.toArray(retval);

		return retval;

	}

	/**
	 * Add a collect command to the queue
	 * 
	 * @param file
	 *            The file to be collected.
	 * @param usernames
	 *            The usernames to collect the file from.
	 * @param destinationFilenameFormat
	 *            A format string used to form the name+path of the destination
	 *            file, and any subfolders needed to support this path. The form
	 *            of this string is defined by the javadoc for
	 *            MessageFormat.format(String, Object[]); MessageFormat arguments
	 *            will be: 0:username 1:platform string ("TI-83P") 2:variable
	 *            name 3:index 4:file extension 5:last name 6:first name.
	 * @param force
	 *            Whether the recipients are forced to sync.
	 * 
	 * @return the queued items
	 * @throws QueueException
	 */
	public ParticipantQueueItem[] addToQueue(DeviceFileSelection file,
			List usernames, String destinationFilenameFormat, boolean force)
			throws QueueException {
		// The restricted check comes first, so a restricted file throws QueueException with
		// nothing recorded or queued.
		checkRestricted(file);

		ParticipantQueueItem item;
		// for each username,
		// create a ParticipantQueueItem
		List items;
		ParticipantQueue queue;

		items = new ArrayList();

		ClassQueueHistoryModel model = Application.getInstance()
				.getHostModelManager().getClassQueueHistoryModel();

		DeviceString tokenString = file.getName();
		DBUSDataType dataType = file.getDataType();
		String extension = dataType.getExtension();

		String formattedString = java.text.MessageFormat.format(
				destinationFilenameFormat, new Object[] { "USERNAME", "TI-83P",
						tokenString.toAscii(), new Integer(autoNum),
						extension, "LAST", "FIRST" });

		// Increment the autonumbering.
		autoNum++;

		Application.getInstance().getPropertyManager().addRecentFile(
				ClassSession.getCurrent().getPeriod(),
				ClassQueueHistoryElement.ACTION_COLLECT_FILE, file);

		ClassQueueHistoryElement historyElement = new ClassQueueHistoryElement(
				ClassQueueHistoryElement.ACTION_COLLECT_FILE, tokenString,
				formattedString, usernames, 0);

		for (int i = 0; i < usernames.size(); i++) {

			String userName = (String) usernames.get(i);
			
			// Names for the format come from the roster entry for this username, with no teacher
			// special case as in addCollectActionToQueue.
			Person p = Application.getInstance().getHostModelManager()
					.getRoster().getParticipantById(userName);

			// get the queue for the username
			queue = getQueue(userName);
			if (queue == null) {
				LOG.info("Add2Queue: Queue not found for:" + userName);
				continue;
			}
			
			String destFilename = java.text.MessageFormat.format(
					destinationFilenameFormat, new Object[] { userName,
							"TI-83P", tokenString.toAscii(),
							new Integer(autoNum), extension, p.getLastName(),
							p.getFirstName() });

			// Increment the autonumbering.
			autoNum++;

			File destFile = new File(destFilename);
			// make directory if one does not exist
			File dir = new File(destFile.getParent());
			dir.mkdirs();

			
			item = new ParticipantQueueItem(
					ClassQueueHistoryElement.ACTION_COLLECT_FILE, userName,
					destFile, tokenString, dataType, force);

			item.setQueueElementId(historyElement.getElementId());

			queue.add(item);

			LOG.info("Queued file:" + tokenString.toAsciiSC() + " to:"
					+ userName);

			items.add(item);
		}

		// The whole selection is recorded as a single history row.
		model.addRow(historyElement);

		if (force) {
			forceToSync(usernames);

		}

		ParticipantQueueItem retval[] = new ParticipantQueueItem[items.size()];

		retval = (ParticipantQueueItem[]) items.toArray(retval);

		return retval;
	}

	/**
	 * Add a delete command to the queue. Operates on all participants in the
	 * class.
	 * 
	 * @param files
	 * @param force
	 * @return the queued items
	 */

	public ParticipantQueueItem[] addDeleteActionToQueue(
			DeviceFileSelection[] files, boolean force) throws QueueException {
		// Deletes from every person in the current period's roster.
		return addDeleteActionToQueue(files, ClassSession.getCurrent()
				.getPeriod().getPeople(), force);
	}

	/**
	 * Add a delete command to the queue. Operates on all participants passed
	 * in.
	 * 
	 * @param files
	 * @param participants
	 * @param force
	 * @return the queued items
	 */

	public ParticipantQueueItem[] addDeleteActionToQueue(
			DeviceFileSelection[] files, List participants, boolean force)
			throws QueueException {
		ParticipantQueueItem item;

		// Null or empty arguments throw IllegalArgumentException before anything is recorded.
		if (files == null || files.length == 0 || participants == null
				|| participants.size() == 0) {
			throw new IllegalArgumentException(
					"Invalid arguments either files or participants");
		}
		List items = new ArrayList();

		// Group items into one history element
		List queueElements = new ArrayList(files.length);
		List failures = new ArrayList(2);

		// Capture usernames for use in syncing.
		List usernames = new ArrayList();

		DeviceString tokenString;
		DBUSDataType dataType;
		ParticipantQueue queue;
		Person p;

		ClassQueueHistoryModel model = Application.getInstance()
				.getHostModelManager().getClassQueueHistoryModel();

		for (int i = 0; i < files.length; i++) {
			// Like the collect path, a restricted file at a later index throws after earlier files
			// are queued but before their rows reach the model.
			checkRestricted(files[i]);

			// Window range, zoom window and table setup entries are skipped without notice: no
			// history, no items, and nothing in the returned array for them.
			if (!isDeviceSettingFile(files[i])) {
				tokenString = null;
				dataType = null;

				boolean proceed = true;

				if (proceed) {
					tokenString = files[i].getName();
					dataType = files[i].getDataType();
				}

				Application.getInstance().getPropertyManager().addRecentFile(
						ClassSession.getCurrent().getPeriod(),
						ClassQueueHistoryElement.ACTION_DELETE_FILE, files[i]);

				// A delete has no local file, so the history path is "".
				ClassQueueHistoryElement historyElement = new ClassQueueHistoryElement(
						ClassQueueHistoryElement.ACTION_DELETE_FILE,
						tokenString, "", participantsToUsernames(participants),
						0);

				// set a flag on queue element, if we force it or not
				historyElement.setForced(force);

				for (int j = 0; j < participants.size() && proceed; j++) {
					p = (Person) participants.get(j);

					// Skip people without user info.
					if (p.getUserInfo() == null) {
						continue;
					}

					String userName = p.getUserInfo().getUserName();
					// Capture the first usernames
					if (queueElements.isEmpty()) {
						usernames.add(userName);
					}
					// get the queue for the username
					queue = getQueue(userName);
					if (queue == null) {
						LOG.info("Delete- Add2Queue: Queue not found for:"
								+ userName);
						continue;
					}

					item = new ParticipantQueueItem(
							ClassQueueHistoryElement.ACTION_DELETE_FILE,
							userName, tokenString, dataType, force);

					item.setQueueElementId(historyElement.getElementId());
					queue.add(item);

					LOG.info("Queued file:" + tokenString.toAsciiSC() + " to:"
							+ userName);

					items.add(item);
				}

				if (proceed) {
					queueElements.add(historyElement);
				} else {
					failures.add(historyElement);
				}
			}
		}

		model.addRows(queueElements);

		// Forcing is skipped when every file was a device setting, since nothing was queued.
		if (force && queueElements.size() > 0) {
			forceToSync(usernames);
		}

		ParticipantQueueItem retval[] = new ParticipantQueueItem[items.size()];

		retval = (ParticipantQueueItem[]) items.toArray(retval);

		return retval;
	}

	/**
	 * Add a delete command to the queue.
	 * 
	 * @param file
	 * @param usernames
	 * @param force
	 * @return the queued items
	 */

	public ParticipantQueueItem[] addToQueue(DeviceFileSelection file,
			List usernames, boolean force) throws QueueException {
		// Despite its overload name, this queues a delete of one device file for the given
		// usernames. A restricted file throws before anything is recorded.
		checkRestricted(file);

		ParticipantQueueItem item;
		List items;
		ParticipantQueue queue;

		items = new ArrayList();

		DeviceString tokenString;
		DBUSDataType dataType;

		ClassQueueHistoryModel model = Application.getInstance()
				.getHostModelManager().getClassQueueHistoryModel();

		tokenString = file.getName();
		dataType = file.getDataType();

		Application.getInstance().getPropertyManager().addRecentFile(
				ClassSession.getCurrent().getPeriod(),
				ClassQueueHistoryElement.ACTION_DELETE_FILE, file);

		// One history row for the file, listing every username passed in, including those whose
		// queue is missing.
		ClassQueueHistoryElement historyElement = new ClassQueueHistoryElement(
				ClassQueueHistoryElement.ACTION_DELETE_FILE, tokenString, "",
				usernames, 0);

		for (int j = 0; j < usernames.size(); j++) {
			String userName = (String) usernames.get(j);
			// get the queue for the username
			queue = getQueue(userName);
			if (queue == null) {
				LOG.info("Delete- Add2Queue: Queue not found for:" + userName);
				continue;
			}

			item = new ParticipantQueueItem(
					ClassQueueHistoryElement.ACTION_DELETE_FILE, userName,
					tokenString, dataType, force);

			item.setQueueElementId(historyElement.getElementId());
			queue.add(item);

			LOG.info("Queued file:" + tokenString.toAsciiSC() + " to:"
					+ userName);

			items.add(item);
		}

		model.addRow(historyElement);
		if (force) {
			forceToSync(usernames);
		}

		ParticipantQueueItem retval[] = new ParticipantQueueItem[items.size()];

		retval = (ParticipantQueueItem[]) items.toArray(retval);

		return retval;
	}

	/**
	 * Return a list of all usernames present in the current class.
	 * 
	 * @return A list of String objects representing usernames, or null if a
	 *         session is not active.
	 */
	public static List getUsernamesInCurrentClass() {
		if (null != ClassSession.getCurrent()) {
			return participantsToUsernames(ClassSession.getCurrent()
					.getPeriod().getPeople());
		} else {
			return null;
		}
	}

	/**
	 * A person whose user info is missing makes getUserInfo().getUserName() throw. The exception
	 * is printed and that person is skipped, so the result can be shorter than the input. The
	 * order of the participants is kept.
	 */
	public static List<String> participantsToUsernames(List participants) {
		Person p;

		List usernames = new ArrayList(participants.size());

		for (Iterator i = participants.iterator(); i.hasNext();) {
			p = (Person) i.next();
			try {
				usernames.add(p.getUserInfo().getUserName());
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}

		return usernames;
	}

	/**
	 * Case-insensitive match against the current session's usernames. With no session, the list is
	 * null and the answer is false.
	 */
	private boolean isUsernameInCurrentClass(String userName) {
		boolean result = false;

		List usernames = getUsernamesInCurrentClass();
		if (null == usernames) {
			return result;
		}

		for (Iterator i = usernames.iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (name.equalsIgnoreCase(userName)) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Reads the .edc document, applies only the non-null parameters to its first child, and writes
	 * the file back only if at least one of them was set. Every failure is caught and logged, so
	 * the caller goes on with whatever is on disk.
	 */
	private void updateRuntimeParams(File file, RuntimeParamObj param) {
		DocumentDataModel m = null;
		InputStream is = null;
		OutputStream os = null;
		boolean needsWriting = false;
		
		try {
			is = new FileInputStream(file);

			try {
				m = DataModelFactory.unmarshallDocumentData(is);
				// The input stream is closed right after parsing, before the same file is deleted
				// and rewritten below.
				is.close();

				// update all runtime parameters that are set in param
				if (param.getStackType() != null) {
					// Stack type 1 maps to document type 1. Any other non-null value maps to 0.
					if (param.getStackType().intValue() == 1) {
						m.getChild(0).setType(1);	
					}
					else {
						m.getChild(0).setType(0);
					}
					
					needsWriting = true;
				}		
				
				if (param.getInternalName() != null) {
					m.getChild(0).setAppVarName(param.getInternalName());
					needsWriting = true;
				}

				if (param.getMemoryType() != null) {
					// set the memory location to match where the file is stored
					if ((param.getMemoryType().intValue() & 0xFF) == 0x80) {
						m.getChild(0).setMemoryLocation(2);
					}			
					else {
						m.getChild(0).setMemoryLocation(1);
					}
					
					needsWriting = true;
				}
				
				if (needsWriting) {
					try {
						// The old file is deleted first so the rewritten document replaces it
						// rather than being mixed with it.
						if (file.exists()) {
							file.delete();
						}
						os = new FileOutputStream(file);
						m.marshall(os, false);
						os.close();		
					}
					catch (FileNotFoundException fe) {
						LOG.severe("FileNotFoundException while writing:"+file.getAbsolutePath());
					} catch (IOException e) {
						LOG.severe("IOException while writing:"+file.getAbsolutePath());
					} 
				}
			} catch (IOException e) {
				LOG.severe("IOException while parsing:"+file.getAbsolutePath());
			} catch (QTIParsingException e) {
				LOG.severe("QTIParsingException while parsing:"+file.getAbsolutePath());
			} catch (EDCCompatabilityException e) {
				LOG.severe("EDCCompatabilityException while parsing:"+file.getAbsolutePath());
			}
		} catch (Exception e) {
			LOG.severe("Exception while parsing:"+file.getAbsolutePath());
		}
	}
	
	
	/**
	 * Returns null for a null or missing source. Otherwise the copy goes into a folder tree: the
	 * sentHistoryPath system property, or the data directory plus "/Sent LearningCheck Files" when
	 * the property is unset or empty, then the class period's name when a session is open, then a
	 * folder for the current day.
	 */
	private File saveFileToSentHistory(File srcFile) throws FileNotFoundException, IOException {
		if (null == srcFile || !srcFile.exists()) {
			LOG.severe("Cannot save invalid file to sent history");
			return null;
		}
	  
	  
		String historyPath = System.getProperty("sentHistoryPath");

		LOG.finest("Sent History Path from registry:"+historyPath);
		
		if (historyPath == null || historyPath.length() == 0) {
			historyPath = Application.getInstance().getDataDirectory().getAbsolutePath()+"/Sent LearningCheck Files";
			LOG.finest("Setting Sent History Path to be:"+historyPath);
		}
		
		StringBuffer buf = new StringBuffer(historyPath);
		
		if (ClassSession
				.getCurrent() != null) {
			buf
					.append("/");
			buf
					.append(ClassSession
							.getCurrent()
							.getPeriod()
							.getName().getName());
			
			// update last modified time on folder
			File classDir = new File(buf.toString());
			// Each save updates the modification time of the existing class folder. A folder that
			// does not exist yet is created further down, through mkdirs.
			if (classDir.exists() && classDir.isDirectory()) {
				classDir.setLastModified(System.currentTimeMillis());
				LOG.finest("Setting last modified time for folder:"+buf);
			}
	  }
		
		buf
				.append("/");
		
		SimpleDateFormat df = new SimpleDateFormat(
				"MMM dd yyyy");
	
	    // The date is appended to the same buffer in "MMM dd yyyy" form. The FieldPosition only
	    // receives a field's offsets and does not change the text.
	    df.format(new Date(), buf,
				new FieldPosition(3));

		LOG.finest("Saving queued file to:" + buf);

		File f = new File(buf.toString());
		// When a plain file already sits at the day-folder path, FileUtils supplies a different
		// name, and that name is created as the folder instead.
		if (f.exists()) {
			if (!f.isDirectory()) {
				LOG.finest("This is not a directory:"+f.getAbsolutePath());
				
				f = FileUtils.generateUniqueFilename(f);
				f.mkdir();
				
				LOG.finest("Created a directory to save sent file:"+f.getAbsolutePath());
			}
		}
		else {
			f.mkdirs();
		}
		
		File destFile = new File(f.getAbsolutePath()+"/"+srcFile.getName());
		// A file of the same name already in the day folder makes FileUtils pick a unique name, so
		// an earlier sent copy is not overwritten.
		if (destFile.exists()) {
			destFile = FileUtils.generateUniqueFilename(destFile);
		}

		FileUtils.filecopy(srcFile, destFile);

		LOG.finest("Copied queued file to:"+destFile.getAbsolutePath());
		
		return destFile;
	}
	
	/**
	 * The output path is the input path with its last three characters replaced: "73v" for device
	 * type 1 and "8xv" otherwise. For example, "quiz.edc" becomes "quiz.73v" or "quiz.8xv". Player
	 * services writes the appvar using the path in buf, which is read back after the call.
	 */
	private File getAppVarFromEDC(File file, RuntimeParamObj param) throws FileNotFoundException, PlayerServicesException  {
		StringBuffer buf = new StringBuffer("");
		buf.append(file.getAbsolutePath());
		
		if (classPeriod.getDeviceType() == 1) {
			buf.replace(buf.length()-3, buf.length(), "73v");
		}
		else {
			buf.replace(buf.length()-3, buf.length(), "8xv");
		}
		
		int approxsize = playerServices.QTI2appvarandSave(file.getAbsolutePath(), buf, param, false);
		
		LOG.finest("Appvar is at:"+buf);		
		LOG.finest("Appvar approx size:"+approxsize);

		File f = new File(buf.toString());
		//delete appvar after sending but before vm exits
		f.deleteOnExit();
		return f;
	}

	/**
	 * clear all participant queues
	 */
	public synchronized void stopTransfer() {
		Collection queues = null;
		ParticipantQueue queue = null;

		queues = participantQueueMap.values();
		Iterator queueIter = queues.iterator();
		while (queueIter.hasNext()) {
			queue = (ParticipantQueue) queueIter.next();
			queue.clearQueue();
		}
	}

	/**
	 * Only users with a live session in the current ClassSession are gathered. Users who are not
	 * logged in are dropped here and are forced later by LoginCheck on login, if their queue still
	 * holds a forced item.
	 */
	private void forceToSync(List usernames) {
		Collection userSessions = new ArrayList(usernames.size());
		UserSession session = null;
		ClassSession classSession = ClassSession.getCurrent();

		for (Iterator j = usernames.iterator(); j.hasNext();) {
			String userName = (String) j.next();
			session = classSession.findUserSessionByUserName(userName);
			if (session != null) {
				userSessions.add(session);
			}
		}

		force(userSessions);
	}

	/**
	 * Force this collection of UserSession objects to sync.
	 * 
	 * @param userSessions
	 *            A collection of UserSession objects that will be forced to
	 *            sync.
	 */
	public void force(final Collection userSessions) {
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.finest("forcing users to sync");
		}

		new Thread(new Runnable() {
            public void run() {
                ParticipantQueue queue = null;
                for (Iterator j = userSessions.iterator(); j.hasNext();) {
                    UserSession session = (UserSession) j.next();

                    queue = getQueue(session.getUserName());
                    boolean hasForcedItem = (null != queue) ? queue.hasForcedItem() : false;

                    if (hasForcedItem) {
                        if (LOG.isLoggable(Level.FINEST)) {
                            LOG.finest("Forcing user: " + session.getUserName() +
                                       " at address: " + session.getAddress());
                        }

                        // Ping the device
                        PingCheck pingCheck = new PingCheck(loginCheck);
                        Thread ping =
                            new Thread(new PingDevice(session.getAddress(),
                                                      pingCheck), "PingDevice");

                        ping.start();
                    }
                }
            }
        }, "QueueManager:forceToSync").start();
	}
	
	/**
	 * Compares the data type name and the ASCII name against fixed, case-sensitive lists for
	 * programs, flash applications and application variables, and throws RestrictedFileException
	 * on a match. Files of any other data type are never restricted.
	 */
	public static final void checkRestricted(final DeviceFileSelection deviceFile) throws RestrictedFileException {
		String dataType = deviceFile.getDataType().getName();  			
		String name = deviceFile.getName().toAsciiSC();
	
		boolean restrictedFile = false;
		if ("Program".equals(dataType) || "Protect Program".equals(dataType)) {
			if ("EXNAVNET".equals(name) 
					|| "GONAVNET".equals(name)
					|| "NEXB".equals(name)) {
				restrictedFile = true;
			}
		}
		else if ("Flash Application".equals(dataType)) {
			if ("NavNet".equals(name) 
					|| "LearnChk".equals(name)
					|| "_theta_AlgAct".equals(name)
					|| "_theta_navstk".equals(name)) {
				restrictedFile = true;
			}
		}
		else if ("Application Variable".equals(dataType)) {
			if ("NavStrt".equals(name) 
					|| "ti1net".equals(name)) {
				restrictedFile = true;
			}
		}
		
		if (restrictedFile) {
			throw new RestrictedFileException(deviceFile);
		}
	}
		
	/**
	 * True only for the data type names "Window Range", "User Zoom Window" and "Table Setup".
	 * Delete requests skip these files.
	 */
	public static final boolean isDeviceSettingFile(final DeviceFileSelection deviceFile)  {
		String dataType = deviceFile.getDataType().getName();  
	
		boolean deviceSetting = false;
		if ("Window Range".equals(dataType) || "User Zoom Window".equals(dataType)
				|| "Table Setup".equals(dataType)) {
			deviceSetting = true;
		}
		
		if (deviceSetting) {
			return true;
		}
		
		return false;
	}

	/**
	 * Tells one device to sync. A device subscribed to SyncService only gets a force queued there.
	 * Otherwise a sync message is sent directly over a new socket until the first try that does
	 * not throw a SocketException, up to RETRY tries. The socket is closed in every case.
	 */
	private static class SendSyncMessage implements Runnable {
		// number of attempts to send the force message
		private static final int RETRY = 4;
		private MessageService msgService;
		private final NavstackAddress address;

		public SendSyncMessage(NavstackAddress address) {
			msgService = (MessageService) Application.getInstance()
					.getServiceManager().findService(MessageService.class);

			this.address = address;
		}

		public void run() {
			NavstackSocket socket = null;

			int tries = 0;

			// First check if they're subscribed to SyncService
			// Queue a force if they are subscribed
			if (QueueManager.isInSyncService(address)) {
				LOG
						.finer("Queuing force through SyncService: "
								+ address);

				QueueManager.queueForceToSync(address);
				return;
			}

			try {
				// Send the message directly because they're not subscribed
				socket = new NavstackSocket(0);

				while (tries < RETRY) {
					try {
						tries++;
						if (LOG.isLoggable(Level.FINEST)) {
							LOG.finest("[" + address
									+ "] Sending force (try=" + tries
									+ ")");
						}

						msgService.sendMessage(socket, MessageFactory
								.createSyncMessage(), address);
						break;
					} catch (SocketException e) {
						if (tries == RETRY) {
							LOG
									.log(
											Level.SEVERE,
											"SocketException while sending force sync msg to address: "
													+ address, e);
						} else {
							LOG
									.log(
											Level.WARNING,
											"SocketException while sending force sync msg to address: "
													+ address + ", try="
													+ tries);
						}
					}
				}// end while
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "error sending force", e);
			} finally {
				if (null != socket) {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
			}
		}// end run
	}

	/**
	 * Exists from the construction of its QueueManager until closed() removes it from
	 * ClassSession's listeners. Only the add-session event does any work.
	 */
	private static class LoginCheck implements ClassSession.Listener {
		/** The queue manager this class uses to check if a force is needed. */
		private final QueueManager qm;

		private LoginCheck(QueueManager qm) {
			this.qm = qm;
			ClassSession.addListener(this);
		}

		public void addUserSession(UserSession session) {
			sendForce(session);
		}

		public void removeUserSession(UserSession session) {}
		public void open(ClassPeriod period) {}
		public void close() {}

		/**
		 * Does nothing while a quick poll is in progress. Otherwise it starts a SendSyncMessage
		 * thread only when the user has a queue that holds a forced item. PingCheck also calls
		 * this for devices that answer a ping and are subscribed to messages.
		 */
		public void sendForce(UserSession session) {
			Application.getInstance();
			if (QuickPollManager.getInstance().isInProgress()) {
				return;
			}

			ParticipantQueue q = qm.getQueue(session.getUserName());

			LOG.finest("checking for force: " + session.getUserName());

			if (q != null && q.hasForcedItem()) {
				Thread loginThread = new Thread(new SendSyncMessage(session
						.getAddress()), "SendSyncMessage");

				LOG.finest("Sending force: " + session.getUserName());

				loginThread.start();
			}
		}

		public void closed() {
			ClassSession.removeListener(this);
		}
	}

	/**
	 * Handles the result of pinging a device that is to be forced to sync.
	 */
	private static class PingCheck implements PingDevice.Listener {
		private final LoginCheck loginCheck;

		private PingCheck(LoginCheck loginCheck) {
			this.loginCheck = loginCheck;
		}

		public void informPingStatus(NavstackAddress address, boolean online) {
			LOG.finer("Ping for address " + address
					+ ((online) ? " succeeded" : " failed"));

			if (online) {
				// Is device subscribed?
				if (!QueueManager.isSubscribedToMessage(address)) {
					// If not, send a keycode
					NavstackSocket socket = null;
					try {
						LOG
								.finer("Device " + address
										+ " app may be at splash screen. "
										+ "Sending enter key.");

						// Any failure in opening the socket or sending the key is ignored, and no
						// other force is tried for this device.
						socket = new NavstackSocket(0);
						QueueManager.sendKey(socket, address,
								TI83PlusKeycodes.KCLEAR);
					} catch (Exception e) {
						// do nothing
					} finally {
						if (socket != null) {
							try {
								socket.close();
							} catch (SocketException e) {
							}
						}
					}
				} else {
					// Send the force
					UserSession userSession = ClassSession.getCurrent()
							.findUserSessionByAddress(address);
					loginCheck.sendForce(userSession);
				}
			} else {
				// Send the force from dbus
				LOG.finer("Sending DBUS force to address: " + address);

				SessionUtils.forceDeviceFromDbus(address);
			}
		}
	}

	/**
	 * Checks whether a device is subscribed to the message service.
	 * 
	 * @param address
	 *            the device address
	 * @return <code>true</code>, if the device is subscribed;
	 *         <code>false</code>, otherwise.
	 */
	private static boolean isSubscribedToMessage(NavstackAddress address) {
		boolean isSubscribed = false;
		MessageService msg = (MessageService) Application.getInstance()
				.getServiceManager().findService(MessageService.class);
		if (null != msg) {
			isSubscribed = msg.isSubscribed(address);
		}
		return isSubscribed;
	}

	/**
	 * False when no SyncService is registered, and SendSyncMessage then falls back to a direct
	 * message.
	 */
	private static boolean isInSyncService(NavstackAddress address) {
		boolean result = false;

		SyncService service = (SyncService) Application.getInstance().getServiceManager()
				.findService(SyncService.class);
		if (service != null) {
			result = service.isClientSubscribed(address);
		}

		return result;
	}

	/**
	 * Does nothing when no SyncService is registered.
	 */
	private static void queueForceToSync(NavstackAddress address) {
		SyncService service = (SyncService) Application.getInstance().getServiceManager()
				.findService(SyncService.class);
		if (service != null) {
			service.queueForce(address);
		}
	}

	/**
	 * Sends a keycode over the network
	 * 
	 * @param socket
	 *            The socket used to send the keycode
	 * @param destinationAddress
	 *            The address for the destination device
	 * @param keycode
	 *            The keycode to send
	 * @throws SocketException
	 */
	private static void sendKey(NavstackSocket socket,
			NavstackAddress destinationAddress, int keycode)
			throws SocketException {
		// The keycode is written as an unsigned 16-bit value into the two-byte buffer and sent as
		// one packet to port 16418 at the given address. No reply is awaited.
		final byte data[] = new byte[2];
		NetworkUtils.writeUShort(data, 0, keycode);

		socket.send(new NavstackPacket(data, new NavstackSocketAddress(
				destinationAddress, 16418)));
	}

}
