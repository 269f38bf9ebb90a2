package com.ti.eps.nav.host;

import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSDeviceRegistry;
import com.ti.eps.nav.host.gui.MainGuiRunner;
import com.ti.eps.nav.host.gui.SplashScreen;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.queue.ParticipantStatusManager;
import com.ti.eps.nav.host.model.queue.QueueManager;
import com.ti.eps.nav.host.propertyManager.PropertyManager;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.service.Viewscreen;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.SessionLogger;
import com.ti.eps.scripting.External;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * This is the Nav-Host application class.
 * 
 */
public final class Application
{
	/**
	 * Shared by every static and instance method, so messages logged before
	 * LoggerUtils.setupLogging runs in main go to the default logging setup, not the log file.
	 */
	private final static Logger log = Logger.getLogger("app");

	/** Location of the log file */
	private static final String LOGFILENAME = "%g-navigator.log";

	/* Locales */
	private final static Locale LOCALE_EN_US = new Locale("en", "US");
	/**
	 * A locale accepted as is at startup; it can also be forced with the -bork argument.
	 */
	private final static Locale LOCALE_EN_SE_CHEF = new Locale("en", "SE", "Chef");

	/**
	 * Any default locale not in this list is replaced by en_US in main. A locale chosen later with
	 * -lc/-cc/-vc is set after this check, so it is never filtered.
	 */
	private final static Locale[] OKLOCALES = { LOCALE_EN_US, LOCALE_EN_SE_CHEF };

	/**
	 * Assigned once in main. It stays null until the constructor returns, so code run from the
	 * constructor (parseArguments, the splash screen) sees getInstance() return null.
	 */
	private static Application INSTANCE;

	//
	// Application Members
	//

	/** Manager for handling the data model */
	private HostModelManager dataManager;

	/** Handler for all of the services */
	private ServiceManager serviceManager;

	/** Handler for all of the various property components */
	private PropertyManager propManager;

	/** Selection manager for application GUI */
	private SelectionManager appSelectionManager;

	/** Selection manager for activity GUI */
	private SelectionManager activitySelectionManager;

	/** Manager for actions */
	private ActionManager actionManager;

	/** Manager for Queues */
	private QueueManager queueManager;

	/** Manager for managing student & screenshot status */
	private ParticipantStatusManager studentStatusManager;

	/** Data directory */
	private File tiDataDir;

	/** temp directory for creating temp files */
	private File tiTmpDir;

	/** Ensures the shutdown sequence runs only once */
	private volatile boolean shutdown;

	/** main gui runner - this the holder of all of the gui components */
	private MainGuiRunner guiRunner;

	/** Splash screen that appears at initial loading */
	private static SplashScreen splashScreen;

