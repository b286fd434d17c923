/*
 * Describes a DPX-variant Nios CPU for software info generation, built from one SopcModule. The
 * constructor reads the break and exception vector settings, turning absolute addresses into
 * device offsets through the master group that getMasterGroup picks. It then reads optional C
 * macros for RAM length, thread counts, memory init file names and the extended register setting.
 * Break and exception addresses are always the fixed instruction memory base plus the stored
 * offsets. Many other getters return fixed null, zero or false values.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;

/**
 * Contains CPU-specific attributes used when generating software info files for Nios2DPX.
 *
 */
public class NiosDpxCpuInfo extends AbstractCpuInfo implements IDpxCpuInfo {
    /**
     * Parsed by Long.decode in getTaskMemorySlaveAddress, so the 0x prefix makes it hexadecimal,
     * giving 0x80400000.
     */
    private static final String NIOS2_DPX_TASK_MEMORY_BASE_ADDRESS = "0x80400000";
    private static final String NIOS2_DPX_INSTRUCTION_MEMORY_BASE_ADDRESS = "0x80000000";
    private static final String CpuHDLSimCachesCleared = "HDLSimCachesCleared";
    public static final String ProgramRamLength = "PROGRAM_RAM_LENGTH";
    public static final String ExtendedRegisterConfiguration = "EXTENDED_REGISTER_CONFIGURATION";
    public static final String NumThreads = "NUM_THREADS";
    public static final String NumItids = "NUM_ITIDS";
    public static final String TaskMemoryMemInitFilename = "TASK_RAM_FILENAME";
    public static final String InstructionMemoryMemInitFilename = "INSTRUCTION_RAM_FILENAME";
    /**
     * Stays 0 when the NUM_ITIDS macro is absent; the same holds for programRamLength and
     * numThreads.
     */
    private long numItids; // Number of instructional thread IDs
    private long programRamLength;
    private final String taskMemoryMemInitFilename;
    private final String instructionMemoryMemitFilename;
    /**
     * Stays false unless the module defines the HDLSimCachesCleared configuration; it is the only
     * field of this class that equals and hashCode look at.
     */
    private boolean hdlSimCachesCleared = false;
    /**
     * A boxed Long so that an absent macro stays null instead of becoming 0.
     */
    private final Long extendedRegisterConfiguration; // May be null if not defined.
    private long numThreads;

    @Override
    public ICpuArchitecture getCpuArchitecture() {
        return CpuArchitectureUtils.getSupportedCpuArchitecture(NiosDpxCpuArchitecture.MachineName);
    }

    @Override
    public String getArchRevMachineName() {
        return null;
    }

    @Override
    public String getArchRevHumanName() {
        return null;
    }

    @Override
    public String getLinkerOutputFormat() {
        return null;
    }

    @Override
    public long getNopInstructionBigEndian() {
        return 0x3A880100L;
    }

    @Override
    public String getDefaultGccToolchainPrefix() {
        return "nios2dpx-elf-";
    }

    @Override
    public boolean doesHalSupportsCPlusPlus() {
        return true;
    }

    @Override
    public boolean isMmuPresent() {
        return false;
    }

    @Override
    public boolean isEccPresent() {
        return false;
    }

    @Override
    public String getFastTlbMissExceptionDeviceName() {
        return null;
    }

    @Override
    public long getFastTlbMissExceptionDeviceOffset() {
        return 0;
    }

    @Override
    public long getFastTlbMissExceptionAddress() {
        return 0;
    }

    @Override
    public long getFastTlbMissExceptionLength() {
        return 0;
    }

    @Override
    public Long getExtendedRegisterConfiguration() { return extendedRegisterConfiguration; }

    @Override
    public boolean isHDLSimCachesCleared() {
        return hdlSimCachesCleared;
    }

    @Override
    public int sopcIrqToHalIrq(final int sopcIrq) {
        // IRQ numbers pass through unchanged, so SOPC IRQ 3 is HAL IRQ 3.
        return sopcIrq;
    }

    public NiosDpxCpuInfo(final SopcModule module) {
        super(module);

        // Null when the module has several master groups and none matches the patterns in
        // getMasterGroup; the break and exception settings are then skipped and their offsets keep
        // their earlier values.
        final SopcMasterGroup masterGroup = getMasterGroup();
        if (masterGroup != null) {
            // Read the HAL's break address
            final String breakSlaveValue = module.getConfigurationOrNull(getCpuBreakSlaveConfigName(), String.class);
            // In absolute mode the configured value is a full address, so the device holding it is
            // looked up in the master group and the address is converted to an offset within that
            // device.
            if ((breakSlaveValue != null) && breakSlaveValue.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
                // Read the configuration. Convert it to offsets
                final long absoluteAddress = module.getConfiguration(getCpuBreakOffsetConfigName(), Long.class);
                breakDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Break");
                breakDeviceOffset = getOffsetFromAbsoluteAddress(breakDevice, absoluteAddress);
            }
            else if (breakSlaveValue != null) {
                breakDeviceOffset = module.getConfiguration(getCpuBreakOffsetConfigName(), Long.class);
            }

            // Read the HAL's exception address
            final String exceptionSlaveValue = module.getConfigurationOrNull(getCpuExceptionSlaveConfigName(), String.class);
            // Same two cases as the break vector, using the exception configuration names.
            if ((exceptionSlaveValue != null) && exceptionSlaveValue.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
                // Read the configuration. Convert it to offsets
                final long absoluteAddress = module.getConfiguration(getCpuExceptionOffsetConfigName(), Long.class);
                exceptionDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Exception");
                exceptionDeviceOffset = getOffsetFromAbsoluteAddress(exceptionDevice, absoluteAddress);
            }
            else if (exceptionSlaveValue != null) {
                exceptionDeviceOffset = module.getConfiguration(getCpuExceptionOffsetConfigName(), Long.class);
            }
        }

        // Checked first so that the default false is kept when the setting is absent.
        if (module.getConfigurationOrNull(CpuHDLSimCachesCleared, Boolean.class) != null) {
            hdlSimCachesCleared = module.getOptionalBooleanConfiguration(CpuHDLSimCachesCleared);
        }

        // The null check comes before the assignment because unboxing a null Long into the
        // primitive field would throw; the macro is looked up twice.
        if (module.getCMacroOrNull(ProgramRamLength, Long.class) != null) {
            programRamLength = module.getCMacroOrNull(ProgramRamLength, Long.class);
        }

        if (module.getCMacroOrNull(NumItids, Long.class) != null) {
            numItids = module.getCMacroOrNull(NumItids, Long.class);
        }

        if (module.getCMacroOrNull(NumThreads, Long.class) != null) {
            numThreads = module.getCMacroOrNull(NumThreads, Long.class);
        }

        // These three may be null when the macros are absent.
        taskMemoryMemInitFilename = module.getCMacroOrNull(TaskMemoryMemInitFilename, String.class);
        instructionMemoryMemitFilename = module.getCMacroOrNull(InstructionMemoryMemInitFilename, String.class);
        extendedRegisterConfiguration = module.getCMacroOrNull(ExtendedRegisterConfiguration, Long.class);
    }

