/*
 * Groups the files bound for one flash memory device. It holds the selected memory with its span
 * and base address, the CPU module and name, a list of IFileModel entries plus one current entry,
 * and boot-loader, zip file system offset, address and file-type settings. The list is edited with
 * addFileModel and removeFile, or replaced whole with setFileModels. ModelUtilities reaches every
 * instance through MemoryFilesModel.getInstances to save, load, reset and validate them.
 */
package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.bean.IPersistModel;

import java.beans.PropertyChangeListener;
import java.util.List;

/*
 * A generic model for using the flash-files with the flash generator
 */
public interface IMemoryFilesModel extends IPersistModel {

	/**
	 * These are the three kinds a file can be; IFileModel uses this same enum for its own type.
	 */
	public static enum FileType {
		ELF, SOF, BINARY
	}

	public static final String PROP_FILEMODELS_PROPERTY = "fileModels";
	
	public static final String PROP_FILEMODEL_PROPERTY = "fileModel";
	public static final String PROP_FLASHMEMORY_PROPERTY = "flashMemory";
	public static final String PROP_SPAN_PROPERTY = "span";
	/**
	 * Holds the same string as PROP_BASSADDRESS_PROPERTY below; both match the property name
	 * baseAddress.
	 */
	public static final String PROP_BASE_PROPERTY = "baseAddress";
	public static final String PROP_FILETYPE_PROPERTY = "fileType";
	public static final String PROP_EXTRAARGS_PROPERTY = "extraArgs";
	public static final String PROP_CPUMODULE_PROPERTY = "cpuModule";
	public static final String PROP_CPUNAME_PROPERTY = "cpuName";
	public static final String PROP_ROZIPFS_OFFSET_PROPERTY = "roZipFsOffset";
	public static final String PROP_BOOTLOADER_PROPERTY = "bootloader";
	public static final String PROP_BASSADDRESS_PROPERTY = "baseAddress";
	public static final String PROP_ENDADDRESS_PROPERTY = "endAddress";
	public static final String PROP_CPURESETADDRESS_PROPERTY = "cpuResetAddress";

	public static final String PROP_BASE_FILE_PROPERTY = "baseAddressFile";
	public static final String PROP_FILEOFFSET_PROPERTY = "fileOffset";

	public SopcConnectedDevice getFlashMemory();

	public void setFlashMemory(SopcConnectedDevice memory);

	public IFileModel getFileModel();

	public void setFileModel(IFileModel fileModel);

	public List<IFileModel> getFileModels();

	public void setFileModels(List<IFileModel> fileModels);

	public String getSpan();

	public void setSpan(String span);

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public FileType getFileType();

	public void setFileType(FileType fileType);

	public String getExtraArgs();

	public void setExtraArgs(String string);

	public SopcModule getCpuModule();

	public void setCpuModule(SopcModule module);

	/**
	 * Only a getter is declared here, so the CPU name cannot be set through this interface.
	 */
	public String getCpuName();

	public boolean validate();

	public String getRoZipFsOffset();
	
	public void setRoZipFsOffset(String offset);

	public void setMemoryOffset(String offset);

	public String getBaseAddress();
	
	public void setBaseAddress(String offset);
	
	public void setEndAddress(String offset);
	
	public String getEndAddress();

	public String getCpuResetAddress();
	
	public void setCpuResetAddress(String offset);

	public String getBootloader();

	public void setBootloader(String filename);

	public void setBaseAddressFile(String filename);

	public String getBaseAddressFile();

	public void addFileModel(IFileModel fileModel);

	/**
	 * Takes an int index, unlike addFileModel, which takes the IFileModel itself.
	 */
	public void removeFile(int selectedIndex);

}
