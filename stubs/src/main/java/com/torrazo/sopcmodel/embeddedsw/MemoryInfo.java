/* Stand-in for the maker's sopcmodel library: typed access to a memory's "embeddedsw.memoryInfo.*"
 * assignments (and "postgeneration.simulation.*"), full names on the caller's map kept by reference.
 * Only the members this project calls. */
package com.torrazo.sopcmodel.embeddedsw;

import java.util.Map;

public class MemoryInfo {
    private static final String PREFIX = "embeddedsw.memoryInfo.";
    private static final String SIMULATION_PREFIX = "postgeneration.simulation.";

    /** Where a memory initialization file is installed. */
    public enum InstallDir {
        SIM_DIR, QPF_DIR, APP_DIR
    }

    /** The memoryInfo assignments; the name is the assignment suffix. */
    public enum MemInfoType {
        MEM_INIT_DATA_WIDTH, HAS_BYTE_LANE, IS_FLASH, IS_EPCS, GENERATE_HEX, USE_BYTE_ADDRESSING_FOR_HEX,
        GENERATE_DAT_SYM, GENERATE_FLASH, INCLUDE_WARNING_MSG, MEM_INIT_FILENAME,
        HEX_INSTALL_DIR, DAT_SYM_INSTALL_DIR, FLASH_INSTALL_DIR
    }

    private final Map<String, String> assignments;

    public MemoryInfo(Map<String, String> assignments) {
        this.assignments = assignments;
    }

    private String get(MemInfoType type) {
        return assignments.get(PREFIX + type);
    }

    private boolean getFlag(MemInfoType type) {
        return Boolean.TRUE.equals(Configuration.toBoolean(get(type)));
    }

    private InstallDir getDir(MemInfoType type) {
        String value = get(type);
        for (InstallDir dir : InstallDir.values()) {
            if (dir.name().equals(value)) {
                return dir;
            }
        }
        return null;
    }

    public Integer getMemInitDataWidth() {
        Long width = Configuration.toLong(get(MemInfoType.MEM_INIT_DATA_WIDTH));
        return width == null ? null : width.intValue();
    }

    public boolean getHasByteLane() {
        return getFlag(MemInfoType.HAS_BYTE_LANE);
    }

    public boolean getIsFlash() {
        return getFlag(MemInfoType.IS_FLASH);
    }

    public boolean getIsEPCS() {
        return getFlag(MemInfoType.IS_EPCS);
    }

    public boolean getGenerateHex() {
        return getFlag(MemInfoType.GENERATE_HEX);
    }

    public boolean getUseByteAddressingForHex() {
        return getFlag(MemInfoType.USE_BYTE_ADDRESSING_FOR_HEX);
    }

    public boolean getGenerateDatSym() {
        return getFlag(MemInfoType.GENERATE_DAT_SYM);
    }

    public boolean getGenerateFlash() {
        return getFlag(MemInfoType.GENERATE_FLASH);
    }

    public String getIncludeWarningMsg() {
        return get(MemInfoType.INCLUDE_WARNING_MSG);
    }

    public String getMemInitFilename() {
        return get(MemInfoType.MEM_INIT_FILENAME);
    }

    public InstallDir getHexInstallDir() {
        return getDir(MemInfoType.HEX_INSTALL_DIR);
    }

    public InstallDir getDatSymInstallDir() {
        return getDir(MemInfoType.DAT_SYM_INSTALL_DIR);
    }

    public InstallDir getFlashInstallDir() {
        return getDir(MemInfoType.FLASH_INSTALL_DIR);
    }

    /** A "postgeneration.simulation." assignment by its short name. */
    public String getSimulationAssignment(String name) {
        return assignments.get(SIMULATION_PREFIX + name);
    }
}
