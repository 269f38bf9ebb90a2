package com.ti.eps.nav.host.model.roster;

import com.ti.eps.nav.host.model.PersistenceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * This class implements the RosterMarshaller interface using Castor as the
 * back-end.
 */
public class CastorRosterMarshaller implements RosterMarshaller {

    private static final Logger logger = Logger.getLogger(CastorRosterMarshaller.class.getName());

    private static final String MAPPING_FILE_ERROR = "Mapping file is not valid";
    private static final String ROSTER_FILE_ERROR = "Roster file format not valid";
    private static final String MARSHALLING_ERROR = "Problem encountered in marshalling"; // NOPMD
    /**
     * Defined but never used. The catch blocks report with MARSHALLING_ERROR, which has the same
     * text.
     */
    private static final String PERSISTENCE_ERROR = "Problem encountered in marshalling";

    /**
     * Serializes the roster data to an <code>OutputStream</code>.
     *
     * @param roster object to be serialized
     * @param os <code>OutputStream</code> to serialize the roster to
     * @throws PersistenceException if unable to serialize roster
     */
    public void serialize(Roster roster, OutputStream os) throws PersistenceException {
        // Uses the platform default charset. Reading must use the same one to get the same
        // characters back.
        BufferedWriter outStream = new BufferedWriter(new OutputStreamWriter(os));

        try {
            Mapping mapping = new Mapping();
            // The mapping is looked up next to this class on the classpath, so it must be packaged
            // alongside it.
            mapping.loadMapping(getClass().getResource("RosterMapping.xml"));

            Marshaller members = new Marshaller(outStream);
            members.setMapping(mapping);
            members.setValidation(false);

            members.marshal(roster);
        }
        catch (MappingException e) {
            logger.log(Level.WARNING, MAPPING_FILE_ERROR, e);
            throw new PersistenceException(MAPPING_FILE_ERROR, e);
        }
        catch (ValidationException e) {
            logger.log(Level.WARNING, ROSTER_FILE_ERROR, e);
            throw new PersistenceException(ROSTER_FILE_ERROR, e);
        }
        catch (MarshalException e) {
            logger.log(Level.WARNING, MARSHALLING_ERROR, e);
            throw new PersistenceException(MARSHALLING_ERROR, e);
        }
        catch (IOException e) {
            logger.log(Level.WARNING, MARSHALLING_ERROR, e);
            throw new PersistenceException(MARSHALLING_ERROR, e);
        }
        finally {
        	try {
        		// Closing the writer flushes the buffered output and also closes the caller's
        		// stream, even after a failure.
        		outStream.close();
        	}
        	catch(IOException ignore) {}
        }
    }

    /**
     * De-serializes the roster data from an <code>InputStream</code>.
     *
     * @param is <code>InputStream</code> to de-serialize roster from
     * @return new roster new <code>Roster</code> object
     * @throws PersistenceException if unable to de-serialize roster
     */
    public Roster deserialize(InputStream is) throws PersistenceException {
        Roster roster = null;
        try {
            Mapping mapping = new Mapping();
            mapping.loadMapping(getClass().getResource("RosterMapping.xml"));

            BufferedReader membersFile = new BufferedReader(new InputStreamReader(is));

            Unmarshaller members = new Unmarshaller(Roster.class);
            members.setValidation(false);
            members.setMapping(mapping);
            // The result is cast to Roster, so the mapping must produce a Roster at the root.
            roster = (Roster) members.unmarshal(membersFile);
            // add explicit parent/children references now that the
            // objects have been deserialized from the XML file
            roster.parentChildren();
        }
        catch (IOException e) {
            // An I/O error (Castor reports a failing roster stream as a MarshalException, so this
            // is the mapping) is reported rather than replaced with an empty roster.
            logger.log(Level.WARNING, MARSHALLING_ERROR, e);
            throw new PersistenceException(MARSHALLING_ERROR, e);
        }
        catch (MappingException e) {
            logger.log(Level.WARNING, MAPPING_FILE_ERROR, e);
            throw new PersistenceException(MAPPING_FILE_ERROR, e);
        }
        catch (ValidationException e) {
            logger.log(Level.WARNING, ROSTER_FILE_ERROR, e);
            throw new PersistenceException(ROSTER_FILE_ERROR, e);
        }
        catch (MarshalException e) {
            logger.log(Level.WARNING, MARSHALLING_ERROR, e);
            throw new PersistenceException(MARSHALLING_ERROR, e);
        }
        finally {
        	try {
        		// The caller's stream is always closed, whether reading succeeded or not.
        		is.close();
        	}
        	catch(IOException ignore) {}
        }
        return roster;
    }
}
