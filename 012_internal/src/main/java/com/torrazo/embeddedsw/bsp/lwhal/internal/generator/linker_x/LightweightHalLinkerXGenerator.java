/*
 * Generates the lightweight HAL linker script by supplying lwhal-specific defaults, an importer
 * and an exporter to the shared linker generator, and registers itself for the "lwhal" operating
 * system name. Call setBsp before any import, derivation or default-region call, because it
 * creates the defaults object those calls pass on. Derived regions and mappings are computed on a
 * deep copy of the data set. Validation checks that nine named sections are present and that a
 * threaded CPU's combined stacks fit the .stack region.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXImporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.swinfo.utils.IDpxCpuInfo;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Generator for the lightweight HAL linker.x file.
 *
 */
public class LightweightHalLinkerXGenerator extends AbstractLinkerXGenerator
{
  /**
   * Setting key for the per-thread stack size; the stack check multiplies its value by the CPU's
   * thread count.
   */
  public static final String LWHAL_THREAD_STACK_SIZE_SETTING =
          "lwhal.thread_stack_size";

  public static final long MIN_STACK_SIZE_FOR_PRINTF = 384L;

  /**
   * The element class name.
   */
  public static String LinkerXGeneratorElementClassName = 
          "altera_lwhal_linkerx_generator";

  /**
   * The constructor runs init, so the name and supported operating system are set before any
   * caller uses the object.
   */
  public LightweightHalLinkerXGenerator()
  {
    init();
  }

  /**
   * Initialize this class
   */
  @Override
  public void init()
  {
    super.init();

    setName(LinkerXGeneratorElementClassName);
    // LightweightHalBsp adds this generator when its operating system or base OS type equals
    // "lwhal", ignoring case.
    supportedOperatingSystems.add("lwhal");
  }


  @Override
  public void importPhase()
  {
    // The lwhal importer is set before delegating, so the inherited importer field already holds
    // it when the superclass import phase runs.
    importer = new LightweightHalLinkerXImporter(bsp, defaults);
    super.importPhase();
  }


  /**
   * @param generateDirectory directory to generate
   * @throws IOException
   */
  public void exportPhase(String generateDirectory) throws IOException
  {
    // The lwhal exporter is built from the elaborated data set before the superclass export phase
    // runs.
    exporter = new LightweightHalLinkerXExporter(getElaboratedDataSet());
    super.exportPhase(generateDirectory);
  }


  public void propertyChange(PropertyChangeEvent evt)
  {
    super.propertyChange(evt);
  }


  @Override
  public boolean validate(final IMessageLogger logger)
  {
      boolean isValid = super.validate(logger);

      // When both lists are empty, the linker script is not defined yet, so no section or stack
      // checks run and only the superclass result is returned.
      if ((dataSet.getSectionMappings().size() == 0) &&
             (dataSet.getMemoryRegions().size() == 0))
      {
          // The linker script has not yet been defined. So we can return immediately
          return isValid;
      }

      // Results are combined with AND, so a single failed check keeps isValid false for the rest
      // of validation.
      isValid &= isStackSectionSizeTooLarge();

      String[] requiredSectionNames =
      {
          ".break", ".exceptions", ".rodata", ".rwdata", ".text", ".bss", ".heap", ".stack", ".task_table"
      };

      List<SectionMapping> sectionMappings   = getSectionMappings();
      SortedSet<SectionMapping> derivedSectionMappings = getDerivedSectionMappings();

      // Merges user and derived mappings in insertion order; entries that are equal collapse into
      // one, and only their section names are used below.
      Set<SectionMapping> allMappings = new LinkedHashSet<SectionMapping>();
      allMappings.addAll(sectionMappings);
      allMappings.addAll(derivedSectionMappings);

      List<String> sections = new ArrayList<String>();
      for (SectionMapping section: allMappings)
      {
          sections.add(section.getSectionName());
      }

      List<String> requiredSectionList = new ArrayList<String>();
      requiredSectionList.addAll(Arrays.asList(requiredSectionNames));

      // Removing every name that is present leaves only the missing ones. For example, if only
      // .task_table is absent, the list is [.task_table] and one error naming it is logged.
      requiredSectionList.removeAll(sections);
      if (requiredSectionList.size() > 0)
      {
          MessageUtils.errorF(logger, this, EMessageID.Other,
              MessageFormat.format(Messages.MISSING_SECTION.toString(),
                      requiredSectionList));
          isValid &= false;
      }
      return isValid;
  }

