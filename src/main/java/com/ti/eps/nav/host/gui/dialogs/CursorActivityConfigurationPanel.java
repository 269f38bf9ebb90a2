/*
 * Builds a Swing form that edits the cursor settings held in an ActivityData's CursorConfiguration
 * and writes them back when accepted. initUI reads every starting value and range from that
 * configuration, clamps the step sizes into their ranges, creates the widgets, and stacks four
 * titled FormLayout groups on this panel. Radio-button actions and the drop-count spinner re-run
 * the update methods, which enable only the fields that apply to the current choices. isDataValid
 * calls each getter in turn; a getter that rejects its input shows a warning dialog, moves focus
 * and throws, which ends the check. ok validates first and only then copies each widget's value,
 * and the raw text of the numeric fields, into the configuration.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.calc.math.DefaultNumberFormatter;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.CursorConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Configuration of the cursor control activity
 */
@SuppressWarnings("serial")
public class CursorActivityConfigurationPanel extends ActivityConfigurationPanel implements ActionListener {

    /**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger(CursorActivityConfigurationPanel.class.toString());

    /**
     * Drops per student, bounded by the configuration's minimum and maximum; its text cannot be
     * typed, so only the arrows change it and the value stays in range.
     */
    private JSpinner numberCursorDrops;
    /**
     * Grouped with independentStepSize, so selecting one clears the other; the selected one
     * decides which step-size spinners are enabled and which may hold an invalid value.
     */
    private JRadioButton dependentStepSize;
    private JRadioButton independentStepSize;
    /**
     * Single step size used for both axes when dependentStepSize is selected; the X and Y spinners
     * below are used otherwise.
     */
    private JSpinner cursorDependentStepSize;
    private JSpinner cursorStepSizeX;
    private JSpinner cursorStepSizeY;
    private JRadioButton centerStartingPoint;
    private JRadioButton customStartingPoint;
    /**
     * Typed start coordinates, enabled only while customStartingPoint is selected; validation
     * checks only that the text parses as a double.
     */
    private JTextField cursorStartX;
    private JTextField cursorStartY;
    /**
     * Spinners over the configuration's valid X and Y list names; the two chosen names must differ
     * for the data to be accepted.
     */
    private JSpinner xCursorListName;
    private JSpinner yCursorListName;
    private JCheckBox viewCoordPairs;
    private JCheckBox resubmitPoints;
    private JCheckBox sendBackgroundImage;
    /**
     * Grouped with realTimeCursorSubmission; both are enabled only while at least one drop is
     * allowed.
     */
    private JRadioButton manualCursorSubmission;
    private JRadioButton realTimeCursorSubmission;

    /**
     * Constructs a CursorActivityConfigurationPanel object that displays the
     * cursor configuration of the provided activity data for editing.
     * 
     * @param activityData
     *            is the activity data whose cursor configuration is displayed.
     */
    public CursorActivityConfigurationPanel(ActivityData activityData) {
        // Base class sets the title and activityData
        super(MessageUtils.lookupMessage("activities.cursorConfigDialog.title.label"), activityData);
        try {
            // Creates and lays out every widget from the cursor configuration; activityData must
            // already be set by the superclass constructor, because initUI reads it immediately.
            initUI();
        } catch (ParseException ex) {
        }
    }

