/*
 * Opens stack plot windows from the manager: one per selected user list, filled with that list's
 * tuple group and name, or a single unfilled window when the activity selection is not a user-list
 * selection.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.UserList;
import com.ti.eps.nav.host.gui.activities.stackPlot.StackPlotManager;
import com.ti.eps.nav.host.gui.activities.stackPlot.StackPlotWindow;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.UserListSelection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

public class ShowStackPlotAction extends BaseAbstractAction {

    public ShowStackPlotAction() {
        super("action.showStackPlot", GuiUtils.createImageIcon("stackPlot16.gif"), 
                GuiUtils.createImageIcon("stackPlot24.png"));
    }
    
    public void actionPerformed(ActionEvent event) {
        Selection sel = Application.getInstance().getActivitySelectionManager().getSelection();
        
        if (sel instanceof UserListSelection) {
            UserList[] lists = ((UserListSelection)sel).getUserLists();
            // A user-list selection holding no lists opens no window at all, unlike the fallback
            // branch.
            for (UserList list : lists) {
                StackPlotWindow wind = StackPlotManager.getInstance().createStackPlotWindow();
                wind.setTupleGroup(list.getTupleGroup());
                wind.setList(list.getListName());
                wind.setVisible(true);
            }
        } else {
            StackPlotWindow wind = StackPlotManager.getInstance().createStackPlotWindow();
            wind.setVisible(true);            
        }
    }

    /**
     * Enablement does not depend on the selection, since the fallback branch opens a window with
     * no user lists selected.
     */
    public void updateEnableState() {
        setEnabled(true);
    }
    
}
