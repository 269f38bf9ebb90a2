package com.zendazo.navstack.hub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.ti83Plus.Ti83PlusKeyCode;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineEquation;
import com.ti.eps.nav.host.service.ProtocolConstants;
import com.zendazo.navstack.NavstackProtocol;

/**
 * STAND-IN for the far side of the network, which can't be had here: the navigator hubs with
 * their services at address 0 (the "navhost" daemon) and the calculators attached to them running
 * the NavNet application. It speaks the host stack's UDP frames ({@link NavstackProtocol}) on the
 * port that <code>navstack.hub</code> names (default: loopback, 16384).
 * <p>
 * The hub answers HELLO, ACKs or NAKs every DATA, serves hub connection count (0x4014), raw/cooked
 * switch (0x4015), network lock (0x4016), tuning (0x4004), echo (0x4002) and sink (0x4001), answers
 * CTRL requests for attached addresses and port names, and sends a device's raw link bytes to the
 * host port that switched it to raw. Each simulated calculator (address 001.n, port name, device
 * ID, OS version, battery, a variable store and a screen) logs in, subscribes to the message
 * service, syncs (takes a sent variable, gives a collected one, deletes one, sends one unasked),
 * answers screen captures, quick polls and keys, joins an activity (prints its configuration,
 * submits points, lists, equations, number line answers and estimates) and answers the raw link
 * protocol (device configuration and information, IO address, directory, delete, execute, keys,
 * app and OS sectors, screen). A calculator's address given to the host with <code>-vs</code>
 * takes its viewscreen frames.
 * <p>
 * Commands, typed or read from the files given as arguments, one a line ("#" starts a comment):
 * <pre>
 * add N [73]            new calculator N at address 001.N (a TI-83 Plus, or a TI-73)
 * hubs K                number of connected hubs told to the host (default 1)
 * ls                    the calculators and their state
 * sleep MS              wait (in command files)
 * N login USER PW       subscribe to the message service and log in
 * N logout | start | stop | plug | unplug    leave the session / NavNet runs or not / attach
 * N sync                ask the host for the queued items now
 * N list NAME v,v,...   store a real list (L1..L6 or a name)
 * N vars | N delete NAME | N send NAME       show the store / delete / send a variable unasked
 * N poll ANSWER         answer the poll: a letter (A = first choice), a number (choice index)
 *                       or, for an open response poll, the text
 * N join | N leave      join or leave the running activity (its configuration is printed)
 * N point X Y [drop]    activity point;  N submit NAME...  activity lists from the store
 * N eq Y1 2X+1          activity equation
 * N numline A...        number line answers: a number (0.5) is a marked point, anything else
 *                       (3/4, 1/4+1/2) an expression
 * N estimate S,S,...    estimate of the configured shape: the slices picked (from 0), or for a
 *                       shaded shape SHADED/WHOLE (90/360 on a circle)
 * N screen HEX | N battery low|ok | N os MAJOR.MINOR
 * quit
 * </pre>
 * Everything received is printed. Start it before the host, for example
 * <code>mvn -q compile exec:java -Dexec.mainClass=com.zendazo.navstack.hub.HubStandIn
 * -Dexec.arguments=stubs/hub-commands.txt</code> (not <code>exec.args</code>, which the build's
 * own exec step would take too), or after a compile <code>java -cp target/classes
 * com.zendazo.navstack.hub.HubStandIn stubs/hub-commands.txt</code>. It listens on the port of
 * <code>-Dnavstack.hub=host:port</code>, the same property the host reads.
 */
public class HubStandIn {
	static final int PORT_SINK = 0x4001, PORT_ECHO = 0x4002, PORT_TUNE = 0x4004;
	static final int PORT_HUB_COUNT = 0x4014, PORT_RAW = 0x4015, PORT_LOCK = 0x4016;
	static final int PORT_SCREEN = 0x4021, PORT_KEY = 0x4022, PORT_ACTIVITY = 0x4041;
	static final int SCREEN_BYTES = 768;
	/** Activity opcodes (ActivityWorker). */
	static final int ACT_START = 0x11, ACT_RDY_FOR_CONFIG = 0x12, ACT_CONFIG_DONE = 0x13, ACT_PAUSE = 0x15,
			ACT_STOP = 0x16, ACT_RESUME = 0x17, ACT_POINT = 0x18, ACT_DROP = 0x19, ACT_DROP_LISTS = 0x20,
			ACT_EQ = 0x22, ACT_EQ_DONE = 0x23, ACT_EQ_START = 0x24, ACT_NUMLINE = 0x27, ACT_ESTIMATION = 0x28;
	static final int TYPE_REAL_LIST = 0x01;

	private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
	private final Map<Integer, Calc> calcs = new LinkedHashMap<Integer, Calc>();
	private final int[] tune = { 3000, 200, 3, 2, 286, 10, 1, 1 };
	private DatagramSocket udp;
	private SocketAddress host;
	private int seq;
	private int hubs = 1;
	private int hubCountPort = -1;
	private boolean locked;

	public static void main(String[] args) throws Exception {
		String hub = System.getProperty(NavstackProtocol.PROP_HUB);
		int port = hub == null ? NavstackProtocol.DEFAULT_HUB_PORT : Integer.parseInt(hub.substring(hub.lastIndexOf(':') + 1));
		HubStandIn s = new HubStandIn();
		s.udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		System.out.println("hub stand-in on " + s.udp.getLocalSocketAddress());
		s.command("add 1");
		s.command("add 2");
		Thread receiver = new Thread(s::receiveLoop, "hub-receiver");
		receiver.setDaemon(true);
		receiver.start();
		for (String file : args) {
			s.run(new FileReader(file));
		}
		s.run(new InputStreamReader(System.in));
		s.exec.shutdown();
		System.exit(0);
	}

