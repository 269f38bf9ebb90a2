package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.Application;
import com.zendazo.navstack.NavstackAddress;

/**
 * Asks the running services whether a device is in the middle of a transfer.
 */
public final class TransactionUtils {

    private TransactionUtils() {
    }

    public static boolean isInSyncTransaction(NavstackAddress address) {
        SyncService sync = (SyncService) Application.getInstance().getServiceManager().findService(SyncService.class);
        // False when no SyncService is registered, so a device counts as not in a transaction
        // while sync is not running.
        return sync != null && sync.isClientInTransaction(address);
    }
}
