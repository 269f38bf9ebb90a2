/*
 * Receives packets on one navstack socket and hands each one to a per-client worker thread chosen
 * by the packet's source address, creating the worker, its packet queue and its thread on first
 * contact. addressQueueMap is shared between the receiving thread and the workers: processPacket
 * reads and fills it, workerStopped removes the entry of a worker that reports it has ended, and
 * run's shutdown stops whichever workers remain. stop sets the flag and closes the socket, which
 * makes the blocked receive fail so run can exit.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;

import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factors out some common service stuff, saving work for subclasses.
 */
public abstract class AbstractService implements Service, WorkerListener {
  private static final Logger log =
      Logger.getLogger(AbstractService.class.getName());

  protected final String name;
  protected final int port;
  protected final Map addressQueueMap;
  protected final NavstackSocket socket;
  protected volatile boolean shouldStop;

  public AbstractService(String name, int port) throws SocketException {
    this.name = name;
    this.port = port;
    socket = new NavstackSocket(name, port);
    addressQueueMap = Collections.synchronizedMap(new HashMap(10));
    shouldStop = false;
  }

  public void run() {
    try {
      try {
        while (!shouldStop()) {
          process();
        }
      } finally {
        HashSet keySetCopy;
        // Iterating a synchronized map's key view needs the map lock; copying the keys under it
        // lets the loop stop workers and lets workerStopped remove entries without holding that
        // lock.
        synchronized (addressQueueMap) {
          keySetCopy = new HashSet(addressQueueMap.keySet());
        }
        for (Iterator i = keySetCopy.iterator(); i.hasNext(); ) {
          NavstackAddress address = (NavstackAddress) i.next();
          WorkerQueuePair wqp = (WorkerQueuePair) addressQueueMap.get(address);
          // An entry can vanish between the copy and this get when its worker has already reported
          // stopping.
          if (wqp == null) {
            continue;
          }
          try {
            wqp.getClientWorker().stop();
          } catch (Exception e) {
            log.log(Level.WARNING, name + ": error stopping client worker: " + address, e);
          }
        }
      }
      // Reached only when the loop ends through the flag; an exception from process skips this and
      // goes to the catch below.
      addressQueueMap.clear();
    } catch (Throwable e) {
      if (e instanceof SocketException && shouldStop()) {
        // this is okay, means the socket was closed and we're exiting
      } else {
        log.log(Level.SEVERE, name + ": error processing packet", e);
      }
    } finally {
      try {
        log.finer(name + ": closing socket");
        socket.close();
      } catch (Exception ignore) {
      }
    }
  }

  protected synchronized boolean shouldStop() {
    return shouldStop;
  }

  public synchronized void stop() {
    shouldStop = true;

    try {
      log.finer(name + ": closing socket");
      // Closing the socket unblocks a receive in process, so run leaves its loop with a
      // SocketException that the catch treats as a normal exit.
      socket.close();
    } catch (Exception ignore) {
    }
  }

  public String getName() {
    // For example, name "Nav" and port 16405 give "NavService:4015".
    return name + "Service:" + Integer.toHexString(port);
  }

  public void process() throws SocketException {
    // A new buffer for every packet, since the packet is queued for a worker thread and must not
    // be overwritten by the next receive.
    byte[] buf = new byte[NavstackProtocol.MAX_PAYLOAD];
    NavstackPacket packet = new NavstackPacket(buf);
    socket.receive(packet);
    processPacket(packet);
  }

  /**
   * WorkerListener method.  Called when one of our ClientWorkers has stopped.
   * @param worker the worker that has stopped
   */
  public void workerStopped(ClientWorker worker) {
    log.finest(name + ": got a workerStopped");
    HashSet keySetCopy;
    synchronized (addressQueueMap) {
      keySetCopy = new HashSet(addressQueueMap.keySet());
    }
    for (Iterator i = keySetCopy.iterator(); i.hasNext(); ) {
      NavstackAddress address = (NavstackAddress) i.next();
      WorkerQueuePair wqp = (WorkerQueuePair) addressQueueMap.get(address);
      if (worker.equals(wqp.getClientWorker())) {
        log.finest(name + ": [" + address + "] removing worker");
        addressQueueMap.remove(address);
        break;
      }
    }
  }

  private void processPacket(NavstackPacket packet) throws SocketException {
    NavstackAddress clientAddress = packet.getSocketAddress().getAddress();
    WorkerQueuePair wqp = (WorkerQueuePair) addressQueueMap.get(clientAddress);

    if (wqp == null) {
      // we haven't seen this address yet, so create a worker for it
      log.finest(name + ": creating worker for: " + clientAddress);
      wqp = createNewWorker(clientAddress);

    }

    // put the packet into the worker's message queue
    log.finest(name + ": [" + clientAddress + "] putting packet onto worker queue");
    wqp.getPacketQueue().put(packet);
  }

  protected abstract AbstractWorker allocateWorker(NavstackAddress clientAddress,
                                                   PacketQueue packetQueue);

  private WorkerQueuePair createNewWorker(NavstackAddress clientAddress)
      throws SocketException {
    PacketQueue packetQueue = new PacketQueue();
    AbstractWorker worker = allocateWorker(clientAddress, packetQueue);
    worker.addListener(this);
    Thread t = new Thread(worker, name + "Worker(" + clientAddress + ")");
    WorkerQueuePair wqp = new WorkerQueuePair(packetQueue, worker);
    // The entry is added before the thread starts, so a worker that stops at once still finds its
    // pair for workerStopped to remove.
    addressQueueMap.put(clientAddress, wqp);
    t.start();
    return wqp;
  }
}
