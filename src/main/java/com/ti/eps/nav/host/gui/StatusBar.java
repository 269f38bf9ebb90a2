/*
 * Shows a status line across the bottom of the host window. Left to right it holds a free-text
 * message, the device type of the selected class period, a count of logged-in non-teacher sessions
 * and a network button, ending in a resize handle. Message and connection-count changes can arrive
 * off the event dispatch thread. setStatus and network store the value and set a dirty flag while
 * holding the StatusUpdater's lock, then either run the updater directly or queue it. The updater
 * repaints only the parts flagged dirty. Device type follows the last selected class period and is
 * refreshed when the selection changes or the roster reports that period changed.
 */
package com.ti.eps.nav.host.gui;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.utilities.AbstractStatusBar;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.RosterListener;
import com.ti.eps.nav.host.model.roster.RosterModelEvent;
import com.ti.eps.nav.host.service.HubConnectionClient;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.TeacherSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A status bar implementation used to show information about
 * the host application's status.
 */
public class StatusBar extends AbstractStatusBar implements HubConnectionClient.Listener, ClassSession.Listener, SelectionListener, RosterListener {
    private static final Logger log = Logger.getLogger("gui.statusBar");
    /**
     * Floor used by getPreferredSize so the bar never packs shorter than this many pixels.
     */
    private static final int MINIMUM_HEIGHT = 22;

    private final ImageIcon networkAvailable;
    private final ImageIcon networkUnavailable;
    /**
     * Besides repainting, this object is the lock guarding currentStatus, networkUp and its own
     * dirty flags.
     */
    private final StatusUpdater statusUpdater;
    private final JLabel status;
    private final String loginStatusLabel;
    private final JLabel loginStatusCount;
    private final JLabel deviceType;
    private final JButton networkButton;
    private String currentStatus;
    private int numStuLoggedIn = 0;
    /**
     * Starts at 0, so a report of 0 changes nothing until a nonzero count arrives; the constructor
     * sets the button's initial down state.
     */
    private int networkUp;

    /**
     * Field initializers run before the constructor body, so this is set before updateDeviceType
     * is first called there. The application's selection manager must therefore exist when a
     * StatusBar is built.
     */
    private ClassPeriod lastClassPeriod = Application.getInstance().getAppSelectionManager().getSelectedClassPeriod();


