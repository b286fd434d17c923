package com.torrazo.embeddedsw.bsp.elements;

/**
 * Implemented by DriverElement and OsElement. Both start at false, and both setters accept null.
 */
public interface IIsrSupportsPreemption {
	/**
	 * Set whether the element supports the preemption ISR feature
	 * @param enable
	 * 		Whether the element supports preemption
	 */
	public void setIsrSupportsPreemptionEnabled(Boolean enable);
	
	
	/**
	 * Get whether the element supports the preemption ISR feature
	 * @return
	 */
	public Boolean getIsrSupportsPreemptionEnabled();
}