	/**
	 * Instantiates and runs the application.
	 * 
	 * @param args
	 */
	public static void main(String args[])
	{
		// make a note of the start time
		long startMs = System.currentTimeMillis();

		// check that we're in an ok locale
		Locale cLocale = Locale.getDefault();
		// Locale.equals compares language, country and variant, so en_US with any variant is not
		// accepted here.
		boolean okLocale = false;
		for (int i = 0; i < OKLOCALES.length; i++)
		{
			if (cLocale.equals(OKLOCALES[i]))
			{
				okLocale = true;
				break;
			}
		}

		if (!okLocale)
		{
			// set default to eng-US
			java.util.Locale.setDefault(LOCALE_EN_US);
		}

		// set the look and feel
		String sysLaf = UIManager.getSystemLookAndFeelClassName();
		// A failure to load the system look and feel is not fatal; Swing keeps its default.
		try
		{
			UIManager.setLookAndFeel(sysLaf);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		// Any Throwable from construction, logging setup, init or run ends here. The process then
		// exits with status 1 after the user dismisses the error dialog.
		try
		{
			// Constructed before logging is set up, so the command-line arguments (including
			// -nolog and -d) are already system properties when LoggerUtils reads its
			// configuration.
			INSTANCE = new Application(args);

			// initialize the logging - create the log folder
			File logDir = createLogDirectory();

			// abort with a FileNotFoundException if the log directory could
			// not be created
			if (!logDir.exists())
			{
				throw new FileNotFoundException("Directory not found: " + logDir.toString());
			}

			// The %g in LOGFILENAME is left for the logging setup to expand, as
			// java.util.logging.FileHandler does for rotation generations.
			File logFile = new File(logDir, LOGFILENAME);
			LoggerUtils.setupLogging(logFile.getAbsolutePath());

			// We should do any sort of logging AFTER the logging is setup :-)

			// print the startup time
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss:SSS");
			Date d = new Date(startMs);
			log.info("Startup time = " + dateFormat.format(d));
			// print out current time in ms, for matching with logs
			log.info("Startup time ms = " + startMs);

			// print build information
			log.info("Build info: " + MessageUtils.lookupMessage("about.build"));
			// MessageUtils lookups work this early because they do not depend on init().
			log.info("Build version: " + MessageUtils.lookupMessage("version"));
			// Display what Locale will be used
			log.info("Locale: " + Locale.getDefault().getDisplayName());

			// init and start the application
			INSTANCE.init();
			// init() must finish before run(): run() uses dataManager, propManager, serviceManager
			// and guiRunner, which init() creates.
			INSTANCE.run();
		}
		catch (Throwable t)
		{
			// Logged first, so the cause is kept even if showing the dialog fails.
			log.log(Level.SEVERE, "root error", t);
			ErrorUtils.showError("error.unexpected", t);
			System.exit(1);
		}
	}

	/**
	 * Returns the application instance.
	 * 
	 * @return application instance
	 */
	public static Application getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Instantiates a new application.
	 */
	private Application(String args[])
	{
		// Logged before setupLogging, so this line only reaches the default log handlers.
		log.finer("initializing...");

		// First of all!!
		parseArguments(args);
		/*
		 * First create out splash screen
		 */
		splashScreen = new SplashScreen(GuiUtils.createImageIcon("Splash(504x323).gif"), 3000);
	}

	/**
	 * Runs before any manager exists. It only sets system properties and the default locale, which
	 * later code reads.
	 */
	private void parseArguments(String args[])
	{
		// default to killing existing running navstack
		System.setProperty("navhost.killExisting", "true");

		// Arrays.asList throws on a null array. main always passes the JVM's non-null array.
		log.finest("args: " + Arrays.asList(args));

		String localeLangArg = null;
		String localeCountryArg = null;
		String localeVariantArg = null;

		// Options are matched case-insensitively, and unknown options are skipped silently. When
		// an option repeats, the last one wins.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-nh"))
			{
				// don't kill existing running navstack
				System.setProperty("navhost.killExisting", "false");
			}
			else if (args[i].equalsIgnoreCase("-nonet"))
			{
				// allow the app to run without a network
				System.setProperty("app.networkOptional", "true");
			}
			else if (args[i].equalsIgnoreCase("-nolog"))
			{
				// don't log
				System.setProperty("nav.nolog","true");
				// The navhost and navstack_jni levels are numbers: 0 here turns logging off and 4
				// under -d is the most detailed.
				System.setProperty("navhost.loglevel","0");
				System.setProperty("navstack_jni.loglevel","0");
			}
			else if (args[i].equalsIgnoreCase("-d"))
			{
				// enable debug level logging
				System.setProperty("fileLogLevel", Level.ALL.getName());
				System.setProperty("navhost.loglevel","4");
				System.setProperty("navstack_jni.loglevel","4");

			}
			else if (args[i].equalsIgnoreCase("-bork"))
			{
				// switch to the Chef locale
				java.util.Locale.setDefault(LOCALE_EN_SE_CHEF);
			}
			else if (args[i].equalsIgnoreCase("-lc"))
			{
				// A value option at the end of args (for example "-lc" with nothing after it) is
				// ignored and leaves the setting unset. Otherwise i is advanced so the value is
				// not read again as an option.
				if ((args.length > (i + 1)))
				{
					i++;
					localeLangArg = args[i];
				}
			}
			else if (args[i].equalsIgnoreCase("-cc"))
			{
				if ((args.length > (i + 1)))
				{
					i++;
					localeCountryArg = args[i];
				}
			}
			else if (args[i].equalsIgnoreCase("-vc"))
			{
				if ((args.length > (i + 1)))
				{
					i++;
					localeVariantArg = args[i];
				}
			}
			else if (args[i].equalsIgnoreCase("-vs"))
			{
				if (args.length > (i + 1))
				{
					i++;
					Viewscreen.setViewscreenAddress(args[i]);
				}
			}
		}

		// Only use the -cc and -vc arguments if a language was given with -lc,
		// else nothing
		if (localeLangArg != null)
		{
			// Because this runs after the loop, -lc overrides -bork whatever their order. For
			// example, "-bork -lc fr" gives the locale fr.
			if (localeCountryArg != null)
			{
				if (localeVariantArg != null)
				{
					java.util.Locale.setDefault(new Locale(localeLangArg, localeCountryArg, localeVariantArg));
				}
				else
				{
					java.util.Locale.setDefault(new Locale(localeLangArg, localeCountryArg));
				}
			}
			else
			{
				// -vc without -cc is dropped here, because a Locale with a variant needs a
				// country.
				java.util.Locale.setDefault(new Locale(localeLangArg));
			}
		}
		// set history viewer
		System.setProperty("history.viewer", "explorer");

		// disable the navstack shutdown hook; shutdown() closes the network itself
		System.setProperty("navstack.noShutdownHook", "true");
	}

