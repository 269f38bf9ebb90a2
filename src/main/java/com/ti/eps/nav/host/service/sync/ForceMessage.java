package com.ti.eps.nav.host.service.sync;

/**
 * Put on a sync worker's own queue to have it send the device a sync request through the message
 * service. It never travels.
 */
public class ForceMessage extends SyncMessage {
}
