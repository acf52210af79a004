package com.nokia.mobile.services.driver.mms.mm7_v53;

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

/**
 * Supports Java API MMSService MMS messages receive methods. <br>
 * This class is used by MM7 driver to pass received MMS messages
 * to recv() and receive() methods.
 */
public class MMSReceiver {

    /* Driver logger */
    private static Logger m_Logger = null;

    /* MM7 driver factory */
    private MM7DriverFactory m_mm7Factory = null;

    /* Successfully received MMS messages */
    private java.util.Vector m_received = new Vector();

    /* Registered event listeners */
    private java.util.Vector m_eventListeners = new Vector();

    /* Registered event listeners filters */
    private java.util.Vector m_eventListenerFilters = new Vector();

    /* MM7 driver configuration */
    private Configuration m_configs = null;

    /* WSI factory */
	private WSIFactory m_wsiFactory = null;

	/* WSI server */
    private WSIServer m_wsiServer = null;

    /**
     * Constructor.
     *
     * @param	mm7Factory	MM7 driver factory
     */
    public MMSReceiver(MM7DriverFactory mm7Factory) {
        // The logger is created only when logging is enabled, and every use below checks the same
        // flag, so it stays null otherwise. The field is static, so each new receiver replaces it.
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(getClass().getName());
        }

