/*
 * Declares the bean that holds what a launch learns from an ELF file and its related files: the
 * ELF itself, the SOF and sopcinfo files, the system ID values, the CPU and standard I/O device
 * names, and the project and simulation settings. Each value has a getter and setter, and the
 * string constants name the properties for use with the property change listener methods. Beyond
 * single values it keeps a list of project names, a list of ELF files and a map of ELF defaults,
 * with validate and reset calls over the model.
 */
package com.torrazo.embeddedsw.launch.model;

import com.torrazo.systemconsole.elf.IELF;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Map;

public interface IElfQueryModel {

	/**
	 * Most names equal the getter name minus its get prefix, e.g. getElfFile and elfFile; a few do
	 * not, such as sofFile for getElfSofFile and elfFileFinderPath for setFileFinder, so match on
	 * the constant, not the method name.
	 */
	public final String ELF_FILE_PROPERTY = "elfFile"; //$NON-NLS-1$
	public final String ELF_FILE_FINDER_PROPERTY = "elfFileFinderPath"; //$NON-NLS-1$
	public final String USER_QPF_FILE_PROPERTY = "userQpfFile"; //$NON-NLS-1$
	public final String ELF_SOPCINFO_FILE_PROPERTY = "elfSopcinfoFile"; //$NON-NLS-1$
	public final String ELF_SOF_FILE_PROPERTY = "sofFile"; //$NON-NLS-1$

	public final String ELF_SYSID_TIMESTAMP_PROPERTY = "elfSysIdTimeStamp"; //$NON-NLS-1$
	public final String ELF_SYSID_HASH_PROPERTY = "elfSysIdHash"; //$NON-NLS-1$
	public final String ELF_SYSID_BASE_PROPERTY = "elfSysIdBase"; //$NON-NLS-1$

	public final String ELF_CPU_NAME_PROPERTY = "elfCpuName"; //$NON-NLS-1$
	public final String ELF_STDERR_PROPERTY = "elfStderrDevice"; //$NON-NLS-1$
	public final String ELF_STDIN_PROPERTY = "elfStdinDevice"; //$NON-NLS-1$
	public final String ELF_STDOUT_PROPERTY = "elfStdoutDevice"; //$NON-NLS-1$
	public final String ELF_QUARTUS_PROJ_DIR_PROPERTY = "elfQuartusProjectDir"; //$NON-NLS-1$
	public final String ELF_SYSTEM_NAME_PROPERTY = "elfSystemName"; //$NON-NLS-1$
	public final String ELF_SIMULATION_ENABLED_PROPERTY = "elfSimulationEnabled"; //$NON-NLS-1$
	public final String ELF_PROFILING_ENABLED_PROPERTY = "elfProfilingEnabled"; //$NON-NLS-1$
	public final String ELF_PROJECT_NAMES_PROPERTY = "projectNames"; //$NON-NLS-1$
	public final String ELF_PROJECT_NAME_PROPERTY = "projectName"; //$NON-NLS-1$
	public final String ELF_FILES_PROPERTY = "elfFiles"; //$NON-NLS-1$
	public final String ENABLE_JDI_FROM_ELF_PROPERTY = "enableJdiFromElf"; //$NON-NLS-1$
	public final String ELF_THREAD_MODEL_PROPERTY = "elfThreadModel"; //$NON-NLS-1$

	// The ELF User Source File Stuff
	public final String ENABLE_ELF_USER_FILE_PROPERTY = "enableElfUserFile"; //$NON-NLS-1$
	public final String ELF_USER_FILE_PROPERTY = "elfUserFile"; //$NON-NLS-1$

	public final String ELF_QSYS_GENERATED_SYSTEM_PROPERTY = "elfQsysGeneratedSystem";//$NON-NLS-1$

	/**
	 * Unlike the others, this one is spelled with underscores and has no PROPERTY suffix; its
	 * accessors are setModelSimControlsEnabled and getModelSimControlsEnabled.
	 */
	public final static String ENABLE_MODELSIM_CONTROLS = "enable_model_sim_controls";

