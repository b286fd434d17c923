/*
 * Holds launch settings taken from an ELF file and publishes every change as a bean property
 * event. The shared instance from getInstance registers a listener on itself, so setting elfFile
 * or elfUserFile (whichever enableElfUserFile selects) runs parseElfFile. That method opens the
 * ELF, pushes devices, CPU, flags and three sysid sections through the setters, then snapshots
 * them into elfDefaults. Several of those events are forwarded to the SystemConsoleConnectionModel
 * singleton as comparison values. validate checks the selected project and file, and reset clears
 * every property.
 */
package com.torrazo.embeddedsw.launch.model.internal;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.elf.ELFProvider;
import com.torrazo.systemconsole.elf.IELF;
import com.torrazo.systemconsole.elf.ISection;
import com.torrazo.systemconsole.elf.embeddedfiles.ElfEmbeddedFileFinder;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ElfQueryModel extends Model implements IElfQueryModel {

	// input
	protected File elfFile;
	private List<File> elfFiles;
	protected String elfStderrDevice;
	protected String elfStdinDevice;
	protected String elfStdoutDevice;
	protected String elfCpuName;
	protected String elfSysIdBase;
	protected String elfSysIdTimeStamp;
	protected String elfSysIdHash;
	protected String userQpfFile;
	protected File elfSopcInfoFile;
	protected File elfSofFile;
	private Boolean elfSimulationEnabled;
	private Boolean elfQsysGeneratedSystem;
	private String elfSystemName;
	private String elfQuartusProjectDir;
	private Boolean elfProfilingEnabled;
	/**
	 * Rebuilt from each parsed ELF by setFileFinder and handed to the connection model through the
	 * "elfFileFinderPath" event.
	 */
	private IFileFinder elfEmbeddedFileFinder;
	private List<String> projectNames;
	private String projectName;
	private Boolean enableModelSimControls = false;
	/**
	 * Created in the constructor, refilled by setElfDefaults at the end of each parse and emptied
	 * by reset; values can be null when the ELF lacks a field, and getElfDefaults returns this
	 * live map rather than a copy.
	 */
	private Map<String, String> elfDefaults;
	private Boolean enableJdiFromElf = true;
	private String elfThreadModel;
	/**
	 * When enableElfUserFile is true, elfUserFile is the file that is parsed and validated;
	 * otherwise elfFile is.
	 */
	protected File elfUserFile;
	protected Boolean enableElfUserFile = false;

	/**
	 * A null file does nothing. Each setter fires synchronously, so listeners, including this
	 * model's own, react while parsing is still in progress.
	 */
	protected void parseElfFile(File elfFile) throws Exception {

		if (elfFile != null) {
			IELF elf = ELFProvider.open(elfFile);
			setElfStderrDevice(elf.getStderrDev());
			setElfStdoutDevice(elf.getStdoutDev());
			setElfStdinDevice(elf.getStdinDev());
			setElfThreadModel(elf.getThreadModel());

			// A missing flag is stored as false, so after any parse the profiling, simulation and
			// Qsys getters return non-null values.
			Boolean bValue = elf.getProfilingEnabled();
			if (bValue == null) {
				bValue = Boolean.FALSE;
			}
			setElfProfilingEnabled(bValue);

			bValue = elf.getSimulationEnabled();
			if (bValue == null) {
				bValue = Boolean.FALSE;
			}
			setElfSimulationEnabled(bValue);

			setElfCpuName(elf.getCpuName());
			setElfQuartusProjectDir(elf.getQuartusProjectDir());
			setElfSystemName(elf.getSopcSystemName());

			bValue = elf.getQsysFabricModeEnabled();
			if (bValue == null) {
				bValue = Boolean.FALSE;
			}
			setElfQsysGeneratedSystem(bValue);

			setFileFinder(elf);

			// getInt returns a signed int; widening to long and masking keeps only the low 32
			// bits, so an int of -1 becomes 4294967295 and prints as "0xffffffff" rather than
			// sixteen f digits.
			ByteBuffer b = null;
			long lValue = 0;
			long MASK32 = 0x00000000FFFFFFFFL;

			// Only the first four bytes from the payload's position are read. If a section is
			// absent, the setter is not called and the previously stored value stays.
			ISection section = getSection(elf, ".sysid_base"); //$NON-NLS-1$
			if (section != null) {
				b = section.getPayload();
				if (b != null) {
					lValue = b.getInt() & MASK32;
					String value = "0x" + Long.toHexString(lValue); //$NON-NLS-1$
					setElfSysIdBase(value);
				}
			}
			section = getSection(elf, ".sysid_hash"); //$NON-NLS-1$
			if (section != null) {
				b = section.getPayload();
				if (b != null) {
					lValue = b.getInt() & MASK32;
					String value = "0x" + Long.toHexString(lValue); //$NON-NLS-1$
					setElfSysIdHash(value);
				}
			}
			// The timestamp is rendered in decimal, not hex; for example a payload word 0x5F000000
			// becomes "1593835520".
			section = getSection(elf, ".sysid_time"); //$NON-NLS-1$
			if (section != null) {
				b = section.getPayload();
				if (b != null) {
					lValue = b.getInt() & MASK32;
					String value = Long.toString(lValue);
					if (value != null) {
						setElfSysIdTimeStamp(value);
					}
				}
			}

			// Must follow the sysid setters, because setElfDefaults reads those values back
			// through the getters; called earlier it would store the previous file's sysid values.
			setElfDefaults(elf);
			elf.close();
		}
	}

	/**
	 * The equality guard means an event fires only on a real change, with null passed as the old
	 * value; the model's listener has no branch for this property.
	 */
	@Override
	public void setElfThreadModel(String value) {
		if (value == null ? elfThreadModel == null : value.equals(elfThreadModel)) {
			return;
		}
		elfThreadModel = value;
		firePropertyChange("elfThreadModel", null, elfThreadModel); //$NON-NLS-1$
	}

	/**
	 * Devices, CPU, project directory and system name are read afresh from the ELF. Boolean flags
	 * become "true" or "false", with null mapped to "false". Sysid values and the qpf path come
	 * from the current fields.
	 */
	private void setElfDefaults(IELF elf) throws Exception {

		elfDefaults.put("stderr", elf.getStderrDev()); //$NON-NLS-1$
		elfDefaults.put("stdout", elf.getStdoutDev()); //$NON-NLS-1$
		elfDefaults.put("stdin", elf.getStdinDev()); //$NON-NLS-1$

		Boolean enabled = elf.getProfilingEnabled();
		if (enabled != null) {
			elfDefaults.put("profiling", enabled.toString()); //$NON-NLS-1$
		}
		else {
			elfDefaults.put("profiling", Boolean.toString(false)); //$NON-NLS-1$
		}

		enabled = elf.getSimulationEnabled();
		if (enabled != null) {
			elfDefaults.put("simulation", enabled.toString()); //$NON-NLS-1$
		}
		else {
			elfDefaults.put("simulation", Boolean.toString(false)); //$NON-NLS-1$
		}

		elfDefaults.put("cpu", elf.getCpuName()); //$NON-NLS-1$
		elfDefaults.put("quartus_project", elf.getQuartusProjectDir()); //$NON-NLS-1$
		elfDefaults.put("sopc_name", elf.getSopcSystemName()); //$NON-NLS-1$
		elfDefaults.put("sysid_base", getElfSysIdBase()); //$NON-NLS-1$
		elfDefaults.put("sysid_hash", getElfSysIdHash()); //$NON-NLS-1$
		elfDefaults.put("sysid_timestamp", getElfSysIdTimeStamp()); //$NON-NLS-1$
		elfDefaults.put("qpf", getUserQpfFile()); //$NON-NLS-1$
		enabled = elf.getQsysFabricModeEnabled();
		if (enabled != null) {
			elfDefaults.put("qsys", enabled.toString()); //$NON-NLS-1$
		}
		else {
			elfDefaults.put("qsys", Boolean.toString(false)); //$NON-NLS-1$
		}
	}

	@Override
	public Map<String, String> getElfDefaults() {
		return elfDefaults;
	}

	/**
	 * Re-parses whichever source is selected. In user-file mode elfFile is cleared first;
	 * otherwise elfUserFile is cleared. The resulting events do not trigger a parse, because the
	 * listener checks the mode. If the chosen file is null or missing, only the clearing happens.
	 */
	@Override
	public void resetElfDefaults() {
		if (elfDefaults != null) {
			File fileToParse = null;

			if (getEnableElfUserFile()) {
				try {
					setElfFile(null);
					fileToParse = getElfUserFile();
				}
				catch (Exception e) {
					LoggingModelUtils.logError(e);
				}
			}
			else {
				setElfUserFile(null);
				fileToParse = getElfFile();
			}

			if (fileToParse != null && fileToParse.exists()) {
				try {
					// Re-enables JDI-from-ELF before parsing; setters skip unchanged values, so
					// mostly only differences fire, but setFileFinder always fires.
					setEnableJdiFromElf(true);
					parseElfFile(fileToParse);
				}
				catch (Exception e) {
					LoggingModelUtils.logError(e);
				}
			}
		}
	}

	private void addStatusListener() {
	}

	/**
	 * Protected so callers go through getInstance. The single anonymous listener dispatches on
	 * property name and reads file fields directly rather than from the event.
	 */
	protected ElfQueryModel() {
		elfDefaults = new HashMap<String, String>();

		PropertyChangeListener changeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// elfFile changes are parsed only in default mode; a null elfFile makes
				// parseElfFile a no-op.
				if (evt.getPropertyName().equals("elfFile")) { //$NON-NLS-1$
					try {
						if (!getEnableElfUserFile()) {
							parseElfFile(elfFile);
						}
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				else if (evt.getPropertyName().equals("elfUserFile")) { //$NON-NLS-1$
					try {
						if (getEnableElfUserFile()) {
							parseElfFile(elfUserFile);
						}
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				else if (evt.getPropertyName().equals("enableElfUserFile")) { //$NON-NLS-1$
					try {
						if ((Boolean)evt.getNewValue()) {
							parseElfFile(elfUserFile);
						}
						else {
							parseElfFile(elfFile);
						}
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				else if (evt.getPropertyName().equals("elfFileFinderPath")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					try {
						if (model != null) {
							model.setElfEmbeddedFileFinder((IFileFinder)evt.getNewValue());
						}
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				else if (evt.getPropertyName().equals("userQpfFile")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					try {
						if (model != null) {
							// A cleared qpf path is replaced by a default message string before it
							// is handed on.
							if (evt.getNewValue() == null) {
								model.setUserQpfFile(MessageStrings.getString("DEFAULT_JDI_SOPCINFO_FROM_ELF")); //$NON-NLS-1$
							}
							else {
								model.setUserQpfFile((String)evt.getNewValue());
							}
						}
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				else if (evt.getPropertyName().equals("elfSysIdBase")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					if (model != null) {
						model.setCompareSystemIdBase((String)evt.getNewValue());
					}
				}
				else if (evt.getPropertyName().equals("elfSysIdHash")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					if (model != null) {
						model.setCompareSystemIdHash((String)evt.getNewValue());
					}
				}
				else if (evt.getPropertyName().equals("elfSysIdTimeStamp")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					if (model != null) {
						model.setCompareTimestamp((String)evt.getNewValue());
					}
				}
				else if (evt.getPropertyName().equals("elfCpuName")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					if (model != null) {
						model.setCompareCpuName((String)evt.getNewValue());
					}
				}
				else if (evt.getPropertyName().equals("elfStdoutDevice")) { //$NON-NLS-1$
					ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
					if (model != null) {
						model.setCompareStdout((String)evt.getNewValue());
					}
				}
				else if (evt.getPropertyName().equals("projectName")) { //$NON-NLS-1$
					try {
						setElfFile(null);
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
				else if (evt.getPropertyName().equals("elfQsysGeneratedSystem")) { //$NON-NLS-1$
					try {
						if (evt.getNewValue() != null && (Boolean)evt.getNewValue()) {
							setElfSimulationEnabled(false);
						}
					}
					catch (Exception e) {
						LoggingModelUtils.logError(e);
					}
				}
			}
		};

		addPropertyChangeListener(changeListener);
		addStatusListener();
		// No listener branch matches this name, so the event has no effect inside this class.
		firePropertyChange("Init ElfQueryModel", null, null); //$NON-NLS-1$
	}

	/**
	 * null clears the file; a non-null path that does not exist or is not a regular file is
	 * ignored silently, and the old value is kept.
	 */
	@Override
	public void setElfFile(File value) throws Exception {
		if (value == null ? elfFile == null : value.equals(elfFile)) {
			return;
		}
		if (value != null && (!value.exists() || !value.isFile())) {
			return;
		}
		elfFile = value;
		firePropertyChange("elfFile", null, elfFile); //$NON-NLS-1$
	}

	@Override
	public String getElfStdoutDevice() {
		return elfStdoutDevice;
	}

	@Override
	public String getElfStdinDevice() {
		return elfStdinDevice;
	}

	@Override
	public String getElfStderrDevice() {
		return elfStderrDevice;
	}

	@Override
	public void setElfStdoutDevice(String value) {
		if (value == null ? elfStdoutDevice == null : value.equals(elfStdoutDevice)) {
			return;
		}
		elfStdoutDevice = value;
		firePropertyChange("elfStdoutDevice", null, elfStdoutDevice); //$NON-NLS-1$
	}

	@Override
	public void setElfStdinDevice(String value) {
		if (value == null ? elfStdinDevice == null : value.equals(elfStdinDevice)) {
			return;
		}
		elfStdinDevice = value;
		firePropertyChange("elfStdinDevice", null, elfStdinDevice); //$NON-NLS-1$
	}

	@Override
	public void setElfStderrDevice(String value) {
		if (value == null ? elfStderrDevice == null : value.equals(elfStderrDevice)) {
			return;
		}
		elfStderrDevice = value;
		firePropertyChange("elfStderrDevice", null, elfStderrDevice); //$NON-NLS-1$
	}

	/**
	 * Returns null for a null ELF, otherwise whatever elf.getSection gives; parseElfFile treats
	 * null as an absent section.
	 */
	private ISection getSection(IELF elf, String section) throws Exception {
		if (elf != null) {
			ISection s = elf.getSection(section);
			return s;
		}
		return null;
	}

	/**
	 * Consumes all remaining bytes, advancing the buffer's position, and decodes them with the
	 * platform default charset; null yields "".
	 */
	protected String bufferToString(ByteBuffer b) {
		String name = ""; //$NON-NLS-1$
		if (b != null) {
			byte[] ba = new byte[b.remaining()];
			b.get(ba);
			name = new String(ba);
		}
		return name;
	}

	@Override
	public String getElfCpuName() {
		return elfCpuName;
	}

	@Override
	public void setElfCpuName(String value) {
		if (value == null ? elfCpuName == null : value.equals(elfCpuName)) {
			return;
		}
		elfCpuName = value;
		firePropertyChange("elfCpuName", null, elfCpuName); //$NON-NLS-1$
	}

	@Override
	public void setElfSysIdBase(String value) {
		if (value == null ? elfSysIdBase == null : value.equals(elfSysIdBase)) {
			return;
		}
		elfSysIdBase = value;
		firePropertyChange("elfSysIdBase", null, elfSysIdBase); //$NON-NLS-1$
	}

	@Override
	public void setElfSysIdHash(String value) {
		if (value == null ? elfSysIdHash == null : value.equals(elfSysIdHash)) {
			return;
		}
		elfSysIdHash = value;
		firePropertyChange("elfSysIdHash", null, elfSysIdHash); //$NON-NLS-1$
	}

	@Override
	public void setElfSysIdTimeStamp(String value) {
		if (value == null ? elfSysIdTimeStamp == null : value.equals(elfSysIdTimeStamp)) {
			return;
		}
		elfSysIdTimeStamp = value;
		firePropertyChange("elfSysIdTimeStamp", null, elfSysIdTimeStamp); //$NON-NLS-1$
	}

	@Override
	public String getElfSysIdTimeStamp() {
		return elfSysIdTimeStamp;
	}

	@Override
	public String getElfSysIdBase() {
		return elfSysIdBase;
	}

	@Override
	public String getElfSysIdHash() {
		return elfSysIdHash;
	}

	/**
	 * Has no equality guard: each call creates a new finder and fires, so every parse updates the
	 * connection model.
	 */
	@Override
	public void setFileFinder(IELF elf) {
		elfEmbeddedFileFinder = new ElfEmbeddedFileFinder(elf);
		firePropertyChange("elfFileFinderPath", null, elfEmbeddedFileFinder); //$NON-NLS-1$
	}

	@Override
	public String getUserQpfFile() {
		return userQpfFile;
	}

	/**
	 * Has no guard either, so each call pushes the value, or the default for null, to the
	 * connection model.
	 */
	@Override
	public void setUserQpfFile(String value) {
		userQpfFile = value;
		firePropertyChange("userQpfFile", null, userQpfFile); //$NON-NLS-1$
	}

	/**
	 * The event name differs in case from the field ("elfSopcinfoFile"), and the SOF setter uses
	 * "sofFile"; listeners must match these exact strings.
	 */
	@Override
	public void setElfSopcInfoFile(File value) {
		if (value == null ? elfSopcInfoFile == null : value.equals(elfSopcInfoFile)) {
			return;
		}
		elfSopcInfoFile = value;
		firePropertyChange("elfSopcinfoFile", null, elfSopcInfoFile); //$NON-NLS-1$
	}

	@Override
	public File getElfSopcInfoFile() {
		return elfSopcInfoFile;
	}

	@Override
	public void setElfSofFile(File value) {
		if (value == null ? elfSofFile == null : value.equals(elfSofFile)) {
			return;
		}
		elfSofFile = value;
		firePropertyChange("sofFile", null, elfSofFile); //$NON-NLS-1$
	}

	@Override
	public File getElfSofFile() {
		return elfSofFile;
	}

	/**
	 * Created lazily by getInstance.
	 */
	static IElfQueryModel instance = null;

	/**
	 * Creation happens under a lock on the interface class, so concurrent first calls build only
	 * one instance, and the constructor runs inside that lock.
	 */
	public static IElfQueryModel getInstance() {
		synchronized (IElfQueryModel.class) {
			if (instance == null) {
				instance = new ElfQueryModel();
			}
		}
		return instance;
	}

	@Override
	public File getElfFile() {
		return elfFile;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torrazo.embeddedsw.launch.model.IElfQueryModel#validate()
	 */
	@Override
	public boolean validate() {
		// Both branches apply the same three checks to the selected file: a non-empty project
		// name, a non-null file with a non-empty path, and that the file exists. Each failing
		// check logs one SEVERE message and gives false. For example, with a project set, user
		// mode on and no user file, "ElfQueryModel.34" is logged.
		boolean valid = true;

		// Unboxes enableElfUserFile, so it relies on that field being non-null.
		if (!enableElfUserFile) {
			if (projectName != null && !projectName.equals("")) //$NON-NLS-1$
			{
				if (elfFile != null && !elfFile.getPath().equals(""))	//$NON-NLS-1$
				{
					if (elfFile != null && !elfFile.exists()) {
						valid = false;
						LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ElfQueryModel.35")); //$NON-NLS-1$
					}
				}
				else {
					valid = false;
					LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ElfQueryModel.34")); //$NON-NLS-1$
				}

			}
			else {
				valid = false;
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ElfQueryModel.36")); //$NON-NLS-1$
			}
		}
		else {
			if (projectName != null && !projectName.equals("")) //$NON-NLS-1$
			{
				if (elfUserFile != null && !elfUserFile.getPath().equals("")) //$NON-NLS-1$
				{
					if (elfUserFile != null && !elfUserFile.exists()) {
						valid = false;
						LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ElfQueryModel.35")); //$NON-NLS-1$
					}
				}
				else {
					valid = false;
					LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ElfQueryModel.34")); //$NON-NLS-1$
				}

			}
			else {
				valid = false;
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ElfQueryModel.36")); //$NON-NLS-1$
			}
		}
		return valid;

	}

	@Override
	public void reset() {
		// The files are cleared first, so the later mode and project events find null files and
		// parse nothing. Null sysid, CPU and stdout values are still forwarded to the connection
		// model. The first exception stops the remaining steps and is logged.
		try {
			setElfFile(null);
			setElfUserFile(null);
			setElfStdoutDevice(null);
			setElfStdinDevice(null);
			setElfStderrDevice(null);
			setElfThreadModel(null);
			setElfCpuName(null);
			setElfSysIdTimeStamp(null);
			setElfSysIdBase(null);
			setElfSysIdHash(null);
			setUserQpfFile(null);
			setElfSimulationEnabled(false);
			setElfProfilingEnabled(false);
			setElfQuartusProjectDir(null);
			setElfSystemName(null);
			// Fires projectName, whose listener branch calls setElfFile(null) again; this is a
			// no-op because the file is already null.
			setProjectName(null);
			setModelSimControlsEnabled(false);
			setEnableJdiFromElf(true);
			setEnableElfUserFile(false);
			setElfQsysGeneratedSystem(false);
			// Cleared last, since no step above refills the map once both files are null.
			elfDefaults.clear();
		}
		catch (Exception e) {
			LoggingModelUtils.logError(e);

		}
	}

	@Override
	public String getElfQuartusProjectDir() {
		return elfQuartusProjectDir;
	}

	@Override
	public String getElfSystemName() {
		return elfSystemName;
	}

	@Override
	public Boolean getElfSimulationEnabled() {
		return elfSimulationEnabled;
	}

	@Override
	public void setElfQuartusProjectDir(String value) {
		if (value == null ? elfQuartusProjectDir == null : value.equals(elfQuartusProjectDir)) {
			return;
		}
		// Unlike most setters here, this one and setElfSystemName pass the real old value in the
		// event.
		String oldValue = this.elfQuartusProjectDir;
		elfQuartusProjectDir = value;
		firePropertyChange("elfQuartusProjectDir", oldValue, elfQuartusProjectDir); //$NON-NLS-1$
	}

	@Override
	public void setElfSimulationEnabled(Boolean value) {
		if (value == null ? elfSimulationEnabled == null : value.equals(elfSimulationEnabled)) {
			return;
		}
		elfSimulationEnabled = value;
		firePropertyChange("elfSimulationEnabled", null, elfSimulationEnabled); //$NON-NLS-1$
	}

	@Override
	public void setElfSystemName(String value) {
		if (value == null ? elfSystemName == null : value.equals(elfSystemName)) {
			return;
		}
		String oldValue = this.elfSystemName;
		elfSystemName = value;
		firePropertyChange("elfSystemName", oldValue, elfSystemName); //$NON-NLS-1$
	}

	@Override
	public Boolean getElfProfilingEnabled() {
		return elfProfilingEnabled;
	}

	@Override
	public void setElfProfilingEnabled(Boolean value) {
		if (value == null ? elfProfilingEnabled == null : value.equals(elfProfilingEnabled)) {
			return;
		}
		elfProfilingEnabled = value;
		firePropertyChange("elfProfilingEnabled", null, elfProfilingEnabled); //$NON-NLS-1$
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public void setProjectName(String value) {
		if (value == null ? projectName == null : value.equals(projectName)) {
			return;
		}
		projectName = value;
		firePropertyChange("projectName", null, projectName); //$NON-NLS-1$
	}

	@Override
	public List<String> getProjectNames() {
		return projectNames;
	}

	@Override
	public void setProjectNames(List<String> values) {
		if (values == null ? projectNames == null : values.equals(projectNames)) {
			return;
		}

		projectNames = values;
		firePropertyChange("projectNames", null, projectNames); //$NON-NLS-1$
	}

	/**
	 * Fires no event, so bound listeners are not told of this change.
	 */
	@Override
	public void setModelSimControlsEnabled(boolean value) {
		enableModelSimControls = value;
	}

	@Override
	public Boolean getModelSimControlsEnabled() {
		return enableModelSimControls;
	}

	/**
	 * @return the elfFiles
	 */
	@Override
	public List<File> getElfFiles() {
		return elfFiles;
	}

	/**
	 * @param values
	 *            the elfFiles to set
	 */
	@Override
	public void setElfFiles(List<File> values) {
		if (values == null ? elfFiles == null : values.equals(elfFiles)) {
			return;
		}

		elfFiles = values;
		firePropertyChange("elfFiles", null, elfFiles); //$NON-NLS-1$
	}

	@Override
	public Boolean getEnableJdiFromElf() {
		return enableJdiFromElf;
	}

	@Override
	public void setEnableJdiFromElf(Boolean enabled) {
		if (enabled == null ? enableJdiFromElf == null : enabled.equals(enableJdiFromElf)) {
			return;
		}
		enableJdiFromElf = enabled;
		firePropertyChange("enableJdiFromElf", null, enableJdiFromElf); //$NON-NLS-1$
	}

	@Override
	public String getElfThreadModel() {
		return elfThreadModel;
	}

	@Override
	public File getElfUserFile() {
		return elfUserFile;
	}

	@Override
	public void setElfUserFile(File value) {
		if (value == null ? elfUserFile == null : value.equals(elfUserFile)) {
			return;
		}
		if (value != null && (!value.exists() || !value.isFile())) {
			return;
		}
		elfUserFile = value;
		firePropertyChange("elfUserFile", null, elfUserFile); //$NON-NLS-1$
	}

	@Override
	public Boolean getEnableElfUserFile() {
		return enableElfUserFile;
	}

	/**
	 * There is no equality guard: every call fires, and the listener re-parses the selected source
	 * even when the mode is unchanged.
	 */
	@Override
	public void setEnableElfUserFile(Boolean enable) {
		enableElfUserFile = enable;
		firePropertyChange("enableElfUserFile", null, enableElfUserFile); //$NON-NLS-1$
	}

	@Override
	public Boolean getElfQsysGeneratedSystem() {
		return elfQsysGeneratedSystem;
	}

	/**
	 * There is no guard, so each parse fires this event; a true value turns simulation off again
	 * every time.
	 */
	@Override
	public void setElfQsysGeneratedSystem(Boolean value) {
		elfQsysGeneratedSystem = value;
		firePropertyChange("elfQsysGeneratedSystem", null, elfQsysGeneratedSystem); //$NON-NLS-1$
	}
}
