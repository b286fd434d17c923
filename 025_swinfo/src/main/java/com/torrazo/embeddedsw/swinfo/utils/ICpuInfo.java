package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;

/*
 * public interface ICpuInfo provides access to all cpu specific system design
 * information that is needed when creating a system.
 * 
 */
public interface ICpuInfo {

    /* Returns this cpu module's CpuArchitecture instance */
    public ICpuArchitecture getCpuArchitecture();

    /* Returns the ModuleReport corresponding to this CPU instance */
    public SopcModule getSopcModule();

    /* Cpu architecture arch rev machine name */
    public String getArchRevMachineName();

    /* Cpu architecture arch rev human name */
    public String getArchRevHumanName();

    /* Returns the default Gcc toolchain prefix for this cpu module */
    public String getDefaultGccToolchainPrefix();

    /* Linker script output format */
    public String getLinkerOutputFormat();

    /* 'nop' instruction for big endian */
    public long getNopInstructionBigEndian();

    /* does the HAL support C++ */
    public boolean doesHalSupportsCPlusPlus();

    /* is an mmu present? */
    public boolean isMmuPresent();

    /* is ecc present */
    public boolean isEccPresent();

    /* Is HDLsim caches cleared */
    public boolean isHDLSimCachesCleared();

    /* Cpu Reset Device Name */
    public String getResetDeviceName();

    /* Cpu Reset Slave Absolute Offset */
    public long getResetDeviceOffset();

    /* Cpu Reset Exception Address */
    public long getResetAddress();

    /* Cpu Reset Exception Length */
    public long getResetLength();

    /* Cpu Break Device Name */
    public String getBreakDeviceName();

    /* Cpu Break Slave Absolute Offset */
    public long getBreakDeviceOffset();

    /* Cpu Break Exception Address */
    public long getBreakAddress();

    /* Cpu Exception Device Name */
    public String getExceptionDeviceName();

    /* Cpu Exception Slave Absolute Offset */
    public long getExceptionDeviceOffset();

    /*
     * Cpu Exception Address. This is the address without the 'general exception
     * offset' so that if the address is used for the fast tlb miss, it doesn't
     * add the 'general exception offset' a second time
     */
    public long getExceptionAddress();

    /* Cpu general Exception Offset */
    public long getGeneralExceptionOffset();

    /* Cpu Fast Tlb Miss Exception device name */
    public String getFastTlbMissExceptionDeviceName();

    /* Cpu Fast Tlb Miss Exception Slave Absolute Offset */
    public long getFastTlbMissExceptionDeviceOffset();

    /* Cpu Fast Tlb Miss Exception Address */
    public long getFastTlbMissExceptionAddress();

    /* Cpu Fast Tlb Miss Exception Length */
    public long getFastTlbMissExceptionLength();

    /* Converts a sopc builder interrupt number to a hal irq number */
    public int sopcIrqToHalIrq(int sopcNum);

    /* Cpu Reset Slave Hal Define Name */
    public String getCpuResetSlaveConfigName();

    /* Cpu Reset Slave Offset Define hal Name */
    public String getCpuResetOffsetConfigName();

    /* Cpu Exception Slave Hal Define Name */
    public String getCpuExceptionSlaveConfigName();

    /* Cpu Exception Slave Offset Define hal Name */
    public String getCpuExceptionOffsetConfigName();

    /* Cpu Break Slave Hal Define Name */
    public String getCpuBreakSlaveConfigName();

    /* Cpu Break Slave Offset Define hal Name */
    public String getCpuBreakOffsetConfigName();

    /* Returns the cpu's Sopc master group */
    public SopcMasterGroup getMasterGroup();

    /* Returns the base address of the exception device connected to the cpu */
    public long getExceptionDeviceBaseAddress();

    /* Returns the SopcConnectedDevice reset device */
    public SopcConnectedDevice getResetDevice();

    /* Returns the SopcConnectedDevice exception device */
    public SopcConnectedDevice getExceptionDevice();
}
