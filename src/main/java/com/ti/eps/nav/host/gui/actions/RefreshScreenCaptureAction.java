/*
 * Asks a screen capture frame to refresh itself and is enabled only while a class session is
 * current. It registers itself as a class session listener when constructed and re-checks that
 * condition when a session opens or after one has closed. The close and user session callbacks do
 * nothing.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.screenCapture.ScreenCaptureFrame;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.event.ActionEvent;

public class RefreshScreenCaptureAction extends BaseAbstractAction implements ClassSession.Listener {
    private final ScreenCaptureFrame frame;

    public RefreshScreenCaptureAction(ScreenCaptureFrame frame) {
        super("action.refreshScreenCapture");
        this.frame = frame;
        ClassSession.addListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        frame.refresh();
    }

    public void updateEnableState() {
        setEnabled(ClassSession.getCurrent() != null);
    }

    public void open(ClassPeriod classPeriod) {
        updateEnableState();
    }

    public void close() {
    }

    public void closed() {
        updateEnableState();
    }

    public void removeUserSession(UserSession session) {
    }

    public void addUserSession(UserSession session) {
    }
}
