/*
 * Builds and runs the two-row toolbar of the quick-poll dialog. The upper row edits a poll's
 * resubmit flag, type and prompt, and the lower row holds the shared poll action buttons, two
 * checkboxes and a history popup. setData pushes a poll into the widgets and locks or unlocks them
 * by the QuickPollManager state, while createData reads the widgets back into a new QuickPollData.
 * populateHistory rebuilds the popup from the manager's historical polls, each item an action that
 * loads its poll into the dialog.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollHistory;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
class ToolBar extends JToolBar {
	/**
	 * Upper bound on prompt characters, enforced on typing by FixedLengthPlainDocument and on
	 * loading by the cut in setData.
	 */
	private static final int MAX_PROMPT_LENGTH = 66;
	/**
	 * Action command given to the history button.
	 */
	private static final String POPUP_MENU = "PollPopupMenu";

	private JCheckBox resubmitCB;
	private JComboBox typeCB;
	private JTextField prompt;
	private JButton startButton;
	private JButton stopButton;
	private JButton pauseButton;
	private JButton sendResults;

	private JButton resumeButton;
	private JCheckBox openpollviewtype;      
	private JCheckBox studentAttributionCB;
	/**
	 * Menu item kept in step with studentAttributionCB when the user clicks it; may be null, which
	 * the listener checks.
	 */
	private final JMenuItem attributionItem;
	/**
	 * Menu item kept in step with openpollviewtype the same way; may also be null.
	 */
	private final JMenuItem attributionItem2;
	private JButton popupButton;

	/**
	 * Rebuilt from scratch by each populateHistory call.
	 */
	private OnScreenPopupMenu popupMenu;

	/**
	 * Replaced on every rebuild so that at most one history item is selected at a time.
	 */
	private ButtonGroup group;

	private final QuickPollDialog dialog;

	/**
	 * Last poll passed to setData, or null; populateHistory compares history entries against it to
	 * preselect an item.
	 */
	private QuickPollData data;

	ToolBar(QuickPollDialog dialog, JMenuItem attributionItem, JMenuItem attributionItem2) {
		this.dialog = dialog;
		this.attributionItem = attributionItem;
		this.attributionItem2= attributionItem2;
		initUI();
	}

	private void initUI() {
		this.setFloatable(false);
		this.setRollover(true);
		Box mainBox = Box.createVerticalBox();
		mainBox.setName("mainBox");
		JToolBar upperToolBar = new JToolBar("PollUpper");
		upperToolBar.setFloatable(false);
		JLabel label = new JLabel(MessageUtils.lookupMessage("quickPoll.toolbar.pollQuestion"));
		this.resubmitCB = new JCheckBox(MessageUtils.lookupMessage("quickPoll.toolbar.resubmit"));
		// The document blocks insertions past MAX_PROMPT_LENGTH, while the column count only sets
		// the field's preferred width; this toolbar is the parent used to place the warning
		// dialog.
		this.prompt = new JTextField(new FixedLengthPlainDocument(MAX_PROMPT_LENGTH, this),"", QuickPollData.MAX_QP_DEVICE_CHARS);
		this.prompt.setName("QuestionArea");
		this.prompt.setBorder(BorderFactory.createLoweredBevelBorder());
		this.typeCB = new JComboBox<QuickPollType>(QuickPollType.values());
		// Shows each QuickPollType by getName(); any other value keeps the default renderer's
		// text.
		this.typeCB.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof QuickPollType) {
					QuickPollType type = (QuickPollType) value;
					setText(type.getName());
				} 
				return this;
			}
		});
		int strut = 10;
		upperToolBar.add(this.resubmitCB);
		upperToolBar.add(Box.createHorizontalStrut(strut));
		upperToolBar.add(this.typeCB);
		upperToolBar.add(Box.createHorizontalStrut(strut));
		upperToolBar.add(label);
		upperToolBar.add(Box.createHorizontalStrut(strut / 2));
		upperToolBar.add(this.prompt);
		upperToolBar.add(Box.createHorizontalGlue());
		mainBox.add(upperToolBar);
		mainBox.add(new JToolBar.Separator());
		JToolBar lowerToolBar = new JToolBar("PollLower");
		lowerToolBar.setFloatable(false);
		// Buttons wrap actions shared through the application's action manager, so their enabled
		// state follows those actions.
		this.startButton = addAction(lowerToolBar,"StartPoll", true);
		this.pauseButton = addAction(lowerToolBar,"PausePoll", true);
		this.resumeButton = addAction(lowerToolBar,"ResumePoll", true);
		this.stopButton = addAction(lowerToolBar,"StopPoll", true);
		this.sendResults = addAction(lowerToolBar,"SendResults", true);
		addAction(lowerToolBar,"SavePoll", true);

		this.studentAttributionCB = new JCheckBox(MessageUtils.lookupMessage("quickPoll.toolbar.studentAttributionOn"));
		this.studentAttributionCB.setSelected(false);
		// Fires only on user clicks; the programmatic setSelected in setAttribution sends no
		// ActionEvent, so the menu item is not updated then.
		this.studentAttributionCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (ToolBar.this.attributionItem != null) {
					ToolBar.this.attributionItem.setSelected(ToolBar.this.studentAttributionCB.isSelected());
				}
			}
		});
		
		
		
		this.openpollviewtype = new JCheckBox(MessageUtils.lookupMessage("quickPoll.toolbar.openpollresultype"));
		this.openpollviewtype.setSelected(false);
		this.openpollviewtype.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (ToolBar.this.attributionItem2 != null) {
					ToolBar.this.attributionItem2.setSelected(ToolBar.this.openpollviewtype.isSelected());
				}
			}
		});
		
		
		

		// Reporting itself as non-focusable keeps a click on this button from taking keyboard
		// focus.
		this.popupButton = new JButton(MessageUtils.lookupMessage("quickPoll.toolbar.history"),
				GuiUtils.createImageIcon("pollHistory24.gif")) {
			@Override
			public boolean isFocusable() {
				return false;
			}
		};
		this.popupButton.setHorizontalTextPosition(SwingConstants.LEADING);
		this.popupButton.setActionCommand(POPUP_MENU);
		this.popupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A y offset equal to the button height opens the menu just below the button.
				ToolBar.this.popupMenu.show(popupButton, 0, ToolBar.this.popupButton.getHeight());
			}
		});
		// Must exist before populateHistory runs, since that method clears and fills this menu.
		this.popupMenu = new OnScreenPopupMenu();
		populateHistory();
		// Enabled only when the manager reports at least one historical poll.
		this.popupButton.setEnabled(QuickPollManager.getInstance().hasHistoricalPolls());
		lowerToolBar.add(this.studentAttributionCB);
		lowerToolBar.add(Box.createHorizontalBox());
		lowerToolBar.add(openpollviewtype);
		lowerToolBar.add(Box.createHorizontalGlue());
		lowerToolBar.add(this.popupButton);
		lowerToolBar.add(this.popupMenu);
		mainBox.add(lowerToolBar);
		mainBox.add(new JToolBar.Separator());
		// Pause shows first; setData swaps pause and resume visibility as the poll state changes.
		resumeButton.setVisible(false);
		this.add(mainBox);
	}

	/**
	 * Returns to a blank poll of type OPEN_RESPONSE with the history button disabled, whatever
	 * history exists. The checkbox setters below do not fire the listeners, so the linked menu
	 * items keep their old state.
	 */
	void resetToolbar() {
		populateHistory();
		this.prompt.setText("");
		this.typeCB.setSelectedItem(QuickPollType.OPEN_RESPONSE);
		this.popupButton.setEnabled(false);
		setAttribution(false);
		setAttribution2(true);
	}

	void setAttribution(boolean enable) {
		this.studentAttributionCB.setSelected(enable);
	}
	
	void setAttribution2(boolean enable) {
		this.openpollviewtype.setSelected(enable);
	}

	/**
	 * Looks up the shared action by key, then builds its button.
	 */
	private JButton addAction(JToolBar toolbar, String key, boolean displayName) {
		Action action = Application.getInstance().getActionManager().getAction(key);
		return addAction(toolbar, action, displayName);
	}

	/**
	 * JToolBar.add(Action) creates a button that hides the action's text, so displayName puts the
	 * name back. The tooltip falls back to the name, the icon comes from the action's "MediumIcon"
	 * value, and the mnemonic is cleared.
	 */
	private JButton addAction(JToolBar toolbar, Action action, boolean displayName) {
		JButton button = toolbar.add(action);
		if (displayName) {
			button.setText((String) action.getValue(Action.NAME));
			button.setHorizontalTextPosition(SwingConstants.TRAILING);
		}
		if (action.getValue(Action.SHORT_DESCRIPTION) != null) {
			button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
		} else {
			button.setToolTipText((String) action.getValue(Action.NAME));
		}
		button.setIcon((Icon) action.getValue("MediumIcon"));
		button.setMnemonic(0x00);
		return button;
	}

	/**
	 * With null data the resubmit box is cleared, the type is left as it was and the prompt is
	 * emptied.
	 */
	void setData(QuickPollData data) {
		this.data  = data;
		this.resubmitCB.setSelected(data != null && data.getResubmitFlag());
		if(data != null) {
			this.typeCB.setSelectedItem(data.getPollType());
		}
		String prompt = data != null ? data.getPrompt(): ""; 
		// Cutting the text first keeps setText from tripping the document's length check and its
		// warning dialog.
		if(prompt.length() > MAX_PROMPT_LENGTH){
			prompt = prompt.substring(0, MAX_PROMPT_LENGTH - 1);
		}
		this.prompt.setText(prompt);
		switch(QuickPollManager.getInstance().getState()) {
		// While a poll runs, its definition and the history are locked.
		case STARTED:
			this.prompt.setEnabled(false);
			this.resubmitCB.setEnabled(false);
			this.typeCB.setEnabled(false);
			this.pauseButton.setVisible(true);
			this.resumeButton.setVisible(false);
			this.popupButton.setEnabled(false);
			break;
		// Unlocks editing, rebuilds the history, then selects the first menu item whose poll
		// equals the new data.
		case STOPPED:
			this.prompt.setEnabled(true);
			this.resubmitCB.setEnabled(true);
			this.typeCB.setEnabled(true);
			this.popupButton.setEnabled(QuickPollManager.getInstance().hasHistoricalPolls());
			this.pauseButton.setVisible(true);
			this.resumeButton.setVisible(false);
			populateHistory();
			for (int x= 0; x < this.popupMenu.getComponentCount(); x++) {
				Component component = this.popupMenu.getComponent(x);                
				if(component instanceof AbstractButton) {
					Action a = ((AbstractButton) component).getAction();
					if(a instanceof HistoryDataAction) {
						HistoryDataAction qpa = (HistoryDataAction) a;
						if(qpa.data.equals(data)) {                            
							((AbstractButton) component).setSelected(true);
							break;
						}
					}
				}
			}
			break;
		// Only the pause and resume buttons swap; the fields keep whatever enabled state they had.
		case PAUSED:
			this.pauseButton.setVisible(false);
			this.resumeButton.setVisible(true);
			break;
		}

	}

	/**
	 * Copies and reverses the manager's list, so the last entry is at the top of the menu. Each
	 * item is labelled with its 1-based position in the manager's order; for [A,B,C] the menu
	 * reads C as 3, then B as 2, then A as 1.
	 */
	public void populateHistory() {
		List<QuickPollHistory> currentData = new ArrayList<QuickPollHistory>(QuickPollManager.getInstance().getHistoricalPolls());
		Collections.reverse(currentData);
		this.group = new ButtonGroup();
		this.popupMenu.removeAll();
		// zero-size placeholder item at the top of the menu
		JMenuItem dummyItem = new JMenuItem();
		dummyItem.setPreferredSize(new Dimension(0,0));
		this.popupMenu.add(dummyItem);
		for (int n = currentData.size(); n > 0; n--) {
			QuickPollHistory history = currentData.get(currentData.size() - n);
			JMenuItem popupItem = new JRadioButtonMenuItem(new HistoryDataAction(this.dialog, history,n));
			if (history.equals(this.data)) {
				popupItem.setSelected(true);
			}
			// The add call returns the item, which also joins the group for exclusive selection.
			this.group.add(this.popupMenu.add(popupItem));
		}
	}

	/**
	 * Builds a fresh poll from the widgets with no image or HTML page and the temp flag false. The
	 * device code comes from the current class session's period, so a session must be current.
	 */
	QuickPollData createData() {
		QuickPollType type = (QuickPollType) this.typeCB.getSelectedItem();
		String prompt = this.prompt.getText();
		Image image = null;
		String htmlPage = null;
		boolean resubmit = this.resubmitCB.isSelected();
		boolean temp = false;
		DBUSDeviceCode calc = ClassSession.getCurrent().getPeriod().getDeviceCode();
		return new QuickPollData(type, prompt, image, htmlPage, resubmit, temp,calc);
	}



	/**
	 * Backs one history menu item, holding that entry's poll and its numeric flag.
	 */
	private static class HistoryDataAction extends AbstractAction {
		private final QuickPollData data;
		private final QuickPollDialog dialog;
		private boolean isNumeric;

		/**
		 * Building an item also asks the shared SendResults action, cast to SendResultsAction, to
		 * refresh its enabled state.
		 */
		HistoryDataAction(QuickPollDialog dialog, QuickPollHistory data, int num) {
			// The label formats the message with the item's number and the poll type's name.
			super(String.format(MessageUtils.lookupMessage("quickPoll.history.menuItem"), num, data.data.getPollType().getName()));
			this.dialog = dialog;
			this.data = data.data;
			this.isNumeric = data.isNumeric;
			((SendResultsAction)Application.getInstance().getActionManager().getAction("SendResults")).updateEnableState();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Loads the stored poll into the dialog first, then sets the dialog's numeric mode
			// from the history entry.
			this.dialog.setData(this.data);
			this.dialog.initNumAction(this.isNumeric);
		}
	}

	/**
	 * Rejects any insertion that would push the text past maxLength, beeping and showing a modal
	 * warning instead. The whole insertion is refused, never trimmed: with 60 characters present,
	 * pasting 10 gives 70 > 66, so nothing is inserted.
	 */
	@SuppressWarnings("serial")
	private static class FixedLengthPlainDocument extends PlainDocument {
		private JComponent parent;
		private int  maxLength;

		public FixedLengthPlainDocument(int maxLength, JComponent parent){
			this.maxLength = maxLength;
			this.parent = parent;
		}


		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{
			// setText removes the old text before inserting, so getLength() here counts only what
			// remains.
			if (getLength()+str.length() > this.maxLength){
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(
						this.parent.getRootPane(), 
						MessageUtils.lookupMessage("quickPoll.toolbar.pollQuestion.tooLong"), 
						MessageUtils.lookupMessage("quickPoll.frame.title"), 
						JOptionPane.DEFAULT_OPTION);

			} else{
				super.insertString(offset, str, attr);
			}
		}
	}

	/**
	 * Exposes the resubmit checkbox itself, so callers can read or change it directly.
	 */
	public JCheckBox getResubmitCB() {
		return resubmitCB;
	}
}
