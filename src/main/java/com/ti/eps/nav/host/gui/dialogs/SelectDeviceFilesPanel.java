/*
 * Builds a wizard page for picking files, with a vertical toolbar of two toggle buttons that
 * switch a card layout between a tree of recent files and a DeviceFileTree. The recent tree is
 * filled once, at construction, from application properties keyed by the current class period's
 * name and "sent", "collected" or "deleted". Each entry is parsed into a selection object and
 * grouped under one of three label nodes. Selection listeners on both trees drive the wizard's
 * Next button, and getSelection reads paths from whichever tree applies. setWizard must be called
 * before any selection event arrives.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.propertyManager.PropertyManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SelectDeviceFilesPanel extends SimpleWizardPanel implements ActionListener,
      TreeSelectionListener {
   private static final Logger logger = Logger.getLogger(SelectDeviceFilesPanel.class.getName());
   /**
    * Read once at class load; isXP is true only for the exact os.name "Windows XP", and it selects
    * the places-bar style and HTML button labels.
    */
   private static final String osName = System.getProperty("os.name");
   private static final boolean isXP = osName.equals("Windows XP");
   private       String            title;
   private       SimpleWizardDialog wizard;
   private       JToolBar iconPanel;
   private       CardLayout cards;
   private       JPanel     cardPanel;
   private       DeviceFileTree fileTree;
   private       JTextArea prompt;
   private       JTree recentFiles;
   private       boolean isDelete = false;

   public SelectDeviceFilesPanel() {
      super();
      initUI();
   }

   /**
    * isDelete is assigned before initUI because makeFileSelectPanel reads it when it constructs
    * the device file tree.
    */
   public SelectDeviceFilesPanel(boolean isDelete) {
      super();
      this.isDelete = isDelete;
      initUI();
   }

   /**
    * Returns a string specifying the header title to be displayed on the
    * dialog.
    * 
    * @return the title string
    */
   public String getTitle() { return title; }
   public void setTitle(String string) { title = string; }

   public Object getResult() {
      return getSelection();
   }

   public void setWizard(SimpleWizardDialog wizard) { this.wizard = wizard; }

   /**
    * A recent-files selection enables Next even while its card is hidden, but a device-tree
    * selection counts only while that tree is showing; wizard must already be set by setWizard,
    * since it is dereferenced here.
    */
   public void valueChanged(TreeSelectionEvent evt) {
      wizard.setNextEnabled((fileTree.isShowing() && fileTree.getSelectionCount() > 0) ||
                            (recentFiles.getSelectionCount() > 0));
   }

   /**
    * Keep this test identical to the one in valueChanged, so that the enabled state of Next and
    * the wizard's own check agree.
    */
   public boolean canContinue() {
      return ((fileTree.isShowing() && fileTree.getSelectionCount() > 0) ||
              (recentFiles.getSelectionCount() > 0));
   }

   /**
    * Returns an array of DeviceFileSelection objects representing the user's
    * file selection.
    * 
    * @return an array of device file selections
    */
   public DeviceFileSelection[] getSelection() {
      DeviceFileSelection[] selectedFiles = null;
      TreePath[]            paths;

      // Recent paths win when the recent tree is showing or the device tree has nothing selected;
      // for example, with the standard card showing but empty, a leftover recent selection is
      // returned.
      if (recentFiles.isShowing() || fileTree.getSelectionCount() == 0) {
         paths = recentFiles.getSelectionPaths();
      } else {
         paths = fileTree.getSelectionPaths();
      }

      DeviceFileSelection[] result = new DeviceFileSelection[paths.length];
      for (int i = 0; i < paths.length; i++) {
         // The last component is the selected node itself; in the recent tree the leaf-only model
         // keeps the label strings out, so only file entries reach this cast.
         result[i] = (DeviceFileSelection) (paths[i].getLastPathComponent());
      }

      return result;
   }

   private void initUI() {
      logger.fine((isXP ? "Running" : "Not running") + " under Windows XP (OS = " + osName + ")");

      setName("SelectDeviceFilesPanel");

      // The toolbar is built first, but its buttons only switch cards once makeFileSelectPanel has
      // created cards and cardPanel.
      makeIconPanel();

      JComponent fileSelectionPanel = makeFileSelectPanel();

      setLayout(new GridBagLayout());

      // This replaces the border that makeIconPanel set on this panel, because it runs afterward.
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // The toolbar takes all vertical weight and no horizontal weight, so it spans the full
      // height at its preferred width; a fixed 10-pixel spacer follows, and the file panel takes
      // the remaining width and height.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.VERTICAL;
      gbc.weightx = 0;
      gbc.weighty = 1.0;
      add(iconPanel, gbc);
      gbc.weighty = 0; // reset so that nothing else will get extra height
      add(Box.createRigidArea(new Dimension(10, 100)), gbc);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      add(fileSelectionPanel, gbc);
   }

   /**
    * Button action commands double as card names, so the clicked button's key selects the matching
    * card directly.
    */
   public void actionPerformed(ActionEvent evt) {
      String actionCommand = evt.getActionCommand();
      cards.show(cardPanel, actionCommand);
   }

   private JToggleButton makeIconPanelButton(String base, ButtonGroup buttonGroup) {
      // Label text and icon come from the message keys base + ".text" and base + ".icon".
      ImageIcon icon = GuiUtils.createImageIcon(MessageUtils.lookupMessage(base + ".icon"));
      String text = MessageUtils.lookupMessage(base + ".text");
      JToggleButton button = null;

      // On XP the label is wrapped in centered HTML with tight margins; otherwise the button takes
      // the toolbar shadow color as background and the list selection color as foreground.
      if (isXP) {
         button = new JToggleButton("<html><center>" + text + "</center></html>", icon);
         button.setIconTextGap(2);
         button.setMargin(new Insets(2, 2, 2, 2));
      } else {
         button = new JToggleButton(text, icon);
         // Wrapping the UIManager color in a new Color makes it a plain Color rather than a
         // UIResource, so a look-and-feel update does not reset it.
         button.setBackground(new Color(UIManager.getColor("ToolBar.shadow").getRGB()));
         button.setForeground(new Color(UIManager.getColor("List.selectionForeground").getRGB()));
      }

      // The base key must equal a card name added in makeFileSelectPanel, or actionPerformed shows
      // nothing new.
      button.setActionCommand(base);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
      button.setVerticalTextPosition(SwingConstants.BOTTOM);
      button.setAlignmentX(0.5f);
      button.addActionListener(this);
      // Adds 10 pixels of padding inside whatever border the look and feel gave the button.
      button.setBorder(BorderFactory.createCompoundBorder(button.getBorder(),
                                                          BorderFactory.createEmptyBorder(10,
                                                                                          10,
                                                                                          10,
                                                                                          10)));
      buttonGroup.add(button);

      return button;
   }

   private void makeIconPanel() {
      iconPanel = new JToolBar(SwingConstants.VERTICAL);
      iconPanel.setFloatable(false);
      iconPanel.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
      iconPanel.setBackground(new Color(UIManager.getColor("ToolBar.shadow").getRGB()));
      // On XP the places-bar client property and a 1-pixel empty border are set on this panel
      // itself, not on the toolbar; elsewhere a lowered bevel in toolbar colors is used.
      if (isXP) {
         // use the XP "places bar" style
         putClientProperty("XPStyle.subClass", "placesbar");
         this.setBorder(new EmptyBorder(1, 1, 1, 1));
      } else {
         this.setBorder(new BevelBorder(BevelBorder.LOWERED,
                                        UIManager.getColor("ToolBar.highlight"),
                                        UIManager.getColor("ToolBar.background"),
                                        UIManager.getColor("ToolBar.darkShadow"),
                                        UIManager.getColor("ToolBar.shadow")));
      }

      // Grouping makes the two toggle buttons mutually exclusive.
      ButtonGroup buttonGroup = new ButtonGroup();

      JToggleButton recent = makeIconPanelButton("selectDeviceFilesPanel.recent", buttonGroup);
      JToggleButton standard = makeIconPanelButton("selectDeviceFilesPanel.standard", buttonGroup);

      iconPanel.add(recent);
      iconPanel.add(standard);
      // Preselecting the standard button matches the card that makeFileSelectPanel shows;
      // setSelected fires no action event, so the card is chosen there.
      standard.setSelected(true);
   }

   private JComponent makeFileSelectPanel() {
      cardPanel = new JPanel();
      cards = new CardLayout();
      cardPanel.setLayout(cards);

      RecentTreeModel recentTreeModel = new RecentTreeModel();
      // The lists must be filled before the JTree is created, since the model sends no change
      // events afterward.
      recentTreeModel.populate();
      recentFiles = new JTree(recentTreeModel);
      recentFiles.setRootVisible(false);
      recentFiles.setCellRenderer(new CustomTreeCellRenderer());
      // Label rows cannot be selected, so getSelection only ever sees file entries from this tree.
      recentFiles.setSelectionModel(new LeafOnlySelectionModel(recentFiles.getModel()));
      // A single click expands or collapses a label row.
      recentFiles.setToggleClickCount(1);
      recentFiles.getSelectionModel().addTreeSelectionListener(this);

      // Expanding a row inserts rows below it, so walking from the last row upward keeps the lower
      // indexes valid; with three label rows, row 2 is expanded first, then 1, then 0.
      for (int i = recentFiles.getRowCount() - 1; i >= 0; i--) {
         recentFiles.expandRow(i);
      }

      // The card name matches the recent button's action command.
      cardPanel.add(new JScrollPane(recentFiles), "selectDeviceFilesPanel.recent");

      fileTree = new DeviceFileTree(isDelete);
      JScrollPane fileselect = new JScrollPane(fileTree);
      fileTree.getSelectionModel().addTreeSelectionListener(this);
      cardPanel.add(fileselect, "selectDeviceFilesPanel.standard");

      // The standard card was added last, so it is the one shown first.
      cards.last(cardPanel);
      return cardPanel;
   }

   /**
    * The root is labelList itself, found by identity; its children are the three label strings,
    * matched by equals, and each label's children come from its own list.
    */
   private static class RecentTreeModel implements TreeModel {

      private final ArrayList listeners = new ArrayList();
      /**
       * Order fixes the mapping: index 0 is sent, 1 is collected, 2 is deleted.
       */
      private final ArrayList labelList;
      // lists for the subfolders
      private final ArrayList recentSent;
      private final ArrayList recentCollected;
      private final ArrayList recentDeleted;

      private RecentTreeModel() {
         recentSent = new ArrayList(10);
         recentCollected = new ArrayList(10);
         recentDeleted = new ArrayList(10);
         
         String recentSentLabel = MessageUtils.lookupMessage("selectDeviceFilesPanel.recentSent");
         String recentCollectedLabel = MessageUtils.lookupMessage("selectDeviceFilesPanel.recentCollected");
         String recentDeletedLabel = MessageUtils.lookupMessage("selectDeviceFilesPanel.recentDeleted");
         
         labelList = new ArrayList(3);
         labelList.add(recentSentLabel);
         labelList.add(recentCollectedLabel);
         labelList.add(recentDeletedLabel);
      }

      private static final MessageFormat PROP_FMT = new MessageFormat("{0}.recent.{1}");
      /**
       * Reads three comma-separated lists from the application properties; the sent list uses the
       * piped send format, and the other two use plain name.extension entries.
       */
      public void populate() {
         PropertyManager mgr = Application.getInstance().getPropertyManager();
         ClassSession clazz = ClassSession.getCurrent();
         // With no current class session all three lists stay empty, and the tree shows only empty
         // labels.
         if (clazz == null)
            return;
         DBUSDeviceCode devCode = clazz.getPeriod().getDeviceCode();
         Object [] args = new Object[2];
         args[0] = clazz.getPeriod().getName();

         args[1] = "sent";
         // For a period named "P", this formats to the property name "P.recent.sent".
         String propName = PROP_FMT.format(args);
         String exportList = mgr.getApplicationProps().getProperty(propName);
         addRawSendList(devCode, exportList, recentSent);

         args[1] = "collected";
         propName = PROP_FMT.format(args);
         String collectList = mgr.getApplicationProps().getProperty(propName);
         addRawList(devCode, collectList, recentCollected);

         args[1] = "deleted";
         propName = PROP_FMT.format(args);
         String deletedList = mgr.getApplicationProps().getProperty(propName);
         addRawList(devCode, deletedList, recentDeleted);
      }

      /**
       * Each entry reads "calcName|displayName.ext"; for "A|B.xyz", origName is "A", name is
       * "B.xyz" and ext is "xyz". Entries are not trimmed, so spaces after commas stay part of the
       * names.
       */
      private void addRawSendList(DBUSDeviceCode devCode, String rawList, List fileList) {
         if(rawList == null)
            return;
         String [] fileInfo = rawList.split(",");
         try {
            for(int i=0; i<fileInfo.length; ++i) {
               DBUSDataType dataType;
               TokenString calcName;
               String origName;
               String name;
               int pos;

               String trimmed = fileInfo[i];
               int dot = trimmed.lastIndexOf('.');
               // Rejects entries that have no dot or start with one.
               if(dot == -1 || dot <= 0) {
                  // malformed string
                  continue;
               }
               // The extension is compared with "edc" regardless of case.
               if(!trimmed.substring(dot+1).toLowerCase().equals("edc")) {
                  // all other files: the extension gives the data type
                  pos = trimmed.indexOf('|');
                  // A bar must be present and must not be the last character, so that both names
                  // are non-empty after the split.
                  if(pos < 0 || pos >= (trimmed.length()-1)) {
                     // malformed string
                     continue;
                  }
                  origName = trimmed.substring(0, pos);
                  name = trimmed.substring(pos+1);
                  String ext = trimmed.substring(dot+1);
                  // When several data types share the extension, the first one is used; an unknown
                  // extension skips the entry.
                  DBUSDataType [] types = DBUSDataType.findByExtension(ext);
                  if(types == null || types.length <= 0) {
                     continue;
                  }
                  dataType = types[0];
                  calcName = TiCalc.newTokenString(devCode, origName);
                  fileList.add(new RecentFileSelection(dataType, calcName, name, false));
               } else {
                  // edc files are treated as application variables
                  pos = trimmed.indexOf('|');
                  if(pos < 0 || pos >= (trimmed.length()-1)) {
                     // malformed string
                     continue;
                  }
                  origName = trimmed.substring(0, pos);
                  name = trimmed.substring(pos+1);
                  // Entries with the edc extension are typed by looking up "Application Variable"
                  // for the device and are skipped if that lookup returns null.
                  dataType = DBUSDataType.find(devCode, "Application Variable");
                  if (dataType != null) {
                     calcName = TiCalc.newTokenString(devCode, origName);
                     fileList.add(new RecentFileSelection(dataType, calcName, name, true));
                  }
               }
            }
         } catch (Exception e) {
            // Any exception ends parsing of the rest of the list, but entries already added are
            // kept.
            logger.finest("Could not add the recent files info from:\n" + rawList);
         }
      }

      /**
       * Each entry reads "name.ext"; for "A.xyz", the type is found by "xyz" for the device and
       * the name token is built from "A".
       */
      private void addRawList(DBUSDeviceCode devCode, String rawList, List fileList) {
         if(rawList == null)
            return;
         String [] fileInfo = rawList.split(",");
         try {
            for(int i=0; i<fileInfo.length; ++i) {
               String trimmed = fileInfo[i];
               int dot = trimmed.lastIndexOf('.');
               if(dot == -1 || dot <= 0) {
                  // malformed string
                  continue;
               }
               DBUSDataType dataType =
                  DBUSDataType.find(devCode, trimmed.substring(dot+1));
               TokenString calcName =
                  TiCalc.newTokenString(devCode, trimmed.substring(0, dot));

               // don't fail if the file is not in our DataType list
               if (dataType != null)
                  fileList.add(new DeviceFileSelection(dataType, calcName));
            }
         } catch (Exception e) {
            logger.finest("Could not add the recent files info from:\n" + rawList);
         }
      }

      /**
       * A parent that is neither the root nor a label gets null, and getChildCount returns 0 for
       * it.
       */
      public Object getChild(Object obj, int index) {
         Object res = null;
         if (obj == labelList) {
            res = labelList.get(index);
         } else if (obj.equals(labelList.get(0))) {
            res = recentSent.get(index);
         } else if (obj.equals(labelList.get(1))) {
            res = recentCollected.get(index);
         } else if (obj.equals(labelList.get(2))) {
            res = recentDeleted.get(index);
         } 
         return res;
      }

      public int getChildCount(Object obj) {
         int res = 0;
         if (obj == labelList){
            res = labelList.size();
         } else if (obj.equals(labelList.get(0))) {
            res = recentSent.size();
         } else if (obj.equals(labelList.get(1))) {
            res = recentCollected.size();
         } else if (obj.equals(labelList.get(2))) {
            res = recentDeleted.size();
         } 
         return res;
      }

      /**
       * Returns indexOf, which gives -1 for an unknown child, but returns 0 when the parent is
       * neither the root nor a label.
       */
      public int getIndexOfChild(Object obj, Object childObj) {
         int res = 0;
         if (obj == labelList) {
            res = labelList.indexOf(childObj);
         }  else if (obj.equals(labelList.get(0))) {
            res = recentSent.indexOf(childObj);
         } else if (obj.equals(labelList.get(1))) {
            res = recentCollected.indexOf(childObj);
         } else if (obj.equals(labelList.get(2))) {
            res = recentDeleted.indexOf(childObj);
         }
         return res;
      }

      public Object getRoot() {
         return labelList;
      }

      /**
       * The root and the labels are never leaves, even when empty, so empty groups still render as
       * folders.
       */
      public boolean isLeaf(Object obj) {
         boolean res;
         if (obj == labelList) {
            res = false;
         } else if (labelList.contains(obj)) {
            res = false;
         } else {
            res = true;
         }
         return res;
      }

      public void addTreeModelListener(TreeModelListener l) {
         listeners.add(l);
      }

      public void removeTreeModelListener(TreeModelListener l) {
         listeners.remove(l);
      }

      /**
       * Edits to node values are ignored.
       */
      public void valueForPathChanged(TreePath treePath, Object obj) {
         // do nothing.
      }
   }

   /**
    * Delegates to a single DefaultTreeCellRenderer, then restyles it: leaves are plain with no
    * icon, and folders are bold with a twisty icon that shows whether they are expanded.
    */
   public static class CustomTreeCellRenderer implements TreeCellRenderer {
      private final DefaultTreeCellRenderer  defaultRenderer =
         new DefaultTreeCellRenderer();
      private final Icon twistyRight =
         GuiUtils.createImageIcon("twistyRight16.gif");
      private final Icon twistyDown =
         GuiUtils.createImageIcon("twistyDown16.gif");

      public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
         defaultRenderer.getTreeCellRendererComponent(tree,
                                                      value,
                                                      sel,
                                                      expanded,
                                                      leaf,
                                                      row,
                                                      hasFocus);
         // The plain or bold style below is derived from this adjusted font, not from the
         // renderer's original font.
         defaultRenderer.setFont(GuiUtils.deriveFont(defaultRenderer.getFont()));
         if(leaf) {
            defaultRenderer.setFont(defaultRenderer.getFont().deriveFont(Font.PLAIN));
            defaultRenderer.setIcon(null);
            if (value instanceof RecentFileSelection) {
               defaultRenderer.setText(
                     ((RecentFileSelection)value).getDisplayName());
            } else {
               // Any leaf that is not a RecentFileSelection must be a DeviceFileSelection; a name
               // "A" with extension "xyz" displays as "A.xyz".
               defaultRenderer.setText(((DeviceFileSelection) value).getName().toAscii()+"."+((DeviceFileSelection) value).getDataType().getExtension());
            }
         } else {
            defaultRenderer.setFont(defaultRenderer.getFont().deriveFont(Font.BOLD));
            if(expanded) {
               defaultRenderer.setIcon(twistyDown);
            } else {
               defaultRenderer.setIcon(twistyRight);
            }
         }
         // The same component is returned for every cell, so each property it shows must be set on
         // every call.
         return defaultRenderer;
      }
   }

   /**
    * Rejects a whole add or set request if any of its paths ends on a non-leaf, leaving the
    * current selection unchanged; paths are not filtered one by one.
    */
   public static class LeafOnlySelectionModel extends DefaultTreeSelectionModel {
      private final TreeModel treeModel;
      public LeafOnlySelectionModel(TreeModel treeModel) {
         super();
         this.treeModel = treeModel;
      }
      public void addSelectionPaths(TreePath[] paths) {
         if (canPathsBeAdded(paths)) {
            super.addSelectionPaths(paths);
         }
      } 
      /**
       * The base class check runs first, then each path's last node must be a leaf in treeModel;
       * clicking a label path such as [root, label] returns false.
       */
      protected boolean canPathsBeAdded(TreePath[] paths) {
         boolean ok = super.canPathsBeAdded(paths);
         if (ok) {
            int len = paths.length;
            boolean leaf;
            Object obj;
            for (int i=0; i<len; i++) {
               obj = paths[i].getLastPathComponent();
               leaf = treeModel.isLeaf(obj);
               if (!leaf) {
                  return false;
               } else {
                  continue;
               }
            }
         } 
         return ok;
      }
      /**
       * A null argument skips the leaf check and goes straight to the base class.
       */
      public void setSelectionPaths (TreePath[] paths) {
         if (paths==null || canPathsBeAdded(paths)) {
            super.setSelectionPaths(paths);
         }
      }
   }
}
