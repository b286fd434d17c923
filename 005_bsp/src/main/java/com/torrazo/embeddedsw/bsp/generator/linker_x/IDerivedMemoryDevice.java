/*
 * Declares the settings a derived memory device exposes on top of IMemoryDevice: output generation
 * flags, init file name and parameter, memory path, width, endianness, flash and EPCS flags, and
 * master connections; DerivedMemoryDevice implements it with plain fields.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

public interface IDerivedMemoryDevice extends IMemoryDevice {

    public boolean getGenerateHex();

    public void setGenerateHex(boolean generate);

    public void setSlaveDesc(String name);

    public String getWarningMessage();

    public boolean isEpcs();

    public boolean isFlash();

    public boolean isByteLaneEnabled();

    public void setByteLaneEnabled(boolean enabled);

    /**
     * Width is returned boxed as Integer, while setWidth takes a primitive int.
     */
    public Integer getWidth();

    public void setWidth(final int width);

    public boolean isBigEndian();

    public void setBigEndian(final boolean enable);

    public boolean getGenerateFlash();

    public boolean getGenerateDatSym();

    public String getMemInitFilename();

    public void setMemInitFilename(String filename);

    /**
     * In DerivedMemoryDevice, the path falls back to the file name when none was set.
     */
    public String getMemoryPath();

    public void setMemoryPath(String path);

    public void setConnectedToDataMaster(boolean value);

    public void setConnectedToInstructionMaster(boolean value);

    public boolean isConnectedToDataMaster();

    public boolean isConnectedToInstructionMaster();

    public void setGenerateFlash(final boolean generate);

    public void setGenerateDatSym(final boolean generate);

    public void setFlash(boolean enable);

    public void setEpcs(boolean enable);

    public String getInitFileParameterName();

    public void setInitFileParameterName(String value);
}
