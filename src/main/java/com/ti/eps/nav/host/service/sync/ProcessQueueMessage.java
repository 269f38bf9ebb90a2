package com.ti.eps.nav.host.service.sync;

/**
 * A device asks the host to go on with its queue. It has no body.
 */
public class ProcessQueueMessage extends SyncMessage {
}
