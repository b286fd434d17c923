/*
 * Presents a derived memory device as a mem init makefile entry, passing most queries straight to
 * the wrapped IDerivedMemoryDevice. Install directories come instead from a fixed assignment map
 * built in the constructor, which each install-dir getter wraps in a new MemoryInfo and returns as
 * a list of at most one entry. getWidth logs SEVERE for a missing or non-positive width, and byte
 * addressing for hex files is always off. Instances are made only through create.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.mem_init;

import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MemInitDerivedDeviceMakefileEntry implements IMemInitMakefileEntry {
    private final IDerivedMemoryDevice dev;
    /**
     * Fixed memoryInfo assignments that give HEX files the QPF_DIR install directory and DAT/SYM
     * and flash files the SIM_DIR one; each key is the "embeddedsw.memoryInfo." prefix followed by
     * the MemInfoType name.
     */
    private final Map<String, String> assignments;

    private MemInitDerivedDeviceMakefileEntry(final IDerivedMemoryDevice dev) {
        this.dev = dev;
        this.assignments = new HashMap<String, String>();
        this.assignments.put("embeddedsw.memoryInfo." + MemoryInfo.MemInfoType.HEX_INSTALL_DIR.toString(),
                             MemoryInfo.InstallDir.QPF_DIR.toString());
        this.assignments.put("embeddedsw.memoryInfo." + MemoryInfo.MemInfoType.DAT_SYM_INSTALL_DIR.toString(),
                             MemoryInfo.InstallDir.SIM_DIR.toString());
        this.assignments.put("embeddedsw.memoryInfo." + MemoryInfo.MemInfoType.FLASH_INSTALL_DIR.toString(),
                             MemoryInfo.InstallDir.SIM_DIR.toString());
    }

    public static MemInitDerivedDeviceMakefileEntry create(final IDerivedMemoryDevice dev) {
        return new MemInitDerivedDeviceMakefileEntry(dev);
    }

    @Override
    public String getMemoryName() {
        // The slave descriptor serves both as the memory name and as the value of getSlaveDesc.
        return dev.getSlaveDesc();
    }

    @Override
    public String getSlaveDesc() {
        return dev.getSlaveDesc();
    }

    @Override
    public Long getBaseAddress() {
        return dev.getBaseAddr();
    }

    @Override
    public Long getSpan() {
        return dev.getSpan();
    }

    @Override
    public boolean isBigEndian() {
        return dev.isBigEndian();
    }

    @Override
    public int getWidth() {
        // A null width is logged and reported as 0, while a width of zero or below is logged but
        // still returned as is. So null gives 0, -8 gives -8 after an INVALID_MEMORY_WIDTH log,
        // and 32 gives 32 with no log.
        Integer dataWidth = dev.getWidth();
        if (dataWidth == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                                        Messages.MISSING_REQUIRED_MEMINFO,
                                        new Object[]{"data width", "module name", "module class name"});
            return 0;
        }
        if (dataWidth <= 0) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                                        Messages.INVALID_MEMORY_WIDTH,
                                        new Object[]{dataWidth, "module name", "module kind"});
        }
        return dataWidth;
    }

    @Override
    public boolean hasByteLane() {
        return dev.isByteLaneEnabled();
    }

    @Override
    public boolean isFlash() {
        return dev.isFlash();
    }

    @Override
    public boolean isEPCS() {
        return dev.isEpcs();
    }

    @Override
    public String getWarningMessage() {
       return dev.getWarningMessage();
    }

    @Override
    public String getMemInitFilename() {
       return dev.getMemInitFilename();
    }

    @Override
    public boolean generateHex() {
        return dev.getGenerateHex();
    }

    @Override
    public boolean useByteAddressingForHex() {
        // Entries for derived devices never request byte addressing in hex files.
        return false;
    }

    @Override
    public boolean generateDatSym() {
        return dev.getGenerateDatSym();
    }

    @Override
    public boolean generateFlash() {
        return dev.getGenerateFlash();
    }

    @Override
    public List<MemoryInfo.InstallDir> getHexInstallDir() {
        final List<MemoryInfo.InstallDir> result = new ArrayList<MemoryInfo.InstallDir>();
        // A new MemoryInfo is built from the fixed map on every call; the list is empty when it
        // yields no directory and holds one entry otherwise.
        final MemoryInfo memInfo = new MemoryInfo(assignments);
        final MemoryInfo.InstallDir dirType = memInfo.getHexInstallDir();
        if (dirType != null) {
            result.add(dirType);
        }
        return result;
    }

    @Override
    public List<MemoryInfo.InstallDir> getDatSymInstallDir() {
        final List<MemoryInfo.InstallDir> result = new ArrayList<MemoryInfo.InstallDir>();
        final MemoryInfo memInfo = new MemoryInfo(assignments);
        final MemoryInfo.InstallDir dirType = memInfo.getDatSymInstallDir();
        if (dirType != null) {
            result.add(dirType);
        }
        return result;
    }

    @Override
    public List<MemoryInfo.InstallDir> getFlashInstallDir() {
        final List<MemoryInfo.InstallDir> result = new ArrayList<MemoryInfo.InstallDir>();
        final MemoryInfo memInfo = new MemoryInfo(assignments);
        final MemoryInfo.InstallDir dirType = memInfo.getFlashInstallDir();
        if (dirType != null) {
            result.add(dirType);
        }
        return result;
    }

    @Override
    public String getMemoryPath() {
        return dev.getMemoryPath();
    }

    @Override
    public String getInitFileParameterName() {
        return dev.getInitFileParameterName();
    }
}
