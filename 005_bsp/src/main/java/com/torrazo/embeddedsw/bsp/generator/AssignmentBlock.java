package com.torrazo.embeddedsw.bsp.generator;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class which represents a set of assignments within it's own uniquely named block.
 * Extendible - constructor accepts a block name, including access to the set of assignments.
 */
public class AssignmentBlock implements Comparable<AssignmentBlock>
{
	private final String name;
	/**
	 * The TreeMap keeps assignments sorted by name, and adding an existing name replaces its
	 * value.
	 */
	private final SortedMap<String, String> assignments;

	/**
	 * Contsructor.
	 * 
	 * @param name
	 */
	public AssignmentBlock( String name )
	{
		this.name = name;
		this.assignments = new TreeMap<String, String>();
	}
	

	/**
	 * Copy constructor.
	 * 
	 * @param block 
	 */
	public AssignmentBlock( AssignmentBlock block )
	{
		this.name = block.getName();
		this.assignments = new TreeMap<String, String>();
		this.assignments.putAll( block.getAssignments() );
	}


	public void add(final String assignmentName, final String assignmentValue)
	{
		this.assignments.put( assignmentName, assignmentValue );
	}

	public String getName()
	{
		return this.name;
	}

	public SortedMap<String, String> getAssignments()
	{
		// This is a read-only view, so changes must go through add.
		return Collections.unmodifiableSortedMap( this.assignments );
	}
	

	@Override
	public int compareTo( AssignmentBlock ref )
	{
		// Blocks are ordered by name only, so a TreeSet treats two blocks with the same name as
		// one.
		return this.name.compareTo( ref.name );
	}
}
