package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.net.SocketException;

/**
 * Utility methods and classes for generating various DBUS/sockets
 * packets.
 *
 */
public class DbusUtils {
  private DbusUtils() { }

  // predefined dbus service addresses
  private final static NavstackSocketAddress socketModeServiceAddr =
      new NavstackSocketAddress(0, 0x4015);

  /**
   * Set desired port to send command to to be RAW mode.
   */
  public static void setSocketRaw(NavstackSocket socket,
                                  NavstackAddress port)
      throws SocketException {
    // Mode command to the socket mode service: byte 0 selects RAW, then the port address high
    // byte, then the low byte. For example, port 0x1234 gives {0, 0x12, 0x34}.
    socket.send(new NavstackPacket(new byte[] {(byte) 0,
                                               (byte) (port.getAddress() >> 8),
                                               (byte) (port.getAddress() & 0xFF)},
                                   socketModeServiceAddr));
  }

  public static void sendRaw(NavstackSocket socket,
                             NavstackAddress localPort,
                             byte[] data) throws SocketException {
    socket.send(new NavstackPacket(data, new NavstackSocketAddress(localPort, 0)));
  }

  /**
   * Set desired port to send command to to be COOKED mode
   */
  public static void setSocketCooked(NavstackSocket socket,
                                     NavstackAddress port)
      throws SocketException {
    // Same layout as setSocketRaw, with mode byte 1 selecting COOKED.
    socket.send(new NavstackPacket(new byte[] {(byte) 1,
                                               (byte) (port.getAddress() >> 8),
                                               (byte) (port.getAddress() & 0xFF)},
                                   socketModeServiceAddr));
  }

  public static class PacketFactory {
    // DbusUtils Commands
    public static final int COMMAND_ACK = 86;
    public static final int COMMAND_CHK = 90;
    public static final int COMMAND_DONE = 146;
    public static final int COMMAND_EOR = 54;
    public static final int COMMAND_GET = 162;
    public static final int COMMAND_GTE = 183;
    public static final int COMMAND_RDC = 104;
    public static final int COMMAND_RDI = 45;
    public static final int COMMAND_REQ = 109;
    public static final int COMMAND_RDY = 9;
    public static final int COMMAND_RTS = 6;
    public static final int COMMAND_XDP = 21;
    public static final int COMMAND_SEND = 201;
    public static final int COMMAND_DVL = 136;
    public static final int COMMAND_SETP = 22;
    public static final int COMMAND_SIOA = 71;
    public static final int COMMAND_RIOA = 116;
    public static final int COMMAND_EPL = 137;
    public static final int COMMAND_EBL = 41;
    public static final int COMMAND_DBL = 42;
    public static final int COMMAND_EKE = 43;
    public static final int COMMAND_DKE = 44;

    // Device Codes
    public static final int DEVICE_CODE_COMPUTER = 35;

    // Data Types
    public static final int DATA_TYPE_PROGRAM = 5;

    private PacketFactory() { }

    // packet layout:
    // [0x23] [0x89] [size LSB] [size MSB] [0x00] [0x00] [data type]
    //    [program name, 8 bytes, zero padded] [checksum LSB] [checksum MSB]
    // The checksum covers the 11 bytes following the size field.
    // The program is max 8 chars long.
    public static byte[] generateEPLPacket(String program) {
      // A longer name would not fit the 8-byte name field, so callers must handle a null result.
      if (program.length() > 8) {
        return null;
      }
      // 7 header bytes, 8 name bytes and 2 checksum bytes make 17.
      byte[] ret = new byte[17];

      ret[0] = DEVICE_CODE_COMPUTER;
      ret[1] = (byte) 0x89; // socket mode header
      // 0x0B is 11: the two zero bytes, the data type and the 8 name bytes, the same span the
      // checksum covers.
      ret[2] = 0x0B; // LSB size
      ret[3] = 0x00; // MSB size
      ret[4] = 0x00;
      ret[5] = 0x00;
      ret[6] = DATA_TYPE_PROGRAM;

      int x = 0;
      for (; x < program.length(); x++) {
        // Only the low 8 bits of each char are kept.
        ret[7 + x] = (byte) program.charAt(x);
      }

      while (x < 8) {
        ret[7 + x++] = 0x00;
      }

      // calc checksum
      int checkSum = calculateChecksum(ret, 4, 11);
      // The sum of bytes 4 to 14 is stored low byte first. For example, a sum of 0x0123 is stored
      // as 0x23, 0x01.
      ret[15] = (byte) ((checkSum) & 0xFF);
      ret[16] = (byte) ((checkSum >> 8) & 0xFF);
      return ret;
    }

    private static int calculateChecksum(byte[] buf, int offset, int length) {
      int sum = 0;
      while (length-- > 0) {
        // Masking keeps bytes above 127 from being added as negative values. The result is cut to
        // 16 bits.
        sum += buf[offset++] & 0xFF;
      }
      return sum & 0xFFFF;
    }
  }
}
