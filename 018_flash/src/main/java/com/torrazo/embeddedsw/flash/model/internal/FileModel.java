/*
 * Holds one file entry to be written into a flash memory: its path, type, offset text, address
 * strings and the memory model that owns it. Setters store only real changes and fire a bean
 * event. A listener registered in the constructor reacts to name and type changes. It reads the
 * CPU name from an ELF's .cpu section, restores the offset last used for the new type from
 * lastOffsets, and calls ModelUtilities.validateModels. An empty offset is kept as "<no offset>"
 * for ELF entries and as "" for others, and setMemoryOffset, setFileType and validateOffsetFormat
 * all follow that rule. validate gathers the field, file, parent and offset checks into one result
 * and only warns when the ELF's CPU differs from the system model's CPU.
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
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Representing a file to be loaded to configuration memory.
 * 
 * 
 */
public class FileModel extends Model implements IFileModel {

    /**
     * Path of the file; a change triggers the .cpu lookup for names ending in .elf and then global
     * revalidation, through the constructor's listener.
     */
    private String filename;

    /**
     * Offset text decoded by Long.decode in validateOffsetFormat; for ELF entries "<no offset>"
     * stands for an empty offset, while non-ELF entries use "" instead.
     */
    private String memoryOffset;

    private String extraArgs;

    private FileType fileType;

    /**
     * Text of the ELF's .cpu section, or null when none was read; only used for the mismatch
     * warning in validate.
     */
    private String cpuNameFromElf;

    /**
     * Owning memory; supplies the span that bounds the offset in validateOffsetFormat, and its
     * flash device's slave description becomes memoryName.
     */
    private IMemoryFilesModel parentModel;

    /**
     * Copy of the parent flash's slave description, set by setParentModel and matched by
     * MemoryFilesModel.loadMap to put persisted entries back under the right memory.
     */
    private String memoryName;

    private String endAddress;

    private String cpuResetAddress;

    private String bootloader;

    private String baseAddress;

    /**
     * Taken from instanceCnt at creation and included in toString and getUniqueId, so two entries
     * with the same file, offset and type still differ.
     */
    private int instanceId;

    /**
     * Last offset entered per file type, so switching type and back restores what was typed;
     * seeded with "<no offset>" for ELF and "0" for BINARY and SOF.
     */
    private Map<FileType, String> lastOffsets;

    static int instanceCnt = 0; // keeps track of number of instances for this
                                // bean

    public static IFileModel newInstance() {
        // Post-increment: the first instance gets ID 0, the next 1, and so on; nothing here resets
        // the counter.
        return new FileModel(instanceCnt++);
    }

