/*
 * Describes one file to program into a flash memory, holding its path, file type, offset within
 * the memory and related address text, as a bindable bean. Each instance gets a sequential id
 * through newInstance, which keeps two entries for the same path apart in toString and
 * getUniqueId. A self-listener reacts to filename and fileType changes by reading the CPU name
 * from an ELF file's .cpu section and restoring the offset last used for the new type, then
 * re-running ModelUtilities.validateModels(). lastOffsets remembers one offset per type, so
 * switching types and back restores each type's earlier offset. validate checks type, path, file
 * existence, offset and parent link, and warns when the ELF CPU name differs from the system
 * model's CPU module.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel.FileType;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.systemconsole.elf.ELFProvider;
import com.torrazo.systemconsole.elf.IELF;
import com.torrazo.systemconsole.elf.ISection;
import com.jgoodies.binding.beans.Model;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;

public class FileModel extends Model implements IFileModel {

	public static IFileModel newInstance() {
		// Post-increment gives the first instance id 0; the plain static counter is never reset.
		return new FileModel(instanceCnt++);
	}

	private String filename;
	private String memoryOffset;
	private String extraArgs;
	private FileType fileType;
	private String cpuNameFromElf;
	private IMemoryFilesModel parentModel;
	private String memoryName;
	private String endAddress;
	private String cpuResetAddress;
	private String bootloader;
	private String baseAddress;
	private int instanceId;
	/**
	 * One remembered offset per file type, written whenever the offset or type changes and read
	 * back when the type changes.
	 */
	private Map<FileType, String> lastOffsets;
	static int instanceCnt = 0;

	private FileModel(int instanceId) {
		this.instanceId = instanceId;

		// Initialize the last memory offset values
		lastOffsets = new EnumMap<FileType, String>(FileType.class);
		// ELF files have no offset
		lastOffsets.put(FileType.ELF, "<no offset>");
		// Binary and SOF files start at offset "0" until the user changes them.
		lastOffsets.put(FileType.BINARY, "0");
		lastOffsets.put(FileType.SOF, "0");

		// Mark the parentModel property as transient in the bean info
		BeanInfo info = null;
		try {
			// Introspector returns cached descriptors, so the transient flag applies to the class
			// as a whole; java.beans.Encoder then leaves parentModel out when the bean is written,
			// for example by XMLEncoder.
			info = java.beans.Introspector.getBeanInfo(FileModel.class);
		} catch (IntrospectionException e1) {
			// On failure the error is only logged and construction continues without the transient
			// flag.
			LoggingModelUtils.logError(e1);
		}
		if (info != null) {
			PropertyDescriptor[] propertyDescriptors = info
					.getPropertyDescriptors();
			for (int i = 0; i < propertyDescriptors.length; i++) {
				PropertyDescriptor pd = propertyDescriptors[i];

				if (pd.getName().equals("parentModel")) {
					pd.setValue("transient", Boolean.TRUE);
				}
			}
		}

		PropertyChangeListener listener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only names ending in ".elf", in any case, are read for a CPU name; this.filename
				// already holds the new name because the setter assigns before firing.
				if (evt.getPropertyName().equals("filename")) {
					if ((evt.getNewValue() != null)
							&& ((String) evt.getNewValue()).toLowerCase()
									.endsWith(".elf"))
						setCpuNameFromElf(FileModel.this.filename);
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals("fileType")) {
					if (evt.getNewValue() != null) {
						// Get the CPU name from the ELF file
						if (evt.getNewValue().equals(FileType.ELF))
							setCpuNameFromElf(FileModel.this.filename);
						// setFileType has already saved the old type's offset, so this restores
						// the new type's one. Example: BINARY at "0x100" switched to ELF saves
						// "0x100" and sets "<no offset>"; switching back blanks the offset to ""
						// and this call then restores "0x100".
						setMemoryOffset(lastOffsets.get(evt.getNewValue()));
					}
					ModelUtilities.validateModels();
				}
			}
		};
		addPropertyChangeListener(listener);
	}

	@Override
	public boolean equals(Object ref) {
		// toString includes instanceId once filename, offset and type are set, so two such
		// instances with identical contents still compare unequal.
		FileModel refFileModel = (FileModel) ref;
		return this.toString().equals(refFileModel.toString());
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public void setFilename(String value) {
		if (value == null ? filename == null : value.equals(filename))
			return;
		filename = value;
		firePropertyChange("filename", null, filename);
	}

	@Override
	public String getMemoryOffset() {
		return memoryOffset;
	}

	@Override
	public void setMemoryOffset(String value) {
		if (value == null ? memoryOffset == null : value.equals(memoryOffset))
			return;
		// For ELF files a blank offset is stored as the "<no offset>" marker, after the
		// unchanged-value guard has already run.
		if ((fileType != null) && fileType.equals(FileType.ELF))
			if ((value == null) || value.equals(""))
				value = "<no offset>";
		memoryOffset = value;
		if (fileType != null)
			lastOffsets.put(fileType, memoryOffset);
		firePropertyChange("memoryOffset", null, memoryOffset);
	}

	@Override
	public String getExtraArgs() {
		return extraArgs;
	}

	@Override
	public void setExtraArgs(String extraArgs) {
		if (extraArgs == null ? this.extraArgs == null : extraArgs
				.equals(this.extraArgs))
			return;
		this.extraArgs = extraArgs;
		firePropertyChange("extraArgs", null, extraArgs);
	}

	@Override
	public FileType getFileType() {
		return fileType;
	}

	@Override
	public void setFileType(FileType type) {
		if (type == null ? fileType == null : type.equals(fileType))
			return;
		// The outgoing type's offset is saved first, then the offset is adjusted for the new type
		// directly without an event; the listener's setMemoryOffset call then fires the
		// memoryOffset change.
		if (fileType != null)
			lastOffsets.put(fileType, memoryOffset);
		if ((type != null) && type.equals(FileType.ELF))
			if ((memoryOffset == null) || memoryOffset.equals(""))
				memoryOffset = "<no offset>";
		// Non-ELF types never keep the ELF marker; a null or marker offset becomes "" so validate
		// reports the missing offset.
		if ((type != null) && !type.equals(FileType.ELF))
			if ((memoryOffset == null) || memoryOffset.equals("<no offset>"))
				memoryOffset = "";
		fileType = type;
		firePropertyChange("fileType", null, fileType);
	}

	@Override
	public String getMemoryName() {
		return memoryName;
	}

	@Override
	public void setMemoryName(String name) {
		// Assigned without an equality check or event, so bound views do not see memory name
		// changes.
		memoryName = name;
	}

	@Override
	public boolean validate() {
		boolean valid = true;
		// Type, name, existence and offset checks run in that order and stop at the first failure;
		// the parent and offset-format checks after them always run.
		if (fileType == null) {
			LoggingModelUtils.logStatus(Level.SEVERE,
					MessageStrings.getString("FileModel.3"));
			valid &= false;
		} else {
			if ((filename == null) || filename.equals("")) {
				// Log the error
				String message = MessageStrings.getString("FileModel.5") + " "
						+ filename;
				LoggingModelUtils.logStatus(Level.SEVERE, message);
				valid &= false;
			} else {
				// A relative path is resolved against the process working directory.
				if (!new File(filename).exists()) {
					// Log the error
					String message = MessageStrings.getString("FileModel.14")
							+ " " + filename;
					LoggingModelUtils.logStatus(Level.SEVERE, message);
					valid &= false;
				}

				else if (((memoryOffset == null) || memoryOffset.equals(""))
						&& !fileType.equals(FileType.ELF)) {
					// Log the error
					String message = MessageStrings.getString("FileModel.7")
							+ " \"" + memoryOffset + "\"";
					LoggingModelUtils.logStatus(Level.SEVERE, message);
					valid &= false;

				}
			}
		}
		if ((parentModel == null) && (filename != null)) {
			// Log the error
			String message = MessageStrings.getString("FileModel.15")
					+ filename;
			LoggingModelUtils.logStatus(Level.SEVERE, message);
			valid &= false;
		}
		// Runs even after an earlier failure, so one file can log several messages.
		valid &= this.validateOffsetFormat();

		ISopcSystemModel systemModel = SopcSystemModel.getInstance();
		SopcModule cpuModule = systemModel.getCpuModule();
		String message = MessageStrings.CPU_NAME_MISMATCH.toString();
		// A CPU name mismatch is only a warning and never makes the result false.
		if ((cpuModule != null) && (cpuNameFromElf != null))
			if (!cpuModule.getName().equals(cpuNameFromElf))
				LoggingModelUtils.logStatus(Level.WARNING, message);

		return valid;
	}

	@Override
	public boolean validateOffsetFormat() {
		boolean valid = true;
		if ((memoryOffset != null) && memoryOffset.equals("<no offset>")) {
			if (!FileType.ELF.equals(fileType)) {
				String message = MessageStrings.getString("FileModel.8") + ": "
						+ filename;
				LoggingModelUtils.logStatus(Level.SEVERE, message);
				valid &= false;
			}
		} else if ((memoryOffset != null)
				&& !memoryOffset.equals("<no offset>")
				&& (FileType.ELF.equals(fileType))) {
			LoggingModelUtils.logStatus(Level.SEVERE,
					MessageStrings.getString("FileModel.9"));
			valid &= false;

		} else if ((memoryOffset != null) && !memoryOffset.equals("")
				&& (parentModel != null) && (parentModel.getSpan() != null)
				&& !parentModel.getSpan().equals("")) {
			String span = parentModel.getSpan();
			try {
				// Decimal, 0x-hex and octal text are accepted for both offset and span; a parse
				// failure of either lands in the catch below.
				if (valid && (Long.decode(memoryOffset) >= Long.decode(span))) {
					LoggingModelUtils.logStatus(Level.SEVERE,
							MessageStrings.getString("FileModel.12"));
					valid &= false;
				}
				if (valid && (Long.decode(memoryOffset) < 0)) {
					LoggingModelUtils.logStatus(Level.SEVERE,
							MessageStrings.getString("FileModel.13"));
					valid &= false;
				}

			} catch (NumberFormatException e) {
				LoggingModelUtils.logStatus(Level.SEVERE, e.getClass().getName()
						+ " " + e.getMessage() + " for file " + filename);
				valid &= false;
			}
		}

		return valid;
	}

	private void setCpuNameFromElf(String filename) {
		if (filename == null)
			return;

		// Cleared before opening, so a file that cannot be opened or has no .cpu section leaves no
		// stale name from an earlier file.
		cpuNameFromElf = null;
		IELF elf = null;
		try {
			elf = ELFProvider.open(new File(filename));
		} catch (Throwable e) {
			return;
		}

		ISection section = elf.getSection(".cpu"); //$NON-NLS-1$

		String value = null;
		if (section != null)
			try {
				// The whole remaining payload, including any trailing bytes, becomes the name, so
				// it must equal the CPU module name exactly for validate to stay silent.
				value = bufferToString(section.getPayload());
			} catch (IOException e) {
				return;
			}
		if (value != null)
			cpuNameFromElf = value;
	}

	private String bufferToString(ByteBuffer b) {
		String name = ""; //$NON-NLS-1$
		if (b != null) {
			byte[] ba = new byte[b.remaining()];
			// get() advances the buffer position to its limit, so the buffer cannot be read again
			// without rewinding; bytes are decoded with the platform default charset.
			b.get(ba);
			name = new String(ba);
		}
		return name;
	}

	@Override
	public void setParentModel(IMemoryFilesModel value) {
		if (value == null ? parentModel == null : value.equals(parentModel))
			return;
		parentModel = value;
		// The memory name is taken from the flash memory's slave description whenever a parent
		// with a flash memory is attached; clearing the parent leaves the old name.
		if ((parentModel != null) && (parentModel.getFlashMemory() != null))
			setMemoryName(parentModel.getFlashMemory().getSlaveDesc());

	}

	@Override
	public IMemoryFilesModel getParentModel() {
		return parentModel;
	}

	@Override
	public String toString() {
		// Falls back to the superclass text until filename, offset and type are all set.
		if ((filename != null) && (memoryOffset != null) && (fileType != null))
			return filename + " offset: " + memoryOffset + " type: "
					+ fileType.toString() + " instance ID: " + instanceId;
		else
			return super.toString();
	}

	@Override
	public String getUniqueId() {
		// The instance id keeps two entries for the same path distinct; null means no file has
		// been chosen yet.
		if (filename != null)
			return filename + " instance ID: " + instanceId;
		else
			return null;
	}

	@Override
	public String getBootloader() {
		return bootloader;
	}

	@Override
	public String getCpuResetAddress() {
		return cpuResetAddress;
	}

	@Override
	public String getEndAddress() {
		return endAddress;
	}

	@Override
	public void setBootloader(String value) {
		// As with the other setters, the null old value makes every call that passes the equality
		// guard fire an event.
		if (value == null ? bootloader == null : value.equals(bootloader))
			return;
		bootloader = value;
		firePropertyChange("bootloader", null, value);
	}

	@Override
	public void setCpuResetAddress(String value) {
		if (value == null ? cpuResetAddress == null : value
				.equals(cpuResetAddress))
			return;
		cpuResetAddress = value;
		firePropertyChange("cpuResetAddress", null, value);
	}

	@Override
	public void setEndAddress(String value) {
		if (value == null ? endAddress == null : value.equals(endAddress))
			return;
		endAddress = value;
		firePropertyChange("endAddress", null, value);
	}

	@Override
	public String getBaseAddress() {
		return baseAddress;
	}

	@Override
	public void setBaseAddress(String value) {
		if (value == null ? baseAddress == null : value.equals(baseAddress))
			return;
		baseAddress = value;
		firePropertyChange("baseAddress", null, baseAddress);
	}

	@Override
	public int hashCode() {
		// Delegates to the superclass hash rather than to the toString text that equals compares.
		return super.hashCode();
	}
}
