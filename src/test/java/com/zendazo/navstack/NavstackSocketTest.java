/*
 * Tests the navstack socket layer against TestHub, a UDP peer that plays the hub. Each test reads
 * the frames the stack sends, checks their header fields with NavstackProtocol, and answers or
 * injects frames. Blocking calls run on background FutureTasks, so the test thread can act as the
 * hub in between. A fresh hub is started before each test and closed after it, which also shuts
 * the stack down. Covered are acknowledged, refused and unanswered sends; closing during receive;
 * delivery by port; raw byte streams; address text; and the hub's control queries.
 */
package com.zendazo.navstack;

import static com.zendazo.navstack.TestHub.background;
import static com.zendazo.navstack.TestHub.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NavstackSocketTest {
	/**
	 * 0x0105 prints as 001.5: high byte 1 and low byte 5, each written as three digits.
	 */
	private static final NavstackAddress DEVICE = NavstackAddress.getByAddress(0x0105);
	private TestHub hub;

	@Before
	public void startHub() throws Exception {
		hub = new TestHub();
	}

	@After
	public void stopHub() {
		hub.close();
	}

	/**
	 * Passes only if the task threw SocketException. A normal return fails the test, and a task
	 * still running after two seconds escapes as TimeoutException.
	 */
	private static void assertFailsWithSocketException(Future<?> f) throws Exception {
		try {
			f.get(2, TimeUnit.SECONDS);
			fail("expected a SocketException");
		} catch (ExecutionException e) {
			assertTrue(e.getCause().toString(), e.getCause() instanceof SocketException);
		}
	}

	/**
	 * send blocks until the hub answers, so it runs in the background. The returned task keeps any
	 * exception for the caller to check.
	 */
	private static FutureTask<Object> sendInBackground(NavstackSocket s, byte[] data, int address, int port) {
		return background(() -> {
			s.send(new NavstackPacket(data, new NavstackSocketAddress(address, port)));
			return null;
		});
	}

	@Test
	public void sendReturnsOnceAcknowledged() throws Exception {
		// Port 0 is passed, and the frame's source port is compared with the port the socket
		// reports as its own.
		NavstackSocket s = new NavstackSocket("t", 0);
		FutureTask<Object> send = sendInBackground(s, new byte[] { 7 }, 0x0105, 0x4001);
		byte[] f = hub.next();
		assertEquals(NavstackProtocol.DATA, NavstackProtocol.type(f));
		assertEquals(0x0105, NavstackProtocol.dstAddress(f));
		assertEquals(0x4001, NavstackProtocol.dstPort(f));
		assertEquals(s.getLocalAddress().getPort(), NavstackProtocol.srcPort(f));
		assertArrayEquals(new byte[] { 7 }, payload(f));
		// The send task can finish only after this ACK arrives.
		hub.answer(f, NavstackProtocol.ACK);
		send.get(2, TimeUnit.SECONDS);
	}

	@Test
	public void sendThrowsWhenRefusedOrUnanswered() throws Exception {
		NavstackSocket s = new NavstackSocket("t", 0);
		FutureTask<Object> refused = sendInBackground(s, new byte[] { 1 }, 0x0105, 0x4022);
		hub.answer(hub.next(), NavstackProtocol.NAK);
		assertFailsWithSocketException(refused);

		// With no answer, the same frame arrives twice with one seq. That is one send being
		// retried, after which it fails.
		FutureTask<Object> unanswered = sendInBackground(s, new byte[] { 1 }, 0x0105, 0x4022);
		byte[] first = hub.next();
		byte[] second = hub.next();
		assertEquals(NavstackProtocol.seq(first), NavstackProtocol.seq(second));
		assertFailsWithSocketException(unanswered);
	}

	@Test
	public void receiveEndsWhenAnotherThreadCloses() throws Exception {
		NavstackSocket s = new NavstackSocket("t", 0x4050);
		FutureTask<Object> receive = background(() -> {
			s.receive(new NavstackPacket(new byte[254]));
			return null;
		});
		// The sleep lets receive start blocking before close. A second close must not throw, and
		// afterwards port 0x4050 can be bound again.
		Thread.sleep(100);
		s.close();
		assertFailsWithSocketException(receive);
		s.close();
		assertFalse(s.isBound());
		// the port is free again
		new NavstackSocket("again", 0x4050).close();
	}

	@Test
	public void packetsReachOnlyABoundPort() throws Exception {
		NavstackSocket s = new NavstackSocket("t", 0x4060);
		// Injects DATA with seq 9 from device 0x0105 port 0x4060 to address 0 port 0x4060, with
		// three payload bytes. The stack acknowledges with seq 9 before s reads the packet.
		hub.send(NavstackProtocol.DATA, 9, 0x0105, 0x4060, 0, 0x4060, (byte) 1, (byte) 2, (byte) 3);
		byte[] ack = hub.next();
		assertEquals(NavstackProtocol.ACK, NavstackProtocol.type(ack));
		assertEquals(9, NavstackProtocol.seq(ack));
		NavstackPacket p = new NavstackPacket(new byte[254]);
		s.receive(p);
		// The buffer holds 254 bytes, but getLength reports the 3 delivered, and the source is the
		// device and its port.
		assertEquals(3, p.getLength());
		assertEquals(3, p.getData()[2]);
		assertEquals(new NavstackSocketAddress(DEVICE, 0x4060), p.getSocketAddress());

		// No socket is bound to 0x4061, so the stack answers NAK.
		hub.send(NavstackProtocol.DATA, 10, 0x0105, 0x4060, 0, 0x4061, (byte) 1);
		assertEquals(NavstackProtocol.NAK, NavstackProtocol.type(hub.next()));

		// a packet to a port bound on this host is delivered without the hub
		NavstackSocket other = new NavstackSocket("other", 0);
		// Address 0 with a bound port reaches s directly. p is reused, and its source becomes
		// other's local address.
		other.send(new NavstackPacket(new byte[] { 4 }, new NavstackSocketAddress(0, 0x4060)));
		s.receive(p);
		assertEquals(other.getLocalAddress(), p.getSocketAddress());
	}

	@Test
	public void rawStreamsCarryBytes() throws Exception {
		NavstackSocket s = new NavstackSocket("raw", 0);
		// 300 bytes go in two frames: 254 in the first and 46 in the second. Index 299 becomes
		// index 45 (299 - 254) of the second payload.
		byte[] data = new byte[300];
		data[299] = 42;
		FutureTask<Object> write = background(() -> {
			new NavstackRawOutputStream(s, DEVICE).write(data);
			return null;
		});
		byte[] f1 = hub.next();
		hub.answer(f1, NavstackProtocol.ACK);
		byte[] f2 = hub.next();
		hub.answer(f2, NavstackProtocol.ACK);
		write.get(2, TimeUnit.SECONDS);
		assertEquals(254, payload(f1).length);
		assertEquals(46, payload(f2).length);
		assertEquals(0, NavstackProtocol.dstPort(f2));
		assertEquals(42, payload(f2)[45]);

		NavstackRawInputStream in = new NavstackRawInputStream(s, DEVICE, 2000);
		int port = s.getLocalAddress().getPort();
		// The frame from port 0x4001 is acknowledged, but its byte 9 never reaches the raw stream.
		// Only the port 0 frame does, so read gives 5 and then the one remaining byte, 6. Each
		// hub.next() consumes the stack's ACK.
		hub.send(NavstackProtocol.DATA, 1, 0x0105, 0x4001, 0, port, (byte) 9);
		hub.next();
		hub.send(NavstackProtocol.DATA, 2, 0x0105, 0, 0, port, (byte) 5, (byte) 6);
		hub.next();
		assertEquals(5, in.read());
		byte[] b = new byte[10];
		assertEquals(1, in.read(b, 0, 10));
		assertEquals(6, b[0]);
	}

	@Test
	public void rawReadTimeoutReturnsDeviceToCookedAndCloses() throws Exception {
		NavstackSocket s = new NavstackSocket("raw", 0);
		NavstackRawInputStream in = new NavstackRawInputStream(s, DEVICE, 100);
		FutureTask<Integer> read = background(in::read);
		// After the 100 ms read timeout and the ACK to the frame checked below, read fails and the
		// socket is no longer bound.
		byte[] f = hub.next();
		assertEquals(0x4015, NavstackProtocol.dstPort(f));
		assertArrayEquals(new byte[] { 1, 1, 5 }, payload(f));
		hub.answer(f, NavstackProtocol.ACK);
		assertFailsWithSocketException(read);
		assertFalse(s.isBound());
	}

	@Test
	public void addressText() throws Exception {
		assertEquals("001.5", DEVICE.toString());
		// Text output always has three digits per part. Parsing accepts fewer digits and a bare 0,
		// while 300 does not fit in a part and throws.
		assertEquals("000.0", NavstackAddress.getByAddress(0).toString());
		assertEquals(DEVICE, NavstackAddress.getByAddress("001.5"));
		assertEquals(NavstackAddress.getByAddress(0), NavstackAddress.getByAddress("0"));
		try {
			NavstackAddress.getByAddress("1.300");
			fail("expected an UnknownHostException");
		} catch (UnknownHostException e) {
			// expected
		}
	}

	@Test
	public void hubNamesTheAttachedDevices() throws Exception {
		FutureTask<Set<NavstackAddress>> assigned = background(NavhostUtils::getAssignedAddresses);
		byte[] f = hub.next();
		assertArrayEquals(new byte[] { NavstackProtocol.CTRL_ASSIGNED_ADDRESSES }, payload(f));
		// The reply bytes 1,5 and 2,3 are the two expected addresses, 0x0105 and 0x0203.
		hub.answer(f, NavstackProtocol.CTRL_RSP, (byte) 0, (byte) 2, (byte) 1, (byte) 5, (byte) 2, (byte) 3);
		assertEquals(new HashSet<NavstackAddress>(Arrays.asList(DEVICE, NavstackAddress.getByAddress(0x0203))),
				assigned.get(2, TimeUnit.SECONDS));

		FutureTask<Map<NavstackAddress, String>> names = background(
				() -> NavhostUtils.getPortNames(new HashSet<NavstackAddress>(Arrays.asList(DEVICE))));
		f = hub.next();
		// The query carries each asked address as two bytes, 1,5. The reply then names that device
		// H1 from the bytes 'H','1'.
		assertArrayEquals(new byte[] { NavstackProtocol.CTRL_PORT_NAMES, 1, 5 }, payload(f));
		hub.answer(f, NavstackProtocol.CTRL_RSP, (byte) 1, (byte) 5, (byte) 2, (byte) 'H', (byte) '1');
		assertEquals("H1", names.get(2, TimeUnit.SECONDS).get(DEVICE));
	}
}
