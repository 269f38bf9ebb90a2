/*
 * Toolbar paste action that forwards the paste to the application's current selection. The action
 * is enabled only when a selection exists and that selection reports it can accept a paste.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Pastes into the current selection.
*/
public class PasteAction extends BaseAbstractAction {
  private static final Logger log = Logger.getLogger("action.paste");
  
  public PasteAction() {
    super("action.paste",
            GuiUtils.createImageIcon("paste16.gif"),
            GuiUtils.createImageIcon("paste24.gif"));
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    Selection sel =
            Application.getInstance().getAppSelectionManager().getSelection();
    sel.paste();
  }
  
  /**
  * Update the enable state of this action based on the selection state.
  */
  @Override
  public void updateEnableState() {
    Selection sel =
            Application.getInstance().getAppSelectionManager().getSelection();
    // If asking the selection throws IllegalStateException, the warning is logged and the enabled
    // state stays as it was.
    try {
      setEnabled(sel != null && sel.isAbleToPaste());
    } catch(IllegalStateException ise) {
      log.log(Level.WARNING, "error setting state", ise);
    }
  }
}
