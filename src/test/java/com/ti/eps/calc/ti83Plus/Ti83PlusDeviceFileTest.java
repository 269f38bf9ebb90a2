/*
 * Writes a TI-83 Plus program variable through the TiCalc factory methods, checks the saved length
 * and trailing checksum by hand, and parses the bytes back to compare type, name, archive flag and
 * data. A second test checks that a wrong header or an unknown one throws
 * InvalidDeviceFileException.
 */
package com.ti.eps.calc.ti83Plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.InvalidDeviceFileException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A variable file written and read back. */
public class Ti83PlusDeviceFileTest {

	@Test
	public void programFileRoundTripsWithItsChecksum() throws Exception {
		DBUSDataType program = TiCalc.findDataType(Ti83PlusConstants.UNIT_CODE, "Program");
		DeviceFile file = TiCalc.newDeviceFile(program);
		file.setName(TiCalc.newTokenString(Ti83PlusConstants.UNIT_CODE, "GONAVNET"));
		file.setDatablock(new byte[] { (byte) 0xC2, 0x58, 0x11 }, true);
		file.setArchived(true);
		// the comment is no part of the checked data
		((Ti83PlusDeviceFile) file).setFileComment("Saved by the host".getBytes("US-ASCII"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		file.save(out);
		byte[] bytes = out.toByteArray();

		// header 11, comment 42, length 2, then the checked part, then the checksum
		assertEquals(55 + 2 + 13 + 2 + 5 + 2, bytes.length);
		int sum = 0;
		// The checksum covers byte 55 up to the last two bytes, skipping the header, the comment
		// and the length at 53. Its low 16 bits are stored low byte first.
		for (int i = 55; i < bytes.length - 2; i++) {
			sum += bytes[i] & 0xff;
		}
		assertEquals(sum & 0xffff, (bytes[bytes.length - 2] & 0xff) | (bytes[bytes.length - 1] & 0xff) << 8);

		DeviceFile read = TiCalc.parseDeviceFile(new ByteArrayInputStream(bytes));
		assertTrue(read instanceof Ti83PlusDeviceFile);
		assertEquals(program, read.getDataType());
		assertEquals("GONAVNET", read.getName().toString());
		assertTrue(read.isArchived());
		// The stored block has a little-endian length 3, 0 in front of the three bytes passed to
		// setDatablock.
		assertArrayEquals(new byte[] { 3, 0, (byte) 0xC2, 0x58, 0x11 }, read.getDatablock());
	}

	@Test
	public void foreignOrDamagedFilesAreRefused() throws Exception {
		try {
			new Ti83PlusDeviceFile(new ByteArrayInputStream("**TI73**\u001a\n\0".getBytes("ISO-8859-1")));
			fail("wrong header");
		} catch (InvalidDeviceFileException expected) {
		}
		try {
			// Four zero bytes match no device's header, so the factory itself refuses the file.
			TiCalc.parseDeviceFile(new ByteArrayInputStream(new byte[4]));
			fail("no device knows the header");
		} catch (InvalidDeviceFileException expected) {
		}
	}
}
