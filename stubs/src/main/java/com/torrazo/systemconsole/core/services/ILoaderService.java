/* Stand-in for the maker's System Console library: program loading.
   Only the members this project calls. */
package com.torrazo.systemconsole.core.services;

public interface ILoaderService
{
	/** Told after each loaded section. */
	interface ILoadProgressNotifier
	{
		void loadProgress(String section, int sectionLoaded, int sectionTotal, int programLoaded, int programTotal);
	}
}
