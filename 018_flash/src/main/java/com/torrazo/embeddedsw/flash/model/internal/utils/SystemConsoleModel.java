/*
 * Wraps one System Console instance as a process-wide singleton: getInstance creates it, starts
 * the console and installs a log handler that counts any severe console message as a startup
 * failure. Once started, the console's virtual filesystem is searched below its connections
 * location to find processors, JTAG UART byte-stream nodes and memory services, and static helpers
 * read cable, tap position, version and instance data from those nodes and their parent debug
 * markers. Work that touches the target, such as reading system ids, is queued on the console and
 * the caller then waits for the console's current tasks before using the result. Shutdown, called
 * directly or from a JVM hook, stops the console and clears the flag that lets a Quartus design be
 * loaded once per console.
 */
package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.systemconsole.core.IDeviceConnection;
import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.core.IInterfaceContext;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemFilesystem;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.ISystemPlugin;
import com.torrazo.systemconsole.core.SystemConsoleProvider;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IDebugMarker;
import com.torrazo.systemconsole.core.services.ILoaderService;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.core.services.IProcessor;
import com.torrazo.systemconsole.core.services.IProcessorService;
import com.torrazo.systemconsole.designs.internal.quartus_designs.QuartusProjectLoader;
import com.torrazo.systemconsole.elf.IELF;
import com.torrazo.systemconsole.gui.ByteStreamConsole;
import com.torrazo.systemconsole.internal.core.SystemNodeGroup;
import com.torrazo.systemconsole.internal.core.Utility;
import com.torrazo.systemconsole.internal.elf.ELFLoader;
import com.torrazo.systemconsole.internal.plugin.jtag.JtagCable;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.AJIConnectionProvider;
import com.torrazo.systemconsole.jtag.IJtagDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Initializes System Console and provides access to the devices it discovers.
 * Call getInstance() to fetch a reference to the shared instance.
 */
public class SystemConsoleModel implements ISystemConsoleModel {
   /**
    * Console all other methods act on; null until setSystemConsole runs, and set back to null by
    * shutdownSystemConsole, so most methods check it first.
    */
   private volatile ISystemConsole systemConsoleInstance;
   /**
    * The filesystem association with this system console is initialized
    */
   private volatile boolean systemConsoleFilesystemInitialized = false;

   /**
    * Set by the log handler whenever the console logs a SEVERE record; initSystemConsole clears it
    * before start and checks it right after, treating any severe message during start as a failed
    * startup.
    */
   private boolean initFailed;
   /**
    * SEVERE records collected by the log handler; cleared on each initialization and on each
    * rescan, and handed out as the live list rather than a copy.
    */
   private List<LogRecord> severeMessages = new ArrayList<LogRecord>();
   /**
    * Per-processor cache of the first system id word read by getSystemIds; recreated on
    * initialization and emptied by a rescan so ids are read again from the hardware.
    */
   private Map<ISystemNode, Long> systemHashNodeMap;
   /**
    * Companion map read by getSystemIds; a cached result is returned only when both this map and
    * the hash map hold a value for the node.
    */
   private Map<ISystemNode, Long> systemTimestampNodeMap;
   /**
    * if true overrides default logging mode and prints out the system during
    * startup, if false the logging mode isn't changed and the system discovery
    * information isn't output.
    */
   private boolean systemConsoleVerboseStartup = true;

   /**
    * Shared singleton; every read and write inside getInstance happens under the class lock.
    */
   private static volatile ISystemConsoleModel instance = null;

   /**
    * Get a ISystemConsoleModel implementation
    *
    * @return ISystemConsoleModel instance
    */
   public static ISystemConsoleModel getInstance() {
      // Delegates with initialization enabled, so the default path creates and starts the console
      // on first use.
      return getInstance(true);
   }

   /**
    * @param initSystemConsole
    *            boolean set to false to have System Console not initialize, up
    *            to the caller to start the System Console
    * @return ISystemConsoleModel instance
    */
   public static ISystemConsoleModel getInstance(boolean initSystemConsole) {
      // The class lock makes creation and startup happen at most once even when several threads
      // ask for the instance at the same time.
      synchronized (SystemConsoleModel.class) {
         if (instance == null) {

            // The instance is published before setSystemConsole runs, so a caller passing false
            // gets an instance whose console is still null and must call setSystemConsole itself.
            instance = new SystemConsoleModel();
            try {
               if (initSystemConsole) {
                  // Initialize System Console
                  instance.setSystemConsole(SystemConsoleProvider.createDefault());

               }
            } catch (Exception e) {
               LoggingModelUtils.logError(e);
               // Dropping the instance after an exception means the next getInstance call tries
               // creation and startup again instead of returning a half-initialized model.
               instance = null;
            }
         }
      }
      // Null only when startup threw; a startup that merely logged a severe message still returns
      // an instance, with its console cleared by shutdown.
      return instance;
   }

