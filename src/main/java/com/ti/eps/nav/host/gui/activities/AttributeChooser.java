/*
 * AttributeChooser is a panel for picking a line's color, width and dash style, with a live
 * preview of the result. The constructor builds a trimmed color chooser, two combo boxes whose
 * renderers draw sample lines instead of their item strings, and a preview panel, stacked in a
 * four-row form. The preview panel is then registered as a listener on all three choosers. It
 * stores no width or style of its own and reads them back through the outer accessors each time it
 * paints. The color it gets through its foreground, which it sets on each color change.
 */
package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The getters and setters below forward to the sub-choosers, so the values they exchange are the
 * current selections of those components.
 */
class AttributeChooser extends JPanel {
    
    private JColorChooser colorChooser;
    private WidthChooser widthChooser;
    private StyleChooser styleChooser;
    private PreviewPanel previewPanel;
    
    /**
     * Indexed by the style chooser's selected index, so only indices 0 and 1 are valid. A null
     * dash array makes BasicStroke draw a solid line, and the single entry 10 alternates 10 units
     * drawn with 10 units skipped.
     */
    private static final float[][] DASH_PATTERNS = new float[][] {
        null,   // solid line
        new float[] { 10 },   // dashed line
    };
    
    /**
     * initUI must run first because addListeners uses the components it creates.
     */
    AttributeChooser() {
        initUI();
        addListeners();
    }
    
