package com.torrazo.embeddedsw.swinfo.utils;

/**
 * Holds the naming and C-library facts of one CPU architecture. toString gives the human name,
 * which CpuArchitectureUtils compares when filtering modules.
 */
public abstract class AbstractCpuArchitecture implements ICpuArchitecture
{
	/** human-readable name */
	String name;

	/** machine-readable name */
	String machineName;

	/** for some Nios II architectures, the system.h prefix differs from the machine name */
	String legacySystemHPrefix;

	/** true if this architecture supports the simpler C library */
	boolean supportsSmallCLibrary;

	/**
	 * The last argument is stored as supportsSmallCLibrary.
	 */
	AbstractCpuArchitecture(String name, String machineName,
			String legacySystemHPrefix, boolean supportsSimpleCLibrary)
	{
		this.name = name;
		this.machineName = machineName;
		this.legacySystemHPrefix = legacySystemHPrefix;
		this.supportsSmallCLibrary = supportsSimpleCLibrary;
	}

	public String toString()
	{
		return name;
	}

	@Override
	public String getHumanName()
	{
		return name;
	}

	@Override
	public String getMachineName()
	{
		return machineName;
	}

	@Override
	public String getLegacySystemHPrefix()
	{
		return legacySystemHPrefix;
	}

	@Override
	public boolean supportsSmallCLibrary()
	{
		return supportsSmallCLibrary;
	}

}
