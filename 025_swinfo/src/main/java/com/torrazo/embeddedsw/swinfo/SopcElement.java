/*
 * Holds one element instance with its name, version, kind and raw assignments taken from an
 * ElementReport. On first access the assignments are sorted by name prefix into C macro,
 * configuration and memory-info maps. The CMacros, Configuration and MemoryInfo wrappers read
 * those maps, and typed getters turn their entries into Boolean, Integer, Long, String and more.
 * Each required getter logs a missing or unconvertible entry at SEVERE level instead of throwing.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.embeddedsw.CMacros;
import com.torrazo.sopcmodel.embeddedsw.Configuration;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;
import com.torrazo.sopcreport.AssignmentReport;
import com.torrazo.sopcreport.ElementReport;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcElement {

	@XMLItemDescription("Instance name")
	@XMLElementName("name")
	public String name;

	@XMLItemDescription("SOPC Builder version number")
	@XMLElementName("version")
	public String version;

	@XMLItemDescription("SOPC Builder assignments")
	@XMLElementName("assignment")
	@XMLElementListType(SopcAssignment.class)
	public List<SopcAssignment> assignments;

	/**
	 * Private but still annotated for XML, and readable only through getKind.
	 */
	@XMLItemDescription("SOPC Builder kind")
	@XMLElementName("kind")
	private String kind;

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getKind() {
		return kind;
	}

	public List<SopcAssignment> getAssignments() {
		return assignments;
	}

	public static SopcElement create(final ElementReport er)
	{
		final SopcElement e = new SopcElement();
		e.init(er);

		return e;
	}

	protected void init(final ElementReport er)
	{
		this.name = er.getName();
		this.version = er.getVersion();
		this.kind = er.getKind();
		addAssignments(er);
	}

	/**
	 * Always leaves assignments as a non-null list, empty when the report has none.
	 */
	private void addAssignments(final ElementReport er)
	{

		this.assignments = new ArrayList<SopcAssignment>();

		if (er.getAssignments() == null)
			return;

		for (final AssignmentReport ar : er.getAssignments())
		{
			final SopcAssignment a = SopcAssignment.create(ar);
			this.assignments.add(a);
		}
	}

	/**
	 * The three maps are filled once by ensureAssignmentsInitialized; LinkedHashMap keeps each map
	 * in the order the assignments appeared.
	 */
	private boolean assignmentsInitialized = false;
	private Map<String, String> cMacroAssignments = new LinkedHashMap<String, String>();
	private Map<String, String> configurationAssignments = new LinkedHashMap<String, String>();
	private Map<String, String> memoryInfoAssignments = new LinkedHashMap<String, String>();

	public Map<String, String> getCMacroAssignments()
	{
		ensureAssignmentsInitialized();
		return cMacroAssignments;
	}

	public boolean isMemoryInfoPresent() {
		ensureAssignmentsInitialized();
		return (!memoryInfoAssignments.isEmpty());
	}

	/**
	 * These wrappers are built over the map objects declared just above, so entries added later by
	 * ensureAssignmentsInitialized are visible to them. Moving these lines above the map fields
	 * would pass null maps.
	 */
	private CMacros cMacros = new CMacros(cMacroAssignments);
	private Configuration configuration = new Configuration(configurationAssignments);
	private MemoryInfo memoryInfo = new MemoryInfo(memoryInfoAssignments);

	public CMacros getCMacros() {
		ensureAssignmentsInitialized();
		return cMacros;
	}

	public Configuration getConfiguration() {
		ensureAssignmentsInitialized();
		return configuration;
	}

	public MemoryInfo getMemoryInfo() {
		ensureAssignmentsInitialized();
		return memoryInfo;
	}

	// Sorts the assignments into their namespace maps on first use
	private void ensureAssignmentsInitialized()
	{
		// The flag is set before the loop, so a second call never adds entries twice.
		if (assignmentsInitialized)
			return;
		assignmentsInitialized = true;

		// Relies on init having set assignments; it is not set by this class any other way.
		for (final SopcAssignment a : assignments)
		{
			final String assignmentName = a.getName();

			// Don't allow null ever for value
			final String assignmentValue = (a.getValue() == null ? "" : a.getValue());

			// Names without a dot are skipped. The prefix keeps the last dot, so
			// "embeddedsw.CMacro.FOO" gives the prefix "embeddedsw.CMacro." and lands in the C
			// macro map under its full name. "embeddedsw.configuration.a.b" gives
			// "embeddedsw.configuration.a." and matches none of the exact prefixes.
			final int lastDotIndex = assignmentName.lastIndexOf('.');
			if (lastDotIndex != -1)
			{
			    final String prefix = assignmentName.substring(0, lastDotIndex+1);

			    Map<String, String> namespaceAssignments = null;
			    if (prefix.equals("embeddedsw.CMacro."))
			    {
				    namespaceAssignments = cMacroAssignments;
			    }
			    else if (prefix.equals("embeddedsw.configuration."))
			    {
				    namespaceAssignments = configurationAssignments;
			    }
			    else if (prefix.equals("embeddedsw.memoryInfo."))
			    {
				    namespaceAssignments = memoryInfoAssignments;
			    }
			    // Postgeneration simulation assignments also count as memory info
			    else if (prefix.matches("postgeneration.simulation..*"))
			    {
				    namespaceAssignments = memoryInfoAssignments;
			    }

			    // Assignments whose prefix matches none of the namespaces are dropped from all
			    // three maps but stay in the assignments list.
			    if (namespaceAssignments != null)
				namespaceAssignments.put(assignmentName, assignmentValue);
			}
		}
	}

	// Three modes of C Macro access:
	// (1) Optional (may not exist since assignment IS NOT ALWAYS present)
	// (2) Required (must exist, a missing one is logged)
	// (3) Boolean Optional (pretty much a shortcut to #1)

	public <T> T getCMacroOrNull(final String macroName, final Class<T> klazz) {
	    // A missing macro returns null without logging; only an existing macro is converted.
	    if (getCMacros().getMacro(macroName) == null)
		return null;

	    return cMacroToClass(macroName, klazz);
	}

	/**
	 * Logs a missing macro but still attempts the conversion, returning whatever cMacroToClass
	 * gives for an absent name.
	 */
	public <T> T getCMacro(final String macroName, final Class<T> klazz) {

	    if (getCMacros().getMacro(macroName) == null)
	    {
	        LoggingModelUtils.logStatus(Level.SEVERE,
	            Messages.MISSING_REQUIRED_C_MACRO,
	            new Object[] {macroName, name});
	    }

	    return cMacroToClass(macroName, klazz);
	}

	/**
	 * A missing or non-boolean value, for which getOptionalBoolean returns null, counts as false.
	 */
	public boolean getOptionalBooleanCMacro(final String macroName) {

	    final Boolean ret = getCMacros().getOptionalBoolean(macroName);
	    if (ret == null)
		return false;
	    return ret;
	}

	@SuppressWarnings("unchecked")
	private <T> T cMacroToClass(final String macroName, final Class<T> klazz)
	{
	    T ret = null;
	    // Only Boolean, Integer, Long and String are supported; any other class logs an error and
	    // returns null.
	    if (klazz == Boolean.class) ret = (T) getCMacros().getBoolean(macroName);
	    else if (klazz == Integer.class) ret = (T) getCMacros().getInteger(macroName);
	    else if (klazz == Long.class) ret = (T) getCMacros().getLong(macroName);
	    else if (klazz == String.class) ret = (T) getCMacros().getUnquotedString(macroName);
	    else
	    {
            LoggingModelUtils.logStatus(Level.SEVERE,
                Messages.CANT_CONVERT_C_MACRO,
                new Object[] {macroName, name, klazz.getName()});
	    }
	    return ret;
	}

	// Three modes of Configuration access:
	// (1) Optional (may not exist since assignment IS NOT ALWAYS present)
	// (2) Required (must exist, a missing one is logged)
	// (3) Boolean Optional (pretty much a shortcut to #1)

	public <T> T getConfigurationOrNull(final String configName, final Class<T> klazz) {
	    // Presence is judged by the string form; an existing entry that fails conversion still
	    // reaches configurationToClass.
	    if (getConfiguration().getString(configName) == null)
		return null;

	    return configurationToClass(configName, klazz);
	}

	public <T> T getConfiguration(final String configName, final Class<T> klazz) {

	    if (getConfiguration().getString(configName) == null)
	    {
	        LoggingModelUtils.logStatus(Level.SEVERE,
	            Messages.MISSING_REQUIRED_CONFIGURATION,
	            new Object[] {configName, name});
	    }

	    return configurationToClass(configName, klazz);
	}

	/**
	 * A null result from getBoolean, for an absent or unparsed entry, becomes false.
	 * SopcConnectedDevice relies on this for its is*Device queries.
	 */
	public boolean getOptionalBooleanConfiguration(final String configName) {

	    final Boolean ret = getConfiguration().getBoolean(configName);
	    if (ret == null)
		return false;
	    return ret;
	}

	@SuppressWarnings("unchecked")
	private <T> T configurationToClass(final String configName, final Class<T> klazz)
	{
	    T ret = null;
	    // Supports Boolean, Integer, Long, String, BigInteger, Float and Double; any other class
	    // logs an error and yields null.
	    if (klazz == Boolean.class) ret = (T) getConfiguration().getBoolean(configName);
	    else if (klazz == Integer.class) ret = (T) getConfiguration().getInteger(configName);
	    else if (klazz == Long.class) ret = (T) getConfiguration().getLong(configName);
	    else if (klazz == String.class) ret = (T) getConfiguration().getString(configName);
	    else if (klazz == BigInteger.class) ret = (T) getConfiguration().getBigInteger(configName);
	    else if (klazz == Float.class) ret = (T) getConfiguration().getFloat(configName);
	    else if (klazz == Double.class) ret = (T) getConfiguration().getDouble(configName);
	    else
	    {
            LoggingModelUtils.logStatus(Level.SEVERE,
                Messages.CANT_CONVERT_CONFIGURATION,
                new Object[] {configName, name, klazz.getName()});
	    }
	    return ret;
	}
}
