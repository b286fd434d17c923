/*
 * Adapts the base linker generator to the HAL. The import phase runs HalLinkerXImporter and the
 * export phase runs HalLinkerXExporter. When memory regions are added or deleted, the stack-region
 * choices are kept in step, and validate checks the linker layout. Derived regions and section
 * mappings are worked out by running a fresh HalLinkerXImporter over a deep copy of the data set
 * while logging is silenced. validate relies on those derived mappings to find and place .entry.
 * setBsp builds the defaults object that the import phase and the derived queries hand to every
 * importer, so it has to run before them.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXImporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.hal.IExtendedHalBsp;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The Linker X settings generate function for the hal
 *
 */
public class HalLinkerXGenerator extends AbstractLinkerXGenerator {
  /**
   * Element class name that init installs as this generator's name.
   */
  static public String LinkerXGeneratorElementClassName = "altera_hal_linkerx_generator";


  /**
   * Constructor for linker X generator
   */
  public HalLinkerXGenerator() {
    init();
  }


  /**
   * super.init runs first, so the base state is ready before the name is set and "hal" is added to
   * the supported operating systems.
   */
  public void init() {
    super.init();
    this.setName(LinkerXGeneratorElementClassName);

    this.supportedOperatingSystems.add("hal");

  }

  public void importPhase() {

    // The importer is assigned before delegating, so the base import phase works through the HAL
    // importer with the current bsp and defaults.
    this.importer = new HalLinkerXImporter(bsp, this.defaults);
    super.importPhase();

  }

