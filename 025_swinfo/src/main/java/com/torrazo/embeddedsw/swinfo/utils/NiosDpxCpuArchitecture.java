/*
 * Supplies the Nios II DPX architecture descriptor as a cached instance that create() builds on
 * its first call and returns afterwards. It passes null and false to the base constructor where
 * Nios II passes a prefix and true. It creates a NiosDpxCpuInfo for each module and reports no
 * linker output architecture.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * The Nios2DPX cpu- specific info.
 *
 */
public class NiosDpxCpuArchitecture extends AbstractCpuArchitecture {

    public static final String DisplayName = "Nios II DPX";
    public static final String MachineName = "nios2dpx";

    protected static ICpuArchitecture arch;

    public static ICpuArchitecture create() {
        if (arch == null) {
            arch = new NiosDpxCpuArchitecture();
        }
        return arch;
    }

    private NiosDpxCpuArchitecture() {
        super(DisplayName, MachineName, null, false);
    }

    @Override
    public ICpuInfo createCpuInfo(SopcModule module) {
        return new NiosDpxCpuInfo(module);
    }

    @Override
    public Set<SopcModule> getCpuModules(SopcSystem sys) {
        return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys, this);
    }

    @Override
    public String getLinkerOutputArch() {
    	return null;
    }
}
