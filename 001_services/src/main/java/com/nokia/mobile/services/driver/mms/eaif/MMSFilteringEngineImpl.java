package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverNotSupportedException;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServiceFactory;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Properties;
import java.util.Vector;

/**
 * Bridges the HTTP server service and a client in a fixed handshake. processReceived queues a
 * message for receive and blocks until send supplies the filtering result. send then blocks until
 * onEvent reports whether the response carrying that result was delivered.
 */
public class MMSFilteringEngineImpl implements MMSEngine, MessageProcessor{

	/** Container for a received messages. */
	private Vector m_received = new Vector();
	
	/** Lock for the filter result message. */
	private Object m_filterResultLock = new byte[1];
	/** Result of a message filtering processing . */
	private MMSMessage m_filterResult = null; 

	/** Lock for the flag marking if a task is in progress.*/
	private Object m_taskInProgressLock = new byte[1];
	/** Flag marking if a task is in progress. */
	private boolean m_taskInProgressFlag = false;
	
	/** Flags marking the state of a response sending to mmsc of a filtering result. */
	private static final int FLAG_MESSAGE_SENT_FAILED = 0;
	private static final int FLAG_MESSAGE_SENT_OK = 1;
	private static final int FLAG_MESSAGE_NOT_SENT = 2;
	/**
	 * Guards m_isResponseSent. onEvent sets the state and notifies, and send waits on it.
	 */
	private Object m_isResponseSentLock = new byte[1];
	/** State of a response sending to mmsc of a filtering result. */
	private int m_isResponseSent = FLAG_MESSAGE_NOT_SENT;
	
	/** Factory for creating HTTP layer engines. */
    private HTTPLayerFactory m_httpLayerFactory = null;
    /** HTTP server engine receiving requests from the mmsc. */
    private HTTPServerEngine m_HTTPengine = null;
    
	/** Configuration used by MMS Engine. */ 
	private Configuration m_conf;

	/**
	 * Created only when DebugFlags.isLogEnabled, otherwise null. Every use below checks the same
	 * flag first.
	 */
	private static Logger m_logger = null;
	
    /**
     * Constructor.
     */
    public MMSFilteringEngineImpl(HTTPLayerFactory httpLayerFactory){
		if(DebugFlags.isLogEnabled) {
            m_logger = Logger.getLogger(this.getClass().getName());
        }
		m_httpLayerFactory = httpLayerFactory;
    }
    
    /**
     * Event listeners are not supported by this engine.
     * @param aListener An instance implementing {@link DriverEventListener}.
     * @param aFilter An optional filter for the event listener.
     * @throws DriverException always, as a {@link DriverNotSupportedException}.
     */
	public void addEventListener(DriverEventListener aListener, String aFilter)	throws DriverException {
		throw new DriverNotSupportedException("Event listeners are not suported by this engine.");
	}
	
    /**
     * Event listeners are not supported by this engine.
     * @throws DriverException always, as a {@link DriverNotSupportedException}.
     */
	public void removeAllEventListeners() throws DriverException {
		throw new DriverNotSupportedException("Event listeners are not suported by this engine.");
	}
/**
     * Event listeners are not supported by this engine.
     * @throws DriverException always, as a {@link DriverNotSupportedException}.
     */	
    public void removeEventListener(DriverEventListener aListener) throws DriverException {
		throw new DriverNotSupportedException("Event listeners are not suported by this engine.");
    }
    
    /**
     * Configures the MMS engine.
     * @param aConf Properties object containing all needed configuration data.
     * @throws DriverException if the configuration fails.
     */
    public void configure(Properties aConf) throws DriverException {
    	m_conf = new Configuration(aConf);
    }
    
    /**
     * Connects the MMS Engine.
     * 
     * Connection is needed to use remote MMS services.
     * @throws DriverException if problems are encountered with communication to the
     * backend.
     */
    public void connect() throws DriverException{
		
		// getMode reads m_conf, so configure must have been called before connect.
		HTTPServiceFactory sfact = new EAIFServiceFactory(this, getMode());
		this.m_HTTPengine = this.m_httpLayerFactory.createHTTPServerEngine();
		this.m_HTTPengine.setHTTPServiceFactory(sfact);
		this.m_HTTPengine.connect();
    }
    
