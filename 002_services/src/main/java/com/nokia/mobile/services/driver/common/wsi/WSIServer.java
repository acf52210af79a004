/*
 * Contract for a server hosting web services: setup, start, stop and reporting the service it
 * serves.
 */
package com.nokia.mobile.services.driver.common.wsi;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;

public interface WSIServer {

	/**
	 * Service2ObjectBindingRegistry takes the first non-null answer from any live server.
	 */
	public WSIServiceIdentifier lookupServedWSIService()	throws com.nokia.mobile.services.api.DriverException;

	public String[] getServiceNames() throws DriverException;

	public void init(Configuration aConfiguration)throws DriverException;

	public void start()throws DriverException;

	public void stop()throws DriverException;
	
	public void setHTTPLayerFactory(HTTPLayerFactory factory)throws DriverException;
}
