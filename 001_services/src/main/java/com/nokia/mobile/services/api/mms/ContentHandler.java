package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;

/**
 * ContentHandler interface is used convert things like text/plain in to Java
 * object. This interface is used by Utility.getContentHandler method which is
 * called by MimeContent objects internally when user wants to set/get content
 * from/to object.
 */
public interface ContentHandler {

	/**
	 * get the TypedContent from content and mimeType.
	 * 
	 * @param aContent
	 *            Byte[] of the raw content which we want to be declared for
	 *            example text/plain
	 * @param contentType
	 *            mimeType which content will have
	 * @return Object
	 * @throws DriverException
	 *             exception from driver
	 */
	public Object getTypedContent(Object aContent, String contentType)
			throws DriverException;

	/**
	 * Get the raw content and set it to a raw Byte[] form. Typcally integer[] ,
	 * string etc type are converted to Byte[] format.
	 * 
	 * @param aContent
	 *            Object of the typed data. typically string or image etc.
	 * @param contentType
	 *            mimeType of the object
	 * @return Object
	 * @throws DriverException
	 *             excpetion from driver.
	 */
	public Object getRawContent(Object aContent, String contentType)
			throws DriverException;
}