  public void exportPhase(String generateDirectory) throws IOException {
    // A new exporter is built for each export from the elaborated data set as it is at that
    // moment.
    this.exporter = new HalLinkerXExporter(getElaboratedDataSet());
    super.exportPhase(generateDirectory);

  }

  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);

    // Only region additions and deletions change which regions a stack can be placed in, so only
    // they trigger the adjustment below.
    if (evt.getPropertyName().equals("MEMORY_REGION_ADDED")  || evt.getPropertyName().equals("MEMORY_REGION_DELETED")){
      // A memory region has been added or deleted
      List<String> memRegionRange = new ArrayList<String>();
      // "none" always heads the list of selectable names, followed by every current region name in
      // iteration order.
      memRegionRange.add("none");
      for (MemoryRegion region : this.getCurrentMemoryRegions()) {
        memRegionRange.add(region.getName());
      }
      String value = bsp.getSettingValueString("hal.linker.interrupt_stack_memory_region_name");;
      // getMemoryRegion can return null (validate checks for that), for example when the setting
      // holds "none" or names a region that was just deleted.
      MemoryRegion interruptStackAdjustedRegion = getMemoryRegion(value);

      value = bsp.getSettingValueString("hal.linker.exception_stack_memory_region_name");;
      MemoryRegion exceptionStackAdjustedRegion = getMemoryRegion(value);

      // Only extended HAL BSPs are asked to adjust their stack regions; other BSPs ignore the
      // event past this point.
      if (this.bsp instanceof IExtendedHalBsp) {
        ((IExtendedHalBsp)bsp).adjustStackRegions( exceptionStackAdjustedRegion,    interruptStackAdjustedRegion, memRegionRange);
      }

    }
  }

  /**
   * Validation fails if:
   * - section mapping .entry is not defined
   * - section mapping .entry is not associated with the reset device
   * - section mapping .entry does not start at the reset address
   * - section mapping .entry overlaps with the exceptions section
   * - a separate interrupt or exception stack is enabled with UC/OS-II
   * - a required section mapping is missing
   *
   * @param logger
   * @return  true if validate succeed, false otherwise.
   */
  @Override
  public boolean validate(IMessageLogger logger) {
    // Each failed check below ANDs false into this result instead of returning early, so every
    // problem in one run is logged.
    boolean isValid = super.validate(logger);
    Set<SectionMapping> derivedSections = Collections.emptySet();

    derivedSections = getDerivedSectionMappings();

    // The .entry check searches only the derived mappings, because the importer's resetModel
    // strips .entry and derivation adds it back. The set is empty when the data set has no section
    // mappings, and then all placement checks are skipped.
    if (derivedSections.size() != 0) {
        // do not validate if derived sections are empty
        SectionMapping entrySection = null;

        // Validate that there is .entry section
        for (SectionMapping section : derivedSections) {
            if (section.getSectionName().equals(".entry")) {
                entrySection = section;
                break;
            }
        }

        if (entrySection == null) {

            MessageUtils.errorF(logger, this, EMessageID.Other, MessageFormat.format(
                     Messages.SECTION_MISSING.toString(), ".entry"), (Object[])new String[]{});
            isValid &= false;

        }
        // Validate that there is .exceptions section
        SectionMapping exceptionsSection = null;
        for (SectionMapping section : derivedSections) {
            if (section.getSectionName().equals(".exceptions")) {
                exceptionsSection = section;
                break;
            }
        }
        // The .entry region must sit on the reset device, start at the reset address and span
        // exactly the reset length. For example, with reset at 0x1000 and a length of 0x20, a
        // region at 0x1000 with a span of 0x40 fails only the span check. A null reset device name
        // skips the device comparison.
        if (entrySection != null) {

            MemoryRegion entryRegion = getMemoryRegion(entrySection.getRegionName());

            if (entryRegion == null) {
                MessageUtils.errorF(logger, this, EMessageID.Other,
                        MessageFormat.format(Messages.SECTION_REGION_MISSING.toString(), ".entry" ), (Object[])new String[] {});
                isValid &= false;

            } else { // [entryRegion != null]
                long entryRegionBaseAddress = entryRegion.getBaseAddr();
                long entryRegionSpan = entryRegion.getLength();
                ICpuInfo cpuInfo =  bsp.getCpuInfo();
                String resetDeviceName = cpuInfo.getResetDeviceName();
                long resetVectorAddress = cpuInfo.getResetAddress();
                long halRequiredEntryRegionSize = cpuInfo.getResetLength();

                if (resetDeviceName == null || resetDeviceName.equals(
                        entryRegion.getDevice().getSlaveDesc())) {
                    if (resetVectorAddress == entryRegionBaseAddress) {
                        if (entryRegionSpan == halRequiredEntryRegionSize) {
                            //NOP
                        } else {
                            // reset region span is not correct
                            MessageUtils.errorF(logger, this, EMessageID.Other,
                                    MessageFormat.format(Messages.SECTION_ADDRESS_SPAN_ERROR.toString(),
                                            ".entry", entryRegion.getName(),   GeneratorUtils.convertToHexString(halRequiredEntryRegionSize)), (Object[])new String[] {});

                            isValid &= false;
                        }
                    } else {
                        // mismatch between region base address and reset address
                        MessageUtils.errorF(logger, this, EMessageID.Other,
                                MessageFormat.format(Messages.SECTION_START_ADDRESS_MISMATCH.toString(), ".entry",
                                        entryRegion.getName(),"reset", GeneratorUtils.convertToHexString(resetVectorAddress)), (Object[])new String[] {} );
                        isValid &= false;

                    }

                } else { // [!resetDeviceName.equals(entryRegion.getDevice().getSlaveDesc())]

                    // the reset memory region is not on the reset device
                    MessageUtils.errorF(logger, this, EMessageID.Other,
                            MessageFormat.format(Messages.SECTION_DEVICE_MISMATCH.toString(),
                                    ".entry", entryRegion.getDevice().getSlaveDesc(), resetDeviceName), (Object[])new String[] {});
                    isValid &= false;
                }
            }

        }

        // Overlap only matters when both regions are on the same device. For example, with .entry
        // based at 0x0 and a reset length of 0x20, an exceptions region at 0x10 is rejected, while
        // one at 0x20 passes.
        if (entrySection != null && exceptionsSection != null) {
            MemoryRegion entryRegion = getMemoryRegion(entrySection.getRegionName());
            MemoryRegion exceptionsRegion = getMemoryRegion(exceptionsSection.getRegionName());

            if (entryRegion != null && exceptionsRegion != null &&
                    entryRegion.getDevice().equals(exceptionsRegion.getDevice())) {
                ICpuInfo cpuInfo =  bsp.getCpuInfo();
                long entryBaseAddress = entryRegion.getBaseAddr();
                long exceptionBaseAddress = exceptionsRegion.getBaseAddr();
                long halRequiredEntryRegionSize = cpuInfo.getResetLength();

                if (exceptionBaseAddress <
                    (entryBaseAddress + halRequiredEntryRegionSize)) {

                    MessageUtils.errorF(logger, this, EMessageID.Other,
                            Messages.EXCEPTION_ADDRESS_VS_RESET_ADDRESS.toString(), (Object[])new String[] {});
                    isValid &= false;

                }

            }


        }
    }




    // Specific to UcOS
    // separate interrupt and exception stacks must be disabled if UcOS is selected
    if (this.bsp.getOperatingSystem().equals("ucosii")) {
        SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.linker.enable_interrupt_stack");
        if (setting != null) {
            String value= SettingUtils.getSettingValueString(setting);
            if (Boolean.valueOf(value.toLowerCase())) {
                // hal.linker.enable_interrupt_stack must be false if UCOS bsp selected
                MessageUtils.errorF(logger, this, EMessageID.Other,
                MessageFormat.format(Messages.OS_INTERRUPT_STACK_MISMATCH.toString(), "hal.linker.enable_interrupt_stack", bsp.getDisplayName()), (Object[])new String[] {});
                isValid &= false;
            }
        }
        setting = bsp.getSetting("hal.linker.enable_exception_stack");
        if (setting != null) {
            String value= SettingUtils.getSettingValueString(setting);
            if (Boolean.valueOf(value.toLowerCase())) {
                // hal.linker.enable_exception_stack must be false if UCOS bsp selected
                MessageUtils.errorF(logger, this, EMessageID.Other,
                MessageFormat.format(Messages.OS_INTERRUPT_STACK_MISMATCH.toString(), "hal.linker.enable_exception_stack", bsp.getDisplayName()), (Object[])new String[] {});
                isValid &= false;
            }
        }
    }


    // Check if the required section are presents.
    String [] requiredSectionNames = new String[] {".entry", ".exceptions", ".rodata", ".rwdata", ".text", ".bss", ".heap", ".stack"};

    List<SectionMapping> sectionMappings = getSectionMappings();
    SortedSet<SectionMapping> derivedSectionMappings = getDerivedSectionMappings();
    // The LinkedHashSet puts explicit mappings first, then derived ones, and drops any derived
    // mapping equal to an explicit one.
    Set<SectionMapping> allMappings = new LinkedHashSet<SectionMapping>();
    allMappings.addAll(sectionMappings); // add explicitly set mappings
    allMappings.addAll(derivedSectionMappings); // add derived mappings

    // gather section names
    List<String> sections = new ArrayList<String>();
    for (SectionMapping section  : allMappings) {
        sections.add(section.getSectionName());
    }
    List<String> requiredSectionList = new ArrayList<String>();
    requiredSectionList.addAll(Arrays.asList(requiredSectionNames));
    // Remove the section names existing
    requiredSectionList.removeAll(sections);
    // the remaining section does not exist.
    if (requiredSectionList.size() > 0) {
        MessageUtils.errorF(logger, this, EMessageID.Other,
                MessageFormat.format(Messages.MISSING_SECTION.toString(), requiredSectionList), (Object[])new String[] {});
        isValid &= false;
    }
    return isValid;
  }


  /**
   * Get List of memory regions that appear in the linking but where not
   * explicitly specified by the user
   * @return SortedSet of MemoryRegion that are derived
   */
  public SortedSet<MemoryRegion> getDerivedMemoryRegions() {
    // The field is replaced on every call, so it holds only the result of the latest query.
    derivedRegions = new TreeSet<MemoryRegion>();

    if (this.dataSet.getMemoryRegions().size() == 0) {
      return this.derivedRegions;
    }

    LoggingModelUtils.LoggingMode priorMode =  LoggingModelUtils.getLoggingMode();
    // Derivation can log SEVERE status messages, so logging is silenced while the copy is
    // elaborated.
    LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

    ILinkerXImporter derivedImporter = new HalLinkerXImporter(this.bsp, this.defaults);

    LinkerXDataSet elaboratedDataSet = new LinkerXDataSet();
    elaboratedDataSet.deepCopy(this.dataSet);
    // resetModel first strips the HAL stack regions, so deriveMemoryRegions rebuilds them from the
    // current settings, and the isDerived filter then picks out every region added by derivation.
    derivedImporter.resetModel(elaboratedDataSet);
    derivedImporter.deriveMemoryRegions(elaboratedDataSet);

    for (MemoryRegion region : elaboratedDataSet.getMemoryRegions()) {
      if (region.isDerived()) {
        derivedRegions.add(region);
      }
    }

    // The caller's logging mode is restored before returning.
    LoggingModelUtils.setLoggingMode(priorMode);

    return this.derivedRegions;
  }


  /**
   * Get List of section mappings that appear in the linking but where not
   * explicitly specified by the user
   * @return SortedSet of SectionMappings that are derived
   */
  public SortedSet<SectionMapping> getDerivedSectionMappings() {
    // Same pattern as getDerivedMemoryRegions, but for section mappings. It returns an empty set
    // when the data set has no section mappings.
    derivedSections = new TreeSet<SectionMapping>();

    if (this.dataSet.getSectionMappings().size() == 0) {
      return derivedSections;
    }

    LoggingModelUtils.LoggingMode priorMode =  LoggingModelUtils.getLoggingMode();
    LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

    ILinkerXImporter derivedImporter = new HalLinkerXImporter(this.bsp, this.defaults);

    LinkerXDataSet elaboratedDataSet = new LinkerXDataSet();
    elaboratedDataSet.deepCopy(this.dataSet);
    derivedImporter.resetModel(elaboratedDataSet);
    derivedImporter.deriveSectionMappings(elaboratedDataSet);

    for (SectionMapping section : elaboratedDataSet.getSectionMappings()) {
      if (section.isDerived()) {
        derivedSections.add(section);
      }
    }


    LoggingModelUtils.setLoggingMode(priorMode);

    return derivedSections;
  }

  /**
   * Add default regions to the current data set
   */
  public void addDefaultMemoryRegions() {
    // Every existing region is removed first, so afterwards the data set holds only the default
    // regions.
    deleteMemoryRegions();

    Set<MemoryRegion> regions = defaults.getDefaultRegions();
    for (MemoryRegion region: regions) {
      this.addMemoryRegion(region);
    }
  }


  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXGenerator#loadRegionsAndSections(com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings)
   */
  protected void loadRegionsAndSections(SettingsDocument.Settings settings) {
    // Both stack-region setting values are captured before the base load runs.
    String interruptStackAdjustedMemoryRegionSettingValue =
      bsp.getSettingValueString("hal.linker.interrupt_stack_memory_region_name");
    String exceptionStackAdjustedMemoryRegionSettingValue =
      bsp.getSettingValueString("hal.linker.exception_stack_memory_region_name");

    super.loadRegionsAndSections(settings);

    // Each captured value is written back only if a region of that name exists in the reloaded
    // data set. Otherwise the setting keeps whatever the base load left.
    if (dataSet.getMemoryRegion(interruptStackAdjustedMemoryRegionSettingValue) != null) {
      bsp.setSettingValueString("hal.linker.interrupt_stack_memory_region_name", interruptStackAdjustedMemoryRegionSettingValue);
    }
    if (dataSet.getMemoryRegion(exceptionStackAdjustedMemoryRegionSettingValue) != null) {
      bsp.setSettingValueString("hal.linker.exception_stack_memory_region_name", exceptionStackAdjustedMemoryRegionSettingValue);
    }

  }

  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXGenerator#setBsp(com.torrazo.embeddedsw.bsp.IBsp)
   */
  public void setBsp(IBsp bsp) {
    super.setBsp(bsp);

    // The defaults are rebuilt after super.setBsp, so they are built from the new bsp field.
    this.defaults = new HalLinkerXDefaults(this.bsp);
  }






}
