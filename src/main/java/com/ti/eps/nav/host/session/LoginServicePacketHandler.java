/*
 * Parses the login protocol's request packets into argument objects and builds its reply packets.
 * Login and session-validate replies share one six-byte layout made by answer, and only the
 * attribute reply carries a variable-length value. The LoginManager is used only to reach its
 * class session, which supplies the period's default device code and the session found by address
 * for attribute replies. Offsets are always taken from the packet's offset, so the byte at offset
 * is the command and the arguments start one byte after it.
 */
package com.ti.eps.nav.host.session;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.service.ProtocolConstants;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.nio.charset.StandardCharsets;

/**
 * Reads the requests of the login protocol and builds its answers; the layouts are those of
 * {@link ProtocolConstants}. A parse method returns null for a packet too short for its layout.
 */
public class LoginServicePacketHandler {

    /** The parsed arguments of a request. */
    public static class Args {
    }

    /**
     * Holds the user name and password as the device sent them, before any roster check, together
     * with the address the reply goes back to.
     */
    public static class LoginArgs extends Args {
        public final String username;
        public final String password;
        public final NavstackSocketAddress address;

        LoginArgs(String username, String password, NavstackSocketAddress address) {
            this.username = username;
            this.password = password;
            this.address = address;
        }
    }

    public static class ValidateSessionArgs extends Args {
        public final int handle;
        public final String username;
        public final NavstackSocketAddress address;

        ValidateSessionArgs(int handle, String username, NavstackSocketAddress address) {
            this.handle = handle;
            this.username = username;
            this.address = address;
        }
    }

    /** Asks for an attribute of the user logged in at the address; the one there is is the user name. */
    public static class GetUserAttributeArgs extends Args {
        public final int attribute;
        public final NavstackSocketAddress address;

        GetUserAttributeArgs(int attribute, NavstackSocketAddress address) {
            this.attribute = attribute;
            this.address = address;
        }
    }

    private final LoginManager loginManager;

