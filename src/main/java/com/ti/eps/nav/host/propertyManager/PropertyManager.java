package com.ti.eps.nav.host.propertyManager;

import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the application's properties: window layout, table settings, preferences and, per class
 * period, its folders and recently used files. They are loaded from and saved to one file in the
 * data directory. Per-class keys start with the class name and a dot, for example
 * "Algebra.unsolicitedFileLocation".
 */
public class PropertyManager
{
	private static final Logger log = Logger.getLogger(PropertyManager.class.getName());

	/** Name of the properties file in the data directory */
	static final String PROPERTIES_FILE = "navigator.properties";

	/** Folder of a class period, under its class folder, that collected files go to by default */
	private static final String COLLECT_DIRECTORY = "Collect";

	/** Number of entries kept in each list of recent files */
	private static final int MAX_RECENT_FILES = 10;

	private static final String TEACHER_IN_CLASS_VIEW = "teacherInClassView";
	private static final String DEFAULT_FORCE_FROM_HOST = "defaultForceFromHost";
	private static final String DEFAULT_IMAGE_FORMAT = "defaultImageFormat";
	private static final String UNSOLICITED_FILE_LOCATION = "unsolicitedFileLocation";
	private static final String STUDENT_PORTFOLIO_FILE_LOCATION = "studentPortfolioFileLocation";
	private static final String LOAD_ACTIVITY_DATA_DIRECTORY = "loadActivityDataDirectory";
	private static final String LOAD_ACTIVITY_IMAGE_DIRECTORY = "loadActivityImageDirectory";
	private static final String LOAD_ACTIVITY_SETTINGS_DIRECTORY = "loadActivitySettingsDirectory";
	private static final String SAVE_ACTIVITY_DATA_DIRECTORY = "saveActivityDataDirectory";
	private static final String SAVE_ACTIVITY_SETTINGS_DIRECTORY = "saveActivitySettingsDirectory";
	private static final String SCREEN_SHOT_DATA_DIRECTORY = "screenShotDataDirectory";
	/** The class period selected when the properties were saved; StartupManager reselects it */
	private static final String INITIAL_CLASS_PERIOD = "classperiod.initial";

	private final File dataDirectory;

	private final File propertiesFile;

	private final Properties appProps = new Properties();

	private final List<PropertyManagerListener> listeners = new CopyOnWriteArrayList<PropertyManagerListener>();

	/**
	 * Creates an empty property manager; {@link #loadAllProps()} reads the saved properties.
	 * 
	 * @param dataDirectory the application's data directory
	 */
	public PropertyManager(File dataDirectory)
	{
		this.dataDirectory = dataDirectory;
		this.propertiesFile = new File(dataDirectory, PROPERTIES_FILE);
	}

	/**
	 * Reads the saved properties, if any were saved.
	 * 
	 * @throws IOException if the file exists but cannot be read
	 */
	public void loadAllProps() throws IOException
	{
		if (!propertiesFile.exists())
		{
			return;
		}
		InputStream in = new FileInputStream(propertiesFile);
		try
		{
			appProps.load(in);
		}
		finally
		{
			in.close();
		}
		log.fine("loaded " + appProps.size() + " properties from " + propertiesFile);
	}

