package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Set;

/**
 * Define a Nios II DPX cpu.
 * 
 */
public class NiosDpxCpuArchitecture extends AbstractCpuArchitecture {

  /**
   * Known hard-coded nop instruction.
   */
  private static final long NIOS_DPX_NOP_INSTRUCTION = 0x3a880100L;

  /**
   * The name used to describe the architecture.
   */
  public final static String DisplayName = "Nios II DPX";

  /**
   * The alias used to describe this architecture where a more machine friendly
   * version of the name is required.
   */
  public final static String MachineName = "nios2dpx";

  /**
   * Retrieve the singleton Nios DPX II architecture.
   * 
   * @return The singleton Nios DPX II architecture.
   */
  public static ICpuArchitecture create() {
    // Built lazily on the first call; every later call returns the same instance.
    if (arch == null) {
      arch = new NiosDpxCpuArchitecture();
    }
    return arch;
  }

  protected static ICpuArchitecture arch = null;

  private NiosDpxCpuArchitecture() {
    // Passes the same fourth value as Nios2CpuArchitecture, but a null string and false, like
    // MIPS32.
    super(DisplayName, MachineName, null, NIOS_DPX_NOP_INSTRUCTION, false);
  }
  
  @Override
  public ICpuInfo createCpuInfo(SopcModule module) {
    // A new info object on each call, built from this module's configuration.
    return new NiosDpxCpuInfo(module);
  }

  @Override
  public Set<SopcModule> getCpuModules(final SopcSystem sys) {
    return CpuArchitectureUtils.getAllCpuModulesByCpuArchitecture(sys, this);
  }
}
