package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.model.roster.Person;

import java.util.BitSet;

/**
 * A user's estimate for an estimation activity: the shape and what the user selected of it.
 */
public class EstimationUserData extends UserData {

    /** What a user selected of a shape; the estimate is the selected part of the whole. */
    public abstract static class SelectionInfo {
        /** The estimate as a fraction of the whole shape, 0 to 1. */
        public abstract double getEstimate();
    }

    /** The cells picked of a rectangle cut into columns and rows. */
    public static class SlicedRowColumnSelectionInfo extends SelectionInfo {
        public final int cols;
        public final int rows;
        public final BitSet selection;

        public SlicedRowColumnSelectionInfo(int cols, int rows, BitSet selection) {
            this.cols = cols;
            this.rows = rows;
            this.selection = selection;
        }

        public double getEstimate() {
            // Example: 3 cells picked of 4 columns by 2 rows gives 3/8 = 0.375. The division is in
            // doubles, so a zero count gives NaN or infinity rather than an exception.
            return (double) selection.cardinality() / (cols * rows);
        }
    }

    /** The wedges picked of a circle cut into wedges. */
    public static class SlicedWedgesSelectionInfo extends SelectionInfo {
        public final int wedges;
        public final BitSet selection;

        public SlicedWedgesSelectionInfo(int wedges, BitSet selection) {
            this.wedges = wedges;
            this.selection = selection;
        }

        public double getEstimate() {
            // Example: 2 of 8 wedges gives 0.25.
            return (double) selection.cardinality() / wedges;
        }
    }

    /** The height shaded of a shape of the given total height. */
    public static class ShadedHeightSelectionInfo extends SelectionInfo {
        public final int height;
        public final int shaded;

        public ShadedHeightSelectionInfo(int height, int shaded) {
            this.height = height;
            this.shaded = shaded;
        }

        public double getEstimate() {
            // Example: 30 of a height of 120 gives 0.25. A height of 0 gives NaN or infinity
            // rather than an exception.
            return (double) shaded / height;
        }
    }

    /** The angle shaded of a circle of the given total angle. */
    public static class ShadedWedgesSelectionInfo extends SelectionInfo {
        public final int angle;
        public final int shaded;

        public ShadedWedgesSelectionInfo(int angle, int shaded) {
            this.angle = angle;
            this.shaded = shaded;
        }

        public double getEstimate() {
            // Example: 90 of an angle of 360 gives 0.25.
            return (double) shaded / angle;
        }
    }

    private EstimationType estimationType;
    private SelectionInfo selectionInfo;

    public EstimationUserData(Person user, EstimationType estimationType, SelectionInfo selectionInfo) {
        super(user);
        this.estimationType = estimationType;
        this.selectionInfo = selectionInfo;
    }

    public EstimationType getEstimationType() {
        return estimationType;
    }

    public SelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    /** Takes over the shape and selection of a newer estimate of the same user. */
    public EstimationUserData update(EstimationUserData newer) {
        // The update happens in place and returns this, so the object keeps its place in lists and
        // selections.
        estimationType = newer.estimationType;
        selectionInfo = newer.selectionInfo;
        return this;
    }
}
