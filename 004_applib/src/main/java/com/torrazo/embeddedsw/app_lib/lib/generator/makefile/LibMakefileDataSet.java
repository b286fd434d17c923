/*
 * Holds the inputs for a library makefile: known library variables seeded by setDefaultSettings,
 * extra variables, source-directory variables, and sorted sets of sources, library directories and
 * include directories. Sorted maps and sets keep iteration order alphabetical, so anything built
 * from them comes out in the same order each run. Most getters return read-only views, yet the
 * setters store the caller's collection itself, so later changes the caller makes to that
 * collection show through here.
 */
package com.torrazo.embeddedsw.app_lib.lib.generator.makefile;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

public class LibMakefileDataSet
{
    // The known library makefile variables
    private final SortedMap<String, String> libVariables = new TreeMap<String, String>();
    // Any other variables
    private final SortedMap<String, String> extraVariables = new TreeMap<String, String>();
    // Variables describing source directories
    private SortedMap<String, String> srcDirVariables = new TreeMap<String, String>();
    // source files
    private SortedSet<String> cSources = new TreeSet<String>();
    private SortedSet<String> cxxSources = new TreeSet<String>();
    private SortedSet<String> asmSources = new TreeSet<String>();

    /**
     * A second group of source sets, set and read separately from cSources, cxxSources and
     * asmSources.
     */
    private SortedSet<String> sourceDirCSources = new TreeSet<String>();
    private SortedSet<String> sourceDirCxxSources = new TreeSet<String>();
    private SortedSet<String> sourceDirAsmSources = new TreeSet<String>();
    private SortedSet<String> useLibDirs = new TreeSet<String>();
    // public include directories
    private SortedSet<String> publicIncDirs = new TreeSet<String>();

    private SortedSet<String> sourceDirIncSources = new TreeSet<String>();

    // include directories
    private Set<String> incPathVars = new TreeSet<String>();

    /**
     * Read-only view: callers see later changes but cannot modify; if a setter was given null,
     * this call throws NullPointerException, as Collections.unmodifiableSet rejects null.
     */
    public Set<String> getCSources()
    {
        return Collections.unmodifiableSet(cSources);
    }

    public Set<String> getCXXSources()
    {
        return Collections.unmodifiableSet(cxxSources);
    }

    public Set<String> getASMSources()
    {
        return Collections.unmodifiableSet(asmSources);
    }

    public Set<String> getUseLibDirs()
    {
        return Collections.unmodifiableSet(useLibDirs);
    }

    public Set<String> getPublicIncDirs()
    {
        return Collections.unmodifiableSet(publicIncDirs);
    }

    public Set<String> getSourceDirCSources()
    {
        return Collections.unmodifiableSet(sourceDirCSources);
    }

    public Set<String> getSourceDirCxxSources()
    {
        return Collections.unmodifiableSet(sourceDirCxxSources);
    }

    public Set<String> getSourceDirAsmSources()
    {
        return Collections.unmodifiableSet(sourceDirAsmSources);
    }

    /**
     * Stores the given set itself, not a copy, so the caller keeps write access through its own
     * reference.
     */
    public void setSourceDirAsmSources(final SortedSet<String> sourceDirAsmSources)
    {
        this.sourceDirAsmSources = sourceDirAsmSources;
    }

    public void setSourceDirCSources(final SortedSet<String> sourceDirCSources)
    {
        this.sourceDirCSources = sourceDirCSources;
    }

    public void setSourceDirCxxSources(final SortedSet<String> sourceDirCxxSources)
    {
        this.sourceDirCxxSources = sourceDirCxxSources;
    }

    public void setCSources(final SortedSet<String> cSources)
    {
        this.cSources = cSources;
    }

    public void setCXXSources(final SortedSet<String> cxxSources)
    {
        this.cxxSources = cxxSources;
    }

    public void setASMSources(final SortedSet<String> asmSources)
    {
        this.asmSources = asmSources;
    }

