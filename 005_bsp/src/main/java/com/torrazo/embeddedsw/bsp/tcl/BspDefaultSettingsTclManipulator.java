/*
 * Serves as the Java side of Tcl commands that inspect and edit a BSP, working on whichever
 * interpreter was handed to setInterpreter. Most commands first resolve the current IBsp through
 * getInterpreterBsp, which recognises four interpreter kinds. They return null, false, -1, "none"
 * or an empty list, or do nothing, when no BSP can be reached. Device questions resolve a slave
 * descriptor through the CPU master group, and linker commands go to the BSP's ILinkerXGenerator.
 * Module-setting commands act on the driver carried by a BspModuleTclInterpreter, and callback
 * commands act on the software element of a BspCallbackSwTclInterpreter. Lifecycle commands
 * (createBsp, openBsp, saveBsp, generateBsp) only take effect with a
 * BspDefaultSettingsTclInterpreter, and catalog queries build a librarian from the two search
 * paths given at construction.
 */
package com.torrazo.embeddedsw.bsp.tcl;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.SoftwareElementSupport;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.swinfo.SopcAssignment;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcCustomInstruction;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.utils.CpuArchitectureUtils;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.IDpxCpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.FileAndConsoleLogger;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.sopcreport.AssignmentReport;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public class BspDefaultSettingsTclManipulator
{

    /**
     * Filter keywords for getAvailableSoftware. They are matched with contains, so one filter
     * string such as "drivers sw_packages" selects both kinds, and any string containing "all"
     * selects every kind.
     */
    private static final String OS_ELEMENTS_FILTER = "os_elements";
    private static final String SW_PACKAGES_FILTER = "sw_packages";
    private static final String ALL_FILTER = "all";
    private static final String DRIVERS_FILTER = "drivers";
    /**
     * Base OS type names. isBspHalExtension and isBspLwHalExtension compare against them exactly,
     * while createBsp compares ignoring case when it picks a defaults script.
     */
    private static final String HAL_BSP_TYPE = "hal";
    private static final String LWHAL_BSP_TYPE = "lwhal";

    /**
     * Interpreter whose runtime type decides which commands do anything. It stays null until
     * setInterpreter is called, and while it is null every BSP, module and driver lookup in this
     * class yields nothing.
     */
    private TafTclInterpreter interpreter = null;
    /**
     * Full names of settings that addSwSetting created in this object, built lazily. Once it
     * exists, setSwSettingProperty only changes settings whose names are in it.
     */
    private Set<String> callbackAddedModuleSettings;
    /**
     * Set by logError and read back by isErrorLogged. Nothing in this class resets it, so one
     * logged Tcl error stays visible for the life of the object.
     */
    private boolean bErrorLogged;

    /**
     * Search paths handed to LibraryUtils.createLibrarian each time getLibrarian builds a
     * librarian. Both are null when the no-argument constructor is used.
     */
    private String librarianSearchPath = null;
    private String librarianFactorySearchPath = null;
    protected static final String LibrarianPath = "librarian-path";
    protected static final String LibrarianFactoryPath = "librarian-factory-path";

    public BspDefaultSettingsTclManipulator()
    {
    	    // Delegates with both librarian search paths null, leaving the path choice to
    	    // LibraryUtils.createLibrarian.
    	    this(null, null);
    }

    public BspDefaultSettingsTclManipulator(String librarianSearchPath, String librarianFactorySearchPath)
    {
        this.librarianSearchPath = librarianSearchPath;
        this.librarianFactorySearchPath = librarianFactorySearchPath;
    }
    
	/**
	 * Stores a setting value on the current BSP. The name is lowercased first, so "HAL.Foo" and
	 * "hal.foo" address the same stored setting, while getSetting passes its name through
	 * unchanged.
	 */
	public void setSetting(String name, String value)
    {
		name = name.toLowerCase();
        LoggingModelUtils.logDebug("Tcl message: setting: '" + name + "' to: '" + value + "'");

        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }
        bsp.setSettingValueString(name, value);
    }

    /**
     * The value text goes through Boolean.valueOf, so only "true" in any letter case ignores the
     * file; "yes", "1" or null all give false.
     */
    public void setIgnoreFile(String componentName, String fileName, String value)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        bsp.setIgnoreFile(componentName, fileName, Boolean.valueOf(value));
    }

    /**
     * Returns the setting's value as text straight from the BSP, or null when no BSP is reachable.
     */
    public String getSetting(String name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        String value = bsp.getSettingValueString(name);

        return value;
    }

    /**
     * Returns the description of the named setting, or null when either the BSP or the setting is
     * missing.
     */
    public String getSettingDescription(String name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        SettingsDocument.Settings.Setting setting = bsp.getSetting(name);
        if (setting != null)
        {
            return setting.getDescription();
        }

        return null;
    }

    /**
     * Lists the slave descriptors seen by the CPU's master group, or null when there is no BSP or
     * no master group.
     */
    public List<String> getSlaveDescs()
    {
        SopcMasterGroup group = getCpuMasterGroup();
        if (group != null)
        {
            return group.getSlaveDescs();
        }
        return null;
    }

    /**
     * The reset, exception, break and fast TLB miss getters all read the CPU info of the current
     * BSP. Device names come back as stored, and offsets are turned into text with String.valueOf.
     */
    public String getResetSlaveDesc()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return bsp.getCpuInfo().getResetDeviceName();
    }

    public String getResetOffset()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return String.valueOf(bsp.getCpuInfo().getResetDeviceOffset());
    }

    public String getExceptionSlaveDesc()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return bsp.getCpuInfo().getExceptionDeviceName();
    }

    public String getExceptionOffset()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return String.valueOf(bsp.getCpuInfo().getExceptionDeviceOffset());
    }

    /**
     * Returns null when the CPU info names no break device. Otherwise the answer comes from
     * AbstractLinkerXDefaults.getBreakSlaveDesc, not from the raw device name.
     */
    public String getBreakSlaveDesc()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        if (bsp.getCpuInfo().getBreakDeviceName() == null)
        {
            return null;
        }
        return AbstractLinkerXDefaults.getBreakSlaveDesc(bsp);
    }

    public String getBreakOffset()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return String.valueOf(bsp.getCpuInfo().getBreakDeviceOffset());
    }

    /**
     * Only CPU info that implements IDpxCpuInfo carries a thread count. Any other CPU gives null
     * rather than a number.
     */
    public String getNios2DpxThreadNum()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        if (bsp.getCpuInfo() instanceof IDpxCpuInfo)
        {
            return String.valueOf(((IDpxCpuInfo) bsp.getCpuInfo()).getNumThreads());
        }
        return null;
    }

    /**
     * Unlike its sibling getters, this one tolerates a BSP whose CPU info is null and returns null
     * in that case.
     */
    public String getFastTlbMissExceptionSlaveDesc()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        ICpuInfo cpuInfo = bsp.getCpuInfo();
        if (cpuInfo != null)
        {
            return cpuInfo.getFastTlbMissExceptionDeviceName();
        }
        return null;
    }

    public String getFastTlbMissExceptionOffset()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return String.valueOf(bsp.getCpuInfo().getFastTlbMissExceptionDeviceOffset());
    }

    /**
     * The device predicates below each resolve the slave descriptor through getDevice and ask the
     * matching SopcConnectedDevice. An unknown descriptor, or no BSP, always gives false.
     */
    public boolean isMemoryDevice(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isMemoryDevice();
        }
        return false;

    }

    public boolean isCharDevice(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isPrintableDevice();
        }
        return false;
    }

    public boolean isNonVolatileStorage(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isNonVolatileStorage();
        }
        return false;
    }

    public boolean isFlash(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isFlash();
        }
        return false;
    }

    public boolean isEthernetMacDevice(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isEthernetMacDevice();
        }
        return false;
    }

    public boolean isTimerDevice(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isTimerDevice();
        }
        return false;
    }

    public boolean isConnectedInterruptControllerDevice(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isConnectedInterruptControllerDevice();
        }
        return false;
    }

    /**
     * A descriptor that the CPU master group does not know may still name a memory device held by
     * the linker generator. For those, only an IDerivedMemoryDevice can report an
     * instruction-master connection; any other memory device gives false.
     */
    public boolean isConnectedToInstructionMaster(String slaveDesc)
    {

        SopcConnectedDevice device = getDevice(slaveDesc);
        // check for a SopcConnectedDevice first, then check for a DerivedMemoryDevice
        if (device != null)
        {
            return device.isInstructionAccessible();
        }
        IBsp bsp = getInterpreterBsp();
        if (bsp != null)
        {
            IMemoryDevice memoryDevice;
            memoryDevice = bsp.getLinkerXGenerator().getMemoryDevice(slaveDesc);
            if (memoryDevice != null &&
                    memoryDevice instanceof IDerivedMemoryDevice)
            {
                return ((IDerivedMemoryDevice) memoryDevice).isConnectedToInstructionMaster();
            }
        }
        return false;
    }

    /**
     * Works like isConnectedToInstructionMaster, with one more case: a memory device marked user
     * defined (addMemoryDevice marks the devices it creates) counts as reachable by the data
     * master even though it is not derived.
     */
    public boolean isConnectedToDataMaster(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        // check for a SopcConnectedDevice first, then check for a DerivedMemoryDevice
        if (device != null)
        {
            return device.isDataAccessible();
        }
        IBsp bsp = getInterpreterBsp();
        if (bsp != null)
        {
            IMemoryDevice memoryDevice;
            memoryDevice = bsp.getLinkerXGenerator().getMemoryDevice(slaveDesc);
            if (memoryDevice != null &&
                    memoryDevice instanceof IDerivedMemoryDevice)
            {
                return ((IDerivedMemoryDevice) memoryDevice).isConnectedToDataMaster();
            }
            else if (memoryDevice != null && memoryDevice.isUserDefinedDevice())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Both descriptors must resolve to devices; if either is unknown, the answer is false rather
     * than a comparison.
     */
    public boolean areSameResource(String slaveDesc1, String slaveDesc2)
    {
        SopcConnectedDevice dev1 = getDevice(slaveDesc1);
        SopcConnectedDevice dev2 = getDevice(slaveDesc2);

        if (dev1 != null && dev2 != null)
        {
            return dev1.isSameResource(dev2);
        }
        return false;
    }

    /**
     * Returns the module that owns the slave, or null for an unknown descriptor.
     */
    public String getModuleName(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.getModuleName();
        }
        return null;
    }

    /**
     * Returns the module of a BspModuleTclInterpreter, or the placeholder
     * "UNNAMED_MODULE_INSTANCE" for any other interpreter. Callers upper-case the result to build
     * setting prefixes and macro prefixes.
     */
    public String getModuleName()
    {
        SopcModuleWrapper module = getInterpreterModule();
        String moduleName = "UNNAMED_MODULE_INSTANCE";
        if (module != null)
        {
            moduleName = module.getName();
        }
        return moduleName;
    }

    /**
     * Finds the module by instance name in the BSP's SOPC system and returns its class name, or
     * null if the module is absent.
     */
    public String getModuleClassName(String moduleName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }

        SopcModule module = getModuleOrNull(moduleName);
        if (module != null)
        {
            return module.getClassName();
        }
        return null;
    }

    /**
     * Long.toString gives decimal text, so a slave based at 0x1000 comes back as "4096". The span
     * in getAddrSpan is converted the same way.
     */
    public String getBaseAddress(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return Long.toString(device.getBaseAddress());
        }
        return null;
    }

    public String getAddrSpan(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return Long.toString(device.getSpan());
        }
        return null;
    }

    /**
     * Returns -1 both for an unknown device and for a device without an IRQ. This keeps IRQ 0
     * distinct from "no IRQ".
     */
    public int getIrqNumber(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.hasIrq() ? device.getIrqNumber() : -1;
        }
        return -1;
    }

    /**
     * Uses the same -1 convention as getIrqNumber, here for the ID of the interrupt controller
     * that the slave's IRQ goes to.
     */
    public int getIrqInterruptControllerID(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.hasIrq() ? device.getIrqInterruptControllerID() : -1;
        }
        return -1;
    }

    /**
     * Gives an ID only when the device itself is a connected interrupt controller; every other
     * device gives -1.
     */
    public int getInterruptControllerID(String slaveDesc)
    {
        SopcConnectedDevice device = getDevice(slaveDesc);
        if (device != null)
        {
            return device.isConnectedInterruptControllerDevice() ? device.getInterruptControllerID() : -1;
        }
        return -1;
    }

    /**
     * A Tcl error is logged at warning level, not as an error. It also raises bErrorLogged so the
     * caller can check it afterwards with isErrorLogged.
     */
    public void logError(String message)
    {
        bErrorLogged = true;
        LoggingModelUtils.logWarning(Messages.TCL_ERROR_MESSAGE, message);

    }

    /**
     * logDefault, logVerbose and logDebug only differ in the level passed to LoggingModelUtils,
     * and all use the same Tcl message template.
     */
    public void logDefault(String message)
    {
        LoggingModelUtils.logInfo(Messages.TCL_MESSAGE, message);

    }

    public void logVerbose(String message)
    {
        LoggingModelUtils.logVerbose(Messages.TCL_MESSAGE, message);

    }

    public void logDebug(String message)
    {
        LoggingModelUtils.logDebug(Messages.TCL_MESSAGE, message);
    }
    

    /**
     * Returns the BSP's own list of default memory regions, or null without a BSP.
     */
    public List<String> getDefaultMemoryRegions()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        return bsp.getDefaultMemoryRegions();
    }

    /*
     *  call this to restore the default set of memory regions back into the memory region set.
     */
    public void addDefaultMemoryRegions()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }
        ILinkerXGenerator generator = bsp.getLinkerXGenerator();
        if (generator != null)
        {
            generator.addDefaultMemoryRegions();
        }
    }

    /*
     *  get the current memory regions being used...
     *  list will contain a space delimited string:
     *     <regionName slaveDesc offset length>
     */
    public List<String> getCurrentMemoryRegions()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        ILinkerXGenerator generator = bsp.getLinkerXGenerator();

        if (generator != null)
        {
            Set<MemoryRegion> memoryRegions = generator.getCurrentMemoryRegions();
            List<String> returnList = new ArrayList<String>();
            for (MemoryRegion memoryRegion : memoryRegions)
            {
                returnList.add(memoryRegion.getName() + " " + memoryRegion.getDevice().getSlaveDesc() + " " + memoryRegion.getOffset() + " " + memoryRegion.getLength());
            }
            return Collections.unmodifiableList(returnList);
        }
        return Collections.emptyList();
    }


    /**
     * adds a memory region to the linker file
     *
     * @param name the name of the new memory region to add
     * @param device the name of the slave device entry of the memory region being added
     * @param offset the offset of the memory region being added
     * @param span the length of the memory region being added
     */
    public void addMemoryRegion(String name, String device, String offset, String span)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        bsp.getLinkerXGenerator().addMemoryRegion(name, device, offset, span);

    }

    /**
     * Passes the new device, offset and span text for an existing region name to the generator,
     * which does the update.
     */
    public void updateMemoryRegion(String name, String device, String offset, String span)
    {

        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        bsp.getLinkerXGenerator().updateMemoryRegion(name, device, offset, span);
    }
    /**
     * returns a memory region as a space delimited string "name slaveDesc offset length",
     * or null if the region is not defined on the bsp
     *
     * @param name the name of the memory region to look up
     */
    public String getMemoryRegion(String name)
    {

        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }

        MemoryRegion memoryRegion = bsp.getLinkerXGenerator().getMemoryRegion(name);
        if (memoryRegion == null)
        {
            return null;
        }

        return (memoryRegion.getName() + " " + memoryRegion.getDevice().getSlaveDesc() + " " + memoryRegion.getOffset() + " " + memoryRegion.getLength());
    }

    /**
     * Removes the named region through the linker generator; does nothing without a BSP.
     */
    public void deleteMemoryRegion(String regionName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        bsp.getLinkerXGenerator().deleteMemoryRegion(regionName);
    }

    /**
     * adds a section mapping to a memory region defined on the bsp, or updates the mapping if a
     * section mapping by the same name already exists
     *
     * @param memoryRegionName  - the name of the memory region this section maps to. This region
     * must be defined in the linker regions.
     *
     * @param sectionName the name of the section to be added to the linkerfile
     */
    public void addSectionMapping(String sectionName, String memoryRegionName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        SectionMapping mapping = bsp.getLinkerXGenerator().getSectionMapping(sectionName);
        if (mapping != null)
        {
            bsp.getLinkerXGenerator().updateSectionMapping(sectionName, memoryRegionName);
        }
        else
        {
            bsp.getLinkerXGenerator().addSectionMapping(sectionName, memoryRegionName);
        }

    }

    /*
     *  called to add a new slave device to the linker script.
     */
    public void addMemoryDevice(String deviceName, String baseAddress, String span)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        IMemoryDevice device = bsp.getLinkerXGenerator().addMemoryDevice(deviceName, baseAddress, span);
        if (device != null)
        {
            device.setUserDefined(true);
        }
        // Validation runs even when the generator returned no device, so the messages reflect the
        // BSP as it now stands.
        bsp.validate(new FileAndConsoleLogger());
    }

    /*
     *   called to remove an existing device from the linker script.
     */
    public void deleteMemoryDevice(String deviceName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }
        bsp.getLinkerXGenerator().deleteMemoryDevice(deviceName);
    }

    /**
     * Unlike addSectionMapping, an unknown section is ignored here and no new mapping is created.
     */
    public void updateSectionMapping(String sectionName, String memoryRegionName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        SectionMapping mapping = bsp.getLinkerXGenerator().getSectionMapping(sectionName);
        if (mapping != null)
        {
            bsp.getLinkerXGenerator().updateSectionMapping(sectionName, memoryRegionName);
        }
    }

    /**
     * Returns only the region name that the section maps to, or null if the section is unmapped.
     */
    public String getSectionMapping(String sectionName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }

        SectionMapping mapping = bsp.getLinkerXGenerator().getSectionMapping(sectionName);
        if (mapping != null)
        {
            return mapping.getRegionName();
        }
        return null;
    }

    /**
     * Each entry is the text of SectionMapping.toString, so the format is set by that class. The
     * returned list is a fresh, modifiable copy.
     */
    public List<String> getCurrentSectionMappings()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }

        List<String> sections = new ArrayList<String>();

        for (SectionMapping section : bsp.getLinkerXGenerator().getSectionMappings())
        {
            sections.add(section.toString());
        }
        return sections;
    }

    public void deleteSectionMapping(String sectionName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        bsp.getLinkerXGenerator().deleteSectionMapping(sectionName);
    }

    /**
     * A null interpreter fails every instanceof test, so it yields null just like an interpreter
     * of another kind. The four kinds are checked in a fixed order and the first match supplies
     * the BSP.
     */
    private IBsp getInterpreterBsp()
    {
        if (interpreter instanceof BspDefaultSettingsTclInterpreter)
        {
            BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
            return bspDefaultInerpreter.getBsp();
        }
        else if (interpreter instanceof BspSystemhGenerationTclInterpreter)
        {
            BspSystemhGenerationTclInterpreter bspSystemInerpreter = (BspSystemhGenerationTclInterpreter) interpreter;
            return bspSystemInerpreter.getBsp();
        }
        else if (interpreter instanceof BspModuleTclInterpreter)
        {
            BspModuleTclInterpreter bspModuleInerpreter = (BspModuleTclInterpreter) interpreter;
            return bspModuleInerpreter.getBsp();
        }
        else if (interpreter instanceof BspCallbackSwTclInterpreter)
        {
        	    BspCallbackSwTclInterpreter bspModuleInerpreter = (BspCallbackSwTclInterpreter) interpreter;
            return bspModuleInerpreter.getBsp();
        }
        return null;
    

    }

    /**
     * Only a BspModuleTclInterpreter carries a module; every other kind gives null, which makes
     * getModuleName fall back to its placeholder.
     */
    private SopcModuleWrapper getInterpreterModule()
    {
        if (interpreter instanceof BspModuleTclInterpreter)
        {
            BspModuleTclInterpreter bspModuleInerpreter = (BspModuleTclInterpreter) interpreter;
            return bspModuleInerpreter.getModule();
        }
        return null;
    }

    /**
     * Goes through getInterpreterBsp, so the master group is null whenever no BSP is reachable.
     */
    private SopcMasterGroup getCpuMasterGroup()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp != null)
        {
            return bsp.getCpuMasterGroup();
        }
        return null;
    }

    /**
     * Every slave-descriptor lookup in this class goes through here, so a missing BSP or master
     * group turns into a null device.
     */
    private SopcConnectedDevice getDevice(String slaveDesc)
    {
        SopcMasterGroup group = getCpuMasterGroup();
        if (group != null)
        {
            return group.getDeviceBySlaveDesc(slaveDesc, "");
        }
        return null;
    }

    /**
     * Returns null when the BSP or its SOPC system is missing, as well as when the system has no
     * such module.
     */
    private SopcModule getModuleOrNull(String moduleName)
    {
        IBsp bsp = getInterpreterBsp();

        if (bsp != null)
        {
            SopcSystem system = bsp.getSopcSystem();
            if (system != null)
            {
                return system.getModuleOrNull(moduleName);
            }
        }
        return null;
    }

    /**
     * Must be called before the other commands. Its runtime type decides which of them work, and
     * replacing it switches every later lookup to the new interpreter.
     */
    public void setInterpreter(TafTclInterpreter interpreter)
    {
        this.interpreter = interpreter;
    }
    /*
     *  enables a software package, given as "name" or "name:version".
     */

    public void enableSwPackage(String name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }

        if (name.contains(":"))
        {
            String package_name = name.substring(0, name.indexOf(":"));
            String version = name.substring(name.indexOf(":") + 1);
            bsp.getSoftwareElementSupport().addSoftwarePackageElement(package_name, version);
        }
        else
        {
            bsp.getSoftwareElementSupport().addSoftwarePackageElement(name, null);
        }
    }

    /**
     * Takes the bare package name; no version part is parsed here.
     */
    public void disableSwPackage(String name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }
        bsp.getSoftwareElementSupport().removeSoftwarePackage(name);
    }

    /**
     * Each entry uses the name:version form with the version's short string, the same form
     * enableSwPackage accepts.
     */
    public List<String> getEnabledSwPackages()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        Set<ISoftwarePackageElement> list = bsp.getSoftwareElementSupport().getSoftwarePackageElements();
        List<String> returnList = new ArrayList<String>();
        for (ISoftwarePackageElement se : list)
        {
            returnList.add(se.getName() + ":" + se.getVersion().getShortString());
        }
        return returnList;
    }

    /**
     * Lists packages from the candidate catalog cards in the same name:version form as
     * getEnabledSwPackages.
     */
    public List<String> getCandidateSwPackagesDisplayNames()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        Collection<ICatalogCard> list = bsp.getSoftwareElementSupport().getCandidateSoftwarePackagesCards();
        List<String> returnList = new ArrayList<String>();
        for (ICatalogCard cc : list)
        {
            returnList.add(cc.getName() + ":" + cc.getVersion().getShortString());
        }
        return returnList;
    }

    /*
     *  this is a method for an external tcl interpreter to check which driver is being used to
     *  satisfy a given module on the target system.h
     *  returning "none" means that no driver was found for the given module.
     */
    public String getDriver(String module_name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        SopcModule module = getModuleOrNull(module_name);
        if (module == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.MISSING_MODULE, module_name, bsp.getSopcSystem().getName());
            return "none";
        }
        IDriverElement driver = bsp.getSoftwareElementSupport().getModuleNameToDriverMap().get(module.getName());
        if (driver == null)
        {
            return "none";
        }
        return driver.getName() + ":" + driver.getVersion().getShortString();
    }

    /**
     * A missing module is logged as severe and answered with an empty list rather than null.
     */
    public List<String> getAvailableDriversForModule(String module_name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return null;
        }
        SopcModule module = getModuleOrNull(module_name);
        if (module == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.MISSING_MODULE, module_name, bsp.getSopcSystem().getName());
            return Collections.emptyList();
        }
        Collection<IDriverElement> drivers = bsp.getSoftwareElementSupport().getCandidateDriversForModule(module);
        List<String> returnList = new ArrayList<String>();
        for (IDriverElement driver : drivers)
        {
            returnList.add(driver.getName() + ":" + driver.getVersion().getShortString());
        }
        return returnList;
    }

    /**
     * Splits "driver:version" at the first colon; a plain "none" in any letter case is passed on
     * as lowercase "none" with a null version. A module name that cannot be found is logged, and
     * the request is still handed to bsp.setDriver.
     */
    public void setDriver(String driverAndVersion, String module_name)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }
        String driver_name;

        String version = null;

        SopcModule module = getModuleOrNull(module_name);
        if (module == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.MISSING_MODULE, module_name, bsp.getSopcSystem().getName());
        }

        // The colon test runs first, so "none:1.0" is treated as a driver named "none" with
        // version "1.0".
        if (driverAndVersion.contains(":"))
        {
            driver_name = driverAndVersion.substring(0, driverAndVersion.indexOf(":"));
            version = driverAndVersion.substring(driverAndVersion.indexOf(":") + 1);
        }
        else if (driverAndVersion.equalsIgnoreCase("none"))
        {
            driver_name = "none";
        }
        else
        {
            driver_name = driverAndVersion;
        }

        bsp.setDriver(module_name, driver_name, version);

    }


    /*
    @formatter:off
    Called when adding to an existing os definition in the generator file.
    The user needs to specify the OS type and data.

    addSystemhLine "VxWorks" "VXWORKS_REDBOOT_TYPE" \
    "BOOT_LINE_ADRS 0\\\00000080000\\\n#define BOOT_DEV_LINE \"sa\(0,0,0)host:test.vxe"

    "VxWorks" - The OS type. If the OS supplied doesn't exist in the bsp an error is logged.
    "VXWORKS_REDBOOT_TYPE" - The macro name that is going to be used in housekeeper.c.
    "BOOT_LINE_ADRS ..." - The information which will be added to system.h, note that
                                the usual amount of backslashes need to be used for the
                                correct representation in the header.

    @formatter:on
    */
    public void addSystemhLine(String osType, String name, String value)
    {

        boolean osFound = false;
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return;
        }
        for (IOsElement os : bsp.getSoftwareElementSupport().getOsSoftwareElements())
        {
            if (osType.equalsIgnoreCase(os.getName()))
            {
                osFound = true;
                os.addSystemAddition(name, value);
                break;
            }
        }
        if (!osFound)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.SYSTEMH_TCL_OS_NOT_IN_BSP, osType);
        }
    }

    /*
     * Add a setting for a module software. The caller needs to use capital letters on the setting name to be consistent
     * with the default driver settings that are auto-generated.
     *
     */
    public void addModuleSwSetting(String settingName, String settingType)
    {
        if (interpreter instanceof BspModuleTclInterpreter)
        {
            SopcModuleWrapper module = ((BspModuleTclInterpreter) interpreter).getModule();
            if (module != null)
            {
                //add the module name prefix before the setting name
                settingName = module.getName().toUpperCase() + "." + settingName;
                addSwSetting(settingName, settingType);
            }
        }
    }

    /*
     * Add a setting for a class of software. The caller needs to use capital letters on the setting name to be consistent
     * with the default driver settings that are auto-generated.
     *
     */
    public void addClassSwSetting(String settingName, String settingType)
    {
        if (interpreter instanceof BspModuleTclInterpreter)
        {
            addSwSetting(settingName, settingType);
        }
    }

    /*
    * Primitive setting types that are currently supported:
    * "BooleanDefineOnly", "Boolean", "Character", "Float", "Double", "DecimalNumber", "HexNumber", "QuotedString", "UnquotedString".
    * They can also be defined in lowercase with underscores where the capital letters are ("hex_number" instead of "HexNumber").
     */
    private void addSwSetting(String settingName, String settingType)
    {
        SettingsDocument.Settings.Setting setting = null;

        String testSettingName = null;

        // Callers only reach here through a BspModuleTclInterpreter, and the driver it returns is
        // used without a null check.
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            String driverClassName = driver.getName();
            testSettingName = driverClassName + "." + settingName;
            setting = driver.getSetting(testSettingName);
        }

        // if setting does not exist yet then add it
        if (setting == null)
        {

            // Each type is accepted in exactly two spellings, CamelCase or lowercase with
            // underscores. "hexnumber" or "HEX_NUMBER" fall through to the exception.
            if (settingType.equals("BooleanDefineOnly") || settingType.equals("boolean_define_only"))
            {
                settingType = "BooleanDefineOnly";
            }
            else if (settingType.equals("Boolean") || settingType.equals("boolean"))
            {
                settingType = "Boolean";
            }
            else if (settingType.equals("Character") || settingType.equals("character"))
            {
                settingType = "Character";
            }
            else if (settingType.equals("Float") || settingType.equals("float"))
            {
                settingType = "Float";
            }
            else if (settingType.equals("Double") || settingType.equals("double"))
            {
                settingType = "Double";
            }
            else if (settingType.equals("DecimalNumber") || settingType.equals("decimal_number"))
            {
                settingType = "DecimalNumber";
            }
            else if (settingType.equals("HexNumber") || settingType.equals("hex_number"))
            {
                settingType = "HexNumber";
            }
            else if (settingType.equals("QuotedString") || settingType.equals("quoted_string"))
            {
                settingType = "QuotedString";
            }
            else if (settingType.equals("UnquotedString") || settingType.equals("unquoted_string"))
            {
                settingType = "UnquotedString";
            }
            else
            {
                throw new RuntimeException("The setting type '" + settingType + "' is not valid for setting '" + settingName);
            }


            if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
            {
                IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();

                // A throwaway SettingsDocument serves only as a factory for a Setting, which is
                // then handed to the driver.
                SettingsDocument settingsDocument = SettingsDocument.Factory.newInstance();
                SettingsDocument.Settings settings = settingsDocument.addNewSettings();
                setting = settings.addNewSetting();
                setting.setSettingName(testSettingName);
                setting.setDescription("none");
                setting.setRestrictions("none");
                setting.setType(settingType);
                setting.setGroup("module_setting");
                driver.addSetting(setting);

                // The set is created on first use, so while no setting has been added here
                // setSwSettingProperty applies no name filter.
                if (callbackAddedModuleSettings == null)
                {
                    callbackAddedModuleSettings = new HashSet<String>();
                }
                callbackAddedModuleSettings.add(testSettingName);
                LoggingModelUtils.logDebug("Callback added setting: " + testSettingName);
            }
        }
    }

    /**
     * toString lowercases the constant names so they can be compared with lowercased Tcl property
     * names; DEFAULT_VALUE compares as "default_value".
     */
    enum SettingProperty
    {

        DESTINATION,
        IDENTIFIER,
        VALUE,
        DEFAULT_VALUE,
        DESCRIPTION,
        RESTRICTIONS,
        GROUP,
        ENABLED,
        ALLOWED_RANGES;

        public String toString()
        {
            String s = super.toString();
            return s.toLowerCase();
        }
    }

    /**
     * Lowercased the same way as SettingProperty. addModuleSwProperty compares incoming property
     * names with these values.
     */
    enum ModuleSwProperty
    {

        C_SOURCE,
        CPP_SOURCE,
        ASM_SOURCE,
        SYSTEM_H_LINE;

        public String toString()
        {
            String s = super.toString();
            return s.toLowerCase();
        }
    }

    /**
     * Set the properties for a setting for a module software. The caller needs to use capital letters on the setting name to be consistent
     * with the default driver settings that are auto-generated and make sure that the settingName is a setting that exists in the tcl
     * or it might automatically add a setting depending on the order the tcl commands are interpreted in the tcl files.
     *
     */
    public void setModuleSwSettingProperty(String settingName, String propertyName, String propertyValue)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();

            String driverClassName = driver.getName();

            String moduleName = getModuleName().toUpperCase();
            settingName = driverClassName + "." + moduleName + "." + settingName;

            if (propertyName.toLowerCase().equals(SettingProperty.IDENTIFIER.toString()))
            {
                propertyValue = moduleName + "_" + propertyValue;
            }

            setSwSettingProperty(settingName, propertyName, propertyValue);
        }
    }


    /**
     * Set the properties for a setting for a class software software. The caller needs to use capital letters on the setting name to be consistent
     * with the default driver settings that are auto-generated and make sure that the settingName is a setting that exists in the tcl
     * or it might automatically add a setting depending on the order the tcl commands are interpreted in the tcl files.
     *
     */
    public void setClassSwSettingProperty(String settingName, String propertyName, String propertyValue)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();

            String driverClassName = driver.getName();

            settingName = driverClassName + "." + settingName;

            if (propertyName.toLowerCase().equals(SettingProperty.IDENTIFIER.toString()))
            {
                propertyValue = driverClassName + "_" + propertyValue;
            }

            setSwSettingProperty(settingName, propertyName, propertyValue);
        }
    }

    /**
     * Takes the full setting name and looks up both the setting and its parameter descriptor on
     * the module interpreter's driver. It throws when the setting is missing or the property is
     * unknown. After a change it syncs the descriptor through
     * ParameterDescriptorUtils.updateParameterDescriptor.
     */
    public void setSwSettingProperty(String settingName, String propertyName, String propertyValue)
    {
        SettingsDocument.Settings.Setting setting = null;
        IBaseSoftwareElement driver = null;
        IParameterDescriptor ipd = null;
        ParameterDescriptor pd = null;

        // look up the setting and its parameter descriptor on the current driver
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            if (driver != null)
            {
                setting = driver.getSetting(settingName);
                ipd = ParameterDescriptorUtils.getParameterDescriptor(settingName, driver);
                if (ipd instanceof ParameterDescriptor)
                {
                    pd = (ParameterDescriptor) ipd;
                }
            }
        }

        if (setting != null)
        {
            // Once addSwSetting has recorded any names, settings outside that set are skipped with
            // a debug message. While the set is still null, every existing setting may be changed.
            if (callbackAddedModuleSettings != null && !callbackAddedModuleSettings.contains(settingName))
            {
                LoggingModelUtils.logDebug("Already added setting from callback: " + settingName +
                        " for property " + propertyName);
                return;
            }

            // Property names are matched after lowercasing, so "Identifier" and "IDENTIFIER" both
            // select the identifier property.
            if (propertyName.toLowerCase().equals(SettingProperty.DESTINATION.toString()))
            {
                setting.setDestinationFile(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.IDENTIFIER.toString()))
            {
                setting.setIdentifier(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.VALUE.toString()))
            {
		setting.setValue(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.DEFAULT_VALUE.toString()) || propertyName.toLowerCase().equals("default_value"))
            {
                // When no value is present yet, the value becomes the "_use_default_value_"
                // marker, so the setting has a value once a default is given.
                setting.setDefaultValue(propertyValue);
                if (setting.getValue() == null)
                    setting.setValue("_use_default_value_");
            } else if (propertyName.toLowerCase().equals(SettingProperty.DESCRIPTION.toString()))
            {
                setting.setDescription(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.RESTRICTIONS.toString()))
            {
                setting.setRestrictions(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.GROUP.toString()))
            {
                // The new group is appended after a comma, unless the new text already contains
                // the current group. So "module_setting" plus "uart" gives "module_setting, uart".
                String group = setting.getGroup();
                if (!propertyValue.contains(group))
                {
                    setting.setGroup(group + ", " + propertyValue);
                }
            } else if (propertyName.toLowerCase().equals(SettingProperty.ENABLED.toString()))
            {

                // Enabled and allowed ranges live on the parameter descriptor, so they are skipped
                // without error when no ParameterDescriptor was found. Ranges are parsed according
                // to the setting's type.
                if (pd != null)
                    pd.setEnabled(Boolean.valueOf(propertyValue));
            }else if (propertyName.toLowerCase().equals(SettingProperty.ALLOWED_RANGES.toString())) {
                if (pd!=null)
                    pd.setLegalRanges(ParameterDescriptorUtils.calculateLegalRanges(propertyValue, ParameterDescriptorUtils.getType(setting)));
            }
            else
            {
                throw new RuntimeException("The setting '" + settingName + "' does not support setting property: " + propertyName);
            }

            // Copies the changed setting into its parameter descriptor so both views of the
            // setting agree.
            if (driver != null)
            {
                ParameterDescriptorUtils.updateParameterDescriptor(setting, driver);
            }


        } else
        {
            throw new RuntimeException("The setting '" + settingName + " does not exist for setting this property '" + propertyName + "'");
        }
    }


    /**
     * Returns the value of the first assignment on the interpreter's module whose name matches
     * exactly, or null when there is none.
     */
    public String getModuleAssignment(String assignmentName)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            SopcModuleWrapper module = ((BspModuleTclInterpreter) interpreter).getModule();
            if (module != null)
            {
                List<SopcAssignment> assignments = module.getSopcModule().getAssignments();
                for (SopcAssignment assignment : assignments)
                {
                    if (assignment.getName().equals(assignmentName))
                    {
                        return assignment.getValue();
                    }
                }
            }
        }
        return null;

    }

    /**
     * Looks the module up on the BSP by name. Unlike getModuleAssignment, the not-found answer is
     * the text "none", not null.
     */
    public String getAssignment(String moduleName, String assignmentName)
    {
        if (interpreter != null)
        {
            IBsp bsp = getInterpreterBsp();
            
            if (bsp != null)
            {
            	    SopcModule module = bsp.getModule(moduleName);
            	    if (module != null) {
            		    List<SopcAssignment> assignments = module.getAssignments();
            		    for (SopcAssignment assignment : assignments)
            		    {
            			    if (assignment.getName().equals(assignmentName))
            				    {
            					    return assignment.getValue();
            				    }
            		    	}
            	    }
            }
        }
        return "none";

    }
    
    /**
     * Returns the name of the BSP's CPU module, or null without an interpreter or BSP.
     */
    public String getCpuName()
    {
        if (interpreter != null)
        {
            IBsp bsp = getInterpreterBsp();
            if (bsp != null)
            {
                return bsp.getCpuModule().getName();
            }
        }
        return null;
    }

    /**
     * Returns the BSP's SOPC design path as stored, or null without an interpreter or BSP.
     */
    public String getSopcinfoFile()
    {
        if (interpreter != null)
        {
            IBsp bsp = getInterpreterBsp();
            if (bsp != null)
            {
                return bsp.getSopcDesignPath();
            }
        }
        return null;
    }

    /**
     * A relative settings path is made absolute against the JVM working directory ("user.dir"). If
     * the conversion throws, the error is logged and the path is returned unconverted.
     */
    public String getPreloaderSettingsDir()
    {
        if(interpreter != null)
        {
            IBsp bsp = getInterpreterBsp();
            if(bsp != null)
            {
                if (bsp.getHpsSettingsPath() != null)
                {
                    String hpsSettingsPath = bsp.getHpsSettingsPath();

                    File hpsSettingsPathFile = new File(hpsSettingsPath);
                    if (!hpsSettingsPathFile.isAbsolute())
                    {
                        File cwd = new File(System.getProperty("user.dir"));
                        try
                        {
                            hpsSettingsPath = PathUtils.convertToAbsolutePath(cwd, hpsSettingsPath);
                        }
                        catch(Exception e)
                        {
                            LoggingModelUtils.logError(e);
                        }

                    }

                    return hpsSettingsPath;
                }

            }
        }
        return null;
    }

    /**
     * Builds the same driver.MODULE.name form as setModuleSwSettingProperty and returns the value
     * text through SettingUtils. It returns null for other interpreters or an unknown setting.
     */
    public String getModuleSwSettingValue(String settingName)
    {
        String moduleName = getModuleName().toUpperCase();
        SettingsDocument.Settings.Setting setting = null;

        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            String driverClassName = driver.getName();

            settingName = driverClassName + "." + moduleName + "." + settingName;
            setting = driver.getSetting(settingName);
            if (setting != null)
            {
                return SettingUtils.getSettingValueString(setting);
            }
        }

        return null;
    }

    /**
     * The only peripheral property, lowercased to "isr_preemption_supported" for comparison in
     * getPeripheralProperty.
     */
    enum ModulePeripheralProperty
    {

        ISR_PREEMPTION_SUPPORTED;

        public String toString()
        {
            String s = super.toString();
            return s.toLowerCase();
        }
    }


    /**
     * The driver must implement IDriverElement.IModuleInstanceGeneratedFiles for the cast to
     * succeed. Property names are matched ignoring case, and each accepted one registers a
     * generated source file of the matching type. Any other name throws.
     */
    public void addModuleSwProperty(String propertyName, String propertyValue)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();

            IDriverElement.IModuleInstanceGeneratedFiles driverGeneratedFiles = (IDriverElement.IModuleInstanceGeneratedFiles) driver;

            if (propertyName.toLowerCase().equals(ModuleSwProperty.ASM_SOURCE.toString()))
            {
                driverGeneratedFiles.addModuleInstanceGeneratedFile(propertyValue, IDriverElement.SourceType.ASM_SOURCE);
            }
            else if (propertyName.toLowerCase().equals(ModuleSwProperty.C_SOURCE.toString()))
            {
                driverGeneratedFiles.addModuleInstanceGeneratedFile(propertyValue, IDriverElement.SourceType.C_SOURCE);
            }
            else if (propertyName.toLowerCase().equals(ModuleSwProperty.CPP_SOURCE.toString()))
            {
                driverGeneratedFiles.addModuleInstanceGeneratedFile(propertyValue, IDriverElement.SourceType.CPP_SOURCE);
            }
            else
            {
                throw new RuntimeException("The property '" + propertyName + "' is not supported by software driver elements.");
            }
        }
    }


    /**
     * Asks the software element support which peripheral of the interpreter's module serves the
     * given IRQ. The answer stays "none" without a module interpreter, module or BSP.
     */
    public String getModulePeripheral(String irqNumber)
    {
        String peripheralNameThatSupportsPreemption = "none";
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            SopcModuleWrapper module = ((BspModuleTclInterpreter) interpreter).getModule();
            IBsp bsp = ((BspModuleTclInterpreter) interpreter).getBsp();
            if (module != null && bsp != null)
            {
                peripheralNameThatSupportsPreemption = bsp.getSoftwareElementSupport().getModulePeripheral(module, irqNumber);
            }
        }
        return peripheralNameThatSupportsPreemption;
    }

    /**
     * Same as getModulePeripheral, but for the module named by eicModuleName instead of the
     * interpreter's own module.
     */
    public String getClassPeripheral(String eicModuleName, String irqNumber)
    {
        String peripheralNameThatSupportsPreemption = "none";
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBsp bsp = ((BspModuleTclInterpreter) interpreter).getBsp();
            if (bsp != null)
            {
                SopcModuleWrapper module = bsp.getBspSopcModule(eicModuleName);
                if (module != null)
                {
                    peripheralNameThatSupportsPreemption = bsp.getSoftwareElementSupport().getModulePeripheral(module, irqNumber);
                }
            }
        }

        return peripheralNameThatSupportsPreemption;
    }

    /**
     * Only isr_preemption_supported (any case) is understood; any other name throws. "none" means
     * the peripheral has no driver in the module-to-driver map. Otherwise the preemption answer's
     * text is returned, and null comes back when no module interpreter or BSP is present.
     */
    public String getPeripheralProperty(String perpheralName, String propertyName)
    {

        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBsp bsp = ((BspModuleTclInterpreter) interpreter).getBsp();
            if (bsp != null)
            {
                if (propertyName.equalsIgnoreCase(ModulePeripheralProperty.ISR_PREEMPTION_SUPPORTED.toString()))
                {
                    IDriverElement driver = bsp.getSoftwareElementSupport().getModuleNameToDriverMap().get(perpheralName);
                    if (driver == null)
                    {
                        return "none";
                    }
                    return bsp.getSoftwareElementSupport().isPreemtionSupported(perpheralName).toString();
                }
                else
                {
                    throw new RuntimeException("The property '" + propertyName + "' is not supported by driver for device: " + perpheralName);
                }
            }
        }

        return null;
    }

    /**
     * Add a module definition to system.h.
     *
     * @param macroName  The name of the macro, which will automatically be prefixed with the module name.
     * @param macroValue The contents of the macro value.
     */
    public void addModuleSystemHLine(String macroName, String macroValue)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            String moduleName = getModuleName().toUpperCase();
            driver.addSystemAddition(moduleName.toUpperCase() + "_" + macroName, macroValue);
        }
    }



    /**
     * Unlike addModuleSystemHLine, the macro name is passed on without a module prefix.
     */
    public void addModuleSystemHMacroHelper(String macroName, String macroValue)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            String moduleName = getModuleName().toUpperCase();
            driver.addSystemhHelperProperty(macroName, macroValue);
        }
    }


    /**
     * Remove a macro definition from system.h.
     *
     * @param macroName The name of the macro, which will automatically be prefixed with the module name.
     */
    public void removeModuleSystemHLine(String macroName)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            String moduleName = getModuleName().toUpperCase();
            driver.removeSystemAddition(moduleName.toUpperCase() + "_" + macroName);
        }
    }

    /**
     * Add a class definition to system.h.
     *
     * @param macroName  The name of the macro, which will automatically be prefixed with the driver name.
     * @param macroValue The contents of the macro value.
     */
    public void addClassSystemHLine(String macroName, String macroValue)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            driver.addSystemAddition(driver.getName().toUpperCase() + "_" + macroName, macroValue);
        }
    }

    /**
     * Remove a class macro definition from system.h.
     *
     * @param macroName The name of the macro, which will automatically be prefixed with the driver name.
     */
    public void removeClassSystemHLine(String macroName)
    {
        if ((interpreter != null) && (interpreter instanceof BspModuleTclInterpreter))
        {
            IBaseSoftwareElement driver = ((BspModuleTclInterpreter) interpreter).getDriver();
            driver.removeSystemAddition(driver.getName().toUpperCase() + "_" + macroName);
        }
    }

    /**
     * Reports whether logError has been called on this object since it was built.
     */
    public Boolean isErrorLogged()
    {
        return bErrorLogged;
    }

    // returns true if bsp is extending the hal bsp type
    public Boolean isBspHalExtension()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return false;
        }

        if (bsp.getBaseOsType().equals(HAL_BSP_TYPE))
        {
            return true;
        }

        return false;
    }

    // returns true if bsp is extending the lwhal bsp type
    public Boolean isBspLwHalExtension()
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp == null)
        {
            return false;
        }

        if (bsp.getBaseOsType().equals(LWHAL_BSP_TYPE))
        {
            return true;
        }

        return false;
    }


    /*
     *     create a new bsp for the desired bsp type and the sopcinfo file ... must be called after setInterpreter..
     */
    public void createBsp(String bspType, String bspVersion, String cpuName, String sopcinfoFile)
    {
        createBsp(bspType, bspVersion, cpuName, sopcinfoFile, null);
    }

    /**
     * The librarian is installed on BspFactory, which is shared static state, before the BSP is
     * created. Only a BspDefaultSettingsTclInterpreter receives the new BSP; it then runs the
     * defaults script chosen by the base OS type, and other base types run no script. Any
     * exception is logged and not rethrown.
     */
    public void createBsp(String bspType, String bspVersion, String cpuName, String sopcinfoFile, String hpsIswInfoPath)
    {
    	// Relative script paths, appended to the home directory reported by the environment.
    	String HAL_DEFAULTS_TCL =  "sdk2/bin/bsp-set-defaults.tcl";
    	String LWHAL_DEFAULTS_TCL =  "sdk2/bin/lwhal-set-defaults.tcl";
        try
        {
            AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
            ILibrarian librarian = getLibrarian(alteraEnv, sopcinfoFile);

            BspFactory.setLibrarian(librarian);

            IBsp bsp = BspFactory.create(bspType, bspVersion, null, sopcinfoFile, hpsIswInfoPath, cpuName, null);

            if (interpreter instanceof BspDefaultSettingsTclInterpreter)
            {
                BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
                bspDefaultInerpreter.setBsp(bsp);

                if (bsp.getBaseOsType().equalsIgnoreCase(HAL_BSP_TYPE))
                {
                    String defaulTclPath = alteraEnv.getNios2Home() + HAL_DEFAULTS_TCL;
				    bsp.executeTclScript(defaulTclPath, null, null);

                }
                else if (bsp.getBaseOsType().equalsIgnoreCase(LWHAL_BSP_TYPE))
                {
                    String defaulTclPath = alteraEnv.getNios2Home() + LWHAL_DEFAULTS_TCL;
                    bsp.executeTclScript(defaulTclPath, null, null);

                }
            }
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
    }

    /**
     * Sets the version through the factory's current librarian and switches off the
     * default-version flag. Failures are logged only.
     */
    public void setBspVersion(String bspVersion)
    {
        try
        {
            if (interpreter instanceof BspDefaultSettingsTclInterpreter)
            {
                BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
                IBsp bsp = bspDefaultInerpreter.getBsp();
                if (bsp != null)
                {
                    bsp.setBspVersion(BspFactory.getLibrarian(), bspVersion);
                    bsp.setEnableDefaultBspVersion(false);
                }
            }
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
    }

    /**
     * Every non-answer, including an exception or another interpreter kind, comes back as an empty
     * string rather than null.
     */
    public String getBspVersion()
    {
        try
        {
            if (interpreter instanceof BspDefaultSettingsTclInterpreter)
            {
                BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
                IBsp bsp = bspDefaultInerpreter.getBsp();
                if (bsp == null)
                {
                    return "";
                }
                return bsp.getBspVersion();
            }
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
            return "";
        }
        return "";
    }

    /**
     * Records the settings file on the BSP before saving, so later calls such as generateBsp use
     * this file's path.
     */
    public void saveBsp(String settingsFile)
    {
        try
        {
            if (interpreter instanceof BspDefaultSettingsTclInterpreter)
            {
                BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
                IBsp bsp = bspDefaultInerpreter.getBsp();
                if (bsp != null)
                {
                    bsp.setBspSettingsFile(new File(settingsFile));
                    bsp.save();
                }
            }
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
    }

    /**
     * The librarian is built without a sopcinfo file and installed on BspFactory. The opened BSP
     * then replaces whatever BSP the interpreter held.
     */
    public void openBsp(String settingsFile)
    {
        try
        {
            if (interpreter instanceof BspDefaultSettingsTclInterpreter)
            {
                AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
                ILibrarian librarian = getLibrarian(alteraEnv, null);
                BspFactory.setLibrarian(librarian);
                IBsp bsp = BspFactory.open(new File(settingsFile));

                if (interpreter instanceof BspDefaultSettingsTclInterpreter)
                {
                    BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
                    bspDefaultInerpreter.setBsp(bsp);
                }
            }
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
    }

    /**
     * The output directory is resolved with PathConvert against the BSP's recorded settings file
     * path, then generation runs. Any exception is logged and not rethrown.
     */
    public void generateBsp(String bspDir)
    {
        try
        {
            if (interpreter instanceof BspDefaultSettingsTclInterpreter)
            {
                BspDefaultSettingsTclInterpreter bspDefaultInerpreter = (BspDefaultSettingsTclInterpreter) interpreter;
                IBsp bsp = bspDefaultInerpreter.getBsp();
                if (bsp != null)
                {
                    PathConvert bpsDirPc = new PathConvert(false, bspDir, bsp.getBspSettingsFile().getPath());
                    bsp.generate(bpsDirPc);
                }
            }
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
    }

    /**
     * First checks that the named CPU exists, logging severe and returning null if not. It then
     * scans the supported architectures and returns the machine name of the first one whose CPU
     * modules include that name. It also gives null when no architecture claims the CPU or loading
     * fails.
     */
    public String getCpuArchitecture(String cpuName, String sopcinfoPath)
    {
        String cpuArch = null;
        try
        {
            SopcSystem system = SopcSystem.createFromSopcinfo(sopcinfoPath);
    
            Set<ICpuInfo> infos = SopcUtils.getAllCpuInfos(system);
            boolean foundCpu = false;
            for (ICpuInfo info : infos)
            {
                if (info.getSopcModule().getName().equals(cpuName))
                {
                    foundCpu = true;
                }
            }
    
            if (!foundCpu)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, "CPU instance named '" + cpuName + "' not found in system '" + sopcinfoPath + "'.");
                return null;
            }
    
            Collection<ICpuArchitecture> archs = CpuArchitectureUtils.getSupportedCpuArchitectures();
            for (ICpuArchitecture arch : archs)
            {
                Set<SopcModule> cpus = CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(system, arch);
                for (SopcModule cpu : cpus)
                {
                    if (cpu.getName().equals(cpuName))
                    {
                        return arch.getMachineName();
                    }
                }
            }
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        catch (RuntimeException e)
        {
            LoggingModelUtils.logError(e);
        }        
        return cpuArch;
    }

    /**
     * Builds a librarian from the configured search paths and this sopcinfo file, then delegates.
     * A failure to build it gives an empty list.
     */
    public List<String> getSupportedBspTypes(String cpuName, String sopcinfoPath)
    {
        AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
        ILibrarian librarian;
        try
        {
            librarian = getLibrarian(alteraEnv, sopcinfoPath);
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
            return Collections.emptyList();
        }
        return getSupportedBspTypes(cpuName, sopcinfoPath, librarian);
    }

    /**
     * This method returns base and extended BSP types supported by the
     * sopcinfo file.
     * List will contain the set of base BSP types (e.g., hal and ucosii) and
     * the sets of extended BSP types supported by the sopcinfo file
     * (e.g., simple_hal and small_hal).
     *
     * The sopcinfo file must be the absolute path.
     */
    public List<String> getSupportedBspTypes(String cpuName, String sopcinfoPath, ILibrarian librarian)
    {

        Set<String> baseBspTypes;

        SortedSet<String> allBspTypes = new TreeSet<String>();

        List<String> bspTypes;
        try
        {
            Collection<ICatalogCard> driverCatalogCards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "driver_element");
            SopcSystem system = SopcSystem.createFromSopcinfo(sopcinfoPath);
            Set<ICpuInfo> infos = SopcUtils.getAllCpuInfos(system);
            ICpuInfo foundCpuInfo = null;
            for (ICpuInfo info : infos)
            {
                if (info.getSopcModule().getName().equals(cpuName))
                {
                    foundCpuInfo = info;
                }
            }
    
            if (foundCpuInfo == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, "CPU instance named '" + cpuName + "' not found in system '" + sopcinfoPath + "'.");
                return Collections.emptyList();
            }
            // Built only from driver catalog cards, which is all getCandidateDriversForModule
            // needs here.
            SoftwareElementSupport softwareElementSupport = new SoftwareElementSupport(null, driverCatalogCards, null);
            Set<IDriverElement> drivers = softwareElementSupport.getCandidateDriversForModule(foundCpuInfo.getSopcModule());
            for (IDriverElement driver : drivers)
            {
                allBspTypes.addAll(driver.getOperatingSystemNames());
            }
    
            Collection<ICatalogCard> osCatalogCards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "os_software_element");
    
            // The loop iterates this copy while adding to allBspTypes. This avoids modifying the
            // set being iterated, and it keeps extended types from being matched against other
            // extended types.
            baseBspTypes = new TreeSet<String>();
            baseBspTypes.addAll(allBspTypes);
            for (ICatalogCard osElementCard : osCatalogCards)
            {
                IElementClass elementClass = osElementCard.getObject(IElementClass.class);
    
                IOsElement osElement = (IOsElement) elementClass.newInstance();
                String extendedBspType = osElement.getBspTypeExtended();
                for (String baseType : baseBspTypes)
                {
                    if (baseType.equalsIgnoreCase(extendedBspType))
                    {
                        allBspTypes.add(osElement.getName());
                    }
                }
            }
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        catch (RuntimeException e)
        {
            LoggingModelUtils.logError(e);
        }

        bspTypes = new ArrayList<String>(allBspTypes);
        return bspTypes;
    }

    /*
     * return the available software packages and drivers for the given bsp type.. These could either be driver modules,
     * os features, or software packages. the results are returned with the format name:version.
     *
     * the caller selects the kinds of software with a filter string containing any of
     * drivers, sw_packages, os_elements or all.
     */
    public List<String> getAvailableSoftware(String bspType, String sopcinfoPath, String filter)
    {
        SortedSet<String> software = new TreeSet<String>();
        
        try
        {
            AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
            ILibrarian librarian = getLibrarian(alteraEnv, sopcinfoPath);
            if (filter.contains(DRIVERS_FILTER) || filter.contains(ALL_FILTER))
            {
                Collection<ICatalogCard> cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "driver_element");
                for (ICatalogCard card : cards)
                {
                    IElementClass<IDriverElement> driverClass = card.getObject(IElementClass.class);
                    IDriverElement driver = driverClass.newInstance();
                    if (driver.getOperatingSystemNames().contains(bspType))
                    {
                        software.add(driver.getName() + ":" + driver.getVersion());
                    }
                }
            }
            if (filter.contains(SW_PACKAGES_FILTER) || filter.contains(ALL_FILTER))
            {
    
                Collection<ICatalogCard> cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "software_package_element");
                for (ICatalogCard card : cards)
                {
                    IElementClass<ISoftwarePackageElement> swPackageClass = card.getObject(IElementClass.class);
                    ISoftwarePackageElement swPackage = swPackageClass.newInstance();
                    if (swPackage.getOperatingSystemNames().contains(bspType))
                    {
                        software.add(swPackage.getName() + ":" + swPackage.getVersion());
                    }
                }
            }
            if (filter.contains(OS_ELEMENTS_FILTER) || filter.contains(ALL_FILTER))
            {
                Collection<ICatalogCard> cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "os_software_element");
                for (ICatalogCard card : cards)
                {
                    IElementClass<IOsElement> osDriverClass = card.getObject(IElementClass.class);
                    IOsElement osDriver = osDriverClass.newInstance();
                    if (osDriver.getName().equals(bspType))
                    {
                        software.add(osDriver.getName() + ":" + osDriver.getVersion());
                    }
                }
            }
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        catch (RuntimeException e)
        {
            LoggingModelUtils.logError(e);
        }
        
        return new ArrayList<String>(software);
    }

    /**
     * This method returns a list of settings of the specified software package.
     * List will contain the settings.
     *
     * The sopcinfo file must be the absolute path.
     */
    public List<String> getAvailableSoftwareSettings(String softwareName, String versionStr, String sopcinfoPath)
    {

        SortedSet<String> settings = new TreeSet<String>();

        Version version = Version.create(versionStr);

        try
        {
            AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
            ILibrarian librarian = getLibrarian(alteraEnv, sopcinfoPath);
    
            Collection<ICatalogCard> cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "driver_element");
            for (ICatalogCard card : cards)
            {
                IElementClass<IDriverElement> driverClass = card.getObject(IElementClass.class);
                IDriverElement driver = driverClass.newInstance();
                if (driver.getName().equalsIgnoreCase(softwareName) && (versionStr.equals("default") || (driver.getVersion().equals(version))))
                {
                    for (SettingsDocument.Settings.Setting setting : driver.getSettings())
                    {
                        settings.add(setting.getSettingName());
                    }
                }
            }
    
            cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "software_package_element");
            for (ICatalogCard card : cards)
            {
                IElementClass<ISoftwarePackageElement> swPackageClass = card.getObject(IElementClass.class);
                ISoftwarePackageElement swPackage = swPackageClass.newInstance();
                if (swPackage.getName().equalsIgnoreCase(softwareName) && (versionStr.equals("default") || (swPackage.getVersion().equals(version))))
                {
                    for (SettingsDocument.Settings.Setting setting : swPackage.getSettings())
                    {
                        settings.add(setting.getSettingName());
                    }
                }
            }
            cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "os_software_element");
            for (ICatalogCard card : cards)
            {
                IElementClass<IOsElement> osDriverClass = card.getObject(IElementClass.class);
                IOsElement osDriver = osDriverClass.newInstance();
                if (osDriver.getName().equalsIgnoreCase(softwareName) && (versionStr.equals("default") || (osDriver.getVersion().equals(version))))
                {
                    for (SettingsDocument.Settings.Setting setting : osDriver.getSettings())
                    {
                        settings.add(setting.getSettingName());
                    }
                }
            }
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        catch (RuntimeException e)
        {
            LoggingModelUtils.logError(e);
        }

        return new ArrayList<String>(settings);
    }

    /**
     * This method returns a list of setting properties for the specified software package.
     * List will contain the setting properties.
     *
     * The sopcinfo file must be the absolute path.
     */
    public List<String> getAvailableSoftwareSettingProperties(String softwareName, String versionStr, String settingName, String sopcinfoPath)
    {
        SettingsDocument.Settings.Setting foundSetting = null;
        Version version = Version.create(versionStr);

        try
        {

            AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
            ILibrarian librarian = getLibrarian(alteraEnv, sopcinfoPath);
    
            Collection<ICatalogCard> cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "driver_element");
            for (ICatalogCard card : cards)
            {
                IElementClass<IDriverElement> driverClass = card.getObject(IElementClass.class);
                IDriverElement driver = driverClass.newInstance();
                if (driver.getName().equalsIgnoreCase(softwareName) && (versionStr.equals("default") || (driver.getVersion().equals(version))))
                {
                    for (SettingsDocument.Settings.Setting setting : driver.getSettings())
                    {
                        if (setting.getSettingName().equalsIgnoreCase(settingName))
                            foundSetting = setting;
                    }
                }
            }
    
            cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "software_package_element");
            for (ICatalogCard card : cards)
            {
                IElementClass<ISoftwarePackageElement> swPackageClass = card.getObject(IElementClass.class);
                ISoftwarePackageElement swPackage = swPackageClass.newInstance();
                if (swPackage.getName().equalsIgnoreCase(softwareName) && (versionStr.equals("default") || (swPackage.getVersion().equals(version))))
                {
                    for (SettingsDocument.Settings.Setting setting : swPackage.getSettings())
                    {
                        if (setting.getSettingName().equalsIgnoreCase(settingName))
                            foundSetting = setting;
                    }
                }
            }
            cards = LibraryUtils.getCatalogCards(librarian, IBaseSoftwareElement.class, "os_software_element");
            for (ICatalogCard card : cards)
            {
                IElementClass<IOsElement> osDriverClass = card.getObject(IElementClass.class);
                IOsElement osDriver = osDriverClass.newInstance();
                if (osDriver.getName().equalsIgnoreCase(softwareName) && (versionStr.equals("default") || (osDriver.getVersion().equals(version))))
                {
                    for (SettingsDocument.Settings.Setting setting : osDriver.getSettings())
                    {
                        if (setting.getSettingName().equalsIgnoreCase(settingName))
                            foundSetting = setting;
                    }
                }
            }
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        catch (RuntimeException e)
        {
            LoggingModelUtils.logError(e);
        }

        List<String> propertyList = new ArrayList<String>();
        if (foundSetting != null)
        {
            propertyList.add(foundSetting.getDefaultValue());
            propertyList.add(foundSetting.getDescription() + foundSetting.getRestrictions());
            propertyList.add(foundSetting.getGroup());
            propertyList.add(foundSetting.getIdentifier());
            propertyList.add(foundSetting.getDestinationFile());
            propertyList.add(foundSetting.getType());
        }

        return propertyList;
    }

    /**
     * Returns the machine names of all supported CPU architectures, sorted with duplicates
     * removed.
     */
    public List<String> getAvailableCpuArchitectures()
    {
        SortedSet<String> archNames = new TreeSet<String>();
        Collection<ICpuArchitecture> archs = CpuArchitectureUtils.getSupportedCpuArchitectures();
        for (ICpuArchitecture arch : archs)
        {
            archNames.add(arch.getMachineName());
        }
        return new ArrayList<String>(archNames);
    }

    /**
     * Returns every CPU instance name in the sopcinfo file, sorted. Load errors give an empty
     * list.
     */
    public List<String> getAvailableCpuNames(String sopcinfoPath)
    {
        try
        {
            SopcSystem system = SopcSystem.createFromSopcinfo(sopcinfoPath);
    
            Set<ICpuInfo> infos = SopcUtils.getAllCpuInfos(system);
            SortedSet<String> cpuNames = new TreeSet<String>();
            for (ICpuInfo info : infos)
            {
                cpuNames.add(info.getSopcModule().getName());
            }
            return new ArrayList<String>(cpuNames);
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        catch (RuntimeException e)
        {
            LoggingModelUtils.logError(e);
        }
        return Collections.emptyList();
    }

    /**
     * Installs the librarian on BspFactory before asking for BSP names, so the factory answers
     * from this sopcinfo's libraries. The result is the sorted type keys, or an empty list on
     * IOException.
     */
    public List<String> getAvailableBspTypes(String sopcinfoFile)
    {
        AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
        ILibrarian librarian = null;
        try
        {
            librarian = getLibrarian(alteraEnv, sopcinfoFile);
            BspFactory.setLibrarian(librarian);
    
            Set<String> set = new TreeSet<String>();
    
            Map<String, String> typeToDisplayNameMap = BspFactory.getAvailableBspNameToDisplayNameMap();
            for (String type : typeToDisplayNameMap.keySet())
            {
                set.add(type);
            }
            return new ArrayList<String>(set);
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        return Collections.emptyList();
    }

    /**
     * BSP type names are matched exactly. An unknown type is logged as severe and, like an
     * IOException, gives an empty list.
     */
    public List<String> getAvailableBspTypeVersions(String bspType, String sopcinfoFile)
    {
        AltEnvironment alteraEnv = PathUtils.getNios2AltEnv();
        ILibrarian librarian = null;
        try
        {
            librarian = getLibrarian(alteraEnv, sopcinfoFile);
            BspFactory.setLibrarian(librarian);
    
            Map<String, String> typeToDisplayNameMap = BspFactory.getAvailableBspNameToDisplayNameMap();
            for (String type : typeToDisplayNameMap.keySet())
            {
                if (bspType.equals(type))
                {
                    Set<String> versions = BspFactory.getAvailableBspVersions(type);
                    return new ArrayList<String>(versions);
                }
            }
            LoggingModelUtils.logStatus(Level.SEVERE, "BSP Type '" + bspType + "' not found.");
        }
        catch (IOException e)
        {
            LoggingModelUtils.logError(e);
        }
        return Collections.emptyList();
    }


    /**
     * The mode text is upper-cased before Enum.valueOf, so "x" and "X" name the same constant. An
     * unknown name makes valueOf throw IllegalArgumentException.
     */
    public void setLoggingMode(String loggingMode)
    {
        loggingMode = loggingMode.toUpperCase();
        LoggingModelUtils.LoggingMode modeValue = LoggingModelUtils.LoggingMode.valueOf(LoggingModelUtils.LoggingMode.class, loggingMode);
        LoggingModelUtils.setLoggingMode(modeValue);
        LoggingModelUtils.logDebug("Tcl message: setting logging mode: '" + modeValue.name() + "'");
    }

    /**
     * Each call builds a new librarian from the constructor's search paths, the environment and
     * the optional sopcinfo file.
     */
    private ILibrarian getLibrarian(AltEnvironment alteraEnv, String sopcinfoFile) throws IOException
    {
        return LibraryUtils.createLibrarian(librarianSearchPath, librarianFactorySearchPath, alteraEnv, sopcinfoFile);
    }


    /*
     *  callback interpreter for Software Packages or driver.
     *  Adds a setting to the corresponding callback software; call this before setting its properties.
     */
    public void addCallbackSwSetting(String settingName, String settingType)
    {
        IBaseSoftwareElement sw = null;
        if (interpreter != null && interpreter instanceof BspCallbackSwTclInterpreter)
        {
            sw = ((BspCallbackSwTclInterpreter) interpreter).getSw();
        }

        if (sw != null)
        {

            settingName = sw.getName() + "." + settingName;
        	
        	    // if currently setting doesn't exists then create it
            SettingsDocument.Settings.Setting setting = sw.getSetting(settingName);
            if (setting == null)
            {
                SettingsDocument settingsDocument = SettingsDocument.Factory.newInstance();
                SettingsDocument.Settings settings = settingsDocument.addNewSettings();
                setting = settings.addNewSetting();
                setting.setSettingName(settingName);
                setting.setIdentifier("none");
                setting.setDestinationFile("none");
                setting.setDescription("none");
                setting.setRestrictions("none");
                if (settingType.equals("BooleanDefineOnly") || settingType.equals("boolean_define_only"))
                {
                    settingType = "BooleanDefineOnly";
                } else if (settingType.equals("Boolean") || settingType.equals("boolean"))
                {
                    settingType = "Boolean";
                } else if (settingType.equals("Character") || settingType.equals("character"))
                {
                    settingType = "Character";
                } else if (settingType.equals("Float") || settingType.equals("float"))
                {
                    settingType = "Float";
                } else if (settingType.equals("Double") || settingType.equals("double"))
                {
                    settingType = "Double";
                } else if (settingType.equals("DecimalNumber") || settingType.equals("decimal_number"))
                {
                    settingType = "DecimalNumber";
                } else if (settingType.equals("HexNumber") || settingType.equals("hex_number"))
                {
                    settingType = "HexNumber";
                } else if (settingType.equals("QuotedString") || settingType.equals("quoted_string"))
                {
                    settingType = "QuotedString";
                } else if (settingType.equals("UnquotedString") || settingType.equals("unquoted_string"))
                {
                    settingType = "UnquotedString";
                } else
                {
                    LoggingModelUtils.logStatus(Level.WARNING, "Tcl error: The setting type '" + settingType + "' is not valid for setting '" + settingName);
                }
                setting.setType(settingType);

                sw.addSetting(setting);
            }
        }
    }

    /**
     * Works like setSwSettingProperty but on the callback interpreter's software element, with the
     * descriptor taken from its parameter descriptors. No callback-added filter applies here. A
     * missing setting or an unknown property throws.
     */
    public void setCallbackSwSettingProperty(String settingName, String propertyName, String propertyValue)
    {
        IBaseSoftwareElement sw = null;
        if (interpreter != null && interpreter instanceof BspCallbackSwTclInterpreter)
        {
            sw = ((BspCallbackSwTclInterpreter) interpreter).getSw();
        }

        if (sw != null)
        {
            settingName = sw.getName() + "." + settingName;

            SettingsDocument.Settings.Setting setting = sw.getSetting(settingName);
            IParameterDescriptor ipd = ParameterDescriptorUtils.getParameterDescriptor(settingName, sw.getParameterDescriptors());
            ParameterDescriptor pd = null;
            if (ipd instanceof ParameterDescriptor)
            {
                pd = (ParameterDescriptor) ipd;
            }

            // if setting exists then set the property on it
            if (setting != null)
            {
                if (propertyName.toLowerCase().equals(SettingProperty.DESTINATION.toString()))
                {
                    setting.setDestinationFile(propertyValue);
                } else if (propertyName.toLowerCase().equals(SettingProperty.IDENTIFIER.toString()))
                {
                    setting.setIdentifier(propertyValue);
                } else if (propertyName.toLowerCase().equals(SettingProperty.VALUE.toString()))
                {
                    setting.setValue(propertyValue);
                } else if (propertyName.toLowerCase().equals(SettingProperty.DEFAULT_VALUE.toString()) || propertyName.toLowerCase().equals("default_value"))
                {
                    setting.setDefaultValue(propertyValue);
                    if (setting.getValue() == null)
                        setting.setValue("_use_default_value_");
                } else if (propertyName.toLowerCase().equals(SettingProperty.DESCRIPTION.toString()))
                {
                    setting.setDescription(propertyValue);
                } else if (propertyName.toLowerCase().equals(SettingProperty.RESTRICTIONS.toString()))
                {
                    setting.setRestrictions(propertyValue);
                } else if (propertyName.toLowerCase().equals(SettingProperty.GROUP.toString()))
                {
                    String group = setting.getGroup();
                    // Here the group is replaced, not appended, unless the new text already
                    // contains the current group. A null group is always replaced.
                    if (group == null || !propertyValue.contains(group))
                    {
                        setting.setGroup(propertyValue);
                    }
                } else if (propertyName.toLowerCase().equals(SettingProperty.ALLOWED_RANGES.toString()))
                {
                    if (pd != null)
                        pd.setLegalRanges(ParameterDescriptorUtils.calculateLegalRanges(propertyValue, ParameterDescriptorUtils.getType(setting)));
                } else if (propertyName.toLowerCase().equals(SettingProperty.ENABLED.toString()))
                {
                    if (pd != null)
                        pd.setEnabled(Boolean.valueOf(propertyValue));
                } else
                {
                    throw new RuntimeException("The setting '" + settingName + "' does not support setting property: " + propertyName);
                }

                //update the setting to parameterdescriptor
                ParameterDescriptorUtils.updateParameterDescriptor(setting, sw);
            }
            else
            {
                throw new RuntimeException("The setting '" + settingName + " does not exist for setting this property '" + propertyName + "'");
            }
        }

    }

    /**
     * return all custom instruction interface assignments as a map
     *
     * @param customInstName:  class name of the custom instruction module
     * @param interfaceName:   name of custom instruction interface, i.e. custom_instruction_master0
     * @return Map contains all assignments for the custom instruction interface, or null if none is found.
     */
    public Map<String, String> getCustomInstructionInterfaceAssignments(String customInstName, String interfaceName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp != null)
        {
            List<SopcCustomInstruction> customInsts = bsp.getCpuModule().getCustomInstructions();
            for (SopcCustomInstruction customInst : customInsts)
            {
                SopcModule customInstModule = customInst.getModule();
                ConnectionPointReport cp = customInst.getConnectionPointReport();

                if (customInstModule.getClassName().equals(customInstName) &&
                        cp.getName().equals(interfaceName))
                {
                    List<AssignmentReport> assignmentReports = cp.getAssignments();
                    Map<String, String> assignments = new LinkedHashMap<String, String>();


                    for (AssignmentReport assignmentReport : assignmentReports)
                    {
                        assignments.put(assignmentReport.getName(), assignmentReport.getValue());
                    }

                    return assignments;
                }
            }
        }

        return null;
    }

    /**
     * return custom instruction interface port opcode number
     *
     * @param customInstName:  class name of the custom instruction module
     * @param interfaceName:   name of custom instruction interface, i.e. custom_instruction_master0
     * @return 0 if no matching interface is found, otherwise the opcode number.
     */
    public int getCustomInstructionInterfaceOpcodeNumber(String customInstName, String interfaceName)
    {
        IBsp bsp = getInterpreterBsp();
        if (bsp != null)
        {
            List<SopcCustomInstruction> customInsts = bsp.getCpuModule().getCustomInstructions();

            for (SopcCustomInstruction customInst : customInsts)
            {
                SopcModule customInstModule = customInst.getModule();
                ConnectionPointReport cp = customInst.getConnectionPointReport();

                if (customInstModule.getClassName().equals(customInstName) &&
                        cp.getName().equals(interfaceName))
                {
                    return customInst.getOpcodeNumber();
                }
            }
        }

        return 0;
    }


    /**
     * Prefixes the software element's name in the same way as addCallbackSwSetting and returns the
     * value text, or null for an unknown setting or another interpreter kind.
     */
    public String getCallbackSwSettingValue(String settingName)
    {
        IBaseSoftwareElement sw = null;
        if (interpreter != null && interpreter instanceof BspCallbackSwTclInterpreter)
        {
            sw = ((BspCallbackSwTclInterpreter) interpreter).getSw();
        }

        if (sw != null)
        {
            settingName = sw.getName() + "." + settingName;

            // if currently setting exists then return its value
            SettingsDocument.Settings.Setting setting = sw.getSetting(settingName);
            if (setting != null)
            {
                return SettingUtils.getSettingValueString(setting);
            }
        }
        return null;
    }

    /**
     * Property name compared ignoring case in addCallbackSwProperty.
     */
    private final String PROP_ALT_CFLAGS_ADDITION = "alt_cflags_addition";

    /**
     * Acts on the driver of a BspModuleTclInterpreter, not on a callback interpreter's element.
     * Only alt_cflags_addition is accepted; it is passed to the driver's addAltCflagsAddition, and
     * any other property is logged as a Tcl warning.
     */
    public void addCallbackSwProperty(String property, String value)
    {
        IBaseSoftwareElement sw = null;
        // only the driver of a module instance is supported
        if (interpreter != null && interpreter instanceof BspModuleTclInterpreter)
        {
            sw = ((BspModuleTclInterpreter) interpreter).getDriver();
        }
        if (property.equalsIgnoreCase(PROP_ALT_CFLAGS_ADDITION))
            sw.addAltCflagsAddition(value);
        else
        {
            LoggingModelUtils.logStatus(Level.WARNING, "Tcl error: Didn't understand tcl parameter [" + property + "]");
        }

    }
}