	/** Runs the commands of a reader; "sleep" waits here, the others run on the calculator thread. */
	private void run(Reader r) throws Exception {
		BufferedReader in = new BufferedReader(r);
		for (String line; (line = in.readLine()) != null;) {
			line = line.replaceAll("#.*", "").trim();
			if (line.equals("quit")) {
				System.exit(0);
			} else if (line.startsWith("sleep ")) {
				Thread.sleep(Long.parseLong(line.substring(6).trim()));
			} else if (!line.isEmpty()) {
				final String l = line;
				exec.submit(() -> command(l)).get();
			}
		}
	}

	private void command(String line) {
		String[] w = line.split("\\s+");
		try {
			if (w[0].equals("add")) {
				int n = Integer.parseInt(w[1]);
				calcs.put(n, new Calc(n, w.length > 2 && w[2].equals("73")));
			} else if (w[0].equals("hubs")) {
				hubs = Integer.parseInt(w[1]);
				if (hubCountPort >= 0) {
					send(0, PORT_HUB_COUNT, hubCountPort, u16(hubs));
				}
			} else if (w[0].equals("ls")) {
				for (Calc c : calcs.values()) {
					System.out.println(c + " " + c.portName + (c.present ? "" : " unplugged") + (c.running ? " running" : "")
							+ (c.msgSubscribed ? " subscribed" : "") + (c.handle >= 0 ? " handle " + c.handle : "")
							+ (c.rawOwner >= 0 ? " raw" : "") + ", " + c.vars.size() + " variables");
				}
			} else if (calcs.containsKey(Integer.valueOf(w[0])) && w.length > 1) {
				calcs.get(Integer.valueOf(w[0])).command(w);
			} else {
				System.out.println("? " + line);
			}
		} catch (RuntimeException e) {
			System.out.println("? " + line + ": " + e);
		}
	}

