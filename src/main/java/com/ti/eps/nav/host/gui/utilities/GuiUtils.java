package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.queue.ParticipantStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Utilities class for the TI-Navigator Host.
 */
public final class GuiUtils {
    
    private static final Logger log =
        Logger.getLogger("gui.utils");
    
    private static Font headingFont = null;
    public static final float MIN_FONT_SIZE = 12.0f;
    public static final int MIN_TABLE_ROW_HEIGHT = 18;
    
    public static final Color DONE_COLOR = new Color(0, 204, 0);
    public static final Color WARNING_COLOR = new Color(255, 204, 0);
    public static final Color ERROR_COLOR = new Color(255, 0, 0);
    
    private static ArrayList fontDefaults;
    
    private static ImageIcon NULL_ICON;
    
    /**
     * Factory method to create and return an ImageIcon for the given filename.
     * If the icon resource could not be found, the returned ImageIcon will
     * contain a blank icon image.
     * 
     * @param filename
     * @return The new ImageIcon.
     */
    public static final ImageIcon createImageIcon(String filename) {
        return createImageIcon(filename, true);
    }
    
    /**
     * Factory method to create and return an ImageIcon for the given filename.
     * 
     * @param filename
     * @param useNullIcon If true and the icon resource isn't found, a blank
     * icon image is used. If false and the resource isn't found, null will
     * be returned.
     * @return The new ImageIcon.
     */
    public static final ImageIcon createImageIcon(String filename,
        boolean useNullIcon) {
        
        // Icons are looked up on the classpath under /res/icons/.
        URL url = GuiUtils.class.getResource("/res/icons/" + filename);
        if (url != null) {
            return new ImageIcon(loadImage(url), filename);
        }
        
        log.warning("unable to find icon resource: " + filename);
        return useNullIcon ? createNullIcon() : null;
    }
    
    /**
     * Factory method to create and return an ImageIcon for the given filename,
     * which will be scaled to the given size.
     * 
     * @param filename
     * @param size
     * @return The new ImageIcon.
     */
    public static final ImageIcon createImageIcon(String filename, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be > 0");
        }
        
        URL url = GuiUtils.class.getResource("/res/icons/" + filename);
        if (url != null) {
            Image image = loadImage(url);
            // The image is squared to size by size, whatever its aspect ratio.
            image = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
            return new ImageIcon(image, filename);
        }
        
