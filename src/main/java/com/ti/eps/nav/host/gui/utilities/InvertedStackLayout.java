/*
 * Lays out a container's children from its bottom edge upward in index order, so child 0 sits
 * lowest and each later child sits directly above the previous one. Every child is stretched to
 * the parent's width at its own preferred height. The preferred and minimum sizes keep the
 * parent's current width and sum the children's preferred heights. The add and remove hooks do
 * nothing because layout reads the children straight from the parent.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A layout manager that stacks panels vertically from the bottom up.
 */
public class InvertedStackLayout implements LayoutManager {
    
    public InvertedStackLayout() {
        
    }
    
    public void layoutContainer(Container parent) {
        // y starts at the parent's bottom and moves up by each child's height; with a parent 100
        // high and children 30 and 20 high, they land at y=70 and y=50. If the heights sum past
        // the parent's height, y goes negative.
        int x = 0, y = parent.getHeight();
        
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            Dimension size = c.getPreferredSize();
            y -= size.height;
            c.setLocation(x, y);
            c.setSize(parent.getWidth(), size.height);
        }
    }
    
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }
    
    public Dimension preferredLayoutSize(Container parent) {
        Dimension ret = parent.getSize();
        ret.height = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            // The compound assignment narrows each double height back to int as it adds.
            ret.height += parent.getComponent(i).getPreferredSize().getHeight();
        }
        return ret;
    }
    
    public void addLayoutComponent(String name, Component comp) {}
    
    public void removeLayoutComponent(Component comp) {}

}
