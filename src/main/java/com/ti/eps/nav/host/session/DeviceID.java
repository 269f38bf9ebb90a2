package com.ti.eps.nav.host.session;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

/**
 * What a device told the login service about itself: its unit code and its identifier bytes.
 */
public class DeviceID {

    private final DBUSDeviceCode deviceCode;
    private final byte[] id;

    public DeviceID(DBUSDeviceCode deviceCode, byte[] id) {
        this.deviceCode = deviceCode;
        // The id array is kept as passed.
        this.id = id;
    }

    public DBUSDeviceCode getDeviceCode() {
        return deviceCode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(deviceCode.getName()).append(':');
        for (int i = 0; i < id.length; i++) {
            // Each byte becomes two hex digits, so bytes 0A FF print as "<name>:0AFF".
            sb.append(String.format("%02X", id[i] & 0xFF));
        }
        return sb.toString();
    }
}
