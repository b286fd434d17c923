/* Stand-in for the maker's Tcl console thread: Jacl's "% " console on standard input for a
   SimpleTCLInterpreter. It sits in package tcl.lang because Jacl's ConsoleThread is
   package-private. Commands are queued to the interpreter's event loop, which stays alive
   while the console is attached; the console ends the JVM on "exit" or at end of input. */
package tcl.lang;

import com.torrazo.tcl.interpreter.SimpleTCLInterpreter;

public class AlteraConsoleThread extends ConsoleThread
{
	/**
	 * @param exitAtEndOfInput ends the JVM at end of input; Jacl's console always does so
	 */
	public AlteraConsoleThread(SimpleTCLInterpreter interpreter, boolean exitAtEndOfInput)
	{
		super(interpreter.getJaclInterpreter());
		interpreter.attachConsole();
	}
}
