/*
 * Holds what a private makefile exporter writes: per-component source lists keyed by variable
 * prefix, three maps of make variables (tool, pre/post and flag), and the settings and SOPC file
 * names. An importer fills it through the add and set methods. An exporter reads it through
 * getters that return read-only views of TreeMaps, so iteration is always in ascending key order.
 * A repeated source prefix is dropped silently, while a repeated or null variable name throws.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The dataset for makefile private is an intermediate neutral representation of the BSP Model.
 */
@SuppressWarnings("nls")
public class PrivateMakefileDataSet {

    /**
     * Inner (non-static) class, so each instance belongs to a dataset. The add*Variable methods
     * create these.
     */
    public class MakeVariable implements Comparable<Object>
    {
        public String value;
        public String description;

        public MakeVariable(String value, String description)
        {
            this.value = value;
            this.description = description;
        }

        public int compareTo(Object o)
        {
            MakeVariable var = (MakeVariable)o;
            // Ordering is by value. When either value is null, only the same instance compares
            // equal, and every other pairing returns -1. A non-MakeVariable argument fails the
            // cast with ClassCastException.
            if(this.value != null && var.value != null)
            {
                return this.value.compareTo(var.value);
            }
            else if(var == this)
            {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Source data for one component. Any path set that is null or empty at construction stays null
     * here, which is why the exporter checks for null before writing.
     */
    public class SourcesVariable implements Comparable<Object>
    {
        public String varPrefix;
        public String bspSubDirectory;
        public Set<String> cSourcePaths;
        public Set<String> cppSourcePaths;
        public Set<String> includePaths;
        public Set<String> asmSourcePaths;

        public SourcesVariable(String varPrefix,
                               String bspSubDirectory,
                               Set<String> cSourcePaths,
                               Set<String> cppSourcePaths,
                               Set<String> includePaths,
                               Set<String> asmSourcePaths)
        {
            this.varPrefix = varPrefix;
            this.bspSubDirectory = bspSubDirectory;
            if(cSourcePaths != null && cSourcePaths.size() != 0)
            {
                // Copies into a LinkedHashSet, which keeps the caller's order for the generated
                // path lines and drops duplicates. Later changes to the caller's set do not reach
                // this copy.
                this.cSourcePaths = new LinkedHashSet<String>();
                this.cSourcePaths.addAll(cSourcePaths);
            }
            if(cppSourcePaths != null && cppSourcePaths.size() != 0)
            {
                this.cppSourcePaths = new LinkedHashSet<String>();
                this.cppSourcePaths.addAll(cppSourcePaths);
            }
            if(includePaths != null && includePaths.size() != 0)
            {
                this.includePaths = new LinkedHashSet<String>();
                this.includePaths.addAll(includePaths);
            }
            if(asmSourcePaths != null && asmSourcePaths.size() != 0)
            {
                this.asmSourcePaths = new LinkedHashSet<String>();
                this.asmSourcePaths.addAll(asmSourcePaths);
            }
        }

        public int compareTo(Object o)
        {
            SourcesVariable var = (SourcesVariable)o;
            if(this.varPrefix != null && var.varPrefix != null)
            {
                // Ordering is by prefix, with the same null handling as MakeVariable.compareTo.
                return this.varPrefix.compareTo(var.varPrefix);
            }
            else if(var == this)
            {
                return 0;
            }

            return -1;
        }
    }

    /**
     * Keyed by varPrefix. The TreeMap makes the exporter emit components alphabetically, so
     * "DRIVER" comes before "HAL".
     */
    private final SortedMap<String, SourcesVariable> srcVariables  = new TreeMap<String, SourcesVariable>();

    /**
     * Returned by getMakeVariables and written in the tools section.
     */
    private final SortedMap<String, MakeVariable> toolVariables  = new TreeMap<String, MakeVariable>();
    private final SortedMap<String, MakeVariable> prePostVariables  = new TreeMap<String, MakeVariable>();
    private final SortedMap<String, MakeVariable> flagVariables  = new TreeMap<String, MakeVariable>();

    /**
     * Read by the exporter, which converts it to a path relative to the generation directory.
     */
    private String bspSettingsFilename;

    /**
     * When set, the exporter writes it as SOPC_FILE as stored.
     */
    private String bspSopcFilename;

    public PrivateMakefileDataSet() {
    }

    public void addModuleSources(String varPrefix,
                                 String bspSubDirectory,
                                 Set<String> cSourcePaths,
                                 Set<String> cppSourcePaths,
                                 Set<String> includePaths,
                                 Set<String> asmSourcePaths)
    {
        // The sets are copied before the key check, so the copy is built even when the entry is
        // then discarded.
        SourcesVariable sourceVariable = new SourcesVariable(
                                                                varPrefix, bspSubDirectory,
                                                                cSourcePaths, cppSourcePaths, includePaths,
                                                                asmSourcePaths);
        // A null or already-registered prefix is ignored without error, so the first registration
        // wins. Adding "HAL" twice keeps the first set of paths.
        if((varPrefix != null) && !srcVariables.containsKey(varPrefix))
        {
            srcVariables.put(varPrefix, sourceVariable);
        }
    }

    public void addToolVariable(String name, String value, String description)
    {
        final MakeVariable var = new MakeVariable(value, description);
        // Unlike addModuleSources, a null name or a repeated name throws RuntimeException. For a
        // null name the message ends in "null".
        if((name != null) && !toolVariables.containsKey(name))
        {
            toolVariables.put(name, var);
        }
        else
        {
            throw new RuntimeException("Duplicate definition of makefile variable " + name);
        }
    }

    public void addPrePostVariable(String name, String value, String description)
    {
        final MakeVariable var = new MakeVariable(value, description);
        // Same duplicate and null rule as addToolVariable, applied to the pre/post map only, so
        // the same name may also exist in the other maps.
        if((name != null) && !prePostVariables.containsKey(name))
        {
            prePostVariables.put(name, var);
        }
        else
        {
            throw new RuntimeException("Duplicate definition of makefile variable " + name);
        }
    }

    public void addFlagVariable(String name, String value, String description)
    {
        final MakeVariable var = new MakeVariable(value, description);
        // Same rule again, checked only against the flag map.
        if((name != null) && !flagVariables.containsKey(name))
        {
            flagVariables.put(name, var);
        }
        else
        {
            throw new RuntimeException("Duplicate definition of makefile variable " + name);
        }
    }


    public Map<String, SourcesVariable> getSrcVariables()
    {
        // A read-only view, not a copy, so entries added later are visible through it, and callers
        // cannot modify the map through it.
        return Collections.unmodifiableMap(this.srcVariables);
    }

    public Map<String, MakeVariable> getMakeVariables()
    {
        return Collections.unmodifiableMap(this.toolVariables);
    }

    public Map<String, MakeVariable> getPrePostVariables()
    {
        return Collections.unmodifiableMap(this.prePostVariables);
    }

    public Map<String, MakeVariable> getFlagVariables()
    {
        return Collections.unmodifiableMap(this.flagVariables);
    }

    public void setBspSettingsFilename(String filename)
    {
        this.bspSettingsFilename = filename;
    }

    public String getBspSettingsFilename()
    {
        return this.bspSettingsFilename;
    }

    public void setBspSopcFilename(String filename)
    {
        this.bspSopcFilename = filename;
    }

    public String getBspSopcFilename()
    {
        return this.bspSopcFilename;
    }
}
