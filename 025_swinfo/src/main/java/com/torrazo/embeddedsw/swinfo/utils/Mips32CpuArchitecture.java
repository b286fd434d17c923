package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * Basic Mips32 architecture definitions
 */
public class Mips32CpuArchitecture extends AbstractCpuArchitecture {

    /** Cpu Architecture Display Name */
    public static final String DisplayName = "MIPS32";

    /** Cpu Architecture Machine Name */
    public static final String MachineName = "mips32";

    /** The one and only instance */
    protected static ICpuArchitecture arch;

    /**
     * Returns the shared instance, creating it on first use
     */
    public static ICpuArchitecture create() {
        // The instance is created lazily on the first call and shared by all later calls. This
        // check is not synchronized.
        if (arch == null) {
            arch = new Mips32CpuArchitecture();
        }
        return arch;
    }

    /**
     * Constructor
     */
    private Mips32CpuArchitecture() {
        super(DisplayName, MachineName, null, false);
    }

    /* (non-Javadoc)
     * @see com.torrazo.embeddedsw.swinfo.utils.AbstractCpuArchitecture#createCpuInfo(com.torrazo.embeddedsw.swinfo.SopcModule)
     */
    @Override
    public ICpuInfo createCpuInfo(SopcModule module) {
        return new Mips32CpuInfo(module);
    }

    /* (non-Javadoc)
     * @see com.torrazo.embeddedsw.swinfo.utils.AbstractCpuArchitecture#getCpuModules(com.torrazo.embeddedsw.swinfo.SopcSystem)
     */
    @Override
    public Set<SopcModule> getCpuModules(SopcSystem sys) {
        // Only the system's CPU modules that belong to this architecture are returned.
        return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys,
                this);
    }

    /* (non-Javadoc)
     * @see com.torrazo.embeddedsw.swinfo.utils.AbstractCpuArchitecture#getLinkerOutputArch()
     */
    @Override
    public String getLinkerOutputArch() {
        // The architecture name used for the linker output, which differs from MachineName.
        return "mips";
    }
}
