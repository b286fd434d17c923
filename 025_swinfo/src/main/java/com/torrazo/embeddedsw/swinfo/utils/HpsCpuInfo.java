/*
 * Describes an HPS CPU module with fixed answers. Only getCpuArchitecture does a lookup. Every
 * other query returns a constant, such as the ARM toolchain prefix, C++ support, empty revision
 * names, and zero or null for reset, exception, TLB and vector-config queries.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;

public class HpsCpuInfo extends AbstractCpuInfo {
	public HpsCpuInfo(SopcModule cpu) {
		super(cpu);	}

	@Override
	public ICpuArchitecture getCpuArchitecture() {
		// Looks up the architecture by the machine name "hps" in the supported-architecture
		// registry, so the result depends on that registry's contents.
		return CpuArchitectureUtils.getSupportedCpuArchitecture(HpsCpuArchitecture.MachineName);
	}
	@Override
	public String getArchRevMachineName() {
		return "";
	}
	@Override
	public String getArchRevHumanName() {
		return "";
	}
	@Override
	public String getLinkerOutputFormat() {
		return null;
	}
	@Override
	public long getNopInstructionBigEndian() {
		return 0xdeadbeefL;
	}
	@Override
	public String getDefaultGccToolchainPrefix() {
		return "arm-eabi-";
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
	public boolean isHDLSimCachesCleared() {
		return false;
	}
	@Override
	public long getResetLength() {
		return 0;
	}
	@Override
	public long getGeneralExceptionOffset() {
		return 0;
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
	public int sopcIrqToHalIrq(int sopcIrq) {
		// Every SOPC IRQ number maps to HAL IRQ 0; for example, sopcIrq 5 gives 0.
		return 0;
	}
	/**
	 * This getter and the five below it return null, so no reset, exception or break config names
	 * are reported for this CPU.
	 */
	@Override
	public String getCpuResetSlaveConfigName() {
		return null;
	}
	@Override
	public String getCpuResetOffsetConfigName() {
		return null;
	}
	@Override
	public String getCpuExceptionSlaveConfigName() {
		return null;
	}
	@Override
	public String getCpuExceptionOffsetConfigName() {
		return null;
	}
	@Override
	public String getCpuBreakSlaveConfigName() {
		return null;
	}
	@Override
	public String getCpuBreakOffsetConfigName() {
		return null;
	}

}
