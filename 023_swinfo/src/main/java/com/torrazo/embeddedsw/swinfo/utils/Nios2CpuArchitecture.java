package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * A class to represent the Nios II architecture.
 */
public class Nios2CpuArchitecture extends AbstractCpuArchitecture {

  /**
   * The name used to describe the architecture.
   */
  public final static String DisplayName = "Nios II";

  /**
   * The alias used to describe this architecture where a more machine friendly
   * version of the name is required.
   */
  public final static String MachineName = "nios2";

  /**
   * Retrieve the singleton Nios II architecture.
   *
   * @return The singleton Nios II architecture.
   */
  public static ICpuArchitecture create() {
    // Built lazily on the first call; every later call returns the same instance.
    if (arch == null) {
      arch = new Nios2CpuArchitecture();
    }
    return arch;
  }

  protected static ICpuArchitecture arch = null;

  private Nios2CpuArchitecture() {
    // The fourth value equals NIOS_DPX_NOP_INSTRUCTION in NiosDpxCpuArchitecture. Unlike MIPS32
    // and DPX, a non-null string and true are passed.
    super(DisplayName, MachineName, "NIOS2_", 0x3a880100L,
            true);
  }

  @Override
  public ICpuInfo createCpuInfo(final SopcModule module) {
    // A new info object on each call. With an MMU, its constructor rewrites base addresses in the
    // module's master group.
    return new Nios2CpuInfo(module);
  }

  @Override
  public Set<SopcModule> getCpuModules(final SopcSystem sys) {
    return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys, this);
  }
}
