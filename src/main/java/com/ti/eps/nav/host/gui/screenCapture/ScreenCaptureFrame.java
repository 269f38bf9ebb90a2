/*
 * Shows one CapturedScreenControl per student in a scrollable grid and lets the user refresh,
 * save, zoom between scales 1 and 8, toggle name labels and drag a screen to a new grid position.
 * The constructor must create the actions before initUI builds the menu and toolbar from them, and
 * initUI must run before addListeners, which attaches to the panel and popup that initUI creates.
 * A mouse press picks the selection in a ScreenSelectionModel, a drag computes an insertion index
 * in ScreensPanel, and the release moves the control there. Start and refresh events go to one
 * listener list shared by every frame.
 */
package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ApplicationConstants;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.actions.LaunchHelpAction;
import com.ti.eps.nav.host.gui.actions.RefreshScreenCaptureAction;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

public class ScreenCaptureFrame extends JFrame
{

   /**
    * Receives notice when any frame is opened and each time one is refreshed; it is registered
    * through the static addListener, so one listener hears every frame.
    */
   public interface Listener extends EventListener
   {
      public void screenCaptureStarted(ScreenCaptureFrame.Event evt);

      public void screenCaptureRefreshed(ScreenCaptureFrame.Event evt);

   }

   public static class Event extends EventObject
   {
      /**
       * The size of the frame's student list, not the count of students with a live session.
       */
      private int numScreens;

      public Event(ScreenCaptureFrame source, int numScreens)
      {
         super(source);
         this.numScreens = numScreens;
      }

      /**
       * Number of students being captured.
       * 
       * @return the zero or more
       */
      public int getNumScreens()
      {
         return numScreens;
      }

   }

   private final static java.util.logging.Logger log = java.util.logging.Logger.getLogger(ScreenCaptureFrame.class.getName());
   /**
    * Student order used when creating and refreshing controls; dragging reorders the panel but not
    * this list.
    */
   private final List<Person> students;
   /**
    * Finds each student's control during refresh, and is shared with AttributionAction so it can
    * relabel every control.
    */
   private final Map<Person, CapturedScreenControl> studentScreens;
   private final ScreenSelectionModel selectionModel;

   private ScreensPanel allShots;
   private JScrollPane scrollPane;
   private JToolBar toolbar;
   private RefreshScreenCaptureAction refreshAction;
   private SaveScreenCaptureAction saveAction;
   private SaveClassScreenCaptureAction saveClassCaptureAction;
   private ZoomAction zoomInAction;
   private ZoomAction zoomOutAction;

   private JPopupMenu popup;

   private JMenuBar menuBar;

   /**
    * Current zoom factor, kept between 1 and 8 by setZoomScale; its starting value of 2 also
    * decides which zoom radio item starts selected.
    */
   private int zoomScale = 2;

   private AttributionAction attributionAction;
   private JCheckBoxMenuItem attrOnOffMenuItem;
   private JCheckBox attrOnOff;

   /**
    * Creates new form ScreenCaptureFrame
    */
   public ScreenCaptureFrame(List<Person> students)
   {
      super(MessageUtils.lookupMessage("screenCapture.title"));
      this.students = students;
      // Built before initUI because AttributionAction keeps a reference to this map, and
      // addAllScreenShots fills it afterwards.
      studentScreens = new HashMap<Person, CapturedScreenControl>(students.size());
      attributionAction = new AttributionAction(studentScreens, this);
      selectionModel = new ScreenSelectionModel();
      selectionModel.addListener(new SelectionListener());
      createActions();
      initUI();
      addListeners();
      // Fired last, so listeners receive a frame whose controls already exist.
      fireScreenCaptureStarted(this, students.size());
   }

   private void createActions()
   {
      refreshAction = new RefreshScreenCaptureAction(this);
      saveAction = new SaveScreenCaptureAction(this);
      saveClassCaptureAction = new SaveClassScreenCaptureAction(this);
      zoomInAction = new ZoomAction(ZoomAction.Direction.In, this);
      zoomOutAction = new ZoomAction(ZoomAction.Direction.Out, this);
   }

