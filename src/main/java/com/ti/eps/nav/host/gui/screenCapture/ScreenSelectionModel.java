package com.ti.eps.nav.host.gui.screenCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen selected in the screen capture window, at most one; listeners hear of each change.
 */
class ScreenSelectionModel
{
   /**
    * Hears of the selection changing.
    */
   interface Listener
   {
      void selectionChanged(ScreenSelectionModel source);
   }

   private final List<Listener> listeners = new ArrayList<Listener>();
   private CapturedScreenControl selection;

   void addListener(Listener listener)
   {
      listeners.add(listener);
   }

   /**
    * @return the screen selected, or null.
    */
   CapturedScreenControl getSelection()
   {
      return selection;
   }

   /**
    * Selects the screen; nothing happens if it is selected already.
    */
   void setSelection(CapturedScreenControl screen)
   {
      // Compared by identity; clearing when nothing is selected notifies no one.
      if (screen == selection)
         return;
      selection = screen;
      // Listeners are iterated in place, so adding one from within selectionChanged throws
      // ConcurrentModificationException.
      for (Listener listener : listeners)
      {
         listener.selectionChanged(this);
      }
   }

   void clearSelection()
   {
      setSelection(null);
   }
}
