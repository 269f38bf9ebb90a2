package com.ti.eps.nav.host.gui.dialogs.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Class and support implement common behavior for Wizards.
 */
class WizardControls implements Wizard {
    /**
     * Receives the overall first/next/back/ok/cancel/finish callbacks after every panel has
     * agreed.
     */
    private WizardListener owner;

    /** list of WizardPanel objects */
    private List wizardPanels = new ArrayList();
    private CardLayout wizardCardLayout;
    /**
     * Index into wizardPanels of the visible card; card names are these indexes as strings.
     */
    private int currentCard = 0;

    /** current status */
    private int status = 0;

    // "Wizard" panel and wizard panels are contained in "controlPanel" panel
    // along with control panel ("next step", "next button", "cancel"...)
    private JPanel wizardPanel;
    private JPanel controlPanel;

    // Two control panels: for multi-step wizard and for one-step wizard
    private JPanel oneStepControlPanel;
    private JPanel multiStepControlPanel;

    // Buttons for multi-wizard - back, next, cancel, finish
    private JButton backButton;
    private JButton nextButton;
    private JButton finishButton;
    private JButton cancelButton;

    // Buttons for one-wizard - ok, cancel
    private JButton okButton;

    // Actions
    private Action backAction = new BackAction();
    private Action nextAction = new NextAction();
    private Action cancelAction = new CancelAction();
    private Action finishAction = new FinishAction();

    // Additional controls that needs to be displayed within a one-step wizard
    private List additionalOneStepWizardControls = new ArrayList();

    // if set (not null) - this is the text for finish action button
    private String finishActionText = null;

    // Action for one-step wizard
    private Action okAction = new OKAction();

    // if set not null) this is the text for ok action button
    private String okActionText = null;

    private boolean isCancelable = true;

    public WizardControls(WizardListener owner) {
        this.owner = owner;
    }

    /**
     * Requires getWizard() to have run first, since wizardPanel and controlPanel are created
     * there.
     */
    public void addWizardPanel(int index, WizardPanel panel) {
        wizardPanels.add(index, panel);
        // Card name is the list index, so inserting in the middle re-adds all cards with their new
        // positions.
        if (index < wizardPanels.size() - 1) {
            wizardPanel.removeAll();
            for (int i = 0; i < wizardPanels.size(); i++) {
                wizardPanel.add((WizardPanel) wizardPanels.get(i), Integer.toString(i));
            }
            if (index <= currentCard) {
                ++currentCard;
            }
            wizardCardLayout.show(wizardPanel, currentCard + "");
        } else {
            wizardPanel.add(panel, new Integer(wizardPanels.indexOf(panel)).toString());
        }
        updateWizard();
    }

