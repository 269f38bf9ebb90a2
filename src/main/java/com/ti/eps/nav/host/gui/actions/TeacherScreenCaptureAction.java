package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.screenCapture.CapturedScreen;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * An action which displays the image received from the teacher's user agent
 */
@SuppressWarnings("serial")
public class TeacherScreenCaptureAction extends AbstractAction
{
    
    /**
     * Constructor
     */
    public TeacherScreenCaptureAction()
    {
        super("Teacher Screen Capture");
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // A class session must be open
        ClassSession session = ClassSession.getCurrent();
        // The number of beeps tells which precondition failed: one for no session, two for no
        // teacher, three for no teacher user session.
        if(session == null)
        {
            beep();
            return;
        }
        
        // Launch a new window which will display the results
        final JDialog frame = new JDialog(Application.getInstance().getGui().getAppFrame(),
                                          "Teacher's Screen");
        // The dialog is built before the teacher checks but shown only at the end, so an early
        // return never displays it.
        frame.setResizable(false);
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        
        // Get the Teacher
        Teacher teacher = Application.getInstance().getHostModelManager().getRoster().getTeacher();
        if(teacher == null)
        {
            beep();
            beep();
            return;
        }
        // Get The Teacher's User Session
        UserSession userSession = session.findUserSession(teacher.getUserInfo());
        if(userSession == null)
        {
            beep();
            beep();
            beep();
            return;
        }
        
        //  Add the control to the frame and have it configure itself.
        CapturedScreen component = new CapturedScreen(userSession.getAddress(),frame.getContentPane());
        // CapturedScreen receives the teacher agent's address and the content pane to configure
        // itself.
        frame.getContentPane().add(component);

        // Display the window in the center of the parent
        frame.pack();
        // The parent is the app frame passed to the constructor, so the dialog centres over the
        // main window.
        frame.setLocationRelativeTo(frame.getParent());
        frame.show();
    }

    /**
     * Emits a beep
     */
    private static void beep()
    {
        Toolkit.getDefaultToolkit().beep();
        // Wait a small amount :-)
        try
        {
            // A 200 ms pause keeps consecutive beeps distinguishable; an interruption only ends
            // the pause early.
            Thread.currentThread().sleep(200);
        }
        catch (Exception ignore)
        {
        }
        
    }
    
}
