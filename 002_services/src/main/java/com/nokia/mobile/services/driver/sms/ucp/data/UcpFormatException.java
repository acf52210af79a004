package com.nokia.mobile.services.driver.sms.ucp.data;

/**
 * Signals a problem with the format of UCP PDUs.
 * 
 *  
 * 
 * 
 */
public class UcpFormatException extends Exception {

	/**
	 * UcpFormatException constructor.
	 * 
	 * @param msg String
	 */
	public UcpFormatException(String msg) {
		// Carries a message only; no cause is chained through this constructor.
		super(msg);
	}
}
