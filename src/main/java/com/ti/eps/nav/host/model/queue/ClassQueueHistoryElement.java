package com.ti.eps.nav.host.model.queue;

import com.ti.eps.nav.host.model.PersistenceException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One row of a class period's queue history: something done for a list of recipients (a file
 * sent, collected or deleted, an activity, an automatic login) with each recipient's status, or
 * the first row, which counts the files students sent unprompted.
 * <p>
 * Actions: 0 send, 1 collect, 2 delete, 3 activity, 4 automatic login, -1 unprompted files.
 * Recipient status: 0 waiting, 1 left the activity, 2 done (received, collected, deleted,
 * participated), 3 failed. State: 0 still queued or running, 1 finished.
 */
public class ClassQueueHistoryElement {
	public static final int ACTION_SEND_FILE = 0;
	public static final int ACTION_COLLECT_FILE = 1;
	public static final int ACTION_DELETE_FILE = 2;
	static final int ACTION_UNSOLICITED = -1;

	/** The object name of the unprompted files row; the session close check skips it by it. */
	static final String UNSOLICITED = "Unsolicited";

	/**
	 * Shared by all elements and guarded by the class lock. Ids restart at 1 on each run and are
	 * unique only within it.
	 */
	private static int lastElementId = 0;

	private final int elementId;
	private final int action;
	private final Object objectName;
	private String pathFilename;
	private final List<String> recipientList;
	/** status per lowercased username, as the queues match names */
	private final Map<String, Integer> userStatus = new HashMap<String, Integer>();
	/**
	 * Volatile because queue threads set it, and getState reads it without the lock.
	 */
	private volatile int state;
	private Date addedToQueue = new Date();
	private boolean forced;
	/** number of unprompted files, for the unprompted files row */
	private int count;

	/**
	 * @param action one of the actions above
	 * @param objectName the file name, the device variable name (a DeviceString) or a title
	 * @param pathFilename the host file or folder, may be null
	 * @param recipientList the usernames the action is for; copied
	 * @param state 0 while queued
	 */
	public ClassQueueHistoryElement(int action, Object objectName, String pathFilename,
			List<String> recipientList, int state) {
		synchronized (ClassQueueHistoryElement.class) {
			this.elementId = ++lastElementId;
		}
		this.action = action;
		this.objectName = objectName;
		this.pathFilename = pathFilename;
		// Copied, so later changes to the caller's list don't reach the recipients. A null list
		// gives none.
		this.recipientList = new ArrayList<String>();
		if (recipientList != null) {
			this.recipientList.addAll(recipientList);
		}
		this.state = state;
	}

	public int getElementId() {
		return elementId;
	}

	public int getAction() {
		return action;
	}

	public Object getObjectName() {
		return objectName;
	}

	/**
	 * The text shown for the row: the object name's text.
	 */
	public String getDisplayName() {
		return String.valueOf(objectName);
	}

	public String getPathFilename() {
		return pathFilename;
	}

	public void setPathFilename(String pathFilename) {
		this.pathFilename = pathFilename;
	}

	public List<String> getRecipientList() {
		return recipientList;
	}

	public Date getAddedToQueue() {
		return addedToQueue;
	}

	public int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	/**
	 * Returns the recipient's status, 0 for a name that has none.
	 */
	public synchronized int getUserStatus(String userName) {
		// Names match ignoring case, so "Ann" and "ann" share one status.
		Integer status = userStatus.get(userName.toLowerCase());
		return status == null ? 0 : status.intValue();
	}

	/**
	 * Sets the recipient's status. A send, collect or delete is finished (state 1) once every
	 * recipient is done or failed.
	 */
	public synchronized void updateUserStatus(String userName, int status) {
		userStatus.put(userName.toLowerCase(), Integer.valueOf(status));
		// Only send, collect and delete finish by status. Activities, logins and the unprompted
		// row keep their state.
		if (action >= ACTION_SEND_FILE && action <= ACTION_DELETE_FILE) {
			// With no recipients the loop is empty, so the first update finishes the element.
			for (String recipient : recipientList) {
				int s = getUserStatus(recipient);
				// A recipient still waiting (0) or who left (1) keeps the element open.
				if (s != 2 && s != 3) {
					return;
				}
			}
			state = 1;
		}
	}

	/**
	 * Returns how many recipients are done.
	 */
	public synchronized int countComplete() {
		int complete = 0;
		// Counts stored statuses, so a done status for a name outside the list counts too.
		for (Integer status : userStatus.values()) {
			if (status.intValue() == 2) {
				complete++;
			}
		}
		return complete;
	}

