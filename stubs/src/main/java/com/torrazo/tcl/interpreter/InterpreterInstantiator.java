/* Stand-in for the maker's Tcl interpreter library: creates an interpreter, optionally owned by
   a "Tcl event loop" thread that serves queued TclEvents (consoles, other threads) until a
   dispose is requested and no console is attached. Only the members this project calls. */
package com.torrazo.tcl.interpreter;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import tcl.lang.Notifier;
import tcl.lang.TCL;

public abstract class InterpreterInstantiator
{
	private volatile boolean disposeInterp;

	protected abstract SimpleTCLInterpreter newInterpreter(boolean eventQueueEnabled);

	/** Asks the event loop to dispose the interpreter once it is woken and no console is attached. */
	public void setDisposeInterp(boolean disposeInterp)
	{
		this.disposeInterp = disposeInterp;
	}

	/**
	 * @param eventQueueEnabled true: the interpreter is created and served by a new non-daemon
	 *                          "Tcl event loop" thread; false: created on this thread
	 * @param extraProfiles     ICommandProfile commands to register as well
	 */
	public SimpleTCLInterpreter createInstance(final boolean eventQueueEnabled, List<?> extraProfiles, Object unused1,
			Object unused2)
	{
		SimpleTCLInterpreter interpreter;
		if (!eventQueueEnabled) {
			interpreter = newInterpreter(false);
		} else {
			final CompletableFuture<SimpleTCLInterpreter> created = new CompletableFuture<SimpleTCLInterpreter>();
			Thread loop = new Thread("Tcl event loop") {
				@Override
				public void run()
				{
					SimpleTCLInterpreter interp;
					try {
						interp = newInterpreter(true);
						interp.setLoopThread(this);
					} catch (Throwable e) {
						created.completeExceptionally(e);
						return;
					}
					created.complete(interp);
					Notifier notifier = interp.getJaclInterpreter().getNotifier();
					while (!disposeInterp || interp.isConsoleAttached()) {
						notifier.doOneEvent(TCL.ALL_EVENTS);
					}
					interp.getJaclInterpreter().dispose();
				}
			};
			loop.setDaemon(false);
			loop.start();
			try {
				interpreter = created.get();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} catch (ExecutionException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
						: new RuntimeException(e.getCause());
			}
		}
		if (extraProfiles != null) {
			for (Object profile : extraProfiles) {
				interpreter.addCommandProfile((SimpleTCLInterpreter.ICommandProfile) profile);
			}
		}
		return interpreter;
	}
}