    public StatusBar() {
        statusUpdater = new StatusUpdater(this);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        final GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        // Only the message label gets weight 1, so it absorbs all spare width and every later
        // widget keeps its preferred size.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;

        status = new JLabel();
        status.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
        layout.setConstraints(status, constraints);
        add(status);

        // The same constraints object is changed between adds. setConstraints stores a copy, so
        // each component keeps the values set at its call.
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;

        // This just draws a line
        AbstractStatusBar.Separator separator = new AbstractStatusBar.Separator();
        layout.setConstraints(separator, constraints);
        add(separator);

        // The east anchor stays set for every component added after this point.
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 0.0;

        deviceType = new JLabel();
        deviceType.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
        updateDeviceType();
        layout.setConstraints(deviceType, constraints);
        add(deviceType);

        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;

        AbstractStatusBar.Separator separator2 = new AbstractStatusBar.Separator();
        layout.setConstraints(separator2, constraints);
        add(separator2);

        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 0.0;

        // Two trailing spaces separate the caption from the count appended after it.
        loginStatusLabel = MessageUtils.lookupMessage("status.loggedin.text") + "  ";

        loginStatusCount = new JLabel(loginStatusLabel + Integer.toString(numStuLoggedIn));
        loginStatusCount.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
        layout.setConstraints(loginStatusCount, constraints);
        add(loginStatusCount);

        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;

        AbstractStatusBar.Separator separator3 = new AbstractStatusBar.Separator();
        layout.setConstraints(separator3, constraints);
        add(separator3);


        networkAvailable = GuiUtils.createImageIcon("available16.gif");
        networkUnavailable = GuiUtils.createImageIcon("unavailable16.gif");

        // Binding the button to the Network Manager action makes a click run it. Text, icon and
        // tip are then overridden with the down state until network reports a count.
        networkButton = new JButton(Application.getInstance().getActionManager().getAction("Network Manager"));
        networkButton.setText(MessageUtils.lookupMessage("status.network.down.text") + " ");
        networkButton.setIcon(networkUnavailable);
        networkButton.setToolTipText(MessageUtils.lookupMessage("status.network.down.tip"));
        networkButton.setVerticalTextPosition(SwingConstants.CENTER);
        networkButton.setHorizontalTextPosition(SwingConstants.TRAILING);
        if (GuiUtils.isXP()) {
            networkButton.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 3));
        } else {
            networkButton.setBorder(null);
        }
        layout.setConstraints(networkButton, constraints);
        add(networkButton);


        AbstractStatusBar.Separator separator4 = new AbstractStatusBar.Separator();
        layout.setConstraints(separator4, constraints);
        add(separator4);

        AbstractStatusBar.ResizeHandle resizer = new AbstractStatusBar.ResizeHandle();
        layout.setConstraints(resizer, constraints);
        add(resizer);
    }

    /**
     * Handles network status changes and updates a dispay accordingly.
     *
     * @param count number of network connections.
     */
    public void updateConnectionCount(int count) {
        // Routed through network so the change goes through the same locking and dirty-flag path.
        network(count);
    }

    public void open(ClassPeriod cp) {
        // Opening a class period restarts the count at zero; closed does the same.
        numStuLoggedIn = 0;
        updateLoginCount(numStuLoggedIn);
    }

    public void close() { /* not used */
    }

    public void closed() {
        numStuLoggedIn = 0;
        updateLoginCount(numStuLoggedIn);
    }

    public void removeUserSession(UserSession session) {
        // Teacher sessions are not counted. The label is refreshed even when the count did not
        // change.
        if (!(session instanceof TeacherSession)) {
            numStuLoggedIn--;
        }
        updateLoginCount(numStuLoggedIn);
    }

    public void addUserSession(UserSession session) {
        if (!(session instanceof TeacherSession)) {
            numStuLoggedIn++;
        }
        updateLoginCount(numStuLoggedIn);
    }

    public Dimension getPreferredSize() {
        Dimension ps = super.getPreferredSize();
        // For example, a computed height of 18 becomes 22, while 30 stays 30.
        ps.height = Math.max(ps.height, MINIMUM_HEIGHT);
        return ps;
    }

    public void setStatus(String status) {
        synchronized (statusUpdater) {
            // A null message always triggers an update. Otherwise only a change of text does, so
            // calling setStatus("Ready") twice repaints once.
            if ((status == null) || !status.equals(currentStatus) || ((status == null) && (currentStatus != null))) {
                currentStatus = status;
                statusUpdater.statusDirty = true;
                runUpdater();
            }
        }
    }

    public void network(int count) {
        synchronized (statusUpdater) {
            // An unchanged count does nothing, so repeated identical reports never reshow the
            // network popup.
            if (count != networkUp) {
                networkUp = count;
                statusUpdater.networkDirty = true;
                runUpdater();
            }
        }
    }

    public void updateLoginCount(int count) {
        loginStatusCount.setText(loginStatusLabel + Integer.toString(count));
    }

    private void runUpdater() {
        synchronized (statusUpdater) {
            // On the dispatch thread the updater runs at once, still holding the lock, which is
            // reentrant for this thread.
            if (SwingUtilities.isEventDispatchThread()) {
                statusUpdater.run();
            } else {
                try {
                    // A failure to queue is ignored. The dirty flag stays set, so the next
                    // successful run still paints the pending change.
                    SwingUtilities.invokeLater(statusUpdater);
                } catch (Exception e) {
                    // a failed status update is ignored
                }
            }
        }
    }

    /**
     * One shared instance, so queued runs coalesce. If two changes queue two runs, the first
     * paints the latest values and clears the flags, and the second finds nothing dirty.
     */
    private static class StatusUpdater implements Runnable {
        private final StatusBar bar;
        private boolean statusDirty;
        private boolean networkDirty;

        public StatusUpdater(final StatusBar bar) {
            this.bar = bar;
        }

        public void run() {
            if (statusDirty) {
                bar.status.setText(bar.currentStatus);
                // paintImmediately draws the text now instead of waiting for the repaint manager,
                // so it appears even if the dispatch thread stays busy afterwards.
                bar.status.paintImmediately(0, 0, bar.status.getWidth(), bar.status.getHeight());
                statusDirty = false;
            }
            if (networkDirty) {
                // The key is chosen by whether the count is positive, and the count is passed to
                // MessageFormat. A count of 3 uses the up text; 0 uses the down text.
                String text = MessageFormat.format(MessageUtils.lookupMessage((bar.networkUp > 0) ? "status.network.up.text" : "status.network.down.text"), bar.networkUp);
                bar.networkButton.setText(text);
                bar.networkButton.setIcon((bar.networkUp > 0) ? bar.networkAvailable : bar.networkUnavailable);
                String tip = MessageFormat.format(MessageUtils.lookupMessage((bar.networkUp > 0) ? "status.network.up.tip" : "status.network.down.tip"), bar.networkUp);
                bar.networkButton.setToolTipText(tip);
                bar.networkButton.paintImmediately(0, 0, bar.networkButton.getWidth(), bar.networkButton.getHeight());
                // Every network state change also pops up the new tooltip text.
                GuiUtils.showPopup(bar.networkButton.getToolTipText());
                networkDirty = false;
            }
        }
    }

    protected void paintComponent(Graphics g) {
        Graphics2D gg = (Graphics2D) g.create();
        Color backgroundBase = getBackground();
        Color top = (Color) UIManager.get("controlHighlight");
        Color bottom = (Color) UIManager.get("controlShadow");

        int height = getHeight();
        int width = getWidth();
        // On XP the bar is painted as three bands of height/3. With height 22, slice is 7: rows
        // 0–7 blend base to highlight, rows 7–15 highlight to base, and rows 15–22 base to shadow.
        int slice = height / 3;
        if (GuiUtils.isXP()) {
            gg.setPaint(new GradientPaint(0, 0, backgroundBase, 0, slice, top));
            gg.fillRect(0, 0, width, slice);
            gg.setPaint(new GradientPaint(0, slice, top, 0, height - slice, backgroundBase));
            gg.fillRect(0, slice, width, height - 2 * slice);
            gg.setPaint(new GradientPaint(0, height - slice, backgroundBase, 0, height, bottom));
            gg.fillRect(0, height - slice, width, slice);
        }
        else {
            // Otherwise a sunken 3D outline is drawn, and its inside is filled one pixel in from
            // each edge.
            gg.setPaint(backgroundBase);
            gg.draw3DRect(0, 0, width - 1, height - 1, false);
            gg.fillRect(1, 1, width - 2, height - 2);
        }

        // Painting used a copy of the graphics, so disposing it leaves the caller's context
        // untouched.
        gg.dispose();
    }

    public void selectionChanged(SelectionEvent evt) {
        ClassPeriod cp = evt.getSelectionManager().getSelectedClassPeriod();
        // The device label is only rebuilt when the selected period actually differs from the one
        // last shown.
        if (hasClassChanged(cp)) {
            lastClassPeriod = cp;
            updateDeviceType();
        }
    }

    private boolean hasClassChanged(ClassPeriod cp) {
        // Null to non-null counts as a change. Non-null to null also counts, since equals(null) is
        // false. Null to null does not.
        if (lastClassPeriod == null) {
            return cp != null;
        } else {
            return !(lastClassPeriod.equals(cp));
        }
    }

    private void updateDeviceType() {
        if (lastClassPeriod == null) {
            deviceType.setIcon(null);
            deviceType.setText(MessageUtils.lookupMessage("status.deviceType.none.text"));
        } else {
            // Codes 0 and 1 each have their own icon and text keys, with the icon file name itself
            // read from messages. Any other code shows the same no-device text as having no
            // selection.
            switch (lastClassPeriod.getDeviceType()) {
                case 0:
                    deviceType.setIcon(GuiUtils.createImageIcon(MessageUtils.lookupMessage("status.deviceType.TI83-84Family.icon")));
                    deviceType.setText(MessageUtils.lookupMessage("status.deviceType.TI83-84Family.text"));
                    break;
                case 1:
                    deviceType.setIcon(GuiUtils.createImageIcon(MessageUtils.lookupMessage("status.deviceType.TI73.icon")));
                    deviceType.setText(MessageUtils.lookupMessage("status.deviceType.TI73.text"));
                    break;
                default:
                    deviceType.setIcon(null);
                    deviceType.setText(MessageUtils.lookupMessage("status.deviceType.none.text"));
                    break;
            }
        }
    }

    public void rosterNodesChanged(RosterModelEvent rme) {
        if (lastClassPeriod != null) {
            // Refreshes only when the changed nodes include the tracked period, and stops at the
            // first match.
            for (int i = 0; i < rme.getChildren().length; i++) {
                if (rme.getChildren()[i].equals(lastClassPeriod)) {
                    updateDeviceType();
                    break;
                }
            }
        }
    }

    /**
     * Inserts and removals leave the display as is; the tracked period only changes through
     * selectionChanged.
     */
    public void rosterNodesInserted(RosterModelEvent rme) {
    }

    public void rosterNodesRemoved(RosterModelEvent rme) {
    }
}
