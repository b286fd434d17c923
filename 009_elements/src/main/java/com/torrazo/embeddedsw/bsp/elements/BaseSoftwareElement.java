/*
 * Keeps the build description of one board-support software element: its name, version, settings,
 * the source, include and flag paths, callbacks, system.h additions and device-tree data. Settings
 * are added once through addSetting, which prefixes their names with the element name and builds a
 * matching parameter descriptor. The lookups, setValue and setValueString then find settings by
 * case-insensitive name. A changed value updates the setting and its descriptor first, then
 * notifies the registered PropertyChangeListeners on the Swing event dispatch thread.
 * getAssignments turns the settings bound for system.h into an ordered map. Equality, hashing and
 * ordering rest on name and version together.
 */
package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.UnquotedString;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public abstract class BaseSoftwareElement implements IBaseSoftwareElement {

    private IElementClass<?> elementClass;

    /**
     * Holds one descriptor per setting passed to addSetting, appended in the same order; validate
     * and getParameterDescriptors hand out this live collection.
     */
    protected Collection<IParameterDescriptor> parameterDescriptors = new LinkedList<IParameterDescriptor>();

    /**
     * Every set is insertion-ordered, so paths come back in the order they were added and a
     * repeated path is kept only once; the version starts at "1.0" and the BSP subdirectory at
     * "drivers".
     */
    public BaseSoftwareElement() {
        bspOverriddenFiles = new LinkedHashSet<String>();
        settings = new LinkedHashSet<SettingsDocument.Settings.Setting>();
        files = new LinkedHashSet<String>();
        cSources = new LinkedHashSet<String>();
        cppSources = new LinkedHashSet<String>();
        asmSources = new LinkedHashSet<String>();
        libSources = new LinkedHashSet<String>();
        includeSources = new LinkedHashSet<String>();
        includePaths = new LinkedHashSet<String>();
        altCppflagsAdditions = new LinkedHashSet<String>();
        altCflagsAdditions = new LinkedHashSet<String>();
        version = Version.create(DEFAULT_VERSION);
        bspSubdirectory = DEFAULT_BSP_SUBDIRECTORY;
        ignoredFiles = new LinkedHashSet<String>();
        txtSources = new LinkedHashSet<String>();
        // An EnumMap holds at most one procedure per CallbackType, so a later addCallback for the
        // same type replaces the earlier one.
        callbacks = new EnumMap<CallbackType, String>(CallbackType.class);
        systemhAdditions = new LinkedHashMap<String, Object>();
        systemhMacroHelperProperty = new LinkedHashMap<String, String>();
        deviceTree = false;
        deviceTreeBindingType = "device";
        deviceTreeDeviceType = null;
    }

    /**
     * A listener appears here at most once, because addChangeListener removes it before adding it
     * again.
     */
    private List<PropertyChangeListener> propertyChangeListeners = new LinkedList<PropertyChangeListener>();

    private final String DEFAULT_VERSION = "1.0";
    private final String DEFAULT_BSP_SUBDIRECTORY = "drivers";
    private String name = null;
    private String displayName = null;
    private String bspSubdirectory;
    private String rootDirectoryPath;
    private Version version = null;
    protected Set<SettingsDocument.Settings.Setting> settings = null;
    private Set<String> files = null;
    private Set<String> cSources = null;
    private Set<String> cppSources = null;
    private Set<String> asmSources = null;
    private Set<String> libSources = null;
    private Set<String> includeSources = null;
    private Set<String> includePaths = null;
    private Set<String> altCppflagsAdditions = null;
    private Set<String> altCflagsAdditions = null;
    /**
     * Both librarian fields stay null until the first addLibrarianCategory, setLibrarianCategories
     * or setLibrarianTag call, so their getters can return null.
     */
    private Collection<String> librarianCategories = null;
    private Map<ECatalogCardTag, String> librarianTagsMap = null;
    private String swTclScript;
    private TafTclInterpreter interpreter;

    private String callbackScript;
    private Map<CallbackType, String> callbacks;
    private Map<String, Object> systemhAdditions = null;
    private Map<String, String> systemhMacroHelperProperty = null;
    private Set<String> ignoredFiles;
    private Set<String> bspOverriddenFiles = null;

    private boolean compileNewlib = false;
    /*
     * Interfaces which are associated with this component
     */
    private String csrInterfaces;

    /**********************************************************************
     * Devicetree node information for this element.
     */
    private boolean deviceTree;
    private String deviceTreeBindingType;
    private String deviceTreeDeviceType;

    private Set<String> txtSources = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to the plain name when the display name is null or empty; it returns null only
     * when neither value is set.
     */
    public String getDisplayName() {
        if ( displayName != null && !displayName.equals("") ) {
            return displayName;
        } else {
            return name;
        }
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * The value is wrapped in UnquotedString; adding the same name again replaces the earlier
     * entry but keeps its original position in the ordered map.
     */
    public void addSystemAddition(String name, String value) {
        systemhAdditions.put(name, new UnquotedString(value));
    }

    public void removeSystemAddition(String name) {
        systemhAdditions.remove(name);
    }

    public Map<String, Object> getSystemhAdditions() {
        return systemhAdditions;
    }

    public void addSystemhHelperProperty(String name, String value) {
        systemhMacroHelperProperty.put(name, value);
    }

    public Map<String, String> getSystemhMacroHelperProperty() {
        return systemhMacroHelperProperty;
    }

    public Set<SettingsDocument.Settings.Setting> getSettings() {
        return settings;
    }

    /**
     * A null value is stored as "none". Only the first setting whose name matches, ignoring case,
     * is changed, and an unknown name does nothing. If the setting's current typed value already
     * equals the new string, the method returns without writing or firing an event.
     */
    public void setValueString(String parameterName, String parameterValue) {
        if (parameterValue == null) {
            parameterValue = "none";
        }
        for (SettingsDocument.Settings.Setting mySetting : settings) {
            if (mySetting.getSettingName().equalsIgnoreCase(parameterName)) {
                final Object oldValue = SettingUtils.getSettingValue(mySetting);
                if (oldValue.equals(parameterValue)) {
                    return;
                }
                mySetting.setValue(parameterValue);
                ParameterDescriptorUtils.updateParameterDescriptor(mySetting, this);

                // parameterValue was reassigned above, so it is not effectively final; the
                // anonymous Runnable needs this unchanging copy to capture.
                final String parameterValue2 = parameterValue;

                // if not on EDT, invoke setValue now so the value changes ASAP, but fire event later
                if (!SwingUtilities.isEventDispatchThread()) {
                    // The setting and its descriptor are already updated at this point, so readers
                    // on other threads see the new value before listeners hear of it, and
                    // listeners always run on the Swing thread.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            fireChangeEvent(BaseSoftwareElement.this, parameterName, oldValue, parameterValue2);
                        }
                    });
                } else {
                    fireChangeEvent(this, parameterName, oldValue, parameterValue);
                }
                // Stops the search, so a second setting with the same name in a different letter
                // case is never touched.
                break;
            }
        }
    }

    /**
     * clazz is not used for any check. The unchecked cast means a value of another type only fails
     * as a ClassCastException where the caller assigns it. A missing setting gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String parameterName, Class<T> clazz) {
        SettingsDocument.Settings.Setting setting = getSetting(parameterName);
        if (setting != null) {
            Object value = ParameterDescriptorUtils.getValue(setting);
            return (T) value;
        }
        return null;
    }

    /**
     * Linear scan with a case-insensitive match; the first match wins, and the result is null when
     * no setting has that name.
     */
    public String getValueString(final String settingName) {
        for (SettingsDocument.Settings.Setting mySetting : settings) {
            if (mySetting.getSettingName().equalsIgnoreCase(settingName)) {
                return SettingUtils.getSettingValueString(mySetting);
            }
        }
        return null;
    }

    /**
     * This is used to initially add Settings from settings.xml to this class.
     * It is just adding a Setting, no checking to see if the setting has been changed
     * or anything like that.
     *
     * @param setting the setting to add
     */
    public void addSetting(SettingsDocument.Settings.Setting setting) {
        String settingName = setting.getSettingName();
        // The prefix check is case-sensitive. For an element named "hal", the setting "enable_x"
        // becomes "hal.enable_x", while "hal.enable_x" is left unchanged. setName must therefore
        // be called before any addSetting, because the prefix comes from getName() at this moment.
        if (!settingName.startsWith(getName() + ".")) {
            String newSettingName = getName() + "." + settingName;
            setting.setSettingName(newSettingName);
        }
        settings.add(setting);
        // The descriptor is created from the already renamed setting, so descriptor and setting
        // carry the same qualified name.
        parameterDescriptors.add(ParameterDescriptorUtils.createParameterDescriptor(setting));
    }

    /**
     * Uses the same lookup as setValueString, but compares the stored string form with
     * newSettingvalue, so only a String argument can match it and skip the update. Any other
     * object is written through toString().
     */
    public void setValue(final String settingNameToModify, Object newSettingvalue) {
        for (SettingsDocument.Settings.Setting mySetting : settings) {
            if (!mySetting.getSettingName().equalsIgnoreCase(settingNameToModify)) {
                continue;
            }

            final Object oldValue = SettingUtils.getSettingValueString(mySetting);
            // Final copy of the argument for the Runnable posted below.
            final Object newSettingvalue2 = newSettingvalue;

            if (oldValue.equals(newSettingvalue)) {
                return;
            }
            if (newSettingvalue == null) {
                // A null value is stored as "none", the same placeholder that setValueString uses.
                mySetting.setValue("none");
            } else {
                mySetting.setValue(newSettingvalue.toString());
            }
            ParameterDescriptorUtils.updateParameterDescriptor(mySetting, this);


            // if not on EDT, invoke setValue now so the value changes ASAP, but fire event later.
            if (!SwingUtilities.isEventDispatchThread()) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        fireChangeEvent(BaseSoftwareElement.this, settingNameToModify, oldValue, newSettingvalue2);
                    }
                });
            } else {
                // On the event thread listeners are called at once. The oldValue passed here is
                // the string form read before the write.
                fireChangeEvent(this, settingNameToModify, oldValue, newSettingvalue);
            }
            break;
        }

    }

    /**
     * Get the current value for the setting with the given name of this class
     *
     * @param settingName name of the setting to find.
     * @return value as a string, or null if no setting was found for the given name.
     */
    public String getSettingValueString(String settingName) {
        // Same case-insensitive, first-match lookup as getValueString, including the null result
        // for an unknown name.
        return getValueString(settingName);
    }

    /**
     * Find and get Setting with the given settingName / parameterName
     *
     * @param settingName name of the setting to find
     * @return settings or null if no setting was found in this class's Settings object
     */
    public SettingsDocument.Settings.Setting getSetting(final String settingName) {
        // Returns the live setting object, so changing it directly skips the descriptor update and
        // the change events that setValue performs.
        for (SettingsDocument.Settings.Setting mySetting : settings) {
            if (mySetting.getSettingName().equalsIgnoreCase(settingName)) {
                return mySetting;
            }
        }
        return null;
    }

    /**
     * @return assignments that end up in system.h. This can be used by each
     *         sw component to return a socket defined String/Object pair
     */
    public Map<String, Object> getAssignments() {

        // Create a map for the generic elements that we'll always generate
        Map<String, Object> systemHAssignments = new LinkedHashMap<String, Object>();

        // Consider all SoftwareElement parameterSettings which may have settings.xml definitions
        for (SettingsDocument.Settings.Setting setting : settings) {
            // See if the setting is to be put into system.h
            if (setting.getDestinationFile() != null &&
                    setting.getDestinationFile().equals(SettingUtils.getSettingDestinationFileType(
                            SettingUtils.DestinationTypeEnums.system_h_define))) {

                // Get the setting with current value
                Object value = SettingUtils.getSettingValue(setting);
                // The string form drives the UnquotedString text and the BooleanDefineOnly test,
                // while the typed value is what Boolean and other settings store.
                String sValue = SettingUtils.getSettingValueString(setting);

                // Don't ever put the "none" identifiers into the assignments
                if ("none".equalsIgnoreCase(setting.getIdentifier())) {
                } else if (setting.getType().equals("UnquotedString")) {
                    // If the value is an unquoted string, then it should only appear as the string
                    //  e.g. #define ALTSYSTICK_1_BASE ALTERA_AVALON_TIMER_0_BASE

                    if (this instanceof IOsElement && !"none".equals(sValue)) {
                        // OS element values are assigned in upper case
                        sValue = sValue.toUpperCase();
                    }

                    UnquotedString unquotedValue = new UnquotedString(sValue);
                    // Keys are upper-cased identifiers, so "altsystick_1_base" becomes
                    // "ALTSYSTICK_1_BASE". Two settings whose identifiers differ only in case
                    // share one key, and the later one overwrites the earlier.
                    systemHAssignments.put(setting.getIdentifier().toUpperCase(), unquotedValue);
                } else if (setting.getType().equals("BooleanDefineOnly")) {
                    // If the value is a BooleanDefineOnly string, add the setting to the system.h
                    // only if the value is "true"
                    if (sValue.equalsIgnoreCase("true") || sValue.equalsIgnoreCase("1")) {
                        // The key is stored with a null value only for "true" or "1", in any case;
                        // "false", "0" and every other value leave the identifier out of the map
                        // entirely.
                        systemHAssignments.put(setting.getIdentifier().toUpperCase(), null);
                    }
                }
                // Check for boolean, as we want to store boolean objects in the HashMap
                else if (setting.getType().equals("Boolean")) {
                    // A Boolean setting keeps its typed value rather than a string; the final
                    // branch stores the typed value the same way for all other types.
                    systemHAssignments.put(setting.getIdentifier().toUpperCase(), value);

                } else {
                    systemHAssignments.put(setting.getIdentifier().toUpperCase(), value);
                }
            }
        }

        // Entries follow the iteration order of the settings set, which is the order addSetting
        // received them.
        return systemHAssignments;
    }

    /**
     * @return the version
     */
    public IVersion getVersion() {
        // The field is a concrete Version; compareTo depends on that when it casts the result
        // back.
        return version;
    }

    /**
     * @param newVersion the version to set
     */
    public void setVersion(Version newVersion) {
        version = newVersion;
    }

    /**
     * @return the asmSources
     */
    public Set<String> getAsmSourcePaths() {
        // Like the other path getters, this returns the live set itself, so a caller that changes
        // it changes this element.
        return asmSources;
    }

    public void addAsmSourcePath(String asmSource) {
        asmSources.add(asmSource);
    }

    /**
     * @return the libSources
     */
    public Set<String> getLibSourcePaths() {
        return libSources;
    }

    public void addLibSourcePath(String libSource) {
        libSources.add(libSource);
    }

    /**
     * @return the files
     */
    public Set<String> getFilePaths() {
        return files;
    }

    /**
     * @return the cSources
     */
    public Set<String> getCSourcePaths() {
        return cSources;
    }

    /**
     * @return the cppSources
     */
    public Set<String> getCppSourcePaths() {
        return cppSources;
    }

    public void addFilePath(String file) {
        files.add(file);
    }

    public void addCSourcePath(String cSource) {
        cSources.add(cSource);
    }

    public void addCppSourcePath(String cppSource) {
        cppSources.add(cppSource);
    }

    /**
     * @return the includePaths
     */
    public Set<String> getIncludePaths() {
        return includePaths;
    }

    public void addIncludePath(String includePath) {
        includePaths.add(includePath);
    }

    /**
     * @return the includeSources
     */
    public Set<String> getIncludeSourcePaths() {
        return includeSources;
    }

    public void addIncludeSourcePath(String includeFile) {
        includeSources.add(includeFile);
    }

    public String getRootDirectoryPath() {
        return rootDirectoryPath;
    }

    public void setRootDirectoryPath(String rootDirectoryPath) {
        this.rootDirectoryPath = rootDirectoryPath;
    }

    public String getBspSubdirectory() {
        return bspSubdirectory;
    }

    public void setBspSubDirectory(String bspSubdirectory) {
        // Replaces the "drivers" default set in the constructor.
        this.bspSubdirectory = bspSubdirectory;
    }

    /**
     * @return the altCppflagsAdditions
     */
    public Set<String> getAltCppflagsAdditions() {
        return altCppflagsAdditions;
    }

    /**
     * @return the altCflagsAdditions
     */
    public Set<String> getAltCflagsAdditions() {
        return altCflagsAdditions;
    }

    public void addAltCppflagsAddition(String makefile) {
        altCppflagsAdditions.add(makefile);
    }

    public void addAltCflagsAddition(String makefile) {
        altCflagsAdditions.add(makefile);
    }

    public Collection<String> getLibrarianCategories() {
        return librarianCategories;
    }

    /**
     * Stores the caller's collection itself, so later addLibrarianCategory calls add into that
     * same collection.
     */
    public void setLibrarianCategories(Collection<String> librarianCategories) {
        this.librarianCategories = librarianCategories;
    }

    /**
     * Creates an ArrayList on first use; unlike the path sets, categories may repeat.
     */
    public void addLibrarianCategory(String categoryToAdd) {
        if (librarianCategories == null) {
            librarianCategories = new ArrayList<String>();
        }
        librarianCategories.add(categoryToAdd);
    }

    public Map<ECatalogCardTag, String> getLibrarianTagsMap() {
        return librarianTagsMap;
    }

    /**
     * Returns null both when no tag was ever set and when this particular tag is absent.
     */
    public String getLibrarianTag(ECatalogCardTag tag) {
        if (librarianTagsMap == null) {
            return null;
        } else {
            return librarianTagsMap.get(tag);
        }
    }

    /**
     * Creates an insertion-ordered map on first use; setting the same tag again replaces its
     * value.
     */
    public void setLibrarianTag(ECatalogCardTag tag, String value) {
        if (librarianTagsMap == null) {
            librarianTagsMap = new LinkedHashMap<ECatalogCardTag, String>();
        }
        librarianTagsMap.put(tag, value);
    }

    public void addCallback(CallbackType callbackType, String callbackProc) {
        callbacks.put(callbackType, callbackProc);
    }

    public String getCallback(CallbackType type) {
        return callbacks.get(type);
    }

    public void setCallbackSourceFile(String callbackScript) {
        this.callbackScript = callbackScript;
    }

    public String getCallbackScript() {
        return callbackScript;
    }

    public void setSwTclFilename(String tclScript) {
        this.swTclScript = tclScript;
    }

    public String getSwTclFilename() {
        return this.swTclScript;
    }

    public void setInterpreter(TafTclInterpreter interpreter) {
        this.interpreter = interpreter;
    }

    public TafTclInterpreter getInterpreter() {
        return interpreter;
    }

    public void setElementClass(IElementClass elementClass) {
        this.elementClass = elementClass;
    }

    public IElementClass getElementClass() {
        return this.elementClass;
    }

    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return parameterDescriptors;
    }

    /**
     * Reports true when this object is an instance of clazz, and also for ISoftwareAssignments
     * whether or not this class implements it.
     */
    public boolean hasExtension(Class clazz) {
        if (clazz.isInstance(this))
            return true;

        if (clazz.equals(ISoftwareAssignments.class)) {
            return true;
        } else
            return false;
    }

    /**
     * Only ISoftwareAssignments is handed out, as this object cast by clazz.cast; every other
     * class gives null, even classes that hasExtension reports as present.
     */
    public <E> E getExtension(Class<E> clazz) {
        if (clazz.equals(ISoftwareAssignments.class))
            return clazz.cast(this);
        return null;
    }

    public boolean validate(IMessageLogger logger) {
        // A missing name logs an error and stops here, so parameter ranges are checked only for
        // named elements.
        if (name == null) {
            // we have a problem, log error and return false
            Message msg = Message.create(EMessageID.ValidationRelated);
            msg.setProblemDescription("There is no name specified for driver: " + getDisplayName());
            msg.setLevel(EMessageLevel.Error);
            logger.receiveMessage(msg);
            return false;
        }

        // Otherwise the result is whatever the range check of every parameter descriptor returns,
        // with its messages sent to the same logger.
        return ParameterDescriptor.validateParameterRanges(this, getParameterDescriptors(), logger);

    }

    public final synchronized void addChangeListener(PropertyChangeListener listener) {
        // Removing first keeps each listener in the list once: registering it twice gives one
        // notification per change and moves it to the end of the order.
        removeChangeListener(listener);
        propertyChangeListeners.add(listener);
    }

    public final synchronized void removeChangeListener(PropertyChangeListener listener) {
        propertyChangeListeners.remove(listener);
    }

    protected final synchronized void fireChangeEvent(Object object, String propertyName, Object oldValue, Object newValue) {
        // An event is skipped only when both values are non-null and equal. Old "5" with new "5"
        // is dropped, while null with "x", or "x" with null, still fires. Listeners run while this
        // object's lock is held.
        if ((oldValue == null) || (newValue == null) || (!oldValue.equals(newValue))) {
            PropertyChangeEvent pe = new PropertyChangeEvent(object, propertyName, oldValue, newValue);
            // iterate over a copy so listeners may add or remove listeners while being notified
            for (PropertyChangeListener listener : cloneList(propertyChangeListeners)) {
                listener.propertyChange(pe);
            }
        }
    }

    /**
     * Copies the list into a new ArrayList in the same order, holding the list's own monitor while
     * copying.
     */
    private static <T> List<T> cloneList(List<T> list) {
        List<T> result = new ArrayList<T>();
        synchronized (list) {
            for (T x : list) {
                result.add(x);
            }
        }
        return result;
    }

    public Map<String, List<IParameterDescriptor>> getParameterGroups() {
        // Groups are rebuilt from the current settings on every call, so nothing is cached between
        // calls.
        return ParameterDescriptorUtils.getParameterDescriptorGroups(this.getSettings(), this);
    }

    public void setIgnoredFile(String filePath, Boolean ignored) {
        // The flag is unboxed, so passing null throws a NullPointerException; false removes the
        // path and ignores paths that were never marked.
        if (ignored) {
            ignoredFiles.add(filePath);
        } else {
            ignoredFiles.remove(filePath);
        }
    }

    public boolean isIgnoredFile(String filePath) {
        return ignoredFiles.contains(filePath);
    }

    public Set<String> getIgnoredFiles() {
        return ignoredFiles;
    }

    public int compareTo(IBaseSoftwareElement obj) {
        // Orders by name first and by version only on equal names; a null name on this element
        // throws.
        int nameComparison = this.getName().compareTo(obj.getName());
        if (nameComparison != 0) {
            return nameComparison;
        }
        return ((Version) this.getVersion()).compareTo(obj.getVersion());

    }

    /**
     * A null argument goes to Object.equals, which gives false. An element without a name or
     * version equals nothing, not even itself. Any other argument is cast to IBaseSoftwareElement.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return super.equals(obj);
        }
        if (this.getName() == null || this.getVersion() == null) {
            return false;
        }
        return this.getName().equals(((IBaseSoftwareElement) obj).getName())
                && this.getVersion().equals(
                ((IBaseSoftwareElement) obj).getVersion());
    }

    public void addBspOverriddenFile(String bspOverriddenFile) {
        bspOverriddenFiles.add(bspOverriddenFile);

    }

    public Set<String> getBspOverriddenFiles() {
        return bspOverriddenFiles;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash in exactly the cases where equals returns false, and
        // otherwise sums the name and version hashes, so equal elements hash alike.
        if (this.getName() == null || this.getVersion() == null) {
            return super.hashCode();
        }
        return this.getName().hashCode()
                + this.getVersion().hashCode();
    }

    public boolean isCompileNewlib() {
        return compileNewlib;
    }

    public void setCompileNewlib(boolean compileNewlib) {
        this.compileNewlib = compileNewlib;
    }

    public void setDeviceTreeNode(boolean enable) {
        // Device-tree output is off by default, with binding type "device" and a null device type
        // until these setters change them.
        deviceTree = enable;
    }

    public boolean isDeviceTreeNode() {
        return deviceTree;
    }

    public void setDeviceTreeBindingType(String bindingType) {
        deviceTreeBindingType = bindingType;
    }

    public String getDeviceTreeBindingType() {
        return deviceTreeBindingType;
    }

    public void setDeviceTreeDeviceType(String deviceType) {
        deviceTreeDeviceType = deviceType;
    }

    public String getDeviceTreeDeviceType() {
        return deviceTreeDeviceType;
    }

    public void addTxtSourcePath(String txtSource) {
        // Text sources are kept in an insertion-ordered set without duplicates, like the other
        // source paths.
        txtSources.add(txtSource);
    }

    public Set<String> getTxtSourcePaths() {
        return txtSources;
    }

}
