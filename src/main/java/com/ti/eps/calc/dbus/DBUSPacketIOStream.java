package com.ti.eps.calc.dbus;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
   Sends and receives DBUS packets over a pair of byte streams (for a
   calculator on the network, the raw navstack streams). Packets are cut
   from the incoming bytes by the handler of the attached device, found by
   connect().
 **/
public class DBUSPacketIOStream
{
    private static final Logger LOGGER = Logger.getLogger(DBUSPacketIOStream.class.getName());

    private final String name;
    private final InputStream in;
    private final OutputStream out;

    /** Received bytes not yet parsed, ready for reading. **/
    private ByteBuffer buffer = ByteBuffer.allocate(1024);
    /**
     * Each fill reads at most this many bytes.
     */
    private final byte[] chunk = new byte[512];

    /**
     * Null until connect finds the device; read refuses to run before then.
     */
    private DBUSDeviceHandler handler;

    /**
       @param name names the device in messages (its address).
     **/
    public DBUSPacketIOStream(String name, InputStream in, OutputStream out)
    {
	this.name = name;
	this.in = in;
	this.out = out;
	// Flipping the empty buffer sets limit 0, so it starts with nothing to read.
	buffer.flip();
    }

    /**
       Finds the attached device: asks for its configuration and takes the
       handler of the machine code that answers.
       @return a controller for the device.
       @exception IOException if the device does not answer or no handler knows it.
     **/
    public DBUSController connect()
	throws IOException
    {
	// The device's answer to RDC tells its machine code, which picks the handler.
	write(DBUSPacket.RDC_PACKET);
	while (handler == null) {
	    if (!buffer.hasRemaining()) {
		fill();
	    }
	    // Peeks at the first byte without consuming it, so the handler can still parse the whole
	    // packet.
	    byte code = buffer.get(buffer.position());
	    DBUSDeviceCode deviceCode = DBUSDeviceCode.find(code);
	    // Code 0 and unknown codes are never taken as a device.
	    DBUSDeviceHandler found = deviceCode == null || code == 0 ? null : DBUSDeviceRegistry.getHandler(deviceCode);
	    if (found == null || found.getPacketFactory() == null) {
		LOGGER.info(name + ": no device handler for code 0x" + Integer.toHexString(code & 0xff));
		// Drops one byte at a time until a byte names a known device.
		buffer.get();
	    } else {
		handler = found;
	    }
	}
	// Only the command is checked; the device code only appears in the error message.
	expect(handler.getDeviceCode(), DBUSCommand.ACK);
	DBUSController controller = handler.getDBUSController(this);
	if (controller == null) {
	    throw new IOException(name + ": " + handler.getDeviceCode() + " cannot be controlled");
	}
	return controller;
    }

    /** Sends the packet. **/
    public void write(DBUSPacket packet)
	throws IOException
    {
	if (LOGGER.isLoggable(Level.FINEST)) {
	    LOGGER.finest(name + " <- " + packet);
	}
	out.write(packet.toBytes());
	// Flushing sends each packet at once instead of holding it in a stream buffer.
	out.flush();
    }

    /** Waits for the next packet from the device. **/
    public DBUSPacket read()
	throws IOException
    {
	if (handler == null) {
	    throw new IOException(name + ": not connected");
	}
	DBUSPacket packet;
	// parsePacket returns null while the buffer holds only part of a packet, so more bytes are
	// read and it tries again.
	while ((packet = handler.parsePacket(buffer)) == null) {
	    fill();
	}
	if (LOGGER.isLoggable(Level.FINEST)) {
	    LOGGER.finest(name + " -> " + packet);
	}
	return packet;
    }

    /**
       Waits for the next packet, which must have the given command.
       @exception IOException if another packet comes.
     **/
    public DBUSPacket expect(DBUSDeviceCode deviceCode, DBUSCommand command)
	throws IOException
    {
	DBUSPacket packet = read();
	if (!command.equals(packet.getCommand())) {
	    throw new IOException(name + ": expected " + command + " from " + deviceCode + ", got " + packet);
	}
	return packet;
    }

    /** Appends the next bytes from the stream to the buffer. **/
    private void fill()
	throws IOException
    {
	// Blocks until the stream gives at least one byte or ends.
	int len = in.read(chunk);
	if (len < 0) {
	    throw new EOFException(name + ": link closed");
	}
	// Grows the buffer when the unread bytes plus the new ones would not fit. Example: capacity
	// 1024, 1000 unread and 512 read gives a capacity of 2560.
	if (buffer.capacity() - buffer.remaining() < len) {
	    ByteBuffer larger = ByteBuffer.allocate(buffer.capacity() * 2 + len);
	    larger.put(buffer);
	    larger.flip();
	    buffer = larger;
	}
	// Moves the unread bytes to the front and switches to writing; flip then makes them readable
	// again with the new bytes after them.
	buffer.compact();
	buffer.put(chunk, 0, len);
	buffer.flip();
    }

    public String toString()
    {
	return name;
    }
}
