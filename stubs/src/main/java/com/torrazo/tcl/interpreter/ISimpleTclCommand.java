/* Stand-in for the maker's Tcl interpreter library: a Tcl command implemented in Java and
   registered with SimpleTCLInterpreter.addCommandProfile. Only the members this project calls. */
package com.torrazo.tcl.interpreter;

public interface ISimpleTclCommand extends SimpleTCLInterpreter.ICommandProfile
{
	/** Kind of Tcl value the command returns. */
	enum CommandType
	{
		LIST
	}

	Object execute(String[] args);

	/** Runs the command; args are placed by the descriptors' execute index. */
	Object execute2(Object[] args);

	CommandType getTclCommandType();

	String getTclObject();
}
