/*
 * Shows a modal error dialog with a message label and two buttons. The log details are kept as
 * text and shown in a scrolling area only after the details button is pressed, and that button is
 * disabled when the details are empty. Pressing OK or closing the window disposes the dialog.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Defines the error dialog/status window that shows a message and,
 * on request, the log details.
 */
public class ErrorStatusDialog extends JDialog {

   /**
    * statusPanel's rows 2, 4 and 6 hold the message, the buttons and, once requested, the details
    * area.
    */
   private JPanel statusPanel;
   private JButton viewDetailsButton;
   private JButton okButton;
   private JScrollPane scrollingArea;
   private JTextArea errorTextArea;

   private Action viewDetailsAction;
   private Action okAction;

   private String logText;
   private String userMsg;

   /**
    * details must not be null. It is turned into a string once, so later changes to the buffer do
    * not show. pack runs after initUI, so the first size fits only the message and buttons.
    */
   public ErrorStatusDialog(JDialog owner, String msg, StringBuffer details) {
      super(owner, MessageUtils.lookupMessage("ErrorStatusDialog.title.label"), true);

      userMsg = msg;
      logText = details.toString();

      initUI();
      pack();

      getRootPane().setDefaultButton(okButton);
      setLocationRelativeTo(owner);
   }

   private void initUI() {
      viewDetailsAction = new viewDetailsAction();
      okAction = new okAction();

      statusPanel = new JPanel();
      FormLayout layout = new FormLayout("11px, d, 11px", "11px,d, 11px,d, 11px, d, 11px");
      statusPanel.setLayout(layout);
      CellConstraints cc = new CellConstraints();

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout());
      viewDetailsButton = new JButton(viewDetailsAction);
      okButton = new JButton(okAction);
      buttonPanel.add(viewDetailsButton);
      buttonPanel.add(okButton);

      int rownum = 0;

      // Add the text as a label with no wrapping
      JLabel lbl = new JLabel(userMsg);
      statusPanel.add(lbl, cc.xy(2, rownum = rownum + 2));

      statusPanel.add(buttonPanel, cc.xy(2, rownum = rownum + 2));

      // The area is 10 rows by 30 columns with line wrapping. It is built here but added to the
      // panel only by viewDetailsAction.
      errorTextArea = new JTextArea(logText, 10, 30);
      errorTextArea.setEditable(false);
      errorTextArea.setLineWrap(true);
      errorTextArea.setBorder(UIManager.getBorder("TextField.border"));
      scrollingArea = new JScrollPane(errorTextArea);
      scrollingArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      getContentPane().add(statusPanel);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      updateViewDetailsEnabled();
   }

   private void updateViewDetailsEnabled() {
      // Empty details disable the button, so the details area is never shown empty.
      viewDetailsAction.setEnabled(logText.length() > 0);
   }

   private class viewDetailsAction extends AbstractAction {
      public viewDetailsAction() {
         super(MessageUtils.lookupMessage("ErrorStatusDialog.logDetailsButton.text"));
      }

      /**
       * Places the scroll area on row 6 and repacks so the dialog grows to fit. A second click
       * adds the same component to the same cell again, which AWT treats as a move, not a copy.
       */
      public void actionPerformed(ActionEvent e) {
         CellConstraints cc = new CellConstraints();

         statusPanel.add(scrollingArea, cc.xy(2, 6));

         pack();
      }
   }

   private class okAction extends AbstractAction {
      public okAction() {
         super(MessageUtils.lookupMessage("ErrorStatusDialog.okButton.text"));
      }

      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   }
}
