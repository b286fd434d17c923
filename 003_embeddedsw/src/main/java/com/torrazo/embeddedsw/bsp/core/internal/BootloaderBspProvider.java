package com.torrazo.embeddedsw.bsp.core.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.BspProvider;

/**
 * BSP Provider service for Bootloader BSPs. This service is responsible for
 * creating a BSP of type "bootloader".
 *
 */
public class BootloaderBspProvider extends BspProvider {

	
	/**
	 * The type string this provider reports through getBspType.
	 */
	private final String BSP_TYPE = "bootloader";
	
	@Override
	public String getName() {
		return getClass().getName();
	}	


	@Override
	protected String serviceClassname() {
		return BootloaderBsp.class.getName();
	}

	@Override
	public String getBspType() {
		return BSP_TYPE;
	}

	@Override
	public Class<AbstractBsp> getServiceClass() throws ClassNotFoundException {
		// Unchecked cast, because Class.forName yields only Class<?>. The name comes from
		// serviceClassname, so it follows any rename of BootloaderBsp.
		return (Class<AbstractBsp>) Class.forName(serviceClassname());
	}

}
