package com.ti.eps.nav.host.service.sync;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.session.ClassSession;

import java.util.Arrays;

/**
 * Announces a variable that its sender is about to send: body
 * <code>[type][name 8][0][size u16 LE][archived][version]</code>, the layout
 * {@link com.ti.eps.nav.host.service.VarSender} builds.
 */
public class RqstToSendVarMessage extends SyncMessage {

    /** body length, without the command byte */
    private static final int LENGTH = 14;

    private final byte[] body = new byte[LENGTH];

    /**
     * Takes the whole packet, command byte included; a short packet is padded with zeros.
     */
    public RqstToSendVarMessage(byte[] b) {
        // Copies at most 14 body bytes; a 6-byte packet fills body[0..4] and leaves the rest zero.
        // parseMessage rejects an empty packet before this, which would make the length -1.
        System.arraycopy(b, 1, body, 0, Math.min(LENGTH, b.length - 1));
    }

    public byte getType() {
        return body[0];
    }

    /**
     * The 8 name bytes with their zero padding; the token string made of them ends at the first
     * zero, so a list name such as L1 (5D 00) keeps its second byte.
     */
    public byte[] getName() {
        return Arrays.copyOfRange(body, 1, 9);
    }

    public int getDatablockSize() {
        // Little-endian u16 at body bytes 10 and 11: 0x34, 0x12 gives 0x1234 = 4660, so the size
        // is 0 to 65535.
        return (body[10] & 0xFF) | ((body[11] & 0xFF) << 8);
    }

    public boolean isArchived() {
        // Any nonzero byte counts as archived.
        return body[12] != 0;
    }

    /**
     * Creates an empty device file of the announced type and name for the class period's device,
     * with a zeroed data block of the announced size.
     */
    public DeviceFile createDeviceFile() {
        // Needs a current class session; the type byte and name token are read for that period's
        // device code.
        DBUSDeviceCode code = ClassSession.getCurrent().getPeriod().getDeviceCode();
        DeviceFile file = TiCalc.newDeviceFile(DBUSDataType.find(code, getType()));
        file.setName(TiCalc.newTokenString(code, getName()));
        file.setArchived(isArchived());
        file.setDatablock(new byte[getDatablockSize()]);
        return file;
    }

    public int write(byte[] b, int offset) {
        // Always writes all 14 body bytes, zero padding included.
        System.arraycopy(body, 0, b, offset, LENGTH);
        return LENGTH;
    }
}
