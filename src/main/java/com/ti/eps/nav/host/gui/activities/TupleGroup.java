package com.ti.eps.nav.host.gui.activities;

import java.util.Arrays;

/**
 * The named coordinates (list names) that the tuples of one data set have. A group with a single
 * coordinate is an individual list. A collect group of a list activity whose lists are not
 * paired is a container: the tuples sent for it are split into one individual list per
 * coordinate. Groups are equal only to themselves; the activity data looks groups up by their
 * coordinates where it needs to.
 */
public class TupleGroup {

    private final String key;
    private final String[] coords;
    private String identifier;
    /**
     * Package code sets this field directly; there is no setter.
     */
    boolean containerForIndividualLists;

    public TupleGroup(String[] coords) {
        this(null, coords);
    }

    public TupleGroup(String key, String[] coords) {
        this.key = key;
        // The array is kept as given, and getCoords returns that same array.
        this.coords = coords;
    }

    public String getKey() {
        return key;
    }

    public String[] getCoords() {
        return coords;
    }

    public int size() {
        return coords.length;
    }

    public boolean containsCoord(String coord) {
        return getCoordIndex(coord) >= 0;
    }

    /** Returns the index of the coordinate, or -1. */
    public int getCoordIndex(String coord) {
        // Compares with equals; a repeated name gives its first index.
        return Arrays.asList(coords).indexOf(coord);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isIndividualList() {
        return coords.length == 1;
    }

    public boolean isContainerForIndividualLists() {
        return containerForIndividualLists;
    }

    public String toString() {
        // Only the coordinates, e.g. "[X, Y]"; the identifier is left out.
        return Arrays.toString(coords);
    }
}