	/**
	 * initializes the application
	 * 
	 * @throws Exception
	 *             if something goes wrong
	 */
	private void init() throws Exception
	{
		// initialize external for export
		External.export();

		// register all internal device types
		DBUSDeviceRegistry.init();
		/*
		 * Set the SplashScreen progress bar value
		 */
		splashScreen.setProgressBarValue(20, MessageUtils.lookupMessage("splash.status.temp"));

		// check and setup data directory
		this.tiDataDir = checkDataDirectory();
		// Must follow checkDataDirectory: checkTmpDirectory may build its path from tiDataDir.
		this.tiTmpDir = checkTmpDirectory();
		// Published as a system property so code without access to this instance can find the data
		// directory.
		System.setProperty("nav.dataDir", tiDataDir.getAbsolutePath());

		// initialize the network stack
		try
		{
			// A failed network start is reported but does not abort startup. The application goes
			// on without the network stack.
			splashScreen.setProgressBarValue(30, MessageUtils.lookupMessage("splash.status.comm"));
			NavstackSocket.initialize();
		}
		catch (SocketException e)
		{
			log.log(Level.WARNING, "cannot initialize network", e);
			// let user know
			ErrorUtils.showError("error.navstack.init", e);
		}
		// create each manager
		splashScreen.setProgressBarValue(40, MessageUtils.lookupMessage("splash.status.managers"));
		// Order matters: the managers are created before MainGuiRunner so the GUI can look them up
		// through getInstance().
		this.dataManager = new HostModelManager(tiDataDir);
		QuickPollManager.getInstance();
		this.serviceManager = new ServiceManager();
		this.propManager = new PropertyManager(tiDataDir);
		this.appSelectionManager = SelectionManager.getAppSelectionManager();
		this.activitySelectionManager = SelectionManager.getActivitySelectionManager();
		this.studentStatusManager = new ParticipantStatusManager();
		// create the gui runner
		this.guiRunner = new MainGuiRunner();
		// start the session logger
		SessionLogger.start();
	}

	/**
	 * Creates the log directory, if it does not already exist, and returns a File instance for it.
	 * 
	 * @return log directory as a {@link File}
	 */
	private static File createLogDirectory()
	{
		// When the data directory cannot be used, this never returns: checkDataDirectory shows a
		// dialog and exits.
		File dataDirectory = checkDataDirectory();
		File logDirectory = new File(dataDirectory, "logs");
		if (!logDirectory.exists())
		{
			// The mkdir result is ignored here. main checks exists() afterwards and fails with
			// FileNotFoundException.
			logDirectory.mkdir();
		}
		return logDirectory;
	}