        m_mm7Factory = mm7Factory;
    }

    /**
     * Starts the WSI server and registers this object for its first service.
     *
     * @exception   DriverException     Thrown when exception occures.
     */
    public void connect() throws DriverException {
        //get Axis specific configuration
        Configuration axisConf = m_configs.getSubConfiguration("axis");

        // Requires init() to have run first, because m_configs is null until then. The built-in
        // deployment descriptor is used only when the "axis" configuration names none.
        if (axisConf.getProperty("wsdd.url") == null) {
            //set internal deploy URL
            axisConf.setProperty("wsdd.url", MM7DriverFactory.AXIS_SERVER_CONFIG_WSDD_FILE);
        }

        //create WSI factory
        m_wsiFactory = WSIFactory.getInstance(axisConf);
        //create WSI server
        m_wsiServer = m_wsiFactory.createWSIServer();
        // The server is started before its service names are read, and this receiver is bound to
        // the first name. An empty name list ends in an index exception.
        m_wsiServer.start();

        //get registered services in WSI
        String[] serviceNames = m_wsiServer.getServiceNames();

        //register this object for WSI
        WSIServiceIdentifier id = new WSIServiceIdentifier(m_wsiServer, serviceNames[0]);
        Service2ObjectBindingRegistry.registerObject(id, this);
    }

    /**
     * Stops the WSI server if it has been started.
     *
     * @exception   DriverException     Thrown when exception occures.
     */
    public void disconnect() throws DriverException {
        // Does nothing before connect(). The server reference is kept, so a later connect()
        // replaces it.
        if (m_wsiServer != null) { m_wsiServer.stop(); }
    }

    /**
     * Gets the MM7 driver factory.
     *
     * @return  MM7 driver factory.
     */
    public MM7DriverFactory getMM7DriverFactory() {
        return m_mm7Factory;
    }

    /**
     * Gets the WSI factory this class is using.
     *
     * @return  WSI factory
     */
    public WSIFactory getWSIFactory() {
        return m_wsiFactory;
    }

    public Configuration getConfiguration() {
        return m_configs;
    }

    /**
     * Initializes this MMS receiver.
     *
     * @param configs   Receiver configurations
     * @exception   DriverException     Thrown when exception occures.
     */
    public void init(Configuration configs) throws DriverException {
        m_configs = configs;
    }

    /**
     * Checks if MMS message is already available.
     *
     * @return true if there is MMS message ready to be received,
     *         otherwise false.
     */
    public boolean isMsgAvailable() {
        return !m_received.isEmpty();
    }

    /**
     * Receives (blocks) the first available (next) MMS message from
     * this MMS client.
     *
     * @return	Received MMS message.
     * @exception DriverException Thrown in case of an error.
     */
    public MMSMessage receive() throws DriverException {
        if (DebugFlags.isLogEnabled) {
            m_Logger.debug("waiting for new MMS message from MMSC...");
        }

        MMSMessage msg = null;
        // Messages are handed out in arrival order. wait() releases the lock on m_received so
        // addDeliveredMessage can add a message and notify. An interrupt while waiting surfaces as
        // a DriverException.
        synchronized (m_received) {
			while (m_received.isEmpty()) {
                try {
                    m_received.wait();
                } catch (Exception ex) {
                    throw new DriverException("Interrupted Exception.");
                }
            }

            msg = (MMSMessage)m_received.firstElement();
            m_received.remove(msg);
        }

        if (DebugFlags.isLogEnabled) {
            m_Logger.debug("new MMS message received from MMSC [msgID=" + msg.getID() + "]");
        }

        return msg;
    }

    /**
     * Registers a new event listener with some criteria (eventFilter).
     *
     * @param   aListener   Event listener being registered.
     * @param   aFilter     Filter for messages.
     * @exception DriverException Thrown in case of an error.
     */
    public void addEventListener(DriverEventListener aListener, String aFilter)
									throws DriverException {
        // The listener and filter vectors are parallel: index i of one belongs to index i of the
        // other. Both therefore change together under the m_eventListeners lock.
        synchronized (m_eventListeners) {
            m_eventListeners.addElement(aListener);
            m_eventListenerFilters.addElement(aFilter);
        }
    }

    /**
     * Unregisters the event listener from receiving any further Driver events.
     *
     * @param   aListener   Registered (currently full event filter) listener
     *                      being removed.
     * @exception DriverException Thrown in case of an error.
     */
    public void removeEventListener(DriverEventListener aListener)
										throws DriverException {
        synchronized (m_eventListeners) {
            int indexOf;
			// A listener registered several times is removed every time. remove(aListener) drops
			// its first occurrence, which is the index found by indexOf, so the filter at that
			// index goes with it.
			while ((indexOf = m_eventListeners.indexOf(aListener)) > -1) {
                m_eventListeners.remove(aListener);
                m_eventListenerFilters.remove(indexOf);
            }
        }
    }

    /**
     * Removes all registered listeners.
     *
     * @exception DriverException Thrown in case of an error.
     */
    public void removeAllEventListeners() throws DriverException {
        synchronized (m_eventListeners) {
            m_eventListeners.removeAllElements();
            m_eventListenerFilters.removeAllElements();
        }
    }

    /**
     * Notifies the listeners that the event they have registered for has occured.
     *
     * @param aEvent DriverEvent object which notifying all listener about.
     * @exception DriverException Thrown in case of an error.
     */
    public void notifyEventListener(DriverEvent aEvent)
										throws DriverException {
        int i;
        Vector eventListenerClone = null;
		Vector eventListenerFiltersClone = null;
        // Copies are taken under the lock and listeners are called outside it. A listener may then
        // add or remove listeners during its callback without disturbing this loop.
        synchronized (m_eventListeners) {
            eventListenerClone = (Vector)m_eventListeners.clone();
            eventListenerFiltersClone = (Vector)m_eventListenerFilters.clone();
        }

        for (i = 0; i < eventListenerClone.size(); i++) {
            if (DriverEvent.areMatching(aEvent, (String)eventListenerFiltersClone.elementAt(i))) {
                DriverEventListener deListener = null;
                deListener = (DriverEventListener)eventListenerClone.elementAt(i);
                // A DriverException from one listener stops the remaining listeners from being
                // notified and propagates to the caller.
                deListener.onDriverEvent(aEvent);
            }
        }
    }

    /**
     * Adds delivered MMS message. Called by low-level implementation of
     * sending/receiving MMS.
     *
     * @param msg   MMS message.
     */
    protected void addDeliveredMessage(MMSMessage msg) {
        synchronized (m_received) {
            m_received.add(msg);

            // Wakes one thread blocked in receive().
            m_received.notify();
        }
        // Listeners hear of the message once it is already waiting in the queue.
        notifyQuietly(new MessageReceivedEvent(), "Processing received message.");
    }

    /**
     * Adds delivery report (if supported).
     *
     * @param msg MMS message
     */
    protected void addDeliveryReportMessage(MMSMessage msg) {
        DeliveryIndicationEvent diEvent = new DeliveryIndicationEvent(msg);
        notifyQuietly(diEvent, "Processing delivery report.");
    }

    private void notifyQuietly(DriverEvent event, String comment) {
        // Listener failures are only logged, and only when logging is on, so they are not passed
        // back to the low-level caller. Only DriverException is caught here.
        try {
            if (DebugFlags.isLogEnabled) {
                m_Logger.debug(comment);
            }

            notifyEventListener(event);
        } catch (DriverException e) {
            String errMsg = "Exception occured during notifying event listener. " + e.getMessage();
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(errMsg);
            }
        }
    }

    /**
     * Adds read report (if supported).
     *
     * @param msg MMS message
     */
    protected void addReadReportMessage(MMSMessage msg) {
        ReadIndicationEvent riEvent = new ReadIndicationEvent(msg);

        // Same handling as for delivery reports: a DriverException from a listener is logged and
        // goes no further.
        notifyQuietly(riEvent, "Processing read report.");
    }
}
