package com.ti.eps.nav.host.gui;

import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel shown as one tab of a ToolsPanel; its name is the tab title and its icon the tab icon.
 */
@SuppressWarnings("serial")
public class ToolsPanelItem extends JPanel {

    /**
     * Null until setIcon. ToolsPanel reads it when the tab is inserted, and setIcon pushes later
     * changes to the existing tab.
     */
    private Icon icon;

    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the tab icon, also on the tab this panel already has.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
        Container parent = getParent();
        if (parent instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) parent;
            tabs.setIconAt(tabs.indexOfComponent(this), icon);
        }
    }
}
