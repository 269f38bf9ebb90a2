package com.ti.eps.scripting.engines;

import java.io.InputStream;

/**
 * Runs scripts of one kind.
 */
public interface ScriptRunner {
    /**
     * Runs the script read from the stream.
     */
    public void execute(InputStream inputStream) throws Throwable;
}
