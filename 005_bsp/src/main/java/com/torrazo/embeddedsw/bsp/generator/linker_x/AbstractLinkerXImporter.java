package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.Mips32CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuArchitecture;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.SortedSet;
import java.util.logging.Level;

/**
 * This class provides functionality for importing data from the BSP model
 * into the linker extension data set model.
 */
public abstract class AbstractLinkerXImporter implements ILinkerXImporter {
    /**
     * BSP model object.
     */
    protected final IBsp bsp;
    /**
     * Default parameters specific to the processor in use.
     */
    protected ILinkerXDefaults defaults;

    protected AbstractLinkerXImporter(final IBsp bsp, final ILinkerXDefaults defaults) {
        this.bsp = bsp;
        this.defaults = defaults;
    }

    @Override
    public void resetModel(LinkerXDataSet dataSet) {
        // Clears what a previous import derived so that importModel can run again on the same data
        // set without piling up duplicates. Any .exceptions mapping is removed, whether or not it
        // was derived, so deriveSectionMappings rebuilds it from the current defaults.
        SectionMapping sectionMapping = dataSet.getSectionMapping(".exceptions");
        if (sectionMapping != null) {
            dataSet.removeSectionMapping(sectionMapping);
        }
        // Zero stands for "not set". The import methods below leave these values alone when .stack
        // or .heap has no region, so zero survives in that case.
        dataSet.setStackStartAddr(0);
        dataSet.setHeapLimitAddr(0);
        // Each title must match, character for character, the title passed to addHeaderBlock, or
        // the old block survives and a second one is added.
        if (dataSet.getHeaderBlockSet().searchForBlock("Base address and span (size in bytes) of each linker region") != null) {
            dataSet.removeHeaderBlock("Base address and span (size in bytes) of each linker region");
        }
        if (dataSet.getHeaderBlockSet().searchForBlock("Devices associated with code sections") != null) {
            dataSet.removeHeaderBlock("Devices associated with code sections");
        }
        if (dataSet.getHeaderBlockSet().searchForBlock("Initialization code at the reset address is allowed (e.g. no external bootloader).") != null) {
            dataSet.removeHeaderBlock("Initialization code at the reset address is allowed (e.g. no external bootloader).");
        }
        if (dataSet.getHeaderBlockSet().searchForBlock("BSP controls alt_load() behavior in crt0.") != null) {
            dataSet.removeHeaderBlock("BSP controls alt_load() behavior in crt0.");
        }
        if (dataSet.getHeaderBlockSet().searchForBlock("The alt_load() facility is called from crt0 to copy sections into RAM.") != null) {
            dataSet.removeHeaderBlock("The alt_load() facility is called from crt0 to copy sections into RAM.");
        }
    }

    @Override
    public void importModel(LinkerXDataSet dataSet) {
        // The reset must come first, because every derivation below only adds to the data set.
        resetModel(dataSet);

        final ICpuArchitecture cpuArchitecture = bsp.getCpuArchitecture();
        dataSet.setCpuArchitecture(cpuArchitecture);
        dataSet.setCpuInfo(bsp.getCpuInfo());
        // Only the Mips32 architecture gets a group command. Other architectures keep whatever the
        // data set already holds.
        if (cpuArchitecture instanceof Mips32CpuArchitecture) {
            String smallCStr = bsp.getSettingValueString("hal.enable_small_c_library");
            // The setting counts as on only for "1" or "true", and only if the architecture
            // supports the small C library. With it on, the command is "-lgcc -lsmallc -l" + the
            // OS name + "_bsp".
            boolean smallC = (smallCStr.equals("1") || smallCStr.equals("true")) & cpuArchitecture.supportsSmallCLibrary();
            dataSet.setGroupCommand("-lgcc -l" + (smallC ? "smallc" : "c") + " -l" + bsp.getOperatingSystem() + "_bsp");
        }
        // Order matters. Section mappings must exist before the stack and heap addresses are
        // looked up by section. The header goes last because it lists the final regions and
        // mappings.
        deriveSectionMappings(dataSet);
        deriveMemoryRegions(dataSet);
        importStackStartAddr(dataSet);
        importHeapLimitAddr(dataSet);

        boolean allowCodeAtReset = bsp.isAllowCodeAtResetSettingEnabled();
        boolean altLoadCopyRoData = bsp.isAltLoadCopyRoDataSettingEnabled();
        boolean altLoadCopyRwData = bsp.isAltLoadCopyRwDataSettingEnabled();
        boolean altLoadCopyExceptions = bsp.isAltLoadCopyExceptionsSettingEnabled();
        boolean fastTlbPresent = bsp.getCpuInfo().getFastTlbMissExceptionDeviceName() != null;

        // Both Booleans are unboxed on the way into importHeader (the exception stack implicitly),
        // so a null from either setting throws there.
        Boolean enableExceptionStack = bsp.isEnableExceptionStackSettingEnabled();
        Boolean enableInterruptStack = bsp.isEnableInterruptStackSettingEnabled();

        importHeader(dataSet, enableExceptionStack, enableInterruptStack.booleanValue(), allowCodeAtReset, altLoadCopyRoData, altLoadCopyRwData, altLoadCopyExceptions, fastTlbPresent);
    }