    @Override
    public SopcMasterGroup getMasterGroup() {
        if (module != null) {
            // With exactly one master group it is returned without checking its description.
            if (module.getMasterGroups().size() == 1) {
                return module.getMasterGroups().iterator().next();
            }

            for (SopcMasterGroup group : module.getMasterGroups()) {
                // Otherwise the first group in iteration order whose description contains any of
                // the three master names wins; null is returned if none matches or the module is
                // null.
                if (group.getMasterGroupDesc().matches(".*fixed_latency_instruction_master.*|" +
                        ".*fixed_latency_data_master.*|" +
                        ".*variable_latency_data_master.*")) {
                    return group;
                }
            }
        }

        return null;
    }

    @Override
    public long getResetLength() {
        return 0;
    }


    // Override equals criteria.
    @Override
    public boolean equals(Object o) {

        // Base fields are compared by the superclass; here only hdlSimCachesCleared is added, so
        // RAM length, thread counts and file names do not affect equality.
        if (!super.equals(o)) {
            return false;
        }

        if (!(o instanceof NiosDpxCpuInfo)) {
            return false;
        }

        NiosDpxCpuInfo ref = (NiosDpxCpuInfo)o;

        if ( ((hdlSimCachesCleared == ref.hdlSimCachesCleared)) ) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        // Adds 33 when the flag is set and 123 when it is not, matching the single field that
        // equals compares.
        hashCode += (hdlSimCachesCleared ? 33 : 123);

        return hashCode;
    }

    @Override
    public String getCpuBreakOffsetConfigName() {
        return "breakOffset";
    }

    @Override
    public String getCpuBreakSlaveConfigName() {
        return "breakSlave";
    }

    @Override
    public String getCpuExceptionOffsetConfigName() {
        return "exceptionOffset";
    }

    @Override
    public String getCpuExceptionSlaveConfigName() {
        return "exceptionSlave";
    }

    @Override
    public String getCpuResetOffsetConfigName() {
        return "resetOffset";
    }

    @Override
    public String getCpuResetSlaveConfigName() {
        return "resetSlave";
    }

    @Override
    public long getTaskMemorySlaveAddress() {
        // Decoded on each call rather than cached.
        return Long.decode(NIOS2_DPX_TASK_MEMORY_BASE_ADDRESS);
    }

    @Override
    public long getInstructionMemorySlaveAddress() {
        return Long.decode(NIOS2_DPX_INSTRUCTION_MEMORY_BASE_ADDRESS);
    }

    @Override
    public long getProgramRamLength() {
        return programRamLength;
    }

    /**
     * Number of instructional thread IDs
     * @return the number of instructional thread IDs
     */
    @Override
    public long getNumItids() {
        return numItids;
    }

    @Override
    public long getBreakAddress() {
        // Always relative to the instruction memory base, whatever device the constructor found;
        // for example an offset of 0x20 gives 0x80000020.
        return getInstructionMemorySlaveAddress() + breakDeviceOffset;
    }

    @Override
    public long getExceptionAddress() {
        // Same rule as the break address; an offset of 0x100 gives 0x80000100.
        return getInstructionMemorySlaveAddress() + exceptionDeviceOffset;
    }

    @Override
    public long getBreakDeviceOffset() {
        return breakDeviceOffset;
    }

    @Override
    public long getExceptionDeviceOffset() {
        return exceptionDeviceOffset;
    }

    @Override
    public String getBreakDeviceName() {
        // Null even when the constructor resolved a break device from an absolute address.
        return null;
    }

    @Override
    public String getExceptionDeviceName() {
        return null;
    }

    @Override
    public long getGeneralExceptionOffset() {
        // The general exception offset is the exception device offset.
        return getExceptionDeviceOffset();
    }

    @Override
    public String getInstructionMemoryMemInitFile() {
        return instructionMemoryMemitFilename;
    }

    @Override
    public String getTaskMemoryMemInitFile() {
        return taskMemoryMemInitFilename;
    }

    @Override
    public long getNumThreads() {
        return numThreads;
    }
}
