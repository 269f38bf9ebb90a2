package com.ti.eps.nav.host.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ServiceManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.service.MessageService;
import com.ti.eps.nav.host.service.ProtocolConstants;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.TestHub;

/**
 * A calculator logs in through the login service a class session starts, over the loopback hub:
 * it subscribes to the message service, sends its user name and password, answers the device-ID
 * request and gets its session handle, or a refusal for a wrong password.
 */
public class LoginServiceTest {
    private static final int DEVICE = 0x0105;

    private TestHub hub;
    private ClassSession session;
    private int seq = 100;

    @Before
    public void openSession() throws Exception {
        hub = new TestHub();
        Constructor<Application> c = Application.class.getDeclaredConstructor(String[].class);
        c.setAccessible(true);
        Application app = c.newInstance((Object) new String[0]);
        set(Application.class, null, "INSTANCE", app);
        set(Application.class, app, "serviceManager", new ServiceManager());

        ClassPeriod period = new ClassPeriod(new ClassPeriodName("Period 1"), 0);
        period.add(new Student(new PersonName("Alice", "Ames", "Al"), new UserInfo("ALICE", "SECRET")));
        new Roster().add(period);
        session = new ClassSession(period, app);
    }

    @After
    public void closeSession() {
        try {
            if (session != null) {
                session.close();
            }
        } finally {
            hub.close();
        }
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The next DATA frame from the host, acknowledged. */
    private byte[] nextData() throws Exception {
        while (true) {
            byte[] f = hub.next();
            if (NavstackProtocol.type(f) == NavstackProtocol.DATA) {
                hub.answer(f, NavstackProtocol.ACK);
                return f;
            }
        }
    }

    private void fromDevice(int srcPort, int dstPort, byte... payload) throws Exception {
        hub.send(NavstackProtocol.DATA, seq++, DEVICE, srcPort, 0, dstPort, payload);
    }

    private static byte[] login(String user, String password) {
        byte[] b = new byte[3 + user.length() + password.length()];
        b[0] = 1;
        b[1] = (byte) user.length();
        System.arraycopy(user.getBytes(), 0, b, 2, user.length());
        b[2 + user.length()] = (byte) password.length();
        System.arraycopy(password.getBytes(), 0, b, 3 + user.length(), password.length());
        return b;
    }

    @Test
    public void loginIsAcceptedAndMakesAUserSession() throws Exception {
        NavstackAddress address = NavstackAddress.getByAddress(DEVICE);
        fromDevice(ProtocolConstants.PORT_MESSAGE, ProtocolConstants.PORT_MESSAGE, (byte) 1);
        for (int i = 0; i < 100 && !MessageService.isSubscribedToMessageService(address); i++) {
            Thread.sleep(20);
        }
        fromDevice(ProtocolConstants.PORT_LOGIN, ProtocolConstants.PORT_LOGIN, login("alice", "SECRET"));

        byte[] request = nextData();
        assertEquals(ProtocolConstants.PORT_DEVICE_ID, NavstackProtocol.dstPort(request));
        assertArrayEquals(new byte[] { 0 }, TestHub.payload(request));
        fromDevice(ProtocolConstants.PORT_DEVICE_ID, ProtocolConstants.PORT_LOGIN,
                (byte) 0, DBUSDeviceCode.UNIT_83PLUS.getValue(), (byte) 2, (byte) 0x12, (byte) 0x34);

        byte[] answer = TestHub.payload(nextData());
        assertArrayEquals(new byte[] { 1, ProtocolConstants.LOGIN_OK }, Arrays.copyOf(answer, 2));
        int handle = SessionUtils.handleFromBytes(answer, 2);
        UserSession us = null;
        for (int i = 0; i < 100 && (us = session.findUserSessionByHandle(handle)) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(us);
        assertEquals("ALICE", us.getUserName());
        assertEquals(address, us.getAddress());
        assertEquals(DBUSDeviceCode.UNIT_83PLUS, us.getDeviceID().getDeviceCode());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        fromDevice(ProtocolConstants.PORT_LOGIN, ProtocolConstants.PORT_LOGIN, login("ALICE", "GUESS"));
        byte[] answer = TestHub.payload(nextData());
        assertArrayEquals(new byte[] { 1, ProtocolConstants.LOGIN_INVALID, 0, 0, 0, 0 }, answer);
        assertTrue(session.getUserSessions().isEmpty());
        assertNull(session.findUserSessionByAddress(NavstackAddress.getByAddress(DEVICE)));
    }

    @Test
    public void firstLoginChoosesAMissingPassword() {
        session.getPeriod().add(new Student(new PersonName("Bob", "Bell", "Bo"), new UserInfo("BOB", "")));
        LoginManager manager = new LoginManager(session);
        assertEquals(LoginManager.VALID, manager.validate("bob", "PICK"));
        assertNotNull(manager.login("bob", "PICK", NavstackAddress.getByAddress(DEVICE), null).session);
        assertEquals(LoginManager.WRONG_PASSWORD, manager.validate("bob", "OTHER"));
    }
}
