package com.torrazo.embeddedsw.bsp.lwhal.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x.LightweightHalLinkerXConstants;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x.LightweightHalLinkerXDefaults;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x.LightweightHalLinkerXGenerator;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.mem_init.LightweightHalMemInitMakefileGeneratorWrapper;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.private_makefile.LightweightHalPrivateMakefileGenerator;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.public_makefile.LightweightHalPublicMakefileGenerator;
import com.torrazo.embeddedsw.bsp.lwhal.internal.generator.system_h.LightweightHalSystemHGenerator;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Light weight HAL BSP
 *
 */
public class LightweightHalBsp extends AbstractBsp
{
  public static final String LWHAL_SOFTWARE_ELEMENT_CLASS_NAME = "lwhal";


  /**
   * Constructor.
   *
   * @param ec bean class used to create this bsp
   */
  public LightweightHalBsp(final BeanElementClass<AbstractBsp> ec)
  {
    super(ec);
  }


  /**
   * Adds the lightweight HAL generators that match this BSP's operating system,
   * as well as generators that are not OS specific.
   */
  @Override
  public void addGenerators()
  {
    super.addGenerators();

    // Iteration order of a HashSet is unspecified, so generators reach addGenerator in no fixed
    // order, not in the order they are listed here.
    Set<IGenerator> generatorSet = new HashSet<IGenerator>();
    generatorSet.add(new LightweightHalSystemHGenerator());
    generatorSet.add(new LightweightHalPrivateMakefileGenerator());
    generatorSet.add(new LightweightHalPublicMakefileGenerator());
    generatorSet.add(new LightweightHalMemInitMakefileGeneratorWrapper());
    generatorSet.add(new LightweightHalLinkerXGenerator());

    for (IGenerator generator : generatorSet)
    {
      // An exact match on the operating system attaches the generator and stops scanning its
      // names. A match on the base OS type attaches it but keeps scanning the remaining names.
      for (String osName : generator.getOperatingSystemNames())
      {
        if (osName.equalsIgnoreCase(getOperatingSystem()))
        {
          generator.setBsp(this);
          addGenerator(generator);
          break; // break out of inner-loop
        }
        else if (osName.equalsIgnoreCase(getBaseOsType()))
        {
          generator.setBsp(this);
          addGenerator(generator);
        }
      }

      // Not OS specific generator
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

    /**
     * @return whether alt_load copies the exceptions section; always false.
     */
    public boolean isAltLoadCopyExceptionsSettingEnabled()
    {
        return false;
    }


    /**
     * @return whether alt_load copies the rodata section; always false.
     */
    public boolean isAltLoadCopyRoDataSettingEnabled()
    {
        return false;
    }


    /**
     * @return true if alt_load copying of rwdata is enabled.
     */
    public boolean isAltLoadCopyRwDataSettingEnabled()
    {
        // Unboxing throws NullPointerException if the setting value is null. A value that is not a
        // Boolean throws ClassCastException.
        return (Boolean) SettingUtils.getSettingValue(getSetting(LightweightHalLinkerXConstants.EnableAltLoadCopyRwDataSetting));
    }


  /**
   * @return whether alt_load is enabled; always false.
   */
  public boolean isAltLoadSettingEnabled()
  {
    return false;
  }

  /**
   * @return whether bsp code at reset is allowed; always false.
   */
  public boolean isAllowCodeAtResetSettingEnabled()
  {
    return false;
  }

  /**
   * Unlike the primitive queries above, this returns a boxed Boolean. It is always false.
   */
  public Boolean isEnableExceptionStackSettingEnabled()
  {  
      return false;
  }


  public Boolean isEnableInterruptStackSettingEnabled()
  {  
      return false;
  }

  /**
   * Returns one string per default region, in the order of the defaults' sorted set. Each string
   * is "name device offset length", separated by single spaces, with each value in its default
   * string form.
   */
  public List<String> getDefaultMemoryRegions()
  {
    SortedSet<MemoryRegion> memoryRegions = null;

    ILinkerXDefaults defaults = new LightweightHalLinkerXDefaults(this);
    memoryRegions = defaults.getDefaultRegions();

    List<String> returnList = new ArrayList<String>();
    for (MemoryRegion memoryRegion:memoryRegions)
    {
      returnList.add(memoryRegion.getName()+" "+memoryRegion.getDevice().getSlaveDesc()+" "+memoryRegion.getOffset()+" "+memoryRegion.getLength());
    }
    return returnList;
  }

  /**
   * The superclass handles the event first, so its state is current before the stream choices are
   * rebuilt.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    super.propertyChange(evt);

    // update setting values and choices when cpuInfo is changed
    if (evt.getPropertyName().equals("cpuInfo"))
    {
      updateStreamSettingRanges();
    }
  }

    /**
     * Rebuilds the choices of each OS element's lwhal.stdout setting from the printable devices of
     * the CPU master group. An OS element without that setting, or a BSP without a master group,
     * is left unchanged.
     */
    private void updateStreamSettingRanges()
    {
        for (IOsElement os : getOsElements())
        {
            // The stdout setting may not exist for this OS element.
            Set<SettingsDocument.Settings.Setting> portSettings = new HashSet<SettingsDocument.Settings.Setting>();

            if (os.getSetting("lwhal.stdout") != null)
                    portSettings.add(os.getSetting("lwhal.stdout"));
            
            // Create a list of valid choices for the various streams based on the given CPU
            if (getCpuMasterGroup() != null && portSettings.size() > 0)
            {
                List<String> ioDevices = new ArrayList<String>();
                // Prime with none
                ioDevices.add("none");

                // Find all printable devices
                for (SopcConnectedDevice dev : getCpuMasterGroup().getConnectedDevices())
                {
                    if (dev.isPrintableDevice())
                        ioDevices.add(dev.getSlaveDesc());
                }

                for (SettingsDocument.Settings.Setting setting : portSettings)
                {
                    ParameterDescriptorUtils.addChoices(ioDevices, setting, os.getParameterDescriptors());
                }
            }
        }
    }
}
