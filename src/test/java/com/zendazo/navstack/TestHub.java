package com.zendazo.navstack;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The far side for tests: a plain UDP socket on loopback that the stack is started against, with
 * 200 ms acknowledgement waits and two tries per send. Every wait is bounded.
 */
public class TestHub {
	private final DatagramSocket udp;
	private SocketAddress host;

	public TestHub() throws Exception {
		// Port 0 takes a free port. The 2-second timeout makes next() throw instead of hanging
		// when the stack sends nothing.
		udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		udp.setSoTimeout(2000);
		// These must be set before initialize runs, since it is started against this hub with
		// these waits.
		System.setProperty(NavstackProtocol.PROP_HUB, "127.0.0.1:" + udp.getLocalPort());
		System.setProperty(NavstackProtocol.PROP_SEND_TIMEOUT, "200");
		System.setProperty(NavstackProtocol.PROP_RETRIES, "2");
		System.setProperty("navstack.noShutdownHook", "true");
		// initialize waits for HELLO_OK, which this constructor sends, so it must run on another
		// thread.
		FutureTask<Object> init = background(() -> {
			NavstackSocket.initialize();
			return null;
		});
		byte[] hello = next();
		assertEquals(NavstackProtocol.HELLO, NavstackProtocol.type(hello));
		answer(hello, NavstackProtocol.HELLO_OK);
		init.get(2, TimeUnit.SECONDS);
	}

	/** The next frame from the stack. */
	public byte[] next() throws IOException {
		// A datagram longer than 2048 bytes would be cut to the buffer.
		DatagramPacket dp = new DatagramPacket(new byte[2048], 2048);
		udp.receive(dp);
		// The stack's address comes from the last frame received. The constructor's next() sets it
		// before any send.
		host = dp.getSocketAddress();
		return Arrays.copyOf(dp.getData(), dp.getLength());
	}

	public void send(int type, int seq, int srcAddress, int srcPort, int dstAddress, int dstPort, byte... payload)
			throws IOException {
		byte[] f = NavstackProtocol.frame(type, seq, srcAddress, srcPort, dstAddress, dstPort, payload, 0,
				payload.length);
		udp.send(new DatagramPacket(f, f.length, host));
	}

	/** Answers frame <code>f</code> with the same seq, source and destination swapped. */
	public void answer(byte[] f, int type, byte... payload) throws IOException {
		send(type, NavstackProtocol.seq(f), NavstackProtocol.dstAddress(f), NavstackProtocol.dstPort(f),
				NavstackProtocol.srcAddress(f), NavstackProtocol.srcPort(f), payload);
	}

	public static byte[] payload(byte[] f) {
		return Arrays.copyOfRange(f, NavstackProtocol.HEADER_LENGTH, f.length);
	}

	public void close() {
		// The stack is shut down before the UDP socket it talks to is closed.
		NavstackSocket.shutdown();
		udp.close();
	}

	public static <T> FutureTask<T> background(Callable<T> c) {
		FutureTask<T> task = new FutureTask<T>(c);
		Thread t = new Thread(task);
		// Daemon threads, so a task left blocked does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return task;
	}
}
