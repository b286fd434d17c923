/*
 * Turns the hardware model and software elements held by an IBsp into named macro assignments,
 * grouped in blocks, in a SystemHDataSet for a system.h header. importModel is the only entry
 * point, and its call order fixes the block order: system properties, one marker per mastered
 * module class, CPU configuration, one block per device reached from the CPU master group, custom
 * instruction macros, software element assignments and processing element IDs. Every step reads
 * the shared bsp field and appends to the same data set. The device walk recurses through master
 * groups and carries a path that becomes part of each macro prefix and block name. Subclasses pass
 * the BSP to the constructor, and they may extend importSystemProperties or call
 * importIODeviceMapping.
 */
package com.torrazo.embeddedsw.bsp.generator.system_h;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.utils.SoftwareElementUtils;
import com.torrazo.embeddedsw.swinfo.SopcClockConnection;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcCustomInstruction;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSlave;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.sopcmodel.embeddedsw.CMacros;
import com.torrazo.sopcmodel.embeddedsw.Configuration;
import com.torrazo.sopcreport.AssignmentReport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Concrete importers extend this class and supply the BSP, so the block and macro layout written
 * by importModel is the same for all of them.
 */
public abstract class AbstractSystemHImporter implements ISystemImporter
{
    /**
     * Substring searched for in clock connection names to pick the CPU clock, but only when the
     * CPU has more than one clock connection.
     */
    private static final String NIOS2_DPX_CPU_CLK = "cpu_clk";

    /**
     * Pieces used to build custom instruction macros; for example, mnemonic foo with two operands
     * and no opcode bits yields ALT_CI_FOO(A,B) defined as
     * __builtin_custom_inii(ALT_CI_FOO_N,(A),(B)).
     */
    private static final String CI_PREFIX = "ALT_CI_";
    private static final String CI_N_SUFFIX = "_N";
    private static final String CI_N_MASK = "_N_MASK";
    private static final String CI_C_MACRO = "__builtin_custom_";
    /**
     * Builtin name tails chosen by operand count: "in" for none, "ini" for one and "inii" for two
     * or more.
     */
    private static final String CI_TAIL_0 = "in";
    private static final String CI_TAIL_1 = "ini";
    private static final String CI_TAIL_2 = "inii";
    private static final String CI_PARAM_1 = "A";
    private static final String CI_PARAM_2 = "A,B";
    private static final String CI_ARG_1 = ",(A)";
    private static final String CI_ARG_2 = ",(A),(B)";
    /**
     * Used for indexed opcodes: with 2 opcode bits, the mask macro becomes ((1<<2)-1), and the
     * call adds +(n&ALT_CI_<NAME>_N_MASK) to the base opcode.
     */
    private static final String CI_N_MASK_PREFIX = "+(n&";
    private static final String CI_SHIFT_PREFIX = "((1<<";
    private static final String CI_SHIFT_POSTFIX = ")-1)";
    /**
     * When a custom instruction module has this class name, its mnemonic is replaced by
     * interrupt_vector instead of the instruction's own name.
     */
    private static final String InterruptVectorCIClassName = "altera_nios_custom_instr_interrupt_vector";
    private static final String InterruptVectorCIRequiredMnemonicName = "interrupt_vector";
    /**
     * Assignment report names that start with this prefix mark extended custom instruction
     * entries; the suffixes below are appended to such a name to look up driver macro helper
     * properties.
     */
    private static final String CI_EXTENDED_PREFIX = "embeddedsw.customInstruction.";
    private static final String CI_EXTENDED_NAME = ".name";
    private static final String CI_EXTENDED_BUILDIN = ".buildin";
    private static final String CI_EXTENDED_MACRONAME = ".macroName";
    private static final String CI_EXTENDED_RETURNTYPE = ".returnType";
    private static final String CI_EXTENDED_OPERANDATYPE = ".operandAType";
    private static final String CI_EXTENDED_OPERANDBTYPE = ".operandBType";

    /**
     * Supplies the hardware model, CPU info and software elements; when it is null, importModel
     * leaves the data set untouched.
     */
    protected final IBsp bsp;

    protected AbstractSystemHImporter(final IBsp bsp)
    {
        this.bsp = bsp;
    }

