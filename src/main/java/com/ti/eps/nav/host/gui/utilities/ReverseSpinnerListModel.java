package com.ti.eps.nav.host.gui.utilities;

import javax.swing.SpinnerListModel;

/**
 * Spinner model over a list whose up arrow moves to the previous entry and down arrow to the
 * next, so the list reads top to bottom.
 */
@SuppressWarnings("serial")
public class ReverseSpinnerListModel extends SpinnerListModel {

    public ReverseSpinnerListModel(Object[] values) {
        super(values);
    }

    @Override
    public Object getNextValue() {
        // The methods are swapped, so the up arrow, which asks for the next value, moves toward
        // the start of the list.
        return super.getPreviousValue();
    }

    @Override
    public Object getPreviousValue() {
        return super.getNextValue();
    }
}
