/*
 * Supplies the shared architecture object for HPS processors: create() builds one instance on
 * first call and returns it afterwards, and that instance finds its CPU modules by filtering the
 * system through CpuArchitectureUtils and wraps each module in an HpsCpuInfo.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

public class HpsCpuArchitecture extends AbstractCpuArchitecture {
	public static final String DisplayName = "HPS";
	public static final String MachineName = "hps";
	protected static ICpuArchitecture arch;

	public static ICpuArchitecture create()
	{
		if (arch == null)
			arch = new HpsCpuArchitecture();
		return arch;
	}

	private HpsCpuArchitecture() {
		super(DisplayName, MachineName, "HPS_", false);
	}
	
	@Override
	public ICpuInfo createCpuInfo(SopcModule cpu) {
		return new HpsCpuInfo(cpu);
	}

	@Override
	public Set<SopcModule> getCpuModules(SopcSystem sys) {
		return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys, this);
	}

	@Override
	public String getLinkerOutputArch() {
		// Returns null, so callers using this architecture must accept a missing linker output
		// arch.
		return null;
	}

	

}
