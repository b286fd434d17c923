/*
 * Builds the task table assembly source. It writes a hash-commented generated-file header, then a
 * template whose placeholder tags are replaced with values from the data set, then one add_task
 * line per task memory word. The size is validated before any replacement, and a zero size makes
 * the result null, which the caller treats as nothing to write.
 */
package com.torrazo.embeddedsw.bsp.generator.task_table;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.HashCommentor;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class TaskTableExporter {
    
	/**
	 * String.replace matches these tags literally, so every occurrence in the template is
	 * substituted.
	 */
	final String SIZE_TAG = "_TASK_MEMORY_SIZE_";
	final String SECTION_TAG = "_TASK_MEMORY_SECTION_";
	final String EXCEPTION_ADDRESS_TAG = "_EXCEPTION_ADDRESS_";
    private TaskTableDataSet dataSet;
    
    final static String TaskTableFileDescription = "Tasks Defined in table for load into Task Memory during ELF download";
    
    
    public TaskTableExporter(TaskTableDataSet dataSet)
    {
        this.dataSet = dataSet;
    }
    
    public String export(Date now, String programmingModelName,
            String sopcDesignName, String sopcDesignPath, String name,
            File taskTableFile) throws IOException
    {
        List<String> outList = new LinkedList<String>();
        GeneratorUtils.genHeader(outList, new HashCommentor(), // comment
            name, // file name
            TaskTableFileDescription, now, programmingModelName,
            sopcDesignName, sopcDesignPath);
        String headerOutput = GeneratorUtils.stringListToString(outList);

        return generateTaskTable(taskTableFile, headerOutput);
    }
    
    
    private String generateTaskTable(File inputFile, String fragment) throws IOException {
        
        // Uses the platform line separator, so line endings in the output depend on the host
        // system.
        String NL = System.getProperty("line.separator");

        String inputFileStr = GeneratorUtils.fileToString(inputFile);

        // Fill in the placeholder tags of the code template.
        int start = inputFileStr.indexOf(SIZE_TAG);

        if (start == -1) {
            throw new IOException(
                    "Unable to find task table static resource size delimiter");
        }     

        long size = dataSet.getTaskMemorySize();
        // This check runs before the zero check. A size of 6 throws an unchecked exception, while
        // 0 passes here and reaches the warning.
        if (size % 4 != 0)
        {
        	throw new RuntimeException("Task memory size not a multiple of 4.");
        }
        if (size == 0)
        {
            LoggingModelUtils.logStatus(Level.WARNING, "Task memory size is 0 for this system, No task table generated.");        	
            // Returns null rather than an empty table, and the caller then skips writing; the
            // deleteOnExit call below is not reached on this path.
            return null;
        }
        
        inputFileStr = inputFileStr.replace(SIZE_TAG, Long.toString(dataSet
                .getTaskMemorySize()));
        
        inputFileStr = inputFileStr.replace(EXCEPTION_ADDRESS_TAG, GeneratorUtils.convertToHexString(dataSet.getExceptionAddress()));

        if (dataSet.getTaskMemorySectionName() != null)
        {
        inputFileStr = inputFileStr.replace(SECTION_TAG, dataSet.getTaskMemorySectionName());
        }
        // Trimming removes leading and trailing whitespace, so exactly one line separator joins
        // the header to the template text.
        inputFileStr = inputFileStr.trim();
        StringBuffer sBuffer = new StringBuffer();
        
        sBuffer.append(fragment);
        sBuffer.append(NL);                 
        sBuffer.append(inputFileStr);
        sBuffer.append(NL);               
        // One add_task entry per 4-byte task memory word
        for (int i = 0; i < size / 4; i++)
        {
        	// For a size of 16 the loop runs four times, emitting add_task 0 through add_task 3,
        	// each indented by a tab on its own line.
        	sBuffer.append("\tadd_task " + i);
            sBuffer.append(NL);
        }
        
        // this file is only an intermediate one
        inputFile.deleteOnExit();  

        return sBuffer.toString();
    }
    
}
