/*
 * Writes the lightweight HAL linker script from a LinkerXDataSet by overriding two steps of the
 * shared exporter: the stack and heap symbol block, and the SECTIONS layout. .text, .exceptions,
 * .break and .task_table are written first, and only when each is mapped to a known region. Other
 * mappings follow, with .rodata, .rwdata and .bss moved to the end, and the superclass output
 * comes after them. The reordering changes the data set's own mapping list, so a later export
 * starts from the reordered list.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXExporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Date;
import java.util.List;

public class LightweightHalLinkerXExporter extends AbstractLinkerXExporter
{

  /**
    * Constructor
    *
    * @param dataSet the data set to export
    */
  public LightweightHalLinkerXExporter(LinkerXDataSet dataSet)
  {
    super(dataSet);
  }


  /**
   * Export the data set as linker script text.
   */
  @Override
  public String export(Date now, String cpuName, String sopcDesignName, String sopcDesignPath, String linkerXFileName, boolean enableAltLoad, boolean crt0CopyRodata, boolean crt0CopyRwdata, boolean crt0CopyExceptions)
  {

    return super.export(now, cpuName, sopcDesignName, sopcDesignPath, linkerXFileName, enableAltLoad, crt0CopyRodata, crt0CopyRwdata, crt0CopyExceptions);
  }

  protected void exportStackCalculations(List<String> out)
  {
    // Addresses are written as lowercase hex with no padding; for example, a stack start of 4096
    // becomes 0x1000.
    String stackStartAddrHex = "0x" + Long.toHexString(dataSet.getStackStartAddr());
    String heapLimitAddrHex  = "0x" + Long.toHexString(dataSet.getHeapLimitAddr());

    // Test mode writes only the two computed addresses as plain name = value lines, with no linker
    // comments or PROVIDE statements.
    if (testMode)
    {
      out.add("stackStartAddr = " + stackStartAddrHex);
      out.add("heapLimitAddr = " + heapLimitAddrHex);
    }
    else
    {
      out.add("");
      out.add("/* provide a pointer for the stack */");
      out.add("");
      out.add("/*");
      out.add(" * Don't override this, override the __alt_stack_* symbols instead.");
      out.add(" */");
      // The default stack pointer starts at this data end address. The stack limit and heap start
      // are given as symbols for the linker to resolve.
      out.add("__alt_data_end = " + stackStartAddrHex + ";");
      out.add("");
      out.add("/*");
      out.add(" * The next two symbols define the location of the default stack.  You can");
      out.add(" * override them to move the stack to a different memory.");
      out.add(" */");
      out.add("PROVIDE( __alt_stack_pointer = __alt_data_end );");
      out.add("PROVIDE( __alt_stack_limit   = __alt_stack_base );");
      out.add("");
      out.add("/*");
      out.add(" * This symbol controls where the start of the heap is.  If the stack is");
      out.add(" * contiguous with the heap then the stack will contract as memory is");
      out.add(" * allocated to the heap.");
      out.add(" * Override this symbol to put the heap in a different memory.");
      out.add(" */");
      // PROVIDE defines a symbol only when nothing else defines it, so a user's own definitions of
      // these heap and stack symbols take precedence.
      out.add("PROVIDE( __alt_heap_start    = end );");
      out.add("PROVIDE( __alt_heap_limit    = " + heapLimitAddrHex + " );");
    }
  }


  @Override
  protected void exportOutputSections(List<String> out, boolean enableAltLoad, boolean crt0CopyRodata, boolean crt0CopyRwdata, boolean crt0CopyExceptions)
  {
    // The blank separator line is written only outside test mode, so test output begins directly
    // with SECTIONS.
    if (!testMode)
    {
      out.add("");
    }

    out.add("SECTIONS");
    out.add("{");

    // Clears the text-region tracking held by the superclass before any section is written, so
    // this export does not inherit state from an earlier one.
    lastSectionLoadedIntoTextRegion       = null;
    aSectionHasBeenLoadedIntoTextRegion   = false;

    // Each fixed section is written only when it has a mapping and that mapping resolves to a
    // region; otherwise it is left out of the script without any message.
    if (dataSet.getSectionMapping(".text") != null)
    {
      MemoryRegion textRegion = dataSet.getMemoryRegionForSection(".text");
  
      if (textRegion != null)
      {
        exportOneOutputSection(out, ".text", getTextSectionInfo(), textRegion, enableAltLoad);
      }
    }

    if (dataSet.getSectionMapping(".exceptions") != null)
    {        
      MemoryRegion exceptionsRegion = dataSet.getMemoryRegionForSection(".exceptions");

      if (exceptionsRegion != null)
      {
        // Of the fixed sections, only .exceptions uses a copy flag: crt0CopyExceptions selects its
        // section info.
        exportOneOutputSection(out, ".exceptions", getExceptionSectionInfo(crt0CopyExceptions), exceptionsRegion, enableAltLoad);
      }
    }

    if  (dataSet.getSectionMapping(".break") != null)
    {
      MemoryRegion breakRegion = dataSet.getMemoryRegionForSection(".break");
  
      if (breakRegion != null)
      {
        exportOneOutputSection(out, ".break", getBreakSectionInfo(), breakRegion, enableAltLoad);
      }
    }

    if (dataSet.getSectionMapping(".task_table") != null)
    {
        MemoryRegion taskTableSection = dataSet.getMemoryRegionForSection(".task_table");

        if (taskTableSection != null)
        {
            exportOneOutputSection(out, ".task_table", getTaskTableSectionInfo(), taskTableSection, enableAltLoad);
        }
    }

    // Move .rodata, .rwdata, .bss, .heap and .stack to the end of the mappings, in that order
    adjustRequiredSectionOrdering();

    // Walks the mapping list as reordered above, so the remaining sections come out before the
    // moved data sections.
    for (SectionMapping sectionMapping : dataSet.getSectionMappings())
    {
      String sectionName = sectionMapping.getSectionName();
      MemoryRegion region = dataSet.getMemoryRegionForSection(sectionName);
      SectionInfo sectionInfo = null;

      // The four fixed sections were already written, so they are skipped here to avoid emitting
      // them twice. .heap and .stack are also skipped and get no output section from this loop.
      if (sectionName.equals(".text") || 
            sectionName.equals(".exceptions") || 
            sectionName.equals(".break") || 
            sectionName.equals(".task_table") || 
            sectionName.equals(".heap") || 
            sectionName.equals(".stack"))
      {
        continue;
      } 

      // Only .rodata and .rwdata use their crt0 copy flags. .bss gets fixed info, and any other
      // name, such as a user section .foo, gets default info built from its name.
      if (sectionName.equals(".rodata"))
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
        sectionInfo = getDefaultSectionInfo(sectionName);
      }

      exportOneOutputSection(out, sectionName, sectionInfo, region, enableAltLoad);
    }

    // The superclass output is added after this loop, so anything it appends follows the last
    // section written here.
    super.exportOutputSections(out, enableAltLoad, crt0CopyRodata, crt0CopyRwdata, crt0CopyExceptions);
  }

  /**
   * Re-adds the .rodata, .rwdata, .bss, .heap and .stack mappings so that they
   * come last and in this order.
   */
  protected void adjustRequiredSectionOrdering()
  {
      // The current mode is saved so it can be restored once the remove and add calls below have
      // run with logging silenced.
      LoggingModelUtils.LoggingMode loggingMode = LoggingModelUtils.getLoggingMode();
      LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

      // All five mappings are fetched first, which keeps a reference to each one so it can be
      // re-added after removal.
      SectionMapping rodataSectionMapping = dataSet.getSectionMapping(".rodata");
      SectionMapping rwdataSectionMapping = dataSet.getSectionMapping(".rwdata");
      SectionMapping bssSectionMapping    = dataSet.getSectionMapping(".bss");
      
      SectionMapping heapSectionMapping   = dataSet.getSectionMapping(".heap");
      SectionMapping stackSectionMapping  = dataSet.getSectionMapping(".stack");

      // remove any existing
      if(rodataSectionMapping != null)
      {
          // A mapping that does not exist is skipped in both the remove pass and the re-add pass,
          // so absent sections are never created.
          dataSet.removeSectionMapping(rodataSectionMapping);
      }

      if (rwdataSectionMapping != null)
      {
          dataSet.removeSectionMapping(rwdataSectionMapping);
      }

      if (bssSectionMapping != null)
      {
          dataSet.removeSectionMapping(bssSectionMapping);
      }

      if (heapSectionMapping != null)
      {
          dataSet.removeSectionMapping(heapSectionMapping);
      }
      
      if (stackSectionMapping != null)
      {
          dataSet.removeSectionMapping(stackSectionMapping);
      }

      // re-place them in proper order
      if(rodataSectionMapping != null)
      {
          // Re-adds the mappings in rodata, rwdata, bss, heap, stack order. For example, if
          // addSectionMapping appends, the list [.bss, .text, .rodata] becomes [.text, .rodata,
          // .bss].
          dataSet.addSectionMapping(rodataSectionMapping);
      }
      
      if (rwdataSectionMapping != null)
      {
          dataSet.addSectionMapping(rwdataSectionMapping);
      }

      if (bssSectionMapping != null)
      {
          dataSet.addSectionMapping(bssSectionMapping);
      }

      if(heapSectionMapping != null)
      {
          dataSet.addSectionMapping(heapSectionMapping);
      }

      if(stackSectionMapping != null)
      {
          dataSet.addSectionMapping(stackSectionMapping);
      }
      // Restores whatever logging mode the caller had, rather than forcing a fixed mode back on.
      LoggingModelUtils.setLoggingMode(loggingMode);
  }
}
