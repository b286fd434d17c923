package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;

/**
 * Default process factory of AlteraNativeLauncher: starts the process with the Java runtime.
 */
public class RuntimeProcessFactory implements IProcessFactory
{
	public Process createProcess(String[] argv, String[] envp, File dir)
	throws IOException
	{
		return Runtime.getRuntime().exec(argv, envp, dir);
	}
}
