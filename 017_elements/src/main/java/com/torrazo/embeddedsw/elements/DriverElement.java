/*
 * Driver package that records the hardware class it serves and the hardware versions it works
 * with. The constructor replaces the element's category collection with one holding only the
 * driver category. Setting the hardware class name also stores it as a librarian tag, so catalog
 * lookups through the element class can see it.
 */
package com.torrazo.embeddedsw.elements;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DriverElement extends SoftwarePackageElement implements
		IDriverElement {
	private String hwClassName = null;

	/**
	 * Starts from DEFAULT_BASE_COMPATIBLE_HW_VERSION until setBaseCompatibleHWVersion replaces it.
	 */
	private Version baseCompatibleHWVersion = Version.create(DEFAULT_BASE_COMPATIBLE_HW_VERSION);
	/**
	 * Insertion-ordered set, created in the constructor and returned directly by its getter.
	 */
	private Set<IVersion> specificCompatibleHWVersions = null;

	public DriverElement() {
		super();

		// Some initialization
		this.specificCompatibleHWVersions = new LinkedHashSet<IVersion>();

		// Define the librarian category for a DriverElement
		List<String> librarianCategories = new ArrayList<String>();
		librarianCategories.add(LIBRARIAN_CATEGORY_DRIVER);
		this.setLibrarianCategories(librarianCategories);
	}

	public void setHwClassName(String name) {
		this.hwClassName = name;
		// Mirrors the name into the tag map, so BaseSoftwareElementClass.getTag with this tag
		// returns the same value.
		this.setLibrarianTag(ECatalogCardTag.SW_DRIVER_ASSOCIATED_HW_MODULE,
				name);
	}

	@Override
	public String getHwClassName() {
		return this.hwClassName;
	}

	// The base HW version this element is compatible with
	public void setBaseCompatibleHWVersion(Version newVersion) {
		this.baseCompatibleHWVersion = newVersion;
	}

	@Override
	public IVersion getBaseCompatibleHWVersion() {
		return this.baseCompatibleHWVersion;
	}

	public void addSpecificCompatibleHWVersion(Version newVersion) {
		this.specificCompatibleHWVersions.add(newVersion);
	}

	@Override
	public Set<IVersion> getSpecificCompatibleHWVersions() {
		return this.specificCompatibleHWVersions;
	}
	
	/**
	 * Static, so it does not override any instance getSubtype and is called on the class itself.
	 */
	public static Class<? extends IElement> getSubtype() {
		return IDriverElement.class;
	}
}
