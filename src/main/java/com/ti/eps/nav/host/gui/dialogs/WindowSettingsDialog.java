package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;
import com.ti.eps.nav.host.gui.utilities.EditableItemFocusTraversalPolicy;
import com.ti.eps.nav.host.gui.utilities.LimitDocument;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Dialog presented allow the entry of graph settings.
 */
public class WindowSettingsDialog extends WizardDialog {

    private static final int MAX_LABEL_LENGTH = 6;
    private GraphSettingsPanel graphSettingsPanel;
    private WindowSettings graphSettings;

    /**
     * Create a graph settings dialog
     * @param owner a frame that is the owner for this dialog
     * @param graphSettings the graph settings to use for this dialog
     */
    public WindowSettingsDialog(Frame owner, WindowSettings graphSettings) {
        // The second argument, true, is passed to the WizardDialog constructor.
        super(owner, true);
        //set the graph settings 
        this.graphSettings = graphSettings;
        //setup the UI
        initUI();
        //size and position the dialog
        pack();
        setLocationRelativeTo(owner);
        //nope, don't come in any size you want.
        setResizable(false);
    }

    /**
     * Builds the UI for this dialog
     */
    protected void initUI() {
    	//make sure tabbing continues to cycle through all the possible textfields
        setFocusTraversalPolicy(new EditableItemFocusTraversalPolicy());
        
        //create the graph settings panel and add it to this dialog
        graphSettingsPanel = new GraphSettingsPanel();
        // graphSettingsPanel is used through the wizard's panel mechanism; ok() on it decides
        // whether the settings are committed.
        addWizardPanel(graphSettingsPanel);
    }
    
    /**
     * Private panel for handling the entry of the graph settings
     */
    private class GraphSettingsPanel extends WizardPanel {
        
        private JTextField xMinTextField;
        private JTextField xMaxTextField;
        private JTextField yMinTextField;
        private JTextField yMaxTextField;
        private JTextField xSclTextField;
        private JTextField ySclTextField;
        private JCheckBox axesCheckBox;
        private JCheckBox coordsCheckBox;
        private JCheckBox gridCheckBox;
        private JCheckBox axesLabelsOnCheckBox;
        private JTextField xLabelTextField;
        private JTextField yLabelTextField;

        /**
         * Construct a new graph settings panel
         */
        public GraphSettingsPanel() {
            super(MessageUtils.lookupMessage("activities.graphSettings.title.label"));
            initUI();
        }

