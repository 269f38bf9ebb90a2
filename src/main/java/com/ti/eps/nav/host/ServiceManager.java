package com.ti.eps.nav.host;

import com.ti.eps.nav.host.service.ExternalApiService;
import com.ti.eps.nav.host.service.HubConnectionClient;
import com.ti.eps.nav.host.service.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the running services, each on its own thread. The host-wide ones (hub connection count,
 * external API) are created by {@link #startup()} and started by {@link #run()}; a class session
 * adds its own with {@link #startService(Service)} and removes them with
 * {@link #stopService(Service)}. {@link #shutdown()} stops them all.
 */
public class ServiceManager {

    private static final Logger log = Logger.getLogger(ServiceManager.class.getName());

    /**
     * services holds the running ones in start order. pending holds those made by startup() that
     * run() has not started yet.
     */
    private final List services = new ArrayList();
    private final List pending = new ArrayList();

    public ServiceManager() {
        // Only creates the host-wide services; nothing runs until run() is called.
        startup();
    }

    /**
     * Creates the host-wide services. One that can't be created (no network) is left out.
     */
    public synchronized void startup() {
        try {
            // Each service has its own try, so one that fails does not keep the other out.
            pending.add(new HubConnectionClient());
        } catch (Exception e) {
            log.log(Level.WARNING, "can't create the hub connection client", e);
        }
        try {
            pending.add(new ExternalApiService());
        } catch (Exception e) {
            log.log(Level.WARNING, "can't create the external API service", e);
        }
    }

    /**
     * Starts the services created by {@link #startup()}.
     */
    public synchronized void run() {
        for (Iterator i = pending.iterator(); i.hasNext(); ) {
            startService((Service) i.next());
        }
        // Cleared after starting, so a second call to run() starts nothing twice.
        pending.clear();
    }

    public synchronized void startService(Service service) {
        services.add(service);
        Thread t = new Thread(service, service.getName());
        // Daemon threads do not keep the JVM alive once the other threads end.
        t.setDaemon(true);
        t.start();
        log.finer("started " + service.getName());
    }

    public synchronized void stopService(Service service) {
        // Removed before stop() is called, so a service whose stop throws is still dropped from
        // the list.
        services.remove(service);
        try {
            service.stop();
        } catch (Exception e) {
            log.log(Level.WARNING, "error stopping " + service.getName(), e);
        }
    }

    /**
     * Returns the running service of the given class, or null.
     */
    public synchronized Service findService(Class c) {
        for (Iterator i = services.iterator(); i.hasNext(); ) {
            Service s = (Service) i.next();
            if (c.isInstance(s)) {
                return s;
            }
        }
        return null;
    }

    public synchronized void shutdown() {
        while (!services.isEmpty()) {
            // Stops the newest first. Each call removes its entry, so the loop ends even when a
            // stop throws.
            stopService((Service) services.get(services.size() - 1));
        }
    }
}
