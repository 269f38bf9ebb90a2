/*
 * Runs a modal, multi-step wizard through one shared dialog whose steps are stacked in a
 * CardLayout and shown one at a time. A static showWizard call creates the dialog on first use,
 * then installs the given steps. It blocks while the modal dialog is visible and then returns the
 * results collected from each step. Next/Finish stores the current step's getResult() before
 * advancing. Back only moves the card back, and Cancel, Escape or the window close button replace
 * the results with an empty array. resetStates refreshes the buttons and title after every step
 * change.
 */
package com.ti.eps.nav.host.gui.dialogs.wizard;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SimpleWizardDialog extends JDialog implements ActionListener {
    private static final String NEXT_ACTION = "simpleWizard.action.next";
    private static final String BACK_ACTION = "simpleWizard.action.back";
    private static final String FINISH_ACTION = "simpleWizard.action.finish";
    private static final String CANCEL_ACTION = "simpleWizard.action.cancel";

    /**
     * Created once under the class lock in initWizard and reused by every later call, so the owner
     * and size given the first time stay in effect.
     */
    private static SimpleWizardDialog INSTANCE;
    private SimpleWizardPanel[] steps;
    /**
     * Holds one slot per step, filled by next() in step order; cancel() swaps in a zero-length
     * array so callers can tell a cancel apart.
     */
    private Object[] results;
    private int currentStep;
    private JPanel stepsPanel;
    private CardLayout cardLayout;

    private JButton nextButton;
    private JButton backButton;
    private JButton cancelButton;

    // Construction of singleton should only occur from static creation method
    private SimpleWizardDialog(Frame owner) {
        super(owner, true);
        initUI();
    }

    // Construction of singleton should only occur from static creation method
    private SimpleWizardDialog(Dialog owner) {
        super(owner, true);
        initUI();
    }

    /**
     * Controls whether the next/finish button is enabled or not
     *
     * @param enabled
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    private void initUI() {
        setName("SimpleWizardDialog");
        JPanel cp = new JPanel(new BorderLayout(10, 10));
        cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Cards are named "STEP0", "STEP1", … by setSteps, but navigation uses
        // CardLayout.next/previous, so card order must match the steps array.
        stepsPanel = new JPanel(cardLayout = new CardLayout());
        cp.add(stepsPanel, BorderLayout.CENTER);

        backButton = setupButton(new JButton(), BACK_ACTION);
        nextButton = setupButton(new JButton(), NEXT_ACTION);
        cancelButton = setupButton(new JButton(), CANCEL_ACTION);
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        cancelButton.addActionListener(this);

        JComponent buttonBar = ButtonBarFactory.buildWizardBar(backButton, nextButton, new JButton[]{cancelButton});
        cp.add(buttonBar, BorderLayout.SOUTH);
        setContentPane(cp);

        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // Register the key bindings for user action groups
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        // Closing the window from its title bar cancels too.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    private JButton setupButton(JButton button, String text) {
        // The bare key becomes the action command that actionPerformed compares, and the message
        // lookups append ".text" and ".mnemonic" to it.
        button.setText(MessageUtils.lookupMessage(text + ".text"));
        button.setActionCommand(text);
        int mnemon = MessageUtils.lookupMnemonic(text + ".mnemonic");
        // A looked-up value of 0 is treated as "no mnemonic" and leaves the button's current
        // mnemonic unchanged.
        if (mnemon != 0) {
            button.setMnemonic(mnemon);
        }
        return button;
    }

    private void setSteps(SimpleWizardPanel[] newSteps) {
        // Clearing first is needed because the singleton dialog is reused, so cards from an
        // earlier wizard would otherwise remain.
        stepsPanel.removeAll();
        steps = newSteps;
        currentStep = 0;
        for(int i = 0; i < steps.length; i++) {
            stepsPanel.add(steps[i], "STEP" + String.valueOf(i));
            steps[i].setWizard(this);
        }
        results = new Object[newSteps.length];
        // The steps array must be non-empty, because resetStates reads steps[currentStep].
        resetStates();
    }

    private void resetStates() {
        backButton.setEnabled(currentStep > 0);
        // For example, with 3 steps, step index 2 relabels the button Finish and changes its
        // command to FINISH_ACTION, which actionPerformed also sends to next().
        if(currentStep == steps.length - 1) {
            setupButton(nextButton, FINISH_ACTION);
        } else {
            setupButton(nextButton, NEXT_ACTION);
        }
        nextButton.setEnabled(steps[currentStep].canContinue());
        setTitle(steps[currentStep].getTitle());
    }

    private void next() {
        try {
            // If the step throws CantContinueException, the wizard stays on that step and
            // resetStates re-reads canContinue() to refresh the button.
            results[currentStep] = steps[currentStep].getResult();
        } catch (SimpleWizardPanel.CantContinueException e) {
            resetStates();
            return;
        }

        ++currentStep;
        // Advancing past the last step hides the dialog, which releases the blocked modal
        // setVisible(true) in showWizard.
        if(currentStep == steps.length) {
            setVisible(false);
        } else {
            cardLayout.next(stepsPanel);
            resetStates();
        }
    }

    private void back() {
        // This is reachable only through the Back button, which resetStates enables only when
        // currentStep > 0.
        --currentStep;
        cardLayout.previous(stepsPanel);
        resetStates();
    }

    private void cancel() {
        results = new Object[0];
        setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if(NEXT_ACTION.equals(cmd) || FINISH_ACTION.equals(cmd)) {
            next();
        } else if(BACK_ACTION.equals(cmd)) {
            back();
        } else {
            cancel();
        }
    }

    /**
     * Show the wizard given an array of SimpleWizardPanel objects
     *
     * @param owner  the component that owns the dialog box.  Either a Dialog or a Frame.
     * @param steps  the steps in the wizard
     * @param toShow the step to show
     * @return the result array produced from the WizardSteps.  Returns an empty array if the user
     *         cancels the wizard.
     */
    public static Object[] showWizard(Object owner, SimpleWizardPanel[] steps, SimpleWizardPanel toShow) {
        initWizard(owner, steps);
        int i = 0;
        // toShow must be the same object as one of the entries in steps, because it is compared
        // with !=. Each skipped step's result is collected by next() as it passes.
        for(; steps[i] != toShow; i++) {
            INSTANCE.next();
        }
        // Modal, so this blocks until next() finishes the last step or cancel() hides the dialog.
        INSTANCE.setVisible(true);
        return INSTANCE.results;
    }

    /**
     * Show the wizard given an array of SimpleWizardPanel objects
     *
     * @param owner
     * @param steps
     * @return the result array produced from the WizardSteps.  Returns an empty array if the user
     *         cancels the wizard.
     */
    public static Object[] showWizard(Object owner, SimpleWizardPanel[] steps) {
        initWizard(owner, steps);
        INSTANCE.setVisible(true);
        return INSTANCE.results;
    }

    private static void initWizard(Object owner, SimpleWizardPanel[] steps) {
        synchronized(SimpleWizardDialog.class) {
            if(INSTANCE == null) {
                if(owner == null || owner instanceof Frame) {
                    INSTANCE = new SimpleWizardDialog((Frame) owner);
                } else {
                    INSTANCE = new SimpleWizardDialog((Dialog) owner);
                }
                // The size is at least 580x360 and grows to the largest step's preferred size in
                // each dimension, e.g. a 600x300 step gives 600x360. It is computed only when the
                // dialog is created.
                Dimension preferredSize = new Dimension(580, 360);
                for(int i = 0; i < steps.length; i++) {
                    Dimension current = steps[i].getPreferredSize();
                    if(current.width > preferredSize.width) {
                        preferredSize.width = current.width;
                    }
                    if(current.height > preferredSize.height) {
                        preferredSize.height = current.height;
                    }
                }
                INSTANCE.stepsPanel.setPreferredSize(preferredSize);
                INSTANCE.pack();
                INSTANCE.setLocationRelativeTo((Component) owner);
            }
        }
        // This runs on every call, outside the lock, so each showWizard call resets the wizard to
        // step 0 with fresh results.
        INSTANCE.setSteps(steps);
    }
}
