/*
 * Receives MM7 traffic through a web-service server and hands it to the driver in two ways: a
 * blocking queue and event listeners. connect reads the configuration stored by init, so init has
 * to be called first; it starts a server built from the "axis" sub-configuration and registers
 * this object under that server's first service. addDeliveredMessage queues a message and wakes
 * one waiting receive() before notifying listeners. Delivery and read reports are not queued but
 * only passed to listeners. Each listener is stored with a filter in a parallel list and is called
 * only for events that match it.
 */
package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.DeliveryIndicationEvent;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MessageReceivedEvent;
import com.nokia.mobile.services.api.mms.ReadIndicationEvent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.Service2ObjectBindingRegistry;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.common.wsi.WSIServer;
import com.nokia.mobile.services.driver.common.wsi.WSIServiceIdentifier;

import java.util.Vector;

public class MMSReceiver {
    
    private static Logger m_Logger = null;

    private MM7DriverFactory m_mm7Factory = null;
    
    /**
     * Received MMS messages waiting to be taken by receive().
     */
    private Vector m_received = new Vector();
    /**
     * Parallel to m_eventListenerFilters: index i of one list pairs with index i of the other, and
     * both are changed only while holding the lock on m_eventListeners.
     */
    private Vector m_eventListeners = new Vector();
    private Vector m_eventListenerFilters = new Vector();
    
    private Configuration m_configs = null;
    
    private WSIFactory m_wsiFactory = null;
    private WSIServer m_wsiServer = null;
    
    public MMSReceiver(MM7DriverFactory mm7Factory) {
        if(DebugFlags.isLogEnabled)
            m_Logger = Logger.getLogger(this.getClass().getName());
        
        m_mm7Factory = mm7Factory;
    }
    
    public void connect() throws DriverException {
        
        // Falls back to the driver factory's default WSDD file when no "wsdd.url" is set, writing
        // the default into the shared sub-configuration.
        Configuration axisConf = m_configs.getSubConfiguration("axis");
        if(axisConf.getProperty("wsdd.url") == null)
            axisConf.setProperty("wsdd.url", MM7DriverFactory.AXIS_SERVER_CONFIG_WSDD_FILE);
        
        m_wsiFactory = WSIFactory.getInstance(axisConf);
        
        m_wsiServer = m_wsiFactory.createWSIServer();
        
        m_wsiServer.start();
        String[] serviceNames = m_wsiServer.getServiceNames();
        
        // Only the first service name is used; an empty list of names makes the [0] access throw
        // ArrayIndexOutOfBoundsException after the server has already started.
        WSIServiceIdentifier id = new WSIServiceIdentifier(m_wsiServer, serviceNames[0]);
        Service2ObjectBindingRegistry.registerObject(id, this);
    }
    
    public void disconnect() throws DriverException {
        // A call before connect does nothing, since no server exists yet.
        if(m_wsiServer != null) {
            m_wsiServer.stop();
        }
    }
    
    public MM7DriverFactory getMM7DriverFactory() {
        return m_mm7Factory;
    }
    
    public com.nokia.mobile.services.driver.common.wsi.WSIFactory getWSIFactory() {
        return m_wsiFactory;
    }
    
    public Configuration getConfiguration() {
        return m_configs;
    }
    
    public void init(Configuration configs) throws DriverException {
        m_configs = configs;
    }
    
    public boolean isMsgAvailable() {
        // Non-blocking check only; another thread may take the message before a following
        // receive() runs.
        return ( ! m_received.isEmpty());
    }
    
    public MMSMessage receive() throws DriverException {
        
        if(DebugFlags.isLogEnabled) {
            m_Logger.debug("waiting for new MMS message from MMSC...");
        }
        
        MMSMessage msg = null;
        // Waits on the queue's own monitor, which addDeliveredMessage notifies under the same
        // lock. The while loop re-checks emptiness after each wake-up, and any exception while
        // waiting, including an interrupt, becomes a DriverException.
        synchronized(m_received) {
            while(m_received.isEmpty()) {
                try {
                    m_received.wait();
                } catch(Exception ex) {
                    throw new DriverException("Interrupted Exception.");
                }
            }
            // Takes the oldest message, so messages are returned in the order they were added.
            msg = (MMSMessage)m_received.firstElement();
            m_received.remove(msg);
        }
        
        if(DebugFlags.isLogEnabled) {
            m_Logger.debug("new MMS message received from MMSC [msgID="+msg.getID()+"]");
        }
        
        return msg;
    }
    
