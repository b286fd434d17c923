package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Primary container of information used for exporting the public.mk.
 * 
 */
public class PublicMakefileDataSet {
    /**
     * Inner class representing a public make variable written to the
     * public.mk.
     * 
     * 
     */
    public class PublicMakeVariable implements Comparable<Object> {
        public String displayName; /* Reference to human readable name */
        public String value; /* Value of the variable */
        public String description; /* Description of the variable */

        public PublicMakeVariable(String displayName, String value, String description) {
            this.displayName = displayName;
            this.value = value;
            this.description = description;
        }

        /**
         * Ordering is by displayName alone, so two variables with the same name count as equal in
         * the TreeSet. addVariable turns that into an exception.
         */
        public int compareTo(Object o) {
            PublicMakeVariable var = (PublicMakeVariable)o;
            if (displayName != null && var.displayName != null)
                return displayName.compareTo(var.displayName);

            if (var == this)
                return 0;

            return -1;
        }
    } /* End of inner class */

    /**
     * The sorted sets make output order independent of import order. includePaths instead keeps
     * insertion order, which the importer's two OS passes rely on.
     */
    private final SortedSet<PublicMakeVariable> publicVariables = new TreeSet<PublicMakeVariable>();
    private final SortedSet<String> altCppflagsAdditions = new TreeSet<String>();
    private final SortedSet<String> altCflagsAdditions = new TreeSet<String>();
    private final Set<String> includePaths = new LinkedHashSet<String>();

    private final SortedSet<String> swSettingAssignments = new TreeSet<String>();
    private final SortedSet<String> swPackageLibraries = new TreeSet<String>();

    /** Jdi filename */
    private String jdiFilename;
    /** Sopcinfo filename */
    private String sopcinfoFilename;

    /** Compile newlib flag */
    private boolean compileNewlib;
    /**
     * Adds a public make variable to the datastructure
     * 
     * @param displayName
     * @param value
     * @param description
     */
    public void addVariable(String displayName, String value, String description) {
        PublicMakeVariable publicVariable = new PublicMakeVariable(displayName, value, description);
        // A repeated display name is a hard error rather than an overwrite.
        if (!publicVariables.add(publicVariable))
            throw new RuntimeException("Error: Duplicate public make variable attempted");
    }

    /**
     * Returns the public make variables stored in this dataset.
     * 
     * @return
     */
    public Set<PublicMakeVariable> getPublicVariables() {
        return Collections.unmodifiableSet(publicVariables);
    }

