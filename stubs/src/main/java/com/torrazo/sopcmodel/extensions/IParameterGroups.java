/* Stand-in for the maker's sopcmodel extensions: an element that shows its parameters in named groups. */
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;
import java.util.Map;

public interface IParameterGroups
{
	Map<String, List<IParameterDescriptor>> getParameterGroups();
}
