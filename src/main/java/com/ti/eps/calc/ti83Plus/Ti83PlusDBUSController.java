package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSControllerImpl;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DBUSPacketRTS;
import com.ti.eps.calc.dbus.DBUSProgressEvent;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.DeviceConfiguration;
import com.ti.eps.calc.dbus.DeviceDirectory;
import com.ti.eps.calc.dbus.DeviceFileDescriptor;
import com.ti.eps.calc.dbus.DeviceInformation;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.dbus.FlashFileSlot;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.NoCertificateException;
import com.ti.eps.calc.dbus.TIFlash;
import com.ti.eps.calc.dbus.TokenString;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DBUS Controller for the TI-83 Plus calculator.
 */
public class Ti83PlusDBUSController extends DBUSControllerImpl
{
	private static final Logger	LOGGER	= Logger.getLogger(Ti83PlusDBUSController.class.getSimpleName());
	protected final DBUSProgressEvent	event	= new DBUSProgressEvent("");

	public Ti83PlusDBUSController(DBUSPacketIOStream entity, DBUSDeviceHandler handler) {
		super(entity, handler);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IOException if the device is unavailable or does not respond appropriately
	 */
	@Override
	public DeviceConfiguration requestDeviceConfiguration(DBUSProgressListener listener) throws IOException {
		Ti83PlusDeviceConfiguration result = null;
		try {
			numConcurrentCalls++;
			fireEvent(listener, "RDC:RDC -> " + io, 0, event);
			io.write(DBUSPacket.RDC_PACKET);
			fireEvent(listener, "RDC:Waiting for device acknowledgement", .2F, event);
			DBUSPacket ack = io.expect(unitCode, DBUSCommand.ACK);
			result = new Ti83PlusDeviceConfiguration(ack);
			fireEvent(listener, "RDC:" + io + " -> ACK", .99F, event);
			fireEvent(listener, "RDC:Complete", 1, event);
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex--;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
		return result;
	}

	/**
	 * Returns a directory describing this calculator's memory contents.
	 * 
	 * @return a directory describing this calculator's memory contents
	 * @throws IOException if the device is unavailable or does not respond appropriately
	 */
	public DeviceDirectory getDirectory() throws IOException {
		return getDirectory(null);
	}

	/**
	 * Returns a directory describing this calculator's memory contents, sending notifications of its progress to the
	 * specified listener.
	 * 
	 * @param listener a listener for progress callbacks
	 * @return a directory describing this calculator's memory contents
	 * @throws IOException if the device is unavailable or does not respond appropriately
	 */
	public DeviceDirectory getDirectory(DBUSProgressListener listener) throws IOException {
		DeviceDirectory result = null;
		try {
			numConcurrentCalls++;
			fireEvent(listener, "Requesting device directory", 0, event);
			io.write(packetFactory.getGetDirectoryPacket());
			fireEvent(listener, "Waiting for device acknolegement", .1F, event);
			io.expect(unitCode, DBUSCommand.ACK);
			fireEvent(listener, "Waiting for memory statistics", .2F, event);
			io.expect(unitCode, DBUSCommand.XDP);
			fireEvent(listener, "Sending acknowledgement", .3F, event);
			io.write(packetFactory.getAckPacket());
			final List<DeviceFileDescriptor> descriptors = new ArrayList<DeviceFileDescriptor>();
			boolean continueReading = true;
			while (continueReading) {
				// Progress grows with the logarithm of entries read, capped at 0.7, so the bar
				// starts at 0.5 and never passes 1.2; e.g. 0 entries gives 0.5, 19 entries gives
				// about 0.5 + ln(20)/3*0.7 = 1.2 before the cap, so 1.2.
				double pct = Math.min(.7, Math.log(descriptors.size() + 1) / 3 * .7);
				fireEvent(listener, "Waiting for next directory entry", (float) (.5 + pct), event);
				DBUSPacket response = io.read();
				// Each RTS carries one directory entry and DONE ends the listing; any other
				// command is neither stored nor ends the loop, but it is still acknowledged below.
				if (DBUSCommand.RTS.equals(response.getCommand())) {
					descriptors.add(new Ti83PlusFileDescriptor(response));
				} else if (DBUSCommand.DONE.equals(response.getCommand())) {
					continueReading = false;
					fireEvent(listener, "Sending DONE acknowledgement", .99F, event);
					io.write(packetFactory.getAckPacket());
					fireEvent(listener, "Complete", 1, event);
				}
				// Every packet except DONE gets an ACK here; DONE was already acknowledged above,
				// so a second ACK must not be sent.
				if (continueReading) {
					fireEvent(listener, "Sending acknowledgement", (float) (.5 + pct), event);
					io.write(packetFactory.getAckPacket());
				}
			}
			// The array is captured once, so the returned directory is a snapshot and later reads
			// do not change it.
			final DeviceFileDescriptor[] descriptorArr = descriptors.toArray(new DeviceFileDescriptor[descriptors.size()]);
			result = new DeviceDirectory() {
				@Override
				public DeviceFileDescriptor[] getFileDescriptors() {
					return descriptorArr;
				}
			};
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			// A failed directory read costs 10 quality points, more than the single point most
			// other commands lose.
			qualityIndex -= 10;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
		return result;
	}

	/**
	 * Convenience dispatch method for {@link #deleteVariable(DBUSDataType, DeviceString, DBUSProgressListener)} that
	 * passes {@code null} for the progress listener.
	 * 
	 * @param type the type of variable to delete
	 * @param name the name of the variable to delete
	 * @throws IOException if the device is unavailable or does not respond appropriately
	 */
	public void deleteVariable(DBUSDataType type, DeviceString name) throws IOException {
		deleteVariable(type, name, null);
	}

	/**
	 * Deletes a variable from this device. It is an error to call this using a name that does not uniquely address a
	 * variable, in particular when two variables exist on the calculator with the same name but different types.
	 * 
	 * @param type the type of variable to delete
	 * @param name the name of the variable to delete
	 * @param listener a listener for progress callbacks
	 * @throws IOException if the device is unavailable or does not response appropriately
	 */
	public void deleteVariable(DBUSDataType type, DeviceString name, DBUSProgressListener listener) throws IOException {
		try {
			numConcurrentCalls++;
			fireEvent(listener, "DVL:DVL -> " + io, .25F, event);
			io.write(packetFactory.getDeleteVariablePacket(type, name));
			fireEvent(listener, "DVL:Waiting for device acknowledgement (ACK for DVI)", .3F, event);
			// Two ACKs are expected: the first for the delete request and the second after the
			// device finishes garbage collection.
			io.expect(unitCode, DBUSCommand.ACK);
			fireEvent(listener, "DVL:Waiting for device acknowledgement (ACK for Garbage Collect)", .3F, event);
			io.expect(unitCode, DBUSCommand.ACK);
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex -= 5;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * Convenience dispatch method for {@link #requestDeviceInformation(DBUSProgressListener)} that passes {@code null}
	 * for the progress listener.
	 * 
	 * @return extended information about the device
	 * @throws IOException if the device is unavailable or does not respond appropriately
	 */
	public DeviceInformation requestDeviceInformation() throws IOException {
		return requestDeviceInformation(null);
	}

	/**
	 * Returns extended information about the device.
	 * 
	 * @param listener a listener for progress callbacks
	 * @return extended information about the device
	 * @throws IOException if the device is unavailable or does not respond appropriately
	 */
	public DeviceInformation requestDeviceInformation(DBUSProgressListener listener) throws IOException {
		DBUSPacket responseSIF = null;
		try {
			numConcurrentCalls++;
			fireEvent(listener, "RDI:RDI -> " + io, .1F, event);
			io.write(packetFactory.getRequestDeviceInformationPacket());
			fireEvent(listener, "RDI:Waiting for device acknowledgement (ACK for RDI)", .2F, event);
			// The information exchange is RDI, ACK, RDY, ACK, then the device sends XDP and is
			// acknowledged; the order must not change.
			io.expect(unitCode, DBUSCommand.ACK);
			fireEvent(listener, "RDI:" + io + " -> ACK", .3F, event);
			fireEvent(listener, "RDI:RDY -> " + io, .4F, event);
			io.write(packetFactory.getReadyPacket());
			fireEvent(listener, "RDI:Waiting for device acknowledgement (ACK for RDY)", .5F, event);
			io.expect(unitCode, DBUSCommand.ACK);
			fireEvent(listener, "RDI:" + io + " -> ACK", .7F, event);
			fireEvent(listener, "RDI:Waiting for device information (RDI-XDP)", .8F, event);
			responseSIF = io.expect(unitCode, DBUSCommand.XDP);
			fireEvent(listener, "RDI:ACK -> " + io, .9F, event);
			io.write(packetFactory.getAckPacket());
			fireEvent(listener, "RDI:Complete", 1, event);
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex -= 5;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
		// The payload is parsed only after the counters are updated, so a parse failure here is
		// not counted as a communication failure.
		return new Ti83PlusDeviceInformation(responseSIF);
	}

	/**
	 * Requests the device's IO Address.
	 * 
	 * @return the device IO address.
	 * @throws IOException if there is any problem communicating with the device
	 */
	public byte[] requestIOAddress() throws IOException {
		return requestIOAddress(null);
	}

	/**
	 * Requests the device's IO address.
	 * 
	 * @param listener a listener for progress callbacks
	 * @return the device IO address
	 * @throws IOException if there is any problem communicating with the device
	 */
	public byte[] requestIOAddress(DBUSProgressListener listener) throws IOException {
		DBUSPacket responseSIOA = null;
		try {
			numConcurrentCalls++;

			DBUSPacket request = packetFactory.getRequestIOAddressPacket();

			fireEvent(listener, "RIOA:RIOA -> " + io, 0, event);
			io.write(request);
			fireEvent(listener, "RIOA:Awaiting IO Address response", .2F, event);
			responseSIOA = io.expect(unitCode, DBUSCommand.SIOA);

			fireEvent(listener, "RIOA:" + io + " -> ACK", .7F, event);

			fireEvent(listener, "RIOA:ACK -> " + io, .8F, event);
			io.write(packetFactory.getAckPacket());
			fireEvent(listener, "RIOA:Complete", 1, event);
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex--;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
		// The raw SIOA payload is returned as is, with no length check.
		return responseSIOA.getPayload();
	}

	/**
	 * Sends a Flash App file to the attached device
	 * 
	 * @param flashApp the non-null flash app to send
	 * @param listener an optional listener for progress (may be null)
	 * @throws IOException if an unexpected IO error occurs
	 * @throws TIFlash.MemoryFullException if the device reports that there is not enough memory
	 */
	public void sendFlashApp(FlashFile flashApp, DBUSProgressListener listener) throws IOException {
		try {
			numConcurrentCalls++;
			fireEvent(listener, "SFA:Starting", 0, event);
			// Flash App data goes out in sectors of 0x80 bytes; numSectors is counted with the
			// same size so progress reaches 1 on the last sector.
			byte[] data = new byte[0x80];
			int numSectors = flashApp.getNumSectors(data.length);
			int sector = 0;
			int numPages = flashApp.getNumSlots();
			DBUSPacketRTS rts = packetFactory.getRequestToSendFlashApp((short) 128, (byte) 0, (short) 0x4000, (byte) 0);
			DBUSPacket packet = packetFactory.getTransmitDataPacket(data);
			byte page = 0;
			for (; page < numPages; page++) {
				ByteBuffer buffer = flashApp.getSlotData(page);
				// Every app page is written from offset 0x4000, and the offset grows by each
				// sector's length.
				short pageOffset = 0x4000;

				while (buffer.remaining() > 0) {
					short sectorSize = (short) Math.min(0x80, buffer.remaining());

					// The last sector of a page can be shorter than 0x80; the buffer is resized
					// and attached to the packet again so the payload length matches sectorSize.
					if (data.length != sectorSize) {
						data = new byte[sectorSize];
						packet.setPayload(data);
					}

					rts.setSectorSize(sectorSize);
					rts.setPageNum(page);
					rts.setPageOffset(pageOffset);
					rts.setBlockFlag((byte) 0); // block 2 isn't used for Flash Apps

					buffer.get(data);

					// Each sector follows RTS, ACK, RDY, ACK, data, then one reply, which must be
					// ACK or EOR.
					io.write(rts);
					io.expect(unitCode, DBUSCommand.ACK);
					io.expect(unitCode, DBUSCommand.RDY);
					io.write(packetFactory.getAckPacket());
					io.write(packet);

					// The first sector of the first page triggers garbage collection on the
					// device, so progress is reported as NaN while that runs.
					if (page == 0 && pageOffset == 0x4000) { // garbage collect
						fireEvent(listener, "Garbage Collecting...", Float.NaN, event);
					}

					DBUSPacket response = io.read();

					if (DBUSCommand.EOR.equals(response.getCommand())) {
						// Two ACKs answer an EOR before its code is read; code 2 then waits for
						// one more ACK and carries on, code 1 means memory is full, and any other
						// code, or a payload under 3 bytes (-1), is an error.
						io.write(packetFactory.getAckPacket());
						io.write(packetFactory.getAckPacket());

						// got an EOR packet... which _could_ be indicative of a full memory condition
						byte[] responsePayload = response.getPayload();
						int responseCode = responsePayload.length >= 3 ? (responsePayload[2] & 0xFF) : -1;
						if (responseCode == 2) {
							io.expect(unitCode, DBUSCommand.ACK);
						} else if (responseCode == 1) { // not enough memory!
							throw new TIFlash.MemoryFullException();
						} else {
							throw new IOException("Error code " + responseCode);
						}
					} else if (!DBUSCommand.ACK.equals(response.getCommand())) {
						throw new IOException("Unexpected packet " + response);
					}
					sector++;
					fireEvent(listener, "SFA:Sent sector", Math.min(.99F, (float) sector / (float) numSectors), event);

					// There is no throttle after the first sector, since the device was already
					// busy with garbage collection.
					if (page != 0 || pageOffset != 0x4000) {
						throttle();
					}
					pageOffset += data.length;
				}
			}
			io.write(packetFactory.getDonePacket());
			io.expect(unitCode, DBUSCommand.ACK);

			fireEvent(listener, "Complete", 1, event);
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			// TIFlash exceptions such as memory full are device-reported conditions, not link
			// faults, so they do not lower the quality index.
			if (!(t instanceof TIFlash.TIFlashException)) {
				qualityIndex -= 20;
			}
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * Sends a Flash BaseCode file to the attached device
	 * 
	 * @param flashApp the non-null flash os to send
	 * @param listener an optional listener for progress (may be null)
	 * @throws IOException if an unexpected IO error occurs
	 * @throws NoCertificateException if the device reports that no certificate is present
	 */
	public void sendBaseCode(FlashFile flashApp, DBUSProgressListener listener) throws IOException {
		try {
			float pct = 0;
			numConcurrentCalls++;
			fireEvent(listener, "SOS:Starting", pct, event);
			// Base code sectors are always sent as 0x100 bytes; a short last sector is padded with
			// zeros by the fill below.
			byte[] data = new byte[0x100];
			int numSectors = flashApp.getNumSectors(data.length);
			int sector = 0;
			Iterator<FlashFileSlot> slots = flashApp.getSlotIterator();
			DBUSPacketRTS rts = packetFactory.getRequestToSendBaseCode((short) 0x100, (byte) 0, (short) 0x0000,
					(byte) 0);
			DBUSPacket packet = packetFactory.getTransmitDataPacket(data);
			String ioName = io.toString();
			while (slots.hasNext()) {
				FlashFileSlot slot = slots.next();
				byte pageNum = slot.getSlotNum();
				ByteBuffer buffer = slot.getData();
				// slots 0x7F and 0x80 hold the boot code
				boolean boot = pageNum == 0x7F || pageNum == (byte) 0x80;
				short pageOffset = (short) (boot ? 0x0000 : 0x4000);
				int block2 = boot ? 0x80 : 0x00;
				if (boot) {
					pageNum = 0x00;
				}
				while (buffer.remaining() > 0) {
					short toSend = (short) Math.min(0x100, buffer.remaining());

					// The buffer is cleared every sector so the padding of a short last sector
					// never holds bytes left over from the sector before.
					Arrays.fill(data, (byte) 0);

					rts.setSectorSize((short) 0x100);
					rts.setPageNum(pageNum);
					rts.setPageOffset(pageOffset);
					rts.setBlockFlag((byte) block2);

					buffer.get(data, 0, toSend);
					packet.setPayload(data);

					io.write(rts);

					io.expect(unitCode, DBUSCommand.ACK);
					io.expect(unitCode, DBUSCommand.RDY);

					io.write(packetFactory.getAckPacket());
					io.write(packet);

					DBUSPacket response = io.read();

					// On EOR a DONE is sent first to end the session, and then the error is
					// raised; code 7 means no certificate, and a payload under 3 bytes gives code
					// -1.
					if (DBUSCommand.EOR.equals(response.getCommand())) {
						fireEvent(listener, "SOS:" + ioName + " -> EOR", pct, event);
						fireEvent(listener, "SOS:DONE -> " + ioName, pct, event);
						io.write(packetFactory.getDonePacket());

						// got an EOR packet: the device rejected the data
						byte[] responsePayload = response.getPayload();
						int responseCode = responsePayload.length >= 3 ? (responsePayload[2] & 0xFF) : -1;
						if (responseCode == 7) { // no certificate found
							throw new NoCertificateException();
						}
						throw new IOException("SOS:Error code " + responseCode);

					} else if (!DBUSCommand.ACK.equals(response.getCommand())) {
						fireEvent(listener, "SOS:" + ioName + " -> " + response.getCommand(), pct, event);
						throw new IOException("Unexpected packet " + response);
					}
					sector++;
					pct = Math.min(.99F, (float) sector / (float) numSectors);
					fireEvent(listener, "SOS:Sent sector", pct, event);

					// Throttling is skipped when pageNum is 0 and the offset is 0x4000; boot pages
					// are mapped to page 0 but start at offset 0, so they are still throttled.
					if (pageNum != 0 || pageOffset != 0x4000) {
						throttle();
					}
					pageOffset += (short) data.length;
				}
			}
			fireEvent(listener, "SOS:DONE -> " + ioName, pct, event);
			io.write(packetFactory.getDonePacket());
			io.expect(unitCode, DBUSCommand.ACK);
			fireEvent(listener, "SOS:" + ioName + " -> ACK", pct, event);
			// A longer 5000 pause follows the final ACK, before completion is reported.
			throttle(5000);
			fireEvent(listener, "SOS:Complete", 1, event);

		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			if (!(t instanceof TIFlash.TIFlashException)) {
				qualityIndex -= 20;
			}
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * Convenience dispatch method for {@link #sendFlashApp(FlashFile, DBUSProgressListener)} that passes {@code null}
	 * for the progress listener.
	 * 
	 * @param flashApp the non-null flash app to send
	 * @throws IOException if an unexpected IO error occurs
	 * @throws TIFlash.MemoryFullException if the device reports that there is not enough memory
	 */
	public void sendFlashApp(FlashFile flashApp) throws IOException {
		sendFlashApp(flashApp, null);
	}

	/**
	 * Convenience dispatch method for {@link #sendBaseCode(FlashFile, DBUSProgressListener)} that passes {@code null}
	 * for the progress listener.
	 * 
	 * @param flashApp the non-null flash os to send
	 * @throws IOException if an unexpected IO error occurs
	 * @throws NoCertificateException if the device reports that no certificate is present
	 */
	public void sendBaseCode(FlashFile flashApp) throws IOException {
		sendBaseCode(flashApp, null);
	}

	/**
	 * SIOA - Set IO Address. Configures the device unit code.
	 * 
	 * @param ioAddress a non-null unit Code
	 * @param listener an optional listener for progress (may be null)
	 * @throws IOException if the command cannot be executed
	 */
	public void setIOAddress(byte[] ioAddress, DBUSProgressListener listener) throws IOException {
		try {
			numConcurrentCalls++;
			DBUSPacket command = packetFactory.getSetIOAddressPacket(ioAddress);
			io.write(command);
			io.expect(unitCode, DBUSCommand.ACK);
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex--;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * Convenience dispatch method for {@link #setIOAddress(byte[], DBUSProgressListener)} that passes
	 * {@code null} for the progress listener.
	 * 
	 * @param ioAddress a non-null unit Code
	 * @throws IOException if the command cannot be executed
	 * @see #setIOAddress(byte[], DBUSProgressListener)
	 */
	public void setIOAddress(byte[] ioAddress) throws IOException {
		setIOAddress(ioAddress, null);
	}

	/**
	 * Execute Program Command. Executes a stored program.
	 * 
	 * @param programName the non-null identifier of the program to execute
	 * @param listener an optional listener for progress (may be null)
	 * @throws IOException if the command cannot be executed
	 */
	public void executeProgram(DeviceString programName, DBUSProgressListener listener) throws IOException {
		try {
			numConcurrentCalls++;
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("Entering executeProgram(" + programName + ", " + listener + ")");
			}
			DBUSDataType progType;
			// Token and font names both map to the "Program" type; any other DeviceString is
			// turned down before anything is sent.
			if (programName instanceof TokenString) {
				progType = DBUSDataType.find(unitCode, "Program");
			} else if (programName instanceof FontString) {
				progType = DBUSDataType.find(unitCode, "Program");
			} else {
				throw new IllegalArgumentException("programName must be a token or font string");
			}
			DBUSPacket packetEPL = packetFactory.getExecuteProgramLinkPacket(progType, programName);

			fireEvent(listener, "Sending execute program command (EPL)", 0, event);
			io.write(packetEPL);
			fireEvent(listener, "Waiting for device acknowledgment (ACK for EPL)", 0, event);
			io.expect(unitCode, DBUSCommand.ACK);
			// Only the TI-83 Plus unit code sends a second ACK once the program has run; other
			// unit codes send only the ACK for EPL.
			if (unitCode.equals(Ti83PlusConstants.UNIT_CODE)) {
				fireEvent(listener, "Waiting for device to acknowledge program was executed (ACK for execute)", 0,
						event);
				io.expect(unitCode, DBUSCommand.ACK);
			}
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex--;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * Convenience dispatch method for {@link #executeProgram(DeviceString, DBUSProgressListener)} that passes
	 * {@code null} for the progress listener.
	 * 
	 * @param programName the non-null identifier of the program to execute
	 * @throws IOException if the command cannot be executed
	 */
	public void executeProgram(DeviceString programName) throws IOException {
		executeProgram(programName, null);
	}

	/**
	 * Sends a list of keys to the TI-83 Plus and returns when the key equivilents of the last key in the list has been
	 * received.
	 * 
	 * @param keysToSend a list of keys to send. Use one of the constants in {@link Ti83PlusKeys}
	 * @param listener an optional listener for progress (may be null)
	 * @throws IOException if an unexpected IO error occurs
	 */
	public void sendKeys(int[] keysToSend, DBUSProgressListener listener) throws IOException {
		try {
			numConcurrentCalls++;
			int keysToSendLength = keysToSend.length;
			for (int i = 0; i < keysToSendLength; i++) {
				int key = keysToSend[i];

				// Only the low byte of each key code is sent, so values above 0xFF lose their
				// upper bits.
				DBUSPacket packet = packetFactory.getSendKeyPacket((byte) (key & 0xFF));

				// Progress uses i, not i + 1, so the last key reports less than its full share;
				// e.g. with 4 keys, the last key's display wait reports 0.85/4*3 = 0.64.
				double keyPct = .2F / keysToSendLength * i;
				fireEvent(listener, "Sending key", (float) keyPct, event);
				io.write(packet);

				keyPct = .65F / keysToSendLength * i;
				fireEvent(listener, "Waiting for device acknowledgement of receipt.", (float) keyPct, event);
				io.expect(unitCode, DBUSCommand.ACK);

				keyPct = .85F / keysToSendLength * i;
				fireEvent(listener, "Waiting for device acknowledgement of display.", (float) keyPct, event);
				// The second ACK means the key has been shown on the device, so the next key is
				// sent only after the previous one has taken effect.
				io.expect(unitCode, DBUSCommand.ACK);
			}
			fireEvent(listener, "Complete", 1, event);
			throttle();
		} catch (Throwable t) {
			numConcurrentCalls--;
			numFailures++;
			qualityIndex--;
			throw (IOException) (t instanceof IOException ? t : new IOException().initCause(t));
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * Convenience dispatch method for {@link #sendKeys(int[], DBUSProgressListener)} that passes {@code null} for the
	 * progress listener.
	 * 
	 * @param keysToSend a list of keys to send. Use one of the constants in {@link Ti83PlusKeys}
	 * @throws IOException if an unexpected IO error occurs
	 */
	public void sendKeys(int[] keysToSend) throws IOException {
		sendKeys(keysToSend, null);
	}
}
