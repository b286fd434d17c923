package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.utils.Mips32CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.Nios2CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuArchitecture;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Builds the public.mk data set from the BSP's settings and software elements. Subclasses supply
 * the HAL flag filter and the parts that depend on the CPU architecture.
 */
public abstract class AbstractPublicMakefileImporter implements IPublicMakefileImporter {

   public static final String ALT_LOG_ENABLE = "-DALT_LOG_ENABLE"; //$NON-NLS-1$
   public static final String SopcSimulationEnabled="SOPC_SIMULATION_ENABLED";
   protected final IBsp bsp;

   public AbstractPublicMakefileImporter(IBsp bsp) {
      this.bsp = bsp;
   }

   /**
    * Determines if a generated BSP setting appears in the public.mk
    *
    * @param setting
    * @return if the setting should be included in the public.mk file
    */
   protected boolean bspSettingIsNeeded(SettingsDocument.Settings.Setting setting) {
      // A null destination file means the setting never goes to public.mk. Only the
      // public_mk_define and public_mk_variable destinations qualify.
      String destinationFile = setting.getDestinationFile();

      boolean destinationIsPublicMk = false;

      if (destinationFile != null) {
         if (destinationFile.equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_define))) {
            destinationIsPublicMk = true;
         }
         if (destinationFile.equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_variable))) {
            destinationIsPublicMk = true;
         }
      }

      return destinationIsPublicMk;
   }

   /**
    * Function to model the public.mk data
    */
   @Override
   public void importModel(PublicMakefileDataSet dataSet) {
      // Create the public.mk features from settings.xml
      for (SettingsDocument.Settings.Setting setting : bsp.getSettings()) {
         if (bspSettingIsNeeded(setting)) {
            String value = SettingUtils.getSettingValueString(setting);
            String displayName = setting.getSettingName();
            String description = setting.getDescription();
            String restrictions = setting.getRestrictions();
            if (restrictions != null) {
               // Restrictions are appended after a single space, so they become part of the same
               // variable description.
               description += " " + restrictions; //$NON-NLS-1$
            }
            dataSet.addVariable(displayName, value, description);
         }
      }
      // Driver and software package elements are added before any OS element, so their include
      // paths, flags and libraries come first in the data set.
      for (ISoftwarePackageElement swComponent : bsp.getSoftwareElementSupport().getDriverAndSoftwarePackageElements()) {
         dataSet.addIncludePaths(stripBSPsFromIncludePaths(swComponent.getIncludePaths()),
                 swComponent.getBspSubdirectory());
         dataSet.addAltCppflagsAdditions(filterHalCppFlags(swComponent));

         dataSet.addAltCflagsAdditions(swComponent.getAltCflagsAdditions());
         // Newlib compilation is an OR across all components: once any component asks for it, it
         // stays on. COMPILE_NEWLIB is emitted later from this flag.
         dataSet.setCompileNewlib(dataSet.isCompileNewlib() | swComponent.isCompileNewlib());
         for (SettingsDocument.Settings.Setting setting : swComponent.getSettings()) {
            dataSet.addSwSettingAssignment(setting);
         }
         dataSet.addSwPackageLibraries(stripBSPsFromIncludePaths(swComponent.getLibSourcePaths()),
                 swComponent.getBspSubdirectory());
      }

      // Elements whose extended BSP type equals their own name are held back for the next loop.
      for (IOsElement swComponent : bsp.getSoftwareElementSupport().getOsSoftwareElements()) {
         if (swComponent.getBspTypeExtended() != null) {
            if (swComponent.getBspTypeExtended().equalsIgnoreCase(swComponent.getName())) {
               continue;
            }
         }
         dataSet.addIncludePaths(stripBSPsFromIncludePaths(swComponent.getIncludePaths()),
                 swComponent.getBspSubdirectory());
         dataSet.addAltCppflagsAdditions(filterHalCppFlags(swComponent));

         dataSet.addSwPackageLibraries(stripBSPsFromIncludePaths(swComponent.getLibSourcePaths()),
                 swComponent.getBspSubdirectory());
      }

      // If there are any OsExtended this then go and override the default include and soruce files
      for (IOsElement swComponent : bsp.getSoftwareElementSupport().getOsSoftwareElements()) {
         // This pass handles the elements held back above, so their paths and flags are added
         // after those of the other OS elements.
         if (swComponent.getBspTypeExtended() != null) {
            if (!swComponent.getBspTypeExtended().equalsIgnoreCase(swComponent.getName())) {
               continue;
            }
         }
         dataSet.addIncludePaths(stripBSPsFromIncludePaths(swComponent.getIncludePaths()),
                 swComponent.getBspSubdirectory());
         dataSet.addAltCppflagsAdditions(filterHalCppFlags(swComponent));

         dataSet.addSwPackageLibraries(stripBSPsFromIncludePaths(swComponent.getLibSourcePaths()),
                 swComponent.getBspSubdirectory());
      }
      // This must run after the loops above, because it reads the Newlib flag they accumulate.
      importHwEnsembleSettings(dataSet);
      importBspType(dataSet);
   }

   protected abstract Set<String> filterHalCppFlags(IBaseSoftwareElement swElement);

   /**
    * Converts the passed in include path to not contain and BSP path
    * information.
    *
    * @param pathsToProcess path to process
    */
   private Set<String> stripBSPsFromIncludePaths(Set<String> pathsToProcess) {
      // A leading "<BSP TYPE>/" or "<BSP TYPE>\" prefix is removed from each path
      Set<String> processedIncludePaths = new LinkedHashSet<String>();
      Set<String> osNames = BspFactory.getAvailableBspTypes();
      for (String includePath : pathsToProcess) {
         for (String osName : osNames) {
            // Only the upper-case form of a BSP type is matched, followed by '/' or '\\', and the
            // first matching type wins. With a type "abc", "ABC/inc" becomes "inc" but "abc/inc"
            // is kept as is.
            if (includePath.startsWith(osName.toUpperCase() + '/') || includePath.startsWith(osName.toUpperCase() + '\\')) {
               includePath = includePath.substring(osName.length() + 1);
               break;
            }
         }
         // Insertion order is kept, and paths that become equal after stripping collapse into one
         // entry.
         processedIncludePaths.add(includePath);
      }
      return processedIncludePaths;
   }

   /**
    * Imports hardware ensemble settings
    *
    * @param dataSet data set to be populated
    */
   private void importHwEnsembleSettings(PublicMakefileDataSet dataSet) {
      String cpuName = bsp.getPhysicalCpuName();
      if (cpuName != null) {
         dataSet.addVariable("CPU_NAME", cpuName, "CPU Name"); //$NON-NLS-1$
      }

      String sopcSystemName = bsp.getSopcSystem().getName();
      if (sopcSystemName != null) {
         dataSet.addVariable("SOPC_NAME", sopcSystemName, "Design Name"); //$NON-NLS-1$
      }

      String fabricMode = bsp.getSopcSystem().getFabricMode();
      // The mode comparison ignores case. Any other mode, or none, adds no QSYS variable.
      if (fabricMode != null && fabricMode.equalsIgnoreCase("QSYS"))
         dataSet.addVariable("QSYS", "1", "Qsys generated design"); //$NON-NLS-1$

      importCpuSettings(bsp.getCpuModule(), dataSet);

      importHwFloatingPointCustomInstruction(bsp.getCpuModule(), dataSet);

      importSysIdSettings(dataSet);

      importSopcSimulationEnabled(dataSet);

      // This relies on the software element loops in importModel having already set the flag.
      if (dataSet.isCompileNewlib())
         dataSet.addVariable("COMPILE_NEWLIB", "1", "Compile Newlib");
   }

   protected abstract void importHwFloatingPointCustomInstruction(SopcModule cpuModule, PublicMakefileDataSet dataSet);

   /**
    * Imports BSP OS type as BSP_TYPE
    *
    * @param dataSet data set to be populated
    */
   private void importBspType(PublicMakefileDataSet dataSet) {
      dataSet.addVariable("BSP_TYPE", bsp.getOperatingSystem(), "Type identifier of the BSP library");

      IDriverElement cpuDriver = bsp.getSoftwareElementSupport().getDriver(bsp.getCpuModule().getName());
      String crt0SubDir = null;

      if (cpuDriver != null) {
         // There is no break, so if several assembly sources contain "crt0.s" in any case, the
         // last one wins.
         for (String asmSrc : cpuDriver.getAsmSourcePaths()) {
            if (asmSrc.toLowerCase().contains("crt0.s")) {
               crt0SubDir = asmSrc;
               // This turns the source path into an object path with forward slashes, e.g.
               // "src\\crt0.S" becomes "src/crt0.o".
               crt0SubDir = crt0SubDir.replace(".s", ".o");
               crt0SubDir = crt0SubDir.replace(".S", ".o");
               crt0SubDir = crt0SubDir.replace("\\", "/");
            }
         }
      }
      if (crt0SubDir == null) {
         LoggingModelUtils.logStatus(Level.SEVERE, "crt0.S source code not located in installed CPU module driver.");
      }

      dataSet.addVariable("BSP_CRT0", "$(ALT_LIBRARY_ROOT_DIR)/obj/" + crt0SubDir, "Path to the provided C language runtime initialization code.");

      dataSet.addVariable("BSP_SYS_LIB", bsp.getOperatingSystem() + "_bsp", "Name of BSP library as provided to linker using the \"-msys-lib\" flag or linker script GROUP command.");
   }

   /**
    * Imports CPU specific settings
    *
    * @param physicalCpu SopcModule core for which to import settings
    * @param dataSet data set to be populated
    */
   private void importCpuSettings(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
      // The checks run in this order. An architecture that matches none of the three adds no CPU
      // settings.
      if (bsp.getCpuArchitecture() instanceof Nios2CpuArchitecture) {
         importNios2Settings(physicalCpu, dataSet);
      } else if (bsp.getCpuArchitecture() instanceof Mips32CpuArchitecture) {
         importMips32Settings(physicalCpu, dataSet);
      } else if (bsp.getCpuArchitecture() instanceof NiosDpxCpuArchitecture) {
         importNios2DpxSettings(physicalCpu, dataSet);
      }
   }

   protected boolean isIgnoreSetting(String ignoreSettingName) {
      if (bsp != null) {
         SettingsDocument.Settings.Setting ignoreSetting = bsp.getSetting(ignoreSettingName);

         if (ignoreSetting != null) {
            // Only a Boolean TRUE value counts. A missing setting, a null bsp or any other value,
            // including a String, gives false.
            return SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.TRUE);
         }
      }
      return false;
   }

   /**
    * Imports NIOS2 specific settings
    *
    * @param physicalCpu SopcModule core for which to import settings
    * @param dataSet data set to be populated
    */
   protected void importNios2Settings(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
   }

   /**
    * Imports MIPS specific settings
    *
    * @param physicalCpu SopcModule core for which to import settings
    * @param dataSet data set to be populated
    */
   protected abstract void importMips32Settings(SopcModule physicalCpu, PublicMakefileDataSet dataSet);

   /**
    * Imports SysID specific settings
    *
    * @param dataSet data set to be populated
    */
   protected abstract void importSysIdSettings(PublicMakefileDataSet dataSet);

   /**
    * Imports SOPC Simulation Enabled specific settings
    *
    * @param dataSet data set to be populated
    */
   protected abstract void importSopcSimulationEnabled(PublicMakefileDataSet dataSet);

   /**
    * Imports NIOS2DPX specific settings
    *
    * @param physicalCpu SopcModule core for which to import settings
    * @param dataSet data set to be populated
    */
   protected abstract void importNios2DpxSettings(SopcModule physicalCpu, PublicMakefileDataSet dataSet);
}
