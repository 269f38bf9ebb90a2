package com.ti.eps.nav.host.service;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.TestHub;

public class PingDeviceTest {
	private TestHub hub;

	@Before
	public void startHub() throws Exception {
		hub = new TestHub();
	}

	@After
	public void stopHub() {
		hub.close();
	}

	/** Pings 001.5 and answers the ping frame with <code>answer</code>; returns what the listener heard. */
	private Boolean ping(int answer) throws Exception {
		BlockingQueue<Boolean> status = new ArrayBlockingQueue<Boolean>(1);
		NavstackAddress device = NavstackAddress.getByAddress(0x0105);
		new Thread(new PingDevice(device, (d, ok) -> status.add(ok))).start();
		byte[] f = hub.next();
		assertEquals(0x4001, NavstackProtocol.dstPort(f));
		hub.answer(f, answer);
		return status.poll(2, TimeUnit.SECONDS);
	}

	@Test
	public void deviceIsOnlineWhenItsStackTakesThePing() throws Exception {
		assertEquals(Boolean.TRUE, ping(NavstackProtocol.ACK));
		assertEquals(Boolean.FALSE, ping(NavstackProtocol.NAK));
	}
}
