package com.ti.eps.nav.host.model.roster;

import com.ti.eps.nav.host.model.PersistenceException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a roster to a stream and reads it back.
 */
public interface RosterMarshaller {

    void serialize(Roster roster, OutputStream os) throws PersistenceException;

    Roster deserialize(InputStream is) throws PersistenceException;
}
