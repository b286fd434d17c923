package com.torrazo.embeddedsw.utilities.commandline;

/**
 * Contract for a command-line tool. Name and version appear in the --version output and the log
 * file header.
 */
public interface ICommandLine {
    /**
     * Execute the solution execution logic.
     * @throws Exception
     */
    void execute() throws Exception;

    String getVersion();

    String getName();

}
