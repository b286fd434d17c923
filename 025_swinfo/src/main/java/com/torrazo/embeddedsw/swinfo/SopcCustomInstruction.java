/*
 * Holds one custom instruction from a CustomInstructionReport: its module name, mnemonic and
 * opcode number. The opcode bit width and input operand count are read from the slave connection
 * point through CustomInstructionUtils. The module reference is filled in later by
 * doYourInternalPointers from a SopcSystem.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.CustomInstructionUtils;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.CustomInstructionReport;

import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcCustomInstruction {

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

	/**
	 * Kept as passed to init so that callers can reach the slave report later; it has no XML
	 * annotations, unlike the fields above.
	 */
	private ConnectionPointReport connectionPointReport;

	public SopcModule module;

	public String getModuleName() {
		return moduleName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Alias of getName; the mnemonic is stored in name.
	 */
	public String getOpcodeMnemonic() {
		return name;
	}

	public int getOpcodeNumber() {
		return opcodeNumber;
	}

	/**
	 * Alias of getOpcodeNumber.
	 */
	public int getOpcodeBase() {
		return opcodeNumber;
	}

	public int getOpcodeBits() {
		return opcodeBits;
	}

	public int getNumberOfInputOperands() {
		return numberOfInputOperands;
	}

	public ConnectionPointReport getConnectionPointReport() {
		return connectionPointReport;
	}

	/**
	 * Leaves every field at its default, including a null connectionPointReport.
	 */
	public static SopcCustomInstruction create()
	{
		final SopcCustomInstruction ci = new SopcCustomInstruction();

		return ci;
	}

	public static SopcCustomInstruction create(final CustomInstructionReport cir,
			final ConnectionPointReport slave) {

		final SopcCustomInstruction ci = new SopcCustomInstruction();
		ci.init(cir, slave);

		return ci;
	}

	/**
	 * opcodeBits and numberOfInputOperands both depend on the slave report, so the same cir paired
	 * with a different slave can give different values.
	 */
	public void init(final CustomInstructionReport cir, final ConnectionPointReport slave)
	{
		this.moduleName = cir.getModuleName();
		this.name = cir.getOpcodeMnemonic();
		this.opcodeNumber = cir.getOpcodeNumber();
		this.opcodeBits = CustomInstructionUtils.getCISlaveNPort(slave);
		this.numberOfInputOperands = CustomInstructionUtils.getCISlaveOperands(slave);
		this.connectionPointReport = slave;
	}

	public SopcModule getModule() {
		return module;
	}

	/**
	 * Needs sys to hold the module named by moduleName; otherwise module is set to whatever
	 * getModuleOrNull returns.
	 */
	public void doYourInternalPointers(final SopcSystem sys)
	{
		this.module = sys.getModuleOrNull(moduleName);
    }

}
