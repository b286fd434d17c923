/* Stand-in for the maker's Tcl interpreter library: creates an interpreter, optionally owned by
   a "Tcl event loop" thread that serves queued TclEvents (consoles, other threads) until it has
   served the caller's wake-up event after a dispose request, while no console is attached. Only
   the members this project calls. */
package com.torrazo.tcl.interpreter;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import tcl.lang.Notifier;
import tcl.lang.TCL;
import tcl.lang.TclEvent;

public abstract class InterpreterInstantiator
{
	private volatile boolean disposeInterp;
	private Notifier notifier;

	protected abstract SimpleTCLInterpreter newInterpreter(boolean eventQueueEnabled);

	/**
	 * Asks the event loop to dispose the interpreter once it has served the event the caller queues
	 * next (its wake-up) while no console is attached. The request is queued as an event, so that
	 * the loop sees it just before that wake-up, however the two threads are timed.
	 */
	public void setDisposeInterp(final boolean disposeInterp)
	{
		notifier.queueEvent(new TclEvent() {
			public int processEvent(int flags)
			{
				InterpreterInstantiator.this.disposeInterp = disposeInterp;
				return 1;
			}
		}, TCL.QUEUE_TAIL);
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
					notifier = interp.getJaclInterpreter().getNotifier();
					created.complete(interp);
					boolean dispose;
					do {
						dispose = disposeInterp && !interp.isConsoleAttached();
						notifier.doOneEvent(TCL.ALL_EVENTS);
					} while (!dispose);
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
