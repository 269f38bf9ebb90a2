package com.ti.eps.nav.host.model.seatingChart;

import com.ti.eps.nav.host.model.PersistenceException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the seating model to a stream and reads it back.
 */
public interface SeatingMarshaller {

    void serialize(ClassSeatingModel classmodel, OutputStream stream) throws PersistenceException;

    ClassSeatingModel deserialize(InputStream stream) throws PersistenceException;
}
