package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.Messages;
import com.torrazo.embeddedsw.swinfo.SopcElement;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.embeddedsw.Configuration;
import com.torrazo.sopcmodel.internal.conversions.Converter;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.ConnectionReport;
import com.torrazo.sopcreport.ElementReport;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.InterruptReport;
import com.torrazo.sopcreport.MemoryBlockReport;
import com.torrazo.sopcreport.ModuleReport;
import com.torrazo.sopcreport.ParameterReport;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * A helper class for working with the Ensemble model.  It handles such activities as searching for
 * modules or connection points by name.
 */
public class EnsembleReportUtils {
	/**
	 * When true, the interrupt and interrupt-controller lookups print trace lines to standard
	 * output; false keeps them silent.
	 */
	private static boolean debugMessagesOn = false;

	private static final String AddressGroupPropName = "addressGroup";
	/**
	 * These three names are matched as substrings anywhere in a connection point name, not only at
	 * the start. For example, "tightly_coupled_instruction_master_0" matches both the instruction
	 * and the tightly coupled filters.
	 */
	private static final String InstructionMasterPrefix = "instruction_master";
	private static final String DataMasterPrefix = "data_master";
	private static final String TightlyCoupledMasterPrefix = "tightly_coupled";
	private static final String CLOCK_RATE_PARAMETER_NAME = "clockRate";

	/**
	 * Disallow instantiation of this class.  All the methods are static
	 */
	private EnsembleReportUtils() 
	{
		// empty
	}

	
	/**
	 * Asserts that the Set contains exactly one element and returns it.
	 * 
	 * This is a common operation when working with the ensemble data model.
	 * @param <T> element type.
	 * @param set set to search
	 * @return the only element of the set.
	 */
	public static <T> T setToScalar(Set<T> set)
	{
		// Any size other than one, including an empty set, throws. Callers that expect a unique
		// connection get an exception, never null.
		if (set.size() != 1)
			throw new RuntimeException("Expected set to contain 1 item but it contains " + set.size() + " items.");
		
		for(T entry: set)
			return entry;
		
		// This is only reached if the set changes between the size check and the loop. The method
		// still needs a terminating statement.
		throw new RuntimeException("Expected loop to always return");
	}

