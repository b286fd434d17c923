package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.AnsiCCommentor;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.utilities.AltString;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Builds a GNU ld linker script as a list of lines and joins them at the end.
 * Architecture-specific subclasses supply the stack and heap calculations. Subclasses may also use
 * the section builders to add output sections.
 */
public abstract class AbstractLinkerXExporter implements ILinkerXExporter
{
   /**
    * Placed after a section's closing brace to assign the section to a MEMORY region, giving for
    * example "    } > onchip_ram".
    */
   private static final String SECTION_REGION_NAME_SYNTAX = " > ";

   /**
    * These two markers are only used as set entries. They report whether a per-device section
    * already defined the heap end symbols or the stack base symbol, so the fallback definitions
    * are emitted only when no section did.
    */
   private static final String ADDED_END_SYMBOLS = "addedEndSymbols";
   private static final String ADDED_STACK_BASE_SYMBOL = "addedStackBaseSymbol";

   protected static final String LinkerXFileDescription = "Linker script";

   /**
    * These fragments are concatenated into address expressions. For example, AT chained after
    * .rodata produces " AT ( LOADADDR (.rodata) + SIZEOF (.rodata) )".
    */
   public static final String VmaPrefix = " ";
   public static final String LmaSuffix = " )";
   public static final String LmaPrefix = " AT ( ";
   public static final String SizeofSuffix = ")";
   public static final String SizeofPrefix = "+ SIZEOF (";
   public static final String VirtualAddrSuffix = ")";
   public static final String VirtualAddrPrefix = "ADDR(";
   public static final String LoadAddrSuffix = ") ";
   public static final String LoadAddrPrefix = "LOADADDR (";

   // The indicators for determining if the settings requested for a section produce
   // expected results. These are produced from ExportLinkerX when test mode is set
   // and compared to expected results set by test mode unit tests.
   public static final String EndSymbolsTestMode = "end symbols";
   public static final String StackBaseSymbolTestMode = "stack base symbol";
   public static final String SectionPrefixTestMode = "section = ";
   public static final String RegionPrefixTestMode = "region = ";

   public static final String VmaPrefixTestMode = "vma = ";
   public static final String LmaPrefixTestMode = "lma = ";
   public static final String FillPrefixTestMode = "fill = ";

   public static final String StackStartAddrPrefixTestMode = "stackStartAddr = ";
   public static final String HeapLimitAddrPrefixTestMode = "heapLimitAddr = ";
   public static final String ExceptionStackLimitAddrPrefixTestMode = "exceptionStackLimitAddr = ";
   public static final String ExceptionStackStartAddrPrefixTestMode = "exceptionStackStartAddr = ";
   public static final String InterruptStackLimitAddrPrefixTestMode = "interruptStackLimitAddr = ";
   public static final String InterruptStackStartAddrPrefixTestMode = "interruptStackStartAddr = ";

   public static final String Indent = "    ";

   // Holds the information about each section so that it can be output at the end.
   public static class SectionInfo {
      /** complete content of the section output area */
      public List<String> contents = new LinkedList<String>();
      /** special tasks after output done, such as maybe copy this section to memory */
      List<String> footer = new LinkedList<String>();
      /** table of key-value pairs expected for test mode unit tests */
      public List<String> testModeOutput = new LinkedList<String>();
      /** fill instruction, maybe null */
      public String fill;
      /** whether or not to set the AT keyword */
      boolean loadSectionIntoTextRegion = false;
   }

   public static final String OutputSectionTableName = "SECTIONS";

   public static final String MemoryDeviceVarBlockName = "/* Define symbols for each memory base-address */";

   public static final String LengthPrefix = ", LENGTH = ";
   /**
    * The prefix already carries "0x", so the base address is appended as bare lowercase hex from
    * Long.toHexString. A region at 32768 with length 4096 becomes "    onchip : ORIGIN = 0x8000,
    * LENGTH = 4096".
    */
   public static final String OriginPrefix = " : ORIGIN = 0x";
   public static final String MemoryRegionTableName = "MEMORY";

   public static final String HeapSectionSizeExprAbsSuffix = " - ABSOLUTE(.)";

   public static final String MemVarEndSuffix = "_end";
   public static final String MemVarPrefix    = "__alt_mem_";

   protected final LinkerXDataSet dataSet;

   /** Section name of the lastly processed section that was loaded into the text memory region */
   protected String lastSectionLoadedIntoTextRegion = null;

   /** True if any section was loaded into the text memory region */
   protected boolean aSectionHasBeenLoadedIntoTextRegion = false;

   /** True if generate the verbose key-value pair that allows testing to be done */
   protected boolean testMode;

   /**
    * Enable the verbose test mode where key-value pairs are collected and the output line
    * is omitted
    */
   @Override
   public void enableTestMode() {
      this.testMode = true;
   }

   /**
    * The two text-region tracking fields start unset and change on every exportOneOutputSection
    * call. export does not reset them, so a second export on the same instance continues the load
    * chain from the previous run.
    */
   public AbstractLinkerXExporter(LinkerXDataSet dataSet)
   {
      this.dataSet = dataSet;
   }

   /**
    * The order is fixed. MEMORY regions and device base symbols come first, then the preamble,
    * then the output sections, and the stack calculations come last. In test mode the header and
    * preamble are dropped, so only the key-value lines and the symbols remain.
    */
   @Override
   public String export(Date now, String cpuName, String sopcDesignName,
                        String sopcDesignPath, String linkerXFileName, boolean enableAltLoad,
                        boolean crt0CopyRodata, boolean crt0CopyRwdata, boolean crt0CopyExceptions) {
	  List<String> out = new LinkedList<String>();

	  if (! testMode) {
		  GeneratorUtils.genHeader(out, new AnsiCCommentor(), linkerXFileName, LinkerXFileDescription, now,
								   cpuName, sopcDesignName, sopcDesignPath);
	  }

      // Memory region declarations
      exportMemoryRegions(out);

      // Memory device base virtual memory address equ
      exportMemoryDevices(out);

      if (! testMode) {
    	  exportStuffBeforeOutputSections(out, enableAltLoad);
      }

      // Per-memory device section mappings
      exportOutputSections(out, enableAltLoad, crt0CopyRodata, crt0CopyRwdata, crt0CopyExceptions);

      // Stack & heap calculations
      exportStackCalculations(out);

      return GeneratorUtils.stringListToString(out);
   }

