/*
 * Starts a flash-app transfer to connected devices when no class is in session. It checks for
 * assigned addresses, loads three flash files into one TransferModel, then gives each address a
 * TransferWorker on a background thread while a TransferDialog opens on the application frame. The
 * enumeration thread and the dialog share only that model.
 */
package com.ti.eps.nav.host.gui.actions;

import com.zendazo.navstack.NavhostUtils;
import com.zendazo.navstack.NavstackAddress;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.nav.apptool.TransferDialog;
import com.ti.eps.nav.apptool.TransferModel;
import com.ti.eps.nav.apptool.TransferWorker;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AppTransferAction extends AbstractAction {

	public static final Logger LOGGER = Logger.getLogger("AppTransferAction");

	public AppTransferAction() {
		super(MessageUtils.lookupMessage("action.appTransfer.text"));
	}

	/**
	 * Synchronized on the action instance, so overlapping invocations run one after another.
	 */
	public synchronized void actionPerformed(ActionEvent evt) {
		// Transfers are refused while any class session is open, and only a message is shown.
		if(ClassSession.getCurrent() != null) {
			JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), 
					"A Class is in Session.");
			return;
		}

		Set<NavstackAddress> searchAddresses = NavhostUtils.getAssignedAddresses();
		// With no addresses the action ends here, before any file is read.
		if (searchAddresses.isEmpty()) {
			LOGGER.info("No available ports");
			return;
		}

		LOGGER.info("Starting App Transfer with " + searchAddresses.size() + " port addresses.");

		//just get the navnet, stackwheel and algact
		FlashFile[] flashFiles = new FlashFile[3];
		try {
			flashFiles[0] = new FlashFile(new File("C:/java/workspace/nav/device/z80/ti83p/NavNet.8xk"));
			flashFiles[1] = new FlashFile(new File("C:/java/workspace/nav/device/z80/ti83p/navstk.8xk"));
			flashFiles[2] = new FlashFile(new File("C:/java/workspace/nav/device/z80/ti83p/AlgAct.8xk"));
		} catch (IOException ioEx) {
			// A failure on any of the three files returns, so no worker or dialog starts.
			LOGGER.log(Level.SEVERE,"Error loading flash apps",ioEx);
			return;
		}

		// The model is built only once every file has loaded.
		final TransferModel transferModel = new TransferModel(flashFiles, DBUSDeviceCode.UNIT_83PLUS);


		//re-enumerate addresses
		Thread enumThread = new Thread(new Runnable() {
			public void run() {

				// Addresses are read again in the thread and can differ from the earlier check; if
				// this set is empty, no workers start but the dialog still opens.
				Set<NavstackAddress> searchAddresses = NavhostUtils.getAssignedAddresses();
				if (searchAddresses.isEmpty()) {
					LOGGER.log(Level.INFO,"No available ports");
					return;
				}
				for (NavstackAddress address : searchAddresses) {
					LOGGER.info("Found Address: " + address);
					// Every address gets a worker bound to the same model instance.
					TransferWorker.addWorker(address, transferModel);
				}


			}
		},"AppTxAddressEnumerator");
		enumThread.start();

		JFrame owner = Application.getInstance().getGui().getAppFrame();
		// Opened right after the thread starts, without waiting for enumeration to finish.
		new TransferDialog(owner, transferModel);

	}


}
