/*
 * Wraps a TransferListener, created with 45000, as a Service. run() starts the listener. stop()
 * only clears its keep-listening flag and does not wait for it to finish.
 */
package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.session.ClassSession;

public class LegacyTransferService implements Service {

  private String serviceName;
  private TransferListener transferListener;
  private ClassSession session;
  
  public LegacyTransferService(ClassSession session) {
    serviceName = "Legacy Transfer Service";
    transferListener = new TransferListener(45000);
    this.session = session;
  }

  public String getName() {
    return serviceName;
  }

  public void run() {
    transferListener.start();
  }

  public void stop() {
    transferListener.setKeepListening(false);
  }

}