    private void initUI() {
        //color chooser
        colorChooser = new JColorChooser();
        // The higher index is removed first because removing a panel shifts the ones after it.
        // Removing index 1 first would make index 2 refer to a different panel.
        colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[2]);
        colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[1]);
        // An empty panel replaces the chooser's built-in preview; the PreviewPanel below shows the
        // chosen line instead.
        colorChooser.setPreviewPanel(new JPanel());
        colorChooser.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("attributeChooser.colorChooser.title")));
        
        //width chooser
        final String[] widthValues = new String[] { "2.0", "4.0", "6.0", "8.0" };
        // Each item must parse as a float, since WidthChooser and its renderer both call
        // Float.parseFloat on the item strings.
        widthChooser = new WidthChooser(widthValues);
        JPanel widthPanel = new JPanel(new BorderLayout());
        widthPanel.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("attributeChooser.lineWidthChooser.title")));
        widthPanel.add(widthChooser, BorderLayout.CENTER);
        
        //style chooser
        final String[] styleValues = new String[] { "1", "2" };
        // The strings are never displayed by the renderer. Only their positions matter, and each
        // position maps to an entry of DASH_PATTERNS, so the item count must match that array.
        styleChooser = new StyleChooser(styleValues);
        JPanel stylePanel = new JPanel(new BorderLayout());
        stylePanel.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("attributeChooser.lineStyleChooser.title")));
        stylePanel.add(styleChooser, BorderLayout.CENTER);
        
        //preview panel
        previewPanel = new PreviewPanel();
        // This titled border replaces the etched border that the PreviewPanel constructor sets.
        previewPanel.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("attributeChooser.preview.title")));
        
        // Columns and rows are 1-based; the 0dlu rows and columns are margins, so content sits in
        // column 2 and rows 2, 4, 6 and 8 with 2dlu gaps.
        setLayout(new FormLayout(
                "0dlu, fill:pref:grow, 0dlu",
                "0dlu, d, 2dlu, d, 2dlu, d, 2dlu, d, 0dlu"));
        CellConstraints cc = new CellConstraints();
        add(colorChooser, cc.xy(2, 2));
        add(widthPanel,   cc.xy(2, 4));
        add(stylePanel,   cc.xy(2, 6));
        add(previewPanel, cc.xy(2, 8));
    }
    
    private void addListeners() {
        // Color changes reach the preview through stateChanged. Width and style selections reach
        // it through itemStateChanged, which only repaints.
        colorChooser.getSelectionModel().addChangeListener(previewPanel);
        widthChooser.addItemListener(previewPanel);
        styleChooser.addItemListener(previewPanel);
    }

    Color getColor() {
        return colorChooser.getColor();
    }
    
    void setColor(Color color) {
        colorChooser.setColor(color);
    }
    
    /**
     * Returns the selected index, where 0 is solid and 1 is dashed.
     */
    int getLineStyle() {
        return styleChooser.getLineStyle();
    }
    
    void setLineStyle(int lineStyle) {
        styleChooser.setLineStyle(lineStyle);
    }
    
    float getLineWeight() {
        return widthChooser.getLineWeight();
    }
    
    /**
     * Sets the closest listed width, or leaves the selection unchanged when no item lies within
     * 0.1.
     */
    void setLineWeight(float lineWeight) {
        widthChooser.setLineWeight(lineWeight);
    }
    
    private class WidthChooser extends JComboBox {
        
        private WidthChooser(Object[] items) {
            super(items);
            setRenderer(new WidthChooserRenderer());
        }
        
        float getLineWeight() {
            // Parses the selected item, so the weight is always one of the listed strings, such as
            // 6.0 for "6.0".
            return Float.parseFloat((String) getSelectedItem());
        }
        
        void setLineWeight(float lineWeight) {
            for (int i = 0; i < getItemCount(); i++) {
                // A tolerance is used rather than exact float equality. For example, 4.05 selects
                // "4.0", while 5.0 matches no item and nothing changes.
                if (Math.abs(Float.parseFloat((String) getItemAt(i)) - lineWeight) < 0.1) {
                    setSelectedIndex(i);
                    break;
                }
            }
        }
        
    }
    
    /**
     * A single instance is reused for every cell. Each call stores the cell's width and returns
     * this panel, which the list paints straight away, so the field always holds the width of the
     * cell being drawn.
     */
    private class WidthChooserRenderer extends JPanel implements ListCellRenderer {
        /**
         * The minimum, preferred and maximum sizes all return this, so every cell is a fixed 40 by
         * 40.
         */
        private final Dimension MIN_SIZE = new Dimension(40, 40);
        
        private float width;
    
        public WidthChooserRenderer() {
            setOpaque(true);
        }
        
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // The item string is parsed again for each cell painted and becomes the stroke width
            // in paintLine.
            width = Float.parseFloat((String) value);
            return this;
        }
        
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            
            Graphics2D g2d = (Graphics2D) graphics.create();
            Insets insets = getInsets();
            int w = getSize().width;
            int h = getSize().height;
            
            paintBackground(g2d);
            paintLine(g2d);
        }
        
        private void paintBackground(Graphics2D g2d) {
            Insets insets = getInsets();

            g2d.setColor(getBackground());
            g2d.fillRect(
                insets.left, insets.top,
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
        }
        
        private void paintLine(Graphics2D g2d) {
            Insets insets = getInsets();
    
            g2d.setColor(getForeground());
            // CAP_BUTT ends the stroke exactly at the endpoints, so thick samples do not stick out
            // past the margins.
            g2d.setStroke(new BasicStroke(
                    width,                     // width
                    BasicStroke.CAP_BUTT,     // cap
                    BasicStroke.JOIN_ROUND,   // join
                    1.0f));                   // miter limit
    
            // The line is centred vertically. x2 is a coordinate computed as width minus both
            // insets minus 4, so with zero insets and a 40-pixel cell it runs from x=2 to x=36.
            double y = getHeight() / 2.0;
            g2d.draw(new Line2D.Double(
                    insets.left + 2,                            // x1
                    y,                                          // y1
                    getWidth() - insets.left - insets.right - 4,   // x2
                    y));                                        // y2
        }
    
        public Dimension getMinimumSize() {
            return MIN_SIZE;
        }
    
        public Dimension getPreferredSize() {
            return getMinimumSize();
        }
    
        public Dimension getMaximumSize() {
            return getMinimumSize();
        }
    }
    
    /**
     * The selected index is the line style itself; the item strings only give the box something to
     * select.
     */
    private class StyleChooser extends JComboBox {
        
        private StyleChooser(Object[] items) {
            super(items);
            setRenderer(new StyleChooserRenderer());
        }
        
        int getLineStyle() {
            return getSelectedIndex();
        }
        
        void setLineStyle(int lineStyle) {
            // JComboBox throws IllegalArgumentException for an index outside -1 to itemCount-1, so
            // callers should pass 0 or 1.
            setSelectedIndex(lineStyle);
        }
        
    }
    
    private class StyleChooserRenderer extends JPanel implements ListCellRenderer {
        private final Dimension MIN_SIZE = new Dimension(40, 40);
        
        /**
         * This is the list row being rendered. The combo box passes -1 when painting its own
         * closed display area.
         */
        private int index;
        
        public StyleChooserRenderer() {
            setOpaque(true);
        }
        
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            this.index = index;
            return this;
        }
        
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            
            Graphics2D g2d = (Graphics2D) graphics.create();
            Insets insets = getInsets();
            int w = getSize().width;
            int h = getSize().height;
            
            paintBackground(g2d);
            paintLine(g2d);
        }
        
        private void paintBackground(Graphics2D g2d) {
            Insets insets = getInsets();

            g2d.setColor(getBackground());
            g2d.fillRect(
                insets.left, insets.top,
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
        }
        
        private void paintLine(Graphics2D g2d) {
            Insets insets = getInsets();
    
            g2d.setColor(getForeground());
            // index is -1 when painting the combo box's selected value
            float[] dashPattern = DASH_PATTERNS[index >= 0 ? index : getLineStyle()];
            // The width is fixed at 2 so that only the dash pattern differs between the samples.
            g2d.setStroke(new BasicStroke(
                    2,                        // width
                    BasicStroke.CAP_BUTT,     // cap
                    BasicStroke.JOIN_ROUND,   // join
                    1f,                       // miter limit
                    dashPattern,              // dash array
                    0));                      // dash phase
    
            double y = getHeight() / 2.0;
            g2d.draw(new Line2D.Double(
                    insets.left + 2,                            // x1
                    y,                                          // y1
                    getWidth() - insets.left - insets.right - 4,   // x2
                    y));                                        // y2
        }
    
        public Dimension getMinimumSize() {
            return MIN_SIZE;
        }
    
        public Dimension getPreferredSize() {
            return getMinimumSize();
        }
    
        public Dimension getMaximumSize() {
            return getMinimumSize();
        }
    }
    
    /**
     * The preview keeps no copy of the chosen values. Each paint reads the style and weight from
     * the outer accessors, and the color from its own foreground.
     */
    private class PreviewPanel extends JPanel implements ChangeListener, ItemListener {
        
        private final Dimension MIN_SIZE = new Dimension(100, 100);
    
        private PreviewPanel() {
            setBorder(BorderFactory.createEtchedBorder());
        }
        
        /**
         * The chosen color is kept as the foreground, which paintLine reads.
         * JComponent.setForeground repaints only when the color actually changes.
         */
        public void stateChanged(ChangeEvent e) {
            Color c = getColor();
            setForeground(c);
        }
        
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            
            Graphics2D g2d = (Graphics2D) graphics.create();
            Insets insets = getInsets();
            int w = getSize().width;
            int h = getSize().height;
            
            paintBackground(g2d);
            paintLine(g2d);
        }
        
        private void paintBackground(Graphics2D g2d) {
            Insets insets = getInsets();

            g2d.setColor(getBackground());
            g2d.fillRect(
                insets.left, insets.top,
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
        }
        
        private void paintLine(Graphics2D g2d) {
            Insets insets = getInsets();
    
            g2d.setColor(getForeground());
            // The style index picks the dash pattern and the width chooser supplies the stroke
            // width, so both always reflect the current selections.
            float[] dashPattern = DASH_PATTERNS[getLineStyle()];
            g2d.setStroke(new BasicStroke(
                    getLineWeight(),          // width
                    BasicStroke.CAP_BUTT,     // cap
                    BasicStroke.JOIN_ROUND,   // join
                    1f,                       // miter limit
                    dashPattern,              // dash array
                    0));                      // dash phase
    
            double y = getHeight() / 2.0;
            // Unlike the renderers, there is no 2-pixel margin. With a 100-pixel width and 2-pixel
            // insets on each side, the line runs from x=2 to x=96.
            g2d.draw(new Line2D.Double(
                    insets.left,                            // x1
                    y,                                      // y1
                    getWidth() - insets.left - insets.right,   // x2
                    y));                                    // y2
        }
    
        /**
         * Minimum, preferred and maximum all return 100 by 100.
         */
        public Dimension getMinimumSize() {
            return MIN_SIZE;
        }
    
        public Dimension getPreferredSize() {
            return getMinimumSize();
        }
    
        public Dimension getMaximumSize() {
            return getMinimumSize();
        }
    
        /**
         * Neither branch stores anything; the repaint picks up the new width and style.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() instanceof WidthChooser) {
                WidthChooser widthChooser = (WidthChooser) e.getSource();
            } else if (e.getSource() instanceof StyleChooser) {
                StyleChooser styleChooser = (StyleChooser) e.getSource();
            }
            // A JComboBox selection change fires both a deselect and a select event, so this runs
            // twice per change. Swing merges the resulting repaint requests.
            repaint();
        }
    }
}