   /**
    * Populate <code>out</code> with the LX "MEMORY" block which defines the MEMORY region names
    * and sizes.
    * @param out the String list to append strings to
    */
   private void exportMemoryRegions(List<String> out) {
	  // Blank separator after the header. It is skipped in test mode so the test output holds only
	  // the checked lines.
	  if (!testMode) out.add("");

      out.add(MemoryRegionTableName);
      out.add("{");

      for (MemoryRegion memoryRegion : dataSet.getMemoryRegions())
      {
         long memoryRegionBaseAddr = memoryRegion.getBaseAddr();
         // Regions are listed in the order the data set returns them. Each region name is used
         // verbatim, so it must be a valid linker region name.
         out.add(Indent + memoryRegion.getName() + OriginPrefix +
                               Long.toHexString(memoryRegionBaseAddr) + LengthPrefix +
                               memoryRegion.getLength());
      }

      out.add("}");
   }

   /**
    * Populate <code>out</code> with LX symbols which define the base virtual memory
    * addresses of each memory device.
    *
    * @param out the String list to append strings to
    */
   private void exportMemoryDevices(List<String> out) {
	  if (! testMode) {
		  out.add("");
		  out.add(MemoryDeviceVarBlockName);
      }

      for (IMemoryDevice memoryDevice : dataSet.getMemoryDevices())
      {
         // The slave descriptor becomes part of the symbol name unchanged. A device "onchip_ram"
         // at 0x8000 gives "__alt_mem_onchip_ram = 0x8000;".
         out.add(MemVarPrefix + memoryDevice.getSlaveDesc() + " = 0x" + Long.toHexString(memoryDevice.getBaseAddr()) + ";");
      }
   }

   private void exportStuffBeforeOutputSections(List<String> out, boolean enableAltLoad) {
      out.add("");

      // CPU specific output format
      if ((this.dataSet.getCpuInfo() != null) &&
    	  (this.dataSet.getCpuInfo().getLinkerOutputFormat() != null)) {
          // OUTPUT_FORMAT takes the default, big-endian and little-endian BFD names. Passing the
          // same format three times means an endianness switch on the linker command line does not
          // change the output format.
          String format = this.dataSet.getCpuInfo().getLinkerOutputFormat();
          out.add("OUTPUT_FORMAT( \"" + format + "\",");
          out.add("               \"" + format + "\",");
          out.add("               \"" + format + "\" )");
      }

      // CPU architecture
      if ((this.dataSet.getCpuArchitecture() != null) &&
          (this.dataSet.getCpuArchitecture().getLinkerOutputArch() != null)) {
          out.add("OUTPUT_ARCH( " + this.dataSet.getCpuArchitecture().getLinkerOutputArch() + " )");
      }

      // If there are libraries to be added, add them
      if ((this.dataSet.getGroupCommand() != null) &&
    	  (! this.dataSet.getGroupCommand().equals(""))) {
          // This is emitted only for a non-null, non-empty group command. An empty GROUP() is
          // never written.
          out.add("GROUP( " + dataSet.getGroupCommand() + " )");
      }

      // The entry point is the symbol _start, which the startup code must define.
      out.add("ENTRY( _start )");

      out.add("");
      out.add("/*");
      if (enableAltLoad) {
         out.add(" * The alt_load() facility is enabled. This typically happens when there isn't");
         out.add(" * an external bootloader (e.g. flash bootloader).");
         out.add(" * The LMA (aka physical address) of each loaded section is");
         out.add(" * set to the .text memory device.");
         out.add(" * The HAL alt_load() routine called from crt0 copies sections from");
         out.add(" * the .text memory to RAM as needed.");
      } else {
         out.add(" * The alt_load() facility is disabled. This typically happens when an");
         out.add(" * external bootloader is provided or the application runs in place.");
         out.add(" * The LMA (aka physical address) of each section defaults to its VMA.");
      }
      out.add(" */");
   }