	/**
	 * Checks to see if the directory used for storing the data model exists. If so, return it. If not,
	 * create it. Exits the application if the directory cannot be created or written to.
	 * 
	 * @return directory used for data
	 */
	public static File checkDataDirectory()
	{
		// Stays null if FileSystemView throws, which the check below treats as unusable.
		File dataDirectory = null;
		StringBuffer errorMsg = new StringBuffer();

		try
		{

			// The nav.home property, when set, replaces the platform default directory.
			File homeDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();

			// Allow non-standard nav.home
			if (System.getProperty("nav.home") != null)
			{
				homeDirectory = new File(System.getProperty("nav.home"));
				log.info("Using non-standard nav.home directory: " + homeDirectory);
			}

			dataDirectory = new File(homeDirectory, "My TI-Navigator");
			if (!dataDirectory.exists())
			{
				// mkdir creates only the last level. A nav.home that does not exist therefore
				// makes this fail.
				if (!dataDirectory.mkdir())
				{
					errorMsg.append("Could not create directory: " + dataDirectory.getAbsolutePath());
				}
			}

		}
		catch (Exception e)
		{
			errorMsg.append(e.getMessage());
		}

		// abort when the data directory is unusable
		if ((dataDirectory == null) || !dataDirectory.exists() || !dataDirectory.canWrite())
		{
			// Shown with JOptionPane directly because logging and the GUI may not exist yet. The
			// exit below stops all startup.
			errorMsg.insert(0, "Unable to create or write to TI-Navigator data directory:\n");
			JOptionPane.showOptionDialog(null, errorMsg.toString(), "Launch Error", JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE, null, new Object[] { "OK" }, null);
			System.exit(1);
		}
		return dataDirectory;
	}

	/**
	 * Returns a file pointing to a directory that should be used for temporary files.
	 * 
	 * @return tmp {@link File} directory
	 */
	private File checkTmpDirectory()
	{
		// A missing or very short path (under 4 characters, for example "C:\") falls back to a tmp
		// folder inside the data directory. The backslash separator assumes Windows paths.
		String tmpPath = System.getProperty("java.io.tmpdir");
		if ((tmpPath == null) || (tmpPath.length() < 4))
		{
			tmpPath = tiDataDir.getAbsolutePath() + "\\tmp";
		}

		File tmpDir = new File(tmpPath);

		if (!tmpDir.exists())
		{
			// The mkdir result is not checked. If it fails, the mkdir of the unique folder below
			// fails too.
			tmpDir.mkdir();
		}

		// create a uniquely named directory under the tmp directory. We
		// keep creating new names until we come up with one that doesn't
		// exist already
		do
		{
			// Each pass nests under the previous candidate, not under the base folder. A name
			// clash therefore produces a deeper path rather than a sibling.
			tmpDir = new File(tmpDir, "N2O-" + RandomUtils.generateRandomString(8));
		} while (tmpDir.exists());

		// Between the exists() check and this mkdir, another process could create the same name.
		// The result is not checked.
		tmpDir.mkdir();
		log.finer("created tmp folder:" + tmpDir + " to use as a temp directory");

		// the exit of the program will force a tmp directory removal
		tmpDir.deleteOnExit();

		// deleteOnExit removes only an empty directory, so shutdown() also deletes the contents
		// with FileUtils.deleteDirTree.
		return tmpDir;
	}