        // Unlike the two-argument form, a missing resource always yields the shared blank icon and
        // logs nothing.
        return createNullIcon();
    }
    
    /**
     * Returns a blank icon of the given dimensions in pixels.
     * 
     * @param size
     * @return A scaled icon of the given size.
     */
    public static final ImageIcon getBlankIcon(int size) {
        return createImageIcon("blank.png", size);
    }
    
    /**
     * Loads image from the given URL using the default toolkit.
     * 
     * @param url
     * @return The new image.
     */
    private static final Image loadImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }
    
    /**
     * Returns a heading font based on the given base font.
     * 
     * @param base
     * @return A bold font 1.25 times the size of the base font.
     */
    public static final Font getHeadingFont(Font base) {
        return base.deriveFont(Font.BOLD, base.getSize() * 1.25f);
    }
    
    /**
     * Returns a heading font based on the default label font.
     * 
     * @return A heading font.
     * @see com.ti.eps.nav.host.gui.utilities.GuiUtils#getHeadingFont(Font)
     */
    public static final Font getHeadingFont() {
        if (headingFont == null) {
            Font font = new JLabel().getFont();
            // Cached on first call, so later look-and-feel or font scaling changes are not
            // reflected.
            headingFont = font.deriveFont(Font.BOLD, font.getSize() * 1.25f);
        }
        return headingFont;
    }
    
    /**
     * If the given font is not sized below {@link #MIN_FONT_SIZE}, it is
     * returned. Otherwise a new font of size {@code MIN_FONT_SIZE} is
     * returned, whose other attributes are those of {@code font}.
     * If {@code font} is null, a plain dialog font of size 12 is returned.
     * 
     * @param font
     * @return {@code font} or a copy of it of size {@code MIN_FONT_SIZE}.
     */
    public static final Font deriveFont(Font font) {
        if (font == null) {
            // Size 12 matches MIN_FONT_SIZE.
            return new Font("dialog", Font.PLAIN, 12);
        }
        
        if (font.getSize() < MIN_FONT_SIZE) {
            // The float overload keeps style and changes only the size, for example a 10pt bold
            // font becomes 12pt bold.
            return font.deriveFont(MIN_FONT_SIZE);
        }
        
        return font;
    }
    
    /**
     * Returns the given font, scaled by the given {@code scale} multiplier.
     * 
     * @param font
     * @param scale
     * @return The scaled font.
     */
    public static final Font scaleFont(Font font, float scale) {
        // Uses the fractional size, so a 13pt font scaled by 1.5 becomes 19.5pt.
        return font.deriveFont(font.getSize2D() * scale);
    }
    
    /**
     * Returns the nearest {@code Frame} among the window ancestors and
     * their owners of the given component.
     * 
     * @param c The component.
     * @return The nearest {@code Frame} ancestor, or {@code null}.
     */
    public static final Frame getFrameAncestor(JComponent c) {
        Frame frame = null;
        Window window = SwingUtilities.getWindowAncestor(c);
        while (window != null) {
            if (window instanceof Frame) {
                frame = (Frame) window;
                break;
            }
            // Walks owner links, so a dialog owned by a dialog still reaches the owning frame;
            // null if no frame is found.
            window = window.getOwner();
        }
        return frame;
    }
    
    /**
     * Creates and returns a {@code Shape} from a list of points.
     * {@code xValues} and {@code yValues} must be of the same length.
     * 
     * @param xValues All x-axis values for each point.
     * @param yValues All y-axis values for each point.
     * @return The {@code Shape} made from the values.
     */
    public static final Shape createShapeFromPoints(int[] xValues,
        int[] yValues) {
        
        // Needs at least one point, since index 0 is read unconditionally; a shorter yValues array
        // throws.
        GeneralPath shape = new GeneralPath(GeneralPath.WIND_EVEN_ODD,
            xValues.length);
        shape.moveTo(xValues[0], yValues[0]);
        for (int i = 1; i < xValues.length; i++) {
            shape.lineTo(xValues[i], yValues[i]);
        }
        shape.closePath();
        return shape;
    }
    
    /**
     * Creates an anti-aliased label with the given text.
     * 
     * @param text
     * @return The label.
     */
    public static final JLabel createAaLabel(String text) {
        JLabel label = new JLabel(text) {
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                super.paintComponent(g);
            }
        };
        return label;
    }
    
    /**
     * Sets the text and alignment of the given button for a toolbar.
     * 
     * @param button
     * @param text
     * @return The button that was passed in.
     */
    public static final JButton configureToolbarButtonWithText(
        JButton button, String text) {
        
        button.setText(text);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.setVerticalTextPosition(SwingConstants.CENTER);
        return button;
    }
    
    /**
     * Returns the color to be used with the given
     * {@code ParticipantStatus}. 
     * 
     * @param status
     * @return The color for the given {@code status} or {@code null}.
     */
    public static final Color colorForStatus(ParticipantStatus status) {
        if (status == ParticipantStatus.OK) {
            return DONE_COLOR;
        }
        if (status == ParticipantStatus.WARNING) {
            return WARNING_COLOR;
        }
        if (status == ParticipantStatus.ERROR) {
            return ERROR_COLOR;
        }
        return null;
    }
    
    /**
     * Changes all known fonts of the application.
     * 
     * @param scale The scale factor by which the font is resized.
     */
    public static synchronized void scaleAllFonts(float scale) {
        // A scale of 1 is a no-op and does not record defaults.
        if (scale == 1f) {
            return;
        }
        // Both lists hold alternating key, font pairs, the layout putDefaults expects.
        ArrayList restorables = null, scaleables = new ArrayList();
        // Originals are captured only on the first scaling since the last reset, so repeated
        // scaling compounds but reset returns to the true originals.
        if (fontDefaults == null) {
            restorables = new ArrayList();
        }
        
        // Try to scale all fonts, first saving the original settings...
        UIDefaults defaults = UIManager.getDefaults();
        Enumeration keys = defaults.keys();
        Font font;
        Object nextKey;
        while (keys.hasMoreElements()) {
            nextKey = keys.nextElement();
            if (nextKey.toString().endsWith(".font") ||
                nextKey.toString().endsWith("Font")) {
                
                // Assumes every matching key holds a Font; a key whose value is not a Font would
                // make font null here.
                font = defaults.getFont(nextKey);
                if (restorables != null) {
                    // Put current key-value associations in restorables.
                    restorables.add(nextKey);
                    restorables.add(font);
                }
                
                float newSize = font.getSize2D() * scale;
                scaleables.add(nextKey);
                scaleables.add(font.deriveFont(newSize));
            }
        }
        // Put restorables in fontDefaults if it hasn't been set yet.
        if (restorables != null && fontDefaults == null) {
            fontDefaults = restorables;
        }
        // Scaled values are written after the enumeration finishes, so the defaults table is never
        // modified while its keys are being iterated.
        for (Iterator i = scaleables.iterator(); i.hasNext();) {
            defaults.put(i.next(), i.next());
        }
    }
    
    /**
     * Restores all known fonts of the application.
     */
    public static synchronized void resetAllFonts() {
        if (fontDefaults != null) {
            UIManager.getDefaults().putDefaults(fontDefaults.toArray());
            // Cleared so the next scaleAllFonts records fresh originals.
            fontDefaults = null;
        }
    }
    

    
    /**
     * Sets the row height of the given table
     */
    public static void setRowHeight(JTable table) {
    	// The row height never drops below MIN_TABLE_ROW_HEIGHT, even for small fonts.
    	table.setRowHeight(Math.max(MIN_TABLE_ROW_HEIGHT,
    			table.getFontMetrics(table.getFont()).getHeight()));

    }
    
    /**
     * updates the row height according to font size
     */
    public static void updateTableRowHeight(JTable table) {
        for (int row = 0; row < table.getRowCount(); row++) {
            int rowMax = 0;
            for (int col = 0; col < table.getColumnCount(); col++) {
                TableCellRenderer renderer = table.getCellRenderer(row, col);
                if (renderer != null) {
                    Object value = table.getValueAt(row, col);
                    // The renderer is measured as selected and focused, which may be its largest
                    // state.
                    Component comp = renderer.getTableCellRendererComponent(
                        table, value,
                        true, true, row, col);
                    rowMax = Math.max(rowMax, comp.getPreferredSize().height);
                }
            }
            // With a single row the table-wide height is set, which also applies to rows added
            // later.
            if (table.getRowCount() == 1) {
                table.setRowHeight(Math.max(rowMax, MIN_TABLE_ROW_HEIGHT));
            }
            else {
                table.setRowHeight(row, Math.max(rowMax, MIN_TABLE_ROW_HEIGHT));
            }
        }
    }
    
    /**
     * Reads a Windows desktop property; on other platforms it is absent and false is returned.
     */
    public static boolean isXP() {
        Boolean b = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty(
            "win.xpstyle.themeActive");
        if (b != null) {
            return b.booleanValue();
        }
        return false;
    }
    
    /**
     * No default constructor needed for the utilities class.
     */
    private GuiUtils() {
    }
    
    private static ImageIcon createNullIcon() {
        if (NULL_ICON == null) {
            // Built lazily from the embedded PNG bytes and shared by every caller.
            NULL_ICON = new ImageIcon(NO_ICON_24, "null");
        }
        return NULL_ICON;
    }
    
    // PNG data of the 24x24 fallback icon
    private static final byte[] NO_ICON_24 = new byte[] {
        (byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10,
        (byte) 26, (byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 13,
        (byte) 73, (byte) 72, (byte) 68, (byte) 82, (byte) 0, (byte) 0,
        (byte) 0, (byte) 24, (byte) 0, (byte) 0, (byte) 0, (byte) 24,
        (byte) 1, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) -38,
        (byte) -71, (byte) -81, (byte) -69, (byte) 0, (byte) 0, (byte) 0,
        (byte) 6, (byte) 80, (byte) 76, (byte) 84, (byte) 69, (byte) 1,
        (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 41,
        (byte) -101, (byte) 16, (byte) -70, (byte) 0, (byte) 0, (byte) 0,
        (byte) 1, (byte) 116, (byte) 82, (byte) 78, (byte) 83, (byte) 0,
        (byte) 64, (byte) -26, (byte) -40, (byte) 102, (byte) 0, (byte) 0,
        (byte) 0, (byte) 1, (byte) 98, (byte) 75, (byte) 71, (byte) 68,
        (byte) 0, (byte) -120, (byte) 5, (byte) 29, (byte) 72, (byte) 0,
        (byte) 0, (byte) 0, (byte) 20, (byte) 73, (byte) 68, (byte) 65,
        (byte) 84, (byte) 120, (byte) -38, (byte) 99, (byte) 96, (byte) -128,
        (byte) 2, (byte) 118, (byte) -122, (byte) 7, (byte) 100, (byte) 99,
        (byte) 108, (byte) 102, (byte) 64, (byte) 1, (byte) 0, (byte) 40,
        (byte) 59, (byte) 16, (byte) 63, (byte) -20, (byte) 66, (byte) 52,
        (byte) 56, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73,
        (byte) 69, (byte) 78, (byte) 68, (byte) -82, (byte) 66, (byte) 96,
        (byte) -126
    };
    
    /**
     * Allows one popup at a time; calls made while one is showing are dropped.
     */
    private static boolean isVisible = false;

    /**
    * Displays a message in a small window in the lower right corner.
    * @param s
    */
    public static void showPopup(String s) {
    if (isVisible == true)
                return; 
    isVisible = true;
    final JWindow win = new JWindow();
    
    JPanel panel = new JPanel();
    panel.setBorder(new LineBorder(Color.black));
    panel.setBackground(new Color(222, 245, 254));
    win.getContentPane().add(panel, BorderLayout.CENTER);
    panel.setLayout(new FlowLayout());

    // The message is inserted into HTML unescaped; forHTMLTag can escape it first.
    JLabel msg = new JLabel("<html><h4>" + s + "</h4></html>");
    msg.setIcon(createImageIcon("TI-navigator32.gif"));
    panel.add(msg);

    int w = msg.getPreferredSize().width + 4;
    int h = msg.getPreferredSize().height + 12;

    win.setSize(w, h);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Placed one window height above the bottom edge of the screen, right-aligned.
    win.setLocation(screenSize.width - w, screenSize.height - (h*2));

    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
        win.setVisible(true);
        }
    });
    // The timer fires once; it disposes the window and resets isVisible to false.
    Timer timer = new Timer(5000, new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        win.dispose();
        isVisible = false;
        }
    });
    timer.setRepeats(false);
    timer.start();
    }
    
    /**
     * Adds the AcceleratorKey from the action to the
     * RootPaneContainer
     * @param action
     * @param rpc
     */
    public static void addAcceleratorToWindow(String action, RootPaneContainer rpc) {
        addAcceleratorToWindow(
                Application.getInstance().getActionManager().getAction(action), rpc);
    }

    /**
     * Adds the AcceleratorKey from the action to the
     * RootPaneContainer
     * @param action
     * @param rpc
     */
    public static void addAcceleratorToWindow(Action action, RootPaneContainer rpc) {
        KeyStroke acceleratorKey = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        if (acceleratorKey != null) {
            // The action name is the link between the input map and the action map, so both maps
            // must use the same key.
            rpc.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    acceleratorKey, action.getValue(Action.NAME));
            rpc.getRootPane().getActionMap().put(action.getValue(Action.NAME),
                    action);
        }
    }

    /**
     * @return Returns whether the main window is minimized.
     */
    public static boolean isIconified() {
        boolean iconified = false;
        if ((Application.getInstance().getGui().getAppFrame().getExtendedState()
                & Frame.ICONIFIED) == Frame.ICONIFIED) {
            iconified = true;
        }
        return iconified;
    }

    /**
     * Sets the mainWindow to be minimized or not.
     * @param iconify
     */
    public static void setIconified(boolean iconify) {
        int state = Application.getInstance().getGui().getAppFrame().getExtendedState();
        if (iconify) {
            state |= Frame.ICONIFIED;
        }
        else {
            // Clearing only the ICONIFIED bit keeps other state bits such as maximized.
            state &= ~Frame.ICONIFIED;
        }
        Application.getInstance().getGui().getAppFrame().setExtendedState(state);
    }

    /**
     * Converts the start and end points of a mouse drag to a rectangle
     * @param m1 start of mouse drag 
     * @param m2 end of mouse drag
     */
    public static Rectangle rectangleFromPoints(Point m1, Point m2) {
        Point a;
        Point b;
        Point start = new Point();
        Point stop = new Point();
        
        // dragged up and to the left
        if (m1.x >= m2.x && m1.y >= m2.y) {
        	b = m1;
        	a = m2;
        }
        // dragged up and to the right
        else if (m1.x < m2.x && m1.y >= m2.y) {
        	start.x = m1.x;
        	start.y = m2.y;
        	stop.x = m2.x;
        	stop.y = m1.y;
        	a = start;
        	b = stop;
        }
        // dragged down and to the right
        else if (m1.x < m2.x && m1.y < m2.y) {
        	a = m1;
        	b = m2;
        }
        // dragged down and to the left
        else {
        	start.x = m2.x;
        	start.y = m1.y;
        	stop.x = m1.x;
        	stop.y = m2.y;
        	a = start;
        	b = stop;
        }
        
        // Clamp the top-left corner to non-negative coordinates.
        a.x = Math.max(0, a.x);
        a.y = Math.max(0, a.y);
        
        Rectangle r = new Rectangle(a);        
        r.setSize(b.x - a.x, b.y - a.y);        
        return r;
    }

    /**
     * Creates a menu whose text and mnemonic are looked up from the given key
     * @param menuName the name for the menu
     * @return JMenu
     */
    public static JMenu createMenu(String menuName) {
        JMenu newMenu = new JMenu(MessageUtils.lookupMessage(menuName + ".text"));
        newMenu.setMnemonic( MessageUtils.lookupMnemonic(menuName + ".mnemonic"));
        return newMenu;
    }
    
    /**
     * Adds an item to the menu
     * @param context
     * @param a
     * @return JMenuItem
     */
    public static JMenuItem addToMenu(JMenu context, Action a) {
        return checkMenuItem(context.add(a));
    }
    
    /**
     * Adds a small blank icon if the menu item has no icon
     * @param item
     * @return The item that was passed in.
     */
    public static JMenuItem checkMenuItem(JMenuItem item) {
        if (item.getIcon() == null) {
            // The blank 16px icon keeps text aligned with items that have icons.
            item.setIcon(getBlankIcon(16));
        }
        return item;
    }
    
    /**
     * Sets up a toolbar button from its action's icon and name;
     * with the XP theme an empty border is used
     * @param button
     * @return The button that was passed in.
     */
    public static JButton setupToolBarButton(JButton button) {
        Action a = button.getAction();
        if (a == null) {
            return button;
        }
        
        // Prefers a "MediumIcon" action value over the small icon when it is present.
        Icon icon = (Icon) a.getValue("MediumIcon");
        if (icon == null) {
            icon = (Icon) a.getValue(Action.SMALL_ICON);
        }
        if (icon != null) {
            button.setIcon(icon);
        }
        if (isXP()) {
            button.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        }
        
        button.setToolTipText((String) a.getValue(Action.NAME));
        // Not focusable, so clicking it leaves focus where it was.
        button.setFocusable(false);
        return button;
    }
    
    /**
     * @param aTagFragment
     * @return aTagFragment but escaped in HTML so it won't cause HTML page errors
     */
	public static String forHTMLTag ( String aTagFragment ) {
	    final StringBuffer result = new StringBuffer();
	
	    final StringCharacterIterator iterator = new StringCharacterIterator(
	            aTagFragment );
	    char character = iterator.current();
	    while (character != CharacterIterator.DONE) {
	        if (character == '<') {
	            result.append( "&lt;" );
	        } else if (character == '>') {
	            result.append( "&gt;" );
	        } else if (character == '\"') {
	            result.append( "&quot;" );
	        } else if (character == '\'') {
	            result.append( "&#039;" );
	        } else if (character == '\\') {
	            result.append( "&#092;" );
	        } else if (character == '&') {
	            result.append( "&amp;" );
	        } else if (character == 0x0A) {
	            result.append( "<BR>" );
	        } else {
	            // the char is not a special one
	            // add it to the result as is
	            result.append( character );
	        }
	        character = iterator.next();
	    }
	    return result.toString();
	}
	
	/**
	 * Updates a button's icon, text and tooltip from its action when its
	 * icon or text property changes.
	 */
    public static class JButtonIconPropertyListener implements
            PropertyChangeListener {
        /**
         * Stateless, so one shared instance can serve every button.
         */
        public static final JButtonIconPropertyListener INSTANCE =
                new JButtonIconPropertyListener();

        public void propertyChange(PropertyChangeEvent e) {

            JButton button = (JButton) e.getSource();
            Action action = button.getAction();
            // Assumes the button has an action; a button without one throws here.
            if (e.getPropertyName().equals("icon")) {
                Icon icon = (Icon) action.getValue("MediumIcon");
                if (icon == null) {
                    icon = (Icon) action.getValue(Action.SMALL_ICON);
                }

                if (icon != null) {
                    button.setIcon(icon);
                }
                button.setText((String)action.getValue(Action.NAME));
            } else if (e.getPropertyName().equals("text")) {
                button.setToolTipText((String) action.getValue(Action.NAME));
            }
        }
    };
}
