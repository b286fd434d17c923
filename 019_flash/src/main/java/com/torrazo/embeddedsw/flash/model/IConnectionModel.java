/*
 * Declares a persistable connection model covering three groups: which processor to use (cable
 * name, device index, instance id); the system id base, hash and timestamp to compare against,
 * with the values read from the connected system; and flags that let a mismatch in id or timestamp
 * be accepted. Each string constant matches the property name of a getter/setter pair below, and
 * PropertyChangeListener registration is part of the contract.
 */
package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.utilities.bean.IPersistModel;

import java.beans.PropertyChangeListener;

public interface IConnectionModel extends IPersistModel {

	public static final String DISPLAY_VALUE_NOT_FOUND = "Not Found";
	/**
	 * All 32 low bits are set (4294967295), held as a Long so it can be compared with equals
	 * against the Long values returned by the connected-system getters.
	 */
	public static final Long VALUE_NOT_FOUND = 0x00000000FFFFFFFFL;

	public static final String PROP_PROCESSOR_INSTANCE_ID_PROPERTY = "processorInstanceId";
	public static final String PROP_PROCESSOR_DEVICE_INDEX_PROPERTY = "processorDeviceIndex";
	public static final String PROP_PROCESSOR_CABLE_PROPERTY = "processorCableName";

	public static final String PROP_SYSID_BASE_PROPERTY = "compareSystemIdBase";
	public static final String PROP_SYSID_HASH_PROPERTY = "compareSystemIdHash";	

	public static final String PROP_ACCEPT_BAD_SYSID_PROPERTY = "acceptBadSysId";	
	public static final String PROP_ACCEPT_BAD_TIMESTAMP_PROPERTY = "acceptBadTimestamp";	

	public static final String PROP_SYSID_TIMESTAMP_PROPERTY = "compareTimestamp";

	public static final String PROP_SYSID_CONNECTED_TIMESTAMP_PROPERTY = "connectedSystemTimestamp";	
	public static final String PROP_SYSID_CONNECTED_SYSID_HASH_PROPERTY = "connectedSystemIdHash";
	
	/**
	 * The Boolean wrapper allows null as well as true and false.
	 */
	public void setAcceptBadSysId(Boolean acceptBadSysId); 	
	public Boolean getAcceptBadSysId();	

	public void setAcceptBadTimestamp(Boolean acceptBadTimestamp);	
	public Boolean getAcceptBadTimestamp();	

	public void setCompareSystemIdBase(String id);
	public String getCompareSystemIdBase();	

	public void setCompareSystemIdHash(String id); 
	public String getCompareSystemIdHash(); 	

	public void setProcessorCableName(String cable);
	public void setProcessorDeviceIndex(String index);
	public void setProcessorInstanceId(String index);
	public String getProcessorCableName();
	public String getProcessorDeviceIndex();
	public String getProcessorInstanceId();

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public boolean validate();

	/**
	 * The expected timestamp is a String while the connected one is a Long, so comparing the two
	 * needs a conversion.
	 */
	public void setCompareTimestamp(String timestamp);	
	public String getCompareTimestamp();				
	
	public Long getConnectedSystemIdHash();
	public void setConnectedSystemIdHash(Long hash); 	

	public Long getConnectedSystemTimestamp();	
	public void setConnectedSystemTimestamp(Long timestamp); 			

	public void removePropertyChangeListener(PropertyChangeListener listener);
}
