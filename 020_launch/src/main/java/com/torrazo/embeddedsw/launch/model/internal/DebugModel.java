/*
 * Holds the debugger launch options as one shared bean: the stop point choices, whether to launch
 * the debugger, verbose mode and an optional GDB command file with its enable flag. Each setter
 * stores the value and then fires a property change named after the field, so listeners see the
 * old and new value. Callers get the object through getInstance, which creates it on first use and
 * returns that same object after.
 */
package com.torrazo.embeddedsw.launch.model.internal;

import com.torrazo.embeddedsw.launch.model.IDebugModel;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Extends the JGoodies bean base class, which supplies the listener list and the
 * firePropertyChange calls used by every setter.
 */
public class DebugModel extends Model implements IDebugModel {

	/**
	 * Defaults: stopping at main is on, the other stop points and flags are off; the command file
	 * starts as null until set.
	 */
	private Boolean breakAtMain = true;
	private Boolean breakAtAltMain = false;
	private Boolean breakAtProgramEntry = false;

	private Boolean debuggerLaunch = false;
	private Boolean verboseDebugMode = false;
	private Boolean alteraGdbCommandEnable = false;
	private String alteraGdbCommandFile;

	/**
	 * Shared instance, null until the first getInstance call.
	 */
	private static IDebugModel instance = null;

	public static IDebugModel getInstance() {
		if (instance == null) {
			instance = new DebugModel();
		}
		return instance;
	}

	private DebugModel() {
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
			}
		};

		addPropertyChangeListener(changeListener);
		addStatusListener();
		// Fired while only the two listeners added above are registered, since no other code can
		// hold this object before the constructor returns.
		firePropertyChange("Init DebugModel", null, null);

	}

	private void addStatusListener() {
		addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
			}

		});
	}

	// Getter
	@Override
	public Boolean getBreakAtMain() {
		return breakAtMain;
	}

	// Getter
	@Override
	public Boolean getBreakAtAltMain() {
		return breakAtAltMain;
	}

	// Getter
	@Override
	public Boolean getBreakAtProgramEntry() {
		return breakAtProgramEntry;
	}

	// Setter
	@Override
	public void setBreakAtMain(Boolean enable) {
		// The previous value is captured before assignment so the event carries both; as with
		// java.beans bound properties, an equal non-null old and new value fires nothing, while
		// null is accepted and stored as is.
		Boolean old = this.breakAtMain;
		this.breakAtMain = enable;
		firePropertyChange("breakAtMain", old, breakAtMain); // $NON-NLS-1$
	}

	// Setter
	@Override
	public void setBreakAtAltMain(Boolean enable) {
		Boolean old = this.breakAtAltMain;
		this.breakAtAltMain = enable;
		firePropertyChange("breakAtAltMain", old, breakAtAltMain); // $NON-NLS-1$
	}

	// Setter
	@Override
	public void setBreakAtProgramEntry(Boolean enable) {
		Boolean old = this.breakAtProgramEntry;
		this.breakAtProgramEntry = enable;
		firePropertyChange("breakAtProgramEntry", old, breakAtProgramEntry); // $NON-NLS-1$
	}

	// Getter
	@Override
	public Boolean getDebuggerLaunch() {
		return debuggerLaunch;
	}

	// Setter
	@Override
	public void setDebuggerLaunch(Boolean launch) {
		Boolean old = this.debuggerLaunch;
		this.debuggerLaunch = launch;
		firePropertyChange("debuggerLaunch", old, debuggerLaunch); // $NON-NLS-1$
	}

	@Override
	public Boolean getVerboseDebugMode() {
		return verboseDebugMode;
	}

	@Override
	public void setVerboseDebugMode(Boolean verbose) {
		Boolean old = this.verboseDebugMode;
		this.verboseDebugMode = verbose;
		firePropertyChange("verboseDebugMode", old, verboseDebugMode); // $NON-NLS-1$
	}

	@Override
	public Boolean getAlteraGdbCommandEnable() {
		return alteraGdbCommandEnable;
	}

	@Override
	public void setAlteraGdbCommandEnable(Boolean enable) {
		Boolean old = this.alteraGdbCommandEnable;
		this.alteraGdbCommandEnable = enable;
		firePropertyChange("alteraGdbCommandEnable", old, alteraGdbCommandEnable); // $NON-NLS-1$
	}

	@Override
	public String getAlteraGdbCommandFile() {
		return alteraGdbCommandFile;
	}

	@Override
	public void setAlteraGdbCommandFile(String gdbCommandFile) {
		String old = this.alteraGdbCommandFile;
		this.alteraGdbCommandFile = gdbCommandFile;
		firePropertyChange("alteraGdbCommandFile", old, alteraGdbCommandFile); // $NON-NLS-1$
	}
}
