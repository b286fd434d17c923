package com.torrazo.embeddedsw.bsp;

import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This holds and queries the drivers, software packages and operating system elements of a BSP,
 * and writes them into the settings document.
 */
public interface ISoftwareElementSupport {


	public Set<ISoftwarePackageElement> getSoftwarePackageElements();

	/**
	 * This takes the package name and version as plain strings, while removeSoftwarePackage below
	 * takes the name only.
	 */
	public void addSoftwarePackageElement(String softwarePackageName,
	        String softwareVersion);

	public void removeSoftwarePackage(String softwarePackageName);

	/**
	 * This method will add a driver for the given system module. Throws an
	 * IllegalArgumentException if there is no driver available for the given
	 * system module. The system module has to be one of our known SOPC modules,
	 * else an IllegalArgumentException is thrown.
	 * 
	 * @param sopcModule The SOPC module to add a driver for.
	 * @throws IllegalArgumentException If there is no driver available for the
	 *             module or the module is not one we know about.
	 */
	public void addDriverForBspSopcModule(SopcModule sopcModule);


	/**
	 * The set is named as the non-CPU modules, so pass that set rather than every module in the
	 * system.
	 */
	public void pruneUnusedDrivers(Set<SopcModule> nonCpuModules);

	/**
	 * This writes the elements into a Settings tag supplied by the caller; it does not create or
	 * save the document itself.
	 */
	public void persistSoftwareElements(SettingsDocument.Settings settingsTag);

	/**
	 * The lookup is keyed by SOPC module name, the same key used by getModuleNameToDriverMap.
	 */
	public IDriverElement getDriver(String sopcModuleName);

	/**
	 * Sets the given driver name to the named SOPC module in this system. Throws
	 * an IllegalArgumentException if there is no driver available for the given
	 * system module. The system module has to be one of our known SOPC modules
	 * or the BSP's CPU module, else an IllegalArgumentException is thrown.
	 * 
	 * @param sopcModuleName The SOPC module to add a driver for.
	 * @param driverName The name of the driver new driver for the module.
	 * @param driverRoot The drivers root path
	 * @throws IllegalArgumentException If there is no driver available for the
	 *             module or the module is not one we know about.
	 */
	public void setDriver(SopcModule module, String sopcModuleName,
	        String driverName, String driverRoot);

	/**
	 * This returns a Setting element of the settings schema, keyed by component name.
	 */
	public SettingsDocument.Settings.Setting getComponentSetting(
	        String componentName);

	/**
	 * Returns a Map of string to IDriverEntity. The map's keys are the names of
	 * the SOPC modules and the values will be the name of the driver that is
	 * to be used for that driver. If there is a user-selected driver for a
	 * particular SOPC module name, we pass that value into the map. Else, we
	 * will use the cheapest driver configuration that supports the SOPC module.
	 * 
	 * @return
	 */
	public Map<String, IDriverElement> getModuleNameToDriverMap();

	/**
	 * These are four views over the elements: drivers only, drivers with software packages, all
	 * software elements, and operating system elements.
	 */
	public Set<IDriverElement> getDriverElements();

	public Set<ISoftwarePackageElement> getDriverAndSoftwarePackageElements();

	public Set<IBaseSoftwareElement> getSoftwareElements();

	public Set<IOsElement> getOsSoftwareElements();

	/**
	 * Get the software package that best meets the specified criterion.
	 * 
	 * @param candidates the list of candidates
	 * @return The best element
	 */
	public ISoftwarePackageElement getBestCandidateSoftwarePackage(
	        Collection<? extends ISoftwarePackageElement> candidates);

	/**
	 * Candidate drivers can be listed in two ways: by module, or by driver name and version.
	 */
	public Set<IDriverElement> getCandidateDriversForModule(SopcModule sopcModule);

	public Set<IDriverElement> getCandidateDrivers(String name, String version);

	/**
	 * Get a list of all of the available candidate software packages.  The list
	 * is from all installed software package card.  Updates the Boolean 
	 * userSelectable in each card.
	 * 
	 * @return the list of driver cards created by the card factory. 
	 */
	public Collection<ICatalogCard> getCandidateSoftwarePackagesCards();

