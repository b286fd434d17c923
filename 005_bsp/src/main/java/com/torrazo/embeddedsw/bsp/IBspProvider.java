/*
 * Contract for a named BSP provider that reports its type and creates IBsp instances.
 */
package com.torrazo.embeddedsw.bsp;

public interface IBspProvider {
	public abstract String getName();

	public abstract IBsp createBspService();

	public abstract String getBspType();

	public abstract Class<AbstractBsp> getServiceClass() throws ClassNotFoundException;

}
