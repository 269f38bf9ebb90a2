package com.ti.eps.nav.host.model;

import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.model.roster.CastorRosterMarshaller;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterMarshaller;
import com.ti.eps.nav.host.model.seatingChart.CastorSeatingMarshaller;
import com.ti.eps.nav.host.model.seatingChart.ClassSeatingModel;
import com.ti.eps.nav.host.model.seatingChart.SeatingMarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Holds the host's data model and keeps it in the data directory: the roster in roster.xml and
 * the seating charts in seating.xml. It also hands out the class history model, which the class
 * history table registers and which saves itself.
 */
public class HostModelManager {

    private static final Logger logger = Logger.getLogger(HostModelManager.class.getName());

    private static final String ROSTER_FILE = "roster.xml";
    private static final String SEATING_FILE = "seating.xml";

    private final File dataDirectory;
    private final RosterMarshaller rosterMarshaller = new CastorRosterMarshaller();
    private final SeatingMarshaller seatingMarshaller = new CastorSeatingMarshaller();

    private Roster roster = new Roster();
    private ClassSeatingModel classSeatingModel = new ClassSeatingModel();
    private ClassQueueHistoryModel classQueueHistoryModel;

    public HostModelManager(File dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    /**
     * Reads the roster and the seating charts. A file that does not exist yet leaves an empty
     * model.
     */
    public void loadAll() throws IOException, PersistenceException {
        File rosterFile = new File(dataDirectory, ROSTER_FILE);
        if (rosterFile.exists()) {
            roster = rosterMarshaller.deserialize(new FileInputStream(rosterFile));
        }
        File seatingFile = new File(dataDirectory, SEATING_FILE);
        if (seatingFile.exists()) {
            classSeatingModel = seatingMarshaller.deserialize(new FileInputStream(seatingFile));
        }
        logger.fine("Loaded " + roster.getClassPeriods().size() + " class periods");
    }

    /**
     * Writes the roster and the seating charts.
     */
    public void saveAll() throws IOException, PersistenceException {
        rosterMarshaller.serialize(roster, new FileOutputStream(new File(dataDirectory, ROSTER_FILE)));
        seatingMarshaller.serialize(classSeatingModel,
                new FileOutputStream(new File(dataDirectory, SEATING_FILE)));
    }

    public Roster getRoster() {
        return roster;
    }

    public ClassSeatingModel getClassSeatingModel() {
        return classSeatingModel;
    }

    public ClassQueueHistoryModel getClassQueueHistoryModel() {
        return classQueueHistoryModel;
    }

    public void setClassQueueHistoryModel(ClassQueueHistoryModel classQueueHistoryModel) {
        this.classQueueHistoryModel = classQueueHistoryModel;
    }
}
