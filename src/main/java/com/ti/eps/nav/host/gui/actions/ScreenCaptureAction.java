package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.SelectParticipantsDialog;
import com.ti.eps.nav.host.gui.screenCapture.ScreenCaptureFrame;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

/**
 * Controls the pushbutton (and associated menu item) that causes the screen capture
 * window to be shown on the screen, after the user has picked the participants to
 * capture. The picked selection is biased by the participants of the current
 * class session.
 */
public class ScreenCaptureAction extends BaseAbstractAction implements ClassSession.Listener {
    /** The open screen capture window, or null if none is open */
    private ScreenCaptureFrame frame;
    
    /**Creates a ScreenCaptureAction with icons assigned to it (created from files) */
    public ScreenCaptureAction() {
        super("action.screenCapture");
        putValue("SmallIcon", GuiUtils.createImageIcon("screenCapture16.gif", 16));
        putValue("LargeIcon", GuiUtils.createImageIcon("screenCapture64.png"));
        putValue("MediumIcon", GuiUtils.createImageIcon("screenCapture24.gif", 24));
    }
    
    /**Enables the action while a class session is open or the screen capture window exists */
    public void updateEnableState() {
        // Staying enabled while the window exists lets the user bring it forward after the class
        // session ends.
        setEnabled(ClassSession.getCurrent() != null || frame != null );
    }
    
    /**Shows the screen capture window if it is not already shown, or just puts it in
     * the foreground if it is already shown */
    public void actionPerformed(ActionEvent e) {
        // Only one capture window is kept; a second invocation reuses it instead of asking for
        // participants again.
        if (frame == null) { 
            ClassPeriod period = Application.getInstance().getAppSelectionManager().getSelectedClassPeriod();
            Person[] previouslySelectedPerson = Application.getInstance().getAppSelectionManager().getSelectedPersons();
            SelectParticipantsDialog dlg = new SelectParticipantsDialog(Application.getInstance().getGui().getAppFrame(), period, previouslySelectedPerson);
            dlg.setTitle(MessageUtils.lookupMessage("screenCapture.studentSelect.title"));
            if (dlg.showDialog()) {
                // The selection is biased by the current session, which may be null if the session
                // closed while the dialog was open.
                Person[] people = dlg.getBiasedStudentSelection(ClassSession.getCurrent()); 
                frame = new ScreenCaptureFrame(Arrays.asList(people));
                // windowClosing disposes the window so that windowClosed fires; windowClosed then
                // clears the field, so the next invocation builds a new window.
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent we) {
                        we.getWindow().dispose();
                        updateEnableState();
                    }
                    public void windowClosed(WindowEvent we) {
                        frame = null;
                        updateEnableState();
                    }
                });
            } else {
                // Cancelling the participant dialog returns before setVisible, since frame is
                // still null here.
                return;
            }
        } else{
            // Restores a minimized window before it is made visible again.
            frame.setExtendedState(Frame.NORMAL);
        }
        
        frame.setVisible(true);
    }
    
    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#open(com.ti.eps.nav.host.model.roster.ClassPeriod)
     */
    public void open(ClassPeriod period) {
        updateEnableState();
    }
    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#close()
     */
    public void close() {
        //do nothing
    }
    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#closed()
     */
    public void closed() {
        updateEnableState();
    }
    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#removeUserSession(com.ti.eps.nav.host.session.UserSession)
     */
    public void removeUserSession(UserSession userSession) {
        //do nothing
    }
    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#addUserSession(com.ti.eps.nav.host.session.UserSession)
     */
    public void addUserSession(UserSession userSession) {
        //do nothing
    }

}
