/* Stand-in for the maker's librarian (Conan): the descriptions given with the search paths
   of a design's project directory. Only the members this project calls. */
package com.torrazo.sopclibrary.conan;

public final class ConanUtilsMessages
{
	public static final String REASON_CLASSIC_PROJECT_PLUGINS = "Components in the project directory";

	public static final String REASON_UPGRADED_CLASSIC_PROJECT_SW_PLUGINS = "Software components in the project's subdirectories";

	public static final String REASON_SINGLE_PROJECT_PLUGINS = "Software components under the project's ip directory";

	public static final String REASON_MULTI_PROJECT_PLUGINS = "Software components under the ip directory shared by several projects";

	private ConanUtilsMessages()
	{
	}
}
