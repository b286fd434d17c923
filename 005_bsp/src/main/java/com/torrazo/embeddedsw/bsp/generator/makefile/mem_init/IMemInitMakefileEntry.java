package com.torrazo.embeddedsw.bsp.generator.makefile.mem_init;

import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;

import java.util.List;

/**
 * One memory's settings as read when writing memory-initialization makefile rules. It has two
 * implementations, one over an SopcConnectedDevice and one over an IDerivedMemoryDevice.
 */
public interface IMemInitMakefileEntry {
    /**
     * Get memory name
     * @return  name
     */
    public String getMemoryName();

    /**
     * Get slave descriptor
     * @return slave descriptor
     */
    public String getSlaveDesc();

    /**
     * Get base address
     * @return base address
     */
    public Long getBaseAddress();

    /**
     * Get span
     * @return span
     */
    public Long getSpan();

    /**
     * Is BigEndian
     * @return true if big endian else false
     */
    public boolean isBigEndian();

    /**
     * Get width
     * @return width
     */
    public int getWidth();

    /**
     * Has byte lane
     * @return true if has byte lane else false
     */
    public boolean hasByteLane();

    /**
     * Is flash memory
     * @return true if is flash else false
     */
    public boolean isFlash();

    /**
     * Is EPCS FLASH
     * @return true if epcs else false
     */
    public boolean isEPCS();

    /**
     * Get warning message
     * @return  warning message
     */
    public String getWarningMessage();

    /**
     * Get mem init filename
     * @return mem init filename
     */
    public String getMemInitFilename();

    /**
     * Generate HEX file
     * @return true if hex file should be generated
     */
    public boolean generateHex();

    /**
     * Is byte addressing used in hex files
     * @return true if byte addressing if used else false
     */
    public boolean useByteAddressingForHex();

    /**
     * Generate DAT / SYM file
     * @return true if Generate DAT/SYM else false
     */
    public boolean generateDatSym();

    /**
     * Generate Flash file
     * @return true if Generate Flash file should be generated
     */
    public boolean generateFlash();

    /**
     * Get hex install dir
     * @return hex install dir
     */
    public List<MemoryInfo.InstallDir> getHexInstallDir();

    /**
     * Get Dat / Sym install dir
     * @return Dat / Syml install dir
     */
    public List<MemoryInfo.InstallDir> getDatSymInstallDir();

    /**
     * Get Flash File install dir
     * @return Flash File install dir
     */
    public List<MemoryInfo.InstallDir> getFlashInstallDir();

    /**
     * Path of the memory, used alongside getMemoryName.
     */
    public String getMemoryPath();

    /**
     * Name of the parameter that carries the init file; may differ per implementation source.
     */
    public String getInitFileParameterName();
}
