package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.sopcmodel.util.Message;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The software package element class implements the
 * ISoftwarePackageElement interface
 */
public class SoftwarePackageElement extends 	
	BaseSoftwareElement implements ISoftwarePackageElement 
{
	/**
	 * The constructor assigns these same defaults again; both paths must change together.
	 */
	private int altSysInitPriority = DEFAULT_ALT_SYS_INIT_PRIORITY;
	private int altIrqInitPriority = DEFAULT_ALT_IRQ_INIT_PRIORITY;
	/**
	 * LinkedHashSet of lower-cased names, in insertion order.
	 */
	private Set<String> supportedOperatingSystems = null;
	
	/**
	 * Should the driver be included in system initialization.
	 */
	private boolean isInitializable;
	/**
	 * Should the driver be included in IRQ initialization.
	 */
	private boolean isIrqInitializable;
	
	/**
	 * Null until set. The string is stored as given and not split on "||".
	 */
	private String csrInterfaces;

	
	/**
	 * Constructor
	 */
	public SoftwarePackageElement()
	{
		supportedOperatingSystems = new LinkedHashSet<String>();
		altSysInitPriority  = DEFAULT_ALT_SYS_INIT_PRIORITY;
		this.isInitializable = false;
		altIrqInitPriority = DEFAULT_ALT_IRQ_INIT_PRIORITY;
		this.isIrqInitializable = false;
		List<String> librarianCategories = new ArrayList<String>();
		librarianCategories.add(LIBRARIAN_CATEGORY_SOFTWARE_PACKAGE);
		// Subclass constructors run after this one and pass their own category lists.
		setLibrarianCategories(librarianCategories);
	}
	
	/**
	 * Adds a supported operating system, stored in lower case.
	 */
	@Override
	public void addOperatingSystemName(String operatingSystemName)
	{
		// Uses the default locale. A null name throws NullPointerException before anything is
		// stored.
		String osNameLower = operatingSystemName.toLowerCase();
		supportedOperatingSystems.add(osNameLower);
		// Append the OS to the comma-separated librarian tag of all supported OSes.
		String existingValue = getLibrarianTag(ECatalogCardTag.SW_DRIVER_OS_TYPE);
		// The first OS starts the tag. For example, "HAL" then "UCOSII" gives the tag
		// "hal,ucosii".
		if(existingValue == null)
		{
			setLibrarianTag(ECatalogCardTag.SW_DRIVER_OS_TYPE, osNameLower);
		}
		else
		{
			// Appends without checking the set. Adding "hal" twice leaves one set entry but makes
			// the tag "hal,hal".
			setLibrarianTag(ECatalogCardTag.SW_DRIVER_OS_TYPE, existingValue + ',' + osNameLower);
		}
	}

	/**
	 * Gets the set of operating systems supported by the software package.
	 * 
	 * @return A set of operating systems that instances of a package may extend.
	 */
	@Override
	public Set<String> getOperatingSystemNames()
	{
		return supportedOperatingSystems;
	}

	/**
	 * @param initializable
	 * 		Whether the driver should be included in system initialization
	 */
	@Override
	public void setIsInitializable(boolean initializable)
	{
		isInitializable = initializable;
	}

	/**
	 * @return
	 * 		Whether the driver should be included in system initialization
	 */
	@Override
	public boolean isInitializable()
	{
		return isInitializable;
	}
	
    /**
     * @param irqInitializable
     *            Whether the driver should be included in IRQ initialization
     */
    @Override
    public void setIsIrqInitializable(boolean irqInitializable)
    {
        this.isIrqInitializable = irqInitializable;
    }
    
    /**
     * @return
     *      Whether the driver should be included in IRQ initialization
     */
    @Override
    public boolean isIrqInitializable()
    {
        return isIrqInitializable;
    }

    /**
	 * Set the ALT_SYS_INIT_PRIORITY.
	 */
	@Override
	public void setAltSysInitPriority(int altSysInitPriority)
	{
		this.altSysInitPriority = altSysInitPriority;
	}

	/**
	 * @return
	 * 		The ALT_SYS_INIT_PRIORITY for this driver
	 */
	@Override
	public int getAltSysInitPriority()
	{
		return altSysInitPriority;
	}

	/**
     * Set the ALT_IRQ_INIT_PRIORITY.
     */
    @Override
    public void setAltIrqInitPriority(int altIrqInitPriority)
    {
        this.altIrqInitPriority = altIrqInitPriority;
    }
    
    /**
     * @return
     *      The ALT_IRQ_INIT_PRIORITY for this driver
     */
    @Override
    public int getAltIrqInitPriority()
    {
        return altIrqInitPriority;
    }

    /**
     * Get the element subtype - an interface (not instance) of the code that
     * modeled the behavior described
     * 
     * @return An interface class that implements the underlying behavior of
     *         the element
     */
    public static Class<? extends IElement> getSubtype()
    {
        // Static, so DriverElement.getSubtype hides this method rather than overriding it.
        return ISoftwarePackageElement.class;
    }
    
    /**
     * Validate the driver for correctness.
     * 
     * @return Whether the driver is valid or not
     */
    @Override
    public boolean validate(IMessageLogger logger)
    {
        // The base element checks come first. A failure there returns before the OS check, so no
        // OS message is logged.
        if (!super.validate(logger)) {
            return false;
        }

        // Check if at least an OS name specified.
        boolean bOK = getOperatingSystemNames().size() != 0;
        if (!bOK) {
            Message msg = Message.create(EMessageID.ValidationRelated);
            msg.setProblemDescription("There is no supported BSP type specified for driver: "
                    + getDisplayName());
            msg.setLevel(EMessageLevel.Error);
            // The message is logged at Error level, and the method still returns false below.
            logger.receiveMessage(msg); 
        }
        
        return bOK;
    }
    
    @Override
    public String getCsrInterfaces()
    {
    	return csrInterfaces;
    }
    
    @Override
    public void setCsrInterfaces(String csrInterfaces)
    {
    	// Stored as given; no format check.
    	this.csrInterfaces = csrInterfaces;
    }
}
