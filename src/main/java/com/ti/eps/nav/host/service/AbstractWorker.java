/*
 * Gives client workers a stop flag that their run loops poll through shouldStop, and a lazily
 * created listener list that fireWorkerStopped notifies, in registration order, with this worker.
 */
package com.ti.eps.nav.host.service;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Common worker stuff, so subclasses don't have to do it again.
 */
public abstract class AbstractWorker implements ClientWorker {
  private ArrayList listeners;
  /**
   * Written by stop and read by shouldStop and stopped under the same lock, so the worker thread
   * sees a request made from another thread.
   */
  private boolean stop;

  public void addListener(WorkerListener listener) {
    if (listeners == null) {
      listeners = new ArrayList();
    }
    listeners.add(listener);
  }

  public void removeListener(WorkerListener listener) {
    listeners.remove(listener);
  }

  protected void fireWorkerStopped() {
    if (listeners == null) return;
    for (Iterator i = listeners.iterator(); i.hasNext(); ) {
      WorkerListener wl = (WorkerListener) i.next();
      wl.workerStopped(this);
    }
  }

  public synchronized void stop() {
    stop = true;
  }

  protected synchronized boolean shouldStop() {
    return stop;
  }

  public synchronized boolean stopped() {
    return stop;
  }
}
