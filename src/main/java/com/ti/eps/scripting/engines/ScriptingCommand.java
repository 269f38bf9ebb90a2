package com.ti.eps.scripting.engines;

/**
 * A scripted command installed as a tool; its name is the menu path under which it appears, for
 * example {"Graph", "Fit", "Linear"}.
 */
public interface ScriptingCommand {
    /**
     * The menu path from the top level down, as in the example above.
     */
    public String[] getName();

    public void execute();
}
