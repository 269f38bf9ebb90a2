/*
 * Checks TableSorter's multi-column ordering, its descending order and how it sees rows added to
 * the model with and without an event. It also checks WrapLayout's preferred size before and after
 * the container has a width. The remaining tests cover LimitDocument refusing an insert that would
 * pass its limit and ShapeIcon painting at the given position plus its insets.
 */
package com.ti.eps.nav.host.gui.utilities;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;

import org.junit.Test;

/**
 * Rules of the table sorter, the wrapping layout, the length-limited document and the shape icon.
 */
public class GuiUtilitiesTest {

    @Test
    public void tableSorterOrdersOnColumnsInPrecedenceAndReversed() {
        DefaultTableModel model = new DefaultTableModel(
            new Object[][] {{"b", 2}, {"a", 3}, {"b", 1}}, new Object[] {"name", "n"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Declares column 1 as Integer so that its values are compared as numbers.
                return column == 0 ? String.class : Integer.class;
            }
        };
        TableSorter sorter = new TableSorter(model);
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        // Name is the primary key and n breaks ties, giving view rows a/3, b/1, b/2 from model
        // rows 1, 2 and 0.
        sorter.setSortingStatus(1, TableSorter.ASCENDING);
        assertEquals("a", sorter.getValueAt(0, 0));
        assertEquals(1, sorter.getValueAt(1, 1));
        assertEquals(2, sorter.modelIndex(1));

        sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
        // With column 0 cleared, n descending alone gives 3, 2, 1, which come from model rows 1, 0
        // and 2.
        sorter.setSortingStatus(1, TableSorter.DESCENDING);
        assertEquals(1, sorter.modelIndex(0));
        assertEquals(2, sorter.modelIndex(2));

        // A row added to the model shows at its sorted place.
        model.addRow(new Object[] {"c", 9});
        // The new row c/9 is model row 3 and, having the largest n, heads the descending view.
        assertEquals(3, sorter.modelIndex(0));
    }

    @Test
    public void tableSorterShowsARowTheModelGainedWithoutAnEvent() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}},
            new Object[] {"name"});
        TableSorter sorter = new TableSorter(model);
        // No sort is set, so view order equals model order.
        assertEquals(1, sorter.modelIndex(1));
        // Adding straight to the data vector fires no table event, yet the sorter still maps view
        // row 2 to the new model row 2.
        model.getDataVector().add(new Vector<Object>(Arrays.asList("c")));
        assertEquals(2, sorter.modelIndex(2));
    }

    @Test
    public void wrapLayoutWrapsIntoRowsNoWiderThanTheContainer() {
        JPanel panel = new JPanel(new WrapLayout(FlowLayout.LEFT, 0, 0));
        for (int i = 0; i < 5; i++) {
            JPanel box = new JPanel();
            box.setPreferredSize(new Dimension(40, 10));
            panel.add(box);
        }
        // With no width yet, all five 40-pixel boxes sit in one row: 200 by 10.
        assertEquals(new Dimension(200, 10), panel.getPreferredSize());
        panel.setSize(100, 100);
        // At width 100 two boxes (80 pixels) fit per row, so the five boxes wrap into three rows
        // of 10: 80 by 30.
        assertEquals(new Dimension(80, 30), panel.getPreferredSize());
    }

    @Test
    public void limitDocumentRefusesTextPastItsLimit() throws BadLocationException {
        LimitDocument doc = new LimitDocument(5);
        doc.insertString(0, "abc", null);
        // Adding def would make six characters against a limit of five, so the whole insert is
        // refused rather than cut short.
        doc.insertString(3, "def", null);
        assertEquals("abc", doc.getText(0, doc.getLength()));
        // Adding de brings the length to exactly five, which is allowed.
        doc.insertString(3, "de", null);
        assertEquals("abcde", doc.getText(0, doc.getLength()));
    }

    @Test
    public void shapeIconPaintsAtThePositionItIsGiven() {
        ShapeIcon icon = new ShapeIcon(new Rectangle(0, 0, 4, 4), true);
        icon.setInsets(2, 2, 2, 2);
        JLabel label = new JLabel();
        label.setBackground(Color.black);
        label.setForeground(Color.white);
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.red);
        // The red fill marks every pixel the icon leaves unpainted.
        g.fillRect(0, 0, 40, 40);
        // With left and top insets of 2, the 4-pixel shape covers x 22 to 25 and y 12 to 15, so
        // pixel (23, 13) takes the label's white foreground.
        icon.paintIcon(label, g, 20, 10);
        g.dispose();
        // The shape lies at (x, y) plus the insets; the icon paints nothing at the label's origin.
        assertEquals(Color.white.getRGB(), image.getRGB(23, 13));
        // Pixel (3, 3) is where the shape would fall if drawn from the origin plus the insets; it
        // stays red.
        assertEquals(Color.red.getRGB(), image.getRGB(3, 3));
    }
}
