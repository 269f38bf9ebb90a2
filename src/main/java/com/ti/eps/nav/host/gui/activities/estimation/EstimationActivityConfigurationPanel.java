/*
 * Builds the dialog panel that edits an estimation activity's configuration: the prompt text, the
 * shape type, the rectangle column and row counts, the circle wedge count and the resubmit flag.
 * Every control takes its starting value from the activity's EstimationConfiguration when the
 * panel is constructed. The shape combo box turns on only the count spinners that matter for the
 * chosen type. ok() checks the prompt and then writes every control back into that same
 * configuration object.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.dialogs.ActivityConfigurationPanel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class EstimationActivityConfigurationPanel extends ActivityConfigurationPanel {
	private JTextField prompt;
	private JSpinner rectangleWidth;
	private JSpinner rectangleHeight;
	private JSpinner circleWedges;
	private JCheckBox allowResubmit;
	private JComboBox shapeSelector;

	public EstimationActivityConfigurationPanel(ActivityData ad) {
		super(MessageUtils.lookupMessage("activities.estimationConfigDialog.title.label"), ad);
		
		initUI();
	}

	private void initUI() {
		final FocusListener fl = new FocusListener() {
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

		EstimationConfiguration config = activityData.getActivityConfiguration().getEstimationConfiguration();

		JLabel promptLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.estimation.prompt.label"));
		prompt = new JTextField(config.getPrompt(), 15);
		promptLabel.setLabelFor(prompt);
		
		JLabel shapeLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.estimation.shapeSelector.label"));
		// The combo box lists every EstimationType, and the renderer below shows each type's label
		// instead of its toString text.
		shapeSelector = new JComboBox(EstimationType.values());
		shapeSelector.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel cellLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				EstimationType type = (EstimationType) value;
				cellLabel.setText(type.getLabel());

				return cellLabel;
			}
		});
		// The selection is set before the item listener is attached, so this first change does not
		// call updateBasedOnType; initUI calls it explicitly at the end instead.
		shapeSelector.setSelectedItem(config.getEstimationType());
		shapeSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				updateBasedOnType();
			}
		});
		shapeLabel.setLabelFor(shapeSelector);

		// Bounds come from the configuration's min and max with a step of 1. The editor text field
		// is made read-only, so the value changes only through the arrow buttons and stays inside
		// the model's range.
		rectangleWidth = new JSpinner(new SpinnerNumberModel(config.getNumColSlices(), config.getMinNumColSlices(),
				config.getMaxNumColSlices(), 1));
		((JSpinner.NumberEditor) rectangleWidth.getEditor()).getTextField().setEditable(false);
		JLabel widthLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.estimation.rectangleWidth.label"));
		widthLabel.setLabelFor(rectangleWidth);

		rectangleHeight = new JSpinner(new SpinnerNumberModel(config.getNumRowSlices(), config.getMinNumRowSlices(),
				config.getMaxNumRowSlices(), 1));
		((JSpinner.NumberEditor) rectangleHeight.getEditor()).getTextField().setEditable(false);
		JLabel heightLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.estimation.rectangleHeight.label"));
		heightLabel.setLabelFor(rectangleHeight);

		circleWedges = new JSpinner(new SpinnerNumberModel(config.getNumWedgeSlices(), config.getMinNumWedgeSlices(),
				config.getMaxNumWedgeSlices(), 1));
		((JSpinner.NumberEditor) circleWedges.getEditor()).getTextField().setEditable(false);
		JLabel wedgesLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.estimation.circleWedges.label"));
		wedgesLabel.setLabelFor(circleWedges);

		allowResubmit = new JCheckBox();
		allowResubmit.setSelected(config.isResubmitAllowed());
		JLabel resubmitLabel = new JLabel(MessageUtils.lookupMessage("activities.roles.estimation.allowResubmit.label"));
		resubmitLabel.setLabelFor(allowResubmit);

		int row = 0;
		// Column 2 holds the controls, right-aligned, and column 4 holds their labels and grows
		// with the panel. The content rows are 2, 4, 6, 8, 10 and 12, separated by 11px gaps.
		// Because row is pre-incremented by 2, the prompt lands in row 2 and the resubmit checkbox
		// in row 12.
		JPanel mainSettingsPanel = new JPanel(new FormLayout("11px, right:default, 11px, fill:default:grow, 0px",
				"0px, default, 11px, default, 11px, default, 11px, default, 11px, default, 11px, default, 0px"));
		mainSettingsPanel.setBorder(BorderFactory.createTitledBorder(MessageUtils
				.lookupMessage("activities.roles.estimation.mainsettings.label")));

		mainSettingsPanel.add(prompt, cc.xy(2, row += 2));
		mainSettingsPanel.add(promptLabel, cc.xy(4, row));
		
		mainSettingsPanel.add(shapeSelector, cc.xy(2, row += 2));
		mainSettingsPanel.add(shapeLabel, cc.xy(4, row));

		mainSettingsPanel.add(rectangleWidth, cc.xy(2, row += 2));
		mainSettingsPanel.add(widthLabel, cc.xy(4, row));
		mainSettingsPanel.add(rectangleHeight, cc.xy(2, row += 2));
		mainSettingsPanel.add(heightLabel, cc.xy(4, row));
		mainSettingsPanel.add(circleWedges, cc.xy(2, row += 2));
		mainSettingsPanel.add(wedgesLabel, cc.xy(4, row));
		mainSettingsPanel.add(allowResubmit, cc.xy(2, row += 2));
		mainSettingsPanel.add(resubmitLabel, cc.xy(4, row));

		// The outer layout has one cell at (2,2) with zero-width margins, and it holds the titled
		// settings panel.
		setLayout(new FormLayout("0px, default, 0px", "0px, default, 0px"));
		row = 0;
		add(mainSettingsPanel, cc.xy(2, row += 2));
		updateBasedOnType();
	}
	
	/**
	 * With SLICED_CIRCLE only the wedge spinner is enabled, and with SLICED_RECTANGLE only width
	 * and height are enabled. Any other type disables all three spinners.
	 */
	private void updateBasedOnType() {
		if (shapeSelector.getSelectedItem() == EstimationType.SLICED_CIRCLE) {
			rectangleHeight.setEnabled(false);
			rectangleWidth.setEnabled(false);
			circleWedges.setEnabled(true);
		} else if (shapeSelector.getSelectedItem() == EstimationType.SLICED_RECTANGLE) {
			rectangleHeight.setEnabled(true);
			rectangleWidth.setEnabled(true);
			circleWedges.setEnabled(false);
		} else {
			rectangleHeight.setEnabled(false);
			rectangleWidth.setEnabled(false);
			circleWedges.setEnabled(false);
		}
	}

	/**
	 * The prompt counts as valid only if it can be converted to a device font string for the
	 * current device code. Any exception during that conversion makes it invalid, and no message
	 * is shown.
	 */
	@Override
	protected boolean isDataValid() {
		try {
			TiCalc.newFontString(Application.getDeviceCode(), prompt.getText()).toBytes();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This limit equals EstimationConfigurationFormatter.MAX_PROMPT_LENGTH. For example, a
	 * 21-character prompt fails here even when it encodes without error.
	 */
	private boolean isPromptLengthValid() {
		return prompt.getText().length() <= 20;
	}

	private void showWarnings() {
		if (!isPromptLengthValid()) {
			JOptionPane.showMessageDialog(this,
					MessageUtils.lookupMessage("activities.estimation.configuration.promptLengthWarning.text"),
					MessageUtils.lookupMessage("activities.estimation.configuration.promptLengthWarning.title"),
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * The steps run in this order: encoding check, length warning dialog, then length check. A
	 * failure at any step returns false before the configuration is touched. Once past these
	 * checks, all three slice counts are stored whatever the selected type, and the method returns
	 * true.
	 */
	@Override
	public boolean ok() {
		if (!isDataValid()) {
			return false;
		}
		showWarnings();
		boolean valid = true;
		if (!isPromptLengthValid()) {
			// The caret is moved to the end and the field is focused so the user can shorten the
			// over-long prompt right away.
			prompt.setCaretPosition(prompt.getText().length());
			prompt.requestFocus();
			return false;
		}
		// The counts are parsed from each spinner's editor text rather than read from its model
		// value.
		JTextField widthText = ((JSpinner.NumberEditor) rectangleWidth.getEditor()).getTextField();
		JTextField heightText = ((JSpinner.NumberEditor) rectangleHeight.getEditor()).getTextField();
		JTextField angleText = ((JSpinner.NumberEditor) circleWedges.getEditor()).getTextField();

		EstimationConfiguration config = activityData.getActivityConfiguration().getEstimationConfiguration();
		config.setPrompt(prompt.getText());

		config.setEstimationType((EstimationType) shapeSelector.getSelectedItem());
		config.setNumColSlices(Integer.parseInt(widthText.getText()));
		config.setNumRowSlices(Integer.parseInt(heightText.getText()));
		config.setNumWedgeSlices(Integer.parseInt(angleText.getText()));
		config.setResubmitAllowed(allowResubmit.isSelected());

		return valid;
	}

}