    public LoginServicePacketHandler(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public LoginArgs parseLoginPacket(NavstackPacket packet) {
        byte[] b = packet.getData();
        int end = packet.getOffset() + packet.getLength();
        // Skips the command byte; the user name's length byte comes next.
        int pos = packet.getOffset() + 1;
        String user = readString(b, pos, end);
        if (user == null) {
            return null;
        }
        // Moves past the length byte and the name. US-ASCII decoding gives one char per byte, so
        // the name's length equals its byte count: "AMY" sent as [3]['A']['M']['Y'] moves pos by 4
        // onto the password's length byte.
        pos += 1 + user.length();
        String password = readString(b, pos, end);
        return password == null ? null : new LoginArgs(user, password, packet.getSocketAddress());
    }

    public ValidateSessionArgs parseValidateSessionPacket(NavstackPacket packet) {
        byte[] b = packet.getData();
        int end = packet.getOffset() + packet.getLength();
        int pos = packet.getOffset() + 1;
        // The four handle bytes must fit before the name's length byte at pos + 4 can be read.
        if (pos + 4 > end) {
            return null;
        }
        String user = readString(b, pos + 4, end);
        return user == null ? null
                : new ValidateSessionArgs(SessionUtils.handleFromBytes(b, pos), user, packet.getSocketAddress());
    }

    public GetUserAttributeArgs parseGetUserAttributePacket(NavstackPacket packet) {
        // Needs the command byte and the attribute byte after it.
        if (packet.getLength() < 2) {
            return null;
        }
        return new GetUserAttributeArgs(packet.getData()[packet.getOffset() + 1] & 0xFF, packet.getSocketAddress());
    }

    /**
     * Reads <code>[0x00][unit code][idlen][id]</code>. A unit code that is no known device is
     * taken as the class period's device.
     */
    public DeviceID parseDeviceIDPacket(NavstackPacket packet) {
        byte[] b = packet.getData();
        int off = packet.getOffset();
        int len = packet.getLength();
        // The checks short-circuit, so b[off + 2] is read only once three bytes are known to
        // exist. With len 7, an id length of 4 passes (3 + 4 = 7), while an id length of 5 gives 8
        // and returns null.
        if (len < 3 || b[off] != ProtocolConstants.LOGIN_DEVICE_ID || 3 + (b[off + 2] & 0xFF) > len) {
            return null;
        }
        // The default is kept unless the unit code byte equals one of the two codes tested below.
        DBUSDeviceCode code = loginManager.getClassSession().getPeriod().getDeviceCode();
        if (b[off + 1] == DBUSDeviceCode.UNIT_73.getValue()) {
            code = DBUSDeviceCode.UNIT_73;
        } else if (b[off + 1] == DBUSDeviceCode.UNIT_83PLUS.getValue()) {
            code = DBUSDeviceCode.UNIT_83PLUS;
        }
        // Masking reads id lengths from 0x80 to 0xFF as 128 to 255 rather than as negative
        // numbers.
        byte[] id = new byte[b[off + 2] & 0xFF];
        System.arraycopy(b, off + 3, id, 0, id.length);
        return new DeviceID(code, id);
    }

    public NavstackPacket generateInvalidResponsePacket(NavstackSocketAddress address) {
        // A refused login carries handle 0.
        return answer(LoginWorker.CMD_LOGIN, ProtocolConstants.LOGIN_INVALID, 0, address);
    }

    public NavstackPacket generateLoginResponsePacket(LoginArgs args, DeviceID deviceID, LoginManager.LoginResult result) {
        return result.session == null
                ? generateInvalidResponsePacket(args.address)
                : answer(LoginWorker.CMD_LOGIN, ProtocolConstants.LOGIN_OK, result.session.getHandle(), args.address);
    }

    public NavstackPacket generateValidateResponsePacket(ValidateSessionArgs args, DeviceID deviceID, UserSession session) {
        // Uses the same layout as the login reply, but under the validate command, so the device
        // can tell the two replies apart.
        return session == null
                ? answer(LoginWorker.CMD_VALIDATE_SESSION, ProtocolConstants.LOGIN_INVALID, 0, args.address)
                : answer(LoginWorker.CMD_VALIDATE_SESSION, ProtocolConstants.LOGIN_OK, session.getHandle(), args.address);
    }

    /**
     * Answers <code>[0x03][status][len][value]</code>; the value is the user name of the session
     * at the address, for attribute 0 only.
     */
    public NavstackPacket generateAttributeResponsePacket(GetUserAttributeArgs args, DeviceID deviceID) {
        UserSession us = loginManager.getClassSession().findUserSessionByAddress(args.address.getAddress());
        // An unknown address and an attribute other than 0 both give an empty value, which the
        // status byte then marks as invalid.
        byte[] value = us == null || args.attribute != 0 ? new byte[0] : us.getUserName().getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[3 + value.length];
        b[0] = LoginWorker.CMD_GET_USER_ATTRIBUTE;
        b[1] = (byte) (value.length == 0 ? ProtocolConstants.LOGIN_INVALID : ProtocolConstants.LOGIN_OK);
        b[2] = (byte) value.length;
        System.arraycopy(value, 0, b, 3, value.length);
        return new NavstackPacket(b, args.address);
    }

    /**
     * A one-byte packet with no address, queued to a login worker to let it finish.
     */
    public NavstackPacket generateNoopLoginPacket(NavstackAddress address) {
        return new NavstackPacket(new byte[] { 0 });
    }

    private static NavstackPacket answer(int command, int status, int handle, NavstackSocketAddress to) {
        // Layout is [command][status][handle], with the four handle bytes written from index 2 by
        // SessionUtils.handleToBytes.
        byte[] b = new byte[6];
        b[0] = (byte) command;
        b[1] = (byte) status;
        SessionUtils.handleToBytes(handle, b, 2);
        return new NavstackPacket(b, to);
    }

    /** Reads <code>[len][ASCII]</code> at pos, or null if it runs past end. */
    private static String readString(byte[] b, int pos, int end) {
        // The first test keeps b[pos] inside the packet, and the second keeps the characters
        // inside it. With pos 5 and end 9, a length of 3 reaches exactly 9 and is read, while a
        // length of 4 would need 10 and gives null.
        if (pos >= end || pos + 1 + (b[pos] & 0xFF) > end) {
            return null;
        }
        return new String(b, pos + 1, b[pos] & 0xFF, StandardCharsets.US_ASCII);
    }
}
