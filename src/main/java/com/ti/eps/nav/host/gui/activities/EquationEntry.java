/*
 * A Swing panel for entering one named equation. It shows "name=", a text field and an enter
 * button on one row, with a FractionToolbar below. Pressing Enter in the field or clicking the
 * button both call addEquation. That method passes the field and the roster's teacher to
 * EquationUpdater under this panel's fixed equation name.
 */
package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EquationEntry extends JPanel
{

    private EquationTextField equationEntryBox;
    private JButton equationEnterButton;

    private final String equationName;

    public EquationEntry(String equationName)
    {
        this.equationName = equationName;
        initUI();
    }

    /**
     * Works right after construction, because the constructor already created the field in initUI.
     */
    public void setText(String s)
    {
        this.equationEntryBox.setText(s);
    }

    private void initUI()
    {
        this.equationEntryBox = new EquationTextField(20);
        this.equationEntryBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addEquation();
            }
        });

        // The button caption comes from the message bundle key, not from a fixed string.
        this.equationEnterButton = new JButton(
                MessageUtils.lookupMessage("activities.equationEntryEquation.enterButton.text"));
        this.equationEnterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addEquation();
            }
        });

        // construct the panel UI
        FormLayout layout = new FormLayout("0dlu, d, 2dlu, d, 2dlu, d, 0dlu",
                "0dlu, d, 0dlu, d, 0dlu");

        // Components sit in columns 2, 4 and 6 with 2dlu gaps between them. The toolbar in row 4
        // spans five columns, 2 to 6, to match the row above.
        this.setLayout(layout);

        CellConstraints cc = new CellConstraints();
        this.add(new JLabel(this.equationName + "="), cc.xy(2, 2));
        this.add(this.equationEntryBox, cc.xy(4, 2));
        this.add(this.equationEnterButton, cc.xy(6, 2));
        this.add(new FractionToolbar(), cc.xyw(2, 4, 5));

    }

    private void addEquation()
    {
        EquationUpdater.addEquation(this.equationName, this.equationEntryBox,
                Application.getInstance().getHostModelManager().getRoster().getTeacher());
    }
}
