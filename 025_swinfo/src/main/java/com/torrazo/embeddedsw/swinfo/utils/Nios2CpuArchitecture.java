/*
 * Supplies the Nios II architecture descriptor. create() builds one instance on its first call and
 * returns that cached instance afterwards, and the private constructor blocks other instantiation.
 * The descriptor turns a CPU module into a Nios2CpuInfo and gathers this architecture's modules
 * from a system through CpuArchitectureUtils.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * The Nios2 cpu-specific info.
 */
public class Nios2CpuArchitecture extends
        AbstractCpuArchitecture {

    public static final String DisplayName = "Nios II";
    public static final String MachineName = "nios2";

    protected static ICpuArchitecture arch;

    public static ICpuArchitecture create() {
        if (arch == null) {
            arch = new Nios2CpuArchitecture();
        }
        return arch;
    }

    private Nios2CpuArchitecture() {
        super(DisplayName, MachineName, "NIOS2_", true);
    }

    @Override
    public ICpuInfo createCpuInfo(SopcModule module) {
        return new Nios2CpuInfo(module);
    }

    @Override
    public Set<SopcModule> getCpuModules(SopcSystem sys) {
        return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys, this);
    }

    @Override
    public String getLinkerOutputArch() {
        return MachineName;
    }

}
