package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Flow layout whose preferred size follows the rows it wraps into, so a container of fixed width
 * grows in height to show every component instead of cutting the row off.
 */
@SuppressWarnings("serial")
public class WrapLayout extends FlowLayout {

    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    /**
     * One pixel narrower than needed, so the container may shrink and wrap once more.
     */
    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension size = layoutSize(target, false);
        // Subtracting the gap plus one pixel lets a parent layout make the container narrower than
        // its widest row, so it can wrap again.
        size.width -= getHgap() + 1;
        return size;
    }

    /**
     * Lays the components out in rows no wider than the container (any width while it has none)
     * and returns the size of those rows.
     */
    private Dimension layoutSize(Container target, boolean preferred) {
        // Holding the tree lock keeps the component list and sizes steady while they are measured.
        synchronized (target.getTreeLock()) {
            // Before the first layout the width is 0, so nothing wraps and all components sit in
            // one row.
            int targetWidth = target.getWidth() > 0 ? target.getWidth() : Integer.MAX_VALUE;
            Insets insets = target.getInsets();
            int hgap = getHgap();
            int vgap = getVgap();
            int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

            Dimension size = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // A row is only broken when it already holds a component, so a component wider
                // than maxWidth gets a row of its own instead of an empty row. For example, with
                // maxWidth 100 and hgap 5, widths 40, 40 and 40 give rows of 85 and 40.
                if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
                    addRow(size, rowWidth, rowHeight);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? hgap : 0) + d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            addRow(size, rowWidth, rowHeight);

            size.width += insets.left + insets.right + hgap * 2;
            size.height += insets.top + insets.bottom + vgap * 2;
            return size;
        }
    }

    private void addRow(Dimension size, int rowWidth, int rowHeight) {
        size.width = Math.max(size.width, rowWidth);
        // The vertical gap goes only between rows.
        if (size.height > 0) {
            size.height += getVgap();
        }
        size.height += rowHeight;
    }
}
