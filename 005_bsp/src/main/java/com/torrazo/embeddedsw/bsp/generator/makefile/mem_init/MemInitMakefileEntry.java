/*
 * Presents a connected SOPC device as a mem init makefile entry. Address, span and endianness come
 * from the connection, the memory name and path from the attached module, and the memory-init
 * settings from that module's MemoryInfo. The module and its MemoryInfo are fetched once in the
 * constructor and reused by the getters. getWidth logs SEVERE for a missing or non-positive width,
 * and the install-dir getters wrap an optional single directory in a list. Instances are made only
 * through create.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.mem_init;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class MemInitMakefileEntry implements IMemInitMakefileEntry {
    private final SopcConnectedDevice dev;

    private final SopcModule slaveModule;
    private final MemoryInfo memoryInfo;

    private MemInitMakefileEntry(final SopcConnectedDevice dev)
    {
        this.dev = dev;
        slaveModule = dev.getModule();
        // Read once here, so the getters all work from the MemoryInfo the module returned at
        // construction time.
        memoryInfo = dev.getModule().getMemoryInfo();
    }

    public static MemInitMakefileEntry create(final SopcConnectedDevice dev) {
        return new MemInitMakefileEntry(dev);
    }

    public String getMemoryName()
    {
        // The memory name comes from the module, not from the slave descriptor that getSlaveDesc
        // returns.
        return slaveModule.getName();
    }

    public String getMemoryPath()
    {
        return slaveModule.getPath();
    }

    public String getSlaveDesc()
    {
        return dev.getSlaveDesc();
    }

    public Long getBaseAddress()
    {
        return dev.getAddress();
    }

    public Long getSpan()
    {
        return dev.getSpan();
    }

    public boolean isBigEndian() {
        return dev.isBigEndian();
    }

    /**
     * Get width
     * @return width
     */
    public int getWidth() 
    {
        // A null width is logged with the module's name and class name and reported as 0. A width
        // of zero or below is logged with the name and kind but still returned, so -8 yields -8,
        // while 16 yields 16 with no log.
        Integer dataWidth = memoryInfo.getMemInitDataWidth();
        if ( dataWidth == null )
        {
            LoggingModelUtils.logStatus(Level.SEVERE,
                                        Messages.MISSING_REQUIRED_MEMINFO,
                                        new Object[]{"data width", slaveModule.getName(),slaveModule.getClassName()});
            return 0;

        }
        if(dataWidth <= 0)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,
                                        Messages.INVALID_MEMORY_WIDTH,
                                        new Object[]{dataWidth,slaveModule.getName(), slaveModule.getKind()});
        }
        return dataWidth;
    }

    public boolean hasByteLane()
    {
        return memoryInfo.getHasByteLane();
    }

    public boolean isFlash()
    {
        return memoryInfo.getIsFlash();
    }

    public String getInitFileParameterName()
    {
        // Read from the simulation assignments under the key "init_file.param_name".
        return memoryInfo.getSimulationAssignment("init_file.param_name");
    }

    public boolean isEPCS() 
    {
        return memoryInfo.getIsEPCS();
    }

    public String getWarningMessage() {
        return memoryInfo.getIncludeWarningMsg();
    }

    public String getMemInitFilename() {
        return memoryInfo.getMemInitFilename();
    }

    public boolean generateHex() {
        return memoryInfo.getGenerateHex();
    }

    public boolean useByteAddressingForHex() {
        return memoryInfo.getUseByteAddressingForHex();
    }

    public boolean generateDatSym() {
        return memoryInfo.getGenerateDatSym();
    }

    public boolean generateFlash() {
        return memoryInfo.getGenerateFlash();
    }

    public List<MemoryInfo.InstallDir> getHexInstallDir() {
        final List<MemoryInfo.InstallDir> result = new ArrayList<MemoryInfo.InstallDir>();
        // The list is empty when MemoryInfo gives no HEX directory and holds one element
        // otherwise; the DAT/SYM and flash getters follow the same pattern.
        final MemoryInfo.InstallDir dirType = memoryInfo.getHexInstallDir();
        if(dirType != null) {
            result.add(dirType);
        }
        return result;
    }

    public List<MemoryInfo.InstallDir> getDatSymInstallDir() {
        final List<MemoryInfo.InstallDir> result = new ArrayList<MemoryInfo.InstallDir>();
        final MemoryInfo.InstallDir dirType = memoryInfo.getDatSymInstallDir();
        if(dirType != null) {
            result.add(dirType);
        }
        return result;
    }

    public List<MemoryInfo.InstallDir> getFlashInstallDir() {
        final List<MemoryInfo.InstallDir> result = new ArrayList<MemoryInfo.InstallDir>();
        final MemoryInfo.InstallDir dirType = memoryInfo.getFlashInstallDir();
        if(dirType != null) {
            result.add(dirType);
        }
        return result;
    }
 }