    /**
     * Builds new button instances, so earlier references to the buttons no longer match what is
     * shown.
     */
    public void setIsCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        // recreate control panels
        createControlPanels();
        updateWizard();
    }

    private boolean isMultiStepWizard() {
        // Zero panels also counts as multi-step here, while updateWizard shows the one-step
        // controls for zero panels.
        return wizardPanels.size() != 1;
    }

    private void updateWizard() {
        controlPanel.removeAll();
        if (wizardPanels.size() > 1) {
            // multi step wizard
            controlPanel.add(multiStepControlPanel, BorderLayout.CENTER);
        } else {
            // for one-step wizard - try find out if contained wizard panel (there should be only one)
            // has additional wizard controls that needs to be shown
            if (wizardPanels.size() > 0) {
                WizardPanel wp = (WizardPanel) wizardPanels.get(0);
                List additionalControls = wp.getAdditionalWizardControls();
                if (additionalControls != null) {
                    // Added to the running list on every update, so repeated calls can add the
                    // same controls again.
                    additionalOneStepWizardControls.addAll(additionalControls);
                    createOneStepControlPanel();
                }
            }
            controlPanel.add(oneStepControlPanel, BorderLayout.CENTER);
        }
    }

    public void addWizardPanel(WizardPanel panel) {
        addWizardPanel(wizardPanels.size(), panel);
    }

    public WizardPanel getWizardPanel(int i) {
        return (WizardPanel) wizardPanels.get(i);
    }

    public List getWizardPanels() {
        return wizardPanels;
    }

    /*
     * get JComponent that contains entire wizard in it (centered in JDialog closer
     * to bottom) and all sizes are managed in way to be visually pleasing.
     */
    protected JComponent getWizard() {
        // Three columns with 8dlu margins; rows are margin, wizard (grows), gap, controls, margin.
        JComponent content = new JPanel();
        content.setLayout(new FormLayout(
            "left:8dlu, fill:m:grow, right:8dlu",
            "top:8dlu, fill:p:grow, 8dlu, p, bottom:8dlu"));
        CellConstraints cc = new CellConstraints();
        // "wizard" is visible at the moment
        createWizardPanel();
        content.add(wizardPanel, cc.xy(2, 2));
        // control panel (next, cancel,...)
        createControlPanels();
        controlPanel = new JPanel(new BorderLayout());
        // Starts with the one-step controls; updateWizard swaps in the multi-step panel once more
        // than one panel is added.
        controlPanel.add(oneStepControlPanel, BorderLayout.CENTER);
        content.add(controlPanel, cc.xy(2, 4));
        update();
        return content;
    }

    /**
     * creates "wizard" panel - this is a panel where each wizard page will be
     * situated. 
     */
    private void createWizardPanel() {
        // wizard (panel contained within this panel)
        wizardPanel = new JPanel();
        wizardCardLayout = new CardLayout();
        wizardPanel.setLayout(wizardCardLayout);
        currentCard = 0;
        for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
            WizardPanel wp = (WizardPanel) it.next();
            // Every page gets a green background when the wizard is built.
            wp.setBackground(Color.green);
            wizardPanel.add(wp, new Integer(wizardPanels.indexOf(wp)).toString());

        }
        // If user clicks Escape, close dialog
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        wizardPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "ESCAPE");
        // Escape is bound on the panel for the whole focused window and runs the same cancel as
        // the button.
        wizardPanel.getActionMap().put("ESCAPE", cancelAction);

    }

    /**
     * Creates control panels - once panel for multi-step wizard, another panel for
     * one-step wizard
     */
    private void createControlPanels() {
        createOneStepControlPanel();
        createMultiStepControlPanel();
    }

    private void createOneStepControlPanel() {
        oneStepControlPanel = new JPanel();
        // buttons in this panel
        int buttonsNumber = 1            // ok button
            + (isCancelable ? 1 : 0)     // ("cancel" button if needed)
            + additionalOneStepWizardControls.size();

        StringBuffer layoutDescription = new StringBuffer();
        layoutDescription.append("left:0dlu:grow, ");
        for (int i = 0; i < buttonsNumber; i++) {
            layoutDescription.append("d, 2dlu, ");
        }
        layoutDescription.append(", right:0dlu");
        FormLayout layout = new FormLayout(layoutDescription.toString(), 
            "0dlu:grow(0.1), pref, bottom:0dlu");

        // Grouping gives all buttons equal width; button columns are even numbers because the
        // first column is the left filler.
        int[] colGroup = new int[buttonsNumber];
        for (int i = 0; i < colGroup.length; i++) {
            colGroup[i] = (i + 1) * 2; // button columns 2, 4, 6, etc.
        }
        layout.setColumnGroups(new int[][]{colGroup});

        int col = 0;
        oneStepControlPanel.setLayout(layout);
        CellConstraints cc = new CellConstraints();
        // ok button
        okButton = new JButton(okAction);
        if (okActionText != null) {
            okButton.setText(okActionText);
        }
        // Extra controls come first, then OK, then Cancel, from left to right.
        for (int index = 0; index < additionalOneStepWizardControls.size(); ++index) {
            oneStepControlPanel.add((Component) additionalOneStepWizardControls.get(index), cc.xy(col += 2, 2));
        }

        oneStepControlPanel.add(okButton, cc.xy(col += 2, 2));
        // cancel (if allowed for this wizard)
        if (isCancelable) {
            cancelButton = new JButton(cancelAction);
            oneStepControlPanel.add(cancelButton, cc.xy(col += 2, 2));
        }
    }

    private void createMultiStepControlPanel() {
        // controls panel with four buttons (back, next, cancel, finish)
        multiStepControlPanel = new JPanel();
        // specify layout
        FormLayout layout = new FormLayout(
            "left:0dlu:grow, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, right:0dlu",
            "0dlu:grow(0.1), pref, bottom:0dlu");
        layout.setColumnGroups(new int[][]{{2, 4, 6, 8}});
        // column index
        int col = isCancelable ? 0 : 2;
        multiStepControlPanel.setLayout(layout);
        CellConstraints cc = new CellConstraints();
        // back, next, cancel, finish
        backButton = new JButton(backAction);
        multiStepControlPanel.add(backButton, cc.xy(col += 2, 2));
        nextButton = new JButton(nextAction);
        multiStepControlPanel.add(nextButton, cc.xy(col += 2, 2));
        if (isCancelable) {
            cancelButton = new JButton(cancelAction);
            multiStepControlPanel.add(cancelButton, cc.xy(col += 2, 2));
        }
        finishButton = new JButton(finishAction);
        if (finishActionText != null) {
            finishButton.setText(finishActionText);
        }
        multiStepControlPanel.add(finishButton, cc.xy(col += 2, 2));
    }

    private class BackAction extends AbstractAction {
        BackAction() {
            super(MessageUtils.lookupMessage("wizard.previous.text"));
        }

        public void actionPerformed(ActionEvent ae) {
            back();
        }
    }

    private class NextAction extends AbstractAction {
        NextAction() {
            super(MessageUtils.lookupMessage("wizard.next.text"));
        }

        public void actionPerformed(ActionEvent ae) {
            next();
        }
    }

    private class FinishAction extends AbstractAction {
        FinishAction() {
            super(MessageUtils.lookupMessage("wizard.finish.text"));
        }

        public void actionPerformed(ActionEvent ae) {
            finish();
        }
    }

    /**
     * Allows to change text displayed for finish action button.
     * @param text new text to use.
     */
    public void setFinishText(String text) {
        finishActionText = text;
        if (finishButton != null) {
            finishButton.setText(finishActionText);
        }
    }

    /**
     * Allows to change text displayed for ok action button.
     * @param text new text to use.
     */
    public void setOKText(String text) {
        okActionText = text;
        if (okButton != null) {
            okButton.setText(okActionText);
        }
    }

    public Action getNextAction() {
        return nextAction;
    }

    public Action getOKAction() {
        return okAction;
    }

    private class CancelAction extends AbstractAction {
        CancelAction() {
            super(MessageUtils.lookupMessage("wizard.cancel.text"));
        }

        public void actionPerformed(ActionEvent ae) {
            if (isCancelable) {
                cancel();
            }
        }
    }

    private class OKAction extends AbstractAction {
        OKAction() {
            super(MessageUtils.lookupMessage("wizard.ok.text"));
        }

        public void actionPerformed(ActionEvent ae) {
            ok();
        }
    }

    /**
     * Returns to the first card; every panel is asked, even after one has refused, and then the
     * owner only if all agreed, otherwise status and card are restored.
     */
    void first() {
        int oldStatus = status;
        status = 0;
        int oldCurrentCard = currentCard;
        currentCard = 0;
        wizardCardLayout.first(wizardPanel);
        boolean canProceed = true;
        for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
            WizardPanel wp = (WizardPanel) it.next();
            canProceed &= wp.first();
        }
        if (canProceed) {
            canProceed = owner.first();
        }
        if (!canProceed) {
            // revert status
            status = oldStatus;
            currentCard = oldCurrentCard;
            wizardCardLayout.show(wizardPanel, currentCard + "");
        }
    }

    void next() {
        // With a single panel, Next acts as OK.
        if (!isMultiStepWizard()) {
            ok();
        } else {
            if (!isLastStep()) {
                // The card is shown before listeners are asked, so panels see the new current step
                // and a refusal steps back.
                wizardCardLayout.next(wizardPanel);
                ++currentCard;
                update();
                boolean canProceed = true;
                for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
                    WizardPanel wp = (WizardPanel) it.next();
                    canProceed &= wp.next();
                }
                if (canProceed) {
                    canProceed = owner.next();
                }

                if (!canProceed) {
                    // revert next
                    wizardCardLayout.previous(wizardPanel);
                    --currentCard;
                    update();
                }
            }
        }
    }

    /**
     * Moves back before asking listeners and moves forward again if any refuses; nothing stops it
     * at the first card, where update keeps the action disabled.
     */
    void back() {
        boolean canProceed = true;
        if (canProceed) {
            wizardCardLayout.previous(wizardPanel);
            --currentCard;
            update();
        }
        for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
            WizardPanel wp = (WizardPanel) it.next();
            canProceed &= wp.back();
        }
        if (canProceed) {
            canProceed = owner.back();
        }

        if (!canProceed) {
            wizardCardLayout.next(wizardPanel);
            ++currentCard;
            update();
        }
    }

    /**
     * Status is set before listeners run so they can read it, and restored if one refuses.
     */
    void cancel() {
        int oldStatus = status;
        status = 2;

        boolean canProceed = true;
        for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
            WizardPanel wp = (WizardPanel) it.next();
            canProceed &= wp.cancel();
        }
        if (canProceed) {
            canProceed = owner.cancel();
        }
        if (!canProceed) {
            status = oldStatus;
        }
    }

    void finish() {
        int oldStatus = status;
        status = 3;

        boolean canProceed = true;
        for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
            WizardPanel wp = (WizardPanel) it.next();
            canProceed &= wp.finish();
        }
        if (canProceed) {
            canProceed = owner.finish();
        }
        if (!canProceed) {
            status = oldStatus;
        }
    }

    private void ok() {
        int oldStatus = status;
        status = 1;

        boolean canProceed = true;
        for (Iterator it = wizardPanels.iterator(); it.hasNext();) {
            WizardPanel wp = (WizardPanel) it.next();
            canProceed &= wp.ok();
        }
        if (canProceed) {
            canProceed = owner.ok();
        }
        if (!canProceed) {
            status = oldStatus;
        }
    }

    private boolean isFirstStep() {
        return currentCard == 0;
    }

    private boolean isLastStep() {
        return currentCard == (wizardPanels.size() - 1);
    }

    int getStatus() {
        return status;
    }

    public WizardPanel getWizardPanel() {
        if (wizardPanels.size() > 0) {
            return (WizardPanel) wizardPanels.get(currentCard);
        }
        return null;

    }


    /**
     * Return Cancel action (we need it for binding to Escape action
     * @return
     */
    private Action getCancelAction() {
        return cancelAction;
    }

    private void update() {
        // Only enables or disables the actions; the finish button stays enabled on every step.
        backAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
    }

    /**
     * Returns the default button to be shown by this Wizard as the default button
     * that receives click action when user fires default action (pressing Enter
     * by default (set it with JRootPane.setDefaultButton(..).
     * @return the default button for this wizard.
     */
    JButton getDefaultButton() {
        return okButton;
    }

}
