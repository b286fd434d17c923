package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * A class to represent the MIPS32 architecture.
 */
public class Mips32CpuArchitecture extends AbstractCpuArchitecture {

  /**
   * The name used to describe the architecture.
   */
  public final static String DisplayName = "MIPS32";

  /**
   * The alias used to describe this architecture where a more machine friendly
   * version of the name is required.
   */
  public final static String MachineName = "mips32";

  /**
   * Retrieve the singleton MIPS32 architecture.
   *
   * @return The singleton MIPS32 architecture.
   */
  public static ICpuArchitecture create() {
    // Built lazily on the first call; every later call returns the same instance.
    if (arch == null) {
      arch = new Mips32CpuArchitecture();
    }
    return arch;
  }

  protected static ICpuArchitecture arch = null;

  private Mips32CpuArchitecture() {
    // Takes a null string, 0 and false where Nios2CpuArchitecture passes "NIOS2_", a nonzero value
    // and true.
    super(DisplayName, MachineName, null, 0L, false);
  }

  @Override
  public ICpuInfo createCpuInfo(final SopcModule module) {
    // A new info object on each call. With an MMU, its constructor rewrites base addresses in the
    // module's master group.
    return new Mips32CpuInfo(module);
  }

  @Override
  public Set<SopcModule> getCpuModules(final SopcSystem sys) {
    return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys, this);
  }

}
