/*
 * Keeps one shared, lazily created model of which processor and byte-stream device to talk to,
 * chosen from nodes found through the system console model once a design has been loaded. Most
 * setters fire bean events that a listener registered in the constructor handles synchronously, so
 * one call can set off a chain. For example, loading a design fires "syscInit", which refreshes
 * the node lists, which fires "processors", which may select a processor, which copies its cable,
 * device index and instance id into the shared connection model and starts a system ID query. That
 * query runs on a SwingWorker, and its hash and timestamp are written back on the event thread.
 * validateConnectionSettings then checks the whole selection in a fixed order and throws on the
 * first hard failure.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.model.internal.utils.ISystemConsoleModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.LegacyByteStreamService;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.core.IInterfaceContext;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IProcessor;
import com.torrazo.systemconsole.core.services.IProcessorService;
import com.torrazo.systemconsole.internal.core.SystemNodeGroup;
import com.torrazo.systemconsole.jtag.IJtagDevice;
import com.jgoodies.binding.beans.Model;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.SwingWorker;

/**
 * Gets bean event support from Model. Most setters here pass null as the old value, so by
 * java.beans rules their events fire on every call, even when the value is unchanged. Listeners
 * therefore have to cope with repeated events.
 */
public class SystemConsoleConnectionModel extends Model
implements ISystemConsoleConnectionModel {

    /**
     * Created on first use while holding the class lock. It stays null while the model is disabled
     * or when the constructor threw.
     */
    private static volatile ISystemConsoleConnectionModel instance = null;
    /**
     * Checked before any instance is handed out. Only setModelEnabled changes it, and only when
     * the value actually differs.
     */
    private static volatile boolean modelEnabled = true;
    /**
     * Shared store of persisted connection settings, such as cable name, device index, system ID
     * data and the accept flags. The delegating accessors below fall back to null or false when it
     * is null, which happens when the constructor returns early.
     */
    private volatile IConnectionModel connectionModel = null;

    /**
     * The design file chosen by the user. initializeSystemConsoleFilesystem treats null, the empty
     * string and the DEFAULT_JDI_SOPCINFO_FROM_ELF message string all as "no file", and in those
     * cases it falls back to the file finder.
     */
    private String userQpfFile = null;
    /**
     * Second source for loading a design. It is used when userQpfFile is unusable or fails to
     * load.
     */
    private IFileFinder elfFileFinderForSystemConsoleInit = null;

    /**
     * Node lists replaced by setProcessors and setByteStreamDevices. The name and id lookups below
     * return null for any node that is not in the current list.
     */
    private Collection<ISystemNode> processors;
    private ISystemNode processor;
    private Collection<ISystemNode> byteStreamDevices;
    private ISystemNode byteStreamDevice;

    /**
     * Left false unless enableByteStreamDeviceModel is called. While it is false, byte-stream
     * pairing in syncWithByteStreamAndProcessor and the byte-stream checks in validation are
     * skipped.
     */
    private boolean enableByteStreamDeviceModel;

    /**
     * True while a system ID query is running. The worker sets it, and the event-thread completion
     * handler clears it. While it is set, new queries are dropped and validation fails with a wait
     * message.
     */
    private volatile boolean obtainingSystemIdInfo = false;
    private ISystemConsoleModel systemConsoleModel;
    private Boolean resetHardware = false;
    private Boolean disableNios2ConsoleView = false;

    // When set, the system ID query completes before getConnectedSystemIds returns
    private boolean blockForSysIdQuery = false;

    /** Name of Cpu executable was compiled for - sourced from elf */
    private String compareCpuName;

    /**
     * Device name to prefer for the byte-stream device. Unlike compareCpuName, setting it fires no
     * event, so it only takes effect the next time chooseDefaultBytestreamDeviceBasedOnElf runs.
     */
    private String compareStdout;

    private Boolean runProgram = false;
    private Boolean downloadProgram = false;

    /** Logs children added to or removed from the JTAG device node
     * of the selected processor.
     */
    private ISystemNode.INodeListener nodeListener = new ISystemNode.INodeListener() {
        // Joins the removed node names with a trailing space after each, so nodes "a" and "b" log
        // as "a b ". The message is logged at FINE.
        public void childrenRemoved(ISystemNode node, List<ISystemNode> removed) {
            StringBuffer buffer = new StringBuffer();
            for ( ISystemNode removedNode : removed ){
                buffer.append(removedNode.getName() + " ");
            }
            LoggingModelUtils.logStatus(Level.FINE, "The ISytemNode " + node.getName() + " has the following children removed: " +
                                                buffer.toString());
        }

        // Same as childrenRemoved but for added children. The names are separated and followed by
        // single spaces and logged at FINE.
        public void childrenAdded(ISystemNode node, List<ISystemNode> added) {
            StringBuffer buffer = new StringBuffer();
            for ( ISystemNode addedNode : added ){
                buffer.append(addedNode.getName() + " ");
            }
            LoggingModelUtils.logStatus(Level.FINE, "The ISytemNode " + node.getName() + " has the following children added: " +
                                                buffer.toString());
        }
    };

    /**
     * Convenience form that asks for the system console to be initialised when the instance has to
     * be created.
     */
    public static synchronized ISystemConsoleConnectionModel getInstance() {
        return getInstance(true);
    }

    /**
     * initSystemConsole only matters for the call that creates the instance; later calls return
     * the existing one. A failed construction is logged and leaves instance null, so the next call
     * tries again.
     */
    public static ISystemConsoleConnectionModel getInstance(boolean initSystemConsole) {

        // The enabled flag is read before taking the class lock. A disabled model therefore
        // returns null without ever creating an instance.
        if (!isModelEnabled()) {
            return null;
        }

        // Holding the class lock while checking and creating ensures two threads cannot both build
        // an instance.
        synchronized (SystemConsoleConnectionModel.class) {
            if (instance == null) {
                try {
                    instance = new SystemConsoleConnectionModel(initSystemConsole);
                } catch (Exception e) {
                    LoggingModelUtils.logError(e);
                }
            }
        }
        return instance;
    }

    /**
     * Whether creation of the model is allowed.
     * */
    private static synchronized boolean isModelEnabled() {
        return modelEnabled;
    }

    /**
     * Enables or disables creation of the model. A change drops any
     * previously created instance.
     * */
    public static synchronized void setModelEnabled(boolean enabled) {
        // The existing instance is only dropped on a real change, so repeated calls with the same
        // value keep it.
        if (modelEnabled != enabled) {
            modelEnabled = enabled;
            clearInstance(); // dump the model if one was created before
            // changing models.
        }
    }

    /**
     * Restores the defaults through the setters, so each change reaches the listener. For
     * instance, the userQpfFile change attempts a design load. An exception from any setter skips
     * the remaining setters, but the connection model is still reset afterwards.
     */
    public void reset() {
        try {
            setCompareCpuName(null);
            setCompareStdout(null);
            if (enableByteStreamDeviceModel) {
                setUserQpfFile(MessageStrings.getString("DEFAULT_JDI_SOPCINFO_FROM_ELF"));
            }
            else {
                setUserQpfFile(null);
            }
            setElfEmbeddedFileFinder(null);
            setProcessor(null);
            setByteStreamDevice(null);
            setResetHardware(Boolean.FALSE);
            // runProgram and downloadProgram start as false in their field initialisers, but a
            // reset sets them to TRUE.
            setRunProgram(Boolean.TRUE);
            setDownloadProgram(Boolean.TRUE);
            setDisableNios2ConsoleView(false);
        } catch (Exception e) {
            LoggingModelUtils.logError(e);
        }


        if (connectionModel != null) {
            connectionModel.reset();
        }

    }

    /**
     * Only drops the static reference. The next getInstance call builds a fresh model.
     */
    public static synchronized void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Reads the system ID values of the connected system from the given
     * base address of the system ID peripheral.
     * */
    private void setConnectedSystemIdValues(String baseAddressSystemIDPeripheral) {
        // A null, empty or "Not Found" base address, or no selected processor, stores
        // VALUE_NOT_FOUND for both values instead of starting a query.
        getConnectedSystemIds(baseAddressSystemIDPeripheral);
    }

    /**
     * The order matters. The connection model must exist before any delegating setter is used, and
     * the initial discovery at the end runs only after the self listener is registered, so its
     * "processors" event already triggers automatic selection.
     */
    private SystemConsoleConnectionModel(boolean initSystemConsole)
                                         throws Exception {
        systemConsoleModel = SystemConsoleModel.getInstance(initSystemConsole);

        // With no system console model, the constructor returns here and connectionModel stays
        // null. Every delegating accessor then returns its fallback, and validation skips the
        // connection-model check.
        if (systemConsoleModel == null) {
            LoggingModelUtils
                    .logStatus(Level.SEVERE,
                               "The ISystemConsoleModel instance is null");
            return;
        }

        connectionModel = com.torrazo.embeddedsw.flash.model.internal.ConnectionModel.getInstance();
        // The self listener is not registered yet at this point, so this userQpfFile event does
        // not trigger a design load.
        if (enableByteStreamDeviceModel) {
            setUserQpfFile(MessageStrings.getString("DEFAULT_JDI_SOPCINFO_FROM_ELF"));
        }
        else {
            setUserQpfFile(null);
        }

        // Whenever the system ID base address changes in the shared connection model, the
        // connected hash and timestamp are queried again from the new address, and all models are
        // then revalidated.
        connectionModel.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("compareSystemIdBase")) {
                    String baseAddressSystemIDPeripheral = (String)evt.getNewValue();
                    setConnectedSystemIdValues(baseAddressSystemIDPeripheral);

                    ModelUtilities.validateModels();
                }
            }
        });

        // Central handler for this model's own events. Events are delivered synchronously, so a
        // setter called from inside this handler re-enters it before the current branch finishes.
        this.addPropertyChangeListener(new PropertyChangeListener() {

            @SuppressWarnings("unchecked")
            public void propertyChange(PropertyChangeEvent evt) {
                // A single processor is selected automatically, and an empty or null list clears
                // the selection. The ELF-based choice may then override either result. For
                // example, with processors cpu0 and cpu1 and compareCpuName "cpu1", cpu1 ends up
                // selected.
                if (evt.getPropertyName().equals("processors")) {
                    Collection<ISystemNode> propChangeProcessors = (Collection<ISystemNode>)evt.getNewValue();
                    if (propChangeProcessors != null && propChangeProcessors.size() == 1) {
                        setProcessor(propChangeProcessors.iterator().next());
                    }
                    if (propChangeProcessors == null ||
                        propChangeProcessors.size() == 0) {
                        setProcessor(null);
                    }
                    chooseDefaultProcessorBasedOnElf();
                }

                // Copies the new processor's identity into the shared connection model so that it
                // can be persisted.
                if (evt.getPropertyName().equals("processor")) {

                    ISystemNode propChangeProcessor = (ISystemNode)evt.getNewValue();

                    // set CPU instance id, device index and cable name
                    int instanceId = SystemConsoleModel.getNios2OciCoreProcessorInstanceId(propChangeProcessor);
                    int deviceIndex = SystemConsoleModel.getNios2OciCoreProcessorDeviceIndex(propChangeProcessor);
                    String cableName = SystemConsoleModel.getCableName(propChangeProcessor);
                    // A value of -1 from the lookup leaves the stored instance id or device index
                    // unchanged. The cable name is written on every call, even when it is null.
                    if (instanceId != -1) {
                        setProcessorInstanceId(Integer.toString(instanceId));
                    }
                    if (deviceIndex != -1) {
                        setProcessorDeviceIndex(Integer.toString(deviceIndex));
                    }
                    setProcessorCableName(cableName);

                    // Only a real selection triggers a system ID query and pairing with a
                    // byte-stream device. Clearing the selection just revalidates.
                    if (propChangeProcessor != null) {
                        setConnectedSystemIdValues(getCompareSystemIdBase());
                        syncWithByteStreamAndProcessor();
                    }

                    ModelUtilities.validateModels();
                }

                if (evt.getPropertyName().equals("byteStreamDevices")) {

                    List<ISystemNode> devices = (List<ISystemNode>)evt.getNewValue();

                    // The setter assigns the field before firing, so here the field and the
                    // event's new value are the same collection.
                    if (byteStreamDevices != null && byteStreamDevices.size() == 1) {
                        setByteStreamDevice(devices.get(0));
                    }
                    if (byteStreamDevices == null ||
                        byteStreamDevices.size() == 0) {
                        setByteStreamDevice(null);
                    }

                    // Runs after the size-based choice, so a device whose name matches
                    // compareStdout takes precedence.
                    chooseDefaultBytestreamDeviceBasedOnElf();
                }

                // Fired only after a design has loaded successfully. Processors and devices are
                // then rediscovered, because the nodes depend on the loaded design.
                if (evt.getPropertyName().equals("syscInit")) {
                    updateProcessorsAndBytestreamDeviceList();
                    chooseDefaultProcessorBasedOnElf();

                    ModelUtilities.validateModels();
                }

                // A newly chosen byte-stream device may allow a processor on the same cable and
                // device index to be selected.
                if (evt.getPropertyName().equals("byteStreamDevice")) {
                    syncWithByteStreamAndProcessor();

                    ModelUtilities.validateModels();
                }

                // Both choices are redone, because the byte-stream choice depends on the same "all
                // processors share one device and cable" condition.
                if (evt.getPropertyName().equals("compareCpuName")) {
                    chooseDefaultProcessorBasedOnElf();
                    chooseDefaultBytestreamDeviceBasedOnElf();

                    ModelUtilities.validateModels();
                }

                // Any change to a design source attempts a reload. A successful reload then fires
                // "syscInit", which is handled above.
                if (evt.getPropertyName().equals("userQpfFile") ||
                    evt.getPropertyName().equals("elfFileFinder")) {

                    initializeSystemConsoleFilesystem();

                    ModelUtilities.validateModels();
                }
            }

            // Only chooses when every processor sits on one device index and one cable. The first
            // processor whose name, with a trailing ".data_master" stripped, equals compareCpuName
            // is selected. If no name matches, the current selection is left unchanged.
            private void chooseDefaultProcessorBasedOnElf() {
                if (allProcessorsHaveSameDeviceAndCable()) {
                    if (compareCpuName != null && processors != null) {
                        for (ISystemNode processor : processors) {
                            if (compareCpuName.equals(getProcessorName(processor))) {
                                setProcessor(processor);
                                break;
                            }
                        }
                    }
                }
            }

            // Uses the same shared-device condition as the processor choice. Device names are
            // compared unmodified against compareStdout, and the first match wins.
            private void chooseDefaultBytestreamDeviceBasedOnElf() {
                if (allProcessorsHaveSameDeviceAndCable()) {
                    if (compareStdout != null && byteStreamDevices != null) {
                        for (ISystemNode bytestreamDevice : byteStreamDevices) {
                            if (compareStdout.equals(getByteStreamDeviceName(bytestreamDevice))) {
                                setByteStreamDevice(bytestreamDevice);
                                break;
                            }
                        }
                    }
                }
            }

        });

        // Initial discovery. Its "processors" and "byteStreamDevices" events go through the
        // listener registered just above.
        updateProcessorsAndBytestreamDeviceList();

    }

    /**
     * Returns false for a null or empty list. For example, two processors on the same cable with
     * device indexes 1 and 2 give two distinct ids, so the result is false. Null values count as
     * one distinct element of the sets.
     */
    protected boolean allProcessorsHaveSameDeviceAndCable() {
        Set<String> devicedIds = new HashSet<String>();
        Set<String> cableNames = new HashSet<String>();
        if (getProcessors() != null && getProcessors().size() > 0) {
            for (ISystemNode node : getProcessors()) {
                devicedIds.add(getProcessorDeviceID(node));
                cableNames.add(SystemConsoleModel.getCableName(node));
            }
        }
        else {
            return false;
        }

        if (devicedIds.size() > 1 || cableNames.size() > 1) {
            return false;
        }

        return true;
    }

    /**
     * Fills in the selection only when nothing is selected and exactly one processor exists. This
     * is the fallback used by setConnectionChoice.
     */
    public void selectIfSingleProcessorAvailable() {
        if (processor == null && processors != null && processors.size() == 1) {
            setProcessor(processors.iterator().next());
        }
    }

    /**
     * Fills in whichever of the processor or byte-stream device is missing. It picks the first
     * candidate whose cable name and device index equal those of the one already chosen. For
     * example, a processor on cable C with index 1 and devices at (C,0) and (C,1) selects the
     * second device. The stored index must parse as an integer.
     */
    protected void syncWithByteStreamAndProcessor() {
        if (enableByteStreamDeviceModel) {
            if (processor != null && byteStreamDevice == null &&
                byteStreamDevices != null && byteStreamDevices.size() > 0) {

                String processorCable = getProcessorCableName();
                Integer processorDeviceIndex =
                    Integer.valueOf(getProcessorDeviceIndex());
                for (ISystemNode node : byteStreamDevices) {
                    if (SystemConsoleModel.getCableName(node).equals(processorCable) &&
                        SystemConsoleModel.getDeviceIndex(node) ==
                        processorDeviceIndex.intValue()) {
                        setByteStreamDevice(node);
                        break;
                    }
                }
            }
            else if (byteStreamDevice != null && processor == null &&
                     processors != null && processors.size() > 0) {

                String byteStreamCable =
                    getByteStreamDeviceCableName();
                Integer byteStreamDeviceIndex =
                    Integer.valueOf(getByteStreamDeviceDeviceID());
                for (ISystemNode node : processors) {
                    if (SystemConsoleModel.getCableName(node).equals(byteStreamCable) &&
                        SystemConsoleModel.getDeviceIndex(node) ==
                        byteStreamDeviceIndex.intValue()) {
                        setProcessor(node);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Boolean form of validateConnectionSettings. Failures have already been logged there, so the
     * exception is simply turned into false.
     */
    public boolean validate() {
        try {
            validateConnectionSettings();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * The checks run in order: connection model, severe system console messages, a pending system
     * ID query, the system ID, name-mismatch warnings, then processor and byte-stream selection.
     * Warnings never stop the checks. Each hard failure throws an Exception with no message, after
     * logging its reason.
     */
    public void validateConnectionSettings() throws Exception {

        //Check basic connection settings
        if (null != connectionModel && !connectionModel.validate()) {
            throw new Exception();
        }

        String message;

        if (null != systemConsoleModel) {
            // Any severe message fails validation. The throw sits inside the loop, so only the
            // first record is logged.
            for (LogRecord record : systemConsoleModel.getSevereMessages()) {
                if (record.getMessage() != null)
                    LoggingModelUtils
                    .logStatus(record.getLevel(),
                               "System Console: " + record.getMessage());
                else if (record.getThrown() != null)
                    LoggingModelUtils
                    .logStatus(record.getLevel(),
                               "System Console: " + record.getThrown().toString());
                throw new Exception();
            }
        }

        // Validation cannot pass while a query is running, because the stored hash and timestamp
        // are still stale.
        if (isObtainingSystemIdInfo()) {
            message = MessageStrings.getString("SYSTEMID_WAIT_WHILE_GETTING");
            LoggingModelUtils.logStatus(Level.WARNING, message);
            throw new Exception();
        }

        // perform sys ID check
        String expectedIdBase = getCompareSystemIdBase();
        // An empty or missing base address skips the ID comparison and only logs a warning.
        // Validation goes on.
        if (expectedIdBase != null && !expectedIdBase.equals("")) {
            validateSystemId(expectedIdBase);
        }
        else {
            LoggingModelUtils
                    .logStatus(Level.WARNING,
                               MessageStrings
                                       .getString("SystemConsoleConnectionModel.7"));
        }

        //If a system model is loaded, warn when the selected CPU doesn't match it.
        ISystemNode cpuNode = getProcessor();
        // Only a warning: a CPU name that differs from the loaded system model never fails
        // validation.
        if (SopcSystemModel.isInstance()) {
            ISopcSystemModel systemModel = SopcSystemModel.getInstance();
            if (systemModel != null && systemModel.getCpuModule() != null && cpuNode != null) {
                message = MessageStrings.BAD_CPU_NAME_MATCH.toString();
                if (!systemModel.getCpuModule().getName().equals(getProcessorName(cpuNode)))
                {
                    LoggingModelUtils.logStatus(Level.WARNING, message);
                }
            }
        }

        //If we are using elf we can detect a bad choice.
        if (compareCpuName != null && cpuNode != null) {
            message = MessageStrings.BAD_CPU_NAME_MATCH.toString();
            if (!compareCpuName.equals(getProcessorName(cpuNode)))
            {
                LoggingModelUtils.logStatus(Level.WARNING, message);
            }
        }

        // The byte-stream name check is skipped while the console view is disabled. Device names
        // are compared without any suffix stripping.
        if( disableNios2ConsoleView == false )
        {
            // disable nios console view option is not selected
            // check the selected bytestream device against elf detected name
            ISystemNode byteStreamDeviceNode = getByteStreamDevice();
            if (compareStdout != null && byteStreamDeviceNode != null)
            {
                message = MessageStrings.BAD_STDOUT_NAME_MATCH.toString();
                if (!compareStdout.equals(byteStreamDeviceNode.getName()))
                {
                    LoggingModelUtils.logStatus(Level.WARNING, message);
                }
            }
        }

        // cannot continue if processors exist but none is selected
        message = MessageStrings.MULTIPLE_CONNECTION_SELECT.toString();
        // Processors exist but none is selected. This is a hard failure, because no target can be
        // chosen automatically.
        if (getProcessor() == null && getProcessors() != null && getProcessors().size() > 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, message);
            throw new Exception();
        }

        // cannot continue if no connection found or is inaccessible
        message = MessageStrings.NO_CONNECTION_FOUND.toString();
        // Both null and empty lists fail here. Together with the check above, this means any
        // passing run has both a non-empty list and a selected processor.
        if (getProcessors() == null || getProcessors().size() == 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, message);
            throw new Exception();

        }

        // Byte-stream checks apply only when that part of the model is enabled. Otherwise a
        // missing device never fails validation.
        if (enableByteStreamDeviceModel) {
            //Cannot continue if byte stream devices exist but none is selected
            message = MessageStrings.MULTIPLE_BYTESTREAM_DEVICES_SELECT.toString();
            if (getByteStreamDevice() == null && getByteStreamDevices() != null && getByteStreamDevices().size() > 0) {
                LoggingModelUtils.logStatus(Level.SEVERE, message);
                throw new Exception();
            }


            message = MessageStrings.NO_BYTESTREAM_DEVICES_FOUND.toString();
            if (getByteStreamDevices() == null || getByteStreamDevices().size() == 0) {
                LoggingModelUtils.logStatus(Level.SEVERE, message);
                throw new Exception();
            }
        }

        return;
    }


    /**
     * Checks the hash first and then the timestamp, and only when a processor is selected. Every
     * failure goes through assertTrue with the matching accept flag: when accepting, it logs a
     * warning and continues; otherwise it throws. The return value is always true, because
     * failures are thrown, not returned.
     */
    private boolean validateSystemId(String expectedIdBase) throws Exception {

        // Get current required values from the model
        Long connectedIdHash = getConnectedSystemIdHash();
        String expectedIdHash = getCompareSystemIdHash();
        Long connectedIdTimestamp = getConnectedSystemTimestamp();
        String expectedIdTimestamp = getCompareTimestamp();
        if (processor != null && expectedIdBase != null
                && !expectedIdBase.equals("")) {
            try {

                // test ID hash
                if (null == connectedIdHash) {
                    // get ID has failed
                    String msg = MessageStrings.getString(
                            "SystemConsoleConnectionModel.1");
                    assertTrue(getAcceptBadSysId(),msg);
                }
                else if (connectedIdHash == IConnectionModel.VALUE_NOT_FOUND) {
                    // ID has cannot be found (processor not connected, etc.)
                    String msg = MessageStrings.getString(
                            "SystemConsoleConnectionModel.2");
                    assertTrue(getAcceptBadSysId(),msg);
                }
                else if (expectedIdHash != null) {
                    // validate ID hash
                    String connectedIdHashStr = "Not Found";
                    if (connectedIdHash != IConnectionModel.VALUE_NOT_FOUND) {
                        connectedIdHashStr = Long.toHexString(connectedIdHash);
                        connectedIdHashStr = "0x" + connectedIdHashStr;
                    }
                    // The connected hash is shown in hex with a "0x" prefix, while the expected
                    // value is shown as stored.
                    String message = MessageFormat.format(MessageStrings.SYSTEMID_MISMATCH.toString(),
                                                          connectedIdHashStr, expectedIdHash);
                    boolean bFormatError = false;
                    Long expectedIdHashLong = 0L;
                    try
                    {
                        // Long.decode accepts "0x"-prefixed hex as well as decimal. For example,
                        // expected "0x10" and connected 16 compare equal, while text that cannot
                        // be parsed is treated as a mismatch.
                        expectedIdHashLong = Long.decode(expectedIdHash);
                    }
                    catch (NumberFormatException e)
                    {
                        bFormatError = true;
                    }
                    if (!expectedIdHashLong.equals(connectedIdHash) || bFormatError)
                    {
                        assertTrue(getAcceptBadSysId(),message);
                    }
                }

                //test TimeStamp
                if (null == connectedIdTimestamp) {
                    // get TimeStamp has failed
                    String msg = MessageStrings.getString(
                            "SystemConsoleConnectionModel.3");
                    // A timestamp that could not be read is subject to the accept-bad-timestamp
                    // flag, not the system ID flag.
                    assertTrue(getAcceptBadTimestamp(),msg);
                }
                else if (connectedIdTimestamp == IConnectionModel.VALUE_NOT_FOUND) {
                    // TimeStamp has cannot be found (processor not connected, etc.)
                    String msg = MessageStrings.getString(
                            "SystemConsoleConnectionModel.4");
                    assertTrue(getAcceptBadTimestamp(),msg);
                }
                else if (expectedIdTimestamp != null) {
                    //validate TimeStamp
                    String connectedIdTimestampStr = "Not Found";
                    if (connectedIdTimestamp != IConnectionModel.VALUE_NOT_FOUND) {
                        // Unlike the hash, the timestamp is shown in decimal.
                        connectedIdTimestampStr = String.valueOf(connectedIdTimestamp);
                    }
                    boolean bFormatError = false;
                    Long expectedIdTimestampLong = 0L;
                    try
                    {
                        // Decoded the same way as the hash. A stored timestamp that cannot be
                        // parsed counts as a mismatch even when the numbers would otherwise agree.
                        expectedIdTimestampLong = Long.decode(expectedIdTimestamp);
                    }
                    catch (NumberFormatException e)
                    {
                        bFormatError = true;
                    }
                    String message = MessageFormat.format(MessageStrings.SYSTEMID_TIMESTAMP_MISMATCH.toString(),
                                                          connectedIdTimestampStr, expectedIdTimestamp);
                    if (!expectedIdTimestampLong.equals(connectedIdTimestamp) || bFormatError)
                    {
                        assertTrue(getAcceptBadTimestamp(),message);
                    }
                }
            }
            catch (NumberFormatException e)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
            }

        }

        return true;
    }

    /**
     * When the condition holds, the problem has been accepted: the message is still logged, but as
     * a warning. Otherwise it is logged as severe and thrown with the message attached.
     */
    private void assertTrue(boolean condition, String msg) throws Exception {
        if (!condition) {
            LoggingModelUtils.logStatus(Level.SEVERE, msg);
            throw new Exception(msg);
        } else {
            LoggingModelUtils.logStatus(Level.WARNING, msg);
        }
    }

    /**
     * Always fires "processors", which lets the listener re-select. Passing null clears the
     * selection through that listener.
     */
    public void setProcessors(Collection<ISystemNode> processors) {
        this.processors = processors;
        firePropertyChange("processors", null, this.processors);
    }

    public Collection<ISystemNode> getProcessors() {
        return processors;
    }

    public Collection<ISystemNode> getByteStreamDevices() {
        return byteStreamDevices;
    }

    public void setByteStreamDevices(Collection<ISystemNode> devices) {
        this.byteStreamDevices = devices;
        this.firePropertyChange("byteStreamDevices", null, byteStreamDevices);
    }

    public ISystemNode getProcessor() {
        return processor;
    }

    /**
     * The identity check stops re-selecting the same node from firing again, which matters because
     * several listener branches call back into this setter.
     */
    public void setProcessor(ISystemNode processor) {

        if (this.processor == processor) {
            return;
        }
        this.processor = processor;

        // Register the node listener on the JtagDevice node associated with
        // the processor, so that changes in jtag connectivity are logged.
        if( this.processor != null )
        {
            IJtagDevice jtagDevice = this.processor.getInterface(IJtagDevice.class);
            if( jtagDevice != null )
            {
                // Removing before adding keeps exactly one registration of nodeListener on the
                // JTAG device node, however often that processor is selected.
                jtagDevice.getNode().removeNodeListener(nodeListener);
                jtagDevice.getNode().addNodeListener(nodeListener);
            }
        }
        this.firePropertyChange("processor", null, processor);
    }

    /**
     * Fires "elfFileFinder", which the self listener handles by loading a design, and then loads
     * directly as well.
     */
    public void setElfEmbeddedFileFinder(IFileFinder elfEmbeddedFileFinder) {
        elfFileFinderForSystemConsoleInit = elfEmbeddedFileFinder;
        firePropertyChange("elfFileFinder", null, elfEmbeddedFileFinder);
        initializeSystemConsoleFilesystem();
    }

    /**
     * True only when the finder lists at least one ".jdi" file and at least one ".sopcinfo" file,
     * using the flags passed here. Without a finder the result is false.
     */
    public boolean elfEmbeddedFileFinderIsInitialized() {
        boolean initialized = false;

        if (elfFileFinderForSystemConsoleInit!= null) {
            if (elfFileFinderForSystemConsoleInit.listFiles(".jdi", true).size() != 0 &&
                elfFileFinderForSystemConsoleInit.listFiles(".sopcinfo", false).size() != 0) {
                initialized = true;
            }
        }

        return initialized;
    }

    public String getUserQpfFile() {
        return userQpfFile;
    }

    /**
     * Fires on every call. Through the self listener, each call therefore attempts a design load.
     */
    public void setUserQpfFile(String value) {
        userQpfFile = value;
        firePropertyChange("userQpfFile", null, userQpfFile);
    }

    /**
     * Tries the user's design file first, then the file finder if the user file was skipped or
     * failed to load. On success it fires "syscInit", carrying userQpfFile, which may be null. If
     * neither source loads, a severe message is logged and nothing is fired.
     */
    private void initializeSystemConsoleFilesystem() {

        boolean result = false;
        // In order to detect OCI nodes, we must load a system console design
         if (userQpfFile != null
                && !userQpfFile.equals("")
                && !userQpfFile.equals(MessageStrings
                        .getString("DEFAULT_JDI_SOPCINFO_FROM_ELF"))) {
            result = systemConsoleModel.loadDesignInSystemConsole(userQpfFile);
        }
        if (!result && elfFileFinderForSystemConsoleInit != null) {
            result = systemConsoleModel.loadDesignInSystemConsole(
                    elfFileFinderForSystemConsoleInit);
        }
        if (result) {
            firePropertyChange("syscInit", null, userQpfFile);
        }
        else {
            LoggingModelUtils.logStatus(Level.SEVERE, MessageStrings
                    .getString("SystemConsoleConnectionModel.8"));
        }
    }

    /**
     * Both setters fire, so the listener re-runs automatic selection for each list in turn.
     */
    private void updateProcessorsAndBytestreamDeviceList() {
        if (systemConsoleModel != null) {
            setProcessors(systemConsoleModel.findOciCoreProcessors());
            setByteStreamDevices(systemConsoleModel.findJtagUartDevices());
        }
    }

    /**
     * Clears the selection and lists with status messages suppressed, then rescans the connection
     * provider. Status is turned back on before rediscovery, so discovery messages are visible.
     * The finally block always revalidates, even after a failure, which has already been logged.
     */
    public void refreshConnections() {
        LoggingModelUtils.disableStatus();

        try {
            setProcessor(null);
            setByteStreamDevice(null);
            // Setting null lists fires events whose handlers clear the selection again. That is
            // harmless because the processor setter ignores a repeated null.
            setProcessors(null);
            setByteStreamDevices(null);
            if (systemConsoleModel != null) {
                systemConsoleModel.rescanAjiConnectionProvider();
            }
            LoggingModelUtils.enableStatus(Level.INFO);
            updateProcessorsAndBytestreamDeviceList();
        } catch (Throwable e) {
            LoggingModelUtils.enableStatus(Level.INFO);
            LoggingModelUtils.logStatus(Level.SEVERE,e.getMessage());
        }
        finally {
            LoggingModelUtils.enableStatus(Level.INFO);
            validate();
        }
    }

    /**
     * The connection model is loaded first, so the processor getters used below return the
     * restored cable, device index and instance id.
     */
    @SuppressWarnings("unchecked")
    public void loadMap(PersistModels storeMap) {
        if (connectionModel != null) {
            connectionModel.loadMap(storeMap);
        }

        //Load previously used design file
        try {
            // Restoring the design file fires "userQpfFile", which attempts a design load. A
            // successful load refreshes the node lists through "syscInit" before the matching
            // below runs.
            setUserQpfFile(
                    (String) storeMap.getMap().get("userQpfFile"));
        } catch (Exception e) {
            LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
        }

        // Note that this call can potentially fail because processors may
        // not be defined yet
        setConnectionChoice(getProcessorCableName(),
                            getProcessorDeviceIndex(), getProcessorInstanceId(),
                            getByteStreamDeviceCableName(),
                            getByteStreamDeviceDeviceID(),
                            getByteStreamDeviceInstanceID());

    }

    /**
     * Only the design file is stored here. The other settings are persisted by the connection
     * model.
     */
    public void saveMap(PersistModels storeMap) {
        if (connectionModel != null) {
            connectionModel.saveMap(storeMap);
        }

        //Save the user selected design file
        storeMap.put("userQpfFile", userQpfFile);
    }

    /**
     * Without a connection model, bad system IDs are not accepted.
     */
    public Boolean getAcceptBadSysId() {
        if (connectionModel != null) {
            return connectionModel.getAcceptBadSysId();
        }
        return false;
    }

    /**
     * Like the other delegating accessors below, this returns null when no connection model
     * exists, and the setters then do nothing.
     */
    public String getProcessorCableName() {

        if (connectionModel != null) {
            return connectionModel.getProcessorCableName();
        }
        return null;
    }

    public String getCompareSystemIdBase() {
        if (connectionModel != null) {
            return this.connectionModel.getCompareSystemIdBase();
        }
        return null;
    }

    public String getCompareSystemIdHash() {
        if (connectionModel != null) {
            return this.connectionModel.getCompareSystemIdHash();
        }
        return null;
    }

    public String getProcessorDeviceIndex() {
        if (connectionModel != null) {
            return this.connectionModel.getProcessorDeviceIndex();
        }
        return null;
    }

    public String getProcessorInstanceId() {
        if (connectionModel != null) {
            return this.connectionModel.getProcessorInstanceId();
        }
        return null;
    }

    public void setAcceptBadSysId(Boolean containsArgument) {
        if (connectionModel!=null) {
            connectionModel.setAcceptBadSysId(containsArgument);
        }
    }

    public void setProcessorCableName(String value) {
        if (connectionModel!=null) {
            this.connectionModel.setProcessorCableName(value);
        }
    }

    public void setCompareSystemIdBase(String value) {
        if (connectionModel!=null) {
            this.connectionModel.setCompareSystemIdBase(value);
        }
    }

    public void setCompareSystemIdHash(String value) {
        if (connectionModel!=null) {
            this.connectionModel.setCompareSystemIdHash(value);
        }
    }

    public void setProcessorDeviceIndex(String value) {
        if (connectionModel!=null) {
            this.connectionModel.setProcessorDeviceIndex(value);
        }
    }

    public void setProcessorInstanceId(String value) {
        if (connectionModel!=null) {
            this.connectionModel.setProcessorInstanceId(value);
        }
    }

    /**
     * Validates an existing model. If a model wasn't created, it returns true
     * since there are no issues to report.
     * */
    public synchronized static boolean validateInstance() {
        // Starts from true, so when no instance exists the result is true and nothing is
        // validated.
        boolean valid = true;
        if (instance != null) {
            valid &= instance.validate();
        }
        return valid;
    }

    /**
     * Returns null for any node not in the current list. A trailing ".data_master" is cut at its
     * last occurrence, so "cpu.data_master" becomes "cpu".
     */
    public String getProcessorName(ISystemNode processor) {
        if (processors != null && processors.contains(processor)) {
            String name= SystemConsoleModel.getName(processor);
            String dataMasterAppendage = ".data_master";

            if (name.endsWith(dataMasterAppendage)) {
                name = name.substring( 0, name.lastIndexOf(dataMasterAppendage) );
            }
            return  name;
        }

        return null;

    }

    /**
     * Null when the node is not in the list or has no IProcessor interface.
     */
    public String getProcessorArchitectureName(ISystemNode processor) {

        if (processors != null && processors.contains(processor)) {
            IProcessor processorInterface = processor.getInterface(IProcessor.class);
            if (processorInterface != null) {
                String name = processorInterface.getArchitectureName();
                return name;
            }
        }

        return null;

    }

    public String getProcessorVersion(ISystemNode processor) {
        if (processors  != null && processors.contains(processor))
        {
            return Integer.toString( SystemConsoleModel.getVersion(processor));
        }

        return null;
    }

    public String getProcessorInstanceID(ISystemNode processor) {
        if (processors  != null && processors.contains(processor))
        {
            return Integer.toString( SystemConsoleModel.getDeviceInstanceId(processor));
        }

        return null;
    }

    /**
     * JTagDevice index within a jtag chain
     * */
    public String getProcessorDeviceID(ISystemNode processor) {
        if (processors  != null && processors.contains(processor))
        {
            return Integer.toString( SystemConsoleModel.getDeviceIndex(processor));
        }

        return null;
    }

    /**
     * Queries the system ID hash and timestamp of the connected system in the
     * background and stores them in the connection model.
     * */
    private void getConnectedSystemIds(final String systemIDBase) {

        // A missing, empty or "Not Found" base address stores VALUE_NOT_FOUND for both values and
        // starts no query. Validation then reports them as not found.
        if (systemIDBase == null || systemIDBase.equals("") ||
            systemIDBase.equals("Not Found")) {

            setConnectedSystemIdHash(IConnectionModel.VALUE_NOT_FOUND);
            setConnectedSystemTimestamp(IConnectionModel.VALUE_NOT_FOUND);
            return;
        }

        if (processor == null || systemIDBase.equals("")) {
            setConnectedSystemIdHash(IConnectionModel.VALUE_NOT_FOUND);
            setConnectedSystemTimestamp(IConnectionModel.VALUE_NOT_FOUND);
            return;
        }

        // Only one query runs at a time. A call made while a query is running is dropped, not
        // queued.
        if (isObtainingSystemIdInfo()) {
            return;
        }

        // Runs the register reads off the event thread. The result is the ID list from
        // getSystemIds, or null when the system console model is null or the read throws.
        final SwingWorker<List<Long>, Void> sysIdsWorkerThread =
            new SwingWorker<List<Long>, Void>() {

            @Override
            public List<Long> doInBackground() {

                try {
                    // The flag is raised here on the worker thread, so it only takes effect once
                    // the worker has started.
                    obtainingSystemIdInfo = true;
                    if (systemConsoleModel == null) {
                        return null;
                    }
                    return systemConsoleModel.getSystemIds(processor,
                                                           systemIDBase);
                } catch (Throwable e) {
                    e.printStackTrace();
                    LoggingModelUtils.logError(e);
                    return null;
                }
            }

        };


        // PropertyChangeListener to be notified when the thread is done.
        sysIdsWorkerThread.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {

                if ("state".equals(evt.getPropertyName())) {
                    // Value `DONE' of Enum `state'.
                    if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                        // Thread is done; store the results on the event thread.
                        EventQueue.invokeLater(new Runnable() {
                            // Stores the results on the event thread. A list of exactly two values
                            // is read as hash then timestamp; anything else, including null,
                            // stores VALUE_NOT_FOUND for both.
                            public void run() {
                                List<Long> ids = null;
                                try {
                                    // get rethrows a failure from doInBackground as
                                    // ExecutionException. The catch leaves ids null, which leads
                                    // to the not-found branch.
                                    ids = sysIdsWorkerThread.get();
                                } catch (InterruptedException e) {
                                    LoggingModelUtils.logError(e);
                                } catch (ExecutionException e) {
                                    LoggingModelUtils.logError(e);
                                }

                                if (ids != null && ids.size()==2) {
                                    setConnectedSystemIdHash(ids.get(0));
                                    setConnectedSystemTimestamp(ids.get(1));
                                }
                                else {
                                    setConnectedSystemIdHash(IConnectionModel.VALUE_NOT_FOUND);
                                    setConnectedSystemTimestamp(IConnectionModel.VALUE_NOT_FOUND);
                                }
                                // The flag is cleared before revalidating. Otherwise the wait
                                // check would still fail the validation run just below.
                                setObtainingSystemIdInfo(false);
                                connectionModel.validate();
                                SystemConsoleConnectionModel.this.validate();
                                // Passing FALSE as the old value and TRUE as the new value
                                // guarantees the event fires, so listeners know fresh results are
                                // available.
                                SystemConsoleConnectionModel.this.firePropertyChange(
                                        new PropertyChangeEvent(
                                                SystemConsoleConnectionModel.this,
                                                "validate",
                                                Boolean.FALSE,
                                                Boolean.TRUE));
                            }
                        });

                    } else if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                        // ensures it is in its updating state
                        connectionModel.validate();
                        // Revalidating once the query has started makes validation report the wait
                        // state while it runs.
                        validate();
                    }
                }
            }
        });

        sysIdsWorkerThread.execute();
        // isDone only waits for the background read. The results are still stored afterwards by
        // the handler queued with invokeLater.
        if (blockForSysIdQuery) {
            while (!sysIdsWorkerThread.isDone()){}
        }
    }

    /**
     * Returns null, not false, when no connection model exists, unlike getAcceptBadSysId.
     */
    public Boolean getAcceptBadTimestamp() {
        if (connectionModel != null) {
            return connectionModel.getAcceptBadTimestamp();
        }
        return null;
    }

    public void setAcceptBadTimestamp(Boolean value) {
        if (connectionModel != null) {
            connectionModel.setAcceptBadTimestamp(value);
        }
    }
    public String getCompareTimestamp() {
        if (connectionModel != null) {
            return this.connectionModel.getCompareTimestamp();
        }
        return null;
    }

    public void setCompareTimestamp(String value) {
        if (connectionModel != null) {
            this.connectionModel.setCompareTimestamp(value);
        }
    }

    public Long getConnectedSystemIdHash() {
        if (connectionModel != null) {
            return this.connectionModel.getConnectedSystemIdHash();
        }
        return null;
    }

    public Long getConnectedSystemTimestamp() {
        if (connectionModel != null) {
            return this.connectionModel.getConnectedSystemTimestamp();
        }
        return null;
    }

    public void setConnectedSystemIdHash(Long value) {
        if (connectionModel != null) {
            this.connectionModel.setConnectedSystemIdHash(value);
        }
    }

    public void setConnectedSystemTimestamp(Long value) {
        if (connectionModel != null) {
            this.connectionModel.setConnectedSystemTimestamp(value);
        }
    }

    public void setByteStreamDevice(ISystemNode byteStreamDevice) {

        if (this.byteStreamDevice != null &&
            this.byteStreamDevice.equals(byteStreamDevice)) {
            closeByteStreamService();
        }

        this.byteStreamDevice = byteStreamDevice;
        // Fires on every call, including when the same device or null is set again.
        firePropertyChange("byteStreamDevice", null, byteStreamDevice);
    }

    public ISystemNode getByteStreamDevice() {
        return byteStreamDevice;
    }

    /**
     * Like the other per-device lookups below, this returns null for any node that is not in
     * byteStreamDevices.
     */
    public String getByteStreamDeviceDeviceID(ISystemNode byteStreamDevice) {
        if (byteStreamDevices != null &&
            byteStreamDevices.contains(byteStreamDevice)) {
            return Integer.toString(SystemConsoleModel.getDeviceIndex(byteStreamDevice));
        }
        return null;
    }

    public String getByteStreamDeviceInstanceID(ISystemNode byteStreamDevice) {
        if (byteStreamDevices != null &&
            byteStreamDevices.contains(byteStreamDevice)) {
            return Integer.toString( SystemConsoleModel.getDeviceInstanceId(byteStreamDevice));
        }
        return null;
    }

    public String getByteStreamDeviceName(ISystemNode byteStreamDevice) {
        if (byteStreamDevices != null &&
           byteStreamDevices.contains(byteStreamDevice)) {
            String name = SystemConsoleModel.getName(byteStreamDevice);
            return name;
        }
        return null;
    }

    public String getByteStreamDeviceVersion(ISystemNode byteStreamDevice) {
        if (byteStreamDevices  != null &&
            byteStreamDevices.contains(byteStreamDevice))
        {
            return Integer.toString( SystemConsoleModel.getVersion(byteStreamDevice));
        }

        return null;
    }

    /**
     * Returns true only when an open service was actually closed. With no service, or one already
     * closed, it returns false.
     */
    public Boolean closeByteStreamService() {
        Boolean closed = false;
        IByteStreamService service = getByteStreamService();
        if (service != null && service.isOpen()) {
            service.close();
            closed = true;
        }
        return closed;
    }

    /**
     * False also when no service exists, so "not closed" does not mean "open".
     */
    public Boolean isByteStreamServiceClosed() {
        Boolean closed = false;
        IByteStreamService service = getByteStreamService();
        if (service != null && !service.isOpen()) {
            closed = true;
        }
        return closed;
    }

    /**
     * True only when a closed service opened successfully. A failure to open is logged and gives
     * false.
     */
    public Boolean openByteStreamService() {
        Boolean opened = false;
        IByteStreamService service = getByteStreamService();
        if (service != null && !service.isOpen()) {
            try {
                service.open();
                opened = true;
            } catch (Exception e) {
                LoggingModelUtils.logError(e);
            }
        }
        return opened;
    }

    public Boolean isByteStreamServiceOpen() {
        Boolean opened = false;
        IByteStreamService service = getByteStreamService();
        if (service != null && service.isOpen()) {
            opened = true;
        }
        return opened;
    }

    /**
     * Opens the processor service only when needed, puts the processor into debug mode, and always
     * closes the service again in finally. Errors are logged, not thrown. Afterwards it waits for
     * pending system console events.
     */
    public void enterProcessorDebugMode() {
        if (processor != null) {
            IProcessorService processorService =
                processor.getInterface(IProcessorService.class);
            if (processorService != null) {
                try {
                    if (!processorService.isOpen()) {
                        processorService.open();
                    }

                    if (!processorService.inDebugMode()) {
                        processorService.enterDebugMode();
                    }
                } catch (Exception e) {
                    LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
                } finally {
                    if (processorService.isOpen()) {
                        processorService.close();
                    }
                }

                // Kick the System Console
                try {
                    if (systemConsoleModel != null) {
                        systemConsoleModel.waitForEvents();
                    }
                } catch (Exception e) {
                    LoggingModelUtils.logError(e);
                }
            }
        }
    }

    /**
     * Returns a service only for devices that expose a byte-stream channel factory through group
     * routing. When no IByteStreamService is registered, it wraps the device in
     * LegacyByteStreamService and registers that wrapper on the device's connection aspect node.
     */
    public IByteStreamService getByteStreamService() {
        IByteStreamService byteStreamService = null;
        if (byteStreamDevice != null) {
            if (byteStreamDevice
                    .getInterface(
                                  IByteStreamChannelFactory.class,
                                  IInterfaceContext.Route.GROUPS) != null) {
                byteStreamService =
                    (IByteStreamService)byteStreamDevice
                    .getInterface(
                                  IByteStreamService.class,
                                  IInterfaceContext.Route.GROUPS);
                if (byteStreamService == null) {
                    byteStreamService =
                        new LegacyByteStreamService(byteStreamDevice);

                    ISystemNode connNode =
                        SystemNodeGroup
                        .getAspect(
                                   byteStreamDevice,
                                   SystemNodeGroup.Aspect.CONNECTION);
                    connNode.putInterface(IByteStreamService.class,
                                          byteStreamService);
                }
            }
        }
        return byteStreamService;
    }

    public String getByteStreamDeviceInstanceID() {
    	return getByteStreamDeviceInstanceID(byteStreamDevice);
    }

    public String getByteStreamDeviceDeviceID() {
    	return getByteStreamDeviceDeviceID(byteStreamDevice);
    }

    /**
     * Reads the cable from the selected device node, not from the connection model. The processor
     * cable getter does the opposite.
     */
    public String getByteStreamDeviceCableName() {
    	return SystemConsoleModel.getCableName(byteStreamDevice);
    }

    /**
     * Only stores the flag; nothing is re-run. Call reset to apply the matching default design
     * file.
     */
    public void enableByteStreamDeviceModel(boolean enable) {
    	enableByteStreamDeviceModel = enable;
    }


    /**
     * Selects the processor and byte-stream device whose cable, device index and instance id all
     * equal the given strings. The loops do not break, so if several nodes match, the last match
     * is selected. For example, cpuCable "C", cpuDeviceIndex "1" and cpuInstanceId "0" match a
     * processor whose lookups give C, 1 and 0.
     */
    public void setConnectionChoice(String cpuCable, String cpuDeviceIndex,
                                    String cpuInstanceId,
                                    String byteStreamDeviceCable, String byteStreamDeviceDeviceIndex,
                                    String byteStreamDeviceInstanceId) {

        for (ISystemNode processor : processors) {
            if (cpuCable != null && cpuCable.equals(SystemConsoleModel.getCableName(processor)) &&
                cpuDeviceIndex != null && cpuDeviceIndex.equals(Integer.toString(SystemConsoleModel.getNios2OciCoreProcessorDeviceIndex(processor))) &&
                cpuInstanceId != null && cpuInstanceId.equals(Integer.toString(SystemConsoleModel.getNios2OciCoreProcessorInstanceId(processor)))) {


                if (this.processor != processor) {
                    setProcessor(processor);
                }
            }
        }
        for (ISystemNode byteSystemNode : byteStreamDevices) {
            if (byteStreamDeviceCable != null && byteStreamDeviceCable.equals(SystemConsoleModel.getCableName(byteSystemNode)) &&
                byteStreamDeviceDeviceIndex != null && byteStreamDeviceDeviceIndex.equals(getByteStreamDeviceDeviceID(byteSystemNode)) &&
                byteStreamDeviceInstanceId != null && byteStreamDeviceInstanceId.equals(getByteStreamDeviceInstanceID(byteSystemNode))) {

                if (byteStreamDevice != byteSystemNode) {
                    setByteStreamDevice(byteSystemNode);
                }
            }
        }

        // When nothing matched and only one processor exists, it is still selected.
        selectIfSingleProcessorAvailable();

    }

    /**
     * Accessed under the instance lock, although the worker writes the volatile field directly.
     */
    public synchronized boolean isObtainingSystemIdInfo() {
        return obtainingSystemIdInfo;
    }

    public synchronized void setObtainingSystemIdInfo(boolean value) {
        obtainingSystemIdInfo = value;
    }

    public Boolean getDisableNios2ConsoleView() {
        return disableNios2ConsoleView;
    }

    /**
     * Fires only on a real change. The null-safe comparison also treats null equal to null as
     * unchanged.
     */
    public void setDisableNios2ConsoleView(Boolean value) {
        if (value == null ? disableNios2ConsoleView == null : value.equals(disableNios2ConsoleView))
        {
            return;
        }
        disableNios2ConsoleView = value;
        firePropertyChange("disableNios2ConsoleView", null, disableNios2ConsoleView);
    }


    /**
     * Checks the service by toggling it and putting it back. A closed service is opened and then
     * closed, and an open one is closed and then reopened. Only a failed first toggle returns
     * false. With no service, neither branch runs and the result is true.
     */
    public Boolean testByteStreamServiceAvailable() {
        if (isByteStreamServiceClosed()) {
            if (!openByteStreamService()) {
                return false;
            } else {
                closeByteStreamService();
            }
        }
        else if (isByteStreamServiceOpen()){
            if (!closeByteStreamService()) {
                return false;
            } else {
                openByteStreamService();
            }
        }
        return true;
    }

    /**
     * When true, getConnectedSystemIds waits until the background read finishes before returning.
     */
    public void setBlockForSysIdQuery(boolean blockForSysIdQuery) {
        this.blockForSysIdQuery = blockForSysIdQuery;
    }

    /**
     * Fires "compareCpuName", which makes the listener redo both ELF-based choices and revalidate.
     */
    public void setCompareCpuName(String value) {
        compareCpuName = value;
        firePropertyChange("compareCpuName", null, compareCpuName);
    }

    public void setCompareStdout(String value) {
        compareStdout = value;
    }


    public boolean isAnyByteStreamServiceOpen() {
        for (ISystemNode byteStreamDevice : byteStreamDevices) {
            if (this.byteStreamDevice != null) {
                IByteStreamService byteStreamService = byteStreamDevice.getInterface(IByteStreamService.class);
                if (byteStreamService != null && byteStreamService.isOpen()) {
                    return true;
                }
            }
        }

        return false;
    }

    public Boolean getResetHardware() {
        return resetHardware;
    }

    /**
     * Like the other Boolean setters below, this fires only when the value actually changes, with
     * null-safe comparison.
     */
    public void setResetHardware(Boolean resetHardware) {
        if (resetHardware == null ? this.resetHardware == null : resetHardware.equals(this.resetHardware))
        {
            return;
        }
        this.resetHardware = resetHardware;
        firePropertyChange("resetHardware", null, resetHardware);
    }

    public Boolean getDownloadProgram() {
        return downloadProgram;
    }

    public Boolean getRunProgram() {
        return runProgram;
    }

    public void setDownloadProgram(Boolean value) {
        if (value == null ? downloadProgram == null : value.equals(downloadProgram)) {
            return;
        }

        downloadProgram = value;
        firePropertyChange("downloadProgram", null, downloadProgram);
    }

    public void setRunProgram(Boolean value) {
        if (value == null ? runProgram == null : value.equals(runProgram)) {
            return;
        }

        this.runProgram = value;
        firePropertyChange("runProgram", null, runProgram);
    }

    /**
     * Re-reads the connected system's ID from the base address currently stored in the connection
     * model.
     */
    public void setCurrentConnectedSysId() {
        // get base address value
        setConnectedSystemIdValues(getCompareSystemIdBase() );
    }

    public synchronized ISystemConsoleModel getSystemConsoleModel() {
    	return systemConsoleModel;
    }

    /**
     * Polls validate every 100 ms, for up to 50 more attempts after the first, so about five
     * seconds plus validation time. The first call logs normally. Later attempts run with status
     * output suppressed, and the saved status level is restored at the end. An interrupted sleep
     * is logged and is not counted as an attempt.
     */
    public boolean blockForValidSysId() {
        int cnt = 0;
        final int MAX_CNT = 50;
        final int SLEEP   = 100;

        boolean result = validate();

        //Save the current state of the status model so it can be put back when we are done.
        Level level = StatusModel.getInstance().getLevel();
        LoggingModelUtils.disableStatus();//Block the status model so that we don't get multiple error messages.
        while (!result && cnt < MAX_CNT) {
            try {
                Thread.sleep(SLEEP);
                cnt++;
            } catch (InterruptedException e) {
                result = false;
                LoggingModelUtils.logError(e);
            }
            result = validate();
        }
        LoggingModelUtils.enableStatus(level); //Put the state of the status model back to what it was before.

        return result;
    }

}
