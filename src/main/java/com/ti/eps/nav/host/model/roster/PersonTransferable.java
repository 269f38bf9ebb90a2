package com.ti.eps.nav.host.model.roster;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements <code>Transferable</code> for a list of <code>Person</code> objects,
 * using local object reference data flavors.
 */
public class PersonTransferable implements Transferable, Serializable {

    private static final Logger logger = Logger.getLogger(PersonTransferable.class.getName());

    private List Persons = null;
    public static DataFlavor LOCAL_PERSON_FLAVOR = null;
    public static DataFlavor LOCAL_STUDENT_FLAVOR = null;

    static {
        try {
            // Both flavors share one MIME type and differ only in their readable name. DataFlavor
            // equality depends on the MIME type, so equals cannot tell them apart, and
            // getTransferData also compares the readable name.
            LOCAL_PERSON_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; "
                    + "class=java.util.List", "Person", PersonTransferable.class.getClassLoader());
            LOCAL_STUDENT_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; "
                    + "class=java.util.List", "Student", PersonTransferable.class.getClassLoader());
        }
        catch (ClassNotFoundException e) {
            // LOCAL_STUDENT_FLAVOR also stays null if the first constructor throws.
            LOCAL_PERSON_FLAVOR = null;
        }
    }

    /**
     * Built after the static block, so it holds null if that block failed.
     */
    public static final DataFlavor[] PERSON_FLAVORS = { LOCAL_PERSON_FLAVOR };

    /**
     * Initializes the new transferable.
     */
    public PersonTransferable(List persons) {
        // Create a deep copy by cloning so that we can
        // be sure the data can't get changed/deleted before we create a
        //copy
        this.Persons = new ArrayList();
        Iterator i = persons.iterator();
        while (i.hasNext()) {
            Person p = (Person) i.next();
            try {
                // Each person is cloned, so later changes to the source list or its people do not
                // reach the transferred data.
                this.Persons.add((Person) p.clone());
            }
            catch (Exception e) {
                // Should never get this exception because cloneable
                logger.log(Level.FINEST, "Shouldn't ever get an exception here", e);
            }
        }
    }

    /**
     * Returns whether or not the specified data flavor is supported.
     *
     * @param flavor the requested flavor for the data
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the person flavor is recognised. Requests for the student flavor report
        // unsupported.
        return flavor.equals(LOCAL_PERSON_FLAVOR);
    }

    /**
     * Returns whether or not the specified data flavor is supported.
     *
     * @param flavors the requested flavors for the data
     */
    public boolean isDataFlavorSupported(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; ++i) {
            if (isDataFlavorSupported(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Transferable's data in the requested DataFlavor.
     *
     * @param flavor the requested flavor for the data
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if (flavor.equals(LOCAL_PERSON_FLAVOR)
                && !flavor.getHumanPresentableName().equals(LOCAL_STUDENT_FLAVOR.getHumanPresentableName())) {
            // Returns the internal list itself, so a receiver that changes it changes this
            // transferable's data.
            return this.Persons;
        }
        else if (flavor.equals(LOCAL_STUDENT_FLAVOR)) {
            ArrayList newList = new ArrayList();
            for (int i = 0; i < this.Persons.size(); i++) {
                if (this.Persons.get(i) instanceof Student) {
                    newList.add((Student) this.Persons.get(i));
                }
            }
            return newList;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /** Returns an array of DataFlavor objects indicating the flavors the data can be provided in.
      */
    public DataFlavor[] getTransferDataFlavors() {
        if (Persons.size() == 0) {
            // An empty transfer offers no flavors at all, returning null rather than an empty
            // array.
            return null;
        }
        else {
            return PERSON_FLAVORS;
        }
    }
}
