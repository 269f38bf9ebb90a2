/*
 * Listens for UDP datagrams on the loopback address, parses a six-byte header of version, service
 * id and command, and passes the rest of each datagram to the ExternalProxy registered under that
 * service id. The same socket sends outgoing commands: sendCommand builds the same header, finding
 * the proxy's id in the registry. run loops on the receiving thread until stop sets the flag and
 * closes the socket.
 */
package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.service.ext.ExternalProxy;
import com.ti.eps.nav.host.service.ext.QuickPollProxy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalApiService implements Service {
  private static final Logger log = Logger.getLogger("ExternalApiService");
  private static final int DEFAULT_PORT = 20816;
  private static final byte CURRENT_VERSION = 1;
  private static final int HDR_LEN = 6;

  private final Map<Integer, ExternalProxy> proxyRegistry;
  private final DatagramSocket socket;
  private boolean stopped = false;

  public ExternalApiService() throws SocketException, UnknownHostException {
    log.finer("starting external API listener");
    // A null host name resolves to the loopback address, so only processes on this machine can
    // reach the socket.
    InetAddress bindAddr = InetAddress.getByName(null);
    int port = Integer.getInteger("nav.api.port", DEFAULT_PORT);
    socket = new DatagramSocket(port, bindAddr);
    log.info(String.format("External API bound to %s:%d", bindAddr, port));

    proxyRegistry = new HashMap<Integer, ExternalProxy>();
    proxyRegistry.put(6, new QuickPollProxy());
  }

  @Override
  public void run() {
    // One buffer serves every datagram; each is processed before the next receive overwrites it,
    // and a fresh DatagramPacket restores the full receive length.
    byte[] buf = new byte[2048];
    DatagramPacket pkt;

    while (!stopped) {
      pkt = new DatagramPacket(buf, buf.length);

      try {
        socket.receive(pkt);
        log.finer(String.format("[%s] got packet", pkt.getSocketAddress()));
      } catch (IOException e) {
        // Closing the socket in stop makes receive throw here; continue lets the loop condition
        // end the run.
        if (stopped) continue;
        log.log(Level.WARNING, "I/O error on external API listener", e);
        continue;
      }

      processPacket(pkt);
    }
  }

  @Override
  public void stop() {
    stopped = true;
    socket.close();
  }

  @Override
  public String getName() {
    return "External API Service";
  }

  /**
   * Send a command message.
   *
   * @param proxy the ExternalProxy object that should receive this command
   * @param dstAddr socket address to which to send the command
   * @param command command to send
   * @param payload byte buffer with variable-length data to send
   * @throws IOException
   */
  public void sendCommand(ExternalProxy proxy,
                          SocketAddress dstAddr,
                          byte command,
                          ByteBuffer payload)
      throws IOException {
    // The header is one version byte, a four-byte big-endian service id and one command byte, so a
    // four-byte payload gives a ten-byte datagram.
    ByteBuffer bb = ByteBuffer.wrap(new byte[HDR_LEN + payload.remaining()]);
    bb.put(CURRENT_VERSION);
    bb.putInt(findServiceId(proxy));
    bb.put(command);
    bb.put(payload);

    bb.flip();
    DatagramPacket pkt = new DatagramPacket(bb.array(), bb.remaining(), dstAddr);
    socket.send(pkt);
  }

  private void processPacket(DatagramPacket pkt) {
    log.finer(String.format("got packet from %s", pkt.getAddress()));
    if (pkt.getLength() < HDR_LEN) {
      log.warning(String.format("short packet from %s: %d bytes", pkt.getAddress(), pkt.getLength()));
      return;
    }
    // Wrapping with offset and length starts reads at the datagram's first byte and leaves the
    // payload as the remaining bytes once the header is read.
    ByteBuffer bb = ByteBuffer.wrap(pkt.getData(), pkt.getOffset(), pkt.getLength());
    byte version = bb.get();
    // A different version is only logged; parsing continues with the same layout.
    if (version != CURRENT_VERSION) {
      log.warning(String.format("unknown protocol version: 0x%x", version));
    }
    int serviceId = bb.getInt();
    byte command = bb.get();
    processRequest(pkt.getSocketAddress(), serviceId, command, bb);
  }

  private void processRequest(SocketAddress srcAddr, int serviceId, byte command, ByteBuffer payload) {
    ExternalProxy proxy = proxyRegistry.get(serviceId);
    if (proxy == null) {
      log.warning(String.format("unknown serviceId: %d", serviceId));
      return;
    }

    proxy.processCommand(command, payload, srcAddr);
  }

  private Integer findServiceId(ExternalProxy proxy) {
    for (Map.Entry<Integer, ExternalProxy> e : proxyRegistry.entrySet()) {
      // Compares by identity, so only the exact registered instance matches; no match returns
      // null.
      if (e.getValue() == proxy) {
        return e.getKey();
      }
    }

    return null;
  }
}
