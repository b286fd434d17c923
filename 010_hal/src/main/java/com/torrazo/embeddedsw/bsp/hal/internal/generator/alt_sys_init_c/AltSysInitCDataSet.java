/*
 * Collects the generated C lines for one section of the HAL initialization source: include lines,
 * device instance lines, and init function calls grouped by an integer priority. Include and
 * instance lines live in sorted sets, so duplicates collapse and output follows string order.
 * Function calls are kept in one bucket per priority. getInitFunctions flattens these buckets in
 * ascending priority order, with the names inside each bucket in string order.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.alt_sys_init_c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class AltSysInitCDataSet {

    /**
     * Holds every init call name that shares one priority. Ordering looks only at the priority, so
     * the enclosing TreeSet treats two buckets with equal priority as the same element.
     */
    private static class AltSysInitFuncCalls implements Comparable<AltSysInitFuncCalls> {
        private final int funcPriority;
        private final SortedSet<String> funcNames;

        public AltSysInitFuncCalls(final int funcPriority) {
            this.funcPriority = funcPriority;
            this.funcNames = new TreeSet<String>();
        }

        public void addFuncName(final String funcName) {
            this.funcNames.add(funcName);
        }

        public int getFuncPriority() {
            return this.funcPriority;
        }

        public SortedSet<String> getFuncNames() {
            return this.funcNames;
        }

        /**
         * Orders buckets by ascending priority, so a bucket at 3 sorts before a bucket at 10. The
         * name sets are not compared.
         */
        public int compareTo(final AltSysInitFuncCalls ref) {
            final Integer funcPriorityInteger = new Integer(this.funcPriority);
            return funcPriorityInteger.compareTo(ref.funcPriority);
        }
    }

    private final SortedSet<String> includeFiles = new TreeSet<String>();

    private final SortedSet<String> instances = new TreeSet<String>();

    /**
     * Invariant kept by addFuncCall: this set holds at most one bucket per priority value.
     */
    private final SortedSet<AltSysInitFuncCalls> funcCallsAllPriorities = new TreeSet<AltSysInitFuncCalls>();

    public void addIncludeFile(final String fileName) {
        this.includeFiles.add(fileName);
    }

    public void addInstance(final String instance) {
        this.instances.add(instance);
    }

    /**
     * Scans the buckets for a matching priority and creates and registers a bucket only when none
     * matches. After (5,"B"), (1,"A") and (5,"A") the buckets are 1:{A} and 5:{A,B}. The same name
     * repeated at one priority is stored once. The same name at two priorities is stored in both
     * buckets.
     */
    public void addFuncCall(final int funcPriority, final String funcName) {
        AltSysInitFuncCalls funcCallsAtMyPriority = null;
        for (final AltSysInitFuncCalls funcCalls : this.funcCallsAllPriorities) {
            if (funcPriority == funcCalls.getFuncPriority()) {
                funcCallsAtMyPriority = funcCalls;
            }
        }
        if (funcCallsAtMyPriority == null) {
            funcCallsAtMyPriority = new AltSysInitFuncCalls(funcPriority);
            this.funcCallsAllPriorities.add(funcCallsAtMyPriority);
        }
        funcCallsAtMyPriority.addFuncName(funcName);
    }

    public SortedSet<String> getIncludeFiles() {
        return Collections.unmodifiableSortedSet(this.includeFiles);
    }

    public SortedSet<String> getInstances() {
        return Collections.unmodifiableSortedSet(this.instances);
    }

    /**
     * Builds a new mutable list on each call. For the example above it returns [A, A, B]. It
     * returns an empty list when no calls were added.
     */
    public List<String> getInitFunctions() {
        final List<String> funcNames = new ArrayList<String>();
        for (final AltSysInitFuncCalls funcCalls : this.funcCallsAllPriorities) {
            funcNames.addAll(funcCalls.getFuncNames());
        }
        return funcNames;
    }

}
