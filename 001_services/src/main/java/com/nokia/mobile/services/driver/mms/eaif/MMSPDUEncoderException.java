package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;

/**
 * Encoding error carrying one of the IMMConstants.E_ERROR_CODE_ values, or -1 for an unexpected
 * error, together with a message.
 */
public class MMSPDUEncoderException extends DriverException{

	private int errorCode = 0;

	public MMSPDUEncoderException(int aErrorCode, String aMsg){
		super(aMsg);
		errorCode = aErrorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
