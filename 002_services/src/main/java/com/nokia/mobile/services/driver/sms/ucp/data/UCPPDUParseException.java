package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.sms.common.PDUParseException;

/**
 * Signals a problem with the parsing of UCP PDUs from the string representation.
 * 
 *  
 * 
 */
public class UCPPDUParseException extends PDUParseException {

	/**
	 * The PDU parsed so far; UcpPdu passes it with only the header set.
	 */
	private UcpPdu m_pdu;
	/**
	 * Error code as text. UcpPdu uses "02" for syntax errors and "03" for an unknown operation
	 * type.
	 */
	private String m_errorCode;

	/**
	 * Creates a new instance.
	 * 
	 * @param aMessage
	 *            Details of this exception.
	 * @param aErrorCode
	 *            Number of occurred error.
	 * @param aPDU
	 *            the failed PDU.
	 */
	public UCPPDUParseException(String aMessage, String aErrorCode, UcpPdu aPDU) {
		super(aMessage);
		m_errorCode = aErrorCode;
		m_pdu = aPDU;
	}

	/**
	 * Constructs a new exception with the specified detailed message and cause.
	 * 
	 * @param aMessage
	 *            the detail message (which is saved for later retrieval by the Throwable.getMessage()
	 *            method).
	 * @param aErrorCode
	 *            Number of occurred error.
	 * @param aPDU
	 *            the failed PDU.
	 * @param aCause
	 *            the cause (which is saved for later retrieval by the Throwable.getCause() method).
	 *            (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public UCPPDUParseException(String aMessage, String aErrorCode, UcpPdu aPDU, Throwable aCause) {
		super(aMessage, aCause);
		m_errorCode = aErrorCode;
		m_pdu = aPDU;
	}

	/**
	 * Gets the code of the occurred error.
	 * @return String Error Code.
	 */
	public String getErrorCode() {
		return m_errorCode;
	}

	/**
	 * Get the failed PDU instance.
	 * @return UcpPdu failed PDU.
	 */
	public UcpPdu getPDU() {
		return m_pdu;
	}
}
