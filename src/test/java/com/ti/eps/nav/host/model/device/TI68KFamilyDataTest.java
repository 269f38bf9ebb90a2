/*
 * Writes a file with a .89l name whose header belongs to another device family. The test then
 * checks that the TI68KFamilyData constructor rejects it with an InvalidDeviceFileException whose
 * message begins "Invalid header".
 */
package com.ti.eps.nav.host.model.device;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.calc.dbus.InvalidDeviceFileException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A TI-89 family file read from disk.
 */
public class TI68KFamilyDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wrongHeaderReachesTheCallerAsAnInvalidDeviceFile() throws Exception {
        File list = folder.newFile("L1.89l");
        // ISO-8859-1 maps each char to one byte, so the bytes written match the string exactly,
        // NUL included.
        Files.write(list.toPath(), "**TI83F*\u001a\n\0 a list of another device".getBytes("ISO-8859-1"));
        try {
            new TI68KFamilyData(list);
            fail("wrong header");
        } catch (InvalidDeviceFileException expected) {
            assertTrue(expected.getMessage().startsWith("Invalid header"));
        }
    }
}
