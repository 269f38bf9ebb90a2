package com.ti.eps.nav.host.ext;

/**
 * A connection of an outside program to a running classroom host. Get one from
 * {@link NavigatorClientFactory}.
 */
public interface NavigatorClient {

    public QuickPollClient getQuickPollClient();

    /**
     * The datagram implementation also closes its quick poll client and then its socket.
     */
    public void close() throws NavigatorClientException;
}
