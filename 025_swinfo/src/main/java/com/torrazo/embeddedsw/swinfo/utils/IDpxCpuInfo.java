package com.torrazo.embeddedsw.swinfo.utils;

/**
 * Information unique to a Dpx CPU. This presently includes characteristics that
 * are used to initialize ECCM and Dpx Addition code.
 */
public interface IDpxCpuInfo {

    /**
     * 
     * @return Base address of the slave connected to the Dpx CPU's "PT" Avalon
     *         Master
     */
    public long getTaskMemorySlaveAddress();

    /**
     * 
     * @return Base address of the slave connected to the Dpx CPU's "DT" Avalon
     *         Master
     */
    public long getInstructionMemorySlaveAddress();

    /**
     * 
     * @return Number of Dpx CPU instance ID's
     */
    public long getNumItids();

    /**
     * Gets the length of the program RAM
     * 
     * @return the length of the program RAM
     */
    public long getProgramRamLength();

    /**
     * @return Relative path and Filename of the instruction memory's .hex file
     */
    public String getInstructionMemoryMemInitFile();

    /**
     * @return Relative path and Filename of the task memory's . hex file
     */
    public String getTaskMemoryMemInitFile();

    /**
     * @return Extended register configuration argument for initializing the
     *         ECCM
     */
    public Long getExtendedRegisterConfiguration();

    /**
     * @return Number of Dpx CPU ECCM Threads
     */
    public long getNumThreads();
}
