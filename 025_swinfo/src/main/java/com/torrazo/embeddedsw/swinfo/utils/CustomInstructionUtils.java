/*
 * Classifies connection points as custom instruction masters or slaves and reads slave parameters
 * with fixed defaults. A point of type "nios_custom_instruction" is a master when it is the start
 * end and a slave otherwise. Missing integer parameters read as 0, and a missing clock cycle type
 * reads as an empty string.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.sopcreport.ConnectionPointReport;

/**
 * Common utility methods for custom instruction
 *
 */
public class CustomInstructionUtils {
    /** Custom Instruction parameter names **/
    public static final String
            OPERANDS = "operands",
            CLOCK_CYCLE = "clockCycle",
            CLOCK_CYCLE_TYPE = "clockCycleType",
            NPORT = "NPort",
            OPCODE_EXT_LOCK = "opcodeExtensionLocked";

    /**
     * A point of any other type is neither slave nor master, whatever its direction.
     */
    public static boolean isCISlaveCP(ConnectionPointReport cp){
        return !cp.isStart() && "nios_custom_instruction".equals(cp.type);
    }

    public static boolean isCIMasterCP(ConnectionPointReport cp){
        return cp.isStart() && "nios_custom_instruction".equals(cp.type);

    }
    /**
     * An absent "operands" parameter gives 0, the same as an explicit 0, so callers cannot tell
     * the two apart.
     */
    public static int getCISlaveOperands(ConnectionPointReport cp){
        Integer ret = EnsembleReportUtils.getParameterOrNull(cp, OPERANDS,Integer.class);
        return ret != null ? ret : 0;
    }

    public static int getCISlaveClockCycle(ConnectionPointReport cp){
        Integer ret = EnsembleReportUtils.getParameterOrNull(cp,  CLOCK_CYCLE,Integer.class);
        return ret != null ? ret : 0;
    }

    public static int getCISlaveNPort(ConnectionPointReport cp){
        Integer ret = EnsembleReportUtils.getParameterOrNull(cp,  NPORT,Integer.class);
        return ret != null ? ret : 0;
    }

    public static boolean getCISlaveOpcodeExtLock(ConnectionPointReport cp){
        return EnsembleReportUtils.getOptionalBooleanParameter(cp, OPCODE_EXT_LOCK);
    }

    /**
     * An empty string here means the parameter was missing.
     */
    public static String getCISlaveClockCycleType(ConnectionPointReport cp){
        String ret = EnsembleReportUtils.getParameterOrNull(cp,  CLOCK_CYCLE_TYPE,String.class);
        return ret != null ? ret : "";
    }


}
