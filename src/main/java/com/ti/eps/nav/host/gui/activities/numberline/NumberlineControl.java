/*
 * Builds the numberline activity's control panel: a scrollable list of entries, a point graph
 * above a ruler, and an editor row with step and tics fields and a guide checkbox. The fields are
 * loaded from the numberline configuration of the shared activity data. Edits go back through one
 * input verifier, which writes a value to the configuration only if the configuration accepts it.
 * When the configuration changes while the activity type is numberline, this panel, the ruler, the
 * list and the point graph each reload from it. The constructor must build the components before
 * registering listeners, because the listener setup uses every one of them.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.InsertCharAction;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationAdapter;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.FractionToolbar;
import com.ti.eps.nav.host.gui.utilities.ColorisingBorder;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Control panel of the numberline activity.
 */
public class NumberlineControl extends JPanel {

    /**
     * Taken from NumberlineModel.getInstance() and handed to the ruler and list; the point graph
     * is registered as its listener.
     */
    private final NumberlineModel model;

    NumberlineList list;
    PointGraph pointGraph;

    /**
     * Its min and max editors share this panel's verifier and focus-transfer listener, so they are
     * validated together with step and tics.
     */
    NumberlineRuler ruler;
    
    private NumberlineNumberEditor step;
    private NumberlineNumberEditor tics;
    private JCheckBox showGuide;

    private int guideX;
    /**
     * Builds the panel and registers its listeners.
     */
    public NumberlineControl() {
        model = NumberlineModel.getInstance();
        // Order matters: initUI creates step, tics, ruler, list and pointGraph, and addListeners
        // dereferences all of them.
        initUI();
        addListeners();
    }

    /**
     * Looked up on every call rather than cached, so it always reflects whatever configuration the
     * activity data holds at that moment.
     */
    private NumberlineConfiguration getConfig() {
        return Activities.getInstance().getActivityData().getActivityConfiguration().getNumberlineConfiguration();
    }

