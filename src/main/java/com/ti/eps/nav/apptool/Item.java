package com.ti.eps.nav.apptool;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.nav.host.MessageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class represents application which are determined to be send to device. 
 */
public class Item implements Serializable{
    /**
     * Transient status flags. After deserialization they read false until parseFlashFile runs
     * again; only hostFile, action and isSelected are stored.
     */
    private transient boolean exists = false;
    
    private transient boolean permission = false;
    
    private transient boolean valid = false;
    
    private transient boolean isOS = false;
    
    private boolean isSelected;
    
    private int action;
    
    private String hostFile;
    private transient String hostFileName;
    private transient String deviceFileName;
    private transient String deviceFileNameSC;
    
    private transient String revision;
    
    private transient int appSlots;
    
    private transient DBUSDeviceCode deviceCode;
    
    /**
     * Type of action with flash app, which will be sent
     */
	public static final int ACTION_SEND = 0;
	
	/**
     * Type of action with flash app, which will be deleted from flash
     */
	public static final int ACTION_DELETE = 1;
	
	private static final long serialVersionUID = 5406136068857727039L;

    
    private static final Logger LOGGER = Logger.getLogger(Item.class.getSimpleName());
    
	/**
	 * Sets the application file on the host and parses it
	 * 
	 * @param hostFile
	 *            path to file and name of application
	 */
	public void setHostFile(String hostFile) {
		this.hostFile = hostFile;
		parseFlashFile();
	}
	
	/**
	 * Returns application file selected.
	 * 
	 * @return application file
	 */
    public String getHostFile() {
        return this.hostFile;
    }
    
	/**
	 * Sets action on target device
	 * 
	 * @param action, see constants
	 */
    public void setAction(int action) {
    	this.action = action;
    }
    
	/**
	 * Returns action on target device
	 * 
	 * @return action, see constants
	 */
    public int getAction() {
    	// This branch only assigns the value it already holds, so the method simply returns the
    	// stored action.
    	if (this.action == ACTION_SEND) {
    		this.action = ACTION_SEND;
    	}
    	return this.action;
    }
    
    /**
     * Sets is application should be selected.
     */
    public void setSelected(boolean isSelected) {
    	this.isSelected = isSelected;
    }
    
    /**
     * Returns is application is selected.
     */
    public boolean isSelected() {
    	// An invalid or unparsed file never reports as selected, whatever was stored.
    	return this.valid && this.isSelected;
    }    
    
    /**
     * Returns is application is OS.
     */
    public boolean isOS() {
    	return this.isOS;
    }    
    
    /**
     * Returns name of host application.
     */
    public String getHostFileName() {
    	if (this.hostFileName == null) {
        	// Cached on first call. Throws NullPointerException if hostFile was never set.
        	this.hostFileName = new File(this.hostFile).getName();
    	}
    	return this.hostFileName;
    }

    /**
     * Returns string representation of the device file name, or an error
     * message if the host file could not be read.
     */
    public String getDeviceFileNameSC() {
    	// Missing, unreadable and invalid files are checked in that order, and the first failure's
    	// HTML error message is returned instead of the name.
    	if (deviceFileNameSC == null && hostFile != null){
    		parseFlashFile();
    	}
		if (!exists) {
			return "<html><b><i>"
					+ MessageUtils.lookupMessage("apptool.error.missingFile.text")
					+ "</i></b></html>";
		}
		if (!permission) {
			return "<html><b><i>"
					+ MessageUtils.lookupMessage("apptool.error.permissionDenied.text")
					+ "</i></b></html>";
		}
		if (!valid) {
			return "<html><b><i>"
					+ MessageUtils.lookupMessage("apptool.error.invalidFile.text")
					+ "</i></b></html>";
		}
    	return this.deviceFileNameSC;
    }
    
    /**
     * Returns native device name of host application.
     */
    public String getDeviceFileName() {
    	if (deviceFileName == null && hostFile != null){
    		parseFlashFile();
    	}
    	return this.deviceFileName;
    }

	/**
	 * Returns how many slots application needs on target device.
	 * 
	 * @return number of slots application needs on target device
	 */
    public int getAppSlots() {
    	// A value below 1 means the file is unparsed or the parse failed. Each such call re-reads
    	// the file.
    	if (appSlots < 1) {
    		this.parseFlashFile();
    	}
    	return this.appSlots;
    }
    
    public DBUSDeviceCode getDeviceCode() {
    	// If the file is not known to be valid, the device code is guessed from a three-character
    	// extension, and only when the first matching data type's extension equals it exactly.
    	// Otherwise the last parsed code is returned, which may be null.
    	if (!valid) {
	    	int index = this.hostFile.lastIndexOf('.');
	    	if (index >= 0 && this.hostFile.length() - (index + 1) == 3) {
	    		String ext = this.hostFile.substring(index + 1);
	    		DBUSDataType[] dbusDataTypes = DBUSDataType.findByExtension(ext);
	    		if (dbusDataTypes != null && dbusDataTypes.length > 0 && ext.equals(dbusDataTypes[0].getExtension())) {
	    			return dbusDataTypes[0].getDeviceCode();
	    		}
	    	}
    	}
    	return this.deviceCode;
    }

    /**
     * Parses flash file.
     */
    private void  parseFlashFile( ){
		// All flags are reset first. An exception after the flags are set to true would leave them
		// true, because each catch clears only one flag.
		try {
			permission = false;
			exists = false;
			valid = false;
			
			File f = new File(hostFile);
			if (!f.exists()) {
				exists = false;
				return;
			}
			exists = true;
			permission = f.canRead();
			if (!permission) {
				return;
			}
            FlashFile flash = new FlashFile(f );
            deviceCode = flash.getDefaultDeviceCode();
            permission = true;
            exists = true;
            valid = true;
            appSlots = flash.getNumSlots();
            deviceFileNameSC = flash.getDeviceFileName().toString();
            deviceFileName = flash.getDeviceFileName().toAscii();
            revision = flash.getMajorRevision() + "." + flash.getMinorRevision();
            // The item counts as an OS when the file's default data type is named "Base Code".
            isOS = "Base Code".equals(flash.getDefaultDataType().getName());
        } catch (FileNotFoundException ioe) {
			LOGGER.info(ioe.getMessage());
			exists = false;
        } catch (SecurityException ioe) {
			LOGGER.log(Level.INFO, "Permission denied", ioe);
			permission = false;
        } catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while parsing device file " + hostFile, e);
            valid = false;
        }
	}

	public String getRevision() {
		return this.revision;
	}
}
