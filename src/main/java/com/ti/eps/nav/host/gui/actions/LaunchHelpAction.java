package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * An event handler for the launch Help File menu item/commandbutton
 */
public class LaunchHelpAction extends BaseAbstractAction {
	
    private static final Logger logger = Logger.getLogger(LaunchHelpAction.class.getName());
    /**
     * Read once, when the class is loaded.
     */
    private static final String helpFile = MessageUtils.lookupMessage("help.fileName");
	
    private final String key;
    
    public LaunchHelpAction() {
    	this("action.LaunchHelp");
    }
    
	/**
	 * Constructs the LaunchHelp Action with a key to the resource file string which 
	 * describes the name, the acceleratorkey.  The main purpose is to get the 
	 * helpContext key: this is appended as key+".helpContext"
	 * @param key see above description
	 */
	public LaunchHelpAction(String key) {
		super(key);
		// Used to build the help context key, for example "action.LaunchHelp.helpContext".
		this.key = key;
	}

	public void actionPerformed(ActionEvent e) {
		showHelp(Application.getInstance().getGui().getAppFrame());
	}

	/**
	 * Launches the MS Help file
	 * @param parent In case a warning needs to be displayed parent the warning dialog here
	 */
    public void showHelp(Window parent) {
    	try {
        	//create file abstract class to test for file existance
    		File f = new File(".", helpFile);
    		
    		if (!f.exists()) {
    			displayError(parent);
    			return;
    		}
    		String url = buildUrl(f);
    		// Opens the file with the Windows HTML Help viewer.
    		String[] appArgs = new String[]{"hh.exe", url};
        	Runtime.getRuntime().exec(appArgs);        	 
    	} catch (Exception e) {
            displayError(parent);
            logger.log(Level.WARNING, "Unable to launch Help File");
        } 
    }
    
    /**
     * Builds the helpContext section from the associated message
     */
    private String buildUrl(File f) {
    	StringBuilder sb = new StringBuilder(f.getAbsolutePath());
    	
    	// help context
    	String tmp = MessageUtils.lookupMessage(key + ".helpContext");
        if (tmp != null && tmp.length() > 0) {
            // HTML Help syntax "file.chm::/topic"; with no context the file opens at its default
            // page.
            sb.append("::/");
            sb.append(tmp);
        }
 
        return sb.toString();
    }
    
    private static void displayError(Window parent) {
        JOptionPane.showMessageDialog(parent, MessageUtils.lookupMessage("error.cannotLaunchHelp.text"),
                MessageUtils.lookupMessage("error.cannotLaunchHelp.title"), JOptionPane.ERROR_MESSAGE); 
    }

}
