package com.ti.eps.nav.host.service.sync;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.session.ClassSession;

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
        System.arraycopy(b, 1, body, 0, Math.min(LENGTH, b.length - 1));
    }

    public byte getType() {
        return body[0];
    }

    /** The name bytes, without the zero padding. */
    public byte[] getName() {
        int n = 8;
        while (n > 0 && body[n] == 0) {
            n--;
        }
        byte[] name = new byte[n];
        System.arraycopy(body, 1, name, 0, n);
        return name;
    }

    public int getDatablockSize() {
        return (body[10] & 0xFF) | ((body[11] & 0xFF) << 8);
    }

    public boolean isArchived() {
        return body[12] != 0;
    }

    /**
     * Creates an empty device file of the announced type and name for the class period's device,
     * with a zeroed data block of the announced size.
     */
    public DeviceFile createDeviceFile() {
        DBUSDeviceCode code = ClassSession.getCurrent().getPeriod().getDeviceCode();
        DeviceFile file = TiCalc.newDeviceFile(DBUSDataType.find(code, getType()));
        file.setName(TiCalc.newTokenString(code, getName()));
        file.setArchived(isArchived());
        file.setDatablock(new byte[getDatablockSize()]);
        return file;
    }

    public int write(byte[] b, int offset) {
        System.arraycopy(body, 0, b, offset, LENGTH);
        return LENGTH;
    }
}
