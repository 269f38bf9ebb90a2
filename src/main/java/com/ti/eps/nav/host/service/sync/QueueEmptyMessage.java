package com.ti.eps.nav.host.service.sync;

/**
 * The host tells the device that its queue holds nothing more. It has no body.
 */
public class QueueEmptyMessage extends SyncMessage {
}