   private void addListeners()
   {
      // popup is created at the end of initUI, so calling this method before initUI would hand the
      // listener a null menu.
      PopupListener popupListener = new PopupListener(popup);
      allShots.addMouseListener(popupListener);
      allShots.addMouseMotionListener(popupListener);

      KeyStroke refreshStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);
      // WHEN_IN_FOCUSED_WINDOW makes F5 and Escape work whichever child of the frame holds focus.
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(refreshStroke, "F5");
      getRootPane().getActionMap().put("F5", refreshAction);

      KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke, "ESCAPE");
      getRootPane().getActionMap().put("ESCAPE", new AbstractAction()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            dispose();
         }
      });
   }

   private void initUI()
   {
      setIconImage(Application.getInstance().getGui().getAppFrame().getIconImage());
      // The frame's own close handling is turned off; the Escape binding in addListeners disposes
      // the frame.
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      setSize(857, 600);
      setLocationRelativeTo(Application.getInstance().getGui().getAppFrame());

      menuBar = createMenu();
      setJMenuBar(menuBar);

      toolbar = new JToolBar();
      toolbar.setFloatable(false);
      toolbar.setRollover(true);
      JButton button;
      button = addToolbarAction(refreshAction);
      // This replaces the medium icon that addToolbarAction set from the action.
      button.setIcon(GuiUtils.createImageIcon("refresh24.gif"));

      attrOnOff = new JCheckBox(attributionAction);
      // Not focusable, so clicking it leaves keyboard focus where it was.
      attrOnOff.setFocusable(false);

      addToolbarAction(zoomInAction);
      addToolbarAction(zoomOutAction);
      toolbar.add(attrOnOff);

      allShots = new ScreensPanel(new ScreenLayout());

      addAllScreenShots();

      // The constant refresh toggle is added only when the debug level is above zero.
      if (ApplicationConstants.getDebugLevel() > 0)
      {
         JToggleButton constantRefreshButton = new JToggleButton(new ConstantRefreshAction(allShots));
         toolbar.add(constantRefreshButton);
      }

      scrollPane = new JScrollPane(allShots, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // Scroll steps are fixed pixel amounts in both directions: 96 per arrow click and 192 per
      // block.
      scrollPane.getVerticalScrollBar().setUnitIncrement(96);
      scrollPane.getVerticalScrollBar().setBlockIncrement(192);
      scrollPane.getHorizontalScrollBar().setUnitIncrement(96);
      scrollPane.getHorizontalScrollBar().setBlockIncrement(192);
      getContentPane().add(toolbar, BorderLayout.NORTH);
      getContentPane().add(scrollPane);

      popup = new JPopupMenu();
      JMenuItem popupItem = popup.add(refreshAction);
      popupItem.setIcon(GuiUtils.createImageIcon("refresh16.gif"));
      popup.add(saveAction);

   }

   /**
    * Adds the action as a toolbar button that shows the action's "MediumIcon" value, with the
    * action's name as text on the trailing side. It returns the button so the caller can adjust it
    * further.
    */
   private JButton addToolbarAction(Action action)
   {
      JButton button;
      button = toolbar.add(action);
      button.setIcon((Icon) action.getValue("MediumIcon"));
      button.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setHorizontalTextPosition(SwingConstants.TRAILING);
      // String.valueOf turns a missing name into the text "null" instead of throwing.
      button.setText(String.valueOf(action.getValue(Action.NAME)));
      return button;

   }

   private JMenuBar createMenu()
   {
      JMenuBar menuBar;
      JMenu menu;
      JMenuItem item;
      // Create the menu bar.
      menuBar = new JMenuBar();

      // Build the first menu.
      menu = GuiUtils.createMenu("menu.file");
      GuiUtils.addToMenu(menu, saveAction);
      GuiUtils.addToMenu(menu, saveClassCaptureAction);
      menuBar.add(menu);

      menu = GuiUtils.createMenu("menu.view");
      item = menu.add(refreshAction);
      item.setIcon(GuiUtils.createImageIcon("refresh16.gif"));
      menu.add(item);
      menu.addSeparator();

      menu.add(zoomInAction);
      menu.add(zoomOutAction);
      menu.addSeparator();
      ButtonGroup zoomGroup = new ButtonGroup();
      DirectZoomAction action;
      // One radio item per zoom scale from 1 to 8, all in a single ButtonGroup, so at most one of
      // them is selected at a time.
      for (int i = 1; i <= 8; i++)
      {
         action = new DirectZoomAction(i, this);
         // Declared final so the anonymous listener below can set this item's state.
         final JRadioButtonMenuItem zoomItem = new JRadioButtonMenuItem(action);
         zoomGroup.add(zoomItem);
         if (i == zoomScale)
            zoomItem.setSelected(true);
         menu.add(zoomItem);
         // Each DirectZoomAction listens for the frame's zoomScale property. Any "selected"
         // property change that the action fires is copied onto its radio item.
         addPropertyChangeListener("zoomScale", action);
         action.addPropertyChangeListener(new PropertyChangeListener()
         {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
               if ("selected".equals(evt.getPropertyName()))
               {
                  zoomItem.setSelected((Boolean) evt.getNewValue());
               }
            }
         });
      }

      menu.addSeparator();
      // The menu item and the toolbar checkbox share attributionAction, which keeps their selected
      // states equal.
      attrOnOffMenuItem = new JCheckBoxMenuItem(attributionAction);
      menu.add(attrOnOffMenuItem);

      menuBar.add(menu);
      menu = GuiUtils.createMenu("menu.help");
      GuiUtils.addToMenu(menu, new LaunchHelpAction("action.LaunchHelp.screenCapture"));
      menuBar.add(menu);

      return menuBar;
   }

   /**
    * Looks up the current class session again for every student. A student who has since logged in
    * gets the new address, and one without a session gets null. Each screen is then refreshed, and
    * a refreshed event is fired with the student count.
    */
   public void refresh()
   {
      UserSession session;
      CapturedScreenControl shot;
      ClassSession currentSession = ClassSession.getCurrent();
      for (Person student : students)
      {
         session = null;
         if (currentSession != null)
            session = currentSession.findUserSession(student.getUserInfo());
         // Not null for a listed student, because addAllScreenShots put a control for each one
         // into the map.
         shot = studentScreens.get(student);
         shot.setUser(student);
         shot.getScreen().setAddress(session == null ? null : session.getAddress());
         shot.getScreen().refresh();
      }

      fireScreenCaptureRefreshed(this, students.size());
   }

   /**
    * Returns the controls in the panel's current order, which includes any drag reordering. Every
    * child of the panel is cast to CapturedScreenControl.
    */
   List<CapturedScreenControl> getScreenShots()
   {
      List<CapturedScreenControl> shots = new ArrayList<CapturedScreenControl>();
      for (int i = 0; i < allShots.getComponentCount(); i++)
      {
         shots.add((CapturedScreenControl) allShots.getComponent(i));
      }
      return shots;
   }

   /**
    * A positive direction zooms in one step, and any other value, zero included, zooms out. Steps
    * past 8 or below 1 are ignored; for example, zoom(1) at scale 8 does nothing.
    */
   void zoom(int direction)
   {
      if (direction > 0)
      {
         if (zoomScale == 8)
            return;

         setZoomScale(zoomScale + 1);
      }
      else
      {
         if (zoomScale == 1)
            return;

         setZoomScale(zoomScale - 1);
      }
   }

   /**
    * Scales outside 1 to 8 throw IllegalArgumentException. Setting the current scale returns
    * early, so no property change is fired. Screens are rescaled before the event is fired, so
    * listeners see the new state.
    */
   void setZoomScale(int scale)
   {
      if (scale < 1 || scale > 8)
         throw new IllegalArgumentException("scale");
      if (scale == zoomScale)
      {
         return;
      }
      int oldScale = zoomScale;
      zoomScale = scale;
      updateZoomScale();
      firePropertyChange("zoomScale", oldScale, zoomScale);
   }

   int getZoomScale()
   {
      return zoomScale;
   }

   private void updateZoomScale()
   {
      for (CapturedScreenControl ctrl : getScreenShots())
      {
         ctrl.getScreen().setScale(zoomScale);
      }
      // The stored drop-bar bounds belong to the old geometry, so they are cleared before the
      // panel is laid out again.
      allShots.resetDrag();
      // Validating the viewport lays the panel out again using the rescaled controls' sizes.
      this.scrollPane.getViewport().validate();
   }

   /**
    * Creates one control per student, passing that student's current session, or null when there
    * is no current class session or no match. A Person listed twice gets two controls on the
    * panel, while the map keeps only the later one.
    */
   private void addAllScreenShots()
   {
      UserSession session;
      CapturedScreenControl shot;
      ClassSession currentSession = ClassSession.getCurrent();
      for (Person student : students)
      {
         session = null;
         if (currentSession != null)
            session = currentSession.findUserSession(student.getUserInfo());
         shot = new CapturedScreenControl(student, session);
         allShots.add(shot);
         studentScreens.put(student, shot);
      }
   }

   /**
    * Toggles the name labels on all controls. The new state is read from the button that was
    * clicked, so the action must be triggered by an AbstractButton. That state is then copied to
    * both the toolbar checkbox and the menu item, whose selected states are otherwise separate.
    */
   private static class AttributionAction extends BaseAbstractAction
   {
      boolean showStudentNames = false;
      private final Map<Person, CapturedScreenControl> studentScreens;
      private final ScreenCaptureFrame frame;

      public AttributionAction(Map<Person, CapturedScreenControl> studentScreens, ScreenCaptureFrame frame)
      {
         super("screenCapture.action.attribution");
         this.studentScreens = studentScreens;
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
         boolean newState = ((AbstractButton) e.getSource()).isSelected();
         // When the state has not changed, no control is touched.
         if (newState == showStudentNames)
            return;
         showStudentNames = newState;
         for (CapturedScreenControl shot : studentScreens.values())
         {
            shot.showLabel(showStudentNames);
         }
         frame.attrOnOff.setSelected(newState);
         frame.attrOnOffMenuItem.setSelected(newState);
      }

   }

   // =========================================================================
   private static class ScreenLayout implements LayoutManager
   {
      /**
       * ScreenLayout gaps, in pixels: one before the first cell and one between neighbouring
       * cells, both across and down.
       */
      private int vgap = 5;
      private int hgap = 5;

      public ScreenLayout()
      {
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
       */
      @Override
      public void addLayoutComponent(String name, Component comp)
      {
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
       */
      @Override
      public void removeLayoutComponent(Component comp)
      {

      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
       */
      @Override
      public void layoutContainer(Container parent)
      {
         // Places every child in a row-major grid of equal cells sized by calculateSize, with as
         // many columns as fit the parent's width. Nothing is placed while the largest size is
         // zero in either direction.
         Dimension max = calculateSize(parent);
         Dimension parentSize = parent.getSize();
         if (max.width == 0 || max.height == 0)
            return;
         // Example: with a parent 700 wide and cells 200 wide, cols = 700 / 205 = 3, so children
         // go to x = 5, 210 and 415 and then wrap to the next row. When the parent is narrower
         // than one cell, cols is 0, j >= cols holds after every child, and the children stack in
         // one column.
         int cellCount = parent.getComponentCount();
         // figure out the required number of columns.
         int cols = parentSize.width / (max.width + hgap);
         // position the components
         int x = hgap, y = vgap;
         int i = 0, j = 0;
         for (int k = 0; k < cellCount; k++)
         {
            Component c = parent.getComponent(k);

            c.setLocation(x, y);
            c.setSize(max);
            // next position.
            j++;
            if (j >= cols)
            {
               j = 0;
               i++;
            }
            x = j * (max.width + hgap) + hgap;
            y = i * (max.height + vgap) + vgap;
         }

      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
       */
      @Override
      public Dimension minimumLayoutSize(Container parent)
      {
         // The largest cell plus one gap on each side.
         Dimension result = calculateSize(parent);
         result.width += (hgap * 2);
         result.height += (vgap * 2);
         return result;
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
       */
      @Override
      public Dimension preferredLayoutSize(Container parent)
      {
         // The height covers all rows at the current parent width. For example, 7 children in 3
         // columns give 7 / 3 = 2 rows plus 1 for the remainder, so height = 3 * (max.height + 5)
         // + 5. The width is one cell plus cols + 1 gaps.
         Dimension max = calculateSize(parent);
         int cellCount = parent.getComponentCount();
         int cols = parent.getWidth() / (max.width + hgap);
         // A parent narrower than one cell, or not yet sized, still counts as one column, which
         // also keeps the row division below from dividing by zero.
         if (cols == 0)
            cols = 1;
         if (cellCount == 0)
            return new Dimension();
         Dimension prefSize = new Dimension(max);
         if (cellCount > 0 && cols > 0)
         {
            prefSize.width += (cols * hgap + hgap);
            int rows = cellCount / cols;
            if (cellCount % cols > 0)
               rows++;
            prefSize.height = (rows * (max.height + vgap) + vgap);
         }
         return prefSize;
      }

      /**
       * Takes the widest preferred width and the tallest preferred height separately, so the two
       * may come from different children. An empty container gives 0 by 0.
       */
      private Dimension calculateSize(Container parent)
      {
         Dimension max = new Dimension();
         for (int i = 0; i < parent.getComponentCount(); i++)
         {
            Component c = parent.getComponent(i);
            Dimension size = c.getPreferredSize();
            if (size.width > max.width)
               max.width = size.width;
            if (size.height > max.height)
               max.height = size.height;
         }
         return max;
      }

   }

   // =========================================================================
   private class ScreensPanel extends JPanel
   {
      /**
       * Drag point in panel coordinates, or null when no drag is in progress.
       */
      private Point dragInsert;

      /**
       * Bounds of the 3-pixel drop bar, painted in the gap before or after the target cell.
       */
      private Rectangle ibeamBounds;

      /**
       * Index at which the dragged control will be added back, counted after that control has been
       * removed.
       */
      private int insertIndex;

      ScreensPanel(LayoutManager layout)
      {
         super(layout);
      }

      /**
       * Recomputes the drop bar and the insert index for the point, or clears them when the point
       * is null, then repaints.
       */
      void setDragInsert(Point dragInsert)
      {
         this.dragInsert = dragInsert;
         calculateIBeam();
         repaint();
      }

      @Override
      public void paintComponent(Graphics graphics)
      {
         super.paintComponent(graphics);
         if (dragInsert == null || ibeamBounds == null)
            return;
         graphics.setColor(UIManager.getColor("textHighlight"));
         graphics.fillRect(ibeamBounds.x, ibeamBounds.y, ibeamBounds.width, ibeamBounds.height);
      }

      void resetDrag()
      {
         dragInsert = null;
         ibeamBounds = null;
      }

      /**
       * Picks the target: the control under the point, with the side chosen by its horizontal
       * midpoint, or otherwise the control whose center is nearest.
       */
      private void calculateIBeam()
      {
         if (dragInsert == null)
         {
            ibeamBounds = null;
            insertIndex = 0;
            return;
         }

         // If the cursor isn't hovering over another component in the panel, hit test against every component
         // and select the one whose center is nearest to the current location, else just use that component and
         // see which sides we intersect.

         Component hoverComp = getComponentAt(dragInsert);
         boolean before = false;
         Component comp = hoverComp;
         if (comp == null || !(comp instanceof CapturedScreenControl))
         {
            comp = findNearest();
         }
         else
         {
            before = dragInsert.x < (hoverComp.getX() + (hoverComp.getWidth() / 2));
            for (int i = 0; i < getComponentCount(); ++i)
            {
               if (hoverComp == getComponent(i))
               {
                  insertIndex = i;
               }
            }
         }

         // No target, or the dragged control itself as target, leaves the previous bar and index
         // in place. Hovering over the selection has already set insertIndex to the selection's
         // own index, so dropping there puts it back where it was.
         if (comp == null || comp == selectionModel.getSelection())
            return;

         Rectangle bounds = comp.getBounds();

         int outcode = bounds.outcode(dragInsert.getX(), dragInsert.getY());
         // In the nearest-control case the side comes from the outcode: a point left of the
         // control inserts before it, and anything else inserts after.
         boolean insertBefore = before || (outcode & Rectangle.OUT_LEFT) == Rectangle.OUT_LEFT;
         boolean passedSelection = false;

         // Determine insertion index corresponding to selectded component's location and drop location.
         // This is because the selected component will be removed and all subsequent components will shift down
         // by one position.
         int i;
         // Example: children A B C D with B dragged. Dropping after D finds D at index 3,
         // subtracts 1 because B was passed, and adds 1 for after, giving 3; once B is removed and
         // re-added, the order is A C D B. Dropping before A gives 0.
         for (i = 0; i < getComponentCount(); ++i)
         {
            if (comp == getComponent(i))
            {
               insertIndex = i;
               if (passedSelection)
                  --insertIndex;
               if (!insertBefore)
                  ++insertIndex;
               break;
            }
            if (getComponent(i) == selectionModel.getSelection())
            {
               passedSelection = true;
            }
         }
         log.finest(String.format("New insert index: %d", insertIndex));

         if (insertBefore)
         {
            // The bar sits in the 5-pixel gap, either 4 pixels left of the target or 1 pixel past
            // its right edge.
            ibeamBounds = new Rectangle(comp.getX() - 4, comp.getY(), 3, comp.getHeight());
         }
         else
         {
            ibeamBounds = new Rectangle(comp.getX() + comp.getWidth() + 1, comp.getY(), 3, comp.getHeight());
         }
      }

      /**
       * Uses the insert index from the last calculateIBeam, so the result is only meaningful after
       * a drag has set a drop point.
       */
      void move(Component comp)
      {
         remove(comp);
         add(comp, insertIndex);
         validate();
      }

      /**
       * Returns the child whose center is closest to the drag point, or null when the panel has no
       * children.
       */
      private Component findNearest()
      {
         Component nearest = null;
         double distance;
         double shortest = Double.MAX_VALUE;
         for (int i = 0; i < getComponentCount(); ++i)
         {
            Component c = getComponent(i);
            Rectangle bounds = c.getBounds();
            distance = Math.abs(dragInsert.distance(bounds.getCenterX(), bounds.getCenterY()));
            if (distance < shortest)
            {
               shortest = distance;
               nearest = c;
            }
         }
         return nearest;
      }

   }

   /**
    * Handles press, drag and release on the panel. A press on a control selects it and starts a
    * possible drag, dragging draws the drop bar and scrolls, and release performs the move. The
    * context menu appears when the platform treats the event as a popup trigger.
    */
   private class PopupListener extends MouseInputAdapter
   {
      private final JPopupMenu popup;
      private MouseEvent startEvent;
      private boolean hasDragged;
      private int halfWidth;
      private int halfHeight;

      private PopupListener(JPopupMenu menu)
      {
         popup = menu;
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         // Double and later clicks neither change the selection nor start a drag.
         if (e.getClickCount() > 1)
            return;
         // getComponentAt gives the panel's direct child at the point, which is the control rather
         // than the screen inside it.
         Component comp = e.getComponent().getComponentAt(e.getX(), e.getY());
         if (comp instanceof CapturedScreenControl)
         {
            selectionModel.setSelection((CapturedScreenControl) comp);
            startEvent = e;
         }
         else
         {
            selectionModel.clearSelection();
         }

         // Half the size of one screen at the current zoom, used to scroll a screen-sized area
         // around the pointer into view while dragging.
         halfWidth = (ScreenCaptureFrame.this.zoomScale * CapturedScreen.DEFAULT_SIZE.width) / 2;
         halfHeight = (ScreenCaptureFrame.this.zoomScale * CapturedScreen.DEFAULT_SIZE.height) / 2;

         maybeShowPopup(e);
      }

      @Override
      public void mouseDragged(MouseEvent evt)
      {
         // Has a user selection been made?
         if (selectionModel.getSelection() == null)
            return;
         // A drag needs both a selection and a press recorded on a control. A press on empty space
         // clears the selection, so its drag returns above.
         if (startEvent != null)
         {
            setCursor(DragSource.DefaultMoveDrop);
            allShots.setDragInsert(evt.getPoint());
            hasDragged = true;
            allShots.scrollRectToVisible(
               new Rectangle(evt.getX() - halfWidth, evt.getY() - halfHeight, halfWidth * 2, halfHeight * 2));
         }
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         setCursor(Cursor.getDefaultCursor());
         if (startEvent != null && hasDragged)
         {
            // The control under the original press point is the one moved to insertIndex.
            allShots.move(allShots.getComponentAt(startEvent.getPoint()));
            startEvent = null;
            // Clearing the drop point removes the bar, resets insertIndex to 0 and repaints.
            allShots.setDragInsert(null);
         }
         // Reset even when no move happened, so the next drag starts fresh.
         hasDragged = false;

         maybeShowPopup(e);
      }

      /**
       * Runs on both press and release, because platforms differ on which of these events is the
       * popup trigger. It first points the save action at the CapturedScreen under the pointer, or
       * at none.
       */
      private void maybeShowPopup(MouseEvent e)
      {
         Component comp = SwingUtilities.getDeepestComponentAt(e.getComponent(), e.getX(), e.getY());
         if (comp instanceof CapturedScreen)
         {
            saveAction.setScreen((CapturedScreen) comp);
         }
         else
         {
            saveAction.setScreen(null);
         }

         if (e.isPopupTrigger())
         {
            popup.show(e.getComponent(), e.getX(), e.getY());
         }
      }
   }

   /**
    * Keeps each control's selected flag in step with the model: the new selection is set, and only
    * controls that are currently selected are cleared.
    */
   private class SelectionListener implements ScreenSelectionModel.Listener
   {

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.ti.eps.nav.host.gui.screenCapture.ScreenSelectionModel.Listener#selectionChanged(com.ti.eps.nav.host.gui.
       * screenCapture.ScreenSelectionModel)
       */
      @Override
      public void selectionChanged(ScreenSelectionModel source)
      {
         CapturedScreenControl selection = source.getSelection();
         for (CapturedScreenControl ctrl : getScreenShots())
         {
            if (ctrl == selection)
               ctrl.setSelected(true);
            else if (ctrl.isSelected())
               ctrl.setSelected(false);
         }
      }
   }

   /**
    * Static, so a listener registered once receives events from every frame.
    */
   private static final ArrayList<ScreenCaptureFrame.Listener> listeners = new ArrayList<ScreenCaptureFrame.Listener>();

   public static void addListener(ScreenCaptureFrame.Listener listener)
   {
      listeners.add(listener);
   }

   public static void removeListener(ScreenCaptureFrame.Listener listener)
   {
      listeners.remove(listener);
   }

   /**
    * An exception thrown by one listener is logged at FINE and skipped, so the remaining listeners
    * are still called.
    */
   private static void fireScreenCaptureStarted(ScreenCaptureFrame screenCaptureFrame, int numScreens)
   {
      ScreenCaptureFrame.Event evt = new ScreenCaptureFrame.Event(screenCaptureFrame, numScreens);

      // Create an independant list of listeners to avoid concurrent modification exceptions.
      // This is useful in case a listener is removed in the method called by this method.
      ArrayList<ScreenCaptureFrame.Listener> listeners_clone = new ArrayList<ScreenCaptureFrame.Listener>(listeners);

      // call the appropriate listening method for every listener added to us
      for (ScreenCaptureFrame.Listener listener : listeners_clone)
      {
         try
         {
            listener.screenCaptureStarted(evt);
         }
         catch (Exception e)
         {
            log.log(java.util.logging.Level.FINE, "fireScreenCaptureStarted exception", e);
         }
      }
   }

   /**
    * Follows the same delivery rules as fireScreenCaptureStarted, but calls
    * screenCaptureRefreshed.
    */
   private static void fireScreenCaptureRefreshed(ScreenCaptureFrame screenCaptureFrame, int numScreens)
   {
      ScreenCaptureFrame.Event evt = new ScreenCaptureFrame.Event(screenCaptureFrame, numScreens);

      // Create an independant list of listeners to avoid concurrent modification exceptions.
      // This is useful in case a listener is removed in the method called by this method.
      ArrayList<ScreenCaptureFrame.Listener> listeners_clone = new ArrayList<ScreenCaptureFrame.Listener>(listeners);

      // call the appropriate listening method for every listener added to us
      for (ScreenCaptureFrame.Listener listener : listeners_clone)
      {
         try
         {
            listener.screenCaptureRefreshed(evt);
         }
         catch (Exception e)
         {
            log.log(java.util.logging.Level.FINE, "fireScreenCaptureRefreshed exception", e);
         }
      }
   }
}
