/*
 * Holds the flash programmer options (erase all, run from reset, MMU present) in one shared bean.
 * Each setter fires a property change carrying the old and new values, so bound views follow
 * changes. loadMap and reset go through the setters, so listeners also see restored or cleared
 * values. saveMap writes the fields directly.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IProgrammerModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;

public class ProgrammerModel extends com.jgoodies.binding.beans.Model implements
		IProgrammerModel {

	private static volatile IProgrammerModel instance = null;

	/**
	 * The instance is created lazily under the class lock, and the volatile field lets the
	 * unsynchronized return see the finished instance.
	 */
	public static IProgrammerModel getInstance() {
		synchronized (ProgrammerModel.class) {
			if (instance == null)
				instance = new ProgrammerModel();
		}
		return instance;
	}

	// ----------------------------------------------------------
	// variables
	// ----------------------------------------------------------
	private boolean eraseAllEnabled = false;
	private boolean runFromResetEnabled = false;
	private boolean hasMmu = false;

	// ----------------------------------------------------------
	// methods
	// ----------------------------------------------------------
	private ProgrammerModel() {
	}

	@Override
	public boolean isEraseAllEnabled() {
		return eraseAllEnabled;
	}

	@Override
	public void setEraseAllEnabled(boolean value) {
		boolean old = eraseAllEnabled;
		eraseAllEnabled = value;
		firePropertyChange(PROP_ERASEALL_ENABLED_PROPERTY, old, value);
	}

	@Override
	public boolean isRunFromResetEnabled() {
		return runFromResetEnabled;
	}

	@Override
	public void setRunFromResetEnabled(boolean value) {
		boolean old = runFromResetEnabled;
		runFromResetEnabled = value;
		firePropertyChange(PROP_RUNFROMRESET_ENABLED_PROPERTY, old, value);
	}

	@Override
	public void setHasMmu(boolean value) {
		boolean old = hasMmu;
		hasMmu = value;
		firePropertyChange(PROP_HAS_MMU_PROPERTY, old, value);
	}

	/**
	 * The programmer options can't be invalid.
	 */
	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void loadMap(PersistModels storeMap) {
		// A missing key yields null, which parseBoolean reads as false, so an absent setting loads
		// as off.
		setEraseAllEnabled(Boolean.parseBoolean((String) storeMap.getMap().get(
				PROP_ERASEALL_ENABLED_PROPERTY)));
		setRunFromResetEnabled(Boolean.parseBoolean((String) storeMap.getMap().get(
				PROP_RUNFROMRESET_ENABLED_PROPERTY)));
		setHasMmu(Boolean.parseBoolean((String) storeMap.getMap().get(
				PROP_HAS_MMU_PROPERTY)));
	}

	@Override
	public void saveMap(PersistModels storeMap) {
		// Values are stored as "true" or "false" strings, the form loadMap parses back.
		storeMap.put(PROP_ERASEALL_ENABLED_PROPERTY, Boolean.toString(eraseAllEnabled));
		storeMap.put(PROP_RUNFROMRESET_ENABLED_PROPERTY, Boolean.toString(runFromResetEnabled));
		storeMap.put(PROP_HAS_MMU_PROPERTY, Boolean.toString(hasMmu));
	}

	@Override
	public void reset() {
		// Resetting through the setters notifies listeners as each option is turned off.
		setEraseAllEnabled(false);
		setRunFromResetEnabled(false);
		setHasMmu(false);
	}

}
