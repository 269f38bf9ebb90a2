package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.nav.host.service.ScreenCaptureProducer;
import com.zendazo.navstack.NavstackAddress;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The screen of one calculator, captured over the network and drawn at a whole-number scale of
 * its 96 by 64 pixels. Each refresh captures the screen again; while a capture fails or while the
 * device has no address, the last good capture stays on show.
 */
public class CapturedScreen extends JComponent
{
   /** The size of a calculator screen, in pixels. */
   public static final Dimension DEFAULT_SIZE = new Dimension(96, 64);

   /**
    * Hears of each capture ending.
    */
   public interface Listener
   {
      /**
       * @param isCached false for a fresh capture, true if it failed and the last good capture
       *        is shown.
       */
      void screenLoaded(CapturedScreen screen, boolean isCached);
   }

   private final Container container;
   private final List<Listener> listeners = new ArrayList<Listener>();
   private NavstackAddress address;
   /** Starts at 2, the screen capture window's first zoom level. */
   private int scale = 2;

   /** The capture under way or last finished well, or null. */
   private Image image;
   private Image lastGoodImage;

   /**
    * Creates the screen and captures it.
    *
    * @param address the device, or null for none.
    * @param container the container laid out again when the screen changes size.
    */
   public CapturedScreen(NavstackAddress address, Container container)
   {
      this.address = address;
      this.container = container;
      updateSize();
      refresh();
   }

   public void addListener(Listener listener)
   {
      listeners.add(listener);
   }

   public void removeListener(Listener listener)
   {
      listeners.remove(listener);
   }

   /**
    * @param address the device, or null for none; the next refresh captures its screen.
    */
   public void setAddress(NavstackAddress address)
   {
      this.address = address;
   }

   /**
    * @param scale pixels drawn per screen pixel, at least 1.
    */
   public void setScale(int scale)
   {
      this.scale = scale;
      updateSize();
   }

   /**
    * @return the current capture, or null if there is none or it failed.
    */
   public Image getImage()
   {
      return image;
   }

   /**
    * @return the last capture that succeeded, or null.
    */
   public Image getLastGoodImage()
   {
      return lastGoodImage;
   }

   /**
    * Starts a new capture of the device's screen; without an address there is none.
    */
   public void refresh()
   {
      if (address == null)
      {
         // Only image is cleared; lastGoodImage is kept, so paintComponent still draws the earlier
         // capture.
         image = null;
         repaint();
         return;
      }
      image = Toolkit.getDefaultToolkit().createImage(new ScreenCaptureProducer(address));
      // The -1 sizes load at the image's own size, and this component is the observer, so
      // imageUpdate hears of the load ending.
      Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
   }

   /**
    * Takes the end of a capture: a complete image becomes the last good one, a failed one is
    * dropped.
    */
   @Override
   public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
   {
      // A capture replaced by a later refresh, or dropped after failing, is no longer the current
      // image; its late updates are ignored and false stops them.
      if (img != image)
         return false;
      boolean cached;
      // FRAMEBITS counts too, so a multi-frame source becomes the last good image at its first
      // complete frame.
      if ((infoflags & (ALLBITS | FRAMEBITS)) != 0)
      {
         lastGoodImage = img;
         cached = false;
      }
      else if ((infoflags & (ERROR | ABORT)) != 0)
      {
         // Only the current image is cleared; lastGoodImage stays on show, which is what the
         // listeners hear as cached.
         image = null;
         cached = true;
      }
      else
      {
         // A partial load asks for more updates and notifies no one.
         return true;
      }
      repaint();
      // Listeners run on a copy, so one may add or remove listeners from screenLoaded.
      for (Listener listener : new ArrayList<Listener>(listeners))
      {
         listener.screenLoaded(this, cached);
      }
      return false;
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      if (lastGoodImage != null)
      {
         // Only complete images reach lastGoodImage, so no observer is needed; the image is
         // stretched to the component's size.
         g.drawImage(lastGoodImage, 0, 0, getWidth(), getHeight(), null);
      }
      else
      {
         g.setColor(Color.LIGHT_GRAY);
         g.fillRect(0, 0, getWidth(), getHeight());
      }
   }

   private void updateSize()
   {
      // At scale 2 this is 192 by 128; preferred, minimum and maximum are equal so layouts keep it
      // exact.
      Dimension size = new Dimension(DEFAULT_SIZE.width * scale, DEFAULT_SIZE.height * scale);
      setPreferredSize(size);
      setMinimumSize(size);
      setMaximumSize(size);
      revalidate();
      // The container is validated at once so it lays out again at the new size.
      if (container != null)
         container.validate();
   }
}
