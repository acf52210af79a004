/*
 * Runs the UCP session with the SMSC through a UCPPDUReaderWriter. init reads settings; connect
 * opens the link, starts a reader-writer thread and a watchdog thread (this class's run), then
 * logs in; submitMessage sends PDUs and turns the replies into a result or an exception. The
 * logged-in state lives in m_initializedFlag, which login sets and shutdown clears. m_ShutDownFlag
 * stops the watchdog loop and releases callers blocked in receiveMsg. After an I/O error, either
 * the watchdog or the next submit calls recoverConnection to reconnect and log in again.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import com.nokia.mobile.services.api.DriverConnectionException;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.PDUEngine;
import com.nokia.mobile.services.driver.sms.ucp.data.ParamConstraintsException;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseData;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseDataNegative;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUFactory;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpFormatException;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;

import java.io.IOException;

public class UCPPDUEngine extends PDUEngine implements Runnable{
	private static Logger m_logger = Logger.getLogger(UCPPDUEngine.class);
	
	private UCPPDUReaderWriter m_ReaderWriter = null;
    private Thread        m_ReaderWriterThread;
    private Thread 	  	  m_UCPEngineThread;
    
    /**
     * Volatile because the watchdog loop and blocked receivers read it on their own threads while
     * shutdown and connect write it.
     */
    private volatile Boolean 	  m_ShutDownFlag = Boolean.FALSE;
	/**
	 * True only while logged in, or once connect ran with authentication off. Submit, receive and
	 * getStatus all depend on it.
	 */
	private boolean         m_initializedFlag = false;
	private long m_LoginRetryDelay = UCPEngineConstants.LOGIN_RETRY_DELAY;
	private String 		    m_engineName;
		
    private long m_MasterLoopInactiveWait = UCPEngineConstants.MASTER_LOOP_INACTIVE_WAIT;
    private long m_MaxReaderWriterShutdownTime = UCPEngineConstants.MAX_READERWRITER_SHUTDOWN_TIME; 
	
	/**
	 * Monitor shared by receiveMsg, newMsgReceived and shutdown to hand over incoming messages.
	 */
	Object m_waitForNewMsg = new Object();
	
	private boolean  m_authenticationRequired 	=	UCPEngineConstants.AUTHENTICATION_REQUIRED_DEFAULT_VALUE;
	
	/**
	 * The same factory instance that SMSUCPEngine configures; here it is used only to build the
	 * login PDU.
	 */
	private UCPPDUFactory m_pduFactory;
	
	public UCPPDUEngine(String aName, UCPPDUFactory aPDUFactory) {
		// Passes false for aIsNackEnabled and gives the inherited event handler to the
		// reader-writer.
		initializeMembers(aName, false);
		m_pduFactory = aPDUFactory;
		m_logger.debug("UCPEngine SME Mode");
	}
	
	/**
	 * Blocks at most once. If nothing is queued and no shutdown is set, it waits for a notify from
	 * newMsgReceived or shutdown, then reads the reader-writer's queue whether or not a message
	 * came. Returns null without waiting when not logged in.
	 */
	public UcpPdu receiveMsg() {
		if (!m_initializedFlag) {
			return null;
		}
		
		synchronized(m_waitForNewMsg) {
			// The check and the wait share the lock that shutdown holds while setting the flag, so
			// a shutdown cannot slip in between them and leave the caller waiting.
			if ( !canReceiveMsg() && m_ShutDownFlag == false ) {
				try {
					m_waitForNewMsg.wait();
				} catch ( Exception ex ) {
					m_logger.error("waitForNewMsg interrupted", ex);
				}
			}
		}
		
		return m_ReaderWriter.getRecvSms();
	}

	public boolean canReceiveMsg() {
	    
		return m_ReaderWriter.isRecvSms();
		
	}
	
	private void initializeMembers(String aName, boolean aIsNackEnabled) {
		m_ReaderWriter 		    = new UCPPDUReaderWriter(this, aIsNackEnabled, m_driverEventHandler);
		m_engineName 	        = aName;
	}
	
	public void disconnect() {
		shutdown();
	}
	
	/**
	 * Returns 0 only when the reader-writer reports itself alive and the engine is logged in;
	 * otherwise it returns -1.
	 */
	public int getStatus() throws DriverException {
		if (m_ReaderWriter.isAlive() ) {
			m_logger.debug("initializedFlag=" + m_initializedFlag);
			if ( m_initializedFlag ) {
				return 0;
			}
		}
		
		return -1;
	}
	
	/**
	 * Takes effect only while not logged in; a call after login just logs an error. Settings can
	 * therefore change only after shutdown clears the flag, as reinit does.
	 */
	public synchronized void init( Configuration aConfiguration) throws DriverException {
		
		if ( m_logger.isDebugEnabled() ) {
		    m_logger.debug("init of SMSUCPEngine " + aConfiguration);
		}
		
		if ( !m_initializedFlag ) {
			synchronized (m_ShutDownFlag) {
				m_ShutDownFlag = Boolean.FALSE;
			}
			m_conf = aConfiguration;
			m_authenticationRequired 	= ConfigurationUtil.getBoolean(m_conf, 
					UCPEngineConstants.AUTHENTICATION_REQUIRED_LABEL,
					UCPEngineConstants.AUTHENTICATION_REQUIRED_DEFAULT_VALUE);				

			m_ReaderWriter.configure(m_conf);
		
			try {
				// Any exception while reading this value falls back to 0, which makes shutdown's
				// join wait until the reader-writer thread ends.
				m_MaxReaderWriterShutdownTime = m_conf.getAsLong(UCPEngineConstants.MAX_READERWRITER_SHUTDOWN_TIME_LABEL);
			} catch (Exception e) {
				if ( DebugFlags.isLogEnabled ) {
	            	m_logger.debug("Invalid MaxReaderWriterTime parameter. Using default=0");
	        	}
				m_MaxReaderWriterShutdownTime = UCPEngineConstants.MAX_READERWRITER_SHUTDOWN_TIME;
			}
			
		} else {
			m_logger.debug("Error: SMSUCPEngine Engine already initialized !");
		}
	}
	
	/**
	 * The two threads are started again when they ended at a shutdown. Later calls reopen the
	 * connection and log in only if not already logged in.
	 */
	public void connect() throws DriverException {
		m_logger.info("Trying to connect to SMSC");
		try {
			// An IOException from opening the link becomes a DriverConnectionException, and no
			// threads are started.
			m_ReaderWriter.connect();
		} catch (IOException ioe) {
    		throw new DriverConnectionException(ioe.getMessage(), ioe);
    	} 
		
		// Cleared before the threads start; otherwise a watchdog started after a shutdown would
		// leave its loop at once.
		m_ShutDownFlag = Boolean.FALSE;
		if (m_ReaderWriterThread == null || !m_ReaderWriterThread.isAlive()) {
    	    // Thread names carry the engine name, so the engine built by SMSUCPEngine gets
    	    // "UCPPDUEngine:UCPReaderWriterThread".
    	    m_ReaderWriterThread = new Thread(m_ReaderWriter, m_engineName + ":UCPReaderWriterThread");
    	    m_ReaderWriterThread.start();	
    	}
		// if UCPEngine thread is not started, then start the thread
		if (m_UCPEngineThread == null || !m_UCPEngineThread.isAlive()) {
		    m_UCPEngineThread = new Thread(this, m_engineName + ":UCPEngineThread");
		    m_UCPEngineThread.start();
		}
    	
    	login();
	}
	
	/**
	 * Sends a login PDU built from smsc.username and smsc.password and waits for the
	 * reader-writer's reply; with authentication off it only marks the engine logged in. It is
	 * synchronized with init, shutdown and the watchdog's recovery, so the logged-in flag changes
	 * under one lock.
	 */
	private synchronized void login() throws DriverException {
		if (m_initializedFlag) {
			m_logger.debug("Check it out. Exit login() for m_initializedFlag==true");
			return;
		}
		if ( !m_authenticationRequired ) {
			m_initializedFlag = true;
			return;
		}		
			
		try {
			String username = m_conf.getProperty("smsc.username", true); 
			String password = m_conf.getProperty("smsc.password", true);
			UcpPdu loginPdu = m_pduFactory.createLoginPDU(username, password);
			m_logger.debug("sending login PDU to SMSC");
			UcpPdu loginResp = m_ReaderWriter.sendMessage(loginPdu);
			if (loginResp != null) 
			{
				ResponseData respData = (ResponseData) loginResp.getData();
				// A negative reply shuts the engine down before the exception is thrown, so the
				// caller must connect again.
				if (!respData.isResponsePositive()) {
					disconnect();
					throw new DriverConnectionException("Login to SMSC failed - system message:\n\t" + respData.getSystemMessage());
				}
				m_initializedFlag = true;
				m_logger.debug("logged successfully to the SMSC");
				return;
			}
			// login response not received
			throw new DriverConnectionException("Login response not received");
			
		} catch (ParamConstraintsException pce) {
			// Errors while building the login PDU are wrapped as plain DriverException, not as
			// connection errors.
			throw new DriverException("Parameter constraints violated while establishing connection to SMSC the intercepted exception is:",pce);		
		} catch (UcpFormatException ucpfe) {
			throw new DriverException("UCP Format exception ",ucpfe);
		} 
	}
	
	/**
	 * Leaves the engine configured but disconnected; connect must be called afterwards to log in
	 * again.
	 */
	public synchronized void reinit() throws DriverException {
		shutdown();
		init(m_conf);
	}
	
	public synchronized void shutdown() {
		
		// Repeated calls return here until connect clears the flag.
		if ( m_ShutDownFlag ) {
			return;
		}
		m_logger.debug("SMSUCPEngine shutdown begin.");
		
		synchronized (m_waitForNewMsg) {
			// Wakes receivers first, so none stays blocked while the reader-writer is being
			// stopped.
			m_waitForNewMsg.notifyAll();
		}
		
		if ( !m_initializedFlag && m_ShutDownFlag ) {
			m_logger.debug("SMSUCPEngine already stoppped");
		} else {
					
			m_ReaderWriter.shutDownRequest();
			
			synchronized(m_waitForNewMsg) {
				// The flag is set under the receivers' lock and they are notified again. A
				// receiver that checked the flag just before this point is therefore already
				// waiting and gets woken.
				m_ShutDownFlag = Boolean.TRUE;
				m_waitForNewMsg.notifyAll();
			}
			try {
			    if (null != m_ReaderWriterThread) {
			        // Waits up to m_MaxReaderWriterShutdownTime ms, where 0 means until the thread
			        // ends. The watchdog thread is not joined; it leaves its loop at its next
			        // check of the flag.
			        m_ReaderWriterThread.join(m_MaxReaderWriterShutdownTime);
			        m_logger.debug("shutdown() after m_ReaderWriterThread.join");
			    }
			} catch ( InterruptedException e ) {
				m_logger.debug("Shutdown error: join() ", e);
			}
		}
		
		if (null != m_ReaderWriterThread) {
		    if (m_ReaderWriterThread.isAlive()) {
		        m_logger.debug("Shutdown error: UCPMsgReaderWriter not stoppped");
		    }
		}
		// Clearing this makes receiveMsg return null and lets the next connect log in again.
		m_initializedFlag = false;
		m_logger.debug("SMSUCPEngine shutdown end");
	}
	
	/**
	 * True after shutdown and until the next connect.
	 */
	public boolean status() {
	    return m_ShutDownFlag;
	}
	
	/*
	 * check connection
	 * if the login failed reconnect
	 */
	private void checkConnection () throws DriverException {
		// Runs before each send. When the engine is not logged in, or after an I/O error, it
		// pauses m_LoginRetryDelay ms (5000 by default) and reconnects, then throws if it is still
		// not logged in.
		if ( ( !m_initializedFlag 				) || 
			 ( m_ReaderWriter.m_ioErrorFlag		)	) {
			if ( m_logger.isDebugEnabled() ) {
				m_logger.debug("Unable to send message. Engine has not been logged in. Wait " + m_LoginRetryDelay + " ms");
			}
			delay (m_LoginRetryDelay , null);
			recoverConnection ();
			if ( !m_initializedFlag ) {
				throw new DriverConnectionException ("Unable to send message. Engine not connected to SMSC");						
			}
		}
	}
	
	/**
	 * Tries a PDU at most twice: after a null reply it waits 100 ms, checks the connection again
	 * and resends. Exceptions from the resend are only logged, which leaves the reply null and
	 * ends in DriverConnectionException.
	 */
	public String submitMessage( UcpPdu cm ) throws DriverException {
		checkConnection ();

		UcpPdu responsePDU = m_ReaderWriter.sendMessage (cm);		
		if ( responsePDU == null ) {
			if ( m_logger.isDebugEnabled() ) {
				m_logger.debug("Problem with sending message: <"+ cm.getFinalRepresentation() + "> - resending it in " + UCPEngineConstants.SUBMIT_RETRY_DELAY + "ms");
			}
			delay( UCPEngineConstants.SUBMIT_RETRY_DELAY , null);
			checkConnection ();
			
			try {
			    responsePDU = m_ReaderWriter.sendMessage (cm);

			} catch ( Exception ex ) {
				m_logger.error("Problem with sending message: < NOT TEXT MESSAGE > - resending it in " 
				    + UCPEngineConstants.SUBMIT_RETRY_DELAY + "ms", ex); 
			}
		}
		if ( responsePDU != null ){
			if ( m_logger.isDebugEnabled() ) {
				m_logger.debug("response = " + responsePDU );
			}						
			ResponseData data = (ResponseData)responsePDU.getData();
			if ( data.isResponsePositive() ) {
				return data.getSystemMessage();
			} else {
				ResponseDataNegative dataNegativer = (ResponseDataNegative)data;
				String error = dataNegativer.getErrorCode();
				// A negative reply's error code is parsed as an int, so "04" gives 4; a
				// non-numeric code leaves 0 in the DriverRemoteException.
				int errorCode = 0;
				try {
					errorCode = Integer.parseInt( error );
				} catch (Exception ex) {
				m_logger.error("parse " + error + " exception", ex);
				}
				throw new DriverRemoteException( data.getSystemMessage(), errorCode);
			}
		} else {
			throw new DriverConnectionException ("Response not recevied for pdu " + cm);
		}
	}
	
	/*
	 * after establish connection with SMSC
	 * try to relogin
	 * control the flag
	 */	
	private synchronized void recoverConnection () throws DriverException {
		// Clearing the flag first makes connect's login send a new login PDU. An exception from
		// connect propagates. The second login returns at once when connect already logged in, and
		// a failure there is only logged.
		m_initializedFlag = false;
		m_logger.info("Lost connection to SMSC. Reconnecting...");
		connect();
		m_logger.info("Relogin...");
		try {
			login();
		} catch (DriverException de) {
		    m_logger.error("UCP driver exception while login to the SMSC ", de);
		}

	}
	
	/**
	 * Watchdog loop: every m_MasterLoopInactiveWait ms (1000) it checks the reader-writer's I/O
	 * error flag and reconnects. The check runs under the engine lock, so it cannot overlap login,
	 * init or shutdown, and the shutdown flag is checked again in case shutdown ran during the
	 * pause.
	 */
	public void run() {
    	m_logger.debug("starting UCPPDUEngine thread");
    	while ( !m_ShutDownFlag ) {
    	    // will perform watchdog tasks
    	    m_logger.debug("watchdog is running");
    	    delay( m_MasterLoopInactiveWait  , null);
    	    synchronized (this) {
    	        if ( !m_ShutDownFlag && 
    	                m_ReaderWriter.m_ioErrorFlag == true ) { 
    	            try {
    	                recoverConnection();
    	            } catch ( Exception ex ) {
    	                // The exception is only logged, so the watchdog keeps running and tries
    	                // again on the next round.
    	                m_logger.error("engine watchdog exception", ex);
    	            }
    	        }
    	    }    	     
    	}
    	
    	m_logger.debug("UCPPDUEngine thread FINISHED!");    	
    }
	
	public String toString() {
		return "engineName=" + m_engineName ;
	}
		
	/**
	 * Called when a PDU arrives. notify wakes only one waiting receiver, and only while a message
	 * waits: a late call for a message already taken must not wake the wait for the next one.
	 */
	public void newMsgReceived() {
		synchronized(m_waitForNewMsg) {
			if (canReceiveMsg()) m_waitForNewMsg.notify();
		}
	}
}
