/*
 * Runs the steps between building the GUI and handing it to the user. It first reselects the class
 * period whose ID is stored under classperiod.initial. Then, if the roster has no class periods,
 * it fires the StartupWizard action. Both steps touch Swing state, so they run on the event
 * dispatch thread. When called off that thread both are queued in order, so the reselect always
 * runs before the wizard. A nested modal dialog asks whether to open the network manager and
 * stores the user's choices in the application properties.
 */
package com.ti.eps.nav.host.gui;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Manages the launching of the GUI.
 */
class StartupManager {

    private static final Logger log = Logger.getLogger(StartupManager.class.getName());

    /**
     * Startup allows the developer to specify a variety of application behaviors
     * prior to the user's control of the GUI.
     */
    static void doStartup() {

        // The roster is fetched once and reused for the empty check below; the log line only
        // reports its class period count.
        Roster roster = Application.getInstance().getHostModelManager().getRoster();
        log.finest("Startup Manager Roster #class periods = " + Application.getInstance().getHostModelManager().getRoster().getClassPeriods().size());

        // Reselect the class period that was selected in the previous run.
        final Runnable showInitialChooser = new Runnable() {
            public void run() {
                // A missing property means nothing is reselected; an ID that no longer resolves
                // gives null and is skipped by the check below.
                String s = Application.getInstance().getPropertyManager().getApplicationProps().getProperty("classperiod.initial");
                if (s != null) {
                    // The stored ID must name a ClassPeriod node, since whatever child is found is
                    // cast to that type.
                    ClassPeriod cp = (ClassPeriod) Application.getInstance().getHostModelManager().getRoster().getChildByID(s);
                    log.finest("Previous class period name = " + s);
                    if (cp != null) {
                        Application app = Application.getInstance();
                        app.getAppSelectionManager().setSelectedClassPeriod(cp);
                        //Create a file chooser
                        new JFileChooser(app.getPropertyManager().getDefaultLoadActivityDataDirectory(cp));
                    }
                }
            }
        };
        // When already on the dispatch thread the reselect happens synchronously, before doStartup
        // returns; otherwise it is queued.
        if (SwingUtilities.isEventDispatchThread()) {
            showInitialChooser.run();
        } else {
            SwingUtilities.invokeLater(showInitialChooser);
        }

        // Without any class periods, launch the startup wizard.
        if (roster.getClassPeriods().size() == 0) {
            // The emptiness test runs on the calling thread, but the wizard is queued, so it fires
            // after any reselect task queued above.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ActionEvent evt = new ActionEvent(Application.getInstance(), 0, "Startup");
                    // The action is looked up by name from the action manager each time rather
                    // than held in a field.
                    Action a = Application.getInstance().getActionManager().getAction("StartupWizard");
                    a.actionPerformed(evt);
                }
            });
        }
    }

    private static class NetworkConfirmationDialog extends JDialog {

        /**
         * The dialog is parented to and centred on the application frame, so the GUI must already
         * exist. init runs before pack so the packed size fits the label and buttons.
         */
        private NetworkConfirmationDialog() {
            super(Application.getInstance().getGui().getAppFrame());
            init();
            setTitle(MessageUtils.lookupMessage("dialog.networkManager.title"));
            setResizable(false);
            setLocationRelativeTo(Application.getInstance().getGui().getAppFrame());
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setModal(true);
            pack();
        }

        /**
         * Being modal, show blocks the caller until yes, no or the close box disposes the dialog.
         */
        static void showDialog() {
            NetworkConfirmationDialog dialog = new NetworkConfirmationDialog();

            dialog.show();
        }


        private void init() {

            final JCheckBox stopShowingCB = new JCheckBox(MessageUtils.lookupMessage("dialog.networkManager.stopShowingText"));
            // The choice is written as "true" or "false" on every toggle, straight away, whichever
            // button later closes the dialog.
            stopShowingCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    Application.getInstance().getPropertyManager().getApplicationProps().setProperty("NetworkManagerDialog.stopShowing",
                            stopShowingCB.isSelected() ? "true" : "false");
                }
            });

            JButton yesButton = new JButton(MessageUtils.lookupMessage("dialog.networkManager.yes"));
            yesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {

                    // The work is queued rather than done inside the listener. When it runs, the
                    // dialog is disposed first, then the Network Manager action fires, then
                    // Launch.NetworkManager is set to "false".
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            NetworkConfirmationDialog.this.dispose();

                            ActionEvent evt = new ActionEvent(Application.getInstance(), 0, "Startup");
                            Action a = Application.getInstance().getActionManager().getAction("Network Manager");
                            a.actionPerformed(evt);
                            Application.getInstance().getPropertyManager().getApplicationProps().setProperty("Launch.NetworkManager", "false");
                        }
                    });
                }
            });

            JButton noButton = new JButton(MessageUtils.lookupMessage("dialog.networkManager.no"));
            noButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    NetworkConfirmationDialog.this.dispose();
                }
            });

            // Two equal-height rows: the confirmation text on top, and the checkbox and buttons
            // underneath.
            getContentPane().setLayout(new GridLayout(2, 1));

            String text = MessageUtils.lookupMessage("dialog.networkManager.confirmation");
            final JLabel label = new JLabel(text);
            label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            getContentPane().add(label);


            Box buttonBox = Box.createHorizontalBox();

            buttonBox.add(stopShowingCB);
            // The glue takes the spare width, keeping the checkbox at the left and pushing yes and
            // no to the right edge.
            buttonBox.add(Box.createHorizontalGlue());
            buttonBox.add(yesButton);
            buttonBox.add(noButton);
            buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            getContentPane().add(buttonBox);

        }
    }
}
