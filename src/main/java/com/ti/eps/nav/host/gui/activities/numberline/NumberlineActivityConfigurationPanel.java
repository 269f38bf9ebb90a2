/*
 * Builds a form of five labelled editors (prompt, activity type, number of marks, resubmit, allow
 * view) filled from the activity's number line configuration. ok() first runs isDataValid(), then
 * copies each editor's value into that configuration. getConfig() looks the configuration up
 * through the activity data on every call instead of keeping it, so ok() writes into whichever
 * configuration the activity data holds at that moment.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.dialogs.ActivityConfigurationPanel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits what the students do in a number line activity: mark points or enter expressions, how
 * many, the prompt expression and whether they may resubmit and view the class's answers. The
 * range, ticks and step are edited under the number line itself. Nothing is written back until
 * ok().
 */
public class NumberlineActivityConfigurationPanel extends ActivityConfigurationPanel {

    /** The count of marks goes to the calculators in one byte. */
    private static final int MAX_MARKS = 255;

    /**
     * These editors keep the user's changes apart from the configuration until ok() copies them
     * over.
     */
    private NumberlineEquationEditor prompt;
    private JComboBox type;
    private JSpinner numberOfMarks;
    private JCheckBox resubmit;
    private JCheckBox allowView;

    public NumberlineActivityConfigurationPanel(ActivityData activityData) {
        super(MessageUtils.lookupMessage("activities.numberlineConfigDialog.title.label"), activityData);
        initUI();
    }

    private NumberlineConfiguration getConfig() {
        return activityData.getActivityConfiguration().getNumberlineConfiguration();
    }

    private void initUI() {
        final NumberlineConfiguration config = getConfig();
        prompt = new NumberlineEquationEditor(config.getPrompt(), 15);
        type = new JComboBox(NumberlineConfiguration.Type.values());
        // The renderer shows MARK_POINTS with the markPoints message and every other value with
        // the enterExpressions message, so a new Type constant would appear under the expressions
        // label.
        type.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setText(MessageUtils.lookupMessage("activities.roles.numberline."
                        + (value == NumberlineConfiguration.Type.MARK_POINTS ? "markPoints" : "enterExpressions") + ".label"));
                return this;
            }
        });
        type.setSelectedItem(config.getType());
        // The spinner allows 1 to MAX_MARKS in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if the stored count lies outside that range.
        numberOfMarks = new JSpinner(new SpinnerNumberModel(config.getNumberOfMarks(), 1, MAX_MARKS, 1));
        resubmit = new JCheckBox();
        resubmit.setSelected(config.getResubmit());
        allowView = new JCheckBox();
        allowView.setSelected(config.getAllowView());

        final CellConstraints cc = new CellConstraints();
        // Labels go right-aligned in column 2 and editors in column 4, which takes the spare
        // width; content rows are 2, 4, 6, 8 and 10, with 11px gaps between them.
        final JPanel settings = new JPanel(new FormLayout("11px, right:default, 11px, fill:default:grow, 0px",
                "0px, default, 11px, default, 11px, default, 11px, default, 11px, default, 0px"));
        settings.setBorder(BorderFactory.createTitledBorder(
                MessageUtils.lookupMessage("activities.roles.numberline.mainsettings.label")));
        // Each call adds 2 before the row is used, giving rows 2 to 10 to match the row spec; a
        // sixth row would need two more entries in that spec.
        int row = 0;
        addRow(settings, cc, row += 2, "prompt", prompt);
        addRow(settings, cc, row += 2, "type", type);
        addRow(settings, cc, row += 2, "numberOfMarks", numberOfMarks);
        addRow(settings, cc, row += 2, "resubmit", resubmit);
        addRow(settings, cc, row += 2, "allowView", allowView);

        setLayout(new FormLayout("0px, default, 0px", "0px, default, 0px"));
        add(settings, cc.xy(2, 2));
    }

    /**
     * The label text comes from the key "activities.roles.numberline." + key + ".label", so each
     * key passed in needs such a message.
     */
    private static void addRow(JPanel panel, CellConstraints cc, int row, String key, Component editor) {
        final JLabel label = new JLabel(MessageUtils.lookupMessage("activities.roles.numberline." + key + ".label"));
        panel.add(label, cc.xy(2, row));
        panel.add(editor, cc.xy(4, row));
    }

    /**
     * The prompt goes to the calculators as an expression, so it must be one (or empty).
     */
    @Override
    protected boolean isDataValid() {
        final NumberlineEquation equation = prompt.getEquation();
        if (!equation.isValid()) {
            // The message gets getErrorIndex() + 1, so an error at index 0 is reported as position
            // 1.
            JOptionPane.showMessageDialog(this,
                    MessageUtils.formatMessage("activities.invalidEquationEntry.text", equation.getErrorIndex() + 1),
                    MessageUtils.lookupMessage("activities.invalidEquationEntry.title"),
                    JOptionPane.ERROR_MESSAGE);
            // Focus goes back to the prompt so the user can correct it right away.
            prompt.requestFocusInWindow();
            return false;
        }
        return true;
    }

    @Override
    public boolean ok() {
        // If validation fails, the configuration is left untouched.
        if (!isDataValid()) {
            return false;
        }
        // Each setter runs the configuration's change callback, so one successful ok() sends five
        // notifications, one per setter.
        final NumberlineConfiguration config = getConfig();
        config.setPrompt(prompt.getText());
        config.setType((NumberlineConfiguration.Type) type.getSelectedItem());
        // The spinner model was built from int arguments, so its value is an Integer.
        config.setNumberOfMarks(((Integer) numberOfMarks.getValue()).intValue());
        config.setResubmit(resubmit.isSelected());
        config.setAllowView(allowView.isSelected());
        return true;
    }
}
