package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.nav.host.ApplicationConstants;

import java.net.SocketException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default worker thread-based service implementation.  The service class
 * accepts incoming packets and dispatches them by address to worker
 * threads.  The worker threads have no ability to report back to the
 * service (i.e., no callback), or to activate other workers, or even
 * to communicate with workers registered under other addresses.
 */
public abstract class DefaultThreadedService implements Service {
  protected static final Logger log = Logger.getLogger("service.default");

  protected final NavstackSocket socket;
  /**
   * Puts, removes and iteration lock this map's own monitor.
   */
  protected final Map addressQueueMap;  // {nav addr, worker/queue} map
  protected volatile boolean shouldStop = false;

  /**
   * Applied when run starts and when each worker thread is created, so subclasses set them before
   * then.
   */
  protected int serviceThreadPriority = Thread.NORM_PRIORITY;
  protected int workerThreadPriority = Thread.NORM_PRIORITY;
  /**
   * Stays -1 unless a subclass sets it; run binds the socket to this value.
   */
  protected int port = -1;

  public DefaultThreadedService() throws SocketException {
    // getName() is called here before any subclass constructor has run, so it must not depend on
    // subclass fields.
    socket = new NavstackSocket(getName());
    addressQueueMap = new HashMap(45);
  }

  /** Returns this service's internal name. */
  public abstract String getName();

  /**
   * Requests this service to stop running by closing its socket.
   */
  public synchronized void stop() {
    shouldStop = true;
    try { socket.close(); }
    catch(Exception e) {
      log(Level.WARNING, "exception occurred while closing socket", e);
    }
  }

  /** Returns true if this service has been requested to stop running. */
  private synchronized boolean shouldStop() {
    return shouldStop;
  }

  //****************************************************************************
  // Runnable Methods
  //****************************************************************************

  /**
   * Receives packets from a client and attempts to forward them to the
   * worker responsible for that client (determined by source address).
   * If no such worker exists, a new worker is created to service messages
   * from that client.
   */
  public void run() {
    Thread theThread = Thread.currentThread();
    theThread.setPriority(serviceThreadPriority);
    theThread.setName(getName());

    if(log.isLoggable(Level.FINE)) {
      log(Level.FINE,
          theThread.getName() +
          ": Priority = " + theThread.getPriority() + " [Max Priority = " + Thread.MAX_PRIORITY + "]");
    }

    try {
      socket.bind(port);

      // stop() closes the socket to end a blocked receive. The exception that follows is expected
      // and is not logged.
      while(!shouldStop()) {
        process();
      }
    } catch (Exception ioe) {
      if (!shouldStop()) {
        // log the exception
        log(Level.WARNING, "can't receive message", ioe);
      } else {
        // exiting ... ignore exception
      }
    } finally {
      // Runs however the loop ended; the workers are stopped even when closing the socket fails.
      try { socket.close(); } catch(Exception ignore) { }
      finally {
        stopAllWorkers();
        log(Level.WARNING, "Exiting " + getName() + "...");
      }
    }
  }

  private void process() throws SocketException {
    NavstackPacket np = new NavstackPacket(new byte[NavstackProtocol.MAX_PAYLOAD]);
    socket.receive(np);

    log(Level.FINEST, "Packet received");
    // Above debug level 2, packets are still received but dropped, and no worker is created.
    if(ApplicationConstants.getDebugLevel() <= 2) {
      processPacket(np);
      log(Level.FINEST, "Packet processed");
    } else {
      log(Level.FINE, "Got packet.  Not processing because debug is on");
    }
  }

  /**
   * Static, so worker numbers count across all services of this class.
   */
  private static long workerId = 0;
  /**
   * For example, "ActivityService: <address> <0>": service name, client address, worker number.
   */
  private static final MessageFormat THREAD_NAME = new MessageFormat("{0}: <{1}> <{2}>");
  private void processPacket(NavstackPacket np) {
    WorkerQueuePair qwPair = (WorkerQueuePair)addressQueueMap.get(np.getSocketAddress().getAddress());

    if(qwPair == null) {

      // create a new worker
      PacketQueue msgQ = new PacketQueue();
      // The first packet is queued before the worker exists, so it is the first thing the worker
      // reads.
      msgQ.put(np);
      ClientWorker cWorker = createWorker(msgQ, np.getSocketAddress().getAddress());

      if(cWorker == null) {
        log.fine("No session for " + np);
        return;
      }

      qwPair = new WorkerQueuePair(msgQ, cWorker);
      // Mapped before the thread starts, so later packets from this address are queued to this
      // worker instead of creating another one.
      synchronized(addressQueueMap) {
        addressQueueMap.put(np.getSocketAddress().getAddress(), qwPair);
      }

      Thread worker = new Thread(cWorker, THREAD_NAME.format(new Object[] {
          getName(),
          np.getSocketAddress().getAddress(),
          new Long(workerId++)
        }));
      worker.setPriority(workerThreadPriority);
      if(log.isLoggable(Level.FINE)) {
        log(Level.FINE,
            worker.getName() +
            " : Priority = " + worker.getPriority() +
            " [Max Priority = " + Thread.MAX_PRIORITY + "]");
      }
      worker.start();
    } else {
      qwPair.getPacketQueue().put(np);
    }
  }

  protected abstract ClientWorker createWorker(PacketQueue msgQ, NavstackAddress address);

  /**
   * Removes the entry, stops the worker and drops its queued packets. An unknown address is
   * ignored.
   */
  void removeWorker(NavstackAddress addr) {
    WorkerQueuePair qwPair = (WorkerQueuePair)addressQueueMap.get(addr);
    if(qwPair != null) {
      log(Level.FINER, "[" + addr + "] removing worker");
      synchronized(addressQueueMap) {
        addressQueueMap.remove(addr);
      }
      qwPair.getClientWorker().stop();
      qwPair.getPacketQueue().clear();
    }
  }

  protected void stopAllWorkers() {
    log(Level.FINER, "stopping all workers");
    // The map lock is held throughout; removeWorker takes it again on the same thread, which Java
    // monitors allow.
    synchronized(addressQueueMap) {
      Set keys = new HashSet(addressQueueMap.keySet());
      for(Iterator it = keys.iterator(); it.hasNext(); ) {
        NavstackAddress adr = null;
        // A failure with one worker is logged, and the remaining workers are still stopped.
        try {
          adr = (NavstackAddress)it.next();
          removeWorker(adr);
        } catch(Exception e) {
          log(Level.WARNING, "[" + adr + "] error cleaning up client worker", e);
        }
      }
    }
  }

  protected void putPacketToAll(NavstackPacket np) {
    // Every queue receives the same packet object, not a copy.
    Iterator workerItr = new HashSet(addressQueueMap.keySet()).iterator();
    while(workerItr.hasNext()) {
      WorkerQueuePair qwPair = (WorkerQueuePair)addressQueueMap.get(workerItr.next());
      qwPair.getPacketQueue().put(np);
    }
  }

  private void log(Level lvl, String msg) {
    log(lvl, msg, null);
  }

  private static final MessageFormat LOGFMT = new MessageFormat("[{0}] {1}");
  private void log(Level lvl, String msg, Throwable t) {
    // For example, "[ActivityService] Packet received".
    log.log(lvl, LOGFMT.format(new String[] { getName(), msg }), t);
  }
}
