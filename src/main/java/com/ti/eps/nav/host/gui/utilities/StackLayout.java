/*
 * Stacks a container's children top to bottom, stretching each to the container's full width at
 * its preferred height. The size methods report a fixed width of 100 and a height equal to the sum
 * of the children's heights.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class StackLayout implements LayoutManager {
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public void layoutContainer(Container target) {
        int yOffset = 0;
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component c = target.getComponent(i);
            // The width is set before the preferred size is read, so a component whose preferred
            // height depends on its current width gets a height for the real width.
            c.setSize(target.getWidth(), c.getSize().height);
            Dimension d = c.getPreferredSize();
            c.setLocation(0, yOffset);
            yOffset += d.height;
            c.setSize(target.getWidth(), d.height);
        }
    }

    public Dimension minimumLayoutSize(Container target) {
        Dimension dim = new Dimension(100, 2);
        dim.height = 0;
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component c = target.getComponent(i);
            // The width stays 100 whatever the children are. The double height is added into the
            // int field with a narrowing compound assignment: children with minimum heights 20 and
            // 30 give 100x50.
            dim.height += c.getMinimumSize().getHeight();
        }
        return dim;
    }

    public Dimension preferredLayoutSize(Container target) {
        Dimension dim = new Dimension(100, 2);
        dim.height = 0;
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component c = target.getComponent(i);
            dim.height += c.getPreferredSize().getHeight();
        }
        return dim;
    }
}