    /**
     * The device walk starts with an empty master-group path, so devices seen directly by the CPU
     * get prefixes made only from their slave description.
     */
    @Override
    public void importModel(final SystemHDataSet dataSet)
    {
        if (bsp == null)
        {
            return;
        }
        // read data from sopc model
        final SopcSystem sopcSystem = bsp.getSopcSystem();
        final SopcModule cpuModule = bsp.getCpuModule();

        // This block is passed into importSystemProperties, so overrides can add further entries
        // under the same heading.
        final AssignmentBlock block = dataSet.addBlock("System configuration");
        importSystemProperties(dataSet, sopcSystem, cpuModule, block);
        importModuleClassInfo(dataSet);
        importCpuModuleInstanceInfo(dataSet, cpuModule);

        // Devices are walked only when the CPU has a master group; the custom instruction,
        // software element and PEID blocks are added either way.
        final SopcMasterGroup masterGroup = SopcSystemUtilities.getMasterGroup(cpuModule);
        if (masterGroup != null)
        {
            importMasterGroupInfo(dataSet, masterGroup, new ArrayList<SopcMasterGroup>());
        }
        importCustomInstructionInfo(dataSet, cpuModule);
        importSoftwareElementAssignments(dataSet);
        importPeids(dataSet, sopcSystem);
    }

    /**
     * Name and device family are wrapped in quotes so they become C string literals; overrides can
     * add more system-wide entries to the same block.
     */
    protected void importSystemProperties(final SystemHDataSet dataSet, final SopcSystem sopcSystem, final SopcModule cpuModule,
            final AssignmentBlock block)
    {
        dataSet.addAssignment(block, "ALT_SYSTEM_NAME", GeneratorUtils.addQuotes(sopcSystem.getName()));
        dataSet.addAssignment(block, "ALT_DEVICE_FAMILY", GeneratorUtils.addQuotes(sopcSystem.getDeviceFamily()));
    }

    /**
     * The LinkedHashSet keeps the first-seen order and drops repeated class names, so each class
     * gets one empty-valued marker; for example, class uart_x yields __UART_X.
     */
    private void importModuleClassInfo(final SystemHDataSet dataSet)
    {
        final AssignmentBlock block = dataSet.addBlock("Define for each module class mastered by the CPU");
        final Set<String> elementClasses = new LinkedHashSet<String>();
        for (SopcModuleWrapper bspModule : bsp.getBspSopcModules())
        {
            elementClasses.add(bspModule.getSopcModule().getClassName());
        }
        for (String elementClass : elementClasses)
        {
            dataSet.addAssignment(block, "__" + elementClass.toUpperCase(), "");
        }
    }

