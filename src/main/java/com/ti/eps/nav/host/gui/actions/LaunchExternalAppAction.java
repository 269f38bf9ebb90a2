package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.AddInManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.util.AppLauncher;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileSystemView;

/**
 * An action which launches an external application specified in a Properties
 */
public class LaunchExternalAppAction extends BaseAbstractAction {
	
	
	/** 
	 * The Boolean value signifies a parameter which specifies whether or not the 
	 * action is installed on the host's machine 
	 */
	public static final String APPLICATION_INSTALLED = "ApplicationInstalled";

	/** The user can specify multiple comma separated values in the property file */
	public static final String CMDLINE_DELIM = ",";
	
	public static final String APP_NAME = "Application.name";
	public static final String APP_PATH = "Application.path";
	public static final String APP_ICON = "Application.icon";
	public static final String APP_ICON_16 = "Application.icon.16";
	public static final String APP_ICON_24 = "Application.icon.24";
	public static final String APP_TOOLTIP = "Application.tooltip";
	public static final String APP_SHORTCUT = "Application.shortcut";
	public static final String APP_MNEMONIC = "Application.mnemonic";
	public static final String APP_ACCELERATOR = "Application.accelerator";
    public static final String APP_ADD_TO_MENU = "Application.addToMenu";
    public static final String APP_ADD_TO_TOOLBAR = "Application.addToToolbar";

	public static final String APP_CATEGORY = "Application.category";
	public static final String APP_CMDLINE_ARGS = "Application.cmdlineArgs";
	public static final String APP_AUTHOR = "Application.author";
	public static final String AUTHOR = "Example Vendor Corporation";
	
	/** Once a command is called, this specifies the time after which the button will be enabled */
	private static final int BUTTON_ENABLED_TIMEOUT = 5000;
	
    private final Timer timer;
	
	private final Properties props;
	
    private String path;
    private String[] cmdArgs = null; // Optional command line arguments


    /**
     * Initializes the properties values.
     * @param props The properties of the external tool,
     * the construction of Properties is therefore delegated elsewhere
     */
    public LaunchExternalAppAction(Properties props){
    	super(props.getProperty(APP_NAME, "ExtTool"));
    	this.props = props;
    	loadProps(props);
    	// A java.util.Timer thread that is not a daemon, created for each action instance; it
    	// re-enables the button after a launch.
    	timer = new Timer();
    }

    /**
     * Loads the properties
     * @param p properties of this external tool
     */
    private void loadProps(final Properties p){
        // Set values
        String name = p.getProperty(APP_NAME, "ExtTool");
        putValue(NAME, name);
        
        String desc = p.getProperty(APP_TOOLTIP, "Launch " + name);
        putValue(SHORT_DESCRIPTION, desc);
        
        path = p.getProperty(APP_PATH);
        putValue(APP_PATH, path);
        
        // Installation state is fixed at load time for this value; isEnabled re-checks on every
        // call.
        Boolean installed = Boolean.valueOf(AppLauncher.isInstalled(path));
        putValue(APPLICATION_INSTALLED, installed);

        String iconPath = p.getProperty(APP_ICON);
        		
    	// Paths shorter than 5 characters are treated as absent and the generic icon is used.
    	if(iconPath!=null && iconPath.length()>=5)  
        {  
        	// Create icons from user's supplied paths
    		putValue("LargeIcon", createImageIcon(iconPath, 64));
        	// Without a size-specific icon, the main icon is scaled to 24 and 16 pixels.
        	putValue("MediumIcon", createImageIcon(p.getProperty(APP_ICON_24, iconPath), 24));
        	putValue(SMALL_ICON, createImageIcon(p.getProperty(APP_ICON_16, iconPath), 16));
        }
        else
        {
        	// No icon supplied: use the generic icon
        	putValue("LargeIcon", GuiUtils.createImageIcon("generic64.png", 64));
        	// The single 64-pixel generic image is requested at each size.
        	putValue("MediumIcon", GuiUtils.createImageIcon("generic64.png", 24));
        	putValue(SMALL_ICON, GuiUtils.createImageIcon("generic64.png", 16));
        }
    	
    	
        // Set command line arguments
        cmdArgs = getArgs(p.getProperty(APP_CMDLINE_ARGS));
        putValue(APP_CMDLINE_ARGS, cmdArgs);
    	
        // Set mnemonic
        String mnemonic = p.getProperty(APP_MNEMONIC);
        // A mnemonic is only set for a value that is exactly one character.
        if (mnemonic != null && mnemonic.length() == 1) {
            char m = mnemonic.charAt(0);
            putValue(MNEMONIC_KEY, new Integer(m));
        }

        // Set accelerator
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(p.getProperty(APP_ACCELERATOR)));
        
