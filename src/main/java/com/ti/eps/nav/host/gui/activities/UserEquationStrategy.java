package com.ti.eps.nav.host.gui.activities;

import java.util.List;

/**
 * How equations of one kind of user are merged, stored and shown.
 */
public interface UserEquationStrategy {

    /**
     * Merge, order and display rules belong to each kind of user's implementation.
     */
    boolean canMerge(UserEquation a, UserEquation b);

    void addEquation(List list, UserEquation equation);

    void updateEquationPanel(UserEquation equation, EquationViewer viewer);
}
