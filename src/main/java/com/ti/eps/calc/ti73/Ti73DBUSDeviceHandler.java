/*
 * Supplies the TI-73 pieces that the shared Z80 link code asks for. These are the packet factory,
 * a Ti73DBUSController bound to this handler, TI-73 token and font strings, device files checked
 * against Ti73DeviceFile.validHeader73, and equation parsing. Token strings are chosen by data
 * type name, and real-list names are turned into list tokens by tokenizeListName.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.ti73.math.equation.Equation;
import com.ti.eps.calc.z80.Z80DBUSDeviceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti73DBUSDeviceHandler extends Z80DBUSDeviceHandler {
	/**
	 * One factory per handler instance, returned by every getPacketFactory call.
	 */
	private DBUSPacketFactory packetFactory = new Ti73DBUSPacketFactory();
	private final int SpaceToken = 0x29;
	
	public DBUSDeviceCode getDeviceCode() {
		return Ti73Constants.UNIT_CODE;
	}

	public DBUSPacketFactory getPacketFactory() {
		return packetFactory;
	}
	
	protected boolean lengthIsPayload(DBUSCommand command) {
		return DBUSCommand.ACK.equals(command) || DBUSCommand.DONE.equals(command) ||
		DBUSCommand.CHK.equals(command) || DBUSCommand.RDY.equals(command);
	}
	
	public DBUSController getDBUSController(DBUSPacketIOStream io) {
		return new Ti73DBUSController(io, this);
	}
	
	/**
	 * Matching uses the exact type names "Real List" and "String"; any other type goes to the
	 * parent.
	 */
	public TokenString newTokenString(DBUSDataType dataType, String text) {
		if (dataType.getName().equals("Real List")) {
			return newTokenString(tokenizeListName(text));
		} else if (dataType.getName().equals("String")) {
			return newTokenString(text);
		} else {
			return super.newTokenString(dataType, text);
		}
	}
	
	public TokenString newTokenString(byte[] tokens) {
		return new Ti73TokenString(tokens);
	}

	public TokenString newTokenString(ByteBuffer tokens) {
		return new Ti73TokenString(tokens);
	}
	
	/**
	 * Returns the same array when it is shorter than 2, has no leading 0x29, or is all 0x29.
	 * Otherwise it returns a trimmed copy, so {0x29, 0x29, 0x41} gives {0x41}.
	 */
	public byte[] removeLeadingSpaceTokens(byte[] tokens) {
		int len = tokens.length;
		if (len < 2)
			return tokens;
		int i;
		for (i = 0; i < len && tokens[i] == SpaceToken; i++) {
			// do nothing
		}
		if (i == len || i == 0) {
			return tokens;
		} else {
			byte[] newtokens = new byte[len - i];
			for (int j = 0, k = i; j < len - i; j++, k++) {
				newtokens[j] = tokens[k];
			}
			return newtokens;
		}
	}

	public TokenString newTokenString(String text) {
		return new Ti73TokenString(text);
	}
	
	public FontString newFontString(byte[] str) {
		return new Ti73LFontString(str);
	}

	public FontString newFontString(ByteBuffer str) {
		return new Ti73LFontString(str);
	}

	public FontString newFontString(String str) {
		return new Ti73LFontString(str);
	}

	public DeviceFile newDeviceFile(DBUSDataType type) {
		return new Ti73DeviceFile(type);		
	}
	
	public DeviceFile parseDeviceFile(File file) throws IOException {
		return new Ti73DeviceFile(file);
	}
	
	public DeviceFile parseDeviceFile(InputStream input) throws IOException {
		return new Ti73DeviceFile(input);
	}
	
	public boolean isValidHeader(ByteBuffer buffer) {
		return DeviceFileImpl.isValidHeader(buffer, Ti73DeviceFile.validHeader73);
	}

	public EquationHandler newEquationHandler(InputStream input) {
		return new Equation(input);
	}
	
	private static final byte TVARLST = 0x5d;
	
	/**
	 * validateListName runs first. Empty text gives {0x00}, and L1 to L6 (or L_1_ to L_6_) give
	 * TVARLST followed by the list number. Any other name gives TVARLST followed by one byte per
	 * character.
	 */
	private static byte[] tokenizeListName(String str) {
		validateListName(str);
		if (str.equals("")) {
			return new byte[]{0x00};
		} else if (str.equals("L1") || str.equals("L_1_"))
			return new byte[]{TVARLST,0x01};
		else if (str.equals("L2") || str.equals("L_2_"))
			return new byte[]{TVARLST,0x02};
		else if (str.equals("L3") || str.equals("L_3_"))
			return new byte[]{TVARLST,0x03};
		else if (str.equals("L4") || str.equals("L_4_"))
			return new byte[]{TVARLST,0x04};
		else if (str.equals("L5") || str.equals("L_5_"))
			return new byte[]{TVARLST,0x05};
		else if (str.equals("L6") || str.equals("L_6_"))
			return new byte[]{TVARLST,0x06};
		// Digits keep their character code and letters become upper-case codes. So, once past
		// validateListName, "ab1" gives {0x5D, 0x41, 0x42, 0x31}; any other character throws.
		byte[] ret = new byte[str.length() + 1];
		ret[0] = TVARLST;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i)))
				ret[i+1] = (byte)((byte) str.charAt(i) - (byte) "0".charAt(0) + 0x30);
			else if (Character.isLetter(str.charAt(i)))
				ret[i+1] = (byte)((byte) str.toUpperCase().charAt(i) - (byte) "A".charAt(0) + 0x41);
			else throw new RuntimeException("Unsupported character:" + Integer.toHexString((int)str.charAt(i)));
		}
		return ret;
	}
}
