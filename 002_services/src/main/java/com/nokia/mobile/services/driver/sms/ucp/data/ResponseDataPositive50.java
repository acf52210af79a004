package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * Class representing a shared positive response ('A') PDU fro a set of UCP operations.  
 * This class is intended to be embedding into UcpPdu resposnes when a non-error 
 * response is generated.
 * @see com.nokia.mobile.services.driver.sms.ucp.data.ResponseData 
 */
public class ResponseDataPositive50 extends ResponseData {

	/** Logger. */
	private static Logger m_logger = Logger.getLogger( ResponseDataPositive.class );

	/** serial verson UID for the class.*/
	private static final long serialVersionUID = 1L;
	
	/**
	 * Positive Acknowledge parameter.
	 */
	Parameter m_Ack = null;

	/**
	 * Part of positive response: Modified validity period. 
	 */
	Parameter m_Mvp = null;
	
	/**
	 * Constructor based on expected number of Parameters. 
	 */
	public ResponseDataPositive50() {
		super(3);
		try {
			m_Ack = new Parameter( "ACK", ParamType.CHAR, true, "A", 1, "positive acknowledgment");
			m_Mvp = new Parameter( "MVP", ParamType.CHARSTR, 10, "modified validity period");
			m_Sm = new Parameter( "SM", ParamType.SYSMSG, 160, "system message");
			m_Parameters[0] = m_Ack;
			m_Parameters[1] = m_Mvp;
			m_Parameters[2] = m_Sm;
		} catch (ParamConstraintsException pce) {
			m_logger.error("ParamConstraintsException in ResponseDataPositive() "+pce.getMessage());
		}
	}
	
}