	/**
	 * runs the application
	 * 
	 * @throws Exception
	 *             if something goes wrong
	 */
	private void run() throws Exception
	{
		// Runs on the main thread. Everything up to invokeAndWait happens while the splash screen
		// is showing.
		log.finer("running...");

		long startTime = System.currentTimeMillis();

		splashScreen.setProgressBarValue(50, MessageUtils.lookupMessage("splash.status.roster"));
		// load the entire data model
		this.dataManager.loadAll();

		splashScreen.setProgressBarValue(80, MessageUtils.lookupMessage("splash.status.roster.done"));

		long endTime = System.currentTimeMillis();

		if (log.isLoggable(Level.FINER))
		{
			log.finer("it took " + (endTime - startTime) + "ms to load the data");
			log
					.finer("Note that this amount of time can be somewhat misleading because the load blocks and other threads take the processor during the load...");
		}

		// create the action manager
		this.actionManager = new ActionManager();

		// finally load all of the various application properties
		this.propManager.loadAllProps();
		/*
		 * Create All Services and there resources
		 */
		splashScreen.setProgressBarValue(90, MessageUtils.lookupMessage("splash.status.services"));
		// Services start only after the data model and properties are loaded.
		this.serviceManager.run();

		splashScreen.setProgressBarValue(100, 
			MessageUtils.formatMessage(
				"splash.status.done", 
				MessageUtils.lookupMessage("version")));

		// invokeAndWait blocks until guiRunner finishes on the event thread, so the splash screen
		// is disposed only after the main GUI is built.
		log.finer("launching gui");
		// start up the gui
		SwingUtilities.invokeAndWait(this.guiRunner);
		
		//Dispose & de-reference the Splash screen
		splashScreen.dispose();
		
		// Only a hint to the JVM, to reclaim memory used during loading.
		System.gc();
	}

	/**
	 * Performs clean shutdown of app.
	 */
	public synchronized void shutdown()
	{
		/*
		 * Check if we want to close
		 */
		if (!this.guiRunner.shouldClose())
		{
			// The close request is refused before the shutdown flag is set, so a later shutdown()
			// call can still go ahead.
			return;
		}
		/*
		 * Only shutdown once
		 */
		if (!this.shutdown)
		{
			// Set before any cleanup, so a second call during the sequence does nothing. The
			// method is also synchronized.
			this.shutdown = true;

			// print a shutdown message
			log.finer("shutting down...");

			// set gui to hourglass while shutting down
			this.guiRunner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Each step has its own try/catch. A failure is logged and the later saves and cleanup
			// still run.
			try
			{
				// The session is closed before services and data are saved.
				if (ClassSession.getCurrent() != null)
				{
					// The status text tells the user which step is running while the wait cursor
					// is shown.
					this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.session"));
					ClassSession.getCurrent().close();
				}
			}
			catch (Throwable t)
			{
				log.log(Level.SEVERE, "Couldn't end session!", t);
			}

			try
			{
				// shutdown our services
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.services"));
				// Services stop before properties and data are saved, so nothing changes the model
				// while it is being written.
				this.serviceManager.shutdown();
			}
			catch (Throwable t)
			{
				log.log(Level.SEVERE, "Couldn't shutdown services cleanly", t);
			}

			try
			{
				// save all our properties
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.props"));
				// Application properties are written before the class history and model data.
				this.propManager.saveAppProperties();
			}
			catch (Throwable t)
			{
				log.log(Level.SEVERE, "Couldn't save application properties", t);
			}

			try
			{
				// save the history
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.history"));
				// Class history is written separately from dataManager.saveAll(), which runs
				// later.
				this.dataManager.getClassQueueHistoryModel().saveClassHistory();
			}
			catch (Throwable t)
			{
				log.log(Level.SEVERE, "Couldn't save class history", t);
			}

			try
			{
				// try and save activities
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.activities"));
				// Catches Exception, not Throwable, so an Error from here stops the remaining
				// steps.
				this.guiRunner.getActivities().saveSettings();
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "can't save data", e);
			}

			try
			{
				// try and save all data in the model
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.roster"));
				// Writes the whole data model once the services are stopped.
				this.dataManager.saveAll();
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "can't save data", e);
			}

