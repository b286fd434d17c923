/*
 * Supports board-support-package generation by reading an element's software assignments, running
 * an operating system's systemh Tcl scripts, and matching a module's slaves to named interface
 * groups. getInterfacesGroups parses a text list into de-duplicated sets ordered largest first.
 * getSopcSlavesByMatchingInterfaces walks those sets in that order and uses
 * getSopcSlavesByInterfacesOrder to reorder the slaves to a group's listing.
 */
package com.torrazo.embeddedsw.bsp.utils;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwareAssignments;
import com.torrazo.embeddedsw.bsp.tcl.BspSystemhGenerationTclInterpreter;
import com.torrazo.embeddedsw.swinfo.SopcSlave;
import com.torrazo.embeddedsw.utilities.TclUtils;
import com.torrazo.entityinterfaces.IElement;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SoftwareElementUtils 
{
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getISoftwareAssignments(IElement element) 
	{
		// A missing extension yields an empty map rather than null, so callers can iterate without
		// a check. An extension reported present but returned as null is treated as an error.
		if (!element.hasExtension(ISoftwareAssignments.class))
			return new LinkedHashMap<String, Object>();

		ISoftwareAssignments extension = (ISoftwareAssignments)element.getExtension(ISoftwareAssignments.class);
		if (extension == null)
			throw new RuntimeException(
					"Extension for element " + element.getName() +
					" of class " + element.getElementClass().getName() + " is null");

		return extension.getAssignments();
	}

	
	//===================== systemh ==============================

	public static void processSystemhTclScripts(IBsp bsp, IOsElement os) 
	{
		String osDir = os.getRootDirectoryPath();
		// Without a root directory the relative script paths cannot be resolved, so no script
		// runs.
		if (osDir == null)
			return;
		
		for (String tclScript : os.getSystemHTclScripts())
		{
			tclScript = osDir + "/" + tclScript;
			// Each script gets its own interpreter instance, built for the same bsp.
			BspSystemhGenerationTclInterpreter tcl = new BspSystemhGenerationTclInterpreter(bsp);
			TclUtils.evalFile(tcl, new File(tclScript), null, null);
		}
	}
	
	public static List<Set<String>> getInterfacesGroups(String csrInterfaces)
	{
		// Groups are separated by ';' and the names within a group by ','. Null, blank or
		// all-empty input returns null.
		if (csrInterfaces == null) return null;
		csrInterfaces = csrInterfaces.trim();
		if (csrInterfaces.length() == 0) return null;
		
		List<Set<String>> interfacesGroups = new Vector<Set<String>>();
		int maxInterfaces = 0;
		
		for(String csrInterfaceNames : csrInterfaces.split(";"))
		{
			csrInterfaceNames = csrInterfaceNames.trim();
			if (csrInterfaceNames.length() > 0)
			{
				Set<String> newInterfacesGroup = new LinkedHashSet<String>();
				int maxInterfacesInCurrentGroup = 0;
				for(String interfaceName : csrInterfaceNames.split(","))
				{
					interfaceName = interfaceName.trim();
					if (interfaceName.length() > 0)
					{
						newInterfacesGroup.add(interfaceName);
						maxInterfacesInCurrentGroup++;
					}
				}
				
				if (newInterfacesGroup.size() > 0) 
				{
					boolean duplicated = false;
					//check for duplications
					for (Set<String> interfacesGroup : interfacesGroups)
					{
						// Groups with the same members in any order count as duplicates, and only
						// the first is kept; for example, "a,b; c; b,a" keeps {a,b} and {c}.
						if (interfacesGroup.containsAll(newInterfacesGroup)
								&&
								newInterfacesGroup.containsAll(interfacesGroup))
						{
							duplicated = true;
						}
					}
					if (!duplicated) {
						interfacesGroups.add(newInterfacesGroup);
						if (maxInterfacesInCurrentGroup > maxInterfaces)
							maxInterfaces = maxInterfacesInCurrentGroup;
					}
				}
			}
		}
		
		// sort interfacesGroups to try group with maximum interfaces first
		if (interfacesGroups.size() > 0)
		{
			List<Set<String>> orderedInterfacesGroups = new Vector<Set<String>>();
			// Sizes are visited from largest down to 1, and groups of equal size keep their input
			// order, so the example returns [{a,b},{c}].
			for(int i = maxInterfaces; i > 0; --i)
			{
				for (Set<String> interfacesGroup : interfacesGroups)
				{
					if (interfacesGroup.size() == i)
						orderedInterfacesGroups.add(interfacesGroup);
				}
			}
			return orderedInterfacesGroups;
		}
		
		return null;		
	}
	
	public static List<SopcSlave> getSopcSlavesByMatchingInterfaces(
			String moduleName, 
			List<SopcSlave> slaves,
			List<Set<String>> interfacesGroups)
	{
		for (Set<String> interfacesGroup : interfacesGroups)
		{
			// Only a group with exactly as many names as there are slaves is tried, and the first
			// one that matches every slave wins; null is returned if none matches.
			if (interfacesGroup.size() == slaves.size())
			{
				List<SopcSlave> orderedSlaves = getSopcSlavesByInterfacesOrder(moduleName, slaves, interfacesGroup);
				if (orderedSlaves != null) 
					return orderedSlaves;
			}
		}
		return null;
	}
	
	public static List<SopcSlave> getSopcSlavesByInterfacesOrder(
			String moduleName, 
			List<SopcSlave> slaves,
			Set<String> interfacesGroup)
	{
		List<SopcSlave> orderedSlaves = new Vector<SopcSlave>();
		
		for (String interfaceName : interfacesGroup)
		{
			// Slaves are matched by their full name, formed as the module, then '.', then the
			// interface, such as "uart.csr". They are added in the group's order rather than the
			// list's.
			String expectedSystemSlaveName = moduleName + "." + interfaceName;
			for (SopcSlave slave : slaves)
			{
				if (slave.getSystemSlaveName().equals(expectedSystemSlaveName)) 
					orderedSlaves.add(slave);
			}
		}
		
		// The result is accepted only if its count equals the group size, so a missing interface
		// gives null.
		if (orderedSlaves.size() == interfacesGroup.size()) 
			return orderedSlaves;
		return null;
	}
	
}
