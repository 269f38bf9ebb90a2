package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.zendazo.navstack.NavstackPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Turns a NUMLINE_RESULTS packet of a calculator into number line data of its user, in place of
 * the user's current data. Layout after the opcode 0x27: the number of items, then per item a
 * kind byte, 0 for a marked point followed by a 9-byte real, 1 for an expression followed by its
 * length and its bytes as the calculator writes it.
 */
public class NumberlinePacketProcessor {

    private static final Logger log = Logger.getLogger(NumberlinePacketProcessor.class.getName());
    private static final NumberlinePacketProcessor INSTANCE = new NumberlinePacketProcessor();
    private static final int REAL_SIZE = 9;

    private NumberlinePacketProcessor() {
    }

    public static NumberlinePacketProcessor getInstance() {
        return INSTANCE;
    }

    public void process(NavstackPacket packet) {
        final Person user = findUser(packet);
        if (user == null) {
            log.warning("numberline results from unknown user " + packet.getSocketAddress());
            return;
        }
        final MathConverter converter = TiCalc.getDeviceHandler(DBUSDeviceCode.UNIT_73).getMathConverter();
        final byte[] d = packet.getData();
        int i = packet.getOffset() + 1;
        final int count = d[i++] & 0xFF;
        final List<NumberlineUserData> submission = new ArrayList<NumberlineUserData>();
        for (int n = 0; n < count; n++) {
            if (d[i++] == 0) {
                submission.add(new NumberlineUserData(user, new NumberlinePoint(converter.mathNumberFromDevice(d, i))));
                i += REAL_SIZE;
            } else {
                final int len = d[i++] & 0xFF;
                submission.add(new NumberlineUserData(user, new NumberlineEquation(d, i, len)));
                i += len;
            }
        }
        NumberlineModel.getInstance().replaceCurrent(user, submission);
    }

    /** The teacher or student logged in at the packet's source. */
    private static Person findUser(NavstackPacket packet) {
        final UserSession session = ClassSession.getCurrent().findUserSessionByAddress(packet.getSocketAddress().getAddress());
        if (session == null) {
            return null;
        }
        final Roster roster = Application.getInstance().getHostModelManager().getRoster();
        if (roster.getTeacher().getUserInfo() != null
            && session.getUserName().equalsIgnoreCase(roster.getTeacher().getUserInfo().getUserName())) {
            return roster.getTeacher();
        }
        return roster.getStudentById(session.getUserName());
    }
}
