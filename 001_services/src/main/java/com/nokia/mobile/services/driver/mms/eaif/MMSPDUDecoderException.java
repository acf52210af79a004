/*
 * Carries a decoding failure as a DriverException with an integer error code, 0 unless a
 * constructor or setErrorCode sets it, and an MMSMessage that stays null unless the three-argument
 * constructor supplies it.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSMessage;

public class MMSPDUDecoderException extends DriverException{

	private int errorCode = 0;
	private MMSMessage mMMSMessage;
	public MMSPDUDecoderException(String aMsg){
		super(aMsg);
	}
	
	public MMSPDUDecoderException(int aErrorCode, String aMsg){
		super(aMsg);
		errorCode = aErrorCode;
	}

	public MMSPDUDecoderException(int aErrorCode, String aMsg,MMSMessage aMMSMsg){
		super(aMsg);
		errorCode = aErrorCode;
		mMMSMessage = aMMSMsg;
	}
		
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Returns the text handed to the DriverException constructor, read back through getMessage.
	 */
	public String getErrorDescription(){
		return super.getMessage();
	}
	
	public MMSMessage getMMSMessage(){
		return  mMMSMessage;
	}
}