    /**
     * Adjust the specified memory region so that second memory region for the stack may be created.
     */
    protected void adjustMemoryRegionsForNewStack(final LinkerXDataSet dataSet, final String sourceRegionName, final String newStackRegionName, final int newStackRegionSize) {
        // A null or empty name is logged and nothing is split.
        if (sourceRegionName == null || sourceRegionName.length() == 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.STACK_DEVICE_NAME_EMPTY, new Object[]{sourceRegionName});
            return;
        }
        // A non-positive size is only logged; the method carries on.
        if (newStackRegionSize <= 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.STACK_SIZE_MUST_BE_GREATER_THAN_ZERO, new Object[]{newStackRegionName, Integer.valueOf(newStackRegionSize)});
        }
        // "none" means no separate stack region. This is checked after the size check, so a bad
        // size is still reported.
        if (sourceRegionName.equals("none")) {
            return;
        }

        // Split the existing memory region into two pieces, one for the new stack.
        final MemoryRegion srcMemoryRegion = dataSet.getMemoryRegion(sourceRegionName);
        if (srcMemoryRegion == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.STACK_REGION_NOT_FOUND, new Object[]{sourceRegionName, newStackRegionName});
            return;
        }
        // Example: region length 0x10000 and stack size 0x1000 leave 0xF000 for the source region.
        final long newSourceRegionLength = srcMemoryRegion.getLength() - newStackRegionSize;
        // A zero length is only warned about, and the source region is still shrunk to nothing.
        if (newSourceRegionLength == 0) {
            LoggingModelUtils.logStatus(Level.WARNING, Messages.ADJUSTED_LENGTH_EQUALS_ZERO, new Object[]{srcMemoryRegion.getName(), newStackRegionName});
        }
        // A negative length is logged, but the split below still runs with it.
        if (newSourceRegionLength < 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.STACK_SIZE_TOO_LARGE, new Object[]{newStackRegionName, Integer.valueOf(newStackRegionSize), srcMemoryRegion.getName(), Long.valueOf(srcMemoryRegion.getLength())});
        }
        // The source region is resized in place, keeping its name, device and offset.
        srcMemoryRegion.set(srcMemoryRegion.getName(), srcMemoryRegion.getDevice(), srcMemoryRegion.getOffset(), newSourceRegionLength);
        // The stack region takes the top of the source region on the same device, e.g. offset +
        // 0xF000 with length 0x1000.
        final MemoryRegion newStackRegion = new MemoryRegion(newStackRegionName, srcMemoryRegion.getDevice(), srcMemoryRegion.getOffset() + newSourceRegionLength, newStackRegionSize);
        // Add the new stack region to the memory regions set.
        dataSet.addMemoryRegion(newStackRegion);
        // The new stack region is automatically derived.
        newStackRegion.setDerived(true);
    }

    /**
     * Import the stack start address based on the stack memory region.
     */
    protected void importStackStartAddr(LinkerXDataSet dataSet) {
        final MemoryRegion region = dataSet.getMemoryRegionForSection(".stack");
        if (region == null) {
            return;
        }
        // This is the address one past the region's last byte. Example: base 0x1000 plus length
        // 0x2003 gives 0x3003, and the masks below turn it into 0x3000.
        long stackStartAddr = region.getBaseAddr() + region.getLength();
        // Stack must be word aligned.
        stackStartAddr &= 0xFFFFFFFC;
        // 0xFFFFFFFC is an int literal (-4) and sign-extends to a 64-bit mask, so the line above
        // only clears the low two bits. This long mask cuts the result to 32 bits, so 0x100000000
        // becomes 0.
        stackStartAddr &= 0xFFFFFFFFl;
        dataSet.setStackStartAddr(stackStartAddr);
    }

    /**
     * Import the heap limit address based on the heap memory region.
     */
    protected void importHeapLimitAddr(LinkerXDataSet dataSet) {
        final MemoryRegion region = dataSet.getMemoryRegionForSection(".heap");
        if (region == null) {
            return;
        }
        long heapLimitAddr = region.getBaseAddr() + region.getLength();
        // heap limit must be word aligned.
        heapLimitAddr &= 0xFFFFFFFC;
        // The same two-step mask as for the stack: clear the low two bits, then cut to 32 bits.
        heapLimitAddr &= 0xFFFFFFFFl;
        dataSet.setHeapLimitAddr(heapLimitAddr);
    }

    /**
     * Imports data for the header of the BSP output file.
     */
    protected void importHeader(LinkerXDataSet dataSet, boolean useExceptionStack, Boolean useInterruptStack, boolean allowCodeAtReset, boolean altLoadCopyRoData, boolean altLoadCopyRwData, boolean altLoadCopyExceptions, boolean fastTlbPresent) {
        // Base address and span (size in bytes) of each linker region
        AssignmentBlock regionBlock = dataSet.addHeaderBlock("Base address and span (size in bytes) of each linker region");

        // Each region gives a NAME_REGION_BASE and a NAME_REGION_SPAN, e.g. region "ram" gives
        // RAM_REGION_BASE. The base is written as a hex string and the span as a number.
        for (final MemoryRegion memoryRegion : dataSet.getMemoryRegions()) {
            dataSet.addHeaderAssignment(regionBlock, memoryRegion.getName().toUpperCase() + "_REGION_BASE", GeneratorUtils.convertToHexString(memoryRegion.getBaseAddr()));
            dataSet.addHeaderAssignment(regionBlock, memoryRegion.getName().toUpperCase() + "_REGION_SPAN", memoryRegion.getLength());
        }
        // Devices associated with code sections
        AssignmentBlock deviceBlock = dataSet.addHeaderBlock("Devices associated with code sections");

        // null means the section is unmapped and no assignment is written. An empty string
        // (mapped, but no device) still writes one, with an empty value.
        String exceptionSectionMemorySlaveDesc = getSectionMemorySlaveDesc(dataSet, ".exceptions");
        if (exceptionSectionMemorySlaveDesc != null) {
            dataSet.addHeaderAssignment(deviceBlock, "ALT_EXCEPTIONS_DEVICE", exceptionSectionMemorySlaveDesc.toUpperCase());
        }
        String textSectionMemorySlaveDesc = getSectionMemorySlaveDesc(dataSet, ".text");
        if (textSectionMemorySlaveDesc != null) {
            dataSet.addHeaderAssignment(deviceBlock, "ALT_TEXT_DEVICE", getSectionMemorySlaveDesc(dataSet, ".text").toUpperCase());
        }
        String roDataSectionMemorySlaveDesc = getSectionMemorySlaveDesc(dataSet, ".rodata");
        if (roDataSectionMemorySlaveDesc != null) {
            dataSet.addHeaderAssignment(deviceBlock, "ALT_RODATA_DEVICE", getSectionMemorySlaveDesc(dataSet, ".rodata").toUpperCase());
        }
        String rwDataMemorySlaveDesc = getSectionMemorySlaveDesc(dataSet, ".rwdata");
        if (rwDataMemorySlaveDesc != null) {
            dataSet.addHeaderAssignment(deviceBlock, "ALT_RWDATA_DEVICE", getSectionMemorySlaveDesc(dataSet, ".rwdata").toUpperCase());
        }

        if (allowCodeAtReset) {
            // Initialization code at the reset address is allowed (e.g. no external bootloader).
            AssignmentBlock bootBlock = dataSet.addHeaderBlock("Initialization code at the reset address is allowed (e.g. no external bootloader).");
            dataSet.addHeaderAssignment(bootBlock, "ALT_ALLOW_CODE_AT_RESET", null);
        }
    }

    /**
     * @return the slave descriptor of the device holding the section, an empty string if the
     *         section has no device, or null if the section is not mapped.
     */
    protected static String getSectionMemorySlaveDesc(LinkerXDataSet dataSet, String sectionName) {
        if (dataSet.getSectionMapping(sectionName) == null) {
            return null;
        }

        final MemoryRegion region = dataSet.getMemoryRegionForSection(sectionName);
        if (region != null) {
            IMemoryDevice device = region.getDevice();
            if (device != null) {
                return device.getSlaveDesc();
            }
        }
        return "";
    }

    // ------------------------------------------------------------------
    // Section Mappings Derivation
    // ------------------------------------------------------------------

    /**
     * Derive default section mappings for the generic model.
     */
    @Override
    public void deriveSectionMappings(LinkerXDataSet dataSet) {
        /*
         * Derive a default mapping for the .exceptions section and add it to the list of section
         * mappings, if
         * <ul>
         * <li>There is an exceptions slave, AND</li>
         * <li>The user has not yet specified a section mapping for the exceptions section, AND</li>
         * <li>There is a memory region which can contain the exceptions section.</li>
         * </ul>
         */
        final String exceptionSlaveDesc = defaults.getExceptionSlaveDesc();
        // A mapping already present is never replaced. After resetModel, however, .exceptions is
        // always missing during importModel.
        final SectionMapping exceptionSection = dataSet.getSectionMapping(".exceptions");
        if (exceptionSlaveDesc != null && exceptionSection == null) {
            // A length of 1 asks for any region that holds the byte at the exception address. If
            // none is found, the defaults' regions are tried.
            MemoryRegion exceptionMemoryRegion = dataSet.getMemoryRegion(defaults.getExceptionsAddress(), 1);
            if (exceptionMemoryRegion == null) {
                final long baseAddr = defaults.getExceptionsAddress();
                exceptionMemoryRegion = findDefaultDerivedRegion(baseAddr);
            }

            SectionMapping derivedSectionMapping = null;
            if (exceptionMemoryRegion != null) {
                long baseAddr = exceptionMemoryRegion.getBaseAddr();
                long exceptionVectorAddress = defaults.getExceptionsAddress();
                if (baseAddr == exceptionVectorAddress) // .exceptions is only mapped to a region starting at the exception vector address
                {
                    derivedSectionMapping = dataSet.addSectionMapping(".exceptions", exceptionMemoryRegion.getName());
                    derivedSectionMapping.setDerived(true);
                }
                else {
                    LoggingModelUtils.logStatus(Level.SEVERE, ".exceptions section mapping not created because exceptions memory region base address: " + exceptionMemoryRegion.getBaseAddr()
                            + " not equal to exceptions slave base address " + exceptionVectorAddress);
                }
            }
            else {
                LoggingModelUtils.logStatus(Level.SEVERE, ".exceptions section mapping not created because exceptions memory region not located at base address: 0x" + Long.toHexString(defaults.getExceptionsAddress()));
            }
        }
        /*
         * Derive default section mappings for the Nios DPX processor.
         */
        if (bsp.getCpuArchitecture() instanceof NiosDpxCpuArchitecture) {
            /*
             * Derive a default mapping for the .break section and add it to the list of section
             * mappings, if
             * <ul>
             * <li>There is a break slave, AND</li>
             * <li>The user has not yet specified a section mapping for the break section, AND</li>
             * <li>There is a memory region which can contain the break section.</li>
             * </ul>
             */
            final String breakSlaveDesc = defaults.getBreakSlaveDesc();
            final long breakSlaveOffset = defaults.getBreakSlaveOffset();
            final SectionMapping breakSection = dataSet.getSectionMapping(".break");
            if (breakSlaveDesc != null && breakSection == null) {
                // The break region is looked up by slave and offset, but the fallback and the
                // check below use the absolute break base address.
                MemoryRegion breakMemoryRegion = dataSet.getMemoryRegion(breakSlaveDesc, breakSlaveOffset, 1);
                if (breakMemoryRegion == null) {
                    final long baseAddr = defaults.getBreakSlaveBaseAddress();
                    breakMemoryRegion = findDefaultDerivedRegion(baseAddr);
                }

                SectionMapping derivedSectionMapping = null;
                if (breakMemoryRegion != null) {
                    // As with .exceptions, the region must start exactly at the break base
                    // address, not merely contain it.
                    if (breakMemoryRegion.getBaseAddr() == defaults.getBreakSlaveBaseAddress()) {
                        derivedSectionMapping = dataSet.addSectionMapping(".break", breakMemoryRegion.getName());
                        derivedSectionMapping.setDerived(true);
                    }
                    else {
                        LoggingModelUtils.logStatus(Level.SEVERE, ".break section mapping not created because break memory region base address: " + breakMemoryRegion.getBaseAddr()
                                + " not equal to break slave base address " + defaults.getBreakSlaveBaseAddress());
                    }
                }
                else {
                    LoggingModelUtils.logStatus(Level.SEVERE, ".break section mapping not created because break memory region not located at base address: 0x" + Long.toHexString(defaults.getBreakSlaveBaseAddress()));
                }
            }
            /*
             * Derive a default mapping for the .task_table section and add it to the list of
             * section mappings,
             * if
             * <ul>
             * <li>The user has not yet specified a section mapping for the task_table section,
             * AND</li>
             * <li>There is a memory region which can contain the task_table section.</li>
             * </ul>
             */
            MemoryRegion taskMemoryRegion = dataSet.getMemoryRegion("task_ram");
            // If no region is named task_ram, the lookup falls back to the default region holding
            // the task memory device's base address.
            if (taskMemoryRegion == null) {
                final IMemoryDevice taskMemoryVirtualDevice = defaults.getTaskMemoryVirtualDevice();
                if (taskMemoryVirtualDevice != null) {
                    final long baseAddr = taskMemoryVirtualDevice.getBaseAddr();
                    taskMemoryRegion = findDefaultDerivedRegion(baseAddr);
                }
            }
            // An existing .task_table mapping is kept. The error below depends only on finding a
            // region, not on whether a mapping exists.
            if (taskMemoryRegion != null) {
                SectionMapping taskSectionMapping = dataSet.getSectionMapping(".task_table");
                if (taskSectionMapping == null) {
                    SectionMapping derivedSectionMapping = null;
                    derivedSectionMapping = dataSet.addSectionMapping(".task_table", taskMemoryRegion.getName());
                    derivedSectionMapping.setDerived(true);
                }
            }
            else {
                LoggingModelUtils.logStatus(Level.SEVERE, ".task_table section mapping not created because task table memory region not located.");
            }
            /*
             * Derive a default mapping for the .text section and add it to the list of section
             * mappings,
             * if
             * <ul>
             * <li>There is a memory region which contains the instruction memory base address.</li>
             * </ul>
             */
            final IMemoryDevice instructionMemoryVirtualDevice = defaults.getInstructionMemoryVirtualDevice();
            if (instructionMemoryVirtualDevice != null) {
                long baseAddrInstructionMemory = instructionMemoryVirtualDevice.getBaseAddr();
                final SectionMapping textSection = dataSet.getSectionMapping(".text");
                // A base of -1 means the instruction memory has no address, and no mapping is
                // derived.
                if (baseAddrInstructionMemory != -1 && textSection == null) {
                    // Unlike .exceptions and .break, .text needs only a region that contains the
                    // instruction memory base; the region need not start there.
                    MemoryRegion textMemoryRegion = dataSet.getMemoryRegion(baseAddrInstructionMemory, 1);
                    if (textMemoryRegion == null) {
                        textMemoryRegion = findDefaultDerivedRegion(baseAddrInstructionMemory);
                    }
                    SectionMapping derivedSectionMapping = null;
                    if (textMemoryRegion != null) {
                        derivedSectionMapping = dataSet.addSectionMapping(".text", textMemoryRegion.getName());
                        derivedSectionMapping.setDerived(true);
                    }
                    else {
                        LoggingModelUtils.logStatus(Level.SEVERE, ".text section mapping not created because instruction memory region not located at base address: 0x" + Long.toHexString(baseAddrInstructionMemory));
                    }
                }
            }
            else {
                LoggingModelUtils.logStatus(Level.SEVERE, ".text section mapping not created because instruction memory device not found.");
            }
        }
    }

    /**
     * Returns the first default region, in the set's sort order, that holds the byte at baseAddr.
     * Returns null when none does or the set is empty.
     */
    private MemoryRegion findDefaultDerivedRegion(long baseAddr) {
        MemoryRegion region = null;

        final SortedSet<MemoryRegion> derivedDefaultRegions = defaults.getDefaultRegions();
        for (MemoryRegion derivedDefaultRegion : derivedDefaultRegions) {
            if (derivedDefaultRegion.contains(baseAddr, 1)) {
                region = derivedDefaultRegion;
                break;
            }
        }
        return region;
    }

    // ------------------------------------------------------------------
    // Memory Regions Derivation
    // ------------------------------------------------------------------

    /**
     * Derive memory regions for the data set. Does nothing by default.
     */
    @Override
    public void deriveMemoryRegions(LinkerXDataSet dataSet) {
    }
}