    /**
     * CPU clock choice: with no connections, a severe status is logged; exactly one connection is
     * used as is; with several, the first whose name contains cpu_clk is used, and if none matches
     * a severe status is logged.
     */
    private void importCpuModuleInstanceInfo(final SystemHDataSet dataSet, final SopcModule cpuModule)
    {
        final AssignmentBlock block = dataSet.addBlock("CPU configuration");
        addModuleCMacros(dataSet, block, cpuModule, "ALT_CPU_");
        // find cpu clock frequency
        final List<SopcClockConnection> clocks = cpuModule.getSopcClockConnections();
        SopcClockConnection cpuClock = null;
        if (clocks.isEmpty())
        {
            // Logging does not stop the import; cpuClock stays null, so ALT_CPU_FREQ, ALT_CPU_NAME
            // and ALT_CPU_ARCHITECTURE are not written.
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.MODULE_MISSING_CLOCK, cpuModule.getName());
        }
        if (clocks.size() > 1)
        {
            for (SopcClockConnection clk : clocks)
            {
                // The first match wins; for example, connections named clk and cpu_clk_in select
                // cpu_clk_in.
                if (clk.getSystemConnectionName().contains(NIOS2_DPX_CPU_CLK))
                {
                    cpuClock = clk;
                    break;
                }
            }
            if (cpuClock == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.MODULE_MULTIPLE_CLOCKS, cpuModule.getName(), clocks.size());
            }
        }
        else if (clocks.size() == 1)
        {
            cpuClock = clocks.get(0); // CPU has only one clock, use this value
        }
        
        if (cpuClock != null)
        {
            // A zero or negative frequency only produces a warning; the value is still written as
            // ALT_CPU_FREQ.
            if (cpuClock.getFrequency() <= 0)
            {
                LoggingModelUtils.logStatus(Level.WARNING, Messages.CLOCK_FREQUENCY_INVALID, cpuClock.getModuleName(), cpuClock.getFrequency());
            }
            dataSet.addAssignment(block, "ALT_CPU_FREQ", cpuClock.getFrequency());
            dataSet.addAssignment(block, "ALT_CPU_NAME", GeneratorUtils.addQuotes(cpuModule.getName()));
            dataSet.addAssignment(block, "ALT_CPU_ARCHITECTURE", GeneratorUtils.addQuotes(cpuModule.getClassName()));
        }
        // When the architecture defines a legacy prefix, the same CPU module macros are written
        // again under that prefix, in a block of their own.
        final String legacySystemHPrefix = bsp.getCpuInfo().getCpuArchitecture().getLegacySystemHPrefix();
        if (legacySystemHPrefix != null)
        {
            final AssignmentBlock legacyBlock = dataSet.addBlock("CPU configuration (with legacy prefix - don't use these anymore)");
            addModuleCMacros(dataSet, legacyBlock, cpuModule, legacySystemHPrefix);
        }
    }

    /**
     * Writes one block per connected device and then recurses into the master groups the device
     * affects. Each group in masterGroupPath adds its uppercase description to the prefix and an
     * "as viewed by" clause to the block name. For example, path [m1] and slave description uart
     * give prefix M1_UART_ and block "uart configuration as viewed by m1".
     */
    private void importMasterGroupInfo(final SystemHDataSet dataSet, final SopcMasterGroup masterGroup, final List<SopcMasterGroup> masterGroupPath)
    {
        for (SopcConnectedDevice dev : masterGroup.getConnectedDevices())
        {
            final List<SopcSlave> slaves = dev.getSlaves();
            final Set<Integer> slaveAddressGroups = new HashSet<Integer>();
            for (SopcSlave slave : slaves)
            {
                slaveAddressGroups.add(slave.addressGroup);
            }
            String slaveDesc = dev.getSlaveDesc();

            // The description is extended only when it equals the module name and the device has
            // exactly one slave; otherwise it is used unchanged.
            if (slaveDesc.equals(dev.getModuleName()) && (slaves.size() == 1))
            {
                // see if there is a matching software component being used
                final String slaveName = slaves.get(0).getName();

                // determine if the slave belongs to software driver that can be initialized
                final Map<String, IDriverElement> moduleToDriverMap = bsp.getSoftwareElementSupport().getModuleNameToDriverMap();
                // The driver is found by the device's module name, and only initializable drivers
                // that have at least one CSR interface group are checked.
                final IDriverElement driver = moduleToDriverMap.get(dev.getModule().getName());
                if (driver != null && driver.isInitializable())
                {
                    final List<Set<String>> interfaceGroups = SoftwareElementUtils.getInterfacesGroups(driver.getCsrInterfaces());
                    if (interfaceGroups != null && interfaceGroups.size() > 0)
                    {
                        // Only a group that holds just this slave's name matches; for example,
                        // module uart0 with slave s1 gets description uart0_s1, and the first
                        // match ends the search.
                        for (Set<String> interfaceGroup : interfaceGroups)
                        {
                            // if the slave name is named without address specifier, then the slave name is
                            // added to the slave description.
                            if (interfaceGroup.size() == 1 && interfaceGroup.contains(slaveName))
                            {
                                // it has a software component -- so add the component name to the description
                                slaveDesc += "_" + slaveName;
                                break;
                            }
                        }
                    }
                }
            }

            String blockName = slaveDesc + " configuration";
            String prefix = "";

            // Prefixes are built in path order, with the outermost group first and the device's
            // own description last.
            for (SopcMasterGroup masterGroupInPath : masterGroupPath)
            {
                prefix += masterGroupInPath.getMasterGroupDesc().toUpperCase() + "_";
                blockName += " as viewed by " + masterGroupInPath.getMasterGroupDesc();
            }
            prefix += slaveDesc.toUpperCase() + "_";
            final AssignmentBlock block = dataSet.addBlock(blockName);
            final SopcModule slaveModule = dev.getModule();
            // NAME uses the description, which may have been extended, so the /dev/ path and every
            // prefixed macro share the same suffix.
            dataSet.addAssignment(block, prefix + "NAME", GeneratorUtils.addQuotes("/dev/" + slaveDesc));
            dataSet.addAssignment(block, prefix + "TYPE", GeneratorUtils.addQuotes(slaveModule.getClassName()));
            // BASE is written as hex and SPAN as decimal.
            dataSet.addAssignment(block, prefix + "BASE", GeneratorUtils.convertToHexString(dev.getAddress()));
            dataSet.addAssignment(block, prefix + "SPAN", Long.toString(dev.getSpan()));
            if (dev.isConnectedInterruptControllerDevice())
            {
                dataSet.addAssignment(block, prefix + "INTERRUPT_CONTROLLER_ID", dev.getInterruptControllerID());
            }
            // The model's IRQ number is converted to HAL numbering by the CPU info before it is
            // written.
            dataSet.addAssignment(block, prefix + "IRQ", bsp.getCpuInfo().sopcIrqToHalIrq(dev.getIrqNumber()));
            dataSet.addAssignment(block, prefix + "IRQ_INTERRUPT_CONTROLLER_ID", dev.getIrqInterruptControllerID());

            // The unprefixed module class macro is written only for devices seen directly from the
            // CPU group, not for those reached through another master group.
            if (masterGroupPath.isEmpty())
            {
                dataSet.addAssignment(block, "ALT_MODULE_CLASS_" + slaveDesc, slaveModule.getClassName());
            }
            // The module's own C macros are written under the same prefix as the device's other
            // entries.
            addModuleCMacros(dataSet, block, slaveModule, prefix);

            // recurse to any CPU master group that you don't already know about. This keeps us from
            // spinning in circles in the case there are cycles in the CPU slave group.
            for (SopcMasterGroup affectedMasterGroup : getAffectedMasterGroups(dev))
            {
                // Each branch gets its own copy of the path, so sibling branches do not see each
                // other's additions; a group that is already on the current path is skipped, and
                // that ends recursion on cycles.
                final List<SopcMasterGroup> myMasterGroupPath = new ArrayList<SopcMasterGroup>();
                myMasterGroupPath.addAll(masterGroupPath);

                if (myMasterGroupPath.contains(affectedMasterGroup))
                {
                    // discovered a cycle in the master groups
                    LoggingModelUtils.logDebug("system.h generator: skipped cycle in CPU master group discovery: "
                            + affectedMasterGroup.masterGroupDesc + ", for slave device: " + dev.getSlaveDesc());
                    continue; // to the next one
                }

                myMasterGroupPath.add(affectedMasterGroup);
                importMasterGroupInfo(dataSet, affectedMasterGroup, myMasterGroupPath);
            }
        }
    }

    /**
     * Get set of Master Groups associated with this slave device. We use this set to tell the system.h generator
     * which master LSUs to repeat this device's information.
     * 
     * @param dev
     * @return set of master groups that this device affects transactions on.
     */
    private Set<SopcMasterGroup> getAffectedMasterGroups(final SopcConnectedDevice dev)
    {
        // Insertion order is kept, and a group named by several slaves or master names is returned
        // only once.
        final Set<SopcMasterGroup> affectedMasterGroups = new LinkedHashSet<SopcMasterGroup>();

        for (SopcSlave slave : dev.getSlaves())
        {
            // Slaves without this configuration property contribute no groups.
            final String masterNamesStr = slave.getConfigurationOrNull(
                    "affectsTransactionsOnMasters", String.class);
            if (masterNamesStr != null)
            {
                for (String masterName : Configuration.splitMasterNames(masterNamesStr))
                {
                    // Master names are resolved only within the device's own module; a name that
                    // cannot be resolved is logged as a warning and skipped.
                    final SopcMasterGroup associatedMasterGroup = dev.getModule().getMasterGroupContainingMasterName(masterName);
                    if (associatedMasterGroup == null)
                    {
                        // found a master specifier that can't be resolved to the master group.
                        LoggingModelUtils.logWarning(Messages.CANT_FIND_AFFECTED_MASTER_GROUP, masterName, dev.getModuleName(),
                                "embeddedsw.configuration.affectsTransactionsOnMasters", slave.getName());
                        continue; // next master name
                    }
                    affectedMasterGroups.add(associatedMasterGroup);
                }
            }
        }
        return affectedMasterGroups;
    }

    /**
     * Adding info related to buildins
     * 
     * @param dataSet
     * @param block
     * @param customInst
     * @param ciName
     */
    private void addCustomInstExtendedMacros(final SystemHDataSet dataSet, final AssignmentBlock block,
            final SopcCustomInstruction customInst, final String ciName)
    {
        // Returns without writing anything when the connection point report has no assignments.
        final List<AssignmentReport> assignmentReports = customInst.getConnectionPointReport().getAssignments();
        if (assignmentReports.size() == 0)
        {
            return;
        }
        final SopcModule customInstModule = customInst.getModule();
        final int numOfInputOperands = customInst.getNumberOfInputOperands();
        String macroParams = "";
        String functionArgs = "";
        String functionTail = "";
        String nMask = "";

        // The BSP is checked first, then the software elements; only driver elements whose
        // hardware class name equals the custom instruction module's class are used.
        final Set<IElement> softwareElements = new LinkedHashSet<IElement>();
        softwareElements.add(bsp);
        softwareElements.addAll(bsp.getSoftwareElementSupport().getSoftwareElements());
        for (IElement element : softwareElements)
        {
            if (element instanceof IDriverElement)
            {
                final IDriverElement driver = (IDriverElement) element;
                if (customInstModule.getClassName().equals(driver.getHwClassName()))
                {
                    final Map<String, String> assignments = driver.getSystemhMacroHelperProperty();
                    for (AssignmentReport assignmentReport : assignmentReports)
                    {
                        final String namePrefix = assignmentReport.getName();
                        if (!namePrefix.startsWith(CI_EXTENDED_PREFIX))
                        {
                            continue; // next assignmentReport
                        }
                        // The opcode offset is the text after the last dot of the report name; for
                        // example, embeddedsw.customInstruction.3 with .name bar gives
                        // ALT_CI_FOO_BAR_N defined as ALT_CI_FOO_N+3.
                        final String opcodeOffset = namePrefix.substring(namePrefix.lastIndexOf('.') + 1, namePrefix.length());
                        String value = assignments.get(namePrefix + CI_EXTENDED_NAME);
                        final String macroName = CI_PREFIX + ciName + "_" + value.toUpperCase() + CI_N_SUFFIX;

                        // #define ALT_CI_<CI>_<NAME>_N ALT_CI_<CI>_N+<offset>
                        dataSet.addAssignment(block, macroName, CI_PREFIX + ciName + CI_N_SUFFIX + "+" + opcodeOffset);

                        // If user provide "buildin" property and value is "true" then
                        // add extra definition to macro
                        // #define <NAME>(A,B) __builtin_custom_<tail>(ALT_CI_<CI>_<NAME>_N,(A),(B))
                        if (assignments.get(namePrefix + CI_EXTENDED_BUILDIN) != null
                                && assignments.get(namePrefix + CI_EXTENDED_BUILDIN).compareToIgnoreCase("true") == 0)
                        {
                            // if returnType is not defined put empty one
                            functionTail = convertType(assignments.get(namePrefix + CI_EXTENDED_RETURNTYPE)) + "n";
                            // Reset for each report so that one report's parameters and arguments
                            // do not carry over to the next; the tail starts with the return type
                            // letter followed by n.
                            macroParams = "";
                            functionArgs = "";
                            
                            // if macroName is defined by the user use it
                            if (assignments.get(namePrefix + CI_EXTENDED_MACRONAME) != null)
                            {
                                // A macroName property renames only the builtin macro; the _N
                                // opcode macro keeps the name built from .name.
                                value = assignments.get(namePrefix + CI_EXTENDED_MACRONAME);
                            }
                            // Set parameter to macro and prepare function arguments
                            // according to number of input operands
                            if (numOfInputOperands == 0)
                            {
                                // Make sure that user didn't define any operands
                                if ((assignments.get(namePrefix + CI_EXTENDED_OPERANDATYPE) != null)
                                        || (assignments.get(namePrefix + CI_EXTENDED_OPERANDBTYPE) != null))
                                {
                                    // Only logged; generation goes on and the builtin takes no
                                    // operands.
                                    LoggingModelUtils.logStatus(Level.SEVERE, "Cannot specify " + namePrefix
                                            + ".operand*Type when custom instruction's number of input operands is 0");
                                }
                            }
                            else if (numOfInputOperands == 1)
                            {
                                // Make sure that user didn't define operandBType
                                if (assignments.get(namePrefix + CI_EXTENDED_OPERANDBTYPE) != null)
                                {
                                    LoggingModelUtils.logStatus(Level.SEVERE, "Cannot specify " + namePrefix
                                            + CI_EXTENDED_OPERANDBTYPE
                                            + " when custom instruction's number of input operands is 1");
                                }
                                // With one operand, the parameter A is added only when
                                // operandAType is given; otherwise the macro takes no parameters.
                                if (assignments.get(namePrefix + CI_EXTENDED_OPERANDATYPE) != null)
                                {
                                    functionTail += convertType(assignments.get(namePrefix + CI_EXTENDED_OPERANDATYPE));
                                    macroParams = CI_PARAM_1;
                                    functionArgs = CI_ARG_1;
                                }
                            }
                            else
                            {
                                // With two or more operands, each type adds its letter in A-then-B
                                // order; for example, returnType float, operandAType integer and
                                // operandBType pointer give __builtin_custom_fnip(macro,(A),(B)).
                                if (assignments.get(namePrefix + CI_EXTENDED_OPERANDATYPE) != null)
                                {
                                    functionTail += convertType(assignments.get(namePrefix + CI_EXTENDED_OPERANDATYPE));
                                    macroParams = CI_PARAM_1;
                                    functionArgs = CI_ARG_1;
                                }
                                if (assignments.get(namePrefix + CI_EXTENDED_OPERANDBTYPE) != null)
                                {
                                    functionTail += convertType(assignments.get(namePrefix + CI_EXTENDED_OPERANDBTYPE));
                                    macroParams = CI_PARAM_2;
                                    functionArgs = CI_ARG_2;
                                }
                            }

                            // add brakets in case we have something to add
                            if (!macroParams.equals(""))
                            {
                                // Parentheses are added only when there are parameters, so a
                                // builtin without operands becomes an object-like macro.
                                macroParams = "(" + macroParams + ")";
                            }

                            // define value to macro
                            dataSet.addAssignment(block, value + macroParams, CI_C_MACRO + functionTail + "("
                                    + macroName + functionArgs + ")");
                        } // if create buildins
                    } // for(AssignmentReport assignmentReport:assignmentReports)
                } // if(customInstModule.getClassName().equals(driver.getHwClassName()))
            } // if(element instanceof IDriverElement)
        }// for(IElement element:softwareElements)
    }

    /**
     * Maps float, integer and pointer, in any letter case, to f, i and p; null gives an empty
     * string; any other type is logged as severe, and the method then returns null.
     */
    private String convertType(String type)
    {
        if ((type == null) || (type == ""))
        {
            return "";
        }
        if (type.compareToIgnoreCase("float") == 0)
        {
            return "f";
        }
        else if (type.compareToIgnoreCase("integer") == 0)
        {
            return "i";
        }
        else if (type.compareToIgnoreCase("pointer") == 0)
        {
            return "p";
        }
        else
        {
            LoggingModelUtils.logStatus(Level.SEVERE, "Nios II custom instruction build-infunctions does not support type: "
                    + type);
        }
        return null;
    }

    /**
     * For each instruction, writes the hex opcode _N macro, an optional mask macro, the main
     * builtin macro and the extended macros, and finally the module's C macros, once per module;
     * with no instructions, no block is created.
     */
    private void importCustomInstructionInfo(final SystemHDataSet dataSet, final SopcModule cpuModule)
    {
        final List<SopcCustomInstruction> customInsts = cpuModule.getCustomInstructions();
        if (customInsts.isEmpty())
        {
            return;
        }
        final AssignmentBlock block = dataSet.addBlock("Custom instruction macros");
        
        // Several instructions can share one module, so this set keeps that module's C macros from
        // being written more than once.
        final Set<SopcModule> modulesWithAssignments = new HashSet<SopcModule>();

        for (SopcCustomInstruction customInst : customInsts)
        {
            final SopcModule customInstModule = customInst.getModule();
            String macroParams = "";
            String functionArgs = "";
            String functionTail = "";
            String nMask = "";
            final String mnemonic = customInstModule.getClassName().equals(InterruptVectorCIClassName)
                    ? InterruptVectorCIRequiredMnemonicName : customInst.getName();
            if (mnemonic == null)
            {
                // A null mnemonic stops the whole import with an unchecked exception that names
                // the module and the instruction.
                throw new RuntimeException("NULL custom instruction opcode mnemonic: module=" + customInstModule.getName()
                        + " customInstruction=" + customInst.getName());
            }
            // The uppercase mnemonic forms the middle of every macro name for this instruction.
            final String ciName = mnemonic.toUpperCase();

            // #define ALT_CI_SUPER_CUSTOM_INSTRUCTION_N 0x0004
            dataSet.addAssignment(block, CI_PREFIX + ciName + CI_N_SUFFIX,
                    GeneratorUtils.convertToHexString(customInst.getOpcodeNumber()));

            // Operand counts above one take the two-operand branch.
            if (customInst.getNumberOfInputOperands() == 0)
            {
                // #define ALT_CI_SUPER_CUSTOM_INSTRUCTION __builtin_custom_in(ALT_CI_SUPER_CUSTOM_INSTRUCTION_N)
                functionTail = CI_TAIL_0;
            }
            else if (customInst.getNumberOfInputOperands() == 1)
            {
                // #define ALT_CI_SUPER_CUSTOM_INSTRUCTION(A) __builtin_custom_ini(ALT_CI_SUPER_CUSTOM_INSTRUCTION_N,(A))
                macroParams = CI_PARAM_1;
                functionArgs = CI_ARG_1;
                functionTail = CI_TAIL_1;
            }
            else
            {
                // #define ALT_CI_SUPER_CUSTOM_INSTRUCTION(A,B) __builtin_custom_inii(ALT_CI_SUPER_CUSTOM_INSTRUCTION_N,(A),(B))
                macroParams = CI_PARAM_2;
                functionArgs = CI_ARG_2;
                functionTail = CI_TAIL_2;
            }
            // Nonzero opcode bits add a mask macro and a leading n parameter; for example, 2 bits
            // and one operand give ALT_CI_FOO(n,A) defined as
            // __builtin_custom_ini(ALT_CI_FOO_N+(n&ALT_CI_FOO_N_MASK),(A)).
            if (customInst.getOpcodeBits() != 0)
            {
                // #define ALT_CI_SUPER_CUSTOM_INSTRUCTION_N_MASK ((1<<2)-1)
                dataSet.addAssignment(block, CI_PREFIX + ciName + CI_N_MASK, CI_SHIFT_PREFIX + customInst.getOpcodeBits()
                        + CI_SHIFT_POSTFIX);

                // #define ALT_CI_SUPER_CUSTOM_INSTRUCTION(n,A) __builtin_custom_ini(ALT_CI_SUPER_CUSTOM_INSTRUCTION_N+(n&ALT_CI_SUPER_CUSTOM_INSTRUCTION_N_MASK),(A))
                if (macroParams.equals(""))
                {
                    macroParams = "n";
                }
                else
                {
                    macroParams = "n," + macroParams;
                }
                nMask = CI_N_MASK_PREFIX + CI_PREFIX + ciName + CI_N_MASK + ")";
            }
            if (!macroParams.equals(""))
            {
                macroParams = "(" + macroParams + ")";
            }

            // define value to macro
            dataSet.addAssignment(block, CI_PREFIX + ciName + macroParams, CI_C_MACRO + functionTail + "(" + CI_PREFIX + ciName
                    + CI_N_SUFFIX + nMask + functionArgs + ")");
            // Add build-infunctions
            addCustomInstExtendedMacros(dataSet, block, customInst, ciName);
            
            // add the C macros of each custom instruction module only once
            if (!modulesWithAssignments.contains(customInstModule))
            {
                modulesWithAssignments.add(customInstModule);
                // A null prefix writes the module's macros under their own names, with only the
                // namespace prefix removed.
                addModuleCMacros(dataSet, block, customInstModule, null);
            }
        } // for
    }

    /**
     * A null prefix is treated as empty. Each name has its namespace prefix removed before the
     * given prefix is added, and the value is converted with the original, unstripped name.
     */
    private void addModuleCMacros(final SystemHDataSet dataSet, final AssignmentBlock block, final SopcModule module,
            final String prefix)
    {
        final String finalPrefix = (prefix == null) ? "" : prefix;

        final Map<String, String> assignments = module.getCMacroAssignments();
        for (String macroName : assignments.keySet())
        {
            final String macroNameWithoutNamespacePrefix = CMacros.removeNamespacePrefix(macroName);
            dataSet.addAssignment(block, finalPrefix + macroNameWithoutNamespacePrefix,
                    GeneratorUtils.stringToMacroValue(macroName, assignments.get(macroName)));
        }
    }

    /**
     * Gathers assignments from the BSP and from each software element, with the set dropping
     * repeats; OS and driver elements merge their system.h additions into the map, and putAll
     * replaces entries that share a key.
     */
    private void importSoftwareElementAssignments(final SystemHDataSet dataSet)
    {
        final Set<IElement> softwareElements = new LinkedHashSet<IElement>();
        softwareElements.add(bsp);
        softwareElements.addAll(bsp.getSoftwareElementSupport().getSoftwareElements());

        for (IElement element : softwareElements)
        {
            final Map<String, Object> assignments = SoftwareElementUtils.getISoftwareAssignments(element);
            if (element instanceof IOsElement)
            {
                final IOsElement os = (IOsElement) element;
                // process tcl scripts before trying to read more config properties from the Bsp Builder
                SoftwareElementUtils.processSystemhTclScripts(bsp, os);
                assignments.putAll(os.getSystemhAdditions());
            }
            if (element instanceof IDriverElement)
            {
                final IDriverElement driver = (IDriverElement) element;
                assignments.putAll(driver.getSystemhAdditions());
            }
            // Elements that end up with no assignments produce no block.
            if (assignments.isEmpty())
            {
                continue;
            }
            // only the first element with a given block name is written to system.h;
            // later elements with the same name are ignored.
            final String blockName = element.getName() + " configuration";
            if (dataSet.getHeaderBlockSet().searchForBlock(blockName) == null)
            {
                final AssignmentBlock block = dataSet.addBlock(blockName);
                for (String macroName : assignments.keySet())
                {
                    final Object objectValue = assignments.get(macroName);
                    // The macro name is passed along with the value, so the conversion can depend
                    // on both.
                    final String macroValue = GeneratorUtils.objectToMacroValue(macroName, objectValue);
                    dataSet.addAssignment(block, macroName, macroValue);
                }
            }
        }

    }

    /**
     * Adds the macros describing the device mapped to the given I/O device type.
     */
    protected void importIODeviceMapping(final SystemHDataSet dataSet, final AssignmentBlock block, final String deviceTypeName,
            final String slaveDesc)
    {
        // Macro names take the form ALT_<type>; for example, type STDOUT yields ALT_STDOUT,
        // ALT_STDOUT_TYPE, ALT_STDOUT_BASE, ALT_STDOUT_DEV and so on.
        final String name = "ALT_" + deviceTypeName;
        // "none" writes /dev/null placeholders with base 0x0 and no _PRESENT macro.
        if (slaveDesc.equals("none"))
        {
            dataSet.addAssignment(block, name, GeneratorUtils.addQuotes("/dev/null"));
            dataSet.addAssignment(block, name + "_TYPE", GeneratorUtils.addQuotes(""));
            dataSet.addAssignment(block, name + "_BASE", "0x0");
            dataSet.addAssignment(block, name + "_DEV", "null");
            return;
        }
        // The device is looked up by slave description in the CPU master group; when it is not
        // found, nothing is written.
        final SopcConnectedDevice dev = bsp.getCpuMasterGroup().getDeviceBySlaveDesc(slaveDesc, "");
        if (dev != null)
        {
            final SopcModule module = dev.getModule();
            dataSet.addAssignment(block, name, GeneratorUtils.addQuotes("/dev/" + dev.getSlaveDesc()));

            // For LOG_PORT the type is written as the unquoted uppercase class name; other device
            // types get the quoted class name.
            if (deviceTypeName == "LOG_PORT")
            {
                dataSet.addAssignment(block, name + "_TYPE", module.getClassName().toUpperCase());
            }
            else
            {
                dataSet.addAssignment(block, name + "_TYPE", GeneratorUtils.addQuotes(module.getClassName()));
            }

            dataSet.addAssignment(block, name + "_BASE", GeneratorUtils.convertToHexString(dev.getAddress()));
            // _DEV holds the bare slave description, without quotes or a /dev/ prefix.
            dataSet.addAssignment(block, name + "_DEV", dev.getSlaveDesc());

            // The empty _PRESENT macro is written only when a real device was found, never for
            // "none".
            dataSet.addAssignment(block, name + "_PRESENT", "");

            // flag UART and JTAG UART devices
            if (module.getClassName().equals("altera_avalon_uart"))
            {
                dataSet.addAssignment(block, name + "_IS_UART", "");
            }
            else if (module.getClassName().equals("altera_avalon_jtag_uart"))
            {
                dataSet.addAssignment(block, name + "_IS_JTAG_UART", "");
            }
        }
    }

    // import PEIDs of the system's modules
    private void importPeids(final SystemHDataSet dataSet, final SopcSystem system)
    {
        // PEIDs are read from every module in the system, not only from those mastered by the CPU.
        final List<SopcModule> modules = system.getModules();

        if (modules.isEmpty())
        {
            return;
        }
        
        // check if any of the modules actually has a PEID
        Boolean bPeidExists = false;
        // A first pass checks for any PEID, so the block is created only when at least one module
        // has one.
        for (SopcModule module : modules)
        {
            if (module.getPeid() != null)
            {
                bPeidExists = true;
                break;
            }
        }

        if (bPeidExists)
        {
            final AssignmentBlock block = dataSet.addBlock("Processing Element IDs");
            for (SopcModule module : modules)
            {
                if (module.getPeid() != null)
                {
                    // The macro name is the module name plus _PEID in upper case; for example,
                    // module cpu_1 gives CPU_1_PEID.
                    final String peidAssignment = module.getName() + "_PEID";
                    dataSet.addAssignment(block, peidAssignment.toUpperCase(), module.getPeid());
                }
            }
        }
    }
    
}
