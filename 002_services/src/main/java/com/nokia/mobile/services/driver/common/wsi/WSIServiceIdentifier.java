/*
 * Identifies a service by name and hosting server, holding the server directly or through a weak
 * reference so a registry key need not keep it alive.
 */
package com.nokia.mobile.services.driver.common.wsi;

import java.lang.ref.WeakReference;

public class WSIServiceIdentifier {
    
	private Object m_WSIServer = null; // WSIServer or WeakReference to it
	private String m_serviceName = null;
    
	public WSIServiceIdentifier(WSIServer aWsiServer, String aServiceName){
		m_WSIServer = aWsiServer;
		m_serviceName = aServiceName;
	}

	protected WSIServiceIdentifier(WSIServiceIdentifier aServiceID, boolean aAsWeekReference){
		if ( aAsWeekReference ) {
			m_WSIServer = new WeakReference(aServiceID.getWSIServer());
		} else {
			m_WSIServer = aServiceID.getWSIServer();
		}
		m_serviceName = aServiceID.m_serviceName;
	}
    
	public WSIServer getWSIServer(){
		return (WSIServer)(m_WSIServer instanceof WeakReference?((WeakReference)m_WSIServer).get():m_WSIServer);
	}
	
	public int hashCode(){
		// The service name must be non-null; a strong id and its weak copy hash alike while the
		// server lives.
		int hashc = m_serviceName.hashCode();
		hashc ^= ((getWSIServer()==null)?0:getWSIServer().hashCode());
		return hashc;
	}

	public boolean equals(Object aObject){
		boolean r = false;
		if (aObject instanceof WSIServiceIdentifier){
			WSIServiceIdentifier id = (WSIServiceIdentifier)aObject;
			// Once a weak copy's server is collected it counts as null, so the copy then equals
			// only ids with the same name whose server is also gone.
			r = (m_serviceName.equals(id.m_serviceName)) &&
			((getWSIServer()==null)?(id.getWSIServer()==null):(getWSIServer().equals(id.getWSIServer())));
		}
		return r;
	}
	
}
