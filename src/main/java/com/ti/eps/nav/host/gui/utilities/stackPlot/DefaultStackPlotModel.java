/*
 * Holds a list of data values for a stack plot and builds cached views of it on demand: an
 * unmodifiable unsorted view, a sorted snapshot, and bins of equal values inside a frequency
 * window [min, max). A data change and setupFrequency both clear every cache and then notify
 * listeners by event name. Each view is rebuilt on its next request under the instance lock. Text
 * and age for each element come from a replaceable adapter, which by default treats elements as
 * numbers.
 */
package com.ti.eps.nav.host.gui.utilities.stackPlot;

import com.ti.eps.calc.fixedPoint.math.FixedPointMathContext;
import com.ti.eps.calc.fixedPoint.math.FixedPointNumber;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.util.ListenerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultStackPlotModel implements StackPlotModel {
    /**
     * Upper limit on (max - min) / interval. A step that gives more intervals than this is stored
     * as zero.
     */
    private static final int MAX_NUM_INTERVALS = 100;
    private static final MathNumber ONE = new FixedPointNumber(1.0);
    private static final MathNumber ZERO = new FixedPointNumber(0.0);
    private final ListenerList stackPlotDataListeners = new ListenerList(StackPlotDataListener.class);
    private List data;
    private List unsortedData = null;
    /**
     * A null cache means it must be rebuilt, or that there is no model data.
     */
    private List<Object> sortedData = null;
    private List<List> binnedData = null;
    /**
     * Stays null, not empty, when every element falls inside the window.
     */
    private List unbinnedData = null;
    private MathNumber minFreqVal = new FixedPointNumber(1.0);
    private MathNumber maxFreqVal = new FixedPointNumber(10.0);
    private MathNumber interval = new FixedPointNumber(1.0);
    private MathContext mc = FixedPointMathContext.getInstance();
    private MathEngine me = mc.getMathEngine();
    private StackPlotDataAdapter dataAdapter = new StackPlotNumberDataAdapter();
    private Comparator defaultDataComparator = new DefaultComparator();

    public DefaultStackPlotModel() {
    }

    public void close() {
    }

    public DefaultStackPlotModel(List data) {
        this.data = data;
        dataModelChanged();
    }

    public void addStackPlotDataListener(StackPlotDataListener listener) {
        stackPlotDataListeners.add(listener);
    }

    public void removeStackPlotDataListener(StackPlotDataListener listener) {
        stackPlotDataListeners.remove(listener);
    }

    protected void setFreqBinner(StackPlotDataAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public Number getValueOfModelElement(Object obj) {
        return (Number)obj;
    }

    public Object getElementAt(int index) {
        // Returns null when there is no model data. Otherwise the index must be within the list's
        // bounds.
        List data = getElements(false);
        if (data == null)
            return null;
        return data.get(index);
    }

    /**
     * The unsorted list is a read-only view that follows the backing list. The sorted list is a
     * snapshot taken when it was rebuilt.
     */
    public List getElements(boolean sorted) {
        synchronized (this) {
            if (sorted) {
                ensureSortedDataUpdated();
                return sortedData;
            } else {
                ensureUnsortedDataUpdated();
                return unsortedData;
            }
        }
    }

    public int getSize() {
        List data = getElements(false);
        if (data == null)
            return 0;
        return data.size();
    }

    protected Comparator getDataComparator() {
        return defaultDataComparator;
    }

    /**
     * Subclasses call this after changing what getModelData returns. Without it, the sorted and
     * binned caches keep serving the old contents.
     */
    protected void dataModelChanged() {
        resetData();
        fireDataModelChanged();
    }

    protected void windowChanged() {
        resetData();
        fireWindowChanged();
    }

    private void resetData() {
        synchronized (this) {
            unsortedData = null;
            sortedData = null;
            binnedData = null;
            unbinnedData = null;
        }
    }

    private void fireDataModelChanged() {
        StackPlotDataEvent event = new StackPlotDataEvent(this);
        stackPlotDataListeners.fire("dataModelChanged", event);
    }

    private void fireWindowChanged() {
        StackPlotDataEvent event = new StackPlotDataEvent(this);
        stackPlotDataListeners.fire("windowChanged", event);
    }

    public void setupFrequency(MathNumber minFreqVal, MathNumber maxFreqVal, MathNumber interval) {
        // Handles an inverted window. If min equals the stored min, max is taken as the moved end
        // and min is set to max - |interval|, using 1 when interval is zero. Otherwise max is set
        // to min + that step. For example, stored min 1 with arguments min 1, max 0, interval 0.5
        // gives min -0.5.
        if (minFreqVal.compareTo(maxFreqVal) > 0) {
            Number trueMinusTrueMax = interval.equals(ZERO) ? ONE : me.abs(interval, mc);
            if (minFreqVal.equals(this.minFreqVal))
                minFreqVal = new FixedPointNumber(me.subtract(maxFreqVal, trueMinusTrueMax, mc));
            else
                maxFreqVal = new FixedPointNumber(me.add(minFreqVal, trueMinusTrueMax, mc));
        }

        // An empty window is widened by 10% of |min|, or by 1 when that is zero: min 5 gives max
        // 5.5, and min 0 gives max 1.
        if (maxFreqVal.equals(minFreqVal)) {
            FixedPointNumber trueMinPlusTrueMax = new FixedPointNumber(me.mult(me.abs(minFreqVal, mc),
                                                                               new FixedPointNumber(".1"),
                                                                               mc));
            if (trueMinPlusTrueMax.doubleValue() == 0)
                trueMinPlusTrueMax = new FixedPointNumber("1");

            maxFreqVal = new FixedPointNumber(me.add(minFreqVal, trueMinPlusTrueMax, mc));
        }

        // If either bound has magnitude 1e100 or more, min, max and interval all keep their old
        // values, yet windowChanged still fires.
        if (Math.abs(minFreqVal.doubleValue()) < 1.0e100 && Math.abs(maxFreqVal.doubleValue()) < 1.0e100) {
            this.minFreqVal = minFreqVal;
            this.maxFreqVal = maxFreqVal;

            // A non-positive step, or one that cuts the range into more than 100 parts, is stored
            // as zero. Range 10 with step 0.05 gives 200, so the step becomes zero; step 0.5 gives
            // 20 and is kept.
            if (interval.doubleValue() > 0) {
                Number trueRange = me.subtract(this.maxFreqVal, this.minFreqVal, mc);
                if (me.divide(trueRange, interval, mc).intValue() > MAX_NUM_INTERVALS)
                    interval = ZERO;
            } else {
                interval = ZERO;
            }

            this.interval = interval;
        }
        windowChanged();
    }

    public MathNumber getMinFreqVal() {
        return minFreqVal;
    }

    public MathNumber getMaxFreqVal() {
        return maxFreqVal;
    }

    public MathNumber getFreqScale() {
        return interval;
    }

    /** Returns the model data stored by the model. */
    protected List getModelData() {
        return data;
    }

    /** Lazily builds the unmodifiable view of the model data. */
    private void ensureUnsortedDataUpdated() {
        // Runs without its own lock and relies on the caller holding the instance lock, as
        // getElements does.
        if (unsortedData != null) {
            // Still up to date
            return;
        }

        if (getModelData() == null) {
            return;
        }

        // Wraps the caller's list as a view, not a copy, so later changes to that list show
        // through.
        unsortedData = Collections.unmodifiableList(getModelData());
    }

    private void ensureSortedDataUpdated() {
        synchronized (this) {
            if (sortedData != null) {
                return;
            }

            if (getModelData() == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            List<Object> sd = new ArrayList<Object>(getModelData());
            // The default comparator casts each element to Comparable, so elements that cannot be
            // compared with each other throw ClassCastException here.
            Collections.sort(sd, getDataComparator());
            sortedData = Collections.unmodifiableList(sd);
        }
    }

    private void ensureBinnedDataUpdated() {
        synchronized (this) {
            if (binnedData != null) {
                return;
            }

            if (getModelData() == null) {
                return;
            }

            // Binning walks the sorted list, so equal values sit next to each other.
            ensureSortedDataUpdated();

            List<List> bd = new ArrayList<List>();
            List bin = null;
            List unbinned = new ArrayList();

            Comparator dataComparator = getDataComparator();

            for (Object o : sortedData) {
                // Elements are compared with the MathNumber bounds, so they must be comparable
                // with them. For window [1,10), data 0,2,2,3,10 give bins [2,2] and [3], and
                // unbinned [0,10].
                if (dataComparator.compare(o, getMinFreqVal()) < 0) {
                    // < min freq
                    unbinned.add(o);
                } else if (dataComparator.compare(o, getMaxFreqVal()) >= 0) {
                    // >= max freq
                    unbinned.add(o);
                } else if (bin == null) {
                    bin = new ArrayList();
                    bd.add(bin);
                    bin.add(o);
                } else {
                    // A new bin starts whenever a value differs from the current bin's first
                    // element, so each bin holds one distinct value rather than an interval range.
                    if (dataComparator.compare(bin.get(0), o) == 0 // same value as the current bin
                    ) {
                        bin.add(o);
                    } else {
                        bin = new ArrayList();
                        bd.add(bin);
                        bin.add(o);
                    }
                }
            }
            binnedData = Collections.unmodifiableList(bd);
            if (unbinned.size() > 0) {
                unbinnedData = Collections.unmodifiableList(unbinned);
            }

        }
    }

    /**
     * Returns null when there is no model data.
     */
    public List<List> getBinedData() {
        ensureBinnedDataUpdated();
        return binnedData;
    }

    public List getUnbinned() {
        ensureBinnedDataUpdated();
        return unbinnedData;
    }

    public String getAsString(Object obj, DetailLevel details) {
        return dataAdapter.getAsString(obj, details);
    }

    public MathNumber getFreqVal(int bin) {
        // The bin index times the step, added to min: min 1, step 0.5 and bin 4 give 3. With a
        // zero step, every bin maps to min.
        MathNumber intervalValue = new FixedPointNumber(bin + "");
        Number binCutoffFromMinFreqVal = me.mult(intervalValue, interval, mc);
        Number binCutoffFreq = me.add(minFreqVal, binCutoffFromMinFreqVal, mc);
        return new FixedPointNumber(binCutoffFreq.toString());
    }

    public Age getAge(Object obj) {
        return dataAdapter.getAge(obj);
    }

    static public interface StackPlotDataAdapter {
        public String getAsString(Object obj, DetailLevel details);

        public boolean isInBin(Object obj, MathNumber value);

        public Age getAge(Object obj);
    }

    /**
     * The default adapter uses toString for every detail level, matches a bin by equals, and
     * reports AGE1 for every element.
     */
    class StackPlotNumberDataAdapter implements StackPlotDataAdapter {
        public String getAsString(Object obj, DetailLevel details) {
            return obj.toString();
        }

        public boolean isInBin(Object obj, MathNumber value) {
            return value.equals(obj);
        }

        public Age getAge(Object obj) {
            return Age.AGE1;
        }
    }

    /**
     * Uses natural ordering, so a non-Comparable element fails the cast.
     */
    private class DefaultComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return ((Comparable)o1).compareTo(o2);
        }
    }
}