	// Setters
	public void setElfFile(File elfFile) throws Exception;

	// Getters
	public File getElfFile();

	// Settters
	public void setElfSofFile(File sofFile);

	// Settters
	public void setElfSopcInfoFile(File sopcInfoFile);

	// Settters
	public void setFileFinder(IELF fileFinder);

	/**
	 * The Quartus project file is kept as a String, while the ELF, SOF and sopcinfo files use
	 * File.
	 */
	public void setUserQpfFile(String userQpfFile);

	// Getters
	public File getElfSofFile();

	// Getters
	public File getElfSopcInfoFile();

	// Getters
	public String getUserQpfFile();

	// Getters
	public String getElfStdoutDevice();

	// Getters
	public String getElfStdinDevice();

	// Getters
	public String getElfStderrDevice();

	// Getters
	public String getElfThreadModel();

	// Getters
	public String getElfCpuName();

	// Getters
	public String getElfSysIdTimeStamp();

	// Getters
	public String getElfSysIdBase();

	// Getters
	public String getElfSysIdHash();

	// Settters
	public void setElfStdoutDevice(String stdoutDevice);

	// Settters
	public void setElfStdinDevice(String stdinDevice);

	// Settters
	public void setElfStderrDevice(String stderrDevice);

	// Settters
	public void setElfThreadModel(String threadModel);

	// Settters
	public void setElfCpuName(String cpuName);

	// Settters
	public void setElfSysIdTimeStamp(String timeStamp);

	// Settters
	public void setElfSysIdBase(String sysIdBase);

	// Settters
	public void setElfSysIdHash(String sysIdHash);

	// Getters
	public String getElfQuartusProjectDir();

	// Settters
	public void setElfQuartusProjectDir(String quartusProjectDir);

	// Getters
	public String getElfSystemName();

	// Settters
	public void setElfSystemName(String systemName);

	// Getters
	public Boolean getElfSimulationEnabled();

	// Settters
	public void setElfSimulationEnabled(Boolean enabled);

	// Getters
	public Boolean getEnableJdiFromElf();

	// Settters
	public void setEnableJdiFromElf(Boolean enable);

	// Getters
	public Boolean getElfProfilingEnabled();

	// Settters
	public void setElfProfilingEnabled(Boolean enabled);

	/**
	 * Validate that all objects are in a valid state.
	 *
	 * @return true if all valid, false otherwise
	 */
	public boolean validate();

	// Status
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public PropertyChangeListener[] getPropertyChangeListeners();

	public void reset();

	/**
	 * Keys and values are both strings; resetElfDefaults is the reset call paired with it by name.
	 */
	public Map<String, String> getElfDefaults();

	public void resetElfDefaults();

	public void setProjectNames(List<String> projectNames);

	public List<String> getProjectNames();

	public void setProjectName(String projectName);

	public String getProjectName();

	/**
	 * The setter takes a primitive boolean, so it cannot be passed null, while the getter returns
	 * a Boolean like the other flags here.
	 */
	public void setModelSimControlsEnabled(boolean enabled);

	public Boolean getModelSimControlsEnabled();

	/**
	 * Holds a list of ELF files alongside the single file from getElfFile.
	 */
	public void setElfFiles(List<File> elfFiles);

	public List<File> getElfFiles();

	// Setters
	public void setEnableElfUserFile(Boolean enable);

	// Setters
	public void setElfUserFile(File elfUserFile);

	// Getters
	public Boolean getEnableElfUserFile();

	// Getters
	public File getElfUserFile();

	// Getters
	public Boolean getElfQsysGeneratedSystem();

	/**
	 * Pairs with getElfQsysGeneratedSystem and the elfQsysGeneratedSystem property name; a
	 * Boolean, so null is a possible value.
	 */
	public void setElfQsysGeneratedSystem(Boolean qsysGeneratedSystem);

}
