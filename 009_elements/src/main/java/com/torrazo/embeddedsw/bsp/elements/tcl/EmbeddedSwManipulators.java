/*
 * Builds a single embedded software element (a driver, a software package or an operating system)
 * from a sequence of string commands and exposes it through getSw. One of the create methods must
 * run first to put an element in sw. Later setSwProperty, addSwProperty and the setting methods
 * then fill in that same element. Property names are compared without regard to case and
 * dispatched to the element's setters, with some properties limited to certain element interfaces.
 * Most bad input is reported as a warning through LoggingModelUtils rather than an exception, but
 * setSwSettingProperty throws RuntimeException for an unknown setting or property.
 */
package com.torrazo.embeddedsw.bsp.elements.tcl;

import com.torrazo.embeddedsw.bsp.elements.DriverElement;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IIsrSupportsPreemption;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.elements.OsElement;
import com.torrazo.embeddedsw.bsp.elements.SoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Each instance holds at most one element under construction in sw, and every command method acts
 * on that element. Calling a create method again replaces it, so an instance describes one element
 * at a time.
 */
public class EmbeddedSwManipulators {

    /**
     * Names of the setting properties accepted by setSwSettingProperty. The caller lowercases the
     * incoming property name before comparing, so matching against these constants is
     * case-insensitive.
     */
    enum SettingProperty{
        DESTINATION,
        IDENTIFIER,
        VALUE,
        DEFAULT_VALUE,
        DESCRIPTION,
        RESTRICTIONS,
        GROUP,
        ALLOWED_RANGES,
        DERIVED,
        ENABLED;

        /**
         * Lowercases the constant name so it matches the script spelling, for example
         * DEFAULT_VALUE becomes "default_value" and ALLOWED_RANGES becomes "allowed_ranges".
         */
        public String toString()
        {
            String s = super.toString();
            return s.toLowerCase();
        }
    }

    /**
     * Property keys recognised by setSwProperty and addSwProperty. Both methods compare them with
     * equalsIgnoreCase, so "Version" and "VERSION" both select PROP_VERSION.
     */
    private final String PROP_HW_CLASS_NAME                       = "hw_class_name";
    private final String PROP_VERSION                             = "version";
    private final String PROP_MIN_COMPAT_HW_VER                   = "min_compatible_hw_version";
    private final String PROP_INITIALIZABLE                       = "auto_initialize";
    private final String PROP_IRQ_INITIALIZABLE                   = "irq_auto_initialize";
    private final String PROP_CSR_INTERFACES                      = "csr_interfaces";
    private final String PROP_BSP_SUBDIRECTORY                    = "bsp_subdirectory";
    private final String PROP_FILE                                = "file";
    private final String PROP_C_SOURCE                            = "c_source";
    private final String PROP_CPP_SOURCE                          = "cpp_source";
    private final String PROP_ASM_SOURCE                          = "asm_source";
    private final String PROP_LIB_SOURCE                          = "lib_source";
    private final String PROP_INCLUDE_SOURCE                      = "include_source";
    private final String PROP_TXT_SOURCE                          = "txt_source";
    private final String PROP_INCLUDE_DIRECTORY                   = "include_directory";
    private final String PROP_SPECIFIC_COMPAT_HW_VER              = "specific_compatible_hw_version";
    private final String PROP_SUPPORTED_BSP_TYPE                  = "supported_bsp_type";
    private final String PROP_ALT_CPPFLAGS_ADDITION               = "alt_cppflags_addition";
    private final String PROP_ALT_CFLAGS_ADDITION                 = "alt_cflags_addition";
    private final String PROP_ALT_SYS_INIT_PRIORITY               = "alt_sys_init_priority";
    private final String PROP_ALT_IRQ_INIT_PRIORITY               = "alt_irq_init_priority";
    private final String PROP_OVERRIDE_FILE                       = "excluded_hal_source";
    private final String PROP_OS_SYSTEMH_TCL_SCRIPT               = "systemh_generation_script";
    private final String PROP_DISPLAY_NAME                        = "display_name";
    private final String PROP_EXTENDS_BSP_TYPE                    = "extends_bsp_type";
    private final String PROP_CALLBACK_SOURCE_FILE                = "callback_source_file";
    private final String PROP_INITIALIZATION_CALLBACK             = "initialization_callback";
    private final String PROP_GENERATION_CALLBACK                 = "generation_callback";
    private final String PROP_VALIDATION_CALLBACK                 = "validation_callback";
    private final String PROP_CLASS_INITIALIZATION_CALLBACK       = "class_initialization_callback";
    private final String PROP_CLASS_GENERATION_CALLBACK           = "class_generation_callback";
    private final String PROP_CLASS_VALIDATION_CALLBACK           = "class_validation_callback";
    private final String PROP_ISR_PREEMPTION_SUPPORTED            = "isr_preemption_supported";
    private final String PROP_SUPPORTED_INTERRUPT_APIS            = "supported_interrupt_apis";
    private final String PROP_COMPILE_NEWLIB                      = "compile_newlib";
    private final String PROP_DEVICE_TREE_NODE                    = "device_tree_node";
    private final String PROP_DEVICE_TREE_BINDING_TYPE            = "device_tree_binding_type";
    private final String PROP_DEVICE_TREE_DEVICE_TYPE             = "device_tree_device_type";
    private final String PROP_DEVICE_TREE_REGISTER_PROPERTY       = "device_tree_register_property";
    private final String PROP_DEVICE_TREE_REGISTER_PROPERTY_GROUP = "device_tree_register_property_group";
    private final String PROP_DEVICE_TREE_COMPATIBLE_DEVICE       = "device_tree_compatible_device";
    private final String PROP_DEVICE_TREE_PINMUX_REGISTER         = "device_tree_pinmux_register";
    private final String PROP_DEVICE_TREE_PINMUX_REGISTER_GROUP   = "device_tree_pinmux_register_group";

