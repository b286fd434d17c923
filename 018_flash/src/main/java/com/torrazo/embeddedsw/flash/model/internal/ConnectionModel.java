/*
 * Holds, as a lazily created singleton bean, the connection settings used when programming flash.
 * These are the expected system ID base, hash and timestamp mirrored from the system model, the
 * processor cable, device index and instance, the connected-system hash and timestamp, and flags
 * that accept ID or timestamp mismatches. The constructor wires two listeners. One copies
 * system-model changes into the compare fields, and the other reruns ModelUtilities.validateModels
 * whenever a compare field or accept flag changes. Every setter fires a property change only when
 * the value differs, and validate checks that the compare fields are non-negative numbers.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

public class ConnectionModel extends Model implements IConnectionModel {
    /**
     * Created on the first getInstance call. The null check and creation both happen under the
     * class lock, so two threads can't build two instances.
     */
    private static volatile IConnectionModel instance = null;

    /*
     * Singleton Properties
     */
    // connections
    private String compareSystemIdHash;
    /**
     * The three compare values may be a number Long.decode accepts, the marker "Not Found", an
     * empty string, or null after reset. validate skips the last three kinds.
     */
    private String compareSystemIdBase;
    private String processorInstanceId;
    private String processorDeviceIndex;
    private String processorCableName;

    // mismatches
    private Boolean acceptBadSysId = false;

    /**
     * Both accept flags start false, the same value reset restores.
     */
    private Boolean acceptBadTimestamp = false;
    private String compareTimestamp;
    /**
     * Set only through their setters. validate, loadMap and saveMap ignore them, and reset clears
     * them to null.
     */
    private Long connectedSystemIdHash;
    private Long connectedSystemTimestamp;

    static public IConnectionModel getInstance() {
        synchronized (ConnectionModel.class) {
            if (instance == null)
                instance = new ConnectionModel();
        }
        return instance;
    }

    private ConnectionModel() {
        // The listener copies systemIdBase, systemIdHash and systemTimestamp into the matching
        // compare fields. It replaces a null new value with "Not Found" so that validate skips it.
        final ISopcSystemModel systemModel = SopcSystemModel.getInstance();
        systemModel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // New values are cast to String, so the system model must publish these three
                // properties as strings.
                if (evt.getPropertyName().equals("systemIdBase")) { //$NON-NLS-1$
                    if (evt.getNewValue() == null)
                        setCompareSystemIdBase("Not Found"); //$NON-NLS-1$
                    else
                        setCompareSystemIdBase((String) evt.getNewValue());
                }
                if (evt.getPropertyName().equals("systemIdHash")) { //$NON-NLS-1$
                    if (evt.getNewValue() == null)
                        setCompareSystemIdHash("Not Found"); //$NON-NLS-1$
                    else
                        setCompareSystemIdHash((String) evt.getNewValue());
                }
                if (evt.getPropertyName().equals("systemTimestamp")) { //$NON-NLS-1$
                    if (evt.getNewValue() == null)
                        setCompareTimestamp("Not Found"); //$NON-NLS-1$
                    else
                        setCompareTimestamp((String) evt.getNewValue());
                }
            }
        });
        // The initial markers are set before the self listener below is attached, so constructing
        // the singleton does not start a validation pass.
        setCompareTimestamp("Not Found"); //$NON-NLS-1$
        setCompareSystemIdHash("Not Found"); //$NON-NLS-1$
        setCompareSystemIdBase("Not Found"); //$NON-NLS-1$
        // Changes to the two accept flags or the three compare fields rerun validation of all
        // models. Processor and connected-system changes don't.
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("acceptBadSysId")) //$NON-NLS-1$
                    ModelUtilities.validateModels();
                if (evt.getPropertyName().equals("acceptBadTimestamp")) //$NON-NLS-1$
                    ModelUtilities.validateModels();
                if (evt.getPropertyName().equals("compareSystemIdBase")) //$NON-NLS-1$
                    ModelUtilities.validateModels();
                if (evt.getPropertyName().equals("compareSystemIdHash")) //$NON-NLS-1$
                    ModelUtilities.validateModels();
                if (evt.getPropertyName().equals("compareTimestamp")) //$NON-NLS-1$
                    ModelUtilities.validateModels();
            }
        });
    }

    /**
     * Returns false and logs one SEVERE message for the first compare value that is negative or
     * not decodable. The hash and timestamp checks run only while valid is still true, so each
     * call logs at most one message.
     */
    @Override
    public boolean validate() {
        boolean valid = true;

        final String message1 = MessageStrings
                .getString("ConnectionModel.0"); //$NON-NLS-1$
        final String message2 = MessageStrings
                .getString("ConnectionModel.1"); //$NON-NLS-1$
        // Long.decode takes decimal, hex with 0x, 0X or #, and octal with a leading 0. For
        // example, "0x1F" gives 31 and passes. "-5" decodes but fails the sign test. "abc", or a
        // value beyond the long range, throws and fails.
        if (compareSystemIdBase != null && !compareSystemIdBase.equals("") //$NON-NLS-1$
                && !compareSystemIdBase.equals("Not Found")) { //$NON-NLS-1$
            try {
                if (Long.decode(compareSystemIdBase) < 0) {
                    LoggingModelUtils.logStatus(Level.SEVERE, message1);
                    valid &= false;
                }
            } catch (NumberFormatException e) {
                LoggingModelUtils.logStatus(Level.SEVERE, message1);
                valid &= false;
            }
        }

        if (compareSystemIdHash != null && !compareSystemIdHash.equals("") //$NON-NLS-1$
                && !compareSystemIdHash.equals("Not Found")) { //$NON-NLS-1$
            // Skipped when the base check already failed.
            if (valid) {
                try {
                    if (Long.decode(compareSystemIdHash) < 0) {
                        LoggingModelUtils.logStatus(Level.SEVERE, message2);
                        valid &= false;
                    }
                } catch (NumberFormatException e) {
                    LoggingModelUtils.logStatus(Level.SEVERE, message2);
                    valid &= false;
                }
            }
        }

        if (compareTimestamp != null && !compareTimestamp.equals("") //$NON-NLS-1$
                && !compareTimestamp.equals("Not Found")) { //$NON-NLS-1$
            // Reached only when both the base and hash checks passed, and it logs the same message
            // text as the hash check.
            if (valid) {
                try {
                    if (Long.decode(compareTimestamp) < 0) {
                        LoggingModelUtils.logStatus(Level.SEVERE, message2);
                        valid &= false;
                    }
                } catch (NumberFormatException e) {
                    LoggingModelUtils.logStatus(Level.SEVERE, message2);
                    valid &= false;
                }
            }
        }

        return valid;
    }

    @Override
    public Boolean getAcceptBadSysId() {
        return acceptBadSysId;
    }

    @Override
    public void setAcceptBadSysId(Boolean value) {
        // The early return stops an unchanged value from firing an event. Since every setter
        // passes null as the old value, listeners can't read the previous value from the event.
        if (value == null ? acceptBadSysId == null : value
                .equals(acceptBadSysId))
            return;
        acceptBadSysId = value;
        firePropertyChange("acceptBadSysId", null, acceptBadSysId); //$NON-NLS-1$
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
        firePropertyChange("acceptBadTimestamp", null, value); //$NON-NLS-1$
    }

    @Override
    public void setProcessorCableName(String value) {
        if (value == null ? processorCableName == null : value
                .equals(processorCableName))
            return;
        processorCableName = value;
        firePropertyChange("processorCableName", null, processorCableName); //$NON-NLS-1$
    }

    @Override
    public void setProcessorDeviceIndex(String value) {
        if (value == null ? processorDeviceIndex == null : value
                .equals(processorDeviceIndex))
            return;
        processorDeviceIndex = value;
        firePropertyChange("processorDeviceIndex", null, processorDeviceIndex); //$NON-NLS-1$
    }

    @Override
    public void setProcessorInstanceId(String value) {
        if (value == null ? processorInstanceId == null : value
                .equals(processorInstanceId))
            return;
        processorInstanceId = value;
        firePropertyChange("processorInstanceId", null, processorInstanceId); //$NON-NLS-1$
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
        // Each real change fires compareSystemIdBase, which the constructor's own listener turns
        // into a full validateModels run.
        if (value == null ? compareSystemIdBase == null : value
                .equals(compareSystemIdBase))
            return;
        compareSystemIdBase = value;
        firePropertyChange("compareSystemIdBase", null, compareSystemIdBase); //$NON-NLS-1$
    }

    @Override
    public void setCompareSystemIdHash(String value) {
        if (value == null ? compareSystemIdHash == null : value
                .equals(compareSystemIdHash))
            return;
        compareSystemIdHash = value;
        firePropertyChange("compareSystemIdHash", null, compareSystemIdHash); //$NON-NLS-1$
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
        firePropertyChange("compareTimestamp", null, value); //$NON-NLS-1$
    }

    @Override
    public Long getConnectedSystemIdHash() {
        return connectedSystemIdHash;
    }

    @Override
    public void setConnectedSystemIdHash(Long value) {
        if (value == null ? connectedSystemIdHash == null : value
                .equals(connectedSystemIdHash))
            return;
        connectedSystemIdHash = value;
        firePropertyChange("connectedSystemIdHash", null, value); //$NON-NLS-1$
    }

    @Override
    public Long getConnectedSystemTimestamp() {
        return connectedSystemTimestamp;
    }

    @Override
    public void setConnectedSystemTimestamp(Long value) {
        if (value == null ? connectedSystemTimestamp == null : value
                .equals(connectedSystemTimestamp))
            return;
        connectedSystemTimestamp = value;
        firePropertyChange("connectedSystemTimestamp", null, value); //$NON-NLS-1$
    }

    /**
     * parseBoolean ignores case, so "TRUE" counts, while a missing or other accept entry becomes
     * false. Missing processor entries set those fields to null. Compare and connected-system
     * values are not loaded.
     */
    @Override
    public void loadMap(PersistModels storeMap) {
        setAcceptBadSysId(Boolean.parseBoolean((String) storeMap.getMap().get(
                "acceptBadSysId"))); //$NON-NLS-1$
        setAcceptBadTimestamp(Boolean.parseBoolean((String) storeMap.getMap().get(
                "acceptBadTimestamp"))); //$NON-NLS-1$
        setProcessorCableName((String) storeMap.getMap().get(
                "processorCableName")); //$NON-NLS-1$
        setProcessorDeviceIndex((String) storeMap.getMap().get(
                "processorDeviceIndex")); //$NON-NLS-1$
        setProcessorInstanceId((String) storeMap.getMap().get(
                "processorInstanceId")); //$NON-NLS-1$
    }

    /**
     * Writes the same five keys loadMap reads. acceptBadTimestamp goes through
     * Boolean.TRUE.equals, so a null flag is stored as "false".
     */
    @Override
    public void saveMap(PersistModels storeMap) {
        storeMap.put("acceptBadSysId", //$NON-NLS-1$
                Boolean.toString(acceptBadSysId));
        storeMap.put("acceptBadTimestamp", //$NON-NLS-1$
                Boolean.toString(Boolean.TRUE.equals(acceptBadTimestamp)));
        storeMap.put("processorCableName", //$NON-NLS-1$
                getProcessorCableName());
        storeMap.put("processorDeviceIndex", //$NON-NLS-1$
                getProcessorDeviceIndex());
        storeMap.put("processorInstanceId", //$NON-NLS-1$
                getProcessorInstanceId());
    }

    @Override
    public void reset() {
        // Clears the flags to false and the compare and connected values to null, leaving
        // processor settings as they are. Each real change fires an event, and those on flags and
        // compare fields each trigger validateModels. validate treats a null compare value like
        // "Not Found".
        setAcceptBadTimestamp(false);
        setAcceptBadSysId(false);
        setCompareSystemIdBase(null);
        setCompareSystemIdHash(null);
        setCompareTimestamp(null);
        setConnectedSystemIdHash(null);
        setConnectedSystemTimestamp(null);
    }

}
