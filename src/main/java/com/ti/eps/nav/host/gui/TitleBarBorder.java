package com.ti.eps.nav.host.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A {@link javax.swing.border.Border} that paints custom title bars.
 */
public class TitleBarBorder implements Border {
    /**
     * Default padding between title and edges.
     */
    private final static int DEFAULT_PADDING = 4;
    /**
     * Blue gradient color.
     */
    private final Color top = new Color(0x3F, 0x97, 0xFF);
    /**
     * Blue gradient color.
     */
    private final Color middle1 = new Color(0x00, 0x55, 0xE5);
    /**
     * Blue gradient color.
     */
    private final Color middle2 = new Color(0x02, 0x6A, 0xFE);
    /**
     * Blue gradient color.
     */
    private final Color bottom = new Color(0x00, 0x46, 0xE0);
    /**
     * The color of the title bar is fetched from the system color settings.
     */
    private final Color captionColor;
    /**
     * The color of the border around the title bar is fetched from the system
     * color settings.
     */
    private final Color captionBorderColor;
    /**
     * Default color for window text is white.
     */
    private final Color windowTextColor;
    /**
     * Colour of the one-pixel offset shadow drawn under the title text.
     */
    private final Color captionTextShadowColor;
    /**
     * Title text.
     */
    private String title;
    /**
     * The font to be used for the title text. Defaults to the system defined
     * font.
     */
    private Font font;
    /**
     * Padding between the edges and the title text.
     */
    private int padding;

    /**
     * Constructor taking the title text; the default font and padding are used.
     *
     * @param title Title text.
     */
    public TitleBarBorder(String title) {
        this(title, null, DEFAULT_PADDING);
    }

    /**
     * Constructor taking the title text and the font to use for title text.
     *
     * @param title Title text.
     * @param font  Specific font to use. Use <code>null</code> to use system default.
     */
    public TitleBarBorder(String title, Font font) {
        this(title, font, DEFAULT_PADDING);
    }

    /**
     * Constructor taking the title text and the padding.
     *
     * @param title   Title text.
     * @param padding Padding between the edges and the title text.
     */
    public TitleBarBorder(String title, int padding) {
        this(title, null, padding);
    }

    /**
     * Constructor taking the title text, the font to use for title text and an
     * option padding.
     *
     * @param title   Title text.
     * @param font    Specific font to use. Use <code>null</code> to use system default.
     * @param padding Padding between the edges and the title text.
     */
    public TitleBarBorder(String title, Font font, int padding) {
        super();
        // Zero is accepted; only negative padding is refused.
        if (padding < 0)
            throw new IllegalArgumentException("padding must be positive");
        this.title = title;
        this.font = font;
        this.padding = padding;
        captionColor = UIManager.getColor("activeCaption");
        captionBorderColor = UIManager.getColor("activeCaptionBorder");
        windowTextColor = Color.WHITE;
        // Shadow color is the caption color, darkened twice.
        captionTextShadowColor = captionColor.darker().darker();
    }

    /**
     * Paints the title bar across the top.
     *
     * @param c      The component to paint.
     * @param g      Graphics to paint with.
     * @param x      X position.
     * @param y      Y position.
     * @param width  Width of bar.
     * @param height Height of bar.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Height of the caption with one pixel for the border's depth.
        final int captionHeight = calculateHeight(c);
        // Double padding for borders on top and bottom of caption
        final int totalPadding = padding * 2;
        // Gap between top of component and text.
        final int textGap = padding;

        // Fill area where our caption will be.
        g2d.setColor(captionColor);


        // Fills only the caption band at the top; the component body below is left for the
        // component to paint.
        g2d.fillRect(x, y, width, captionHeight);

        // Paint the text over the bar.
        g2d.setFont(getFont(c));
        final FontMetrics fm = g2d.getFontMetrics();
        g2d.setColor(captionTextShadowColor);
        // Shadow first, offset one pixel right and down, then the white text over it.
        g2d.drawString(title, padding + 1, textGap + fm.getMaxAscent() + 1);
        g2d.setColor(windowTextColor);
        // Text is placed from padding, not x and y, so it assumes the border starts at the
        // component's origin.
        g2d.drawString(title, padding, textGap + fm.getMaxAscent());

        g2d.dispose();
    }

    /**
     * Reserves room for the caption bar at the top.
     *
     * @param c The component that has a border.
     * @return Insets whose top is the caption bar height.
     */
    public Insets getBorderInsets(Component c) {
        // Only the top inset is non-zero; the sides and bottom take no room.
        Insets insets = new Insets(0, 0, 0, 0);
        insets.top = calculateHeight(c);
        return insets;
    }

    public boolean isBorderOpaque() {
        // Only the caption band is painted, so the border cannot claim to fill its whole area.
        return false;
    }

    /**
     * Returns the height of the title bar on the given component.
     *
     * @param c The component to be painted.
     * @return The height of title bar.
     */
    private int calculateHeight(Component c) {
        FontMetrics fm = c.getFontMetrics(getFont(c));
        final int totalPadding = padding * 2;
        final int textHeight = fm.getHeight() + totalPadding;
        // Text height plus padding above and below plus one pixel; e.g. font height 16, padding 4
        // gives 16 + 8 + 1 = 25.
        return (textHeight + 1);
    }

    /**
     * Return the font to use for the given component.
     *
     * @param c The component to be painted.
     * @return The font to use.
     */
    private Font getFont(Component c) {
        if (font != null)
            return font;
        // Cached on first use; later look-and-feel font changes are not picked up.
        font = UIManager.getFont("InternalFrame.titleFont");
        return font;
    }
}
