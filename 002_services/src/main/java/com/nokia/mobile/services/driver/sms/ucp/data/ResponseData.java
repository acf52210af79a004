package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * Base class for UCP PDU response.
 * 
 * 
 */
public abstract class ResponseData extends BaseData {
	/** Logger. */
	private static final Logger m_logger = Logger.getLogger(ResponseData.class);
	
	/**
	 * request operation.
	 */
	private UcpPdu m_ReqOp = null;
	
	/**
	 * operation type.
	 */
	private int m_OpType;	
	
	/**
	 * system message parameter.
	 */
	Parameter m_Sm = null;
	
	/**
	 * Constructor based on expected number of Parameters.
	 * @param aParamNum number of UCP parameters expected in this PDU
	 */
	public ResponseData(int aParamNum) {
	    super(aParamNum);
	}

	/**
	 * Getter for requestOperation object
	 * @return UcpPdu containing the request 
	 */
	public UcpPdu getRequestOperation() {
		return m_ReqOp;
	}

	
	/**
	 * Getter for responsePositive property
	 * @return boolean representing whether response is positive or not
	 */
	public boolean isResponsePositive() {
		if (m_Parameters[0].getValue().equalsIgnoreCase("A")) 
			return true; 
		else 
			return false;
	}

	/**
	 * Setter for requestOperation object
	 * @param aPdu the UCP PDU containing the request 
	 */
	public void setRequestOperation(UcpPdu aPdu) {
		m_ReqOp = aPdu;
	}
	
	/**
	 * Setter for operation type
	 * @param aOpType operation type.
	 */
	public void  setOperationType(int aOpType) {
		m_OpType = aOpType;
	}
	
	/**
	 * Getter for command id
	 * @return int operation type value
	 */
	public int getOperationCommandId() {
		return m_OpType;
	}
		
	/**
	 * Setter for SystemMessage 
	 * @param aSysMsg free text associated to the OTA
	 */
	public void setSystemMessage(String aSysMsg) 
	throws ParamConstraintsException {
		setParameter("SM", aSysMsg);
	}
	
	/**
	 * Getter for SystemMessage 
	 * @return String aSysMessage is a free text associated to the OTA
	 */
	public String getSystemMessage() {
		return getParameter("SM");
	}
	
}
