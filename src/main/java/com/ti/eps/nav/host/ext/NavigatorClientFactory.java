package com.ti.eps.nav.host.ext;

/**
 * Hands out clients of the host's external interface (the datagram one, on the local port
 * 20816).
 */
public final class NavigatorClientFactory {

    private NavigatorClientFactory() {
    }

    public static NavigatorClient createClient() throws NavigatorClientException {
        // Each call opens a new socket and quick poll client. Close the client when done.
        return new DatagramNavigatorClient();
    }
}
