package com.ti.eps.nav.host.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane of tool panels. A ToolsPanelItem added to it shows its name and icon on its tab.
 */
@SuppressWarnings("serial")
public class ToolsPanel extends JTabbedPane {

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        // Fills in the item's icon only when none was passed, so an explicit icon wins; every
        // JTabbedPane add goes through here.
        if (icon == null && component instanceof ToolsPanelItem) {
            icon = ((ToolsPanelItem) component).getIcon();
        }
        super.insertTab(title, icon, component, tip, index);
    }
}
