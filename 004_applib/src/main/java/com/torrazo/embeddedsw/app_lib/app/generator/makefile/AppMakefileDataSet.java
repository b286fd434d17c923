/*
 * Holds the variables, source lists and flags of an application makefile so they can be rendered
 * as text later. Named values live in sorted maps, and putting a name that is already present
 * replaces its value. Source and directory lists live in sets, and most of their getters return
 * read-only views. setDefaultSettings seeds the standard makefile variables, and callers then add
 * or override entries before export.
 */
package com.torrazo.embeddedsw.app_lib.app.generator.makefile;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Represents the content of an application makefile in data form instead of as raw text.
 */
public class AppMakefileDataSet {

    private final SortedMap<String, String> appVariables = new TreeMap<String, String>();
    /**
     * Free-form name/value pairs that the exporter writes, in key order, after the standard
     * sections.
     */
    private final SortedMap<String, String> extraVariables = new TreeMap<String, String>();
    private SortedMap<String, String> srcDirVariables = new TreeMap<String, String>();
    /**
     * A HashSet, so unlike the other lists its iteration order is unspecified, and the exporter
     * merges its entries into APP_INCLUDE_DIRS in that order.
     */
    private Set<String> incDirVariables = new HashSet<String>();
    /**
     * The default TreeSets keep file names in natural string order and hold a repeated name only
     * once.
     */
    private SortedSet<String> cSources = new TreeSet<String>();
    private SortedSet<String> cxxSources = new TreeSet<String>();
    private SortedSet<String> asmSources = new TreeSet<String>();
    private SortedSet<String> sourceDirCSources = new TreeSet<String>();
    private SortedSet<String> sourceDirCxxSources = new TreeSet<String>();
    private SortedSet<String> sourceDirAsmSources = new TreeSet<String>();
    private SortedSet<String> useLibDirs = new TreeSet<String>();
    private SortedSet<String> sourceDirIncSources = new TreeSet<String>();

    /**
     * When true, the exporter ends the makefile with the C2H lines and an include of the
     * CHAC_RULES_PATH app variable.
     */
    private boolean enableC2H = false;

    public Set<String> getCSources() {
        // Returns a read-only view of the current set, not a copy, so it reflects later changes to
        // that same set object; a null installed by a setter makes this throw
        // NullPointerException.
        return Collections.unmodifiableSet(cSources);
    }

    public Set<String> getCXXSources() {
        return Collections.unmodifiableSet(cxxSources);
    }

    public Set<String> getASMSources() {
        return Collections.unmodifiableSet(asmSources);
    }

    public Set<String> getUseLibDirs() {
        return Collections.unmodifiableSet(useLibDirs);
    }

    public Set<String> getSourceDirCSources() {
        return Collections.unmodifiableSet(sourceDirCSources);
    }

    public Set<String> getSourceDirCxxSources() {
        return Collections.unmodifiableSet(sourceDirCxxSources);
    }

    public Set<String> getSourceDirAsmSources() {
        return Collections.unmodifiableSet(sourceDirAsmSources);
    }

    public void setSourceDirIncSources(SortedSet<String> sourceDirIncSources) {
        // Keeps the caller's set itself, so the caller can still change what gets exported.
        this.sourceDirIncSources = sourceDirIncSources;
    }

    public Set<String> getSourceDirIncSources() {
        return Collections.unmodifiableSet(sourceDirIncSources);
    }

    public void setSourceDirAsmSources(SortedSet<String> sourceDirAsmSources) {
        this.sourceDirAsmSources = sourceDirAsmSources;
    }

    public void setSourceDirCSources(SortedSet<String> sourceDirCSources) {
        this.sourceDirCSources = sourceDirCSources;
    }

    public void setSourceDirCxxSources(SortedSet<String> sourceDirCxxSources) {
        this.sourceDirCxxSources = sourceDirCxxSources;
    }

    public void setCSources(SortedSet<String> cSources) {
        this.cSources = cSources;
    }

    public void setCXXSources(SortedSet<String> cxxSources) {
        this.cxxSources = cxxSources;
    }

    public void setASMSources(SortedSet<String> asmSources) {
        this.asmSources = asmSources;
    }

    public void setUseLibDirs(SortedSet<String> publicLibDirs) {
        this.useLibDirs = publicLibDirs;
    }

    public Map<String, String> getAppVariables() {
        return Collections.unmodifiableMap(appVariables);
    }

    /**
     * A name already present is replaced, so calling this after setDefaultSettings overrides a
     * default.
     */
    public void addAppVariable(String name, String value) {
        appVariables.put(name, value);
    }

    public Map<String, String> getExtraVariables() {
        return Collections.unmodifiableMap(extraVariables);
    }

    public void addExtraVariable(String name, String value) {
        extraVariables.put(name, value);
    }

    /**
     * Only these keys are put, so entries under other names survive while earlier values under
     * these names are overwritten; the exporter writes each empty value as "NAME :=".
     */
    public void setDefaultSettings() {

        // NON-EDITABLE
        appVariables.put("ACTIVE_BUILD_CONFIG", "default");
        appVariables.put("BUILD_CONFIGS", "default");

        // EDITABLE
        appVariables.put("BSP_ROOT_DIR", "");
        appVariables.put("ELF", "");
        appVariables.put("APP_CFLAGS_DEFINED_SYMBOLS", "");
        appVariables.put("APP_CFLAGS_UNDEFINED_SYMBOLS", "");
        appVariables.put("APP_CFLAGS_OPTIMIZATION", "-O0");
        appVariables.put("APP_CFLAGS_DEBUG_LEVEL", "-g");
        appVariables.put("APP_CFLAGS_WARNINGS", "-Wall");
        appVariables.put("APP_CFLAGS_USER_FLAGS", "");
        appVariables.put("APP_ASFLAGS_USER", "");
        appVariables.put("APP_INCLUDE_DIRS", "");
        appVariables.put("APP_LIBRARY_DIRS", "");
        appVariables.put("APP_LIBRARY_NAMES", "");
        appVariables.put("BUILD_PRE_PROCESS", "");
        appVariables.put("BUILD_POST_PROCESS", "");

    }

    public boolean isEnableC2H() {
        return enableC2H;
    }

    public void setEnableC2H(boolean enableC2H) {
        this.enableC2H = enableC2H;
    }

    public Map<String, String> getSrcDirVariables() {
        return Collections.unmodifiableMap(srcDirVariables);
    }

    public void addSrcDirVariable(String name, String value) {
        // A value containing a space only logs a SEVERE status and is still stored below; a null
        // value throws NullPointerException here.
        if (value.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SPACES, new Object[]{value});
        }
        srcDirVariables.put(name, value);
    }

    public void setSrcDirVariables(SortedMap<String, String> srcDirVariables) {
        this.srcDirVariables = srcDirVariables;
    }

    public void setIncDirVariables(Set<String> incPathVars) {
        this.incDirVariables = incPathVars;
    }

    /**
     * Unlike the other getters, returns the set itself, so changes made through the result change
     * the data set.
     */
    public Set<String> getIncDirVariables() {
        return incDirVariables;
    }
}
