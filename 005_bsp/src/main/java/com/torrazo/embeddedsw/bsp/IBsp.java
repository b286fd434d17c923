package com.torrazo.embeddedsw.bsp;

import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXGenerator;
import com.torrazo.embeddedsw.bsp.settings.IEmbeddedSoftwareSettings;
import com.torrazo.embeddedsw.bsp.settings.XmlBeanSettingsImporter;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlException;

/**
 * Interface to the abstract Bsp class.
 */
public interface IBsp extends IElement, IEmbeddedSoftwareSettings
{
	/**
	 * The three default markers are the same string "default", so the value alone cannot tell
	 * which default was meant.
	 */
	public static final String DEFAULT_CPU = "default";
	public static final String DEFAULT_JDI = "default";
	public static final String DEFAULT_DRIVER_VERSION = "default";

	public IVersion getVersion();

	public Set<IGenerator> getGenerators();

	/**
	 * Get the generator whose representation class matches the given relation.
	 * Input a class implementing IGenerator
	 * <T extends IGenerator>, return a reference to the registered generator
	 * whose class is exactly equal to T.
	 * @param relation
	 * @return
	 */
	public <T extends IGenerator> IGenerator getGenerator( Class<T> relation );

	/**
	 * The GNU Linker Generator is responsible for generating .ld files (Linker Script).
	 * 
	 * @return The registered LinkerXGenerator.
	 */
	public ILinkerXGenerator getLinkerXGenerator();

	public List<String> getDefaultMemoryRegions();

	public String getOperatingSystem();

	public String getBaseOsType();

	/**
	 * SecurityException is unchecked, so this declaration documents it without forcing callers to
	 * catch it.
	 */
	public void setBspSettingsFile( File settingsFile ) throws SecurityException;

	public File getBspSettingsFile();

	/**
	 * save and load declare XmlException alongside IOException, so callers handle XML errors
	 * separately from I/O failures.
	 */
	public void save() throws IOException, XmlException;

	/**
	 * This has no modifier but is still public, as every interface method is. The same holds for
	 * getBspSopcModule and getlastValid.
	 */
	void load( XmlBeanSettingsImporter importXmlBeanSettings ) throws IOException, XmlException;

	/**
	 * This returns a boxed Boolean, and unboxing it in a condition throws NullPointerException if
	 * an implementation returns null.
	 */
	public Boolean isSetting( String string );

	public Set<SopcModuleWrapper> getBspSopcModules();

	/**
	 * This is declared to throw Exception, so callers must catch or rethrow the broadest checked
	 * type.
	 */
	public void generate( PathConvert destinationDirectory ) throws Exception;

	/**
	 * This overload throws IOException, while the overload taking a TafTclInterpreter declares no
	 * checked exception.
	 */
	public void executeTclScript( String scriptname, String procname, List<String> procargs ) throws IOException;

	public void executeTclCommand( String procname, List<String> procargs );

	public boolean isValid();

	/**
	 * Returns the name of the CPU that the user has selected as the processor
	 * for this BSP. If the SOPC system only has one processor then the user
	 * has no choice - only one CPU is available. <em>Note:<em> this may not return
	 * a valid CPU if the SOPC design was changed and the CPU the user selected
	 * no longer exists.
	 * 
	 * @return The name of the selected CPU.
	 */
	public String getPhysicalCpuName();

	/**
	 * RuntimeException is unchecked; listing it next to IOException only documents it. The same
	 * applies to setCpuArchitecture.
	 */
	public void setPhysicalCpuName( String physicalCpuName ) throws IOException, RuntimeException;

	/**
	 * Returns the CpuArchitecture for the CPU that the user has selected as the
	 * processor for this BSP. Used for determining build flags etc.
	 * 
	 * @return The architecture of the selected CPU.
	 */
	public ICpuArchitecture getCpuArchitecture();

	public void setCpuArchitecture( ICpuArchitecture cpuArchitecture ) throws IOException, RuntimeException;

	/**
	 * This takes a boxed Integer, so a null argument reaches the implementation unless callers
	 * guard it.
	 */
	public void setCpuArchitectureRevision( Integer architectureIntegerRevision );

	public SopcSystem getSopcSystem();

	/**
	 * Set a new SopcSystem to the BSP. This will refresh the entity and re-establish
	 * other references that the BSP will require (references to SOPC modules).
	 * @param newSystem
	 */
	public void setSopcSystem( SopcSystem newSystem ) throws Exception;

	/**
	 * Get the path to the sopc system as it was used to create this BSP.
	 * 
	 * @return
	 */
	public String getSopcDesignPath();

