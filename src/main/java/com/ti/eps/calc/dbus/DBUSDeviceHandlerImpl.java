package com.ti.eps.calc.dbus;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
      Base class and implementation that calling classes can subclass to
   become a package handler.
   This abstract class implements the default behavior for an 
   DBUSDeviceHandler.
 **/



public abstract class DBUSDeviceHandlerImpl
    implements DBUSDeviceHandler
{

    /** Logger used by this class. **/
    private static final Logger LOGGER = Logger.getLogger("DBUSDeviceHandlerImpl");

    /** 
	Position of the Device Code byte in the header packet.
	Pos = zero as the Device Code is the first byte in the header packet.
	@see DBUSDeviceHandlerImpl
     **/
    private static final int DEVICE_CODE_POS = 0;

    /** 
	Position of the Command Type byte in the header packet.
	Pos = 1 as the Command Code is the second byte in the header packet.
	@see DBUSDeviceHandlerImpl
     **/
    private static final int COMMAND_POS = 1;

    /** 
	Position of the Payload Length byte in the header packet.
	Pos = 2 as the Payload Length is the third byte in the header packet.
	@see DBUSDeviceHandlerImpl
     **/
    private static final int PAYLOAD_LENGTH_POS = 2;

    /** 
	Length of the Payload Length field is 2 bytes.
	@see DBUSDeviceHandlerImpl
     **/
    private static final int PAYLOAD_LENGTH_LENGTH = 2;

    /** 
	Length of the Header.
	Includes device code, command type and payload length field.
	@see DBUSDeviceHandlerImpl
     **/
    private static final int HEADER_LENGTH = PAYLOAD_LENGTH_POS +
						PAYLOAD_LENGTH_LENGTH;
    /** 
	Length of the checksum field in bytes.
	@see DBUSDeviceHandlerImpl
     **/
    private static final int CHECKSUM_LENGTH = 2;

    /**
       This implementation assumes that...
       <ul>
       <li> device code is the first byte in the packet
       <li> command code is the 2nd byte in the packet
       <li> a payload length field of 2 bytes follows
       <li> payload and a 2-byte checksum follow the header
       </ul>
    **/
    public DBUSPacket parsePacket(ByteBuffer packetData)
    {
	// Sets the order on the caller's buffer itself, so the checksum and payload length reads below
	// use the handler's byte order and the buffer keeps it afterwards.
	packetData.order(byteOrder());
	DBUSDeviceCode unitCode = null;
	DBUSCommand command = null;
	byte[] payload = null;
	int totalPacketLength = 0;

	// Each pass either returns, breaks on a valid packet, or consumes one byte, so the loop always
	// ends once the buffer runs short of a header.
	while (true) {
	    LOGGER.finest("Top of parsePacket loop");

	    // Each loop checks that there is a complete header in the
	    // buffer.
	    if (packetData.remaining() < HEADER_LENGTH) {
		return null;
	    }

	    // Assumes that device code is the first byte in the buffer.
	    unitCode = getDeviceCode();
	    // Absolute reads leave the position alone; only a flush or the final skip moves it.
	    byte unitCodeByte = packetData.get(packetData.position()+DEVICE_CODE_POS);
	    // A zero device code is accepted as NONE instead of being matched against this handler's
	    // code.
	    if (unitCodeByte==0) {
		unitCode = DBUSDeviceCode.NONE;
	    }
	    else if (unitCodeByte != unitCode.getValue()) {
		LOGGER.log(Level.INFO, "Incorrect unit code -- flushing 1 byte");
		// Skipping one byte lets the parser resynchronize on the next byte that could start a
		// packet.
		packetData.get(); // Flush
		continue;
	    }

	    // Assume that commmand code is second byte in buffer.
	    byte commandByte = packetData.get(packetData.position()+COMMAND_POS);
	    command = parseCommand(commandByte);
	    if (command == null) {
		LOGGER.log(Level.INFO, "Invalid command 0x" +
			   Integer.toHexString(commandByte) +
			   " -- flushing 1 byte");
		packetData.get(); // Flush
		continue;
	    }

	    // Grab the payload length and/or payload.
	    if (lengthIsPayload(command)) {
		LOGGER.finest("length is payload");
		int lengthLength = PAYLOAD_LENGTH_LENGTH;
		// Here the two length bytes are themselves the payload, so the packet is just the 4-byte
		// header with no checksum.
		totalPacketLength = HEADER_LENGTH;
		payload = new byte[lengthLength];
		for (int i=0; i<lengthLength; i++) {
		    payload[i] = packetData.get(packetData.position()+
						PAYLOAD_LENGTH_POS+i);
		}
		break;
	    }
	    else {
		LOGGER.finest("Looking for packet payload");
		// Masked to read the 16-bit length as unsigned, 0..65535; e.g. bytes 0x10 0x00 little
		// endian give 16, so the packet totals 4+16+2 = 22 bytes.
		int payloadLength = ((int)packetData.getShort(packetData.position()+PAYLOAD_LENGTH_POS))&0xffff;
		totalPacketLength = HEADER_LENGTH +
		    payloadLength +
		    CHECKSUM_LENGTH;
		if (LOGGER.isLoggable(Level.FINER)) {
		    LOGGER.finer("payloadLength=" + payloadLength + " totalPacketLength=" + totalPacketLength);
		}

		if (payloadLength > 0) {
		    if (packetData.remaining() < totalPacketLength) {
			if (LOGGER.isLoggable(Level.FINE)) {
			    LOGGER.log(Level.FINE,
				       "Buffered data has incomplete packet -- deferring, " +
				       "packetData.remaining()=" +
				       packetData.remaining() +
				       " is less than totalPacketLength=" +
				       totalPacketLength);
			}
			// Returning null with the position unchanged lets the caller append more data and call
			// again.
			return null;
		    }
		    else {
			int foundCheckSum =
			    ((int)packetData.getShort(packetData.position()+
						      HEADER_LENGTH+
						      payloadLength))&0xffff;
			payload = new byte[payloadLength];
			for (int i=0; i<payloadLength; i++) {
			    payload[i] = packetData.get(packetData.position()+
							HEADER_LENGTH+i);
			}
			// The checksum covers only the payload, not the header.
			int checkSum =
			    DBUSPacket.calcChecksum(payload,0,payload.length);
			if (checkSum != foundCheckSum) {
			    LOGGER.log(Level.INFO, "DBUSPacket has bad checksum -- flushing byte"+
				", expected checksum was "+
			      Integer.toHexString(checkSum));
			    // After a bad checksum one byte is dropped and the loop retries, so a corrupt
			    // packet is scanned past byte by byte.
			    packetData.get(); // Flush
			}
			else {
			    break;
			}
		    }
		}
		else {
		    // Packet without payload carries no checksum either.
		    totalPacketLength = HEADER_LENGTH;
		    break;
		}
	    }
	}


	DBUSPacket packet = new DBUSPacket(unitCode,command,payload);
	// The buffer is advanced past the whole packet only after a packet is accepted.
	packetData.position(packetData.position()+totalPacketLength);
	return packet;

    }


    protected DBUSCommand parseCommand(byte commandByte)
    {
	return DBUSCommand.find(commandByte);
    }




    /**
       Tells whether the length field of a packet with the given
       command is its payload. Default is false.
    **/
    protected boolean lengthIsPayload(DBUSCommand command)
    {
	return false;
    }

    /**
       Some transfers are little endian, some aren't.
       This default version uses little endian.
    **/
    protected ByteOrder byteOrder()
    {
	return ByteOrder.LITTLE_ENDIAN;
    }





    /** Convenience method that returns a DBUSDataType. Similar to DBUSDataType.find(deviceCode,typeName). **/
    public DBUSDataType findDataType(String typeName)
    {
	return DBUSDataType.find(getDeviceCode(),typeName);
    }

    /** Returns null if device does not support equations by default. **/
    public EquationHandler newEquationHandler(InputStream inputStream)
    {
	return null;
    }
    /** Returns null if device does not support equations by default. **/
    public EquationHandler newEquationHandler(Reader reader)
    {
	return null;
    }
    /** Returns null if device does not support equations by default. **/
    public MathNumber newMathNumber(double doubleValue)
    {
	return null;
    }
    /** Returns null if device does not support equations by default. **/
    public MathNumber newMathNumber(String string)
    {
	return null;
    }

    /** Returns null if device has no MathContext object. **/
    public MathContext getMathContext()
    {
	return null;
    }

    /** Returns null if device does not provide a MathConverter by default. **/
    public MathConverter getMathConverter()
    {
	return null;
    }


}