	/**
	 * Returns a pruned list of ConnectionPointReport instances with only Avalon masters
	 * @param module module to query
	 * @return pruned list of ConnectionPointReport instances with only Avalon masters
	 * 
	 * NOTE: This method is deprecated.  You probably want {@code getMemoryMappedMasters(module)}
	 */
	@Deprecated
	public static Set<ConnectionPointReport> getAvalonMasters(ModuleReport module) {
		// LinkedHashSet keeps the module's connection point order, so results come out in a stable
		// order. The other collectors in this class follow the same rule.
		Set<ConnectionPointReport> avalonMasters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : module.getConnectionPoints()) {
			// Only start points (masters) of type "avalon" qualify; Axi masters are left out.
			if (isAvalonCP(cp) && (cp.isStart)) 
			{
				avalonMasters.add(cp);
			}
		}
		return avalonMasters;
	}

	/**
	 * Returns a pruned list of ConnectionPointReport instances with only memory-mapped (axi, avalon) masters
	 * @param module to query
	 * @return pruned list of ConnectionPointReport instances with only memory-mapped (axi, avalon) masters
	 */
	public static Set<ConnectionPointReport> getMemoryMappedMasters(ModuleReport module) {
		Set<ConnectionPointReport> masters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : module.getConnectionPoints()) {
			if (isMemoryMappedCP(cp) && (cp.isStart)) 
			{
				masters.add(cp);
			}
		}
		return masters;
	}

	/**
	 * Filters an already collected set of masters by name only, with no type or direction test. An
	 * empty input gives an empty result.
	 */
	public static Set<ConnectionPointReport> getAvalonInstructionMasters(Set<ConnectionPointReport> avalonMasters) {
		Set<ConnectionPointReport> avalonInstructionMasters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : avalonMasters) {
			if (cp.name.indexOf(InstructionMasterPrefix) != -1)
			{
				avalonInstructionMasters.add(cp);
			}
		}
		return avalonInstructionMasters;
	}
	public static Set<ConnectionPointReport> getAvalonDataMasters(Set<ConnectionPointReport> avalonMasters) {
		Set<ConnectionPointReport> avalonDataMasters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : avalonMasters) {
			if (cp.name.indexOf(DataMasterPrefix) != -1)
			{
				avalonDataMasters.add(cp);
			}
		}
		return avalonDataMasters;
	}
	/**
	 * Membership rests on the tightly_coupled substring alone, the same test
	 * getAvalonTightlyCoupledDataMasters applies.
	 */
	public static Set<ConnectionPointReport> getAvalonTightlyCoupledInstructionMasters(Set<ConnectionPointReport> avalonMasters) {
		Set<ConnectionPointReport> avalonTightlyCoupledInstructionMasters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : avalonMasters) {
			if (cp.name.indexOf(TightlyCoupledMasterPrefix) != -1)
			{
				avalonTightlyCoupledInstructionMasters.add(cp);
			}
		}
		return avalonTightlyCoupledInstructionMasters;
	}
	public static Set<ConnectionPointReport> getAvalonTightlyCoupledDataMasters(Set<ConnectionPointReport> avalonMasters) {
		Set<ConnectionPointReport> avalonTightlyCoupledDataMasters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : avalonMasters) {
			if (cp.name.indexOf(TightlyCoupledMasterPrefix) != -1)
			{
				avalonTightlyCoupledDataMasters.add(cp);
			}
		}
		return avalonTightlyCoupledDataMasters;
	}

	/**
	 * Returns the custom instruction master ports that are found on the module.
	 * @param module the module to check for custom instruction masters.
	 * @return set of ConnectionPointReport that are custom instructions
	 */
	public static Set<ConnectionPointReport> getCustomInstructionMasters(ModuleReport module)
	{
		Set<ConnectionPointReport> customInstructionMasters = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : module.getConnectionPoints()) {
			if (CustomInstructionUtils.isCIMasterCP(cp))
				customInstructionMasters.add(cp);
		}
		return customInstructionMasters;
	}

	/**
	 * Returns the start-side interrupt connection points whose hideInterruptReceiver configuration
	 * is not set to true.
	 */
	public static Set<ConnectionPointReport> getVisibleIrqReceivers(ModuleReport module) {
		Set<ConnectionPointReport> receivers = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp : module.getConnectionPoints()) {
			if ((cp.isStart) && (isInterruptCP(cp))) 
			{
				SopcElement element = SopcElement.create(cp);
				boolean hide = element.getOptionalBooleanConfiguration("hideInterruptReceiver");
				if (!hide)
				{
					if (debugMessagesOn)
						System.out.println("Module: " + module.getName() + " visible IRQ receiver:" + cp.getName());
					receivers.add(cp);
				}
			}
		}
		return receivers;
	}
	public static Set<InterruptReport> getIrqSenderReportsConnectedToReceiver(ConnectionPointReport receiver) {
		Set<InterruptReport> senderReports = new LinkedHashSet<InterruptReport>();
		// A null interrupt list is treated the same as an empty one.
		if (receiver.getInterrupts() != null)
		{
			for (InterruptReport senderReport : receiver.getInterrupts()) {
				if (senderReport.isBridge())
					continue; // Irqs sent from a bridge are skipped.

				if (debugMessagesOn)
					System.out.println("Interrupt controller sender connected - receiver:" + receiver.getName() + " sender:" + senderReport.getName());
				senderReports.add(senderReport);
			}
		}
		return senderReports;
	}
	/**
	 * Scans every connection point regardless of type or direction; only the
	 * isInterruptControllerReceiver configuration decides.
	 */
	public static Set<ConnectionPointReport> getInterruptControllerReceivers(ModuleReport module)
	{
		Set<ConnectionPointReport> receivers = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp:module.getConnectionPoints())
		{
			SopcElement element = SopcElement.create(cp);
			if (element.getOptionalBooleanConfiguration("isInterruptControllerReceiver"))
			{
				if (debugMessagesOn)
				{
					System.out.println("\t\tIs A Controller Receiver: " + module.getName() + ": " + element.getName());
				}
				receivers.add(cp);
			}
		}
		return receivers;
	}
	public static Set<ConnectionPointReport> getInterruptControllerSenders(ModuleReport module)
	{
		Set<ConnectionPointReport> senders = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport cp:module.getConnectionPoints())
		{
			SopcElement element = SopcElement.create(cp);
			if (element.getOptionalBooleanConfiguration("isInterruptControllerSender"))
			{
				if (debugMessagesOn)
				{
					System.out.println("\t\tIs A Controller Sender: " + module.getName() + ": " + element.getName());
				}
				senders.add(cp);
			}
		}
		return senders;
	}
	/**
	 * transportsInterruptsFromReceivers lists receiver names that are resolved on the sender's own
	 * module. A name that does not resolve is logged as SEVERE by getConnectionPoint.
	 */
	public static Set<ConnectionPointReport> getLinkedInterruptControllerReceivers(EnsembleReport er, ConnectionPointReport sender)
	{
		Set<ConnectionPointReport>receivers = new LinkedHashSet<ConnectionPointReport>();
		String linkedReceiverNamesAsString = null;
		SopcElement element = SopcElement.create(sender);
		linkedReceiverNamesAsString = element.getConfigurationOrNull("transportsInterruptsFromReceivers", String.class);
		if (linkedReceiverNamesAsString != null)
		{
			List<String> linkedReceiverNames = Configuration.splitNames(linkedReceiverNamesAsString);

			for (String linkedReceiverName : linkedReceiverNames) 
			{
				if (debugMessagesOn)
					System.out.println("\t\tInterrupt cntroller receiver that transports to sender: receiver:" + linkedReceiverName + " sender:" + sender.getModule().getName());

				receivers.add(getConnectionPoint(er, sender.getModule().getName(), linkedReceiverName));
			}
		}
		return receivers;
	}
	/**
	 * Starts at mr's interrupt-controller receivers, walks back along connections to the sending
	 * modules, and follows any receivers those senders transport from. It collects each sender
	 * module that has visible IRQ receivers; the result is empty if there are none.
	 */
	public static Set<ModuleReport> getEICModuleReports(EnsembleReport er, ModuleReport mr)
	{
		Set<ModuleReport> eicModuleReports = new LinkedHashSet<ModuleReport>();
		//Set used to make sure getLinked... does not get stuck in a loop
		Set<ConnectionPointReport> receiversVisited = new LinkedHashSet<ConnectionPointReport>();
		for (ConnectionPointReport receiver : getInterruptControllerReceivers(mr))
		{
			addEICModuleReportsConnectedToReceiver(er, receiver, eicModuleReports, receiversVisited);
		}
		return eicModuleReports;
	}
	private static void addEICModuleReportsConnectedToReceiver(EnsembleReport er, ConnectionPointReport receiver, Set<ModuleReport> eicModuleReports, Set<ConnectionPointReport> receiversVisited)
	{
		// The receiver is marked before recursing, so a chain that loops back to an earlier
		// receiver ends instead of recursing forever.
		receiversVisited.add(receiver);
		// The start side of each connection that ends at this receiver is a sender.
		Set<ConnectionReport> receiverConnections = getEndConnections(er.getConnections(), receiver);
		Set<ConnectionPointReport> senders = new LinkedHashSet<ConnectionPointReport>();
		Set<ModuleReport> senderModules = new LinkedHashSet<ModuleReport>();
		for (ConnectionReport receiverConnection : receiverConnections) 
		{
			ConnectionPointReport sender = receiverConnection.getStartConnectionPointReport();
			senders.add(sender);
			senderModules.add(sender.getModule());
		}
		for (ModuleReport senderModule : senderModules) 
		{
			// A module without visible IRQ receivers is left out of the result, but its senders
			// are still followed below.
			if (getVisibleIrqReceivers(senderModule).isEmpty())
				continue;
			
			eicModuleReports.add(senderModule);
		}
		
		for (ConnectionPointReport sender : senders)
		{
			Set<ConnectionPointReport> linkedReceivers = getLinkedInterruptControllerReceivers(er, sender);
			for (ConnectionPointReport linkedReceiver : linkedReceivers)
			{
				// Together with the mark above, this check processes each receiver at most once.
				if (!receiversVisited.contains(linkedReceiver))
					addEICModuleReportsConnectedToReceiver(er, linkedReceiver, eicModuleReports, receiversVisited);
			}
		}
	}

	public static Set<ModuleReport> getModuleReportsByType(EnsembleReport ensembleReport,
			String type) {
		Set<ModuleReport> modules = new LinkedHashSet<ModuleReport>();
		for (ModuleReport module : ensembleReport.getModules())
		{
			// The match on kind is exact and case-sensitive, and kind must not be null.
			if (module.kind.equals(type))
				modules.add(module);
		}
		return modules;
	}

    /**
     * Return the Clock ports of the module
     *
     * @param module the module to examine
     * @return a set of clock connection points
     */
    public static Set<ConnectionPointReport> getClocks(ModuleReport module) 
    {
    	 Set<ConnectionPointReport> clocks = new LinkedHashSet<ConnectionPointReport>();
    	 
    	 for (ConnectionPointReport cp:module.getConnectionPoints())
    	 {
    	     if (EnsembleReportUtils.isClockCP(cp))
    		 {
        	 	clocks.add(cp);
        	 }
    	 }
    	 return clocks;
    }
	
	/**
	 * Returns the module by looking up the name in the ensemble.
	 * 
	 * @param ensemble EnsembleReport of all modules.
	 * @param moduleInstanceName name to search for
	 * @return reference to the module, or null if not found.
	 */
	public static ModuleReport getModuleOrNull(EnsembleReport ensemble,
			String moduleInstanceName) {
		// A null ensemble gives null here without logging; getModule is the variant that logs.
		if (ensemble == null) 
			return null;
		
		for (ModuleReport module:ensemble.getModules())
		{
			// If names repeat, the first module wins.
			if (module.getName().equals(moduleInstanceName))
				return module;
		}

		return null;
	}
	/**
	 * Returns the module by looking up the name in the ensemble.  If no module found, an error message is logged.
	 * 
	 * @param ensemble EnsembleReport of all modules.
	 * @param moduleInstanceName name to search for
	 * @return reference to the module, or null if not found.
	 */
	public static ModuleReport getModule(EnsembleReport ensemble,
			String moduleInstanceName) {
		ModuleReport module = getModuleOrNull(ensemble, moduleInstanceName);
		if (module == null)
		{
			// The error is logged, but null is still returned, so callers must check for it.
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.MODULE_NOT_FOUND, new Object[]{moduleInstanceName});
		}
		return module;
	}
	/**
	 * Returns the connection point by name, searching the named module.
	 * 
	 * @param ensemble EnsembleReport of all modules.
	 * @param moduleInstanceName name of the module to search
	 * @param connectionPointName name of the connection point to search for
	 * @return reference to the connection point or null if not found.
	 */
	public static ConnectionPointReport getConnectionPointOrNull(
			EnsembleReport ensemble, String moduleInstanceName,
			String connectionPointName) {
		if (ensemble == null)
			return null;
		
		// Every module with a matching name is searched, not only the first.
		for (ModuleReport module:ensemble.getModules())
		{
			if (module.getName().equals(moduleInstanceName))
			{
				for (ConnectionPointReport cp:module.getConnectionPoints())
				{
					if (cp.getName().equals(connectionPointName))
						return cp;
				}
			}
		}
		return null;
	}
	/**
	 * Returns the connection point by name, searching the named module.  If not found, logs an error message.
	 * 
	 * @param ensemble EnsembleReport of all modules.
	 * @param moduleInstanceName name of the module to search
	 * @param connectionPointName name of the connection point to search for
	 * @return reference to the connection point or null if not found.
	 */
	public static ConnectionPointReport getConnectionPoint(
			EnsembleReport ensemble, String moduleInstanceName,
			String connectionPointName) {
		ConnectionPointReport cp = getConnectionPointOrNull(ensemble, moduleInstanceName, connectionPointName);
		if (cp == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.CONNECTION_POINT_NOT_FOUND, new Object[]{connectionPointName, moduleInstanceName});
		}
		return cp;
	}

	/**
     * Return the set of connections that have the specified connection point
     * as the starting point of the connection.
     *
     * @param connections 	the list of all connections to search
     * @param cp			connection to search for
     * @return a set of matching ConnectionReport
     */
    public static Set<ConnectionReport> getStartConnections(List<ConnectionReport> connections, ConnectionPointReport cp) 
    {
    	 Set<ConnectionReport> relevantConnections = new LinkedHashSet<ConnectionReport>();
    	 // Matching is by module and connection point names, not object identity, so a cp from
    	 // another report instance with the same names also matches.
    	 String desiredModuleName = cp.getModule().getName();
    	 String desiredConnectionPointName = cp.getName();

    	 for (ConnectionReport connection : connections) {
    	     if (connection.getStartModule().equals(desiredModuleName) && 
    	            (connection.getStartConnectionPoint().equals(desiredConnectionPointName))) {
    	    	 relevantConnections.add(connection);
    	    }
    	}
    	return relevantConnections;
    }

    /**
     * Return a single connection where the specified connection point is a start point for the connection.
     *
     * @param connections list of all the connections
     * @param cp the connection point instance
     * @return a specific connection that has this cp as the start of the connection.  If there is not exactly one, an exception is thrown.
     * 
     */
	public static ConnectionReport getStartConnection(List<ConnectionReport> connections, ConnectionPointReport cp) 
    {
		// Exactly one connection must start at cp; zero or several make setToScalar throw.
		return setToScalar(getStartConnections(connections, cp));
    }
   /**
     * Return the set of connections that have the specified connection point
     * as the ending point of the connection.
     *
     * @param connections 	the list of all connections to search
     * @param cp			connection to search for
     * @return a set of matching ConnectionReport
     */
    public static Set<ConnectionReport> getEndConnections(List<ConnectionReport> connections, ConnectionPointReport cp) 
    {
    	 Set<ConnectionReport> relevantConnections = new LinkedHashSet<ConnectionReport>();
    	 
    	 for (ConnectionReport connection : connections) {
    	     if (connection.getEndModule().equals(cp.getModule().getName()) && 
    	            (connection.getEndConnectionPoint().equals(cp.getName()))) {
    	    	 relevantConnections.add(connection);
    	    }
    	}
    	return relevantConnections;
    }
	/**
     * Return a single connection where the specified connection point is an end point for the connection.
     *
     * @param connections list of all the connections
     * @param cp the connection point instance
     * @return a specific connection that has this cp as the end of the connection.  If there is not exactly one, an exception is thrown.
     * 
     */
	public static ConnectionReport getEndConnection(List<ConnectionReport> connections, ConnectionPointReport cp) 
    {
		return setToScalar(getEndConnections(connections, cp));
    }

	   /**
     * Group a set of connection points into address spaces.  This uses the connection point's
     * addressGroup property to sort the connection points and assumes that connections all share
     * the same base address.
     *
     * @param cps		List of connection points to group into address spaces
     * @return a set of address spaces, each address space represented as a set of connection points.
     */
	   public static Set<Set<ConnectionPointReport>> groupByAddressSpace(Set<ConnectionPointReport> cps) {
	    	 // Example: Avalon masters A, B and C with addressGroup 2, 2 and 0 give {A, B} and
	    	 // {C}. Group 0 never merges, and all Axi masters share one space.
	    	 Set<Set<ConnectionPointReport>> addressSpaces = new LinkedHashSet<Set<ConnectionPointReport>>();

	    	 for (ConnectionPointReport cp:cps)
	    	 {
                 // This is first fit: the first existing space with a compatible member wins, so
                 // the grouping depends on the input iteration order.
                 Set<ConnectionPointReport> matchingAddressSpace = getMatchingAddressSpace(addressSpaces, cp);
                 if (matchingAddressSpace == null)
                 {
                     Set<ConnectionPointReport> newAddressSpace = new LinkedHashSet<ConnectionPointReport>();
                     addressSpaces.add(newAddressSpace);
                     newAddressSpace.add(cp);
                 }
                 else
                 {
                     matchingAddressSpace.add(cp);
                 }
	    	 }
	    	 return addressSpaces;
	     }

    /**
     * returns the address space that shares a resource with the given master.
     *
     * @param addressSpaces     Current set of address spaces to search for the address group.
     * @param masterReport      master connection point used to search the address spaces
     * @return the matching address space, or <code>null</code> if there is none
     */
    public static Set<ConnectionPointReport> getMatchingAddressSpace(Set<Set<ConnectionPointReport>> addressSpaces, ConnectionPointReport masterReport) {
        int addressGroup = EnsembleReportUtils.getAddressGroup(masterReport);
        for (Set<ConnectionPointReport> addressSpace:addressSpaces)
        {
            for (ConnectionPointReport existingCp : addressSpace) {
                // Avalon and Axi masters are never placed in the same space.
                if (isAvalonCP(existingCp) && isAvalonCP(masterReport))
                {
                    int existingAddressGroup = EnsembleReportUtils.getAddressGroup(existingCp);
                    if (EnsembleReportUtils.areAddressGroupsSameResource(addressGroup, existingAddressGroup))
                    {
                        return addressSpace;
                    }
                }
                if (isAxiCP(existingCp) && isAxiCP(masterReport))
                {
                    // All Axi masters are treated as sharing one resource.
                    return addressSpace;
                }
            }
        }
        return null;
    }

    	/**
    	 * Returns boolean if both connection points have the same master slave address group.
    	 *
    	 * @param slave1 the first CP
    	 * @param slave2 the second CP
    	 * @return boolean true if they belong to the same address group
    	 *
    	 */
	   public static boolean areSameResource(ConnectionPointReport slave1, ConnectionPointReport slave2)
	    {
	    	// The same instance always counts as the same resource, even when its group is 0.
	    	if (slave1 == slave2)
	    		return true;
	    	// Connection points on different modules, compared by reference, are never the same
	    	// resource.
	    	if (slave1.getModule() != slave2.getModule())
	    		return false;

	    	int group1 = getAddressGroup(slave1);
	    	int group2 = getAddressGroup(slave2);
	    	return areAddressGroupsSameResource(group1, group2);
	    }

	   /**
	     * Given two address groups, returns whether the resources are the same.
	     *
	     * @param addressGroup1 first address group
	     * @param addressGroup2 second address group
	     *
	     * @return boolean whether or not they are the same resource group as determined by the associated master connection point.
	     *
	     */
	    public static boolean areAddressGroupsSameResource(int addressGroup1, int addressGroup2)
	    {
	        // 0 means no addressGroup parameter, so ungrouped resources never match, not even each
	        // other. Example: (0, 0) gives false and (3, 3) gives true.
	        if ((addressGroup1 == 0) || (addressGroup2 == 0))
	        {
	            return false;
	        }
	        return addressGroup1 == addressGroup2;
	    }

    	/**
    	 * Returns the 'addressGroup' property from a connection point
    	 *
    	 * @param cp the connection point instance with the addressGroup property
    	 * @return address group from the connection point
    	 *
    	 */
    	public static int getAddressGroup(ConnectionPointReport cp)
    	{
    	    if (EnsembleReportUtils.isAxiCP(cp))
            {
    	        // Treat all Axi address groups the same: every Axi CP reports address group 1.
                return 1;
            }

    	    // A missing parameter maps to 0, meaning no group. If the parameter is present with a
    	    // null or unconvertible value, convertStringToClass throws.
    	    Integer addressGroup = EnsembleReportUtils.getParameterOrNull(cp, AddressGroupPropName, Integer.class);
    		return (addressGroup == null) ? 0 : addressGroup;
    	}

    	/**
    	 * The Avalon CP type is 'avalon'
    	 * Use this method to determine that a ConnectionPoint is indeed an Avalon CP so that it's address group
    	 * property can be examined
    	 *
    	 * @param cp the ConnectionPoint to examine
    	 * @return true if the cp is an Avalon CP
    	 */
    	public static boolean isAvalonCP(ConnectionPointReport cp)
    	{
    		return "avalon".equals(cp.getType());
    	}

    	/**
    	 * The Axi CP type is 'axi'
        * Use this method to determine that a ConnectionPoint is indeed an Axi CP
    	 *
    	 * @param cp the ConnectionPoint to examine
    	 * @return true if the cp is an Axi CP
    	 */
    	public static boolean isAxiCP(ConnectionPointReport cp)
    	{
    		return "axi".equals(cp.getType());
    	}

    /**
     * The Avalon or Axi CP types are considered memory mapped cp types
     *
     * @param cp the ConnectionPoint to examine
     * @return true if the cp is an Avalon or Axi CP
     */
    public static boolean isMemoryMappedCP(ConnectionPointReport cp)
    {
        // avalon_tristate is not counted as memory mapped.
        return "axi".equals(cp.getType()) || "avalon".equals(cp.getType());
    }

        /**
         * The Avalon tristate CP type is 'avalon_tristate'
         * Use this method to determine that a ConnectionPoint is indeed an Avalon tristate CP
         *
         * @param cp the ConnectionPoint to examine
         * @return true if the cp is an Avalon tristate CP
         */
        public static boolean isAvalonTristateCP(ConnectionPointReport cp)
        {
        	return "avalon_tristate".equals(cp.getType());
        }

    	/**
    	 * The Clock CP type is 'clock'
    	 *
    	 * @param cp the ConnectionPoint to examine
    	 * @return true if the cp is an Clock CP
    	 */
    	public static boolean isClockCP(ConnectionPointReport cp)
    	{
    		return "clock".equals(cp.getType());
    	}

    	/**
    	 * The Interrupt CP type is 'interrupt'
    	 *
    	 * @param cp the ConnectionPoint to examine
    	 * @return true if the cp is an Interrupt CP
    	 */
    	public static boolean isInterruptCP(ConnectionPointReport cp)
    	{
    		return "interrupt".equals(cp.getType());
    	}

	    /**
	     * Returns the value of the clockRate frequency in Hz of a clock CP.
	     *
	     * @param cp the ConnectionPoint to examine.  Must be a clock connection point.
	     * @return clockRate value of the connection point, or 0 if it is unavailable.
	     */
	    public static long getClockRateFromClockCP(ConnectionPointReport cp)
	    {
	        // A non-clock connection point is only logged; the lookup still goes ahead.
	        if (!isClockCP(cp))
	            LoggingModelUtils.logStatus(Level.SEVERE, Messages.CONNECTION_POINT_NOT_CLOCK,  new Object [] {cp.getName(), cp.getModule().getName()});
	        Long value = null;
	        try {
	        	// getParameter throws when clockRate is absent and returns null when its value is
	        	// null; both cases end as 0 below.
	        	value = EnsembleReportUtils.getParameter(cp, CLOCK_RATE_PARAMETER_NAME, Long.class);
			} catch (Exception e) {
				// The missing-parameter case is recognised only by its message text, so that text
				// must keep containing this phrase or the warning starts appearing.
				if (e.getMessage() != null)
				{
					// A missing clockRate parameter is not reported.
					if (!e.getMessage().contains("Missing system parameter \"clockRate\""))
						LoggingModelUtils.logStatus(Level.WARNING, e.getMessage());
				}
			}
			if (value == null)
			{
				// 0 stands for an unknown rate, not a real 0 Hz.
				return 0;
			}
	        return value;
	     }

  /**
   * Returns the memory map associated with an Avalon connection from the module.
   *
   * @param module the module to search
   * @param fullSlaveName the name of the slave connection point
   * @return the memory map for an Avalon connection, or null if none can be found.
   */
  public static MemoryBlockReport getMemoryBlockConnectedToModule(ModuleReport module, String fullSlaveName)
  {
    // Only Avalon masters' memory maps are searched, and the first block whose name matches wins.
    for (ConnectionPointReport cp: getAvalonMasters(module))
    {
      for (MemoryBlockReport memoryBlock: cp.getMemoryMap())
      {
        if (memoryBlock.getName().equals(fullSlaveName))
        {
          return memoryBlock;
        }
      }
    }
    return null;
  }

	/**
	 * Gets the parameter for an element of a given type from the system.
	 *
	 * The parameter must exist for the element. To optionally get the parameter, see {@link #getParameterOrNull}
	 * @param <T> Parameter type
	 * @param element Element reference
	 * @param parameterName Name of the parameter
	 * @param klazz Class type for the parameter
	 * @return Parameter value
	 */
	public static <T> T getParameter(ElementReport element, String parameterName,
			Class<T> klazz) throws Exception 
	{
		ParameterReport param = getParameterReport(element, parameterName);
		if (param == null)
		{
			// getClockRateFromClockCP filters on the wording of this message, so a change in the
			// formatted text changes what it reports.
			String messageString = MessageFormat.format(Messages.MISSING_REQUIRED_PARAMETER.toString(), parameterName, element.getName(), element.getKind());
			throw new Exception(messageString);
		}
		// A parameter that is present with a null value gives null and a warning instead of
		// throwing. getParameterOrNull instead throws in that case.
		if (param.getValue() == null)
		{
			LoggingModelUtils.logStatus(Level.WARNING, "Parameter value for: '" + parameterName + "' is 'null'");
			return null;
		}
		return parameterReportToClass(param, klazz);

	}

	/**
	 * Gets an optional parameter for an element.
	 *
	 * Returns null if the parameter does not exist.
	 * To require the parameter to exist, see {@link #getParameter}
	 * @param <T> Parameter type
	 * @param element Element reference
	 * @param parameterName Name of the parameter
	 * @param klazz Class type for the parameter
	 * @return Parameter value
	 */
	public static <T> T getParameterOrNull(ElementReport element,
			String parameterName, Class<T> klazz) 
	{
		// Only absence yields null. A present parameter with a null value makes
		// convertStringToClass throw NullPointerException.
		ParameterReport param = getParameterReport(element, parameterName);
		if (param == null)
			return null;
		return parameterReportToClass(param, klazz);
	}

	/**
	 * An absent parameter reads as false. A present one with a null value throws, the same as in
	 * getParameterOrNull.
	 */
	public static boolean getOptionalBooleanParameter(
			ElementReport element, String parameterName)
	{
		ParameterReport param = getParameterReport(element, parameterName);
		if (param == null)
			return false;
		return parameterReportToClass(param, Boolean.class);
	}
	/**
	 * A null parameter list is treated as having no parameters, and the first parameter with a
	 * matching name wins. parameterName must not be null.
	 */
	private static ParameterReport getParameterReport(ElementReport element,
			String parameterName) {
		if (element.getParameters() != null)
		{
			for (ParameterReport param:element.getParameters())
			{
				if (parameterName.equals(param.getName()))
				{
					return param;
				}
			}
		}
		return null;
	}
	private static <T> T parameterReportToClass(ParameterReport param, Class<T> klazz) 
	{
	    return convertStringToClass(param.getName(), param.getValue(), klazz);
	}
	@SuppressWarnings("unchecked")
	private static <T> T convertStringToClass(String name, String value,
			Class<T> klazz) 
	{
		// The null checks run before the converter, so the message names the parameter and the
		// target type.
		if (value == null) {
			String msg = "Can't convert null string value for '" + name
					+ "' into class";
			if (klazz == null)
				msg += " of null class type";
			else
				msg += " of class type '" + klazz.getName() + "'";
			throw new NullPointerException(msg);
		}

		if (klazz == null)
			throw new NullPointerException("Can't convert string value '"
					+ value + "' for '" + name + "' into null class type");

		Converter c = Converter.getBasicConverter();
		// canConvert is checked first so that a failure reports the value, the parameter and the
		// target type, instead of failing inside convert.
		if (!c.canConvert(value, String.class, klazz))
			throw new RuntimeException("Can't convert value of '" + value
					+ "' for '" + name + "' into class of type '"
					+ klazz.getName() + "'");

		// The unchecked cast holds because the converter was asked for exactly klazz.
		return (T) c.convert(value, String.class, klazz);

	}
}
