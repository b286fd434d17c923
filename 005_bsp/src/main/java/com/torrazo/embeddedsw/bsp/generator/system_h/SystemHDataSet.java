/*
 * Collects the named blocks of name/value assignments that the system header exporter later writes
 * out. Every method forwards to one owned AssignmentBlockSet, so blocks added through this class
 * and the set returned by getHeaderBlockSet are the same data.
 */
package com.torrazo.embeddedsw.bsp.generator.system_h;

import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlockSet;

public class SystemHDataSet {

    /**
     * Created once with the data set and never replaced, so a caller holding the returned set sees
     * later additions.
     */
    private final AssignmentBlockSet headerBlockSet = new AssignmentBlockSet();

    public AssignmentBlockSet getHeaderBlockSet() {
        return headerBlockSet;
    }

    /**
     * Wrapper around AssignmentBlockSet.addBlock()
     */
    public AssignmentBlock addBlock(String blockName) {
        return headerBlockSet.addBlock(blockName);
    }

    /**
     * Wrapper around AssignmentBlockSet.addAssignment (String)
     */
    public void addAssignment(AssignmentBlock block, String assignmentName, String assignmentValue) {
        headerBlockSet.addAssignment(block, assignmentName, assignmentValue);
    }

    /**
     * Wrapper around AssignmentBlockSet.addAssignment (long)
     */
    public void addAssignment(AssignmentBlock ab, String assignmentName, long assignmentValue) {
        headerBlockSet.addAssignment(ab, assignmentName, assignmentValue);
    }

}
