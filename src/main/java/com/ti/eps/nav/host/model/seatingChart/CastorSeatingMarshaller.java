/*
 * Converts a ClassSeatingModel to and from XML with Castor, using the SeatingMapping.xml resource
 * that sits beside this class on the classpath. serialize wraps the caller's output stream in a
 * buffered writer, loads the mapping and marshals the model with validation off. deserialize loads
 * the same mapping and reads a ClassSeatingModel from a buffered reader over the input stream.
 * Each Castor or I/O failure is logged at WARNING and rethrown as a PersistenceException with a
 * fixed message. Both methods close the stream they were given in a finally block, so callers
 * cannot reuse it afterward.
 */
package com.ti.eps.nav.host.model.seatingChart;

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

public class CastorSeatingMarshaller implements SeatingMarshaller
{

   /**
    * Logger.
    */
   private static final Logger logger = Logger
      .getLogger (CastorSeatingMarshaller.class.getName ());

   /**
    * Used for marshal and I/O failures in serialize; deserialize uses PERSISTENCE_ERROR, which has
    * the same text, so the message alone does not show the direction.
    */
   private static final String MARSHALLING_ERROR = "Problem encountered in marshalling";

   private static final String PERSISTENCE_ERROR = "Problem encountered in marshalling";

   /**
    * Reported by both methods when the mapping resource cannot be loaded or parsed.
    */
   private static final String MAPPING_FILE_ERROR = "Mapping file is not valid";

   /**
    * Reported by both methods when Castor raises a ValidationException.
    */
   private static final String SEATING_FILE_ERROR = "Seating file format not valid";

   public void serialize (ClassSeatingModel classmodel, OutputStream stream)
      throws PersistenceException
   {

      // No encoding is passed, so the platform default charset is used; the buffered output
      // reaches the stream only when the writer is flushed by the close in the finally block.
      BufferedWriter writer = new BufferedWriter (new OutputStreamWriter (
         stream));

      try
      {

         Mapping mapping = new Mapping ();

         // getResource resolves the name relative to this class's package; the mapping is loaded
         // again on every call and not cached.
         mapping.loadMapping (this.getClass ().getResource (
            "SeatingMapping.xml"));

         Marshaller m = new Marshaller (writer);
         m.setMapping (mapping);
         m.setValidation (false);

         // Writes the XML for the model into the buffered writer, using the element layout from
         // the mapping.
         m.marshal (classmodel);

      }
      catch (MappingException e)
      {
         logger.log (Level.WARNING, MAPPING_FILE_ERROR, e);
         throw new PersistenceException (MAPPING_FILE_ERROR, e);
      }
      catch (ValidationException e)
      {
         logger.log (Level.WARNING, SEATING_FILE_ERROR, e);
         throw new PersistenceException (SEATING_FILE_ERROR, e);
      }
      catch (MarshalException e)
      {
         logger.log (Level.WARNING, MARSHALLING_ERROR, e);
         throw new PersistenceException (MARSHALLING_ERROR, e);
      }
      catch (IOException e)
      {
         logger.log (Level.WARNING, MARSHALLING_ERROR, e);
         throw new PersistenceException (MARSHALLING_ERROR, e);
      }
      finally
      {
         try
         {
            // Closing the writer also closes the caller's stream, on success as well as on
            // failure.
            writer.close ();
         }
         catch (IOException e)
         {
            // A close failure is ignored so it cannot replace the PersistenceException already
            // thrown from a catch block.
            ;
         }
      }

   }

   public ClassSeatingModel deserialize (InputStream stream)
      throws PersistenceException
   {

      ClassSeatingModel rval = null;

      try
      {

         Mapping mapping = new Mapping ();
         mapping.loadMapping (this.getClass ().getResource (
            "SeatingMapping.xml"));

         // The platform default charset is used here as well, so reading and writing agree only on
         // the same platform setting.
         BufferedReader reader = new BufferedReader (new InputStreamReader (
            stream));

         // The unmarshaller is bound to ClassSeatingModel, which the cast below relies on.
         Unmarshaller unmarshaller = new Unmarshaller (ClassSeatingModel.class);
         unmarshaller.setValidation (false);

         unmarshaller.setMapping (mapping);

         rval = (ClassSeatingModel) unmarshaller.unmarshal (reader);
      }
      catch (MappingException e)
      {
         logger.log (Level.WARNING, MAPPING_FILE_ERROR, e);
         throw new PersistenceException (MAPPING_FILE_ERROR, e);
      }
      catch (ValidationException e)
      {
         logger.log (Level.WARNING, SEATING_FILE_ERROR, e);
         throw new PersistenceException (SEATING_FILE_ERROR, e);
      }
      catch (MarshalException e)
      {
         logger.log (Level.WARNING, PERSISTENCE_ERROR, e);
         throw new PersistenceException (PERSISTENCE_ERROR, e);
      }
      catch (IOException e)
      {
         logger.log (Level.WARNING, PERSISTENCE_ERROR, e);
         throw new PersistenceException (PERSISTENCE_ERROR, e);
      }
      catch (Exception e)
      {
         logger.log (Level.WARNING, PERSISTENCE_ERROR, e);
         throw new PersistenceException (PERSISTENCE_ERROR, e);
      }
      finally
      {
         try
         {
            // The caller's input stream is closed even when unmarshalling succeeds.
            stream.close ();
         }
         catch (IOException e2)
         {
            ; /* Do nothing */
         }
      }

      return rval;
   }

}
