/*
 * Records one custom instruction from two sources. The CustomInstructionReport supplies the module
 * name, mnemonic and opcode number, and the slave ConnectionPointReport, read through
 * CustomInstructionUtils, supplies the N-field bit count and the input-operand count.
 * doYourInternalPointers later links the record to its SopcModule by moduleName. Two getters are
 * aliases: getOpcodeMnemonic returns name and getOpcodeBase returns opcodeNumber.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.CustomInstructionUtils;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.CustomInstructionReport;

import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcCustomInstruction
{
    @XMLItemDescription("The name of the SOPC Builder module that implements the custom instruction")
    @XMLElementName("moduleName")
    public String moduleName;

    @XMLItemDescription("The custom instruction name")
    @XMLElementName("name")
    public String name;

    @XMLItemDescription("The custom instruction number (value of N-field)")
    @XMLElementName("opcodeNumber")
    public int opcodeNumber;

    @XMLItemDescription("The number of bits from the custom instruction opcode (N-field) passed to the custom instruction (if any)")
    @XMLElementName("opcodeBits")
    public int opcodeBits;

    @XMLItemDescription("The number input operands to the custom instruction (if any)")
    @XMLElementName("numberOfInputOperands")
    public int numberOfInputOperands;

    public String getModuleName()
    {
        return moduleName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Alias of getName that returns the same mnemonic field.
     */
    public String getOpcodeMnemonic()
    {
        return name;
    }

    public int getOpcodeNumber()
    {
        return opcodeNumber;
    }

    /**
     * Alias of getOpcodeNumber that returns the same N-field value.
     */
    public int getOpcodeBase()
    {
        return opcodeNumber;
    }

    public int getOpcodeBits()
    {
        return opcodeBits;
    }

    public int getNumberOfInputOperands()
    {
        return numberOfInputOperands;
    }

    /**
     * Leaves every field at its Java default: null names and zero for all counts.
     */
    public static SopcCustomInstruction create()
    {
        SopcCustomInstruction ci = new SopcCustomInstruction();
        return ci;
    }

    /**
     * The report and the slave are read separately, so the caller must pass the slave that belongs
     * to the same instruction as cir.
     */
    public static SopcCustomInstruction create( CustomInstructionReport cir, ConnectionPointReport slave )
    {
        SopcCustomInstruction ci = new SopcCustomInstruction();
        ci.init( cir, slave );
        return ci;
    }

    public void init( CustomInstructionReport cir, ConnectionPointReport slave )
    {
        moduleName = cir.getModuleName();
        name = cir.getOpcodeMnemonic();
        opcodeNumber = cir.getOpcodeNumber();
        // Bit count and operand count come from the slave's ports, not from the instruction
        // report, so they follow the slave argument.
        opcodeBits = CustomInstructionUtils.getCISlaveNPort( slave );
        numberOfInputOperands = CustomInstructionUtils.getCISlaveOperands( slave );
    }
    
    public SopcModule module;
    
    public SopcModule getModule()
    {
        return module;
    }
    
    /**
     * Needs moduleName set first, because the module lookup is keyed on it.
     */
    public void doYourInternalPointers(SopcSystem sys)
    {
        module = sys.getModuleOrNull( moduleName );
    }
}
