package com.ti.eps.nav.host.model.roster;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Importing a student records file, as AddClassPeriodPanel's import does.
 */
public class StudentRecordsParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsFileIsImported() throws Exception {
        File file = folder.newFile("period1.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("Lee, Ann, ann, 42\n\nRay, Bob, bob\nKim, Anna, ANN\nno user name\n");
        writer.close();
        Vector imported = new Vector();

        ClassPeriod classPeriod = new StudentRecordsParser(file).createStudentRecords(
                "Period 1", 1, imported);

        assertEquals("Period 1", classPeriod.getName().getName());
        assertEquals(1, classPeriod.getDeviceType());
        // the duplicate user name and the short line are rejected
        assertEquals(2, classPeriod.getStudents().size());
        Student ann = classPeriod.getStudents().get(0);
        assertEquals("Ann", ann.getFirstName());
        assertEquals("Lee", ann.getLastName());
        assertEquals("42", ann.getStudentID());
        assertEquals("bob", classPeriod.getStudents().get(1).getID());
    }
}
