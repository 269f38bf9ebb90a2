package com.ti.eps.nav.host.service.sync;

/**
 * The receiver of a RQST_TO_SEND_VAR is ready for the data. It has no body.
 */
public class RdyForDataMessage extends SyncMessage {
}
