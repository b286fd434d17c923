/*
 * Models a HAL board support package built on one or two OS elements, one of which may be the base
 * HAL element named "hal". The base class's lifecycle hooks drive it. init registers the BSP as a
 * listener on the system model. A cpuInfo change or a new version rebuilds the choice lists of the
 * STDIO and timer settings from the CPU master group's connected devices. With two elements, the
 * name, display name and version come from the element not named hal. Validation, warnings and
 * addGenerators compare settings and generator OS names against the CPU and this BSP's operating
 * system.
 */
package com.torrazo.embeddedsw.bsp.hal.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.hal.IExtendedHalBsp;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.alt_sys_init_c.HalAltSysInitCGenerator;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x.HalLinkerXDefaults;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x.HalLinkerXGenerator;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.mem_init.HalMemInitMakefileGeneratorWrapper;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.private_makefile.HalPrivateMakefileGenerator;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.public_makefile.HalPublicMakefileGenerator;
import com.torrazo.embeddedsw.bsp.hal.internal.generator.system_h.HalSystemHGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.BeanElementAnnotation;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;

import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

//--------------------------------------------------
// Extension class that implements additional
// methods and attributes for the HAL BSP
//--------------------------------------------------
public class ExtendedHalBsp extends AbstractBsp implements IExtendedHalBsp
{
    public ExtendedHalBsp(BeanElementClass<AbstractBsp> ec)
    {
        super(ec);
    }


    //-------------------------------------------------
    @Override
    public void init()
    {
        super.init();   // initialize baseclass first 
        setName("altera_extended_hal_bsp");

        // Removing before adding keeps a repeated init from registering this listener a second
        // time.
        SopcSystemModel.getInstance().removePropertyChangeListener(this);
        SopcSystemModel.getInstance().addPropertyChangeListener(this);
    }



    //----------------------------------------------------
    @Override
    protected boolean validateSelf(IMessageLogger logger)
    {
        // Starts true and is ANDed with each check, so one failed check makes it false while the
        // later checks still run and log.
        boolean result = true;

        // Do the base class first.
        result &= super.validateSelf(logger);

        // Validate the associated OS elements.

        Set<IOsElement> osElements = getOsElements();
        for (IOsElement os : osElements)
        {
            // A setting that is missing or false counts as off and skips the cache check.
            Boolean value = (Boolean) os.getValue("hal.enable_sim_optimize", Boolean.class);
            // Do HDL clear caches check only if the hal.enable_sim_optimize is checked.
            if (value != null && value)
            {
                // If sim optimize is checked AND the HDL Simulation Caches Cleared parameter
                //  is unchecked we have an illegal combo.
                // If the HDL Simulation Caches Cleared parameter is undefined then we let it go.
                Boolean nios2HdlSimCachesCleared = getCpuInfo().isHDLSimCachesCleared();
                if (nios2HdlSimCachesCleared != null && !nios2HdlSimCachesCleared.booleanValue())
                {
                    result = false;
                    // MessageFormat fills in the display label and the setting key here, so no
                    // further arguments are passed along.
                    MessageUtils.errorF(logger,
                            this,
                            EMessageID.Other,
                            MessageFormat.format(Messages.HDL_SIM_CACHE_CLEARED_ERROR.toString(),
                            "HDL Simulation Caches Cleared",
                            "hal.enable_sim_optimize"), new Object[0]);
                }
            }
        }

        return result;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);
        
