/*
 * Runs in two phases. importPhase fills a task table data set from the BSP. exportPhase copies a
 * template out of bundled resources, has the exporter fill it in, and writes task_table.S into the
 * generate directory. importPhase must run first, because without a data set exportPhase returns
 * without doing anything. The file is written only when its path is not on the ignored list and
 * the exporter returned content.
 */
package com.torrazo.embeddedsw.bsp.generator.task_table;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class TaskTableGenerator extends AbstractGenerator {
    
    public static String TaskTableGeneratorElementClassName = "altera_task_table_generator";

    /**
     * Passed to createStaticFile and to the exporter as the header's file name, and also used as
     * the output path under the generate directory.
     */
    public final static String TaskTableRelativePath = "task_table.S";
    /**
     * The single static fragment handed to createStaticFile along with the template name.
     */
    private final static String TASK_TABLE_BODY_MK = "task_table_body.S";
    protected TaskTableDataSet dataSet;
    protected TaskTableExporter exporter;
    protected TaskTableImporter importer;    
    
    public TaskTableGenerator() {
        init();
    }

    public void init() {
        super.init();
        setName(TaskTableGeneratorElementClassName);        
    }

    @Override
    public void exportPhase(String generateDirectory) throws IOException {
    	// Only importPhase assigns dataSet, so exporting before importing does nothing.
    	if (dataSet == null)
    	{
    		return;
    	}
        
        File taskTableFile = GeneratorUtils
            .createStaticFile(TaskTableRelativePath, "resources/", this
                .getStaticFragments(), TaskTableGenerator.class);
        
        String taskTableDstPath = AltFile.localSlash(generateDirectory
            + File.separator + TaskTableRelativePath);
        if (taskTableDstPath != null)
        taskTableDstPath = taskTableDstPath.replace(File.separatorChar, '/');
        // The design path is made relative to a system.h in the generate directory and then given
        // forward slashes for the generated header.
        String relativeSopcDesignPath = PathUtils.convertToRelativePath(bsp
            .getSopcDesignPath(), generateDirectory + File.separator
            + "system.h", false);
        if (relativeSopcDesignPath != null)
        relativeSopcDesignPath = relativeSopcDesignPath.replace(
                File.separatorChar, '/');
        
        exporter = new TaskTableExporter(dataSet);

        String taskTableContents = null;
        
        if (exporter != null) {
            taskTableContents = exporter.export(new Date(), bsp
                .getPhysicalCpuName(), bsp.getSopcSystem().getName(),
                relativeSopcDesignPath, TaskTableRelativePath, taskTableFile);
        }


        // The ignore check comes after the export, so the template is still processed and marked
        // for deletion even when the output file is skipped.
        if (isIgnoredFile(TaskTableRelativePath)) {
            LoggingModelUtils.logStatus(Level.FINE,
                Messages.IGNORED_GENERATE_FILE,
                new Object[] { getName(), TaskTableRelativePath });
        } else if (taskTableContents != null)
        {
            updateTaskTable(taskTableContents,
                    AltFile.localSlash(generateDirectory));
        }

    }
    
    /**
     * Overwrites any existing task_table.S under the given directory with the exporter's text,
     * then logs the file's path to the console.
     */
    private void updateTaskTable(String taskTableContents,
            String generateDirectory) throws IOException {
        // Create and write the task table file

        File generateFile = new File(generateDirectory + "/"
                + TaskTableRelativePath);

        FileOutputStream fileOutputStream = new FileOutputStream(generateFile);
        PrintWriter printWriter = new PrintWriter(fileOutputStream);
        printWriter.print(taskTableContents);
        // Flushing before the stream is closed pushes the PrintWriter's buffered text into the
        // file; closing the stream first would lose that text.
        printWriter.flush();
        fileOutputStream.close();
        printWriter.close();

        LoggingModelUtils.logConsole(Level.INFO,
            Messages.CREATED_FILE,
            new Object[] { generateFile.getPath() });
    }
    
    
    
    
    /**
     * Returns a new list on each call, holding only the task table body fragment name.
     */
    private List<String> getStaticFragments() {
        List<String> fragments = new ArrayList<String>();
        fragments.add(TASK_TABLE_BODY_MK);
        return fragments;
    }

    @Override
    public void importPhase() {
        // Replaces any earlier importer and data set. When the BSP is null or its CPU info is not
        // an IDpxCpuInfo, the size stays 0, so export logs a warning and writes nothing.
        importer = new TaskTableImporter(bsp);
        dataSet = new TaskTableDataSet();
        importer.importModel(dataSet);
    }

    @Override
    public Collection<String> getExportFiles() {
        // A sorted set holding the one output path that exportPhase writes.
        Set<String> exportedFiles = new TreeSet<String>();
        exportedFiles.add(TaskTableRelativePath);
        return exportedFiles;
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        // Always reports valid without making any checks.
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
        
    }

}
