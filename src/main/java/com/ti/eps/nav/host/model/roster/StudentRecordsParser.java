package com.ti.eps.nav.host.model.roster;

import com.ti.eps.nav.host.MessageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Reads a student records file into a new class period. The file is plain text with one student
 * per line, its fields separated by commas:
 * <pre>
 * last name, first name, user name[, student ID]
 * </pre>
 * Blank lines are skipped. A line with too few fields or an invalid name, or with a user name
 * already used in the file, is rejected; displayStatus reports the result.
 */
public class StudentRecordsParser {

    private static final Logger logger = Logger.getLogger(StudentRecordsParser.class.getName());

    private final File file;
    private String className;
    private int importedCount;
    private final List rejectedLines = new ArrayList();
    private boolean unreadable;

    public StudentRecordsParser(File file) {
        this.file = file;
    }

    /**
     * @param className name of the new class period
     * @param deviceType device type of the new class period
     * @param importedClassPeriods class periods imported before; one with the same name is
     * replaced, so it is taken out of the list
     * @return the class period with the students read, or null if the file cannot be read
     */
    public ClassPeriod createStudentRecords(String className, int deviceType,
            Vector importedClassPeriods) {
        this.className = className;
        ClassPeriod classPeriod = new ClassPeriod(new ClassPeriodName(className), deviceType);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                int lineNumber = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    lineNumber++;
                    if (line.trim().length() > 0) {
                        addStudent(classPeriod, line, lineNumber);
                    }
                }
            }
            finally {
                reader.close();
            }
        }
        catch (IOException e) {
            logger.log(Level.WARNING, "Cannot read student records " + file, e);
            unreadable = true;
            return null;
        }
        for (Iterator i = importedClassPeriods.iterator(); i.hasNext();) {
            if (((ClassPeriod) i.next()).getName().equals(classPeriod.getName())) {
                i.remove();
            }
        }
        return classPeriod;
    }

    private void addStudent(ClassPeriod classPeriod, String line, int lineNumber) {
        String[] fields = line.split(",");
        try {
            if (fields.length < 3) {
                throw new InvalidInformationException("Too few fields", line, 0);
            }
            PersonName name = new PersonName(fields[1].trim(), fields[0].trim(), null);
            Student student = new Student(name, new UserInfo(fields[2].trim(), ""));
            if (fields.length > 3) {
                student.setStudentID(fields[3].trim());
            }
            classPeriod.add(student);
            importedCount++;
        }
        catch (RuntimeException e) {
            // InvalidInformationException or DuplicateUserNameException
            logger.fine("Rejected line " + lineNumber + ": " + e.getMessage());
            rejectedLines.add(Integer.valueOf(lineNumber));
        }
    }

    /**
     * Tells the user how many students were imported and which lines were rejected.
     */
    public void displayStatus(JDialog parent) {
        String title = MessageUtils.lookupMessage("importStudents.status.title");
        if (unreadable) {
            JOptionPane.showMessageDialog(parent, MessageUtils.formatMessage(
                    "importStudents.status.unreadable", new Object[] {file.getName()}),
                    title, JOptionPane.WARNING_MESSAGE);
        }
        else if (rejectedLines.isEmpty()) {
            JOptionPane.showMessageDialog(parent, MessageUtils.formatMessage(
                    "importStudents.status.text", new Object[] {Integer.valueOf(importedCount),
                        className}), title, JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            JOptionPane.showMessageDialog(parent, MessageUtils.formatMessage(
                    "importStudents.status.rejected", new Object[] {Integer.valueOf(importedCount),
                        className, rejectedLines.toString()}), title,
                    JOptionPane.WARNING_MESSAGE);
        }
    }
}
