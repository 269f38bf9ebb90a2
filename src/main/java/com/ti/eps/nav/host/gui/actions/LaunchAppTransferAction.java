/*
 * Launches the app transfer tool in a modal dialog, with host power management turned off around
 * it. Any active class session is ended first, with the user's consent.
 * NavManager.disablePowerManagement then runs on a worker thread while a modal progress dialog
 * blocks the main window, after which the tool is shown. enablePowerManagement then runs the same
 * way. The same progress dialog is hidden after the first phase and disposed after the second.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.apptool.Gui;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.NavManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * An Action to launch the AppTransfer application
 */
public class LaunchAppTransferAction extends BaseAbstractAction {
    public static final Logger LOGGER = Logger.getLogger(LaunchAppTransferAction.class.getName());
    private static final Icon ICON_LARGE = GuiUtils.createImageIcon("appTransfer64.png");

    public LaunchAppTransferAction() {
        super("action.launchAppTransfer");
        super.putValue("LargeIcon", ICON_LARGE);
    }

    public void actionPerformed(ActionEvent e) {
        // If the session is active, stop it
        Application app = Application.getInstance(); 
        // Loops because ending the session goes through the StartStopSession action. The user is
        // asked again for as long as a current session remains, and cancelling abandons the launch
        // with nothing changed.
        while (ClassSession.getCurrent() != null) {
            String msg = MessageUtils.lookupMessage("apptool.confirmEndClass.message");
            String title = MessageUtils.lookupMessage("apptool.confirmEndClass.title");
            int choice = JOptionPane.showConfirmDialog(app.getGui().getAppFrame(), msg, title, JOptionPane.OK_CANCEL_OPTION);
            if (choice == JOptionPane.OK_OPTION) {
                app.getActionManager().getAction("StartStopSession").actionPerformed(e);
            } else {
                return;
            }
        }

        final JFrame host = Application.getInstance().getGui().getAppFrame();
        final NavManager navMgr = new NavManager();

        // Create a progress bar while the host disables power management
        final JDialog progressDialog = createProgressDialog(host, navMgr.getRangeModel());
        new Thread(new Runnable() {
            public void run() {
                LOGGER.fine("Calling disablePowerManagement()");
                navMgr.disablePowerManagement();
                LOGGER.fine("Returned from disablePowerManagement()");
                // Since actionPerformed runs on the event dispatch thread, this queued hide cannot
                // run until show() below starts its modal event loop, so a worker that finishes
                // early still closes the dialog.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Hidden rather than disposed so the same dialog can be shown again for
                        // the re-enable phase.
                        progressDialog.hide();
                    }
                });
            }
        }).start();
        // Blocks here, while still pumping events, until the worker hides the dialog.
        progressDialog.show();
        
        // Launch AppTool
        JDialog appTransferDialog = new JDialog(host, true);
        new Gui(appTransferDialog);
        LOGGER.info("App Transfer Dialog Closed");
        
        // Show the progress dialog again while the host enables power management
        new Thread(new Runnable() {
            public void run() {
                LOGGER.fine("Calling enablePowerManagement()");
                navMgr.enablePowerManagement();
                LOGGER.fine("Returned from enablePowerManagement()");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Disposed here because this is the dialog's last use.
                        progressDialog.dispose();
                    }
                });
            }
        }).start();
        progressDialog.show();
    }
    
    private JDialog createProgressDialog(JFrame parent, BoundedRangeModel rangeModel) {
        final String TITLE = MessageUtils.lookupMessage("apptool.powerProgressTitle");
        final String MESSAGE = MessageUtils.lookupMessage("apptool.powerProgressMessage");

        // Create the dialog
        JDialog dialog = new JDialog(parent, TITLE, true);
        // Close requests are ignored so the user cannot dismiss the dialog before the worker
        // thread finishes.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setLocationRelativeTo(parent);
        
        // Create the contents
        JComponent p = (JComponent)dialog.getContentPane();
        p.setLayout(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        p.add(new JLabel(MESSAGE), BorderLayout.CENTER);
        // The bar is driven by the NavManager's range model, so any progress recorded there shows
        // without further wiring.
        p.add(new JProgressBar(rangeModel), BorderLayout.SOUTH);
        p.setPreferredSize(new Dimension(300, 100));
        dialog.pack();
        
        return dialog;  
    }
}
