package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumer;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumerRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.rpc.Service;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

/**
 * Axis specific implementation of ResourceConsumerRegistry class.
 * This implementation uses available message context to identify
 * and track resources used by the current active service.
 */
public class AxisResourceConsumerRegistry extends ResourceConsumerRegistry {

    private static Logger m_Logger = null;
    
    /**
     * Engines are weak keys, so an entry disappears once its engine is collected. Values are lists
     * of weak references to consumers. The lists are guarded by the map's own lock.
     */
    private Map m_engine2ConsumerMap = 
        Collections.synchronizedMap(new WeakHashMap());

    /**
     * Creates new instance of AxisResourceConsumerRegistry.
     */
    public AxisResourceConsumerRegistry() {
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(this.getClass().getName());
        }
    }
        
    /**
     * Must run inside an Axis invocation. The consumer is filed under the engine of the current
     * thread's MessageContext.
     */
    public void register(Object resourceConsumer) throws DriverException {
       MessageContext context = MessageContext.getCurrentContext();
       AxisEngine engine = context.getAxisEngine();
       synchronized (m_engine2ConsumerMap) {
           ArrayList resources = (ArrayList)m_engine2ConsumerMap.get(engine);
           if (resources == null) {
               resources = new ArrayList();
               m_engine2ConsumerMap.put(engine, resources);
           }
           for (Iterator it = resources.iterator(); it.hasNext();) {
               if (((WeakReference) it.next()).get() == null) {
                   it.remove();
               }
           }
           resources.add(new WeakReference(resourceConsumer));
       }
       if (DebugFlags.isLogEnabled) {
           m_Logger.debug("current number of registered axis engines=" + 
               m_engine2ConsumerMap.size());
       }
    }
    
    /**
     * Accepts only Axis client Services, because of the cast. Consumers are released but stay
     * registered.
     */
    public void releaseResources(Service service) throws DriverException {
        AxisEngine engine = ((org.apache.axis.client.Service)service).getEngine();
        ArrayList resources = (ArrayList)m_engine2ConsumerMap.get(engine);
        if (resources == null) {
            return;
        }
        // Iterates over a snapshot of the list rather than the live list.
        WeakReference[] consumers;
        synchronized (m_engine2ConsumerMap) {
            consumers = (WeakReference[]) resources.toArray(
                new WeakReference[0]);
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