        // Set display options
        putValue(APP_ADD_TO_MENU, new Boolean(p.getProperty(APP_ADD_TO_MENU)));

        String author = p.getProperty(APP_AUTHOR);
        putValue(APP_AUTHOR, author);
        // Only tools whose author matches AUTHOR, ignoring case, may be added to the toolbar; all
        // others are kept off it.
        if(AUTHOR.equalsIgnoreCase(author)) {
        	putValue(APP_ADD_TO_TOOLBAR, new Boolean(p.getProperty(APP_ADD_TO_TOOLBAR)));
        }else{
        	putValue(APP_ADD_TO_TOOLBAR, new Boolean(false));
        }
    }
    
    public static final ImageIcon createImageIcon(String filename, int size) {
    	if (size <= 0) throw new IllegalArgumentException("size must be > 0");
    	
        // Icon paths are resolved relative to the external tools directory.
        File imageIconFile = new File(
                AddInManager.EXT_TOOLS_DIRECTORY,
                filename);
        
        // A missing file or a directory yields the "noicon" placeholder.
        if(!imageIconFile.exists() || !imageIconFile.isFile()){
        	return GuiUtils.createImageIcon("noicon.gif", size);
        }
        
        Image imageIconBase = loadImage(imageIconFile.getAbsolutePath());
        // Scales to a square size x size, so non-square images are distorted.
        Image imageIconScaled = imageIconBase.getScaledInstance(size, size, Image.SCALE_SMOOTH);
		return new ImageIcon(imageIconScaled, filename);
    }
    
    
    @SuppressWarnings("unused")
    private Icon getIconFromExe(String exePathArg, int size) {
    	if (size < 0) throw new IllegalArgumentException("size must be > 0");    	
		FileSystemView fsv = FileSystemView.getFileSystemView();
		String exePath = exePathArg.replace('"',' ').trim();
		ImageIcon iconBase = (ImageIcon) fsv.getSystemIcon(new File(exePath));
		Image imageIconScaled = iconBase.getImage().getScaledInstance(size, size, 
				Image.SCALE_SMOOTH);
		
		return new ImageIcon(imageIconScaled, exePathArg);
    	}
    
    
    /**
     * Loads an image from the given file path
     * @param path filename of the image to load
     * @return the image for the given path
     */
	private static final Image loadImage(String path){
		return Toolkit.getDefaultToolkit().getImage(path);
	}
	

	/**
	 * Gets an array of command-line arguments
	 * There is a 1-1 relationship between the comma separated strings read from the 
     * properties and the String[]  
	 * @param argStr comma separated delimited values 
	 * @return the arguments, or null if argStr doesn't exist or is less than one character
	 */
    private String[] getArgs(String argStr) {
		
		// Empty or null input gives null rather than an empty array.
		if(argStr==null || argStr.length()<1){
			return null;
		}

		List<String> args = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so "a,,b" yields two arguments, not three.
		StringTokenizer tok = new StringTokenizer(argStr ,CMDLINE_DELIM);
		
		while(tok.hasMoreTokens()){
			args.add(tok.nextToken());
		}
		
		return args.toArray(new String[args.size()]);
		
	}


    /**
     * Directly calls the given app.
     * The App should already have been tested for existance before calling this method.
     * @param e The action being performed
     */
    public void actionPerformed(ActionEvent e) {
		// Disabled for BUTTON_ENABLED_TIMEOUT (5000 ms) to stop repeated launches; the timer then
		// re-enables it from its own thread.
		setEnabled(false);
		
		AppLauncher.launch(this.path, cmdArgs);
		
		//reenable the button 5 seconds later 
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				setEnabled(true);
			}
		}, BUTTON_ENABLED_TIMEOUT);
		
		
		
    }

    /**
     * Gets the original properties presented to this class at construction time
     * @return the original properties
     */
	public Properties getProps() {
		return props;
	}
	
	
    /**
     * Indicates if this button should be available.  The button is only 
     * enabled when the application is installed
     *
     */
    @Override
    public boolean isEnabled() {
    	// Overrides the stored enabled flag; the result depends only on whether the application is
    	// installed, so setEnabled has no visible effect.
    	return AppLauncher.isInstalled(path);
    }
    
}