	/**
	 * The status column's text: the number of unprompted files, or done of recipients, as "1/2".
	 */
	public String getStatus() {
		// The unprompted row shows its file count, because its recipients only grow.
		if (action == ACTION_UNSOLICITED) {
			return String.valueOf(count);
		}
		return countComplete() + "/" + recipientList.size();
	}

	/**
	 * Counts an unprompted file from the sender, who joins the recipients as done.
	 */
	synchronized void addUnsolicited(String sender) {
		// A sender already known, in any case, is not listed twice.
		if (getUserStatus(sender) == 0) {
			recipientList.add(sender);
		}
		updateUserStatus(sender, 2);
		// Counts files, not senders: one sender of three files gives count 3 and one recipient.
		count++;
	}

	/**
	 * Writes the element as an "element" node; a device variable name is kept as its text.
	 */
	private synchronized Element toXml(Document doc) {
		Element e = doc.createElement("element");
		e.setAttribute("action", String.valueOf(action));
		// Only the text is written, so read gives back a String objectName even for a
		// DeviceString.
		e.setAttribute("objectName", getDisplayName());
		if (pathFilename != null) {
			e.setAttribute("pathFilename", pathFilename);
		}
		e.setAttribute("state", String.valueOf(state));
		// Stored as epoch milliseconds.
		e.setAttribute("addedToQueue", String.valueOf(addedToQueue.getTime()));
		e.setAttribute("forced", String.valueOf(forced));
		e.setAttribute("count", String.valueOf(count));
		for (String recipient : recipientList) {
			Element r = doc.createElement("recipient");
			r.setAttribute("name", recipient);
			// Statuses are written only for listed recipients; a status for any other name is
			// lost.
			r.setAttribute("status", String.valueOf(getUserStatus(recipient)));
			e.appendChild(r);
		}
		return e;
	}

	/**
	 * Reads an element written by {@link #toXml}; it gets a new element id.
	 */
	private static ClassQueueHistoryElement fromXml(Element e) {
		List<String> recipients = new ArrayList<String>();
		NodeList nodes = e.getElementsByTagName("recipient");
		for (int i = 0; i < nodes.getLength(); i++) {
			recipients.add(((Element) nodes.item(i)).getAttribute("name"));
		}
		// The constructor assigns a fresh id, so ids from before the save do not match after a
		// read.
		ClassQueueHistoryElement element = new ClassQueueHistoryElement(
				Integer.parseInt(e.getAttribute("action")), e.getAttribute("objectName"),
				e.hasAttribute("pathFilename") ? e.getAttribute("pathFilename") : null, recipients,
				Integer.parseInt(e.getAttribute("state")));
		// A missing attribute reads as "" and makes the parse throw, which read reports as a
		// PersistenceException.
		element.addedToQueue = new Date(Long.parseLong(e.getAttribute("addedToQueue")));
		element.forced = Boolean.parseBoolean(e.getAttribute("forced"));
		element.count = Integer.parseInt(e.getAttribute("count"));
		// Statuses are put directly, not through updateUserStatus, so the saved state is kept as
		// written.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element r = (Element) nodes.item(i);
			element.userStatus.put(r.getAttribute("name").toLowerCase(),
					Integer.valueOf(r.getAttribute("status")));
		}
		return element;
	}

	/**
	 * Writes the elements as a "history" document of "element" nodes.
	 */
	public static void write(List<ClassQueueHistoryElement> elements, OutputStream out)
			throws PersistenceException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("history");
			doc.appendChild(root);
			for (ClassQueueHistoryElement e : elements) {
				// toXml holds each element's lock while that element is written.
				root.appendChild(e.toXml(doc));
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new PersistenceException("can't write the history", e);
		}
	}

	/**
	 * Reads the elements {@link #write} wrote.
	 */
	public static List<ClassQueueHistoryElement> read(InputStream in) throws PersistenceException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// Searches all depths; recipients use another tag, so only elements match.
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("element");
			List<ClassQueueHistoryElement> elements = new ArrayList<ClassQueueHistoryElement>();
			for (int i = 0; i < nodes.getLength(); i++) {
				elements.add(fromXml((Element) nodes.item(i)));
			}
			return elements;
		} catch (Exception e) {
			throw new PersistenceException("history file format not valid", e);
		}
	}
}
