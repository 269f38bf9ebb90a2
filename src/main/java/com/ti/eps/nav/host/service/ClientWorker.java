package com.ti.eps.nav.host.service;

/**
 * Interface implemented by the worker threads a service uses to talk
 * to a particular client.
 *
 */
public interface ClientWorker extends Runnable {
  /**
   * Start running.
   */
  public void run();

  /**
   * Cause it to cleanly stop and exit.
   */
  public void stop();
}
