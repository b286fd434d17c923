/* Stand-in for the maker's Tcl console thread: Jacl's "% " console on standard input for a
   SimpleTCLInterpreter. It sits in package tcl.lang because Jacl's ConsoleThread is
   package-private. Commands are queued to the interpreter's event loop, which stays alive
   while the console is attached; the console ends the JVM on "exit" or, when asked, at end of
   input. */
package tcl.lang;

import java.lang.reflect.Field;

import com.torrazo.tcl.interpreter.SimpleTCLInterpreter;

public class AlteraConsoleThread extends ConsoleThread
{
	/**
	 * @param exitAtEndOfInput ends the JVM with status 0 at end of input, as "exit" does. Jacl's
	 *                         console polls System.in.available(), which stays 0 at the end of a
	 *                         pipe or file; a blocking read sees the end, where Jacl exits.
	 */
	public AlteraConsoleThread(SimpleTCLInterpreter interpreter, boolean exitAtEndOfInput)
	{
		super(interpreter.getJaclInterpreter());
		if (exitAtEndOfInput) {
			try {
				Field polling = ConsoleThread.class.getDeclaredField("sysInAvailableWorks");
				polling.setAccessible(true);
				polling.setBoolean(null, false);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		interpreter.attachConsole();
	}
}
