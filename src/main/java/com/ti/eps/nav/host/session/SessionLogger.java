/*
 * Records classroom session activity as CSV rows in a SessionLogs folder inside the application's
 * data directory. start opens three writers in append mode, rebuilds an activity-type lookup file
 * from the enum, and registers event listeners; stop removes those listeners and closes the
 * writers. A class session's open event writes the start of a ClassSessions row, and its closed
 * event completes that row; attendance and activity rows written in between carry the same session
 * id, which is kept in static state shared by all listeners. If a writer is open but no session id
 * is set, writing an activity or attendance row throws IllegalStateException.
 */
package com.ti.eps.nav.host.session;

import com.ti.eps.io.CsvPrintWriter;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityEvent;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.screenCapture.ScreenCaptureFrame;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.quickpoll.QuickPollEvent;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.rmi.dgc.VMID;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("serial")
public class SessionLogger
{
	/**
	 * The constant names are written as the ActivityTypeID cell of Activities.csv, and each
	 * description string is written next to its name in ActivityTypes.csv.
	 */
	public static enum ACTIVITY_TYPE
	{
		SC("Screen Capture"),
		QP("Quick Poll"),
		EQ("Equation Activity"),
		PT("Point Activitiy"),
		LS("List Activity"),
		FM("Form Activity"),
		NL("Number Line Activity"),
		ES("Estimation Activity"),
		CF("Collect File"),
		DF("Delete File"),
		SF("Send File");
		
		private String name;
		private ACTIVITY_TYPE(String name) { this.name = name; }
		public String getName() { return this.name; }
	}
	
	/**
	 * hh with a gives a 12-hour clock, so 14:05:09 is written as 02:05:09 PM.
	 */
	private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
	private static final Logger LOGGER = Logger.getLogger("SessionLogger");
	
	private static final String SESSION_LOGS = "SessionLogs";
	private static final String CLASS_SESSION_FILE = "ClassSessions.csv";
	private static final String ATTENDANCE_FILE = "Attendance.csv";
	private static final String ACTIVITY_TYPES_FILE = "ActivityTypes.csv";
	private static final String ACTIVITIES_FILE = "Activities.csv";
	
	/**
	 * beginClass sets this and endClass clears it; while it is non-null, a ClassSessions row is
	 * open and waiting for its End and NumStudents cells.
	 */
	private static String classSessionId;
	private static CsvPrintWriter classSessionOut;
	private static CsvPrintWriter attendanceOut;
	private static CsvPrintWriter activitiesOut;
	
	/**
	 * These listeners are single instances so that stop can remove exactly the objects that start
	 * added; classRecordListener is attached separately for each class session.
	 */
	private static ClassSessionListener classSessionListener = new ClassSessionListener();
	private static ActivityListener activityListener = new ActivityListener();
	private static QuickPollListener quickPollListener = new QuickPollListener();
	private static ClassRecordListener classRecordListener = new ClassRecordListener();
	private static ScreenCaptureListener screenCaptureListener = new ScreenCaptureListener();
	
