/*
 * Describes one file to place in a memory. It holds the file path, an optional memory offset,
 * extra arguments, the file type, the target memory name, and boot-loader and address values, all
 * as Strings. Each file model links back to the IMemoryFilesModel that holds it through
 * setParentModel and getParentModel.
 */
package com.torrazo.embeddedsw.flash.model;

public interface IFileModel {

	public static final String PROP_FILENAME_PROPERTY = "filename";
	public static final String PROP_MEMORYOFFSET_PROPERTY = "memoryOffset";
	public static final String PROP_EXTRAARGS_PROPERTY = "extraArgs";
	public static final String PROP_FILETYPE_PROPERTY = "fileType";
	public static final String PROP_MEMORYNAME_PROPERTY = "memoryName";
	public final static String PROP_BOOTLOADER_PROPERTY = "bootloader";
	public final static String PROP_BASSADDRESS_PROPERTY = "baseAddress";
	public final static String PROP_ENDADDRESS_PROPERTY = "endAddress";
	public final static String PROP_CPURESETADDRESS_PROPERTY = "cpuResetAddress";

	/**
	 * Holds the same string as PROP_BASSADDRESS_PROPERTY, so both constants match the same
	 * property name.
	 */
	public final static String PROP_BASEADDRESS_PROPERTY = "baseAddress";

	public static final String NO_OFFSET = "<no offset>";
	
	public String getFilename();
	
	public void setFilename(String filename);
	
	public String getMemoryOffset();
	
	public void setMemoryOffset(String memoryOffset);
	
	public String getExtraArgs();
	
	public void setExtraArgs(String extraArgs);
	
	/**
	 * The type enum is nested in IMemoryFilesModel, so a file and its parent draw on the same
	 * ELF/SOF/BINARY set.
	 */
	public IMemoryFilesModel.FileType getFileType();
	
	public void setFileType(IMemoryFilesModel.FileType fileType);
	
	public boolean validate();
	
	public void setParentModel(IMemoryFilesModel model);
	
	public IMemoryFilesModel getParentModel();
	
	public String getMemoryName();
	
	public void setMemoryName(String model);

	/**
	 * Declared apart from validate(), so the offset text can be checked on its own.
	 */
	public boolean validateOffsetFormat();
	
	public String getBootloader();
	public void setBootloader(String bootloader);

	public String getCpuResetAddress();
	public void setCpuResetAddress(String cpuResetAddress);

	public String getEndAddress();
	public void setEndAddress(String endAddress);

	public String getBaseAddress();
	public void setBaseAddress(String baseAddress);
	
	public String getUniqueId();


	
}
