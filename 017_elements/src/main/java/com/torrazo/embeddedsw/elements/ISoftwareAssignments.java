/*
 * Exposes an element's generated assignments as a map from identifier to value.
 */
package com.torrazo.embeddedsw.elements;

import java.util.Map;

public interface ISoftwareAssignments {
    public Map<String, Object> getAssignments();
}
