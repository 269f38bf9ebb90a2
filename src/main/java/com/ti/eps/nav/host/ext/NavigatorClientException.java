package com.ti.eps.nav.host.ext;

import java.io.IOException;

/**
 * A failure to talk to the classroom host through a {@link NavigatorClient}.
 */
public class NavigatorClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only I/O failures are wrapped, so the cause is always an IOException or null.
     */
    public NavigatorClientException(String message, IOException cause) {
        super(message, cause);
    }
}