    /**
     * Initializes the Swing UI Elements
     */
    private void initUI() throws ParseException {
        // Shared by every editable numeric or text field: on a permanent focus gain the whole text
        // is selected, so typing replaces the old value instead of appending to it.
        FocusListener selectAllOnFocus = new FocusListener() {

            public void focusGained( FocusEvent fe ) {
                // Temporary focus changes, such as the window losing and regaining activation, are
                // skipped so an existing selection is not reset by them.
                if ( !fe.isTemporary() ) {
                    // selectAll is posted to the event queue so it runs after the current focus
                    // event has been fully handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((javax.swing.text.JTextComponent) fe.getSource()).selectAll();
                        }
                    });
                }
            }

            // Focus loss needs no action; whatever is selected stays selected.
            public void focusLost( java.awt.event.FocusEvent x ) {

            }
        };

        CellConstraints cc = new CellConstraints();

        // Every initial value and range comes from this object; the getters later re-read the same
        // object for bounds and for fallback values.
        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();

        // spinners
        numberCursorDrops = new MinSizeJSpinner(new SpinnerNumberModel(cursorCfg.getNumDropsPerStudent(), cursorCfg
                .getMinDropsPerStudent(), cursorCfg.getMaxDropsPerStudent(), 1));

        ( (JSpinner.NumberEditor) numberCursorDrops.getEditor() ).getTextField().setEditable(false);

        JLabel lblNumOfDrops = new JLabel(MessageUtils.lookupMessage("activities.roles.cursor.numberOfDrops.label"));
        lblNumOfDrops.setLabelFor(numberCursorDrops);
        // Each change in the drop count re-evaluates whether the resubmission and submission-mode
        // controls apply.
        numberCursorDrops.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent arg0 ) {
                updateBasedOnNumDrops();
            }
        });

        // other fields and labels
        viewCoordPairs = new JCheckBox();
        viewCoordPairs.setSelected(cursorCfg.isViewingCoordPairs());
        JLabel lblViewCoordPairs = new JLabel(MessageUtils.lookupMessage("activities.roles.cursor.viewCoordPairs.label"));
        lblViewCoordPairs.setLabelFor(viewCoordPairs);

        resubmitPoints = new JCheckBox();
        resubmitPoints.setSelected(cursorCfg.isResubmitPoints());
        JLabel lblResubmitPoints = new JLabel(MessageUtils.lookupMessage("activities.roles.cursor.resubmit.label"));
        lblResubmitPoints.setLabelFor(resubmitPoints);

        sendBackgroundImage = new JCheckBox();
        sendBackgroundImage.setSelected(cursorCfg.isSendBackgroundImage());
        JLabel lblSendBackgroundImage = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.sendBackgroundImage.label"));
        lblSendBackgroundImage.setLabelFor(sendBackgroundImage);

        // fields and labels
        manualCursorSubmission = new JRadioButton();
        manualCursorSubmission.setSelected(cursorCfg.isManualSubmission());
        JLabel lblManualCursorSubmission = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.manualSubmission.label"));
        lblManualCursorSubmission.setLabelFor(manualCursorSubmission);

        realTimeCursorSubmission = new JRadioButton();
        // Set to the inverse of manual submission, so exactly one of the two grouped buttons
        // starts selected.
        realTimeCursorSubmission.setSelected( !cursorCfg.isManualSubmission() );
        JLabel lblRealTimeCursorSubmission = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.realTimeSubmission.label"));
        lblRealTimeCursorSubmission.setLabelFor(realTimeCursorSubmission);

        ButtonGroup grpSubmission = new ButtonGroup();
        grpSubmission.add(manualCursorSubmission);
        grpSubmission.add(realTimeCursorSubmission);

        // Supplies the Double formatter installed on each step-size editor below; a new
        // DefaultNumberFormatter is created for each request, so no formatter instance is shared
        // between fields.
        JFormattedTextField.AbstractFormatterFactory factory = new JFormattedTextField.AbstractFormatterFactory() {

            @Override
            public JFormattedTextField.AbstractFormatter getFormatter( JFormattedTextField comp ) {
                return new DefaultNumberFormatter(Double.class);
            }
        };

        dependentStepSize = new JRadioButton();
        dependentStepSize.setSelected(cursorCfg.isDependentStepSize());
        // Both step-size buttons report to actionPerformed, which re-enables the matching spinners
        // on every change.
        dependentStepSize.addActionListener(this);

        independentStepSize = new JRadioButton();
        // Inverse of the dependent flag, so one of the pair always starts selected.
        independentStepSize.setSelected( !cursorCfg.isDependentStepSize() );
        independentStepSize.addActionListener(this);

        ButtonGroup stepSizeGroup = new ButtonGroup();
        stepSizeGroup.add(dependentStepSize);
        stepSizeGroup.add(independentStepSize);

        // Values and bounds are copied into locals so each value can be clamped before its spinner
        // model is built.
        double dependentStepSizeValue = cursorCfg.getDependentCursorStepSize();
        double minDependentStepSizeValue = cursorCfg.getMinDependentCursorStepSize();
        double maxDependentStepSizeValue = cursorCfg.getMaxDependentCursorStepSize();
        
        double xStepSizeValue = cursorCfg.getCursorXStepSize();
        double minXStepSizeValue = cursorCfg.getMinXCursorStepSize();
        double maxXStepSizeValue = cursorCfg.getMaxXCursorStepSize();
        
        double yStepSizeValue = cursorCfg.getCursorYStepSize();
        double minYStepSizeValue = cursorCfg.getMinYCursorStepSize();
        double maxYStepSizeValue = cursorCfg.getMaxYCursorStepSize();
                                
        // SpinnerNumberModel rejects a starting value outside minimum..maximum with an
        // IllegalArgumentException, so the stored value is clamped first; with a range of 0.1 to
        // 10, a stored 0.05 becomes 0.1 and a stored 12 becomes 10.
        if (dependentStepSizeValue<minDependentStepSizeValue) dependentStepSizeValue=minDependentStepSizeValue;
        if (dependentStepSizeValue>maxDependentStepSizeValue) dependentStepSizeValue=maxDependentStepSizeValue;
        double cursorDependentStepSizeIncrementValue = cursorCfg.getCursorDependentStepSizeIncrement();
        // The editor is then set to PERSIST on focus loss, so an unparsable or out-of-range entry
        // stays visible for getStepSize to reject instead of being reverted silently, and it gets
        // the Double formatter and the select-all listener.
        cursorDependentStepSize = new JSpinner(new MinMaxSpinnerNumberModel(dependentStepSizeValue, minDependentStepSizeValue, 
        		maxDependentStepSizeValue, cursorDependentStepSizeIncrementValue));
        
        ( (JSpinner.NumberEditor) cursorDependentStepSize.getEditor() ).getTextField()
                .setFocusLostBehavior(JFormattedTextField.PERSIST);
        ( (JSpinner.NumberEditor) cursorDependentStepSize.getEditor() ).getTextField().setFormatterFactory(factory);
        ( (JSpinner.NumberEditor) cursorDependentStepSize.getEditor() ).getTextField()
                .addFocusListener(selectAllOnFocus);

        JLabel dependentStepSizeLabel = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.dependentStepSize.label"));
        dependentStepSizeLabel.setLabelFor(cursorDependentStepSize);

        ( (JSpinner.NumberEditor) cursorDependentStepSize.getEditor() ).getTextField().setText(
                cursorCfg.getDependentCursorStepSizeString());
        // Just above, the dependent editor's text was replaced with the configuration's stored
        // string, so the field shows that text rather than the formatter's rendering of the
        // clamped value; the X value is clamped the same way as the dependent one.
        if (xStepSizeValue<minXStepSizeValue) xStepSizeValue=minXStepSizeValue;
        if (xStepSizeValue>maxXStepSizeValue) xStepSizeValue=maxXStepSizeValue;
        double cursorXStepSizeIncrementValue = cursorCfg.getCursorXStepSizeIncrement();
        // Same model, PERSIST behaviour, formatter and select-all listener as the dependent
        // spinner; the stored X string is written to the editor both before and after the
        // formatter is installed.
        cursorStepSizeX = new JSpinner(new MinMaxSpinnerNumberModel(xStepSizeValue, minXStepSizeValue, maxXStepSizeValue, cursorXStepSizeIncrementValue));
        ( (JSpinner.NumberEditor) cursorStepSizeX.getEditor() )
                .getTextField().setText(cursorCfg.getCursorXStepSizeString());
        ( (JSpinner.NumberEditor) cursorStepSizeX.getEditor() ).getTextField()
                .setFocusLostBehavior(JFormattedTextField.PERSIST);
        ( (JSpinner.NumberEditor) cursorStepSizeX.getEditor() ).getTextField().setFormatterFactory(factory);
        ( (JSpinner.NumberEditor) cursorStepSizeX.getEditor() ).getTextField().addFocusListener(selectAllOnFocus);

        JLabel independentStepSizeLabel = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.independentStepSize.label"));
        // The label is attached to the X spinner only; the Y spinner beside it shares the same
        // visible label text.
        independentStepSizeLabel.setLabelFor(cursorStepSizeX);

        ( (JSpinner.NumberEditor) cursorStepSizeX.getEditor() ).getTextField().setText(
                cursorCfg.getCursorXStepSizeString());
        // Y is clamped and built like X, and its editor text also ends up as the stored Y string.
        if (yStepSizeValue<minYStepSizeValue) yStepSizeValue=minYStepSizeValue;
        if (yStepSizeValue>maxYStepSizeValue) yStepSizeValue=maxYStepSizeValue;
        double cursorYStepSizeIncrementValue = cursorCfg.getCursorYStepSizeIncrement();
        cursorStepSizeY = new JSpinner(new MinMaxSpinnerNumberModel(yStepSizeValue, minYStepSizeValue, maxYStepSizeValue, cursorYStepSizeIncrementValue));
        ( (JSpinner.NumberEditor) cursorStepSizeY.getEditor() ).getTextField()
                .setFocusLostBehavior(JFormattedTextField.PERSIST);
        ( (JSpinner.NumberEditor) cursorStepSizeY.getEditor() ).getTextField().setFormatterFactory(factory);
        ( (JSpinner.NumberEditor) cursorStepSizeY.getEditor() ).getTextField().addFocusListener(selectAllOnFocus);

        ( (JSpinner.NumberEditor) cursorStepSizeY.getEditor() ).getTextField().setText(
                cursorCfg.getCursorYStepSizeString());

        centerStartingPoint = new JRadioButton();
        centerStartingPoint.setSelected(cursorCfg.isStartAtScreenCenter());
        // Both starting-point buttons report to actionPerformed, so the coordinate fields follow
        // every change of selection.
        centerStartingPoint.addActionListener(this);

        customStartingPoint = new JRadioButton();
        // Inverse of the centre flag, so exactly one starting-point button is selected at start.
        customStartingPoint.setSelected( !cursorCfg.isStartAtScreenCenter() );
        customStartingPoint.addActionListener(this);

        ButtonGroup startingPointGroup = new ButtonGroup();
        startingPointGroup.add(centerStartingPoint);
        startingPointGroup.add(customStartingPoint);

        JLabel centerStartingPointLabel = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.centerOfScreenStartingPoint.label"));
        centerStartingPointLabel.setLabelFor(centerStartingPoint);

        // The coordinate fields start with the configuration's stored text, not a formatted
        // number.
        cursorStartX = new JTextField(cursorCfg.getCursorStartPositionXString());
        cursorStartX.addFocusListener(selectAllOnFocus);
        cursorStartY = new JTextField(cursorCfg.getCursorStartPositionYString());
        cursorStartY.addFocusListener(selectAllOnFocus);

        JLabel customStartingPointLabel = new JLabel(MessageUtils
                .lookupMessage("activities.roles.cursor.customStartingPoint.label"));
        customStartingPointLabel.setLabelFor(cursorStartX);

        // The list spinner's model is built from the configuration's valid X names, its text is
        // right-aligned, and the current value is then set to the stored X name.
        xCursorListName = new MinSizeJSpinner(new EditableReverseSpinnerListModel(cursorCfg.getValidXListNames()));
        ( (JSpinner.ListEditor) xCursorListName.getEditor() ).getTextField().setHorizontalAlignment(JTextField.TRAILING);
        xCursorListName.setValue(cursorCfg.getXListName());

        JLabel xListNameLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.cursor.xList.label"));
        xListNameLabel.setLabelFor(xCursorListName);
        ( (JSpinner.ListEditor) xCursorListName.getEditor() ).getTextField().addFocusListener(selectAllOnFocus);

        // Built the same way as the X list spinner, from the valid Y names and the stored Y name.
        yCursorListName = new MinSizeJSpinner(new EditableReverseSpinnerListModel(cursorCfg.getValidYListNames()));
        ( (JSpinner.ListEditor) yCursorListName.getEditor() ).getTextField().setHorizontalAlignment(JTextField.TRAILING);
        yCursorListName.setValue(cursorCfg.getYListName());

        JLabel yListNameLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.cursor.yList.label"));
        yListNameLabel.setLabelFor(yCursorListName);
        ( (JSpinner.ListEditor) yCursorListName.getEditor() ).getTextField().addFocusListener(selectAllOnFocus);

        // group label indexes
        int basicConfigGrpIdx = 0;
        // Column 2 (at least 60dlu) and the right-aligned column 3 hold the widget and column 5
        // the label; rows begin with a 0px row and then alternate content and 11px gaps, so a
        // counter starting at 0 and stepping by 2 hits rows 2, 4, 6, 8, 10 and 12, the six content
        // rows.
        FormLayout basicConfigLayout = new FormLayout("0px, max(default;60dlu), right:default, 11px, "
                + "default,11px,0px", "0px, default, 11px, default, 11px, default, 11px, default, 11px, "
                + "default, 11px, default, 11px");
        JPanel basicConfigGrp = new JPanel(basicConfigLayout);
        basicConfigGrp.setBorder(BorderFactory.createTitledBorder(MessageUtils
                .lookupMessage("activities.roles.cursor.mainSettingsGroup.label")));

        // populate subpanel
        basicConfigGrpIdx += 2;
        // Spinners span columns 2 and 3, while check boxes sit alone in the right-aligned column
        // 3, so they line up with the spinners' right edge.
        basicConfigGrp.add(numberCursorDrops, cc.xywh(2, basicConfigGrpIdx, 2, 1));
        basicConfigGrp.add(lblNumOfDrops, cc.xy(5, basicConfigGrpIdx));

        basicConfigGrpIdx += 2;
        basicConfigGrp.add(xCursorListName, cc.xywh(2, basicConfigGrpIdx, 2, 1));
        basicConfigGrp.add(xListNameLabel, cc.xy(5, basicConfigGrpIdx));

        basicConfigGrpIdx += 2;
        basicConfigGrp.add(yCursorListName, cc.xywh(2, basicConfigGrpIdx, 2, 1));
        basicConfigGrp.add(yListNameLabel, cc.xy(5, basicConfigGrpIdx));

        basicConfigGrpIdx += 2;
        basicConfigGrp.add(viewCoordPairs, cc.xy(3, basicConfigGrpIdx));
        basicConfigGrp.add(lblViewCoordPairs, cc.xy(5, basicConfigGrpIdx));

        basicConfigGrpIdx += 2;
        basicConfigGrp.add(resubmitPoints, cc.xy(3, basicConfigGrpIdx));
        basicConfigGrp.add(lblResubmitPoints, cc.xy(5, basicConfigGrpIdx));

        basicConfigGrpIdx += 2;
        basicConfigGrp.add(sendBackgroundImage, cc.xy(3, basicConfigGrpIdx));
        basicConfigGrp.add(lblSendBackgroundImage, cc.xy(5, basicConfigGrpIdx));

        // group label indexes
        int stepSizeGrpIdx = 0;
        // Columns are a 60dlu indent, the radio button, a gap, the X spinner, a gap, the Y
        // spinner, a gap and a growing label column.
        FormLayout stepSizeGrpLayout = new FormLayout("60dlu, default, 11px, default, 11px, default, 11px, " +
                                                      "fill:default:grow, 0px", "0px, default, 11px, default, 0px");
        // Grouping columns 4 and 6 gives the X and Y spinners equal width; the dependent spinner
        // spans columns 4 through 6, matching both plus the gap between them.
        stepSizeGrpLayout.setColumnGroups(new int[][]{{4,6}});
        JPanel stepSizeGrp = new JPanel(stepSizeGrpLayout);

        stepSizeGrp.setBorder(BorderFactory.createTitledBorder(MessageUtils
                .lookupMessage("activities.roles.cursor.stepSizeGroup.label")));
        // Row 2 holds the dependent mode and row 4 the independent mode; the 11px row between them
        // is skipped by stepping the counter by 2.
        stepSizeGrpIdx += 2;
        stepSizeGrp.add(dependentStepSize, cc.xy(2, stepSizeGrpIdx));
        stepSizeGrp.add(cursorDependentStepSize, cc.xywh(4, stepSizeGrpIdx,3,1));
        stepSizeGrp.add(dependentStepSizeLabel, cc.xy(8, stepSizeGrpIdx));
        stepSizeGrpIdx += 2;
        stepSizeGrp.add(independentStepSize, cc.xy(2, stepSizeGrpIdx));
        stepSizeGrp.add(cursorStepSizeX, cc.xy(4, stepSizeGrpIdx));
        stepSizeGrp.add(cursorStepSizeY, cc.xy(6, stepSizeGrpIdx));
        stepSizeGrp.add(independentStepSizeLabel, cc.xy(8, stepSizeGrpIdx));

        // group label indexes
        int startPointGrpIdx = 0;
        // Same column plan as the step-size group, with growing columns for the two coordinate
        // fields and the label.
        FormLayout startPointGrpLayout = new FormLayout("60dlu, default, 11px, fill:default:grow, 11px, " +
                                                        "fill:default:grow, 11px, fill:default:grow, 0px",
                                                        "0px, default, 11px, default, 0px");
        // Columns 4 and 6 are kept equal so the X and Y start fields have the same width.
        startPointGrpLayout.setColumnGroups(new int[][]{{4,6}});
        JPanel startPointGrp = new JPanel(startPointGrpLayout);

        startPointGrp.setBorder(BorderFactory.createTitledBorder(MessageUtils
                .lookupMessage("activities.roles.cursor.startingPointGroup.label")));
        startPointGrpIdx += 2;
        startPointGrp.add(centerStartingPoint, cc.xy(2, startPointGrpIdx));
        // The centre label spans columns 4 to 6, the width taken by both coordinate fields and
        // their gap in the row below.
        startPointGrp.add(centerStartingPointLabel, cc.xyw(4, startPointGrpIdx, 3));
        startPointGrpIdx += 2;
        startPointGrp.add(customStartingPoint, cc.xy(2, startPointGrpIdx));
        startPointGrp.add(cursorStartX, cc.xy(4, startPointGrpIdx));
        startPointGrp.add(cursorStartY, cc.xy(6, startPointGrpIdx));
        startPointGrp.add(customStartingPointLabel, cc.xy(8, startPointGrpIdx));

        int submitPointsGrpIdx = 0;
        // Two-column group: the radio button, then a growing column for its label, on rows 2 and
        // 4.
        JPanel submitPointsGrp = new JPanel(new FormLayout("60dlu, default, 11px, fill:default:grow, " +
                "0px", "0px, default, 11px, default, 0px"));
        submitPointsGrp.setBorder(BorderFactory.createTitledBorder(MessageUtils
                .lookupMessage("activities.roles.cursor.submitpointsGroup.label")));
        submitPointsGrpIdx += 2;
        submitPointsGrp.add(manualCursorSubmission, cc.xy(2, submitPointsGrpIdx));
        submitPointsGrp.add(lblManualCursorSubmission, cc.xy(4, submitPointsGrpIdx));
        submitPointsGrpIdx += 2;
        submitPointsGrp.add(realTimeCursorSubmission, cc.xy(2, submitPointsGrpIdx));
        submitPointsGrp.add(lblRealTimeCursorSubmission, cc.xy(4, submitPointsGrpIdx));

        // main panel
        JPanel mainPanel = this;
        
        // The four groups are stacked in one column of this panel itself, on rows 2, 4, 6 and 8,
        // with 11px gaps between them.
        FormLayout mainPanelLayout = new FormLayout("0px, default, 0px",
                                                    "0px, default, 11px, default, 11px, default, 11px, default, 0px");
        mainPanel.setLayout(mainPanelLayout);

        int mainPanelIdx = 0;
        mainPanelIdx += 2;
        mainPanel.add(basicConfigGrp, cc.xy(2, mainPanelIdx));
        mainPanelIdx += 2;
        mainPanel.add(stepSizeGrp, cc.xy(2, mainPanelIdx));
        mainPanelIdx += 2;
        mainPanel.add(startPointGrp, cc.xy(2, mainPanelIdx));
        mainPanelIdx += 2;
        mainPanel.add(submitPointsGrp, cc.xy(2, mainPanelIdx));

        // Run once after every widget exists, so the enabled states match the loaded configuration
        // before the user acts.
        updateBasedOnNumDrops();
        updateBasedOnStepSize();
        updateBasedOnStartingPoint();
    }

    /*
     * Updates the status of certain fields based on whether the student is given any cursor drops
     * during the activity.
     */
    private void updateBasedOnNumDrops() {
        // Reads the spinner model's value rather than the editor text; with 0 drops, for example,
        // resubmission and both submission modes are disabled, and any count of 1 or more enables
        // them.
        int numDropsValue = ( (Integer) numberCursorDrops.getModel().getValue() );
        resubmitPoints.setEnabled( numDropsValue > 0 );
        manualCursorSubmission.setEnabled( numDropsValue > 0 );
        realTimeCursorSubmission.setEnabled( numDropsValue > 0 );
    }

    /*
     * Updates the status of certain fields based on the step size selection for the drops
     * during the activity.
     */
    private void updateBasedOnStepSize() {
        // Only the spinners of the selected mode are enabled: the single spinner in dependent
        // mode, the X and Y pair in independent mode.
        cursorDependentStepSize.setEnabled(dependentStepSize.isSelected());
        cursorStepSizeX.setEnabled(independentStepSize.isSelected());
        cursorStepSizeY.setEnabled(independentStepSize.isSelected());
    }

    /*
     * Updates the status of certain fields based on the starting point selection for the
     * students drop during the activity.
     */
    private void updateBasedOnStartingPoint() {
        // Custom coordinates can be edited only while the custom start is selected; with the
        // centre start both fields are disabled.
        cursorStartX.setEnabled(customStartingPoint.isSelected());
        cursorStartY.setEnabled(customStartingPoint.isSelected());
    }

    /*
     * Extracts, validates and returns the number of drops a student gets during the activity from
     * data provided on the configuration GUI.
     */
    private int getNumDropsPerStudent() throws Exception {
        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();
        try {
            // Parses the editor's text and checks it against the configuration's bounds; with
            // bounds 1 to 5, a text of 7 fails. A parse error or the range exception both lead to
            // the warning, focus on the spinner, and the same exception being rethrown.
            int numDrops = Integer.parseInt( ( (JSpinner.DefaultEditor) numberCursorDrops.getEditor() )
                    .getTextField().getText() );
            if ( ( numDrops < cursorCfg.getMinDropsPerStudent() )
                    || ( numDrops > cursorCfg.getMaxDropsPerStudent() ) ) {
                throw new RuntimeException("Out of range");
            }
            return numDrops;
        } catch ( Exception e ) {
            JOptionPane.showMessageDialog( this, MessageUtils
                    .lookupMessage("activities.invalidNumDrops.text"), MessageUtils
                    .lookupMessage("activities.invalidNumDrops.title"), JOptionPane.WARNING_MESSAGE);
            numberCursorDrops.requestFocusInWindow();
            throw e;
        }
    }

    /*
     * Extracts, validates and returns the starting point x of the students drop during the
     * activity from data provided on the configuration GUI.
     */
    private double getStartPositionX() throws Exception {
        try {
            // A parse failure is tolerated while the centre start is chosen, in which case the
            // stored X is returned; with a custom start the warning is shown, focus goes to the X
            // field and the exception is rethrown.
            double startX = Double.parseDouble( cursorStartX.getText() );
            return startX;
        } catch ( Exception e ) {
            if ( !customStartingPoint.isSelected() ) {
                return activityData.getActivityConfiguration().getCursorConfiguration().getCursorStartPositionX();
            } else {
                JOptionPane.showMessageDialog( this, MessageUtils
                        .lookupMessage("activities.invalidCursorXStart.text"), MessageUtils
                        .lookupMessage("activities.invalidCursorXStart.title"), JOptionPane.WARNING_MESSAGE);
                cursorStartY.requestFocusInWindow();
                cursorStartX.requestFocusInWindow();
                throw e;
            }
        }
    }

    /*
     * Extracts, validates and returns the starting point y of the students drop during the
     * activity from data provided on the configuration GUI.
     */
    private double getStartPositionY() throws Exception {
        try {
            // Same as the X case: the stored Y is returned when the centre start is chosen,
            // otherwise the warning is shown, focus goes to the Y field and the exception is
            // rethrown.
            double startY = Double.parseDouble( cursorStartY.getText() );
            return startY;
        } catch ( Exception e ) {
            if ( !customStartingPoint.isSelected() ) {
                return activityData.getActivityConfiguration().getCursorConfiguration().getCursorStartPositionY();
            } else {
                JOptionPane.showMessageDialog( this, MessageUtils
                        .lookupMessage("activities.invalidCursorYStart.text"), MessageUtils
                        .lookupMessage("activities.invalidCursorYStart.title"), JOptionPane.WARNING_MESSAGE);
                cursorStartY.requestFocusInWindow();
                throw e;
            }
        }
    }

    /*
     * Extracts, validates and returns the dependent step size.
     */
    private double getStepSize() throws Exception {
        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();
        // Bounds come from the configuration, the same ones used to clamp and build this spinner
        // in initUI.
        return getStepSize(cursorDependentStepSize, cursorCfg.getMinDependentCursorStepSize(), cursorCfg.getMaxDependentCursorStepSize());
    }

    /*
     * Extracts, validates and returns the step size on the x axis.
     */
    private double getStepSizeX() throws Exception {
        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();
        return getStepSize(cursorStepSizeX, cursorCfg.getMinXCursorStepSize(), cursorCfg.getMaxXCursorStepSize());
    }

    /*
     * Extracts, validates and returns the step size on the y axis.
     */
    private double getStepSizeY() throws Exception {
        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();
        return getStepSize(cursorStepSizeY, cursorCfg.getMinYCursorStepSize(), cursorCfg.getMaxYCursorStepSize());
    }

    /*
     * Extracts, validates and returns step size defined on the provided spinner, according to the
     * min and max bounds provided.
     */
    private double getStepSize( JSpinner stepSizeComponent, double minValue, double maxValue ) throws Exception {
        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();
        try {
            // Commas are removed before parsing, so text such as 1,234.5 becomes 1234.5 and is
            // then range-checked; with bounds 0.1 to 10 it fails as out of range.
            double stepSize = Double.parseDouble( ( (JSpinner.DefaultEditor) stepSizeComponent.getEditor() )
                    .getTextField().getText().replaceAll(",", "") );
            if ( ( stepSize < minValue ) || ( stepSize > maxValue ) ) {
                throw new RuntimeException("Out of range");
            }
            return stepSize;
        } catch ( Exception e ) {
            // A bad value is excused, and the stored value returned, only for the spinner of the
            // mode not in use: the dependent spinner while independent mode is selected, or the X
            // or Y spinner while dependent mode is selected. Any other failure falls through to
            // the warning.
            if ( stepSizeComponent == cursorDependentStepSize ) {
                if ( !dependentStepSize.isSelected() ) {
                    return cursorCfg.getDependentCursorStepSize();
                }
            } else if ( stepSizeComponent == cursorStepSizeX ) {
                if ( dependentStepSize.isSelected() ) {
                    return cursorCfg.getCursorXStepSize();
                }
            } else if ( stepSizeComponent == cursorStepSizeY ) {
                if ( dependentStepSize.isSelected() ) {
                    return cursorCfg.getCursorYStepSize();
                }
            }
            ( (JSpinner.NumberEditor) stepSizeComponent.getEditor() ).getTextField().requestFocus();
            // Both bounds are rendered with a Double DefaultNumberFormatter and inserted into the
            // warning text, then the original exception is rethrown so the caller stops.
            DefaultNumberFormatter dnf = new DefaultNumberFormatter(Double.class);
            String minValueStr = dnf.valueToString( new Double( minValue ) );
            String maxValueStr = dnf.valueToString( new Double( maxValue ) );
            JOptionPane.showMessageDialog( this, MessageUtils.formatMessage(
                    "activities.invalidCursorStepSize.text", minValueStr, maxValueStr ), MessageUtils
                    .lookupMessage("activities.invalidCursorStepSize.title"), JOptionPane.WARNING_MESSAGE);
            throw e;
        }
    }

    /*
     * Extracts, validates and returns the X list name defined on the GUI.
     */
    private String getXListName() throws Exception {
        try {
            // Any exception from getListName reaches the caller unchanged.
            return getListName( xCursorListName );
        } catch ( Exception e ) {
            throw e;
        }
    }

    /*
     * Extracts, validates and returns the Y list name defined on the GUI.
     */
    private String getYListName() throws Exception {
        try {
            // Any exception from getListName reaches the caller unchanged, as for X.
            return getListName( yCursorListName );
        } catch ( Exception e ) {
            throw e;
        }
    }

    /*
     * Verifies that the X and Y list names differ from each other.
     */
    private boolean ensureUniqueListNames() throws Exception {
        // Both names are fetched again through their getters, so either one's exception ends the
        // check before the comparison.
        String x = getXListName();
        String y = getYListName();
        // String.equals is case-sensitive; two names that are both L1 trigger the warning, focus
        // the X spinner and throw, so isDataValid returns false.
        if ( x.equals( y ) ) {
            JOptionPane.showMessageDialog( this, MessageUtils
                    .lookupMessage("warning.duplicatedCursorList.text"), MessageUtils
                    .lookupMessage("warning.duplicatedCursorList.title"), JOptionPane.WARNING_MESSAGE);
            xCursorListName.requestFocusInWindow();
            throw new RuntimeException("Out of range");
        }
        return true;
    }

    ////
    // ActionListener Interface
    ////

    /*
     * Called when user changes a selection in a field that requires other fields to be updated.
     */
    public void actionPerformed( ActionEvent ae ) {
        // Both update methods run whichever radio button fired, since each only reads the current
        // selections.
        updateBasedOnStepSize();
        updateBasedOnStartingPoint();
    }

    ////
    // Callback Methods
    ////

    @Override
    protected boolean isDataValid() {
        // Getters run in on-screen order; the first one that throws has already shown its own
        // warning, so here the exception only becomes false. The list names are fetched again
        // inside ensureUniqueListNames.
        try {
            getNumDropsPerStudent();
            getStepSize();
            getStepSizeX();
            getStepSizeY();
            getStartPositionX();
            getStartPositionY();
            getXListName();
            getYListName();
            ensureUniqueListNames();
            return true;
        } catch ( Exception ex ) {
            return false;
        }
    }

    @Override
    public boolean ok() {
        // Validation runs before any setter, so rejected input leaves the configuration unchanged.
        if ( !isDataValid() ) {
            return false;
        }

        CursorConfiguration cursorCfg = activityData.getActivityConfiguration().getCursorConfiguration();
        // The editor text fields are fetched so each field's raw text can be stored beside its
        // parsed value.
        JTextField xStepSizeText = ( (JSpinner.NumberEditor) cursorDependentStepSize.getEditor() ).getTextField();
        JTextField xStepSizeXText = ( (JSpinner.NumberEditor) cursorStepSizeX.getEditor() ).getTextField();
        JTextField xStepSizeYText = ( (JSpinner.NumberEditor) cursorStepSizeY.getEditor() ).getTextField();
        JTextField cursorStartXText = cursorStartX;
        JTextField cursorStartYText = cursorStartY;
        try {
            // The getters run again here to produce the values to store; if one throws after
            // earlier setters have run, the outer catch returns false and the values already
            // written remain.
            cursorCfg.setNumDropsPerStudent( getNumDropsPerStudent() );
            cursorCfg.setViewingCoordPairs( viewCoordPairs.isSelected() );
            cursorCfg.setResubmitPoints( resubmitPoints.isSelected() );
            cursorCfg.setManualSubmission( manualCursorSubmission.isSelected() );
            cursorCfg.setSendBackgroundImage( sendBackgroundImage.isSelected() );
            cursorCfg.setDependentStepSize( dependentStepSize.isSelected() );
            // An IllegalArgumentException here skips the rest of this pair and writing goes on
            // with the next field; the string and the number are stored even for the step-size
            // mode not in use.
            try {
                cursorCfg.setDependentCursorStepSizeString( xStepSizeText.getText() );
                cursorCfg.setDependentCursorStepSize( getStepSize() );
            } catch ( IllegalArgumentException ex ) {
                // ignore
            }
            try {
                cursorCfg.setCursorXStepSizeString( xStepSizeXText.getText() );
                cursorCfg.setCursorXStepSize( getStepSizeX() );
            } catch ( IllegalArgumentException ex ) {
                // ignore
            }
            try {
                cursorCfg.setCursorYStepSizeString( xStepSizeYText.getText() );
                cursorCfg.setCursorYStepSize( getStepSizeY() );
            } catch ( IllegalArgumentException ex ) {
                // ignore
            }
            cursorCfg.setStartAtScreenCenter( centerStartingPoint.isSelected() );
            try {
                cursorCfg.setCursorStartPositionXString( cursorStartXText.getText() );
                cursorCfg.setCursorStartPositionYString( cursorStartYText.getText() );
                // Both coordinates are stored together; with the centre start selected, an
                // unparsable field yields the previously stored coordinate.
                cursorCfg.setCursorStartPosition( getStartPositionX(), getStartPositionY() );
            } catch ( IllegalArgumentException ex ) {
                // ignore
            }
            // List names are written last, each fetched again through its getter.
            cursorCfg.setXListName( getXListName() );
            cursorCfg.setYListName( getYListName() );

            return true;
        } catch ( Exception ex ) {
            return false;
        }
    }

    ////
    // Helper Classes
    ////

    /**
     * A SpinnerNumberModel that returns its bound instead of null when stepping past the limits.
     */
    @SuppressWarnings("serial")
    private class MinMaxSpinnerNumberModel extends SpinnerNumberModel {

        /**
         * The bounds are kept as given so the arrow methods can return them unchanged.
         */
        private Number minNumber;
        private Number maxNumber;

        public MinMaxSpinnerNumberModel( Number value, Number minimum, Number maximum, Number stepSize ) {
            // The superclass constructor rejects a value outside the bounds, which is why initUI
            // clamps each value before building this model.
            super( value, (Comparable) minimum, (Comparable) maximum, stepSize );
            minNumber = minimum;
            maxNumber = maximum;
        }

        @Override
        public Object getNextValue() {
            // SpinnerNumberModel returns null when value plus step passes the maximum; returning
            // the maximum lets the spinner settle there. With value 9.5, step 1 and maximum 10 the
            // next value is 10, where null would have left it at 9.5.
            if ( super.getNextValue() == null ) {
                // - Stay at the maximum
                return maxNumber;
            }
            return super.getNextValue();
        }

        @Override
        public Object getPreviousValue() {
            // Mirror of getNextValue: with value 0.3, step 0.5 and minimum 0.1, the previous value
            // is 0.1 instead of null.
            if ( super.getPreviousValue() == null ) {
                // - Stay at the minimum
                return minNumber;
            }
            return super.getPreviousValue();
        }

        @Override
        public void setMinimum( Comparable minValue ) {
            // The bounds are fixed after construction; both setters throw, so minNumber and
            // maxNumber cannot fall out of step with the superclass bounds.
            throw new IllegalArgumentException("Changing minimum not allowed");
        }

        @Override
        public void setMaximum( Comparable maxValue ) {
            throw new IllegalArgumentException("Changing minimum not allowed");
        }
        
    }

} // Class CursorActivityConfigurationPanel
