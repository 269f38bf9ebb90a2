package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.ActivityData;

import java.awt.event.ActionEvent;

/**
* This class implements the Previous Data Set action of the Activity Panel
* toolbar.  This action displays the previous tuple of data for the activity.
*/
public class PreviousDataSetAction extends BaseAbstractAction {
	
	public PreviousDataSetAction() {
		super("action.previousDataSet");
	}
	
	/**
	 * Steps the activity's plot configuration back to the previous tuple group.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
          ActivityData data = Application.getInstance().getGui().getActivities().getActivityData();
          data.getPlotConfiguration().previousTupleGroup();
	}
	
	/**
	 * Always enabled, so the plot configuration must handle being at the first group.
	 */
	@Override
	public void updateEnableState() {
		setEnabled(true);
	}
}
