/*
 * Builds a Swing form, laid out with JGoodies FormLayout, for editing the ListConfiguration held
 * by an ActivityData. The form covers where lists come from (one data set or up to four individual
 * lists), the number of lists per student, a summary of up to six plot previews, sequence plots,
 * resubmission and the seeding source. The constructor copies the stored configuration into the
 * widgets and then registers listeners, so that later tuple-group changes rebuild the selectors
 * and plot-configuration changes redraw the preview labels. A CardLayout shows either the data-set
 * sub-panel or the individual-lists sub-panel, following the selected radio button. ok() runs
 * validation first and only then writes the widget values back to the configuration.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.ActivityDataListener;
import com.ti.eps.nav.host.gui.activities.ActivityPlotConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityPlotConfigurationListener;
import com.ti.eps.nav.host.gui.activities.ListConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.PlotSettings;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.TupleGroupComboBoxRenderer;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A panel that lets the user configure List activities within a
	given ActivityData. */

public class ListActivityConfigurationPanel extends ActivityConfigurationPanel {
  private static final String LIST_CONFIG = "List Config";
  /**
   * These strings act only as CardLayout keys: updateListDataSetPanel shows a card by the same
   * constant it was added under, so the values just need to differ from each other.
   */
  private static final String INDIVIDUAL_LIST_LIST_CONFIG = "Lists from data set";
  private static final String DATA_SET_LIST_CONFIG = "Lists from individual lists";
  private static final String HIDDEN_LIST_CONFIG = "Hidden List";
  private static final String SHOWN_LIST_CONFIG = "Shown List";

  /**
   * Kept in fields so the same listener instances built here are the ones registered in
   * addListeners.
   */
  ActivityDataListener activityDataListener = new ListActivityDataListener();
  ActivityPlotConfigurationListener activityPlotConfigurationListener = new ListActivityPlotConfigurationListener();

  private JButton createNewListsButton;
  private JRadioButton listAddToDataSet;
  private JRadioButton listAddToLists;
  private JCheckBox resubmitLists;
  private JCheckBox previewLists;

  /**
   * Holds the data-set and individual-lists sub-panels as two cards; only one is visible at a
   * time.
   */
  private JPanel listCardPanel;
  private JComboBox dataSetSelector;
  private JButton plotOptionsButton;
  private JLabel plotOption1Label;
  private JLabel plotOption2Label;
  private JLabel plotOption3Label;
  private JLabel plotOption4Label;
  private JLabel plotOption5Label;
  private JLabel plotOption6Label;
  /**
   * Bounds come from the ListConfiguration; the value decides how many of the four list combo
   * boxes are enabled.
   */
  private JSpinner numberOfLists;
  private JComboBox list1Name;
  private JComboBox list2Name;
  private JComboBox list3Name;
  private JComboBox list4Name;
  private JCheckBox viewSequencePlots;
  private JRadioButton listSeedingFromDevice;
  private JRadioButton listSeedingFromBlanks;
  private JRadioButton listSeedingFromHost;

  /**
   * Six slots rebuilt by updatePlots: preview-enabled, valid options packed at the front and null
   * after them; ok() stores this array for the selected data set.
   */
  private PlotOption[] dataSetPlots;

  /** Builds the panel for the given ActivityData. */

