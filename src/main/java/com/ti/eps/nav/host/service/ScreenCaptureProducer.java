/*
 * Supplies a 96x64 screen image, one bit per pixel, to a single AWT ImageConsumer and fetches the
 * bitmap from a device over a Navstack socket on a background thread. startProduction registers
 * the consumer and sends it hints, the two-entry color model and the dimensions. It then starts
 * NavstackScreenReader if MessageService reports the address as subscribed, otherwise
 * DbusScreenReader. Either reader may fall back once to the other, and the fallback reader runs
 * with its own fallback disabled. Both readers unpack each byte most significant bit first into
 * one pixel index per byte and signal the result through imageComplete. KillTask timers close the
 * socket so that a blocked receive ends.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScreenCaptureProducer implements ImageProducer {
	private static final Logger log =
			Logger.getLogger("service.imageProducer");
	/**
	 * Red, green and blue component arrays for the two palette entries; all three rows hold the
	 * same pair, so each index maps to a gray level.
	 */
	private static final byte[][] COLORS = {
			{ (byte) -52, (byte) 51 },
			{ (byte) -52, (byte) 51 },
			{ (byte) -52, (byte) 51 } };
	/**
	 * A one-bit model with two entries; the pixel arrays given to setPixels hold 0 or 1 per byte,
	 * and this model maps those values to the COLORS pair.
	 */
	private static final ColorModel MODEL =
			new IndexColorModel(1, 2,
					COLORS[0], COLORS[1], COLORS[2]);
	private final NavstackAddress addr;
	private final Dimension size;
	/**
	 * The only consumer; addConsumer sets it, and the reader thread later calls setPixels and
	 * imageComplete on it.
	 */
	private ImageConsumer imageConsumer;
	/**
	 * Set in startProduction; the Navstack reader sets it to null when it finishes, and either
	 * reader sets it to null on error.
	 */
	private Runnable reader;

	public ScreenCaptureProducer(final NavstackAddress addr) {
		this.addr = addr;
		// Width must be a multiple of 8 because the readers pack eight pixels per byte, so this
		// size gives 12 bytes per line.
		this.size = new Dimension(96, 64);

		log.finest("[" + addr + "] new producer created");
	}

	/**
	 * Adds a new consumer.  Throws {@link IllegalStateException} if there is already
	 * a consumer.
	 */
	public void addConsumer(final ImageConsumer ic) {
		// Adding the same consumer again does nothing, so startProduction can pass a consumer that
		// is already registered.
		if (isConsumer(ic)) {
			return;
		}

		if (imageConsumer != null) {
			throw new IllegalStateException("multiple consumers not supported");
		} else {
			imageConsumer = ic;
		}
	}

	/**
	 * Removes the consumer.
	 */
	public void removeConsumer(final ImageConsumer ic) {
		if (isConsumer(ic)) {
			// A different consumer is ignored, and the current one stays registered.
			imageConsumer = null;
		}
	}

	/**
	 * Tells if the given {@link ImageConsumer} is the consumer.
	 */
	public boolean isConsumer(final ImageConsumer ic) {
		// Compares by identity, so a null argument matches while no consumer is set.
		return (imageConsumer == ic);
	}

	/**
	 * Not used here.
	 * @see ImageProducer#requestTopDownLeftRightResend(ImageConsumer)
	 */
	public void requestTopDownLeftRightResend(
			final ImageConsumer ic) {}

	/**
	 * Starts screen capture.
	 */
	public synchronized void startProduction(final ImageConsumer ic) {
		// Throws IllegalStateException before any setup when a different consumer already holds
		// the slot.
		addConsumer(ic);

		imageConsumer.setHints(ImageConsumer.COMPLETESCANLINES);
		imageConsumer.setColorModel(MODEL);
		imageConsumer.setDimensions(size.width, size.height);

		try {
			// The reader takes over this socket and closes it when done; if creating it fails,
			// only a warning is logged and the consumer gets no imageComplete call.
			final NavstackSocket sock = new NavstackSocket("screen");

			if (MessageService.isSubscribedToMessageService(addr)) {
				reader = new NavstackScreenReader(this, sock, addr, true);
			} else {
				reader = new DbusScreenReader(this, sock, addr, true);
			}

			// Runs on its own thread, so startProduction returns without waiting for the capture.
			new Thread(reader).start();
		} catch (final SocketException e) {
			log.log(Level.WARNING, "[" + addr + "] cant start image reader", e);
		}
	}

	/**
	 * Gets the screen data from the device using Navstack.
	 */
	private static class NavstackScreenReader implements Runnable {
		private static final int MAX_SCREEN_DATA = 196;

		private final ScreenCaptureProducer producer;
		private final NavstackAddress addr;
		private final NavstackSocket sock;
		private boolean tryDbus;

		private NavstackScreenReader(
				final ScreenCaptureProducer producer,
				final NavstackSocket sock,
				final NavstackAddress addr,
				final boolean tryDbus) {
			this.producer = producer;
			this.sock = sock;
			this.addr = addr;
			this.tryDbus = tryDbus;
		}

		public void run() {
			Timer killer = new Timer();
			KillTask killTask = null;
			log.finest("[" + addr + "] reader thread started");

			try {
				// Binds to port 0 only when the socket is not yet bound, since it may arrive
				// already bound from the DBUS fallback.
				if (!sock.isBound()) {
					sock.bind(0);
				}

				final NavstackSocketAddress screenAddr =
						new NavstackSocketAddress(addr, 0x4021);

				final int width = producer.size.width;
				final int height = producer.size.height;
				int start = 0;

				{
					final int bytesPerLine = producer.size.width / 8;
					// Rounds the chunk down to whole lines: with 12 bytes per line, 196 / 12 = 16
					// lines, so each request asks for 192 bytes.
					final int chunkSize = (MAX_SCREEN_DATA / bytesPerLine) * bytesPerLine;

					byte data[];

					while (true) {
						// A fresh buffer for each request, because reply wraps this array and its
						// header and pixels are read from it after receive.
						data = new byte[NavstackProtocol.MAX_PAYLOAD];

						byte[] chunk = new byte[4];
						// The request body is two unsigned shorts, the byte offset and then the
						// length; for example the second request carries 192 and 192.
						NetworkUtils.writeUShort(chunk, 0, start);
						NetworkUtils.writeUShort(chunk, 2, chunkSize);

						final NavstackPacket packet =
								new NavstackPacket(chunk, screenAddr);

						final NavstackPacket reply = new NavstackPacket(data);

						try {
							sock.send(packet);

							// After 15 seconds the KillTask closes the socket, which ends a
							// receive that is still blocked.
							killTask = new KillTask(sock);
							killer.schedule(killTask, 15000);

							sock.receive(reply);
						} catch (final Exception e) {
							// Cancel the watchdog so it cannot close the socket later while the
							// fallback is using it.
							if (killTask != null) {
								killTask.cancel();
							}

							// sending or receiving over navstack failed; fall back to DBUS if allowed
							if (tryDbus && ((e instanceof SocketException) || ((e instanceof SocketTimeoutException) && (start == 0)))) {
								// Fallback happens for any SocketException, or for a timeout on
								// the first chunk only (start 0); while TransactionUtils reports a
								// sync transaction the exception thrown instead reaches the outer
								// catch as IMAGEERROR.
								if (!TransactionUtils.isInSyncTransaction(addr)) {
									DbusScreenReader reader =
											new DbusScreenReader(producer, sock, addr, false);
									log.finest("[" + addr + "] failed to get screen capture in navstack... trying DBUS");
									// Runs the DBUS reader on this thread with the same socket and
									// fallback disabled; the finally block below still runs after
									// the return.
									reader.run();
									return;
								} else {
									log.finest("[" + addr + "] failed to get screen capture in navstack... device currently in sync transaction");
									throw new Exception("in sync transaction");
								}
							} else {
								throw e;
							}
						}

						killTask.cancel();

						if (reply.getLength() < 4) {
							// reply too short to carry a header
							producer.imageConsumer.imageComplete(ImageConsumer.IMAGEERROR);
							producer.reader = null;
							break;
						} else {
							// The reply header echoes the offset and size as unsigned shorts, and
							// the pixel bytes begin at offset 4.
							final int recvStart = NetworkUtils.readUShort(data, 0);
							final int recvSize = NetworkUtils.readUShort(data, 2);

							if (recvSize == 0) {
								// end marker
								log.finest("[" + addr + "] got full image");
								producer.imageConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
								producer.reader = null;
								break;
							} else {
								final byte[] row = new byte[producer.size.width];

								// For example, recvStart 192 and recvSize 192 give firstRow 16 and
								// rows 16, which covers screen rows 16 to 31.
								final int rows = recvSize / bytesPerLine;
								final int firstRow = recvStart / bytesPerLine;

								// Integer division drops any partial line when recvSize is not a
								// multiple of 12.
								if ((4 + rows * bytesPerLine > reply.getLength())
										|| (firstRow + rows > height)) {
									// reply does not fit the packet or the screen
									producer.imageConsumer.imageComplete(ImageConsumer.IMAGEERROR);
									producer.reader = null;
									break;
								}

								for (int i = 0; i < rows; i++) {
									for (int j = 0; j < bytesPerLine; j++) {
										// Most significant bit first: bit 7 of byte j becomes
										// pixel j*8 and bit 0 becomes pixel j*8+7.
										for (int k = 7; k >= 0; k--) {
											row[j * 8 + (7 - k)] = (byte)
													((reply.getData()[i * bytesPerLine + j + 4] >> k) & 0x1);
										}
									}

									int r = (recvStart / bytesPerLine) + i;
									producer.imageConsumer.setPixels(
											0, r, row.length, 1,
											MODEL, row, 0, row.length);
								}

								// The next offset advances by the size the device reported, not by
								// the size requested.
								start += recvSize;
							}
						}
					}
				}

				log.finest("[" + addr + "] screen reader dying");
			} catch (final Exception e) {
				if (killTask != null) {
					killTask.cancel();
				}

				// Any failure, including the sync-transaction exception, ends the image with
				// IMAGEERROR.
				producer.imageConsumer.imageComplete(ImageConsumer.IMAGEERROR);
				producer.reader = null;

				log.log(Level.SEVERE, "[" + addr + "] error getting screen shot", e);
			} finally {
				try {
					sock.close();
				} catch (final Exception ex) {
				}

				if (killer != null) {
					killer.cancel();
				}
			}
		}
	}

	/**
	 * Retrieves the screen data from the device using Dbus.
	 */
	private static class DbusScreenReader implements Runnable {
		/**
		 * Number of DBUS attempts before the reader falls back to Navstack or gives up.
		 */
		private static final int MAX_RETRIES = 2;

		private final ScreenCaptureProducer producer;
		private final NavstackAddress addr;
		private NavstackSocket sock;
		private int retryCount = 0;
		private boolean tryNavstack;

		private DbusScreenReader(
				final ScreenCaptureProducer producer,
				final NavstackSocket sock,
				final NavstackAddress addr,
				final boolean tryNavstack) {
			this.producer = producer;
			this.sock = sock;
			this.addr = addr;
			this.tryNavstack = tryNavstack;
		}

		public void run() {
			BufferedPacketStream seq = null;

			try {
				while (retryCount < MAX_RETRIES) {
					retryCount++;
					log.finest("[" + addr + "] trying via DBUS try " + retryCount);

					// An unbound socket, for example one closed by the stream's timeout, is
					// replaced with a new one on port 0.
					if (!sock.isBound()) {
						sock = new NavstackSocket("screen", 0);
					}

					// setSocketRaw is paired with setSocketCooked in the finally block and in
					// retry.
					DbusUtils.setSocketRaw(sock, addr);

					seq = new BufferedPacketStream(sock, 15000);

					// The exchange is REQ, wait for the ACK, wait for the screen data packet, then
					// send an ACK; break only after all four steps succeed.
					try {
						sendReq();

						try {
							awaitAck(seq);
						} catch (final InvalidTransportException e) {
							// Forcing retryCount to the limit sends retry straight to the Navstack
							// fallback or a rethrow, with no second DBUS attempt.
							retryCount = MAX_RETRIES;
							log.log(Level.WARNING, "[" + addr + "] got a navstack packet while awaiting a DBUS ACK");
							throw e;
						}

						log.finest("[" + addr + "] DBUS got an ACK");
						awaitXdp(seq);
						sendAck();
						break;
					} catch (final SocketException e) {
						// retry returns to let the loop try again, runs the Navstack fallback, or
						// throws to the outer catch; the loop condition then decides whether to
						// continue.
						if (retry(e, seq)) {
						}
					} catch (final IllegalStateException e) {
						if (retry(e, seq)) {
						}
					}
				}
			} catch (final Exception e) {
				producer.imageConsumer.imageComplete(ImageConsumer.IMAGEERROR);
				producer.reader = null;

				log.log(Level.SEVERE, "[" + addr + "] error getting screen shot", e);
			} finally {
				try {
					// Restores cooked mode on the current socket, or on a temporary one when sock
					// is unbound, so setSocketCooked still reaches the address after a timeout.
					if (sock.isBound()) {
						DbusUtils.setSocketCooked(sock, addr);
					} else {
						NavstackSocket tmpSock = new NavstackSocket("scr_rst", 0);
						DbusUtils.setSocketCooked(tmpSock, addr);
						tmpSock.close();
					}
				} catch (final Exception ex) {
					log.log(Level.SEVERE, "[" + addr + "] error setting socket back to normal", ex);
				}

				try {
					sock.close();
				} catch (final Exception ex) {
				}

				// Closing the stream also cancels its watchdog timer.
				if (seq != null) {
					seq.close();
				}
			}
		}

		private boolean retry(final Exception ex, final BufferedPacketStream seq) throws Exception {
			// While attempts remain, returning true lets the loop try again.
			if (retryCount < MAX_RETRIES) {
				log.log(Level.FINE, "[" + addr + "] got an exception, retrying", ex);

				return true;
			} else if (tryNavstack) {
				// Before the Navstack attempt, the stream's timer is cancelled and the socket is
				// switched back to cooked mode.
				seq.close();

				if (!sock.isBound()) {
					// this can happen when the 15 second timeout kicks in
					sock = new NavstackSocket("screen", 0);
				}

				DbusUtils.setSocketCooked(sock, addr);

				// A suspected Navstack packet during the ACK wait adds a 6-second pause before the
				// Navstack attempt.
				if (ex instanceof InvalidTransportException) {
					log.finest("sleeping 6 seconds while the network settles");

					try {
						Thread.sleep(6000);
					} catch (final InterruptedException ie) {
					}

					log.finest("done sleeping");
				}

				final NavstackScreenReader reader =
						new NavstackScreenReader(producer, sock, addr, false);

				log.finest("[" + addr + "] failed to get screen capture in DBUS... trying navstack");

				// Runs synchronously with fallback disabled and returns false once it has
				// finished.
				reader.run();

				return false;
			} else {
				throw ex;
			}
		}

		/**
		 * Fixed request and acknowledgement bodies, sent through DbusUtils.sendRaw.
		 */
		private static final byte[] REQ_PACKET = new byte[] { 3, 109, 0, 0 };
		private static final byte[] ACK_PACKET = new byte[] { 0, 86, 0, 0 };

		/**
		 * Sends REQ packet.
		 */
		private void sendReq() throws SocketException {
			log.finest("[" + addr + "] sending REQ packet");

			DbusUtils.sendRaw(sock, addr, REQ_PACKET);
		}

		/**
		 * Reads from the stream until a DBUS ACK is found.  Throws an
		 * {@link InvalidTransportException} when a navstack packet is seen instead.
		 *
		 * @param seq the packet stream
		 */
		private void awaitAck(final InputStream seq) throws IOException, SocketException {
			boolean foundResponse = false;
			boolean foundT = false;
			int b;

			// Scans one byte at a time: a response marker followed by the ACK byte ends the scan,
			// and 0x54 followed at once by 0xfd before any marker raises
			// InvalidTransportException; any other byte after a marker restarts the search.
			while (true) {
				b = seq.read();

				if (!foundResponse) {
					if ((b == 0x83) || (b == 0x84)) {
						foundResponse = true;
					} else if (foundT && (b == 0xfd)) {
						throw new InvalidTransportException("got a suspected navstack packet awaiting DBUS ACK");
					} else {
						foundT = (b == 0x54);
					}
				} else {
					if (b == 0x56) {
						break;
					} else {
						foundResponse = false;
					}
				}
			}

			// The two bytes after the ACK byte are discarded.
			seq.skip(2);
		}

		/**
		 * Reads from the stream until the screen data packet is found, verifies its
		 * checksum and passes the image to the consumer.
		 *
		 * @param seq the packet stream
		 */
		private void awaitXdp(final InputStream seq) throws IOException, DbusException {
			boolean foundResponse = false;
			int b;

			while (true) {
				b = seq.read();

				if (!foundResponse) {
					if ((b == 0x83) || (b == 0x84)) {
						foundResponse = true;
					}
				} else {
					if (b == 0x15) {
						break;
					} else {
						foundResponse = false;
					}
				}
			}

			// The length is little-endian: the bytes 0x00 0x03 give 768, which is 12 bytes times
			// 64 rows.
			final int dataLen =
					(seq.read() & 0xff) |
					((seq.read() & 0xff) << 8);

			log.finest("[" + addr + "] got " + dataLen + " bytes of screen");

			final byte[] data = new byte[dataLen];
			// read(byte[]) is not overridden; InputStream's version calls read() once per byte, so
			// it receives more packets as needed.
			seq.read(data);

			final int checksum =
					(seq.read() & 0xff) |
					((seq.read() & 0xff) << 8);

			log.finest("[" + addr + "] got checksum: " + checksum);

			// The checksum is the sum of the unsigned bytes cut to 16 bits; for example, bytes
			// 0xff and 0x02 sum to 257.
			int check = 0;

			for (int i = 0; i < data.length; i++) {
				check += (data[i] & 0xff);
			}

			check &= 0xffff;

			log.finest("[" + addr + "] calculated checksum: " + check);

			if (checksum != check) {
				throw new DbusException("corrupt data received");
			} else if (data.length < (producer.size.width / 8) * producer.size.height) {
				throw new DbusException("incomplete data received");
			} else {
				createImage(data);
			}

			// Reached only when createImage has run, because every failure above throws first.
			producer.imageConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}

		private void createImage(final byte[] data) {
			final int width = producer.size.width;
			final int height = producer.size.height;
			final byte[] pixels = new byte[width * height];

			final int bytesPerLine = (producer.size.width / 8);

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < bytesPerLine; j++) {
					for (int k = 7; k >= 0; k--) {
						final int x = i * bytesPerLine + j;
						// Source byte x = i*12 + j; for example, row 1, byte 0 is data[12] and
						// fills pixels 96 to 103.
						pixels[i * width + (j * 8 + (7 - k))] = (byte) ((data[x] >> k) & 0x1);
					}
				}
			}

			producer.imageConsumer.setPixels(0, 0, width, height, MODEL, pixels, 0, width);
		}

		/**
		 * Sends ACK packet.
		 */
		private void sendAck() throws SocketException {
			DbusUtils.sendRaw(sock, addr, ACK_PACKET);
		}

	}

	/**
	 * Timeout.
	 */
	private static class KillTask extends TimerTask {
		private final NavstackSocket socket;

		public KillTask(final NavstackSocket socket) {
			this.socket = socket;
		}

		/**
		 * Fires only if it is not cancelled before the delay ends, and closing the socket breaks
		 * the receive that is waiting.
		 */
		public void run() {
			try {
				log.warning("socket timed out, closing");
				socket.close();
			} catch (final SocketException e) {
			}
		}
	}

	/**
	 * Input stream over the packets received from a socket.  Each packet received is
	 * appended to the buffer.  Mark is not supported.
	 */
	private static class BufferedPacketStream extends InputStream {
		private final NavstackSocket sock;
		private final Timer killer;
		private TimerTask killTask;
		private int timeout;
		/**
		 * buf holds every byte received so far, pos is the read index, and count equals buf.length
		 * after each fill.
		 */
		private byte[] buf;
		private int count;
		private int pos;

		public BufferedPacketStream(
				final NavstackSocket sock, final int timeout) {
			this.sock = sock;
			buf = new byte[0];
			this.timeout = timeout;
			killer = new Timer();
		}

		public int available() {
			return count - pos;
		}

		public int read() throws IOException, SocketException {
			fillBuffer();
			// Never returns -1; it blocks in fillBuffer until a packet arrives or the socket
			// fails.
			return buf[pos++] & 0xff;
		}

		public boolean markSupported() {
			return false;
		}

		/**
		 * Receives another packet into the buffer once all buffered bytes are read.
		 */
		private void fillBuffer() throws SocketException {
			// Receives a packet only once every buffered byte has been consumed.
			if (pos < count) {
				return;
			}

			final NavstackPacket packet =
					new NavstackPacket(new byte[NavstackProtocol.MAX_PAYLOAD]);

			// A timeout of 0 or less disables the watchdog, so receive may then block without
			// limit.
			if (timeout > 0) {
				killer.schedule(killTask = new KillTask(sock), timeout);
			}

			sock.receive(packet);

			if (timeout > 0) {
				killTask.cancel();
			}

			// Appends the packet to the existing contents, so buf grows with every packet for the
			// life of the stream.
			final byte[] b = new byte[count + packet.getLength()];
			System.arraycopy(buf, 0, b, 0, buf.length);
			System.arraycopy(
					packet.getData(), packet.getOffset(), b, count, packet.getLength());
			buf = b;
			count = buf.length;
		}

		public void close() {
			buf = null;
			killer.cancel();
		}
	}

	/**
	 * Raised for a suspected Navstack packet during the DBUS ACK wait; as a SocketException, the
	 * retry catch handles it.
	 */
	public static class InvalidTransportException extends SocketException {
		public InvalidTransportException(final String s) {
			super(s);
		}
	}

	/**
	 * Raised for a checksum or length failure in the DBUS screen data, and caught by the
	 * SocketException handler in the retry loop.
	 */
	public static class DbusException extends SocketException {
		public DbusException(final String s) {
			super(s);
		}
	}
}
