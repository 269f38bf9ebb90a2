/*
 * Drives the TI-83 Plus link controller against a Calculator thread that plays the device side
 * over two piped stream pairs. The test thread connects, sends a flash application written to a
 * temporary file in Intel HEX, and reads the directory. Meanwhile the Calculator checks each host
 * packet's command and checksum and answers from a fixed script. Any assertion it fails is kept
 * and rethrown after join. A full mode refuses the first sector so the memory-full error can be
 * checked.
 */
package com.ti.eps.calc.ti83Plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFileDescriptor;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.dbus.TIFlash;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A link exchange with a scripted calculator on piped streams: connect, send a flash application,
 * read the directory.
 */
public class Ti83PlusDBUSControllerTest {

	private static final int CALC = 0x73, ACK = 0x56, RDY = 0x09, XDP = 0x15, RTS = 0x06, EOR = 0x36,
			DONE = 0x92;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The calculator's side: reads host packets, answers from a script. */
	private static class Calculator extends Thread {
		final DataInputStream in;
		final OutputStream out;
		/**
		 * Payloads of the host packets that carried one, in arrival order, for the test to inspect
		 * after join.
		 */
		final List<byte[]> received = new ArrayList<byte[]>();
		final ByteArrayOutputStream flash = new ByteArrayOutputStream();
		final boolean full;
		/**
		 * Set in run's catch, because JUnit does not see an assertion that fails on this thread;
		 * the test rethrows it after join.
		 */
		Throwable failure;

		Calculator(PipedOutputStream toCalc, PipedInputStream fromCalc, boolean full) throws IOException {
			in = new DataInputStream(new PipedInputStream(toCalc));
			out = new PipedOutputStream(fromCalc);
			this.full = full;
		}

		/** Reads one host packet: command byte first, then the payload (null if short). */
		byte[] next(int command) throws IOException {
			byte[] header = new byte[4];
			in.readFully(header);
			// Every host packet starts with the same fixed byte, which is checked before the
			// command.
			assertEquals(0x23, header[0] & 0xff);
			assertEquals("command", command, header[1] & 0xff);
			// The length is little-endian, so the bytes 0x10, 0x00 give 16.
			int len = (header[2] & 0xff) | (header[3] & 0xff) << 8;
			// Short packets end after the 4-byte header, with no payload or checksum to read.
			if (len == 0 || command == ACK || command == RDY || command == DONE) {
				return null;
			}
			byte[] payload = new byte[len];
			in.readFully(payload);
			int checksum = in.readUnsignedByte() | in.readUnsignedByte() << 8;
			assertEquals(DBUSPacket.calcChecksum(payload, 0, len), checksum);
			received.add(payload);
			return payload;
		}

		void send(int command, byte... payload) throws IOException {
			int len = payload.length, sum = DBUSPacket.calcChecksum(payload, 0, len);
			byte[] b = new byte[len + 6];
			b[0] = (byte) CALC;
			b[1] = (byte) command;
			// Only the low length byte is set and b[3] stays 0, so payloads must stay under 256
			// bytes.
			b[2] = (byte) len;
			System.arraycopy(payload, 0, b, 4, len);
			b[len + 4] = (byte) sum;
			b[len + 5] = (byte) (sum >> 8);
			out.write(b);
			out.flush();
		}

		void sendShort(int command) throws IOException {
			out.write(new byte[] { (byte) CALC, (byte) command, 0, 0 });
			out.flush();
		}

		public void run() {
			try {
				next(0x68); // RDC
				sendShort(ACK);
				byte[] rts;
				// Each RTS announces one sector, and the host must wait for ACK and RDY and then
				// acknowledge before it sends the XDP data.
				while ((rts = next(RTS)) != null) {
					sendShort(ACK);
					sendShort(RDY);
					next(ACK);
					byte[] data = next(XDP);
					// The first two RTS payload bytes give the sector length, little-endian, which
					// must match the data that follows.
					assertEquals((rts[0] & 0xff) | (rts[1] & 0xff) << 8, data.length);
					if (full) {
						// Full mode refuses the first sector with EOR and ends after the host's
						// two ACKs, and sendFlashApp is expected to throw.
						send(EOR, (byte) 0, (byte) 0, (byte) 1);
						next(ACK);
						next(ACK);
						return;
					}
					flash.write(data);
					sendShort(ACK);
					// 0x90 bytes is the whole test application, so after its last sector the host
					// must go on to DONE.
					if (flash.size() == 0x90) {
						break;
					}
				}
				next(DONE);
				sendShort(ACK);
				// A directory request, recognised by its third payload byte.
				assertEquals(0x19, next(0xA2)[2]); // directory request
				sendShort(ACK);
				send(XDP, (byte) 0, (byte) 0x40);
				next(ACK);
				// The single directory entry, with type 0x24 and the name NAV that the test reads
				// back.
				send(RTS, (byte) 1, (byte) 0, (byte) 0x24, (byte) 'N', (byte) 'A', (byte) 'V', (byte) 0, (byte) 0,
						(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x40);
				next(ACK);
				sendShort(DONE);
				next(ACK);
			} catch (Throwable t) {
				failure = t;
			}
		}
	}

