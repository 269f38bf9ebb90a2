package com.ti.eps.nav.host.gui.actions;

import com.zendazo.navstack.NavhostUtils;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.ti83Plus.Ti83PlusKeyCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.SelectParticipantsDialog;
import com.ti.eps.nav.host.model.device.TI83PlusKeycodes;
import com.ti.eps.nav.host.model.protocol.dbus.ExecuteProgramLink;
import com.ti.eps.nav.host.model.protocol.dbus.RequestDeviceInformation;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.service.MessageService;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.SessionUtils;

import java.awt.event.ActionEvent;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The AutoLogin action searches connected devices without an active session and
 * attempts to automatically log in each selected student on one of them.
 */
public class AutoLoginAction extends AbstractAction {

	public static final Logger LOGGER = Logger.getLogger(AutoLoginAction.class.getName());
	
	private int queueElementId;

	public AutoLoginAction() {
		super(MessageUtils.lookupMessage("action.autoLogin.text"));
	}

	/*
	 * actionPerformed
	 */
	public synchronized void actionPerformed(ActionEvent evt) {
		
		// Check that a class session is active
		ClassSession session = ClassSession.getCurrent();
		if (session == null) {
			JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), 
				MessageUtils.lookupMessage("error.noClassSession"), 
				MessageUtils.lookupMessage("action.autoLogin.noSession.title"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Person[] personsArr = selectStudents(session);
		Set<String> usernamesToAutoLogin = getUsernameSet(personsArr);
		List<String> usernamesList = getUsernameList(personsArr);
		if (usernamesToAutoLogin.isEmpty()) {
			LOGGER.log(Level.INFO,"No students selected -- exiting autologin");
			return;
		}
		// Students already in the session are dropped; the history entry below still lists every
		// selected name.
		usernamesToAutoLogin.removeAll(SessionUtils.getSessionUserNames());
		if (usernamesToAutoLogin.isEmpty()) {
			LOGGER.log(Level.INFO,"All selected students are already logged in -- exiting autologin");
			return;
		}
		
		// Add entry to history
		String operation = MessageUtils.lookupMessage("action.autoLogin.text");
		ClassQueueHistoryElement historyElement = new ClassQueueHistoryElement(4,
				operation, null, usernamesList, 0);
		Application.getInstance().getHostModelManager().getClassQueueHistoryModel().addRow(historyElement);
		queueElementId = historyElement.getElementId();

		// Search connected devices.  Get list of addresses which do not have an active session.
		Set<NavstackAddress> addresses = NavhostUtils.getAssignedAddresses();
		if (addresses.isEmpty()) {
			LOGGER.log(Level.INFO,"No available devices -- exiting autologin");
			return;
		}
		// Devices that already carry a session are excluded so no logged-in student is displaced.
		addresses.removeAll(SessionUtils.getSessionAddresses());
		if (addresses.isEmpty()) {
			LOGGER.log(Level.INFO,"All addresses have active sessions -- exiting autologin");
			return;
		}	
		for (String username : usernamesToAutoLogin) {
			LOGGER.log(Level.INFO,"Student: " + username);
		}
		for (NavstackAddress address : addresses) {
			LOGGER.log(Level.INFO,"Address: " + address);
		}
				
		// Spawn controller thread to manage worker threads
		final Controller controller = new Controller(usernamesToAutoLogin, addresses);
		Thread controllerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (controller.process());
			}
		});
		controllerThread.start();		

	} // end actionPerformed


	private Person[] selectStudents(ClassSession session) {
		Application appInstance = Application.getInstance();
		JFrame owner = appInstance.getGui().getAppFrame();
		Person[] students = appInstance.getAppSelectionManager().getSelectedStudents();
		ClassPeriod cp = session.getPeriod();
		SelectParticipantsDialog spd = new SelectParticipantsDialog(owner, cp, students);
		spd.setTitle(MessageUtils.lookupMessage("action.autoLogin.selectStundets.title"));
		if (spd.showDialog()) {
			// Cancelling the dialog selects no students, so the action ends without logging anyone in.
			students = spd.getBiasedStudentSelection(ClassSession.getCurrent());
		} else {
			students = new Person[0];
		}
		return students;
	}
	
	private Set<String> getUsernameSet(Person[] studentArr) {
		Set<String> usernames = new HashSet<String>();
		for (int i = 0; i < studentArr.length; i++) {
			Person student = studentArr[i];
			usernames.add(student.getUserInfo().getUserName());			
		}
		return usernames;
	}
	
	private List<String> getUsernameList(Person[] studentArr) {
		List<String> usernames = new ArrayList<String>();
		for (int i = 0; i < studentArr.length; i++) {
			Person student = studentArr[i];
			usernames.add(student.getUserInfo().getUserName());
		}
		return usernames;
	}
	


	/**
	 * The Controller class manages the autologin procedure.  The constructor starts one
	 * worker thread per known device; the process() method is called repeatedly by the
	 * controller thread until all workers have finished.
	 */
	private class Controller {

		private final StudentPool studentPool;
		private final AddressPool addressPool;
		private final Map<NavstackAddress,Thread> workers;
		
		/**
		 * Constructor for Controller
		 * @param students The student pool
		 * @param addresses The address pool
		 */
		public Controller(Set<String> students, Set<NavstackAddress> addresses) {
			studentPool = new StudentPool(students);
			addressPool = new AddressPool(addresses);
			workers = Collections.synchronizedMap(new HashMap<NavstackAddress,Thread>());
			
			// Spawn worker threads
			NavstackAddress address;
			// Drains the pool while starting workers; workers put their address back when they
			// give up, but nothing takes it out again.
			while ((address = addressPool.getNext()) != null) {
				LOGGER.log(Level.FINEST,"Starting new work thread for address: " + address);
				Thread workerThread = new Thread(new DeviceWorker(address),
						"Login_Worker_" + address.toString());
				workers.put(address, workerThread);
				workerThread.start();
			}		
		}
		
		/**
		 * Perform processing
		 * @return true if more processing is needed
		 */
		public boolean process() {
			// Sleep for a second
			if (!workers.isEmpty()) {
				try {
					Thread.sleep(1000);
					return true;
				}
				catch (InterruptedException iex) {}
			}
			
			// Final history update
			ClassQueueHistoryModel historyModel = 
				Application.getInstance().getHostModelManager().getClassQueueHistoryModel();
			ClassQueueHistoryElement historyElement = historyModel.findByElementId(queueElementId);
			historyModel.setHistory(historyElement);
			return false;
		}


		
		/**
		 * The DeviceWorker class encapsulates the logic for a thread that performs
		 * the autologin for one device.
		 */
		private class DeviceWorker implements Runnable {
			
			private final NavstackAddress address;
			
			/**
			 * Constructor for DeviceWorker 
			 */
			DeviceWorker(NavstackAddress address) {
				this.address = address;
			}
			
			public void run() {
				DeviceString programName = SessionUtils.getExecuteNavNetProgramName();
				// Unlocked read; another worker may empty the pool right after, which getNext
				// below handles by returning null.
				if (studentPool.isEmpty()) {
					LOGGER.log(Level.FINEST,
							"No more students to log in; abandoning address: " + address);
					workers.remove(address);
					addressPool.add(address);
				}
				else {
					try {
						
						// Execute NavNet by whatever means we can find
						boolean deviceFound = false;
						DeviceString deviceID = RequestDeviceInformation.execute(address);
						// A null reply means no DBUS answer, so the device may be running Navstack
						// instead.
						if (deviceID == null) {	
							// No DBUS answer; ping Navstack first, fall back to DBUS when that fails
							NavstackSocket socket = new NavstackSocket("AutoLogin", 0);
							// attempt to ping navstack on device
							boolean navstackOn = true;
							// Up to three quit-key pings; the loop ends on the first failure,
							// after trying DBUS once to launch NavNet.
							for(int i = 0; i < 3 && navstackOn; i++) {
								try {
									//send the quit navnet    
									NavhostUtils.sendKey(address, TI83PlusKeycodes.KQUIT, socket, 250);
									LOGGER.log(Level.FINEST,"Navstack ping succeeded for address: " + address);
								} catch (SocketException socketException) {
									navstackOn = false;
									LOGGER.log(Level.FINEST,"Navstack ping failed for address: " + address);
									// attempt to ping with dbus
									DeviceString id = RequestDeviceInformation.execute(address);
									if (id != null) {
										LOGGER.log(Level.FINEST,"DBUS ping succeeded for address: " + address);   
										// attempt to launch navnet
										deviceFound = ExecuteProgramLink.execute(address, programName);                        
									} 								
								}  
							}
							socket.close();
						} else  {
							// DBUS
							LOGGER.log(Level.FINEST,"DBUS ping succeeded for address: " + address);
							deviceFound = ExecuteProgramLink.execute(address, programName);                        
						}
						
						if (!deviceFound) {
							LOGGER.log(Level.FINEST,"No device detected; abandoning address: " + address);
							addressPool.add(address);
							workers.remove(address);
							return;
						}
						
	
						// Pause for 5 seconds
						Thread.sleep(5000);
						
						// Get next student to log in
						String nextStudent = studentPool.getNext();
						if (nextStudent == null) {
							LOGGER.log(Level.FINEST,
									"No more students to log in; abandoning address: " + address);
							addressPool.add(address);
							workers.remove(address);
							return;
						}
						else {
							// Perform login
							NavstackSocket socket = new NavstackSocket(nextStudent + "_AutoLogin", 0);
							try {
								login(socket, nextStudent);
							}
							catch (Exception ex) {
								socket.close();
								LOGGER.log(Level.WARNING,"Exception during login for user " + nextStudent + 
										" on address " + address,ex);
								// Rethrown so the outer handler logs it and returns the address to
								// the pool; the student is not returned to its pool.
								throw ex;
							}
							// Wait a limited time for the student to appear in the session list
							int attempt = 0;
							// Waits at most 20 x 500 ms = 10 s for the login; a timeout only
							// leaves the history entry unmarked.
							while (attempt < 20) {
								if (SessionUtils.getSessionUserNames().contains(nextStudent)) {
									Application.getInstance().getHostModelManager().getClassQueueHistoryModel().
										updateDoneRecipients(queueElementId, nextStudent);
									LOGGER.log(Level.FINER,
										"Login succeeded for user: " + nextStudent + 
										" on device at address: " + address);
									break;
								}
								Thread.sleep(500);
								attempt++;
							}
							socket.close();
						}
					}
					catch (Exception ex) {
						LOGGER.log(Level.WARNING,
								"Socket Exception; abandoning address: " + address,ex);			
						addressPool.add(address);
					}
				}
				// Removal here is what lets the controller finish; every path except the early
				// returns reaches it.
				workers.remove(address);
			}  // run()
			
			
			/**
			 * Execute the code required to perform the login
			 * @param username The device username to enter
			 */
			void login(NavstackSocket socket, String username) throws Exception {
				LOGGER.log(Level.FINEST,"Attempting to log in student: " + username + 
						" on device at address: " + address);
				
				// Push clear key
				NavhostUtils.sendKey(address, TI83PlusKeycodes.KCLEAR, socket, 500);								

				// Wait until device is subscribed to the Message Service
				for (int i = 0; i < 15; i++) {
					Thread.sleep(1000);
					if (MessageService.isSubscribedToMessageService(address)) {
						break;
					}
				}
				if (!MessageService.isSubscribedToMessageService(address)) {
					throw new IllegalStateException("Device at address: " + address +
							" is not subscribed to the Message Service");
				}

				// Sleep a few seconds more
				Thread.sleep(5000);
				
				// Execute login by sending keystrokes
				sendString(socket, address, username + "\r" + username + "\r");
			}
			
			private void sendString(NavstackSocket socket, NavstackAddress address, String msg) 
			throws SocketException {
				// Keys go out in batches of at most four; "AB\rAB\r" (6 chars) is sent as 4 then
				// 2.
				for (int i = 0; i < msg.length(); ) {
					int cnt = Math.min(4, msg.length() - i);
					int[] keysInt = new int[cnt];
					for (int j = 0; j < cnt; j++) {
						char ch = Character.toUpperCase(msg.charAt(i + j));
						Byte keycode = Ti83PlusKeyCode.MAP.get(""+ch);
						// Characters without a key code, such as lowercase-only symbols, abort the
						// login.
						if (keycode == null) {
							throw new RuntimeException("Keycode not found for '" + ch + "'");
						}
						keysInt[j] = keycode.byteValue() & 0xff;
					}
					// Up to ten attempts per batch; after the tenth failure the batch is silently
					// skipped and the next one sent.
					for(int k = 0; k < 10; k++){
						try{
							NavhostUtils.sendKeys(address, keysInt, socket, 500);
							break;
						}catch(SocketException ex){
							LOGGER.warning("Socket exception during sendKeys to " + address + ". Will retry " + (9-k) + " more times.");
						}
					}

					i += cnt;
				}
			}
	
		} // End DeviceWorker class

	} // End Controller class
		
	/**
	 * Wraps the caller's set directly; add, remove and getNext lock on it so workers can share it.
	 */
	private class StudentPool {
		
		private final Set<String> students;
		
		/** Create a new StudentPool from a set of usernames */
		public StudentPool(Set<String> students) {
			this.students = students;
		}
		
		/** Determine if the StudentPool is empty */
		public boolean isEmpty() {
			return students.isEmpty();
		}
		
		/** Add a username to the StudentPool */
		public void add(String username) {
			synchronized(students) {
				students.add(username);
			}
		}
		
		/** Remove a username from the StudentPool */
		public void remove(String username) {
			synchronized(students) {
				students.remove(username);
			}
		}
		
		/** Get the next student in the pool and remove it */
		public String getNext() {
			synchronized(students) {
				if (students.isEmpty()) return null;
				Iterator<String> iter = students.iterator();
				String next = iter.next();
				iter.remove();
				return next;
			}
		}		
	}
	
	private class AddressPool {
		
		private final Set<NavstackAddress> addresses;
		
		/** Create a new AddressPool from a set of addresses */
		public AddressPool(Set<NavstackAddress> addresses) {
			this.addresses = addresses;
		}
		
		/** Determine if the AddressPool is empty */
		public boolean isEmpty() {
			return addresses.isEmpty();
		}
		
		/** Add a NavstackAddress to the AddressPool */
		public void add(NavstackAddress address) {
			synchronized(addresses) {
				addresses.add(address);
			}
		}
		
		/** Remove a NavstackAddress from the AddressPool */
		public void remove(NavstackAddress address) {
			synchronized(addresses) {
				addresses.remove(address);
			}
		}
		
		/** Get the next address in the pool and remove it */
		public NavstackAddress getNext() {
			synchronized(addresses) {
				if (addresses.isEmpty()) return null;
				Iterator<NavstackAddress> iter = addresses.iterator();
				NavstackAddress next = iter.next();
				iter.remove();
				return next;
			}
		}		
	}
	

}
