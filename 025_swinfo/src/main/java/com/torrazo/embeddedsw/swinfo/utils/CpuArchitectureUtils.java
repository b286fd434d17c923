package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * All known Cpu Architectures
 */
public abstract class CpuArchitectureUtils 
{

	/**
	 * Filled once by the static block. Being a HashSet, iteration order below is unspecified, so
	 * "first match" is whichever entry comes first.
	 */
	static Set<ICpuArchitecture> architectures;

	static {
		architectures = new HashSet<ICpuArchitecture>();
		architectures.add(Nios2CpuArchitecture.create());
		architectures.add(Mips32CpuArchitecture.create());
		architectures.add(NiosDpxCpuArchitecture.create());
		architectures.add(HpsCpuArchitecture.create());

	}

	/**
	 * Returns a list of all supported architectures, so only ones we intend to
	 * support
	 * 
	 * @return a collection of CPU architectures.
	 */
	public static Collection<ICpuArchitecture> getSupportedCpuArchitectures() 
	{
		// Returns the registry set itself, so changes by a caller affect every lookup.
		return architectures;
	}

	/**
	 * Helper to get the default architecture.
	 * 
	 * @return the Nios II architecture, or null if it is not registered.
	 */
	public static ICpuArchitecture getDefaultCpuArchitecture() 
	{
		for (ICpuArchitecture arch : architectures) {
			if (arch.getMachineName().equals("nios2")) {
				return arch;
			}
		}
		return null;
	}

	/**
	 * Retrieve a Supported Cpu Archeticture using the machine name
	 * 
	 * @param name
	 *            the machine name of the desired architecture
	 * @return an ICpuArchitecture that is supported
	 */
	public static ICpuArchitecture getSupportedCpuArchitecture(String name)
	{
		for (ICpuArchitecture arch : architectures) 
		{
			if (arch.getMachineName().equals(name)) {
				return arch;
			}
		}
		return null;
	}

	/**
	 * A null module or one without a "cpuArchitecture" setting gives null.
	 */
	public static ICpuArchitecture find(SopcModule module) {
		String cpuArchitectureStr = null;

		if (module != null) {
			cpuArchitectureStr = module.getConfigurationOrNull("cpuArchitecture", String.class);
		}

		if (cpuArchitectureStr == null) {
			return null;
		}

		return find(cpuArchitectureStr);
	}

	/**
	 * Searches all known architectures to see if one matches the name, checking
	 * both the machine-readable and human details.
	 * Return the first one that matches, otherwise a null
	 * @param name looking for this name
	 * @return the first found or a null if not in the list.
	 */
	public static ICpuArchitecture find(String name)
	{
		// name must be non-null. The match ignores case and accepts either the machine or the
		// human name.
		for (ICpuArchitecture arch : architectures)
		{
			if (name.toLowerCase().equals(arch.getMachineName().toLowerCase())) {
				return arch;
			}
			if (name.toLowerCase().equals(arch.getHumanName().toLowerCase())) {
				return arch;
			}
		}
		return null;
	}
	
	/**
	 * A null desired architecture keeps every module whose architecture's human name equals a
	 * registered one's. Otherwise the machine name must match exactly.
	 */
	public static Set<SopcModule> getAllCpuModulesByCpuArchitecture(
			SopcSystem sys, ICpuArchitecture desiredCpuArchitecture)
	{
		Set<SopcModule> cpus = new LinkedHashSet<SopcModule>();
		for (SopcModule module : sys.getModules()) {
			ICpuArchitecture cpuArchitecture = find(module);
			if (cpuArchitecture != null) {
				boolean addModule = false; 
				if (desiredCpuArchitecture == null) {
					for (ICpuArchitecture supportedCpuArchitecture : getSupportedCpuArchitectures()) {
						if (cpuArchitecture.toString().equals(supportedCpuArchitecture.toString())) {
							addModule = true;
						}
					}
				} else {
					if (cpuArchitecture.getMachineName().equals(desiredCpuArchitecture.getMachineName())) {
						addModule = true;
					}
				}
				if (addModule) {
					cpus.add(module);
				}
			}
		}
		return cpus;
	}

	
	/**
	 * A module counts as a CPU when its "cpuArchitecture" setting names a registered architecture.
	 * The set keeps system module order.
	 */
	public static Set<SopcModule> getAllCpuModules(SopcSystem sys)
	{
		Set<SopcModule> cpus = new LinkedHashSet<SopcModule>();
		for (SopcModule module: sys.getModules()){
			ICpuArchitecture arch = CpuArchitectureUtils.find(module);
			if (arch != null){
				cpus.add(module);			}
		}
		return cpus;
	}
}
