/*
 * Persistable options for the flash programming step: erase-all, run-from-reset and whether the
 * target has an MMU, plus validation and change listeners.
 */
package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.utilities.bean.IPersistModel;

import java.beans.PropertyChangeListener;

public interface IProgrammerModel extends IPersistModel {

	public static final String PROP_ERASEALL_ENABLED_PROPERTY = "eraseAllEnabled";
	public static final String PROP_RUNFROMRESET_ENABLED_PROPERTY = "runFromResetEnabled";
	public static final String PROP_HAS_MMU_PROPERTY = "mmu";

	public boolean isEraseAllEnabled();

	public void setEraseAllEnabled(boolean eraseAllEnabled);

	public boolean isRunFromResetEnabled();

	public void setRunFromResetEnabled(boolean runFromResetEnabled);

	/**
	 * The MMU flag can only be written through this interface; no getter is declared for it.
	 */
	public void setHasMmu(boolean hasMmu);

	public boolean validate();

	public void addPropertyChangeListener(PropertyChangeListener listener);

}
