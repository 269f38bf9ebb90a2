package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.ToolsPanel;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controls "Tools" pushbutton (and associated menu item), enabling it unless the
 * tools tab of the tools panel is already selected.
 */
public class ShowToolsAction  extends BaseAbstractAction implements ChangeListener{
    /** Panel of tabs containing the Tools Panel */
    private ToolsPanel tools; 
    
    /** Creates a ShowToolsAction that shows the tools tab when performed */
    public ShowToolsAction() {
        super("action.tools");
    }
    
    /** Sets the ToolsPanel whose tab changes this action listens to */
    public void setToolsPanel(ToolsPanel tools) {
        // Detaches from the previous panel so the action does not follow two panels; tools must
        // not be null.
        if (this.tools != null) {
            this.tools.removeChangeListener(this);
        }
        this.tools = tools;
        tools.addChangeListener(this);
        updateEnableState();
    }

    /** Shows the tools panel when action is called */
    public void actionPerformed(ActionEvent event) {
        // Tab index 1 is the tools tab; it must match the index checked in updateEnableState.
        Application.getInstance().getGui().showTab(1);
    }
    
    public void stateChanged(ChangeEvent e) {
        updateEnableState();        
    }

    /** Enables this action unless the tools tab is already selected */
    public void updateEnableState() {
        // Before a panel is set the enabled state is left as it is.
        if (tools != null) {
            setEnabled(tools.getSelectedIndex() != 1);
        }
    }    
}
