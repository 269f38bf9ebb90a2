/*
 * Before each test, a fresh Application is built through its private constructor. Reflection
 * installs it as the instance, along with a service manager and a host model whose roster holds
 * one period with the student. A class session is then opened in which the student is logged in
 * from a fixed device address. The tests send packets from that address to the processor singleton
 * and read the results back from the shared number line model. After each test the session is
 * closed and the model is emptied, so no test sees another test's answers.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ServiceManager;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A NUMLINE_RESULTS packet of a logged-in calculator becomes its student's current number line
 * answers: a marked point and an expression, each drawn through its fraction iterator.
 */
public class NumberlinePacketProcessorTest {
    /**
     * The same value is the logged-in session's address and each packet's source, so the
     * processor's lookup by source address finds this student's session.
     */
    private static final int DEVICE = 0x0101;

    private final ServiceManager services = new ServiceManager();
    private ClassSession session;
    private final Student amy = new Student(new PersonName("Amy", "Lee", null), new UserInfo("alee", ""));

    @Before
    public void openClass() throws Exception {
        Constructor<Application> c = Application.class.getDeclaredConstructor(String[].class);
        c.setAccessible(true);
        // The cast to Object passes the empty array as the single String[] argument instead of
        // spreading it as varargs.
        Application app = c.newInstance((Object) new String[0]);
        HostModelManager model = new HostModelManager(null);
        set(null, "INSTANCE", app);
        set(app, "serviceManager", services);
        set(app, "dataManager", model);
        ClassPeriod period = new ClassPeriod(new ClassPeriodName("Period 1"), 0);
        period.add(amy);
        // The roster must contain the student, because the processor resolves the session's user
        // name to a roster student.
        model.getRoster().add(period);
        session = new ClassSession(period, app);
        Method add = ClassSession.class.getDeclaredMethod("addUserSession", UserSession.class);
        add.setAccessible(true);
        // The session's user name "alee" matches the student's UserInfo, which links packets from
        // DEVICE to amy. addUserSession is private, so it is called through reflection.
        add.invoke(session, new UserSession("alee", NavstackAddress.getByAddress(DEVICE), null, 1));
    }

    @After
    public void closeClass() throws Exception {
        session.close();
        services.run();
        services.shutdown();
        set(null, "INSTANCE", null);
        // The model is a singleton and outlives the test, so it is emptied here.
        NumberlineModel.getInstance().clear();
    }

    private static void set(Application app, String name, Object value) throws Exception {
        Field f = Application.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(app, value);
    }

    @Test
    public void markedPointAndExpressionBecomeTheStudentsAnswers() {
        // asNative gives the calculator bytes of the expression, which the packet carries after
        // its length byte.
        byte[] expression = new NumberlineEquation("1/4+1/2").asNative();
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        // The layout traced: opcode 0x27, a count of 2, kind 0 followed by nine bytes of real,
        // then kind 1 followed by the expression's length.
        d.writeBytes(new byte[] { 0x27, 2, 0, 0x00, 0x7F, 0x50, 0, 0, 0, 0, 0, 0, 1, (byte) expression.length });
        d.writeBytes(expression);
        NumberlinePacketProcessor.getInstance().process(
            new NavstackPacket(d.toByteArray(), new NavstackSocketAddress(DEVICE, 0x4041)));

        List<NumberlineUserData> answers = NumberlineModel.getInstance().getNumLineData();
        // Entries arrive in packet order: the point first, then the expression.
        assertEquals(2, answers.size());
        assertSame(amy, answers.get(0).getUser());
        NumberlinePoint point = (NumberlinePoint) answers.get(0).getData();
        assertEquals(0.5, point.getValue().doubleValue(), 0);
        assertEquals("0.5", point.fractionIterator().next());
        NumberlineEquation equation = (NumberlineEquation) answers.get(1).getData();
        // The expression is evaluated, so a small tolerance covers rounding in computing 1/4 + 1/2
        // = 0.75.
        assertEquals(0.75, equation.evaluate().doubleValue(), 1e-12);
    }

    /** Results with no items, after the student removed every mark, clear the student's answers. */
    @Test
    public void resultsWithoutItemsClearTheStudentsAnswers() {
        // One item of kind 0 with its nine-byte real gives the student one current answer.
        NumberlinePacketProcessor.getInstance().process(new NavstackPacket(
            new byte[] { 0x27, 1, 0, 0x00, 0x7F, 0x50, 0, 0, 0, 0, 0, 0 }, new NavstackSocketAddress(DEVICE, 0x4041)));
        assertEquals(1, NumberlineModel.getInstance().size());
        // A count of 0 adds nothing to the submission, so replaceCurrent gets an empty list and
        // drops the student's current entry.
        NumberlinePacketProcessor.getInstance().process(
            new NavstackPacket(new byte[] { 0x27, 0 }, new NavstackSocketAddress(DEVICE, 0x4041)));
        assertEquals(0, NumberlineModel.getInstance().size());
    }

    /**
     * A calculator writes each fraction token as one byte (0xF0 for the fraction bar), whatever
     * the host's default charset; the host reads them so and writes them the same way.
     */
    @Test
    public void expressionWithOneByteFractionTokensIsRead() {
        byte[] expression = { '1', (byte) 0xF0, '4', '(', 'p', '1', (byte) 0xF0, '2', '(' };
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        // One item of kind 1 with length 9, which is the number of token bytes below.
        d.writeBytes(new byte[] { 0x27, 1, 1, (byte) expression.length });
        d.writeBytes(expression);
        NumberlinePacketProcessor.getInstance().process(
            new NavstackPacket(d.toByteArray(), new NavstackSocketAddress(DEVICE, 0x4041)));

        NumberlineEquation equation = (NumberlineEquation) NumberlineModel.getInstance().getNumLineData().get(0).getData();
        assertEquals(0.75, equation.evaluate().doubleValue(), 1e-12);
        // The host's own encoding of the same expression must produce identical bytes.
        assertArrayEquals(expression, new NumberlineEquation("1/4+1/2").asNative());
    }
}
