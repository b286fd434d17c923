/*
 * Declares the debugger launch settings as Boolean getter and setter pairs: three stop points, the
 * launch and verbose flags, and a GDB command file path with its own enable flag.
 */
package com.torrazo.embeddedsw.launch.model;

public interface IDebugModel {

	// Getter
	public Boolean getBreakAtMain();

	public Boolean getBreakAtAltMain();

	public Boolean getBreakAtProgramEntry();

	// Setter
	public void setBreakAtMain(Boolean enable);

	public void setBreakAtAltMain(Boolean enable);

	public void setBreakAtProgramEntry(Boolean enable);

	// Getter
	public Boolean getDebuggerLaunch();

	// Setter
	public void setDebuggerLaunch(Boolean launch);

	public Boolean getVerboseDebugMode();

	public void setVerboseDebugMode(Boolean verbose);

	public Boolean getAlteraGdbCommandEnable();

	public void setAlteraGdbCommandEnable(Boolean enable);

	public String getAlteraGdbCommandFile();

	public void setAlteraGdbCommandFile(String gdbCommandFile);
}
