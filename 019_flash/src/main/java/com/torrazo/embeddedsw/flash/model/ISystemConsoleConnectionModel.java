/*
 * Extends the connection model with System Console lookups. It holds the discovered processors and
 * byte-stream devices as ISystemNode collections, with one selected node of each, and reads the
 * name, version, instance id and device id of any node. It also manages the byte-stream service
 * through open, test, state queries and close. It carries flags for downloading, resetting and
 * running the program, and the comparison inputs: CPU name, stdout, QPF file and an ELF file
 * finder.
 */
package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.flash.model.internal.utils.ISystemConsoleModel;
import com.torrazo.embeddedsw.utilities.bean.IPersistModel;
import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public interface ISystemConsoleConnectionModel extends IConnectionModel,
		IPersistModel {

	public static final String PROP_PROCESSORS_PROPERTY = "processors";

	public static final String PROP_PROCESSOR_PROPERTY = "processor";

	public final static String PROP_SYSTEMC_CONSOLE_FILE_SYSTEM_INIT = "syscInit";

	public final static String PROP_BYTE_STREAM_DEVICE_PROPERTY = "byteStreamDevice";

	public final static String PROP_BYTE_STREAM_DEVICES_PROPERTY = "byteStreamDevices";

	public static final String BYTE_STREAM_DEVICE_INSTANCEID_PROPERTY = "byteStreamDeviceInstanceID";

	public static final String BYTE_STREAM_DEVICE_DEVICEID_PROPERTY = "byteStreamDeviceDeviceID";

	public static final String BYTE_STREAM_DEVICE_CABLE_PROPERTY = "byteStreamDeviceCableName";

	/**
	 * The string value differs from the constant's name, so code must use the constant rather than
	 * retype the text.
	 */
	public static final String VALIDATE = "system_concole_connection_model_valid_property";

	public static final String DISABLE_NIOS2_CONSOLE_VIEW = "disableNios2ConsoleView";

	public static final String USER_QPF_FILE_PROPERTY = "userQpfFile";

	public static final String ELF_FILE_FINDER_FILE_PROPERTY = "elfFileFinder";

	public static final String RESET_HARDWARE_PROPERTY = "resetHardware";

	public static final String RUN_PROGRAM_PROPERTY = "runProgram";

	public static final String DOWNLOAD_PROGRAM_PROPERTY = "downloadProgram";

	public final static String ELF_CPU_PROPERTY_PROPERTY = "compareCpuName";



	/**
	 * Processors and byte-stream devices each have a full collection and a separately set selected
	 * node.
	 */
	public abstract void setProcessors(Collection<ISystemNode> processors);

	public abstract Collection<ISystemNode> getProcessors();

	public abstract void setProcessor(ISystemNode processor);

	public abstract ISystemNode getProcessor();

	public abstract void setByteStreamDevices(
			Collection<ISystemNode> byteStreamDevices);

	public abstract Collection<ISystemNode> getByteStreamDevices();

	public abstract void setByteStreamDevice(ISystemNode processor);

	public abstract ISystemNode getByteStreamDevice();

	public abstract void setElfEmbeddedFileFinder(IFileFinder fileFinder);

	public abstract boolean elfEmbeddedFileFinderIsInitialized();

	@Override
	public abstract void addPropertyChangeListener(PropertyChangeListener listener);

	@Override
	public abstract void removePropertyChangeListener(
			PropertyChangeListener listener);

	public abstract PropertyChangeListener[] getPropertyChangeListeners();

	public abstract void refreshConnections();

	/**
	 * The per-node accessors take the node as an argument, so they work on any processor or device
	 * in the collections, not only the selected one.
	 */
	public String getProcessorName(ISystemNode processor);
	
	public abstract String getProcessorArchitectureName(ISystemNode processor);

	public abstract String getProcessorVersion(ISystemNode processor);

	public abstract String getProcessorInstanceID(ISystemNode processor);

	public abstract String getProcessorDeviceID(ISystemNode processor);

	public abstract String getByteStreamDeviceName(ISystemNode byteStreamDevice);

	public abstract String getByteStreamDeviceVersion(
			ISystemNode byteStreamDevice);

	public abstract String getByteStreamDeviceInstanceID(
			ISystemNode byteStreamDevice);

	public abstract String getByteStreamDeviceDeviceID(
			ISystemNode byteStreamDevice);

	public void enterProcessorDebugMode();

	/**
	 * The result is a Boolean wrapper, so a caller that unboxes it must allow for null.
	 */
	public Boolean closeByteStreamService();

	/**
	 * These no-argument forms match the per-node getters above but take no node; they are separate
	 * from the processor getters inherited from IConnectionModel.
	 */
	public String getByteStreamDeviceInstanceID();

	public String getByteStreamDeviceDeviceID();

	public String getByteStreamDeviceCableName();

	public abstract void enableByteStreamDeviceModel(boolean enable);

	/**
	 * Sets the processor and byte-stream choices in one call, from three identifiers each:
	 * instance id, device id and cable name, matching the BYTE_STREAM_DEVICE_* property names
	 * above.
	 */
	public abstract void setConnectionChoice(String processorInstanceID,
			String processorDeviceID, String processorCableName,
			String byteStreamInstanceID, String byteStreamDeviceID,
			String byteStreamCableName);

	public abstract Boolean openByteStreamService();

	public abstract boolean isObtainingSystemIdInfo();

	public abstract Boolean isByteStreamServiceOpen();

	public abstract Boolean isByteStreamServiceClosed();

	public abstract Boolean testByteStreamServiceAvailable();

	public abstract void selectIfSingleProcessorAvailable();

	public abstract IByteStreamService getByteStreamService();

	public Boolean getDisableNios2ConsoleView();

	public void setDisableNios2ConsoleView(Boolean disable);

	public void setBlockForSysIdQuery(boolean block);

	public void setCompareCpuName(String compareCpuName);

	public void setCompareStdout(String stdOut);

	public boolean isAnyByteStreamServiceOpen();

	public void setUserQpfFile(String userQpfFile);

	public String getUserQpfFile();

	public Boolean getResetHardware();

	public void setResetHardware(Boolean resetHardware);

	public Boolean getRunProgram();

	public void setRunProgram(Boolean runProgram);

	public Boolean getDownloadProgram();

	public void setDownloadProgram(Boolean setProgram);

	public void setCurrentConnectedSysId();

	public ISystemConsoleModel getSystemConsoleModel();

	public boolean blockForValidSysId();

	/**
	 * This is the only method here declared to throw a checked Exception, so callers must catch or
	 * propagate it.
	 */
	public void validateConnectionSettings() throws Exception;
	

}
