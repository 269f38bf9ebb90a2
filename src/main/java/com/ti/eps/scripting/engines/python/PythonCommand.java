/*
 * Wraps one Python function or method as a command named by a path array. The callable is bound
 * into a new PythonRunner at construction, and execute hands off to that runner without letting
 * any failure reach the caller.
 */
package com.ti.eps.scripting.engines.python;

import com.ti.eps.scripting.engines.ScriptingCommand;

import org.python.core.PyFunction;
import org.python.core.PyMethod;

/**
 * 
 * A class responsible for handling a python-scripted command, identified by
 * its command path, by running its function or method.
 * 
 * 
 */
public class PythonCommand implements ScriptingCommand {
    private String[] commandPath;
    private PythonRunner pythonRunner;

    public PythonCommand(String[] commandPath, PyFunction pyFunction) {
        this.commandPath = commandPath;
        this.pythonRunner = new PythonRunner();
        this.pythonRunner.setFunction(pyFunction);
    }

    public PythonCommand(String[] commandPath, PyMethod pyMethod) {
        this.commandPath = commandPath;
        this.pythonRunner = new PythonRunner();
        this.pythonRunner.setMethod(pyMethod);
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * command's name.
     */
    public String[] getName() {
        return commandPath;
    }

    public void execute() {
        try {
            pythonRunner.execute();
        } catch (Throwable e) {
        }
    }

}