	/**
	 * Both path setters declare the broad Exception, so every call site needs a catch or a throws
	 * clause.
	 */
	public void setHpsSettingsPath( String path ) throws Exception;

	public String getHpsSettingsPath();

	public void setSopcDesignPath( String absPath ) throws Exception;

	public SopcModule getCpuModule();

	public SopcMasterGroup getCpuMasterGroup();

	public ICpuInfo getCpuInfo();

	/**
	 * Assigns a driver to the given module, and saves that setting in the BSP.
	 * 
	 * @param moduleName The name of the ToolkitModule that the BSP knows.
	 * @param driverClassName The driver to use for that module.
	 * @param sopcName The name of the Nios module as it was configured in the SOPC.
	 */
	public void setDriver( String sopcName, String moduleName, String driverClassName );

	public String getDisplayName();

	/**
	 * Returns the JDI (or the JDIX) of the CPU. In the case of a JDIX that
	 * validates against the JDI schema, then a dummy JDI file is generated based
	 * on the original JDIX. This is what the BSP needs in order to read the JDI
	 * through the current infrastructure. In the case where there is no file for
	 * the given path, it is assumed it's just the JDI name. The returned BSP file
	 * is the absolute URI / path.
	 * 
	 * @throws IOException If the named BSP file could not be found, or we failed
	 *             to create a JDI File from a JDIX
	 */
	public String getRelativeJdiPath( String bspFilePath ) throws IOException;

	/**
	 * Assigns the relative path to the JDI. There is no absolute Jdi setting. The
	 * JDI is assumed to be in the search path of the BSP and <em>hence</em> only
	 * relative paths are available.
	 */
	public void setJdiLocation( String jdiLocation );

	public String getJdiLocation();

	public void checkWarnings( IMessageLogger messageLogger );

	public SopcModule getModule( String moduleName );

	public ISoftwareElementSupport getSoftwareElementSupport();

	SopcModuleWrapper getBspSopcModule( String sopcModuleName );

	public boolean isRelativePathsToSettingsFileEnabled();

	public void setRelativePathsToSettingsFileEnabled( boolean relativePathsEnabled );

	public PathConvert getLastGeneratedLocation();

	/**
	 * Add the given operating system element to the BSP.  The provider in
	 * the element will be propagated to other entities in the BSP.  Any
	 * existing operating system element will be removed prior to adding the
	 * given element.  Adding a null element will reset the operating system.
	 * 
	 * @param osElement The operating system to add to the BSP or null to remove
	 * the operating system.
	 */
	public void addOsElement( IOsElement osElement );

	public Set<IOsElement> getOsElements();

	/*
	 * This method populates the generators set.
	 */
	public void addGenerators();

	/**
	 * Set the file to be ignored during generation
	 * @param ignored
	 */
	public void setIgnoreFile( String generatorName, String filePath, Boolean ignored );
	
	/**
	 * Is the file to be ignored during generation
	 * @param filePath
	 * @return
	 */
	public boolean isIgnoredFile( String generatorName, String filePath );
	
	/**
	 * Return the set of ignored files to be used in display.
	 * @return
	 */
	public Set<AbstractBsp.IgnoredFile> getIgnoredFiles();
	
	/**
	 * These five getters return primitive boolean, while the two stack getters below return boxed
	 * Boolean.
	 */
	public boolean isAltLoadSettingEnabled();
	public boolean isAltLoadCopyRoDataSettingEnabled();
	public boolean isAltLoadCopyRwDataSettingEnabled();
	public boolean isAltLoadCopyExceptionsSettingEnabled();
	public boolean isAllowCodeAtResetSettingEnabled();
	
	/**
	 * These return boxed Boolean, so check for null, or compare with Boolean.TRUE.equals, before
	 * unboxing.
	 */
	public Boolean isEnableExceptionStackSettingEnabled();
	public Boolean isEnableInterruptStackSettingEnabled();
	
	public boolean isDirty();

	public void setBspVersion(ILibrarian librarian, String bspVersionText);

	public String getBspVersion();

	public void setEnableDefaultBspVersion(boolean enabled);

	public boolean getEnableDefaultBspVersion();

	/**
	 * These overloads run in the given interpreter. Unlike executeTclScript above, the script
	 * variant here declares no IOException.
	 */
	public void executeTclCommand(String procname, List<String> procargs, TafTclInterpreter tafTclInterpreter);
	public void executeTclScript(String scriptname, String procname,
        List<String> procargs, TafTclInterpreter tafTclInterpreter);

	boolean getlastValid();

	/**
	 * Gets the bsp model representing the contents of the settings file.  An empty model
	 * will be created if there is no input settings file. 
	 * 
	 *  @return the model representing the settings file.
	 */
	public ISopcSystemModel getSystemModel();
}
