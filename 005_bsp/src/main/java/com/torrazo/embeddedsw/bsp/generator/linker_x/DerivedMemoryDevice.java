/*
 * Holds a memory device that the linker tooling derives itself, and extends MemoryDevice with
 * settings for memory-initialization output. These settings cover which output formats to
 * generate, the init file and its parameter name, the memory path, width, endianness, flash and
 * EPCS flags, and which CPU masters the device connects to. Most of them are plain fields read and
 * written through getters and setters, while the slave descriptor and the memory path follow small
 * extra rules.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

public class DerivedMemoryDevice extends MemoryDevice implements IDerivedMemoryDevice {
    /**
     * Default for fileInitParameterName, which getInitFileParameterName returns until a caller
     * sets another name.
     */
    private static final String DEFAULT_INIT_FILE_PARAMTER_NAME = "INIT_FILE";
    private String memInitFilename;
    private String memPath;
    private String fileInitParameterName = DEFAULT_INIT_FILE_PARAMTER_NAME;
    /**
     * A new device counts as connected to both the instruction and the data master, and produces
     * hex output but no DatSym or flash output, until setters change it.
     */
    private boolean connectedToInstructionMaster = true;
    private boolean connectedToDataMaster = true;
    private boolean generateHex = true;
    private boolean generateDatSym = false;
    private boolean generateFlash = false;
    private boolean bigEndian = false;
    private boolean flash = false;
    private boolean epcs = false;
    /**
     * Data width defaults to 32, and getWidth boxes it to Integer, so that getter never returns
     * null.
     */
    private int width = 32;
    private boolean byteLaneEnabled = false;

    public DerivedMemoryDevice() {
        super();
    }

    /**
     * Renames the inherited address range instead of keeping a separate name field; when range is
     * null the call does nothing and the name is not kept.
     */
    @Override
    public void setSlaveDesc(final String name) {
        if (range != null) {
            range.setName(name);
        }
    }

    public DerivedMemoryDevice(final String slaveDesc, final long baseAddr, final long span) {
        super(slaveDesc, baseAddr, span);
    }

    /**
     * Copies only the slave descriptor, base address and span from the given device; every other
     * setting starts at this class's field defaults, whatever the source device held.
     */
    public DerivedMemoryDevice(final IMemoryDevice device) {
        super(device.getSlaveDesc(), device.getBaseAddr(), device.getSpan());
    }

    @Override
    public boolean getGenerateHex() {
        return generateHex;
    }

    @Override
    public void setGenerateHex(final boolean generate) {
        generateHex = generate;
    }

    /**
     * The file name is the slave descriptor itself.
     */
    public String getFileName() {
        return getSlaveDesc();
    }

    /**
     * Always reports no warning, as an empty string rather than null.
     */
    @Override
    public String getWarningMessage() {
        return "";
    }

    @Override
    public boolean isEpcs() {
        return epcs;
    }

    @Override
    public boolean isFlash() {
        return flash;
    }

    @Override
    public void setEpcs(final boolean enable) {
        epcs = enable;
    }

    @Override
    public void setFlash(final boolean enable) {
        flash = enable;
    }

    @Override
    public boolean isByteLaneEnabled() {
        return byteLaneEnabled;
    }

    @Override
    public void setByteLaneEnabled(final boolean enabled) {
        byteLaneEnabled = enabled;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    @Override
    public boolean isBigEndian() {
        return bigEndian;
    }

    @Override
    public boolean getGenerateFlash() {
        return generateFlash;
    }

    @Override
    public void setGenerateFlash(final boolean generate) {
        generateFlash = generate;
    }

    @Override
    public boolean getGenerateDatSym() {
        return generateDatSym;
    }

    @Override
    public void setGenerateDatSym(final boolean generate) {
        generateDatSym = generate;
    }

    @Override
    public String getMemInitFilename() {
        return memInitFilename;
    }

    @Override
    public void setMemInitFilename(final String filename) {
        memInitFilename = filename;
    }

    /**
     * With no path set, this falls back to getFileName, so the path equals the slave descriptor;
     * setting the path to null restores that fallback.
     */
    @Override
    public String getMemoryPath() {
        if (memPath == null) {
            return getFileName();
        } else {
            return memPath;
        }
    }

    @Override
    public void setMemoryPath(final String path) {
        memPath = path;
    }

    @Override
    public boolean isConnectedToDataMaster() {
        return connectedToDataMaster;
    }

    @Override
    public boolean isConnectedToInstructionMaster() {
        return connectedToInstructionMaster;
    }

    @Override
    public void setConnectedToDataMaster(final boolean value) {
        connectedToDataMaster = value;
    }

    @Override
    public void setConnectedToInstructionMaster(final boolean value) {
        connectedToInstructionMaster = value;
    }

    @Override
    public void setBigEndian(final boolean enable) {
        bigEndian = enable;
    }

    @Override
    public void setWidth(final int width) {
        this.width = width;
    }

    @Override
    public String getInitFileParameterName() {
        return fileInitParameterName;
    }

    @Override
    public void setInitFileParameterName(final String value) {
        fileInitParameterName = value;
    }
}