   protected void exportOutputSections(List<String> out, boolean enableAltLoad, boolean crt0CopyRodata,
           boolean crt0CopyRwdata, boolean crt0CopyExceptions ) {
      if (! testMode) {
    	  out.add("");

          out.add(Indent + "/*");
          out.add(Indent + " *");
          out.add(Indent + " * One output section mapped to the associated memory device for each of");
          out.add(Indent + " * the available memory devices. These are not used by default, but can");
          out.add(Indent + " * be used by user applications by using the .section directive.");
          out.add(Indent + " *");
          out.add(Indent + " * The output section used for the heap is treated in a special way,");
          out.add(Indent + " * i.e. the symbols \"end\" and \"_end\" are added to point to the heap start.");
          out.add(Indent + " *");
          if (enableAltLoad) {
         	 out.add(Indent + " * Because alt_load() is enabled, these sections have");
         	 out.add(Indent + " * their LMA set to be loaded into the .text memory region.");
         	 out.add(Indent + " * However, the alt_load() code will NOT automatically copy");
         	 out.add(Indent + " * these sections into their mapped memory region.");
         	 out.add(Indent + " *");
          }
          out.add(Indent + " */");
      }

      // This set gathers markers across all devices. A single device whose region holds the heap
      // or stack is enough to suppress the matching fallback block below.
      Set<String> addedSymbols = new HashSet<String>();

      // Export one output section per device
      for (IMemoryDevice device : dataSet.getMemoryDevices())
      {
         // get section that maps to the memory region this device is on
         MemoryRegion sectionMappedRegion = dataSet.getMemoryRegion(device.getSlaveDesc());

         // A device with no MEMORY region of the same name gets no output section at all.
         if (sectionMappedRegion == null) continue;

         // output section is always prefixed by a period
         String sectionName = "." + sectionMappedRegion.getName();

         SectionInfo sectionInfo = new SectionInfo();

         // Fill in the section info and collect the symbols it added
         Set<String> symbols = getPerDeviceSectionInfo(sectionMappedRegion, enableAltLoad, sectionInfo);
         // Only these two markers are propagated. Any other entry a section reports is ignored.
         if (symbols.contains(ADDED_END_SYMBOLS)) addedSymbols.add(ADDED_END_SYMBOLS);
         if (symbols.contains(ADDED_STACK_BASE_SYMBOL)) addedSymbols.add(ADDED_STACK_BASE_SYMBOL);

         // Output the completed section
         exportOneOutputSection(out, sectionName, sectionInfo, sectionMappedRegion, enableAltLoad);
      }

      // Heap symbols should be added if the heap section didn't exist
      if (! addedSymbols.contains(ADDED_END_SYMBOLS)) {
         if (! testMode) {
			 out.add("");
			 out.add(Indent + "/*");
			 out.add(Indent + " *");
			 out.add(Indent + " * The heap will start at the end of the .bss section");
			 out.add(Indent + " *");
			 out.add(Indent + " */");
         }
         // The fallback heap start is __bss_end, so a .bss section built by getBssSectionInfo must
         // exist for these to resolve. Each name gets both a PROVIDE and a plain assignment, and
         // the plain assignment defines it even when nothing references it.
         out.add(Indent + "PROVIDE( _end = __bss_end );");
         out.add(Indent + "_end = __bss_end;");
         out.add(Indent + "PROVIDE( end = __bss_end );");
         out.add(Indent + "end = __bss_end;");
      }

      // The __alt_stack_base symbol map to the stack pointer start (so that the stack can grow downward)
      if (! addedSymbols.contains(ADDED_STACK_BASE_SYMBOL)) {
         if (! testMode) {
           out.add("");
		   out.add(Indent + "/*");
		   out.add(Indent + " *");
		   out.add(Indent + " * The stack base");
		   out.add(Indent + " *");
		   out.add(Indent + " */");
         }
         // Here "." is the location counter after all per-device sections have been placed, so the
         // stack base follows the last of them.
         out.add(Indent + "PROVIDE( __alt_stack_base = ABSOLUTE(.) );");
         out.add(Indent + "__alt_stack_base = ABSOLUTE(.);");
      }

      if (! testMode) {
    	  // Stabs and DWARF sections are left out in test mode because the tests compare only
    	  // key-value lines.
    	  List<String> stabs = getStabs();
    	  out.add("");
    	  for (String line : stabs) {
    		  // Empty lines stay empty rather than becoming indentation-only lines.
    		  out.add(line.length() > 0 ? Indent + line : "");
    	  }
      }
      out.add("}");
   }

