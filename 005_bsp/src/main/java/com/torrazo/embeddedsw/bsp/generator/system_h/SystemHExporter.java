/*
 * Renders the collected header assignments as C text. In normal mode it writes a generated-file
 * header, an include guard, an include of linker.h, the assignments as defines, and then closes
 * the guard; in test mode only the defines are produced. The lines build up in one list and are
 * joined into the returned string.
 */
package com.torrazo.embeddedsw.bsp.generator.system_h;

import com.torrazo.embeddedsw.bsp.generator.AnsiCCommentor;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SystemHExporter {

    private final SystemHDataSet dataSet;

    final static String SystemHFileDescription = "SOPC Builder system and BSP software package information";
    final static String SystemHHeaderFileProtector = "__SYSTEM_H_";
    
    /**
     * Set only through the package-private enableTestMode, and never cleared once true.
     */
    private boolean testMode;

    void enableTestMode()
    {
    	testMode = true;
    }
    
    
    public SystemHExporter(SystemHDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public String export(Date now, String programmingModelName, String sopcDesignName, String sopcDesignPath,
        String name) {
        List<String> out = new LinkedList<String>();

        // The header and guard start come before the defines and the guard stop comes after them,
        // so one flag gates both ends and the guard stays balanced.
        if (!testMode) {
	        GeneratorUtils.genHeader(out, new AnsiCCommentor(), // comment
	            name, // file name
	            SystemHFileDescription, now, programmingModelName, sopcDesignName, sopcDesignPath);
	
	        GeneratorUtils.genProtectorStartH(out, SystemHHeaderFileProtector);
	
	        // For convenience, we automatically include the other important header file
	        genIncludes(out);
        }
        // The same flag is also handed to the define generator.
        GeneratorUtils.genAssignmentsAsDefines(out, dataSet.getHeaderBlockSet(), testMode);
        if (!testMode) {
	        GeneratorUtils.genProtectorStopH(out, SystemHHeaderFileProtector);
        }
        return GeneratorUtils.stringListToString(out);
    }

    private void genIncludes(List<String> out) {
        out.add("");
        out.add("/* Include definitions from linker script generator */");
        out.add("#include \"linker.h\"");

    }

}
