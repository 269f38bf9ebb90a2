package com.ti.eps.nav.host.gui.roster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The <code>SelectableLabel</code> class contains a graphical icon that represents the calculator status
 * and text label that can be <i>selected</i> or <i>unselected</i>. The availability of a calculator
 * is represented by a colored icon. When the text label is selected it is highlighted to indicate its
 * selection status.
 */
public class SelectableLabel extends JPanel
{
	// The gap in pixel between the icon and the label of the component.
	private static final int DEFAULT_GAP = 2;
	
	// The selection status of the label.
	private boolean      	selected;
	// The text label portion.
	private JLabel       	label;
	// The label font.
	private Font         	font;
	// The color of the text label when not selected.
	private Color       	color;
	// The icon representing the status.
	private ColoredIconLabel   	icon;
	// The icon representing the unselected status.
	private Icon                	cachedUnselected;
	// The icon representing the selected status.
	private ImageIcon        		cachedSelected;
	// The color of the icon representing the status.
	private Color                 statusColor;
	// The gap in pixel between the icon and the text label.
	private int                   iconGap = DEFAULT_GAP;
	
	/**
	 * Constructs a <code>SelectableLabel</code> object with the specified text and icon.
	 * @param str The string to be displayed.
	 * @param ico The icon that represents the status.
	 */
	public SelectableLabel(String str, Icon ico)
	{
		setLayout(new IconLayout());
		setOpaque(false);
		setFocusable(true);
		label = new JLabel(str, JLabel.LEADING);
		// The font and color fields are still null at this point in the constructor, so these
		// guards only pass if a subclass has set them before this constructor's body runs.
		if (font != null)
		{
			label.setFont(font);
		}
		if (color != null)
		{
			label.setForeground(color);
		}
		icon = new ColoredIconLabel(ico);
		cachedUnselected = ico;
		// The two-pixel side padding keeps the highlight background from touching the text when
		// the label is opaque.
		label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		label.setBackground(UIManager.getColor("textHighlight"));
		icon.setBackground(UIManager.getColor("textHighlight"));
		add(icon, IconLayout.ICON);
		add(label, IconLayout.LABEL);
	}

	/**
	 * The <code>setLabel</code> method sets the text label portion of this <code>SelectableLabel</code>.
	 * @param str The string to be set.
	 */
	public void setLabel(String str)
	{
		label.setText(str);
	}

	/**
	 * The <code>setFont</code> method sets the text font of this <code>SelectableLabel</code>.
	 * @param f The font to be set.
	 */
	public void setFont(Font f)
	{
		font = f;
		// JPanel's constructor calls setFont and setForeground before the label exists, so the
		// value is stored and the label is only updated once it has been built.
		if (label != null)
		{
			label.setFont(f);
		}
	}

	/**
	 * The <code>setForeground</code> method sets the color of the text label of this <code>SelectableLabel</code>.
	 * @param col The color to be set.
	 */
	public void setForeground(Color col)
	{
		color = col;
		if (label != null)
		{
			label.setForeground(col);
		}
	}

	/**
	 * The <code>setStatusColor</code> method sets the color of the icon that represents the status.
	 * @param color The color to be set.
	 */
	public void setStatusColor(Color color)
	{
		icon.setColor(color);
		repaint();
	}

	/**
	 * The <code>getStatusColor</code> method returns the color of the icon that represents the status.
	 * @return The color of the icon that represents the status.
	 */
	public Color getStatusColor(Color col)
	{
		// The argument is ignored; the color is always read from the icon.
		return icon.getColor();
	}

