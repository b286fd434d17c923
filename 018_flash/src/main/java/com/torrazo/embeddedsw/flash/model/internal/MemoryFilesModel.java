/*
 * Groups the file entries destined for one flash device and keeps a static registry of every
 * instance made by newInstance, so validation can count files across all memories. Besides the
 * list it tracks a currently selected entry and forwards type, offset, bootloader and address
 * properties to it. Attaching entries through setFileModel or setFileModels makes this model their
 * parent, which copies the device's slave description into each entry. loadMap later uses that
 * name to pick this memory's entries out of a persisted store. A listener on its own events
 * derives base address and span from the device and triggers ModelUtilities.validateModels on
 * device and file changes.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.model.internal.utils.CommandExporter;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.systemconsole.elf.ELFProvider;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Collection of files to store to one memory.
 * 
 * 
 */
public class MemoryFilesModel extends Model implements IMemoryFilesModel {

    /**
     * Currently selected entry; the delegating getters return null and the delegating setters
     * reach no file while it is null.
     */
    private IFileModel fileModel;
    /**
     * All entries for this memory; setFileModels stores the given list reference as is, and reset
     * sets it to null until addFileModel creates a new list.
     */
    private List<IFileModel> fileModels = new ArrayList<IFileModel>();
    /**
     * Target device; a change derives baseAddress and span through the constructor's listener.
     */
    private SopcConnectedDevice flashMemory;

    private String baseAddress;
    /**
     * Hex text from the device span; FileModel.validateOffsetFormat decodes it to bound each
     * entry's offset.
     */
    private String span;

    private SopcModule cpuModule;
    private String cpuName;
    private String roZipFsOffset;
    private String extraArgs;

    // keeps track of all created instances
    private static List<IMemoryFilesModel> instances = Collections.emptyList();

    /**
     * Creates a new unique instance of <code>MemoryFilesModel</code> object
     * 
     * @return New instance of <code>MemoryFilesModel</code> object
     */
    public static synchronized IMemoryFilesModel newInstance() {
        // Also true for an empty ArrayList, since list equality compares contents.
        if (instances.equals(Collections.emptyList())) {
            instances = new ArrayList<IMemoryFilesModel>();
        }

        final IMemoryFilesModel instance = new MemoryFilesModel();
        LoggingModelUtils.logDebug("Add new Memory File Model");
        instances.add(instance);
        return instance;
    }

    /**
     * @return An unmodifiable list of all existing instances
     */
    public static List<IMemoryFilesModel> getInstances() {
        // Read-only view of the current list object; after clearInstances a new list is used, so
        // views taken earlier stop seeing additions.
        return Collections.unmodifiableList(instances);
    }

    /**
     * Clears {@link #instances}
     */
    private static synchronized void clearInstances() {
        LoggingModelUtils.logDebug("Clear Memory File Models");
        // Empties the old list first, so views obtained earlier from getInstances also become
        // empty.
        instances.clear();
        instances = Collections.emptyList();
    }

    /**
     * Collection of files to store to one memory belonging to one system.
     */
    private MemoryFilesModel() {
        PropertyChangeListener listener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("flashMemory")
                        && (MemoryFilesModel.this.flashMemory != null)) {
                    // Base address and span are stored as text made by
                    // CommandExporter.long2hexstr; the span then bounds offsets in
                    // FileModel.validateOffsetFormat.
                    setBaseAddress(CommandExporter
                            .long2hexstr(MemoryFilesModel.this.flashMemory
                                    .getBaseAddress()));
                    setSpan(CommandExporter
                            .long2hexstr(MemoryFilesModel.this.flashMemory
                                    .getSpan()));
                    ModelUtilities.validateModels();
                }

                if (evt.getPropertyName().equals("fileModel")) {
                    ModelUtilities.validateModels();
                }