    /**
     * Disconnects the MMS Engine. 
     */
    public void disconnect() throws DriverException{
    	// Requires an earlier connect, which is the only place m_HTTPengine is set.
    	m_HTTPengine.disconnect(100);
    }

    /**
     * The status of the MMS Engine.
     * @throws DriverException if problems are encountered with communication to the
     * backend.
     */
    public int getStatus() throws DriverException{
    	// Always 0, whatever the engine state.
    	return 0;
    }
    
    /**
     * Checks if any MMS messages are available.
     * @return <code>true</code> if one or more messages are available and 
     * <code>receive</code> is guaranteed to return immediately with a message, 
     * <code>false</code> otherwise.
     * 
     */
    public boolean isMsgAvailable(){
    	return m_received.isEmpty()?false:true;
    }

    /**
     *  Receives an MMSMessage object. 
     *  Blocking variant of the receive operation.
     *  If no message is available the method will block until a message arrives.
     *  If the engine is configured to operate in originating mode, an exception
     *  will be thrown.
     *  @throws DriverException An exception happened during the receive operation.
     *  Call <code>getStatus</code> to get more information.
     */
    public MMSMessage receive() throws DriverException{
    	
		String engineMode = getMode();
		// Only "originating" is refused. Any other mode value, including a missing one, reaches
		// the queue.
		if("originating".equals(engineMode)){
			String errMsg = 
					new StringBuffer("Mode of the engine [")
			 				.append(engineMode)
			 				.append("] NOT appropriate for the receive() operation.")
			 				.toString();
	        if (DebugFlags.isLogEnabled) {
	            m_logger.error(errMsg);
	        }			
			throw new DriverException(errMsg);		
		}
    	MMSMessage result = null;
		// Waits on the queue's own monitor, which processReceived notifies after adding a message.
		synchronized(m_received){
			while(m_received.isEmpty()){
				try {
					m_received.wait();
				} catch (Exception e) {
					// Any exception from the wait, interruption included, is reported as a
					// DriverException.
					throw new DriverException("Interrupted Exception.");
				}
			}
			// Takes the oldest message, so messages leave in arrival order.
			result = (MMSMessage)m_received.firstElement();
			m_received.remove(result);
			return result;
		}		
    }
    