    /**
     * Adds SW Package Setting Assignment to "Additions to altCppflags"
     * 
     * @param setting Setting object
     */
    public void addSwSettingAssignment(SettingsDocument.Settings.Setting setting) {

        // Only public_mk_define settings produce lines. public_mk_variable settings are ignored
        // here.
        if (setting.getDestinationFile() != null) {
            if (setting.getDestinationFile().equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_define))) {

                String macroName = setting.getIdentifier();
                // A missing identifier is an error. An identifier of "none", in any case, means
                // the setting emits nothing.
                if (macroName == null)
                    throw new RuntimeException("Identifier name not defined for : " + setting.getSettingName() + " for public makefile generator");
                else if (macroName.equalsIgnoreCase("none"))
                    return;

                String sValue = SettingUtils.getSettingValueString(setting);

                String publicMkString = "ALT_CPPFLAGS += -D";

                // For identifier FOO: BooleanDefineOnly with "true" or "1" gives "ALT_CPPFLAGS +=
                // -DFOO", and any other value gives no line. Boolean "0" gives "ALT_CPPFLAGS +=
                // -DFOO=0".
                if (setting.getType().equalsIgnoreCase("BooleanDefineOnly")) {
                    if (sValue.equalsIgnoreCase("true") || sValue.equalsIgnoreCase("1")) {
                        publicMkString += macroName;
                        swSettingAssignments.add(publicMkString);
                    }
                }
                else if (setting.getType().equalsIgnoreCase("Boolean")) {
                    publicMkString += macroName + "=" + sValue;
                    swSettingAssignments.add(publicMkString);
                }
                else if (setting.getType().equalsIgnoreCase("QuotedString")) {
                    // QuotedString and any type not listed here abort the import.
                    throw new RuntimeException("QuotedString setting type not allowed for public makefile generator");
                }
                else if (setting.getType().equalsIgnoreCase("UnquotedString")) {
                    publicMkString += macroName + "=" + sValue;
                    swSettingAssignments.add(publicMkString);
                }
                else if (setting.getType().equalsIgnoreCase("DecimalNumber") || setting.getType().equalsIgnoreCase("Float")
                        || setting.getType().equalsIgnoreCase("Double")) {
                    publicMkString += macroName + "=" + sValue;
                    swSettingAssignments.add(publicMkString);
                }
                else if (setting.getType().equalsIgnoreCase("HexNumber")) {
                    publicMkString += macroName + "=" + sValue;
                    swSettingAssignments.add(publicMkString);
                }
                else {
                    throw new RuntimeException("Unsupported type: " + setting.getType() + " for public makefile generator");
                }

            }
        }
    }

    /**
     * Returns the SW Package Setting Assignments.
     * 
     * @return the assignment lines
     */
    public Set<String> getSwSettingAssignments() {
        return Collections.unmodifiableSet(swSettingAssignments);
    }

    /**
     * Add the include paths to the dataset.
     * 
     * @param includePathsToAdd The paths to add.
     * @param bspSubdirectory The bsp subdirectory the paths are relative to
     */
    public void addIncludePaths(Set<String> includePathsToAdd, String bspSubdirectory) {
        for (String includePath : includePathsToAdd) {
            // Paths are prefixed with the BSP subdirectory: "drivers" and "inc" give
            // "drivers/inc". Identical results collapse to one entry.
            includePaths.add(bspSubdirectory + "/" + includePath);
        }
    }

    /**
     * Gets the include paths associated with this data set. The paths will be
     * relative to the BSP library location.
     * 
     * @return
     */
    public Set<String> getIncludePaths() {
        return Collections.unmodifiableSet(includePaths);
    }

    /**
     * Adds the CPPFLAG additions to the data set.
     * 
     * @param altCppflagsAdditionsToAdd
     */
    public void addAltCppflagsAdditions(Set<String> altCppflagsAdditionsToAdd) {
        for (String addition : altCppflagsAdditionsToAdd) {
            altCppflagsAdditions.add(addition);
        }
    }

    /**
     * Adds extended CFLAG additions to the data set.
     * 
     * @param altCflagsAdditionsToAdd
     */
    public void addAltCflagsAdditions(Set<String> altCflagsAdditionsToAdd) {
        for (String addition : altCflagsAdditionsToAdd) {
            altCflagsAdditions.add(addition);
        }
    }

    /**
     * Gets the additions.
     * 
     * @return The CPPFLAG statements to add to CPPFLAG for making lib BSP.
     */
    public Set<String> getAltCppflagsAdditions() {
        return Collections.unmodifiableSet(altCppflagsAdditions);
    }

    /**
     * Gets the extended additions.
     * 
     * @return The CFLAG statements to add to CFLAG for making lib BSP.
     */
    public Set<String> getAltCflagsAdditions() {
        return Collections.unmodifiableSet(altCflagsAdditions);
    }

    /**
     * Add the paths to libraries provided by a software package to the data set.
     * 
     * @param libsToAdd The paths to add.
     * @param bspSubdirectory The bsp subdirectory the paths are relative to
     */
    public void addSwPackageLibraries(Set<String> libsToAdd, String bspSubdirectory) {
        for (String path : libsToAdd) {
            // Same prefixing as include paths, but kept sorted rather than in insertion order.
            swPackageLibraries.add(bspSubdirectory + "/" + path);
        }
    }

    /**
     * Gets a set of paths to libraries provided by the software packages.
     * 
     * @return The set of paths.
     */
    public Set<String> getSwPackageLibraries() {
        return Collections.unmodifiableSet(swPackageLibraries);
    }

    /**
     * Sets the jdiFilename
     * 
     * @param filename relative path of the jdi file
     */
    public void setJdiFilename(String filename) {
        this.jdiFilename = filename;
    }

    /**
     * Returns the jdiFilename
     * 
     * @return relative path of the jdi file
     */
    public String getJdiFilename() {
        return jdiFilename;
    }
    
    /**
     * Sets the sopcinfoFilename
     * 
     * @param filename relative path of the sopcinfo file
     */
    public void setSopcinfoFilename(String filename) {
        this.sopcinfoFilename = filename;
    }

    /**
     * Returns the sopcinfoFilename
     * 
     * @return relative path of the sopcinfo file
     */
    public String getSopcinfoFilename() {
        return sopcinfoFilename;
    }
    
    /**
     * Returns the compile newlib flag
     * 
     */
    protected boolean isCompileNewlib() {
        return compileNewlib;
    }

    /**
     * Sets the compile newlib flag
     * 
     * @param recompileNewlib
     */
    protected void setCompileNewlib(boolean recompileNewlib) {
        // Protected access still lets the importer in the same package read and set the flag.
        this.compileNewlib = recompileNewlib;
    }
}