   @Override
   public List<LogRecord> getSevereMessages() {
      // Returns the internal list itself; callers see later additions and clears.
      return severeMessages;
   }

   /**
    * Must run after systemConsoleInstance is assigned: it resets failure state and caches,
    * attaches the log handler, starts the console, and returns null if a severe message arrived
    * during start.
    */
   private ISystemConsole initSystemConsole() throws Exception {
      LoggingModelUtils.logInfo("Initializing System Console Model");
      initFailed = false;
      severeMessages.clear();
      systemHashNodeMap = new HashMap<ISystemNode, Long>();
      systemTimestampNodeMap = new HashMap<ISystemNode, Long>();
      // The handler is attached before start so severe messages emitted while starting already
      // reach it and set initFailed.
      addLogHandler();

      // Initialize the system console if needed
      if (systemConsoleInstance != null) {
         systemConsoleInstance.start(true);
         if (initFailed) {
            // Shutdown also clears systemConsoleInstance, so later calls see no console and return
            // empty results.
            shutdownSystemConsole();
            return null;
         }

         // Shutdown system console gracefully when we shutdown java
         Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
               try {
                  shutdownSystemConsole();
               } catch (Exception e) {
                  LoggingModelUtils.logStatus(Level.SEVERE, "System Console shutdown failed: " + e.getMessage());
               }
            }
         });
         // Waits for the start-up discovery tasks so the printed device tree below reflects what
         // the console found.
         systemConsoleInstance.waitForCurrentTasksToComplete();
         ISystemFilesystem fs = systemConsoleInstance.getVirtualFilesystem();
         // showNodes prints only in DEBUG mode, so the logging mode is switched to DEBUG around
         // the listing and restored afterwards.
         if (systemConsoleVerboseStartup) {
            // Get logging mode
            LoggingModelUtils.LoggingMode mode = LoggingModelUtils.getLoggingMode();

            // Enable debug to print discovered items
            LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.DEBUG);

            // Display discovered items
            if (fs != null) {
               System.out.println("Discovered connected devices:");
               showNodes(fs.getConnectionPoint(ISystemFilesystem.WellKnownLocation.connections), "\t");
            }

            // Restore old logging mode
            LoggingModelUtils.setLoggingMode(mode);
         }
         // Drains any tasks queued while the listing ran before initialization reports done.
         systemConsoleInstance.waitForCurrentTasksToComplete();
      }

      LoggingModelUtils.logInfo("Done Initializing System Console Model");
      return systemConsoleInstance;
   }

   /**
    * Builds a new handler each call and attaches it to the console's core logger and to the logger
    * of the filesystem root; both loggers stop forwarding to parent handlers so only this handler
    * decides what happens to console messages.
    */
   private void addLogHandler() {
      severeMessages.clear();
      // A SEVERE record sets initFailed, is stored in severeMessages and is re-logged as a
      // WARNING; any other record that passes the logger's level is re-logged at its own level.
      systemConsoleHandler = new Handler() {

         @Override
         public void close() throws SecurityException {
         }

         @Override
         public void flush() {
         }

         @Override
         public void publish(LogRecord record) {
            // Comparison is with equals on the exact SEVERE level, so custom levels above SEVERE
            // take the else branch.
            if (record.getLevel().equals(Level.SEVERE)) {
               initFailed = true;
               severeMessages.add(record);

               // Severe System Console messages are reported as warnings
               LoggingModelUtils.logStatus(Level.WARNING, record.getMessage());
            } else {

               LoggingModelUtils.logStatus(record.getLevel(), record.getMessage());

            }
         }
      };

      if (systemConsoleInstance != null) {
         // The root node exposes its logger as an interface, obtained through the same lookup used
         // for services elsewhere in this class.
         Logger logger = (Logger) systemConsoleInstance.getVirtualFilesystem().getRoot().getInterface(Logger.class);

         //Stop passing System Console log messages to the parent handlers so we have full control
         //as to what the log messages do
         Logger.getLogger("com.torrazo.debug.core").setUseParentHandlers(false);
         // Removing this handler before adding it keeps the same handler object from being
         // attached twice to the logger.
         Logger.getLogger("com.torrazo.debug.core").removeHandler(systemConsoleHandler);

         //Adds our custom handler.
         Logger.getLogger("com.torrazo.debug.core").addHandler(systemConsoleHandler);

         //Only warnings and above are passed to our handler
         Logger.getLogger("com.torrazo.debug.core").setLevel(Level.WARNING);

         //repeat for the logger of the filesystem root
         logger.setUseParentHandlers(false);
         // Same removal and addition as for the core logger, then the level is set so only WARNING
         // and SEVERE records reach the handler.
         logger.removeHandler(systemConsoleHandler);
         logger.addHandler(systemConsoleHandler);
         logger.setLevel(Level.WARNING);

      }
   }

   /**
    * Stops the console and waits for its queued tasks before dropping the reference, so nothing
    * still running uses a cleared field; clearing the design flag lets a design load again on a
    * new console.
    */
   void shutdownSystemConsole() throws Exception {
      if (systemConsoleInstance != null) {
         LoggingModelUtils.logInfo("Shutting down System Console Model");
         systemConsoleInstance.stop();
         systemConsoleInstance.waitForCurrentTasksToComplete();
         systemConsoleInstance = null;
         systemConsoleFilesystemInitialized = false;
         LoggingModelUtils.logInfo("Done shutting down System Console Model");
      }
   }

   /**
    * Forces the Jtag plugin to scan for boards.
    *
    * @throws Exception
    */
   @Override
   public void rescanAjiConnectionProvider() throws Exception {
      // Caches and severe messages are cleared even when no console exists, so cached ids never
      // survive a rescan request.
      systemHashNodeMap.clear();
      systemTimestampNodeMap.clear();
      severeMessages.clear();
      if (systemConsoleInstance == null) {
         return;
      }

      final ISystemFilesystem fs = systemConsoleInstance.getVirtualFilesystem();

      // Rescan physical device
      ISystemNode connectionPoint = fs.getConnectionPoint(ISystemFilesystem.WellKnownLocation.plugins);
      // Plugins are found as children of the well-known plugins location; each child exposes its
      // plugin object through the ISystemPlugin interface.
      Collection<ISystemNode> nodes = connectionPoint.getChildren();
      for (ISystemNode node : nodes) {
         ISystemPlugin plugin = (ISystemPlugin) node.getInterface(ISystemPlugin.class);

         // Skip disabled plugins
         if (plugin == null || !plugin.getEnabled()) {
            continue;
         }

         // Only the first enabled AJI connection provider is rescanned; the break ends the search
         // after it.
         if (plugin instanceof AJIConnectionProvider) {
            final AJIConnectionProvider acp = (AJIConnectionProvider) plugin;

            // Force a plugin rescan
            systemConsoleInstance.execute(new Runnable() {
               @Override
               public void run() {
                  acp.rescan();
               }
            });

            // Wait for scan to complete
            systemConsoleInstance.waitForCurrentTasksToComplete();
            break;
         }

      }

      // Run after the rescan so the validation works on the refreshed device set.
      ModelUtilities.validateModels();

      // Same temporary switch to DEBUG as during startup, because showNodes prints nothing in
      // other modes.
      if (systemConsoleVerboseStartup) {
         // Get logging mode
         LoggingModelUtils.LoggingMode mode = LoggingModelUtils.getLoggingMode();

         // Enable debug to print discovered items
         LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.DEBUG);

         // Display discovered items
         System.out.println("Discovered connected devices:");
         showNodes(fs.getConnectionPoint(ISystemFilesystem.WellKnownLocation.connections), "\t");

         // Restore old logging mode
         LoggingModelUtils.setLoggingMode(mode);
      }
   }

   /**
    * Opens the memory service of the first connected system node that has one
    * and resets its processor into debug mode.
    *
    * @return the opened memory service, or null if no system console is given
    */
   @Override
   public IMemoryService getMemoryService(final ISystemConsole systemConsoleModel)
         throws Exception {
      // A null console gives null, while a console without a filesystem or connections location
      // throws; callers must handle both outcomes.
      if (systemConsoleModel == null) {
         return null;
      }
      final ISystemFilesystem fs = systemConsoleModel.getVirtualFilesystem();
      if (fs != null) {
         // Get jtag connections
         ISystemNode connections = fs.getConnectionPoint(ISystemFilesystem.WellKnownLocation.connections);
         if (connections == null) {
            throw new RuntimeException("No well known location connections");
         }
         // Searches every descendant of the connections node that offers a memory service.
         Collection<ISystemNode> systemNodes = fs.findDescendantsByType(connections, IMemoryService.class);

         if (systemNodes == null || systemNodes.size() <= 0) {
            throw new RuntimeException("No IMemoryService.class system nodes");
         }

         // Returns on the first node that offers a memory service; nodes without one are logged
         // and skipped, and if every node lacks one the loop ends and the exception below is
         // thrown.
         for (ISystemNode systemNode : systemNodes) {

            // Open a memory service to the device
            IMemoryService memoryService = (IMemoryService) systemNode.getInterface(IMemoryService.class);
            if (memoryService != null) {
               if (!memoryService.isOpen()) {
                  memoryService.open();
               }
            } else {
               LoggingModelUtils.logStatus(Level.SEVERE, "No IMemoryService.class for system node: " + systemNode.getName());
               continue;
            }

            // Get the IProcessorService interface
            IProcessorService processorService = (IProcessorService) systemNode.getInterface(IProcessorService.class);
            if (processorService != null) {
               // The processor is reset and halted in debug mode before the memory service is
               // handed back; a missing processor service is only logged and the memory service is
               // still returned.
               processorService.resetAndEnterDebugMode();
            } else {
               LoggingModelUtils.logStatus(Level.SEVERE, "No IProcessorService.class for system node: " + systemNode.getName());
            }
            return memoryService;
         }

      }
      throw new RuntimeException("ISystemFilesystem is null");
   }

   /**
    * Prints the byte stream devices and processors found below the node
    */
   public void showNodes(ISystemNode node, String indent) {
      // Checked on each recursive call, so the whole walk prints nothing unless the logging mode
      // is DEBUG.
      if (!LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG)) {
         return;
      }

      for (Class<?> c : node.getAvailableInterfaces()) {
         // isAssignableFrom is true when the interface is the byte stream factory type itself or
         // one of its supertypes, so one node can print several lines.
         if (c.isAssignableFrom(IByteStreamChannelFactory.class)) {
            System.out.println(indent + "Byte Stream Device: " + node.getName());
            System.out.println(indent + "\tPath: " + node.getPath());
         }
         if (c.isAssignableFrom(IProcessor.class)) {
            System.out.println(indent + "Processor: " + node.getName());
            System.out.println(indent + "\tPath: " + node.getPath());
         }
      }
      for (ISystemNode child : node.getChildren()) {
         // Children are printed with the same indent as the parent, so the output lists matching
         // nodes flat rather than as a tree.
         showNodes(child, indent);
      }
   }

   @Override
   public Collection<ISystemNode> findSystemNodes(Class<?> _interface) {
      // Empty results cover a missing console, filesystem or connections location; the caller
      // cannot tell these apart.
      if (systemConsoleInstance == null) {
         return Collections.emptyList();
      }

      // Get jtag connections
      ISystemFilesystem fs = systemConsoleInstance.getVirtualFilesystem();
      if (fs != null) {
         ISystemNode connections = fs.getConnectionPoint(ISystemFilesystem.WellKnownLocation.connections);
         if (connections != null) {
            return fs.findDescendantsByType(connections, _interface);
         }
      }
      // Reached when the filesystem or the connections location is missing.
      return Collections.<ISystemNode>emptyList();
   }

   /**
    * Looks at every system node found and returns the ones that are NIOS II OCI
    * core processors
    */
   @Override
   public Collection<ISystemNode> findOciCoreProcessors() {
      if (systemConsoleInstance == null) {
         return Collections.emptyList();
      }

      // Result list of processors whose parent debug marker names the nios2_oci.jtag type, each
      // replaced by its HYBRID_CONN aspect before being added.
      Collection<ISystemNode> coreSet = new ArrayList<ISystemNode>();
      Collection<ISystemNode> nodes = findSystemNodes(IProcessor.class);

      for (ISystemNode node : nodes) {
         // Classify nodes
         if (isNios2OciCoreProcessor(node)) {
            // The duplicate check compares the node found by the search with nodes already added,
            // before it is replaced by its aspect.
            if (!coreSet.contains(node)) {
               node = SystemNodeGroup.getAspect(node,
                                                new SystemNodeGroup.Aspect[]{SystemNodeGroup.Aspect.HYBRID_CONN});
               coreSet.add(node);
            } else {
               LoggingModelUtils.logStatus(Level.WARNING, "Nios II OCI Core skipped, already found during system search: " + node.getName());
            }
         }
      }

      return coreSet;
   }

   /**
    * Finds and Returns a list of IByteStreamChannelFactory ISystemNodes the
    * ISystemNode there should be 1 per jtag uart found
    */
   @Override
   public Collection<ISystemNode> findJtagUartDevices() {
      if (systemConsoleInstance == null) {
         return Collections.emptyList();
      }

      Collection<ISystemNode> coreSet = new ArrayList<ISystemNode>();
      Collection<ISystemNode> nodes = findSystemNodes(IByteStreamChannelFactory.class);

      // Only nodes whose parent debug marker names the jtag_uart.jtag type are kept from the byte
      // stream factory search.
      for (ISystemNode node : nodes) {
         // Classify nodes
         if (isJtagUart(node)) {

            //Have the jtaguart nodes implement an IByteStreamService, while
            //calls to the older byte stream interface still work.
            if (node.getInterface(IByteStreamService.class, IInterfaceContext.Route.THIS) == null) {
               node.putInterface(IByteStreamService.class, new LegacyByteStreamService(node));
            }

            if (!coreSet.contains(node)) {
               node = SystemNodeGroup.getAspect(node,
                                                new SystemNodeGroup.Aspect[]{SystemNodeGroup.Aspect.HYBRID_CONN});
               coreSet.add(node);
            } else {
               LoggingModelUtils.logStatus(Level.WARNING, "Jtag Uart instance skipped, already found during system search for jtag uarts: " + node.getName());
            }
         }
      }

      return coreSet;
   }

   /**
    * The new console is registered on the node before it is bound, so the node carries a console
    * even when no byte stream factory is found; that console is returned unbound, and only a null
    * node gives null.
    */
   public static ByteStreamConsole getByteStreamConsole(ISystemNode node) {
      if (node == null) {
         return null;
      }

      ByteStreamConsole console = new ByteStreamConsole();
      node.putInterface(ByteStreamConsole.class, console);
      IByteStreamChannelFactory bs = (IByteStreamChannelFactory) node.getInterface(IByteStreamChannelFactory.class);
      if (bs != null) {
         console.setByteStream(bs, node.getName());
      } else {
         LoggingModelUtils.logStatus(Level.SEVERE, "IByteStreamChannelFactory not found off of jtag uart");
      }

      return console;
   }

   /**
    * Returns true if the system id on the target hardware is equal to the id
    * specified in the elf file.
    *
    * @param processorNode
    *           the system node of the processor we are checking
    * @param elfSystemIdBaseAddress
    *           a string containing an address in the form 0xNNNNNNNN
    * @param compareHash
    *           the value to compare the target hardware id to
    * @return true if the target hardware id matches compareHash
    * @throws Exception
    */
   @Override
   public boolean isSystemIdValid(ISystemNode processorNode, String elfSystemIdBaseAddress, String compareHash) throws Exception {
      boolean valid = false;

      // Reads or reuses the id pair for the node; the first entry is the system id hash.
      List<Long> ids = getSystemIds(processorNode, elfSystemIdBaseAddress);

      try {
         // Long.decode accepts hex with 0x or #, octal with a leading 0, and decimal; for example
         // "0x1234" becomes 4660 and matches only when the first id read is 4660. An empty id list
         // gives false without decoding.
         if (ids.size() > 0 && Long.decode(compareHash).equals(ids.get(0))) {
            valid = true;
         }
      } catch (NumberFormatException e) {
         LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
         valid &= false;
      }

      return valid;
   }

   /**
    * Returns true if the timestamp, the second id read from the system id at the
    * given address, equals compareHash.
    */
   @Override
   public boolean isSystemTimestampValid(ISystemNode processorNode, String compareSysIDBaseAddress, String compareHash) throws Exception {
      boolean valid = false;

      // The second entry of the id pair is the timestamp, read from four bytes after the base
      // address.
      List<Long> ids = getSystemIds(processorNode, compareSysIDBaseAddress);

      try {
         // At least two ids are needed; for example "0x5A000000" matches only a timestamp word
         // equal to 1509949440.
         if (ids.size() > 1 && Long.decode(compareHash).equals(ids.get(1))) {
            valid = true;
         }
      } catch (NumberFormatException e) {
         LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
         valid &= false;
      }

      return valid;

   }

   @Override
   public synchronized List<Long> getSystemIds(final ISystemNode processorNode, final String elfSystemIdBaseAddress) throws Exception {

      if (systemConsoleInstance == null) {
         return Collections.<Long>emptyList();
      }

      if (processorNode == null) {
         return Collections.<Long>emptyList();
      }
      final List<Long> systemIds = new ArrayList<Long>();

      systemConsoleInstance.execute(new Runnable() {
         @Override
         public void run() {
            Long systemIdHash = null;
            Long systemIdTimestamp = null;
            IProcessorService processorService = null;
            IMemoryService memoryService = null;
            try {

               // Stop without reading if the address can't be decoded
               try {
                  // An address Long.decode cannot parse ends the task with an empty list before
                  // any service is opened.
                  Long.decode(elfSystemIdBaseAddress);
               } catch (NumberFormatException e) {
                  return;
               }
               if (systemHashNodeMap.get(processorNode) != null) {
                  systemIdHash = systemHashNodeMap.get(processorNode);
               }
               if (systemTimestampNodeMap.get(processorNode) != null) {
                  systemIdTimestamp = systemTimestampNodeMap.get(processorNode);
               }

               // A cached result is used only when both the hash and the timestamp maps hold a
               // value for this node; otherwise the target is read.
               if (systemIdHash != null && systemIdTimestamp != null) {

                  systemIds.add(systemIdHash);
                  systemIds.add(systemIdTimestamp);
                  return;
               }
               {

                  processorService = (IProcessorService) processorNode.getInterface(IProcessorService.class);

                  if (processorService != null) {

                     // The task expects the processor service to be closed; if it is already open
                     // no ids are read.
                     if (!processorService.isOpen()) {
                        processorService.open();
                     } else {
                        LoggingModelUtils.logDebug("processor service should not be open here!");
                        return;
                     }

                     // The processor is halted in debug mode before its memory is read.
                     if (!processorService.inDebugMode()) {
                        processorService.enterDebugMode();

                     }

                     memoryService = (IMemoryService) processorNode.getInterface(IMemoryService.class);

                     // Read from target
                     if (memoryService != null) {

                        if (!memoryService.isOpen()) {
                           memoryService.open();
                        } else {
                           LoggingModelUtils.logDebug("memory service should not be open here!");
                        }

                        try {

                           // Read from target
                           long elfSystemIdBaseAddressLong = Long.decode(elfSystemIdBaseAddress);
                           systemIdHash = Utility.readUnsigned32FromMaster(memoryService, elfSystemIdBaseAddressLong);

                           // The timestamp word follows the hash word; for a base of "0x10001000"
                           // the hash is read from 0x10001000 and the timestamp from 0x10001004.
                           long elfSystemTimestampAddressLong = Long.decode(elfSystemIdBaseAddress) + 4;
                           systemIdTimestamp = Utility.readUnsigned32FromMaster(memoryService, elfSystemTimestampAddressLong);

                           systemIds.add(systemIdHash);
                           systemIds.add(systemIdTimestamp);

                        } catch (NumberFormatException e) {
                           LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
                        }

                        // The hash read for this node is recorded after the read attempt.
                        systemHashNodeMap.put(processorNode, systemIdHash);
                     }

                  }
               }
            } catch (Exception e) {
               // Exceptions raised on the console thread are logged here and not passed to the
               // caller, who sees an empty list instead.
               LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
            } finally {
               if (processorService != null) {
                  // Debug mode is left before the processor service is closed, and the memory
                  // service is closed last, only in the branch where a processor service was
                  // found.
                  if (processorService.isOpen() && processorService.inDebugMode()) {
                     try {
                        processorService.leaveDebugMode();
                     } catch (Exception e) {
                        LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
                     }
                  }
                  if (processorService.isOpen()) {
                     processorService.close();
                  }
                  if (memoryService != null && memoryService.isOpen()) {
                     memoryService.close();
                  }
               }
            }
         }
      });
      // Blocks until the queued read and any other pending console tasks finish, so systemIds is
      // filled before it is returned.
      systemConsoleInstance.waitForCurrentTasksToComplete();

      return systemIds;
   }

   /**
    * Loads the Quartus design found by the file finder into System Console.
    * The design is loaded only once per System Console instance.
    *
    * @param elfEmbeddedFileFinder
    *           IFileFinder used to locate the .jdi and .sopcinfo files
    * @return true if the design was loaded by this call
    */
   @Override
   public boolean loadDesignInSystemConsole(IFileFinder elfEmbeddedFileFinder) {
      boolean result = false;
      // Loads at most once per console: after a successful load the flag blocks further loads
      // until shutdown clears it, while a failed load leaves it false so a later call can retry. A
      // null finder or an already loaded design gives false without logging.
      if (elfEmbeddedFileFinder != null && !systemConsoleFilesystemInitialized) {
         // Both a .jdi file and a .sopcinfo file must be found before the project is loaded.
         if (!elfEmbeddedFileFinder.listFiles(".jdi", true).isEmpty() && !elfEmbeddedFileFinder.listFiles(".sopcinfo", false).isEmpty()) {
            QuartusProjectLoader.setHopefulProjectLinking(systemConsoleInstance, true);
            result = QuartusProjectLoader.loadProject(systemConsoleInstance, elfEmbeddedFileFinder, true);
            systemConsoleFilesystemInitialized = result;
         } else {
            LoggingModelUtils.logStatus(Level.SEVERE, MessageStrings.getString("SystemConsoleConnectionModel.9"));
            result = false;
         }
      }
      return result;
   }

   @Override
   public boolean loadDesignInSystemConsole(String pathToQpfFile) {
      boolean result = false;
      // A missing file is logged and gives false; an existing file is loaded only if no design was
      // loaded on this console yet.
      File qpfFile = new File(pathToQpfFile);
      if (!qpfFile.exists()) {
         LoggingModelUtils.logStatus(Level.SEVERE, MessageStrings.getString("SystemConsoleConnectionModel.6"));
      } else if (!systemConsoleFilesystemInitialized) {
         QuartusProjectLoader.setHopefulProjectLinking(systemConsoleInstance, true);
         result = QuartusProjectLoader.loadProject(systemConsoleInstance, qpfFile, true);
         // Same once-per-console rule as the file finder variant: the flag records only a
         // successful load.
         systemConsoleFilesystemInitialized = result;
      }
      return result;
   }

   /**
    * Default progress notifier used by downloadElf when none is given; it prints program-wide
    * loaded and total counts and ignores the per-section counts.
    */
   static class DefaultLoadProgress implements ILoaderService.ILoadProgressNotifier {
      @Override
      public void loadProgress(String section, int sectionLoaded, int sectionTotal, int programLoaded, int programTotal) {
         System.out.printf("Loaded section %s, loaded %d of %d\n", section, programLoaded, programTotal);
      }

   }

   @Override
   public synchronized ISystemConsole getSystemConsole() {
      return systemConsoleInstance;
   }

   @Override
   public synchronized void setSystemConsole(ISystemConsole systemConsole) throws Exception {

      systemConsoleInstance = systemConsole;
      initSystemConsole();
   }

   /**
    * Reads the VERSION entry from the debug marker of the node's parent; a missing parent or
    * marker, or any failure to read or parse the entry, gives -1. For example an entry of "3"
    * gives 3.
    */
   public static int getVersion(ISystemNode node) {
      if (node == null || node.getParent() == null) {
         return -1;
      }

      IDebugMarker marker = (IDebugMarker) node.getParent().getInterface(IDebugMarker.class);
      if (marker != null) {
         try {
            String instanceStr = (String) marker.getDebugInformation().get(IDebugMarker.InfoKey.VERSION);
            return Integer.parseInt(instanceStr);
         } catch (Exception e) {
            return -1;
         }
      }
      return -1;
   }

   /**
    * Same lookup as getVersion but for the SLD_INSTANCE entry, so a node under a marker whose
    * instance entry is "0" gives 0 and failures give -1.
    */
   public static int getDeviceInstanceId(ISystemNode node) {
      if (node == null || node.getParent() == null) {
         return -1;
      }

      IDebugMarker marker = (IDebugMarker) node.getParent().getInterface(IDebugMarker.class);
      if (marker != null) {
         try {
            String instanceStr = (String) marker.getDebugInformation().get(IDebugMarker.InfoKey.SLD_INSTANCE);
            return Integer.parseInt(instanceStr);
         } catch (Exception e) {
            return -1;
         }
      }
      return -1;
   }

   /**
    * Gives -1 for any node that is not a Nios II OCI core, otherwise the instance id from its
    * parent's debug marker.
    */
   public static int getNios2OciCoreProcessorInstanceId(ISystemNode node) {
      if (node == null) {
         return -1;
      }

      // Classify nodes
      if (isNios2OciCoreProcessor(node)) {
         return getDeviceInstanceId(node);
      }
      return -1;
   }

   /**
    * Gives -1 for any node that is not a Nios II OCI core, otherwise its one-based position in the
    * JTAG chain.
    */
   public static int getNios2OciCoreProcessorDeviceIndex(ISystemNode node) {
      if (node == null) {
         return -1;
      }

      // Classify nodes
      if (isNios2OciCoreProcessor(node)) {
         return getDeviceIndex(node);
      }
      return -1;
   }

   public static int getDeviceIndex(ISystemNode node) {
      if (node == null) {
         return -1;
      }

      // The tap position is shifted by one to a one-based index, so a device at tap position 0
      // gives 1; -1 means the node has no JTAG device interface.
      IJtagDevice device = (IJtagDevice) node.getInterface(IJtagDevice.class);
      if (device != null) {
         return device.getTapPosition() + 1;
      }
      return -1;
   }

   public static String getName(ISystemNode node) {
      return node.getName();
   }

   /**
    * Only the first debug type name of the parent's marker is compared, so a marker that lists
    * nios2_oci.jtag in a later position is not matched.
    */
   private static boolean isNios2OciCoreProcessor(ISystemNode node) {
      if (node == null || node.getParent() == null) {
         return false;
      }

      IDebugMarker marker = (IDebugMarker) node.getParent().getInterface(IDebugMarker.class);
      if (marker != null) {
         String debugType = (String) marker.getDebugTypeNames().get(0);
         if ("nios2_oci.jtag".equals(debugType)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Same check as for Nios II cores, but against the jtag_uart.jtag type.
    */
   private static boolean isJtagUart(ISystemNode node) {
      if (node == null || node.getParent() == null) {
         return false;
      }

      IDebugMarker marker = (IDebugMarker) node.getParent().getInterface(IDebugMarker.class);
      if (marker != null) {
         String debugType = (String) marker.getDebugTypeNames().get(0);
         if ("jtag_uart.jtag".equals(debugType)) {
            return true;
         }
      }
      return false;
   }

   public static String getCableName(ISystemNode node) {
      if (node == null) {
         return null;
      }

      // Get connection node
      node = SystemNodeGroup.getAspect(node,
                                       new SystemNodeGroup.Aspect[]{SystemNodeGroup.Aspect.CONNECTION});
      JtagCable jtagCable = (JtagCable) node.getInterface(JtagCable.class);
      if (jtagCable != null) {
         return jtagCable.getCableName();
      }
      return "no JTAG cable found";
   }

   public static String getJtagDeviceFamily(ISystemNode node) {
      if (node == null) {
         return null;
      }

      // The result is the name of the node behind the device connection; a node without a
      // connection gives a fixed text.
      IDeviceConnection jtagConn = (IDeviceConnection) node.getInterface(IDeviceConnection.class);
      if (jtagConn != null) {
         // Get the name
         return jtagConn.getNode().getName();
      }
      return "no JTAG device found";
   }

   /**
    * Order matters: the processor is halted, optionally after a reset, before memory is written;
    * registers are initialized only after the ELF is loaded; debug mode is left only when the
    * program should run; the processor service is closed at the end in every case. resetOnly skips
    * the load and register setup.
    */
   public static void downloadElf(ISystemNode cpuNode, File elfFile, ILoaderService.ILoadProgressNotifier progressNotifier, boolean executeElf, boolean resetOnly, boolean downloadWithReset) throws Exception {
      LoggingModelUtils.logInfo(new StringBuilder("Downloading Elf File: ").append(elfFile.getPath())
            .toString());
      //Get the processor service of the cpu node
      IProcessorService processorService = (IProcessorService) cpuNode.getInterface(IProcessorService.class);
      if (!processorService.isOpen()) {
         processorService.open();
      }
      if (!downloadWithReset) {
         processorService.enterDebugMode();
      } else {   // reset, then enter debug mode
         processorService.resetAndEnterDebugMode();
      }
      if (resetOnly == false) {
         ELFLoader loader = new ELFLoader();

         // A null notifier is replaced so the loader always reports progress, printed to standard
         // output.
         if (progressNotifier == null) {
            progressNotifier = new DefaultLoadProgress();
         }

         IMemoryService memoryService = (IMemoryService) cpuNode.getInterface(IMemoryService.class);
         if (!memoryService.isOpen()) {
            memoryService.open();
         }
         loader.load(memoryService, elfFile, cpuNode, progressNotifier);

         // Any ELF interface attached to the node is closed once the image has been written.
         IELF elf = (IELF) cpuNode.getInterface(IELF.class);
         if (elf != null) {
            elf.close();
         }

         // Set the initial register values
         loader.initializeRegisters(processorService, cpuNode);
         memoryService.close();
      }
      if (executeElf) {
         //leave debug mode so the processor runs the program
         processorService.leaveDebugMode();
      }
      processorService.close();
      LoggingModelUtils.logInfo(new StringBuilder("Downloaded Elf File: ").append(elfFile.getPath())
            .toString());
   }

   @Override
   public void execute(Runnable runnable) {
      // Requires a console to be set; the runnable is queued on the console rather than run on the
      // caller's thread.
      systemConsoleInstance.execute(runnable);

   }

   @Override
   public void waitForEvents() throws Exception {
      // Blocks until every task already queued on the console finishes, which is how callers wait
      // for work given to execute.
      systemConsoleInstance.waitForCurrentTasksToComplete();

   }

   /**
    * Builds an id from the cable name, the one-based tap position and the instance entry of the
    * parent node, joined by dots; for cable "cableA", tap position 0 and instance "2" the result
    * is "cableA.1.2". Without a JTAG device the tap part is left out, and without a debug marker
    * the id ends in a dot.
    */
   public static String getByteStreamServiceUniqueId(IByteStreamService service) {
      if (service == null) {
         return null;
      }

      ISystemNode node = service.getNode();
      if (node.getParent() != null) {
         node = node.getParent();
      }

      StringBuilder id = new StringBuilder();

      //Append the cable name
      id.append(getCableName(node)).append('.');

      //Append the ip tap position
      IJtagDevice device = (IJtagDevice) node.getInterface(IJtagDevice.class);
      if (device != null) {
         id.append((device.getTapPosition() + 1)).append('.');
      }

      //Append the ip instance
      IDebugMarker marker = (IDebugMarker) node.getInterface(IDebugMarker.class);
      if (marker != null) {
         id.append((String) marker.getDebugInformation().get(IDebugMarker.InfoKey.SLD_INSTANCE));
      }

      return id.toString();
   }

   /**
    * Handler for all messages coming from the system console thread(s)
    * Note that the instance is retained so that it can be removed from the loggers.
    */
   private Handler systemConsoleHandler;

   /**
    * @return the systemConsoleHandler
    */
   protected Handler getSystemConsoleHandler() {
      return systemConsoleHandler;
   }

}
