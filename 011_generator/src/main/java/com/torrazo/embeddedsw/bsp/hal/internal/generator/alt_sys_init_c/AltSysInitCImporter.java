/*
 * Decides which C lines go into the generated system initialization for each hardware module and
 * software package in the BSP, and routes them into two data sets: one for interrupt-controller
 * initialization and one for everything else. For each module it picks a class name, removes a
 * trailing "_classic", looks up its driver and asks addToDataSet to add an include, an instance
 * macro and a prioritized init call. One driver can feed both sets. Software packages are handled
 * after all modules and use their own name as both class and instance name.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.alt_sys_init_c;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Map;

public class AltSysInitCImporter {
    private final IBsp bsp;

    /**
     * Package-private, so only classes in this package can create the importer; the BSP is kept
     * for every later import call.
     */
    AltSysInitCImporter(IBsp bsp) {
        this.bsp = bsp;
    }

    /**
     * Fills the interrupt controller and non-interrupt controller data sets
     * from the BSP modules and software packages.
     *
     * @param interruptControllerDataSet data set for interrupt controller drivers
     * @param nonInterruptControllerDataSet data set for all other initializable drivers and packages
     */
    public void importModel(AltSysInitCDataSet interruptControllerDataSet,
                            AltSysInitCDataSet nonInterruptControllerDataSet) {
        // Drivers are found by module name; a module with no entry gets a null driver and adds
        // nothing to either data set.
        Map<String, IDriverElement> moduleToDriverMap = bsp.getSoftwareElementSupport().getModuleNameToDriverMap();
        for (SopcModuleWrapper bspModule : bsp.getBspSopcModules()) {
            SopcModule module = bspModule.getSopcModule();
            String className = module.getKind();
            IDriverElement driver = moduleToDriverMap.get (module.getName ());
            String moduleSwDriverAssignment = bsp.getSoftwareElementSupport().getModuleSoftwareAssignment(module,"softwareDriver");
            String hwClassnameDriverSupportDefault = bsp.getSoftwareElementSupport().getModuleSoftwareAssignment(module,"hwClassnameDriverSupportDefault");
            // The driver's hardware class name is used only when the module has both a
            // "softwareDriver" assignment and a mapped driver; otherwise a
            // "hwClassnameDriverSupportDefault" assignment is used, and failing both the module
            // kind stays.
            if ((moduleSwDriverAssignment != null) && (driver != null)) {
                className = driver.getHwClassName ();
            } else if (hwClassnameDriverSupportDefault != null){
                className = hwClassnameDriverSupportDefault;
            }
            String classicStr = "_classic";
            // Because endsWith has matched, lastIndexOf finds the suffix at the very end, so
            // "foo_classic" becomes "foo" and the include and macro names use the plain form.
            if (className.endsWith (classicStr)) {
                className = className.substring (0,className.lastIndexOf (classicStr));
            }
            if (driver != null) {
                // check for os/os_irq interrupt driver init methods
                if (driver.isIrqInitializable() && bspModule.isConnectedInterruptController()) {
                    int priority = driver.getAltIrqInitPriority ();
                    LoggingModelUtils.logVerbose(Messages.ALT_IRQ_INIT_ADDED_DRIVER_INSTANCE, new Object[]{module.getName()});
                    addToDataSet(true, interruptControllerDataSet, className, module.getName(), priority);
                }
                //check for os less alt_sys_init() initializable drivers
                if (driver.isInitializable()) {
                    int priority = driver.getAltSysInitPriority();
                    LoggingModelUtils.logVerbose(Messages.ALT_SYS_INIT_ADDED_DRIVER_INSTANCE, new Object[]{module.getName()});
                    addToDataSet(false, nonInterruptControllerDataSet, className, module.getName(), priority);
                }

            }
        }
        for (ISoftwarePackageElement swOnlyComponent : bsp.getSoftwareElementSupport().getSoftwarePackageElements()) {
            // Only packages marked initializable contribute; others are skipped without logging.
            if (swOnlyComponent.isInitializable()) {
                String className = swOnlyComponent.getName();
                int priority = swOnlyComponent.getAltSysInitPriority();
                LoggingModelUtils.logVerbose(Messages.ALT_SYS_INIT_ADDED_DRIVER_INSTANCE, new Object[]{className});
                addToDataSet(false, nonInterruptControllerDataSet, className, className, priority);
            }
        }
    }

    /**
     * Adds three outputs in a fixed order: the header include, the instance declaration and the
     * init call keyed by the given priority.
     */
    private void addToDataSet(boolean isInterruptController, AltSysInitCDataSet dataSet,
                              String className,
                              String modName, int priority) {
        dataSet.addIncludeFile(formatIncludeFile(className, isInterruptController));
        dataSet.addInstance(formatInstance(className, modName, isInterruptController));
        String funcCall = formatInitFunction(className, modName, isInterruptController);
        dataSet.addFuncCall(priority, funcCall);
    }

    /**
     * For example, ("foo", true) gives #include "foo_irq.h" and ("foo", false) gives #include
     * "foo.h".
     */
    static String formatIncludeFile(String className, boolean isInterruptController) {
        return "#include \"" + className + (isInterruptController ? "_irq" : "") + ".h\"";
    }


    /**
     * For example, ("foo", "bar", false) gives FOO_INSTANCE ( BAR, bar); the module name appears
     * upper-cased first and then unchanged.
     */
    static String formatInstance(String className, String modName, boolean isInterruptController) {
        String classUpperCase = className.toUpperCase();
        String modNameUpperCase = modName.toUpperCase();
        return classUpperCase + (isInterruptController ? "_IRQ" : "") + "_INSTANCE" + " ( " + modNameUpperCase + ", " + modName +  ");";
    }

    /**
     * For example, ("foo", "bar", true) gives FOO_IRQ_INIT ( BAR, bar); matching the IRQ instance
     * and include for the same driver.
     */
    static String formatInitFunction(String className, String modName, boolean isInterruptController) {
        String classUpperCase = className.toUpperCase();
        String modNameUpperCase = modName.toUpperCase();
        return classUpperCase + (isInterruptController ? "_IRQ" : "") + "_INIT" + " ( " +  modNameUpperCase + ", " + modName +  ");";
    }
}
