/*
 * Plain holder for the three values the task table exporter reads: the task memory size, the
 * linker section name and the exception address. The fields start at zero or null until a setter
 * runs.
 */
package com.torrazo.embeddedsw.bsp.generator.task_table;

public class TaskTableDataSet {
    /**
     * The size of the task memory
     */
    private long taskMemorySize;
    /**
     * May stay null; the exporter then leaves the section placeholder in the template as it is.
     */
    private String taskMemorySectionName;
    private long exceptionsAddress;
    
    
    public String getTaskMemorySectionName() {
        return taskMemorySectionName;
    }


    public void setTaskMemorySectionName(String taskMemorySectionName) {
        this.taskMemorySectionName = taskMemorySectionName;
    }


    public long getTaskMemorySize() {
        return taskMemorySize;
    }

    
    public void setTaskMemorySize(long taskMemorySize) {
        this.taskMemorySize = taskMemorySize;
    }
        
    public long getExceptionAddress()
    {
    	return exceptionsAddress;
    }
    
    public void setExceptionAddress(long exceptionsAddress)
    {
    	this.exceptionsAddress = exceptionsAddress;
    }
    
    
}
