package com.torrazo.embeddedsw.bsp.generator;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * AssignmentBlockSet class: simple "form" for virtual c header files
 * Allows creation of blocks, assignments, & retrieval of this data.
 * Provide access to assignments contained in each block defined.
 * Extendible - Assignment block provides access to set of assignments.
 */
public class AssignmentBlockSet
{
	/**
	 * The blocks are kept sorted by name through AssignmentBlock.compareTo.
	 */
	private final SortedSet<AssignmentBlock> blocks;


	/**
	 * Constructor.
	 *
	 */
	public AssignmentBlockSet()
	{
		this.blocks = new TreeSet<AssignmentBlock>();
	}
	
	
	/**
	 * Copy constructor.  Does not create deep copy.
	 * 
	 * @param headerBlockSet A header to copy. 
	 */
	public AssignmentBlockSet( AssignmentBlockSet headerBlockSet )
	{
		this.blocks = new TreeSet<AssignmentBlock>();
		// The block objects are shared, so adding assignments to a block changes both sets.
		this.blocks.addAll( headerBlockSet.getBlocks() );
	}

	/**
	 * Add a named block to the set of blocks, returning the
	 * block that was created,
	 * Note: we don't expect blocks to contain blocks.
	 * 
	 * @param blockName: what will the block be called?
	 * @return The block that got created.
	 */
	public AssignmentBlock addBlock( final String blockName )
	{
		// A duplicate name is logged as severe and yields null, so callers must check the result
		// before adding assignments to it.
		if( null != this.searchForBlock( blockName ) ) {
			LoggingModelUtils.logStatus( Level.SEVERE, Messages.DUPLICATE_SYSTEM_H_BLOCK, blockName );
			return null;
		}

		AssignmentBlock block = new AssignmentBlock( blockName );
		LoggingModelUtils.logDebug( "Added block: " + blockName );
		this.blocks.add( block );
		return block;
	}

	/**
	 * Retrieve all blocks defined in this file thus far.
	 * 
	 * @return All blocks in AssignmentBlockSet  
	 */
	public SortedSet<AssignmentBlock> getBlocks()
	{
		// This returns the live set, and edits made through it bypass the duplicate checks in
		// addBlock.
		return this.blocks;
	}

	/** 
	 * Return the name of the block being requested.
	 * 
	 * @param block
	 * @return name of entity block;
	 */
	public String getBlockName( AssignmentBlock block )
	{
		return block.getName();
	}

	/**
	 * AddAssignment
	 * add an assignement to a named block
	 * 
	 * @param block where it goes
	 * @param assignmentName name of macro to define
	 * @param assignmentValue value for macro
	 */
	public void addAssignment( AssignmentBlock block, final String assignmentName,
	        final String assignmentValue )
	{
		// Assignment names must be unique across all blocks, not just this one. A repeat is logged
		// and dropped, so the first value stays.
		if( null != this.searchForAssignment( assignmentName ) ) {
			LoggingModelUtils.logStatus( Level.SEVERE, Messages.DUPLICATE_SYSTEM_H_ASSIGNMENT, assignmentName,
			        block.getName() );
			return;
		}

		block.add( assignmentName, assignmentValue );
	}
	
	public void addAssignment( AssignmentBlock block, final String assignmentName, final long assignmentValue )
	{
		// For example, 4294967295 becomes "4294967295u", -1 stays "-1", and 4294967296 throws
		// IllegalArgumentException.
		addAssignment(block, assignmentName, javaLongToC(assignmentName, assignmentValue));
	}

	/**
	 * Get assignements - used to retrieve the data stored in the accessible 
	 * assignment block. Needed so that data dependencies can be taken into
	 * account and data validated.
	 * @param block input block.
	 * @return SortedMap of assignments compare block structure.
	 */
	public SortedMap<String, String> getAssignments( AssignmentBlock block )
	{
		return block.getAssignments();
	}


	public AssignmentBlock searchForBlock( final String name )
	{
		Iterator<AssignmentBlock> iterator = this.blocks.iterator();

		while( iterator.hasNext() ) {
			AssignmentBlock block = iterator.next();
			// This is a linear scan, and a null name throws NullPointerException.
			if( name.equals( block.getName() ) ) {
				return block;
			}
		}
		return null;
	}

	private String searchForAssignment( final String assignmentName )
	{
		AssignmentBlock block;
		String assignmentValue;
		Iterator<AssignmentBlock> blockIter = this.blocks.iterator();

		while( blockIter.hasNext() ) {
			block = blockIter.next();
			assignmentValue = block.getAssignments().get( assignmentName );
			if( null != assignmentValue ) {
				return assignmentValue;
			}
		}
		return null;
	}

	public void removeBlock( final String blockName )
	{
		Iterator<AssignmentBlock> iter = this.blocks.iterator();
		AssignmentBlock blockToRemove = null;

		while( iter.hasNext() ) {
			AssignmentBlock block = iter.next();

			// Block names are unique within the sorted set, so at most one block matches.
			if( block.getName().equals( blockName ) ) {
				blockToRemove = block;
				break;
			}
		}

		if( null != blockToRemove ) {
			this.blocks.remove( blockToRemove );
		}
	}
	
	/**
	 * This accepts the signed and unsigned 32-bit ranges together, from -2147483648 to 4294967295.
	 * Values above 2147483647 get a u suffix, and 2147483647 itself stays plain.
	 */
	private static String javaLongToC( String name, long longValue )
	{
		long LargestPos31BitValue = 0x7fffffffL;
		long LargestPos32BitValue = 0xffffffffL;
		long SmallestNeg32BitValue = -2147483648L;
		
		if( (longValue < SmallestNeg32BitValue) || (longValue > LargestPos32BitValue) )
			throw new IllegalArgumentException( "Setting '" + name + "' value of " + 
		            longValue + " (0x" + Long.toHexString( longValue ) + ") doesn't fit in 32 bits" );

		if( longValue > LargestPos31BitValue )
			// Use an unsigned value for the define to avoid warnings on ARM compilers
			// caused by values outside the valid range for an "int" data type
			return Long.toString( longValue ) + "u"; 
		
		return Long.toString( longValue );
	}
	
}
