/*
 * Receives the commands a .taf-driven Tcl script issues and applies them to one software element
 * that it holds as shared state. A script must call a create method first; that choice fixes
 * whether sw is a driver, a software package or an OS. Every later set, add or setting call is
 * then checked against that kind. Property names match without regard to case, and an unknown name
 * or a bad value ends processing with a RuntimeException. manipulatorVersion is the Tcl API
 * version from setVersion, and a declared element version is checked against it.
 */
package com.torrazo.embeddedsw.elements.tcl;

import com.torrazo.embeddedsw.elements.DriverElement;
import com.torrazo.embeddedsw.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.elements.OsElement;
import com.torrazo.embeddedsw.elements.SoftwarePackageElement;
import com.torrazo.embeddedsw.elements.utils.SettingUtils;
import com.torrazo.embeddedsw.schema.SettingsDocument;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;

import java.io.File;

/**
 * Provides functions that a .taf file calls during initialization.
 */
public class EmbeddedSwManipulators
{
    /**
     * Property names a script passes to set_sw_property or add_sw_property; they are compared with
     * equalsIgnoreCase, so case does not matter.
     */
    final private String PROP_HW_CLASS_NAME = "hw_class_name";
    final private String PROP_VERSION = "version";

    final private String PROP_MIN_COMPAT_HW_VER =
            "min_compatible_hw_version";
    final private String PROP_INITIALIZABLE = "auto_initialize";
    final private String PROP_BSP_SUBDIRECTORY = "bsp_subdirectory";
    final private String PROP_C_SOURCE = "c_source";
    final private String PROP_CPP_SOURCE = "cpp_source";
    final private String PROP_ASM_SOURCE = "asm_source";

    final private String PROP_LIB_SOURCE = "lib_source";
    final private String PROP_INCLUDE_SOURCE = "include_source";
    final private String PROP_INCLUDE_DIRECTORY = "include_directory";

    final private String PROP_SPECIFIC_COMPAT_HW_VER =
            "specific_compatible_hw_version";
    final private String PROP_SUPPORTED_BSP_TYPE = "supported_bsp_type";
    final private String PROP_ALT_CPPFLAGS_ADDITION =
            "alt_cppflags_addition";

    final private String PROP_ALT_SYS_INIT_PRIORITY =
            "alt_sys_init_priority";
    final private String PROP_OS_OVERRIDE_FILE = "excluded_hal_source";
    final private String PROP_OS_SYSTEMH_TCL_SCRIPT =
            "systemh_generation_script";

    final private String PROP_DISPLAY_NAME = "display_name";
    final private String PROP_EXTENDS_BSP_TYPE = "extends_bsp_type";

    /**
     * Command names used only to build error messages.
     */
    final private String CMD_ADD_SW_PROPERTY = "add_sw_property";
    final private String CMD_SET_SW_PROPERTY = "set_sw_property";

    /**
     * Element being built; it is replaced by each create call and stays null until one is made.
     */
    private IBaseSoftwareElement sw;
    /**
     * Tcl API version used for the version check; setVersion supplies it, and createDriverPackage
     * overwrites it with "0.0".
     */
    private String manipulatorVersion;


    public IBaseSoftwareElement getSw()
    {
        return sw;
    }

    /**
     * Resets the API version to "0.0", so a driver's version check only rejects values below 0.
     */
    public void createDriverPackage(String deviceClassName)
    {
        sw = new DriverElement();
        sw.setName(deviceClassName);
        manipulatorVersion = "0.0";
    }

    public void createSwPackage(String softwarePackagename)
    {
        sw = new SoftwarePackageElement();
        sw.setName(softwarePackagename);
    }

    /**
     * OS names are lower-cased here, so "HAL" and "hal" name the same element.
     */
    public void createOs(String osName)
    {
        sw = new OsElement();
        sw.setName(osName.toLowerCase());
    }

