/*
 * Keeps one shared, synchronized list of number line entries and tells every registered change
 * listener after each change to it. A submission takes the place of the entries its user has
 * flagged current and leaves all other entries alone. Removing an entry, clearing the list or
 * toggling whether an entry is shown each fire one change event.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.model.roster.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The data of the number line activity, shared by its views; listeners hear every change.
 */
public class NumberlineModel {

    private static final NumberlineModel INSTANCE = new NumberlineModel();

    /**
     * The synchronized wrapper guards single calls only, so code that iterates the list must hold
     * the list's own lock, as replaceCurrent does.
     */
    private final List<NumberlineUserData> numLineData =
        Collections.synchronizedList(new ArrayList<NumberlineUserData>());
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    private NumberlineModel() {
    }

    public static NumberlineModel getInstance() {
        return INSTANCE;
    }

    public List<NumberlineUserData> getNumLineData() {
        return numLineData;
    }

    public int size() {
        return numLineData.size();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Puts a user's new submission in place of that user's current data; an empty one clears it.
     */
    public void replaceCurrent(Person user, List<NumberlineUserData> submission) {
        // Holding the list's lock across the removal and addAll also means no other thread sees
        // the user with no data between the two steps.
        synchronized (numLineData) {
            for (Iterator<NumberlineUserData> i = numLineData.iterator(); i.hasNext(); ) {
                final NumberlineUserData d = i.next();
                // Only entries flagged current are dropped, so older entries of the same user and
                // every other user's entries stay.
                if (d.isCurrent() && d.getUser().equals(user)) {
                    i.remove();
                }
            }
            numLineData.addAll(submission);
        }
        // The event is fired after the lock is released, so listeners run without holding the
        // list.
        fireChanged();
    }

    public void remove(NumberlineUserData data) {
        numLineData.remove(data);
        fireChanged();
    }

    public void show(NumberlineUserData data, boolean show) {
        // Only the entry's flag changes, not the list, so the event is what tells the views to
        // redraw.
        data.setShowing(show);
        fireChanged();
    }

    public void clear() {
        numLineData.clear();
        fireChanged();
    }

    private void fireChanged() {
        final ChangeEvent e = new ChangeEvent(this);
        // Looping over a copy lets a listener add another listener while being notified without
        // breaking this loop.
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
            l.stateChanged(e);
        }
    }
}