	/**
	 * If SessionLogs is missing, start returns before any writer is opened or any listener is
	 * registered, so every log method finds a null writer and does nothing. Any Throwable is
	 * logged, and whatever was opened before it stays open.
	 */
	public static void start()
	{
		try
		{
			File dataDirectory = Application.getInstance().getDataDirectory();
			File sessionLogs = new File(dataDirectory, SESSION_LOGS);
			if(!sessionLogs.exists())
			{
				LOGGER.warning(sessionLogs + " does not exist. Session logging will be disabled.");
				return;
			}
			
			File f = new File(sessionLogs, CLASS_SESSION_FILE);
			// openCsvFile returns null if its stream cannot be opened, so each of the three
			// writers can be null independently.
			classSessionOut = openCsvFile(f, new String[]{"ClassSessionID", "ClassName", "Start", "End", "NumStudents"});
			
			f = new File(sessionLogs, ATTENDANCE_FILE);
			attendanceOut = openCsvFile(f, new String[]{"ClassSessionID", "StudentName", "StudentID"});

			f = new File(sessionLogs, ACTIVITIES_FILE);
			activitiesOut = openCsvFile(f, new String[]{"ClassSessionID", "ActivityTypeID", "ActivityDetail", "Start", "End", "NumStudents"});
			
			// Unlike the other files, ActivityTypes.csv is deleted and rewritten on every start
			// instead of being appended to.
			f = new File(sessionLogs, ACTIVITY_TYPES_FILE);
			if(f.exists())
				f.delete();
			
			CsvPrintWriter csv = null;
			try
			{
				csv = new CsvPrintWriter(new FileOutputStream(f));
				csv.printRow(new String[]{"ID", "Description"});
				for(ACTIVITY_TYPE a : ACTIVITY_TYPE.values())
				{
					csv.printCell(a);
					csv.printCell(a.getName());
					csv.printRow();
				}
				csv.close();
			}
			catch(FileNotFoundException e)
			{
				LOGGER.log(Level.WARNING, "Error while generating " + ACTIVITY_TYPES_FILE, e);
			}
			
			// Listeners are registered only after the writers exist, so events that arrive later
			// find the files already set up.
			ClassSession.addListener(classSessionListener);
			Activities.getInstance().addActivityListener(activityListener);
			QuickPollManager.getInstance().addListener(quickPollListener);
			ScreenCaptureFrame.addListener(screenCaptureListener);
		}
		catch(Throwable t)
		{
			LOGGER.log(Level.SEVERE, "Error during init", t);
		}
	}
	
	public static final void stop()
	{
		// Listeners are removed before the writers are closed, so no event can write to a closed
		// writer.
		ClassSession.removeListener(classSessionListener);
		Activities.getInstance().removeActivityListener(activityListener);
		QuickPollManager.getInstance().removeListener(quickPollListener);
		ScreenCaptureFrame.removeListener(screenCaptureListener);
		// Writers stay null when session logging is disabled or a file could not be opened.
		if(classSessionOut != null)
			classSessionOut.close();
		if(attendanceOut != null)
			attendanceOut.close();
		if(activitiesOut != null)
			activitiesOut.close();
	}
	
