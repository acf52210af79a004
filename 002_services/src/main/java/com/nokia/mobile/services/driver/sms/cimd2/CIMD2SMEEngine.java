package com.nokia.mobile.services.driver.sms.cimd2;

import com.nokia.mobile.services.api.DriverConnectionException;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUFactory;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUParam;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandler;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implementation of the CIMD2PDUEngine for SME usage (connection initiated from
 * terminal)
 * 
 */
public class CIMD2SMEEngine implements CIMD2PDUEngine, Runnable,
		CIMD2EngineConstants {
	private static final Logger m_logger = Logger
			.getLogger(CIMD2SMEEngine.class);
	// engine mode constants
	/** If engine is in MC mode */
	public static final boolean MC_MODE = false;
	/** If engine is in SME mode */
	public static final boolean SME_MODE = true;
	/** Reader/Writer thread object */
	CIMD2PDUReaderWriter m_ReaderWriter = null;
	/** Reader/Writer thread */
	private Thread m_ReaderWriterThread;
	/** Engine thread */
	private Thread m_CIMD2EngineThread;
	// configuration
	/** Max shutdown time for reader/writer thread */
	private long m_MaxReaderWriterShutdownTime = 0;
	/** Max shutdown time for engine thread */
	private long m_MaxSmeShutdownTime = 0;
	/** No of retries for resends */
	private int m_ConfSendRetry = 0;
	/** Wait between master loop tasks */
	private long m_WaitBetweenTasksTime = 1;
	/** Timeout for master loop */
	private long m_MasterLoopInactiveWait = 5;
	/** Lock for waiting */
	private Object m_MasterLoopInactiveWaitLock = new Object();
	/** Set when the engine is shutting down */
	private volatile boolean m_shutDownFlag = false;
	/** Indicates that connection is established and the engine is initialized */
	private volatile boolean m_initializedFlag = false;
	/**
	 * Wait time before a sync is started.(session keep alive mechanism for TCP
	 * connections)
	 */
	private long m_keepAliveDelay = DEFAULT_KEEP_ALIVE_DELAY;
	/** Engine name */
	private String m_strEngineName;
	/** If conversion should be done */
	boolean m_bConvert;
	/** Lock for waiting for new messages */
	Object m_waitForNewMsg = new Object();
	/** Configuration object for the driver */
	private Configuration m_conf;
	/** Object to handle driver events */
	protected DriverEventHandler m_driverEventHandler;

	/**
	 * Standard constructor
	 * 
	 * @param aName
	 *            name for engine
	 * @param aDriverEventHandler
	 *            reference to object for event handling
	 */
	public CIMD2SMEEngine(String aName, DriverEventHandler aDriverEventHandler) {
		m_driverEventHandler = aDriverEventHandler;
		initializeMembers(aName, false);
		m_logger.debug("CIMD2Engine SME Mode");
	}

	/**
	 * Initialize members of the engine
	 * 
	 * @param aName
	 *            name of the engine
	 * @param aIsNackEnabled
	 *            if NACK sending is enabled
	 */
	private void initializeMembers(String aName, boolean aIsNackEnabled) {
		m_logger.debug("initializeMembers.");
		m_ReaderWriter = new CIMD2PDUReaderWriter(this, aIsNackEnabled,
				m_driverEventHandler);
		m_strEngineName = aName;
		m_bConvert = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nokia.mobile.services.driver.sms.cimd2.CIMD2PDUEngine#init(com.nokia
	 * .mobile.services.driver.common.Configuration)
	 */
	public void init(Configuration aConfiguration) throws DriverException {
		m_logger.debug("init of CIMD2Engine");
		// init runs only while m_initializedFlag is false. A second call before shutdown() just
		// logs an error and changes nothing.
		if (!m_initializedFlag) {
			m_shutDownFlag = false;
			m_conf = aConfiguration;
			// The reader/writer gets its settings before connect() below is called.
			m_ReaderWriter.configure(m_conf);
			// The delay is in milliseconds, because run() waits in 3000 ms slices. The default
			// 120000 gives 40 slices of 3 s before each keep-alive. A value of 5000 rounds up to
			// two slices (6 s). A value of 0 or less sends a keep-alive on every pass.
			m_keepAliveDelay = ConfigurationUtil.getLong(m_conf, "KeepAliveDelay", DEFAULT_KEEP_ALIVE_DELAY);
			// Both shutdown join times default to 0, and Thread.join(0) waits without limit.
			m_MaxReaderWriterShutdownTime = ConfigurationUtil.getLong(m_conf, "MaxReaderWriterTime",
					0L);
			m_MaxSmeShutdownTime = ConfigurationUtil.getLong(m_conf, "MaxSmeShutdownTime", 0L);
			m_WaitBetweenTasksTime = ConfigurationUtil.getLong(m_conf, "WaitBetweenTasks",
					1L);
			m_ConfSendRetry = ConfigurationUtil.getInt(m_conf, "NoOfResendRetry", 1);
			// Conversion is turned on only by a case-insensitive "true". A missing key or any
			// other value leaves m_bConvert as it is.
			String strConversion = (String) m_conf.get("EnableCharsetConv");
			if (strConversion != null)
				if (strConversion.equalsIgnoreCase("true"))
					m_bConvert = true;
			CIMD2PDUFactory.getInstance().setConvert(m_bConvert);

			// Start message reader/writer
			m_ReaderWriter.connect();
			m_ReaderWriterThread = new Thread(m_ReaderWriter, m_strEngineName
					+ ":CIMD2RWThread:" + m_ReaderWriter.getInfo());
			String username = m_conf.getProperty("smsc.username", true);
			m_ReaderWriterThread.setName("SME " + username);
			
			// The reader/writer thread is started before login(), which sends through it and waits
			// for the reply.
			m_ReaderWriterThread.start();
			// If login fails it throws. The reader/writer has already been closed,
			// m_initializedFlag stays false and the engine thread is never started.
			login();
			// The flag is set only after a successful login, so submitMessage() refuses to send
			// until then.
			m_initializedFlag = true;

			// Start engine
			m_CIMD2EngineThread = new Thread(this, m_strEngineName
					+ ":CIMD2EngineThread" + " " + username);
			m_CIMD2EngineThread.start();
		} else
			m_logger.error("Error: CIMD2Engine Engine already initialized !");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nokia.mobile.services.driver.sms.cimd2.CIMD2PDUEngine#shutdown()
	 */
	public void shutdown() {

		// The flag is set before waking both locks. This makes run() skip its remaining 3 s slices
		// and lets a blocked receiveMsg() return without waiting for a message.
		m_shutDownFlag = true;
		synchronized (m_MasterLoopInactiveWaitLock) {
			m_MasterLoopInactiveWaitLock.notifyAll();
		}
		synchronized (m_waitForNewMsg) {
			m_waitForNewMsg.notifyAll();
		}
		if (m_ReaderWriter != null)
			m_ReaderWriter.shutDownRequest();

		m_logger.debug("initializedFlag " + m_initializedFlag);

		try {
			if (m_CIMD2EngineThread != null) {
				// The engine thread is joined before the reader/writer thread. With the default
				// times of 0, shutdown() blocks until both threads end.
				m_CIMD2EngineThread.join(m_MaxSmeShutdownTime);
				m_logger.debug("Shutdown::after m_CIMD2EngineThread.join");
			}

			if (m_ReaderWriterThread != null) {
				m_ReaderWriterThread.join(m_MaxReaderWriterShutdownTime);
				m_logger.debug("Shutdown::after m_ReaderWriterThread.join");
			}
		} catch (InterruptedException e) {
			m_logger.error("Shutdown error: join() ", e);
		}

		if (m_ReaderWriterThread != null && m_ReaderWriterThread.isAlive())
			m_logger.error("Shutdown error: CIMD2MsgReaderWriter not stoppped");

		if (m_CIMD2EngineThread != null && m_CIMD2EngineThread.isAlive())
			m_logger.error("Shutdown error: CIMD2Engine Thread not stoppped");
		// The flag is cleared even if a thread is still alive, so init() can run again.
		m_initializedFlag = false;
		m_logger.debug("CIMD2Engine shutdown end");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nokia.mobile.services.driver.sms.cimd2.CIMD2PDUEngine#isRunning()
	 */
	public boolean isRunning() {
		// Running state follows the reader/writer's flag, not this engine's own flag.
		return !m_ReaderWriter.m_shutDownFlag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nokia.mobile.services.driver.sms.cimd2.CIMD2PDUEngine#canReceiveMsg()
	 */
	public boolean canReceiveMsg() {
		return m_ReaderWriter.isRecvSms();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nokia.mobile.services.driver.sms.cimd2.CIMD2PDUEngine#receiveMsg()
	 */
	public CIMD2PDU receiveMsg() {
		synchronized (m_waitForNewMsg) {
			// The wait happens only when nothing is queued and no shutdown is pending. After
			// waking, the result of getRecvSms() is returned as it is.
			if (!canReceiveMsg() && !m_shutDownFlag) {
				try {
					m_waitForNewMsg.wait();
				} catch (Exception ex) {
					m_logger.debug("waitForNewMsg interrupted");
				}
			}
		}
		return m_ReaderWriter.getRecvSms();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		m_logger.debug("CIMD2Engine thread start.");
		while (!m_shutDownFlag) {
			try {

				// waiting for things to do...
				for (long sleepTime = 0; sleepTime < m_keepAliveDelay; sleepTime += KEEP_ALIVE_SLEEP_TIME) {
					m_logger.debug("delay keep alive");
					if (m_ReaderWriter.m_shutDownFlag)
						m_shutDownFlag = true;
					if (m_shutDownFlag)
						break;

					delay(KEEP_ALIVE_SLEEP_TIME, m_MasterLoopInactiveWaitLock);
				}
				if (!m_shutDownFlag) {
					// alive operation
					CIMD2PDU sm = new CIMD2PDU(13360);
					m_logger.debug("alive pdu " + sm);

					// A missing or unexpected keep-alive reply stops the reader/writer. The next
					// pass at the check above then ends this loop.
					CIMD2PDU rsm = m_ReaderWriter.sendMessage(sm);
					m_logger.debug("alive response pdu " + rsm);
					// expect the alive response operation
					if (rsm == null || rsm.getOperationCode() != 14640)
						m_ReaderWriter.shutDownRequest();
				}
			} catch (Exception ex) {
				m_logger.error("CIMD2Engine error", ex);
				// Any exception ends the engine thread and does not retry.
				m_shutDownFlag = true;
			}
		}
		m_logger.debug("CIMD2Engine thread end.");
	}

	/**
	 * Wait method
	 * 
	 * @param aTime
	 *            time to wait
	 * @param aLock
	 *            lock to use
	 */
	void delay(long aTime, Object aLock) {
		// A null lock becomes a private object that nothing can notify, so the wait always runs
		// its full time.
		if (aLock == null)
			aLock = new Object();
		synchronized (aLock) {
			try {
				aLock.wait(aTime);
			} catch (Exception ex) {
				m_logger.debug("delay error", ex);
			}
		}
	}

	/**
	 * Log in to SMSC
	 * 
	 * @throws DriverException
	 *             if error occurs
	 */
	private void login() throws DriverException {
		String username = m_conf.getProperty("smsc.username", true);
		String password = m_conf.getProperty("smsc.password", true);
		CIMD2PDU mesg = CIMD2PDUFactory.getInstance().createLoginPDU(username,
				password);
		CIMD2PDU cm = m_ReaderWriter.sendMessage(mesg);
		m_logger.debug("cm=" + cm);

		// close is cleared only on success. The finally block therefore closes the reader/writer
		// on a null reply, a wrong operation, an error parameter, or an unparsable error code.
		boolean close = true;
		try {
			// expect the login response operation
			if (cm != null && cm.getOperationCode() == 13617) {
				// error code parameter
				CIMD2PDUParam errorCodeParam = cm.getParameter(3747888);
				// An error code parameter means login failed, even though the operation code
				// matched.
				if (errorCodeParam != null) {
					String code = errorCodeParam.getDataAsString();
					int codeValue = Integer.parseInt(code);
					String errorMessage = null;
					// error text parameter
					CIMD2PDUParam errorMessageParam = cm
							.getParameter(3747889);
					if (errorMessageParam != null) {
						errorMessage = errorMessageParam.getDataAsString();
					}
					if (errorMessage == null) {
						errorMessage = "Login failed.";
					}
					throw new DriverRemoteException(errorMessage, codeValue);
				} 
				
				close = false;
				
				m_logger.info("CIMD2Engine logged in");
			} else {
				if (cm != null) {
					m_logger.error("Received pdu " + cm);
				}
				throw new DriverConnectionException(
						"could not connect to the SMSC - login failed.");
			}
		} finally {
			if (close && m_ReaderWriter != null) {
				m_ReaderWriter.close();
			}
		}
	}

	/**
	 * Send a CIMD2PDU to SMSC
	 * 
	 * @param aPDU
	 *            pdu to send
	 * @return response sent from SMSC
	 * @throws DriverException
	 *             if error occurs
	 */
	public CIMD2PDU sendPDU(CIMD2PDU aPDU) throws DriverException {
		return m_ReaderWriter.sendMessage(aPDU);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nokia.mobile.services.driver.sms.cimd2.CIMD2PDUEngine#submitMessage
	 * (com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU)
	 */
	public String submitMessage(CIMD2PDU aPDU) throws DriverException {
		if (m_initializedFlag) {
			StringBuffer result = new StringBuffer();
			// submit operation
			aPDU.setOperationCode(12339);
			CIMD2PDU cm = null;
			// Submits are serialised on the engine, so only one send/read/resend sequence runs at
			// a time. A missing reply first tries to read a late reply for the same PDU. Only if
			// that also returns nothing is the PDU sent again, up to NoOfResendRetry times.
			synchronized (this) {
				// retry if sending fails
				cm = m_ReaderWriter.sendMessageExt(aPDU);
				if (cm == null) {
					cm = m_ReaderWriter.readRespMessage(aPDU);
					for (int i = 0; cm == null && i < m_ConfSendRetry; i++) {
						m_logger.error("Submit message retry for pdu " + aPDU);
						cm = m_ReaderWriter.sendMessageExt(aPDU);
					}
				}
			}
			if (cm != null) {
				// parse result: submit response
				if (cm.getOperationCode() == 13619) {
					String txtValue = cm.getParameterValue(3747888);
					if (txtValue != null) {
						int errorCode = Integer.parseInt(txtValue);
						throw new DriverRemoteException(
								"Submit operation failed", errorCode);
					} else {
						// Destinations are paired with timestamps by position. Extra timestamps
						// are ignored. Example: addresses "+123" and "456" with one timestamp T1
						// give "123:T1,456".
						Collection addresses = cm
								.getMultiParameter(3158577);
						Collection timestamps = cm
								.getMultiParameter(3159600);
						Iterator itA = addresses.iterator();
						Iterator itT = timestamps.iterator();
						while (itA.hasNext()) {
							CIMD2PDUParam destParam = (CIMD2PDUParam) itA
									.next();
							StringBuffer destAddr = new StringBuffer(new String(
									destParam.getData()));
							int index = -1;
							// This removes every '+' in the address, not only a leading one.
							do {
								index = destAddr.toString().indexOf('+');
								if (index != -1) {
									destAddr.deleteCharAt(index);
								}
							} while (index != -1);
							result.append(destAddr);
							if (itT.hasNext()) {
								CIMD2PDUParam timestampParam = (CIMD2PDUParam) itT
										.next();
								result.append(':');
								result.append(new String(timestampParam
										.getData()));
							}
							if (itA.hasNext()) {
								result.append(',');
							}
						}
						return result.toString();
					}
				} else if (cm.getOperationCode() == 14648) {
					// negative acknowledgement
					String code = cm.getParameterValue(3747888);
					int codeValue = Integer.parseInt(code);
					throw new DriverRemoteException("Submit operation failed",
							codeValue);
				}
			}
			// This is reached when no reply arrives after the retries, or when the reply has an
			// operation code not handled above.
			throw new DriverException("Submit operation no response received");
		} else
			throw new DriverConnectionException("Driver not connected");

	}

	/**
	 * Signals the engine that a new message is received
	 */
	public void newMsgReceived() {
		synchronized (m_waitForNewMsg) {
			// notify() wakes at most one waiting receiveMsg(). shutdown() uses notifyAll()
			// instead.
			m_waitForNewMsg.notify();
		}
	}

}
