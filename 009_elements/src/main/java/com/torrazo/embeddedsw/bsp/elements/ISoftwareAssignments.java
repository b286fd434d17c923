package com.torrazo.embeddedsw.bsp.elements;

import java.util.Map;

/**
 * IBaseSoftwareElement extends this, so every software element must supply the assignments map.
 */
public interface ISoftwareAssignments 
{
	/**
	 * Get the set of assignments in a form the run-time code generator can consume. 
	 *  
	 * @return A map of assignments, where the key is the assignment name, and the value is the assignment value.
	 */
	public Map<String, Object> getAssignments();
}
