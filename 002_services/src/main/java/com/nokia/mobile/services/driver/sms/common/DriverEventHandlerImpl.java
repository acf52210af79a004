/*
 * Keeps a map from each registered listener to the set of filter strings it registered with, and
 * delivers each event to listeners whose filters match it. Registration and removal are
 * synchronized on the handler. notifyListeners copies the map under that same lock and then calls
 * listeners outside it, so a slow listener does not block registration, and listeners added or
 * removed during delivery do not affect the event in progress. An exception thrown by one listener
 * is logged and delivery to the others continues.
 */
package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * DriverEventHandlerImpl class manages driver listeners
 *
 */
public class DriverEventHandlerImpl implements
        DriverEventHandler {
    /**
     * Logger used by this class
     */
    private static final Logger m_logger = Logger.getLogger(DriverEventHandlerImpl.class);

    /**
     * Driver event listeners mapped to their filters
     */
    private Map m_listenersMap = new HashMap();

    /* (non-Javadoc)
     * @see com.nokia.mobile.services.driver.sms.common.DriverEventHandler#addEventListener(com.nokia.mobile.services.api.DriverEventListener, java.lang.String)
     */
    public synchronized void addEventListener(DriverEventListener aListener, String aFilter) {
    	if(aListener==null){
        	throw new NullPointerException("Listener is null");        		
            	
    	}
    	if(aFilter==null){
    			throw new NullPointerException("Filter is null");        		
    	}
        // Calling this again for the same listener adds to its existing filter set; a repeated
        // filter is stored once because the set is a HashSet.
        Set filterSet = (Set) m_listenersMap.get(aListener);
        if (filterSet == null) {
            filterSet = new HashSet();            
            m_listenersMap.put(aListener, filterSet);
        }
        filterSet.add(aFilter);        
    }
    
    /* (non-Javadoc)
     * @see com.nokia.mobile.services.driver.sms.common.DriverEventHandler#removeEventListener(com.nokia.mobile.services.api.DriverEventListener)
     */
    public synchronized void removeEventListener(DriverEventListener aListener) {
        // Drops the listener together with every filter it registered; a single filter cannot be
        // removed on its own.
        m_listenersMap.remove(aListener);
    }

    /* (non-Javadoc)
     * @see com.nokia.mobile.services.driver.sms.common.DriverEventHandler#removeAllEventListeners()
     */
    public synchronized void removeAllEventListeners() {
        m_listenersMap.clear();
    }
    
    /**
     * Gets all event listeners registered
     * @return set of listeners
     */
    private Set getAllEventListeners(){
        // Returns the map's live key set, so this is only called while holding the handler's lock,
        // as notifyListeners does.
        return m_listenersMap.keySet();
    }

    /**
     * Gets driver event listener filters
     * 
     * @param aListener listener to get filters for
     * @return filters
     */
    private Set getEventListenerFilters(DriverEventListener aListener){
    	return (Set)m_listenersMap.get(aListener);
    }
    
    /* (non-Javadoc)
     * @see com.nokia.mobile.services.driver.sms.common.DriverEventHandler#notifyListeners(com.nokia.mobile.services.api.DriverEvent)
     */
    public void notifyListeners(DriverEvent aDriverEvent) {
    	 if (m_logger.isLogEnabled()) {
    		 m_logger.debug("event " + aDriverEvent);
    	 }
    	 Map snapshot = new HashMap();
    	 synchronized(this) {
    		 for (Iterator itS = getAllEventListeners().iterator(); itS.hasNext();) {
    			 DriverEventListener l = (DriverEventListener) itS.next();
    			 // Each filter set is copied too, not only the keys, because addEventListener
    			 // changes these sets in place.
    			 snapshot.put(l, new HashSet(getEventListenerFilters(l)));
    		 }
    	 }
    	 Set listeners = snapshot.keySet();
        
    	 for (Iterator itL = listeners.iterator(); itL.hasNext();) {
		            DriverEventListener drvEL = (DriverEventListener) itL.next();
		            Set filterSet = (Set) snapshot.get(drvEL);

		            for (Iterator itF = filterSet.iterator(); itF.hasNext();) {
		                String filter = (String) itF.next();
		            
		                // Every matching filter triggers a separate call, so a listener whose two
		                // filters both match an event receives that event twice.
		                if (DriverEvent.areMatching(aDriverEvent, filter)) {
		                    try {
		                        drvEL.onDriverEvent(aDriverEvent);
		                    } catch (Exception ex) {
		                        m_logger.error("Exception processing event "
		                                + aDriverEvent + " for filter='" + filter + "'", ex);
		                    }
		                }
		            }
    	 }
    }

    /** (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "driverEventListeners " + m_listenersMap;
    }
}
