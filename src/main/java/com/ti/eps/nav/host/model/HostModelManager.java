package com.ti.eps.nav.host.model;

import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.model.roster.CastorRosterMarshaller;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterMarshaller;
import com.ti.eps.nav.host.model.seatingChart.CastorSeatingMarshaller;
import com.ti.eps.nav.host.model.seatingChart.ClassSeatingModel;
import com.ti.eps.nav.host.model.seatingChart.SeatingMarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds the host's data model and keeps it in the data directory: the roster in roster.xml and
 * the seating charts in seating.xml. It also hands out the class history model, which the class
 * history table registers, and keeps each class period's history in history.xml in the period's
 * folder.
 */
public class HostModelManager {

    private static final Logger logger = Logger.getLogger(HostModelManager.class.getName());

    private static final String ROSTER_FILE = "roster.xml";
    private static final String SEATING_FILE = "seating.xml";
    private static final String HISTORY_FILE = "history.xml";

    private final File dataDirectory;
    private final RosterMarshaller rosterMarshaller = new CastorRosterMarshaller();
    private final SeatingMarshaller seatingMarshaller = new CastorSeatingMarshaller();

    private Roster roster = new Roster();
    private ClassSeatingModel classSeatingModel = new ClassSeatingModel();
    /**
     * Stays null until setClassQueueHistoryModel is called.
     */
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
            // The seating file is read after the roster, so a failure there keeps the new roster
            // with the old seating model.
            roster = rosterMarshaller.deserialize(new FileInputStream(rosterFile));
        }
        File seatingFile = new File(dataDirectory, SEATING_FILE);
        if (seatingFile.exists()) {
            classSeatingModel = seatingMarshaller.deserialize(new FileInputStream(seatingFile));
        }
        // A missing roster file logs 0 class periods, because the roster starts out empty.
        logger.fine("Loaded " + roster.getClassPeriods().size() + " class periods");
    }

    /**
     * Writes the roster and the seating charts.
     */
    public void saveAll() throws IOException, PersistenceException {
        // Each file is opened just before it is written, so a failure in the seating write comes
        // after roster.xml has already been replaced.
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
        // Links the model back to this manager.
        classQueueHistoryModel.setHostModelManager(this);
    }

    /**
     * Reads the class period's queue history; without a file it is empty.
     */
    public List<ClassQueueHistoryElement> loadClassHistory(ClassPeriod period)
            throws IOException, PersistenceException {
        File file = historyFile(period);
        if (!file.exists()) {
            // A new list on each call, so the caller may change it.
            return new ArrayList<ClassQueueHistoryElement>();
        }
        FileInputStream in = new FileInputStream(file);
        try {
            return ClassQueueHistoryElement.read(in);
        } finally {
            // Closed on every path, including a failed read.
            in.close();
        }
    }

    /**
     * Writes the class period's queue history.
     */
    public void saveClassHistory(ClassPeriod period, List<ClassQueueHistoryElement> history)
            throws IOException, PersistenceException {
        File file = historyFile(period);
        // Creates the period's folder on the first save; if that fails, the FileOutputStream below
        // throws FileNotFoundException.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            ClassQueueHistoryElement.write(history, out);
        } finally {
            out.close();
        }
    }

    private File historyFile(ClassPeriod period) {
        // The folder is named after the period's name, so periods with the same name share one
        // history file.
        return new File(new File(dataDirectory, period.getName().getName()), HISTORY_FILE);
    }
}