	/**
	 * The <code>setSelected</code> method sets the selection status of this <code>SelectableLabel</code>.
	 * @param flag The flag to be set.
	 */
	public void setSelected(boolean flag)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			throw new RuntimeException("Shouldn't update UI from non event thread");
		}
		this.selected = flag;
		// The label paints its highlight background only while it is opaque, so opacity follows
		// the selection state.
		label.setOpaque(flag);
		if (flag)
		{
			label.setForeground(UIManager.getColor("textHighlightText"));
			// The selected icon is built lazily and cached, so the filter runs only on the first
			// selection after each icon change.
			createSelectedIcon();
			icon.setIcon(cachedSelected);
		}
		else
		{
			// The stored color may be null, in which case the label falls back to its inherited
			// foreground.
			label.setForeground(color);
			icon.setIcon(cachedUnselected);
		}
		// This paints synchronously rather than queueing a repaint, which is why the method
		// insists on the event dispatch thread.
		paintImmediately(0, 0, getWidth(), getHeight());
	}

	/**
	 * The <code>isSelected</code> method returns the selection status of this <code>SelectableLabel</code>.
	 * @return The selection status of this <code>SelectableLabel</code>.
	 */
	public boolean isSelected() {	return selected; }

	/**
	 * The <code>setIcon</code> method sets the icon that represents the status.
	 * @param ic The icon that represents the status.
	 */
	public void setIcon(ImageIcon ic)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			throw new RuntimeException("Shouldn't update UI from non event thread");
		}
		this.icon.setIcon(ic);
		this.cachedUnselected = ic;
		// The cached tinted icon belongs to the previous image, so it is dropped here to be
		// rebuilt from the new one.
		this.cachedSelected = null;
		// Calling setSelected again re-applies the current state, so a selected label switches
		// straight to a tinted version of the new icon.
		setSelected(selected);
	}

	/**
	 *	The <code>contains</code> method determines whether the given point lies on the icon or the text label.
	 * @param oX The x coordinate of the point.
	 * @param oY The y coordinate of the point.
	 * @return Whether the point lies on the icon or the text label.
	 */
	public boolean contains(int oX, int oY) { return icon.getBounds().contains(oX, oY) || label.getBounds().contains(oX, oY); }

	/**
	 * The <code>createSelectedIcon</code> method creates the icon of when this 
	 * <code>SelectableLabel</code> component is selected.
	 */
	private void createSelectedIcon()
	{
		// The cast below requires the displayed icon to be an ImageIcon; a plain Icon given to the
		// constructor would fail here on first selection.
		if (cachedSelected != null) { return; }
		HighlightFilter hilightR = new HighlightFilter(UIManager.getColor("textHighlight"));
		FilteredImageSource fi = new FilteredImageSource(((ImageIcon) icon.getIcon()).getImage().getSource(), hilightR);
		Image dest = Toolkit.getDefaultToolkit().createImage(fi);
		cachedSelected = new ImageIcon(dest);
	}

	public Point getToolTipLocation(MouseEvent event) { return label.getLocation(); }

	public String toString() { return "SelectableLabel [label=" + label.getText() + ", selected=" + selected + "]"; }

	/**
	 * The <code>IconLayout</code> class specifies the layout of this <code>SelectableLabel</code> component.
	 */
	private static class IconLayout implements LayoutManager
	{
		public static final String ICON = "icon";
		/**
		 * This value only has to match between the two add calls in the constructor and this
		 * lookup; it is not shown anywhere.
		 */
		public static final String LABEL = "lable";

		// The default icon gap in pixel between the icon and the text label of this <code>SelectableLabel</code> component.
		private static final int DEFAULT_ICON_GAP = 3;

		// The icon.
		private Component icon;
		// The text label.
		private Component label;
		// The gap between the icon and the text label.
		private int iconGap = DEFAULT_ICON_GAP;

		public void addLayoutComponent(String name, Component comp)
		{
			if (ICON.equals(name))
			{
				icon = comp;
			}
			else
			{
				if (LABEL.equals(name))
				{
					label = comp;
				}
				else
				{
					// Only the two names above are accepted, so any other add call on the panel
					// throws.
					throw new IllegalArgumentException("invalid component name: " + name);
				}
			}
		}

		/**
		 * The <code>layoutContainer</code> method centers the icon at the top and the text label
		 * below it, showing the full text as tool tip when the label has to be cut.
		 * @param parent Usually the parent container component.
		 */
		public void layoutContainer(Container parent)
		{
			Dimension dim = parent.getSize();
			Insets insets = parent.getInsets();
			// The label is clipped to the panel width, and the tooltip below shows the full text
			// whenever clipping happens.
			int labelWidth = Math.min(label.getPreferredSize().width, dim.width);
			int centerX_head = (dim.width - (insets.left + insets.right)) / 2;
			int centerX_body = dim.width / 2;
			// The icon is centered within the area inside the insets and sits at the top.
			icon.setBounds(centerX_head - (icon.getPreferredSize().width/2) + insets.left,
											insets.top, 
											icon.getPreferredSize().width,	icon.getPreferredSize().height);
			if (labelWidth < label.getPreferredSize().width)
			{
				((JComponent) parent).setToolTipText(((JLabel) label).getText());
			}
			else
			{
				((JComponent) parent).setToolTipText(null);
			}
			// centerX_body is half the full width, so adding insets.left shifts the label right of
			// the icon center when the insets are not symmetric.
			label.setLocation(insets.left + (centerX_body - labelWidth / 2),
											insets.top + icon.getSize().height + iconGap);
			// The height is clipped to whatever space remains below the label's top edge.
			int labelHeight = Math.min(label.getPreferredSize().height, dim.height - label.getLocation().y);
			label.setSize(labelWidth, labelHeight);
		}

		/**
		 * The <code>minimumLayoutSize</code> method determines the minimum size of this parent 
		 * <code>SelectableLabel</code> component.
		 * @param parent Usually the parent container component.
		 * @return The minimum size of this parent <code>SelectableLabel</code> component.
		 */
		public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

		/**
		 * The <code>preferredLayoutSize</code> method determines the preferred size of this parent 
		 * <code>SelectableLabel</code> component.
		 * @param parent Usually the parent container component.
		 * @return The preferred size of this parent <code>SelectableLabel</code> component.
		 */
		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension dim = new Dimension();
			Insets insets = parent.getInsets();
			dim.width = insets.left 
			            			+ insets.right 
			            			+ Math.max(label.getPreferredSize().width, icon.getPreferredSize().width);
			// For example, a 16-pixel icon, a gap of 3, a 15-pixel label and no insets give a
			// height of 34.
			dim.height = insets.top 
					        	+ insets.bottom 
					        	+ icon.getPreferredSize().height 
					        	+ iconGap 
					        	+ label.getPreferredSize().height;
			return dim;
		}

		/**
		 * The <code>removeLayoutComponent</code> method remove components from this container.
		 * @param comp The component to be removed. 
		 */
		public void removeLayoutComponent(Component comp)
		{
			if (comp == icon)
			{
				icon = null;
			}
			else
			{
				if (comp == label)
				{
					label = null;
				}
			}
		}
	}

	/*
	 * The HighlightFilter tints the status icon with the highlight color when selected.
	 */
	private static class HighlightFilter extends RGBImageFilter
	{
		private double percent = 0.5;
		private Color col;

		public HighlightFilter(Color col)
		{
			this.col = col;
		}

		// The <code>filterRGB</code> blends the Red, Green and Blue values of each pixel 
		// 	with the highlight color, keeping the alpha value.
		public int filterRGB(int x, int y, int rgb)
		{
			int r = (rgb >> 16) & 0xFF;
			int g = (rgb >> 8) & 0xFF;
			int b = (rgb >> 0) & 0xFF;
			// With percent 0.5 each channel is the average, e.g. a red of 200 blended with a
			// highlight red of 50 gives 125.
			r = (int) (col.getRed() * percent + r * (1 - percent));
			g = (int) (col.getGreen() * percent + g * (1 - percent));
			b = (int) (col.getBlue() * percent + b * (1 - percent));
			if (r < 0) { r = 0; }
			if (r > 255) { r = 255; }
			if (g < 0) { g = 0; }
			if (g > 255) { g = 255; }
			if (b < 0) { b = 0; }
			if (b > 255) { b = 255; }
			// The original alpha byte is kept so transparent pixels stay transparent.
			return (rgb & 0xFF000000) | (r << 16) | (g << 8) | (b << 0);
		}		
	}
}
