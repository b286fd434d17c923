package com.torrazo.embeddedsw.bsp.generator.task_table;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.swinfo.utils.IDpxCpuInfo;

/**
 * Importer for the task table information
 */
public class TaskTableImporter {

    protected final IBsp bsp;

    protected TaskTableImporter(IBsp bsp) {
        this.bsp = bsp;
    }

    /**
     * Imports the task memory size, section name and exception address.
     */
    public void importModel(TaskTableDataSet dataSet) {
        // With no BSP the data set keeps its defaults: size 0, so no table is generated.
        if (bsp == null) {
            return;
        }

        // Only CPUs whose info is an IDpxCpuInfo get a task table. All others keep size 0.
        if (bsp.getCpuInfo() instanceof IDpxCpuInfo) {
            // this is the size of the task memory
            dataSet.setTaskMemorySize(((IDpxCpuInfo) bsp.getCpuInfo()).getNumItids()*4L);
            dataSet.setTaskMemorySectionName(".task_table");
            dataSet.setExceptionAddress(bsp.getCpuInfo().getExceptionAddress());
        }
    }
}
