/*
 * Models one flash memory target and the list of files to be programmed into it. Any number of
 * instances can exist; newInstance records each one in a static registry, and numberOfAddedFiles
 * counts the files across all of them. Each instance also has a selected file model, fileModel,
 * and several getters and setters pass straight through to it. A listener set up in the
 * constructor copies the base address and span from a new flashMemory and revalidates all models
 * when the memory, the selection, or the file list changes. saveMap adds each instance's files to
 * a shared store, and loadMap takes back only the files whose memory name matches this instance's
 * flash device.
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

public class MemoryFilesModel extends Model implements IMemoryFilesModel
{
	private IFileModel fileModel;	
	private List<IFileModel> fileModels = new ArrayList<IFileModel>();	
	private SopcConnectedDevice flashMemory;
	private String baseAddress;
	private String span;


	private SopcModule cpuModule;
	private String cpuName;
	private String roZipFsOffset;
	private String extraArgs;

	/**
	 * Starts as the immutable empty list. newInstance replaces it with an ArrayList, and
	 * clearInstances puts it back.
	 */
	private static List<IMemoryFilesModel> instances = Collections.emptyList();

	public static synchronized IMemoryFilesModel newInstance()
	{
		// List equality also matches an empty ArrayList, which is then simply replaced with a
		// fresh one.
		if (instances.equals(Collections.emptyList()))
			instances = new ArrayList<IMemoryFilesModel>();		
		IMemoryFilesModel instance = new MemoryFilesModel();							
		LoggingModelUtils.logDebug("Add new Memory File Model");
		instances.add(instance);
		return instance;
	}

	public static List<IMemoryFilesModel> getInstances()
	{			
		// Returns a read-only view of the current list. A view taken earlier sees later additions,
		// and sees the list emptied by clearInstances.
		return Collections.unmodifiableList(instances);
	}

	private static synchronized void clearInstances()
	{
		LoggingModelUtils.logDebug("Clear Memory File Models");	
		// Clears the old list first so that views handed out earlier also become empty, then drops
		// it.
		instances.clear();
		instances = Collections.emptyList();
	}

	private MemoryFilesModel()
	{
		super();
		PropertyChangeListener listener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("flashMemory"))
				{
					// Clearing the flash memory to null leaves the old base address and span in
					// place and skips validation.
					if (flashMemory != null)
					{
						// The device's numeric base and span are stored as hex strings made by
						// CommandExporter.long2hexstr.
						setBaseAddress(CommandExporter.long2hexstr(flashMemory.getBaseAddress()));
						setSpan(CommandExporter.long2hexstr((flashMemory.getSpan())));						
						ModelUtilities.validateModels();
					}
				}
				if (evt.getPropertyName().equals("fileModel"))
				{					
					ModelUtilities.validateModels();
				}
				if(evt.getPropertyName().equals("fileModels")){
					ModelUtilities.validateModels();
				}
			}
		};
		addPropertyChangeListener(listener);
	}

	public boolean validate()
	{
		boolean valid = true;
		if(getFileModels() != null){
			for(IFileModel model : getFileModels()){
				valid &= model.validate();
				try 
				{
					if(model.getFileType() != null){
						if(model.getFileType().equals(IMemoryFilesModel.FileType.ELF)) 
						{
							// Opening the file is the check that an ELF can be read. Any
							// Throwable, not only exceptions, marks the model invalid.
							ELFProvider.open(new File(model.getFilename()));
						}
					}
				} catch (Throwable e) 
				{
					String message = MessageStrings.BAD_ELF_ADDED.toString()+": "+model.getFilename();
					LoggingModelUtils.logStatus(Level.SEVERE, message);
					valid &= false;
				}
			}
		}
		
		List<IFileModel> fileModels = getFileModels();
		if (fileModels != null)
		{
			// Compares every ordered pair, so one duplicate pair such as a.elf at offset 0x0
			// listed twice is found from both sides and logged twice. The break only ends the
			// inner loop for the current fm1.
			for (IFileModel fm1 : fileModels)
			{
				for (IFileModel fm2 : fileModels)
				{
					// The objects are compared by reference, so an entry is never matched against
					// itself.
					if (fm1 != fm2)
					{
						if (fm1.getFilename().equals(fm2.getFilename()) && fm1.getMemoryOffset().equals(fm2.getMemoryOffset()))
						{
							valid &= false;							
							LoggingModelUtils.logStatus(Level.SEVERE, MessageStrings.getString("MemoryFilesModel.1"));
							break;
						}
					}
				}
			}
		}
		
		// For a valid flash generation, we need to have at least one file added
		String message = MessageStrings.getString("MemoryFilesModel.2");
		// The count covers every registered instance, so a memory with no files still passes this
		// check when another memory has files.
		int numFiles = numberOfAddedFiles();
		if (numFiles == 0)
		{					
			LoggingModelUtils.logTodo(message);
			valid &= false;
		}
		return valid;
	}

	public static synchronized int numberOfAddedFiles()
	{
		int numFiles = 0;
		// Sums the lists of all instances and skips null lists. For example, lists of 2, null, and
		// 1 give 3.
		for (IMemoryFilesModel memModel : getInstances())
		{
			if (memModel.getFileModels() != null)
			{
				numFiles += memModel.getFileModels().size();
			}
		}
		return numFiles;
	}

	public String getSpan()
	{
		return span;
	}

	/**
	 * Unlike the other setters, this has no equality check and fires on every call.
	 */
	public void setSpan(String span)
	{
		this.span = span;
		firePropertyChange("span", null, span);
	}

	public String getBaseAddress()
	{
		return baseAddress;
	}

	public void setBaseAddress(String value)
	{
		if (value == null ? baseAddress == null : value.equals(baseAddress))
			return;
		this.baseAddress = value;
		firePropertyChange("baseAddress", null, baseAddress);
	}
	
	public String getBaseAddressFile()
	{
		if(fileModel != null){
			return fileModel.getBaseAddress();
		}
		return null;
	}

	/**
	 * Fires "baseAddressFile" even when no file is selected; in that case nothing is stored.
	 */
	public void setBaseAddressFile(String value)
	{
		if(fileModel != null){
			fileModel.setBaseAddress(value);
		}			
		firePropertyChange("baseAddressFile", null, fileModel);
	}
		
	public SopcConnectedDevice getFlashMemory()
	{
		return flashMemory;
	}

	public void setCpuModule(SopcModule value)
	{
		if (value == null ? cpuModule == null : value.equals(cpuModule))
			return;
		// The "cpuName" event fires before the "cpuModule" event, so cpuModule listeners see a
		// name that is already current.
		cpuModule = value;
		if (value != null)
		{
			setCpuName(value.getName());
		}
		else
		{
			setCpuName(null);
		}
		firePropertyChange("cpuModule", null, cpuModule);
	}

	public SopcModule getCpuModule()
	{
		return cpuModule;
	}

	private void setCpuName(String value)
	{
		if (value == null ? cpuName == null : value.equals(cpuName))
			return;
		cpuName = value;
		firePropertyChange("cpuName", null, cpuName);
	}

	public String getCpuName()
	{
		return cpuName;
	}

	public IFileModel getFileModel(){
		return fileModel;
	}
	
	/**
	 * The real old value is passed, so the event's old and new values show the change. The
	 * selected model is given this instance as its parent.
	 */
	public void setFileModel(IFileModel value){
		IFileModel oldValue = fileModel;		
		this.fileModel =value;
		if(this.fileModel != null){
			fileModel.setParentModel(this);
		}
		firePropertyChange("fileModel", oldValue, fileModel);
	}
	
	public List<IFileModel> getFileModels()
	{
		return fileModels;
	}

	public void setFileModels(List<IFileModel> values)
	{
		// List.equals compares elements, so an equal but distinct list is ignored and the current
		// list object is kept.
		if (values == null ? fileModels == null : values.equals(fileModels))
			return;

		LoggingModelUtils.logDebug("Adding FileModels of file models: "+(values==null?null:values.toString()));
		// Stores the caller's list object itself, so addFileModel and removeFile later change that
		// same list.
		fileModels = values;
		if(fileModels != null){
			for (IFileModel value : fileModels)
			{
			  value.setParentModel(this);
			}
		}
		firePropertyChange("fileModels", null, fileModels);
	}
	
	public IMemoryFilesModel.FileType getFileType(){
		if(fileModel != null){
			return fileModel.getFileType();
		}
		return null;
	}
	
	/**
	 * With no selected file, the type is not stored and no event fires.
	 */
	public void setFileType(IMemoryFilesModel.FileType value){
		if(fileModel != null){
			fileModel.setFileType(value);			
			firePropertyChange("fileType", null, value);
		}			
	}

	public String getExtraArgs()
	{
		return extraArgs;
	}

	public void setExtraArgs(String value)
	{

		this.extraArgs = value;
		firePropertyChange("extraArgs", null, extraArgs);

	}

	@SuppressWarnings("unchecked")
	public void loadMap(PersistModels storeMap)
	{
		List<Object> persistedFilesModels = storeMap.getFilesModels();
		List<IFileModel> fileList = new ArrayList<IFileModel>();
		
		// set fileModels of this instance based on the one that corresponds to this memory location.
		// This way, each memory location keeps track of the fileModels (files to program)
		for(Object bean : persistedFilesModels){
			IFileModel persistedFileModel;
			if(bean instanceof IFileModel){
				persistedFileModel = (IFileModel)bean;
			}else{
				// The loop stops at the first entry that is not an IFileModel, so any entries
				// after it are never looked at.
				break;
			}
			//Now save in the correct location
			if(persistedFileModel.getMemoryName() != null && getFlashMemory() != null){
				if(persistedFileModel.getMemoryName().equals(getFlashMemory().getSlaveDesc())){
					fileList.add(persistedFileModel);	
				}
			}
			
		}
		setFileModels(fileList);
		
	}

	public void saveMap(PersistModels storeMap)
	{	
		
		List<IFileModel> fileModels = getFileModels();
		if(fileModels != null){
			storeMap.addFilesModels(fileModels);
		}
	}

	public static synchronized void resetAll()
	{
		// After this, getInstances is empty and the next newInstance starts a new list.
		clearInstances();
		// Don't need to set up a new Collection - clearInstances does it for us.
	}
	
	public void reset()
	{
		setExtraArgs(null);
		setFileModel(null);
		setFileModels(null);
		// fileModel is already null at this point, so this call stores nothing and fires nothing.
		setFileType(null);
	}

	public String getRoZipFsOffset()
	{
		return roZipFsOffset;
	}

	public void setRoZipFsOffset(String value)
	{
		if (value == null ? roZipFsOffset == null : value.equals(roZipFsOffset))
			return;
		this.roZipFsOffset = value;
		firePropertyChange("roZipFsOffset", null, roZipFsOffset);
	}
	
	public void setFlashMemory(SopcConnectedDevice value)
	{
		if (value == null ? flashMemory == null : value.equals(flashMemory))
			return;
		this.flashMemory = value;
		firePropertyChange("flashMemory", null, flashMemory);
	}
	
	public void setMemoryOffset(String value){
		if(fileModel != null){
			// The event is named "fileOffset", not "memoryOffset". It fires only when a file is
			// selected and its offset actually changes.
			if (value == null ? fileModel.getMemoryOffset() == null : value.equals(fileModel.getMemoryOffset()))
				return;
			fileModel.setMemoryOffset(value);
			firePropertyChange("fileOffset", null, value);
		}				
	}
	
	public String getBootloader(){
		if(fileModel != null){
			return fileModel.getBootloader();
		}
		return null;
	}
	
	public void setBootloader(String value){
		if(fileModel != null){
			fileModel.setBootloader(value);
		}		
		firePropertyChange("bootloader", null, value);
	}
	
	public String getCpuResetAddress(){
		if(fileModel != null){
			return fileModel.getCpuResetAddress();
		}
		return null;
	}
	
	public void setCpuResetAddress(String value){
		if(fileModel != null){
			fileModel.setCpuResetAddress(value);
		}
		firePropertyChange("cpuResetAddress", null, value);
	}
	
	public String getEndAddress(){
		if(fileModel != null){
			return fileModel.getEndAddress();
		}
		return null;
	}
	
	public void setEndAddress(String value){
		if(fileModel != null){
			fileModel.setEndAddress(value);
		}		
		firePropertyChange("endAddress", null, value);
	}

	public void addFileModel(IFileModel model)
	{
		if (model != null)
		{
			LoggingModelUtils.logDebug("Adding FileModel: "+model.getFilename());
		}
		// Creates the list when it is null, even when the model passed in is null and nothing is
		// added.
		if (this.fileModels == null)
			fileModels = new ArrayList<IFileModel>();		
		if (model != null)
		{
			fileModels.add(model);
			firePropertyChange("fileModels", null, fileModels);
		}
	} 
	
	public void removeFile(int selectedRow)
	{
		if(fileModels != null){
			// selectedRow must be a valid index into fileModels; an out-of-range value throws
			// before anything is removed.
			LoggingModelUtils.logDebug("Removing FileModel: "+fileModels.get(selectedRow).getFilename());
		    fileModels.remove(selectedRow);
		    firePropertyChange("fileModels", null, fileModels);
		}
	}
}
