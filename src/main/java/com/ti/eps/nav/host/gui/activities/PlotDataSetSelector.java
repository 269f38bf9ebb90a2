package com.ti.eps.nav.host.gui.activities;

import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Chooses the data set (tuple group) the plots show; choosing one makes it the active group of
 * the plot configuration.
 */
class PlotDataSetSelector extends JComboBox {

    private final ActivityData activityData;

    PlotDataSetSelector(ActivityData activityData) {
        this.activityData = activityData;
        // Without this renderer the list would show a group's coordinate array instead of its
        // identifier.
        setRenderer(new TupleGroupComboBoxRenderer());
        initModel();
        addItemListener(e -> {
            // A change of choice also fires DESELECTED for the old item; only the newly selected
            // group is made active.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                activityData.getPlotConfiguration().setActiveTupleGroup((TupleGroup) e.getItem());
            }
        });
    }

    /** Fills the list again with the activity's current data sets. */
    void initModel() {
        // Replaces the whole model, so the earlier selection is not carried over.
        setModel(new DefaultComboBoxModel(activityData.getDataSets()));
    }
}
