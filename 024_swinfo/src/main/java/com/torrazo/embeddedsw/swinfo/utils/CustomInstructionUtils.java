/*
 * Classifies connection points of type nios_custom_instruction as masters or slaves and reads a
 * slave's custom-instruction parameters. Reads go through EnsembleReportUtils, and a missing
 * parameter becomes 0, false or an empty string.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.sopcreport.ConnectionPointReport;

public class CustomInstructionUtils 
{
    public static final String OPERANDS = "operands";
    public static final String CLOCK_CYCLE = "clockCycle";
    public static final String CLOCK_CYCLE_TYPE = "clockCycleType";
    public static final String NPORT = "NPort";
    public static final String OPCODE_EXT_LOCK = "opcodeExtensionLocked";

    /**
     * A slave is a custom-instruction point that is not the start end of its connection.
     * isCIMasterCP differs only in requiring isStart.
     */
    public static boolean isCISlaveCP(ConnectionPointReport cp)
    {	
    	return (!cp.isStart() && ("nios_custom_instruction".equals(cp.getType())));	
    }

    public static boolean isCIMasterCP(ConnectionPointReport cp)
    {
    	return (cp.isStart() && ("nios_custom_instruction".equals(cp.getType())));
    }

    public static int getCISlaveOperands(ConnectionPointReport cp)
    {
	// Only an absent parameter maps to 0. A present value that the converter cannot turn into an
	// Integer still throws a RuntimeException.
	Integer ret = EnsembleReportUtils.getParameterOrNull(cp, OPERANDS, Integer.class);
	return (ret!=null? ret:0);
    }

    public static int getCISlaveClockCycle(ConnectionPointReport cp)
    {
	Integer ret = EnsembleReportUtils.getParameterOrNull(cp, CLOCK_CYCLE, Integer.class);
	return (ret!=null? ret:0);	
    }

    public static int getCISlaveNPort(ConnectionPointReport cp) 
    {
	Integer ret = EnsembleReportUtils.getParameterOrNull(cp, NPORT, Integer.class);
	return (ret!=null? ret:0);	
    }

    public static boolean getCISlaveOpcodeExtLock(ConnectionPointReport cp)
    {
	return EnsembleReportUtils.getOptionalBooleanParameter(cp, OPCODE_EXT_LOCK);
    }

    public static String getCISlaveClockCycleType(ConnectionPointReport cp)
    {
	String ret = EnsembleReportUtils.getParameterOrNull(cp, CLOCK_CYCLE_TYPE, String.class);
	// An empty string stands for an absent clock-cycle type, so callers never receive null here.
	return (ret!=null? ret:"");   
    }
}
