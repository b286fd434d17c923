/*
 * Fills the two data sets from the BSP model. It first walks each hardware module and then each
 * software package. For a module it derives a class name from the module kind, which the driver's
 * hardware class name or a default assignment can override, and then strips any "_classic" suffix.
 * A module with a driver adds an entry to the interrupt controller set when the driver is
 * IRQ-initializable and the module is a connected interrupt controller. It adds an entry to the
 * other set when the driver is initializable, including slave names if the driver declares CSR
 * interface groups. Each entry contributes one include line, one instance line and one prioritized
 * init call.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.alt_sys_init_c;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.utils.SoftwareElementUtils;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSlave;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AltSysInitCImporter {

    private final IBsp bsp;

    AltSysInitCImporter(final IBsp bsp) {
        this.bsp = bsp;
    }

    public void importModel(final AltSysInitCDataSet interruptControllerDataSet,
            final AltSysInitCDataSet nonInterruptControllerDataSet) {
        // Keyed by module name. A module absent from this map gets no driver and so contributes
        // nothing.
        final Map<String, IDriverElement> moduleToDriverMap = bsp.getSoftwareElementSupport()
                .getModuleNameToDriverMap();
        for (final SopcModuleWrapper bspModule : bsp.getBspSopcModules()) {
            final SopcModule module = bspModule.getSopcModule();
            String className = module.getKind();
            final IDriverElement driver = moduleToDriverMap.get(module.getName());

            final String moduleSwDriverAssignment = bsp.getSoftwareElementSupport()
                    .getModuleSoftwareAssignment(module, "softwareDriver");
            final String hwClassnameDriverSupportDefault = bsp.getSoftwareElementSupport()
                    .getModuleSoftwareAssignment(module, "hwClassnameDriverSupportDefault");

            // The driver's hardware class name wins only when a "softwareDriver" assignment exists
            // and a driver was found. Otherwise a non-null "hwClassnameDriverSupportDefault"
            // replaces the kind. If neither applies, the kind is kept.
            if (moduleSwDriverAssignment != null && driver != null) {
                className = driver.getHwClassName();

            }
            else if (hwClassnameDriverSupportDefault != null) {
                className = hwClassnameDriverSupportDefault;
            }

            // The "_classic" suffix is dropped from the class name.
            final String classicStr = "_classic";
            // Because the name ends with the suffix, lastIndexOf is its start, so "uart_classic"
            // becomes "uart".
            if (className.endsWith(classicStr)) {
                final int lastIndexOfClassic = className.lastIndexOf(classicStr);
                className = className.substring(0, lastIndexOfClassic);
            }

            if (driver != null) {

                // Both checks run independently, so one module can produce entries in both data
                // sets, each at its own priority.
                if (driver.isIrqInitializable() && bspModule.isConnectedInterruptController()) {
                    final int priority = driver.getAltIrqInitPriority();

                    LoggingModelUtils.logVerbose(Messages.ALT_IRQ_INIT_ADDED_DRIVER_INSTANCE,
                            new Object[] { module.getName() });
                    addToDataSet(true, interruptControllerDataSet, className, module.getName(), null, priority);
                }

                if (driver.isInitializable()) {
                    final int priority = driver.getAltSysInitPriority();

                    LoggingModelUtils.logVerbose(Messages.ALT_SYS_INIT_ADDED_DRIVER_INSTANCE,
                            new Object[] { module.getName() });
                    final List<SopcSlave> slaves = SopcSystemUtilities.getSopcSlaves(this.bsp.getCpuModule(), module);
                    final List<Set<String>> interfaceGroups = SoftwareElementUtils.getInterfacesGroups(driver
                            .getCsrInterfaces());
                    // With no CSR interface groups the instance line carries no slave names.
                    if (interfaceGroups == null || interfaceGroups.size() == 0) {
                        addToDataSet(false, nonInterruptControllerDataSet, className, module.getName(), null, priority);
                    }
                    else {
                        String[] slaveNames = null;
                        final List<SopcSlave> orderedSlaves = SoftwareElementUtils.getSopcSlavesByMatchingInterfaces(
                                module.getName(), slaves, interfaceGroups);
                        // If no slaves match, slaveNames stays null and formatInstance produces
                        // the same form as the no-group case.
                        if (orderedSlaves != null && orderedSlaves.size() > 0) {
                            final ArrayList<String> names = new ArrayList<String>();

                            for (final SopcSlave slave : orderedSlaves) {
                                // Takes the element after the first dot of the system slave name,
                                // so "uart0.s1" gives "s1" and "a.b.c" gives "b".
                                final String[] moduleOrInterfaceName = slave.getSystemSlaveName().split("\\.");
                                names.add(moduleOrInterfaceName[1]);

                            }
                            slaveNames = names.toArray(new String[] {});
                        }

                        addToDataSet(false, nonInterruptControllerDataSet, className, module.getName(), slaveNames,
                                priority);
                    }
                }
            }
        }

        // Software-only packages have no module, so their name serves as both the class name and
        // the module name.
        for (final ISoftwarePackageElement swOnlyComponent : this.bsp.getSoftwareElementSupport()
                .getSoftwarePackageElements()) {
            if (swOnlyComponent.isInitializable()) {
                final String className = swOnlyComponent.getName();
                final int priority = swOnlyComponent.getAltSysInitPriority();

                LoggingModelUtils.logVerbose(Messages.ALT_SYS_INIT_ADDED_DRIVER_INSTANCE,
                        new Object[] { className });
                addToDataSet(false, nonInterruptControllerDataSet, className, className, null, priority);
            }
        }
    }

    /**
     * Both the set choice and the "_irq" naming follow isInterruptController. Include and instance
     * lines repeated across modules collapse in the data set's sorted sets.
     */
    private void addToDataSet(final boolean isInterruptController, final AltSysInitCDataSet dataSet,
            final String className, final String modName, final String[] slaves, final int priority) {
        dataSet.addIncludeFile(formatIncludeFile(className, isInterruptController));
        dataSet.addInstance(formatInstance(className, modName, slaves, isInterruptController));
        final String funcCall = formatInitFunction(className, modName, isInterruptController);
        dataSet.addFuncCall(priority, funcCall);
    }

    /**
     * For example, ("foo", true) gives #include "foo_irq.h" and ("foo", false) gives #include
     * "foo.h".
     */
    static String formatIncludeFile(final String className, final boolean isInterruptController) {
        return "#include \"" + className + (isInterruptController ? "_irq" : "") + ".h\"";
    }

    /**
     * The class and module names are upper-cased with the default locale, but the last argument
     * keeps the original module name. For "uart", "uart0" and slaves {"s1","s2"} with no interrupt
     * flag the result is "UART_S1_S2_INSTANCE ( UART0, UART0_S1, UART0_S2, uart0);". Without
     * slaves it is "UART_INSTANCE ( UART0, uart0);".
     */
    static String formatInstance(final String className, final String modName, final String[] slaves,
            final boolean isInterruptController) {
        String classUpperCase = className.toUpperCase();
        final String modNameUpperCase = modName.toUpperCase();
        String slaveNamesUpperCase = "";
        if (slaves != null && slaves.length > 0) {
            for (final String slave : slaves) {
                classUpperCase += "_" + slave.toUpperCase();
                slaveNamesUpperCase += modNameUpperCase + "_" + slave.toUpperCase() + ", ";
            }

        }
        return classUpperCase + (isInterruptController ? "_IRQ" : "") + "_INSTANCE ( " + modNameUpperCase + ", "
                + slaveNamesUpperCase + modName + ");";

    }

    /**
     * Slave names never appear here. For example, ("uart", "uart0", true) gives "UART_IRQ_INIT (
     * UART0, uart0);".
     */
    static String formatInitFunction(final String className, final String modName,
            final boolean isInterruptController) {
        final String classUpperCase = className.toUpperCase();
        final String modNameUpperCase = modName.toUpperCase();
        return classUpperCase + (isInterruptController ? "_IRQ" : "") + "_INIT ( " + modNameUpperCase + ", " + modName
                + ");";
    }
}
