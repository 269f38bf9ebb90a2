package com.ti.eps.nav.host.service.sync;

/**
 * A device ends its sync subscription. It has no body.
 */
public class UnsubscribeMessage extends SyncMessage {
}
