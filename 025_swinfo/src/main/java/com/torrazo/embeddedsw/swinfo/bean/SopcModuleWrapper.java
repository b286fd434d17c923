package com.torrazo.embeddedsw.swinfo.bean;

import com.torrazo.embeddedsw.swinfo.SopcModule;

import java.util.Objects;

/**
 * A module the BSP handles (the CPU, one of its slaves or a custom instruction module), with whether it is an
 * interrupt controller connected to the CPU. Two wrappers are equal when they wrap the same module.
 */
public class SopcModuleWrapper {

	private final SopcModule sopcModule;

	private final boolean connectedInterruptController;

	/**
	 * @param sopcModule the wrapped module
	 * @param isConnectedInterruptController whether the module sends interrupts to the CPU
	 */
	public SopcModuleWrapper(SopcModule sopcModule, boolean isConnectedInterruptController) {
		this.sopcModule = sopcModule;
		this.connectedInterruptController = isConnectedInterruptController;
	}

	public SopcModule getSopcModule() {
		return sopcModule;
	}

	/**
	 * @return the module instance name
	 */
	public String getName() {
		return sopcModule.getName();
	}

	/**
	 * @return the module class name
	 */
	public String getClassName() {
		return sopcModule.getClassName();
	}

	public boolean isConnectedInterruptController() {
		return connectedInterruptController;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof SopcModuleWrapper) && Objects.equals(sopcModule, ((SopcModuleWrapper) o).sopcModule);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(sopcModule);
	}

	@Override
	public String toString() {
		return getName();
	}
}
