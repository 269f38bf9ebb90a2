/*
 * Talks to a TI-73 over the link by reusing the Ti83PlusDBUSController parent. Replies to the
 * device information and configuration requests are rewrapped in TI-73 message types, and a
 * variable is deleted by sending a fake flash-app image. getFakeAppHeader builds that image from
 * APP_HEADER and the variable name. deleteVariable then drives the handshake through the inherited
 * io stream and packetFactory, and updates the shared counters numConcurrentCalls, numFailures and
 * qualityIndex.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DBUSPacketRTS;
import com.ti.eps.calc.dbus.DBUSProgressListener;
import com.ti.eps.calc.dbus.DeviceConfiguration;
import com.ti.eps.calc.dbus.DeviceInformation;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.TIFlash;
import com.ti.eps.calc.ti83Plus.Ti83PlusDBUSController;

import java.io.IOException;

public class Ti73DBUSController extends Ti83PlusDBUSController {

	/**
	 * Template for the delete image: getFakeAppHeader keeps bytes 0-15, skips 16-24 and copies the
	 * tail from index 25. A name over 110 bytes makes the tail length negative, and the copy
	 * throws.
	 */
	private static final byte[] APP_HEADER = new byte[] {
		(byte) 0x80, (byte) 0x0F, (byte) 0x00, (byte) 0x00, (byte) 0x3F, (byte) 0x96, (byte) 0x80, (byte) 0x12,
        (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x21, (byte) 0x01, (byte) 0x80, (byte) 0x31, (byte) 0x01,
        (byte) 0x80, (byte) 0x47, (byte) 0x4E, (byte) 0x55, (byte) 0x4D, (byte) 0x4C, (byte) 0x49, (byte) 0x4E,
        (byte) 0x45, (byte) 0x80, (byte) 0x81, (byte) 0x01, (byte) 0x80, (byte) 0x91, (byte) 0x01, (byte) 0x03,
        (byte) 0x26, (byte) 0x09, (byte) 0x04, (byte) 0x06, (byte) 0xFC, (byte) 0x82, (byte) 0x27, (byte) 0x02,
        (byte) 0x0D, (byte) 0x40, (byte) 0x87, (byte) 0xB6, (byte) 0xC0, (byte) 0xD3, (byte) 0x5D, (byte) 0x37,
        (byte) 0x40, (byte) 0x3C, (byte) 0x98, (byte) 0xDD, (byte) 0x67, (byte) 0xE3, (byte) 0x10, (byte) 0x56,
        (byte) 0xE0, (byte) 0xEF, (byte) 0xCF, (byte) 0xB3, (byte) 0x02, (byte) 0x21, (byte) 0xA1, (byte) 0xB5,
        (byte) 0x8A, (byte) 0x3E, (byte) 0xCA, (byte) 0xF9, (byte) 0x1A, (byte) 0x23, (byte) 0xAA, (byte) 0x6D,
        (byte) 0x48, (byte) 0xD4, (byte) 0xB4, (byte) 0x88, (byte) 0xEB, (byte) 0x51, (byte) 0x3D, (byte) 0x10,
        (byte) 0xF5, (byte) 0x31, (byte) 0x11, (byte) 0x1C, (byte) 0x4C, (byte) 0x6B, (byte) 0xC1, (byte) 0x17,
        (byte) 0x96, (byte) 0xEC, (byte) 0x7D, (byte) 0xEB, (byte) 0x04, (byte) 0xBD, (byte) 0x95, (byte) 0xAF,
        (byte) 0x4B, (byte) 0x35, (byte) 0x32, (byte) 0xC1, (byte) 0xBE, (byte) 0xFD, (byte) 0x0D, (byte) 0xB8,
        (byte) 0x58, (byte) 0x4C, (byte) 0x80, (byte) 0x7F, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0xCD, (byte) 0x5C, (byte) 0x00, (byte) 0x11, (byte) 0x00, (byte) 0x80,
        (byte) 0x01, (byte) 0xE7, (byte) 0x01, (byte) 0xAF, (byte) 0x12, (byte) 0x13, (byte) 0x0B, (byte) 0x20,
        (byte) 0xFB, (byte) 0x11, (byte) 0x2B, (byte) 0x84, (byte) 0x01, (byte) 0x65, (byte) 0x00
	};
	
	public Ti73DBUSController(DBUSPacketIOStream io, DBUSDeviceHandler dHandler) {
		super(io, dHandler);
	}
	
	/**
	 * Runs the parent's exchange, then rewraps the same reply packet as TI-73 device information.
	 */
	public DeviceInformation requestDeviceInformation(DBUSProgressListener listener)
		throws IOException
	{
		DeviceInformation di = super.requestDeviceInformation(listener);
		return new Ti73DeviceInformation(di.getDBUSPacket());
	}

	public DeviceConfiguration requestDeviceConfiguration(
			DBUSProgressListener listener) throws IOException {
		DeviceConfiguration dc = super.requestDeviceConfiguration(listener);
		return new Ti73DeviceConfiguration(dc.getDBUSPacket());
	}

	/**
	 * Deletes by sending the name inside a 128-byte image; dataType is not used. The call counter
	 * is decremented once on each exit path, so any new exit must do the same.
	 */
	public void deleteVariable(DBUSDataType dataType, DeviceString deviceVarName, DBUSProgressListener listener)
		throws IOException
	{
		try {
			numConcurrentCalls++;
			byte[] appImage = getFakeAppHeader(deviceVarName);
			fireEvent(listener, "DEL:Starting", 0, event);
			// The 128 given here equals the length of appImage.
			DBUSPacketRTS rts = packetFactory.getRequestToSendFlashApp((short) 128, (byte) 0, (short) 0x4000, (byte) 0);
			DBUSPacket xfer = packetFactory.getTransmitDataPacket(appImage);
			// transmit app data
			io.write(rts);
			// The unit must ACK and then send RDY before our ACK and the data packet go out.
			io.expect(unitCode, DBUSCommand.ACK);
			io.expect(unitCode, DBUSCommand.RDY);
			io.write(packetFactory.getAckPacket());
			io.write(xfer);
			// do calculator's garbage collection of freed memory
			fireEvent(listener, "Garbage Collecting...", Float.NaN, event);
			// After the data, ACK means go on, EOR carries a status, and anything else fails the
			// call.
			DBUSPacket garbagePacket = io.read();
			if (DBUSCommand.EOR.equals(garbagePacket.getCommand())) {
				io.write(packetFactory.getAckPacket());
				io.write(packetFactory.getAckPacket());
				byte[] buf = garbagePacket.getPayload();
				// The status is the third payload byte read unsigned, or -1 if the payload is
				// shorter. Code 1 goes on, code 2 waits for one more ACK, and anything else, such
				// as 5, throws "Error code 5".
				int code = (buf.length >= 3) ? buf[2] & 0xFF : -1;
				if (code == 2) {
					io.expect(unitCode, DBUSCommand.ACK);
				} else if (code != 1) {
					throw new IOException("Error code "+code);
				}
			} else if (!DBUSCommand.ACK.equals(garbagePacket.getCommand())) {
				throw new IOException("Unexpected packet " + garbagePacket);
			}
			io.write(packetFactory.getDonePacket());
			io.expect(unitCode, DBUSCommand.EOR);
			io.write(packetFactory.getAckPacket());
			fireEvent(listener, "Complete", 1.0f, event);
		} catch (Throwable t) {
			// qualityIndex drops by 2 unless the cause is a TIFlashException; each success adds
			// only 1.
			numConcurrentCalls--;
			numFailures++;
			if (! (t instanceof TIFlash.TIFlashException)) {
				qualityIndex -= 2;
			}
			// rethrow as an IOException, wrapping anything else
			throw t instanceof IOException ? (IOException) t : (IOException) new IOException().initCause(t);
		}
		numConcurrentCalls--;
		qualityIndex++;
	}

	/**
	 * For a 3-byte name, byte 17 is 0x40 + 3 = 0x43, the name fills bytes 18-20, and 107 template
	 * bytes fill 21-127.
	 */
	private static byte[] getFakeAppHeader(DeviceString deviceVarName) {
		byte[] fontStr = deviceVarName.toBytes();
		byte[] appimage = new byte[128];
		System.arraycopy(APP_HEADER, 0, appimage, 0, 16);
		appimage[16] = (byte) 0x80;
		appimage[17] = (byte) (0x40 + fontStr.length);
		System.arraycopy(fontStr, 0, appimage, 18, fontStr.length);
		final int remaining = appimage.length - (18 + fontStr.length);
		System.arraycopy(APP_HEADER, 25, appimage, 18+fontStr.length, remaining); 
		return appimage;
	}
	
	/**
	 * Prints each byte as two hex nibbles, eight per row, so 0xFD shows as "0xfd" rather than a
	 * sign-extended value.
	 */
	public static void main(String[] args) {
		final byte[] image = getFakeAppHeader(new Ti73LFontString("FOO"));
		for (int i=0; i<image.length; i++) {
			if (i%8 == 0) System.out.println();
			System.out.print("(byte) 0x"+
					Integer.toHexString((image[i]&0xf0)>>4)+
					Integer.toHexString(image[i]&0xf)+", ");
		}
	}
}
