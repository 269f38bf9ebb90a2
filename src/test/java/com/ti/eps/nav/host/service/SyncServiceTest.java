package com.ti.eps.nav.host.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.TestHub;

public class SyncServiceTest {

	/** With debug logging on, a device's first sync packet still reaches its worker, which answers it. */
	@Test
	public void packetReachesWorkerWithFinestLogging() throws Exception {
		Logger log = Logger.getLogger("service.sync");
		TestHub hub = new TestHub();
		SyncService service = new SyncService(null, new File("target"));
		try {
			log.setLevel(Level.FINEST);
			new Thread(service).start();
			Thread.sleep(200);
			// PROCESS_QUEUE before SUBSCRIBE: the worker answers "not subscribed" (error 4)
			hub.send(NavstackProtocol.DATA, 7, 0x0105, 0x4060, 0, 0x4060, (byte) 2);
			byte[] f;
			do {
				f = hub.next();
			} while (NavstackProtocol.type(f) != NavstackProtocol.DATA);
			assertEquals(0x0105, NavstackProtocol.dstAddress(f));
			assertArrayEquals(new byte[] { (byte) 0xFF, 4 }, TestHub.payload(f));
		} finally {
			log.setLevel(null);
			service.stop();
			hub.close();
		}
	}
}
