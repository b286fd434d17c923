package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IMemoryService;

import java.util.Collection;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * Access to System Console: the devices it discovers, their system IDs and the
 * design loaded into it.
 */
public interface ISystemConsoleModel {

   /**
    * @return the severe messages System Console logged since the last start or rescan
    */
   public List<LogRecord> getSevereMessages();

   /**
    * Forces the Jtag plugin to scan for boards.
    */
   public void rescanAjiConnectionProvider() throws Exception;

   /**
    * @return the opened memory service of the first connected node that has one
    */
   public IMemoryService getMemoryService(ISystemConsole systemConsole) throws Exception;

   /**
    * @return the connected system nodes that carry the given interface
    */
   public Collection<ISystemNode> findSystemNodes(Class<?> _interface);

   /**
    * @return the connected NIOS II OCI core processors
    */
   public Collection<ISystemNode> findOciCoreProcessors();

   /**
    * @return the connected jtag uarts
    */
   public Collection<ISystemNode> findJtagUartDevices();

   /**
    * @return true if the system id hash read at the base address equals compareHash
    */
   public boolean isSystemIdValid(ISystemNode processorNode, String elfSystemIdBaseAddress, String compareHash) throws Exception;

   /**
    * @return true if the system id read at the base address equals compareHash
    */
   public boolean isSystemTimestampValid(ISystemNode processorNode, String compareSysIDBaseAddress, String compareHash) throws Exception;

   /**
    * @return the system id hash and timestamp read through the processor, or an empty list
    */
   public List<Long> getSystemIds(ISystemNode processorNode, String elfSystemIdBaseAddress) throws Exception;

   /**
    * Loads the design whose .jdi and .sopcinfo files the finder lists.
    *
    * @return true if the design was loaded by this call
    */
   public boolean loadDesignInSystemConsole(IFileFinder elfEmbeddedFileFinder);

   /**
    * Loads the design of a Quartus project file.
    *
    * @return true if the design was loaded by this call
    */
   public boolean loadDesignInSystemConsole(String pathToQpfFile);

   public ISystemConsole getSystemConsole();

   /**
    * Sets and initializes the System Console to use.
    */
   public void setSystemConsole(ISystemConsole systemConsole) throws Exception;

   /**
    * Runs the runnable in System Console.
    */
   public void execute(Runnable runnable);

   /**
    * Waits until the tasks given to System Console are done.
    */
   public void waitForEvents() throws Exception;
}
