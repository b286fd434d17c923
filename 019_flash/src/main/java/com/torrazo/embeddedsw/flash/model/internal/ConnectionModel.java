/*
 * Holds the settings for connecting to a target processor and the system id and timestamp expected
 * from the system description, as a bindable bean that fires property change events. A single
 * lazily created instance listens to the SopcSystemModel singleton and copies its systemIdBase,
 * systemIdHash and systemTimestamp into the compare properties, storing "Not Found" when the
 * source value is null. Changes to either accept flag or to any compare value re-run the shared
 * validation through ModelUtilities.validateModels(). loadMap and saveMap persist only the two
 * accept flags and the three processor fields, and reset clears the flags, compare and connected
 * values but leaves the processor fields alone.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

public class ConnectionModel extends com.jgoodies.binding.beans.Model implements
		IConnectionModel {

	private static volatile IConnectionModel instance = null;

	public static IConnectionModel getInstance() {
		// The lock is taken on every call, so two threads calling this first at the same time
		// still create only one instance; the constructor's listener registration therefore also
		// runs only once.
		synchronized (ConnectionModel.class) {
			if (instance == null)
				instance = new ConnectionModel();
		}
		return instance;
	}

	// ----------------------------------------------------------
	// variables
	// ----------------------------------------------------------
	private String compareSystemIdHash;
	/**
	 * The compare values are text that Long.decode must accept (decimal, 0x or # hex, leading 0
	 * octal), or the marker "Not Found"; validate skips null, empty and the marker.
	 */
	private String compareSystemIdBase;
	private String processorInstanceId;
	private String processorDeviceIndex;
	private String processorCableName;
	/**
	 * saveMap unboxes both flags with booleanValue(), so they must be non-null whenever the model
	 * is saved.
	 */
	private Boolean acceptBadSysId = false;
	private Boolean acceptBadTimestamp = false;
	private String compareTimestamp;
	/**
	 * The connected values are set by callers as Long; they are neither validated nor persisted
	 * here.
	 */
	private Long connectedSystemIdHash;
	private Long connectedSystemTimestamp;

	// ----------------------------------------------------------
	// methods
	// ----------------------------------------------------------
	private ConnectionModel() {

		// Creating this singleton also obtains the system model singleton, which is the only
		// source of the compare values after construction.
		ISopcSystemModel systemModel = SopcSystemModel.getInstance();
		systemModel.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Event names are matched exactly and the new value is cast to String, so the
				// system model must publish these three properties as strings or null.
				if (evt.getPropertyName().equals("systemIdBase")) {
					if (evt.getNewValue() == null)
						setCompareSystemIdBase("Not Found");
					else
						setCompareSystemIdBase((String) evt.getNewValue());
				}
				if (evt.getPropertyName().equals("systemIdHash")) {
					if (evt.getNewValue() == null)
						setCompareSystemIdHash("Not Found");
					else
						setCompareSystemIdHash((String) evt.getNewValue());
				}
				if (evt.getPropertyName().equals("systemTimestamp")) {
					if (evt.getNewValue() == null)
						setCompareTimestamp("Not Found");
					else
						setCompareTimestamp((String) evt.getNewValue());
				}
			}
		});

		// These defaults are set after the system listener is attached but before the
		// self-listener below, so they fire no validation; the compare fields show "Not Found"
		// until the system model fires its next change.
		setCompareTimestamp("Not Found");
		setCompareSystemIdHash("Not Found");
		setCompareSystemIdBase("Not Found");

		// Only the five properties that validate reads trigger revalidation; processor and
		// connected setters fire events that this listener ignores.
		addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("acceptBadSysId"))
					ModelUtilities.validateModels();
				if (evt.getPropertyName().equals("acceptBadTimestamp"))
					ModelUtilities.validateModels();
				if (evt.getPropertyName().equals("compareSystemIdBase"))
					ModelUtilities.validateModels();
				if (evt.getPropertyName().equals("compareSystemIdHash"))
					ModelUtilities.validateModels();
				if (evt.getPropertyName().equals("compareTimestamp"))
					ModelUtilities.validateModels();
			}
		});

	}

	/**
	 * Each compare string is parsed with Long.decode and must be non-negative, for example "0x1F"
	 * gives 31 and passes while "-5" or "abc" fails. The later checks test valid first, so once
	 * one value fails the rest are skipped entirely and at most one message is logged; text beyond
	 * the long range throws NumberFormatException and counts as a failure.
	 */
	@Override
	public boolean validate() {
		boolean valid = true;
		String message1 = MessageStrings.getString("ConnectionModel.0");
		String message2 = MessageStrings.getString("ConnectionModel.1");

		// The accept flags are not consulted here, so a malformed compare value fails validation
		// whatever the flags say.
		if ((compareSystemIdBase != null) && (!compareSystemIdBase.equals("")))
			if (!compareSystemIdBase.equals("Not Found"))
				try {
					if (Long.decode(compareSystemIdBase) < 0) {
						LoggingModelUtils.logStatus(Level.SEVERE, message1);
						valid &= false;
					}
				} catch (NumberFormatException e) {
					LoggingModelUtils.logStatus(Level.SEVERE, message1);
					valid &= false;
				}

		if ((compareSystemIdHash != null) && (!compareSystemIdHash.equals("")))
			if (!compareSystemIdHash.equals("Not Found"))
				try {
					if (valid && (Long.decode(compareSystemIdHash) < 0)) {
						LoggingModelUtils.logStatus(Level.SEVERE, message2);
						valid &= false;
					}
				} catch (NumberFormatException e) {
					LoggingModelUtils.logStatus(Level.SEVERE, message2);
					valid &= false;
				}

		if ((compareTimestamp != null) && (!compareTimestamp.equals("")))
			if (!compareTimestamp.equals("Not Found"))
				try {
					// The timestamp failure reuses the hash message text.
					if (valid && (Long.decode(compareTimestamp) < 0)) {
						LoggingModelUtils.logStatus(Level.SEVERE, message2);
						valid &= false;
					}
				} catch (NumberFormatException e) {
					LoggingModelUtils.logStatus(Level.SEVERE, message2);
					valid &= false;
				}

		return valid;
	}

	@Override
	public Boolean getAcceptBadSysId() {
		return acceptBadSysId;
	}

	@Override
	public void setAcceptBadSysId(Boolean value) {
		// The null-safe equality guard is what suppresses duplicate events: passing null as the
		// old value makes PropertyChangeSupport fire for every call that gets past it. The same
		// pattern repeats in every setter below.
		if (value == null ? acceptBadSysId == null : value.equals(acceptBadSysId))
			return;
		acceptBadSysId = value;
		firePropertyChange("acceptBadSysId", null, acceptBadSysId);
	}

	@Override
	public Boolean getAcceptBadTimestamp() {
		return acceptBadTimestamp;
	}

	@Override
	public void setAcceptBadTimestamp(Boolean value) {
		if (value == null ? acceptBadTimestamp == null : value
				.equals(acceptBadTimestamp))
			return;
		acceptBadTimestamp = value;
		firePropertyChange("acceptBadTimestamp", null, value);
	}

	@Override
	public void setProcessorCableName(String value) {
		if (value == null ? processorCableName == null : value
				.equals(processorCableName))
			return;
		processorCableName = value;
		firePropertyChange("processorCableName", null, processorCableName);
	}

	@Override
	public void setProcessorDeviceIndex(String value) {
		if (value == null ? processorDeviceIndex == null : value
				.equals(processorDeviceIndex))
			return;
		processorDeviceIndex = value;
		firePropertyChange("processorDeviceIndex", null, processorDeviceIndex);
	}

	@Override
	public void setProcessorInstanceId(String value) {
		if (value == null ? processorInstanceId == null : value
				.equals(processorInstanceId))
			return;
		processorInstanceId = value;
		firePropertyChange("processorInstanceId", null, processorInstanceId);
	}

	@Override
	public String getProcessorCableName() {
		return processorCableName;
	}

	@Override
	public String getProcessorDeviceIndex() {
		return processorDeviceIndex;
	}

	@Override
	public String getProcessorInstanceId() {
		return processorInstanceId;
	}

	@Override
	public void setCompareSystemIdBase(String value) {
		if (value == null ? compareSystemIdBase == null : value
				.equals(compareSystemIdBase))
			return;
		compareSystemIdBase = value;
		firePropertyChange("compareSystemIdBase", null, compareSystemIdBase);
	}

	@Override
	public void setCompareSystemIdHash(String value) {
		if (value == null ? compareSystemIdHash == null : value
				.equals(compareSystemIdHash))
			return;
		compareSystemIdHash = value;
		firePropertyChange("compareSystemIdHash", null, compareSystemIdHash);
	}

	@Override
	public String getCompareSystemIdBase() {
		return compareSystemIdBase;
	}

	@Override
	public String getCompareSystemIdHash() {
		return compareSystemIdHash;
	}

	@Override
	public String getCompareTimestamp() {
		return compareTimestamp;
	}

	@Override
	public void setCompareTimestamp(String value) {
		if (value == null ? compareTimestamp == null : value
				.equals(compareTimestamp))
			return;
		compareTimestamp = value;
		firePropertyChange("compareTimestamp", null, value);
	}

	@Override
	public Long getConnectedSystemIdHash() {
		return connectedSystemIdHash;
	}

	@Override
	public void setConnectedSystemIdHash(Long connectedSystemIdHash) {
		if (connectedSystemIdHash == null ? this.connectedSystemIdHash == null
				: connectedSystemIdHash.equals(this.connectedSystemIdHash))
			return;
		this.connectedSystemIdHash = connectedSystemIdHash;
		firePropertyChange("connectedSystemIdHash", null, connectedSystemIdHash);
	}

	@Override
	public Long getConnectedSystemTimestamp() {
		return connectedSystemTimestamp;
	}

	@Override
	public void setConnectedSystemTimestamp(Long connectedSystemTimestamp) {
		if (connectedSystemTimestamp == null ? this.connectedSystemTimestamp == null
				: connectedSystemTimestamp.equals(this.connectedSystemTimestamp))
			return;
		this.connectedSystemTimestamp = connectedSystemTimestamp;
		firePropertyChange("connectedSystemTimestamp", null,
				connectedSystemTimestamp);
	}

	@Override
	public void loadMap(PersistModels storeMap) {
		// Boolean.parseBoolean yields false for a missing key or any text other than "true" in any
		// case; the values must be Strings or the cast throws.
		setAcceptBadSysId(Boolean.parseBoolean((String) storeMap.getMap().get(
				"acceptBadSysId")));
		setAcceptBadTimestamp(Boolean.parseBoolean((String) storeMap.getMap().get(
				"acceptBadTimestamp")));
		// A missing key sets the processor field to null, clearing whatever it held before
		// loading.
		setProcessorCableName((String) storeMap.getMap().get("processorCableName"));
		setProcessorDeviceIndex((String) storeMap.getMap().get("processorDeviceIndex"));
		setProcessorInstanceId((String) storeMap.getMap().get("processorInstanceId"));
	}

	@Override
	public void saveMap(PersistModels storeMap) {
		// Only these five keys are written; compare values come from the system model and
		// connected values are set by callers, so neither is stored.
		storeMap.put("acceptBadSysId",
				Boolean.toString(acceptBadSysId.booleanValue()));
		storeMap.put("acceptBadTimestamp",
				Boolean.toString(acceptBadTimestamp.booleanValue()));
		storeMap.put("processorCableName", getProcessorCableName());
		storeMap.put("processorDeviceIndex", getProcessorDeviceIndex());
		storeMap.put("processorInstanceId", getProcessorInstanceId());
	}

	@Override
	public void reset() {
		// Each flag or compare change passes through the self-listener and can trigger its own
		// validateModels() call, up to five in all. Compare values become null rather than "Not
		// Found", which validate treats the same way.
		setAcceptBadTimestamp(false);
		setAcceptBadSysId(false);
		setCompareSystemIdBase(null);
		setCompareSystemIdHash(null);
		setCompareTimestamp(null);
		setConnectedSystemIdHash(null);
		setConnectedSystemTimestamp(null);
	}

}
