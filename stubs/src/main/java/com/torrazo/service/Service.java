/* Stand-in for the maker's service library: finds the providers of a service interface
   through java.util.ServiceLoader (META-INF/services). */
package com.torrazo.service;

import java.util.ServiceLoader;

public final class Service
{
	private Service()
	{
	}

	public static <T> Iterable<T> lookup(Class<T> service)
	{
		return ServiceLoader.load(service, service.getClassLoader());
	}
}
