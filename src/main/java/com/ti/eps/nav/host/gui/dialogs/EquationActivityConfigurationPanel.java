/*
 * Builds a Swing form for editing the equation settings held in the activity data: a spinner for
 * the number of equations per student, preview, resubmit and background-image check boxes, three
 * seeding radio buttons and ten equation fields, all laid out with JGoodies FormLayout. initUI
 * fills every control from the stored EquationConfiguration. After that, listeners keep the
 * controls consistent: the spinner enables only the first N equation fields, the preview box gates
 * the background-image box, and any edit in an equation field selects host seeding. isDataValid
 * reads the spinner and checks the fields in use, and ok validates first and only then writes the
 * settings and all ten seed equations back into the shared configuration.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.EquationConfiguration;
import com.ti.eps.nav.host.gui.activities.EquationTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * ok and isDataValid override hooks of the base panel, and activityData is an inherited field that
 * initUI, getNumEquationsPerStudent and ok read.
 */
public class EquationActivityConfigurationPanel extends ActivityConfigurationPanel {
   private JSpinner numberEquations;
   private JCheckBox allowEquationPreview;
   private JCheckBox allowEquationResubmit;
   private JCheckBox sendBackgroundImage;
   private JPanel equationOptionsPanel;
   private JRadioButton equationSeedingFromDevice;
   private JRadioButton equationSeedingFromBlanks;
   private JRadioButton equationSeedingFromHost;
   /**
    * The fields run y1 to y9 and then y0, and y0 is the tenth equation: it is placed last on
    * screen and enabled only when the count exceeds 9. Each field is created at its declaration so
    * that the array initializer below can refer to it.
    */
   private EquationTextField y1EquationTextField = new EquationTextField();;
   private EquationTextField y2EquationTextField = new EquationTextField();;
   private EquationTextField y3EquationTextField = new EquationTextField();;
   private EquationTextField y4EquationTextField = new EquationTextField();;
   private EquationTextField y5EquationTextField = new EquationTextField();;
   private EquationTextField y6EquationTextField = new EquationTextField();;
   private EquationTextField y7EquationTextField = new EquationTextField();;
   private EquationTextField y8EquationTextField = new EquationTextField();;
   private EquationTextField y9EquationTextField = new EquationTextField();;
   private EquationTextField y0EquationTextField = new EquationTextField();;


   /**
    * Ordered by forward index, so slot 0 holds y0, slot 1 holds y1 and so on, and ok stores field
    * i as seed equation i. Instance initializers run in textual order, so this array must stay
    * below the y field declarations or it would hold nulls.
    */
   private EquationTextField[] EQUATION_TEXT_FIELDS = { y0EquationTextField, y1EquationTextField, y2EquationTextField, y3EquationTextField, y4EquationTextField, y5EquationTextField, y6EquationTextField, y7EquationTextField, y8EquationTextField, y9EquationTextField};
   /**
    * Position k in the on-screen order gives a forward index: position 0 gives 1 (y1) and position
    * 9 gives 0 (y0). isDataValid walks positions 0 to N-1 through this table, so it checks the
    * same fields that updateEquationYEquals enables.
    */
   private int[] EQUATION_INDICES = {1,2,3,4,5,6,7,8,9,0}; //mapping reverse index (1-0) to real forward index (0-9)
   /**
    * This is the inverse of EQUATION_INDICES. getEquation compares the result with the student
    * count: with a count of 3, y3 maps to 2, which is below 3, so it is validated; y4 maps to 3,
    * so it is not.
    */
   private int[] EQUATION_REVERSE_INDICES = {9,0,1,2,3,4,5,6,7,8}; //mapping real forward index (0-9) to reverse index (9-8)

   /**
    * Always 10, the array length; ok stores this many seed slots.
    */
   private int NUM_EQUATIONS = EQUATION_TEXT_FIELDS.length;

