/*
 * Puts a button on a fixed, rollover toolbar and shows a popup menu of radio items under it when
 * pressed. The button and every added item report to this toolbar's actionPerformed, and the
 * action command tells them apart: the button's is POPUP_MENU and each item's is its index in the
 * menu.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class DropDownToolbarButton extends JToolBar implements ActionListener {
	
	/**
	 * Assumes each list value is a JLabel and copies its icon and text; any other value fails the
	 * cast.
	 */
	private class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		  public Component getListCellRendererComponent(JList list,
		      Object value, int index, boolean isSelected, boolean cellHasFocus) {

		    if (isSelected) {
		      setBackground(list.getSelectionBackground());
		      setForeground(list.getSelectionForeground());
		 
		    } else {
		      setBackground(list.getBackground());
		      setForeground(list.getForeground());
		    }
		    
		    JLabel tmpL = (JLabel) value;
		    setIcon(tmpL.getIcon());
		    setText(tmpL.getText());
		    setFont(list.getFont());
		    return this;
		  }
		}
	
	
	private static final String POPUP_MENU = "Popup Menu";

	private JPopupMenu popupMenu;
	private AbstractButton popupButton;

	public DropDownToolbarButton(AbstractButton button) {
		setFloatable(false);
		setRollover(true);

		this.popupButton = button;
		popupButton.setHorizontalTextPosition(SwingConstants.LEADING);
		popupButton.setActionCommand(POPUP_MENU);
		popupButton.addActionListener(this);

		this.popupMenu = new OnScreenPopupMenu();

		this.popupButton = (AbstractButton) add(popupButton);
		add(popupMenu);
	}
	
	protected AbstractButton getButton() {
		return popupButton;
	}

	public void addItem(JRadioButtonMenuItem b) {		
		b.addActionListener(this);
		// The count before adding becomes the index, so the first item gets "0" and the second
		// "1", and the first item is also preselected.
		b.setActionCommand(popupMenu.getComponentCount() + "");
		popupMenu.add(b);
		
		if (popupMenu.getComponentCount() == 1) {
			b.setSelected(true);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		// The button's command opens the popup just under the button's lower edge; any other
		// command comes from an item.
		if (POPUP_MENU.equals(actionCommand)) {
			// show popup below the button
			popupMenu.show(popupButton, 0, popupButton.getHeight());
		} else {
			// selection
			Integer.parseInt(actionCommand);
		}
	}
}
