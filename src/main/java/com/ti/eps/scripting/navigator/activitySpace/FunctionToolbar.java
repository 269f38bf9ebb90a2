/*
 * Keeps one shared dialog, created when the class loads, that holds a toolbar of buttons for
 * installed scripts. Each button calls its PythonRunner's stored function or method. Adding a
 * button repacks the dialog to fit the new button and shows it.
 */
package com.ti.eps.scripting.navigator.activitySpace;

import com.ti.eps.scripting.engines.python.PythonRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JToolBar;

class FunctionToolbar {
    private static final FunctionToolbar instance = new FunctionToolbar();

    private final JDialog dialog = new JDialog();
    private final JToolBar toolbar = new JToolBar();

    private FunctionToolbar() {
        dialog.getContentPane().add(toolbar);
        dialog.setTitle(
                "Installed scripts");
        dialog.pack();
    }

    static FunctionToolbar getInstance() {
        return instance;
    }

    void addButton(String text, final PythonRunner runner) {
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                try {
                    runner.execute();
                } catch (Throwable t) {
                    // A failure from the runner is caught here and goes no further.
                    t.toString();
                }
            }
        };
        toolbar.add(action).setText(text);
        dialog.pack();
        dialog.show();
    }
}
