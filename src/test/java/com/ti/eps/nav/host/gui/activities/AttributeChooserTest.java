/*
 * The tests find the chooser's panels by the localized titles on their titled borders. They swap
 * in a repaint manager that only records which components are marked dirty. The second test builds
 * the equation table panel inside a test application and adds an equation to the activity data. It
 * then sets the edited attributes button back into the table and checks that the values reach the
 * equation.
 */
package com.ti.eps.nav.host.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.stackPlot.StackPlotBinningTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import org.junit.Test;

/**
 * The line style dialog of an equation offers color, width and style, and its preview follows
 * each choice.
 */
public class AttributeChooserTest {

    @Test
    public void styleIsOfferedAndThePreviewFollowsTheChoices() {
        AttributeChooser chooser = new AttributeChooser();
        // titled looks only at direct children, so both panels must sit directly in the chooser.
        JComponent style = titled(chooser, MessageUtils.lookupMessage("attributeChooser.lineStyleChooser.title"));
        JComponent preview = titled(chooser, MessageUtils.lookupMessage("attributeChooser.preview.title"));
        // A null result means no direct child carries this title; the test fails here instead of
        // with a NullPointerException further on.
        assertTrue("style panel shown", style != null && style.getParent() == chooser);

        final List<Component> repainted = new ArrayList<Component>();
        RepaintManager manager = RepaintManager.currentManager(chooser);
        // While this manager is current, repaint requests are only recorded in repainted and
        // nothing is painted. The finally block puts the previous manager back so later tests
        // paint normally.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                repainted.add(c);
            }
        });
        try {
            chooser.setLineWeight(8f);
            // Taking out the repaint the width caused means the next check looks for a repaint
            // recorded after the style change.
            assertTrue("preview repainted for the width", repainted.remove(preview));
            ((JComboBox) style.getComponent(0)).setSelectedIndex(1);
            assertTrue("preview repainted for the style", repainted.contains(preview));
            // Selecting index 1 in the combo box is expected to give line style 1.
            assertEquals(1, chooser.getLineStyle());
        } finally {
            RepaintManager.setCurrentManager(manager);
        }
    }

    /**
     * OK in the dialog of an equation's row stores the chosen color, style and width in the
     * equation, as the table's editor hands them on.
     */
    @Test
    public void equationTableStoresTheChosenStyle() throws Exception {
        StackPlotBinningTest.setUpApplication();
        try {
            Activities activities = Activities.getInstance();
            // The panel's first child is a scroll pane, and its viewport holds the equation table.
            JTable table = (JTable) ((JScrollPane) new UserEquationTablePanel(activities).getComponent(0))
                .getViewport().getView();
            UserEquation equation = new UserEquation(null, "Y1", new Equation("2X+1"));
            // as addEquation does, without its strategy's look at the main window
            equation.setOwner(activities.getActivityData());
            activities.getActivityData().getEquations().add(equation);
            ((AbstractTableModel) table.getModel()).fireTableDataChanged();
            // The equation was appended, so once the model reports new data it is in the last row.
            int row = table.getRowCount() - 1;
            AttributesButtonA button = (AttributesButtonA) table.getValueAt(row, UserEquationTableModel.COL_ATTRIBUTE);
            button.setColor(Color.BLUE);
            button.setLineStyle(1);
            button.setLineWidth(8f);
            // The values are set on the button, then the button is put back into the attribute
            // column, so the table model has to copy them into the equation.
            table.setValueAt(button, row, UserEquationTableModel.COL_ATTRIBUTE);
            assertEquals(Color.BLUE, equation.getColor());
            assertEquals(1, equation.getLineStyle());
            // A delta of 0 is enough because 8f is stored exactly.
            assertEquals(8f, equation.getLineWeight(), 0);
        } finally {
            // Clearing in finally keeps a failed assertion from leaving the test application set
            // up for later tests.
            StackPlotBinningTest.clearApplication();
        }
    }

    /**
     * Returns the first direct child whose border is a TitledBorder with exactly this title, or
     * null if there is none; nested components are not searched.
     */
    private static JComponent titled(Container container, String title) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder
                    && ((TitledBorder) ((JComponent) c).getBorder()).getTitle().equals(title)) {
                return (JComponent) c;
            }
        }
        return null;
    }
}