	/**
	 * A new file gets the header row, flushed at once; an existing file is opened for append
	 * without a header, so each file's header appears once.
	 */
	private static final CsvPrintWriter openCsvFile(File f, String[] headers)
	{
		CsvPrintWriter out = null;
		
		try
		{
			if(!f.exists())
			{
				out = new CsvPrintWriter(new FileOutputStream(f));
				out.printRow(headers);
				out.flush();
			}
			else
			{
				out = new CsvPrintWriter(new FileOutputStream(f, true));
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error while opening " + f, e);
		}
		
		return out;
	}
	
	/**
	 * numStudents and logins build up across user sessions within one class session and are reset
	 * in closed.
	 */
	private static class ClassSessionListener implements ClassSession.Listener
	{
		private int numStudents = 0;
		private final Set<String> logins = new HashSet<String>();
		
		public void open(ClassPeriod period)
		{
			beginClass(period.getName().getName());
			// The queue-history listener is attached only for the duration of this class session
			// and is removed in closed.
			Application.getInstance().getHostModelManager().getClassQueueHistoryModel().addTableModelListener(classRecordListener);
		}

		public void close()
		{
		}

		public void closed()
		{
			Application.getInstance().getHostModelManager().getClassQueueHistoryModel().removeTableModelListener(classRecordListener);
			// The ClassSessions row is completed with the count of distinct students before the
			// counters are cleared for the next session.
			endClass(numStudents);
			numStudents = 0;
			logins.clear();
		}

		/**
		 * Only roster participants that are Students are logged, and duplicates are removed by
		 * student ID: a student who connects twice produces one attendance row and adds 1 to
		 * numStudents.
		 */
		public void addUserSession(UserSession userSession)
		{
			String login = userSession.getUserName();
			Person p = ClassSession.getCurrent().getPeriod().getRoster().getParticipantById(login);
			if(p instanceof Student)
			{
				Student s = (Student)p;
				login = s.getID();
				if(!logins.contains(login))
				{
					logAttendance(s.getLastName() + ", " + s.getFirstName(), s.getStudentID());
					numStudents++;
					logins.add(login);
				}
			}
		}

		public void removeUserSession(UserSession userSession)
		{
		}
	}
	
	/**
	 * Holds the state of the activity currently running; ClassRecordListener reads classRecordId
	 * to send updates for this activity's queue element here.
	 */
	private static class ActivityListener implements com.ti.eps.nav.host.gui.activities.ActivityListener
	{
		ACTIVITY_TYPE type;
		long start;
		int numStudents;
		int classRecordId;
		
		public void activityStarted(ActivityEvent e)
		{
			start = System.currentTimeMillis();
			type = null;
			ActivityData data = e.getActivities().getActivityData();
			classRecordId = data.getQueueElementID();
			ActivityType t = data.getActivityConfiguration().getActivityType();
			// Activity types without a case leave type null, and that null is passed unchanged to
			// logActivity when the activity stops.
			switch(t)
			{
			case CURSOR:
				type = ACTIVITY_TYPE.PT;
				break;
			case EQUATION:
				type = ACTIVITY_TYPE.EQ;
				break;
			case ESTIMATION:
				type = ACTIVITY_TYPE.ES;
				break;
			case FORM:
				type = ACTIVITY_TYPE.FM;
				break;
			case LIST:
				type = ACTIVITY_TYPE.LS;
				break;
			case NUMBERLINE:
				type = ACTIVITY_TYPE.NL;
				break;
			default:
				break;
			}
			// The count is reset for each new activity and then seeded with the element's current
			// completions.
			numStudents = 0;
			updateCount();
		}
		
		public void activityStopped(ActivityEvent e)
		{
			logActivity(type, "", start, numStudents);
		}
		
		public void activityPaused(ActivityEvent e) { }
		public void activityResumed(ActivityEvent e) { }

		/**
		 * The count can only rise: with numStudents 3 and countComplete 2, it stays 3, so the
		 * highest completion count seen is what gets logged.
		 */
		private void updateCount()
		{
			ClassQueueHistoryModel model = Application.getInstance().getHostModelManager().getClassQueueHistoryModel();
			if(model != null)
			{
				ClassQueueHistoryElement e = model.findByElementId(classRecordId);
				if(e != null)
					numStudents = Math.max(e.countComplete(), numStudents);
			}
		}
	}
	
	private static final class QuickPollListener implements QuickPollManager.Listener
	{
		private long startTime = 0;
		
		public void pollStateChanged(QuickPollEvent event)
		{
			// Acts only when the state carried by the event differs from the manager's current
			// state, and switches on the manager's state.
			if(event.getState() != event.getManager().getState())
			{		
				switch(event.getManager().getState())
				{
				case STARTED:
				{
					LOGGER.warning("QP Started");

					// Record the time the Quick Poll started.
					startTime = System.currentTimeMillis();					
					break;
				}
				case STOPPED:
				{
					LOGGER.warning("QP Stopped");
					
					// Log the Quick Poll data.
		            int studentCnt = event.getPollData().getTotalResponses();
		            
		            QuickPollData data = event.getPollData();
					String pollType = data.getPollType().toString();
					String prompt = data.getPrompt();
		            // The detail cell is the poll type and prompt joined by a colon, and the start
		            // time is the one recorded when the poll entered STARTED.
		            logActivity(ACTIVITY_TYPE.QP, pollType + ":" + prompt, startTime, studentCnt);
		            startTime = 0;
					break;
				}
				}
			}
		}

		public void pollSendResults(QuickPollEvent event) { }
	}

	/**
	 * Times file-transfer queue elements. An INSERT in state 0 records a start time by element id,
	 * and a later UPDATE in state 1 writes one activity row and removes that entry.
	 */
	private static final class ClassRecordListener implements TableModelListener
	{
		Map<Integer, Long> startTimes = new HashMap<Integer, Long>();
		
		public void tableChanged(TableModelEvent e)
		{
			ClassQueueHistoryModel m = (ClassQueueHistoryModel)e.getSource();

			// Walks every row from the event's first row to its last row, inclusive.
			for(int i = e.getFirstRow(); i <= e.getLastRow(); i++)
			{
				ClassQueueHistoryElement r = m.getHistoryElement(i);

				if(e.getType() == TableModelEvent.UPDATE)
				{
					// An update to the open activity's element only refreshes that activity's
					// count; it is never logged as a transfer.
					if(r.getElementId() == activityListener.classRecordId)
						// Is this a classRecord of the activity that's open?
						activityListener.updateCount();
					else
					{
						// Log a file transfer whose start was recorded when its row was inserted.
						if(r.getState() == 1)
						{
							Long start = startTimes.get(r.getElementId());
							if(start != null)
							{
								ACTIVITY_TYPE type = null;
								// Action 0 maps to SF, 1 to CF and 2 to DF; any other action
								// leaves type null, and no row is written.
								switch(r.getAction())
								{
								case 0:
									type = ACTIVITY_TYPE.SF;
									break;
								case 1:
									type = ACTIVITY_TYPE.CF;
									break;
								case 2:
									type = ACTIVITY_TYPE.DF;
									break;
								}
								
								if(type != null)
								{
									int studentCnt = r.countComplete();
									logActivity(type, r.getDisplayName().toString(), start, studentCnt);
								}
								
								// The entry is removed even when no row is written, so each
								// element is logged at most once.
								startTimes.remove(r.getElementId());
							}
						}
					}
				}
				else if(e.getType() == TableModelEvent.INSERT)
				{
					// Remember when a newly inserted element was added.
					if(r.getState() == 0)
						startTimes.put(r.getElementId(), System.currentTimeMillis());
				}
			}
		}
	}
	
	/**
	 * A VMID string is unique across Java virtual machines, so it serves as the ClassSessionID
	 * that links rows across files.
	 */
	private static final String createGUID()
    {
        return new VMID().toString();
	}

	private static final class ScreenCaptureListener implements ScreenCaptureFrame.Listener
	{
		public void screenCaptureStarted(ScreenCaptureFrame.Event e)
		{
			// The start is the current time and the count is -1, so the row's NumStudents cell is
			// empty.
			logActivity(ACTIVITY_TYPE.SC, "Started", System.currentTimeMillis(), -1);
		}

		public void screenCaptureRefreshed(ScreenCaptureFrame.Event e)
		{
			logActivity(ACTIVITY_TYPE.SC, "Refreshed", System.currentTimeMillis(), -1);
		}
	}
	
	/**
	 * Writes only the ClassSessionID, ClassName and Start cells and does not end the row; endClass
	 * adds End and NumStudents and then prints the row.
	 */
	private static final void beginClass(String className)
	{
		if(classSessionOut != null)
		{
			classSessionId = createGUID();
			classSessionOut.printCell(classSessionId);
			classSessionOut.printCell(className);
			classSessionOut.printCell(dateFmt.format(new Date()));
			classSessionOut.flush();
		}
	}
	
	private static final void endClass(int numStudents)
	{
		if(classSessionOut != null)
		{
			classSessionOut.printCell(dateFmt.format(new Date()));
			classSessionOut.printCell(numStudents);
			classSessionOut.printRow();
			classSessionOut.flush();
			classSessionId = null;
		}
	}
	
	/**
	 * Start comes from the given milliseconds and End is the current time. A negative numStudents
	 * writes an empty cell, so -1 gives "" while 0 gives 0.
	 */
	private static final void logActivity(ACTIVITY_TYPE type, String detail, long start, int numStudents)
	{
		if(activitiesOut != null)
		{
			if(classSessionId == null)
			{
				LOGGER.severe("Attempted to log activity with no active class session");
				throw new IllegalStateException("Attempted to log activity with no active class session");
			}
			
			activitiesOut.printCell(classSessionId);
			activitiesOut.printCell(type);
			activitiesOut.printCell(detail);
			activitiesOut.printCell(dateFmt.format(new Date(start)));
			activitiesOut.printCell(dateFmt.format(new Date()));
			if(numStudents >= 0)
				activitiesOut.printCell(numStudents);
			else
				activitiesOut.printCell("");
			activitiesOut.printRow();
			activitiesOut.flush();
		}
	}
	
	/**
	 * Each attendance row is flushed at once, so rows written so far are in the file even if a
	 * session never closes.
	 */
	private static final void logAttendance(String studentName, String studentId)
	{
		if(attendanceOut != null)
		{
			if(classSessionId == null)
			{
				LOGGER.severe("Attempted to log attendance with no active class session");
				throw new IllegalStateException("Attempted to log attendance with no active class session");
			}
			
			attendanceOut.printCell(classSessionId);
			attendanceOut.printCell(studentName);
			attendanceOut.printCell(studentId);
			attendanceOut.printRow();
			attendanceOut.flush();
		}
	}
}
