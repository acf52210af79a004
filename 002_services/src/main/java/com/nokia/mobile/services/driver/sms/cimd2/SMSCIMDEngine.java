/*
 * Adapts the SMS engine interface onto a CIMD2 PDU engine: configure stores the configuration,
 * connect builds and starts a fresh SME engine with it, and receive and send convert between SMS
 * messages and PDUs through the codec and factory. Listener calls go to one event handler that is
 * handed to every engine connect creates, so listeners survive reconnects. configure must run
 * before connect, and connect before isMsgAvailable, receive or send, which use the engine
 * directly.
 */
package com.nokia.mobile.services.driver.sms.cimd2;

import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUCodec;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUFactory;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandler;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandlerImpl;

import java.util.Collection;
import java.util.Iterator;

/** Implementation of the SMSEngine interface */
public class SMSCIMDEngine implements SMSEngine {
	private static Logger m_logger = Logger.getLogger(SMSCIMDEngine.class);
	private static byte m_concatenatedSMSReferenceNumber = 0;
	protected DriverEventHandler m_driverEventHandler = new DriverEventHandlerImpl();

	Configuration m_conf = null;
	private CIMD2PDUEngine m_CIMD2PDUEngine = null;
	private CIMD2PDUFactory m_pduFactory = CIMD2PDUFactory.getInstance();

	public SMSCIMDEngine() {
	}

	protected void configure(Configuration aConf) throws DriverException {
		m_conf = aConf;
	}

	public void connect() throws DriverException {
		// A running engine is shut down first so its threads stop before the new engine replaces
		// it; a stopped engine is just replaced.
		if (m_CIMD2PDUEngine != null && m_CIMD2PDUEngine.isRunning()) {
			m_CIMD2PDUEngine.shutdown();
		}
		m_CIMD2PDUEngine = new CIMD2SMEEngine("SMEEngine", m_driverEventHandler);
		m_CIMD2PDUEngine.init(m_conf);
	}

	public void disconnect() throws DriverException {
		if (m_CIMD2PDUEngine != null) {
			m_CIMD2PDUEngine.shutdown();
		}
	}

	public int getStatus() throws DriverException {
		if (m_CIMD2PDUEngine != null && m_CIMD2PDUEngine.isRunning()) {
			// 0 means running; -1 covers both a stopped engine and no connect yet.
			return 0;
		}
		return -1;
	}

	public boolean isMsgAvailable() {
		return m_CIMD2PDUEngine.canReceiveMsg();
	}

	public SMSMessage receive() throws DriverException {
		// This call can block until a message arrives or the engine shuts down, and may then
		// return null, giving a null result.
		CIMD2PDU pdu = m_CIMD2PDUEngine.receiveMsg();
		if (m_logger.isLogEnabled()) {
			m_logger.debug("recived pdu: " + pdu);
		}
		SMSMessage result = null;
		if (pdu != null) {
			result = CIMD2PDUCodec.createSMSMessage(pdu);
		}
		return result;
	}

	public String send(SMSMessage aMsg) throws DriverException,
			DriverRemoteException {
		m_logger.debug("send:" + aMsg);
		StringBuffer result = new StringBuffer();
		// Each PDU in the returned collection is submitted in order and the per-PDU results are
		// joined with commas; for example results "A:t1" and "B:t2" give "A:t1,B:t2". A failing
		// submit throws and skips the remaining PDUs.
		Collection pdUnits = m_pduFactory.createSubmitPDU(aMsg);
		Iterator it = pdUnits.iterator();
		while (it.hasNext()) {
			CIMD2PDU pdu = (CIMD2PDU) it.next();
			result.append(m_CIMD2PDUEngine.submitMessage(pdu));
			if (it.hasNext()) {
				result.append(',');
			}
		}
		if (m_logger.isLogEnabled()) {
			m_logger.debug("result='" + result + "'");
		}
		return result.toString();
	}

	/** @see SMSEngine#removeAllEventListeners() */
	public void removeAllEventListeners() throws DriverException {
		m_driverEventHandler.removeAllEventListeners();
	}

	/** @see SMSEngine#removeEventListener(DriverEventListener) */
	public void removeEventListener(DriverEventListener aListener)
			throws DriverException {
		m_driverEventHandler.removeEventListener(aListener);
	}

	/** @see SMSEngine#addEventListener(DriverEventListener, String) */
	public void addEventListener(DriverEventListener aListener, String aFilter)
			throws DriverException {
		m_driverEventHandler.addEventListener(aListener, aFilter);
	}

}
