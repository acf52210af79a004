/*
 * Static map from service identifiers to bound objects, where the map keeps neither the key's
 * server nor the object alive. Values are weak references tied to a queue, and registerObject
 * first drops entries whose objects were collected.
 */
package com.nokia.mobile.services.driver.common.wsi;

import com.nokia.mobile.services.api.DriverException;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Service2ObjectBindingRegistry {

	private static Hashtable m_id2serverMap = new Hashtable();
	private static ReferenceQueue m_refQueue = new ReferenceQueue();
	
	private Service2ObjectBindingRegistry(){};

	public static Object findBoundObject(WSIServiceIdentifier aServiceID){
		// A strong identifier matches the stored weak copy because equality compares the servers
		// they resolve to; a null id, a missing entry or a collected object gives null.
		Object obj = ((aServiceID==null)?null:m_id2serverMap.get(aServiceID));
		if (obj instanceof WeakReference)
			obj = ((WeakReference)obj).get();
		return obj;
	}
	
	public static void registerObject(WSIServiceIdentifier aServiceID, Object aObject) {
		clean();
		WSIServiceIdentifier keyRef = new WSIServiceIdentifier(aServiceID, true);
		WeakReference valueRef = new WeakReference(aObject, m_refQueue);
		m_id2serverMap.put(keyRef,valueRef);
	}

	public static WSIServiceIdentifier lookupWSIServiceIdentifier()	throws DriverException {
    	WSIServiceIdentifier id = null;
		synchronized(m_id2serverMap) {
			Enumeration keys = m_id2serverMap.keys();
			// Returns the first non-null id a live server reports; Hashtable defines no key order,
			// and holding its lock keeps puts out during the walk.
			while (keys.hasMoreElements() && id==null) {
                
                WSIServiceIdentifier nextID = (WSIServiceIdentifier) keys.nextElement();
                if ( nextID.getWSIServer() != null ) { // server may already have been collected
                    id = nextID.getWSIServer().lookupServedWSIService();
                }
			}
		}
		return id;
	}

	// removes entries whose bound objects have been garbage collected
	private static void clean() {
		synchronized(m_refQueue) {
			Reference valueRef = null;
			while ((valueRef = (Reference)m_refQueue.poll()) != null) {
				Iterator it = m_id2serverMap.values().iterator();
				while (it.hasNext()) {
					Object kvalue = it.next();
					if (kvalue == valueRef) {
						it.remove();
						break;
					}
				}
			}
		}
	}
}
