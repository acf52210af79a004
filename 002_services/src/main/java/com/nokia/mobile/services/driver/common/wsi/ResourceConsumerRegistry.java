/*
 * Base for registries that track resource-holding objects and release them per service proxy;
 * getRegistry hands out one cached instance per subclass.
 */
package com.nokia.mobile.services.driver.common.wsi;

import com.nokia.mobile.services.api.DriverException;

public abstract class ResourceConsumerRegistry {
	//One shared registry instance per registry class
	private static java.util.Hashtable m_registry = new java.util.Hashtable();

	public abstract void register(Object aTarget) throws DriverException ;

	public abstract void releaseResources(javax.xml.rpc.Service aProxy) throws DriverException ;
	//The parameter is proxy factory service.

	public static ResourceConsumerRegistry getRegistry(Class aRegistryClass) throws DriverException {
		ResourceConsumerRegistry result =  (ResourceConsumerRegistry)m_registry.get(aRegistryClass);
		if (result == null) {
			try{
				// Needs a public no-argument constructor; the cause of a failure is not carried
				// into the DriverException.
				result = (ResourceConsumerRegistry)aRegistryClass.newInstance();
			}
			catch(Exception e){
				throw new DriverException("could not create ResourceConsumerRegistry instance from class "+aRegistryClass.getName());
			}
			m_registry.put(aRegistryClass,result);
		}
		return result;
	}
}
