package com.ti.eps.nav.host.gui.dialogs.wizard;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.EditableItemFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;

/**
 * Simple JDialog that contains a wizard
 */
public class WizardDialog extends JDialog implements Wizard, WizardListener {
    // All controls of the wizard are contained in this object 
    private WizardControls controls;

    public WizardDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public WizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    /**
     * Allows to change text displayed for finish action button.
     * @param text new text to use.
     */
    public void setFinishText(String text) {
        controls.setFinishText(text);
    }

    /**
     * Allows to change text displayed for ok action button.
     * @param text new text to use.
     */
    public void setOKText(String text) {
        controls.setOKText(text);
    }

    public Action getNextAction() {
        return controls.getNextAction();
    }

    public Action getOKAction() {
        return controls.getOKAction();
    }

    private void init() {
        // Controls must exist before initUI, which builds their component tree.
        controls = new WizardControls(this);
        initUI();
        // Make the dialog non-resizable 
        setResizable(false);
        // In order to enforce editable fields to take focus of each other, we create
        // and assign an extra focus traversal policy.
        setFocusTraversalPolicy(new EditableItemFocusTraversalPolicy());
    }

    public void addWizardPanel(int i, WizardPanel p) {
        // The title and default button are refreshed after each add, so the step count stays
        // current.
        controls.addWizardPanel(i, p);
        p.setWizard(this);
        update();
    }

    public void addWizardPanel(WizardPanel p) {
        controls.addWizardPanel(p);
        p.setWizard(this);
        update();
    }

    public WizardPanel getWizardPanel(int i) {
        return controls.getWizardPanel(i);
    }

    public List getWizardPanels() {
        return controls.getWizardPanels();
    }

    /**
     * creates UI for this dialog - content is wizard and control panels
     */
    private void initUI() {
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(controls.getWizard(), BorderLayout.CENTER);
    }

    /**
     * Resets to the first step on every show, so reopening starts over.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            controls.first();
        }
        super.setVisible(visible);
    }

    public void show() {
        controls.first();
        super.show();
    }

    public int getStatus() {
        return controls.getStatus();
    }

    /**
     * updates wizard based on current wizard page (if any) - this updates title
     * of the dialog based on currently selected wizard page
     * 
     * @return true if wizard's update was completed.
     */
    private boolean update() {
        // Title is the page title plus, with more than one page, the formatted
        // "wizard.stepTitle.text" using the 1-based step and total, e.g. arguments "2" and "3".
        if (controls.getWizardPanel() != null) {
            StringBuffer buffData = new StringBuffer();
            buffData.append(controls.getWizardPanel().getTitle());
            // step number
            if (controls.getWizardPanels().size() > 1) {
                Object[] dataArgument = new Object[]{
                    (controls.getWizardPanels().indexOf(controls.getWizardPanel()) + 1) + "",
                    controls.getWizardPanels().size() + ""
                };
                buffData.append(" ");
                buffData.append(MessageUtils.formatMessage("wizard.stepTitle.text", dataArgument));
            }
            setTitle(buffData.toString());

            // The current page's default button wins over the wizard's OK button for Enter.
            if (controls.getWizardPanel().getDefaultButton() != null) {
                // Use the default button of the hosted wizard panel
                getRootPane().setDefaultButton(controls.getWizardPanel().getDefaultButton());
            } else {
                // If the wizard panel doesn't set the default button, we use the
                // default button associated with the wizard itself.
                getRootPane().setDefaultButton(controls.getDefaultButton());
            }
        }
        return true;
    }

    public boolean first() {
        return update();
    }

    public boolean next() {
        return update();
    }

    public boolean back() {
        return update();
    }

    /**
     * Always agrees and disposes; status was already set by the controls before this is called.
     */
    public boolean cancel() {
        dispose();
        return true;
    }

    public boolean ok() {
        dispose();
        return true;
    }

    public boolean finish() {
        dispose();
        return true;
    }

    /**
     * Specifies if this wizard is cancellable or not. Cancellable wizard places
     * additional Cancel button.
     *
     * @param isCancellable true if wizard is cancellable (additional Cancel button
     * will be displayed)
     */
    public void setIsCancelable(boolean isCancellable) {
        controls.setIsCancelable(isCancellable);
    }

}