  public ListActivityConfigurationPanel(ActivityData activityData) {
    super(MessageUtils.lookupMessage("activities.listConfigDialog.title.label"), activityData);
    // Widgets must exist before addListeners, because both listeners call methods that touch the
    // combo boxes and plot labels built in initUI.
    try {
      initData();
      initUI();
      addListeners();

      if (activityData.getTupleGroups().length == 0) { // check for the lack of data. if true,
        // then call the create new lists action
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            Application
              .getInstance()
              .getActionManager()
              .getAction("CreateNewLists")
              .actionPerformed(new ActionEvent(createNewListsButton, 0, ""));
          }
        });

      }
    } catch (ParseException exception) {
    }
  }

  private void addListeners() {
    activityData.addActivityDataListener(activityDataListener);
    activityData
      .getPlotConfiguration()
      .addPlotConfigurationListener(activityPlotConfigurationListener);
  }

  private void initData() {
    ListConfiguration lc = activityData.getActivityConfiguration().getListConfiguration();
    TupleGroup[] tgs = lc.getPlotTupleGroups();
    for (int i = 0; i < tgs.length; i++) {
      PlotOption[] plots = lc.getPlots(tgs[i]);
      if (plots != null) {
      }
    }
  }

  private void initUI() throws ParseException {
    ListConfiguration lc = activityData.getActivityConfiguration().getListConfiguration();
    TupleGroupComboBoxRenderer renderer = new TupleGroupComboBoxRenderer(); // shared
    // by several
    // combo boxes
    CellConstraints cc = new CellConstraints();

    // One updater is shared by both source radio buttons, so a click on either re-shows the card
    // that matches the new selection.
    ListDataSetPanelUpdater updater = new ListDataSetPanelUpdater();

    createNewListsButton =
      new JButton(Application.getInstance().getActionManager().getAction("CreateNewLists"));

    listAddToDataSet = new JRadioButton();
    listAddToDataSet
      .setSelected(lc.isAddingToDataSet() && activityData.getDataSets().length > 0);
    listAddToDataSet.setEnabled(activityData.getDataSets().length > 0);
    listAddToDataSet.addActionListener(updater);
    JLabel addToDataSetLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.listsFromDataSet.label"));
    addToDataSetLabel.setLabelFor(listAddToDataSet);

    listAddToLists = new JRadioButton();
    listAddToLists.addActionListener(updater);
    // Exactly one source button starts selected, even when list mode is disabled because there are
    // no individual lists.
    listAddToLists.setSelected(!listAddToDataSet.isSelected());
    listAddToLists.setEnabled(activityData.getDataLists().length > 0);
    JLabel addToListsLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.listsFromIndividualLists.label"));
    addToListsLabel.setLabelFor(listAddToLists);

    ButtonGroup runTypeGroup = new ButtonGroup();
    runTypeGroup.add(listAddToDataSet);
    runTypeGroup.add(listAddToLists);

    TupleGroup[] groups = activityData.getDataSets();
    dataSetSelector = new JComboBox(groups);
    dataSetSelector.setRenderer(renderer);
    // Changing the data set moves the plot-options button's action command to the new group and
    // redraws the six preview labels.
    dataSetSelector.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateConfigurePlots();
        updatePlots();
      }
    });
    // Restores the stored group; when it is null the combo box keeps its default selection, the
    // first data set if any exist.
    TupleGroup listsGroup = lc.getDataSetListGroup();
    if (listsGroup != null) {
      dataSetSelector.setSelectedItem(listsGroup);
    }
    JLabel dataSetSelectorLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.addToDataSet.label"));
    dataSetSelectorLabel.setLabelFor(dataSetSelector);

    plotOptionsButton =
      new JButton(Application
        .getInstance()
        .getActionManager()
        .getAction("EditPlotPreviewOptions"));
    // The shared action supplies an icon; clearing it leaves this button showing text only.
    plotOptionsButton.setIcon(null);

    plotOption1Label = new JLabel();
    plotOption2Label = new JLabel();
    plotOption3Label = new JLabel();
    plotOption4Label = new JLabel();
    plotOption5Label = new JLabel();
    plotOption6Label = new JLabel();

    // SpinnerNumberModel throws IllegalArgumentException if the stored count lies outside the
    // stored minimum and maximum, so the configuration must keep the count inside its own range.
    SpinnerNumberModel numberOfListsModel =
      new SpinnerNumberModel(
        lc.getNumListsPerStudent(),
        lc.getMinNumListsPerStudent(),
        lc.getMaxNumListsPerStudent(),
        1);
    numberOfLists = new MinSizeJSpinner(numberOfListsModel);
    numberOfLists.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        updateListEnablement();
      }
    });
    ((JSpinner.NumberEditor) numberOfLists.getEditor()).getTextField().setEditable(false); // make it
    // not editable
    JLabel numberOfListsLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.numberOfLists.label"));
    numberOfListsLabel.setLabelFor(numberOfLists);

    TupleGroup[] dataListGroups = activityData.getDataLists();
    // Each JComboBox built from an array gets its own model, so the four combos share the items
    // but keep separate selections.
    list1Name = new JComboBox(dataListGroups);
    list1Name.setRenderer(renderer);
    list2Name = new JComboBox(dataListGroups);
    list2Name.setRenderer(renderer);
    list3Name = new JComboBox(dataListGroups);
    list3Name.setRenderer(renderer);
    list4Name = new JComboBox(dataListGroups);
    list4Name.setRenderer(renderer);

    viewSequencePlots = new JCheckBox();
    viewSequencePlots.setSelected(lc.isSequencePlotOn());
    JLabel sequencePlotsLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.sequencePlotsOn.label"));
    sequencePlotsLabel.setLabelFor(viewSequencePlots);

    resubmitLists = new JCheckBox();
    resubmitLists.setSelected(lc.isResubmitLists());
    JLabel resubmitListsLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.resubmit.label"));
    resubmitListsLabel.setLabelFor(resubmitLists);

    // seeding types: 0 = device, 1 = blanks, 2 = host
    listSeedingFromBlanks = new JRadioButton();
    // If the stored seeding type is outside 0 to 2, none of the three buttons starts selected and
    // ok() will then store 0.
    listSeedingFromBlanks.setSelected(lc.getSeedingType() == 1);
    JLabel listsSeedingFromBlanksLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.blanksSeeding.label"));
    listsSeedingFromBlanksLabel.setLabelFor(listSeedingFromBlanks);

    listSeedingFromDevice = new JRadioButton();
    listSeedingFromDevice.setSelected(lc.getSeedingType() == 0);
    JLabel listsSeedingFromDeviceLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.deviceSeeding.label"));
    listsSeedingFromDeviceLabel.setLabelFor(listSeedingFromDevice);

    listSeedingFromHost = new JRadioButton();
    listSeedingFromHost.setSelected(lc.getSeedingType() == 2);
    JLabel listsSeedingFromHostLabel =
      new JLabel(MessageUtils.lookupMessage("activities.roles.list.hostSeeding.label"));
    listsSeedingFromHostLabel.setLabelFor(listSeedingFromHost);

    // The variable is reused for a second, separate group; the two source buttons stay in the
    // first group created above.
    runTypeGroup = new ButtonGroup();
    runTypeGroup.add(listSeedingFromDevice);
    runTypeGroup.add(listSeedingFromBlanks);
    runTypeGroup.add(listSeedingFromHost);

    // assemble the different options panels

    // plot optons editor

    FormLayout plotOptionsLayout =
      new FormLayout(
        "0px, d, 11px, d, fill:0px:grow",
        "0px, d, 11px, d, 11px, d, 11px, d, 0px");
    plotOptionsLayout.setColumnGroups(new int[][] { { 2, 4 } }); // make both plot preview label
    // columns use the same width
    JPanel plotOptionsPanel = new JPanel(plotOptionsLayout);
    // Adding 2 before each use skips the gap rows, so components land on rows 2, 4, 6 and 8.
    int nextRow = 0;
    plotOptionsPanel.add(plotOptionsButton, cc.xy(2, nextRow += 2));
    // Preview labels 1 to 3 fill column 2 and labels 4 to 6 sit beside them in column 4, so label
    // 1 pairs with 4, 2 with 5 and 3 with 6.
    plotOptionsPanel.add(plotOption1Label, cc.xy(2, nextRow += 2));
    plotOptionsPanel.add(plotOption4Label, cc.xy(4, nextRow));
    plotOptionsPanel.add(plotOption2Label, cc.xy(2, nextRow += 2));
    plotOptionsPanel.add(plotOption5Label, cc.xy(4, nextRow));
    plotOptionsPanel.add(plotOption3Label, cc.xy(2, nextRow += 2));
    plotOptionsPanel.add(plotOption6Label, cc.xy(4, nextRow));

    // data set panel
    FormLayout dataSetLayout =
      new FormLayout(
        "0px, right:max(50px;default), 11px, fill:default:grow, 0px",
        "0px, default, 11px, default, 11px, default, 0px");
    int nextDataSetRow = 0;
    JPanel dataSetPanel = new JPanel(dataSetLayout);
    // The selector label spans columns 2 to 4, so it sits on its own row above the selector.
    dataSetPanel.add(dataSetSelectorLabel, cc.xywh(2, nextDataSetRow += 2, 3, 1));
    dataSetPanel.add(dataSetSelector, cc.xy(4, nextDataSetRow += 2));
    dataSetPanel.add(plotOptionsPanel, cc.xy(4, nextDataSetRow += 2));

    // lists panel
    FormLayout listsLayout =
      new FormLayout(
        "0px, right:max(50px;default), 11px, fill:default:grow, 0px",
        "0px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 0px");
    int nextListsRow = 0;
    JPanel listsPanel = new JPanel(listsLayout);
    // The spinner takes the right-aligned control column and its label sits to its right, the same
    // pattern as the check boxes.
    listsPanel.add(numberOfLists, cc.xy(2, nextListsRow += 2));
    listsPanel.add(numberOfListsLabel, cc.xy(4, nextListsRow));
    listsPanel.add(list1Name, cc.xy(4, nextListsRow += 2));
    listsPanel.add(list2Name, cc.xy(4, nextListsRow += 2));
    listsPanel.add(list3Name, cc.xy(4, nextListsRow += 2));
    listsPanel.add(list4Name, cc.xy(4, nextListsRow += 2));
    listsPanel.add(viewSequencePlots, cc.xy(2, nextListsRow += 2));
    listsPanel.add(sequencePlotsLabel, cc.xy(4, nextListsRow));

    // card panel to hold data set and lists panels
    CardLayout cardLayout = new CardLayout();
    listCardPanel = new JPanel(cardLayout);
    // Registers each sub-panel under the key that updateListDataSetPanel later passes to show.
    listCardPanel.add(dataSetPanel, DATA_SET_LIST_CONFIG);
    listCardPanel.add(listsPanel, INDIVIDUAL_LIST_LIST_CONFIG);

    // main settings panel
    FormLayout listSettingsLayout =
      new FormLayout(
        "0px, right:max(50px;default), 11px, fill:default:grow, 11px, default, 11px",
        "0px, default, 11px, default, 11px, default, 11px, default, 0px");
    int nextListSettingsRow = 0;
    JPanel runTypePanel = new JPanel(listSettingsLayout);
    runTypePanel.setBorder(
      BorderFactory.createTitledBorder(
        MessageUtils.lookupMessage("activities.roles.list.listsAndDataSet.label")));
    runTypePanel.add(listAddToDataSet, cc.xy(2, nextListSettingsRow += 2));
    runTypePanel.add(addToDataSetLabel, cc.xy(4, nextListSettingsRow));
    // The create-lists button shares the first row and takes the extra column 6, which the
    // list-mode label spans into on the next row.
    runTypePanel.add(createNewListsButton, cc.xy(6, nextListSettingsRow));
    runTypePanel.add(listAddToLists, cc.xy(2, nextListSettingsRow += 2));
    runTypePanel.add(addToListsLabel, cc.xyw(4, nextListSettingsRow, 3));
    // The card panel spans columns 2 to 6 so both sub-panels get the full width.
    runTypePanel.add(listCardPanel, cc.xyw(2, nextListSettingsRow += 2, 5));
    runTypePanel.add(resubmitLists, cc.xy(2, nextListSettingsRow += 2));
    runTypePanel.add(resubmitListsLabel, cc.xyw(4, nextListSettingsRow, 3));

    // Panel to hold seeding options
    FormLayout seedingOptionsLayout =
      new FormLayout(
        "0px, right:max(50px;default), 11px, fill:default:grow, 0px",
        "0px, default, 11px, default, 11px, default, 0px");
    int nextSeedingOptionsRow = 0;
    JPanel seedingOptionsPanel = new JPanel(seedingOptionsLayout);
    seedingOptionsPanel.setBorder(
      BorderFactory.createTitledBorder(
        MessageUtils.lookupMessage("activities.roles.list.seedingSettings.label")));
    seedingOptionsPanel.add(listSeedingFromBlanks, cc.xy(2, nextSeedingOptionsRow += 2));
    seedingOptionsPanel.add(listsSeedingFromBlanksLabel, cc.xy(4, nextSeedingOptionsRow));
    seedingOptionsPanel.add(listSeedingFromDevice, cc.xy(2, nextSeedingOptionsRow += 2));
    seedingOptionsPanel.add(listsSeedingFromDeviceLabel, cc.xy(4, nextSeedingOptionsRow));
    seedingOptionsPanel.add(listSeedingFromHost, cc.xy(2, nextSeedingOptionsRow += 2));
    seedingOptionsPanel.add(listsSeedingFromHostLabel, cc.xy(4, nextSeedingOptionsRow));

    // assemble main dialog panel
    FormLayout mainLayout =
      new FormLayout(
        "0px, left:default, fill:0px:grow, right:default, 0px",
        "0px, default, 11px, default, 0px");
    setLayout(mainLayout);
    int nextMainRow = 0;
    add(runTypePanel, cc.xyw(2, nextMainRow += 2, 3));
    add(seedingOptionsPanel, cc.xyw(2, nextMainRow += 2, 3));
    // Final syncs after layout: show the card for the chosen source, fill the preview labels, then
    // reload the combo models and reselect the stored names through initSelectors(null).
    updateListDataSetPanel();
    updatePlots();
    initSelectors(null);
  }

  /** Update the text of a label for a preview plot */

  private void updatePlot(JLabel label, PlotOption plot, int number) {
    if (label == null) {
      return;
    }
    String labelText;
    if (plot == null) {
      labelText =
        MessageUtils.formatMessage(
          "activities.roles.list.plotPreviewOffOptions.text",
          number + "",
          MessageUtils.lookupMessage("activities.roles.list.plotPreviewOff.text"));
    } else {
      labelText =
        MessageUtils.formatMessage(
          "activities.roles.list.plotPreviewOptions.text",
          number + "",
          (plot.isPreview()
            ? MessageUtils.lookupMessage("activities.roles.list.plotPreviewOn.text")
            : MessageUtils.lookupMessage("activities.roles.list.plotPreviewOff.text")),
          plot.getPlotGroupX(),
          plot.getPlotGroupY());
    }
    label.setText(labelText);
  }

  /**
   * Copies the selected data set's toString() into the plot-options button's action command, so
   * events from that button carry the current group; it does nothing while any piece is null.
   */
  private void updateConfigurePlots() {
    if (dataSetSelector != null
      && dataSetSelector.getSelectedItem() != null
      && plotOptionsButton != null) {
      plotOptionsButton.setActionCommand(dataSetSelector.getSelectedItem().toString());
    }
  }

  /**
   * Reads the plot settings for the selected data set (possibly null) and rebuilds dataSetPlots,
   * then rewrites all six labels from it.
   */
  private void updatePlots() {
    // get the plot settings of the selected data set
    TupleGroup listGroup = getListGroup();
    PlotSettings ps = activityData.getPlotConfiguration().getPlotSettings(listGroup);
    // A new array on every call means options from an earlier data set never linger; with no
    // settings, every slot stays null and every label reads "off".
    dataSetPlots = new PlotOption[PlotSettings.getNumberOfPlotOptions()];
    if (ps != null) {
      int j = 0;
      // j advances only on a preview-enabled, valid option, packing them to the front. Example: if
      // options 0 and 3 qualify, slots 0 and 1 hold them and slots 2 to 5 stay null.
      for (int i = 0; i < dataSetPlots.length && i < PlotSettings.getNumberOfPlotOptions(); i++) {
        PlotOption po = ps.getPlotOption(i);
        if (po.isPreview() && po.isValid()) dataSetPlots[j++] = po;
      }
    }

    // Label N shows slot N-1, so the packed options fill labels 1, 2, 3 and then 4, 5, 6.
    updatePlot(plotOption1Label, dataSetPlots[0], 1);
    updatePlot(plotOption2Label, dataSetPlots[1], 2);
    updatePlot(plotOption3Label, dataSetPlots[2], 3);
    updatePlot(plotOption4Label, dataSetPlots[3], 4);
    updatePlot(plotOption5Label, dataSetPlots[4], 5);
    updatePlot(plotOption6Label, dataSetPlots[5], 6);

  }

  /** Show the card that matches the selected source of the lists */

  private void updateListDataSetPanel() {
    ((CardLayout) listCardPanel.getLayout()).show(
      listCardPanel,
      listAddToDataSet.isSelected() ? DATA_SET_LIST_CONFIG : INDIVIDUAL_LIST_LIST_CONFIG);
  }

  private class ListDataSetPanelUpdater implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      updateListDataSetPanel();
    }
  }

  /** Update the selector groups. */

  private void updateSelectors() {
    // get the groups for each of the combo box
    TupleGroup[] tupleGroup = activityData.getDataSets();
    dataSetSelector.setModel(new DefaultComboBoxModel(tupleGroup));

    tupleGroup = activityData.getDataLists();
    list1Name.setModel(new DefaultComboBoxModel(tupleGroup));
    list2Name.setModel(new DefaultComboBoxModel(tupleGroup));
    list3Name.setModel(new DefaultComboBoxModel(tupleGroup));
    list4Name.setModel(new DefaultComboBoxModel(tupleGroup));

    // set their enablement status and reselect something

    listAddToDataSet.setEnabled(activityData.getDataSets().length > 0);
    listAddToLists.setEnabled(activityData.getDataLists().length > 0);
    // The spinner follows list availability, and updateListEnablement then applies it to the four
    // list combo boxes.
    numberOfLists.setEnabled(activityData.getDataLists().length > 0);
    updateListEnablement();

    // When only one source is available it is forced on; when both or neither are available the
    // current selection stays.
    if (listAddToDataSet.isEnabled() && (!listAddToLists.isEnabled()))
      listAddToDataSet.setSelected(true);

    if (listAddToLists.isEnabled() && (!listAddToDataSet.isEnabled()))
      listAddToLists.setSelected(true);

    updateConfigurePlots();
    updateListDataSetPanel();
  }

  /** Update the enablement status of the List name JComboBoxes */
  private void updateListEnablement() {
    SpinnerNumberModel snm = (SpinnerNumberModel) numberOfLists.getModel();
    int n = snm.getNumber().intValue();
    list1Name.setEnabled(numberOfLists.isEnabled() && n > 0);
    list2Name.setEnabled(numberOfLists.isEnabled() && n > 1);
    list3Name.setEnabled(numberOfLists.isEnabled() && n > 2);
    list4Name.setEnabled(numberOfLists.isEnabled() && n > 3);
  }

  /** @return the selected data set group */

  private TupleGroup getListGroup() {
    return (TupleGroup) dataSetSelector.getSelectedItem();
  }

  /** @return the list number of lists per student */

  private int getNumLists() {
    ListConfiguration lc = activityData.getActivityConfiguration().getListConfiguration();
    try {
      int n =
        Integer.parseInt(((JSpinner.DefaultEditor) numberOfLists.getEditor()).getTextField().getText());
      if ((n < lc.getMinNumListsPerStudent()) || (n > lc.getMaxNumListsPerStudent()))
        throw new RuntimeException("Out of range");
      return n;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(
        this,
        MessageUtils.lookupMessage("activities.invalidNumLists.text"),
        MessageUtils.lookupMessage("activities.invalidNumLists.title"),
        JOptionPane.WARNING_MESSAGE);
      numberOfLists.requestFocusInWindow();
    }
    throw new RuntimeException("Out of range");
  }

  // get the name of the list number for the current group
  private String getList1Name() {
    return list1Name.getSelectedItem() != null
      ? ((TupleGroup) list1Name.getSelectedItem()).getCoords()[0]
      : "";
  }

  private String getList2Name() {
    return list2Name.getSelectedItem() != null
      ? ((TupleGroup) list2Name.getSelectedItem()).getCoords()[0]
      : "";
  }

  private String getList3Name() {
    return list3Name.getSelectedItem() != null
      ? ((TupleGroup) list3Name.getSelectedItem()).getCoords()[0]
      : "";
  }

  private String getList4Name() {
    return list4Name.getSelectedItem() != null
      ? ((TupleGroup) list4Name.getSelectedItem()).getCoords()[0]
      : "";
  }

  /**
   * Maps index 0 to 3 onto the four list combo boxes; any other index throws.
   */
  private String getListName(int i) throws Exception {
    switch (i) {
      case 0 :
        return getList1Name();
      case 1 :
        return getList2Name();
      case 2 :
        return getList3Name();
      case 3 :
        return getList4Name();
    }
    throw new Exception("INVALID LIST NUMBER");
  }

  /**
	 * Ensure that the list names are unique. 
	 * @return true of the list names are unique, false otherwise
  */
  private boolean ensureNamesAreUnique() {
    Set s = new HashSet();
    int n = getNumLists();
    try {
      for (int i = 0; i < n; i++) {
        if (s.contains(getListName(i))) {
          JOptionPane.showMessageDialog(
            this,
            MessageUtils.formatMessage("warning.duplicateListName.text", getListName(i)),
            MessageUtils.lookupMessage("warning.duplicateListName.title"),
            JOptionPane.WARNING_MESSAGE);
          list1Name.requestFocusInWindow();;
          return false;
        } else { // add the name to the set
          s.add(getListName(i));
        }
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * getNumLists is called only for its check, which throws on a bad count and is caught here. Name
   * uniqueness is checked only when lists come from individual lists.
   */
  protected boolean isDataValid() {
    try {
      int n = getNumLists();
      if (!listAddToDataSet.isSelected() && !ensureNamesAreUnique()) return false;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** If successful, the ActivityData will be populated with all of
		the information from the UI. Nothing will be changed otherwise. */

  public boolean ok() {
    // Validation runs before any setter, so invalid input leaves the configuration untouched.
    if (!isDataValid()) return false;
    ListConfiguration lc = activityData.getActivityConfiguration().getListConfiguration();
    try {
      TupleGroup dataSetListsGroup = getListGroup();

      lc.setAddingToDataSet(listAddToDataSet.isSelected());
      lc.setNumListsPerStudent(getNumLists());
      lc.setDataSetListGroup(dataSetListsGroup);
      // get the PlotOptions and update the data
      lc.setPlots(dataSetListsGroup, dataSetPlots);

      // All four names are written whatever the list count, including names from disabled combo
      // boxes.
      lc.setList1Name(getList1Name());
      lc.setList2Name(getList2Name());
      lc.setList3Name(getList3Name());
      lc.setList4Name(getList4Name());
      lc.setSequencePlotOn(viewSequencePlots.isSelected());
      lc.setResubmitLists(resubmitLists.isSelected());
      // Blanks maps to 1 and host to 2; device, or no selection at all, maps to 0.
      int seedingType;
      if (listSeedingFromBlanks.isSelected()) {
          seedingType = 1;
      }
      else if (listSeedingFromHost.isSelected()) {
          seedingType = 2;
      }
      else {
          seedingType = 0;
      }
      // Any exception in the block gives false, but setters that ran before the throw keep their
      // new values.
      lc.setSeedingType(seedingType);

      return true;
    } catch (Exception e) {
    }
    return false;
  }

  public void activityDataChanged(ActivityDataEvent event) {
  }

  /**
   * Only tuple-group changes are acted on; the other callbacks are empty.
   */
  private class ListActivityDataListener implements ActivityDataListener {

    public void activityDataChanged(ActivityDataEvent event) {
    }

    public void activityTupleGroupsChanged(ActivityDataEvent event) {
      // While the panel is not showing, tuple-group changes are skipped; a later initSelectors
      // call rebuilds the models from the current data.
      if (isShowing()) {
        initSelectors(event.getTupleGroups());
      }
    }
    public void teacherMaskingChanged(ActivityDataEvent event) {
    }
    public void activityDataCleared(ActivityDataEvent event) {
    }
    public void xEntryVisibleChanged(ActivityDataEvent event) {
    }
  }

  private class ListActivityPlotConfigurationListener implements ActivityPlotConfigurationListener {

    public void activityPlotConfigurationChanged(ActivityPlotConfigurationEvent event) {
      // Any plot configuration change redraws the preview labels for the currently selected data
      // set.
      updatePlots();
    }
  }

  /**
   * With null, selections are restored from the stored configuration. With new groups, the first
   * group decides: a data set is selected as the source, or up to four individual lists fill the
   * combo boxes in order.
   */
  private void initSelectors(TupleGroup[] newTupleGroup) {
    updateSelectors();

    if (newTupleGroup == null) {
      ListConfiguration lc = activityData.getActivityConfiguration().getListConfiguration();
      dataSetSelector.setSelectedItem(lc.getDataSetListGroup());
      TupleGroup[] tuples = activityData.getTupleGroups();
      for (int i = 0; i < tuples.length; i++) {
        // Only individual lists are matched, by first coordinate against each stored list name; a
        // name matching no group leaves that combo box on its default first item.
        if (tuples[i].isIndividualList()) {
          if (lc.getList1Name().equals(tuples[i].getCoords()[0])) list1Name.setSelectedItem(tuples[i]);
          if (lc.getList2Name().equals(tuples[i].getCoords()[0])) list2Name.setSelectedItem(tuples[i]);
          if (lc.getList3Name().equals(tuples[i].getCoords()[0])) list3Name.setSelectedItem(tuples[i]);
          if (lc.getList4Name().equals(tuples[i].getCoords()[0])) list4Name.setSelectedItem(tuples[i]);
        }
      }

    } else { //new tuple groups were created, so set the value of one of our combo-boxes to these
      // new ones:
      if (!newTupleGroup[0].isIndividualList()) {
        dataSetSelector.setSelectedItem(newTupleGroup[0]);
        listAddToDataSet.setSelected(true);
      } else {
        // Example: three new lists fill lists 1 to 3 and set the spinner to 3; the spinner's
        // change listener then enables combo boxes 1 to 3.
        if ((newTupleGroup.length > 0) && newTupleGroup[0].isIndividualList())
          list1Name.setSelectedItem(newTupleGroup[0]);
        if ((newTupleGroup.length > 1) && newTupleGroup[1].isIndividualList())
          list2Name.setSelectedItem(newTupleGroup[1]);
        if ((newTupleGroup.length > 2) && newTupleGroup[2].isIndividualList())
          list3Name.setSelectedItem(newTupleGroup[2]);
        if ((newTupleGroup.length > 3) && newTupleGroup[3].isIndividualList())
          list4Name.setSelectedItem(newTupleGroup[3]);
        numberOfLists.setValue(new Integer(newTupleGroup.length));
        listAddToLists.setSelected(true);
      }
      updateListDataSetPanel();
    }
  }
}
