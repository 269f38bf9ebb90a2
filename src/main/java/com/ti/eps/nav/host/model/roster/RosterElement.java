package com.ti.eps.nav.host.model.roster;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the roster tree. The roster holds the class periods and the teacher; a class period
 * holds its students. A student can sit in several class periods, so every element keeps the list
 * of its parents. Parents are not written to the roster file; Roster.parentChildren restores them
 * after loading.
 */
public abstract class RosterElement implements Cloneable {

    private List parents = new ArrayList();

    /**
     * @return the elements this one belongs to (for a student, its class periods)
     */
    public List getParents() {
        return parents;
    }

    void addParent(RosterElement parent) {
        if (!parents.contains(parent)) {
            parents.add(parent);
        }
    }

    void removeParent(RosterElement parent) {
        parents.remove(parent);
    }

    /**
     * @return the roster this element is part of, or null while it is in none
     */
    public abstract Roster getRoster();

    /**
     * @return the identifier of the element among its siblings
     */
    public abstract String getID();

    /**
     * The copy has no parents: it is not part of any roster.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RosterElement copy = (RosterElement) super.clone();
        copy.parents = new ArrayList();
        return copy;
    }

    /**
     * Tells the listeners of the roster, if any, that this element changed.
     */
    protected void fireChanged() {
        Roster roster = getRoster();
        if (roster != null) {
            roster.fireRosterNodesChanged(new Object[] {this});
        }
    }
}