  private boolean isStackSectionSizeTooLarge()
  {
      // Returns false only when a .stack region exists and is shorter than the stacks need; a CPU
      // whose info is not an IDpxCpuInfo always passes.
      boolean isValid = true;
      if (bsp != null && bsp.getCpuInfo() != null && (bsp.getCpuInfo() instanceof IDpxCpuInfo))
      {
          long numDpxThreads = ((IDpxCpuInfo)bsp.getCpuInfo()).getNumThreads();
              long threadStackSize;

          threadStackSize = bsp.getSettingValue(
                  LWHAL_THREAD_STACK_SIZE_SETTING, Long.class);

          // For example, 4 threads with a setting of 1024 need 4096, which fails against a .stack
          // region of length 2048, and all of these figures are logged.
          long requiredStackSize = (numDpxThreads * threadStackSize);

          SectionMapping stackSection = getSectionMapping(".stack");
          if (stackSection != null)
          {
              MemoryRegion stackRegion = getMemoryRegion(stackSection.getRegionName());
              if (stackRegion != null && requiredStackSize > stackRegion.getLength())
              {
                  isValid = false;
                  LoggingModelUtils.logError(Messages.STACK_SPAN_ERROR, ".stack",
                          stackRegion.getName(), stackRegion.getLength(), numDpxThreads,
                          LWHAL_THREAD_STACK_SIZE_SETTING, threadStackSize, requiredStackSize);
              }
          }
      }
      return isValid;
  }

  public SortedSet<MemoryRegion> getDerivedMemoryRegions()
  {
    SortedSet<MemoryRegion> derivedRegions    = new TreeSet<MemoryRegion>();

    // Turn off the logger while we are running derivations
    LoggingModelUtils.LoggingMode priorMode = LoggingModelUtils.getLoggingMode();
    LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

    // A fresh importer works on a deep copy, so resetting and deriving never change this
    // generator's own data set.
    ILinkerXImporter deriveImporter = new LightweightHalLinkerXImporter(bsp, defaults);

    LinkerXDataSet elaboratedDataSet = new LinkerXDataSet();
    elaboratedDataSet.deepCopy(dataSet);

    deriveImporter.resetModel(elaboratedDataSet);
    deriveImporter.deriveMemoryRegions(elaboratedDataSet);

    // Finally, collect up just the derived regions
    for (MemoryRegion region : elaboratedDataSet.getMemoryRegions())
    {
      // Only regions flagged as derived are kept; every other region in the copy is dropped.
      if (region.isDerived())
      {
        derivedRegions.add(region);
      }
    }

    // Re-enable the logging system.
    LoggingModelUtils.setLoggingMode(priorMode);

    return derivedRegions;
  }


  public SortedSet<SectionMapping> getDerivedSectionMappings()
  {
    SortedSet<SectionMapping> derivedSections = new TreeSet<SectionMapping>();

    // Turn off the logger while we are running derivations
    LoggingModelUtils.LoggingMode priorMode = LoggingModelUtils.getLoggingMode();
    LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

    // Uses the same copy-and-derive steps as for regions, but for section mappings; validate
    // counts these derived sections as present.
    ILinkerXImporter deriveImporter = new LightweightHalLinkerXImporter(bsp, defaults);

    LinkerXDataSet elaboratedDataSet = new LinkerXDataSet();
    elaboratedDataSet.deepCopy(dataSet);

    deriveImporter.resetModel(elaboratedDataSet);
    deriveImporter.deriveSectionMappings(elaboratedDataSet);

    // Finally, collect up just the derived sections
    for (SectionMapping section: elaboratedDataSet.getSectionMappings())
    {
      if (section.isDerived())
      {
        derivedSections.add(section);
      }
    }

    // Re-enable the logging system.
    LoggingModelUtils.setLoggingMode(priorMode);

    return derivedSections;
  }

  public void addDefaultMemoryRegions()
  {
    // Existing regions are deleted first, so afterwards only the default regions remain.
    deleteMemoryRegions();

    Set<MemoryRegion> regions = defaults.getDefaultRegions();

    for (MemoryRegion region : regions)
    {
      addMemoryRegion(region);
    }
  }

  /**
   * Attach a BSP to this generator
   *
   * @param bsp the BSP to attach
   */
  @Override
  public void setBsp(IBsp bsp)
  {
    super.setBsp(bsp);
    // Rebuilt on every attach from the bsp field the superclass has just set; the defaults read
    // the CPU's reset, exception and break vectors from it.
    defaults = new LightweightHalLinkerXDefaults(this.bsp);
  }

}
