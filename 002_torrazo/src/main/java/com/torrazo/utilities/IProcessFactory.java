/*
 * Creates a process from argv, environment entries and working directory.
 */
package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;

public interface IProcessFactory
{
	Process createProcess(String[] argv, String[] envp, File dir)
	throws IOException;
}
