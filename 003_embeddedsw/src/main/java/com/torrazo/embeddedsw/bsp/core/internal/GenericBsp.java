package com.torrazo.embeddedsw.bsp.core.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to represent a generic BSP.
 */
public class GenericBsp extends AbstractBsp {

	/**
	 * Constructor.
	 * 
	 * @param element the element class of this BSP
	 */
	public GenericBsp(BeanElementClass<AbstractBsp> element) {
		super(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#validateSopcSystem()
	 */
	@Override
	protected boolean validateSopcSystem() {
		// Always accepts the system; a generic BSP makes no check of its own.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#addGenerators()
	 */
	public void addGenerators() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#
	 * isAltLoadSettingEnabled()
	 */
	@Override
	public boolean isAltLoadSettingEnabled() {
		// Alt-load and all of its copy options are reported off for generic BSPs.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#
	 * isAltLoadCopyRoDataSettingEnabled()
	 */
	@Override
	public boolean isAltLoadCopyRoDataSettingEnabled() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#
	 * isAltLoadCopyRwDataSettingEnabled()
	 */
	@Override
	public boolean isAltLoadCopyRwDataSettingEnabled() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#
	 * isAltLoadCopyExceptionsSettingEnabled()
	 */
	@Override
	public boolean isAltLoadCopyExceptionsSettingEnabled() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torrazo.embeddedsw.bsp.AbstractBsp#isAllowCodeAtResetSettingEnabled()
	 */
	@Override
	public boolean isAllowCodeAtResetSettingEnabled() {
		// Code at the reset address is reported as not allowed.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#
	 * isEnableExceptionStackSettingEnabled()
	 */
	@Override
	public Boolean isEnableExceptionStackSettingEnabled() {
		// Boxed Boolean to match the inherited signature; it is never null here.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#
	 * isEnableInterruptStackSettingEnabled()
	 */
	@Override
	public Boolean isEnableInterruptStackSettingEnabled() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.embeddedsw.bsp.AbstractBsp#getDefaultMemoryRegions()
	 */
	@Override
	public List<String> getDefaultMemoryRegions() {
		// A new empty list on every call, so no default memory regions are proposed and callers
		// may change the list freely.
		return new ArrayList<>();
	}

}
