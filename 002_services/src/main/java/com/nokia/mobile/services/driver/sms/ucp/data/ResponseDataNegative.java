package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.Serializable;

/**
 * Class representing a shared negative response ('N') PDU fro a set of UCP operations.  
 * This class is thus intended to be embedding into UcpPdu resposnes when errors are raised 
 * during the processing of the request.
 * @see com.nokia.mobile.services.driver.sms.ucp.data.ResponseData 
 *
 */
public class ResponseDataNegative extends ResponseData implements Serializable{

	/** Logger. */
	private static Logger m_logger = Logger.getLogger(Data60.class);

	/** serial verson UID for the class.*/
	private static final long serialVersionUID = 1L;
	
	/**
	 * Negative Acknowledge parameter.
	 */
	Parameter m_Nack = null;
	/**
	 * Error Code parameter.
	 */
	Parameter m_Ec = null;
	
	/**
     * Constants. 
     */
    /** error.*/
	public static final String EC_CHKSUM_ERROR = "01"; 
	/** error.*/
	public static final String EC_SYTAX_ERROR = "02";
	/** error.*/
	public static final String EC_OP_NOTSUPP = "03";
	/** error.*/
	public static final String EC_OP_NOTALLOWED = "04";
	/** error.*/
	public static final String EC_CALLBARRING_ACTIV = "05";
	/** error.*/
	public static final String EC_ADC_INVALID = "06";
	/** error.*/
	public static final String EC_AUTH_FAILURE = "07";
	/** error.*/
	public static final String EC_LEGCODE_FAILURE	 = "08";
	/** error.*/
	public static final String EC_MSG_TOOLONG = "24";
	/** error.*/
	public static final String EC_MSGTYPE_NOTSUPP = "23";
	/** error.*/
	public static final String EC_MSGTYPE_NOTVALIDPAGER = "26";
	
	/**
	 * Constructor based on expected number of Parameters. 
	 */
	public ResponseDataNegative() {
		super(3);
		try {
			m_Nack = new Parameter( "NACK", ParamType.CHAR, true, "N", 1, "negative acknowledgment");
			m_Ec	=	new Parameter( "EC", ParamType.NUMSTR, true, "", 2, "error code");
			m_Sm	=	new Parameter( "SM", ParamType.SYSMSG, 160, "system message");
			m_Parameters[0] = m_Nack;
			m_Parameters[1] = m_Ec;
			m_Parameters[2] = m_Sm;
		} catch (ParamConstraintsException pce) {
			m_logger.error("ParamConstraintsException in ResponseDataNegative() "+pce.getMessage());
		}
	}
	
	/**
	 * Constructor with error code mangement.
	 * @param aErrCode error code
	 * @throws ParamConstraintsException raised when an invalid error code 
	 * is given to PDU constructor.
	 */
	public ResponseDataNegative(String aErrCode) 
	throws ParamConstraintsException {
		this();
		setErrorCode(aErrCode);
	}
	

	/**
	 * Setter for errorCode property
	 * @param aErrCode the UCP operation Error code 
	 */
	public void setErrorCode(String aErrCode) 
	throws com.nokia.mobile.services.driver.sms.ucp.data.ParamConstraintsException {
		m_Ec.setValue(aErrCode);
	}
	
	/**
	 * Getter for errorCode field
	 * @return errorCode UCP operation Error code 
	 */
	public String getErrorCode() {
		return m_Ec.getValue();
	}

}
