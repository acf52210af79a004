/*
 * Queues incoming MMS PDUs for receive() or turns them into listener events, and sends outgoing
 * messages through a shared sender. configure() must run first, because the mode is read from the
 * stored configuration on every call. The "terminating" and "originating_terminating" modes start
 * an HTTP server engine in connect() with a service factory given this engine. send() works only
 * in "originating" and "originating_terminating" modes, and receive() only in "terminating" and
 * "originating_terminating" modes. Listeners and their filters live in two parallel vectors
 * guarded by the listener vector's monitor.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.DeliveryIndicationEvent;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MessageReceivedEvent;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.ReadIndicationEvent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServiceFactory;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Properties;
import java.util.Vector;

/**
 * EAIF implementation of MMSEngine.
 *
 */
public class MMSEngineImpl implements MMSEngine, MessageProcessor 
{
	
	/**
	 * Replaced on each configure() call; getMode() reads its "mode" key.
	 */
	private Configuration m_conf; 
	private HTTPLayerFactory m_httpLayerFactory = null;

	/**
	 * Created on the first send() while holding this engine's monitor, and cleared by disconnect()
	 * under the same lock.
	 */
	private MMSSender m_sender = null;
	/**
	 * FIFO queue guarded by its own monitor: processReceived() appends and notifies, and receive()
	 * waits on it and takes the oldest entry.
	 */
	private Vector m_received = new Vector();
	private HTTPServerEngine m_HTTPengine = null;

	//MULTIPLE THREAD ACCESS
	private static Logger m_logger = null;
	
	/**
	 * Entry i here pairs with filter i in m_eventListenerFilters; both vectors change only while
	 * holding this vector's lock, so their indexes stay aligned.
	 */
	private Vector m_eventListeners = new Vector();
	private Vector m_eventListenerFilters = new Vector();
	
	/**
	 *Constructor.
	 */
	public MMSEngineImpl( HTTPLayerFactory httpLayerFactory ) {
		if( DebugFlags.isLogEnabled ) {
			m_logger = Logger.getLogger( getClass().getName() );
		}
		m_httpLayerFactory = httpLayerFactory;
	}
	
	/**
	 *@see MMSEngine.
	 */
	public void configure( Properties aConf) throws DriverException {
		m_conf = new Configuration( aConf );
	}
	
		/**
		 *@see MMSEngine.
		 */
		public void connect() throws DriverException {
			String engineMode = getMode();
		// Only modes that receive need the HTTP server; an originating-only engine just sends
		// through the lazily created sender.
		if( engineMode.equals( "originating_terminating" ) ||
				engineMode.equals( "terminating" ) ) {
			HTTPServiceFactory sfact = new EAIFServiceFactory( this, getMode() );
		//Create the HTTPserver & connect it
			m_HTTPengine = m_httpLayerFactory.createHTTPServerEngine();	
	
			// connect
			m_HTTPengine.setHTTPServiceFactory( sfact );
			// The service factory is set before connecting, so the server has it before it starts.
			m_HTTPengine.connect();
		}
	}

		/**
		 *@see MMSEngine.
		 */
		public void disconnect() throws DriverException {
			
			// Same lock as the lazy creation in send(), so a later send() builds a new sender
			// instead of reusing the disconnected one.
			synchronized( this ) {
				if( m_sender != null ) {
					m_sender.disconnect();
					m_sender = null;
				}
			}
	
			// disconnect 
		if( m_HTTPengine != null ) {
				m_HTTPengine.disconnect(100);
				m_HTTPengine = null;
			}
		}
	
		/**
		 *@see MMSEngine.
		 */
	public int getStatus() throws DriverException
	{
		return 0;
	}
	
	/**
	 *@see MMSEngine.
	 */
	public boolean isMsgAvailable()
	{
		// Non-blocking check; receive() blocks instead when the queue is empty.
		return !m_received.isEmpty();
	}
	
