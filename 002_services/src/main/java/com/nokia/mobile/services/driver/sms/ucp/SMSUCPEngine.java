/*
 * Adapts the generic SMS engine interface to UCP. Configuration, connection, status and receiving
 * are passed to a UCPPDUEngine held in the inherited m_pduEngine. Outgoing text messages are first
 * split into submit PDUs by a UCPPDUFactory that both objects share. configure must run before
 * connect, because it sets the factory's user-data length and hands the configuration to the PDU
 * engine's init. Received PDUs are turned back into messages by UCPPDUCodec.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverNotSupportedException;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.SMSEngineAbstract;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUCodec;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUFactory;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;

import java.util.Collection;
import java.util.Iterator;

public class SMSUCPEngine extends SMSEngineAbstract {
	/**
	 * Reference to the logger.
	 */
	private static final Logger m_logger =
		Logger.getLogger(SMSUCPEngine.class);
	
	Configuration m_conf = null;

	private UCPPDUFactory m_pduFactory = new UCPPDUFactory();
	
	/**
	 * The PDU engine gets this same factory instance, so the factory configured later is the one
	 * it uses to build login PDUs.
	 */
	public SMSUCPEngine() {
		m_pduEngine = new UCPPDUEngine("UCPPDUEngine", m_pduFactory);
	}
	
	protected void configure(Configuration aConf) throws DriverException {
		m_conf = aConf;
		CharacterMapper.initialize();
        // This is the maximum user-data length per PDU, read from sms.ucp_engine.TPUDMaxLength
        // with 140 as the default. The character mapper is initialized before the factory is
        // configured.
        int gsmTPUDMaxLength = ConfigurationUtil.getInt(m_conf, UCPConfigConstants.TP_UD_MAX_LENGHT_PROPERTY, UCPConfigConstants.DEFAULT_TP_UD_MAX_LENGTH); //140
        m_pduFactory.configure(gsmTPUDMaxLength);
        ((UCPPDUEngine) m_pduEngine).init(m_conf);
	}
	
	public void connect() throws DriverException {
		m_pduEngine.connect(); // this method should be invoked after
		// properties are set
	}
	
	public void disconnect() throws DriverException {
		((UCPPDUEngine) m_pduEngine).shutdown();
	}
	
	public int getStatus() throws DriverException {
		return ((UCPPDUEngine) m_pduEngine).getStatus();
	}

	public boolean isMsgAvailable() {
		return ((UCPPDUEngine) m_pduEngine).canReceiveMsg();
	}
	
	/**
	 * Returns null when the PDU engine yields no PDU, for example before login, where receiveMsg
	 * returns null without waiting.
	 */
	public SMSMessage receive() throws DriverException {
		UcpPdu pdu = ((UCPPDUEngine) m_pduEngine).receiveMsg();
		if (pdu != null) {
			return UCPPDUCodec.createMessage(pdu);
		} else {
			return null;
		}

	}
	
	/**
	 * A text message may yield several PDUs. Each is submitted in order and the SMSC replies are
	 * joined with commas, so two parts give "r1,r2". If a later part fails, the exception is
	 * thrown after the earlier parts were already sent.
	 */
	public String send(SMSMessage aMsg) throws DriverException {
    	if (aMsg instanceof SMSTextMessage) {
    		SMSTextMessage txtMsg = (SMSTextMessage)aMsg;
    		Collection pduList = m_pduFactory.createSubmitPDU(txtMsg);
    		Iterator it = pduList.iterator();
    		StringBuffer result = new StringBuffer();
    		while (it.hasNext()) {
    			UcpPdu pdu = (UcpPdu) it.next();
    			result.append(((UCPPDUEngine) m_pduEngine).submitMessage(pdu));
    			if (it.hasNext()) {
    				result.append(',');
    			}
    		}
    		return result.toString();
    	} else if (aMsg instanceof SMSBinaryMessage) {
    		throw new DriverNotSupportedException("Sending binary messages is not supported");
    	}

    	if (aMsg != null) {
    		throw new DriverNotSupportedException("Sending " + aMsg.getClass().getName() + " messages is not supported");
    	} else {
    		throw new NullPointerException("Message is null");
    	}
    }		
		
}
