/*
 * Holds an element's name, version and raw assignments, copied from an ElementReport. On first
 * query it sorts those assignments by namespace prefix into three insertion-ordered maps that back
 * CMacros, Configuration and MemoryInfo views. Typed getters check that a value is present and
 * then convert it by the requested class. They throw ErrorLogException when a required value is
 * missing or the class is not supported. The maps are filled once and lazily, so assignments must
 * be set, through create or init, before any view or typed getter is used.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogMessages;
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

import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcElement
{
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

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public List<SopcAssignment> getAssignments()
    {
        return assignments;
    }

    public static SopcElement create( ElementReport er )
    {
        SopcElement element = new SopcElement();
        element.init( er );
        return element;

    }

    /**
     * Sets name and version before building the assignment list; it is protected, so subclasses
     * can run the same setup.
     */
    protected void init( ElementReport er )
    {
        name = er.getName();
        version = er.getVersion();
        addAssignments( er );
    }

    private void addAssignments( ElementReport er )
    {
        // The list is always non-null after init, and empty when the report has no assignments.
        assignments = new ArrayList<SopcAssignment>();
        if (er.getAssignments() == null)
        {
            return;
        }
        for( AssignmentReport ar : er.getAssignments() )
        {
            SopcAssignment assignment = SopcAssignment.create( ar );
            assignments.add( assignment );
        }
    }

    // -------------- Assignments ---------------------------
    private boolean assignmentsInitialized = false;
    
    /**
     * Keys are full assignment names including the prefix, such as embeddedsw.CMacro.FOO, and
     * insertion order follows the assignment list.
     */
    private Map<String, String> cMacroAssignments = new LinkedHashMap<String, String>();
    private Map<String, String> configurationAssignments = new LinkedHashMap<String, String>();
    private Map<String, String> memoryInfoAssignments = new LinkedHashMap<String, String>();

    public Map<String, String> getCMacroAssignments()
    {
        ensureAssignmentsInitialized();
        return cMacroAssignments;
    }

    public boolean isMemoryInfoPresent()
    {
        ensureAssignmentsInitialized();
        return !memoryInfoAssignments.isEmpty();
    }


    /**
     * Field initializers run in textual order, so the three maps already exist here;
     * ensureAssignmentsInitialized later fills these same map objects and never replaces them.
     */
    private CMacros cMacros = new CMacros( cMacroAssignments );
    private Configuration configuration = new Configuration( configurationAssignments );
    private MemoryInfo memoryInfo = new MemoryInfo( memoryInfoAssignments );

    public CMacros getCMacros()
    {
        ensureAssignmentsInitialized();
        return cMacros;
    }

    public Configuration getConfiguration()
    {
        ensureAssignmentsInitialized();
        return configuration;
    }

    public MemoryInfo getMemoryInfo()
    {
        ensureAssignmentsInitialized();
        return memoryInfo;
    }
    
    /**
     * The flag is set before the scan, so later calls never rescan, even if assignments has
     * changed since the first call.
     */
    private void ensureAssignmentsInitialized()
    {
        if (assignmentsInitialized)
        {
            return;
        }
        assignmentsInitialized = true;
        for( SopcAssignment assignment : assignments )
        {
            String assignmentName = assignment.getName();
            // A null value is stored as an empty string, so null values do not reach the maps.
            String assignmentValue = (assignment.getValue() == null) ? "" : assignment.getValue();
            
            // The prefix runs through the last dot. For example, embeddedsw.CMacro.FREQ has its
            // last dot at index 17, giving the prefix embeddedsw.CMacro. Names without a dot are
            // skipped.
            int lastDotIndex = assignmentName.lastIndexOf( '.' );
            if (lastDotIndex != -1)
            {
                String prefix = assignmentName.substring( 0, lastDotIndex+1 );
                
                Map<String, String> namespaceAssignments = null;
                
                if (prefix.equals( "embeddedsw.CMacro." ))
                {
                    namespaceAssignments = cMacroAssignments;
                }
                else if (prefix.equals( "embeddedsw.configuration." ))
                {
                    namespaceAssignments = configurationAssignments;
                }
                else if (prefix.equals( "embeddedsw.memoryInfo." ))
                {
                    namespaceAssignments = memoryInfoAssignments;
                }

                // Any other prefix is dropped, including deeper names like embeddedsw.CMacro.A.B,
                // whose prefix ends in A. A duplicate name keeps the later value.
                if (namespaceAssignments != null)
                {
                    namespaceAssignments.put( assignmentName, assignmentValue );
                }
            }
        }
        
        // Values are kept as strings and converted lazily, as needed.
    }
    
    /**
     * Presence is tested with getMacro before conversion, so a missing macro returns null instead
     * of reaching cMacroToClass.
     */
    public <T> T getCMacroOrNull(String macroName, Class<T> klazz ) throws ErrorLogException
    {
        if (getCMacros().getMacro( macroName ) == null)
        {
            return null;
        }
        else
        {
            return cMacroToClass( macroName, klazz ); 
        }
    }

    /**
     * A missing macro is reported with both the macro name and this element's name.
     */
    public <T> T getCMacro(String macroName, Class<T> klazz ) throws ErrorLogException
    {
        if (getCMacros().getMacro( macroName ) == null)
        {
            throw new ErrorLogException( LogMessages.MISSING_REQUIRED_C_MACRO, macroName, name );
        }
        else
        {
            return cMacroToClass( macroName, klazz ); 
        }
    }
    
    /**
     * Treats an absent macro as false, so callers cannot tell a missing macro from one set to
     * false.
     */
    public boolean getOptionalBooleanCMacro( String macroName )
    {
        Boolean ret = getCMacros().getOptionalBoolean( macroName );
        if (ret == null)
        {
            return false;
        }
        else
        {
            return ret;
        }
    }

    /**
     * The branch is chosen by exact class identity, so primitive class objects like boolean.class
     * fall through to the error. Only Boolean, Integer, Long and String (unquoted) are supported
     * for C macros.
     */
    @SuppressWarnings("unchecked")
    private <T> T cMacroToClass (String macroName, Class<T> klazz) throws ErrorLogException
    {
        T ret = null;
        if (klazz == Boolean.class)
        {
            ret = (T)getCMacros().getBoolean( macroName );
        }
        else if (klazz == Integer.class)
        {
            ret = (T)getCMacros().getInteger( macroName );
        }
        else if (klazz == Long.class)
        {
            ret = (T)getCMacros().getLong( macroName );
        }
        else if (klazz == String.class)
        {
            ret = (T)getCMacros().getUnquotedString( macroName );
        }
        else
        {
            throw new ErrorLogException( LogMessages.CANT_CONVERT_C_MACRO, macroName, name, klazz.getName() );
        }
        return ret;
    }

    /**
     * Presence is tested through getString, so any stored value, even an empty one, counts as
     * present.
     */
    public <T> T getConfigurationOrNull(String configName, Class<T> klazz ) throws ErrorLogException
    {
        if (getConfiguration().getString( configName ) == null)
        {
            return null;
        }
        else
        {
            return configurationToClass( configName, klazz ); 
        }
    }

    public <T> T getConfiguration(String configName, Class<T> klazz ) throws ErrorLogException
    {
        if (getConfiguration().getString( configName ) == null)
        {
            throw new ErrorLogException( LogMessages.MISSING_REQUIRED_CONFIGURATION, configName, name );
        }
        else
        {
            return configurationToClass( configName, klazz ); 
        }
    }
    
    /**
     * Unlike the C macro version, this reads getBoolean directly and maps a null result to false.
     */
    public boolean getOptionalBooleanConfiguration( String macroName )
    {
        Boolean ret = getConfiguration().getBoolean( macroName );
        if (ret == null)
        {
            return false;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Supports BigInteger, Float and Double beyond the C macro set. A String is returned as
     * stored, without unquoting.
     */
    @SuppressWarnings("unchecked")
    private <T> T configurationToClass (String configName, Class<T> klazz) throws ErrorLogException
    {
        T ret = null;
        if (klazz == Boolean.class)
        {
            ret = (T)getConfiguration().getBoolean( configName );
        }
        else if (klazz == Integer.class)
        {
            ret = (T)getConfiguration().getInteger( configName );
        }
        else if (klazz == Long.class)
        {
            ret = (T)getConfiguration().getLong( configName );
        }
        else if (klazz == String.class)
        {
            ret = (T)getConfiguration().getString( configName );
        }
        else if (klazz == BigInteger.class)
        {
            ret = (T)getConfiguration().getBigInteger( configName );
        }
        else if (klazz == Float.class)
        {
            ret = (T)getConfiguration().getFloat( configName );
        }
        else if (klazz == Double.class)
        {
            ret = (T)getConfiguration().getDouble( configName );
        }
        else
        {
            throw new ErrorLogException( LogMessages.CANT_CONVERT_CONFIGURATION, configName, name, klazz.getName() );
        }
        return ret;
    }
    
    
}
