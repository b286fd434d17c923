/* Stand-in for the maker's Tcl interpreter library: a Tcl interpreter that hands the Tcl work
   on to Jacl (tcl.lang.Interp). Only the members this project calls, plus the plumbing the
   other stand-ins (InterpreterInstantiator, consoles) share. */
package com.torrazo.tcl.interpreter;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclEvent;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class SimpleTCLInterpreter
{
	/** Describes a Tcl command registered with {@link #addCommandProfile}. */
	public interface ICommandProfile
	{
		/** One word of the command. */
		interface IArgumentDescriptor
		{
			int getDashIndex();

			String getDashName();

			/** @return where the word goes in the array passed to execute2. */
			int getExecuteIndex();

			String getName();

			Class<?> getType();

			boolean isTypePropertyAware();

			boolean isRequired();
		}

		enum EStatus
		{
			ACTIVE
		}

		String getName();

		int getArgumentCount();

		List<IArgumentDescriptor> getArgumentDescriptors();

		boolean isVarargs();

		Class<?> getReturnType();

		int getGroup();

		EStatus getStatus();
	}

	/** The project never disposes most interpreters (one per script run): collect them without Jacl's warning. */
	private final Interp interp = new Interp() {
		@Override
		protected void finalize()
		{
		}
	};
	private volatile boolean success = true;
	private boolean verboseError;
	private volatile Throwable javaCause;
	private volatile Thread loopThread;
	private volatile boolean consoleAttached;

	public Interp getJaclInterpreter()
	{
		return interp;
	}

	public void setVerboseError(boolean verboseError)
	{
		this.verboseError = verboseError;
	}

	/** Evaluates a script. @return the Tcl result (on failure, the error message). */
	public String evalScript(String script)
	{
		return evalScript(script, null);
	}

	public String evalScript(final String script, String sourceName)
	{
		return inInterpThread(new Callable<String>() {
			public String call()
			{
				javaCause = null;
				try {
					interp.eval(script);
					success = true;
				} catch (TclException e) {
					success = e.getCompletionCode() == TCL.RETURN;
				} catch (RuntimeException e) {
					success = false;
					javaCause = e;
					interp.setResult(String.valueOf(e.getMessage()));
				}
				return interp.getResult().toString();
			}
		});
	}

	public boolean isSuccess()
	{
		return success;
	}

	/** @return the result of the last evaluation; with verbose errors also errorInfo and the Java cause. */
	public String getErrorString()
	{
		return inInterpThread(new Callable<String>() {
			public String call()
			{
				String text = interp.getResult().toString();
				if (verboseError) {
					try {
						text += "\n" + interp.getVar("errorInfo", TCL.GLOBAL_ONLY);
					} catch (TclException e) {
						// no errorInfo yet
					}
					if (javaCause != null) {
						text += "\nJava cause: " + javaCause;
					}
				}
				return text;
			}
		});
	}

	/** Sets a global scalar variable. @return false (and the error in the result) on failure. */
	public boolean setScalarVariable(final String name, final String value)
	{
		return inInterpThread(new Callable<Boolean>() {
			public Boolean call()
			{
				try {
					interp.setVar(name, TclString.newInstance(value), TCL.GLOBAL_ONLY);
					return true;
				} catch (TclException e) {
					return false;
				}
			}
		});
	}

	/** Sets the elements of a global array variable. @return false (and the error in the result) on failure. */
	public boolean setArrayVariable(final String name, final Map<String, String> values)
	{
		return inInterpThread(new Callable<Boolean>() {
			public Boolean call()
			{
				try {
					for (Map.Entry<String, String> e : values.entrySet()) {
						interp.setVar(name, e.getKey(), TclString.newInstance(e.getValue()), TCL.GLOBAL_ONLY);
					}
					return true;
				} catch (TclException e) {
					return false;
				}
			}
		});
	}

	/**
	 * Registers a Tcl command for an {@link ISimpleTclCommand}. The words, in the order of the
	 * descriptors, go to Object[getExecuteIndex()]; a missing optional word is null.
	 */
	public void addCommandProfile(final ICommandProfile profile)
	{
		final List<ICommandProfile.IArgumentDescriptor> descriptors = profile.getArgumentDescriptors();
		int size = 0;
		for (ICommandProfile.IArgumentDescriptor d : descriptors) {
			size = Math.max(size, d.getExecuteIndex() + 1);
		}
		final int arraySize = size;
		createCommand(profile.getName(), new Command() {
			public void cmdProc(Interp interp, TclObject[] objv) throws TclException
			{
				boolean missing = false;
				for (int i = objv.length - 1; i < descriptors.size(); i++) {
					missing |= descriptors.get(i).isRequired();
				}
				if (missing || objv.length - 1 > descriptors.size()) {
					throw new TclException(interp, "wrong # args: should be \"" + profile.getName() + usage(descriptors) + "\"");
				}
				Object[] args = new Object[arraySize];
				for (int i = 1; i < objv.length; i++) {
					ICommandProfile.IArgumentDescriptor d = descriptors.get(i - 1);
					args[d.getExecuteIndex()] = convert(interp, objv[i].toString(), d.getType());
				}
				try {
					setResult(interp, ((ISimpleTclCommand) profile).execute2(args));
				} catch (RuntimeException e) {
					throw javaError(interp, e);
				}
			}
		});
	}

	private static String usage(List<ICommandProfile.IArgumentDescriptor> descriptors)
	{
		String text = "";
		for (ICommandProfile.IArgumentDescriptor d : descriptors) {
			text += d.isRequired() ? " <" + d.getName() + ">" : " ?" + d.getName() + "?";
		}
		return text;
	}

	/** Registers a Jacl command, in the interpreter's thread. */
	protected void createCommand(final String name, final Command command)
	{
		inInterpThread(new Callable<Object>() {
			public Object call()
			{
				interp.createCommand(name, command);
				return null;
			}
		});
	}

	/** Converts a Tcl word to a String, int/Integer, long/Long or boolean/Boolean parameter. */
	protected static Object convert(Interp interp, String word, Class<?> type) throws TclException
	{
		try {
			if (type == int.class || type == Integer.class) {
				return Long.decode(word).intValue();
			}
			if (type == long.class || type == Long.class) {
				return Long.decode(word);
			}
		} catch (NumberFormatException e) {
			throw new TclException(interp, "expected integer but got \"" + word + "\"");
		}
		if (type == boolean.class || type == Boolean.class) {
			String w = word.toLowerCase();
			if (w.equals("1") || w.equals("true") || w.equals("yes") || w.equals("on")) {
				return Boolean.TRUE;
			}
			if (w.equals("0") || w.equals("false") || w.equals("no") || w.equals("off")) {
				return Boolean.FALSE;
			}
			throw new TclException(interp, "expected boolean value but got \"" + word + "\"");
		}
		return word;
	}

	/** Sets a Java value as the Tcl result: null is "", Boolean 1/0, Collection a list, Map a key/value list. */
	protected static void setResult(Interp interp, Object value) throws TclException
	{
		interp.setResult(toTcl(interp, value));
	}

	private static TclObject toTcl(Interp interp, Object value) throws TclException
	{
		if (value == null) {
			return TclString.newInstance("");
		}
		if (value instanceof Boolean) {
			return TclString.newInstance(((Boolean) value) ? "1" : "0");
		}
		if (value instanceof Collection || value instanceof Map) {
			TclObject list = TclList.newInstance();
			Collection<?> items = value instanceof Map ? null : (Collection<?>) value;
			if (items == null) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					TclList.append(interp, list, toTcl(interp, e.getKey()));
					TclList.append(interp, list, toTcl(interp, e.getValue()));
				}
			} else {
				for (Object item : items) {
					TclList.append(interp, list, toTcl(interp, item));
				}
			}
			return list;
		}
		return TclString.newInstance(value.toString());
	}

	/** Turns a Java exception from a command into a Tcl error carrying its message. */
	protected TclException javaError(Interp interp, Throwable e)
	{
		if (e instanceof InvocationTargetException && e.getCause() != null) {
			e = e.getCause();
		}
		javaCause = e;
		return new TclException(interp, e.getMessage() != null ? e.getMessage() : e.toString());
	}

	/** Called by the InterpreterInstantiator loop thread that owns this interpreter. */
	void setLoopThread(Thread thread)
	{
		loopThread = thread;
	}

	/** Marks a console (thread or window) as attached: the event loop then stays alive. */
	public void attachConsole()
	{
		consoleAttached = true;
	}

	boolean isConsoleAttached()
	{
		return consoleAttached;
	}

	/**
	 * Runs work on the interpreter: directly, or, when an event-loop thread owns the
	 * interpreter and this is another thread, as a queued TclEvent waited for with sync().
	 */
	protected <T> T inInterpThread(final Callable<T> work)
	{
		Thread owner = loopThread;
		try {
			if (owner == null || owner == Thread.currentThread() || !owner.isAlive()) {
				return work.call();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		final Object[] result = new Object[2];
		TclEvent event = new TclEvent() {
			public int processEvent(int flags)
			{
				try {
					result[0] = work.call();
				} catch (Exception e) {
					result[1] = e;
				}
				return 1;
			}
		};
		interp.getNotifier().queueEvent(event, TCL.QUEUE_TAIL);
		event.sync();
		if (result[1] instanceof RuntimeException) {
			throw (RuntimeException) result[1];
		} else if (result[1] != null) {
			throw new RuntimeException((Exception) result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