    /**
     * Command names used only to build the text of the warnings logged when a property is rejected
     * for the current element type.
     */
    private final String CMD_ADD_SW_PROPERTY                      = "add_sw_property";
    private final String CMD_SET_SW_PROPERTY                      = "set_sw_property";

    /**
     * Set to "0.0" by createDriverPackage and overwritten by setVersion. The other create methods
     * leave it unchanged.
     */
    private String manipulatorVersion;
    /**
     * The element being built. It is null until one of the create methods runs, and each create
     * call replaces it with a new element.
     */
    private IBaseSoftwareElement sw;
    
    /**
     * Returns the element built so far, or null if no create method has been called yet.
     */
    public IBaseSoftwareElement getSw() {
    	return sw;
    }

    /**
     * Creates a driver element with the given device class name.
     */
    public void createDriverPackage(String deviceClassName) {
        // Any element created earlier by this instance is discarded and replaced by a new
        // DriverElement.
        sw = (new DriverElement());
        sw.setName(deviceClassName);
        // Only the driver path resets the stored version string; createSwPackage and createOs do
        // not touch it.
        manipulatorVersion = ("0.0");
    }

    /**
     * Creates a software package.
     */
    public void createSwPackage(String softwarePackagename) {
        // Replaces any current element; the name is stored exactly as given.
        sw = (new SoftwarePackageElement());
        sw.setName(softwarePackagename);
    }

    /**
     * Creates an operating system element.
     */
    public void createOs(String osName) {
        sw = (new OsElement());
        // The OS name is lowercased, just as addSwProperty lowercases supported_bsp_type values,
        // so "UCOSII" and "ucosii" produce the same stored name.
        sw.setName(osName.toLowerCase());
    }

