package com.torrazo.embeddedsw.bsp.core.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.BspProvider;

/**
 * BSP Provider service for Generic BSPs. This service is responsible for
 * creating a BSP of a generic type.
 * 
 * 
 */
public class GenericBspProvider extends BspProvider {

	/**
	 * The type string this provider reports through getBspType.
	 */
	private final String BSP_TYPE = "generic";

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	protected String serviceClassname() {
		return GenericBsp.class.getName();
	}

	@Override
	public String getBspType() {
		return BSP_TYPE;
	}

	@Override
	public Class<AbstractBsp> getServiceClass()
			throws ClassNotFoundException {
		// Unchecked cast, because Class.forName yields only Class<?>. The name comes from
		// serviceClassname.
		return (Class<AbstractBsp>) Class.forName(serviceClassname());
	}

}
