/*
 * Opens the activities frame, preparing the shared activity data only when the frame is not
 * already showing, then sizes and places the frame. Preparation falls back to the cursor activity
 * type when the current type's app does not support the selected class period's device code. It
 * also turns off masking of teacher input and adds a class queue history row, whose id is stored
 * in the activity data. Any exception during preparation is logged and the frame is shown anyway.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityConfiguration;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.QueueManager;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class LaunchActivitiesAction extends BaseAbstractAction {
	private static final Logger log = Logger.getLogger(LaunchActivitiesAction.class.toString());				
	private static final Dimension DEFAULT_FRAME_SIZE = new Dimension(800,600);
	
	public LaunchActivitiesAction(){
		super("action.launchActivities", 
				GuiUtils.createImageIcon("activity16.gif"),
				GuiUtils.createImageIcon("activity24.png"));
		super.putValue("LargeIcon", GuiUtils.createImageIcon("activitySpace64.png"));
	}

	public void actionPerformed(ActionEvent e) {
		JFrame frame = Activities.getFrame();
				
		try{
			// Skipped for a frame that is already visible, so reopening it neither resets the
			// activity type nor adds a second history row.
			if(!frame.isShowing()){
				ActivityConfiguration activityConfiguration = Application.getInstance().getGui().getActivities().getActivityData()
						.getActivityConfiguration();
				
				if(!activityConfiguration.getActivityType().getAppType().supports(
				        SelectionManager.getAppSelectionManager().getSelectedClassPeriod().
				        getDeviceCode()))
			    {
				    activityConfiguration.setActivityType(ActivityType.CURSOR);
			    }
				
				//make sure frame defaults to show teacher
				Application.getInstance().getGui().getActivities().getActivityData().setMaskingTeacherInput(false);		
				
				ClassQueueHistoryElement element = new ClassQueueHistoryElement(
				        3,
						MessageUtils.lookupMessage("activities.startActivityQueueItem.title"),
						null,
						QueueManager.getUsernamesInCurrentClass(), 
						0);
				
				Application.getInstance().getHostModelManager().getClassQueueHistoryModel().addRow(element);
				Application.getInstance().getGui().getActivities().getActivityData().setQueueElementID(element.getElementId());
			}
			
			
			
		}catch(Exception ex){
			log.log(Level.WARNING, "Exception caught", ex);
		}
		frame.setVisible(true);
		
		 // The property holds "width,height"; for example "1024,768" gives a 1024x768 frame in
		 // normal state, centred on the main window. A non-numeric part, or a value with no comma,
		 // throws and falls back to 800x600.
		 String frameSize = Application.getInstance().getPropertyManager().getApplicationProps().getProperty("activities.frame.size");
		 
		 if(frameSize != null && frameSize.length() != 0) {
			 String[] stringWidthHeight = frameSize.split(",");
			 
			 try {
				 Dimension dim = new Dimension(Integer.parseInt(stringWidthHeight[0]), Integer.parseInt(stringWidthHeight[1]));
				 frame.setSize(dim);
			 } catch (Exception exception) {
				 frame.setSize(DEFAULT_FRAME_SIZE);
			 }

			 frame.setLocationRelativeTo(Application.getInstance().getGui().getAppFrame());
			 frame.setExtendedState(JFrame.NORMAL);
		 } else {
			 // With no size property, the frame takes the maximum window bounds and is then
			 // maximized.
			 frame.setSize(getFrameSize().width, getFrameSize().height);
			 frame.setLocationRelativeTo(Application.getInstance().getGui().getAppFrame());
			 frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		 }
	}
	
	/**
	 * Returns the largest area the local graphics environment allows for a window, which excludes
	 * desktop insets such as task bars.
	 */
	public static Rectangle getFrameSize(){
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return graphicsEnvironment.getMaximumWindowBounds();
	}

    @Override
    public void updateEnableState() {
        // Enabled only while a class period is selected, since preparation reads that period's
        // device code.
        setEnabled(SelectionManager.getAppSelectionManager().getSelectedClassPeriod()
                != null);
    }
	
}