    private void addListeners() {

        final ActivityData aData = Activities.getInstance().getActivityData();
        aData.getActivityConfiguration().addActivityConfigurationListener(new ActivityConfigurationAdapter() {
            @Override
            public void activityConfigurationChanged(ActivityConfigurationEvent event) {
                // Configuration changes made while another activity type is active are ignored
                // here.
                if (aData.getActivityConfiguration().getActivityType() == ActivityType.NUMBERLINE) {
                    updateFromConfig();
                    ruler.updateFromConfig();
                    list.updateFromConfig();
                    pointGraph.updateFromConfig();
                }
            }
        });

        showGuide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The checkbox writes straight to the configuration; it has no input verifier.
                getConfig().setShowGuide(showGuide.isSelected());
            }
        });

        // Pressing Enter in an editor moves focus onward, and leaving the field makes Swing run
        // its input verifier, which commits or rejects the value.
        ActionListener transferFocusListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ((Component) event.getSource()).transferFocus();
            }
        };

        step.addActionListener(transferFocusListener);
        tics.addActionListener(transferFocusListener);
        ruler.min.addActionListener(transferFocusListener);
        ruler.max.addActionListener(transferFocusListener);

        model.addListener(pointGraph);

        list.addListeners();
    }

    private void initUI() {

        setLayout(new BorderLayout());
        setFont(GuiUtils.scaleFont(getFont(), Activities.getFontScale()));

        // One verifier serves step, tics, ruler.min and ruler.max; verify tells them apart by
        // object identity.
        ConfigVerifier verifier = new ConfigVerifier();

        step = new NumberlineNumberEditor(6);
        tics = new NumberlineNumberEditor(6);
        showGuide = new JCheckBox(MessageUtils.lookupMessage("activities.numberline.showGuide.label"));

        step.setInputVerifier(verifier);
        tics.setInputVerifier(verifier);

        // Pinning the maximum to the preferred size stops BoxLayout from stretching the editors
        // across the row.
        step.setMaximumSize(step.getPreferredSize());
        tics.setMaximumSize(tics.getPreferredSize());

        // Only touches step, tics and showGuide, which already exist; the ruler, list and graph
        // are created below and reload themselves from the listener.
        updateFromConfig(); // set fields from config

        final JLabel stepLabel = new JLabel(MessageUtils.lookupMessage("activities.numberline.step.label"));
        JLabel ticsLabel = new JLabel(MessageUtils.lookupMessage("activities.numberline.tics.label"));

        JPanel editorPanel = new JPanel();

        // use box layout instead of the default flow layout
        editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.X_AXIS));

        JPanel southPanel = new JPanel(new BorderLayout());
        JPanel rulerPanel = new JPanel(new BorderLayout());

        // The ruler must exist first because both the list and the point graph are built around
        // it.
        ruler = new NumberlineRuler(model);

        list = new NumberlineList(model, ruler);
        list.setFocusable(false);
        ruler.min.setInputVerifier(verifier);
        ruler.max.setInputVerifier(verifier);

        ruler.setFont(getFont());

        editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ActionManager actionManager = Application.getInstance().getActionManager();
        // The cast fails with ClassCastException if the action manager returns anything other than
        // an InsertCharAction under this name.
        InsertCharAction unitAction = (InsertCharAction) actionManager.getAction("ActivitiesInsertUnitAction");
        step.addFocusListener(unitAction);
        tics.addFocusListener(unitAction);

        InsertCharAction fractionBarAction = (InsertCharAction) actionManager
                .getAction("ActivitiesInsertFractionBarAction");
        step.addFocusListener(fractionBarAction);
        tics.addFocusListener(fractionBarAction);

        step.setFocusable(true);
        tics.setFocusable(true);
        showGuide.setFocusable(true);

        FractionToolbar toolbar = new FractionToolbar();
        toolbar.setMaximumSize(toolbar.getPreferredSize());
        editorPanel.add(toolbar);

        editorPanel.add(Box.createHorizontalStrut(10));

        editorPanel.add(stepLabel);
        editorPanel.add(step);

        editorPanel.add(Box.createHorizontalStrut(10));

        editorPanel.add(ticsLabel);
        editorPanel.add(tics);

        // Glue takes the spare width, which pushes the checkbox to the right edge.
        editorPanel.add(Box.createHorizontalGlue());
        editorPanel.add(showGuide);

        JScrollPane scrollPane = new JScrollPane(list);
        // With horizontal scrolling disabled, the list's width follows the viewport and only
        // vertical scrolling remains.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        pointGraph = new PointGraph(ruler);

        rulerPanel.add(pointGraph, BorderLayout.NORTH);
        rulerPanel.add(ruler, BorderLayout.SOUTH);

        southPanel.add(rulerPanel, BorderLayout.NORTH);
        southPanel.add(editorPanel, BorderLayout.SOUTH);

        add(scrollPane, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }


    /**
     * Pushes configuration values into the fields without running the verifier.
     */
    private void updateFromConfig() {
        step.setNumber(getConfig().getStep());
        tics.setNumber(getConfig().getTics());
        showGuide.setSelected(getConfig().getShowGuide());
    }

    /**
     * Validates edits of the numberline values. Editing is cancelled if values are invalid and a message
     * is displayed to the user about what is wrong with the values. If values are valid, config property values are
     * updated accordingly.
     */
    private class ConfigVerifier extends InputVerifier {

        private String fixUnicode(String text) {
            if (text == null) return null;
            return text.replace('\u2423', ' ').replace('\uF01e', '/');
        }

        @Override
        public boolean verify(JComponent component) {
            // Stays false unless a branch accepts the value, which routes the component into the
            // error path below.
            boolean valid = false;
            String title = null;
            String message = null;
            JComponent other = null;

            NumberlineConfiguration config = getConfig();

            if (component == step) {
                if (config.verifyStep(step.getNumber())) {
                    config.setStep(step.getNumber());
                    valid = true;
                }
                else {
                    title = MessageUtils.lookupMessage("activities.invalidNumberlineStep.title");
                    // The message shows the configured range width as a double; for example, min 0
                    // and max 10 give 10.0.
                    message = MessageUtils.formatMessage("activities.invalidNumberlineStep.text",
                            fixUnicode(step.getText()),
                            config.getMax().doubleValue() - config.getMin().doubleValue());
                }
            }
            else if (component == tics) {
                if (config.verifyTics(tics.getNumber())) {
                    config.setTics(tics.getNumber());
                    valid = true;
                }
                else {
                    title = MessageUtils.lookupMessage("activities.invalidNumberlineTics.title");
                    message = MessageUtils.formatMessage("activities.invalidNumberlineTics.text", fixUnicode(tics.getText()));
                }
            }
            else if (config.verifyMinMax(ruler.min.getNumber(), ruler.max.getNumber())) {
                // The new max is read before setMin so the typed value is kept even if a
                // configuration-change listener refreshes the ruler's editors between the two
                // setters.
                MathNumber newMax = ruler.max.getNumber();
                config.setMin(ruler.min.getNumber());
                config.setMax(newMax);
                valid = true;
                // The new range may no longer fit the current step. The min/max edit is still
                // accepted, but step is marked and the beep sounds; the step value itself is left
                // unchanged.
                if (!config.verifyStep(config.getStep())) {
                    other = step;
                }
            }
            else if (component == ruler.min) {
                // Reached only when the pair is invalid and min was the edited field; the message
                // quotes the current configured max.
                title = MessageUtils.lookupMessage("activities.invalidNumberlineMin.title");
                message = MessageUtils.formatMessage("activities.invalidNumberlineMin.text", fixUnicode(ruler.min.getText()), config.getMax());
            }
            else {
                title = MessageUtils.lookupMessage("activities.invalidNumberlineMax.title");
                message = MessageUtils.formatMessage("activities.invalidNumberlineMax.text", fixUnicode(ruler.max.getText()), config.getMin());
            }

            if (other != null) {
                Toolkit.getDefaultToolkit().beep();
                other.setBorder(new ColorisingBorder(other.getBorder(), Color.RED));
            }

            // Returning false keeps focus in the field. The red border wraps the existing one, and
            // selecting all the text lets the user retype it at once.
            if (!valid) {
                // Mark the component and show an error message
                Toolkit.getDefaultToolkit().beep();
                component.setBorder(new ColorisingBorder(component.getBorder(), Color.RED));
                JOptionPane.showMessageDialog(Activities.getFrame(), message, title, JOptionPane.ERROR_MESSAGE);

                // Highlight text
                if (component instanceof JTextComponent) {
                    ((JTextComponent) component).selectAll();
                }
            }
            else if (component == ruler.min || component == ruler.max) {
                // Both borders are reset because the pair was validated together, which also
                // clears a red mark left on the other field by an earlier failure.
                ruler.min.setBorder(UIManager.getBorder("TextField.border"));
                ruler.max.setBorder(UIManager.getBorder("TextField.border"));
            }
            else {
                // Restores the plain look-and-feel border, dropping any red ColorisingBorder
                // wrapper. A step flagged by a min/max change is cleared only when step itself
                // next verifies successfully.
                component.setBorder(UIManager.getBorder("TextField.border"));
            }

            return valid;
        }
    }
}
