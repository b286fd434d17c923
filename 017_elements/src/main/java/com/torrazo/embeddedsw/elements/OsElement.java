/*
 * Operating-system element that adds BSP override files, system.h Tcl scripts, extra system.h
 * definitions and an optional extended BSP type. The constructor changes the base defaults: the
 * subdirectory becomes "os" and the category list holds only the OS category. Subclasses such as
 * HalSoftwareElement can set these again after super(). The getters return the live collections,
 * so callers can change them.
 */
package com.torrazo.embeddedsw.elements;

import com.torrazo.embeddedsw.elements.utils.UnquotedString;
import com.torrazo.entityinterfaces.IElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OsElement extends BaseSoftwareElement implements IOsElement {
	private Set<String> bspOverriddenFiles = null;
	private Set<String> systemHTclScripts = null;
	private Map<String, Object> systemhAdditions = null;
	// The BSP type this operating system extends, if any.
	private String bspTypeExtended = null;

	public OsElement() {
		super();

		// Some initialization
		this.bspOverriddenFiles = new LinkedHashSet<String>();
		this.systemHTclScripts = new LinkedHashSet<String>();
		// Insertion-ordered; adding a name a second time replaces its earlier value without
		// changing its position.
		this.systemhAdditions = new LinkedHashMap<String, Object>();

		// This runs after the base constructor has set "drivers", so OS elements default to "os"
		// instead.
		this.setBspSubDirectory(IOsElement.DEFAULT_OS_SUBDIRECTORY);

		// Define the notion that this software element is an operating system
		List<String> librarianCategories = new ArrayList<String>();
		librarianCategories.add(IOsElement.LIBRARIAN_CATEGORY_OS_SOFTWARE);
		this.setLibrarianCategories(librarianCategories);
	}

	@Override
	public Set<String> getBspOverriddenFiles() {
		return this.bspOverriddenFiles;
	}

	public void addBspOverriddenFile(String bspOverriddenFile) {
		this.bspOverriddenFiles.add(bspOverriddenFile);
	}

	@Override
	public Set<String> getSystemHTclScripts() {
		return this.systemHTclScripts;
	}

	public void addSystemHTclScript(String systemHTclScript) {
		this.systemHTclScripts.add(systemHTclScript);
	}

	@Override
	public Map<String, Object> getSystemhAdditions() {
		return this.systemhAdditions;
	}

	// Adds extra definitions to system h as unquoted values.
	@Override
    public void addSystemAddition(String name, String value) {
		// Wrapped the same way getAssignments wraps settings of type UnquotedString.
		this.systemhAdditions.put(name, new UnquotedString(value));
	}

	public void setBspTypeExtended(String bspTypeToExtend) {
		this.bspTypeExtended = bspTypeToExtend;
	}

    @Override
	public String getBspTypeExtended() {
		return this.bspTypeExtended;
	}
    
	/**
	 * Static method, so it is hidden by subclasses rather than overridden.
	 */
	public static Class<? extends IElement> getSubtype() {
		return IOsElement.class;
	}
}
