package com.ti.eps.nav.host.model.roster;

import java.util.EventListener;

/**
 * Receives the changes made to a roster: class periods and people added, removed or edited.
 */
public interface RosterListener extends EventListener {

    void rosterNodesChanged(RosterModelEvent event);

    void rosterNodesInserted(RosterModelEvent event);

    void rosterNodesRemoved(RosterModelEvent event);
}
