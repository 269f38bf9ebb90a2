/*
 * A runnable background service with a name that can also be stopped.
 */
package com.ti.eps.nav.host.service;

public interface Service extends Runnable {
	public String getName();
	public void run();
	public void stop();
}