	/** Writes a flash application file: header, then one page of 0x90 bytes as Intel HEX. */
	private File flashApp() throws IOException {
		File file = tmp.newFile("nav.8xk");
		byte[] header = new byte[78];
		System.arraycopy("**TIFL**".getBytes(), 0, header, 0, 8);
		header[8] = 1;
		header[9] = 2;
		header[16] = 3;
		System.arraycopy("NAV".getBytes(), 0, header, 17, 3);
		// The 0x24 at offset 49 matches the type carried by the sector requests and by the
		// directory entry.
		header[48] = 0x73;
		header[49] = 0x24;
		// An Intel HEX extended segment address record that sets the segment to 0.
		StringBuffer hex = new StringBuffer(":020000020000FC\r\n");
		for (int line = 0; line < 9; line++) {
			int address = 0x4000 + line * 16;
			int sum = 16 + (address >> 8) + (address & 0xff);
			hex.append(String.format(":10%04X00", address));
			for (int i = 0; i < 16; i++) {
				// The data bytes run from 0 to 0x8F, so each received flash byte must equal its
				// own index.
				int b = line * 16 + i;
				sum += b;
				hex.append(String.format("%02X", b));
			}
			hex.append(String.format("%02X\r\n", -sum & 0xff));
		}
		hex.append(":00000001FF\r\n");
		OutputStream out = new FileOutputStream(file);
		out.write(header);
		out.write(hex.toString().getBytes());
		out.close();
		return file;
	}

	private DBUSController connect(Calculator calculator, PipedOutputStream toCalc, PipedInputStream fromCalc)
			throws IOException {
		// The calculator must be running first, because connect exchanges packets on the pipes and
		// would block waiting for the reply.
		calculator.start();
		return new DBUSPacketIOStream("calc", fromCalc, toCalc).connect();
	}

	@Test(timeout = 10000)
	public void sendsFlashAppThenReadsDirectory() throws Exception {
		PipedOutputStream toCalc = new PipedOutputStream();
		PipedInputStream fromCalc = new PipedInputStream(4096);
		Calculator calculator = new Calculator(toCalc, fromCalc, false);
		DBUSController controller = connect(calculator, toCalc, fromCalc);
		assertTrue(controller instanceof Ti83PlusDBUSController);

		FlashFile app = new FlashFile(flashApp());
		assertEquals("NAV", app.getDeviceFileName().toString());
		// 0x90 bytes in sectors of 0x80 need two sectors: 0x80 bytes, then 0x10.
		assertEquals(2, app.getNumSectors(0x80));
		controller.sendFlashApp(app);
		DeviceFileDescriptor[] entries = controller.getDirectory().getFileDescriptors();
		calculator.join();
		if (calculator.failure != null) {
			throw new AssertionError(calculator.failure);
		}

		byte[] expected = new byte[0x90];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = (byte) i;
		}
		assertArrayEquals(expected, calculator.flash.toByteArray());
		// The second sector's request: 0x10 bytes of type 0x24 at 0x4080 of page 0.
		assertArrayEquals(new byte[] { 0x10, 0, 0x24, (byte) 0x80, 0x40, 0, 0 }, calculator.received.get(2));
		assertEquals(1, entries.length);
		assertEquals("NAV", entries[0].getName().toString());
		assertEquals(0x24, entries[0].getType());
		assertEquals(16384, entries[0].getSize());
		assertTrue(entries[0].isArchived());
	}

	@Test
	public void packetsWithoutPayloadHaveNoChecksum() {
		ByteBuffer link = ByteBuffer.wrap(new byte[] { CALC, 0x68, 0, 0, CALC, ACK, 0, 0 });
		Ti83PlusDBUSDeviceHandler handler = new Ti83PlusDBUSDeviceHandler();
		assertEquals(DBUSCommand.RDC, handler.parsePacket(link).getCommand());
		assertEquals(DBUSCommand.ACK, handler.parsePacket(link).getCommand());
		// Position 8 shows that each packet took exactly its 4 bytes and no checksum was read.
		assertEquals(8, link.position());
	}

	@Test(timeout = 10000, expected = TIFlash.MemoryFullException.class)
	public void fullMemoryIsReported() throws Exception {
		PipedOutputStream toCalc = new PipedOutputStream();
		PipedInputStream fromCalc = new PipedInputStream(4096);
		DBUSController controller = connect(new Calculator(toCalc, fromCalc, true), toCalc, fromCalc);
		controller.sendFlashApp(new FlashFile(flashApp()));
	}
}
