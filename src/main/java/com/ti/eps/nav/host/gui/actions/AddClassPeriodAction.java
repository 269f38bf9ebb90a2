package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.AddClassPeriodDialog;
import com.ti.eps.nav.host.gui.dialogs.ClassPeriodElement;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Shows a dialog that lets the user add new class periods to the roster at
 * any time while no class session is open.
 */
public class AddClassPeriodAction extends BaseAbstractAction {

    /**
     * Name of the subfolder created under each new class period's data directory.
     */
    private static final String COLLECT_DIRECTORY = "Collect";

    private static final Logger logger = Logger.getLogger(AddClassPeriodAction.class.getName());

    public AddClassPeriodAction() {
        super("action.addClassPeriod", GuiUtils.createImageIcon("newClass16.gif"), GuiUtils.createImageIcon("newClass24.gif"));
    }

    /**
     * The actionPerformed will show the add class period dialog that will have
     * the user specify the class information.
     * 
     * @param ae
     *            the ActionEvent.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        showWizard();
    }

    /**
     * Shows the wizard so the user can define a class Period
     */
    private void showWizard() {

        // show the wizard for the add wizard
        AddClassPeriodDialog startup = new AddClassPeriodDialog(Application.getInstance().getGui().getAppFrame());
        startup.pack();
        startup.setLocationRelativeTo(Application.getInstance().getGui().getAppFrame());
        startup.show();

        // A status of 1 means the dialog was confirmed; any other status adds nothing.
        if (startup.getStatus() == 1) {
            Vector<ClassPeriod> classPeriodWithStudents = startup.getClassPeriodwithStudents();
            ClassPeriodElement[] classPeriods = startup.getClassPeriods();

            // Add the ClassPeriods to the roster
            for (int i = 0; i < classPeriods.length; i++) {
                // Builds an empty class period by default; if the dialog also returned a period
                // with students under the same name, that one is added instead.
                ClassPeriod dummyClassPeriod = new ClassPeriod(new ClassPeriodName(classPeriods[i].getClassName()),
                        classPeriods[i].getDeviceTypeID());
                for (ClassPeriod classPeriodWithstudent : classPeriodWithStudents) {
                    if (classPeriodWithstudent.getName().equals(dummyClassPeriod.getName())) {
                        dummyClassPeriod = classPeriodWithstudent;
                        break;
                    }
                }
                // The class period is added to the roster before its folder is made, so a failed
                // mkdirs still leaves the class in the roster.
                Application.getInstance().getHostModelManager().getRoster().add(dummyClassPeriod);

                // Setup the Collect folder
                File userDir = Application.getInstance().getDataDirectory();
                File classPeriodDir = new File(userDir, classPeriods[i].getClassName());
                File collectDir = new File(classPeriodDir, COLLECT_DIRECTORY);
                // mkdirs also returns false when the folder already exists, so this is logged at
                // fine level and not treated as an error.
                if (collectDir.mkdirs() == false) {
                    logger.fine("Unable to create directory " + collectDir);
                }
            }

        }

    }

    /**
     * Update the enable state of the action. Adding a class period is only
     * possible while no class session is open.
     */
    @Override
    public void updateEnableState() {
        // Checked on each timer refresh; opening or closing a class session triggers that refresh.
        setEnabled(ClassSession.getCurrent() == null);
    }
}