	/**
	 * Saves all properties, with the selected class period, to the data directory; a failure is
	 * logged.
	 */
	public void saveAppProperties()
	{
		ClassPeriod selected = SelectionManager.getAppSelectionManager().getSelectedClassPeriod();
		if (selected != null)
		{
			appProps.setProperty(INITIAL_CLASS_PERIOD, selected.getID());
		}
		try
		{
			OutputStream out = new FileOutputStream(propertiesFile);
			try
			{
				appProps.store(out, "Classroom host properties");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			log.log(Level.SEVERE, "Cannot save the properties to " + propertiesFile, e);
		}
	}

	/**
	 * Returns the properties themselves; changes to them are saved with the others.
	 */
	public Properties getApplicationProps()
	{
		return appProps;
	}

	public void addPropertyManagerListener(PropertyManagerListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Whether the teacher is shown as a member of the class in the roster views.
	 */
	public boolean isTeacherInClassView()
	{
		return Boolean.parseBoolean(appProps.getProperty(TEACHER_IN_CLASS_VIEW));
	}

	/**
	 * Sets the teacher-in-class view and, when it changes, tells the listeners.
	 */
	public void setTeacherInClassView(boolean inClassView)
	{
		if (inClassView == isTeacherInClassView())
		{
			return;
		}
		appProps.setProperty(TEACHER_IN_CLASS_VIEW, String.valueOf(inClassView));
		PropertyManagerEvent event = new PropertyManagerEvent(this);
		for (PropertyManagerListener listener : listeners)
		{
			listener.teacherInClassViewChanged(event);
		}
	}

	/**
	 * Whether transfers from the host are forced by default.
	 */
	public boolean isDefaultForceFromHost()
	{
		return Boolean.parseBoolean(appProps.getProperty(DEFAULT_FORCE_FROM_HOST));
	}

	public void setDefaultForceFromHost(boolean force)
	{
		appProps.setProperty(DEFAULT_FORCE_FROM_HOST, String.valueOf(force));
	}

	/**
	 * Returns the extension of the image format screen captures were last saved in ("png" at
	 * first).
	 */
	public String getDefaultImageFormat()
	{
		return appProps.getProperty(DEFAULT_IMAGE_FORMAT, "png");
	}

	public void setDefaultImageFormat(String format)
	{
		appProps.setProperty(DEFAULT_IMAGE_FORMAT, format);
	}

	public String getClassProperty(ClassPeriod classPeriod, String key)
	{
		return appProps.getProperty(classKey(classPeriod, key));
	}

	/**
	 * Sets a property of the class period; null removes it.
	 */
	public void setClassProperty(ClassPeriod classPeriod, String key, String value)
	{
		if (value == null)
		{
			appProps.remove(classKey(classPeriod, key));
		}
		else
		{
			appProps.setProperty(classKey(classPeriod, key), value);
		}
	}

	/**
	 * Returns the folder files sent by the devices on their own are saved to; by default the
	 * class period's Collect folder.
	 */
	public File getUnsolicitedFileLocation(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, UNSOLICITED_FILE_LOCATION, collectDirectory(classPeriod));
	}

	/**
	 * Sets the folder for unsolicited files; null goes back to the default.
	 */
	public void setUnsolicitedFileLocation(ClassPeriod classPeriod, File location)
	{
		setDirectory(classPeriod, UNSOLICITED_FILE_LOCATION, location);
	}

	/**
	 * Returns the folder whose files the student portfolio shows; by default the class period's
	 * Collect folder.
	 */
	public File getStudentPortfolioFileLocation(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, STUDENT_PORTFOLIO_FILE_LOCATION, collectDirectory(classPeriod));
	}

	public void setStudentPortfolioFileLocation(ClassPeriod classPeriod, File location)
	{
		setDirectory(classPeriod, STUDENT_PORTFOLIO_FILE_LOCATION, location);
	}

	/*
	 * The folders file choosers last used for the class period; by default its class folder.
	 */

