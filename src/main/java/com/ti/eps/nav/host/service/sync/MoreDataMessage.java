package com.ti.eps.nav.host.service.sync;

/**
 * The device asks for the next DATA of a variable the host sends. It has no body.
 */
public class MoreDataMessage extends SyncMessage {
}