        // Only a cpuInfo change rebuilds the two choice lists; the base class handles every other
        // property.
        if (evt.getPropertyName().equals("cpuInfo"))
        {
            updateTimerSettingRange();
            updateStreamSettingRanges();
        }
    }

    @Override
    public void setBspVersion(ILibrarian librarian, String version)
    {
        super.setBspVersion(librarian, version);
        // The two updates touch disjoint settings (port settings versus timer settings), so their
        // order here does not matter.
        updateStreamSettingRanges();
        updateTimerSettingRange();
    }
        
    /**
     *  Updates STDIO settings with available devices that can be used and none option
     */
    private void updateStreamSettingRanges()
    {
        Set<IOsElement> osList = getOsElements();

        for (IOsElement os : osList)
        {
            // Collects whichever of the four port settings exist on this element. If none exist,
            // or there is no CPU master group, the element is left untouched.
            Set<SettingsDocument.Settings.Setting> portSettings = new HashSet<SettingsDocument.Settings.Setting>();
            if (os.getSetting("hal.stdout") != null)
            {
                portSettings.add(os.getSetting("hal.stdout"));
            }
            if (os.getSetting("hal.stdin") != null)
            {
                portSettings.add(os.getSetting("hal.stdin"));
            }
            if (os.getSetting("hal.stderr") != null)
            {
                portSettings.add(os.getSetting("hal.stderr"));
            }
            if (os.getSetting("hal.log_port") != null)
            {
                portSettings.add(os.getSetting("hal.log_port"));
            }

            if (getCpuMasterGroup() != null && portSettings.size() > 0)
            {
                List<String> ioDevices = new ArrayList<String>();
                // "none" leads the list, followed by the printable devices in connected-device
                // order. For example, printable devices A and B give the choices none, A, B.
                ioDevices.add("none");


                for (SopcConnectedDevice dev : getCpuMasterGroup().getConnectedDevices())
                {
                    // All printable devices are valid targets
                    if (dev.isPrintableDevice())
                    {
                        ioDevices.add(dev.getSlaveDesc());
                    }
                }
                // Each collected setting receives the same list; the HashSet only decides which
                // setting is updated first.
                for (SettingsDocument.Settings.Setting setting : portSettings)
                {
                    ParameterDescriptorUtils.addChoices(ioDevices, setting, os.getParameterDescriptors());
                }
            }

        }
    }

    /*
     *  Updates the timer settings with available timers
     */
    private void updateTimerSettingRange()
    {
        Set<IOsElement> osList = getOsElements();
        for (IOsElement os : osList)
        {
            // Uses the same collection pattern as the stream update, applied to the two timer
            // settings.
            Set<SettingsDocument.Settings.Setting> timerSettings = new HashSet<SettingsDocument.Settings.Setting>();
            if (os.getSetting("hal.sys_clk_timer") != null)
            {
                timerSettings.add(os.getSetting("hal.sys_clk_timer"));
            }
            if (os.getSetting("hal.timestamp_timer") != null)
            {
                timerSettings.add(os.getSetting("hal.timestamp_timer"));
            }
            if (getCpuMasterGroup() != null && timerSettings.size() > 0)
            {
                List<String> values = new LinkedList<String>();
                for (SopcConnectedDevice dev : getCpuMasterGroup().getConnectedDevices())
                {
                    if (dev.isTimerDevice())
                    {
                        values.add(dev.getSlaveDesc());
                    }
                }
                // Unlike the stream list, "none" is appended last, so timers T1 and T2 give the
                // choices T1, T2, none.
                values.add("none");

                for (SettingsDocument.Settings.Setting setting : timerSettings)
                {
                    ParameterDescriptorUtils.addChoices(values, setting, os.getParameterDescriptors());
                }
            }
        }
    }






    public String getBaseOsType()
    {
        // addGenerators also uses this name as a fallback match for generators written for the
        // base HAL element.
        return HAL_SOFTWARE_ELEMENT_CLASS_NAME;
    }

    /**
     * Return the OperatingSystem for the BSP.
     * @return OperatingSystem
     */
    @Override
    public String getOperatingSystem()
    {
        Set<IOsElement> osList = getOsElements();
        // With one element, its name is returned even if that element is hal itself. With two, the
        // first element found that is not named hal (ignoring case) wins; null is returned only if
        // both are named hal. A count of zero or more than two throws.
        if (osList.size() == 1)
        {
            return ((IOsElement) (osList.toArray()[0])).getName();
        } else if (osList.size() == 2)
        {
            for (IOsElement os : osList)
            {
                if (!os.getName().equalsIgnoreCase(HAL_SOFTWARE_ELEMENT_CLASS_NAME))
                {
                    return os.getName();
                }
            }
            return null;
        } else if (osList.size() == 0)
        {
            throw new RuntimeException("A Hal Extended BSP cannot have 0 OsElement references");
        } else
        {
            throw new RuntimeException("A Hal Extended BSP cannot have more than 2 OsElement references");
        }
    }

    /*
     *  Return the display name of the element
     */
    @Override
    @BeanElementAnnotation.NotAParameter
    public synchronized String getDisplayName()
    {
        Set<IOsElement> osList = getOsElements();
        // Selects the element the same way getOperatingSystem does but returns its display name;
        // any count other than one or two throws.
        if (osList.size() == 1)
        {
            return ((IOsElement) (osList.toArray()[0])).getDisplayName();
        } else if (osList.size() == 2)
        {
            for (IOsElement os : osList)
            {
                if (!os.getName().equalsIgnoreCase(HAL_SOFTWARE_ELEMENT_CLASS_NAME))
                {
                    return os.getDisplayName();
                }
            }
            return null;
        } else
        {
            throw new RuntimeException("A Hal Extended BSP cannot have more than 2 OsElement references");
        }
    }

    public IVersion getVersion()
    {
        Set<IOsElement> osList = getOsElements();
        if (osList.size() == 1)
        {
            return ((IOsElement) (osList.toArray()[0])).getVersion();
        } else if (osList.size() == 2)
        {
            for (IOsElement os : osList)
            {
                if (!os.getName().equalsIgnoreCase(HAL_SOFTWARE_ELEMENT_CLASS_NAME))
                {
                    return os.getVersion();
                }
            }
            // When both elements are named hal, a fresh Version.create() is returned instead of
            // null.
            return Version.create();
        } else if (osList.size() == 0)
        {
            throw new RuntimeException("A Hal Extended BSP cannot have 0 OsElement references");
        } else
        {
            throw new RuntimeException("A Hal Extended BSP cannot have more than 2 OsElement references");
        }
    }
    
    /**
     * Check for warnings for the HAL software package.  
     */
    @Override
    public void checkWarnings( IMessageLogger messageLogger )
    {
    	super.checkWarnings( messageLogger );
    	
      // Check hal.stdout/stdin/stderr settings 
      boolean hasPrintableDevice = false;
      
      // The three checks below run only if at least one printable device is on the CPU master
      // group; without a master group, no warning is logged.
      if ( getCpuMasterGroup() != null )
      {
        for ( SopcConnectedDevice dev : getCpuMasterGroup().getConnectedDevices() )
        {
          if ( dev.isPrintableDevice() )
          {
            hasPrintableDevice = true;
          }
        }
      }

      String stdout = "";  
      String stdin = "";  
      String stderr = ""; 
      
      // acquire the setting values
      stdout = this.getSettingValueString("hal.stdout");
      // Values are read by key from this BSP's own settings, not from each OS element.
      stdin = this.getSettingValueString("hal.stdin");
      stderr = this.getSettingValueString("hal.stderr");
      
      // check if the value is "none".  If this is true, we must emit a warning 
      boolean stdout_is_none = (stdout == null) || (stdout.isEmpty()) ||  
                               (stdout.equalsIgnoreCase("none"));
      boolean stdin_is_none = (stdin == null) || (stdin.isEmpty()) ||
                              (stdin.equalsIgnoreCase("none"));
      boolean stderr_is_none = (stderr == null) || (stderr.isEmpty()) ||  
                               (stderr.equalsIgnoreCase("none"));
    
      // print warnings as appropriate 
      if ( hasPrintableDevice && stdout_is_none )
      {
        // Each stream warns independently. For example, stdout set to a device, stdin "none" and
        // stderr null give warnings for stdin and stderr only.
        LoggingModelUtils.logWarning(Messages.MISSING_STDIO_DEVICE, "hal.stdout");
      } 
      if (  hasPrintableDevice && stdin_is_none )
      {
        LoggingModelUtils.logWarning(Messages.MISSING_STDIO_DEVICE, "hal.stdin");  
      }
      if ( hasPrintableDevice && stderr_is_none )
      {
        LoggingModelUtils.logWarning(Messages.MISSING_STDIO_DEVICE, "hal.stderr");
      }
    }

    @Override
    public void adjustStackRegions(MemoryRegion exceptionStackAdjustedRegion,
                                      MemoryRegion interruptStackAdjustedRegion,
                                      List<String> memRegions)
    {
        // Offers memRegions as the choices for both stack-region settings of the HAL element. A
        // setting is reset to "none" only when its adjusted region is null; a non-null region
        // leaves the current value as it is. Without a HAL element, nothing changes.
        IOsElement halOsElement = getHalOsElement();
        if (halOsElement != null)
        {
            ParameterDescriptorUtils.addChoices(memRegions,
                    halOsElement.getSetting("hal.linker.exception_stack_memory_region_name"),
                    halOsElement.getParameterDescriptors());
            if (exceptionStackAdjustedRegion == null)
            {
                halOsElement.setValueString("hal.linker.exception_stack_memory_region_name",
                        "none");
            }
            ParameterDescriptorUtils.addChoices(memRegions,
                    halOsElement.getSetting("hal.linker.interrupt_stack_memory_region_name"),
                    halOsElement.getParameterDescriptors());
            if (interruptStackAdjustedRegion == null)
            {
                halOsElement.setValueString("hal.linker.interrupt_stack_memory_region_name",
                        "none");
            }
        }

    }

    private IOsElement getHalOsElement()
    {
        // The loop does not stop at a match, so if several elements are named hal, the last one in
        // set iteration order is returned; null is returned when none matches.
        Set<IOsElement> osList = getOsElements();
        IOsElement halOsElement = null;
        for (IOsElement os : osList)
        {
            if (os.getName().equalsIgnoreCase(HAL_SOFTWARE_ELEMENT_CLASS_NAME))
            {
                halOsElement = os;
            }
        }
        return halOsElement;
    }

    /*
     * Add the generators used by this bsp.
     */
    @Override
    public void addGenerators()
    {
        super.addGenerators();

        // The six HAL generators are kept in a HashSet, so they are considered and added in no
        // fixed order.
        Set<IGenerator> generatorSet = new HashSet<IGenerator>();
        generatorSet.add(new HalSystemHGenerator());
        generatorSet.add(new HalLinkerXGenerator());
        generatorSet.add(new HalPrivateMakefileGenerator());
        generatorSet.add(new HalPublicMakefileGenerator());
        generatorSet.add(new HalMemInitMakefileGeneratorWrapper());
        generatorSet.add(new HalAltSysInitCGenerator());

        for (IGenerator generator : generatorSet)
        {
            Set<String> operatingSystems = generator.getOperatingSystemNames();
            Iterator<String> i = operatingSystems.iterator();
            while (i.hasNext())
            {
                String osName = i.next();
                // A match with this BSP's operating system adds the generator and breaks, so later
                // names cannot add it again. A match with the base type hal adds it but keeps
                // scanning. getOperatingSystem is re-evaluated for each name and throws for zero
                // or more than two OS elements.
                if (osName.equalsIgnoreCase(getOperatingSystem()))
                {
                    generator.setBsp(this);
                    addGenerator(generator);
                    break;
                }
                if (osName.equalsIgnoreCase(getBaseOsType()))
                {
                    generator.setBsp(this);
                    addGenerator(generator);
                }
            }
            // A generator that declares no OS names never matched in the loop above, so it is
            // added unconditionally.
            if (generator.getOperatingSystemNames().size() == 0)
            {
                generator.setBsp(this);
                addGenerator(generator);
            }
        }
        if (generatorSet.size() == 0)
        {
            LoggingModelUtils.logDebug("Warning: No generators added to Bsp");
        }
    }



    public boolean isAltLoadCopyExceptionsSettingEnabled()
    {
        // Each of these accessors reads one linker setting of this BSP and casts its value to
        // Boolean. The first five unbox it to boolean; the last two return the boxed Boolean.
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.enable_alt_load_copy_exceptions"));
    }


    public boolean isAltLoadCopyRoDataSettingEnabled()
    {
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.enable_alt_load_copy_rodata"));
    }

    public boolean isAltLoadCopyRwDataSettingEnabled()
    {
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.enable_alt_load_copy_rwdata"));
    }

    public boolean isAltLoadSettingEnabled()
    {
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.enable_alt_load"));
    }

    public boolean isAllowCodeAtResetSettingEnabled()
    {
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.allow_code_at_reset"));
    }

    public Boolean isEnableExceptionStackSettingEnabled()
    {
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.enable_exception_stack"));
    }

    public Boolean isEnableInterruptStackSettingEnabled()
    {
        return (Boolean) SettingUtils.getSettingValue(getSetting("hal.linker.enable_interrupt_stack"));
    }

    public List<String> getDefaultMemoryRegions()
    {
        SortedSet<MemoryRegion> memoryRegions = null;
        // The regions come from HalLinkerXDefaults built on this BSP, and the output follows the
        // sorted set's order.
        ILinkerXDefaults defaults = new HalLinkerXDefaults(this);
        memoryRegions = defaults.getDefaultRegions();

        List<String> returnList = new ArrayList<String>();
        for (MemoryRegion memoryRegion : memoryRegions)
        {
            // Each entry is the name, device slave description, offset and length joined by
            // spaces. For example, region r on device d at offset 0 with length 4096 gives "r d 0
            // 4096".
            returnList.add(memoryRegion.getName() + " " + 
                           memoryRegion.getDevice().getSlaveDesc() + " " +
                           memoryRegion.getOffset() + " " +
                           memoryRegion.getLength());
        }
        return returnList;
    }

}