        /**
         * Creates all the UI for entry of settings
         */
        private void initUI() {

        	//create a focus listener that will highlight the contents an entry field when the focus
        	//is transfered to that field.
            FocusListener focusSelectListener = new FocusListener() {
                public void focusGained(final FocusEvent focusEvent) {
                	//only do this for non temporary focus events
                	if (!focusEvent.isTemporary()) {
                		//on the gained focus, highlight the text later on the next
                		//dispatch thread
                		Runnable r = new Runnable() {
                			public void run() {
                	        	((JTextComponent) focusEvent.getSource()).selectAll();
                			}
                		};
            			// selectAll is deferred because, on a mouse click, the caret placement
            			// happens after focusGained and would undo a selection made right away.
            			SwingUtilities.invokeLater(r);
                	}
                }

                public void focusLost(FocusEvent event) {
                }
            };
            
            //create all of the graph settings text fields, add the focus listener to each and create
            //matching labels for each
            xMinTextField = new JTextField();
            JLabel xMinLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.xMin.label"));
            xMinLabel.setLabelFor(xMinTextField);
            xMinTextField.addFocusListener(focusSelectListener);
            
            xMaxTextField = new JTextField();
            JLabel xMaxLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.xMax.label"));
            xMaxLabel.setLabelFor(xMaxTextField);
            xMaxTextField.addFocusListener(focusSelectListener);
            
            yMinTextField = new JTextField();
            JLabel yMinLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.yMin.label"));
            yMinLabel.setLabelFor(yMinTextField);
            yMinTextField.addFocusListener(focusSelectListener);
            
            yMaxTextField = new JTextField();
            JLabel yMaxLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.yMax.label"));
            yMaxLabel.setLabelFor(yMaxTextField);
            yMaxTextField.addFocusListener(focusSelectListener);
            
            xSclTextField = new JTextField();
            JLabel xSclLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.xScl.label"));
            xSclLabel.setLabelFor(xSclTextField);
            xSclTextField.addFocusListener(focusSelectListener);
            
            ySclTextField = new JTextField();
            JLabel ySclLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.yScl.label"));
            ySclLabel.setLabelFor(ySclTextField);
            ySclTextField.addFocusListener(focusSelectListener);
            
            //setup the graph check boxes and labels
            axesCheckBox = new JCheckBox();
            JLabel axesLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.axes.label"));
            axesLabel.setLabelFor(axesCheckBox);
             
            coordsCheckBox = new JCheckBox();
            JLabel coordsLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.coords.label"));
            coordsLabel.setLabelFor(coordsCheckBox);
            
            gridCheckBox = new JCheckBox();
            JLabel gridLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.grid.label"));
            gridLabel.setLabelFor(gridCheckBox);
            
            axesLabelsOnCheckBox = new JCheckBox();
            axesLabelsOnCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    updateAxisVariables();
                }
            });
            JLabel axesLabelsOnLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.axisLabelsOn.label"));
            axesLabelsOnLabel.setLabelFor(axesLabelsOnCheckBox);
            
            //setup the actual axis label text fields, add focus listeners to them and label fields
            xLabelTextField = new JTextField(new LimitDocument(MAX_LABEL_LENGTH), graphSettings.getXLabel(), MAX_LABEL_LENGTH);
            JLabel xLabelLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.xLabel.label"));
            xLabelLabel.setLabelFor(xLabelTextField);
            xLabelTextField.addFocusListener(focusSelectListener);
            
            yLabelTextField = new JTextField(new LimitDocument(MAX_LABEL_LENGTH), graphSettings.getYLabel(), MAX_LABEL_LENGTH);
            JLabel yLabelLabel = new JLabel(MessageUtils.lookupMessage("activities.graphSettings.yLabel.label"));
            yLabelLabel.setLabelFor(yLabelTextField);
            yLabelTextField.addFocusListener(focusSelectListener);
         
            //setup the initial text and state for the entry fields 
            setupEntryFields();
            // This must run after setupEntryFields so the enabled state of the label fields
            // matches the restored checkbox.
            updateAxisVariables();
            
            //create the layout manager. Use a form layout from JGoodies to layout
            //the fields, check boxes, etc.
            FormLayout layout = new FormLayout(
                    "0px, fill:default:grow, right:default, 11px, default, 0px", // columns
                    "0px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 0px"); //rows
            setLayout(layout);
            //now lay all the fields, check boxes and label of the panel
            CellConstraints cc = new CellConstraints();
            // Components go on even rows starting at 2, matching the FormLayout row spec, where
            // the odd rows are 11px gaps. Adding a field means adding a default row and a gap row
            // to that spec.
            int row = 0;
            // Text fields span columns 2 and 3, so they line up with the right-aligned checkboxes
            // in column 3. Labels sit in column 5.
            add(xMinTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(xMinLabel, cc.xy(5, row));
            add(xMaxTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(xMaxLabel, cc.xy(5, row));
            add(yMinTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(yMinLabel, cc.xy(5, row));
            add(yMaxTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(yMaxLabel, cc.xy(5, row));
            add(xSclTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(xSclLabel, cc.xy(5, row));
            add(ySclTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(ySclLabel, cc.xy(5, row));
            
            add(gridCheckBox, cc.xy(3, row += 2)); //col, row
            add(gridLabel, cc.xy(5, row));
            add(coordsCheckBox, cc.xy(3, row += 2)); //col, row
            add(coordsLabel, cc.xy(5, row));
            add(axesCheckBox, cc.xy(3, row += 2)); //col, row
            add(axesLabel, cc.xy(5, row));
            add(axesLabelsOnCheckBox, cc.xy(3, row += 2)); //col, row
            add(axesLabelsOnLabel, cc.xy(5, row));
            
            add(xLabelTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(xLabelLabel, cc.xy(5, row));
            add(yLabelTextField, cc.xyw(2, row += 2, 2)); //col, row, colSpan
            add(yLabelLabel, cc.xy(5, row));
        }

        /**
         * Setup the UI (fields, check boxes) with the current settings of the given
         * graph settings
         */
        private void setupEntryFields() {
            xMinTextField.setText(toText(graphSettings.getXMin()));
            xMaxTextField.setText(toText(graphSettings.getXMax()));
            yMinTextField.setText(toText(graphSettings.getYMin()));
            yMaxTextField.setText(toText(graphSettings.getYMax()));
            
            // The scales are shown with plain string concatenation rather than toText, so they get
            // no grouping; validateDouble strips commas anyway.
            xSclTextField.setText(graphSettings.getXScl() + "");
            ySclTextField.setText(graphSettings.getYScl() + "");
            
            
            axesCheckBox.setSelected(graphSettings.isAxesOn());
            coordsCheckBox.setSelected(graphSettings.isCoordsOn());
            gridCheckBox.setSelected(graphSettings.isGridOn());

            axesLabelsOnCheckBox.setSelected(graphSettings.isShowingLabels());
            
            //ensure the text is viewable from the left for the bounds entries
            xMinTextField.setCaretPosition(0); 
            xMaxTextField.setCaretPosition(0); 
            yMinTextField.setCaretPosition(0); 
            yMaxTextField.setCaretPosition(0); 
        }

        /**
         * @return a text representation of the given double
         */
        public String toText(double d) {
            String text = Double.toString(d);
            // Only values that Double.toString writes without an exponent are reformatted with the
            // locale's grouping and up to 8 fraction digits, e.g. 1234.5 becomes "1,234.5". Values
            // like 1.0E-10 keep their exponent form, since formatting them to 8 digits would show
            // 0.
            if (-1 == text.toLowerCase().indexOf('e')) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(8);
                text = numberFormat.format(d);
            }
            return text;
        }

        /**
         * @return the double for a bound's text, read with the locale format used by toText
         */
        private double parseBound(String text) {
            String trimmed = text.trim();
            // Exponent forms are written by toText with Double.toString, so they are read back
            // the same way; the locale format would take their '.' for a grouping mark.
            if (-1 == trimmed.toLowerCase().indexOf('e')) {
                ParsePosition position = new ParsePosition(0);
                Number number = NumberFormat.getInstance().parse(trimmed, position);
                if ((number != null) && (position.getIndex() == trimmed.length())) {
                    return number.doubleValue();
                }
            }
            return Double.parseDouble(text.replaceAll(",", ""));
        }

        /**
         * Handles enablement of the actual axis labels
         */
        private void updateAxisVariables() {
            xLabelTextField.setEnabled(this.axesLabelsOnCheckBox.isSelected());
            yLabelTextField.setEnabled(this.axesLabelsOnCheckBox.isSelected());
        }

        /**
         * @return <code>true</code> if all the settings validated and the graph's settings
         * were updated. <code>false</code> if there were any errors.
         */
        @Override
        public boolean ok() {

        	//first, check to see if the labels are ok to use
            if (!graphSettings.isValidAxisLabel(xLabelTextField.getText())) {
                showComponentError("activities.graphSettings.invalidXLabel", new String[]{xLabelTextField.getText()}, xLabelTextField, graphSettings.getXLabel());
                // This restores the previous label after the error, so the field does not keep
                // text that will be rejected again. showComponentError already did this, so this
                // second set has the same result.
                xLabelTextField.setText(graphSettings.getXLabel());
                return false;
			}
			
			if (!graphSettings.isValidAxisLabel(yLabelTextField.getText())) {
                showComponentError("activities.graphSettings.invalidYLabel",  new String[]{yLabelTextField.getText()}, yLabelTextField, graphSettings.getYLabel());
                yLabelTextField.setText(graphSettings.getYLabel());
			    return false;
			}
			
			try {
				double xMin = 0;
				try {
					// The bounds are read back with the same locale format that toText writes, so
					// "1,234.5" reads back as 1234.5 and other locales round-trip too.
					xMin = parseBound(xMinTextField.getText());
				} catch(NumberFormatException e) {
		            showComponentError("activities.graphSettings.invalidXMinNumber",  new String[]{xMinTextField.getText()}, xMinTextField, null);
					xMinTextField.setText(toText(graphSettings.getXMin()));
					// The exception is rethrown so that the outer catch ends validation at the
					// first bad field, with only that field's error shown.
					throw e;
				}
				double xMax = 0;
				try {
					xMax = parseBound(xMaxTextField.getText());
				} catch(NumberFormatException e) {
		            showComponentError("activities.graphSettings.invalidXMaxNumber",  new String[]{xMaxTextField.getText()}, xMaxTextField, null);
					xMaxTextField.setText(toText(graphSettings.getXMax()));
					throw e;
				}
				double yMin = 0;
				try {
					yMin = parseBound(yMinTextField.getText());
				} catch(NumberFormatException e) {
		            showComponentError("activities.graphSettings.invalidYMinNumber",  new String[]{yMinTextField.getText()}, yMinTextField, null);
					yMinTextField.setText(toText(graphSettings.getYMin()));
					throw e;
				}
				double yMax = 0;
				try {
					yMax = parseBound(yMaxTextField.getText());
				} catch(NumberFormatException e) {
		            showComponentError("activities.graphSettings.invalidYMaxNumber",  new String[]{yMaxTextField.getText()}, yMaxTextField, null);
					yMaxTextField.setText(toText(graphSettings.getYMax()));
					throw e;
				}

				//for complex validation of the window settings, we create a temporary graph settings
				//to use to test that the bounds are good. If not, the window settings exception will
				//get thrown.
				WindowSettings tempSettings = new WindowSettings();
				//set the values of the temp settings like the main real graph settings.
				tempSettings.copyWindowSettings(graphSettings);
				try {
					//try to set the new window bounds in the temp settings now.
					tempSettings.setWindowBounds(xMin, xMax, yMin, yMax);
				} catch(WindowSettingsException e) {
					// Range errors are always reported against the max field of the failing axis.
					// When neither flag is set, no message is shown, but the exception still ends
					// ok() with false.
					if (e.isInvalidX()) {
			            showComponentError("activities.graphSettings.invalidXRange",  new String[]{xMaxTextField.getText()}, xMaxTextField, null);
					} else if (e.isInvalidY()) {
			            showComponentError("activities.graphSettings.invalidYRange",  new String[]{yMaxTextField.getText()}, yMaxTextField, null);
					} 
					throw e;
				}
				
				//validate and resolve the window parameters. All things must be in order 
				tempSettings.setXScl(validateDouble(xSclTextField, "activities.graphSettings.invalidXScl", graphSettings.getXScl(), 0, Double.MAX_VALUE, true));
				tempSettings.setYScl(validateDouble(ySclTextField, "activities.graphSettings.invalidYScl", graphSettings.getYScl(), 0, Double.MAX_VALUE, true));
				tempSettings.setAxesOn(axesCheckBox.isSelected());
				tempSettings.setCoordsOn(coordsCheckBox.isSelected());
				tempSettings.setGridOn(gridCheckBox.isSelected());
				tempSettings.setShowingLabels(axesLabelsOnCheckBox.isSelected());
				tempSettings.setXLabel(xLabelTextField.getText());
				tempSettings.setYLabel(yLabelTextField.getText());
				
				//now the temporary settings are valid, update the main one.
				graphSettings.copyWindowSettings(tempSettings);
				return true;
			} catch(Exception e) {
				//nop, UI is already notified.
			}

			return false;
        }
        
        /**
         * Validated a double entry field's value. If not, the exception is thrown
         * 
         * @param textField the field containing the text to validate
         * @param messageKey the key of the given error messages (title, text)
         * @param existingValue the value to set in the text field if bad
         * @param minValue the minimum allowed value
         * @param maxValue the maximum value 
         * @param absValue take the absolute of the value before range checks
         * @return the double value validated
         * @throws Exception if the value is not a number or out of range
         */
        private double validateDouble(JTextField textField, String messageKey, double existingValue, double minValue, double maxValue, boolean absValue) throws Exception {
            double result = existingValue;
            try {
                result = Double.parseDouble(textField.getText().replaceAll(",", ""));
                if (absValue) { result = Math.abs(result); }
                // Both bounds are exclusive, so with minValue 0 a scale of 0 is rejected; since
                // absValue runs first, -2 becomes 2 and passes. Double.MAX_VALUE itself also
                // fails, while Infinity fails because it is not below the max.
                if ((result <= minValue) || (result >= maxValue)) {
                    result = existingValue;
                    throw new RuntimeException("Illegal value");
                }
                return result;
            } catch(Exception e) {
                textField.requestFocus();
                // The min and max are passed as substitutions so the message text can show the
                // allowed open range.
                Object[] substitutions = {textField.getText(), new Double(minValue), new Double(maxValue)};
                JOptionPane.showMessageDialog(textField, MessageUtils.formatMessage(messageKey + ".text", substitutions), 
                        MessageUtils.lookupMessage(messageKey + ".title"), JOptionPane.ERROR_MESSAGE);              
                // On a range failure, result was reset to existingValue, so the field shows the
                // previous scale. On a parse failure, it still holds existingValue from
                // initialisation.
                textField.setText(result + "");
                throw e;
            }
        }
    }

    /**
     * Show an error message given a component to show and place focus and a potential text field
     * to update
     * 
     * @param messageKey the key of the given error messages (title, text)
     * @param arguments the substitutions for the error message text
     * @param componentToShow the component to place focus and align to when placing error message
     * @param restoreValue the value to set in the text field if bad
     */
    private void showComponentError(String messageKey, Object[] arguments, JComponent componentToShow, Object restoreValue) {
        componentToShow.requestFocus();
        JOptionPane.showMessageDialog(componentToShow, MessageUtils.formatMessage(messageKey + ".text", arguments), 
            MessageUtils.lookupMessage(messageKey + ".title"), JOptionPane.ERROR_MESSAGE);              
        // The restore value is applied only to text fields, and it must be a String here because
        // it is cast. A null value leaves the field as typed, and the caller then sets the field
        // itself.
        if ((restoreValue != null) && (componentToShow instanceof JTextField)) {
            JTextField textField = (JTextField) componentToShow; 
            textField.setText((String) restoreValue);
        }
    }
}