	public File getDefaultLoadActivityDataDirectory(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, LOAD_ACTIVITY_DATA_DIRECTORY, classDirectory(classPeriod));
	}

	public void setDefaultLoadActivityDataDirectory(ClassPeriod classPeriod, File directory)
	{
		setDirectory(classPeriod, LOAD_ACTIVITY_DATA_DIRECTORY, directory);
	}

	public File getDefaultLoadActivityImageDirectory(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, LOAD_ACTIVITY_IMAGE_DIRECTORY, classDirectory(classPeriod));
	}

	public void setDefaultLoadActivityImageDirectory(ClassPeriod classPeriod, File directory)
	{
		setDirectory(classPeriod, LOAD_ACTIVITY_IMAGE_DIRECTORY, directory);
	}

	public File getDefaultLoadActivitySettingsDirectory(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, LOAD_ACTIVITY_SETTINGS_DIRECTORY, classDirectory(classPeriod));
	}

	public void setDefaultLoadActivitySettingsDirectory(ClassPeriod classPeriod, File directory)
	{
		setDirectory(classPeriod, LOAD_ACTIVITY_SETTINGS_DIRECTORY, directory);
	}

	public File getDefaultSaveActivityDataDirectory(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, SAVE_ACTIVITY_DATA_DIRECTORY, classDirectory(classPeriod));
	}

	public void setDefaultSaveActivityDataDirectory(ClassPeriod classPeriod, File directory)
	{
		setDirectory(classPeriod, SAVE_ACTIVITY_DATA_DIRECTORY, directory);
	}

	public File getDefaultSaveActivitySettingsDirectory(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, SAVE_ACTIVITY_SETTINGS_DIRECTORY, classDirectory(classPeriod));
	}

	public void setDefaultSaveActivitySettingsDirectory(ClassPeriod classPeriod, File directory)
	{
		setDirectory(classPeriod, SAVE_ACTIVITY_SETTINGS_DIRECTORY, directory);
	}

	public File getDefaultScreenShotDataDirectory(ClassPeriod classPeriod)
	{
		return getDirectory(classPeriod, SCREEN_SHOT_DATA_DIRECTORY, classDirectory(classPeriod));
	}

	public void setDefaultScreenShotDataDirectory(ClassPeriod classPeriod, File directory)
	{
		setDirectory(classPeriod, SCREEN_SHOT_DATA_DIRECTORY, directory);
	}

	/**
	 * Stores a table's column order: the view position of each model column, under the key
	 * followed by the model column number.
	 * 
	 * @param key key prefix
	 * @param order the model column shown at each view position
	 */
	public void setFilesColumnOrder(String key, int[] order)
	{
		for (int i = 0; i < order.length; i++)
		{
			appProps.setProperty(key + order[i], String.valueOf(i));
		}
	}

	/**
	 * Stores a table's column widths, under the key followed by the view position.
	 */
	public void setFilesColumnWidth(String key, int[] width)
	{
		for (int i = 0; i < width.length; i++)
		{
			appProps.setProperty(key + i, String.valueOf(width[i]));
		}
	}

	/**
	 * Stores a table's sorting: each entry of the list, whose text is "column,direction", under
	 * the key followed by its index. Entries of an earlier, longer sorting are removed.
	 */
	public void setFilesSortOrder(String key, List sortOrder)
	{
		for (int i = 0; i < sortOrder.size(); i++)
		{
			appProps.setProperty(key + i, String.valueOf(sortOrder.get(i)));
		}
		for (int i = sortOrder.size(); appProps.remove(key + i) != null; i++)
		{
		}
	}

	/**
	 * Records a file collected from or deleted on the devices, as "name.type", for the class
	 * period's recent files.
	 * 
	 * @param action ClassQueueHistoryElement.ACTION_COLLECT_FILE or ACTION_DELETE_FILE
	 */
	public void addRecentFile(ClassPeriod classPeriod, int action, DeviceFileSelection file)
	{
		addRecentHostFile(classPeriod, action,
				file.getName().toStringSC() + "." + file.getDataType().getName());
	}

	/**
	 * Puts an entry first in the class period's list of recent files for the action, under the
	 * key "&lt;class name&gt;.recent.&lt;sent|collected|deleted&gt;" as a comma-separated list.
	 * An equal entry further down is dropped, and the list keeps the latest ten entries. Sent
	 * entries are "calcName|fileName".
	 * 
	 * @param action one of ClassQueueHistoryElement.ACTION_SEND_FILE, ACTION_COLLECT_FILE and
	 *            ACTION_DELETE_FILE
	 */
	public void addRecentHostFile(ClassPeriod classPeriod, int action, String entry)
	{
		String kind;
		if (action == ClassQueueHistoryElement.ACTION_SEND_FILE)
		{
			kind = "sent";
		}
		else if (action == ClassQueueHistoryElement.ACTION_COLLECT_FILE)
		{
			kind = "collected";
		}
		else
		{
			kind = "deleted";
		}
		// The name object's text, as the recent files panel formats the key.
		String key = classPeriod.getName() + ".recent." + kind;
		List<String> entries = new ArrayList<String>();
		String old = appProps.getProperty(key);
		if (old != null)
		{
			entries.addAll(Arrays.asList(old.split(",")));
		}
		entries.remove(entry);
		entries.add(0, entry);
		while (entries.size() > MAX_RECENT_FILES)
		{
			entries.remove(entries.size() - 1);
		}
		appProps.setProperty(key, String.join(",", entries));
	}

	private File getDirectory(ClassPeriod classPeriod, String key, File defaultDirectory)
	{
		String path = getClassProperty(classPeriod, key);
		return path == null ? defaultDirectory : new File(path);
	}

	private void setDirectory(ClassPeriod classPeriod, String key, File directory)
	{
		setClassProperty(classPeriod, key, directory == null ? null : directory.getPath());
	}

	private static String classKey(ClassPeriod classPeriod, String key)
	{
		return classPeriod.getName().getName() + "." + key;
	}

	/** The class period's folder in the data directory */
	private File classDirectory(ClassPeriod classPeriod)
	{
		return new File(dataDirectory, classPeriod.getName().getName());
	}

	private File collectDirectory(ClassPeriod classPeriod)
	{
		return new File(classDirectory(classPeriod), COLLECT_DIRECTORY);
	}
}
