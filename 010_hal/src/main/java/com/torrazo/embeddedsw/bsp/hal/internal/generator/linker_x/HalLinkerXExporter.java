/*
 * Writes the SECTIONS part of a HAL linker script, and the stack and heap symbols that go with it,
 * from a LinkerXDataSet of section mappings and memory regions. exportOutputSections writes
 * .entry, then .fast_TLB_miss_exception when mapped, then .exceptions. It then reorders the six
 * required sections inside the data set and writes every remaining mapping in the data set's order
 * before calling the base class. exportStackCalculations turns the exception and interrupt stack
 * regions and the data set's stack and heap addresses into PROVIDE symbols. In test mode both
 * methods emit compact name = value output instead of full script text.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXExporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HalLinkerXExporter extends AbstractLinkerXExporter
{
  public HalLinkerXExporter(LinkerXDataSet dataSet)
  {
    super(dataSet);
  }

  @Override
  public String export(Date now,
                       String cpuName,
                       String sopcDesignName,
                       String sopcDesignPath,
                       String linkerXFileName,
                       boolean enableAltLoad,
                       boolean crt0CopyRodata,
                       boolean crt0CopyRwdata,
                       boolean crt0CopyExceptions)
  {
    return super.export(now, cpuName, sopcDesignName, sopcDesignPath, linkerXFileName, enableAltLoad, crt0CopyRodata, crt0CopyRwdata, crt0CopyExceptions);
  }

  /**
   * @return SectionInfo for the .entry section
   */
  private SectionInfo getEntrySectionInfo()
  {
    // KEEP stops the linker from discarding .entry input sections when nothing references them.
    SectionInfo sectionInfo = new SectionInfo();

    List<String> contents = sectionInfo.contents;
    contents.add("KEEP (*(.entry))");

    return sectionInfo;
  }

  @Override
  protected void exportOutputSections(List<String> out,
                                      boolean enableAltLoad,
                                      boolean crt0CopyRodata,
                                      boolean crt0CopyRwdata,
                                      boolean crt0CopyExceptions)
  {
    // Test mode leaves out the leading blank line, so the output starts directly with SECTIONS.
    if (!this.testMode)
    {
      out.add("");
    }
    out.add("SECTIONS");
    out.add("{");
    // These inherited fields track the last section placed in the text region. They are cleared
    // here so each export starts with no section recorded.
    this.lastSectionLoadedIntoTextRegion = null;
    this.aSectionHasBeenLoadedIntoTextRegion = false;

    out.add("");
    out.add("    /*");
    out.add("     * Output sections associated with reset and exceptions (they have to be first)");
    out.add("     */");
    // .entry is written unconditionally and before any other section, so it always heads the
    // SECTIONS block.
    exportOneOutputSection(out, HalLinkerXConstants.EntrySectionName, getEntrySectionInfo(), this.dataSet.getMemoryRegionForSection(HalLinkerXConstants.EntrySectionName), enableAltLoad);

    // .fast_TLB_miss_exception
    if (this.dataSet.getSectionMapping(HalLinkerXConstants.FastTlbMissExcSectionName) != null)
    {
      // This section is written only when the data set maps it, and it sits between .entry and
      // .exceptions.
      exportOneOutputSection(out, HalLinkerXConstants.FastTlbMissExcSectionName, getFastTlbMissExceptionSectionInfo(), 
                             this.dataSet.getMemoryRegionForSection(HalLinkerXConstants.FastTlbMissExcSectionName), 
                             enableAltLoad);
    }

    // .exceptions
    exportOneOutputSection(out, ".exceptions", getExceptionSectionInfo(crt0CopyExceptions), this.dataSet.getMemoryRegionForSection(".exceptions"), enableAltLoad);

    // now adjust ordering so that .text, .rodata, .rwdata, .bss, .heap, .stack appear in that order
    adjustRequiredSectionOrdering();

    // The reordering must happen before this iterator is created. The loop writes mappings in the
    // order getSectionMappings returns them, after the six required sections were removed and
    // added back.
    Iterator<SectionMapping> it = this.dataSet.getSectionMappings().iterator();
    while (it.hasNext())
    {
      SectionMapping sectionMapping = it.next();
      String sectionName = sectionMapping.getSectionName();
      MemoryRegion region = this.dataSet.getMemoryRegionForSection(sectionName);
      SectionInfo sectionInfo = null;

      // .entry, .fast_TLB_miss_exception and .exceptions were already written above, so skipping
      // them avoids duplicates. .heap and .stack get no output section from this loop at all.
      if (sectionName.equals(HalLinkerXConstants.EntrySectionName) ||
          sectionName.equals(HalLinkerXConstants.FastTlbMissExcSectionName) ||
          sectionName.equals(".exceptions") ||
          sectionName.equals(".heap") ||
          sectionName.equals(".stack"))
      {
        // These sections are not exported here
        ;
      }
      else
      {
        // Known sections get their own SectionInfo. The .rodata and .rwdata builders also receive
        // their crt0 copy flag, so those flags change only those two sections here.
        if (sectionName.equals(".text"))
        {
          sectionInfo = getTextSectionInfo();
        }
        else if (sectionName.equals(".rodata"))
        {
          sectionInfo = getRodataSectionInfo(crt0CopyRodata);
        }
        else if (sectionName.equals(".rwdata"))
        {
          sectionInfo = getRwdataSectionInfo(crt0CopyRwdata);
        }
        else if (sectionName.equals(".bss"))
        {
          sectionInfo = getBssSectionInfo();
        }
        else
        {
          // Any other mapped section falls back to default contents built from its name.
          sectionInfo = getDefaultSectionInfo(sectionName);
        }
        exportOneOutputSection(out, sectionName, sectionInfo, region, enableAltLoad);
      }
    }

    // The base implementation runs last, after every section above has been added to out.
    super.exportOutputSections(out, enableAltLoad, crt0CopyRodata, crt0CopyRwdata, crt0CopyExceptions);
  }

  /**
   * @return SectionInfo for the .fast_TLB_miss_exception section
   */
  protected SectionInfo getFastTlbMissExceptionSectionInfo()
  {
    SectionInfo sectionInfo = new SectionInfo();

    List<String> contents = sectionInfo.contents;
    // Kept for the same reason as .entry, so these input sections are not discarded when nothing
    // references them.
    contents.add("KEEP (*(.fast_TLB_miss_exception))");

    return sectionInfo;
  }

  protected void exportStackCalculations(List<String> out)
  {
    // Each separate stack is described by a region. The region's base is the stack limit, and its
    // end, rounded down to a multiple of 4, is the initial stack pointer. A missing region leaves
    // both strings null and suppresses that stack's symbols.
    MemoryRegion exceptionStackRegion = this.dataSet.getMemoryRegion(HalLinkerXConstants.ExceptionStackRegionName);
    String exceptionStackStartAddrHex = null;
    String exceptionStackLimitAddrHex = null;
    if (exceptionStackRegion != null)
    {
      long limit = exceptionStackRegion.getBaseAddr();
      // For example, base 0x1000 and length 0x403 give a start of 0x1403, which the mask below
      // lowers to 0x1400, while the limit stays 0x1000.
      long start = limit + exceptionStackRegion.getLength();

      // align the stack start down to a 4-byte boundary
      start &= ~3L;
      exceptionStackLimitAddrHex = "0x" + Long.toHexString(limit);
      exceptionStackStartAddrHex = "0x" + Long.toHexString(start);
    }
    MemoryRegion interruptStackRegion = this.dataSet.getMemoryRegion(HalLinkerXConstants.InterruptStackRegionName);
    String interruptStackStartAddrHex = null;
    String interruptStackLimitAddrHex = null;
    if (interruptStackRegion != null)
    {
      // This is the same calculation as for the exception stack, applied to the interrupt_stack
      // region.
      long limit = interruptStackRegion.getBaseAddr();
      long start = limit + interruptStackRegion.getLength();

      // align the stack start down to a 4-byte boundary
      start &= ~3L;
      interruptStackLimitAddrHex = "0x" + Long.toHexString(limit);
      interruptStackStartAddrHex = "0x" + Long.toHexString(start);
    }

    // The main stack start and heap limit are always emitted, taken directly from the data set
    // without alignment.
    String stackStartAddrHex = "0x" + Long.toHexString(this.dataSet.getStackStartAddr());
    String heapLimitAddrHex  = "0x" + Long.toHexString(this.dataSet.getHeapLimitAddr());

    // Test mode writes plain name = value lines without PROVIDE or semicolons. The separate stacks
    // are listed only when their regions exist.
    if (this.testMode)
    {
      out.add("stackStartAddr = " + stackStartAddrHex);
      out.add("heapLimitAddr = " + heapLimitAddrHex);

      if (exceptionStackRegion != null)
      {
        out.add("exceptionStackLimitAddr = " + exceptionStackLimitAddrHex);
        out.add("exceptionStackStartAddr = " + exceptionStackStartAddrHex);
      }
      if (interruptStackRegion != null)
      {
        out.add("interruptStackLimitAddr = " + interruptStackLimitAddrHex);
        out.add("interruptStackStartAddr = " + interruptStackStartAddrHex);
      }
    }
    else
    {
      out.add("");
      out.add("/* provide a pointer for the stack */");
      out.add("");
      out.add("/*");
      out.add(" * Don't override this, override the __alt_stack_* symbols instead.");
      out.add(" */");
      // __alt_data_end is assigned directly, while the symbols below use PROVIDE, which defines a
      // symbol only if nothing else defines it. That is why overriding is done through the
      // __alt_stack_* names.
      out.add("__alt_data_end = " + stackStartAddrHex + ";");
      out.add("");
      out.add("/*");
      out.add(" * The next two symbols define the location of the default stack.  You can");
      out.add(" * override them to move the stack to a different memory.");
      out.add(" */");
      out.add("PROVIDE( __alt_stack_pointer = __alt_data_end );");
      out.add("PROVIDE( __alt_stack_limit   = __alt_stack_base );");

      if (exceptionStackRegion != null)
      {
        out.add("");
        out.add("/*");
        out.add(" * These symbols define the location of the separate exception stack.");
        out.add(" */");
        out.add("PROVIDE( __alt_exception_stack_pointer = " + exceptionStackStartAddrHex + " );");
        out.add("PROVIDE( __alt_exception_stack_limit   = " + exceptionStackLimitAddrHex + " );");
      }
      if (interruptStackRegion != null)
      {
        out.add("");
        out.add("/*");
        out.add(" * These symbols define the location of the separate interrupt stack.");
        out.add(" */");
        out.add("PROVIDE( __alt_interrupt_stack_pointer = " + interruptStackStartAddrHex + " );");
        out.add("PROVIDE( __alt_interrupt_stack_limit   = " + interruptStackLimitAddrHex + " );");
      }

      out.add("");
      out.add("/*");
      out.add(" * This symbol controls where the start of the heap is.  If the stack is");
      out.add(" * contiguous with the heap then the stack will contract as memory is");
      out.add(" * allocated to the heap.");
      out.add(" * Override this symbol to put the heap in a different memory.");
      out.add(" */");
      // The heap starts at the symbol end and is bounded by the data set's heap limit. Both stay
      // overridable because they are set with PROVIDE.
      out.add("PROVIDE( __alt_heap_start    = end );");
      out.add("PROVIDE( __alt_heap_limit    = " + heapLimitAddrHex + " );");
    }
  }

  /**
   * Adjusts the output section ordering to satisfy the following requirements:
   *  1) .text must occur first
   *  2) .rodata must occur second
   *  3) .rwdata must occur third
   *  4) .bss must occur fourth
   *  5) .heap must occur fifth
   *  6) .stack must occur sixth
   *  
   *  It is important to note that other sections can be ordered anywhere in relation
   *  to the 6 required sections mentioned above.
   */
  protected void adjustRequiredSectionOrdering()
  {
    // First, remove all section mappings for the required sections.  Then add 
    // back those sections that have a section mapping in the order required.
    // This assumes that all other section mappings will already exist in the 
    // correct order.
    LoggingModelUtils.LoggingMode loggingMode = LoggingModelUtils.getLoggingMode();
    // Logging is silenced while the mappings are removed and re-added, and the mode saved just
    // above is restored at the end.
    LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

    // All six mappings are fetched before any removal, so each object is kept for re-adding. A
    // null lookup means that section is absent, and it is skipped in both passes.
    SectionMapping textSectionMapping = this.dataSet.getSectionMapping(".text");
    SectionMapping rodataSectionMapping = this.dataSet.getSectionMapping(".rodata");
    SectionMapping rwdataSectionMapping = this.dataSet.getSectionMapping(".rwdata");
    SectionMapping bssSectionMapping = this.dataSet.getSectionMapping(".bss");
    SectionMapping heapSectionMapping = this.dataSet.getSectionMapping(".heap");
    SectionMapping stackSectionMapping = this.dataSet.getSectionMapping(".stack");
    
    // now remove them, leaving any other section mappings in the dataSet.
    if (textSectionMapping != null)
    {
      this.dataSet.removeSectionMapping(textSectionMapping);
    }
    if (rodataSectionMapping != null)
    {
      this.dataSet.removeSectionMapping(rodataSectionMapping);
    }
    if (rwdataSectionMapping != null)
    {
      this.dataSet.removeSectionMapping(rwdataSectionMapping);
    }
    if (bssSectionMapping != null)
    {
      this.dataSet.removeSectionMapping(bssSectionMapping);
    }
    if (heapSectionMapping != null)
    {
      this.dataSet.removeSectionMapping(heapSectionMapping);
    }
    if (stackSectionMapping != null)
    {
      this.dataSet.removeSectionMapping(stackSectionMapping);
    }

    // now add back any sections in the required order.
    if (textSectionMapping != null)
    {
      // Re-adding in this sequence gives the six sections their required relative order, while
      // mappings that were never removed stay in place.
      this.dataSet.addSectionMapping(textSectionMapping);
    }
    if (rodataSectionMapping != null)
    {
      this.dataSet.addSectionMapping(rodataSectionMapping);
    }
    if (rwdataSectionMapping != null)
    {
      this.dataSet.addSectionMapping(rwdataSectionMapping);
    }
    if (bssSectionMapping != null)
    {
      this.dataSet.addSectionMapping(bssSectionMapping);
    }
    if (heapSectionMapping != null)
    {
      this.dataSet.addSectionMapping(heapSectionMapping);
    }
    if (stackSectionMapping != null)
    {
      this.dataSet.addSectionMapping(stackSectionMapping);
    }

    LoggingModelUtils.setLoggingMode(loggingMode);
  }
}
