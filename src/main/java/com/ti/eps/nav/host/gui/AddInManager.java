/*
 * Builds a list of Swing actions from external tool descriptions when constructed. It takes the
 * tool directory from the commonFilesDir system property, falling back to a fixed default, loads
 * every .properties file found there and wraps each in a LaunchExternalAppAction. An action named
 * exactly Network Manager is also registered with the application's action manager. The chosen
 * directory is kept in a public static field shared by all instances.
 */
package com.ti.eps.nav.host.gui;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.LaunchExternalAppAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.Action;

/**
 * Scans the Common Files directory for external tools and creates an
 * action for each of them. Each external tool is described by a
 * .properties file, which may specify
 *
 * Application.name:Network Manager
 *
 */
public class AddInManager {
  private static final String COMMON_FILES_DIR_PROPERTY = "commonFilesDir";
  private static final Logger LOGGER = Logger.getLogger("AddInManager");
  private static final String EXTTOOLS_SUFFIX = "\\TI Shared\\TI Navigator\\ext-apps";
  private static final File DEFAULT_EXTTOOLS = new File("\\Program Files\\Common Files" + EXTTOOLS_SUFFIX);
  public static File EXT_TOOLS_DIRECTORY = DEFAULT_EXTTOOLS;
  
  private final List<Action> actionList;
  
  public AddInManager() {
    actionList = new ArrayList<Action>();
    init();
  }

  /**
   * Looks for external tools and creates their actions.
   */
  private void init() {
    String cfd = System.getProperty(COMMON_FILES_DIR_PROPERTY);
    if (cfd != null) {
      File f = new File(cfd);
      if (f.exists() && f.isDirectory()) {
        // Overwrites the static directory; when the property is missing or invalid, whatever value
        // the field already holds is used.
        EXT_TOOLS_DIRECTORY = new File(f, EXTTOOLS_SUFFIX);
      }
      else {
        LOGGER.warning(cfd + " does not exist or is not a directory");
      }
    }
    else {
      LOGGER.warning("System Property '" + COMMON_FILES_DIR_PROPERTY + "' was not set");
    }
    // Let the user know where we looked for external tools.
    LOGGER.info("EXT_TOOLS_DIRECTORY=" + EXT_TOOLS_DIRECTORY.getAbsolutePath());
    try {
      // A path that is not a directory makes this throw, and the outer catch logs it, leaving the
      // action list empty.
      File[] propFiles = findPropertyFiles(EXT_TOOLS_DIRECTORY);
      // Loop through the list of properties files and create the Actions
      for (int i=0; i<propFiles.length; i++) {
        Properties props = new Properties();
        // Per-file failures, including a missing name in createAction, are caught below, so one
        // broken file does not stop the others.
        try {
          FileInputStream in = new FileInputStream(propFiles[i]);
          try {
            props.load(in);
          } finally {
            in.close();
          }
          // Added only after the properties load and the action builds, so a failed file adds
          // nothing.
          actionList.add(createAction(props));
          LOGGER.finest("Added external tool:" + props.getProperty("Application.name"));
        } catch (Throwable th) {
          LOGGER.severe("Could not create action for:" + propFiles[i].getName());
        }
      }
    } catch (Exception e) {
      LOGGER.warning("Error loading external tools from dir:" + EXT_TOOLS_DIRECTORY + "\n" + e.getMessage());
    }
  }

  private File[] findPropertyFiles(File extToolsDir) throws FileNotFoundException {
    if (!extToolsDir.isDirectory()) {
      throw new IllegalArgumentException("Directory specified is not a directory");
    }
    if (!extToolsDir.exists()) {
      throw new FileNotFoundException("Directory:" + extToolsDir.getAbsolutePath());
    }

    return extToolsDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // The match is case-insensitive, so Tool.PROPERTIES is picked up too.
        return name.toLowerCase().endsWith(".properties");
      }
    });
  }


  @SuppressWarnings("unchecked")
  private Action createAction(Properties props) {
    Action action = new LaunchExternalAppAction(props);
    
    String actionKey = null;
    // Exact, case-sensitive match on the action's name; a null name throws here and is caught in
    // init.
    if ( ((String) action.getValue(Action.NAME)).equals("Network Manager") ) {
      actionKey = "Network Manager";
      Application.getInstance().getActionManager().addAction(actionKey, action);
    }
    return action;
  }

  
  /**
   * Returns the live list, not a copy; it is raw-typed but holds only Action objects.
   */
  public List getActionList() {
    return actionList;
  }
}
