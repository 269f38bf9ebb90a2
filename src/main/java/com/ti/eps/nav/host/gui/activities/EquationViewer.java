package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel that holds the editors for the user equations.
 */
class EquationViewer extends JPanel implements ActivityDataListener {

    //constructor parameters
    private final Activities activities;//app state

    /**
     * Default constructor sets up display state. Registers to get messages when the activity data changes.
     *
     * @param activities needed to access the state of the application
     */
    EquationViewer(Activities activities) {
        this.activities = activities;
        initUI();
        addListeners();
    }

    /**
     * Callback that notifies the equation viewer that the underlying model's data has changed and the GUI
     * needs to update accordingly.
     *
     * @param e the event
     */
    public void activityDataChanged(ActivityDataEvent e) {
        EquationUpdater runnable = new EquationUpdater(e);

        // Listener calls may arrive off the event dispatch thread, so Swing work runs inline only
        // when already on it and is queued otherwise.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Callback that notifies the equation viewer that the underlying model's tuple groups have changed.
     * Nothing to do here.
     *
     * @param e the event
     */
    public void activityTupleGroupsChanged(ActivityDataEvent e) {
    }

    /**
     * Performs a GUI update based on a change in the underlying model's data.
     */
    private class EquationUpdater implements Runnable {

        private final ActivityDataEvent event; //what changed

        /**
         * Constructs an equation-updating task with the specified event.
         */
        private EquationUpdater(ActivityDataEvent event) {
            this.event = event;
        }

        /**
         * Lets each changed equation's policy update the equation panel.
         */
        public void run() {
            if (event.getEquations() != null) {
                for (int i = 0; i < event.getEquations().length; i++) {
                    // Each equation's own policy decides how the panel changes; a null equation
                    // array means nothing to update, but a null element or policy would throw
                    // here.
                    event.getEquations()[i].getPolicy().updateEquationPanel(event.getEquations()[i], getEquationPanel());
                }
            }
        }
    }

    /**
     * Returns the panel that holds the equation editors, which is this viewer.
     *
     * @return the equation panel
     */
    private EquationViewer getEquationPanel() {
        return this;
    }

    /**
     * Creates the user interface for entering an equation.
     *
     * @param equation the Object that the GUI component is responsible for
     * @return the component to add to your interface
     */
    EquationEditor createEquation(UserEquation equation) {
        return new EquationEditor(equation);
    }

    /**
     * The graphical editor for a given UserEquation.
     */
    class EquationEditor extends JPanel {

        private UserEquation equation;
        private JCheckBox showEquationCheckBox;
        private JLabel equationLabel;
        private EquationTextField equationTextField;
        private AttributesButton attributesButton;
        private AttributeViewer attributeViewer;//popped up when the attributesButton is hit

        /**
         * Constructs the representation of the equation to display on the GUI.
         *
         * @param equation the equation to edit
         */
        private EquationEditor(UserEquation equation) {
            setEquation(equation);
            initUI(equation);
        }

        /**
         * lazy init
         */
        private AttributeViewer getAttributeViewer() {
            if (attributeViewer == null) {
                attributeViewer = new AttributeViewer();
            }
            return attributeViewer;
        }

        private void initUI(final UserEquation equation) {
            showEquationCheckBox = new JCheckBox();
            showEquationCheckBox.setSelected(equation.isShowing());
            showEquationCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    // Reads the field rather than the constructor argument so a later setEquation
                    // call retargets this listener.
                    EquationEditor.this.equation.setShowing(ie.getStateChange() == ItemEvent.SELECTED);
                }
            });

