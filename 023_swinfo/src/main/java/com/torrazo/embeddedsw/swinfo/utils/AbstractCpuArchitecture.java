/*
 * Base for CPU architecture descriptions. A subclass passes its display name, machine name, legacy
 * system.h prefix, no-op instruction encoding and small C library support to the constructor, and
 * the getters return those values unchanged.
 */
package com.torrazo.embeddedsw.swinfo.utils;

public abstract class AbstractCpuArchitecture implements ICpuArchitecture {
	String name;
	String machineName;
	String legacySystemHPrefix;
	long nopInstruction;
	boolean supportsSmallCLibrary;

	/**
	 * Package-private, so only classes in this package can construct through it.
	 */
	AbstractCpuArchitecture(String name, String machineName, String legacySystemHPrefix, long nopInstruction, boolean supportsSmallCLibrary) {
		this.name = name;
		this.machineName = machineName;
		this.legacySystemHPrefix = legacySystemHPrefix;
		this.nopInstruction = nopInstruction;
		this.supportsSmallCLibrary = supportsSmallCLibrary;
	}

	/**
	 * Gives the same display name as getHumanName.
	 */
	public String toString() {
		return name;
	}

	public String getHumanName() {
		return name;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getLegacySystemHPrefix() {
		return legacySystemHPrefix;
	}

	public long getNopInstruction() {
		return nopInstruction;
	}

	public boolean supportsSmallCLibrary() {
		return supportsSmallCLibrary;
	}


}
