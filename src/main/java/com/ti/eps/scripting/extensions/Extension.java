package com.ti.eps.scripting.extensions;

import com.ti.eps.scripting.engines.ScriptingCommand;

import java.util.List;

/**
 * A set of scripted commands a script hands to the activity center, which installs each one as a
 * tool.
 */
public interface Extension {
    /**
     * Each command in the list becomes one installed tool.
     */
    public List<ScriptingCommand> getScriptingCommands();
}