            attributesButton = new AttributesButton();
            attributesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The dialog is modal, so showViewer blocks until closed; values are copied
                    // back only on OK.
                    if (getAttributeViewer().showViewer(EquationEditor.this.equation.getColor(), EquationEditor.this.equation.getLineStyle(), EquationEditor.this.equation.getLineWeight())) {
                        // Uses the field directly because getAttributeViewer above has already
                        // created it.
                        EquationEditor.this.equation.setColor(attributeViewer.getColor());
                        EquationEditor.this.equation.setLineStyle(attributeViewer.getLineStyle());
                        EquationEditor.this.equation.setLineWeight(attributeViewer.getLineWeight());
                    }
                }
            });
            attributesButton.setColor(equation.getColor());
            attributesButton.setLineWidth(equation.getLineWeight());
            attributesButton.setLineStyle(equation.getLineStyle());

            equationLabel = new JLabel(equation.getEquationName() + "=");

            equationTextField = new EquationTextField(20);
            equationTextField.setEditable(true);
            equationTextField.setText(equation.getAsString());
            equationTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Enter commits the typed text to the equation held in the field at the time
                    // of the event.
                    com.ti.eps.nav.host.gui.activities.EquationUpdater.updateEquation(EquationEditor.this.equation, equationTextField);
                }
            });
            equationTextField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent fe) {
                    // Temporary focus loss, such as switching windows or opening a popup, does not
                    // commit the text.
                    if (!fe.isTemporary()) {
                        com.ti.eps.nav.host.gui.activities.EquationUpdater.updateEquation(EquationEditor.this.equation, equationTextField);
                    }
                }
            });

            // Columns 2, 4, 6 and 8 hold checkbox, button, label and text field; the 2dlu growing
            // filler column pushes the text field to the right edge.
            setLayout(new FormLayout(
                    "0dlu, d, 2dlu, d, 2dlu, d, fill:2dlu:grow, d, 0dlu",
                    "2dlu, d, 2dlu"));
            CellConstraints cc = new CellConstraints();
            int r = 2;
            add(showEquationCheckBox, cc.xy(2, r));
            add(attributesButton, cc.xy(4, r));
            add(equationLabel, cc.xy(6, r));
            add(equationTextField, cc.xy(8, r));
            equationLabel.setLabelFor(equationTextField);
        }

        void setEquation(UserEquation equation) {
            this.equation = equation;
            // Before initUI runs the components do not exist yet, so the constructor's first call
            // only stores the equation.
            if (equationTextField != null) {
                // Line style and weight on the button are not refreshed here; only the color is.
                attributesButton.setColor(equation.getColor());
                //set text
                equationTextField.setText(equation.getAsString());
                showEquationCheckBox.setSelected(equation.isShowing());
            }
        }

        UserEquation getEquation() {
            return equation;
        }
    }

    /**
     * This class is used to display a window for setting color and line styles.
     */
    private class AttributeViewer {

        private AttributeChooser attributeChooser;
        private WizardDialog attributeDialog;
        private WizardPanel attributesPanel;

        /**
         * Constructs the viewer.
         */
        private AttributeViewer() {
            initUI();
        }

        private void initUI() {
            attributeChooser = new AttributeChooser();
            attributeDialog = new WizardDialog(Activities.getFrame(), true);
            attributesPanel = new WizardPanel(MessageUtils.lookupMessage("attributeChooser.frame.title"));
            attributesPanel.add(attributeChooser);
            attributeDialog.addWizardPanel(attributesPanel);
        }

        /**
         * Displays the viewer, automatically populated with the given values.
         * Returns true if the user clicks OK, and false if they hit CANCEL
         */
        private boolean showViewer(Color color, int lineStyle, float lineWeight) {
            attributeChooser.setColor(color);
            attributeChooser.setLineStyle(lineStyle);
            attributeChooser.setLineWeight(lineWeight);

            attributeDialog.pack();
            attributeDialog.setVisible(true);
            // A status of 1 is read as OK; any other status, including closing the window, counts
            // as cancel.
            return (attributeDialog.getStatus() == 1);
        }

        private Color getColor() {
            return attributeChooser.getColor();
        }

        private int getLineStyle() {
            return attributeChooser.getLineStyle();
        }

        private float getLineWeight() {
            return attributeChooser.getLineWeight();
        }
    }

    class AttributesButton extends JButton {

        private Color color;
        private float lineWidth;
        private Dimension size = new Dimension(24, 24);
        private int lineStyle;

        public AttributesButton() {
            setContentAreaFilled(false);
            // Opaque with no content fill lets the background color set in setColor show as a
            // plain swatch.
            setOpaque(true);
            setBorder(BorderFactory.createLineBorder(Color.black));
        }

        private Color getColor() {
            return color;
        }

        private void setColor(Color color) {
            this.color = color;
            setBackground(this.color);
            repaint();
        }

        private int getLineStyle() {
            return lineStyle;
        }

        private void setLineStyle(int lineStyle) {
            this.lineStyle = lineStyle;
            repaint();
        }

        private float getLineWidth() {
            return lineWidth;
        }

        private void setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            repaint();
        }

        @Override
        public Dimension getPreferredSize() {
            // Preferred, minimum and maximum sizes all return the same 24x24 size so layouts never
            // stretch or shrink the button.
            return getMaximumSize();
        }

        @Override
        public Dimension getMinimumSize() {
            return getMaximumSize();
        }

        @Override
        public Dimension getMaximumSize() {
            return size;
        }
    }

    private Dimension minPreferredSize = new Dimension();

    // Scrollable methods below
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public Dimension getPreferredSize() {
        Dimension superSize = super.getPreferredSize();
        // Width never drops below one editor row, while height follows the real content.
        return new Dimension((int) Math.max(superSize.getWidth(), minPreferredSize.getWidth()), (int) superSize.getHeight());
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Both scroll increments move by one editor row height so scrolling steps a line at a
        // time.
        return (int) minPreferredSize.getHeight();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return (int) minPreferredSize.getHeight();
    }

    private void initUI() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // A throwaway editor with a sample name is built only to measure one row; it is never
        // added to the panel.
        EquationEditor aLine = new EquationEditor(new UserEquation(null, "Y_1_", null));
        Dimension lineSize = aLine.getPreferredSize();
        Insets insets = getEquationPanel().getInsets();
        // Example: a 300x24 row with insets of 2 on every side gives a minimum of 304x28.
        lineSize.setSize(lineSize.getWidth() + insets.left + insets.right, lineSize.getHeight() + insets.top + insets.bottom);
        minPreferredSize = lineSize;
    }

    private void addListeners() {
        activities.getActivityData().addActivityDataListener(this);
    }

    public void xEntryVisibleChanged(ActivityDataEvent e) {
    }

    /**
     * Only a repaint happens on masking changes; equation contents are left as they are.
     */
    public void teacherMaskingChanged(ActivityDataEvent e) {
        repaint();
    }

    public void activityDataCleared(ActivityDataEvent e) {
    }
}
