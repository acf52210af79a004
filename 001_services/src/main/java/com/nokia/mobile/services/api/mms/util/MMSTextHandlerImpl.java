package com.nokia.mobile.services.api.mms.util;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;

import java.io.UnsupportedEncodingException;

/**
 * The implementation takes the raw (byte) array and converts it to its equivalent
 * in java.lang.String or viceversa, depending on the method.
 */
public class MMSTextHandlerImpl implements ContentHandler {

	private static final String P_CHARSET_NAME = "charset"; //element name of "charset"
	/**
	 * "utf8" is not in the charset column, but it matches the JVM column "UTF8" when case is
	 * ignored.
	 */
	private static final String P_CHARSET_DEFAULT = "utf8"; //default charset

	public MMSTextHandlerImpl() {
		super();	
	}

	
	/**
	 * aRawContent is expected to be of type byte[]
	 * 
	 * returns a java.lang.String instance symbolizing aRawContent,
	 * or null if aRawContent is not a byte[]
	 */
	public Object getTypedContent(Object aRawContent, String aContentType) throws DriverException
	{
		MimeContentType mimeContentType = null;
		
		try {
			// The content type is parsed before the type check, so a content type that cannot be
			// parsed fails even when the content is not byte[].
			mimeContentType = new MimeContentType(aContentType);
		}
		catch (Exception ex) {
			throw new DriverException(ex.getMessage());
		}
		// A non-byte[] input gives null here, while getRawContent throws for unexpected types.
		if (!(aRawContent instanceof byte[])) {
			return null;
		}
		String charset = null;
		try {
			//getting a charset
			charset = mimeContentType.getParameter(P_CHARSET_NAME) != null ? mimeContentType.getParameter(P_CHARSET_NAME) : P_CHARSET_DEFAULT;
			// A name missing from the table goes through the same UnsupportedEncodingException
			// path as one the JVM rejects.
			String jvmCharset = Utility.CharsetTable.getJVMCharsetByAnyName(charset);
			if (jvmCharset == null) {
				throw new UnsupportedEncodingException(charset);
			}
				return new String((byte[])aRawContent, jvmCharset);
		}
		catch (UnsupportedEncodingException ex) {
			throw new DriverException("Charset encoding "+charset+" not supported."+ex.getMessage());
		}
	}
	
	
	/**
	 * aTypedContent is expected to be of type String or byte[]
	 * 
	 * returns a byte[] instance symbolizing aTypedContent
	 * 
	 */
	public Object getRawContent(Object aTypedContent, String aContentType) throws DriverException {
		// Null is rejected here, while getTypedContent returns null for it.
		if (aTypedContent == null) {
			throw new DriverException("Content object is null.");
		}
		
		MimeContentType mimeContentType = null;
		try {
			mimeContentType = new MimeContentType(aContentType);
		}
		catch (Exception ex) {
			throw new DriverException("Cannot create MimeContentType object."+ex.getMessage());
		}
		// A byte[] passes through unchanged with no charset check, although the content type must
		// still parse.
		if (aTypedContent instanceof byte[]) {
			return (byte[])aTypedContent;
		}
		if (!(aTypedContent instanceof String)) {
			throw new DriverException("Strange content object type.");
		}
		String charset = null;
		try {
			charset = mimeContentType.getParameter(P_CHARSET_NAME) != null ? mimeContentType.getParameter(P_CHARSET_NAME) : P_CHARSET_DEFAULT;
			String jvmCharset = Utility.CharsetTable.getJVMCharsetByAnyName(charset);
			if (jvmCharset == null) {
				throw new UnsupportedEncodingException(charset);
			}
			return ((String)aTypedContent).getBytes(jvmCharset);
		}
		catch (UnsupportedEncodingException ex) {
			throw new DriverException("Charset encoding "+charset+" not supported.");
		}
	}

}