                if (evt.getPropertyName().equals("fileModels")) {
                    ModelUtilities.validateModels();
                }
            }
        };
        addPropertyChangeListener(listener);
    }

    /**
     * Combines each entry's own validate, an openability check for ELF entries, a duplicate check,
     * and the requirement that some memory has at least one file; every failure is logged and the
     * checks all run.
     */
    @Override
    public boolean validate() {
        boolean valid = true;

        if (this.getFileModels() != null) {
            for (final IFileModel fileModel : this.getFileModels()) {
                valid &= fileModel.validate();
                // An ELF entry must also open; any Throwable, including the NullPointerException
                // new File throws for a null name, marks the model invalid.
                try {
                    if ((fileModel.getFileType() != null)
                            && (fileModel.getFileType()
                                    .equals(FileType.ELF))) {
                        ELFProvider.open(new File(fileModel.getFilename()));
                    }
                } catch (final Throwable e) {
                    final String message =
                            MessageStrings.BAD_ELF_ADDED.toString()
                                    + ": " + fileModel.getFilename();
                    LoggingModelUtils.logStatus(Level.SEVERE, message);
                    valid &= false;
                }
            }
        }

        final List<IFileModel> fileModels = this.getFileModels();
        if (fileModels != null) {

            // report each file at most once if another entry has the same
            // file name and offset
            for (final IFileModel fileModel1 : fileModels) {
                // Reference comparison skips the entry itself; break stops at the first match, so
                // with x.bin@0, x.bin@0, y.bin@0 the message is logged twice, once from each
                // duplicate.
                for (final IFileModel fileModel2 : fileModels) {
                    if (fileModel1 != fileModel2) {
                        if (fileModel1.getFilename().equals(
                                fileModel2.getFilename())) {
                            if (fileModel1.getMemoryOffset().equals(
                                    fileModel2.getMemoryOffset())) {
                                valid &= false;
                                LoggingModelUtils.logStatus(Level.SEVERE,
                                        MessageStrings.getString("MemoryFilesModel.1"));
                                break;
                            }
                        }
                    }
                }
            }
        }

        final String message = MessageStrings.getString("MemoryFilesModel.2");
        // Counts across every registered memory, so a memory with no files still passes if another
        // has files; with none anywhere each memory fails with a to-do entry.
        final int numFiles = MemoryFilesModel.numberOfAddedFiles();
        if (numFiles == 0) {
            LoggingModelUtils.logTodo(message);
            valid &= false;
        }

        return valid;
    }

    /**
     * Return the total number of files added to all memories from all systems
     * 
     * @return total number of files added
     */
    public static synchronized int numberOfAddedFiles() {
        int numFiles = 0;
        for (final IMemoryFilesModel memModel : getInstances()) {
            // A null file list counts as zero.
            if (memModel.getFileModels() != null) {
                numFiles += memModel.getFileModels().size();
            }
        }
        return numFiles;
    }

    @Override
    public String getSpan() {
        return this.span;
    }

    @Override
    public void setSpan(final String span) {
        // Always fires, even when the span is unchanged.
        this.span = span;
        this.firePropertyChange("span", null, span);
    }

    @Override
    public String getBaseAddress() {
        return this.baseAddress;
    }

    @Override
    public void setBaseAddress(final String value) {
        if (value == null ? this.baseAddress == null : value
                .equals(this.baseAddress)) {
            return;
        }
        this.baseAddress = value;
        this.firePropertyChange("baseAddress", null, this.baseAddress);
    }

    @Override
    public String getBaseAddressFile() {
        if (this.fileModel != null) {
            return this.fileModel.getBaseAddress();
        }
        return null;
    }

    @Override
    public void setBaseAddressFile(final String value) {
        if (this.fileModel != null) {
            this.fileModel.setBaseAddress(value);
        }
        // The event carries the current file model rather than the address, and fires even with no
        // current file.
        this.firePropertyChange("baseAddressFile", null, this.fileModel);
    }

    @Override
    public SopcConnectedDevice getFlashMemory() {
        return this.flashMemory;
    }

    @Override
    public void setCpuModule(final SopcModule value) {
        if (value == null ? cpuModule == null : value.equals(cpuModule)) {
            return;
        }
        this.cpuModule = value;
        // Keeps cpuName in step with the module; the cpuName event fires before the cpuModule
        // event.
        if (value!=null) {
            setCpuName(value.getName());
        } else {
            setCpuName(null);
        }
        this.firePropertyChange("cpuModule", null, this.cpuModule);
    }

    @Override
    public SopcModule getCpuModule() {
        return this.cpuModule;
    }

    private void setCpuName(final String value) {
        if (value == null ? this.cpuName == null : value.equals(this.cpuName)) {
            return;
        }
        this.cpuName = value;
        this.firePropertyChange("cpuName", null, this.cpuName);
    }

    @Override
    public String getCpuName() {
        return this.cpuName;
    }

    @Override
    public IFileModel getFileModel() {
        return this.fileModel;
    }

    @Override
    public void setFileModel(final IFileModel value) {
        // Unlike most setters here, this has no equality check and fires with the real old value.
        final IFileModel oldValue = this.fileModel;
        this.fileModel = value;
        if (value != null) {
            // Attaching the parent also copies the flash slave description into the entry's
            // memoryName.
            this.fileModel.setParentModel(this);
        }
        this.firePropertyChange("fileModel", oldValue, this.fileModel);
    }

    @Override
    public List<IFileModel> getFileModels() {
        return this.fileModels;
    }

    @Override
    public void setFileModels(final List<IFileModel> values) {
        // List equality compares entries with their equals, so a list whose entries match this
        // one's in order is ignored.
        if (values == null ? this.fileModels == null : values
                .equals(this.fileModels)) {
            return;
        }

        LoggingModelUtils.logDebug("Adding FileModels of file models: "
                + (values == null ? null : values.toString()));

        // Stored without copying; each entry then gets this model as parent.
        this.fileModels = values;
        if (values != null) {
            for (final IFileModel fileModel : values) {
                fileModel.setParentModel(this);
            }
        }
        this.firePropertyChange("fileModels", null, this.fileModels);
    }

    @Override
    public FileType getFileType() {
        if (this.fileModel != null) {
            return this.fileModel.getFileType();
        }
        return null;
    }

    @Override
    public void setFileType(final FileType value) {
        // Without a current file nothing is changed and no event fires.
        if (this.fileModel != null) {
            this.fileModel.setFileType(value);
            this.firePropertyChange("fileType", null, value);
        }
    }

    @Override
    public String getExtraArgs() {
        return this.extraArgs;
    }

    @Override
    public void setExtraArgs(final String value) {
        this.extraArgs = value;
        this.firePropertyChange("extraArgs", null, value);
    }

    @Override
    public void loadMap(final PersistModels storeMap) {
        // Keeps only persisted entries whose memoryName matches this memory's slave description,
        // and stops at the first element that is not a file model; with no flash memory set the
        // result is empty.
        final List<Object> persistedFilesModels = storeMap.getFilesModels();
        final List<IFileModel> fileList = new ArrayList<IFileModel>();

        // restore the persisted file models belonging to this memory
        for (final Object bean : persistedFilesModels) {
            IFileModel persistedFileModel = null;
            if (bean instanceof IFileModel) {
                persistedFileModel = (IFileModel) bean;
                if (persistedFileModel.getMemoryName() != null
                        && this.getFlashMemory() != null
                        && persistedFileModel.getMemoryName().equals(
                                this.getFlashMemory().getSlaveDesc())) {
                    fileList.add(persistedFileModel);
                }
            } else {
                break;
            }

        }
        // Replaces the existing list rather than merging, and reattaches parents, which refreshes
        // each entry's memoryName.
        setFileModels(fileList);
    }

    @Override
    public void saveMap(final PersistModels storeMap) {
        final List<IFileModel> fileModels = this.getFileModels();
        if (fileModels != null) {
            // Adds this memory's entries to the shared store; loadMap separates them again by
            // memoryName.
            storeMap.addFilesModels(fileModels);
        }
    }

    /**
     * Reset static fixture
     */
    public static synchronized void resetAll() {
        clearInstances();
    }

    @Override
    public void reset() {
        // setFileModel(null) runs before setFileType(null), so the type reset reaches no file and
        // fires nothing.
        setExtraArgs(null);
        setFileModel(null);
        setFileModels(null);
        setFileType(null);
    }

    @Override
    public String getRoZipFsOffset() {
        return this.roZipFsOffset;
    }

    @Override
    public void setRoZipFsOffset(final String value) {
        if (value == null ? this.roZipFsOffset == null : value
                .equals(this.roZipFsOffset)) {
            return;
        }
        this.roZipFsOffset = value;
        this.firePropertyChange("roZipFsOffset", null, this.roZipFsOffset);
    }

    @Override
    public void setFlashMemory(final SopcConnectedDevice value) {
        if (value == null ? this.flashMemory == null : value
                .equals(this.flashMemory)) {
            return;
        }
        this.flashMemory = value;
        this.firePropertyChange("flashMemory", null, this.flashMemory);
    }

    @Override
    public void setMemoryOffset(final String value) {
        // Forwards only with a current file, and fires under the name "fileOffset" rather than
        // "memoryOffset".
        if (this.fileModel != null) {
            if (value == null ? this.fileModel.getMemoryOffset() == null
                    : value.equals(this.fileModel.getMemoryOffset())) {
                return;
            }
            this.fileModel.setMemoryOffset(value);
            this.firePropertyChange("fileOffset", null, value);
        }
    }

    @Override
    public String getBootloader() {
        if (this.fileModel != null) {
            return this.fileModel.getBootloader();
        }
        return null;
    }

    @Override
    public void setBootloader(String value) {
        // The event fires even when there is no current file to receive the value.
        if (this.fileModel != null) {
            this.fileModel.setBootloader(value);
        }
        this.firePropertyChange("bootloader", null, value);
    }

    @Override
    public String getCpuResetAddress() {
        if (this.fileModel != null) {
            return this.fileModel.getCpuResetAddress();
        }
        return null;
    }

    @Override
    public void setCpuResetAddress(String value) {
        if (this.fileModel != null) {
            this.fileModel.setCpuResetAddress(value);
        }
        this.firePropertyChange("cpuResetAddress", null, value);
    }

    @Override
    public String getEndAddress() {
        if (this.fileModel != null) {
            return this.fileModel.getEndAddress();
        }
        return null;
    }

    @Override
    public void setEndAddress(String value) {
        if (this.fileModel != null) {
            this.fileModel.setEndAddress(value);
        }
        this.firePropertyChange("endAddress", null, value);
    }

	@Override
	public void addFileModel(IFileModel model) {
		if (model!=null) {
			LoggingModelUtils.logDebug("Adding FileModel: "+model.getFilename());
		}
		// Creates a new list after reset or setFileModels(null); a null model is ignored.
		if (fileModels == null) {
			fileModels = new ArrayList<IFileModel>();
		}
		if (model != null) {
			// The list is changed in place, so the event carries the same list object.
			fileModels.add(model);
			this.firePropertyChange("fileModels", null, this.fileModels);
		}
	}

	@Override
	public void removeFile(int selectedRow) {
		// selectedRow must be a valid index into the list; a null list makes this a no-op.
		if (fileModels != null) {
			LoggingModelUtils.logDebug("Removing FileModel: "+fileModels.get(selectedRow).getFilename());

			fileModels.remove(selectedRow);
			this.firePropertyChange("fileModels", null, this.fileModels);
		}
	}
}