    public void addEventListener(DriverEventListener aListener, String aFilter)
                throws DriverException 
    {
        synchronized(m_eventListeners) {
            // Duplicates are allowed, so one listener can be registered several times with
            // different filters.
            m_eventListeners.addElement(aListener);
            m_eventListenerFilters.addElement(aFilter);
        }
    }

    public void removeEventListener(DriverEventListener aListener)
                throws DriverException
    {
        synchronized(m_eventListeners) {
            int indexOf;
            // Repeats until the listener is gone. remove(aListener) deletes the same first
            // occurrence that indexOf found, so the filter at that index is removed with it; a
            // listener at positions 0 and 2 takes two passes.
            while((indexOf = m_eventListeners.indexOf(aListener)) > -1)
            {
                m_eventListeners.remove(aListener);
                m_eventListenerFilters.remove(indexOf);
            }
        }
    }

    public void removeAllEventListeners() throws DriverException {
        synchronized(m_eventListeners) {
            m_eventListeners.removeAllElements();
            m_eventListenerFilters.removeAllElements();
        }
    }

    public void notifyEventListener(DriverEvent aEvent)
                throws DriverException
    {
        /**
         * Invoke all listeners added to the message driver using addEventListener()
         * method.
         * The listener is invoked only when its filter matches the event.
         */
        Vector eventListenerClone = null;
        Vector eventListenerFiltersClone = null;
        synchronized(m_eventListeners) {
            // The lists are copied under the lock and iterated without it, so listeners may add or
            // remove listeners during notification without affecting this pass.
            eventListenerClone         = (Vector) m_eventListeners.clone();
            eventListenerFiltersClone = (Vector) m_eventListenerFilters.clone();
        }
        
        for(int i=0 ; i < eventListenerClone.size() ; i++)
        {
            // Each listener is called only if DriverEvent.areMatching accepts the event for its
            // own filter.
            if(DriverEvent.areMatching(aEvent, (String)eventListenerFiltersClone.elementAt(i)) == true)
            {
                DriverEventListener deListener = null;
                deListener = (DriverEventListener) eventListenerClone.elementAt(i);
                // A DriverException from one listener ends the loop, so later listeners miss this
                // event and the exception reaches the caller.
                deListener.onDriverEvent(aEvent);
            }
        }        
    }
    
    protected void addDeliveredMessage(MMSMessage msg) {
        synchronized(m_received) {
            m_received.add(msg);
            // notify wakes one waiting receive(), which matches one new message per call.
            m_received.notify();
        }
        // Listeners hear of the message once it is already waiting in the queue.
        notifyQuietly(new MessageReceivedEvent(), "Processing received message.");
    }
    
    protected void addDeliveryReportMessage(MMSMessage msg) {
        
        // The report message travels inside the event; nothing is added to the receive queue.
        DeliveryIndicationEvent diEvent = new DeliveryIndicationEvent(msg);
        notifyQuietly(diEvent, "Processing delivery report.");
    }

    /**
     * Logs and drops a DriverException raised while notifying, so the message or report is not
     * lost; runtime exceptions from listeners still propagate to the caller.
     */
    private void notifyQuietly(DriverEvent event, String comment) {
        try {
            if(DebugFlags.isLogEnabled)
                m_Logger.debug(comment);
            
            notifyEventListener(event);
        } catch(DriverException e) {
            String errMsg = "Exception occured during notifying event listener. " + e.getMessage();
            if(DebugFlags.isLogEnabled)
                m_Logger.error(errMsg);
        }
    }
    
    protected void addReadReportMessage(MMSMessage msg) {
        // Read reports follow the same path as delivery reports: an event for listeners only, with
        // no queueing.
        ReadIndicationEvent riEvent = new ReadIndicationEvent(msg);
        notifyQuietly(riEvent, "Processing read report.");
    }
}
