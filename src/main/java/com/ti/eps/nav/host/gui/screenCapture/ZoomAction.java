/*
 * Toolbar and menu action that zooms a ScreenCaptureFrame one step by passing +1 (In) or -1 (Out)
 * to the frame's zoom method, which ignores steps beyond the range 1 to 8.
 */
package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

class ZoomAction extends BaseAbstractAction
{
   private final Direction direction;

   private final ScreenCaptureFrame frame;

   enum Direction
   {
      In
      {
         @Override
         int dir()
         {
            return 1;
         }
      },
      Out
      {
         @Override
         int dir()
         {
            return -1;
         }
      };

      abstract int dir();
   }

   ZoomAction(Direction direction, ScreenCaptureFrame frame)
   {
      // The enum name selects the message key and the icons; for example, In gives
      // action.screenCapture.zoomIn, zoomIn16.gif and zoomIn24.gif.
      super(String.format("action.screenCapture.zoom%s", direction),
         GuiUtils.createImageIcon(String.format("zoom%s16.gif", direction.toString())),
         GuiUtils.createImageIcon(String.format("zoom%s24.gif", direction.toString())));
      this.direction = direction;
      this.frame = frame;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      frame.zoom(direction.dir());
   }

}
