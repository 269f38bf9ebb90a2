package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A student's captured screen in the screen capture window, with the student's name under it
 * when names are shown, and a highlighted border when it is selected.
 */
class CapturedScreenControl extends JPanel
{
   private final CapturedScreen screen;
   private final JLabel label;
   private boolean selected;

   /**
    * @param session the student's session, or null if the student is not logged in.
    */
   CapturedScreenControl(Person user, UserSession session)
   {
      super(new BorderLayout());
      // This panel is the container, so a change of scale lays it out again.
      screen = new CapturedScreen(session == null ? null : session.getAddress(), this);
      label = new JLabel("", SwingConstants.CENTER);
      label.setVisible(false);
      add(screen, BorderLayout.CENTER);
      add(label, BorderLayout.SOUTH);
      setUser(user);
      // Unselected screens get a 2-pixel border in the background color, so selecting one changes
      // only the color, never the size.
      setSelected(false);
   }

   CapturedScreen getScreen()
   {
      return screen;
   }

   /**
    * @param user the student whose name the label shows.
    */
   void setUser(Person user)
   {
      // user must not be null.
      label.setText(user.getNickName());
   }

   String getLabel()
   {
      return label.getText();
   }

   void showLabel(boolean show)
   {
      label.setVisible(show);
      // Showing or hiding the label changes the panel's preferred height.
      revalidate();
   }

   boolean isShowingLabel()
   {
      return label.isVisible();
   }

   boolean isSelected()
   {
      return selected;
   }

   void setSelected(boolean selected)
   {
      this.selected = selected;
      setBorder(BorderFactory.createLineBorder(
         selected ? UIManager.getColor("textHighlight") : getBackground(), 2));
   }
}
