package com.torrazo.embeddedsw.elements;

import com.torrazo.embeddedsw.elements.utils.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.elements.utils.SettingUtils;
import com.torrazo.embeddedsw.elements.utils.UnquotedString;
import com.torrazo.embeddedsw.schema.SettingsDocument;
import com.torrazo.embeddedsw.schema.SettingsDocument.Settings;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for software elements. Its path sets are LinkedHashSets, so paths keep the order they were
 * added and a repeated path is kept once. Setting names get the element name as a prefix when
 * added.
 */
public abstract class BaseSoftwareElement implements IBaseSoftwareElement,
		ISoftwareAssignments {
	// The elements class object
	private IElementClass<?> elementClass;

	// Parameter descriptors created from the settings of this element.
	private Collection<IParameterDescriptor> parameterDescriptors = new LinkedList<IParameterDescriptor>();

	// Listeners who implement PropertyChangeListener will need this
	private List<PropertyChangeListener> propertyChangeListeners = new LinkedList<PropertyChangeListener>();

	/**
	 * Every element starts at version "1.0" and BSP subdirectory "drivers". Subclass constructors
	 * replace these after super() returns.
	 */
	private final String DEFAULT_VERSION = "1.0";

	private final String DEFAULT_BSP_SUBDIRECTORY = "drivers";

	// The name is the primary identifier for this software element.
	private String name = null;

	// The display name is an optional String designed for delivery to client
	// apps for display to the user. If the display name is null or not
	// existent, use
	// the name field instead.
	private String displayName = null;

	// The BSP subdirectory of the software element
	private String bspSubdirectory;

	// The root directory where all the files belonging to this element live.
	private String rootDirectoryPath;

	// The software element version.
	private Version version = null;

	// Settings (start as blank)
	private Set<SettingsDocument.Settings.Setting> settings = null;

	// Source file paths (start as blank);
	private Set<String> cSources = null;
	private Set<String> cppSources = null;
	private Set<String> asmSources = null;
	private Set<String> libSources = null;

	// Includes
	private Set<String> includeSources = null;
	private Set<String> includePaths = null;

	// Alternative CPP flags:
	private Set<String> altCppflagsAdditions = null;

	// If the SW Element is provided from the Altera SW Librarian, then it may
	// require a number of additional settings to ensure the IP Catalog
	// can view/categorize it accordingly.
	private Collection<String> librarianCategories = null;
	private Map<ECatalogCardTag, String> librarianTagsMap = null;

	/**
	 * Every path and setting set is created here, so those getters never return null. Librarian
	 * categories and tags stay null until first set or added.
	 */
	public BaseSoftwareElement() {
		super();

		// Create the source and include collections
		settings = new LinkedHashSet<Settings.Setting>();
		cSources = new LinkedHashSet<String>();
		cppSources = new LinkedHashSet<String>();
		asmSources = new LinkedHashSet<String>();
		libSources = new LinkedHashSet<String>();
		includeSources = new LinkedHashSet<String>();
		includePaths = new LinkedHashSet<String>();
		altCppflagsAdditions = new LinkedHashSet<String>();

		// Establish defaults. Each of these fields can be overridden by a call
		// from derived classes.
		this.version = Version.create(DEFAULT_VERSION);
		// OsElement later replaces this with "os", and HalSoftwareElement replaces it again with
		// "HAL".
		this.bspSubdirectory = DEFAULT_BSP_SUBDIRECTORY;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDisplayName() {
		// An empty display name counts as unset and falls back to the name. That is still null if
		// setName was never called.
		if (displayName == null || displayName.equals("")) {
			return this.name;
		} else {
			return this.displayName;
		}
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Set<Settings.Setting> getSettings() {
		return this.settings;
	}

	@Override
	public void setValueString(String parameterName, String parameterValue) {
		// Names match ignoring case, and the loop goes on after a match, so every matching setting
		// is updated and fires its own event.
		for (Settings.Setting mySetting : this.settings) {
			if (mySetting.getSettingName().equalsIgnoreCase(parameterName)) {
				Object oldValue = mySetting.getValue();
				// An unchanged value returns at once, so no event fires and later settings are not
				// visited.
				if (oldValue.equals(parameterValue))
					return;
				mySetting.setValue(parameterValue);
				fireChangeEvent(this, parameterName, oldValue, parameterValue);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(String parameterName, Class<T> clazz) {
		 // The cast is unchecked and clazz is never read, so a wrong T only fails where the caller
		 // uses the result.
		 Object value = ParameterDescriptorUtils.getValue(getSetting(parameterName));
        return (T)value;
	}

	@Override
	public String getValueString(String settingName) {
		// Stored names carry the element prefix, so callers must pass the full name, e.g.
		// "hal.foo". The first match ignoring case is returned, or null.
		for (Settings.Setting mySetting : this.settings) {
			if (mySetting.getSettingName().equalsIgnoreCase(settingName)) {
				return mySetting.getValue();
			}
		}
		return null;
	}

	/**
	 * Add a new SoftwareElement.Setting to this element. *** CAUTION: This will
	 * not currently do any verification that the SoftwareElement.Setting has a
	 * unique name, so the element writer must take care to add settings which
	 * have unique names ***
	 * 
	 */
	@Override
	public void addSetting(Settings.Setting setting) {
		// Example: element "hal" adding setting "foo" stores it as "hal.foo". The passed Setting
		// is renamed in place, so setName must run before any setting is added.
		String settingName = setting.getSettingName();
		String newSettingName = null;
		// do not allow setting names to conflict with existing capabilities
		// i.e. they should be prepended with the element name;
		newSettingName = this.getName() + "." + settingName;
		setting.setSettingName(newSettingName);
		settings.add(setting);


		// Creates a Parameter Descriptor and pushes it to the elements
		// collection:
		parameterDescriptors.add(ParameterDescriptorUtils
				.createParameterDescriptor(setting));
	}
 
	/**
	 * Set a setting value
	 * 
	 */
	@Override
	public void setValue(String settingNameToModify, Object newSettingvalue) {
		// Only the first match ignoring case is changed. The stored String is compared with the
		// raw object, so Boolean.TRUE against "true" counts as a change. The setting stores
		// toString(), while the event carries the original object.
		for (Settings.Setting mySetting : this.settings) {
			if (mySetting.getSettingName().equalsIgnoreCase(settingNameToModify)) {
				Object oldValue = mySetting.getValue();
				if (oldValue.equals(newSettingvalue))
					return;
				mySetting.setValue(newSettingvalue.toString());
				fireChangeEvent(this, settingNameToModify, oldValue, newSettingvalue);
				break;
			}
		}
	}
	
	@Override
	public String getSettingValueString(String settingName) {
		return getValueString(settingName);
	}

	/**
	 * Returns the first setting whose name matches ignoring case, or null.
	 */
	public SettingsDocument.Settings.Setting getSetting(String settingName) {
		for (Settings.Setting mySetting : this.settings) {
			if (mySetting.getSettingName().equalsIgnoreCase(settingName)) {
				return mySetting;
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getAssignments() {
		// Convert all settings to assignments ...
		// Casting may be required since "boolean" types must be converted
		// to #define system.h types if true, and to nothing if not.
		Map<String, Object> systemHAssignments = new LinkedHashMap<String, Object>();
		Object value;
		String sValue;
		for (Settings.Setting setting : this.settings) {
			// Only settings bound for system.h defines become assignments, keyed by identifier in
			// settings order. All others are left out.
			if (setting.getDestinationFile() != null && setting.getDestinationFile().equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.system_h_define))) {
				value = SettingUtils.getSettingValue(setting);
				sValue = setting.getValue();
				UnquotedString unquotedValue;
				// UnquotedString values are wrapped so they are written without quotes.
				if (setting.getType().equals("UnquotedString")) {
					unquotedValue = new UnquotedString(value);
					systemHAssignments.put(setting.getIdentifier(), unquotedValue);
					continue;
				}
				else if (setting.getType().equals("BooleanDefineOnly")) {
					// A "true" or "1" value in any case gives the key with a null value, i.e. a
					// define with no value. Any other value leaves the key out entirely.
					if (sValue.equalsIgnoreCase("true") || sValue.equalsIgnoreCase("1")) {
						systemHAssignments.put(setting.getIdentifier(), null);
					}
					continue;
				}
				else if (setting.getType().equals("Boolean")) {
					systemHAssignments.put(setting.getIdentifier(), value);
					continue;
				}
				// For all other types, handle em' accordingly
				systemHAssignments.put(setting.getIdentifier(), value);
			}
		}

		return systemHAssignments;
	}

	@Override
	public IVersion getVersion() {
		return this.version;
	}

	@Override
	public void setVersion(Version version) {
		this.version = version;
	}

	@Override
	public Set<String> getAsmSourcePaths() {
		return this.asmSources;
	}

	@Override
	public void addAsmSourcePath(String asmSource) {
		this.asmSources.add(asmSource);
	}

	@Override
	public Set<String> getLibSourcePaths() {
		return this.libSources;
	}

	@Override
	public void addLibSourcePath(String libSource) {
		this.libSources.add(libSource);
	}

	@Override
	public Set<String> getCSourcePaths() {
		return this.cSources;
	}

	@Override
	public Set<String> getCppSourcePaths() {
		return this.cppSources;
	}

	@Override
	public void addCSourcePath(String cSource) {
		this.cSources.add(cSource);
	}

	@Override
	public void addCppSourcePath(String cppSource) {
		this.cppSources.add(cppSource);
	}

	@Override
	public Set<String> getIncludePaths() {
		return this.includePaths;
	}

	@Override
	public void addIncludePath(String includePath) {
		this.includePaths.add(includePath);
	}

	@Override
	public Set<String> getIncludeSourcePaths() {
		return this.includeSources;
	}

	@Override
	public void addIncludeSourcePath(String includeFile) {
		this.includeSources.add(includeFile);
	}

	@Override
	public String getRootDirectoryPath() {
		return this.rootDirectoryPath;
	}

	@Override
	public void setRootDirectoryPath(String rootDirectoryPath) {
		this.rootDirectoryPath = rootDirectoryPath;
	}

	public String getBspSubdirectory() {
		return bspSubdirectory;
	}

	public void setBspSubDirectory(String bspSubdirectory) {
		this.bspSubdirectory = bspSubdirectory;
	}

	@Override
	public Set<String> getAltCppflagsAdditions() {
		return altCppflagsAdditions;
	}

	@Override
	public void addAltCppflagsAddition(String altCppflagsAddition) {
		this.altCppflagsAdditions.add(altCppflagsAddition);
	}

	@Override
	public Collection<String> getLibrarianCategories() {
		return librarianCategories;
	}

	@Override
	public void setLibrarianCategories(Collection<String> categories) {
		this.librarianCategories = categories;
	}

	public void addLibrarianCategory(String categoryToAdd) {
		// If categories were set from outside, the new entry is added to that same collection.
		if (librarianCategories == null) {
			librarianCategories = new ArrayList<String>();
		}
		librarianCategories.add(categoryToAdd);
	}

	@Override
	public Map<ECatalogCardTag, String> getLibrarianTagsMap() {
		return this.librarianTagsMap;
	}

	@Override
	public String getLibrarianTag(ECatalogCardTag tag) {
		if (this.librarianTagsMap == null) {
			return null;
		}
		return this.librarianTagsMap.get(tag);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void setElementClass(IElementClass elementClass) {
		this.elementClass = elementClass;
	}

	@Override
	public void setLibrarianTag(ECatalogCardTag tag, String value) {
		// Created on first use, so getLibrarianTagsMap returns null until a tag is set. Tags keep
		// insertion order.
		if (this.librarianTagsMap == null) {
			this.librarianTagsMap = new LinkedHashMap<ECatalogCardTag, String>();
		}
		this.librarianTagsMap.put(tag, value);

	}

	// Groups the parameter descriptors built from this element's settings.
	public Map<String, List<IParameterDescriptor<?>>> getParameterGroups() {
		// Groups are built from the settings set, not from the parameterDescriptors collection.
		return ParameterDescriptorUtils.getParameterDescriptorGroups(
		getSettings(), this);
	}

	// **************************************************************************
	// *** IElement ***
	// *** To support the SOPC Model ***
	// **************************************************************************

	/**
	 * Returns the element class set through setElementClass, or null.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IElementClass getElementClass() {
		return this.elementClass;
	}

	@Override
	public Collection<IParameterDescriptor> getParameterDescriptors() {
		return this.parameterDescriptors;
	}

	// This represents the elements which can be extended, if they are required.
	@SuppressWarnings("rawtypes")
	@Override
	public boolean hasExtension(Class clazz) {
		// This is true for any type this object implements, and for ISoftwareAssignments.
		// getExtension serves only ISoftwareAssignments and returns null for every other type.
		if (clazz.isInstance(this))
			return true;
		if (clazz.equals(ISoftwareAssignments.class))
			return true;
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E> E getExtension(Class<E> clazz) {
		if (clazz.equals(ISoftwareAssignments.class))
			return clazz.cast(this);
		return null;
	}

	@Override
	public boolean validate(IMessageLogger logger) {
		// The logger is not used. An element is valid only once an element class has been set, as
		// newInstance on BaseSoftwareElementClass does, and a name is present.
		if (elementClass == null) {
			return false;
		}

		if (name == null) {
			return false;
		}

		return true;
	}


	/**
	 * Adds a {@link PropertyChangeListener}.
	 */
	@Override
	public final synchronized void addChangeListener(
			PropertyChangeListener listener) {
		// Removing first keeps each listener registered once. Adding it again moves it to the end
		// of the notification order.
		removeChangeListener(listener);
		this.propertyChangeListeners.add(listener);
	}

	/**
	 * Removes a PropertyChangeListener
	 */
	@Override
	public final synchronized void removeChangeListener(
			PropertyChangeListener listener) {
		this.propertyChangeListeners.remove(listener);
	}

	protected final void fireChangeEvent(Object object, String propertyName,
			Object oldValue, Object newValue) {
		// An event fires when either value is null or the values differ. Equal non-null values
		// fire nothing.
		if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
			PropertyChangeEvent pe = new PropertyChangeEvent(object,
					propertyName, oldValue, newValue);
			// Listeners are notified from a copy, so they can add or remove listeners during
			// notification.
			for (PropertyChangeListener listener : cloneList(this.propertyChangeListeners)) {
				listener.propertyChange(pe);
			}
		}
	}

	private static <T> List<T> cloneList(List<T> list) {
		List<T> result = new ArrayList<T>();
		synchronized (list) {
			for (T x : list) {
				result.add(x);
			}
		}
		return result;
	}

}
