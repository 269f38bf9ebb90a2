/*
 * Turns an XML transaction of send, receive and delete actions into items on the current class
 * session's participant queues, and returns an XML status document marshalled through the Factory.
 * doTransaction parses each action in document order, cleans up device file names, copies or
 * converts host files as needed, and hands arrays of work to the QueueManager. Every returned
 * queue item is kept in queuedItems, which then drives both the wait for completion and the status
 * entry built for each user. A request starting with GetStatus skips all of this and gets a status
 * document assembled from strings, one entry per student in the period. The helpers parseFileSpec,
 * getConnection and getEquationName are called only from within that pass.
 */
package com.ti.eps.nav.host.service;

import com.ti.datamodel.foundation.v1.IConnection;
import com.ti.datamodel.foundation.v1.IConnectionPoint;
import com.ti.datamodel.foundation.v1.IDelete;
import com.ti.datamodel.foundation.v1.IDeleteFile;
import com.ti.datamodel.foundation.v1.IDeleteStatus;
import com.ti.datamodel.foundation.v1.IDeleteStatusFile;
import com.ti.datamodel.foundation.v1.ILocalFileSpec;
import com.ti.datamodel.foundation.v1.ILocalFileSpecAutoNum;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDay;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDeviceFileName;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDeviceID;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDeviceType;
import com.ti.datamodel.foundation.v1.ILocalFileSpecHour;
import com.ti.datamodel.foundation.v1.ILocalFileSpecMinutes;
import com.ti.datamodel.foundation.v1.ILocalFileSpecMonth;
import com.ti.datamodel.foundation.v1.ILocalFileSpecUserID;
import com.ti.datamodel.foundation.v1.ILocalFileSpecYear;
import com.ti.datamodel.foundation.v1.IParameter;
import com.ti.datamodel.foundation.v1.IPort;
import com.ti.datamodel.foundation.v1.IReceive;
import com.ti.datamodel.foundation.v1.IReceiveFile;
import com.ti.datamodel.foundation.v1.IReceiveStatus;
import com.ti.datamodel.foundation.v1.IReceiveStatusFile;
import com.ti.datamodel.foundation.v1.ISend;
import com.ti.datamodel.foundation.v1.ISendFile;
import com.ti.datamodel.foundation.v1.ISendStatus;
import com.ti.datamodel.foundation.v1.ISendStatusFile;
import com.ti.datamodel.foundation.v1.ITransaction;
import com.ti.datamodel.foundation.v1.ITransactionStatus;
import com.ti.datamodel.foundation.v1.IUser;
import com.ti.datamodel.foundation.v1.adapter.tieps_foundation_v1.Factory;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;
import com.ti.eps.nav.host.gui.dialogs.NavOptionPane;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.device.TI68KFamilyData;
import com.ti.eps.nav.host.model.device.TI68KFamilyList;
import com.ti.eps.nav.host.model.device.TI84FamilyList;
import com.ti.eps.nav.host.model.device.playerservices.RuntimeParamObj;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ParticipantQueue;
import com.ti.eps.nav.host.model.queue.ParticipantQueueItem;
import com.ti.eps.nav.host.model.queue.QueueManager;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.xml.binder.bind.PCData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NavTransfer {
	private Factory factory;
	private static final Logger LOG = Logger.getLogger("NavTransfer");
	/**
	 * Compared as FORCED == sendForced when queuing, so that expression simply passes on the
	 * current value of sendForced.
	 */
	private static final boolean FORCED = true;
	
	//Items queued by the transactions of this object
	private List queuedItems = new ArrayList();
	
    
    //Only the first queued action of a transaction is forced
	private boolean sendForced;
	
	//cached data type map
	private static HashMap dataTypeMap = new HashMap();

	
	/**
	 * Captured when the object is built, so the date and time fields written by parseFileSpec
	 * reflect construction time, not the time of the call.
	 */
	private Calendar cal = Calendar.getInstance();
	
	//The following is a mapping of datatypes between ClassLab and DBUS
	static {
		dataTypeMap.put("AppVariable","Application Variable");
		dataTypeMap.put("ComplexList", "Complex List");
		dataTypeMap.put("ComplexNum","Complex Number");
		dataTypeMap.put("Equation","Equation");
		dataTypeMap.put("FlashApp", "Flash Application");
		dataTypeMap.put("Gdb","Graph Database");
		dataTypeMap.put("Group","Group Object");
		dataTypeMap.put("Picture", "Picture");
		dataTypeMap.put("Program", "Program");
		dataTypeMap.put("RealList","Real List");
		dataTypeMap.put("RealMatrix","Real Matrix");			
		dataTypeMap.put("RealNum","Real Number");
		dataTypeMap.put("String", "String");
		dataTypeMap.put("TableSetup", "Table Setup");
		dataTypeMap.put("UserZoomWin","User Zoom Window");
		dataTypeMap.put("WindowRange","Window Range");
	}


	
  /**
    * Create a NavTransfer object
    */	
    public NavTransfer() {
    	Factory.initialize();
        factory = new Factory();
    }
    
	
   /**
    * Main entry point for sending transaction requests to the host.
    */	
	public String doTransaction(String tansactionXml) {
		// Stays null when any exception reaches the catch at the end, so callers receive null
		// instead of a status document.
		String resultXml = null;
		// Reset on every call so the first queue request of this transaction is sent forced; each
		// queuing branch then clears it, and all later requests pass false.
		sendForced = FORCED;
		DeviceFileSelection selection;
		QueueManager qm;
		// Cleared by any receive file that queues, and by a delete action that queues something;
		// when false, the notice dialog and the wait for completion are both skipped.
		boolean displayDialog = true;
           
		try {
			ClassSession classSession = ClassSession.getCurrent();
			if (classSession == null) {
				// Thrown inside the try, so a missing session is logged and the method returns
				// null.
				throw new IllegalStateException("No Class Session Available");
			}

			DBUSDeviceCode deviceCode = classSession.getPeriod().getDeviceCode();

			/*************************************************************************/
			/* Handle the special case of the GetStatus command. */
			/*************************************************************************/
			if (tansactionXml.startsWith("<GetStatus/>")) {
				return getTransactionStatus();
			}

			qm = classSession.getQueueManager();

			/*************************************************************/
			/* Parse the transaction document. */
			/*************************************************************/
			ByteArrayInputStream bis = new ByteArrayInputStream(tansactionXml.getBytes());
			ITransaction transaction = factory.createTransaction(bis);
			bis.close();

			List actions = transaction.getActions();
			for (int actionIndex = 0;actionIndex < actions.size();actionIndex++) {
				Object action = actions.get(actionIndex);
				LOG.finest("Found Action:" + action.getClass().getName());
				if (action instanceof ISend) {
					ISend send = (ISend) actions.get(actionIndex);
					List content = send.getContent();
					List files = new ArrayList();// The collection of files to send
					List paramObjs = new ArrayList();//This is the collection of parameters that goes with each file
					// Content entries that are not ISendFile are ignored; each send action yields
					// at most one queue call covering all its files.
					for (int i = 0;i < content.size();i++) {
						if (content.get(i) instanceof ISendFile) {
							ISendFile sendFile = (ISendFile) content.get(i);
							String hostFileName = sendFile.getLocalFileName();
							RuntimeParamObj params = new RuntimeParamObj();
							//allows the ability to set memory type RAM or Archive
							String memoryType = sendFile.getDeviceStorageType();
							// "RAM" sets memory type 0 and "Archive" sets -128, compared
							// case-insensitively; any other value leaves the RuntimeParamObj
							// default in place.
							if("RAM".equalsIgnoreCase(memoryType)){
								params.setMemoryType((byte)0);
							}else if ("Archive".equalsIgnoreCase(memoryType)){
								params.setMemoryType((byte)-128);
							}
							String deviceFileName = sendFile.getDeviceFileName();
							// Keeps only the text after the last backslash, e.g. "lists\L1"
							// becomes "L1"; forward slashes are not treated as separators.
							if ((deviceFileName!=null)&&(deviceFileName.lastIndexOf('\\')!=-1)){
								deviceFileName=deviceFileName.substring(deviceFileName.lastIndexOf('\\')+1);
							}
							
							if (hostFileName.toLowerCase().endsWith(".edc")) {
								// Only UpdateHistoryFile, AssignmentType and
								// RandomizeQuestionOrder are recognised; any other parameter name
								// falls through the chain and changes nothing.
								List parameter = sendFile.getConversionParameters().getParameter();
								
								
								for (IParameter p:(List<IParameter>)parameter) {
									String name = p.getName();
									String value = p.getValue();
									
									if("UpdateHistoryFile".equalsIgnoreCase(name)){
										continue; //not used here
									}else if ("AssignmentType".equalsIgnoreCase(name)){
										// "Examination" gives stack type 1 and "Self Check" gives
										// 0; any other value leaves the stack type unset.
										if ("Examination".equalsIgnoreCase(value)){
											params.setStackType(1);
										}else if ("Self Check".equalsIgnoreCase(value)){
											params.setStackType(0);
										}
									}else if ("RandomizeQuestionOrder".equalsIgnoreCase(name)){
										// Only "Yes" selects order 2; any other value, including
										// an empty one, selects 1.
										if ("Yes".equalsIgnoreCase(value)){
											params.setQuestionOrder(2);
										}else{
											params.setQuestionOrder(1);
										}
									}
								}
								
							}else{//not an edc
								// A TI-89 list, which no device handler knows, is read and converted below.
								DeviceFile deviceFile = hostFileName.endsWith(".89l") ? null : TiCalc.parseDeviceFile(new File(hostFileName));
								if ((deviceFileName==null)&&(deviceFile!=null)){ // no DeviceFileName: the file's own name
									deviceFileName = deviceFile.getName().toStringSC();
								}
								// Equation files have their name rewritten by getEquationName,
								// e.g. "Y1" becomes "Y_1_".
								if ((deviceFile!=null)&&"Equation".equals(deviceFile.getDataType().getName())){
									deviceFileName = getEquationName(deviceFileName);
								}
							}

							params.setInternalName(deviceFileName);
							
								// The first dot must sit exactly four characters from the end:
								// "quiz.8xp" (dot at 4, length 8) is sent in place, while
								// "my.quiz.8xp" (dot at 2, length 11) and "notes" (no dot, -1) are
								// copied first.
								if (hostFileName.indexOf('.')!=hostFileName.length()-4){
									/** Files without a single three letter extension are sent from a copy in the temp directory */
									LOG.finest("Creating a copy of the file:" + hostFileName);
									File original = new File(hostFileName);
									// The copy is named "TII-" plus the original name in the
									// application's temp directory, joined with a backslash.
									File file = new File(Application.getInstance().getTmpDir().getAbsolutePath() + "\\" + "TII-" + original.getName()); 
									if(file.exists()){
										int numcopy = 0;
										// Each pass rebuilds the name from the base, inserting the
										// counter before the last four characters: "TII-a.b.8xp"
										// becomes "TII-a.b(1).8xp", then "(2)", until a free name
										// is found.
										while (file.exists()){
											numcopy++;
											String temp = Application.getInstance().getTmpDir().getAbsolutePath() + "\\" + "TII-" + original.getName();
											String newfilename=temp.substring(0,temp.length()-4)+"("+numcopy+")"+temp.substring(temp.length()-4);
											file = new File(newfilename);
										}
									}
									FileUtils.filecopy(original, file);
									hostFileName = file.getAbsolutePath();
									LOG.finest("as:" + hostFileName);
									// The temp copy is removed when the JVM exits, not after the
									// transfer.
									file.deleteOnExit();
								}
							
							// IF this is a 89L list we convert them to 83P lists
							if (hostFileName.endsWith(".89l")) {
								try {
									DBUSDataType type = TiCalc.findDataType(deviceCode, "Real List");
									File listfile = new File(hostFileName);
									TI68KFamilyData tiDeviceData = new TI68KFamilyData(listfile);
									// Only the first entry record of the file is converted.
									TI68KFamilyList tiList = new TI68KFamilyList(tiDeviceData.getEntryRecArr()[0]);
									TI84FamilyList tiList84 = new TI84FamilyList(deviceCode, tiList);
									//the new file keeps the old path with the list extension of the device
									String fullpathold = listfile.getAbsolutePath();
									// Drops the last three characters of the path and appends the
									// extension of the device's Real List type; the converted file
									// is saved alongside the original.
									String fullpathnew = fullpathold.substring(0, fullpathold.length() - 3) + type.getExtension();
									tiList84.save(new File(fullpathnew));
									hostFileName=fullpathnew;
									// Both the host path and the internal name are replaced, so
									// the queued item refers to the converted list.
									deviceFileName = TI84FamilyList.getListName(deviceFileName);
									params.setInternalName(deviceFileName);
								} catch (RuntimeException ble) {
									//it was not a binary list file or already a 83p list;
									ErrorUtils.showError("addToQueue.error", hostFileName, null);
									LOG.log(Level.SEVERE, "Add2Queue:" + hostFileName, ble);
									// A RuntimeException drops only this file: the error is shown
									// and logged, and the loop goes on to the next send file.
									continue;
								}
							}
							
							File add = new File(hostFileName);
							files.add(add);
							paramObjs.add(params);
							LOG.finest("Adding SEND File:" + hostFileName + " DeviceFilename:" + deviceFileName + " Memory:" + memoryType);
						}
					}
					if (files.size() > 0) {
						File[] filesArr = (File[])files.toArray(new File[0]);
						// files and paramObjs are filled together, so the parameters at each index
						// belong to the file at the same index.
						ParticipantQueueItem[] newItems = qm.addSendActionToQueue(filesArr, (RuntimeParamObj[])paramObjs.toArray(new RuntimeParamObj[paramObjs.size()]), FORCED == sendForced);
						sendForced = !FORCED;
						queuedItems.addAll(Arrays.asList(newItems));
					}
				}else if (action instanceof IReceive) {
					IReceive receive = (IReceive) action;
					List receiveFiles = receive.getReceiveFile();
					for (int i = 0;i < receiveFiles.size();i++) {
						if (receiveFiles.get(i) instanceof IReceiveFile) {
							IReceiveFile receiveFile = (IReceiveFile) receiveFiles.get(i);
							String dataType = receiveFile.getDeviceFileType();
							// An unmapped type becomes null here; when findDataType then yields no
							// type, the file is skipped without any message.
							dataType = (String) dataTypeMap.get(dataType);
							DBUSDataType type = TiCalc.findDataType(deviceCode,dataType);
							if (type != null) {
								String deviceFileName = receiveFile.getDeviceFileName();
								if ((deviceFileName!=null)&&(deviceFileName.lastIndexOf('\\')!=-1)){
									deviceFileName=deviceFileName.substring(deviceFileName.lastIndexOf('\\')+1);
								}
								// Real List names go through TI84FamilyList.getListName and
								// equation names through getEquationName, the same rewrites the
								// send path uses.
								if ("Real List".equals(dataType)){
									deviceFileName = TI84FamilyList.getListName(deviceFileName);
								}else if("Equation".equals(dataType)){
									deviceFileName = getEquationName(deviceFileName);
								}
								TokenString ts = TiCalc.newTokenString(deviceCode,deviceFileName);
								selection = new DeviceFileSelection(type,ts);
								String mask = parseFileSpec(receiveFile.getLocalFileSpec());
								LOG.finest("Adding COLLECT DeviceFile:" + ts + " Type:" + type + " FileSpec:" + mask);
								// Unlike send and delete, each receive file gets its own queue
								// call with its own file name mask.
								ParticipantQueueItem[] newItems = qm.addToQueue(selection,mask,FORCED == sendForced);
								queuedItems.addAll(Arrays.asList(newItems));
								sendForced = !FORCED;
								// The delete is queued only when the collect produced items, and
								// it is queued after the collect for the same selection; by then
								// sendForced is already false.
								if ("Yes".equalsIgnoreCase(receiveFile.getDeleteOnSuccess()) && newItems!=null&&newItems.length>0) {
									ParticipantQueueItem[] newItems2 = qm.addDeleteActionToQueue(new DeviceFileSelection[] { selection },FORCED == sendForced);
									queuedItems.addAll(Arrays.asList(newItems2));
								}
								/** Collect actions do not show the transfer dialog */
								displayDialog = false;
							}
						}
					}
				}else if (action instanceof IDelete) {
					IDelete delete = (IDelete) action;
					List deleteFiles = delete.getDeleteFile();
					// Delete files are gathered and queued in a single call; entries whose type
					// does not resolve are left out.
					List files = new ArrayList();
					for (int i = 0;i < deleteFiles.size();i++) {
						if (deleteFiles.get(i) instanceof IDeleteFile) {
							IDeleteFile deleteFile = (IDeleteFile) deleteFiles.get(i);
							String dataType = deleteFile.getDeviceFileType();
							dataType = (String) dataTypeMap.get(dataType);
							DBUSDataType type = TiCalc.findDataType(deviceCode,dataType);
							if (type != null) {
								String deviceFileName = deleteFile.getDeviceFileName();
								if ((deviceFileName!=null)&&(deviceFileName.lastIndexOf('\\')!=-1)){
									deviceFileName=deviceFileName.substring(deviceFileName.lastIndexOf('\\')+1);
								}
								TokenString ts = TiCalc.newTokenString(deviceCode,deviceFileName);
								LOG.finest("Adding DELETE DeviceFile:" + ts + " Type:" + type);
								files.add(new DeviceFileSelection(type,ts));
							}
						}
					}
					if (files.size() > 0) {
						DeviceFileSelection[] filesArr = (DeviceFileSelection[]) files.toArray(new DeviceFileSelection[0]);
						ParticipantQueueItem[] newItems = qm.addDeleteActionToQueue(filesArr,FORCED == sendForced);
						sendForced = !FORCED;
						queuedItems.addAll(Arrays.asList(newItems));
						displayDialog = false;
					}
				}
			}
			
			//pops the NAV in until results ready
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								if(GuiUtils.isIconified()){
									GuiUtils.setIconified(false);
								}
								Application.getInstance().getGui().getAppFrame().toFront();
							}
						});
			
			if (displayDialog){
				try {
					// Clears a leftover interrupt flag so that it cannot end the wait below before
					// any item has been checked.
					Thread.interrupted(); //clear any pending interrupt
					// The panel is handed this waiting thread; interrupting it makes
					// waitForQueueElementCompletion throw, which leaves the wait loop.
					final Thread txThread = Thread.currentThread();
					//pass the queued items to nav transfer panel to monitor
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							Application.getInstance().getGui().getNavTransferPanel().setTransfer(queuedItems, txThread);
							NavOptionPane.showOptionDialog(Application.getInstance().getGui().getAppFrame(), "NavTransferNotice", JOptionPane.CLOSED_OPTION);
						}
					});

					int lastId = Integer.MIN_VALUE;
					int id;
					// Items are waited on in list order, each by its queue element id, so the loop
					// ends only after the element of the last item is done.
					for (int x = 0;x < queuedItems.size();x++) {
						ParticipantQueueItem item = (ParticipantQueueItem) queuedItems.get(x);
						id = item.getQueueElementId();
						if (id != lastId) {
							this.waitForQueueElementCompletion(id);
						}
					} 
				} catch (InterruptedException e) {
				}
				// Reached after a normal finish or an interrupt, so the panel is hidden in both
				// cases before status is built.
				SwingUtilities.invokeAndWait(new Runnable() {
		

					public void run() {
						Application.getInstance().getGui().getNavTransferPanel().setVisible(false);
					}
				});
			}
			
			ITransactionStatus status = factory.createTransactionStatus();
			List connectionPoints = status.getConnectionPoint();
			String username;
			IConnection connection;
			// Each queued item adds one status entry under the connection for its username;
			// getConnection creates a connection the first time a username is seen.
			for (int x = 0;x < queuedItems.size();x++) {
				ParticipantQueueItem item = (ParticipantQueueItem) queuedItems.get(x);
				username=item.getUsername();
				connection = getConnection(username, connectionPoints);
				// The history model's done flag for this element and user is the only input to the
				// severity: SUCCESS when done, otherwise ERROR.
				boolean passed = Application.getInstance().getHostModelManager().getClassQueueHistoryModel().isStudentDone(item.getQueueElementId(),username);
				ClassSession cs = ClassSession.getCurrent();
				
				// Items are removed from the user's participant queue only when the dialog was
				// shown; receive and delete transactions leave their items queued.
				if (cs!=null && displayDialog){
					QueueManager queueMgr = cs.getQueueManager();
					if (queueMgr!=null){
						ParticipantQueue queue = queueMgr.getQueue(username);
						if (queue!=null){
							queue.remove(item, false);
						}
					}
				}
				
				String severity = passed?"SUCCESS":"ERROR";
				//TODO: Need to get a status in here.
				switch (item.getAction()) {
					case 0: // send
						ISendStatus sendStatus = factory.createSendStatus();
						ISendStatusFile sendStatusFile = factory.createSendStatusFile();
						sendStatus.getContent().add(sendStatusFile);
						sendStatusFile.setDeviceFileName(item.getDeviceFileName().toAsciiSC());
						// The local file name is set only when the item has a host file; delete
						// entries never carry one.
						File tmp = item.getHostFile();
						if (tmp!=null){
							sendStatusFile.setLocalFileName(tmp.getAbsolutePath());
						}
						sendStatusFile.setStatusCode("Done");
						sendStatusFile.setStatusSeverity(severity);
						connection.getActionStatus().add(sendStatus);
						break;
					case 1: // collect
						IReceiveStatus receiveStatus = factory.createReceiveStatus();
						IReceiveStatusFile receiveStatusFile = factory.createReceiveStatusFile();
						receiveStatus.getReceiveStatusFile().add(receiveStatusFile);
						receiveStatusFile.setDeviceFileName(item.getDeviceFileName().toAsciiSC());
						File tmp2 = item.getHostFile();
						if (tmp2!=null){
							receiveStatusFile.setLocalFileName(tmp2.getAbsolutePath());
						}
						receiveStatusFile.setStatusCode("Done");
						receiveStatusFile.setStatusSeverity(severity);
						connection.getActionStatus().add(receiveStatus);
						break;
					case 2: // delete
						IDeleteStatus deleteStatus = factory.createDeleteStatus();
						IDeleteStatusFile deleteStatusFile = factory.createDeleteStatusFile();
						deleteStatus.getDeleteStatusFile().add(deleteStatusFile);
						deleteStatusFile.setDeviceFileName(item.getDeviceFileName().toAsciiSC());
						deleteStatusFile.setStatusCode("Done");
						deleteStatusFile.setStatusSeverity(severity);
						connection.getActionStatus().add(deleteStatus);
						break;
				}
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			status.marshal(bos);
			// The bytes written by marshal are decoded as UTF-8 to form the returned string.
			resultXml = bos.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including one while parsing or waiting, is logged here and the method
			// returns null.
			LOG.log(Level.SEVERE, "Exception during status xml generation", e);
		}
		return resultXml;
	}
	
	
	/** COMML file spec to Internal Resource Bundle File Spec. 
	 * This method takes parts of the DTD file spec and converts to the "printf"
	 * like format that is compatible with the StringBundle class.
	 */
	private String parseFileSpec(ILocalFileSpec fs) {
		StringBuffer result = new StringBuffer();
		List content = fs.getContent();
		// Content is copied in order: text as it stands, identity and name fields as numbered
		// placeholders, and date parts as plain unpadded numbers. For example, [UserID, "_",
		// DeviceFileName] gives "{0}_{2}.{4}".
		for (int i = 0;i < content.size();i++) {
			Object o = content.get(i);
			if (o instanceof PCData) {
				result.append(((PCData) o).getChars());
			} else if (o instanceof ILocalFileSpecUserID || o instanceof ILocalFileSpecDeviceID) {
				result.append("{0}");
			} else if (o instanceof ILocalFileSpecDeviceType) {
				result.append("{1}");
			} else if (o instanceof ILocalFileSpecDeviceFileName) {
				result.append("{2}");
			} else if (o instanceof ILocalFileSpecAutoNum) { 
				result.append("{3}");
			} else if (o instanceof ILocalFileSpecDay) {
				result.append(cal.get(Calendar.DATE));
			} else if (o instanceof ILocalFileSpecMonth) {
				// Calendar.MONTH counts from 0, so 1 is added to make January 1.
				result.append(cal.get(Calendar.MONTH) + 1);
			} else if (o instanceof ILocalFileSpecYear) {
				result.append(cal.get(Calendar.YEAR));
			} else if (o instanceof ILocalFileSpecHour) {
				result.append(cal.get(Calendar.HOUR_OF_DAY));
			} else if (o instanceof ILocalFileSpecMinutes) {
				result.append(cal.get(Calendar.MINUTE));
			}
		}
		// {4} stands in for the extension, placed after a dot that is always added.
		result.append(".{4}"); //Make the mask a valid file mask. 
		return result.toString();
	}


	/**
	 * This method will block until the queue element with
	 * elementId is done, or throws InterruptedException when
	 * the thread is interrupted.
	 */
	private void waitForQueueElementCompletion(int elementId) throws Exception {
	
		ClassQueueHistoryElement element = Application.getInstance().getHostModelManager().getClassQueueHistoryModel().findByElementId(elementId);
	
		// The element is looked up once, so an unknown id returns at once; otherwise this polls every 100
		// ms until state 1 or an interrupt, with no time limit.
		while (element != null) {
			// The interrupt flag is tested before the state on each pass, and Thread.sleep also
			// throws InterruptedException if the thread is interrupted while sleeping.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			if(element.getState() == 1){ // done
				break;
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Searches the list linearly for a connection point whose port content equals the id, with
	 * Objects.equals so a null id matches a null port. A match returns its first connection;
	 * otherwise a new point is built with a port, connection and user that all carry the id and
	 * fixed success values, and it is appended to cpList so later items for the same user reuse
	 * it.
	 */
	private IConnection getConnection(String id, List cpList) {
		IConnectionPoint cp = null;
		IConnection result = null;
		IPort port;
		IUser user;
		for (int x = 0;x < cpList.size();x++) {
			cp = (IConnectionPoint) cpList.get(x);
			if (Objects.equals(cp.getPort().getContent(), id)) {
				break;
			}
			// Reset on each miss, so after the loop cp is non-null only when a match ended it.
			cp = null;
		}
		if (cp == null) {
			cp = factory.createConnectionPoint();
			port = factory.createPort();
			port.setContent(id);
			port.setStreamType("ClassNet");
			port.setPortStatus("S_OK");
			cp.setPort(port);
			result = factory.createConnection();
			result.setDeviceID(id);
			result.setDeviceType("TI-83P");
			result.setStatusCode("S_OK");
			result.setStatusSeverity("SUCCESS");
			cp.getConnection().add(result);
			user = factory.createUser();
			user.setUserID(id);
			result.setUser(user);
			cpList.add(cp);
		} else {
			result = (IConnection) cp.getConnection().get(0);
		}
		return result;
	}

	/**
	 * Assembles the status XML by string concatenation rather than through the Factory. Each
	 * student adds one ConnectionPoint, with the username placed as the port content, the DeviceID
	 * and the User id, followed by the same fixed SendStatus block.
	 */
	private String getTransactionStatus() {
		String head = "<TransactionStatus StartTime=\"2004-09-03 17:53:39\" UpdateTime=\"2004-09-03 17:53:54\"> \n\t";
		String cp = "<ConnectionPoint> \n<Port StreamType=\"ClassNet\" StatusCode=\"S_OK\" StatusSeverity=\"SUCCESS\">";
		String cp2 = "</Port> \n<Connection DeviceID=\"" ;
		String c2 = "\" DeviceType=\"TI-83PSE\" StatusCode=\"S_OK\" StatusSeverity=\"SUCCESS\"> \n<User id=\"";
		String sendStatus = "\" />\n<SendStatus>\n<File StatusCode=\"Done\" StatusSeverity=\"SUCCESS\" PercentDone=\"100\" UpdateTime=\"2004-09-03 17:53:54\" DeviceFileName=\"TEST\" LocalFileName=\"C:\\My Documents\\screen.pic\" DeviceStorageType=\"RAM\"/>\n</SendStatus>\n</Connection>\n</ConnectionPoint>\n";
		String endTag = "</TransactionStatus>";
		StringBuffer returnVal = new StringBuffer(head);
		List list = getLoggedInUsernames();
		String user;
		for (int x = 0; x < list.size();x++) {
			returnVal.append(cp);
			user = (String)list.get(x);
			returnVal.append(user);
			returnVal.append(cp2);
			returnVal.append(user);
			returnVal.append(c2);
			returnVal.append(user);
			returnVal.append(sendStatus);
		}
		returnVal.append(endTag);
		return returnVal.toString();
	}
	
    private List getLoggedInUsernames() {
    	List result = new ArrayList(40);
     	// Lists every student in the current period's roster in roster order, with no check of
     	// login state; the capacity of 40 is only an initial size.
     	for (Student student : ClassSession.getCurrent().getPeriod().getStudents()) {
        	result.add(student.getUserInfo().getUserName());
        }

    	return result;
	}

	/** Converts a Y followed by a digit, e.g. Y1, to the equation name Y_1_.*/
	private String getEquationName(String in){
		// Only a two-character name qualifies: "Y10", "y1" or "YA" is returned unchanged.
		if (in.length()==2 && in.charAt(0)=='Y' && Character.isDigit(in.charAt(1))){
			return "Y_" + in.charAt(1) + "_";
		}
		return in;
	}
	
}