   /**
    * Sections must be exported in address order within the .text region. Each call may record
    * itself as the predecessor, and the next loaded section's LMA is computed from that
    * predecessor's LOADADDR plus SIZEOF.
    */
   protected void exportOneOutputSection(List<String> out, String sectionName,
		                                 SectionInfo sectionInfo, MemoryRegion sectionMappedRegion,
		                                 boolean enableAltLoad) {

      String lmaAddrExpr = "";
      String vmaAddrExpr = "";

      // If no region holds .text, or alt load is off, no AT or VMA expression is produced. The
      // section then gets the linker's default placement.
      MemoryRegion textSectionMappedRegion = dataSet.getMemoryRegionForSection(".text");

      // boolean that determines if we do the LMA steps...
      if (enableAltLoad && (sectionMappedRegion != null) && (textSectionMappedRegion != null)) {
         // For each output section that was specified to be loaded into .text
         // it must have an AT(address) expressed.

    	  boolean mustSetLmaForAltLoad = sectionInfo.loadSectionIntoTextRegion ||
                                   (aSectionHasBeenLoadedIntoTextRegion &&
                                    sectionMappedRegion.equals(textSectionMappedRegion));
          // LMA handling applies when the section itself asks to load into .text. It also applies
          // when an earlier section already loaded into .text and this one lives in the .text
          // region, so it is placed after that image instead of at the default location.
          if (mustSetLmaForAltLoad) {
             // calculate the LMA to start right after the previous section
        	 // that uses LMA
             // AT(LOADADDR(.exceptions) + SIZEOF(.exceptions))
        	  out.add("");
 			  out.add("    /*");
 			  out.add("     *");
        	  out.add("     * This section's LMA is set to the .text region.");
        	  out.add("     * crt0 will copy to this section's specified mapped region virtual memory address (VMA)");

        	  String afterSectionPaddrExpr = null;

        	  // The first chained section starts at the base of the .text region. A base of 65536
        	  // gives "0x10000".
        	  if (lastSectionLoadedIntoTextRegion == null) {
                 afterSectionPaddrExpr =   Long.toHexString(textSectionMappedRegion.getBaseAddr()); // start at the base of the .text region
                 afterSectionPaddrExpr = "0x" + afterSectionPaddrExpr;
        	  } else {
                 // Later sections start right after the previous chained section's load image.
                 afterSectionPaddrExpr = calcAfterSectionExpr(lastSectionLoadedIntoTextRegion); // calculate the expression for the previous section
        	  }

              // detrmine how this section is loaded into mem
              if (sectionName.equals(".rwdata") &&
            	  sectionMappedRegion.equals(textSectionMappedRegion) &&
                  sectionInfo.loadSectionIntoTextRegion) {
                   // In this case, there are TWO instantiations
                   // one at LMA (read-only), one at VMA (RW)
                   // This is because the .rwdata region, mapped to .text memory device,
                   // requires crt0 to copy the data.
                   //
                   // So, overwrite the previous calculated address, with one accounting
                   // for the second instantiation of .rwdata
                   out.add("     *");
                   out.add("     * .rwdata region equals the .text region, and is set to be loaded into .text region.");
                   out.add("     * This requires two copies of .rwdata in the .text region. One read writable at VMA.");
                   out.add("     * and one read-only at LMA. crt0 will copy from LMA to VMA on reset");
                   // The read-only LMA copy is pushed past the writable VMA copy that sits at the
                   // same starting point. With a base of 0x10000 this gives " AT ( 0x10000+ SIZEOF
                   // (.rwdata) )", so the two copies lie back to back. This only triggers for a
                   // section named exactly ".rwdata".
                   String anotherCopyOfTheSectionSizeExpr = SizeofPrefix + sectionName + SizeofSuffix; // size of this section's VMA copy
                   lmaAddrExpr = LmaPrefix + afterSectionPaddrExpr + anotherCopyOfTheSectionSizeExpr + LmaSuffix;
             } else {
                // Every other chained section loads directly at the chain point.
                lmaAddrExpr = LmaPrefix + afterSectionPaddrExpr + LmaSuffix;
             }

             out.add("     *");
             out.add("     */");

             // If the section is mapping to the same region as .text, then we must specify
             // the VMA is the same as the LMA.
             if (sectionMappedRegion.equals(textSectionMappedRegion)) {
                // In the .text region the VMA is pinned to the same chain point. For .rwdata this
                // puts the VMA copy at X and the LMA copy at X + SIZEOF(.rwdata).
                vmaAddrExpr = VmaPrefix + afterSectionPaddrExpr;
             }

             // save the section name as a string so we can perform a later calculation
             // that determines where the LMA of the next section should start
             lastSectionLoadedIntoTextRegion = sectionName;

             // mark some state information that says we've loaded a section into .text
             aSectionHasBeenLoadedIntoTextRegion = true;

          } else {
             // not a section getting loaded with alt load, but we still need to know
             // where other sections are loaded into, so we can calculate the address
             // of the next section that is loaded.

             // if the section is the .text region, then we must save this.
             if (sectionMappedRegion.equals(textSectionMappedRegion)) {
                // A section in the .text region that is not loaded still occupies space there.
                // Recording it makes the next loaded section start after it.
                lastSectionLoadedIntoTextRegion = sectionName;
             }
          }
       }

       // Test mode emits the section name and the LMA if any. It then emits either the VMA or the
       // region name, never both, followed by the section's own key-value lines.
       if (testMode) {

          //
          // Section name
          //
          out.add(SectionPrefixTestMode + sectionName);

          //
          // load address
          //
          if (lmaAddrExpr.length() > 0) {
             out.add(LmaPrefixTestMode + lmaAddrExpr);
          }

          //
          // virtual address
          //
          if (vmaAddrExpr.length() > 0) {
              out.add(VmaPrefixTestMode + vmaAddrExpr);
          } else if (sectionMappedRegion != null) {
             //
             // Region sections map to
             //
             out.add(RegionPrefixTestMode + sectionMappedRegion.getName());
          }

          //
          // remaining test mode key-value pairs
          //
          out.addAll(sectionInfo.testModeOutput);
       } else {
          out.add("");
          // For example "    .rodata : AT ( 0x10000 )", or "    .rodata :" when no LMA applies.
          out.add(Indent + sectionName + vmaAddrExpr + " :" + lmaAddrExpr);
          out.add(Indent + "{");

          for (String line : sectionInfo.contents) {
    		  out.add(line.length() > 0 ? Indent + Indent + line : "");
          }

          String sectionTerminator = Indent + "}";
	      if (sectionMappedRegion != null) {
	           sectionTerminator += SECTION_REGION_NAME_SYNTAX + sectionMappedRegion.getName();
	      }
	      if (sectionInfo.fill != null) {
	           sectionTerminator += " = " + sectionInfo.fill;
	      }
	      out.add(sectionTerminator);
	      // A blank line is inserted only when there are footer lines. Footer lines get one
	      // indent, while contents get two.
	      if (! sectionInfo.footer.isEmpty()) {
	    	 out.add("");
	      }
	      for (String line : sectionInfo.footer) {
	    	  out.add(Indent + line);
	      }
       }

    }

    /**
    * Implemented by the architecture specific exporters.
    *
    * @param out a list of strings to write LX into
    */
   protected abstract void exportStackCalculations(List<String> out);