    public void setUseLibDirs(final SortedSet<String> publicLibDirs)
    {
        this.useLibDirs = publicLibDirs;
    }

    public void setPublicIncDirs(final SortedSet<String> publicIncDirs)
    {
        this.publicIncDirs = publicIncDirs;
    }

    public Map<String, String> getLibVariables()
    {
        return Collections.unmodifiableMap(libVariables);
    }

    public void addLibVariable(final String name, final String value)
    {
        // Overwrites any earlier value for the same name; a null name throws NullPointerException
        // since the TreeMap uses natural ordering.
        libVariables.put(name, value);
    }

    public Map<String, String> getExtraVariables()
    {
        return Collections.unmodifiableMap(extraVariables);
    }

    public void addExtraVariable(final String name, final String value)
    {
        extraVariables.put(name, value);
    }

    /*
     * We set up our initial values here. These should make sure all the
     * macros in our makefiles are handled.
     */
    public void setDefaultSettings()
    {
        // Empty strings still define each key, so every variable exists and expands to nothing
        // unless overridden; calling this again resets these keys but leaves any other entries
        // alone.
        libVariables.put("ACTIVE_BUILD_CONFIG", "default");
        libVariables.put("BUILD_CONFIGS", "default");
        libVariables.put("LIB_NAME", "");

        libVariables.put("C_SRCS", "");
        libVariables.put("CXX_SRCS", "");
        libVariables.put("ASM_SRCS", "");

        libVariables.put("LIB_CFLAGS_DEFINED_SYMBOLS", "");

        libVariables.put("LIB_CFLAGS_UNDEFINED_SYMBOLS", "");
        // Default flags give no optimization (-O0), debug information (-g) and common warnings
        // (-Wall); LIB_ARCHIVER_FLAGS defaults to "-src".
        libVariables.put("LIB_CFLAGS_OPTIMIZATION", "-O0");
        libVariables.put("LIB_CFLAGS_DEBUG_LEVEL", "-g");

        libVariables.put("LIB_CFLAGS_WARNINGS", "-Wall");
        libVariables.put("LIB_CFLAGS_USER_FLAGS", "");
        libVariables.put("LIB_ASFLAGS_USER", "");
        libVariables.put("LIB_ARCHIVER_FLAGS", "-src");
        libVariables.put("LIB_INCLUDE_DIRS", "");

        libVariables.put("BUILD_PRE_PROCESS", "");
        libVariables.put("BUILD_POST_PROCESS", "");

        libVariables.put("BSP_ROOT_DIR", "");
    }

    public Map<String, String> getSrcDirVariables()
    {
        return Collections.unmodifiableMap(srcDirVariables);
    }

    public void addSrcDirVariable(final String name, final String value)
    {
        // A value containing a space is logged as severe but still stored, so the log entry is the
        // only sign of the problem.
        if (value.indexOf(' ') != -1)
        {
            LoggingModelUtils.logStatus(
                    Level.SEVERE,
                    Messages.NO_SPACES, value);
        }
        srcDirVariables.put(name, value);
    }

    public void setSrcDirVariables(final SortedMap<String, String> srcDirVariables)
    {
        // Replaces the map with the caller's own; later addSrcDirVariable calls then write into
        // that caller-owned map.
        this.srcDirVariables = srcDirVariables;
    }

    public SortedSet<String> getSourceDirIncSources()
    {
        // Unlike most getters here, returns the live set, so callers can modify it directly.
        return sourceDirIncSources;
    }

    public void setSourceDirIncSources(final SortedSet<String> sourceDirIncSources)
    {
        this.sourceDirIncSources = sourceDirIncSources;
    }

    public Set<String> getIncPathVars()
    {
        // Returns the live set stored by setIncDirVariables, without a read-only wrapper.
        return incPathVars;
    }

    public void setIncDirVariables(final Set<String> incPathVars)
    {
        // Stores the caller's set itself, so changes made through either reference are shared.
        this.incPathVars = incPathVars;
    }
}
