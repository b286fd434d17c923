/*
 * Queries a system report of modules and their connection points. It filters points by interface
 * type and direction, sorts Avalon masters by name substrings, finds modules and points by name,
 * groups masters into shared address spaces and reads typed parameters. Every collection built
 * here is a LinkedHashSet, so results keep the iteration order of the report they came from.
 * Lookups come in pairs: an OrNull form that returns null when nothing matches, and a form that
 * wraps it and throws ErrorLogException with a LogMessages code. Parameter reads all go through
 * getParameterReport and convertStringToClass, which uses the basic Converter to turn the string
 * value into the requested type.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogMessages;
import com.torrazo.sopcmodel.internal.conversions.Converter;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.ElementReport;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.MemoryBlockReport;
import com.torrazo.sopcreport.ModuleReport;
import com.torrazo.sopcreport.ParameterReport;

import java.util.LinkedHashSet;
import java.util.Set;

public class EnsembleReportUtils
{
    /**
     * Read by getAddressGroup. When the parameter is absent the group is 0, which never matches
     * any other group.
     */
    private static final String AddressGroupPropName            = "addressGroup";

    /**
     * These three are matched anywhere in a connection point's name, not only at its start.
     */
    private static final String InstructionMasterPrefix         = "instruction_master";
    private static final String DataMasterPrefix                = "data_master";
    private static final String TightlyCoupledMasterPrefix      = "tightly_coupled";
    private static final String CLOCK_RATE_PARAMETER_NAME = "clockRate";
    
    private EnsembleReportUtils()
    {
    }

    /**
     * Keeps points of type avalon that are the start end of a connection, in the module's own
     * order.
     */
    public static Set<ConnectionPointReport> getAvalonMasters(ModuleReport module)
    {

           Set<ConnectionPointReport> avalonMasters = new LinkedHashSet<ConnectionPointReport>();
           for (ConnectionPointReport cp : module.getConnectionPoints())
           {
                if (isAvalonCP(cp) && cp.isStart())
                {
                        avalonMasters.add(cp);
                }
           }		          
           return avalonMasters;

    }

    public static Set<ConnectionPointReport> getAvalonInstructionMasters(Set<ConnectionPointReport> avalonMasters)
    {

           Set<ConnectionPointReport> avalonInstructionMasters = new LinkedHashSet<ConnectionPointReport>();
           
           for (ConnectionPointReport cp : avalonMasters)
           {
               // Substring test: for example, a point named cpu_instruction_master_1 is included.
               if (cp.getName().indexOf(InstructionMasterPrefix) != -1)
               {
                     avalonInstructionMasters.add(cp);
               }                
           }  		          
           
           return avalonInstructionMasters;

    }

    public static Set<ConnectionPointReport> getAvalonDataMasters(Set<ConnectionPointReport> avalonMasters)
    {

           Set<ConnectionPointReport> avalonDataMasters = new LinkedHashSet<ConnectionPointReport>();
           
           for (ConnectionPointReport cp : avalonMasters)
           {
               if (cp.getName().indexOf(DataMasterPrefix) != -1)
               {
                   avalonDataMasters.add(cp);
               }                
           }  		          
           
           return avalonDataMasters;

    }
    
    public static Set<ConnectionPointReport> getAvalonTightlyCoupledInstructionMasters(Set<ConnectionPointReport> avalonMasters)
    {

           Set<ConnectionPointReport> avalonTightlyCoupledInstructionMasters = new LinkedHashSet<ConnectionPointReport>();
           
           for (ConnectionPointReport cp : avalonMasters)
           {
               // Any master whose name contains tightly_coupled is kept, whatever else the name
               // says.
               if (cp.getName().indexOf(TightlyCoupledMasterPrefix) != -1)
               {
                   avalonTightlyCoupledInstructionMasters.add(cp);
               }                
           }  		          
           
           return avalonTightlyCoupledInstructionMasters;

    }

    public static Set<ConnectionPointReport> getAvalonTightlyCoupledDataMasters(Set<ConnectionPointReport> avalonMasters)
    {

           Set<ConnectionPointReport> avalonTightlyCoupledDataMasters = new LinkedHashSet<ConnectionPointReport>();
           
           for (ConnectionPointReport cp : avalonMasters)
           {
               // Uses the same substring test as getAvalonTightlyCoupledInstructionMasters, so
               // both methods return the same points for the same input.
               if (cp.getName().indexOf(TightlyCoupledMasterPrefix) != -1)
               {
            	   avalonTightlyCoupledDataMasters.add(cp);
               }                
           }  		          
           
           return avalonTightlyCoupledDataMasters;

    }
    
    public static Set<ConnectionPointReport> getCustomInstructionMasters(ModuleReport module)
    {

        Set<ConnectionPointReport> customInstructionMasters = new LinkedHashSet<ConnectionPointReport>();
        for (ConnectionPointReport cp : module.getConnectionPoints())
        {
             if (CustomInstructionUtils.isCIMasterCP(cp))
             {
                     customInstructionMasters.add(cp);
             }                
        }           
        return customInstructionMasters;

    }

    public static Set<ConnectionPointReport> getInterruptReceivers(ModuleReport module)
    {
           Set<ConnectionPointReport> receivers = new LinkedHashSet<ConnectionPointReport>();
           
           for (ConnectionPointReport cp : module.getConnectionPoints())
           {
               // Only the start end of an interrupt connection is treated as a receiver.
               if (cp.isStart() && isInterruptCP(cp))
               {
                 receivers.add(cp);
               }
           }
           
           return receivers;

    }

    public static Set<ModuleReport> getModuleReportsByType(EnsembleReport er, String type)
    {
           Set<ModuleReport> modules = new LinkedHashSet<ModuleReport>();
           
           for (ModuleReport module : er.getModules())
           {
               // Matches on the module's kind, not its instance name.
               if (module.getKind().equals(type))
               {
                   modules.add(module);
               }
           }
           
           return modules;

    }

    public static Set<ConnectionPointReport> getClocks(ModuleReport module)
    {
           Set<ConnectionPointReport> clocks = new LinkedHashSet<ConnectionPointReport>();
           
           for (ConnectionPointReport cp : module.getConnectionPoints())
           {
               if (isClockCP(cp))
               {
                   clocks.add(cp);
               }
           }
           
           return clocks;

    }
    
    public static ModuleReport getModuleOrNull(EnsembleReport ensemble, String moduleInstanceName)
    {
            // A null ensemble is treated like one with no modules, so the lookup returns null
            // instead of failing.
            if (ensemble == null)
            {
                    return null;
            }

           for (ModuleReport m : ensemble.getModules())
           {
               if (m.getName().equals(moduleInstanceName))
               {
                   return m;
               }
           }
           return null;
    }

    /**
     * This is the throwing form of getModuleOrNull. The exception carries the missing instance
     * name for the MODULE_NOT_FOUND message.
     */
    public static ModuleReport getModule(EnsembleReport ensemble, String moduleInstanceName) throws ErrorLogException
    {
            ModuleReport m = getModuleOrNull(ensemble, moduleInstanceName);
            if (m == null)
            {
                    throw new ErrorLogException(LogMessages.MODULE_NOT_FOUND, moduleInstanceName);
            }
            return m;
    }

    public static ConnectionPointReport getConnectionPointOrNull(EnsembleReport ensemble, String moduleInstanceName, String connectionPointName)
    {
            if (ensemble == null)
            {
                    return null;
            }

            for (ModuleReport m : ensemble.getModules())
            {
                    // The scan does not stop at the first module with this name. If that module
                    // lacks the point, any later module with the same name is also searched.
                    if (m.getName().equals(moduleInstanceName))
                    {
                            for (ConnectionPointReport cpr : m.getConnectionPoints())
                            {
                                    if (cpr.getName().equals(connectionPointName))
                                    {
                                            return cpr;
                                    }
                            }
                    }
            }
            return null;
    }

    public static ConnectionPointReport getConnectionPoint(EnsembleReport ensemble, String moduleInstanceName, String connectionPointName) throws ErrorLogException
    {
            ConnectionPointReport cpr = getConnectionPointOrNull(ensemble, moduleInstanceName, connectionPointName);

            if (cpr == null)
            {
                    // The point name is passed before the module name, in that order, for the
                    // CONNECTION_POINT_NOT_FOUND message.
                    throw new ErrorLogException(LogMessages.CONNECTION_POINT_NOT_FOUND, connectionPointName, moduleInstanceName);
            }
            return cpr;
    }

    /**
     * Each point joins the first existing group that holds any member with the same nonzero
     * address group; otherwise it starts a new group. Example: A(1), B(0), C(1), D(2) gives {A,
     * C}, {B}, {D}. Every point with group 0 ends up alone.
     */
    public static Set<Set<ConnectionPointReport>> groupByAddressSpace(Set<ConnectionPointReport> cps)
    {
            Set<Set<ConnectionPointReport>> addressSpaces = new LinkedHashSet<Set<ConnectionPointReport>>();

            for (ConnectionPointReport cp : cps)
            {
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
     * Scans groups in insertion order and returns the first one with a member whose nonzero
     * address group equals this master's. It returns null when none matches, and always returns
     * null for a master in group 0.
     */
    public static Set<ConnectionPointReport> getMatchingAddressSpace(Set<Set<ConnectionPointReport>> addressSpaces, ConnectionPointReport masterReport)
    {
            int addressGroup = EnsembleReportUtils.getAddressGroup(masterReport);

            for (Set<ConnectionPointReport> addressSpace : addressSpaces)
            {
                    for (ConnectionPointReport bmr : addressSpace)
                    {
                            int bmaddressGroup = EnsembleReportUtils.getAddressGroup(bmr);
                            if (EnsembleReportUtils.areAddressGroupsSameResource(addressGroup, bmaddressGroup))
                            {
                                    return addressSpace;
                            }
                    }
            }

            return null;
    }

    public static boolean areSameResource(ConnectionPointReport slave1, ConnectionPointReport slave2)
    {
            // The identity check comes first, so a point always counts as the same resource as
            // itself, even when its address group is 0.
            if (slave1 == slave2)
            {
                    return true;
            }

            // Modules are compared by reference, so two points are only the same resource when
            // they hang off the very same ModuleReport object.
            if (slave1.getModule() != slave2.getModule())
            {
                    return false;
            }

            return areAddressGroupsSameResource(EnsembleReportUtils.getAddressGroup(slave1), EnsembleReportUtils.getAddressGroup(slave2));
    }

    public static boolean areAddressGroupsSameResource(int addressGroup1, int addressGroup2)
    {
            // Group 0 means no group was assigned and never matches. For example, (3, 3) gives
            // true, while (0, 0) and (3, 0) give false.
            if ((addressGroup1 != 0) && (addressGroup2 != 0))
            {
                    return (addressGroup1 == addressGroup2);
            } 
            else 
            {
                    return false;
            }
    }

    public static int getAddressGroup(ConnectionPointReport cp)
    {
            // A present but unconvertible addressGroup value throws from the converter instead of
            // falling back to 0.
            Integer addressGroup = getParameterOrNull(cp, AddressGroupPropName, Integer.class);
            return (addressGroup == null) ? 0 : addressGroup;
    }

    public static boolean isAvalonCP(ConnectionPointReport cp)
    {
    	// The constant is on the left of equals, so a point with a null type gives false instead
    	// of throwing. The other type checks below work the same way.
    	return "avalon".equals(cp.getType());        
    }

    public static boolean isAvalonTristateCP(ConnectionPointReport cp)
    {
    	return "avalon_tristate".equals(cp.getType());        
    }

    public static boolean isClockCP(ConnectionPointReport cp)
    {
            return "clock".equals(cp.getType());
    }

    public static boolean isInterruptCP(ConnectionPointReport cp)
    {
            return "interrupt".equals(cp.getType());
    }

    public static long getClockRateFromClockCP(ConnectionPointReport cp) throws ErrorLogException
    {
            // The type is checked before the parameter read, so a wrong point is reported as not a
            // clock, naming both the point and its module.
            if (!isClockCP(cp))
            {
                    throw new ErrorLogException(LogMessages.CONNECTION_POINT_NOT_CLOCK, cp.getName(), cp.getModule().getName());
            }
            // clockRate is required. An absent value throws MISSING_REQUIRED_PARAMETER, and the
            // value is converted to Long.
            return getParameter(cp, CLOCK_RATE_PARAMETER_NAME, Long.class);
    }

    public static MemoryBlockReport getMemoryBlockConnectedToModule(ModuleReport module, String fullSlaveName)
    {
            // Only Avalon masters are searched. Their memory maps are walked in order, and the
            // first block whose name equals fullSlaveName wins.
            Set<ConnectionPointReport> masters = getAvalonMasters(module);

            for (ConnectionPointReport cp : masters)
            {
                    for (MemoryBlockReport memoryBlock : cp.getMemoryMap())
                    {
                            if (memoryBlock.getName().equals(fullSlaveName))
                            {
                                    return memoryBlock;
                            }
                    }
            }

            // Null means no Avalon master of this module maps a block with that exact name.
            return null;
    }

    /**
     * This is the required-parameter read. Absence throws ErrorLogException naming the parameter
     * and the element's name and kind, while a conversion failure throws an unchecked exception.
     */
    public static <T> T getParameter(ElementReport element, String parameterName, Class<T> klazz) throws ErrorLogException
    {
            ParameterReport param = getParameterReport(element, parameterName);

            if (param == null)
            {
                    throw new ErrorLogException(LogMessages.MISSING_REQUIRED_PARAMETER, parameterName, element.getName(), element.getKind());
            }

            return parameterReportToClass(param, klazz);
    }

    /**
     * Returns null only when the parameter is absent. A present value is still converted, and a
     * failed conversion throws.
     */
    public static <T> T getParameterOrNull(ElementReport element, String parameterName, Class<T> klazz)
    {
            ParameterReport param = getParameterReport(element, parameterName);

            if (param == null)
            {
                    return null;
            }

            return parameterReportToClass(param, klazz);
    }

    /** This is for an optional boolean parameter, where if it does not exist false is returned.
        If it exists, then it's parsed and returned. If it's not an optional boolean but is
        an optional parameter of another type, then its content will be converted to a boolean by the
        Converter with an implied unchecked exception being thrown when the conversion can't be done.
     */

    public static boolean getOptionalBooleanParameter(ElementReport element, String parameterName)
    {
        ParameterReport param = getParameterReport(element, parameterName);

        if (param == null)
        {
            return false;
        }
        return parameterReportToClass(param, Boolean.class);
    }

    private static ParameterReport getParameterReport(ElementReport element, String parameterName)
    {
            // A null parameter list is treated as having no parameters, so callers see "absent"
            // instead of an exception.
            if (element.getParameters() != null)
            {
                for (ParameterReport param : element.getParameters())
                {
                        // The first parameter with a matching name is returned, so any later
                        // duplicate with the same name is ignored.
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

    private static <T> T convertStringToClass(String name, String value, Class<T> klazz)
    {
    	// A parameter that exists but has no value fails with NullPointerException instead of
    	// being reported as absent. For example, name clockRate with class Long gives "Can't
    	// convert null string value for 'clockRate' into class of class type 'java.lang.Long'".
    	if (value == null)
    	{
    		String msg = "Can't convert null string value for '" + name + "' into class";
    		if (klazz == null)
    		{
    			msg += " of null class type";

    		} else {
    			msg += " of class type '" + klazz.getName() + "'";

    		}
    		throw new NullPointerException(msg);
    	}
    	    	
    	if (klazz == null)
    	{
    		throw new NullPointerException("Can't convert string value '" + value + "' for '" + name + "' into null class type");
    	}
    	
        Converter c = Converter.getBasicConverter();
        
        // canConvert is asked before convert, so an unsupported value or target type produces a
        // message naming the value, the parameter and the class.
        if (!c.canConvert(value, String.class, klazz))
        {
                throw new RuntimeException("Can't convert value of '" + value + "' for '" + name  + "' into class of type '" + klazz.getName() + "'");

        }
        
        // The cast is unchecked, so the result's type rests on the Converter returning an instance
        // of klazz.
        return (T) c.convert(value, String.class, klazz);
    }
}
