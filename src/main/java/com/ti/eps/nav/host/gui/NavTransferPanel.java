/*
 * Shows a hidden strip naming the files in a pending transfer, with a button that stops it by
 * interrupting a waiting thread. `setTransfer` turns the queue items into a comma-separated list
 * of unique "action:file" entries. It then, on the event thread, sets the label, binds a fresh
 * stop action to the button, and shows the panel. Pressing stop hides the panel again.
 */
package com.ti.eps.nav.host.gui;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.model.queue.ParticipantQueueItem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class NavTransferPanel extends JPanel {
	private JLabel label;
	private JButton button;
	
	public NavTransferPanel() {
		super(new BorderLayout());
		JPanel innerPnl = new JPanel(new BorderLayout());
		innerPnl.setOpaque(false);
		innerPnl.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		label = new JLabel("Files...");
		button = new JButton(MessageUtils.lookupMessage("navTransferPanel.stopButton.text"));
		button.setOpaque(false);
		innerPnl.add(label, BorderLayout.CENTER);
		innerPnl.add(button, BorderLayout.EAST);
		add(innerPnl, BorderLayout.CENTER);
		setVisible(false);
	}
	
	/**
	 * Holds the thread to interrupt. The reference is cleared after the first press, so later
	 * presses only hide the panel.
	 */
	private class StopTransferAction extends BaseAbstractAction {
		private Thread pausedThread;
		public StopTransferAction(Thread t) {
			super("action.stopTransfer");
			this.pausedThread = t;
		}
		public void actionPerformed(ActionEvent e) {
			NavTransferPanel.this.setVisible(false);
			if (null != pausedThread) {
				pausedThread.interrupt();
			}
			pausedThread = null;
		}
	}

	/**
	 * Each element must be a ParticipantQueueItem. The file shown is the device file name, else
	 * the host file's name, else "null". Repeated entries are skipped, so items "X:a", "X:a",
	 * "Y:b" yield "X:a, Y:b".
	 */
	public void setTransfer(List files, final Thread pausedThread) {
		StringBuffer sb = new StringBuffer();
		
		HashSet actionSet = new HashSet();
		for(int i=0; i<files.size(); i++) {
			ParticipantQueueItem pqi = (ParticipantQueueItem) files.get(i);
			String action = MessageUtils.lookupMessage("navTransferPanel.action."+pqi.getAction()+".label");
			Object f = pqi.getDeviceFileName();
			if (f == null) {
				File hf = pqi.getHostFile();
				if (hf != null) {
					f = hf.getName();
				}
			}
			String entry = action+":"+f;
			if (!actionSet.contains(entry)) {
				actionSet.add(entry);
				if (i > 0) 
					sb.append(", ");
				sb.append(entry);
			}
		}

		final StringBuffer labelText = sb;
		// Label, button and visibility changes are posted to the Swing event thread, so callers on
		// other threads can use this method.
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						label.setText(labelText.toString());
						button.setAction(new StopTransferAction(pausedThread));
						setVisible(true);
					}
				}
		);
		actionSet.clear();
		
	}
}