    /**
     * Sets a property on the software element.
     * Properties that are rejected for the current element type are also
     * reported as not understood.
     */
    public void setSwProperty(String property, String value) {
        // verifyElementExists only logs a warning and does not stop, so the checks below run even
        // when no element has been created.
        verifyElementExists();
        // Each branch returns once it has handled the property. When a property exists but the
        // element has the wrong type, a specific warning is logged and control falls through to
        // the later checks, which end in the generic not-understood warning.
        if (property.equalsIgnoreCase(PROP_VERSION) )
        {
            // The value string is turned into a Version object by Version.create before it is
            // stored.
            sw.setVersion(Version.create (value) );
            return;
        }
        if (property.equalsIgnoreCase(PROP_BSP_SUBDIRECTORY) )
        {
            sw.setBspSubDirectory(value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_DISPLAY_NAME) )
        {
            sw.setDisplayName(value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_HW_CLASS_NAME) )
        {
            // hw_class_name is accepted only for driver elements, tested through the
            // IDriverElement interface rather than the concrete class.
            if (sw instanceof IDriverElement)
            {
                IDriverElement driverDriver = ((IDriverElement)sw);
                driverDriver.setHwClassName(value);
                // The class name is also recorded as a librarian tag, so the same value is stored
                // in two places on the driver.
                driverDriver.setLibrarianTag(ECatalogCardTag.SW_DRIVER_ASSOCIATED_HW_MODULE, value );
                return;
            }
            else
            {
                // This only logs, so execution goes on to the later checks and also logs the
                // generic not-understood warning.
                throwErrorCommandRequiresDriverElement(CMD_SET_SW_PROPERTY,PROP_HW_CLASS_NAME);
            }
        }
        if (property.equalsIgnoreCase(PROP_MIN_COMPAT_HW_VER) )
        {
            if (sw instanceof IDriverElement)
            {
                IDriverElement driverDriver = ((IDriverElement)sw);
                driverDriver.setBaseCompatibleHWVersion(Version.create (value) );
                return;
            }
            else
            {
                throwErrorCommandRequiresDriverElement(CMD_SET_SW_PROPERTY,PROP_MIN_COMPAT_HW_VER);
            }
        }
        if (property.equalsIgnoreCase(PROP_INITIALIZABLE) )
        {
            if (sw instanceof ISoftwarePackageElement)
            {
                ISoftwarePackageElement swPackageDriver = ((ISoftwarePackageElement)sw);
                // Only "true", "false", "1" and "0" (any case) are accepted. Any other value logs
                // a warning and leaves the flag as it was, but the method still returns as
                // handled.
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") ) 
                {
                    swPackageDriver.setIsInitializable(true);
                }
                else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0") ) 
                {
                    swPackageDriver.setIsInitializable(false);
                } 
                else 
                {
                    LoggingModelUtils.logStatus(Level.WARNING,
                            "Tcl error: " + PROP_INITIALIZABLE + " " +
                            "must be \"true\", \"false\", \"0\", or \"1\""); 
                }
                return;
            }
            else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement(CMD_SET_SW_PROPERTY,PROP_INITIALIZABLE);
            }
        }
        if (property.equalsIgnoreCase(PROP_CSR_INTERFACES) )
        {
            if (sw instanceof ISoftwarePackageElement)
            {
                ISoftwarePackageElement swPackageDriver = ((ISoftwarePackageElement)sw);
                // Accepts only word characters, commas and semicolons, for example "s1,csr;ctrl".
                // "s1 csr" is rejected because of the space. An empty string also matches because
                // of the * quantifier.
                if ( Pattern.matches("^[\\w,;]*$", value) ) 
                {
                    swPackageDriver.setCsrInterfaces(value);
                } 
                else
                {
                    LoggingModelUtils.logStatus(Level.WARNING,
                            "Tcl error: " + PROP_CSR_INTERFACES + 
                            " must be a comma or semi-colon list of interface names");
                }
                return;
            }
            else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement(CMD_SET_SW_PROPERTY,PROP_CSR_INTERFACES);
            }
        }
        if (property.equalsIgnoreCase(PROP_IRQ_INITIALIZABLE) )
        {
            if (sw instanceof ISoftwarePackageElement)
            {
                ISoftwarePackageElement swPackageDriver = ((ISoftwarePackageElement)sw);
                // Uses the same four accepted spellings as auto_initialize, and other values leave
                // the IRQ flag unchanged after a warning.
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") ) 
                {
                    swPackageDriver.setIsIrqInitializable(true);
                }
                else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0") ) 
                {
                    swPackageDriver.setIsIrqInitializable(false);
                } 
                else 
                {
                    LoggingModelUtils.logStatus(Level.WARNING,
                            "Tcl error: " + PROP_IRQ_INITIALIZABLE + " " +
                            "must be \"true\", \"false\", \"0\", or \"1\""); 
                }
                return;
            }
            else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement(CMD_SET_SW_PROPERTY,PROP_IRQ_INITIALIZABLE);
            }
        }
        if (property.equalsIgnoreCase(PROP_ALT_SYS_INIT_PRIORITY) )
        {
            if (sw instanceof ISoftwarePackageElement)
            {
                ISoftwarePackageElement swPackageDriver = ((ISoftwarePackageElement)sw);
                // Integer.parseInt throws NumberFormatException for non-numeric text such as
                // "high", and that exception leaves this method.
                int priority = Integer.parseInt(value);
                // A value below 1 only logs a warning. The parsed number is stored anyway, so "0"
                // logs the warning and then sets the priority to 0.
                if (priority < 1) 
                {
                    LoggingModelUtils.logStatus(Level.WARNING,
                            "Tcl error: " + PROP_ALT_SYS_INIT_PRIORITY +
                            " must be a positive, non-zero integer");
                }
                swPackageDriver.setAltSysInitPriority(priority);
                return;
            }
            else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement(CMD_SET_SW_PROPERTY,PROP_ALT_SYS_INIT_PRIORITY);
            }
        }
        if (property.equalsIgnoreCase(PROP_ALT_IRQ_INIT_PRIORITY) )
        {
            if (sw instanceof ISoftwarePackageElement)
            {
                ISoftwarePackageElement swPackageDriver = ((ISoftwarePackageElement)sw);
                // Uses the same parsing and warning rules as alt_sys_init_priority, applied to the
                // IRQ init priority.
                int priority = Integer.parseInt(value);
                if (priority < 1) 
                {
                    LoggingModelUtils.logStatus(Level.WARNING,
                            "Tcl error: " + PROP_ALT_IRQ_INIT_PRIORITY +
                            " must be a positive, non-zero integer");
                }
                swPackageDriver.setAltIrqInitPriority(priority);
                return;
            }
            else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement(CMD_SET_SW_PROPERTY,PROP_ALT_IRQ_INIT_PRIORITY);
            }
        }
        if (property.equalsIgnoreCase(PROP_EXTENDS_BSP_TYPE) )
        {
            // extends_bsp_type is meaningful only for operating system elements. Any other element
            // type gets the OS-only warning and then the generic one.
            if (sw instanceof IOsElement)
            {
                IOsElement os = ((IOsElement)sw);
                os.setBspTypeExtended(value);
                return;
            }
            else
            {
                throwErrorCommandRequiresOsElement(CMD_SET_SW_PROPERTY,PROP_EXTENDS_BSP_TYPE);
            }
        }
        if (property.equalsIgnoreCase(PROP_CALLBACK_SOURCE_FILE) ) 
        {
            // The callback properties test only for a null element, not its type, so any element
            // kind can carry callback settings. A null element falls through to the generic
            // warning.
            if (sw != null) {
                sw.setCallbackSourceFile(value);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_INITIALIZATION_CALLBACK) ) 
        {
            if (sw != null) {
                // Each callback property maps to its own CallbackType, and the script value is
                // passed unchanged as the callback name.
                sw.addCallback(IBaseSoftwareElement.CallbackType.INITIALIZATION_CALLBACK, value);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_GENERATION_CALLBACK) ) 
        {
            if (sw != null) {
                sw.addCallback(IBaseSoftwareElement.CallbackType.GENERATION_CALLBACK, value);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_VALIDATION_CALLBACK) ) 
        {
            if (sw != null) {
                sw.addCallback(IBaseSoftwareElement.CallbackType.VALIDATION_CALLBACK, value);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_CLASS_INITIALIZATION_CALLBACK) ) 
        {
            if (sw != null) {
                sw.addCallback(IBaseSoftwareElement.CallbackType.CLASS_INITIALIZATION_CALLBACK, value);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_CLASS_GENERATION_CALLBACK) ) 
        {
            if (sw != null) {
                sw.addCallback(IBaseSoftwareElement.CallbackType.CLASS_GENERATION_CALLBACK, value);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_CLASS_VALIDATION_CALLBACK) ) 
        {
            if (sw != null) {
                sw.addCallback(IBaseSoftwareElement.CallbackType.CLASS_VALIDATION_CALLBACK, value);
                return;
            }
        }
        // The type test is part of the condition, so an element without IIsrSupportsPreemption
        // gets no specific warning and ends at the generic not-understood message.
        // Boolean.parseBoolean yields true only for "true" in any case; "1" gives false.
        if (property.equalsIgnoreCase(PROP_ISR_PREEMPTION_SUPPORTED)  && (sw instanceof IIsrSupportsPreemption)) 
        {
            IIsrSupportsPreemption isrPreemptionSupported = (IIsrSupportsPreemption)sw;
            isrPreemptionSupported.setIsrSupportsPreemptionEnabled(Boolean.parseBoolean(value));
            return;
        }        
        // As with ISR preemption, non-driver elements skip this branch silently and reach the
        // generic warning.
        if (property.equalsIgnoreCase(PROP_SUPPORTED_INTERRUPT_APIS) && (sw instanceof IDriverElement)) 
        {
            List<String> apiList = new ArrayList<String>();
            // Scanner splits on whitespace, so "enhanced legacy" becomes the two-entry list
            // [enhanced, legacy], and an empty value produces an empty list.
            Scanner s = new Scanner (value);
            while (s.hasNext()) 
            {
                String api = s.next();
                apiList.add(api);
            }
            IDriverElement driver = (IDriverElement)sw;
            driver.setSupportedInterruptApis(apiList);
            return;
        }
        if (property.equalsIgnoreCase(PROP_COMPILE_NEWLIB) ) {
            // value is normally 0 or 1
            boolean compileNewlib = false;
            // A null or empty value leaves compileNewlib false. Otherwise "1" or "7" give true,
            // "0" gives false, "TRUE" gives true through the fallback, and "yes" gives false.
            if (value != null && value.length() > 0) {
                try {
                    compileNewlib = Integer.parseInt(value) != 0;
                } catch (NumberFormatException e) {
                    // not a number, so read it as true/false
                    compileNewlib = Boolean.parseBoolean(value);
                }
            }
            // There is no element-type check here, so any element kind accepts compile_newlib.
            sw.setCompileNewlib(compileNewlib);
            return;
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_NODE) ) {
            boolean deviceTreeNode = false;
            // Only a non-empty value is parsed and stored, and Boolean.parseBoolean makes anything
            // other than "true" false.
            if (value != null && value.length() > 0) {
                deviceTreeNode = Boolean.parseBoolean(value);
                sw.setDeviceTreeNode(deviceTreeNode);
                return;
            }
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_BINDING_TYPE) ) {
            // An empty or null value is ignored but still counts as handled, so no warning is
            // logged.
            if (value != null && value.length() > 0) {
                sw.setDeviceTreeBindingType(value);
            }
            return;
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_DEVICE_TYPE) ) {
            // Same rule as the binding type: empty input is accepted silently and nothing is
            // stored.
            if (value != null && value.length() > 0) {
                sw.setDeviceTreeDeviceType(value);
            }
            return;
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_COMPATIBLE_DEVICE) ) {
            // For drivers an empty value is silently ignored. Non-driver elements get the
            // driver-only warning and then fall through to the generic warning.
            if (sw instanceof IDriverElement) {
                IDriverElement driver = (IDriverElement) sw;
                if (value != null && value.length() > 0) {
                    driver.setDeviceTreeCompatibleDevice(value);
                }
                return;
            } else {
                throwErrorCommandRequiresDriverElement(CMD_SET_SW_PROPERTY,PROP_DEVICE_TREE_COMPATIBLE_DEVICE);
            }
        }
        // Reached for unknown property names and also after any type-mismatch warning above, so a
        // rejected property produces two warnings.
        LoggingModelUtils.logStatus(Level.WARNING,
                "Tcl error: Didn't understand tcl parameter [" + property + "]");
    }

    /**
     * Adds a property to the software element.
     * Properties that are rejected for the current element type are also
     * reported as not understood.
     */
    public void addSwProperty(String property, String value) {
        // Only logs when no element exists, so the dispatch below still runs.
        verifyElementExists();
        if (property.equalsIgnoreCase(PROP_FILE) )
        {
            // The plain path-list properties (file, C, C++ and assembly sources) are accepted for
            // any element kind and appended without checks.
            sw.addFilePath(value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_C_SOURCE) )
        {
            sw.addCSourcePath(value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_CPP_SOURCE) )
        {
            sw.addCppSourcePath(value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_ASM_SOURCE) )
        {
            sw.addAsmSourcePath(value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_TXT_SOURCE) )
        {
            // The .txt check only warns. The path is added whether or not the suffix matches.
            if (!value.endsWith(".txt")) 
            {
                LoggingModelUtils.logStatus(Level.WARNING,
                        "Tcl error: "+CMD_ADD_SW_PROPERTY+" "+ PROP_TXT_SOURCE +
                        ": command error: library name [" + value + "]" + 
                        " must end with '.txt'");
            }
            sw.addTxtSourcePath (value); 
            return;
        }
        if (property.equalsIgnoreCase(PROP_LIB_SOURCE) )
        {
            if (!value.endsWith(".a")) 
            {
                LoggingModelUtils.logStatus(Level.WARNING,
                        "Tcl error: "+CMD_ADD_SW_PROPERTY+" "+ PROP_LIB_SOURCE +
                        ": command error: library name [" + value + "]" + 
                        " must end with '.a'");
            }
            // Slashes are normalised only to extract the file name. For example
            // "drivers/lib/libuart.a" gives "libuart.a", which passes both checks, while
            // "drivers/uart.a" logs the "must begin with 'lib'" warning.
            String libName = AltFile.goodSlash(value);
            File libFile = new File(libName);
            libName = libFile.getName();
            if (libName.indexOf("lib") != 0) 
            {
                LoggingModelUtils.logStatus(Level.WARNING,
                        "Tcl error: "+CMD_ADD_SW_PROPERTY+" "+ PROP_LIB_SOURCE +
                        ": commmand error: library file name [" + libName + "]" +
                        " must begin with 'lib'");
            }
            // The value is stored as given, not in its slash-normalised form, and it is added even
            // if either naming warning fired.
            sw.addLibSourcePath (value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_INCLUDE_SOURCE) )
        {
            // Include sources, include directories and the compiler flag additions are appended
            // for any element kind without validation.
            sw.addIncludeSourcePath ( value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_INCLUDE_DIRECTORY) )
        {
            sw.addIncludePath ( value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_ALT_CPPFLAGS_ADDITION) )
        {
            sw.addAltCppflagsAddition (value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_ALT_CFLAGS_ADDITION) )
        {
            sw.addAltCflagsAddition (value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_SPECIFIC_COMPAT_HW_VER) )
        {
            // Each call adds one more compatible hardware version to the driver, parsed through
            // Version.create.
            if (sw instanceof IDriverElement)
            {
                IDriverElement driverDriver = ((IDriverElement)sw);
                driverDriver.addSpecificCompatibleHWVersion(Version.create (value) );
                return;
            }
            else
            {
                throwErrorCommandRequiresDriverElement(CMD_ADD_SW_PROPERTY,PROP_SPECIFIC_COMPAT_HW_VER);
            }
        }
        if (property.equalsIgnoreCase(PROP_SUPPORTED_BSP_TYPE) )
        {
            // Drivers also pass this check, as the warning text says, because the test is made
            // against ISoftwarePackageElement.
            if (sw instanceof ISoftwarePackageElement)
            {
                ISoftwarePackageElement swPackageDriver = ((ISoftwarePackageElement)sw);
                // The name is lowercased to match the lowercasing done in createOs.
                swPackageDriver.addOperatingSystemName(value.toLowerCase());     
                return;
            }
            else
            {
                throwErrorCommandRequiresSwPackageOrDriverElement(CMD_ADD_SW_PROPERTY,PROP_SUPPORTED_BSP_TYPE);
            }
        }
        if (property.equalsIgnoreCase(PROP_OVERRIDE_FILE) )
        {
            // Excluded HAL sources can be recorded on any element kind.
            sw.addBspOverriddenFile (value);
            return;
        }
        if (property.equalsIgnoreCase(PROP_OS_SYSTEMH_TCL_SCRIPT) )
        {
            // systemh_generation_script is limited to operating system elements.
            if (sw instanceof IOsElement)
            {
                IOsElement os = ((IOsElement)sw);
                os.addSystemHTclScript(value);
                return;
            }
            else
            {
                throwErrorCommandRequiresOsElement(CMD_ADD_SW_PROPERTY,PROP_OS_SYSTEMH_TCL_SCRIPT);
            }
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_REGISTER_PROPERTY) )
        {
            // The four device-tree register and pinmux properties accept only drivers, and each
            // call adds one value to the driver.
            if (sw instanceof IDriverElement)
            {
                IDriverElement driver = ((IDriverElement)sw);
                driver.addDeviceTreeRegisterProperty(value);
                return;
            }
            else
            {
                throwErrorCommandRequiresDriverElement(CMD_ADD_SW_PROPERTY,PROP_DEVICE_TREE_REGISTER_PROPERTY);
            }
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_REGISTER_PROPERTY_GROUP) )
        {
            if (sw instanceof IDriverElement)
            {
                IDriverElement driver = ((IDriverElement)sw);
                driver.addDeviceTreeRegisterPropertyGroup(value);
                return;
            }
            else
            {
                throwErrorCommandRequiresDriverElement(CMD_ADD_SW_PROPERTY,PROP_DEVICE_TREE_REGISTER_PROPERTY_GROUP);
            }
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_PINMUX_REGISTER) )
        {
            if (sw instanceof IDriverElement)
            {
                IDriverElement driver = ((IDriverElement)sw);
                driver.addDeviceTreePinmuxRegister(value);
                return;
            }
            else
            {
                throwErrorCommandRequiresDriverElement(CMD_ADD_SW_PROPERTY,PROP_DEVICE_TREE_PINMUX_REGISTER);
            }
        }
        if (property.equalsIgnoreCase(PROP_DEVICE_TREE_PINMUX_REGISTER_GROUP) )
        {
            if (sw instanceof IDriverElement)
            {
                IDriverElement driver = ((IDriverElement)sw);
                driver.addDeviceTreePinmuxRegisterGroup(value);
                return;
            }
            else
            {
                throwErrorCommandRequiresDriverElement(CMD_ADD_SW_PROPERTY,PROP_DEVICE_TREE_PINMUX_REGISTER_GROUP);
            }
        }
        // Reached for unknown names and after any type-mismatch warning above.
        LoggingModelUtils.logStatus(Level.WARNING,
                "Tcl error: Didn't understand tcl parameter [" + property + "]");
    }

    /**
     * Builds a new setting inside its own SettingsDocument and attaches it to the current element.
     * The same value is stored as both the current value and the default. Problems found along the
     * way are logged, and the setting is still added.
     */
    public void addSwSetting(String settingType, String generator, String displayName, String generateName, String value, String settingDescription) {
        verifyElementExists();
        SettingsDocument settingsDocument = SettingsDocument.Factory.newInstance();
        SettingsDocument.Settings.Setting setting = settingsDocument.addNewSettings().addNewSetting();
        setting.setSettingName(displayName);
        setting.setIdentifier(generateName);
        setting.setValue(value);
        setting.setDefaultValue(value);
        // Type names are matched exactly in two spellings. For example "hex_number" becomes
        // "HexNumber", while "HEX_NUMBER" matches neither, so a warning is logged and the raw
        // string is stored as the type.
        if (settingType.equals("BooleanDefineOnly") || settingType.equals("boolean_define_only")) {
            settingType = "BooleanDefineOnly";
        } else if (settingType.equals("Boolean") || settingType.equals("boolean")) {
            settingType = "Boolean";
        } else if (settingType.equals("Character") || settingType.equals("character")) {
            settingType = "Character";
        } else if (settingType.equals("Float") || settingType.equals("float")) {
            settingType = "Float";
        } else if (settingType.equals("Double") || settingType.equals("double")) {
            settingType = "Double";
        } else if (settingType.equals("DecimalNumber") || settingType.equals("decimal_number")) {
            settingType = "DecimalNumber";
        } else if (settingType.equals("HexNumber") || settingType.equals("hex_number")) {
            settingType = "HexNumber";
        } else if (settingType.equals("QuotedString") || settingType.equals("quoted_string")) {
            settingType = "QuotedString";
        } else if (settingType.equals("UnquotedString") || settingType.equals("unquoted_string")) {
            settingType = "UnquotedString";
        } else {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Tcl error: The setting type '" + settingType + "' is not valid for setting '" + displayName);
        }
        setting.setType(settingType);
        // A null description is stored as the literal text "none". The restrictions field always
        // starts as "none".
        if (null != settingDescription) {
            setting.setDescription(settingDescription);
        } else {
            setting.setDescription("none");
        }
        setting.setRestrictions("none");

        // Known destination names are replaced by the file type that SettingUtils returns for
        // them. An unknown name logs a warning and is stored unchanged.
        if (generator.equals("system_h_define")) {
            generator =  SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.system_h_define);
        } else if (generator.equals("public_mk_define")) {
            generator = SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_define);
        } else if (generator.equals("public_mk_variable")) {
            generator = SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_variable);
        } else if (generator.equals("makefile_variable")) {
            generator = SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.makefile_variable);
        } else if (generator.equals("device_tree_property")) {
            generator = SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.device_tree_property);
        } else if (generator.equals("config_mk_variable")) {
            generator = SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.config_mk_variable);
        } else {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Tcl error: The destination file type '" + generator + "' is not valid.");
        }

        setting.setDestinationFile(generator);

        // A failed validation only logs, and the setting is still added to the element on the next
        // line.
        if (!SettingUtils.validateSetting(setting)) {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Tcl error: The add_sw_setting command for " + sw.getName() + " setting named " +
                            setting.getSettingName() + "failed to validate.  Please check your settings.");
        }
        sw.addSetting(setting);
    }

    /**
     * Creates a setting with only a name and type and "none" placeholders for the identifier,
     * destination, description and restrictions. The other fields are expected to be filled in
     * later through setSwSettingProperty. The type is normalised the same way as in addSwSetting.
     */
    public void addSwSetting2(String displayName, String settingType) {
        verifyElementExists();
        SettingsDocument settingsDocument = SettingsDocument.Factory.newInstance();
        SettingsDocument.Settings.Setting setting = settingsDocument.addNewSettings().addNewSetting();
        setting.setSettingName(displayName);
        setting.setIdentifier("none");
        setting.setDestinationFile("none");
        setting.setDescription("none");
        setting.setRestrictions("none");
        if (settingType.equals("BooleanDefineOnly") || settingType.equals("boolean_define_only")) {
            settingType = "BooleanDefineOnly";
        } else if (settingType.equals("Boolean") || settingType.equals("boolean")) {
            settingType = "Boolean";
        } else if (settingType.equals("Character") || settingType.equals("character")) {
            settingType = "Character";
        } else if (settingType.equals("Float") || settingType.equals("float")) {
            settingType = "Float";
        } else if (settingType.equals("Double") || settingType.equals("double")) {
            settingType = "Double";
        } else if (settingType.equals("DecimalNumber") || settingType.equals("decimal_number")) {
            settingType = "DecimalNumber";
        } else if (settingType.equals("HexNumber") || settingType.equals("hex_number")) {
            settingType = "HexNumber";
        } else if (settingType.equals("QuotedString") || settingType.equals("quoted_string")) {
            settingType = "QuotedString";
        } else if (settingType.equals("UnquotedString") || settingType.equals("unquoted_string")) {
            settingType = "UnquotedString";
        } else {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Tcl error: The setting type '" + settingType + "' is not valid for setting '" + displayName);
        }

        setting.setType(settingType);
        sw.addSetting(setting);
    }

    public void setSwSettingProperty(String settingName, String propertyName, String propertyValue) {
        verifyElementExists();
        // Settings are looked up by a name qualified with the element name. For an element "uart"
        // and a setting "baud" the lookup key is "uart.baud". The reassigned settingName also
        // appears in the exception messages.
        settingName = sw.getName()  + "." + settingName;
        SettingsDocument.Settings.Setting setting = sw.getSetting(settingName);
        // The descriptor is used only when it is a concrete ParameterDescriptor. Otherwise pd
        // stays null and the allowed_ranges, derived and enabled properties have no effect.
        IParameterDescriptor ipd = ParameterDescriptorUtils.getParameterDescriptor(settingName, sw.getParameterDescriptors());
        ParameterDescriptor pd = null;
        if (ipd instanceof ParameterDescriptor) {
            pd = (ParameterDescriptor)ipd;
        }
        
        if (setting != null) {
        	// The property name is lowercased before each comparison, so "VALUE" and "value" both
        	// select the value branch.
        	if (propertyName.toLowerCase().equals(SettingProperty.DESTINATION.toString())) {
                setting.setDestinationFile(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.IDENTIFIER.toString())) {
            	setting.setIdentifier(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.VALUE.toString())) {
                setting.setValue(propertyValue);
            } else if (propertyName.toLowerCase().equals(SettingProperty.DEFAULT_VALUE.toString()) || propertyName.toLowerCase().equals("default_value")) {

                setting.setDefaultValue(propertyValue);
                // without an explicit value, mark the setting as using its default
                if (setting.getValue() == null) {
                    setting.setValue("_use_default_value_");
                }
            }else if(propertyName.toLowerCase().equals(SettingProperty.DESCRIPTION.toString())) {
                setting.setDescription(propertyValue);
            } else if(propertyName.toLowerCase().equals(SettingProperty.RESTRICTIONS.toString())) {
                setting.setRestrictions(propertyValue);
            }else if(propertyName.toLowerCase().equals(SettingProperty.GROUP.toString())) {
                // The group is replaced only when none is set or the new value does not contain
                // the current one. For example, a current group "Common" and a new value
                // "Common/Advanced" keep "Common", while a new value "Debug" replaces it.
                String group = setting.getGroup();
                if ((group == null)||(!propertyValue.contains(group))){
                    setting.setGroup(propertyValue);
                } 
            }
            else if(propertyName.toLowerCase().equals(SettingProperty.ALLOWED_RANGES.toString())) {
                if (pd != null) {
                    // The legal ranges are parsed according to the setting's current type, so the
                    // same range text can give different results for a DecimalNumber and a
                    // HexNumber setting.
                    pd.setLegalRanges(ParameterDescriptorUtils.calculateLegalRanges(propertyValue, ParameterDescriptorUtils.getType(setting)));
                }
            } else if(propertyName.toLowerCase().equals(SettingProperty.DERIVED.toString())) {
            	if (pd != null) {
            		// Boolean.valueOf gives true only for "true" in any case; "1" or "yes" give
            		// false.
            		pd.setDerived(Boolean.valueOf(propertyValue));
            	}
            } else if(propertyName.toLowerCase().equals(SettingProperty.ENABLED.toString())) {
            	if (pd != null) {
            		pd.setEnabled(Boolean.valueOf(propertyValue));
            	}
            } else {
                // Unlike setSwProperty, an unknown property name here throws instead of logging a
                // warning.
                throw new RuntimeException("The setting '" + settingName + "' does not support setting property: " + propertyName);
            }
            // Runs after every accepted property, refreshing the element's parameter descriptor
            // from the updated setting.
            ParameterDescriptorUtils.updateParameterDescriptor(setting, sw);
        } else {

            // A missing setting is also an exception. A setting must have been added through
            // addSwSetting or addSwSetting2 first.
            throw new RuntimeException(
                    "The setting '" + settingName + " does not exist for setting this property '" + propertyName + "'");
        }
    }

    /**
     * Logs a warning when no create method has been called. It does not throw or return a status,
     * so callers carry on after it.
     */
    private void verifyElementExists ()
    {
        if (sw == null)
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Tcl error: The appropriate \"create\" command was not called first.");
        }
    }

    /**
     * Despite the name, this only logs a warning and returns. Callers then fall through to their
     * remaining property checks.
     */
    private void throwErrorCommandRequiresDriverElement (String commandCalled, String argument) 
    {
        LoggingModelUtils.logStatus(Level.WARNING,
                "Tcl error: The \"" + commandCalled + " " + argument + "\" command is only allowed for drivers, created with the \"create_driver\" command.");
    }
    
    /**
     * Also only logs. The message names both drivers and software packages because both satisfy
     * the ISoftwarePackageElement check.
     */
    private void throwErrorCommandRequiresSwPackageOrDriverElement (String commandCalled, String argument) 
    {
        LoggingModelUtils.logStatus(Level.WARNING,
                "Tcl error: The \"" + commandCalled + " " + argument + "\" command is only allowed for drivers or software packages, created with the \"create_driver\" or \"create_sw_package\" commands.");
    }

    /**
     * Only logs; used for properties that require IOsElement.
     */
    private void throwErrorCommandRequiresOsElement (String commandCalled, String argument) 
    {
        LoggingModelUtils.logStatus(Level.WARNING,
                "Tcl error: The \"" + commandCalled + " " + argument + "\" command is only allowed for operating systems, created with the \"create_os\" command.");
    }


	/**
	 * Overwrites the value set by createDriverPackage and does not change the element's own
	 * version, which is set through setSwProperty with "version".
	 */
	public void setVersion(String version) {
		// the version is only stored, not checked
		manipulatorVersion = version;
	}
}
