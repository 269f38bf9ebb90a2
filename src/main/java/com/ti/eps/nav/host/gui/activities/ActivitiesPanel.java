/*
 * Builds the tools tab as a vertically scrolling column of three categories: apps, tasks and
 * utilities. Each category is a heading, a separator and a wrapping toolbar of large icon buttons.
 * Built-in buttons come from actions fetched by name from the application's action manager.
 * External tools from AddInManager are then sorted into those toolbars by their
 * "Application.category" property through the shared category map. Their flags can also put them
 * on the main window's Tools menu and toolbar. The map is filled while IconPanel builds the three
 * categories, so all of them exist before any add-in is placed.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.AddInManager;
import com.ti.eps.nav.host.gui.ToolsPanelItem;
import com.ti.eps.nav.host.gui.actions.LaunchExternalAppAction;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ActivitiesPanel extends ToolsPanelItem{
    private static final Logger LOGGER             = Logger.getLogger("ActivitiesPanel");
    /**
     * Maps each CATEGORY_* key to its toolbar. It is passed by reference to IconPanel, whose
     * createCategory fills it, so the panel and its outer class see the same entries.
     */
    private HashMap<String, JToolBar> categories   = new HashMap<String, JToolBar>(5);
    /**
     * One shared background colour for the panel, the category toolbars and every button placed on
     * them.
     */
    private static Color BACKGROUND                = Color.WHITE;
    
    /**
     * Keys of the category map. An add-in's category must equal one of these exactly, because
     * HashMap lookup is case-sensitive, or the tool is skipped.
     */
    public static final String CATEGORY_APPS       = "APPS";
    public static final String CATEGORY_TASKS      = "TASKS";
    public static final String CATEGORY_UTILITIES  = "UTILITIES";
    
    public ActivitiesPanel(){
		super();
		setName(MessageUtils.lookupMessage("tools.label"));
		setIcon(GuiUtils.createImageIcon("tools24.gif"));
		setBackground(BACKGROUND);
		setLayout(new BorderLayout());
		// Horizontal scrolling is turned off and IconPanel reports a preferred width of 0, so the
		// panel follows the viewport width and WrapLayout moves buttons onto new rows instead.
		JScrollPane js = new JScrollPane(new IconPanel(categories), 
		                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // One scroll step moves 16 pixels and one block moves 64 pixels (16 * 4).
        js.getVerticalScrollBar().setUnitIncrement(16);
        js.getVerticalScrollBar().setBlockIncrement(16 * 4);
        add(js);
	}
    
    /**
     * Lays out the categories as stacked GridBagLayout rows and registers each category's toolbar
     * in the shared map as it is created.
     */
    private static class IconPanel extends JPanel {
        private final HashMap<String, JToolBar> categories;

        private IconPanel(HashMap<String, JToolBar> categories) {
            super();
            this.categories = categories;
            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints grid = new GridBagConstraints();
            // A 10-pixel empty margin on all four sides.
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            
            //Apps
            setLayout(gridBag);
            setBackground(BACKGROUND);
            JToolBar apps = createCategory(CATEGORY_APPS, MessageUtils.lookupMessage("toolsTab.category.apps.label"), grid);
            // Buttons are appended in call order, so the order of these addLargeButton calls sets
            // their left-to-right order within each category.
            Action appsAction = Application.getInstance().getActionManager().getAction("LaunchActivities");
            addLargeButton(apps, appsAction);
            
            //Tasks
            JToolBar tasks = createCategory(CATEGORY_TASKS, MessageUtils.lookupMessage("toolsTab.category.tasks.label"), grid);
            Action sendFilesAction = Application.getInstance().getActionManager().getAction("SendFiles");
            addLargeButton(tasks, sendFilesAction);
            Action collectFilesAction = Application.getInstance().getActionManager().getAction("CollectFiles");
            addLargeButton(tasks, collectFilesAction);
            Action deleteFilesAction = Application.getInstance().getActionManager().getAction("DeleteFiles");
            addLargeButton(tasks, deleteFilesAction);
            Action screenShotAction = Application.getInstance().getActionManager().getAction("ScreenCapture");
            addLargeButton(tasks, screenShotAction);
            Action quickPollAction = Application.getInstance().getActionManager().getAction("QuickPoll");
            addLargeButton(tasks, quickPollAction);

            //Utilities
            JToolBar utilitiesToolbar = createCategory(CATEGORY_UTILITIES, 
                                                       MessageUtils.lookupMessage("toolsTab.category.utilities.label"), 
                                                       grid);
            Action appTransferAction = Application.getInstance().getActionManager().getAction("LaunchAppTransferAction");
            addLargeButton(utilitiesToolbar, appTransferAction);
    
            //use AddInManager to add the external tools
            AddInManager mgr = new AddInManager();
            // Each add-in action carries its own properties, and they decide its category,
            // position, enabled state and extra placements.
            List<LaunchExternalAppAction> addInActions = mgr.getActionList();
            for (LaunchExternalAppAction action : addInActions){
                // A category that matches no map key, including a missing one, makes the lookup
                // return null. The tool is then logged as a warning and skipped.
                String category =(String)action.getProps().get("Application.category");
                String toolLabel = (String)action.getValue("Name");
                JToolBar toolbar = this.categories.get(category); 
                if (toolbar == null){
                    LOGGER.log(Level.WARNING, "Invalid external tool category '" +
                                               category + "' in tool '" + toolLabel +"'");
                    continue;
                }
                JButton jb = new JButton(action);
                // Clicks arriving within 2000 ms of the previous one are ignored, so a quick
                // double click does not launch the external application twice.
                jb.setMultiClickThreshhold(2000L);
                jb.setHorizontalTextPosition(SwingConstants.CENTER);
                jb.setVerticalTextPosition(SwingConstants.BOTTOM);
                // An apps-category tool whose author matches a fixed name goes to index 1, right
                // after the first button. For example, [Activities, X] becomes [Activities, new,
                // X]. Any other tool gets index -1, which appends it at the end.
                if(MessageUtils.lookupMessage("toolsTab.category.apps.label").equalsIgnoreCase(category)
                        && "Acme Devices Corp".equalsIgnoreCase((String)action.getValue("Application.author"))) {
                    toolbar.add(jb,1);
                } else {
                    toolbar.add(jb,-1);
                }

                jb.setBackground(BACKGROUND);
                jb.setText(toolLabel);
                jb.setIcon((Icon)action.getValue("LargeIcon"));
                // Enabled only when the action reports its application as installed; the Boolean
                // value is unboxed here.
                jb.setEnabled((Boolean)action.getValue("ApplicationInstalled"));         
    
                // Independently of the button above, the two flags can also place the same action
                // in the main window's Tools menu and main toolbar.
                if (((Boolean)action.getValue("Application.addToMenu")).booleanValue()){
                    addToMenu(action);
                }
                if (((Boolean)action.getValue("Application.addToToolbar")).booleanValue()){
                    addToToolbar(action);
                }
                jb.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            }
        }

        /** Make sure the panel is revalidate() nicely with only vertical scroll bars */
        @Override
        public Dimension getPreferredSize() {
            // dynamically set the size to 0 it can shrink if enclosed in a JScrollPane
            Dimension size = super.getPreferredSize();
            // Only the width is zeroed. The height from GridBagLayout is kept, so the vertical
            // scrollbar still covers all the categories.
            size.width = 0;
            return size;
        }
        private JButton addLargeButton(JToolBar apps, Action appsAction) {
            // JToolBar.add builds a button bound to the action. Its text, tooltip and icon are
            // then set from NAME and "LargeIcon" so it shows a large captioned icon.
            JButton button = apps.add(appsAction);
            button.setBackground(BACKGROUND);
            button.setToolTipText((String)appsAction.getValue(AbstractAction.NAME));
            button.setText((String)appsAction.getValue(AbstractAction.NAME));
            button.setIcon((Icon) appsAction.getValue("LargeIcon"));
            button.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            return button;
        }

        private void addToMenu(Action action){ 
            // The item is added to each top-level menu whose text equals the localized Tools
            // label, ignoring case. It goes three places before the end so the last three entries
            // stay last. For example, with 5 items it is inserted at index 2; with fewer than 3 it
            // is appended. Without a menu bar nothing happens.
            JMenuBar menuBar = Application.getInstance().getGui().getMenuBar();
            if (menuBar == null)
                return;
        
            for (int i = 0; i < menuBar.getComponentCount(); i++){
                Component c = menuBar.getComponent(i);
                if(c instanceof JMenu){
                    JMenu mb = (JMenu)c;
                    if (mb.getText().equalsIgnoreCase(MessageUtils.lookupMessage("menu.tools.text"))){
                        JMenuItem mi =  new JMenuItem(action);
                        int position = mb.getMenuComponentCount() - 3;
                        if (position >=0)
                            mb.add(mi, position);
                        else
                            mb.add(mi);
                    }
                }            
            }
        }

        private void addToToolbar(Action action) {
            // Without a main toolbar the action is not added. The button shows the medium icon
            // with the action name as its tooltip. The 8-pixel empty border is applied only when
            // GuiUtils.isXP() is true.
            JToolBar toolBar= Application.getInstance().getGui().getToolBar();
            if (toolBar == null)
                return;
            JButton jb = toolBar.add(action);
            jb.setToolTipText((String)action.getValue(AbstractAction.NAME));
            jb.setIcon((Icon)action.getValue("MediumIcon"));
            if(GuiUtils.isXP()) {
                jb.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            }
        }

        /**
         * Each call appends three rows in column 0: the heading, a separator and the toolbar. The
         * shared constraints object is reused, so weighty is reset to 0 for the heading and
         * separator, then set to 1 so extra height goes to the toolbars. The toolbar is registered
         * under the category key for the add-in loop.
         */
        private JToolBar createCategory(String category, String label, GridBagConstraints grid) {
            JLabel jl = new JLabel("<html><h3><b>"+ label + "</b></h3></html>");
            jl.setHorizontalAlignment(SwingConstants.LEFT);

            grid.fill = GridBagConstraints.BOTH;
            grid.weightx =1.0;
            grid.weighty =0.0;
            grid.gridx =0;
            this.add(jl,grid);
            this.add(new JSeparator(),grid);
            JToolBar bar = new JToolBar();
            bar.setBackground(BACKGROUND);
            bar.setFloatable(false);
            // Left-aligned with zero gaps; buttons that do not fit the current width wrap onto the
            // next row.
            WrapLayout layout = new WrapLayout(FlowLayout.LEFT, 0,0);
            bar.setLayout(layout);
            grid.weighty =1.0;
            this.add(bar, grid);
            categories.put(category, bar);
            return bar;
        }
    }
}
