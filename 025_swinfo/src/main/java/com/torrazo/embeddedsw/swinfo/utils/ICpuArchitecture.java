package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * HpsCpuArchitecture provides this through AbstractCpuArchitecture.
 */
public interface ICpuArchitecture {
	/**
	 * Returns the system.h prefix used for the legacy avalon project
	 * @return system.h prefix used for the legacy avalon project
	 */
	public String getLegacySystemHPrefix();
	public String getMachineName();
	public String getHumanName();
	/**
	 * HpsCpuArchitecture returns null for this.
	 */
	public String getLinkerOutputArch();

	public ICpuInfo createCpuInfo(SopcModule cpu);
	public Set<SopcModule> getCpuModules(SopcSystem sys);
	/**
	 * This is public like the other members, since interface methods are implicitly public.
	 */
	boolean supportsSmallCLibrary();
}
