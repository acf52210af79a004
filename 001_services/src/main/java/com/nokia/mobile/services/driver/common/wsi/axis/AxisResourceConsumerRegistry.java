/*
 * Groups resource consumers by Axis engine so that their resources can be released together.
 * register files each consumer, held weakly, under the engine of the current Axis message context,
 * and releaseResources finds the engine behind a client Service and calls releaseResources on each
 * consumer still reachable. Both methods share one synchronized WeakHashMap keyed by engine, so an
 * entry disappears once its engine is garbage collected.
 */
package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumer;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumerRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.rpc.Service;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

/**
 * Special SOAP message context central facility For axis it needs to manage messaging
 * resources per axis engine rather than per thread.
 */
public class AxisResourceConsumerRegistry extends ResourceConsumerRegistry {
	
    /** logger */
    private static Logger m_Logger = null;
    
	/** axis engine to list of weakly referenced resource consumers */
	private Map m_engine2ConsumerMap = Collections.synchronizedMap(new WeakHashMap());
    
	public AxisResourceConsumerRegistry() {
        if(DebugFlags.isLogEnabled)
        	m_Logger = Logger.getLogger(this.getClass().getName());	
    }
	
	public void register(Object resourceConsumer) throws DriverException {
	    
		// Consumers are grouped by the engine handling the current call, so register relies on
		// being called while an Axis message context is current.
		AxisEngine engine = MessageContext.getCurrentContext().getAxisEngine();
		
		// The lookup, the creation of a list and the add run as one step under the map's lock, so
		// two threads registering for a new engine cannot each put a list and lose one of them.
		synchronized (m_engine2ConsumerMap) {
			ArrayList resources = (ArrayList) m_engine2ConsumerMap.get(engine);
			
			if(resources == null) {
				resources = new ArrayList();
				m_engine2ConsumerMap.put(engine, resources);
			}
			
			// Held weakly, so registering does not keep a consumer alive; collected consumers stay
			// in the list as cleared references.
			resources.add(new WeakReference(resourceConsumer) );
		}
        
        if(DebugFlags.isLogEnabled) {
            m_Logger.debug("current number of registered axis engines=" + m_engine2ConsumerMap.size());
        }
	}
	
	/* (non-Javadoc)
	 * @see com.nokia.mobile.services.driver.common.wsi.ResourceConsumerRegistry#releaseResources()
	 */
	public void releaseResources(Service service) throws DriverException {
		
		// The Service must be an Axis client Service, because its engine is the key that register
		// used.
		AxisEngine engine = ((org.apache.axis.client.Service) service).getEngine();
		
		ArrayList resources = (ArrayList) m_engine2ConsumerMap.get(engine);
		if(resources == null) {
			return;
		}
		
		WeakReference[] consumers;
		synchronized (m_engine2ConsumerMap) {
			// The list is copied under the lock and the consumers are called outside it, so no
			// releaseResources call runs while the map is locked.
			consumers = (WeakReference[]) resources.toArray(new WeakReference[0]);
		}
        for (int i = 0; i < consumers.length; i++) {
            ResourceConsumer rc = (ResourceConsumer) consumers[i].get();
            // consumer may already have been garbage collected
            if (rc != null) {
                rc.releaseResources();
            }
        }
		
	}

}