	/**
	 *@see MMSEngine.
	 */
	public MMSMessage receive() throws DriverException                   
	{
		String engineMode = getMode();

		if( !"terminating".equals( engineMode ) &&
				!"originating_terminating".equals( engineMode ) ) {
			//Illegal state
			String errMsg = "Mode of the engine [" + engineMode + "] NOT appropriate to perform the receive() operation.";
			if( DebugFlags.isLogEnabled ) {
				m_logger.error( errMsg );
			}
			throw new DriverException( errMsg );
		}		
		MMSMessage result = null;
		// get the earliest message in queue
		synchronized( m_received ) {
			// Looping rechecks the queue after each wakeup; wait() releases the monitor so
			// processReceived() can add. Any exception thrown while waiting becomes a
			// DriverException.
			while ( m_received.isEmpty() ) {
				try 
				{
					m_received.wait();
				}
				catch ( Exception ex ) 
				{
					throw new DriverException( "Interrupted Exception." );
				}
			}
			// add() appends, so the first element is the oldest queued message.
			result = (MMSMessage)m_received.firstElement();
			m_received.remove( result );
			return result;
		}
	}

	/**
	 *@see MMSEngine.
	 */
	public void addEventListener( DriverEventListener aListener, String aFilter )
	throws DriverException
	{
		synchronized(m_eventListeners)
		{
			m_eventListeners.addElement( aListener );
			m_eventListenerFilters.addElement( aFilter );
		}
	}

	/**
	 *@see MMSEngine.
	 */
	public void removeEventListener( DriverEventListener aListener )
	throws DriverException
	{
		int indexOf;
		synchronized( m_eventListeners )
		{
			// Removes every registration of the listener. The index is taken before
			// remove(Object), which deletes the first occurrence at that same index, keeping
			// filters aligned. Example: listeners [A,B,A] with filters [f1,f2,f3]: the first pass
			// removes A and f1, giving [B,A]/[f2,f3], and the second removes A and f3.
			while( ( indexOf = m_eventListeners.indexOf( aListener ) ) > -1 )
			{
				m_eventListeners.remove( aListener );
				m_eventListenerFilters.remove( indexOf );
			}
		}
	}

	/**
	 *@see MMSEngine.
	 */
	public void notifyEventListener( DriverEvent aEvent )throws DriverException
	{
		Vector eventListenerClone = null;
		Vector eventListenerFiltersClone = null;
		synchronized( m_eventListeners )
		{
			// Snapshots are taken under the lock, so callbacks run without holding it and may add
			// or remove listeners without disturbing this loop.
			eventListenerClone = (Vector)m_eventListeners.clone();
			eventListenerFiltersClone = (Vector)m_eventListenerFilters.clone();
		}
		for( int i = 0; i < eventListenerClone.size(); i++ )
		{
			//DriverEvent.areMatching() is used for event filtering.
			if( DriverEvent.areMatching( aEvent,  (String)eventListenerFiltersClone.elementAt(i) ) )
			{
				DriverEventListener deListener = null;
				deListener = (DriverEventListener)eventListenerClone.elementAt(i);

				deListener.onDriverEvent(aEvent);
			}
		}

	}
	
	/**
	 *@see MMSEngine.
	 */	
	public void removeAllEventListeners() throws DriverException
	{
		synchronized( m_eventListeners )
		{
			m_eventListeners.removeAllElements();
			m_eventListenerFilters.removeAllElements();
		}
	}
	
