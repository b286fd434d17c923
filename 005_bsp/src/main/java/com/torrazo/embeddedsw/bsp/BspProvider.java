/*
 * Builds BSP objects by reflection: createBspService loads the class named by serviceClassname and
 * returns a new instance only if it implements IBsp.
 */
package com.torrazo.embeddedsw.bsp;

import com.torrazo.service.Service;

public abstract class BspProvider implements IBspProvider
{
	public static Iterable<IBspProvider> knownProviders()
	{
		return Service.lookup(IBspProvider.class);
	}
	
	@Override
	public abstract String getName();
	
	protected abstract String serviceClassname();
	
	@Override
	public IBsp createBspService()
	{
		try {
			Class<?> clazz;
			clazz = Class.forName(serviceClassname());
			// Any failure, such as a missing class or no usable no-argument constructor, is
			// printed and gives null; an instance that is not an IBsp also gives null.
			final Object newInstance = clazz.newInstance();
			if (newInstance instanceof IBsp) {
				final IBsp bsp =
				        (IBsp)newInstance;
				return bsp;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
		return null;
	}

    @Override
    public abstract String getBspType();

    @Override
    @SuppressWarnings("unchecked")
    public abstract Class<AbstractBsp> getServiceClass() throws ClassNotFoundException;


}
