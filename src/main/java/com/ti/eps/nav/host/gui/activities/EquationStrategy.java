/*
 * Updates an EquationViewer from one UserEquation. It scans the viewer's EquationEditors, and the
 * subclass's isEquationUpdate picks which one to replace in place. If none matches, a new editor
 * comes from peer.createEquation and the subclass's addEquation places it. Either way, editors for
 * empty equations stay hidden.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.EquationViewer.EquationEditor;

import java.awt.Component;

abstract class EquationStrategy implements UserEquationStrategy
{

    public void updateEquationPanel(UserEquation ue, EquationViewer peer)
    {

        boolean find = false;

        // Look for the equation editor that we are updating or adding
        for (int i = 0; i < peer.getComponentCount(); i++)
        {
            Component c = peer.getComponent(i);

            if (c instanceof EquationEditor)
            {
                EquationEditor editor = (EquationEditor) c;

                // Because the loop stops at the first match, find is still false before each
                // check.
                find |= isEquationUpdate(editor.getEquation(), ue);
                if (find)
                {
                    updateEquationEditor(editor, ue);
                    break;
                }

            }
        }

        // If we could not find the equation editor, add the new equation.

        if (!find)
        {
            EquationEditor editor = peer.createEquation(ue);

            addEquation(peer, editor);

            editor.setVisible(!ue.isEmpty());

        }

    }

    /**
     * Subclasses may override this to change how a matched editor is updated.
     */
    protected void updateEquationEditor(EquationEditor editor, UserEquation ue)
    {
        editor.setEquation(ue);
        editor.setVisible(!ue.isEmpty());
    }

    protected abstract boolean isEquationUpdate(UserEquation current,
            UserEquation update);

    protected abstract void addEquation(EquationViewer peer,
            EquationEditor editor);

}