			try
			{
				// clean up the tmp directory then delete
				log.finest("Cleanup:Deleting tmp files and directory:" + this.tiTmpDir.getAbsolutePath());
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.fileCleanup"));
				// Contents must go first. deleteOnExit cannot remove a directory that still holds
				// files.
				FileUtils.deleteDirTree(this.tiTmpDir);
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "can't delete tmp files", e);
			}

			try
			{
				// try and close the network ability
				this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown.network"));
				// Needed because parseArguments turns off the navstack shutdown hook; this is the
				// only place the network is closed on exit.
				NavstackSocket.shutdown();
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "can't shutdown network", e);
			}

			this.guiRunner.setStatus(MessageUtils.lookupMessage("status.shutdown"));

			try
			{
				// invoke the bitter end...
				log.info("Exiting...");
				// Ends the JVM here, so no code after the sequence runs on a normal exit.
				System.exit(0);
			}
			catch (SecurityException e)
			{
				// a security exception says that we cannot acutally shutdown
				// the jvm now because we're in some sort of system that does
				// not allow for System.exit(). Because of this, we just make
				// sure everything else is gone...
				this.guiRunner.getAppFrame().dispose();
			}
		}
	}

	//
	// application accessors
	//

	/**
	 * Returns user data directory for Nav TI.
	 * 
	 * @return user data directory
	 */
	public File getDataDirectory()
	{
		return this.tiDataDir;
	}

	/**
	 * Returns temp directory for Nav TI.
	 * 
	 * @return Nav TI temp directory
	 */
	public File getTmpDir()
	{
		return this.tiTmpDir;
	}

	/**
	 * Returns GUI runner.
	 * 
	 * @return GUI runner
	 */
	public MainGuiRunner getGui()
	{
		return this.guiRunner;
	}

	/**
	 * Returns service manager.
	 * 
	 * @return service manager
	 */
	public ServiceManager getServiceManager()
	{
		return this.serviceManager;
	}

	/**
	 * Returns the Host Model Manager
	 * 
	 * @return host model manager
	 */
	public HostModelManager getHostModelManager()
	{
		return this.dataManager;
	}

	/**
	 * Return the selection manager associated with the active window. Returns null if the active
	 * window is neither the application frame nor the Activities frame.
	 * 
	 * @return selection manager
	 */
	public SelectionManager getActiveSelectionManger()
	{
		// get the top level window
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

		// Compared by identity with the two known frames. Dialogs and other windows fall to the
		// null branch, so callers must handle null.
		if (w == this.getGui().getAppFrame())
		{
			return this.getAppSelectionManager();
		}
		else if (w == Activities.getFrame())
		{
			return this.getActivitySelectionManager();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the application selection manager
	 * 
	 * @return selection manager
	 */
	public SelectionManager getAppSelectionManager()
	{
		return this.appSelectionManager;
	}

	/**
	 * Returns the activity selection manager
	 * 
	 * @return selection manager
	 */
	public SelectionManager getActivitySelectionManager()
	{
		return this.activitySelectionManager;
	}

	/**
	 * Returns property manager
	 * 
	 * @return property manager
	 */
	public PropertyManager getPropertyManager()
	{
		return this.propManager;
	}

	/**
	 * Returns the action manager
	 * 
	 * @return action manager
	 */
	public ActionManager getActionManager()
	{
		return this.actionManager;
	}

	/**
	 * Returns the queue manager
	 * 
	 * @return queue manager
	 */
	public QueueManager getQueueManager()
	{
		return this.queueManager;
	}

	/**
	 * Set the queue manager
	 * 
	 * @param manager
	 *            queue manager
	 */
	public void setQueueManager(QueueManager manager)
	{
		this.queueManager = manager;
	}

	/**
	 * Returns the Participant status manager
	 * 
	 * @return participant status manager
	 */
	public ParticipantStatusManager getParticipantStatusManager()
	{
		return this.studentStatusManager;
	}

	/**
	 * Returns a device handler for the selected class period.
	 * 
	 * @return device handler
	 */
	public static DBUSDeviceHandler getDeviceHandler()
	{
		// Uses the fallback device code when no class period is selected.
		return TiCalc.getDeviceHandler(getDeviceCode());
	}

	/**
	 * Returns the device code for the currently selected class period.
	 * 
	 * @return device code
	 */
	public static DBUSDeviceCode getDeviceCode()
	{
		try
		{
			// Any failure in this chain, such as no selected class period (a null), yields the
			// default code instead of an exception.
			return SelectionManager.getAppSelectionManager().getSelectedClassPeriod().getDeviceCode();
		}
		catch (Exception e)
		{
			// The default device type used when no class period can be read.
			return DBUSDeviceCode.UNIT_83PLUS;
		}
	}
}
