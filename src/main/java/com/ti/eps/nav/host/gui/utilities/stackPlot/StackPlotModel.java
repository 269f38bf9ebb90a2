package com.ti.eps.nav.host.gui.utilities.stackPlot;

import com.ti.eps.calc.math.MathNumber;

import java.util.List;

/**
 * The data a <code>StackPlot</code> shows: its elements grouped into bins of equal values, the
 * window [min, max) with its bin interval, and the text and age of each element.
 */
public interface StackPlotModel {

    /** How much of an element getAsString tells. */
    public enum DetailLevel {
        LOW, HIGH
    }

    public void addStackPlotDataListener(StackPlotDataListener listener);

    public void removeStackPlotDataListener(StackPlotDataListener listener);

    /** Returns the value an element of the model is plotted at. */
    public Number getValueOfModelElement(Object obj);

    /** Returns the elements inside the window, one list per distinct value, in ascending order. */
    public List<List> getBinedData();

    /**
     * Inclusive lower bound of the window.
     */
    public MathNumber getMinFreqVal();

    /**
     * Exclusive upper bound of the window; a value equal to it is outside.
     */
    public MathNumber getMaxFreqVal();

    /** Returns the bin interval; zero plots the values continuously. */
    public MathNumber getFreqScale();

    /** Returns the lower bound of bin <code>bin</code>: min + bin * interval. */
    public MathNumber getFreqVal(int bin);

    /**
     * DetailLevel chooses whether the text is short or full.
     */
    public String getAsString(Object obj, DetailLevel details);

    public Age getAge(Object obj);
}
