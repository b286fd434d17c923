package com.torrazo.embeddedsw.bsp.elements;

import java.util.Set;

/**
 * The interface represents the software package element instance.
 */
public interface ISoftwarePackageElement extends 	
	IBaseSoftwareElement
{

	/**
	 * The librarian category to which instances of this software element type belong
	 */
	public static final String LIBRARIAN_CATEGORY_SOFTWARE_PACKAGE = "software_package_element";

	/**
	 * The default initialization priorities.
	 */
	public final static int DEFAULT_ALT_SYS_INIT_PRIORITY = 1000;
	/**
	 * Both priorities default to 1000. SoftwarePackageElement applies these in its field
	 * initialisers and again in its constructor.
	 */
	public final static int DEFAULT_ALT_IRQ_INIT_PRIORITY = 1000;

	/**
	 * Gets which operating systems a software module supports.
	 * 
	 * @return A set of String representing operating systems that instances may extend.
	 */
	public Set<String> getOperatingSystemNames();

	/**
	 * Should the driver be included in system initialization
	 * 
	 * @return
	 * 
	 */
	public boolean isInitializable();
	
	/**
	 * Should the driver be included in IRQ initialization
	 * 
	 * @return
	 *
	 */
	public boolean isIrqInitializable();

	/*
	 * Gets the ALT_SYS_INIT_PRIORITY
	 * 
	 * @return
	 * 		The ALT_SYS_INIT_PRIORITY
	 */
	public int getAltSysInitPriority();
	
	/*
	 * Gets the ALT_IRQ_INIT_PRIORITY
	 *
	 * @return
	 * 		The ALT_IRQ_INIT_PRIORITY
	 */
	public int getAltIrqInitPriority();

	/*
	 * Set the ALT_SYS_INIT_PRIORITY
	 * 
	 * @param priority
	 */
	public void setAltSysInitPriority(int priority);
	
	/*
	 * Set the ALT_IRQ_INIT_PRIORITY
	 *
	 * @param priority
	 */
	public void setAltIrqInitPriority(int priority);
	
	/**
	 * Adds an operating system name to the list of supported operating systems.
	 * 
	 * @param operatingSystem
	 * 		The operating system to be added to the list of supported operating systems.
	 */
	public void addOperatingSystemName(String operatingSystem);

	/**
	 * Set whether the driver should be included in system initialization.
	 *
	 * @param bIsInit
	 */
	public void setIsInitializable(boolean bIsInit);
	
	/**
	 * Set whether the driver should be included in IRQ initialization.
	 *
	 * @param bIsIrqInit
	 */
	public void setIsIrqInitializable(boolean bIsIrqInit);
	

	/**
	 * Get the CSR interfaces.
	 * 
	 * @return The csr interfaces
	 */
	public String getCsrInterfaces();
	/**
	 * Set the CSR interfaces Eg. csr_avalon||csr_axi||csr_apb. 
	 * where single interface "csr_avalon" or multiple interfaces separated by pipe "csr_avalon||csr_axi||csr_apb".
	 * 
	 * @param csrInterfaces
	 */
	public void setCsrInterfaces(String csrInterfaces);
}