   /**
    * The section is merged two ways: into a text region as .exception and
    * data or text region copy using LMA/VMA.
    *
    * @param crt0CopySection true if crt0 must copy this section from
    *                        .text region to VMA
    *
    */
   protected SectionInfo getExceptionSectionInfo(boolean crt0CopySection) {
	  // The start and end symbols bracket the section contents. The footer adds the load-address
	  // symbol for the same section name.
	  SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      // copying from LMA, so setup the Linker section copy macros.
      contents.add(altLoadSectionDstStart("exceptions"));

      if (dataSet.getCpuArchitecture() != null &&
		  (! dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx"))) {
    	  // Input sections are placed in listed order, so this list fixes the layout of the
    	  // exception code pieces. A .user variant is always placed just before its generic
    	  // counterpart. If the architecture is null, neither branch runs and no alignment is
    	  // emitted.
    	  contents.add(". = ALIGN(0x20);");
    	  contents.add("KEEP (*(.irq));");
    	  contents.add("KEEP (*(.exceptions.entry.label));");
    	  contents.add("KEEP (*(.exceptions.entry.user));");
    	  contents.add("KEEP (*(.exceptions.entry.ecc_fatal));");
    	  contents.add("KEEP (*(.exceptions.entry));");
    	  contents.add("KEEP (*(.exceptions.irqtest.user));");
    	  contents.add("KEEP (*(.exceptions.irqtest));");
    	  contents.add("KEEP (*(.exceptions.irqhandler.user));");
    	  contents.add("KEEP (*(.exceptions.irqhandler));");
    	  contents.add("KEEP (*(.exceptions.irqreturn.user));");
    	  contents.add("KEEP (*(.exceptions.irqreturn));");
    	  contents.add("KEEP (*(.exceptions.notirq.label));");
    	  contents.add("KEEP (*(.exceptions.notirq.user));");
    	  contents.add("KEEP (*(.exceptions.notirq));");
    	  contents.add("KEEP (*(.exceptions.soft.user));");
    	  contents.add("KEEP (*(.exceptions.soft));");
    	  contents.add("KEEP (*(.exceptions.unknown.user));");
    	  contents.add("KEEP (*(.exceptions.unknown));");
    	  contents.add("KEEP (*(.exceptions.exit.label));");
    	  contents.add("KEEP (*(.exceptions.exit.user));");
    	  contents.add("KEEP (*(.exceptions.exit));");
      } else if (dataSet.getCpuArchitecture() != null &&
    		     dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx")) {
          // nios2dpx uses only word alignment and has none of the split exception pieces.
          contents.add(". = ALIGN(0x4);");
      }
      // The generic .exceptions input goes last for every architecture.
      contents.add("KEEP (*(.exceptions));");

      // store the section to location where it can LMA properly
      contents.add(altLoadSectionDstEnd("exceptions"));

      // alt load source symbol must occur after the loaded section
      info.footer.add(altLoadSectionSrcStart("exceptions"));
      // Only the caller's flag decides whether this section is chained into the .text region.
      info.loadSectionIntoTextRegion = crt0CopySection;

      return info;
   }

   protected SectionInfo getBreakSectionInfo() {
	  SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      // copying from LMA, so setup the Linker section copy macros.
      contents.add(altLoadSectionDstStart("break"));

      // With a null architecture neither branch applies and no alignment line is written.
      if (dataSet.getCpuArchitecture() != null &&
          dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx")) {
          contents.add(". = ALIGN(0x4);");
      } else if (dataSet.getCpuArchitecture() != null &&
    		     (! dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx"))) {
          contents.add(". = ALIGN(0x20);");
      }
      contents.add("KEEP (*(.break));");
      // store the section to location where it can LMA properly
      contents.add(altLoadSectionDstEnd("break"));

      // alt load source symbol must occur after the loaded section
      info.footer.add(altLoadSectionSrcStart("break"));
      // This section never asks to load into .text. It is still chained if it lives in the .text
      // region after a loaded section.
      info.loadSectionIntoTextRegion = false;

      return info;
   }

   protected SectionInfo getTaskTableSectionInfo() {
	  SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      // copying from LMA, so setup the Linker section copy macros.
      contents.add(altLoadSectionDstStart("task_table"));

      if (dataSet.getCpuArchitecture() != null &&
          dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx")) {
          contents.add(". = ALIGN(0x4);");
      } else if (dataSet.getCpuArchitecture() != null &&
    		     (! dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx"))) {
          contents.add(". = ALIGN(0x20);");
      }
      contents.add("KEEP (*(.task_table));");
      // store the section to location where it can LMA properly
      contents.add(altLoadSectionDstEnd("task_table"));

      // alt load source symbol must occur after the loaded section
      info.footer.add(altLoadSectionSrcStart("task_table"));
      info.loadSectionIntoTextRegion = false;

      return info;
   }

   /**
    * The section is merged two ways: into a text region as .rodata and
    * data or text region copy using LMA/VMA.
    *
    * @param crt0CopySection true if crt0 must copy this section from
    *                        .text region to VMA
    *
    */
   protected SectionInfo getRodataSectionInfo(boolean crt0CopySection) {
	  SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      // copying from LMA, so setup the Linker section copy macros.
      contents.add(altLoadSectionDstStart("rodata"));

      // The ALIGN(4) after the input sections puts __ram_rodata_end on a word boundary.
      contents.add(". = ALIGN(4);");
      contents.add("*(.rodata .rodata.* .gnu.linkonce.r.*)");
      contents.add("*(.rodata1)");
      contents.add(". = ALIGN(4);");

      // store the section to location where it can LMA properly
      contents.add(altLoadSectionDstEnd("rodata"));

      // alt load source symbol must occur after the loaded section
      info.footer.add(altLoadSectionSrcStart("rodata"));
      info.loadSectionIntoTextRegion = crt0CopySection;

      return info;
   }

   protected SectionInfo getRwdataSectionInfo(boolean crt0CopySection) {
	  SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      contents.add(altLoadSectionDstStart("rwdata"));

      // Boundary (word aligned) location to start copying data into
      contents.add(". = ALIGN(4);");
      contents.add("*(.got.plt) *(.got)");
      contents.add("*(.data1)");
      contents.add("*(.data .data.* .gnu.linkonce.d.*)");
      contents.add("");

      // global pointer location
      if (dataSet.getCpuArchitecture() != null &&
          dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx")) {
         // _gp points a fixed distance past the start of small data. For nios2dpx the offset is
         // 0x800.
         contents.add("_gp = ABSOLUTE(. + 0x800);");
      } else {
         // The 0x8000 (32768) offset centres a signed 16-bit gp-relative range, so data from _gp -
         // 32768 to _gp + 32767 is reachable. This branch is also taken when the architecture is
         // null.
         contents.add("_gp = ABSOLUTE(. + 0x8000);");
      }
      contents.add("PROVIDE(gp = _gp);");
      contents.add("");

      // copy in all small data variables
      contents.add("*(.rwdata .rwdata.*)");
      contents.add("*(.sdata .sdata.* .gnu.linkonce.s.*)");
      contents.add("*(.sdata2 .sdata2.* .gnu.linkonce.s2.*)");

      contents.add("");
      contents.add(". = ALIGN(4);");
      // _edata is word aligned and marks the end of initialised data.
      contents.add("_edata = ABSOLUTE(.);");
      contents.add("PROVIDE (edata = ABSOLUTE(.));");

      // store the section to location where it can LMA properly
      contents.add(altLoadSectionDstEnd("rwdata"));

      // alt load source symbol must occur after the loaded section
      info.footer.add(altLoadSectionSrcStart("rwdata"));
      info.loadSectionIntoTextRegion = crt0CopySection;

      return info;
  }

 /**
  * Output the statement include all the read-only code sections and the read-only data sections.
  *
  * @return the section info
  */
  protected SectionInfo getTextSectionInfo() {
	 SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      // Collect code and read-only data
      contents.add("/*");
      contents.add(" * All code sections are merged into the text output section, along with");
      contents.add(" * the read only data sections.");
      contents.add(" *");
      contents.add(" */");
      contents.add("");
      // stext marks the very start of the section, before any input is placed.
      contents.add("PROVIDE (stext = ABSOLUTE(.));");
      contents.add("");
      contents.add("*(.interp)");
      contents.add("*(.hash)");
      contents.add("*(.dynsym)");
      contents.add("*(.dynstr)");
      contents.add("*(.gnu.version)");
      contents.add("*(.gnu.version_d)");
      contents.add("*(.gnu.version_r)");
      contents.add("*(.rel.init)");
      contents.add("*(.rela.init)");
      contents.add("*(.rel.text .rel.text.* .rel.gnu.linkonce.t.*)");
      contents.add("*(.rela.text .rela.text.* .rela.gnu.linkonce.t.*)");
      contents.add("*(.rel.fini)");
      contents.add("*(.rela.fini)");
      contents.add("*(.rel.rodata .rel.rodata.* .rel.gnu.linkonce.r.*)");
      contents.add("*(.rela.rodata .rela.rodata.* .rela.gnu.linkonce.r.*)");
      contents.add("*(.rel.data .rel.data.* .rel.gnu.linkonce.d.*)");
      contents.add("*(.rela.data .rela.data.* .rela.gnu.linkonce.d.*)");
      contents.add("*(.rel.tdata .rel.tdata.* .rel.gnu.linkonce.td.*)");
      contents.add("*(.rela.tdata .rela.tdata.* .rela.gnu.linkonce.td.*)");
      contents.add("*(.rel.tbss .rel.tbss.* .rel.gnu.linkonce.tb.*)");
      contents.add("*(.rela.tbss .rela.tbss.* .rela.gnu.linkonce.tb.*)");
      contents.add("*(.rel.ctors)");
      contents.add("*(.rela.ctors)");
      contents.add("*(.rel.dtors)");
      contents.add("*(.rela.dtors)");
      contents.add("*(.rel.got)");
      contents.add("*(.rela.got)");
      contents.add("*(.rel.sdata .rel.sdata.* .rel.gnu.linkonce.s.*)");
      contents.add("*(.rela.sdata .rela.sdata.* .rela.gnu.linkonce.s.*)");
      contents.add("*(.rel.sbss .rel.sbss.* .rel.gnu.linkonce.sb.*)");
      contents.add("*(.rela.sbss .rela.sbss.* .rela.gnu.linkonce.sb.*)");
      contents.add("*(.rel.sdata2 .rel.sdata2.* .rel.gnu.linkonce.s2.*)");
      contents.add("*(.rela.sdata2 .rela.sdata2.* .rela.gnu.linkonce.s2.*)");
      contents.add("*(.rel.sbss2 .rel.sbss2.* .rel.gnu.linkonce.sb2.*)");
      contents.add("*(.rela.sbss2 .rela.sbss2.* .rela.gnu.linkonce.sb2.*)");
      contents.add("*(.rel.bss .rel.bss.* .rel.gnu.linkonce.b.*)");
      contents.add("*(.rela.bss .rela.bss.* .rela.gnu.linkonce.b.*)");
      contents.add("*(.rel.plt)");
      contents.add("*(.rela.plt)");
      contents.add("*(.rel.dyn)");
      contents.add("");
      contents.add("KEEP (*(.init))");
      contents.add("*(.plt)");

      if (dataSet.getCpuArchitecture() != null &&
          dataSet.getCpuArchitecture().getMachineName().equals("nios2dpx")) {
          // On nios2dpx the entry code is placed ahead of all other .text input.
          contents.add("KEEP (*(.text.entry));");
          contents.add("KEEP (*(.text.entry.heap));");
          contents.add("KEEP (*(.text.entry.continue));");
      }

      contents.add("*(.text .stub .text.* .gnu.linkonce.t.*)");
      contents.add("");
      contents.add("/* .gnu.warning sections are handled specially by elf32.em.  */");
      contents.add("");
      contents.add("*(.gnu.warning.*)");
      contents.add("KEEP (*(.fini))");
      contents.add("PROVIDE (__etext = ABSOLUTE(.));");
      contents.add("PROVIDE (_etext = ABSOLUTE(.));");
      contents.add("PROVIDE (etext = ABSOLUTE(.));");
      contents.add("");
      contents.add("*(.eh_frame_hdr)");
      contents.add("/* Ensure the __preinit_array_start label is properly aligned.  We");
      contents.add("   could instead move the label definition inside the section, but");
      contents.add("   the linker would then create the section even if it turns out to");
      contents.add("   be empty, which isn't pretty.  */");
      contents.add(". = ALIGN(4);");
      contents.add("PROVIDE (__preinit_array_start = ABSOLUTE(.));");
      contents.add("*(.preinit_array)");
      contents.add("PROVIDE (__preinit_array_end = ABSOLUTE(.));");
      contents.add("PROVIDE (__init_array_start = ABSOLUTE(.));");
      contents.add("*(.init_array)");
      contents.add("PROVIDE (__init_array_end = ABSOLUTE(.));");
      contents.add("PROVIDE (__fini_array_start = ABSOLUTE(.));");
      contents.add("*(.fini_array)");
      contents.add("PROVIDE (__fini_array_end = ABSOLUTE(.));");
      contents.add("SORT(CONSTRUCTORS)");
      contents.add("KEEP (*(.eh_frame))");
      contents.add("*(.gcc_except_table .gcc_except_table.*)");
      contents.add("*(.dynamic)");
      contents.add("PROVIDE (__CTOR_LIST__ = ABSOLUTE(.));");
      contents.add("KEEP (*(.ctors))");
      contents.add("KEEP (*(SORT(.ctors.*)))");
      contents.add("PROVIDE (__CTOR_END__ = ABSOLUTE(.));");
      contents.add("PROVIDE (__DTOR_LIST__ = ABSOLUTE(.));");
      contents.add("KEEP (*(.dtors))");
      contents.add("KEEP (*(SORT(.dtors.*)))");
      contents.add("PROVIDE (__DTOR_END__ = ABSOLUTE(.));");
      contents.add("KEEP (*(.jcr))");
      contents.add(". = ALIGN(4);");

      // Fill with NOP instructions
      String nop = AltString.longTo0xHexString(dataSet.getCpuInfo().getNopInstructionBigEndian(), 8);
      info.fill =  nop + " /* NOP instruction (always in big-endian byte ordering) */" ;
      info.testModeOutput.add(FillPrefixTestMode + nop);

      return info;
   }

   protected SectionInfo getBssSectionInfo() {
	  SectionInfo info = new SectionInfo();
      List<String> contents = info.contents;

      // __bss_start and __bss_end are plain assignments, so they are always defined. The fallback
      // heap symbols rely on __bss_end.
      contents.add("__bss_start = ABSOLUTE(.);");
      contents.add("PROVIDE (__sbss_start = ABSOLUTE(.));");
      contents.add("PROVIDE (___sbss_start = ABSOLUTE(.));");
      contents.add("");
      contents.add("*(.dynsbss)");
      contents.add("*(.sbss .sbss.* .gnu.linkonce.sb.*)");
      contents.add("*(.sbss2 .sbss2.* .gnu.linkonce.sb2.*)");
      contents.add("*(.scommon)");
      contents.add("");
      contents.add("PROVIDE (__sbss_end = ABSOLUTE(.));");
      contents.add("PROVIDE (___sbss_end = ABSOLUTE(.));");
      contents.add("");
      contents.add("*(.dynbss)");
      contents.add("*(.bss .bss.* .gnu.linkonce.b.*)");
      contents.add("*(COMMON)");
      contents.add("");
      // Ending on a word boundary lets the region from __bss_start to __bss_end be cleared in
      // whole words.
      contents.add(". = ALIGN(4);");
      contents.add("__bss_end = ABSOLUTE(.);");

      return info;
   }

   /**
    * The symbol name drops one leading period and turns the other periods into underscores.
    * ".foo.bar" gives _alt_partition_foo_bar_start and _alt_partition_foo_bar_end. This section
    * has no footer and is never flagged for loading into .text.
    */
   protected SectionInfo getDefaultSectionInfo(String sectionName) {
	  SectionInfo info = new SectionInfo();
	  List<String> contents = info.contents;

      // Remove leading period
	  String sectionSymbolNameWithoutLeadingPeriod = sectionName.startsWith(".") ?
                                                sectionName.substring(1) : sectionName;
      // go through and replace all periods with underscores
	  String sectionSymbolName = sectionSymbolNameWithoutLeadingPeriod.replace('.', '_');

      // The input pattern keeps the original dotted name. ".foo.bar" collects "*(.foo.bar
      // .foo.bar.*)".
      contents.add(altLoadRegionDstStart(sectionSymbolName));
      contents.add("*(" + sectionName + " " + sectionName + ".*)");
      contents.add(". = ALIGN(4);");
      contents.add(altLoadRegionDstEnd(sectionSymbolName));

      return info;
   }

   /**
    * This fills in the output section for one device region and returns markers for the heap-end
    * and stack-base symbols it defined. The caller merges these markers to decide on the fallback
    * definitions.
    */
   private Set<String> getPerDeviceSectionInfo(MemoryRegion region,
                                               boolean enableAltLoad,
                                               SectionInfo info) {
      Set<String> addedSymbols = new HashSet<String>();

      List<String> contents = info.contents;

      contents.add(altLoadRegionDstStart(
            region.getName()));

      contents.add("*(." + region.getName() + " " + "." +
    		                   region.getName() + ". " +
    		                   region.getName() + ".*" + ")");

      contents.add(". = ALIGN(4);");
      contents.add(altLoadRegionDstEnd(region.getName()));

      // If the heap is mapped to this section, add an _end symbol
      MemoryRegion heapRegion = this.dataSet.getMemoryRegionForSection(".heap");
      // Relies on MemoryRegion.equals. When no region holds .heap, the lookup gives null and the
      // comparison is false.
      boolean addEndSymbols = region.equals(heapRegion);

      if (addEndSymbols) {
    	 //add the _end symbols at the end of the section
    	 contents.add("_end = ABSOLUTE(.);");
    	 contents.add("end = ABSOLUTE(.);");
         info.testModeOutput.add(EndSymbolsTestMode);
         addedSymbols.add(ADDED_END_SYMBOLS);
      }

      // If the stack is mapped to this section, add an __alt_stack_base symbol
      MemoryRegion stackRegion = this.dataSet.getMemoryRegionForSection(".stack");
      boolean addStackBaseSymbol = region.equals(stackRegion);

      if (addStackBaseSymbol) {
         // The __alt_stack_base symbol map to the stack pointer start (so that the stack can grow downward)
         contents.add("__alt_stack_base = ABSOLUTE(.);");
         info.testModeOutput.add(StackBaseSymbolTestMode);
         addedSymbols.add(ADDED_STACK_BASE_SYMBOL);
      }
      info.footer.add(altLoadRegionSrcStart(region.getName()));
      // With alt load on, every per-device section is flagged for .text. All of them are then
      // chained one after another in device order.
      info.loadSectionIntoTextRegion = enableAltLoad;

      return addedSymbols;
   }

   private List<String> getStabs() {
	  List<String> stabs = new LinkedList<String>();

      stabs.add("/*");
      stabs.add(" * Stabs debugging sections.");
      stabs.add(" *");
      stabs.add(" */");
      stabs.add("");

      // Debug sections start at address 0 and are not placed in any MEMORY region.
      stabs.add(".stab          0 : { *(.stab) }");
      stabs.add(".stabstr       0 : { *(.stabstr) }");
      stabs.add(".stab.excl     0 : { *(.stab.excl) }");
      stabs.add(".stab.exclstr  0 : { *(.stab.exclstr) }");
      stabs.add(".stab.index    0 : { *(.stab.index) }");
      stabs.add(".stab.indexstr 0 : { *(.stab.indexstr) }");
      stabs.add(".comment       0 : { *(.comment) }");
      stabs.add("/* DWARF debug sections.");
      stabs.add("   Symbols in the DWARF debugging sections are relative to the beginning");
      stabs.add("   of the section so we begin them at 0.  */");
      stabs.add("/* DWARF 1 */");
      stabs.add(".debug          0 : { *(.debug) }");
      stabs.add(".line           0 : { *(.line) }");
      stabs.add("/* GNU DWARF 1 extensions */");
      stabs.add(".debug_srcinfo  0 : { *(.debug_srcinfo) }");
      stabs.add(".debug_sfnames  0 : { *(.debug_sfnames) }");
      stabs.add("/* DWARF 1.1 and DWARF 2 */");
      stabs.add(".debug_aranges  0 : { *(.debug_aranges) }");
      stabs.add(".debug_pubnames 0 : { *(.debug_pubnames) }");
      stabs.add("/* DWARF 2 */");
      stabs.add(".debug_info     0 : { *(.debug_info .gnu.linkonce.wi.*) }");
      stabs.add(".debug_abbrev   0 : { *(.debug_abbrev) }");
      stabs.add(".debug_line     0 : { *(.debug_line) }");
      stabs.add(".debug_frame    0 : { *(.debug_frame) }");
      stabs.add(".debug_str      0 : { *(.debug_str) }");
      stabs.add(".debug_loc      0 : { *(.debug_loc) }");
      stabs.add(".debug_macinfo  0 : { *(.debug_macinfo) }");
      stabs.add("/* SGI/MIPS DWARF 2 extensions */");
      stabs.add(".debug_weaknames 0 : { *(.debug_weaknames) }");
      stabs.add(".debug_funcnames 0 : { *(.debug_funcnames) }");
      stabs.add(".debug_typenames 0 : { *(.debug_typenames) }");
      stabs.add(".debug_varnames  0 : { *(.debug_varnames) }");
      stabs.add("");
      stabs.add("/* Altera debug extensions */");
      stabs.add(".debug_alt_sim_info 0 : { *(.debug_alt_sim_info) }");

      return stabs;
   }

   /**
    * Gives the first address after the previous section's load image. ".rodata" produces "LOADADDR
    * (.rodata) + SIZEOF (.rodata)".
    */
   private static String calcAfterSectionExpr(
    String previousSectionName)
   {
      return LoadAddrPrefix + previousSectionName + LoadAddrSuffix +
             SizeofPrefix + previousSectionName + SizeofSuffix;
   }




   /**
    * The name is used without a leading period. "exceptions" gives "PROVIDE
    * (__flash_exceptions_start = LOADADDR(.exceptions));". PROVIDE defines the symbol only when it
    * is referenced and not defined elsewhere.
    */
   private static String altLoadSectionSrcStart(String sectionSymbolName) {
      return "PROVIDE (__flash_" + sectionSymbolName + "_start = LOADADDR(." + sectionSymbolName + "));";
   }
   private static String altLoadSectionDstStart(String sectionSymbolName) {
      return "PROVIDE (__ram_" + sectionSymbolName + "_start = ABSOLUTE(.));";
   }
   private static String altLoadSectionDstEnd(String sectionSymbolName) {
      return "PROVIDE (__ram_" + sectionSymbolName + "_end = ABSOLUTE(.));";
   }


   /**
    * The region name must equal the output section name without its period, which matches how
    * exportOutputSections names the section.
    */
   private static String altLoadRegionSrcStart(String sectionSymbolName) {
      return "PROVIDE (_alt_partition_" + sectionSymbolName + "_load_addr = LOADADDR(." + sectionSymbolName + "));";
   }

   private static String altLoadRegionDstStart(String sectionSymbolName) {
      return "PROVIDE (_alt_partition_" + sectionSymbolName + "_start = ABSOLUTE(.));";
   }
   private static String altLoadRegionDstEnd(String sectionSymbolName) {
      return "PROVIDE (_alt_partition_" + sectionSymbolName + "_end = ABSOLUTE(.));";
   }


}
