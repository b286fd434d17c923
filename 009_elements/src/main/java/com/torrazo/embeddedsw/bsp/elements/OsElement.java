package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.entityinterfaces.IElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * OS software element. The constructor sets the subdirectory to DEFAULT_OS_SUBDIRECTORY and passes
 * a category list holding only LIBRARIAN_CATEGORY_OS_SOFTWARE.
 */
public class OsElement extends 
	BaseSoftwareElement implements IOsElement, IIsrSupportsPreemption
{
	private Set<String> systemHTclScripts = null;
	private String bspTypeExtended = null;
	/**
	 * Defaults to false; the setter accepts null.
	 */
	private Boolean isrSupportsPreemption = false;
	
	public OsElement()
	{
		// LinkedHashSet: scripts iterate in the order added, and a repeated script name is stored
		// once.
		systemHTclScripts = new LinkedHashSet<String>();
		// Any value set later through setBspSubDirectory replaces this default.
		setBspSubDirectory(IOsElement.DEFAULT_OS_SUBDIRECTORY);
		List<String> librarianCategories = new ArrayList<String>();
		librarianCategories.add(LIBRARIAN_CATEGORY_OS_SOFTWARE);
		setLibrarianCategories(librarianCategories);
	}
	
	/**
	 * Gets the Tcl scripts to run to augment the system.h file.
	 * 
	 * @return A set of Tcl scripts.
	 */
	@Override
	public Set<String> getSystemHTclScripts()
	{
		return systemHTclScripts;
	}

	/**
	 * Add a Tcl script to run to augment the system.h file.
	 * 
	 * @param systemHTclScript
	 */
	@Override
	public void addSystemHTclScript(String systemHTclScript)
	{
		systemHTclScripts.add(systemHTclScript);
	}
	
	/**
	 * Get the BSP type that this software element extends.
	 * 
	 * @return A String indicating the BSP type that this software extends.
	 */
    @Override
	public String getBspTypeExtended()
	{
		return bspTypeExtended;
	}
	
	/**
	 * Set the BSP type that this software element extends.
	 * 
	 * @param bspTypeToExtend
	 */
    @Override
	public void setBspTypeExtended(String bspTypeToExtend)
	{
		this.bspTypeExtended = bspTypeToExtend;
	}
	
    /**
     * Get the element subtype - an interface (not instance) of the code that modelled the behavior described
     * @return
     */
	public static Class<? extends IElement> getSubtype()
	{
		// A static method, so it hides the superclass version rather than overriding it. The class
		// named in the call decides which one runs.
		return IOsElement.class;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.torrazo.embeddedsw.bsp.elements.IIsrSupportsPreemption#getIsrSupportsPreemptionEnabled()
	 */
	@Override
	public Boolean getIsrSupportsPreemptionEnabled() 
	{
		return isrSupportsPreemption;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torrazo.embeddedsw.bsp.elements.IIsrSupportsPreemption#setIsrSupportsPreemptionEnabled(java.lang.Boolean)
	 */
	@Override
	public void setIsrSupportsPreemptionEnabled(Boolean preemptionEnabled) 
	{
		isrSupportsPreemption = preemptionEnabled;
	}

}
