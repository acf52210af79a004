/*
 * Builds an MM7 ResponseStatusType from a numeric status code. The code is nested as
 * StatusCodeType inside ResponseStatusType_StatusCode, and a StatusTextType carries the matching
 * text.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ResponseStatusType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ResponseStatusType_StatusCode;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.StatusCodeType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.StatusTextType;

public class MM7Utils
	{
	/*
	*	method for preparing MM7 response status for the given status code
	*/
	
	public static ResponseStatusType prepareResponseStatus (int statusCodeValue)
		{
		ResponseStatusType status = new ResponseStatusType ();
		ResponseStatusType_StatusCode statusCode = new ResponseStatusType_StatusCode ();
		status.setStatusCode (statusCode);
		
		StatusCodeType statusCodeType = new StatusCodeType ();
		statusCode.setValue (statusCodeType);
		
		statusCodeType.setValue (statusCodeValue);
		
		StatusTextType statusTextType = new StatusTextType ();
		status.setStatusText (statusTextType);
		
		// The text is looked up from the same code, so the code and text in the response always
		// correspond.
		statusTextType.setValue (MM7Constants.getStatusText (statusCodeValue));
		
		return status;
		}
	}
