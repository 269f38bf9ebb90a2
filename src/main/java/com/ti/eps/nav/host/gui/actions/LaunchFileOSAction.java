/*
 * Asks Windows to open the path or URL given as the action command, using rundll32 with the URL
 * protocol handler so the target opens in its associated program. A failure to start the process
 * is only logged.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LaunchFileOSAction extends BaseAbstractAction {
	private static final Logger log = Logger.getLogger(LaunchActivitiesAction.class.toString());				
	private static final Dimension DEFAULT_FRAME_SIZE = new Dimension(800,600);
	
	public LaunchFileOSAction(){
		super("action.launchFileOS", 
				GuiUtils.createImageIcon("launchFileOS16.gif"),
				GuiUtils.createImageIcon("launchFileOS24.png"));
	}

	public void actionPerformed(ActionEvent e) {
		// Let the OS open the file named by the action command
		String[] appArgs = new String[]{	"rundll32.exe",
				"url.dll,FileProtocolHandler",
				e.getActionCommand() };
		try {
			// Each array element reaches the process as its own argument, so a path containing
			// spaces is not split.
			Runtime.getRuntime().exec(appArgs);  
		} catch (IOException ioe) {
			log.log(Level.WARNING, "Failed to launch file", ioe);
		}

	}


    @Override
    public void updateEnableState() {
        // Always enabled, whatever the current selection.
        setEnabled(true);
    }



}