    /**
     * Sends an MMS message.
     * 
     * @return The ID of the message.
     *  @throws DriverException An exception happened during the send operation.
     */
    public String send(MMSMessage aMsg) throws DriverException{
    	String logMsg = null;	    	
    	if(aMsg == null) {    		
    		logMsg = "Trying to send NULL message.";
    		if(DebugFlags.isLogEnabled) {
    			m_logger.error(logMsg);
    		}
    		throw new DriverException(logMsg);
    	}
    	
    	// Publishes the result and wakes the processReceived call waiting for it.
    	synchronized (m_filterResultLock) {
			m_filterResult = aMsg;
			m_filterResultLock.notify();
		}
    	try{
    		// If onEvent has already reported, the state is no longer FLAG_MESSAGE_NOT_SENT and no
    		// wait happens.
    		synchronized (m_isResponseSentLock) {
    			if(m_isResponseSent == FLAG_MESSAGE_NOT_SENT){
    				if(DebugFlags.isLogEnabled) {
    					m_logger.debug("Waiting for sending a response to a mmsc.");
    				}
    				m_isResponseSentLock.wait();	    				
    			}
    			// A reported failure, and any state other than FLAG_MESSAGE_SENT_OK, becomes a
    			// DriverException.
    			if(m_isResponseSent != FLAG_MESSAGE_SENT_OK){
    	    		logMsg = "Failed to send a response along with a filtered mms message.";
    	    		if(DebugFlags.isLogEnabled) {
    	    			m_logger.error(logMsg);
    	    		}
    	    		throw new DriverException(logMsg);
    			}
				if(DebugFlags.isLogEnabled) {
					m_logger.debug("Response along with a filtered mms message sent successfuly.");
				}
    			// Always null; no message ID is produced for a filtering result.
    			return null;
			}
    	}catch(InterruptedException e){
    		m_isResponseSent = FLAG_MESSAGE_SENT_FAILED;
    		if(DebugFlags.isLogEnabled) {
    			m_logger.debug(new StringBuffer("Waiting for sending a response interrupted.")
    							.append(e.getMessage())
			   			 		.toString());
    		}
    		// An interrupted wait counts as a failure and is reported as a DriverException.
    		throw new DriverException("Waiting for sending a response interrupted.");
    	}finally{
    		// Runs on every exit path. It resets the state for the next message and clears the
    		// task flag, waking one processReceived call waiting its turn.
    		m_isResponseSent = FLAG_MESSAGE_NOT_SENT;
    		synchronized (m_taskInProgressLock) {
    			m_taskInProgressLock.notify();
    			m_taskInProgressFlag = false;
			}
    	}
    }
    /**
     * Processes the received message.
     * 
     * @return The result of a message filtering processing.
     */
	public MMSMessage processReceived(MMSMessage aMsg) {
		
		// Queues the message for receive and wakes one blocked receive call.
		synchronized(m_received){
			m_received.add(aMsg);
			m_received.notify();
		}
		
		try{
			// Only one message is filtered at a time. A later caller waits here until send clears
			// the flag in its finally block.
			synchronized (m_taskInProgressLock) {
				while(m_taskInProgressFlag == true){
					m_taskInProgressLock.wait();
				}
				m_taskInProgressFlag = true;
	
			}
			
			MMSMessage filterResultTmp = null;
			synchronized (m_filterResultLock) {
				// Clearing the result after taking it keeps one message's result from being
				// returned for the next.
				if(m_filterResult == null){
					m_filterResultLock.wait();
				}
				filterResultTmp = m_filterResult;
				m_filterResult = null; 
			}
			
			return filterResultTmp;
		}catch(InterruptedException e){
			if(DebugFlags.isLogEnabled) {
				m_logger.error("Waiting for filtering result interrupted.");
			}
			// On interruption the HTTP service gets null instead of a filtering result.
			return null;
		}

	}
	
	/**
	 * Returns configuration data of the MMS Engine.
	 * 
	 * @return Configuration data of the MMS Engine.
	 */
	public Configuration getConfiguration(){
		return m_conf;
	}    

	/**
	 * Returns mode of the MMS Engine.
	 * 
	 * @return Mode of the MMS Engine.
	 */
	public String getMode(){
		// m_conf is null until configure has been called.
		return m_conf.getProperty(PropertiesConst.CFG_ENGINE_MODE);
	}

	/**
	 * Called by the HTTP server service.
	 * @param aEventCode Response sending to mmsc state. 
	 * Event code EVENT_FILTERED_MESSAGE_SENT_OK means that 
	 * a success to send a response along with a filtered message.
	 * Any other event code is treated as a failure to send a
	 * response along with a filtered message.
	 *
	 * @return ON_EVENT_RESULT_OK.
	 */
	public int onEvent(int aEventCode) {
    	synchronized(m_isResponseSentLock){
    		// Any code other than EVENT_FILTERED_MESSAGE_SENT_OK, including unknown values, counts
    		// as a failure.
    		if(EVENT_FILTERED_MESSAGE_SENT_OK == aEventCode){
    			m_isResponseSent = FLAG_MESSAGE_SENT_OK;
    		}else{
    			m_isResponseSent = FLAG_MESSAGE_SENT_FAILED;
    		}
    		m_isResponseSentLock.notify();
    	}
		// Always ON_EVENT_RESULT_OK, whatever the event code.
		return ON_EVENT_RESULT_OK;
	}
	
}
