package com.torrazo.embeddedsw.swinfo.bean;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.resources.Messages;
import com.torrazo.embeddedsw.swinfo.utils.CpuArchitectureUtils;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

public class SopcSystemModel implements ISopcSystemModel {
	
	private static SopcSystemModelWrapper wrapper = null;
	
	/** 
	 * This class holds property change listeners that must be preserved between instances of the model;
	 * they are copied onto every newly created model.
	 */
	
	public static class SopcSystemModelWrapper {
		private PropertyChangeSupport support;
		
		public void updatePropertyChangeListeners(ISopcSystemModel sopcSystemModel) {
			
			 // Listeners are copied only at model creation. A listener added to the wrapper later
			 // does not reach models that already exist.
			 for (PropertyChangeListener l : support.getPropertyChangeListeners()) {
				 sopcSystemModel.addPropertyChangeListener(l);
			 }
			
		}
		
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			support.addPropertyChangeListener(listener);
		}
		
		public static SopcSystemModelWrapper getInstance() {
			if (wrapper == null) {
				wrapper = new SopcSystemModelWrapper();
				
			}
			return wrapper;
		}
		
		
		private SopcSystemModelWrapper() {
			support = new PropertyChangeSupport(this);
		}
	}
	
	/**
	 * This is a placeholder name meaning "pick the only CPU in the design". chooseCpu replaces it
	 * with the real module name.
	 */
	public static final String DEFAULT_CPU = "default";

	private SopcSystem sopcSystem;
	private PropertyChangeSupport support;
	
	// sopcinfo file path
	private File sopcinfoFile;
	// CPU name
	private String physicalCpuName = DEFAULT_CPU;
	// cpu SopcModule
	private SopcModule cpuModule;
	// master group for this cpuModule
	private SopcMasterGroup cpuMasterGroup;
	// modules which map the bsp drivers
	private Set<SopcModuleWrapper> bspModules = Collections.emptySet();
	// CPU architecture
	private ICpuArchitecture cpuArchitecture;
	// CPU architecture Rev
	private Integer cpuArchitectureRevision;
	// CPU info
	private ICpuInfo cpuInfo;
	// List of flash memories in the system
	private List< SopcConnectedDevice > flashMemories = Collections.emptyList();
	// system id base address
	private String systemIdBase;
	// system id hash
	private String systemIdHash;
	// system timestamp
	private String systemTimestamp;
	// device family
	private String deviceFamily;
	
	// hold the list of CPU's descovered in processing the sopc file.
	// this list will cleared/initialized when the sopcinfo file is updated
	private List<SopcModule> cpuModules = Collections.emptyList();

	private static ISopcSystemModel instance = null;

	
	public static ISopcSystemModel newInstance() {
		// This local shadows the static field, so the result is not the shared instance and
		// isInstance stays false.
		ISopcSystemModel instance = new SopcSystemModel();
		SopcSystemModelWrapper.getInstance().updatePropertyChangeListeners(instance);
		return instance;
	}
	
	public static Boolean isInstance() {
		return instance != null ? true : false;
	}
	
	public static ISopcSystemModel getInstance() {
		if ( instance == null ) {
			instance = new SopcSystemModel();
			SopcSystemModelWrapper.getInstance().updatePropertyChangeListeners(instance);
		}
		return instance;
	}
		
	/**
	 * Resets the shared instance and copies the sopcinfo file and CPU name from the given model.
	 * @throws RuntimeException
	 */
	public static void updateInstance(ISopcSystemModel model) throws RuntimeException {
		// This does nothing unless getInstance has already created the shared model, and it also
		// does nothing for a null model.
		if (instance == null) {
			return;
		}
		
		if (model != null) {
			instance.reset();
		
			// The file is set before the name so that the design and its CPU list are already
			// loaded when the name is resolved.
			instance.setSopcinfoFile(model.getSopcinfoFile());
			instance.setPhysicalCpuName(model.getPhysicalCpuName());
		}
		return;
	}

	/**
	 * Constructs a new empty {@code SopcSystemModel}.
	 */
	private SopcSystemModel() {
		// initialize containers
		this.bspModules = new LinkedHashSet<SopcModuleWrapper>();
		this.support = new PropertyChangeSupport(this);
		registerPropertyChangeListeners();
	}
	
	/**
	 * Listeners chain the model together: sopcinfoFile loads sopcSystem, sopcSystem fills
	 * cpuModules, cpuModules or physicalCpuName pick cpuModule, cpuModule sets the master group,
	 * and the master group rebuilds the CPU and slave info. Each step runs synchronously inside
	 * the setter that fired it. This handler is added in the constructor, before any listeners
	 * copied from the wrapper.
	 */
	private void registerPropertyChangeListeners(){
		this.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("sopcinfoFile")){
					try {
						setSopcSystem(SopcSystemUtilities.getSopcDesign(getSopcinfoFile()));
					} catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}else if(evt.getPropertyName().equals("sopcSystem")){
					
					if(sopcSystem != null){
						
						// get the array of cpu module's in the system and correctly handle the physical CPU name
						setCpuModules(new ArrayList<SopcModule>(CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sopcSystem, cpuArchitecture)));
						
					}
					
				}else if(evt.getPropertyName().equals("physicalCpuName")){
					//check to make sure physical cpu name is valid
					SopcModule cpuModule = chooseCpu();
					
					setCpuModule(cpuModule);
							
					
				}else if(evt.getPropertyName().equals("cpuModules")){
		
					
					// When there is more than one CPU, cpuModule is left as it was. A specific
					// physicalCpuName has to choose between them.
					if(getCpuModules()!=null && getCpuModules().size() == 1){
						// there can only be one single cpu in the design
						SopcModule cpuModule = getCpuModules().get(0);
				
						setCpuModule(cpuModule);
					
					}else if(getCpuModules() == null || getCpuModules().size() == 0){
						setCpuModule(null);
					}
									
					
				}else if(evt.getPropertyName().equals("cpuModule")){
					if(cpuModule == null){
						setCpuMasterGroup(null);
					}else{
						// process the physical CPU name
						setPhysicalCpuName(cpuModule.getName());
		
						setCpuMasterGroup(SopcSystemUtilities.getMasterGroup(cpuModule));
					}
				}else if(evt.getPropertyName().equals("cpuMasterGroup")){
					try {
						updateCpuAndSlaveInfo();
					} catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				
			}
		});
	}
	
	/**
	 * Sets the {@code cpuMasterGroup} property.
	 * 
	 * @param value
	 *            the {@code cpuMasterGroup} property
	 */
	@Override
	public void setCpuMasterGroup( final SopcMasterGroup value ) {
		// The equality guards in these setters are what stop the chain from looping. For example,
		// cpuModule sets physicalCpuName, which calls chooseCpu, which sets the same cpuModule
		// again and returns here without firing.
		if(( value == null? this.cpuMasterGroup == null : value.equals( this.cpuMasterGroup ))) {
			return;
		}

		this.cpuMasterGroup = value;
		// The old value is always passed as null, so PropertyChangeSupport fires for any new
		// value, and also when null replaces a non-null value.
		support.firePropertyChange("cpuMasterGroup", null, this.cpuMasterGroup );
	}

	/**
	 * Returns the {@code cpuMasterGroup} property.
	 * 
	 * @return the {@code cpuMasterGroup} property
	 */
	@Override
	public SopcMasterGroup getCpuMasterGroup() {
		return cpuMasterGroup;
	}

	/**
	 * Sets the {@code cpuModule} property.
	 * 
	 * @param value
	 *            the {@code cpuModule} property
	 */
	@Override
	public void setCpuModule( final SopcModule value ) {
		if(( value == null? this.cpuModule == null : value.equals( this.cpuModule ))) {
			return;
		}

		this.cpuModule = value;
		support.firePropertyChange("cpuModule", null, this.cpuModule );
	}

	/**
	 * Returns the {@code cpuModule} property.
	 * 
	 * @return the {@code cpuModule} property
	 */
	@Override
	public SopcModule getCpuModule() {
		return cpuModule;
	}
	
	@Override
	public List<SopcModule> getCpuModules() {
		return cpuModules;
	}

	/**
	 * Sets the list of CPU modules found in the design.
	 * @param values
	 */
	@Override
	public void setCpuModules(List<SopcModule> values) {
		if((values == null? cpuModules == null : values.equals( cpuModules )))
		    {
		      return;
		    }

		cpuModules = values;
		support.firePropertyChange("cpuModules", null, cpuModules);
		
	}



	/**
	 * Sets the {@code sopcinfoFile} property.
	 * 
	 * @param value
	 *            the {@code sopcinfoFile} property
	 */
	@Override
	public void setSopcinfoFile( final File value ) {
		if(( value == null? this.sopcinfoFile == null : value.equals( this.sopcinfoFile ))) {
			return;
		}

		this.sopcinfoFile = value;
		support.firePropertyChange("sopcinfoFile", null, this.sopcinfoFile );
	}

	/**
	 * Returns the {@code sopcinfoFile} property.
	 * 
	 * @return the {@code sopcinfoFile} property
	 */
	@Override
	public File getSopcinfoFile() {
		return sopcinfoFile;
	}
	
	private void updateCpuAndSlaveInfo() {
		// if cpu module is null, then stop since there is no cpu info to process
		if (cpuModule == null) return;

		// clear out any existing CPU and Slave info
		removeBspSopcModules();

		// determine CPU architecture
		final ICpuArchitecture newArch = CpuArchitectureUtils.find(cpuModule);
		if (newArch != null) {
			setCpuArchitecture(newArch);
		} else {
			// Returning here leaves bspModules empty and fires no MODULES_ADDED event.
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.ARCH_NOT_FOUND, cpuModule.getName());
			// can't continue, so just error out here
			return;
		}

		// create CPU info object
		final ICpuInfo newCpuInfo = newArch.createCpuInfo(cpuModule);
		setCpuInfo(newCpuInfo);
		setSystemIdBaseAddress(SopcSystemUtilities.findSystemIdBase(sopcSystem, getCpuModule()));
		setSystemIdHash(SopcSystemUtilities.findSystemIdHash(sopcSystem, getCpuModule()));
		setSystemTimestamp(SopcSystemUtilities.findSystemTimestamp(sopcSystem, getCpuModule()));
		setFlashMemories(SopcSystemUtilities.findMemories(getCpuModule()));

		// create module wrappers for CPU and slave drivers
		final Set<SopcModuleWrapper> slaveBspSopcModules = SopcSystemUtilities.getSlaveSopcModules(cpuModule);
		// The CPU is always added first, so it leads the insertion-ordered set. The flag is true
		// when the CPU has at least one interrupt receiver port.
		addBspModule(new SopcModuleWrapper(cpuModule, !cpuModule.getInterruptReceiverPortNames().isEmpty()));
		for (SopcModuleWrapper slaveBspSopcModule : slaveBspSopcModules) {
			// do not add the cpu module as this can lead to a double processing
			if (cpuModule != slaveBspSopcModule.getSopcModule()) {
				addBspModule(slaveBspSopcModule);
			}
		}

		// Both values are null, and PropertyChangeSupport still delivers the event because it only
		// drops events whose values are equal and non-null.
		support.firePropertyChange("MODULES_ADDED", null, null);
	}
	
	/**
	 * Picks the CPU module named by the physical CPU name, or the only CPU in the design
	 * when the name is the default.
	 */
	private SopcModule chooseCpu() {
		SopcModule cpuModule = null;

		String sopcDesignPath = null;
		if (getSopcinfoFile() != null) {
			sopcDesignPath = getSopcinfoFile().getPath();
		}

		final String cpuName = getPhysicalCpuName();
		// Only DEFAULT_CPU means "use the sole CPU". With zero or several CPUs this returns null.
		// A null name or a missing sopcSystem also returns null without logging.
		if (cpuName != null && cpuName.equals(SopcSystemModel.DEFAULT_CPU) && sopcSystem != null) {
			if (cpuModules.size() == 1) {
				// there can only be one single cpu in the design
				Iterator<SopcModule> iter = cpuModules.iterator();
				cpuModule = iter.next();
			
				// Setting the name fires a nested physicalCpuName event that resolves this same
				// module by name. The outer setCpuModule call then finds it unchanged and does
				// nothing.
				setPhysicalCpuName(cpuModule.getName());

				LoggingModelUtils.logVerbose(Messages.FOUND_SINGLE_CPU_NAME, getPhysicalCpuName());
			} else if (cpuModules.size() > 1) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.MULTI_CPU_NO_CPU_NAME, sopcDesignPath);
			} else if (cpuModules.size() == 0) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_CPU_IN_DESIGN, sopcDesignPath);
			}
		} else if (cpuName != null && sopcSystem != null) {
			// cpu name is specified; make sure it is valid
			cpuModule = sopcSystem.getModuleOrNull(cpuName);
			if (cpuModule == null) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_CPU_NAME_IN_DESIGN, cpuName);
			}
		}
		return cpuModule;
	}

	@Override
	public String getPhysicalCpuName() {
		return this.physicalCpuName;
	}

	@Override
	public void setPhysicalCpuName(String value) throws RuntimeException {
		if((value == null? this.physicalCpuName == null : value.equals( this.physicalCpuName ))) {
			return;
		}

		this.physicalCpuName = value;
		support.firePropertyChange("physicalCpuName", null, this.physicalCpuName );

	}

	@Override
	public Set<SopcModuleWrapper> getBspSopcModules() {
		// This is a read-only view of the live set. getModules returns the set itself.
		return Collections.unmodifiableSet(bspModules);
	}

	/**
	 * Removes all SOPC modules that have been added.
	 */
	private void removeBspSopcModules() {
		bspModules.clear();
	}

	/**
	 * Adds a new SOPC module.
	 * 
	 * @param bspModule
	 *            the SOPC module to add.
	 * @throws NullPointerException
	 *             if {@code bspModule} is {@code null}
	 */
	private void addBspModule(final SopcModuleWrapper bspModule) {
		// Duplicates are judged by SopcModuleWrapper's equals and hashCode, and a duplicate throws
		// instead of being ignored.
		if (!bspModules.add(bspModule)) {
			throw new RuntimeException("Attempt to add duplicate module report " +
					bspModule.getName()+" of type "+bspModule.getClassName());
		}

		LoggingModelUtils.logDebug(Messages.ADDED_MODULE_FORMAT, bspModule.getClassName(), bspModule.getName());
	}




	/**
	 * Sets the {@code cpuArchitecture} property.
	 * 
	 * @param cpuArchitecture
	 *            the {@code cpuArchitecture} property
	 */
	@Override
	public void setCpuArchitecture( final ICpuArchitecture cpuArchitecture ) {
		if (Objects.equals( cpuArchitecture, this.cpuArchitecture )) {
			return;
		}

		// Unlike most setters here, the architecture and revision setters fire no event, so
		// listeners do not see these changes.
		this.cpuArchitecture = cpuArchitecture;
	}

	/**
	 * Returns the {@code cpuArchitecture} property.
	 * 
	 * @return the {@code cpuArchitecture} property
	 */
	@Override
	public ICpuArchitecture getCpuArchitecture() {
		return cpuArchitecture;
	}
	/**
	 * Sets the {@code cpuArchitectureRevision} property.
	 * 
	 * @param cpuArchitectureRevision
	 *            the {@code cpuArchitectureRevision} property
	 */
	@Override
	public void setCpuArchitectureRevision( final Integer cpuArchitectureRevision ) {
		if (Objects.equals( cpuArchitectureRevision, this.cpuArchitectureRevision )) {
			return;
		}

		this.cpuArchitectureRevision = cpuArchitectureRevision;
	}

	/**
	 * Returns the {@code cpuArchitectureRevision} property.
	 * 
	 * @return the {@code cpuArchitectureRevision} property
	 */
	@Override
	public Integer getCpuArchitectureRevision() {
		return cpuArchitectureRevision;
	}

	@Override
	public void setCpuInfo( final ICpuInfo value ) {
		// There is no equality guard here, so every call fires, even with the same value.
		this.cpuInfo = value;
		support.firePropertyChange("cpuInfo", null, this.cpuInfo );
	}

	/**
	 * Returns the {@code cpuInfo} property.
	 * 
	 * @return the {@code cpuInfo} property
	 */
	@Override
	public ICpuInfo getCpuInfo() {
		return cpuInfo;
	}
	
	/**
	 * Sets the {@code sopcSystem} property.
	 * 
	 * @param value
	 *            the {@code sopcSystem} property
	 */
	@Override
	public void setSopcSystem( final SopcSystem value ) {
		if(( value == null? this.sopcSystem == null : value.equals( this.sopcSystem ))) {
			return;
		}

		this.sopcSystem = value;
		support.firePropertyChange("sopcSystem", null, this.sopcSystem );
	}

	/**
	 * Returns the {@code sopcSystem} property.
	 * 
	 * @return the {@code sopcSystem} property
	 */
	@Override
	public SopcSystem getSopcSystem() {
		return sopcSystem;
	}
	
	@Override
	public void addPropertyChangeListener( PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
	
	@Override
	public Set<SopcModuleWrapper> getModules() {
		return this.bspModules;
	}
	
	@Override
	public void setSystemTimestamp(String value) {
		if((value == null? this.systemTimestamp == null : value.equals( this.systemTimestamp ))) {
			return;
		}

		systemTimestamp = value;
		support.firePropertyChange("systemTimestamp", null, systemTimestamp);
	}
	
	@Override
	public List<SopcConnectedDevice> getFlashMemories() {
		return this.flashMemories;
	}
	

	/**
	 * Sets the {@code flashMemories} property.
	 * 
	 * @param values
	 *            the {@code flashMemories} property
	 */
	@Override
	public void setFlashMemories(List<SopcConnectedDevice> values) {
		if((values == null? this.flashMemories == null : values.equals( this.flashMemories ))) {
			return;
		}

		flashMemories = values;
		support.firePropertyChange("flashMemories", null, flashMemories);
	}

	/**
	 * Returns the {@code systemIdBase} property.
	 * 
	 * @return the {@code systemIdBase} property
	 */
	@Override
	public String getSystemIdBase() {
		return systemIdBase;
	}

	/**
	 * Returns the {@code systemIdHash} property.
	 * 
	 * @return the {@code systemIdHash} property
	 */
	@Override
	public String getSystemIdHash() {
		return systemIdHash;
	}

	/**
	 * Returns the {@code systemTimestamp} property.
	 * 
	 * @return the {@code systemTimestamp} property
	 */
	@Override
	public String getSystemTimestamp() {
		return systemTimestamp;
	}
	
	/**
	 * Sets the {@code systemIdBase} property.
	 * 
	 * @param value
	 *            the {@code systemIdBase} property
	 */
	@Override
	public void setSystemIdBaseAddress(String value) {
		if((value == null? this.systemIdBase == null : value.equals( this.systemIdBase ))) {
			return;
		}

		systemIdBase = value;
		support.firePropertyChange("systemIdBase", null, systemIdBase);
	}
	
	/**
	 * Sets the {@code systemIdHash} property.
	 * 
	 * @param value
	 *            the {@code systemIdHash} property
	 */
	@Override
	public void setSystemIdHash(String value) {
		if((value == null? this.systemIdHash == null : value.equals( this.systemIdHash ))) {
			return;
		}

		systemIdHash = value;
		support.firePropertyChange("systemIdHash", null, systemIdHash);
	}
	
	@Override
	public boolean validate() {
		boolean result = true; //Assume none of these errors will occur.
		// A default name with several CPUs returns at once, so none of the later checks are
		// logged.
		if((physicalCpuName != null)
				&& (physicalCpuName.equals( SopcSystemModel.DEFAULT_CPU ))
				&& (cpuModules.size() > 1)){
				LoggingModelUtils.logError(Messages.MULTI_CPU_NO_CPU_NAME);
				result = false;
				return result;
		}
		String sopcDesignPath = null;
		if (getSopcinfoFile() != null) {
			sopcDesignPath = getSopcinfoFile().getPath();
		}
		if (sopcDesignPath != null) {
			File sopcFile = new File(sopcDesignPath);
			if (!sopcFile.exists()){
				LoggingModelUtils.logError(Messages.FILE_NONEXISTENT,sopcDesignPath);
				result = false;
			}
		} 
		
		if (sopcSystem == null) {
			LoggingModelUtils.logError(Messages.SOPCDESIGN_NOT_SET);
			result = false;
		}
		
		if (cpuModule == null) {
			LoggingModelUtils.logError(Messages.CPUMODULE_NOT_SET);
			result = false;
		}
		
		if (cpuModules != null) {
			if ((cpuModules.size() == 0)) {
				LoggingModelUtils.logError(Messages.NO_CPU_IN_DESIGN);
			}
		}
		
		if (cpuArchitecture == null) {
			LoggingModelUtils.logError(Messages.CPUARCH_NOT_SET);
			result = false;
		}
		
		if (cpuMasterGroup == null) {
			LoggingModelUtils.logError(Messages.CPUGROUP_NOT_SET);
			result = false;
		}
		
		if (physicalCpuName == null) {
			LoggingModelUtils.logError(Messages.CPU_NAME_NOT_SET);
			result = false;
		}
		return result;
	}

	/**
	 * Restores the sopcinfo file and the selected CPU module from the persisted map.
	 */
	@Override
	public void loadMap(PersistModels storeMap) {
		String sopcinfoPath = (String)storeMap.getMap().get("sopcinfoFile");
		// Setting the file runs the whole load chain before returning, so cpuModules is already
		// filled for the name lookup below. If no CPU matches the name, the module chosen by the
		// chain stays.
		setSopcinfoFile(sopcinfoPath != null ? new File(sopcinfoPath) : null);
		String cpuName = (String)storeMap.getMap().get("physicalCpuName");
		
		if(cpuName != null){
			if(this.cpuModules.size() > 0){
				for(SopcModule cpuModule : cpuModules){
					if(cpuModule.getName().equals(cpuName)){
						this.setCpuModule(cpuModule);
						break;
					}
				}
			}
		}
		
	}

	@Override
	public void saveMap(PersistModels storeMap) {
		if(sopcinfoFile != null){
			storeMap.put("sopcinfoFile", sopcinfoFile.getPath());
		}
		if(cpuModule != null){
			// The stored name comes from the resolved module, not from physicalCpuName, so a
			// DEFAULT_CPU placeholder is never written. Keys whose value is null are not written
			// at all.
			storeMap.put("physicalCpuName", cpuModule.getName());
		}
	}

	@Override
	public String getDeviceFamily() {
		return deviceFamily;
	}

	@Override
	public void setDeviceFamily(String deviceFamily) {
		// This fires no event and has no equality guard.
		this.deviceFamily = deviceFamily;
	}

	@Override
	public void reset()
	{	
		// Clearing the file first does not clear sopcSystem. That happens below, and clearing the
		// name first drives cpuModule and the master group to null through the listener.
		setSopcinfoFile(null);
		// cpu architecture
		try
		{
			setCpuArchitecture(null);
			setPhysicalCpuName(null);
			setSopcSystem(null);
		}
		catch (Exception e)
		{
			LoggingModelUtils.logError(e);
		}
		setCpuArchitectureRevision(null);
		setCpuModule(null);
		setCpuMasterGroup(null);
		setDeviceFamily(null);
		setSystemTimestamp(null);
		setSystemIdBaseAddress(null);
		setSystemIdHash(null);
		bspModules.clear();
		List<SopcModule> emptyList = Collections.emptyList();
		// Collections.emptyList equals any empty list, so if cpuModules is already empty no event
		// fires.
		setCpuModules(emptyList);
		setFlashMemories(null);
	}

	@Override
	public PropertyChangeListener[] getPropertyChangeListeners()
	{
		return support.getPropertyChangeListeners();
	}
	
	public static void clearInstance() {
		//Clean up the handles
		if ( instance!= null ) {
			// This removes every listener, including the internal chaining handler and the copies
			// from the wrapper, before the shared model is dropped.
			for ( PropertyChangeListener l : instance.getPropertyChangeListeners() ) { 
				instance.removePropertyChangeListener(l);
			}
			instance = null;
		}
	}
}
