package com.ti.eps.nav.host.ext;

/**
 * Lets an outside program run the host's quick poll.
 */
public interface QuickPollClient {

    public void start(QuickPollConfig config) throws NavigatorClientException;

    public void stop() throws NavigatorClientException;

    public void pause() throws NavigatorClientException;

    public void resume() throws NavigatorClientException;

    /**
     * Closing the datagram NavigatorClient calls this before it closes its socket.
     */
    public void close() throws NavigatorClientException;
}
