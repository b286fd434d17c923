/*
 * Wraps one software element and answers element-class queries by passing name, version, display
 * name, categories and tags through to it. Creating an instance does not build a new object: it
 * links the element back to this class and hands out that same element. The only source file
 * reported is the Tcl file, and only when one was given and exists. Description, authorship,
 * parameter statics and extensions are always empty or absent.
 */
package com.torrazo.embeddedsw.elements;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public class BaseSoftwareElementClass<E extends IElement> implements
		IElementClass {

	// The wrapped software element.
	private IBaseSoftwareElement sw;
	/**
	 * Stays null when the one-argument constructor is used, so getSourceFiles then returns an
	 * empty list.
	 */
	private File tclFile;

	public BaseSoftwareElementClass(IBaseSoftwareElement softwareElement,
			File tclFile) {
		this.sw = softwareElement;
		this.tclFile = tclFile;
	}

	public BaseSoftwareElementClass(IBaseSoftwareElement softwareElement) {
		this.sw = softwareElement;
	}

	// The wrapped software element is returned cast to E, so that the
	// SOPCModel can realize the correct typed element (e.g., HalElement, etc.).
	@SuppressWarnings("unchecked")
	@Override
	public E newInstance() {
		// The link back is needed before the element can pass BaseSoftwareElement.validate, which
		// returns false while its element class is null.
		this.sw.setElementClass(this);
		// Every call returns the same wrapped object, and the cast is unchecked, so a wrong E only
		// fails where the caller uses the result.
		return (E) this.sw;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Collection getParameterStatics() {
		return Collections.EMPTY_SET;
	}

	@Override
	public boolean instanceHasExtension(Class clazz) {
		return false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean hasExtension(Class clazz) {
		return false;
	}

	@Override
	public <T> T getExtension(Class<T> clazz) {
		// don't have any currently.
		return null;
	}

	@Override
	public Class<?> getType() {
		return IElementClass.class;
	}

	@Override
	public Class<?> getSubtype() {
		return IBaseSoftwareElement.class;
	}

	@Override
	public String getName() {
		return sw.getName();
	}

	@Override
	public IVersion getVersion() {
		return sw.getVersion();
	}

	@Override
	public String getDisplayName() {
		return sw.getDisplayName();
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public Collection<String> getCategories() {
		// May be null: the base element starts with no categories, and only subclasses such as
		// OsElement and DriverElement fill them in.
		Collection<String> categories = sw.getLibrarianCategories();
		return categories;
	}

	@Override
	public String getAuthorship() {
		return null;
	}

	@Override
	public Collection<File> getSourceFiles() {
		Collection<File> sourceFiles = new Vector<File>();
		// A Tcl file deleted after construction is left out of the list without any error.
		if (tclFile != null && tclFile.exists()) {
			sourceFiles.add(tclFile);
		}
		return sourceFiles;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public <T> T getObject(Class<T> clazz) {
		// True when clazz is this class or one of its supertypes, for example IElementClass or
		// Object.
		if (clazz.isAssignableFrom(this.getClass())) {
			return (T) this;
		}
		return null;
	}

	@Override
	public Map<ECatalogCardTag, String> getTags() {
		// May be null until a tag is set, because BaseSoftwareElement creates its tag map lazily.
		return this.sw.getLibrarianTagsMap();
	}

	@Override
	public String getTag(ECatalogCardTag key) {
		return this.sw.getLibrarianTag(key);
	}
}
