package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class SelectParticipantsDialog extends JDialog implements ActionListener {
   private static final Logger logger = Logger.getLogger(SelectParticipantsDialog.class.getName());

   private boolean isOK = false;
   
   private ParticipantPickerPanel participantPickerPanel = null;
   private JLabel headerLabel = null;
   private JLabel captionLabel = null;
   
   public SelectParticipantsDialog(JFrame owner, ClassPeriod period, Person[] allPeople) {
      // The third argument makes the dialog modal, which is what lets showDialog block.
      super(
            owner,
            MessageUtils.lookupMessage("selectParticipantsDialog.title"),
            true
      );
      
      setContentPane(makeContentPane(period, allPeople));
      
      setResizable(false);
      
      // The binding is registered WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog whichever
      // child has focus; it disposes without setting isOK.
      KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      AbstractAction escapeAction = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            SelectParticipantsDialog.this.dispose();
         }
      };
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
      getRootPane().getActionMap().put("ESCAPE", escapeAction);
      
      // Fixed at 580 by 340 pixels and centered on the owner, with resizing turned off.
      setSize(580,340);
      setLocationRelativeTo(owner);
   }
   
   public boolean showDialog() {
      // For a modal dialog this call returns only after dispose, so isOK already holds the final
      // answer.
      super.setVisible(true); 

      return isOK;
   }
   
   /**
    * Still answers after the dialog has closed, because the picker panel is kept in a field.
    */
   public Person[] getStudentSelection() {
      return participantPickerPanel.getPersonSelection();
   }
   
   public Person[] getBiasedStudentSelection(ClassSession session) {
      return participantPickerPanel.getBiasedPersonSelection(session);
   }
   
   /**
    * The button's label and mnemonic come from base + ".text" and base + ".mnemonic", and base
    * becomes its action command, which actionPerformed matches.
    */
   private JButton makeButton(String base, ActionListener listener) {
      JButton button = new JButton(MessageUtils.lookupMessage(base+".text"));
      button.setMnemonic(MessageUtils.lookupMnemonic(base+".mnemonic"));
      button.setActionCommand(base);
      button.addActionListener(listener);
      
      return button;
   }

   private JPanel makeContentPane(ClassPeriod period, Person[] allPeople) {
      JPanel content = new JPanel();
      
      content.setLayout(new BorderLayout(10, 5));
      content.setBorder(new EmptyBorder(10, 10, 10, 10));
      
      participantPickerPanel = new ParticipantPickerPanel(period, allPeople, false, false);
      content.add(participantPickerPanel, BorderLayout.CENTER);
      
      JButton ok = makeButton("selectParticipantsDialog.button.ok", this);
      JButton cancel = makeButton("selectParticipantsDialog.button.cancel", this);
      
      content.add(ButtonBarFactory.buildOKCancelBar(ok, cancel), BorderLayout.SOUTH);
      
      // Pressing Enter triggers OK.
      getRootPane().setDefaultButton(ok);
      
      return content;
   }
   
   public void actionPerformed(ActionEvent evt) {
      String actionCommand = evt.getActionCommand();

      // Commands other than the two button keys are ignored.
      if (
         actionCommand.equals("selectParticipantsDialog.button.ok") ||
         actionCommand.equals("selectParticipantsDialog.button.cancel")
      ) {
         if (actionCommand.equals("selectParticipantsDialog.button.ok")) {
            isOK = true;
         }
         
         dispose();
      }
   }
}