	/**
	 *@see MMSEngine.
	 */	
	public String send( MMSMessage aMsg )throws DriverException
	{
    String errMsg = null;
		//Null
		if( aMsg == null ) { 
			errMsg = "Trying to send NULL message.";
			if( DebugFlags.isLogEnabled ) {
				m_logger.error( errMsg );
			}
			throw new DriverException( errMsg );
		}

		String engineMode = getMode();

		//engineMode is other than ORIGINATING or ORIGINATING_TERMINATING  
		if( !"originating".equals( engineMode ) &&
				!"originating_terminating".equals( engineMode ) ) {
			errMsg =  "Mode of the engine [" + engineMode + "] NOT appropriate for the send() operation.";
			if( DebugFlags.isLogEnabled ) {
				m_logger.error( errMsg );
			}
			throw new DriverException( errMsg );
		}
		//aMsg without body 
		MultipartMimeContent mmc = aMsg.getMultipart();

		// A message with no multipart content or zero parts is rejected before any sender is
		// created.
		if( (mmc == null) || (mmc.getSize() == 0) ) {
			errMsg = "Trying to send an message without body. The mode of the application is [" + 
			engineMode + "]."; 
			if( DebugFlags.isLogEnabled ) {
				m_logger.error( errMsg );
			}
			throw new DriverException( errMsg );
		}

		//Send
		MMSSender sender;
		// The sender is created lazily and shared; the send itself runs outside the lock, so
		// concurrent sends are not serialized here.
		synchronized( this ) {
			if( m_sender == null ) {
				m_sender = new MMSSender( m_httpLayerFactory );																			 
			}
			sender = m_sender;
		}
		return sender.send( aMsg );
	}
	
	/**
	 *@see MMSEngine.
	 */
	public MMSMessage processReceived( MMSMessage aMsg ) {

		String mmsMsgType = aMsg.getHeader( "X-Mms-Message-Type" );

		// A PDU without X-Mms-Message-Type is dropped: nothing is queued and no event fires.
		if(mmsMsgType == null) {
			if( DebugFlags.isLogEnabled ) {
				m_logger.debug( "processReceived() : null message" );
			}
			return null;
		}

		if( DebugFlags.isLogEnabled )
			m_logger.debug( "Processing " + mmsMsgType + " PDU" );
		
		// Delivery and read indications become events only and are never queued for receive();
		// type names are compared case-insensitively.
		if ("m-delivery-ind".equalsIgnoreCase(mmsMsgType)) {

			
			DeliveryIndicationEvent diEvent = 
			                     new DeliveryIndicationEvent(aMsg);
			
			try {
				if( DebugFlags.isLogEnabled )
					m_logger.debug("Processing m-delivery-ind PDU !!!!");
				notifyEventListener(diEvent);
			} catch (DriverException e) {
				String errMsg = "Exception occured during " +
				"notifying event listener. " + 
				e.getMessage();
				if( DebugFlags.isLogEnabled ) {
					m_logger.error( errMsg );
				}			
			}
			return null;
		} else if ("m-read-rec-ind".equalsIgnoreCase(mmsMsgType) ||
				"m-read-orig-ind".equalsIgnoreCase(mmsMsgType)) {

			ReadIndicationEvent riEvent = new ReadIndicationEvent(aMsg);
			try {
				notifyEventListener(riEvent);
			} catch (DriverException e) {
				String errMsg = "Exception occured during " +
				"notifying event listener. " + 
				e.getMessage();
				if( DebugFlags.isLogEnabled ) {
					m_logger.error( errMsg );
				}
			}
			return null;
		}

		//Every other PDU is queued for receive()
		synchronized( m_received ) {
			// Queue before notify so the woken receive() finds the message; notify() wakes a
			// single waiting receiver.
			m_received.add( aMsg);
			// insert into received queue		
			m_received.notify();
		}

		// An m-send-req is queued and also announced, so a listener can respond by calling
		// receive().
		if ("m-send-req".equalsIgnoreCase(mmsMsgType)) {
			MessageReceivedEvent mrEvent = new MessageReceivedEvent();
			try {
				notifyEventListener(mrEvent);
			} catch (DriverException e) {
				String errMsg = "Exception occured during " +
				"notifying event listener. " + 
				e.getMessage();
				if( DebugFlags.isLogEnabled ) {
					m_logger.error( errMsg );
				}
			}
		}
		// Every path returns null, so callers never get a replacement message.
		return null;
	}
	
	/**
	 *@see MMSEngine.
	 */
	public String getMode() {
		return m_conf.getProperty( "mode" );
	}

	/**
	 *@see MMSEngine.
	 */
	public Configuration getConfiguration() {
		return m_conf;
	}	

	/**
	 *@see MessageProcessor.
	 */
	public int onEvent( int aEventCode ) {
		return 0;
	}

}
