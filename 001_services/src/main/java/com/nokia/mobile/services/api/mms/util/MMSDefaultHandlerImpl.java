package com.nokia.mobile.services.api.mms.util;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;

/**
 * Dumb implementation that returns whatever is passed as argument.
 */
public class MMSDefaultHandlerImpl implements ContentHandler {

	/**
	 * 
	 * This method only returns aRawContent, no processing done 
	 */
	public Object getTypedContent(Object aRawContent, String aContentType)
			throws DriverException {
		// This is the identity in both directions: the content type is ignored and null is
		// returned unchanged.
		return aRawContent;
	}

	/**
	 * 
	 * This method only returns aTypedContent, no processing done
	 */
	public Object getRawContent(Object aTypedContent, String aContentType)
			throws DriverException {
		return aTypedContent;
	}

}