	private void receiveLoop() {
		byte[] buf = new byte[NavstackProtocol.HEADER_LENGTH + 1024];
		while (true) {
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(dp);
			} catch (IOException e) {
				return;
			}
			if (NavstackProtocol.isFrame(buf, dp.getLength())) {
				final byte[] f = Arrays.copyOf(buf, dp.getLength());
				final SocketAddress from = dp.getSocketAddress();
				exec.execute(() -> frame(f, from));
			}
		}
	}

	private void frame(byte[] f, SocketAddress from) {
		int type = NavstackProtocol.type(f);
		byte[] payload = Arrays.copyOfRange(f, NavstackProtocol.HEADER_LENGTH, f.length);
		if (type == NavstackProtocol.HELLO) {
			host = from;
			if (payload.length > 0 && (payload[0] & NavstackProtocol.HELLO_FLAG_RESET) != 0) {
				locked = false;
				hubCountPort = -1;
				for (Calc c : calcs.values()) {
					c.rawOwner = -1;
				}
			}
			System.out.println("host connected from " + from);
			transmit(NavstackProtocol.frame(NavstackProtocol.HELLO_OK, NavstackProtocol.seq(f), 0, 0, 0, 0, null, 0, 0));
		} else if (type == NavstackProtocol.BYE) {
			System.out.println("host said goodbye");
			host = null;
		} else if (type == NavstackProtocol.CTRL_REQ) {
			ctrl(f, payload);
		} else if (type == NavstackProtocol.DATA) {
			int dstAddress = NavstackProtocol.dstAddress(f), dstPort = NavstackProtocol.dstPort(f);
			int srcPort = NavstackProtocol.srcPort(f);
			Calc c = calcs.get(dstAddress & 0xff);
			boolean ok = dstAddress == 0 || c != null && dstAddress == c.address && c.accepts(dstPort);
			transmit(NavstackProtocol.frame(ok ? NavstackProtocol.ACK : NavstackProtocol.NAK, NavstackProtocol.seq(f),
					dstAddress, dstPort, 0, srcPort, null, 0, 0));
			if (ok && dstAddress == 0) {
				hubService(dstPort, srcPort, payload);
			} else if (ok) {
				c.packet(dstPort, srcPort, payload);
			}
		}
	}

	private void ctrl(byte[] f, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (payload[0] == NavstackProtocol.CTRL_ASSIGNED_ADDRESSES) {
			List<Calc> attached = new ArrayList<Calc>();
			for (Calc c : calcs.values()) {
				if (c.present) {
					attached.add(c);
				}
			}
			out.writeBytes(u16(attached.size()));
			for (Calc c : attached) {
				out.writeBytes(u16(c.address));
			}
		} else {
			for (int i = 1; i + 1 < payload.length; i += 2) {
				Calc c = calcs.get(payload[i + 1] & 0xff);
				if (c != null && c.address == NavstackProtocol.getU16(payload, i)) {
					byte[] name = c.portName.getBytes(StandardCharsets.UTF_8);
					out.writeBytes(u16(c.address));
					out.write(name.length);
					out.writeBytes(name);
				}
			}
		}
		byte[] b = out.toByteArray();
		transmit(NavstackProtocol.frame(NavstackProtocol.CTRL_RSP, NavstackProtocol.seq(f), 0, 0, 0, 0, b, 0, b.length));
	}

	/** The services of address 0. */
	private void hubService(int port, int srcPort, byte[] p) {
		if (port == PORT_HUB_COUNT) {
			hubCountPort = p[0] == 0 ? -1 : srcPort;
			if (p[0] == 2) {
				send(0, PORT_HUB_COUNT, srcPort, u16(hubs));
			}
		} else if (port == PORT_LOCK) {
			boolean lock = p[0] == 1;
			System.out.println("hub: network " + (lock ? "lock" : "unlock"));
			send(0, PORT_LOCK, srcPort, new byte[] { (byte) (lock == locked ? (lock ? 3 : 5) : 0) });
			locked = lock;
		} else if (port == PORT_RAW) {
			Calc c = calcs.get(p[2] & 0xff);
			if (c != null) {
				c.rawOwner = p[0] == 0 ? srcPort : -1;
				System.out.println(c + (p[0] == 0 ? " raw" : " cooked"));
			}
		} else if (port == PORT_TUNE) {
			tune(tune, 0, srcPort, p);
		} else if (port == PORT_ECHO) {
			send(0, PORT_ECHO, srcPort, p);
		} else if (port != PORT_SINK) {
			System.out.println("hub: port " + Integer.toHexString(port) + " " + hex(p, 16));
		}
	}

	/** Tuning query <code>[1]</code> (answers 8 u16) or set <code>[2][8 u16]</code>. */
	private void tune(int[] values, int address, int srcPort, byte[] p) {
		if (p[0] == 1) {
			byte[] b = new byte[16];
			for (int i = 0; i < 8; i++) {
				NavstackProtocol.putU16(b, 2 * i, values[i]);
			}
			send(address, PORT_TUNE, srcPort, b);
		} else if (p[0] == 2 && p.length >= 17) {
			for (int i = 0; i < 8; i++) {
				values[i] = NavstackProtocol.getU16(p, 1 + 2 * i);
			}
		}
	}

	/** Sends a DATA frame from (address, srcPort) to the host's port. */
	void send(int address, int srcPort, int dstPort, byte[] payload) {
		if (host == null) {
			System.out.println("(no host to send to)");
			return;
		}
		seq = (seq + 1) & 0xffff;
		transmit(NavstackProtocol.frame(NavstackProtocol.DATA, seq, address, srcPort, 0, dstPort, payload, 0, payload.length));
	}

	private void transmit(byte[] frame) {
		try {
			if (host != null) {
				udp.send(new DatagramPacket(frame, frame.length, host));
			}
		} catch (IOException e) {
			System.out.println("send failed: " + e);
		}
	}

	static byte[] u16(int v) {
		byte[] b = new byte[2];
		NavstackProtocol.putU16(b, 0, v);
		return b;
	}

	static String hex(byte[] b, int max) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length && i < max; i++) {
			sb.append(String.format("%02X ", b[i] & 0xff));
		}
		return sb.append(b.length > max ? "..." : "").toString().trim();
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.writeBytes(p);
		}
		return out.toByteArray();
	}

	/** Name tokens: L1..L6 and Y0..Y9 as their tokens, anything else as its characters. */
	static byte[] name(String s) {
		s = s.toUpperCase();
		if (s.matches("L[1-6]")) {
			return new byte[] { 0x5D, (byte) (s.charAt(1) - '1') };
		} else if (s.matches("Y[0-9]")) {
			return new byte[] { 0x5E, (byte) (s.charAt(1) == '0' ? 0x19 : 0x10 + s.charAt(1) - '1') };
		}
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static String nameText(byte[] n) {
		if (n.length > 1 && n[0] == 0x5D && n[1] < 6) {
			return "L" + (n[1] + 1);
		} else if (n.length > 1 && n[0] == 0x5E && n[1] >= 0x10 && n[1] <= 0x19) {
			return "Y" + (n[1] == 0x19 ? 0 : n[1] - 0x0F);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : n) {
			sb.append(b >= 0x20 && b < 0x7f ? (char) b : '?');
		}
		return sb.toString();
	}

	/** Tokens of a simple expression: digits, letters, . + - * / ^ ( ) and ~ for the negative sign. */
	static byte[] tokens(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (char ch : s.toUpperCase().toCharArray()) {
			int i = "+-*/^().,~".indexOf(ch);
			out.write(i >= 0 ? new int[] { 0x70, 0x71, 0x82, 0x83, 0xF0, 0x10, 0x11, 0x3A, 0x2B, 0xB0 }[i] : ch);
		}
		return out.toByteArray();
	}

	/** A 9-byte real: [sign][exponent + 0x80][14 BCD digits]. */
	static byte[] real(BigDecimal v) {
		byte[] b = new byte[9];
		b[1] = (byte) 0x80;
		if (v.signum() == 0) {
			return b;
		}
		b[0] = (byte) (v.signum() < 0 ? 0x80 : 0);
		v = v.abs().round(new MathContext(14));
		b[1] = (byte) (0x80 + v.precision() - v.scale() - 1);
		String digits = (v.unscaledValue().toString() + "00000000000000").substring(0, 14);
		for (int i = 0; i < 7; i++) {
			b[2 + i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
		}
		return b;
	}

	static BigDecimal real(byte[] b, int off) {
		StringBuilder digits = new StringBuilder();
		for (int i = 2; i < 9; i++) {
			digits.append(String.format("%02X", b[off + i] & 0xff));
		}
		BigDecimal v = new BigDecimal(new BigInteger(digits.toString()), 13 - ((b[off + 1] & 0xff) - 0x80));
		return (b[off] & 0x80) != 0 ? v.negate() : v;
	}

	/** A variable of a calculator's store. */
	static class Var {
		final int type;
		final byte[] name;
		final byte[] data;

		Var(int type, byte[] name, byte[] data) {
			this.type = type;
			this.name = name;
			this.data = data;
		}

		String key() {
			return type + "/" + nameText(name);
		}

		/** <code>[0x03][type][name 8][0][size u16 LE][archived][archived][version]</code>. */
		byte[] rqstToSend() {
			byte[] b = new byte[16];
			b[0] = ProtocolConstants.SYNC_RQST_TO_SEND_VAR;
			b[1] = (byte) type;
			System.arraycopy(name, 0, b, 2, Math.min(8, name.length));
			b[11] = (byte) data.length;
			b[12] = (byte) (data.length >> 8);
			return b;
		}

		public String toString() {
			String s = nameText(name) + " (type " + Integer.toHexString(type) + ", " + data.length + " bytes)";
			if (type == TYPE_REAL_LIST && data.length >= 2) {
				StringBuilder sb = new StringBuilder();
				int n = (data[0] & 0xff) | (data[1] & 0xff) << 8;
				for (int i = 0; i < n && 2 + 9 * i + 9 <= data.length; i++) {
					sb.append(i == 0 ? "" : ",").append(real(data, 2 + 9 * i).stripTrailingZeros().toPlainString());
				}
				return s + " {" + sb + "}";
			}
			return s + " " + hex(data, 24);
		}
	}

	/** Parses a variable header <code>[type][name 8][0][size u16 LE]...</code> at off. */
	static Var header(byte[] p, int off) {
		int n = 8;
		while (n > 0 && p[off + n] == 0) {
			n--;
		}
		// a list, matrix, equation, picture or string name is a two-byte token whose second byte may be 0
		if (n == 1 && (p[off + 1] >= 0x5C && p[off + 1] <= 0x60 || p[off + 1] == (byte) 0xAA)) {
			n = 2;
		}
		return new Var(p[off] & 0xff, Arrays.copyOfRange(p, off + 1, off + 1 + n),
				new byte[(p[off + 10] & 0xff) | (p[off + 11] & 0xff) << 8]);
	}

	/** One simulated calculator with NavNet. */
	class Calc {
		final int n, address;
		final boolean ti73;
		final String portName;
		final byte[] deviceId;
		final Map<String, Var> vars = new LinkedHashMap<String, Var>();
		final byte[] screen = new byte[SCREEN_BYTES];
		final int[] tuneValues = tune.clone();
		int osMajor, osMinor;
		/**
		 * The battery state here comes only from the battery command and is never measured, unlike
		 * a real calculator.
		 */
		boolean batteryLow, present = true, running = true, msgSubscribed;
		String user, password, typed = "", typedUser;
		int handle = -1;
		int rawOwner = -1;
		/** Sync: 0 off, 1 subscribing, 2 processing the queue; the variable going out and whether unasked. */
		int sync;
		Var tx;
		boolean unasked;
		/** The variable coming in (sync or activity) and how much of it came. */
		Var rx;
		int rxCount;
		byte[] actConfig;
		Deque<Var> actLists = new ArrayDeque<Var>();
		int pollType = -1;
		final ByteArrayOutputStream rawIn = new ByteArrayOutputStream();
		final Deque<byte[]> onAck = new ArrayDeque<byte[]>();
		boolean rdiPending, sectorPending;
		byte[] ioAddress = new byte[32];
		int flashType, flashBytes, flashSectors;

		Calc(int n, boolean ti73) {
			this.n = n;
			this.ti73 = ti73;
			address = 0x100 | n;
			portName = "NavHub 1/Port" + n;
			deviceId = String.format("%02X%06d", ti73 ? 0x74 : 0x73, 100000 + n).getBytes(StandardCharsets.US_ASCII);
			osMajor = ti73 ? 0x01 : 2;
			osMinor = ti73 ? 0x91 : 43;
			for (int i = 0; i < SCREEN_BYTES; i++) {
				// Every calculator starts with the same fixed pattern and keeps it until a screen
				// command fills it with one byte; a real calculator's capture shows whatever its
				// display holds.
				screen[i] = (byte) ((i / 12 + i) % 2 == 0 ? 0xAA : 0x55);
			}
		}

		public String toString() {
			return String.format("[%03d.%d%s]", address >> 8, address & 0xff, user == null ? "" : " " + user);
		}

		void log(String s) {
			System.out.println(this + " " + s);
		}

		void send(int srcPort, int dstPort, byte[] payload) {
			HubStandIn.this.send(address, srcPort, dstPort, payload);
		}

		void later(int ms, Runnable r) {
			exec.schedule(r, ms, TimeUnit.MILLISECONDS);
		}

		boolean accepts(int port) {
			if (!present) {
				return false;
			}
			if (port == NavstackProtocol.RAW_PORT || rawOwner >= 0) {
				return port == NavstackProtocol.RAW_PORT && rawOwner >= 0;
			}
			return running && Arrays.asList(PORT_SINK, PORT_ECHO, PORT_TUNE, ProtocolConstants.PORT_DEVICE_ID, PORT_SCREEN,
					PORT_KEY, ProtocolConstants.PORT_MESSAGE, PORT_ACTIVITY, ProtocolConstants.PORT_LOGIN,
					ProtocolConstants.PORT_SYNC, ProtocolConstants.PORT_VIEWSCREEN).contains(port);
		}

		void command(String[] w) {
			String c = w[1];
			if (c.equals("login")) {
				user = w[2];
				password = w[3];
				running = true;
				subscribeMessages();
				later(200, this::login);
			} else if (c.equals("logout")) {
				send(ProtocolConstants.PORT_MESSAGE, ProtocolConstants.PORT_MESSAGE, new byte[] { 0 });
				msgSubscribed = false;
				handle = -1;
			} else if (c.equals("start") || c.equals("stop")) {
				running = c.equals("start");
			} else if (c.equals("plug") || c.equals("unplug")) {
				present = c.equals("plug");
			} else if (c.equals("sync")) {
				startSync(null);
			} else if (c.equals("list")) {
				ByteArrayOutputStream d = new ByteArrayOutputStream();
				String[] v = w.length > 3 ? w[3].split(",") : new String[0];
				d.write(v.length);
				d.write(v.length >> 8);
				for (String x : v) {
					d.writeBytes(real(new BigDecimal(x)));
				}
				store(new Var(TYPE_REAL_LIST, name(w[2]), d.toByteArray()));
			} else if (c.equals("vars")) {
				for (Var v : vars.values()) {
					log(v.toString());
				}
			} else if (c.equals("delete")) {
				log(find(name(w[2])) != null && vars.remove(find(name(w[2])).key()) != null ? "deleted " + w[2] : "no " + w[2]);
			} else if (c.equals("send")) {
				Var v = find(name(w[2]));
				if (v != null) {
					startSync(v);
				}
			} else if (c.equals("poll")) {
				answerPoll(w[2]);
			} else if (c.equals("join")) {
				send(PORT_ACTIVITY, PORT_ACTIVITY, cat(new byte[] { ProtocolConstants.SYNC_SUBSCRIBE }, handleBytes()));
			} else if (c.equals("leave")) {
				send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { 0 });
			} else if (c.equals("point")) {
				send(PORT_ACTIVITY, PORT_ACTIVITY, cat(new byte[] { (byte) (w.length > 4 ? ACT_DROP : ACT_POINT) },
						real(new BigDecimal(w[2])), real(new BigDecimal(w[3]))));
			} else if (c.equals("submit")) {
				send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { ACT_DROP_LISTS });
				for (int i = 2; i < w.length; i++) {
					actLists.add(find(name(w[i])));
				}
				nextActivityList();
			} else if (c.equals("eq")) {
				byte[] t = tokens(w[3]);
				send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { ACT_EQ_START });
				send(PORT_ACTIVITY, PORT_ACTIVITY, cat(new byte[] { ACT_EQ }, name(w[2]),
						new byte[] { (byte) t.length, (byte) (t.length >> 8) }, t));
				send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { ACT_EQ_DONE });
			} else if (c.equals("numline")) {
				ByteArrayOutputStream d = new ByteArrayOutputStream();
				d.write(ACT_NUMLINE);
				d.write(w.length - 2);
				for (int i = 2; i < w.length; i++) {
					byte[] e = w[i].matches("-?[0-9.]+") ? null : new NumberlineEquation(w[i]).asNative();
					d.writeBytes(e == null ? cat(new byte[] { 0 }, real(new BigDecimal(w[i])))
							: cat(new byte[] { 1, (byte) e.length }, e));
				}
				send(PORT_ACTIVITY, PORT_ACTIVITY, d.toByteArray());
			} else if (c.equals("estimate")) {
				// the shape, then its columns and rows or wedges, as the configuration (type 8) gave them
				int shape = actConfig[13];
				byte[] e;
				if (shape > 1) {
					String[] v = w[2].split("/");
					e = cat(u16(Integer.parseInt(v[1])), u16(Integer.parseInt(v[0])));
				} else {
					e = new byte[((shape == 0 ? actConfig[14] * actConfig[15] : actConfig[14]) + 7) / 8];
					for (String s : w.length > 2 ? w[2].split(",") : new String[0]) {
						e[Integer.parseInt(s) / 8] |= 1 << Integer.parseInt(s) % 8;
					}
				}
				send(PORT_ACTIVITY, PORT_ACTIVITY, cat(new byte[] { ACT_ESTIMATION },
						Arrays.copyOfRange(actConfig, 13, shape == 0 ? 16 : shape == 1 ? 15 : 14), e));
			} else if (c.equals("screen")) {
				Arrays.fill(screen, (byte) Integer.parseInt(w[2], 16));
			} else if (c.equals("battery")) {
				batteryLow = w[2].equals("low");
			} else if (c.equals("os")) {
				osMajor = Integer.parseInt(w[2].substring(0, w[2].indexOf('.')));
				osMinor = Integer.parseInt(w[2].substring(w[2].indexOf('.') + 1));
			} else {
				log("? " + c);
			}
		}

		Var find(byte[] name) {
			for (Var v : vars.values()) {
				if (Arrays.equals(v.name, name)) {
					return v;
				}
			}
			return null;
		}

		void store(Var v) {
			vars.put(v.key(), v);
		}

		byte[] handleBytes() {
			byte[] b = new byte[4];
			NavstackProtocol.putU16(b, 0, handle >>> 16);
			NavstackProtocol.putU16(b, 2, handle);
			return b;
		}

		void subscribeMessages() {
			msgSubscribed = true;
			send(ProtocolConstants.PORT_MESSAGE, ProtocolConstants.PORT_MESSAGE, new byte[] { 1 });
		}

		void login() {
			byte[] u = user.getBytes(StandardCharsets.US_ASCII), p = password.getBytes(StandardCharsets.US_ASCII);
			log("logging in");
			send(ProtocolConstants.PORT_LOGIN, ProtocolConstants.PORT_LOGIN,
					cat(new byte[] { 1, (byte) u.length }, u, new byte[] { (byte) p.length }, p));
		}

		/** A DATA from the host to this calculator's port. */
		void packet(int port, int srcPort, byte[] p) {
			if (port == NavstackProtocol.RAW_PORT) {
				rawIn.writeBytes(p);
				dbus();
			} else if (port == PORT_ECHO) {
				send(PORT_ECHO, srcPort, p);
			} else if (port == PORT_TUNE) {
				tune(tuneValues, address, srcPort, p);
			} else if (port == ProtocolConstants.PORT_DEVICE_ID) {
				send(ProtocolConstants.PORT_DEVICE_ID, ProtocolConstants.PORT_LOGIN,
						cat(new byte[] { 0, (byte) (ti73 ? 0x74 : 0x73), (byte) deviceId.length }, deviceId));
			} else if (port == PORT_SCREEN) {
				int start = NavstackProtocol.getU16(p, 0);
				int size = Math.max(0, Math.min(NavstackProtocol.getU16(p, 2), SCREEN_BYTES - start));
				send(PORT_SCREEN, srcPort, cat(u16(start), u16(size), Arrays.copyOfRange(screen, start, start + size)));
			} else if (port == PORT_KEY) {
				for (int i = 0; i + 1 < p.length; i += 2) {
					key(NavstackProtocol.getU16(p, i));
				}
			} else if (port == ProtocolConstants.PORT_LOGIN) {
				loginReply(p);
			} else if (port == ProtocolConstants.PORT_MESSAGE) {
				message(p);
			} else if (port == ProtocolConstants.PORT_SYNC) {
				sync(p);
			} else if (port == PORT_ACTIVITY) {
				activity(p);
			} else if (port == ProtocolConstants.PORT_VIEWSCREEN && NavstackProtocol.getU16(p, 0) == 0) {
				log("viewscreen frame");
			}
		}

		void loginReply(byte[] p) {
			if ((p[0] & 0xff) == ProtocolConstants.LOGIN_NOT_SUBSCRIBED) {
				log("login: not subscribed to the message service; subscribing and trying again");
				subscribeMessages();
				later(200, this::login);
			} else if (p[0] == 1 && p.length >= 6) {
				handle = p[1] == ProtocolConstants.LOGIN_OK ? (NavstackProtocol.getU16(p, 2) << 16 | NavstackProtocol.getU16(p, 4)) : -1;
				log(handle >= 0 ? "logged in, session handle " + handle : "login refused (status " + p[1] + ")");
			} else {
				log("login service: " + hex(p, 40));
			}
		}

		void message(byte[] p) {
			int op = p[0] & 0xff;
			if (op == 49) {
				log("message: sync");
				if (sync == 0) {
					startSync(null);
				}
			} else if (op == 50) {
				log("message: end of session");
				handle = -1;
			} else if (op == 53) {
				pollType = p[1] & 0xff;
				log("quick poll started, type " + pollType + ", prompt \""
						+ new String(p, 3, p.length - 3, StandardCharsets.ISO_8859_1) + "\"");
			} else {
				log("message " + op + (op == 52 ? " (poll stopped)" : op == 55 ? " (poll paused)" : op == 57
						? " (poll resumed)" : op == 58 ? " (poll results) " + hex(p, 40) : " " + hex(p, 40)));
			}
		}

		void answerPoll(String a) {
			byte[] answer;
			if (pollType == 4) {
				answer = tokens(a);
			} else if (a.matches("[A-Za-z]")) {
				answer = new byte[] { (byte) (Character.toUpperCase(a.charAt(0)) - 'A') };
			} else {
				answer = new byte[] { (byte) Integer.parseInt(a) };
			}
			send(ProtocolConstants.PORT_MESSAGE, ProtocolConstants.PORT_MESSAGE,
					cat(new byte[] { 54 }, handleBytes(), new byte[] { (byte) Math.max(pollType, 0) }, answer));
		}

		void key(int k) {
			log("key " + Integer.toHexString(k));
			if (k == Ti83PlusKeyCode.KEY_CLEAR) {
				running = true;
				if (!msgSubscribed) {
					subscribeMessages();
				}
				typed = "";
				typedUser = null;
			} else if (k == Ti83PlusKeyCode.KEY_ENTER) {
				if (typedUser == null) {
					typedUser = typed;
				} else {
					user = typedUser;
					password = typed;
					typedUser = null;
					login();
				}
				typed = "";
			} else {
				for (Map.Entry<String, Byte> e : Ti83PlusKeyCode.MAP.entrySet()) {
					if ((e.getValue() & 0xff) == k) {
						typed += e.getKey();
					}
				}
			}
		}

		void sendSync(int... bytes) {
			byte[] b = new byte[bytes.length];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) bytes[i];
			}
			send(ProtocolConstants.PORT_SYNC, ProtocolConstants.PORT_SYNC, b);
		}

		/** Subscribes to sync, then processes the queue or sends <code>v</code> unasked. */
		void startSync(Var v) {
			if (handle < 0) {
				log("sync: not logged in");
				return;
			}
			tx = v;
			unasked = v != null;
			sync = 1;
			send(ProtocolConstants.PORT_SYNC, ProtocolConstants.PORT_SYNC,
					cat(new byte[] { ProtocolConstants.SYNC_SUBSCRIBE }, handleBytes()));
		}

		void processQueue() {
			later(100, () -> sendSync(ProtocolConstants.SYNC_PROCESS_QUEUE));
		}

		void sync(byte[] p) {
			int op = p[0] & 0xff;
			if (op == ProtocolConstants.SYNC_STATUS) {
				if (p[1] != 0) {
					log("sync status " + p[1]);
					sync = 0;
				} else if (sync == 1) {
					sync = 2;
					if (unasked) {
						send(ProtocolConstants.PORT_SYNC, ProtocolConstants.PORT_SYNC, tx.rqstToSend());
					} else {
						sendSync(ProtocolConstants.SYNC_PROCESS_QUEUE);
					}
				}
			} else if (op == ProtocolConstants.SYNC_RQST_TO_SEND_VAR) {
				receive(p, ProtocolConstants.PORT_SYNC);
			} else if (op == ProtocolConstants.SYNC_DATA && rx != null) {
				if (data(p)) {
					sendSync(ProtocolConstants.SYNC_STATUS, 0);
					processQueue();
				} else {
					sendSync(ProtocolConstants.SYNC_MORE_DATA);
				}
			} else if (op == ProtocolConstants.SYNC_RQST_VAR || op == ProtocolConstants.SYNC_DEL_VAR) {
				Var v = find(header(Arrays.copyOf(p, 13), 1).name);
				if (v == null) {
					log("sync: host asks for a missing " + nameText(header(Arrays.copyOf(p, 13), 1).name));
					sendSync(ProtocolConstants.SYNC_STATUS, 2);
					processQueue();
				} else if (op == ProtocolConstants.SYNC_DEL_VAR) {
					vars.remove(v.key());
					log("deleted by the host: " + nameText(v.name));
					sendSync(ProtocolConstants.SYNC_STATUS, 0);
					processQueue();
				} else {
					log("host collects " + v);
					unasked = false;
					tx = v;
					send(ProtocolConstants.PORT_SYNC, ProtocolConstants.PORT_SYNC, v.rqstToSend());
				}
			} else if (op == ProtocolConstants.SYNC_RDY_FOR_DATA && tx != null) {
				log((unasked ? "sending unasked " : "sending ") + nameText(tx.name));
				sendData(ProtocolConstants.PORT_SYNC, tx, 0, unasked ? () -> sendSync(ProtocolConstants.SYNC_UNSUBSCRIBE)
						: () -> sendSync(ProtocolConstants.SYNC_PROCESS_QUEUE));
				sync = unasked ? 0 : sync;
				tx = null;
			} else if (op == ProtocolConstants.SYNC_QUEUE_EMPTY) {
				log("sync: queue empty");
				sync = 0;
				sendSync(ProtocolConstants.SYNC_UNSUBSCRIBE);
			}
		}

		/** A RQST_TO_SEND_VAR from the host: make room for the variable and ask for its data. */
		void receive(byte[] p, int port) {
			rx = header(Arrays.copyOf(p, 16), 1);
			rxCount = 0;
			if (rx.data.length == 0) {
				received(port);
			} else {
				send(port, port, new byte[] { ProtocolConstants.SYNC_RDY_FOR_DATA });
			}
		}

		/** @return true when the variable is complete */
		boolean data(byte[] p) {
			int n = Math.min(p.length - 1, rx.data.length - rxCount);
			System.arraycopy(p, 1, rx.data, rxCount, n);
			rxCount += n;
			return rxCount == rx.data.length && received(-1);
		}

		boolean received(int port) {
			store(rx);
			log("RECEIVED " + rx);
			rx = null;
			if (port == ProtocolConstants.PORT_SYNC) {
				sendSync(ProtocolConstants.SYNC_STATUS, 0);
				processQueue();
			}
			return true;
		}

		/** Sends the data block of v in DATA packets, one every 20 ms from the given one, then runs next. */
		void sendData(int port, Var v, int from, Runnable next) {
			int len = Math.min(ProtocolConstants.SYNC_DATA_MAX, v.data.length - from);
			send(port, port, cat(new byte[] { ProtocolConstants.SYNC_DATA }, Arrays.copyOfRange(v.data, from, from + len)));
			later(from + len < v.data.length ? 20 : 100, from + len < v.data.length ? () -> sendData(port, v, from + len, next) : next);
		}

		void activity(byte[] p) {
			int op = p[0] & 0xff;
			if (op == ACT_START) {
				actConfig = Arrays.copyOfRange(p, 1, p.length);
				StringBuilder lists = new StringBuilder();
				int type = actConfig.length > 8 ? actConfig[8] : 0;
				for (int off : type == 2 ? new int[] { 16, 23, 30, 37 } : type == 4 ? new int[] { 71, 78 } : new int[0]) {
					if (off + 6 <= actConfig.length && actConfig[off] != 0) {
						lists.append(' ').append(nameText(Arrays.copyOfRange(actConfig, off, off + 2)));
					}
				}
				log("activity started, configuration type " + type + (lists.length() > 0 ? ", lists" + lists : "")
						+ ": " + hex(actConfig, 24));
				send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { ACT_RDY_FOR_CONFIG });
			} else if (op == ProtocolConstants.SYNC_RQST_TO_SEND_VAR) {
				receive(p, PORT_ACTIVITY);
				if (rx == null) {
					send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { ACT_RDY_FOR_CONFIG });
				}
			} else if (op == ProtocolConstants.SYNC_DATA && rx != null) {
				if (data(p)) {
					send(PORT_ACTIVITY, PORT_ACTIVITY, new byte[] { ACT_RDY_FOR_CONFIG });
				}
			} else if (op == ProtocolConstants.SYNC_RDY_FOR_DATA && !actLists.isEmpty()) {
				sendData(PORT_ACTIVITY, actLists.poll(), 0, this::nextActivityList);
			} else if (op == ACT_CONFIG_DONE || op == ACT_PAUSE || op == ACT_RESUME || op == ACT_STOP) {
				log(op == ACT_CONFIG_DONE ? "activity configured" : op == ACT_PAUSE ? "activity paused"
						: op == ACT_RESUME ? "activity resumed" : "activity stopped");
			} else if (op != ProtocolConstants.SYNC_STATUS || p[1] != 0) {
				log("activity: " + hex(p, 24));
			}
		}

		void nextActivityList() {
			if (!actLists.isEmpty()) {
				send(PORT_ACTIVITY, PORT_ACTIVITY, actLists.peek().rqstToSend());
			}
		}

		/** Sends a link packet from this calculator to the raw port's owner. */
		void link(DBUSDeviceCode code, DBUSCommand command, byte[] payload) {
			if (rawOwner >= 0) {
				send(NavstackProtocol.RAW_PORT, rawOwner, new DBUSPacket(code, command, payload).toBytes());
			}
		}

		/** A short link packet: two bytes of data in the length field. */
		byte[] shortPacket(DBUSCommand command, int b2, int b3) {
			return new byte[] { (byte) (ti73 ? 0x74 : 0x73), command.getValue(), (byte) b2, (byte) b3 };
		}

		void ack() {
			if (rawOwner >= 0) {
				send(NavstackProtocol.RAW_PORT, rawOwner, shortPacket(DBUSCommand.ACK, 0, 0));
			}
		}

		/** Takes the complete link packets from the raw input. */
		void dbus() {
			byte[] b = rawIn.toByteArray();
			int pos = 0;
			while (b.length - pos >= 4) {
				DBUSCommand cmd = DBUSCommand.find(b[pos + 1]);
				int len = (b[pos + 2] & 0xff) | (b[pos + 3] & 0xff) << 8;
				boolean full = Arrays.asList(DBUSCommand.XDP, DBUSCommand.RTS, DBUSCommand.SIOA, DBUSCommand.GET,
						DBUSCommand.DVL, DBUSCommand.EPL, DBUSCommand.SEND).contains(cmd) && len > 0;
				int total = full ? len + 6 : 4;
				if (b.length - pos < total) {
					break;
				}
				link(cmd, full ? Arrays.copyOfRange(b, pos + 4, pos + 4 + len) : Arrays.copyOfRange(b, pos + 2, pos + 4));
				pos += total;
			}
			rawIn.reset();
			rawIn.write(b, pos, b.length - pos);
		}

		/** Answers one link packet from the host. */
		void link(DBUSCommand cmd, byte[] p) {
			DBUSDeviceCode me = ti73 ? DBUSDeviceCode.UNIT_73 : DBUSDeviceCode.UNIT_83PLUS;
			if (cmd == null) {
				return;
			} else if (cmd != DBUSCommand.ACK && cmd != DBUSCommand.XDP) {
				log("link " + cmd + " " + hex(p, 16));
			}
			switch (cmd) {
			case RDC:
				send(NavstackProtocol.RAW_PORT, rawOwner, shortPacket(DBUSCommand.ACK, 0, batteryLow ? 0x10 : 0));
				break;
			case RDI:
				rdiPending = true;
				ack();
				break;
			case RDY:
				ack();
				if (rdiPending) {
					rdiPending = false;
					link(me, DBUSCommand.XDP, new byte[] { (byte) osMajor, (byte) osMinor, 1, 0, (byte) (batteryLow ? 1 : 0),
							(byte) (ti73 ? 0 : 2), 9, 1 });
				}
				break;
			case ACK:
				if (!onAck.isEmpty()) {
					send(NavstackProtocol.RAW_PORT, rawOwner, onAck.poll());
				}
				break;
			case RIOA:
				link(me, DBUSCommand.SIOA, ioAddress);
				break;
			case SIOA:
				ioAddress = Arrays.copyOf(p, 32);
				log("IO address set to " + new String(p, StandardCharsets.US_ASCII).trim());
				ack();
				break;
			case GET:
				ack();
				link(me, DBUSCommand.XDP, new byte[] { 0, (byte) 0x60, 0 });
				for (Var v : vars.values()) {
					byte[] rts = Arrays.copyOf(new byte[] { (byte) v.data.length, (byte) (v.data.length >> 8), (byte) v.type }, 13);
					System.arraycopy(v.name, 0, rts, 3, Math.min(8, v.name.length));
					onAck.add(new DBUSPacket(me, DBUSCommand.RTS, rts).toBytes());
				}
				onAck.add(shortPacket(DBUSCommand.DONE, 0, 0));
				break;
			case DVL:
				Var v = find(header(cat(new byte[] { p[2] }, Arrays.copyOfRange(p, 3, 11), new byte[3]), 0).name);
				log(v != null && vars.remove(v.key()) != null ? "deleted " + nameText(v.name) : "nothing to delete");
				ack();
				ack();
				break;
			case EPL:
				String program = nameText(header(cat(new byte[] { p[2] }, Arrays.copyOfRange(p, 3, 11), new byte[3]), 0).name);
				log("runs program " + program);
				running |= program.equals("GONAVNET") || program.equals("NavNet");
				ack();
				if (!ti73) {
					ack();
				}
				break;
			case KEY:
				ack();
				ack();
				key(p[0] & 0xff);
				break;
			case RTS:
				flashType = p[2] & 0xff;
				flashBytes += (p[0] & 0xff) | (p[1] & 0xff) << 8;
				flashSectors++;
				sectorPending = true;
				ack();
				send(NavstackProtocol.RAW_PORT, rawOwner, shortPacket(DBUSCommand.RDY, 0, 0));
				break;
			case XDP:
				if (sectorPending) {
					sectorPending = false;
					ack();
				}
				break;
			case DONE:
				if (ti73 && flashSectors == 1 && flashBytes == 128) {
					// the TI-73 deletes with one 128-byte fake app sector and ends it with EOR
					log("delete by app header");
					link(me, DBUSCommand.EOR, new byte[3]);
				} else {
					log("RECEIVED " + (flashType == 0x23 ? "OS" : "app") + ": " + flashSectors + " sectors, " + flashBytes + " bytes");
					ack();
				}
				flashBytes = flashSectors = 0;
				break;
			case REQ:
				// the screen answer speaks as a TI-83, which the host's screen reader looks for
				send(NavstackProtocol.RAW_PORT, rawOwner, new byte[] { (byte) 0x83, DBUSCommand.ACK.getValue(), 0, 0 });
				link(DBUSDeviceCode.UNIT_83, DBUSCommand.XDP, screen);
				break;
			default:
				break;
			}
		}
	}
}