	/**
	 * The interrupt API string returned here is the argument taken by isPreemtionSupported and
	 * getDriversSupportingInterruptApi.
	 */
	public String getBspInterruptApi();

	public String getModulePeripheral(SopcModuleWrapper sopcModuleWrapper, String string);

	/**
	 * This returns a boxed Boolean, so guard against null before unboxing.
	 */
	public Boolean isPreemtionSupported(String bspInterruptApi);

	public Collection<IDriverElement> getDriversSupportingInterruptApi(
	        String bspInterruptApi);

	/**
	 * Add to the operating system software elements and all software elements.
	 */
	public void addOsSoftwareElements( IOsElement osSoftwareElement );

	/**
	 * Add to the all software elements.
	 */
	public void addSoftwareElements( IOsElement osSoftwareElement );

	/**
	 * Gets the correct driver that is required for this module based on the current Operating System.
	 * The current Operating System will be needed in order to get the default driver.
	 * The finest granularity driver has been selected based on which bsp APIs are needed.
	 * 
	 * @param sopcName 
	 * @param modModuleName 
	 * @return
	 */
	public IDriverElement getBestCandidateDriver(
	        String sopcName, String modModuleName);

	/**
	 * @return
	 * @deprecated
	 * @see #getBestCandidateSoftwarePackage(Collection)
	 */
	public ISoftwarePackageElement getBestCandidateSoftwarePackage( String sopcModuleName,
	        String swPackageName);

	/* Removes from the operating system software elements */
	public void removeOsSoftwareElement( IOsElement selectedOs );

	/* Removes from all software elements */
	public void removeSoftwareElement( IOsElement selectedOs );

	/**
	 * Has this software package been set by the user?
	 * @return true if it has
	 */
	public boolean isUserSetSwPackageVersion(String softwarePackageName);

	/**
	 * The default is returned as an ISoftwarePackageElement, not as an IDriverElement.
	 */
	public ISoftwarePackageElement getDefaultDriver(String name);

	/**
	 * Gets the value that will be used for the given parameterName in the given module's driver.
	 * @param module The module whose driver parameter we want to get the value of.
	 * @param parameterName The name of the parameter for which we want to get the value of.
	 * @return The value that will be used by the driver for the given parameter.
	 */
	public String getModuleSoftwareAssignment(SopcModule module, String parameterName);

	/**
	 * Executes a callback, with named arguments, for all drivers, calling 
	 * specific functions. For example, if we are validating the BSP, we will have
	 * CallbackType.SYSTEM_VALIDATION_INFO and we will have specific arguments
	 * for that callback. The same is true of 
	 * the NewCpuNamesConverter callback.
	 * @see com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement.CallbackType
	 * 
	 * @param callbackType The type of callback to call
	 * @param arguments List of arguments who's meaning is described by the callback type.
	 * @return True if all callback functions executed to completion.
	 */
	public Boolean executeDriverCallbacks(IBaseSoftwareElement.CallbackType callbackType,
	        String... arguments);

	/**
	 * Executes a callback, with named arguments, for the given peripheral calling a specific function. 
	 * For example, if we are validating the BSP, we will have
	 * CallbackType.SYSTEM_VALIDATION_INFO and we will have specific arguments
	 * for that callback. The same is true of 
	 * the NewCpuNamesConverter callback.
	 * @see com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement.CallbackType
	 * 
	 * @param selectedBspSopcModule
	 * @param softwareElement
	 * @param callbackType The type of callback to call
	 * @param arguments List of arguments whose meaning is described by the callback type.
	 * @return True if all callback functions executed to completion.
	 */
	public Boolean executeCallback(
			SopcModuleWrapper selectedBspSopcModule, 
			IBaseSoftwareElement softwareElement, 
			IBaseSoftwareElement.CallbackType callbackType,
			String...arguments);

	/**
	 * Test to determine if the user explicitly set the driver version.  If not,
	 * then the current version is the default.
	 * 
	 * @param driverName 
	 * @return
	 */
	public boolean isUserSetDriverVersion(String driverName);
}
