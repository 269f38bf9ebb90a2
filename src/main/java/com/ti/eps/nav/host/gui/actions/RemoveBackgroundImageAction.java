/*
 * Clears the current activity's background image by setting it to null. The action is enabled only
 * when the activity has a background image and its activity type is neither NUMBERLINE nor
 * ESTIMATION, both read from the activity data the activities panel currently holds.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

public class RemoveBackgroundImageAction extends BaseAbstractAction {
    private static final Logger log =
            Logger.getLogger(RemoveBackgroundImageAction.class.getName());
    
    public RemoveBackgroundImageAction() {
        super("action.removeBackgroundImage");
    }
    
    public void actionPerformed(ActionEvent e) {
        Application.getInstance().getGui().getActivities().getActivityData().setBackgroundImage(null);
    }
    
    public void updateEnableState() {
        ActivityData ad    = Application.getInstance().getGui().getActivities().getActivityData();
        // For example, an ESTIMATION activity that has an image stays disabled.
        boolean applicable = ad.getActivityConfiguration().getActivityType() != ActivityType.NUMBERLINE &&
                             ad.getActivityConfiguration().getActivityType() != ActivityType.ESTIMATION;

        setEnabled(Application.getInstance().getGui().getActivities().getActivityData().getBackgroundImage() != null
                   && applicable);
    }
}
