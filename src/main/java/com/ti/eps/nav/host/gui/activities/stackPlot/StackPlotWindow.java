package com.ti.eps.nav.host.gui.activities.stackPlot;

import com.ti.eps.calc.fixedPoint.math.FixedPointNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.ActivityDataListener;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.utilities.stackPlot.DefaultStackPlotModel;
import com.ti.eps.nav.host.gui.utilities.stackPlot.PlotIndicator;
import com.ti.eps.nav.host.gui.utilities.stackPlot.StackPlot;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A window with the stack plot of one list of the activity: the values of the showing tuples of
 * a tuple group in that list. The plot type and the window (min, max and bin width) can be
 * changed below the plot; the plot follows every change of the activity data.
 */
public class StackPlotWindow extends JFrame implements ActivityDataListener {

    private final ListModel model = new ListModel();
    private final StackPlot stackPlot = new StackPlot(model);
    private final JTextField minField = new JTextField(5);
    private final JTextField maxField = new JTextField(5);
    private final JTextField intervalField = new JTextField(5);
    /**
     * tupleGroup and listName stay null until set, and the plot stays empty until both are set.
     */
    private TupleGroup tupleGroup;
    private String listName;

    StackPlotWindow() {
        super(MessageUtils.lookupMessage("action.showStackPlot.text"));
        stackPlot.setPlotIndicator(new PlotIndicator(ActivityCenterSettings.getDefaultStudentColor()));

        final JComboBox plotTypes = new JComboBox(StackPlot.PlotType.values());
        // Listening first: the plot shows its first card until setPlotType is called.
        plotTypes.addActionListener(e -> stackPlot.setPlotType((StackPlot.PlotType) plotTypes.getSelectedItem()));
        plotTypes.setSelectedItem(stackPlot.getPlotType());

        ActionListener applyWindow = e -> applyWindow();
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(plotTypes);
        addField(controls, "activities.graphSettings.xMin.label", minField, applyWindow);
        addField(controls, "activities.graphSettings.xMax.label", maxField, applyWindow);
        addField(controls, "activities.graphSettings.xScl.label", intervalField, applyWindow);
        // Fills the fields with the model's starting window before any list is plotted.
        showWindow();

        getContentPane().add(stackPlot, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(Activities.getFrame());
        // Registered here and removed only in dispose, which DISPOSE_ON_CLOSE calls when the
        // window is closed.
        Activities.getInstance().getActivityData().addActivityDataListener(this);
    }

    private static void addField(JPanel panel, String labelKey, JTextField field, ActionListener listener) {
        panel.add(new JLabel(MessageUtils.lookupMessage(labelKey)));
        panel.add(field);
        field.addActionListener(listener);
    }

    /**
     * Only the values are read again. The window (min, max, width) is not refitted; only setList
     * fits it.
     */
    public void setTupleGroup(TupleGroup tupleGroup) {
        this.tupleGroup = tupleGroup;
        model.refresh();
    }

    /**
     * Plots the list <code>listName</code> and fits the window to its values in steps of 1: from
     * the floor of the smallest to one above the floor of the largest.
     */
    public void setList(String listName) {
        this.listName = listName;
        setTitle(MessageUtils.lookupMessage("action.showStackPlot.text") + " - " + listName);
        model.refresh();
        // The list refresh just built; refresh swaps in a new list, so this one is not changed
        // later.
        List<MathNumber> values = model.values;
        if (!values.isEmpty()) {
            // Starting at the extremes lets the first value set both min and max.
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (MathNumber value : values) {
                min = Math.min(min, value.doubleValue());
                max = Math.max(max, value.doubleValue());
            }
            // For example, values 2.5 and 7.2 give a window from 2 to 8 with width 1; -1.5 gives a
            // minimum of -2.
            model.setupFrequency(new FixedPointNumber(Math.floor(min)), new FixedPointNumber(Math.floor(max) + 1),
                    new FixedPointNumber(1.0));
            showWindow();
        }
    }

    /** Sets the model's window from the fields; a value that does not parse only beeps. */
    private void applyWindow() {
        // If any field fails to parse, setupFrequency is never called and the model keeps its
        // window.
        try {
            model.setupFrequency(new FixedPointNumber(minField.getText().trim()),
                    new FixedPointNumber(maxField.getText().trim()), new FixedPointNumber(intervalField.getText().trim()));
        } catch (RuntimeException e) {
            Toolkit.getDefaultToolkit().beep();
        }
        // This also runs after a beep, so the fields show the model's window again.
        showWindow();
    }

    /** Shows the window the model settled on, which may differ from what was typed. */
    private void showWindow() {
        minField.setText(model.getMinFreqVal().toString());
        maxField.setText(model.getMaxFreqVal().toString());
        intervalField.setText(model.getFreqScale().toString());
    }

    @Override
    public void dispose() {
        Activities.getInstance().getActivityData().removeActivityDataListener(this);
        super.dispose();
    }

    public void activityDataChanged(ActivityDataEvent event) {
        // Listeners may be called off the event thread; refresh and the plot update run on it.
        SwingUtilities.invokeLater(() -> model.refresh());
    }

    public void activityTupleGroupsChanged(ActivityDataEvent event) {
        SwingUtilities.invokeLater(() -> model.refresh());
    }

    public void teacherMaskingChanged(ActivityDataEvent event) {
    }

    public void activityDataCleared(ActivityDataEvent event) {
        SwingUtilities.invokeLater(() -> model.refresh());
    }

    public void xEntryVisibleChanged(ActivityDataEvent event) {
    }

    /**
     * The values of the plotted list; refresh reads them again from the activity data.
     */
    private class ListModel extends DefaultStackPlotModel {
        private List<MathNumber> values = new ArrayList<MathNumber>();

        @Override
        protected List getModelData() {
            return values;
        }

        void refresh() {
            List<MathNumber> newValues = new ArrayList<MathNumber>();
            if (tupleGroup != null && listName != null) {
                ActivityData activityData = Activities.getInstance().getActivityData();
                List tuples = activityData.getUserTuples(tupleGroup, false);
                if (tuples != null) {
                    // Iterates a copy so the loop does not walk the activity data's own list while
                    // it changes.
                    for (Object o : new ArrayList<Object>(tuples)) {
                        UserTuple tuple = (UserTuple) o;
                        MathNumber value = tuple.getValue(listName);
                        // Hidden tuples, tuples without this list and NaN values are left out of
                        // the plot.
                        if (tuple.isShowing() && value != null && !value.isNaN()) {
                            newValues.add(value);
                        }
                    }
                }
            }
            values = newValues;
            // Must follow the swap of values so the plot reads the new list.
            dataModelChanged();
        }
    }
}
