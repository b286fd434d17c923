package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Common utility methods used to determine features supported by the ensemble.
 */
public class SopcUtils
{

	/** The class name for the sysid peripheral */
	private static final String SystemIDModuleClass = "altera_avalon_sysid";
	private static final String SystemIDHwTclModuleClass = "altera_avalon_sysid_qsys";
	/** The configuration property for the system ID */
	private static final String SystemIDIDConfigurationName = "ID";
	/** The configuration property for the system timestamp */
	private static final String SystemIDTimestampConfigurationName = "TIMESTAMP";
	/** The class name for the floating point custom-instruction peripheral */
	private static final String FloatingPointClassName = "altera_nios_custom_instr_floating_point";
	/** The configuration property for the floating point useDivider parameter */
	private static final String FloatingPointUseDividerConfigurationName = "useDivider";

	/**
	 * Static and kept for the life of the class, so a module seen in a later call gets back the
	 * same ICpuInfo instance.
	 */
	private static Map<SopcModule, ICpuInfo> cpuInfoMap = null;

	private SopcUtils()
	{
	}

	/**
	 * @param sys
	 * @return A set of all CPUs found in the ensemble.
	 */
	public static Set<ICpuInfo> getAllCpuInfos(SopcSystem sys)
	{
		// Created on the first call, even when sys is null.
		if (cpuInfoMap == null)
		{
			cpuInfoMap = new LinkedHashMap<SopcModule, ICpuInfo>();
		}

		Set<ICpuInfo> cpuInfos = new LinkedHashSet<ICpuInfo>();
		if (sys == null)
		{
			// A null system yields an empty immutable set rather than null.
			return Collections.emptySet();
		}

		// LinkedHashSet keeps the order in which the system lists its modules.
		for (SopcModule module : sys.getModules())
		{
			// Modules with no matching architecture are not CPUs and are skipped.
			ICpuArchitecture arch = CpuArchitectureUtils.find(module);

			if (arch != null)
			{
				// An ICpuInfo is built only once per module; repeats reuse the cached one.
				if (cpuInfoMap.get(module) == null)
				{
					ICpuInfo cpuInfo = arch.createCpuInfo(module);
					cpuInfos.add(cpuInfo);
					cpuInfoMap.put(module, cpuInfo);
				}
				else
				{
					cpuInfos.add(cpuInfoMap.get(module));
				}
			}
		}

		return cpuInfos;
	}

	/**
	 * @param sys
	 * @return The system ID module
	 * @throws IllegalStateException if more than one System ID module is found.
	 */
	public static SopcModule getSysIdModule(SopcSystem sys)
	{
		Set<SopcModule> sysIdModules = sys.getModulesByClassName(SystemIDModuleClass);
		Set<SopcModule> sysIdHwTclModules = sys.getModulesByClassName(SystemIDHwTclModuleClass);

		// Both class names are pooled, so one module of each kind also counts as more than one.
		Set<SopcModule> allSysIdModules = new LinkedHashSet<SopcModule>();
		allSysIdModules.addAll(sysIdModules);
        allSysIdModules.addAll(sysIdHwTclModules);

		if (allSysIdModules.isEmpty())
		{
			return null;
		}
		else if (allSysIdModules.size() > 1)
		{
			// The message names only the first class name, even if the duplicates are of the other
			// kind.
			throw new IllegalStateException("Ensemble " + sys.getName()
					+ " has more than one " + SystemIDModuleClass
					+ " component.");
		}
		else
		{
			return allSysIdModules.iterator().next();
		}
	}

	/**
	 * @param module
	 * @return The system-ID of the supplied module.
	 */
	public static Long getSysID(SopcModule module)
	{
		// Null when the module defines no ID macro.
		return module.getCMacroOrNull(SystemIDIDConfigurationName, Long.class);
	}

	/**
	 * @param module
	 * @return The timestamp of the supplied module.
	 */
	public static Long getSysTimestamp(SopcModule module)
	{
		return module.getCMacroOrNull(SystemIDTimestampConfigurationName, Long.class);
	}

	/**
	 * @param module
	 * @return True if the supplied module is a floating point custom
	 *         instruction, otherwise false.
	 */
	public static boolean isFloatingPointCustomInstruction(SopcModule module)
	{
		// Exact, case-sensitive match on the class name.
		return module.getClassName().equals(FloatingPointClassName);
	}

	/**
	 * @param module
	 * @return True if the floating point custom instruction should use a
	 *         divider, otherwise false.
	 */
	public static boolean floatingPointUseDivider(SopcModule module)
	{
		return module.getOptionalBooleanConfiguration(FloatingPointUseDividerConfigurationName);
	}

	/**
	 * @param masterGroup
	 * @param slaveDesc
	 * @return True if the supplied slave descriptor represents a memory device,
	 *         otherwise false.
	 */
	public static boolean isMemoryDevice(SopcMasterGroup masterGroup,
			String slaveDesc)
	{
		// A slave descriptor not attached to this master group counts as not memory.
		SopcConnectedDevice dev = masterGroup.getDeviceBySlaveDescOrNull(slaveDesc);
		if (dev == null)
		{
			return false;
		}
		return dev.isMemoryDevice();
	}

	private static List<String> getAttributes(SopcConnectedDevice dev)
	{
		List<String> attributes = new LinkedList<String>();
		if (dev.isPrintableDevice())
		{
			attributes.add("printable");
		}
		if (dev.isMemoryDevice())
		{
			attributes.add("memory");
		}
		if (dev.isNonVolatileStorage())
		{
			attributes.add("non-volatile");
		}
		if (dev.isFlash())
		{
			attributes.add("flash");
		}
		if (dev.isTimerDevice())
		{
			attributes.add("timer");
		}

		// Sorting makes the output order independent of the order of the checks above.
		Collections.sort(attributes);

		return attributes;
	}

	public static String getAttributesString(SopcConnectedDevice dev)
	{
		List<String> attributes = getAttributes(dev);
		// Example: flash, memory and non-volatile give "flash, memory, non-volatile"; a device
		// with no attributes gives "".
		String sAttributes = "";
		for (String attribute : attributes)
		{
			sAttributes = sAttributes.concat(attribute);
			sAttributes = sAttributes.concat(" ");
		}
		// Trimming first drops the trailing space, so no trailing comma is produced; no attribute
		// contains a space, so replace only hits separators.
		sAttributes = sAttributes.trim();
		sAttributes = sAttributes.replace(" ", ", ");

		return sAttributes;
	}
}