    /**
     * Creates a file model with the given instance number, marks the parent
     * model property as transient and revalidates on file name and type
     * changes.
     * 
     * @param instanceId
     */
    private FileModel(int instanceId) {
        this.instanceId = instanceId;
        this.lastOffsets = new EnumMap<FileType, String>(FileType.class);
        this.lastOffsets.put(FileType.ELF, "<no offset>");
        this.lastOffsets.put(FileType.BINARY, "0");
        this.lastOffsets.put(FileType.SOF, "0");

        // The "transient" descriptor attribute is the flag java.beans.XMLEncoder checks to leave a
        // property out, so the back-reference to the parent memory is not written with the entry.
        // If introspection fails, the error is logged and the flag is simply not set.
        BeanInfo info = null;
        try {
            info = Introspector.getBeanInfo(FileModel.class);
        } catch (IntrospectionException e) {
            LoggingModelUtils.logError(e);
        }

        if (info != null) {
            PropertyDescriptor[] propertyDescriptors = info
                    .getPropertyDescriptors();
            PropertyDescriptor pd;
            for (int i = 0; i < propertyDescriptors.length; i++) {
                pd = propertyDescriptors[i];
                if (pd.getName().equals("parentModel")) {
                    pd.setValue("transient", Boolean.TRUE);
                }
            }
        }
        // Runs after a setter has stored the new value, so it reads the fields directly; both
        // branches end in ModelUtilities.validateModels, so every name or type change rechecks all
        // models.
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("filename")) {
                    if (evt.getNewValue() != null) {
                        // Matching is case-insensitive, so "app.ELF" also triggers the .cpu
                        // lookup.
                        if (((String) evt.getNewValue()).toLowerCase()
                                .endsWith(".elf")) {
                            FileModel.this
                                    .setCpuNameFromElf(FileModel.this.filename);
                        }
                    }
                    ModelUtilities.validateModels();
                } else if (evt.getPropertyName().equals("fileType")) {
                    if (evt.getNewValue() != null) {
                        if (evt.getNewValue().equals(FileType.ELF)) {
                            FileModel.this
                                    .setCpuNameFromElf(FileModel.this.filename);
                        }
                        // Replaces the offset with the one stored for the new type. setFileType
                        // already saved the old type's offset, so BINARY "0x100" to ELF gives "<no
                        // offset>", and going back to BINARY restores "0x100".
                        FileModel.this.setMemoryOffset(FileModel.this.lastOffsets
                                .get(evt.getNewValue()));
                    }
                    ModelUtilities.validateModels();
                }
            }
        };
        this.addPropertyChangeListener(listener);
    }

    @Override
    public boolean equals(Object ref) {
        // ref must be a non-null FileModel for the cast and call to succeed. When filename, offset
        // or type is null, toString falls back to Object's identity text, so such an entry equals
        // only itself.
        FileModel refFileModel = ((FileModel) ref);
        return this.toString().equals(refFileModel.toString());
    }

    @Override
    public String getFilename() {
        return this.filename;
    }

    @Override
    public void setFilename(final String value) {
        // Skips no-op changes, including null to null, so listeners and revalidation run only on a
        // real change; the event carries null as the old value.
        if (value == null ? this.filename == null : value.equals(this.filename)) {
            return;
        }

        this.filename = value;
        this.firePropertyChange("filename", null, this.filename);
    }

    @Override
    public String getMemoryOffset() {
        return this.memoryOffset;
    }

    @Override
    public void setMemoryOffset(String value) {
        // The equality check runs on the raw value, before the ELF substitution below.
        if (value == null ? this.memoryOffset == null : value
                .equals(this.memoryOffset)) {
            return;
        }

        // For an ELF entry a null or empty offset is stored as "<no offset>", the only offset
        // validateOffsetFormat accepts for ELF.
        if ((this.fileType != null) && (this.fileType.equals(FileType.ELF))
                && ((value == null) || (value.equals("")))) {
            value = "<no offset>";
        }

        this.memoryOffset = value;
        // Remembers the offset under the current type for the listener's restore on later type
        // switches.
        if (this.fileType != null) {
            this.lastOffsets.put(this.fileType, this.memoryOffset);
        }
        this.firePropertyChange("memoryOffset", null, this.memoryOffset);
    }

    @Override
    public String getExtraArgs() {
        return this.extraArgs;
    }

    @Override
    public void setExtraArgs(final String value) {
        if (value == null ? this.extraArgs == null : value
                .equals(this.extraArgs)) {
            return;
        }
        this.extraArgs = value;
        this.firePropertyChange("extraArgs", null, this.extraArgs);
    }

    @Override
    public FileType getFileType() {
        return this.fileType;
    }

    @Override
    public void setFileType(final FileType value) {
        if (value == null ? this.fileType == null : value.equals(this.fileType)) {
            return;
        }

        // Saves the outgoing type's offset before the type changes.
        if (this.fileType != null) {
            this.lastOffsets.put(this.fileType, this.memoryOffset);
        }

        // Sets the new type's empty form without firing an event; the listener then overwrites it
        // with the offset remembered for the new type.
        if ((value != null) && (value.equals(FileType.ELF))
                && ((this.memoryOffset == null) || (this.memoryOffset.equals("")))) {
            this.memoryOffset = "<no offset>";
        }

        // Moving to a non-ELF type turns null or "<no offset>" into "".
        if ((value != null) && (!value.equals(FileType.ELF))
                && ((this.memoryOffset == null) || (this.memoryOffset.equals("<no offset>")))) {
            this.memoryOffset = "";
        }
        this.fileType = value;
        this.firePropertyChange("fileType", null, this.fileType);
    }

    public String getMemoryName() {
        return this.memoryName;
    }

    /**
     * Fires no event; called from setParentModel.
     */
    public void setMemoryName(String name) {
        this.memoryName = name;
    }

    /**
     * Runs every check and combines them into one result instead of stopping at the first failure,
     * logging each problem under its message key; the CPU-name mismatch is only a warning and
     * leaves the result unchanged.
     */
    @Override
    public boolean validate() {

        String message;
        boolean valid = true;

        // Only the first failing condition in this chain is reported: no type, then no file name,
        // then a missing file, then an empty offset on a non-ELF entry.
        if (this.fileType == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    MessageStrings.getString("FileModel.3"));
            valid &= false;
        } else if ((this.filename == null) || (this.filename.equals(""))) {
            message = MessageStrings.getString("FileModel.5") + " "
                    + this.filename;
            LoggingModelUtils.logStatus(Level.SEVERE, message);
            valid &= false;
        } else {
            if (!(new File(this.filename).exists())) {
                message = MessageStrings.getString("FileModel.14") + " "
                        + this.filename;
                LoggingModelUtils.logStatus(Level.SEVERE, message);
                valid &= false;
            } else if (((this.memoryOffset == null) || (this.memoryOffset.equals("")))
                    && (!this.fileType.equals(FileType.ELF))) {
                message = MessageStrings.getString("FileModel.7") + " \""
                        + this.memoryOffset + "\"";
                LoggingModelUtils.logStatus(Level.SEVERE, message);
                valid &= false;
            }
        }

        // A named entry without a parent has not been attached to any memory.
        if ((this.parentModel == null) && (this.filename != null)) {
            message = MessageStrings.getString("FileModel.15") + this.filename;
            LoggingModelUtils.logStatus(Level.SEVERE, message);
            valid &= false;
        }

        valid &= validateOffsetFormat();

        final ISopcSystemModel systemModel = SopcSystemModel.getInstance();
        final SopcModule cpuModule = systemModel.getCpuModule();
        message = MessageStrings.CPU_NAME_MISMATCH.toString();
        // Skipped when the ELF gave no CPU name or the system model has no CPU module.
        if ((cpuModule != null) && (this.cpuNameFromElf != null)) {
            if (!cpuModule.getName().equals(this.cpuNameFromElf)) {
                LoggingModelUtils.logStatus(Level.WARNING, message);
            }
        }

        return valid;
    }

    @Override
    public boolean validateOffsetFormat() {
        boolean valid = true;
        if ((this.memoryOffset != null)
                && (this.memoryOffset.equals("<no offset>"))) {
            if ((this.fileType != null) && (!this.fileType.equals(FileType.ELF))) {
                final String message = MessageStrings.getString("FileModel.8")
                        + ": " + this.filename;
                LoggingModelUtils.logStatus(Level.SEVERE, message);
                valid &= false;
            }
        } else if ((this.memoryOffset != null)
                && (!this.memoryOffset.equals("<no offset>"))
                && (FileType.ELF.equals(this.fileType))) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    MessageStrings.getString("FileModel.9"));
            valid &= false;
        }
        // validation of file end is done against parent models span, just when
        // span is already set
        else if ((this.memoryOffset != null)
                && (!this.memoryOffset.equals(""))
                && (this.parentModel != null)
                && (this.parentModel.getSpan() != null)
                && (!this.parentModel.getSpan().equals(""))) {
            final String span = this.parentModel.getSpan();
            try {
                if (valid) {
                    // Long.decode takes decimal, 0x or # hex and leading-0 octal with an optional
                    // sign; offset "0x1000" with span "0x800" gives 4096 >= 2048 and fails. Only
                    // the offset itself is compared with the span.
                    final Long offsetNum = Long.decode(this.memoryOffset);
                    final Long spanNum = Long.decode(span);

                    if (offsetNum >= spanNum) {
                        LoggingModelUtils.logStatus(Level.SEVERE,
                                MessageStrings.getString("FileModel.12"));
                        valid &= false;
                    }
                }
                // Reached only when the span check passed, so "-16" gets here and fails as
                // negative.
                if (valid) {
                    final Long memoryOffset = Long
                            .decode(this.memoryOffset);
                    if (memoryOffset < 0) {
                        LoggingModelUtils.logStatus(Level.SEVERE,
                                MessageStrings.getString("FileModel.13"));
                        valid &= false;
                    }
                }
            } catch (final NumberFormatException e) {
                // Any offset or span that Long.decode rejects, such as "12k", ends here and fails
                // validation.
                LoggingModelUtils.logStatus(Level.SEVERE, e.getClass().getName() + " "
                        + e.getMessage() + " for file "
                        + this.filename);
                valid &= false;
            }
        }
        return valid;
    }

    /**
     * Determines the CPU name in the specified ELF file
     * 
     * @param filename
     *        - ELF file name
     */
    private void setCpuNameFromElf(final String filename) {
        if (filename == null) {
            return;
        }

        // Cleared before opening, so a file that cannot be opened or has no .cpu section leaves no
        // name from an earlier file.
        this.cpuNameFromElf = null;
        IELF elf = null;
        try {
            elf = ELFProvider.open(new File(filename));
        } catch (final Throwable e) {
            return;
        }
        // The .cpu section payload, read as text, is taken as the CPU name.
        final ISection section = elf.getSection(".cpu");
        String value = null;
        if (section != null) {
            try {
                value = bufferToString(section.getPayload());
            } catch (final IOException e) {
                return;
            }

            if (value != null) {
                this.cpuNameFromElf = value;
            }
        }
    }

    /**
     * Converts a ByteBuffer to a Java string.
     * 
     * @param b
     *        The ByteBuffer to convert.
     * @return The string.
     */
    private String bufferToString(final ByteBuffer b) {
        String name = "";
        if (b != null) {
            // Copies the remaining bytes, which advances the buffer's position; new String decodes
            // them with the platform default charset.
            final byte[] ba = new byte[b.remaining()];
            b.get(ba);
            /* Convert to a Java string. */
            name = new String(ba);
        }
        return name;
    }

    @Override
    public void setParentModel(final IMemoryFilesModel value) {
        if (value == null ? this.parentModel == null : value
                .equals(this.parentModel)) {
            return;
        }

        this.parentModel = value;

        // memoryName is set only when the parent has a flash device; a null parent keeps the
        // previous memoryName, and no event is fired here.
        if ((this.parentModel != null)
                && (this.parentModel.getFlashMemory() != null)) {
            setMemoryName(this.parentModel.getFlashMemory().getSlaveDesc());
        }
    }

    @Override
    public IMemoryFilesModel getParentModel() {
        return this.parentModel;
    }

    @Override
    public String toString() {
        // Falls back to Object.toString when any part is missing; otherwise gives e.g. "a.bin
        // offset: 0 type: BINARY instance ID: 2" for an enum using its default name.
        if ((this.filename == null) || (this.memoryOffset == null)
                || (this.fileType == null)) {
            return super.toString();
        }

        return this.filename + " offset: " + this.memoryOffset + " type: "
                + this.fileType.toString() + " instance ID: " + this.instanceId;
    }

    @Override
    public int hashCode() {
        // Identity hash from the superclass.
        return super.hashCode();
    }

    @Override
    public String getUniqueId() {
        // Made unique by instanceId; null until a file name is set.
        if (this.filename != null) {
            return this.filename + " instance ID: " + this.instanceId;
        }
        return null;
    }

    @Override
    public String getBootloader() {
        return this.bootloader;
    }

    @Override
    public String getCpuResetAddress() {
        return this.cpuResetAddress;
    }

    @Override
    public String getEndAddress() {
        return this.endAddress;
    }

    /**
     * This property and the address properties below are stored strings with change events;
     * nothing else in this class reads them.
     */
    @Override
    public void setBootloader(String value) {
        if (value == null ? this.bootloader == null : value
                .equals(this.bootloader)) {
            return;
        }
        this.bootloader = value;
        this.firePropertyChange("bootloader", null, value);
    }

    @Override
    public void setCpuResetAddress(String value) {
        if (value == null ? this.cpuResetAddress == null : value
                .equals(this.cpuResetAddress)) {
            return;
        }
        this.cpuResetAddress = value;
        this.firePropertyChange("cpuResetAddress", null, value);
    }

    @Override
    public void setEndAddress(String value) {
        if (value == null ? this.endAddress == null : value
                .equals(this.endAddress)) {
            return;
        }
        this.endAddress = value;
        this.firePropertyChange("endAddress", null, value);
    }

    @Override
    public String getBaseAddress() {
        return this.baseAddress;
    }

    @Override
    public void setBaseAddress(String value) {
        if (value == null ? this.baseAddress == null : value
                .equals(this.baseAddress)) {
            return;
        }
        this.baseAddress = value;
        this.firePropertyChange("baseAddress", null, this.baseAddress);
    }
}