    /**
     * Routes a single-valued property to the element, after checking that the element kind
     * supports it.
     */
    public void setSwProperty(String property, String value)
    {
        verifyElementExists();

        if (property.equalsIgnoreCase(PROP_VERSION))
        {
            // Versions are compared as floats: with an API version of "1.1", a value of "1.0"
            // throws, while "1.1" and "2.0" pass. A non-numeric value, or an API version that was
            // never set, makes parseFloat throw.
            float value_number = Float.parseFloat(value);
            float manipulator_number =
                    Float.parseFloat(manipulatorVersion);
            if (value_number < manipulator_number)
            {
                throw new RuntimeException("Error: " + sw.getDisplayName() +
                                           " version: " + value +
                                           " is not compatible with the Tcl API version: " +
                                           manipulatorVersion);
            }
            sw.setVersion(Version.create(value));
        } else if (property.equalsIgnoreCase(PROP_BSP_SUBDIRECTORY))
        {
            sw.setBspSubDirectory(value);
        } else if (property.equalsIgnoreCase(PROP_DISPLAY_NAME))
        {
            sw.setDisplayName(value);
        } else if (property.equalsIgnoreCase(PROP_HW_CLASS_NAME))
        {
            if (sw instanceof DriverElement)
            {
                DriverElement driverDriver = (DriverElement) sw;
                driverDriver.setHwClassName(value);
                // Besides the field, the hardware class is tagged on the catalog card so the
                // driver can be found by module.
                driverDriver.setLibrarianTag
                        (ECatalogCardTag.SW_DRIVER_ASSOCIATED_HW_MODULE,
                         value);
            } else
            {
                throwErrorCommandRequiresDriverElement
                        (CMD_SET_SW_PROPERTY, PROP_HW_CLASS_NAME);
            }
        } else if (property.equalsIgnoreCase(PROP_MIN_COMPAT_HW_VER))
        {
            if (sw instanceof DriverElement)
            {
                DriverElement driverDriver = (DriverElement) sw;
                driverDriver.setBaseCompatibleHWVersion(Version.create
                                                                (value));
            } else
            {
                throwErrorCommandRequiresDriverElement
                        (CMD_SET_SW_PROPERTY, PROP_MIN_COMPAT_HW_VER);
            }
        } else if (property.equalsIgnoreCase(PROP_INITIALIZABLE))
        {
            if (sw instanceof SoftwarePackageElement)
            {
                SoftwarePackageElement swPackageDriver =
                        (SoftwarePackageElement) sw;
                // Only these four spellings are accepted, case-insensitively; "yes" or "" throws.
                if (value.equalsIgnoreCase("true") ||
                    value.equalsIgnoreCase("1"))
                {
                    swPackageDriver.setIsInitializable(true);
                } else if (value.equalsIgnoreCase("false") ||
                           value.equalsIgnoreCase("0"))
                {
                    swPackageDriver.setIsInitializable(false);
                } else
                {
                    throw new RuntimeException(PROP_INITIALIZABLE +
                                               " must be \"true\", \"false\", \"0\", or \"1\"");
                }
            } else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement
                        (CMD_SET_SW_PROPERTY, PROP_INITIALIZABLE);
            }
        } else if (property.equalsIgnoreCase(PROP_ALT_SYS_INIT_PRIORITY))
        {
            if (sw instanceof SoftwarePackageElement)
            {
                SoftwarePackageElement swPackageDriver =
                        (SoftwarePackageElement) sw;
                // parseInt throws on non-integer text. Accepted values must be at least 1, so "0"
                // or "-3" throws.
                int altSysInitPriority = Integer.parseInt(value);
                if (altSysInitPriority >= 1)
                {
                    swPackageDriver.setAltSysInitPriority
                            (altSysInitPriority);
                } else
                {
                    throw new RuntimeException(PROP_ALT_SYS_INIT_PRIORITY +
                                               " must be a positive, non-zero integer");
                }
            } else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement
                        (CMD_SET_SW_PROPERTY,
                         PROP_ALT_SYS_INIT_PRIORITY);
            }
        } else if (property.equalsIgnoreCase(PROP_EXTENDS_BSP_TYPE))
        {
            if (sw instanceof OsElement)
            {
                OsElement os = (OsElement) sw;
                os.setBspTypeExtended(value);
            } else
            {
                throwErrorCommandRequiresOsElement
                        (CMD_SET_SW_PROPERTY, PROP_EXTENDS_BSP_TYPE);
            }

        } else
        {
            throw new RuntimeException
                    ("Error: Didn't understand tcl parameter [" +
                     property + "]");
        }
    }

    /**
     * Handles multi-valued properties: each call appends one value to a list on the element
     * instead of replacing it.
     */
    public void addSwProperty(String property, String value)
    {
        verifyElementExists();

        if (property.equalsIgnoreCase(PROP_C_SOURCE))
        {
            sw.addCSourcePath(value);
        } else if (property.equalsIgnoreCase(PROP_CPP_SOURCE))
        {
            sw.addCppSourcePath(value);
        } else if (property.equalsIgnoreCase(PROP_ASM_SOURCE))
        {
            sw.addAsmSourcePath(value);
        } else if (property.equalsIgnoreCase(PROP_LIB_SOURCE))
        {
            // A library must end in ".a", and its file name must begin with "lib".
            if (value.endsWith(".a"))
            {
                // The path's slashes are normalized so File.getName yields the last component. For
                // example, "lib/libfoo.a" gives "libfoo.a" and passes, while "lib/foo.a" is
                // rejected.
                String libName = AltFile.goodSlash(value);
                File libFile = new File(libName);
                libName = libFile.getName();
                if (libName.indexOf("lib") == 0)
                {
                    // The original value is stored, not the slash-normalized one.
                    sw.addLibSourcePath(value);
                } else
                {
                    throw new RuntimeException
                                    (CMD_ADD_SW_PROPERTY + " " +
                                     PROP_LIB_SOURCE +
                                     ": commmand error: library file name [" +
                                     libName + "]" +
                                     " must begin with 'lib'");
                }
            } else
            {
                throw new RuntimeException(CMD_ADD_SW_PROPERTY + " " +
                                           PROP_LIB_SOURCE +
                                           ": command error: library name [" +
                                           value + "]" +
                                           " must end with '.a'");
            }

        } else if (property.equalsIgnoreCase(PROP_INCLUDE_SOURCE))
        {
            sw.addIncludeSourcePath(value);
        } else if (property.equalsIgnoreCase(PROP_INCLUDE_DIRECTORY))
        {
            sw.addIncludePath(value);
        }  else if (property.equalsIgnoreCase(PROP_ALT_CPPFLAGS_ADDITION))
        {
            sw.addAltCppflagsAddition(value);
        } else if (property.equalsIgnoreCase
                (PROP_SPECIFIC_COMPAT_HW_VER))
        {
            if (sw instanceof DriverElement)
            {
                DriverElement driverDriver = (DriverElement) sw;
                driverDriver.addSpecificCompatibleHWVersion
                        (Version.create(value));
            } else
            {
                throwErrorCommandRequiresDriverElement
                        (CMD_ADD_SW_PROPERTY,
                         PROP_SPECIFIC_COMPAT_HW_VER);
            }
        } else if (property.equalsIgnoreCase(PROP_SUPPORTED_BSP_TYPE))
        {
            if (sw instanceof SoftwarePackageElement)
            {
                SoftwarePackageElement swPackageDriver =
                        (SoftwarePackageElement) sw;
                // The BSP type is lower-cased here, and addOperatingSystemName lower-cases it
                // again.
                swPackageDriver.addOperatingSystemName
                        (value.toLowerCase());
            } else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement
                        (CMD_ADD_SW_PROPERTY,
                         PROP_SUPPORTED_BSP_TYPE);
            }
        } else if (property.equalsIgnoreCase(PROP_OS_OVERRIDE_FILE))
        {
            if (sw instanceof OsElement)
            {
                OsElement os = (OsElement) sw;
                os.addBspOverriddenFile(value);
            } else
            {
                throwErrorCommandRequiresOsElement
                        (CMD_ADD_SW_PROPERTY, PROP_OS_OVERRIDE_FILE);
            }
        } else if (property.equalsIgnoreCase
                (PROP_OS_SYSTEMH_TCL_SCRIPT))
        {
            if (sw instanceof OsElement)
            {
                OsElement os = (OsElement) sw;
                os.addSystemHTclScript(value);
            } else
            {
                throwErrorCommandRequiresOsElement
                        (CMD_ADD_SW_PROPERTY,
                         PROP_OS_SYSTEMH_TCL_SCRIPT);
            }
        } else
        {
            throw new RuntimeException
                    ("Error: Didn't understand tcl parameter [" +
                     property + "]");
        }
    }

    /**
     * Wraps one setting in a new settings document, normalizes its type and destination, and adds
     * it to the element only if SettingUtils accepts it. The given value also becomes the default
     * value.
     */
    public void addSwSetting(String settingType, String generator,
                             String displayName, String generateName,
                             String value, String settingDescription)
    {
        verifyElementExists();

        SettingsDocument settingsDocument =
                SettingsDocument.Factory.newInstance();
        SettingsDocument.Settings settings =
                settingsDocument.addNewSettings();
        SettingsDocument.Settings.Setting setting =
                settings.addNewSetting();

        setting.setSettingName(displayName);
        setting.setIdentifier(generateName);
        setting.setValue(value);
        setting.setDefaultValue(value);

        // Both the camel case and the lower case spelling map to the camel case type
        if (settingType.equals("BooleanDefineOnly") ||
            settingType.equals("boolean_define_only"))
        {
            settingType = "BooleanDefineOnly";
        } else if (settingType.equals("Boolean") ||
                   settingType.equals("boolean"))
        {
            settingType = "Boolean";
        } else if (settingType.equals("Character") ||
                   settingType.equals("character"))
        {
            settingType = "Character";
        } else if (settingType.equals("Float") ||
                   settingType.equals("float"))
        {
            settingType = "Float";
        } else if (settingType.equals("Double") ||
                   settingType.equals("double"))
        {
            settingType = "Double";
        } else if (settingType.equals("DecimalNumber") ||
                   settingType.equals("decimal_number"))
        {
            settingType = "DecimalNumber";
        } else if (settingType.equals("HexNumber") ||
                   settingType.equals("hex_number"))
        {
            settingType = "HexNumber";
        } else if (settingType.equals("QuotedString") ||
                   settingType.equals("quoted_string"))
        {
            settingType = "QuotedString";
        } else if (settingType.equals("UnquotedString") ||
                   settingType.equals("unquoted_string"))
        {
            settingType = "UnquotedString";
        } else
        {
            throw new RuntimeException("The setting type '" +
                                       settingType +
                                       "' is not valid for setting '" +
                                       displayName);
        }

        setting.setType(settingType);

        // A null description is stored as "none", and restrictions are always "none".
        if (settingDescription != null)
        {
            setting.setDescription(settingDescription);
        } else
        {
            setting.setDescription("none");
        }
        setting.setRestrictions("none");

        // The script's destination keyword is translated to SettingUtils' destination type; any
        // other keyword throws.
        if (generator.equals("system_h_define"))
        {
            generator = SettingUtils.getSettingDestinationFileType
                    (SettingUtils.DestinationTypeEnums.system_h_define);
        } else if (generator.equals("public_mk_define"))
        {
            generator = SettingUtils.getSettingDestinationFileType
                    (SettingUtils.DestinationTypeEnums.public_mk_define);
        } else if (generator.equals("makefile_variable"))
        {
            generator = SettingUtils.getSettingDestinationFileType
                    (SettingUtils.DestinationTypeEnums.makefile_variable);
        } else
        {
            throw new RuntimeException("The destination file type '" +
                                       generator +
                                       "' is not valid.");
        }

        setting.setDestinationFile(generator);

        // The setting is added only if validation passes, so an invalid one never reaches the
        // element.
        if (SettingUtils.validateSetting(setting))
        {
            sw.addSetting(setting);
        } else
        {
            throw new RuntimeException("The add_sw_setting command for " +
                                       sw.getName() +
                                       " setting named " +
                                       setting.getSettingName() +
                                       "failed to validate.  Please check your settings.");
        }

    }

    /**
     * Guards every set, add and setting command, since they all dereference sw.
     */
    private void verifyElementExists()
    {
        if (sw == null)
        {
            throw new RuntimeException
                    ("The appropriate \"create\" command was not called first.");
        }
    }

    private void throwErrorCommandRequiresDriverElement
            (String commandCalled, String argument)
    {
        throw new RuntimeException("The \"" + commandCalled + " " +
                                   argument +
                                   "\" command is only allowed for drivers, created with the \"create_driver\" command."
        );
    }


    private void throwErrorCommandRequiresSwPackageOrDriverElement
            (String commandCalled, String argument)
    {
        throw new RuntimeException("The \"" + commandCalled + " " +
                                   argument +
                                   "\" command is only allowed for drivers or software packages, created with the \"create_driver\" or \"create_sw_package\" commands."
        );
    }


    private void throwErrorCommandRequiresOsElement
            (String commandCalled, String argument)
    {
        throw new RuntimeException("The \"" + commandCalled + " " +
                                   argument +
                                   "\" command is only allowed for operating systems, created with the \"create_os\" command."
        );
    }


    /**
     * Called by the interpreter with the .taf package version before commands run. A later
     * createDriverPackage still resets it to "0.0".
     */
    public void setVersion(String version)
    {
        this.manipulatorVersion = version;
    }
}
