/*
 * Sends image bytes to a calculator as one unarchived picture variable named Pic0, built for the
 * application's device code and handed to VarSender with the target address and socket.
 */
package com.ti.eps.nav.host.service;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.Application;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

/**
 * Sends the graph background of an activity to a calculator as its picture variable Pic0.
 */
class BackgroundImageSender extends VarSender {

    BackgroundImageSender(NavstackSocketAddress addr, NavstackSocket sock, byte[] imageData) {
        // picture is static, so it can build the single-entry file array before the superclass
        // constructor runs.
        super(addr, sock, new DeviceFile[]{picture(imageData)});
    }

    private static DeviceFile picture(byte[] imageData) {
        final DBUSDeviceCode code = Application.getDeviceCode();
        // The picture type and the Pic0 name token are both looked up for the same device code.
        final DBUSDataType type = TiCalc.findDataType(code, "Picture");
        final DeviceFile pic = TiCalc.newDeviceFile(type);
        pic.setName(TiCalc.newTokenString(code, type, "Pic0"));
        pic.setArchived(false);
        // The bytes become the variable's data block as given; this class does not check their
        // size.
        pic.setDatablock(imageData);
        return pic;
    }
}