   /**
    * initUI reads activityData, so it must run after the super call that receives it.
    */
   public EquationActivityConfigurationPanel(ActivityData activityData) {
      super(MessageUtils.lookupMessage("activities.equationConfigDialog.title.label"), activityData);
      initUI();
   }

   private void initUI() {
      // All ten equation fields share this listener. On a permanent focus gain it selects the
      // field's whole text, so typing replaces the equation. invokeLater defers the selection
      // until the current focus event has been processed. Temporary focus changes are ignored.
      FocusListener equationFieldListener = new FocusListener() {
         public void focusGained(FocusEvent fe) {
            if (!fe.isTemporary()) {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     ((JTextComponent) fe.getSource()).selectAll();
                  }
               });
            }
         }

         public void focusLost(FocusEvent fe) {
         }
      };

      CellConstraints cc = new CellConstraints();
      EquationConfiguration equationConfiguration = activityData.getActivityConfiguration().getEquationConfiguration();
      // Current value, minimum and maximum come from the configuration, with a step of 1.
      // SpinnerNumberModel rejects a current value outside min..max, so the stored configuration
      // must respect its own bounds.
      numberEquations = new MinSizeJSpinner(new SpinnerNumberModel(equationConfiguration.getNumEquationsPerStudent(), equationConfiguration.getMinNumEquationsPerStudent(), equationConfiguration.getMaxNumEquationsPerStudent(), 1));
      ((JSpinner.NumberEditor) numberEquations.getEditor()).getTextField().setEditable(false);
      // Each spinner change re-runs updateEquationYEquals, so the enabled fields track the chosen
      // count.
      numberEquations.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            updateEquationYEquals();
         }
      });
      JLabel selectNumberLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.numberOfEquations.label"));
      selectNumberLabel.setLabelFor(numberEquations);

      allowEquationPreview = new JCheckBox();
      allowEquationPreview.setSelected(equationConfiguration.isAllowPreview());
      JLabel allowEquationPreviewLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.allowPreview.label"));
      allowEquationPreviewLabel.setLabelFor(allowEquationPreview);
      // Toggling preview re-evaluates the background-image box, which can be used only while
      // preview is on.
      allowEquationPreview.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            updateBackgroundImageEnable();
         }
      });

      allowEquationResubmit = new JCheckBox();
      allowEquationResubmit.setSelected(equationConfiguration.isResubmitEquations());
      JLabel allowEquationResubmitLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.allowResubmit.label"));
      allowEquationResubmitLabel.setLabelFor(allowEquationResubmit);

      sendBackgroundImage = new JCheckBox();
      sendBackgroundImage.setSelected(equationConfiguration.isSendBackgroundImage());
      JLabel sendBackgroundImageLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.sendBackgroundImage.label"));
      sendBackgroundImageLabel.setLabelFor(sendBackgroundImage);

      //The mainSettings panel
      int rownum = 0;
      // Columns are margin, control, gap, growing label and edge. Rows alternate content and 11px
      // gaps, so controls sit on rows 2, 4, 6 and 8.
      FormLayout settingsLayout = new FormLayout("11px, right:default, 11px, fill:default:grow, 0px", "0px, default, 11px, default, 11px, default, 11px, default, 0px");
      JPanel mainSettings = new JPanel(settingsLayout);
      mainSettings.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("activities.roles.yEquals.mainsettings.label")));
      // rownum = rownum + 2 advances the row and uses it in one expression: row 2 here, then 4, 6
      // and 8, and each label reuses its control's row.
      mainSettings.add(numberEquations, cc.xy(2, rownum = rownum + 2));
      mainSettings.add(selectNumberLabel, cc.xy(4, rownum));
      mainSettings.add(allowEquationPreview, cc.xy(2, rownum = rownum + 2));
      mainSettings.add(allowEquationPreviewLabel,cc.xy(4, rownum));
      mainSettings.add(allowEquationResubmit, cc.xy(2, rownum = rownum + 2));
      mainSettings.add(allowEquationResubmitLabel, cc.xy(4, rownum));
      mainSettings.add(sendBackgroundImage, cc.xy(2, rownum = rownum + 2));
      mainSettings.add(sendBackgroundImageLabel, cc.xy(4,rownum));

      //The radio options (seeding type: 0 = device, 1 = blanks, 2 = host)

      equationSeedingFromDevice = new JRadioButton();
      // One button starts selected only if the stored type is 0, 1 or 2. Any other value leaves
      // all three clear, and ok then stores 0.
      equationSeedingFromDevice.setSelected(equationConfiguration.getSeedingType() == 0);
      JLabel equationSeedingFromDeviceLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.deviceSeeding.label"));
      equationSeedingFromDeviceLabel.setLabelFor(equationSeedingFromDevice);

      equationSeedingFromBlanks = new JRadioButton();
      equationSeedingFromBlanks.setSelected(equationConfiguration.getSeedingType() == 1);
      JLabel equationSeedingFromBlanksLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.blanksSeeding.label"));
      equationSeedingFromBlanksLabel.setLabelFor(equationSeedingFromBlanks);

      equationSeedingFromHost = new JRadioButton();
      equationSeedingFromHost.setSelected(equationConfiguration.getSeedingType() == 2);
      JLabel equationSeedingFromHostLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.hostSeeding.label"));
      equationSeedingFromHostLabel.setLabelFor(equationSeedingFromHost);

      // The group makes the three buttons mutually exclusive. At most one of them was set true
      // above, so the starting selection is consistent.
      ButtonGroup seedingGroup = new ButtonGroup();
      seedingGroup.add(equationSeedingFromBlanks);
      seedingGroup.add(equationSeedingFromDevice);
      seedingGroup.add(equationSeedingFromHost);

      // Any insert, removal or attribute change in an equation field selects the host seeding
      // button, so editing a seed equation switches the mode to host seeding.
      DocumentListener equationHandlerListener = new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            equationSeedingFromHost.setSelected(true);
         }
         public void removeUpdate(DocumentEvent e) {
            equationSeedingFromHost.setSelected(true);
         }
         public void changedUpdate(DocumentEvent e) {
            equationSeedingFromHost.setSelected(true);
         }
      };

      // getSeedEquation takes the forward index: 1 for y1 here, down to 0 for y0. A null handler
      // shows as an empty field.
      EquationHandler y1EquationHandler = equationConfiguration.getSeedEquation(1);
      y1EquationTextField.setEquation(y1EquationHandler != null ? y1EquationHandler.getAsString() : "");
      JLabel y1EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y1.label"));
      y1EquationLabel.setLabelFor(y1EquationTextField);
      // The document listener is attached only after setEquation has filled the field, so loading
      // the stored equation does not switch seeding to host.
      y1EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y1EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y2EquationHandler = equationConfiguration.getSeedEquation(2);
      y2EquationTextField.setEquation(y2EquationHandler != null ? y2EquationHandler.getAsString() : "");
      JLabel y2EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y2.label"));
      y2EquationLabel.setLabelFor(y2EquationTextField);
      y2EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y2EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y3EquationHandler = equationConfiguration.getSeedEquation(3);
      y3EquationTextField.setEquation(y3EquationHandler != null ? y3EquationHandler.getAsString() : "");
      JLabel y3EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y3.label"));
      y3EquationLabel.setLabelFor(y3EquationTextField);
      y3EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y3EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y4EquationHandler = equationConfiguration.getSeedEquation(4);
      y4EquationTextField.setEquation(y4EquationHandler != null ? y4EquationHandler.getAsString() : "");
      JLabel y4EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y4.label"));
      y4EquationLabel.setLabelFor(y4EquationTextField);
      y4EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y4EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y5EquationHandler = equationConfiguration.getSeedEquation(5);
      y5EquationTextField.setEquation(y5EquationHandler != null ? y5EquationHandler.getAsString() : "");
      JLabel y5EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y5.label"));
      y5EquationLabel.setLabelFor(y5EquationTextField);
      y5EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y5EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y6EquationHandler = equationConfiguration.getSeedEquation(6);
      y6EquationTextField.setEquation(y6EquationHandler != null ? y6EquationHandler.getAsString() : "");
      JLabel y6EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y6.label"));
      y6EquationLabel.setLabelFor(y6EquationTextField);
      y6EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y6EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y7EquationHandler = equationConfiguration.getSeedEquation(7);
      y7EquationTextField.setEquation(y7EquationHandler != null ? y7EquationHandler.getAsString() : "");
      JLabel y7EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y7.label"));
      y7EquationLabel.setLabelFor(y7EquationTextField);
      y7EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y7EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y8EquationHandler = equationConfiguration.getSeedEquation(8);
      y8EquationTextField.setEquation(y8EquationHandler != null ? y8EquationHandler.getAsString() : "");
      JLabel y8EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y8.label"));
      y8EquationLabel.setLabelFor(y8EquationTextField);
      y8EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y8EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y9EquationHandler = equationConfiguration.getSeedEquation(9);
      y9EquationTextField.setEquation(y9EquationHandler != null ? y9EquationHandler.getAsString() : "");
      JLabel y9EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y9.label"));
      y9EquationLabel.setLabelFor(y9EquationTextField);
      y9EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y9EquationTextField.addFocusListener(equationFieldListener);

      EquationHandler y0EquationHandler = equationConfiguration.getSeedEquation(0);
      y0EquationTextField.setEquation(y0EquationHandler != null ? y0EquationHandler.getAsString() : "");
      JLabel y0EquationLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.yEquals.y0.label"));
      y0EquationLabel.setLabelFor(y0EquationTextField);
      y0EquationTextField.getDocument().addDocumentListener(equationHandlerListener);
      y0EquationTextField.addFocusListener(equationFieldListener);

      rownum = 0;

      // Two label and field column pairs: y1 to y5 go in columns 2 and 4, and y6 to y0 in columns
      // 6 and 8, each on rows 2, 4, 6, 8 and 10.
      FormLayout equationsLayout2 = new FormLayout("11px, default, 3px, 75dlu, 11px, default, 3px, 75dlu, 0px", "0px, default, 11px, default, 11px, default, 11px, default, 11px, default, 0px");
      JPanel equationsPanel = new JPanel(equationsLayout2);
      // Column groups give both label columns, and both 75dlu field columns, equal widths so the
      // two halves line up.
      equationsLayout2.setColumnGroups(new int[][] { {2, 6}, {4, 8} });
      equationsPanel.add(y1EquationLabel, cc.xy(2, rownum = rownum + 2));
      equationsPanel.add(y1EquationTextField, cc.xy(4, rownum));
      equationsPanel.add(y2EquationLabel, cc.xy(2, rownum = rownum + 2));
      equationsPanel.add(y2EquationTextField, cc.xy(4, rownum));
      equationsPanel.add(y3EquationLabel, cc.xy(2, rownum = rownum + 2));
      equationsPanel.add(y3EquationTextField, cc.xy(4, rownum));
      equationsPanel.add(y4EquationLabel, cc.xy(2, rownum = rownum + 2));
      equationsPanel.add(y4EquationTextField, cc.xy(4, rownum));
      equationsPanel.add(y5EquationLabel, cc.xy(2, rownum = rownum + 2));
      equationsPanel.add(y5EquationTextField, cc.xy(4, rownum));

      // The second column has its own row counter, so y6 shares row 2 with y1.
      int rownumColumn2 = 0;
      equationsPanel.add(y6EquationLabel, cc.xy(6, rownumColumn2 = rownumColumn2 + 2));
      equationsPanel.add(y6EquationTextField, cc.xy(8, rownumColumn2));
      equationsPanel.add(y7EquationLabel, cc.xy(6, rownumColumn2 = rownumColumn2 + 2));
      equationsPanel.add(y7EquationTextField, cc.xy(8, rownumColumn2));
      equationsPanel.add(y8EquationLabel, cc.xy(6, rownumColumn2 = rownumColumn2 + 2));
      equationsPanel.add(y8EquationTextField, cc.xy(8, rownumColumn2));
      equationsPanel.add(y9EquationLabel, cc.xy(6, rownumColumn2 = rownumColumn2 + 2));
      equationsPanel.add(y9EquationTextField, cc.xy(8, rownumColumn2));
      equationsPanel.add(y0EquationLabel, cc.xy(6, rownumColumn2 = rownumColumn2 + 2));
      equationsPanel.add(y0EquationTextField, cc.xy(8, rownumColumn2));


      rownum = 0;
      // One titled border holds the seeding radio panel on row 2 and the equations grid on row 4.
      FormLayout optionsLayout = new FormLayout("0px, default, 11px", "0px, default, 11px, default, 11px");
      equationOptionsPanel = new JPanel(optionsLayout);
      equationOptionsPanel.setBorder(BorderFactory.createTitledBorder(MessageUtils.lookupMessage("activities.roles.yEquals.seeding.label")));
      FormLayout seedingLayout = new FormLayout("11px, default, 11px, fill:default:grow, 0px", "0px, default, 11px, default, 11px, default, 0px");
      JPanel seedingPanel = new JPanel(seedingLayout);

      // Blanks comes first on screen although its code is 1; the display order does not follow the
      // type codes.
      seedingPanel.add(equationSeedingFromBlanks, cc.xy(2, rownum = rownum + 2));
      seedingPanel.add(equationSeedingFromBlanksLabel, cc.xy(4, rownum));
      seedingPanel.add(equationSeedingFromDevice, cc.xy(2, rownum = rownum + 2));
      seedingPanel.add(equationSeedingFromDeviceLabel, cc.xy(4, rownum));

      seedingPanel.add(equationSeedingFromHost, cc.xy(2, rownum = rownum + 2));
      seedingPanel.add(equationSeedingFromHostLabel, cc.xy(4, rownum));

      rownum = 0;
      equationOptionsPanel.add(seedingPanel, cc.xy(2, rownum = rownum + 2));
      equationOptionsPanel.add(equationsPanel, cc.xy(2, rownum = rownum + 2));

      //Put it all together:
      rownum = 0;
      // The outer layout stacks the main settings above the seeding options.
      FormLayout layout = new FormLayout("0px, default, 0px", "0px, default, 11px, default, 11px, default, 0px");
      setLayout(layout);
      add(mainSettings, cc.xy(2, rownum = rownum + 2));
      add(equationOptionsPanel, cc.xy(2, rownum = rownum + 2));

      // Both updates run once so the initial enabled states match the loaded values; the listeners
      // react only to later changes. If the configuration has preview off, this call also clears a
      // stored background-image flag.
      updateEquationYEquals();
      updateBackgroundImageEnable();
   }

   /**
    * Enables the k-th field in display order when the count is at least k. With a count of 3, y1
    * to y3 are enabled and y4 to y0 disabled. Disabled fields keep their text, and ok still stores
    * it.
    */
   private void updateEquationYEquals() {
      SpinnerNumberModel model = (SpinnerNumberModel) numberEquations.getModel();
      int numEquations = model.getNumber().intValue();

      // Enable based on number of equations
      y1EquationTextField.setEnabled(numEquations > 0);
      y2EquationTextField.setEnabled(numEquations > 1);
      y3EquationTextField.setEnabled(numEquations > 2);
      y4EquationTextField.setEnabled(numEquations > 3);
      y5EquationTextField.setEnabled(numEquations > 4);
      y6EquationTextField.setEnabled(numEquations > 5);
      y7EquationTextField.setEnabled(numEquations > 6);
      y8EquationTextField.setEnabled(numEquations > 7);
      y9EquationTextField.setEnabled(numEquations > 8);
      y0EquationTextField.setEnabled(numEquations > 9);
   }

   /**
    * Clearing the box whenever preview is off means ok can store a true background-image flag only
    * together with preview.
    */
   private void updateBackgroundImageEnable() {
      sendBackgroundImage.setEnabled(allowEquationPreview.isSelected());

      if (!allowEquationPreview.isSelected()) {
         sendBackgroundImage.setSelected(false);
      }
   }

   /**
    * Reads the count from the spinner's text field, which was made read-only, and parses it. A
    * parse failure or an out-of-range value shows a warning, moves focus back to the spinner and
    * rethrows, and callers treat any exception as invalid data. Each call can show the warning,
    * and getEquation calls this method once per field.
    */
   private int getNumEquationsPerStudent() throws Exception {
      EquationConfiguration equationConfiguration = activityData.getActivityConfiguration().getEquationConfiguration();
      int value = 0;
      try {
         String valueString = ((JSpinner.DefaultEditor) numberEquations.getEditor()).getTextField().getText();
         value = Integer.parseInt(valueString);

         // The bounds come from the configuration: with bounds 1..10, "0" or "11" is rejected.
         if ((value < equationConfiguration.getMinNumEquationsPerStudent()) || (value > equationConfiguration.getMaxNumEquationsPerStudent())) {
            throw new RuntimeException("Out of range");
         }
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, MessageUtils.lookupMessage("activities.invalidNumEquations.text"), MessageUtils.lookupMessage("activities.invalidNumEquations.title"), JOptionPane.WARNING_MESSAGE);

         numberEquations.requestFocusInWindow();

         throw e;
      }

      return value;
   }

   /**
    * yindex is a forward index (0 means y0). processError runs only for fields whose display
    * position is below the student count, and a true result aborts with an exception. Fields
    * beyond the count are returned without validation.
    */
   private EquationHandler getEquation(int yindex) throws Exception {
      EquationHandler equation = null;
      EquationTextField equationTextField = EQUATION_TEXT_FIELDS[yindex];

      if ((EQUATION_REVERSE_INDICES[yindex] < getNumEquationsPerStudent()) && equationTextField.processError()) {
         throw new RuntimeException("Illegal Equation");
      }

      equation = equationTextField.getEquation();

      return equation;
   }

   @Override
   protected boolean isDataValid() {
      // Valid only if the count parses and is in range, and each of the first count fields in
      // display order passes getEquation. The first failure ends the loop. For example, a count of
      // 2 checks EQUATION_INDICES[0] = 1 and [1] = 2, that is y1 and y2.
      boolean valid = true;

      try {
         int numPerStudent = getNumEquationsPerStudent();

         for (int i=0; i < numPerStudent; i++) {
            getEquation(EQUATION_INDICES[i]);
         }
      } catch (Exception e) {
         valid = false;
      }

      return valid;
   }

   @Override
   public boolean ok() {
      // Validation runs before any setter, so an invalid form returns false and leaves the
      // configuration unchanged.
      if (!isDataValid()) {
         return false;
      }

      EquationConfiguration equationConfiguration = activityData.getActivityConfiguration().getEquationConfiguration();

      try {
         equationConfiguration.setNumEquationsPerStudent(getNumEquationsPerStudent());
         equationConfiguration.setAllowPreview(allowEquationPreview.isSelected());
         equationConfiguration.setResubmitEquations(allowEquationResubmit.isSelected());
         equationConfiguration.setSendBackgroundImage(sendBackgroundImage.isSelected());
         int seedingType;

         // Maps the selected button back to its code: blanks is 1, host is 2, and device or no
         // selection is 0.
         if (equationSeedingFromBlanks.isSelected()) {
            seedingType = 1;
         } else if (equationSeedingFromHost.isSelected()) {
            seedingType = 2;
         } else {
            seedingType = 0;
         }

         equationConfiguration.setSeedingType(seedingType);

         // Stores all ten slots by forward index, including fields beyond the student count, which
         // getEquation returns without validation.
         for (int i=0; i < NUM_EQUATIONS; i++) {
            equationConfiguration.setSeedEquation(i, getEquation(i));
         }

      } catch (Exception exp) {
         return false;
      }

      return true;

   }
}
