package com.ti.eps.scripting;

import java.util.Properties;
import java.util.logging.Logger;

import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Exports the host's scripting packages to the python engine, so scripts can import them (for
 * example {@code from com.ti.eps.scripting.engines.python import PythonCommand}) even where the
 * engine's own scan of the class path does not find them.
 */
public class External {
    private static final Logger log = Logger.getLogger(External.class.getName());

    /** The packages scripts may import. */
    private static final String[] PACKAGES = {
            "com.ti.eps.scripting.engines", //$NON-NLS-1$
            "com.ti.eps.scripting.engines.python", //$NON-NLS-1$
            "com.ti.eps.scripting.engines.packages", //$NON-NLS-1$
            "com.ti.eps.scripting.extensions", //$NON-NLS-1$
            "com.ti.eps.scripting.navigator", //$NON-NLS-1$
            "com.ti.eps.scripting.navigator.roster", //$NON-NLS-1$
            "com.ti.eps.scripting.navigator.activitySpace" }; //$NON-NLS-1$

    private External() {
    }

    /**
     * Starts the python engine and makes the scripting packages known to it. Runs first at the
     * host's start, so the engine's start-up cost is not paid by the first script.
     */
    public static void export() {
        // Passes the host's system properties to the engine, with no extra properties and no
        // script arguments.
        PythonInterpreter.initialize(System.getProperties(), new Properties(), new String[0]);
        for (String name : PACKAGES) {
            // Registers each package with the engine, so an import of it resolves even when the
            // class path scan did not find it.
            PySystemState.add_package(name);
        }
        log.fine("scripting packages exported"); //$NON-NLS-1$
    }
}
